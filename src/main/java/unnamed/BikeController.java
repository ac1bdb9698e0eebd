/*
 * Runs the player's bike during a race: it sets up and resets the bike, road, tunnel walls and
 * camera, moves them each frame, and handles collisions, boosts, crashes and revives. Speeds are
 * negative, so the camera, bike and road all advance along -Z by the same amount each update, and
 * distance grows by -speed. update() does the per-frame motion and collision handling, steer()
 * turns steering input into lean and sideways movement, and render() draws. finishRun() slows the
 * bike after a crash and then leads to either the revive offer or gameOver(). Most state is static
 * and shared with RaceScreen, TrafficManager and EffectSpawner.
 */
package unnamed;

import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.SettingsStore;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.VertexArray;

public final class BikeController 
{
	/**
	 * Shared game settings and totals, written by the constructor and read by the static methods.
	 */
	static Game game;
	
	static TrafficVehicle shadow;
	/**
	 * Both are negative because forward motion is along -Z; a larger magnitude means a faster
	 * ride.
	 */
	static float cruiseSpeed, boostSpeed;
	/**
	 * update() moves speed toward this value, faster when slowing down (0.015 per frame) than when
	 * speeding up (0.005 per frame).
	 */
	static float targetSpeed;
	public static float speed;	
	static int magnetDuration;
	/**
	 * Time left for the camera shake in finishRun(), used up at 0.005 per call, so 0.1 gives 20
	 * shaking frames.
	 */
	float shakeTime;
	private boolean flipped;
	public static TrafficVehicle bike, ground, wall;
	public static TrafficManager track;
	
	private float pitch, sway, bankAngle;
	public static boolean inTunnel;	
	/**
	 * tunnelDrop counts the camera's tilt steps into a tunnel (0 to 5); uvOffset is the texture
	 * scroll position, wrapped to stay above 0.08.
	 */
	private static float tunnelDrop, uvOffset;
	private boolean uvFlip;
	public static boolean ready;	
	public static RaceScreen scene;	// shared object: graphics3D, camera
	private static TrackEventTracker scroller;	
	static float distance;
	static int countdown;
	Vector spawnQueue;	
	private int historySize;
	/**
	 * Ring buffer of the last historySize scaled steering inputs; the lean uses the newest entry
	 * and sideways movement uses the oldest, so movement trails the visual lean.
	 */
	private float[] steerHistory;
	private int historyIndex;
	public static int laneChangeChance;	
	/**
	 * Camera's accumulated sideways offset, used so the camera eases toward the bike's X position.
	 */
	private float sidePosition;	
	public float steerAmount;
	static int roundCoins, coinStreak;	
	static float spinAngle;	
	static float reviveProgress;	
	static GameImage reviveImage;	
	/**
	 * reviveCost doubles after each revive; magnetTimer is set to magnetDuration on a power-up
	 * pickup and counts down once per update.
	 */
	public static int reviveCost, magnetTimer;	
	public GameImage magnetImage, helmetImage;	
	public static boolean hasHelmet=false;	
	boolean wheelie, boostActive;
	float boostPower;
	/**
	 * Frames of crash immunity after an extra life or helmet is used; render() counts it down and
	 * crash() returns early while it is above zero.
	 */
	private int cooldown=0;
	int extraLives;
	public static boolean usedExtraLife;	
	private boolean fastRecovery;
	
	BikeController(Game game, RaceScreen scene)
	{
		BikeController.game = game;
		BikeController.scene = scene;		
	}
	
	/**
	 * Sets every per-run value back to its starting state, then applies the selected bike's perks
	 * by defaultBikeId and the shop items. bike2 is faster, bike3 gets three extra lives, bike4
	 * charges boost faster, and bike1 keeps the defaults.
	 */
	private void resetState()
	{
		distance = 0;
		
		cruiseSpeed = -0.5f;
		boostSpeed = -0.8f;
		fastRecovery=false;
		if (game.defaultBikeId.equals("bike1"))
		{
			cruiseSpeed = -0.5f;
			boostSpeed = -0.8f;
		}
		else if (game.defaultBikeId.equals("bike2"))
		{
			cruiseSpeed = -0.6f;
			boostSpeed = -1.1f;
		}
		else if (game.defaultBikeId.equals("bike3"))
		{
			extraLives=3;
		}
		else if (game.defaultBikeId.equals("bike4"))
		{
			fastRecovery=true;
		}
		coinStreak=0;
		wheelie=false;
		targetSpeed = cruiseSpeed;
		speed = 0.0f;
		
		// Makes finishRun() shake the camera for 20 calls after a crash.
		shakeTime = 0.1f;
		
		flipped = false;
		bankAngle = 0;
		sway = 0;
		pitch = 0.0f;

		inTunnel = false;
		tunnelDrop = 0;		
		uvOffset = 0.6f;
		uvFlip = false;
		
		ready = true;		
		countdown = 3;
		
		spawnQueue = new Vector();
		
		// A history of three steering entries puts a lag of two steer() calls between input and
		// sideways movement.
		historySize = 3;
		steerHistory = new float[historySize];
		historyIndex = 0;
		
		laneChangeChance = 50;
		
		steerAmount = 0.0f;
		sidePosition = 0;
		roundCoins = 0;
		spinAngle = 0;
		usedExtraLife = false;
		// reviveProgress starts at 3 here; finishRun() sets it to 100 when a revive is offered.
		reviveProgress = 3;
		reviveCost = 100;
		
		magnetTimer = 0;
		magnetDuration = 250; 
		boostPower=0.0f;
		boostActive=false;
		
		if(game.item3Bought) 
		{
			// a longer magnet
			magnetDuration *= 2;
		}
		// Throws NumberFormatException if the stored value is not an integer; hasHelmet is only
		// ever set true here, never reset by this method.
		if(Integer.parseInt(SettingsStore.get("totalHelmets"))>0)
		{
				hasHelmet=true;
		}
	}

