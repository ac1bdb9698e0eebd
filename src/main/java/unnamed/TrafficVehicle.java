/*
 * Holds one traffic vehicle's per-instance state: mesh and transform, forward speed, lane and
 * lane-change timing, indicator blink state, and the knock-away animation. TrafficManager reads
 * and writes these fields directly each frame. The constructor builds the mesh and rolls whether,
 * and how often, the vehicle may change lanes. getIndicatorX and getIndicatorY give the texture
 * position where the indicator patch is written.
 */
package unnamed;

import com.renderedideas.game.GameImage;
import com.renderedideas.game.Dialogs;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class TrafficVehicle {
    /**
     * Shared model whose buffers, appearances and bounding box every vehicle of that type uses.
     */
    public CarModel2 type;
    public Transform transform;
    public byte modelIndex;
    /**
     * Distance moved along -z per update unless subType is 212.
     */
    public float speed;
    public Mesh mesh;
    public boolean removable;
    /**
     * The manager treats 212, 222 and 223 specially; other values take the ordinary traffic path.
     */
    public int subType;
    // 502 = driving in its lane, 501 = changing lane
    public int state;
    public int frame;
    public long frameTime;
    public long lastActionTime;
    public long changeTime;
    public int lane;
    public int targetLane;
    /**
     * Percent chance used for lane-change rolls; -1 disables lane changes, scoring and the light
     * reset in flushLightTextures.
     */
    public int laneChangeChance;
    /**
     * Accumulated lateral movement during a change; the change completes once its magnitude
     * exceeds 1.55.
     */
    public float laneProgress;
    boolean canSwitchLane;
    /**
     * Milliseconds between lane-change attempts, shortened by each failed attempt.
     */
    int switchDelay;
    /**
     * Units in front of the camera within which a switch may begin.
     */
    int reactDistance;
    boolean scored;
    boolean movingLaterally;
    public int variant;
    TrafficVehicle(CarModel2 type, int model, float speed, int subType, int lane, int laneChangeChance) {
        this.type = type;
        this.transform = new Transform();
        this.modelIndex = (byte)model;
        this.speed = speed;
        this.removable = true;
        this.subType = subType;
        this.scored = false;
        this.movingLaterally = false;
        // The Appearance comes from the shared model, so indicator texture writes affect every
        // vehicle using the same model index.
        this.mesh = new Mesh(this.type.vertexBuffer, this.type.indexBuffer, this.type.appearances[model]);
        this.mesh.setPickingEnable(false);
        this.state = 502;
        this.frame = 0;
        this.lane = lane;
        this.laneChangeChance = laneChangeChance;
        // For example, a chance of 50 that passes its roll gives switchDelay 25000 / 50 = 500 ms,
        // and reactDistance becomes 12 + randomInt(9).
        if (this.laneChangeChance != -1 && this.laneChangeChance > Dialogs.randomInt(100)) {
            this.canSwitchLane = true;
            this.switchDelay = 25000 / this.laneChangeChance;
            this.reactDistance = 12 + Dialogs.randomInt(9);
        } else {
            this.canSwitchLane = false;
        }
        this.spinAngle = 0.0f;
        this.knockPending = false;
        this.knockTimer = 0;
        this.knockSpeed = 0.0f;
    }
    
    /**
     * Returns the x of the 3×4 indicator patch in the texture: one value when the target lane is
     * higher than the current lane, another otherwise; types not listed give 0.
     */
    public final int getIndicatorX() {
        if (this.targetLane > this.lane) {
            if (this.type == TrafficManager.carBlueType) {
                return 49;
            }
            if (this.type == TrafficManager.carRedYellowType) {
                return 58;
            }
            if (this.type == TrafficManager.suvBlueType) {
                return 59;
            }
            if (this.type == TrafficManager.suvSilverType) {
                return 59;
            }
            if (this.type == TrafficManager.suvGoldType) {
                return 61;
            }
            if (this.type == TrafficManager.suvGreenType) {
                return 22;
            }
            if (this.type == TrafficManager.truckType) {
                return 18;
            }
        }
        else {
            if (this.type == TrafficManager.carBlueType) {
                return 29;
            }
            if (this.type == TrafficManager.carRedYellowType) {
                return 39;
            }
            if (this.type == TrafficManager.suvBlueType) {
                return 36;
            }
            if (this.type == TrafficManager.suvSilverType) {
                return 35;
            }
            if (this.type == TrafficManager.suvGoldType) {
                return 39;
            }
            if (this.type == TrafficManager.suvGreenType) {
                return 1;
            }
            if (this.type == TrafficManager.truckType) {
                return 36;
            }
        }
        return 0;
    }
    
    /**
     * Only the truck's y depends on direction; every other listed type has a single row, and
     * unlisted types give 0.
     */
    public final int getIndicatorY() {
        if (this.type == TrafficManager.carBlueType) {
            return 51;
        }
        if (this.type == TrafficManager.carRedYellowType) {
            return 54;
        }
        if (this.type == TrafficManager.suvBlueType) {
            return 44;
        }
        if (this.type == TrafficManager.suvSilverType) {
            return 47;
        }
        if (this.type == TrafficManager.suvGoldType) {
            return 52;
        }
        if (this.type == TrafficManager.suvGreenType) {
            return 53;
        }
        if (this.type == TrafficManager.truckType) {
            if (this.targetLane > this.lane) {
                return 19;
            }
            return 10;
        }
        return 0;
    }
    
    /**
     * Leaves every field at its default, including a null transform and mesh.
     */
    public TrafficVehicle() {
    }
    
    public static GameImage loadImage(String name) {
        return new GameImage(name);
    }
    
    /**
     * Last spin angle applied, so the manager can undo it before applying a new one.
     */
    float spinAngle;
    /**
     * Setting this starts the four-frame knock in TrafficManager.updateVehicles, which clears it
     * once the knock begins.
     */
    public boolean knockPending;
    public int knockTimer;
    public float knockSpeed;
    public float knockZ;
}
