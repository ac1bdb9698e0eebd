/*
 * Loads the shared road, traffic, pickup and scenery models, then each frame moves, animates,
 * scores and culls the vehicles in its list. The constructor fills the static model fields and
 * advances Game.loadingProgress. Spawning code adds vehicles through addVehicle, updateVehicles
 * drives them along -z, renderVehicles draws them, and isLaneOccupied lets a vehicle check a lane
 * before changing into it. Indicators blink by writing the 3×4 lightsOnData or lightsOffData patch
 * straight into a vehicle's texture image; completing a change, passing the camera and
 * flushLightTextures write the off patch back.
 */
package unnamed;

import com.renderedideas.game.GameImage;
import com.renderedideas.game.Dialogs;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;

public final class TrafficManager
{
    /**
     * Active vehicles in update and render order; removals during iteration step the index back to
     * stay in step.
     */
    Vector vehicles;
    public static CarModel2 carBlueType;
    public static CarModel2 carRedYellowType;
    public static CarModel2 suvBlueType;
    public static CarModel2 suvSilverType;
    public static CarModel2 suvGoldType;
    public static CarModel2 suvGreenType;
    public static CarModel2 truckType;
    public static CarModel2 bikeType;
    public static CarModel2 roadType;
    public static CarModel2 treeType;
    public static CarModel2 shadowType;
    public static CarModel2 tunnelType;
    public static CarModel2 tunnelSidesType;
    public static CarModel2 coinType;
    public static CarModel2 magnetType;
    /**
     * Pixel data for the lit and unlit indicator patch, copied into textures as a 3×4 region.
     */
    public static byte[] lightsOnData;
    public static byte[] lightsOffData;
    /**
     * Chooses both the road texture and the fog image; set to one more than Dialogs.randomInt(4)
     * at construction.
     */
    public static int roadIndex;
    
    TrafficManager() {
        this.vehicles = new Vector();
        Game.loadingProgress = 20;
        TrafficManager.carBlueType = new CarModel(new String[] { "/textures/car1/blue", "/textures/car1/red", "/textures/car1/white", "/textures/car1/yellow" });
        TrafficManager.coinType = new CoinModel(new String[] { "/textures/coin.png" });
        Game.loadingProgress = 35;
        Game.loadingProgress = 40;
        TrafficManager.magnetType = new MagnetModel(new String[] { "/textures/objects/magnet.png" });
        // The magnet's collision box is shrunk uniformly by 0.3.
        TrafficManager.magnetType.boundingBox = TransformUtil.scaleBounds(0.3f, TrafficManager.magnetType.boundingBox);
        // Coin boxes shrink to 0.4 in x and y; depth stays full on slow devices and is cut to 0.8
        // otherwise.
        if (BikeController.game.slowDevice) {
            TrafficManager.coinType.boundingBox = TransformUtil.scaleBoundsPerAxis(0.4f, 0.4f, 1.0f, TrafficManager.coinType.boundingBox);
        }
        else {
            TrafficManager.coinType.boundingBox = TransformUtil.scaleBoundsPerAxis(0.4f, 0.4f, 0.8f, TrafficManager.coinType.boundingBox);
        }
        TrafficManager.carRedYellowType = new Car3Model(new String[] { "/textures/car3/red", "/textures/car3/yellow" });
        TrafficManager.suvBlueType = new Suv1Model(new String[] { "/textures/suv1/blue" });
        TrafficManager.suvSilverType = new SuvModel(new String[] { "/textures/suv2/silver" });
        Game.loadingProgress = 50;
        TrafficManager.suvGoldType = new SuvModel2(new String[] { "/textures/suv3/gold" });
        TrafficManager.suvGreenType = new Suv4Model(new String[] { "/textures/suv4/green" });
        Game.loadingProgress = 55;
        TrafficManager.truckType = new TruckModel(new String[] { "/textures/truck/white" });
        TransformUtil.scaleBounds(2.3f, TrafficManager.truckType.boundingBox);
        TrafficManager.bikeType = new BikeModel(new String[] { "/textures/bike2_texture.png" });
        TrafficManager.shadowType = new BikeShadowModel(new String[] { "/textures/shadow.png" });
        Game.loadingProgress = 60;
        TrafficManager.roadIndex = Dialogs.randomInt(4);
        ++TrafficManager.roadIndex;
        // Road, fog and tunnel assets load only on devices not flagged slow; otherwise those
        // static fields keep whatever they already held.
        if (!RaceScreen.game.slowDevice) {
            // Road 4 has no fog image of its own and reuses fog 3.
            if (TrafficManager.roadIndex != 4) {
                new GameImage("/textures/Fog/" + TrafficManager.roadIndex + ".png");
            }
            else {
                new GameImage("/textures/Fog/3.png");
            }
            TrafficManager.roadType = new RoadModel(new String[] { "/textures/NewRoads/Road_texture0" + TrafficManager.roadIndex + ".png" });
            Game.loadingProgress = 70;
            TrafficManager.tunnelType = new TunnelGateModel(new String[] { "/textures/tunnel.png" });
            // Box axes 0, 1 and 2 are scaled by 10, 3 and 2; index 2 is the depth that
            // isLaneOccupied uses.
            TrafficManager.tunnelType.boundingBox[0] *= 10.0f;
            TrafficManager.tunnelType.boundingBox[1] *= 3.0f;
            TrafficManager.tunnelType.boundingBox[2] *= 2.0f;
            TrafficManager.tunnelSidesType = new TunnelModel(new String[] { "/textures/tunnel_sides.png" });
        }
        TrafficManager.treeType = new TreeModel(new String[] { "/textures/tree.png" });
        Game.loadingProgress = 80;
        // Read once here, so per-frame updates only copy prepared pixel arrays.
        TrafficManager.lightsOnData = GameImage.getPixels(new GameImage("/textures/lights.png"));
        TrafficManager.lightsOffData = GameImage.getPixels(new GameImage("/textures/lights_off.png"));
        Game.loadingProgress = 90;
    }
    