	/**
	 * Builds the run from scratch: resets state, loads the track events, creates the traffic
	 * manager and the bike, shadow, road and tunnel meshes, and places the first two obstacles.
	 * Any exception inside the try is printed and setup carries on, so sound init, the history
	 * clearing and the icon loading still run.
	 */
	final void start()
	{
		try
		{
			resetState();

			scroller = new TrackEventTracker();
			scroller.load("map.dat");

			track = new TrafficManager();

			// load bike
			bike = new TrafficVehicle(TrafficManager.bikeType, 0, 0.0f, 200, -1, -1);
			// Perspective correction keeps the bike texture from warping at close range.
			bike.type.appearances[0].getPolygonMode().setPerspectiveCorrectionEnable(true);
			bike.transform.postTranslate(0, 0.15f, -3.0f);
			bike.transform.postRotate(180, 0, 1, 0);
			bike.transform.postScale(0.6f, 0.6f, 0.6f);
			// The bounding box is scaled by the same 0.6 as the mesh so collision checks in
			// update() match the drawn size.
			bike.type.boundingBox = TransformUtil.scaleBounds(0.6f, bike.type.boundingBox);		
			shadow = new TrafficVehicle(TrafficManager.shadowType, 0, 0.0f, 214, -1, -1); 
			shadow.mesh.setAlphaFactor(0.6f);		
			shadow.transform.postRotate(180, 0, 1, 0);
			shadow.transform.postRotate(90, 0, 0, 1);
			shadow.transform.postScale(0.45f, 0.55f, 0.55f);

			if (!game.slowDevice) //quality
			{
				// The road and tunnel meshes are only created on devices that are not flagged
				// slow, and every later use is guarded by the same flag.
				ground = new TrafficVehicle(TrafficManager.roadType, 0, 0.0f, 215, -1, -1);
				ground.type.appearances[0].getPolygonMode().setPerspectiveCorrectionEnable(true);

				ground.transform.postTranslate(0, 0, -14.0f);
				ground.transform.postScale(18.0f, 6.0f, 10.6f);			

				// scroll texture coordinates to create an illusion of movement
				VertexArray texCoords = ground.type.vertexBuffer.getTexCoords(0, null);			
				short[] data = TrafficManager.roadType.getTexCoordData();
				final float SCALE = 1f / 255;
				// Rewrites only the odd entries, the V half of each (U,V) pair, so the road
				// texture scrolls lengthwise. With uvOffset 0.6 each V gets 76.8 added, which is
				// about 0.30 in texture space after the 1/255 scale.
				for(int i = 1; i < data.length; i += 2)
				{
					data[i] = (short)(uvOffset * 128 + data[i] * 0.4f);
				}
				texCoords.set(0, data.length / 2, data);
				ground.type.vertexBuffer.setTexCoords(0, texCoords, SCALE, null);

				// Tunnel side walls, drawn only while in or leaving a tunnel.
				wall = new TrafficVehicle(TrafficManager.tunnelSidesType, 0, 0.0f, 219, -1, -1);
				wall.type.appearances[0].getPolygonMode().setPerspectiveCorrectionEnable(true);

				wall.transform.postTranslate(0.45f, 0.3f, 20.0f);
				wall.transform.postScale(2.65f, 3.5f, 14.0f);
				
				// scroll texture coordinates to create an illusion of movement
				VertexArray texCoords2 = wall.type.vertexBuffer.getTexCoords(0, null);			
				short[] data2 = TrafficManager.tunnelSidesType.getTexCoordData();
				for(int i = 1; i < data2.length; i += 2)
				{
					data2[i] = (short)(uvOffset * 128 + data2[i] * 0.4f);
				}
				texCoords2.set(0, data2.length / 2, data2);
				wall.type.vertexBuffer.setTexCoords(0, texCoords2, SCALE, null);
			}

			// spawn the first obstacles
			EffectSpawner.spawnEvent(1, 212);
			((TrafficVehicle)track.vehicles.elementAt(0)).transform.postTranslate(0, 0, 4.15f);

			// Offsets the first and second entries of track.vehicles so the two opening obstacles
			// start apart along Z: one moves 4.15 forward and the other 8 back.
			EffectSpawner.spawnEvent(5, 212);
			((TrafficVehicle)track.vehicles.elementAt(1)).transform.postTranslate(0, 0, -8.0f);
		}
		catch(Exception e)
		{
			System.out.println("error:GameStart:" + e);
			e.printStackTrace();
		}	

		SoundManager.init();
		
		// Zeroes the steering history so the first steer() calls lean and move from a neutral
		// input even if setup above failed partway.
		for (int temp = 0; temp < historySize; temp++)
		{
			steerHistory[temp] = 0;
		}			
		game.loadingProgress=95;
		magnetImage=new GameImage("/magnet.png");
		helmetImage=new GameImage("/helmet.png");	
	}
	
	/**
	 * Recreates the road mesh and its scrolled texture coordinates on its own, using the current
	 * uvOffset; any exception is printed and swallowed.
	 */
	public static void initGround()
	{
		try
		{
			if (!game.slowDevice) //quality
			{
				ground = new TrafficVehicle(TrafficManager.roadType, 0, 0.0f, 215, -1, -1);
				ground.type.appearances[0].getPolygonMode().setPerspectiveCorrectionEnable(true);

				ground.transform.postTranslate(0, 0, -14.0f);
				ground.transform.postScale(18.0f, 6.0f, 10.6f);			

				// scroll texture coordinates to create an illusion of movement
				VertexArray texCoords = ground.type.vertexBuffer.getTexCoords(0, null);			
				short[] data = TrafficManager.roadType.getTexCoordData();
				final float SCALE = 1f / 255;
				for(int i = 1; i < data.length; i += 2)
				{
					data[i] = (short)(uvOffset * 128 + data[i] * 0.4f);
				}
				texCoords.set(0, data.length / 2, data);
				ground.type.vertexBuffer.setTexCoords(0, texCoords, SCALE, null);
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}

	/**
	 * Sets the camera, draws the road and, when needed, the tunnel walls, ticks the crash-immunity
	 * cooldown once per call, and then draws the traffic.
	 */
	final void render(Graphics3D g)
	{
		g.setCamera(scene.camera, scene.cameraTransform);	//move camera
		// render background
		if (!game.slowDevice) //quality
		{
			scene.graphics3D.render(ground.type.vertexBuffer, ground.type.indexBuffer, ground.type.appearances[ground.modelIndex], ground.transform);			
			// The walls stay visible while tunnelDrop is above zero so they remain on screen while
			// the camera tilts back after leaving a tunnel.
			if (inTunnel || tunnelDrop > 0)
			{
				scene.graphics3D.render(wall.type.vertexBuffer, wall.type.indexBuffer, wall.type.appearances[wall.modelIndex], wall.transform);			
			}
		}
		if(cooldown>0)
		{
			cooldown--;
		}
		 
		track.renderVehicles(g);
	}

	/**
	 * Moves the road with the camera, keeps the tunnel walls in place, advances the texture
	 * scroll, and uses the scroll cycle to time obstacle spawns.
	 */
	private void updateRoad()
	{
		// update background
		if (!game.slowDevice) //quality 
		{
			TransformUtil.translate(ground.transform, 0.0f, 0.0f, speed);
			if (inTunnel)
			{
				// Gap is how far the camera is past the wall's origin; within 8 units the walls
				// travel with the camera so the tunnel does not run out.
				final float gap = scene.getCameraZ() - TransformUtil.getTranslationZ(wall.transform);
				if(gap < 8)
				{
					TransformUtil.translate(wall.transform, 0.0f, 0.0f, speed);
				}
				else if(gap < 20)
				{
					ground.modelIndex = 0;
				}
				// scroll texture coordinates to create an illusion of movement
				final float SCALE = 1f / 255;
				VertexArray texCoords2 = wall.type.vertexBuffer.getTexCoords(0, null);			
				short[] data2 = TrafficManager.tunnelSidesType.getTexCoordData();
				for(int i = 1; i < data2.length; i += 2)
				{
					data2[i] = (short)(uvOffset * 128 + data2[i] * 0.4f);
				}
				texCoords2.set(0, data2.length / 2, data2);
				wall.type.vertexBuffer.setTexCoords(0, texCoords2, SCALE, null);
			}
		}

		// speed is negative, so uvOffset falls each frame: at -0.5 it drops 0.025 per frame,
		// taking about 47 frames from 1.25 down to 0.08.
		uvOffset += speed * 0.05f;		
		// Each scroll cycle spawns two events, type 1 at the wrap and type 5 once uvOffset passes
		// 0.45; uvFlip makes sure the second fires once per cycle. Spawns are skipped once
		// tunnelDrop reaches 2.
		if (uvOffset <= 0.08f)
		{			
			uvOffset = 1.25f;
			if (tunnelDrop < 2)
			{
				EffectSpawner.spawnEvent(1, 212);
			}			
			uvFlip = false;
		}
		else
		{
			if (!uvFlip && uvOffset <= (0.45))
			{
				uvFlip = true;
				if (tunnelDrop < 2)
				{
					EffectSpawner.spawnEvent(5, 212);
				}				
			}
		}
		if (!game.slowDevice) //quality
		{										
			// scroll texture coordinates to create an illusion of movement
			VertexArray texCoords = ground.type.vertexBuffer.getTexCoords(0, null);			
			short[] data = TrafficManager.roadType.getTexCoordData();
			final float SCALE = 1f / 255;
			for(int i = 1; i < data.length; i += 2)
			{
				data[i] = (short)(uvOffset * 128 + data[i] * 0.4f);
			}
			texCoords.set(0, data.length / 2, data);
			ground.type.vertexBuffer.setTexCoords(0, texCoords, SCALE, null);
		}
	}

	/**
	 * One race frame: advances track events, moves the camera, road and bike by speed, updates
	 * traffic, tests collisions, handles running off the road, eases speed toward targetSpeed, and
	 * animates the tunnel camera tilt. The camera and bike move by the same speed so their gap
	 * stays fixed.
	 */
	final void update() 
	{
		magnetTimer--;
		// update background
		if (game.fastScroll)
		{
			// Event progress is scaled from the positive forward speed; at speed -0.5 it advances
			// by 0.85 with fastScroll or 0.65 without.
			scroller.advance(0.85f * -speed * 2);
		}
		else
		{
			scroller.advance(0.65f * -speed * 2);
		}
		TransformUtil.translate(scene.cameraTransform, 0, 0, speed);
		updateRoad();
		// update bike
		TransformUtil.translate(bike.transform, 0, 0, speed);

		// update vehicles
		track.updateVehicles();

		scroller.triggerEvents();

		// speed is negative, so subtracting it makes the travelled distance grow.
		distance-=speed;		
		// test collisions
		for(int i = 0; i < track.vehicles.size(); i++)
		{	
			final TrafficVehicle currentVehicle = (TrafficVehicle)track.vehicles.elementAt(i);			

			// Only entries still flagged removable are tested; clearing the flag after a hit stops
			// the same object from scoring or crashing again in later frames.
			if(!currentVehicle.removable)
			{
				continue;
			}
			// Axis-aligned box overlap on X and Z: each box's min corner is its position minus
			// half its width (boundingBox[0]) or depth (boundingBox[2]), and the two boxes overlap
			// when each min lies at or below the other's max.
			final float vehicleX = TransformUtil.getTranslationX(currentVehicle.transform) - currentVehicle.type.boundingBox[0]/2;
			final float vehicleZ = TransformUtil.getTranslationZ(currentVehicle.transform) - currentVehicle.type.boundingBox[2]/2;
			final float bikeX = TransformUtil.getTranslationX(bike.transform) - bike.type.boundingBox[0]/2;
			final float bikeZ = TransformUtil.getTranslationZ(bike.transform) - bike.type.boundingBox[2]/2;			
				if (bikeX <= vehicleX +currentVehicle.type.boundingBox[0] && vehicleX <= bikeX + bike.type.boundingBox[0]
				                                                                               && bikeZ <= vehicleZ + currentVehicle.type.boundingBox[2] && vehicleZ <= bikeZ + bike.type.boundingBox[2])
				{
					if(currentVehicle.subType == 222)	// collect coins
					{
						currentVehicle.variant = 99;
						currentVehicle.removable = false;
						SoundManager.resume(AdStatusCodes.scoreSound);
						roundCoins++;
						// With item2Bought each coin counts twice.
						if(game.item2Bought)roundCoins++;
					}
					else if(currentVehicle.subType == 223)	// power-up
					{
						currentVehicle.removable = false;
						currentVehicle.variant = 99;
						SoundManager.resume(AdStatusCodes.scoreSound);
						magnetTimer = magnetDuration;
					}
					else
					{
						if (currentVehicle.subType == 220)
						{
							// Type 220 only causes a crash when the bike is more than 0.9 from
							// centre; otherwise it is passed over, and neither case runs the
							// obstacle logic below.
							if (TransformUtil.getTranslationX(bike.transform) > 0.9f || TransformUtil.getTranslationX(bike.transform) < -0.9f)
							{
							RaceScreen.bikeController.crash();
							}
							continue;
						}						
						// collide
						else if (RaceScreen.bikeController.wheelie)
						{
							RaceScreen.comboTimeLeft = 50;
							System.out.println(coinStreak+" coins factor  "+RaceScreen.comboIndex);
							// The streak is incremented before the tiers are checked, so the first
							// hit (streak 1) pays 5, the fifth pays 10, the fifteenth 15, and from
							// the 300th on each hit pays 75. comboIndex and coinsCollected are
							// also set for RaceScreen.
							if (++coinStreak >= 300)
							{
								roundCoins += 75;
								RaceScreen.comboIndex=7;
								RaceScreen.coinsCollected=75;
							}
							else if (coinStreak >= 150)
							{
								roundCoins += 60;
								RaceScreen.comboIndex=6;
								RaceScreen.coinsCollected=60;
							}
							else if (coinStreak >= 75)
							{
								roundCoins += 50;
								RaceScreen.comboIndex=5;
								RaceScreen.coinsCollected=50;
							}
							else if (coinStreak >= 55)
							{
								roundCoins += 40;
								RaceScreen.comboIndex=4;
								RaceScreen.coinsCollected=40;
							}
							else if (coinStreak >= 40)
							{
								roundCoins += 30;
								RaceScreen.comboIndex=3;
								RaceScreen.coinsCollected=30;
							}
							else if (coinStreak >= 25)
							{
								roundCoins += 20;
								RaceScreen.comboIndex=2;
								RaceScreen.coinsCollected=20;
							}
							else if (coinStreak >= 15)
							{
								roundCoins += 15;
								RaceScreen.comboIndex=1;
								RaceScreen.coinsCollected=15;
							}
							else if (coinStreak >= 5)
							{
								roundCoins += 10;
								RaceScreen.comboIndex=0;
								RaceScreen.coinsCollected=10;
							}
							else
							{
								roundCoins += 5;
								RaceScreen.comboIndex=-1;
								RaceScreen.coinsCollected=5;
							}
							
							currentVehicle.removable = false;
							currentVehicle.knockPending = true;
							// Each wheelie hit adds 10 boost power, capped at 100: 85 becomes 95,
							// while 95 becomes 100.
							if(RaceScreen.bikeController.boostPower<90)RaceScreen.bikeController.boostPower+=10;
							else RaceScreen.bikeController.boostPower=100;
						}
						else RaceScreen.bikeController.crash();
					}
				}
		}

		float x = TransformUtil.getTranslationX(bike.transform);		
		// Going past 2.1 either side of centre ends the run directly, with no extra life or helmet
		// check, unless the crash-immunity cooldown is still running.
		if ((x > 2.1f || x < -2.1f) && cooldown<=0)
		{
			resetBikeTransform();
			bike.transform.postRotate(70, 0, 0, 1);
			
				SoundManager.pause(AdStatusCodes.runSound);
				SoundManager.pause(AdStatusCodes.speedupSound);
				if(game.audioLevel<5) SoundManager.stop(AdStatusCodes.runSound);
				if(game.audioLevel <= 3 || (game.audioLevel == 4 && RaceScreen.game.supportsMixing)) SoundManager.play(AdStatusCodes.crashSound, 40, "/audio/crash", 1);
			SoundManager.resume(AdStatusCodes.crashSound);
			// State 405 leads to finishRun().
			scene.state = 405;
			scene.currentBikeImage = scene.bikeImage;
		}

		if (speed > targetSpeed)
		{
			speed -= 0.005f;
		}
		else if (speed < targetSpeed)
		{
			speed += 0.015f;
		}
		// Entering a tunnel runs five steps that each tilt the camera by 1 and move it 0.1 down
		// and back. Leaving runs ten half-steps of -0.5 and 0.05 once the camera is 10 units clear
		// of the walls' origin, so the camera ends where it started.
		if (inTunnel && tunnelDrop < 5)
		{
			TransformUtil.rotate(scene.cameraTransform, 1.0f, 0, 0);
			TransformUtil.translate(scene.cameraTransform, 0, -0.1f, -0.1f);
			tunnelDrop++;
		}
		else if (!inTunnel && tunnelDrop > 0)
		{
			final float gap2 = TransformUtil.getTranslationZ(wall.transform) - 10;
			if(gap2 > scene.getCameraZ())
			{
				ground.modelIndex = 0;
				TransformUtil.rotate(scene.cameraTransform, -0.5f, 0, 0);
				TransformUtil.translate(scene.cameraTransform, 0, 0.05f, 0.05f);
				tunnelDrop -= 0.5f;
			}
		}
		else
		{
			ready = true;
		}
		spin();
	}

	/** Advances the spin angle. */
	private static void spin() 
	{
		spinAngle += 10.0f;
		if (spinAngle > 360.0f)
		{
			spinAngle = 0.0f;
		}
	}

	/** Player crashed into an obstacle; an extra life or a helmet is used up first. */
	public final void crash()
	{
		// While the cooldown set by a previous save is running, further hits are ignored.
		if(cooldown>0)
		{
			return;
		}
		if (extraLives>0)
		{
			System.out.println(extraLives + " is the extra life");
			SettingsStore.put("totalHelmets", (Integer.parseInt(SettingsStore.get("totalHelmets"))) + "");
			extraLives--;
			usedExtraLife=true;
			cooldown=100;
			return;								
		}
		else
		{
			// A helmet is used only after the extra lives are gone; it lowers the stored helmet
			// count by one, clears the item flag, jolts the camera with toggleFlip() and starts a
			// 100-frame cooldown.
			if(hasHelmet)
			{
				hasHelmet=false;
				SettingsStore.put("totalHelmets", (Integer.parseInt(SettingsStore.get("totalHelmets"))-1) + "");
				toggleFlip();
				SettingsStore.put("item4Purchased", "false");
				game.item4Bought=false;
				cooldown=100;
				return;
			}

		}
		{		
			// The crash pose rotates the bike 70 about Z after its lean has been undone; state 405
			// then leads to finishRun().
			resetBikeTransform();		
			bike.transform.postRotate(70, 0, 0, 1);
	
				SoundManager.pause(AdStatusCodes.runSound);
				SoundManager.pause(AdStatusCodes.speedupSound);
				if(game.audioLevel<5) SoundManager.stop(AdStatusCodes.runSound);
				if(game.audioLevel <= 3 || (game.audioLevel == 4 && RaceScreen.game.supportsMixing)) SoundManager.play(AdStatusCodes.crashSound, 40, "/audio/crash", 1);
			SoundManager.resume(AdStatusCodes.crashSound);
			scene.state = 405;
			scene.currentBikeImage = scene.bikeImage;
		}
	}

	/**
	 * Called once per frame with input. It records the steering, charges the boost, leans the bike
	 * from the newest input, moves it sideways from the oldest input, drains the boost during a
	 * wheelie, and eases the camera after the bike.
	 */
	final void steer() 
	{
		// record the steering input and charge the boost
		steerHistory[historyIndex] = (float)(game.steering/game.steeringScale*20.0);
		// Boost charges 0.5 per call (1.5 with fastRecovery) while inactive, so from 0 it takes
		// 200 calls (about 67 with fastRecovery) to reach 100 and set boostActive.
		if (!boostActive)
		{
			if (boostPower >= 100)
			{
				boostPower=100;
				boostActive=true;
			}
			else
			{
				boostPower+=0.5f;
				if (fastRecovery)
				{
					boostPower+=1.0f;
				}
				boostActive=false;
			}
		}
		/** Figure out lean */
		float lean = -steerHistory[historyIndex] * 0.02f * (-speed * 2);
		// Full steering gives an entry of 20; at speed -0.5 the lean is -20*0.02*1 = -0.4, clamped
		// to -0.15, which becomes setLean(-30).
		if (lean > 0.15f)
		{
			lean = 0.15f;
		}
		else if (lean < -0.15f)
		{
			lean = -0.15f;
		}
		if (bankAngle > -90 && bankAngle < 90)
		{						
			// Tiny leans snap to 0 so the bike straightens instead of jittering.
			if (Math.abs(lean) < 0.01f)
			{
				setLean(0);
			}
			else
			{
				setLean(lean * 200);
			}
		}
		// The skid sound plays when the bank passes 30, that is when |lean| is above 0.075 before
		// the 200x scaling.
		if (game.supportsMixing && (bankAngle > 30 || bankAngle < -30))
		{
			SoundManager.resume(AdStatusCodes.skidSound);
		}
		// Steps back historySize-1 places in the ring, wrapping below 0; with historyIndex 0 the
		// index is -2+3 = 1, the entry written two calls ago.
		int index = historyIndex - (historySize-1);
		if (index < 0) 
		{
			index += historySize;
		}		
		// apply steering
		float move = -steerHistory[index] * 0.02f * (-speed * 2);

		if (move > 0.15f)
		{
			move = 0.15f;
		}
		else if (move < -0.15f)
		{
			move = -0.15f;
		}
		if (wheelie)
		{
					// Handle boosts
					if(boostPower <= 1.0f)	// return to regular speed with delay
					{
						scene.cameraTransform.postTranslate(0, -0.1f, 0);
						boostPower -= 0.1f;
						if (boostPower<0)
						{
							wheelie=false;
							targetSpeed=cruiseSpeed;
							boostPower=0;
							boostActive=false;
							SoundManager.pause(AdStatusCodes.speedupSound);
							SoundManager.resume(AdStatusCodes.runSound);
							SoundManager.resume(AdStatusCodes.skidSound);
						}
					}
					else
					{
						boostPower-=1.0f; 
					}
		}		
		TransformUtil.translate(bike.transform, move * 2, 0, 0);		
		steerAmount=move*2;
		sidePosition += steerAmount * 0.8f;
		scene.cameraTransform.postTranslate(steerAmount * 0.8f, 0, 0);
		// The camera closes a tenth of the remaining gap to the bike's X each call: a gap of 1.0
		// moves it 0.1, then 0.09 and so on, giving a smooth follow.
		float futurePosition = TransformUtil.getTranslationX(bike.transform) - sidePosition;

		if(Math.abs(futurePosition) > 0.001f)
		{
			scene.cameraTransform.postTranslate(futurePosition / 10.0f, 0, 0);			
			sidePosition = sidePosition + (futurePosition / 10.0f);
		}		
		historyIndex++;		
		if (historyIndex >= historySize)
		{
			historyIndex = 0;
		}
	}

	/**
	 * Undoes the last applied yaw and bank by rotating by their negatives, which returns the bike
	 * to its unleaned pose before a new lean or the crash pose.
	 */
	private void resetBikeTransform() 
	{
		TransformUtil.rotate(bike.transform, 0, 0, 0);		
		TransformUtil.rotate(bike.transform, 0, -sway, 0);
		TransformUtil.rotate(bike.transform, 0, 0, -bankAngle);		
	}

	/**
	 * Takes a lean in degrees, banks the bike by twice that and yaws it by minus half, and
	 * remembers both values so the next call can undo them. The sprite shown turns left or right
	 * only when the newest input is above a tenth of steeringScale.
	 */
	private void setLean(final float lean) 
	{
		resetBikeTransform(); //void the previous rotation
		TransformUtil.rotate(bike.transform, 0, 0, lean * 2);		
		TransformUtil.rotate(bike.transform, 0, -lean / 2, 0);
		if(lean < 0 && Math.abs(steerHistory[historyIndex]) > (game.steeringScale/10.0)){
			scene.currentBikeImage = scene.bikeLeftImage;
		}
		else if(lean > 0 && Math.abs(steerHistory[historyIndex]) > (game.steeringScale/10.0)){
			scene.currentBikeImage = scene.bikeRightImage;
		}
		else{
			scene.currentBikeImage = scene.bikeImage;
		}

		sway = -lean / 2;
		bankAngle = lean * 2;
	}
	
	/**
	 * Starts a new run on the existing objects: it resets the camera, state, event map, bike, road
	 * and walls, respawns the opening obstacles, stops the leftover sounds, and applies the bike
	 * perks by defaultBikeId.
	 */
	public final void restart()
	{		
		scene.currentBikeImage = scene.bikeImage;
		scene.cameraTransform.setIdentity();
		scene.cameraTransform.postTranslate(0, 1.5f, -1.5f);
		TransformUtil.rotate(scene.cameraTransform, 0, 0, 0);
		resetState();
		scroller.load("map.dat");
		track.flushLightTextures();
		bike.transform.setIdentity();
		bike.transform.postTranslate(0, 0.15f, -3.0f);
		bike.transform.postRotate(180, 0, 1, 0);
		bike.transform.postScale(0.6f, 0.6f, 0.6f);
		
		if (!game.slowDevice) //quality
		{
			ground.transform.setIdentity();
			// The road starts at -11.5 here, 2.5 units nearer than in start() and initGround().
			ground.transform.postTranslate(0, 0, -11.5f);
			ground.transform.postScale(18.0f, 6.0f, 10.6f);
			ground.modelIndex = 0;	
			wall.transform.setIdentity();			
			wall.transform.postTranslate(0.45f, 0.3f, 20.0f);
			wall.transform.postScale(2.65f, 3.5f, 14.0f);

			// scroll texture coordinates
			VertexArray texCoords = ground.type.vertexBuffer.getTexCoords(0, null);			
			short[] data = TrafficManager.roadType.getTexCoordData();
			final float SCALE = 1f / 255;
			for(int i = 1; i < data.length; i += 2)
			{
				data[i] = (short)(uvOffset * 128 + data[i] * 0.4f);
			}
			texCoords.set(0, data.length / 2, data);
			ground.type.vertexBuffer.setTexCoords(0, texCoords, SCALE, null);	
			
			// scroll texture coordinates to create an illusion of movement
			VertexArray texCoords2 = wall.type.vertexBuffer.getTexCoords(0, null);			
			short[] data2 = TrafficManager.tunnelSidesType.getTexCoordData();
			for(int i = 1; i < data2.length; i += 2)
			{
				data2[i] = (short)(uvOffset * 128 + data2[i] * 0.4f);
			}
			texCoords2.set(0, data2.length / 2, data2);
			wall.type.vertexBuffer.setTexCoords(0, texCoords2, SCALE, null);
		}

		// spawn the first obstacles
		EffectSpawner.spawnEvent(1, 212);
		((TrafficVehicle)track.vehicles.elementAt(0)).transform.postTranslate(0, 0, 4.15f);

		EffectSpawner.spawnEvent(5, 212);
		((TrafficVehicle)track.vehicles.elementAt(1)).transform.postTranslate(0, 0, -8.0f);
		
		if(game.supportsMixing && game.audioLevel>=4) SoundManager.stop(AdStatusCodes.scoreSound);
		if(game.audioLevel <= 3 || (game.audioLevel == 4 && RaceScreen.game.supportsMixing)) SoundManager.stop(AdStatusCodes.crashSound);
		if(game.audioLevel<5) SoundManager.stop(AdStatusCodes.runSound);
		
		if (game.defaultBikeId.equals("bike1"))
		{
			cruiseSpeed = -0.5f;
			boostSpeed = -0.8f;
		}
		else if (game.defaultBikeId.equals("bike2"))
		{
			cruiseSpeed = -0.6f;
			boostSpeed = -1.1f;
		}
		else if (game.defaultBikeId.equals("bike3"))
		{
			extraLives=3;
		}
		else if (game.defaultBikeId.equals("bike4"))
		{
			fastRecovery=true;
		}	
	}

	/**
	 * Sets the camera, renders the scene, draws traffic, and fires any due track events.
	 */
	final void draw(Graphics3D g)
	{
		g.setCamera(scene.camera, scene.cameraTransform);

		render(g);
		track.renderVehicles(g);
		scroller.triggerEvents();
	}
	
	/**
	 * Alternates between two opposite camera rotations, so calling it twice returns the camera to
	 * where it was.
	 */
	public final void toggleFlip()
	{
		if(flipped)
		{
			flipped = false;
			TransformUtil.rotate(scene.cameraTransform, 0, 1, 1);
		}
		else
		{
			flipped = true;
			TransformUtil.rotate(scene.cameraTransform, 0, -1, -1);
		}
	}

	/**
	 * Runs each frame after a crash: the camera keeps rolling, the bike spins, the camera shakes,
	 * and speed eases to 0 by 0.01 per call. Once the bike is slow enough it adds the round's
	 * coins, then either offers a paid revive (state 407) or ends the run.
	 */
	final void finishRun() 
	{
		TransformUtil.translate(scene.cameraTransform, 0, 0, speed);
		if (!game.slowDevice) //quality
		{
				updateRoad();
		}		
		// update bike
		bike.transform.postRotate(5, 0, 1, 0);		
		// update vehicles
		track.updateVehicles();
		spin();

		if(shakeTime > 0)
		{
			shakeTime -= 0.005f;
			if(flipped)
			{
				flipped = false;
				TransformUtil.rotate(scene.cameraTransform, 0, 1, 1);
			}
			else
			{
				flipped = true;
				TransformUtil.rotate(scene.cameraTransform, 0, -1, -1);
			}
		}

		if (speed < 0)
		{
			speed += 0.01f;
		}
		else
		{
			speed = 0;
		}
		// Waits while speed is still faster than half the cruise speed; with cruiseSpeed -0.5 it
		// returns until speed reaches -0.25 or above.
		if(scene.state == 406 || speed < (cruiseSpeed / 2))
		{
			return;
		}
		
		game.totalCoins += roundCoins;
	
		if(game.totalCoins >= reviveCost)
		{
			scene.state = 407;			
			reviveProgress = 100;						
			reviveImage = new GameImage("/saveme.png");
		}
		else
		{
			gameOver();
		}
	}

	/** The run is over: the best distance and the coins are saved, and the name asked while it is still "Player". */
	static void gameOver()
	{
		scene.state = 406;			
		if((int)distance > game.topScore)
		{
			game.topScore = (int)distance;
			SettingsStore.put("topScore", String.valueOf(game.topScore));
		}
		if(game.topName.equals("Player"))
		{
			GameMIDlet.instance.getUserInput();
		}
		SettingsStore.put("totalCoins", game.totalCoins + "");
	}

	final void drawScene(Graphics3D g) 
	{
		render(g);	
	}

	/**
	 * Does nothing unless the player can pay. A revive charges reviveCost and takes back the
	 * round's coins, doubles the cost (100, 200, 400...), clears the obstacles, puts the bike
	 * upright 1.5 ahead of the camera along -Z, restarts the sounds, and returns to state 401.
	 */
	public static void revive()
	{
		if (game.totalCoins >= reviveCost)
		{
			game.totalCoins -= reviveCost;
			game.totalCoins -= roundCoins;
			SettingsStore.put("totalCoins", game.totalCoins + "");
			reviveCost <<= 1;		// each revive doubles the cost
			track.removeRemovableVehicles();

			bike.transform.setIdentity();
			bike.transform.postTranslate(0, 0.15f, -3.0f);
			bike.transform.postRotate(180, 0, 1, 0);
			bike.transform.postScale(0.6f, 0.6f, 0.6f);

			// Puts the bike 1.5 ahead of the camera along -Z, since the camera has moved on from
			// the bike's starting place.
			TransformUtil.setTranslationZ(bike.transform, TransformUtil.getTranslationZ(scene.cameraTransform) - 1.5f);

			RaceScreen.bikeController.bankAngle = 0;
			RaceScreen.bikeController.sway = 0;
			// The sound system is released and set up again before the run loop sound is
			// restarted.
			SoundManager.release();
			SoundManager.init();
			{
				if(game.audioLevel<5) SoundManager.play(AdStatusCodes.runSound, 100, "/audio/run", -1);
				SoundManager.resume(AdStatusCodes.runSound);

				if(game.supportsMixing && game.audioLevel>=4) SoundManager.play(AdStatusCodes.scoreSound, 40, "/audio/score", 1);
			}
			reviveImage = null;
			scene.state = 401;
		}		
	}
}