    public final void addVehicle(final TrafficVehicle trafficVehicle) {
        this.vehicles.addElement(trafficVehicle);
    }
    
    /**
     * Vehicles of the same type and model share one Appearance, so a patch left lit would show on
     * the next vehicle using that texture. This resets it before the list is emptied; vehicles
     * with laneChangeChance -1 never change lanes and are skipped.
     */
    public final void flushLightTextures() {
        for (int i = 0; i < this.vehicles.size(); ++i) {
            final TrafficVehicle vehicle = (TrafficVehicle)this.vehicles.elementAt(i);
            if (vehicle.laneChangeChance != -1) {
                vehicle.mesh.getAppearance(0).getTexture(0).getImage().set(vehicle.getIndicatorX(), vehicle.getIndicatorY(), 3, 4, TrafficManager.lightsOffData);
            }
        }
        this.vehicles.removeAllElements();
    }
    
    public final void updateVehicles() {
        for (int i = 0; i < this.vehicles.size(); ++i) {
            final TrafficVehicle trafficVehicle = (TrafficVehicle)this.vehicles.elementAt(i);
            // Read before this frame's movement, so the removal and proximity tests below use the
            // position at the start of the frame.
            final float translationZ = TransformUtil.getTranslationZ(trafficVehicle.transform);
            final float cameraZ = BikeController.scene.getCameraZ();
            // A knock starts here: knockZ is set to -1.5, and the vehicle is pushed 0.3 toward
            // positive x when the bike is at x ≥ 0, toward negative x otherwise, for four frames.
            if (trafficVehicle.knockPending) {
                trafficVehicle.knockZ = -1.5f;
                System.out.println("" + TransformUtil.getTranslationX(BikeController.bike.transform) + "is player's position");
                if (TransformUtil.getTranslationX(BikeController.bike.transform) >= 0.0f) {
                    trafficVehicle.knockSpeed = 0.3f;
                    trafficVehicle.knockTimer = 4;
                }
                else {
                    trafficVehicle.knockSpeed = -0.3f;
                    trafficVehicle.knockTimer = 4;
                }
                trafficVehicle.knockPending = false;
            }
            // During the four knock frames knockZ rises by 0.2 each frame (-1.3, -1.1, -0.9,
            // -0.7), the vehicle spins 20° about y, and the bike controller's flip is toggled each
            // time.
            if (trafficVehicle.knockTimer != 0) {
                --trafficVehicle.knockTimer;
                trafficVehicle.knockZ += 0.2f;
                RaceScreen.bikeController.toggleFlip();
                TransformUtil.translate(trafficVehicle.transform, trafficVehicle.knockSpeed, 0.0f, trafficVehicle.knockZ);
                TransformUtil.rotate(trafficVehicle.transform, 0.0f, 20.0f, 0.0f);
                trafficVehicle.knockPending = false;
            }
            // knockSpeed stays set, so after the four frames the vehicle keeps spinning and
            // drifting with half the lateral speed and the last knockZ until it leaves the x range
            // and is removed.
            if (trafficVehicle.knockSpeed != 0.0f) {
                TransformUtil.rotate(trafficVehicle.transform, 0.0f, 10.0f, -0.9f);
                TransformUtil.translate(trafficVehicle.transform, trafficVehicle.knockSpeed / 2.0f, 0.0f, trafficVehicle.knockZ);
            }
            boolean remove;
            // Vehicles pushed beyond ±4 on x are dropped at once.
            if (TransformUtil.getTranslationX(trafficVehicle.transform) > 4.0f || TransformUtil.getTranslationX(trafficVehicle.transform) < -4.0f) {
                remove = true;
            }
            else if (translationZ - 1.0f > cameraZ) {
                if (trafficVehicle.state == 501) {
                    trafficVehicle.mesh.getAppearance(0).getTexture(0).getImage().set(trafficVehicle.getIndicatorX(), trafficVehicle.getIndicatorY(), 3, 4, TrafficManager.lightsOffData);
                }
                remove = true;
            }
            else if ((trafficVehicle.subType == 222 || trafficVehicle.subType == 223) && translationZ + 31.0f > cameraZ) {
                // Undoing the previously applied angle before applying BikeController.spinAngle
                // keeps the net rotation equal to the current value instead of accumulating it.
                TransformUtil.rotate(trafficVehicle.transform, 0.0f, -trafficVehicle.spinAngle, 0.0f);
                TransformUtil.rotate(trafficVehicle.transform, 0.0f, BikeController.spinAngle, 0.0f);
                trafficVehicle.spinAngle = BikeController.spinAngle;
                // Variant 99 drifts by (-0.3, 0.2, -0.5) per frame and is removed once its x drops
                // below -2.5.
                if (trafficVehicle.variant == 99) {
                    TransformUtil.translate(trafficVehicle.transform, -0.3f, 0.2f, -0.5f);
                    if (TransformUtil.getTranslationX(trafficVehicle.transform) < -2.5f) {
                        remove = true;
                    }
                    else {
                        remove = false;
                    }
                }
                else {
                    // steer towards the player's x position
                    if (trafficVehicle.subType == 222 && BikeController.magnetTimer > 0 && cameraZ - translationZ < 10.0f) {
                        final float offsetX;
                        // Both branches move by -0.2 times the x offset, closing 20% of the gap
                        // each frame: an offset of 1.0 becomes 0.8 on the next frame. This applies
                        // only to subtype 222 while the magnet timer runs and the object is within
                        // 10 units of the camera.
                        if ((offsetX = TransformUtil.getTranslationX(trafficVehicle.transform) - TransformUtil.getTranslationX(BikeController.bike.transform)) > 0.0f) {
                            TransformUtil.translate(trafficVehicle.transform, -0.2f * offsetX, 0.0f, 0.0f);
                        }
                        else {
                            TransformUtil.translate(trafficVehicle.transform, 0.2f * -offsetX, 0.0f, 0.0f);
                        }
                    }
                    remove = false;
                }
            }
            else {
                // The remaining vehicles get spinAngle as an extra y rotation every frame.
                TransformUtil.rotate(trafficVehicle.transform, 0.0f, trafficVehicle.spinAngle, 0.0f);
                // Scoring happens once, in the frame where the vehicle has passed the camera but
                // is not yet more than one unit past it; vehicles with laneChangeChance -1 never
                // score.
                if (!trafficVehicle.scored && TransformUtil.getTranslationZ(trafficVehicle.transform) > BikeController.scene.getCameraZ() && trafficVehicle.laneChangeChance != -1) {
                    // The bonus is -targetSpeed × 20, truncated and rounded down to a multiple of
                    // 5: a targetSpeed of -1.37 gives 27.4, then 27, then 25.
                    final int speedBonus = (int)(-BikeController.targetSpeed * 20.0f);
                    final int bonus = speedBonus - speedBonus % 5;
                    // The popup's x position starts at 12 and steps 30 pixels per lane; the same
                    // bonus is added to BikeController.distance.
                    RaceScreen.bikeController.spawnQueue.addElement(new TransformUtil("" + bonus, 12 + trafficVehicle.lane * 30, Game.screenHeight - Game.screenHeight / 5, Game.screenHeight - Game.screenHeight * 2 / 6, 2));
                    BikeController.distance += bonus;
                    trafficVehicle.scored = true;
                }
                // Subtype 212 moves at the bike's speed and all others at their own, both along
                // -z.
                if (trafficVehicle.subType == 212) {
                    TransformUtil.translate(trafficVehicle.transform, 0.0f, 0.0f, -BikeController.speed);
                }
                else {
                    TransformUtil.translate(trafficVehicle.transform, 0.0f, 0.0f, -trafficVehicle.speed);
                }
                if (trafficVehicle.state == 502) {
                    // A switch is considered only after switchDelay ms have passed since the last
                    // attempt.
                    if (trafficVehicle.canSwitchLane && System.currentTimeMillis() - trafficVehicle.lastActionTime > trafficVehicle.switchDelay) {
                        // Half the time, and only within reactDistance of the camera, a lane 1 +
                        // randomInt(3) is picked. If that pick matches the current lane or the
                        // target is occupied, nothing changes and lastActionTime is left alone, so
                        // the check repeats next frame.
                        if (50 > Dialogs.randomInt(100) && TransformUtil.getTranslationZ(trafficVehicle.transform) + trafficVehicle.reactDistance > BikeController.scene.getCameraZ()) {
                            final int newLane = 1 + Dialogs.randomInt(3);
                            if (trafficVehicle.lane != newLane) {
                                int nextLane;
                                // A pick more than one lane away is replaced by lane 2.
                                if (Math.abs(trafficVehicle.lane - newLane) > 1) {
                                    nextLane = 2;
                                }
                                else {
                                    nextLane = newLane;
                                }
                                if (!BikeController.track.isLaneOccupied(nextLane, trafficVehicle)) {
                                    trafficVehicle.state = 501;
                                    trafficVehicle.changeTime = System.currentTimeMillis();
                                    trafficVehicle.laneProgress = 0.0f;
                                    trafficVehicle.targetLane = nextLane;
                                    // Whether this vehicle may change again after this change is
                                    // rolled at half its laneChangeChance.
                                    if (trafficVehicle.laneChangeChance / 2 > Dialogs.randomInt(100)) {
                                        trafficVehicle.canSwitchLane = true;
                                    }
                                    else {
                                        trafficVehicle.canSwitchLane = false;
                                    }
                                }
                            }
                        }
                        else {
                            // A failed roll, or a vehicle still too far away, restarts the wait
                            // and shortens it by 50 ms, down to a floor of 50 ms: 500 becomes 450,
                            // then 400, and so on.
                            trafficVehicle.lastActionTime = System.currentTimeMillis();
                            trafficVehicle.switchDelay -= 50;
                            if (trafficVehicle.switchDelay < 50) {
                                trafficVehicle.switchDelay = 50;
                            }
                        }
                    }
                }
                else if (trafficVehicle.state == 501) {
                    // blink the indicator lights
                    if (System.currentTimeMillis() - trafficVehicle.frameTime > 200L) {
                        // frame alternates between 0 and 1 every 200 ms; 1 writes the lit patch
                        // and 0 the unlit one.
                        ++trafficVehicle.frame;
                        if (trafficVehicle.frame > 1) {
                            trafficVehicle.frame = 0;
                        }
                        trafficVehicle.frameTime = System.currentTimeMillis();
                        if (trafficVehicle.frame == 1) {
                            trafficVehicle.mesh.getAppearance(0).getTexture(0).getImage().set(trafficVehicle.getIndicatorX(), trafficVehicle.getIndicatorY(), 3, 4, TrafficManager.lightsOnData);
                        }
                        else {
                            trafficVehicle.mesh.getAppearance(0).getTexture(0).getImage().set(trafficVehicle.getIndicatorX(), trafficVehicle.getIndicatorY(), 3, 4, TrafficManager.lightsOffData);
                        }
                    }
                    // Lateral motion begins 1000 ms after the change started; once movingLaterally
                    // is set, it continues every frame regardless of time.
                    if (trafficVehicle.movingLaterally || System.currentTimeMillis() - trafficVehicle.changeTime > 1000L) {
                        if (!trafficVehicle.movingLaterally) {
                            // The vehicle turns 5° toward the target lane on the first lateral
                            // frame and turns back when the change completes.
                            if (trafficVehicle.targetLane > trafficVehicle.lane) {
                                TransformUtil.rotate(trafficVehicle.transform, 0.0f, -5.0f, 0.0f);
                            }
                            else {
                                TransformUtil.rotate(trafficVehicle.transform, 0.0f, 5.0f, 0.0f);
                            }
                            trafficVehicle.movingLaterally = true;
                        }
                        // Moves 0.06 per frame times the lane difference; for a one-lane change,
                        // laneProgress passes 1.55 after about 26 frames (26 × 0.06 = 1.56).
                        final float step = 0.06f * (trafficVehicle.targetLane - trafficVehicle.lane);
                        TransformUtil.translate(trafficVehicle.transform, step, 0.0f, 0.0f);
                        trafficVehicle.laneProgress += step;
                        if (Math.abs(trafficVehicle.laneProgress) > 1.55f) {
                            if (trafficVehicle.targetLane > trafficVehicle.lane) {
                                TransformUtil.rotate(trafficVehicle.transform, 0.0f, 5.0f, 0.0f);
                            }
                            else {
                                TransformUtil.rotate(trafficVehicle.transform, 0.0f, -5.0f, 0.0f);
                            }
                            trafficVehicle.movingLaterally = false;
                            trafficVehicle.mesh.getAppearance(0).getTexture(0).getImage().set(trafficVehicle.getIndicatorX(), trafficVehicle.getIndicatorY(), 3, 4, TrafficManager.lightsOffData);
                            // Completing the change commits the lane, returns to state 502 and
                            // allows the next attempt after only 50 ms.
                            trafficVehicle.lane = trafficVehicle.targetLane;
                            trafficVehicle.state = 502;
                            trafficVehicle.lastActionTime = System.currentTimeMillis();
                            trafficVehicle.switchDelay = 50;
                        }
                    }
                }
                remove = false;
            }
            if (remove) {
                // Stepping i back after removal keeps the next vehicle, which shifts into slot i,
                // from being skipped.
                this.vehicles.removeElement(trafficVehicle);
                --i;
            }
        }
    }
    
    public final void renderVehicles(final Graphics3D graphics3D) {
        for (int i = 0; i < this.vehicles.size(); ++i) {
            final TrafficVehicle trafficVehicle = (TrafficVehicle)this.vehicles.elementAt(i);
            // Each mesh is drawn with its own transform; vehicles of one model share an appearance
            // but not a position.
            graphics3D.render(trafficVehicle.mesh, trafficVehicle.transform);
        }
    }
    
    /**
     * Counts any vehicle that is in the lane or heading into it, comparing z spans of centre ±
     * half of boundingBox[2]. Example: another vehicle at z 10 with depth 4 spans 8 to 12, so this
     * vehicle at z 13 with depth 4 (11 to 15) starts inside it and the lane counts as occupied.
     */
    final boolean isLaneOccupied(final int lane, final TrafficVehicle trafficVehicle) {
        for (int i = 0; i < this.vehicles.size(); ++i) {
            final TrafficVehicle other = (TrafficVehicle)this.vehicles.elementAt(i);
            if (other.lane == lane || other.targetLane == lane) {
                final float otherStart = TransformUtil.getTranslationZ(other.transform) - other.type.boundingBox[2] / 2.0f;
                final float otherEnd = TransformUtil.getTranslationZ(other.transform) + other.type.boundingBox[2] / 2.0f;
                final float start = TransformUtil.getTranslationZ(trafficVehicle.transform) - trafficVehicle.type.boundingBox[2] / 2.0f;
                final float end = TransformUtil.getTranslationZ(trafficVehicle.transform) + trafficVehicle.type.boundingBox[2] / 2.0f;
                if ((start >= otherStart && start <= otherEnd) || (end >= otherStart && end <= otherEnd)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Drops every vehicle flagged removable except subtypes 222 and 223, with the same index
     * step-back as updateVehicles.
     */
    public final void removeRemovableVehicles() {
        for (int i = 0; i < this.vehicles.size(); ++i) {
            final TrafficVehicle trafficVehicle = (TrafficVehicle)this.vehicles.elementAt(i);
            if (trafficVehicle.removable && trafficVehicle.subType != 222 && trafficVehicle.subType != 223) {
                this.vehicles.removeElement(trafficVehicle);
                --i;
            }
        }
    }
}
