/*
 * Turns numeric event codes into objects on the track and, for a few codes, into changes of shared
 * race state. Each spawning branch builds a TrafficVehicle from one of the TrafficManager model
 * types, moves it sideways by lane and ahead of the camera on Z, and then hands it to
 * BikeController.track. The tunnel and speed codes also write static fields on BikeController:
 * inTunnel, ready, cruiseSpeed, targetSpeed, laneChangeChance and the wall transform. Codes that
 * match no branch do nothing. spawnCoins repeats the coin placement so that the coins form a row.
 */
package unnamed;

public final class EffectSpawner {
   /**
    * Maps lanes 1, 2 and 3 to X offsets of -1.5, 0 and 1.6. Every other lane, lane 5 included,
    * falls to the default of 0, so callers that use lanes outside 1–3 have to work out their own
    * X.
    */
   private static float getLaneOffset(int lane) {
      switch(lane) {
      case 1:
         return -1.5F;
      case 2:
         return 0.0F;
      case 3:
         return 1.6F;
      default:
         return 0.0F;
      }
   }

   // Spawns the track object or effect for the given event type in the given lane.
   public static void spawnEvent(int lane, int type) {
      // Code 212 places a roadside object at the far left (lane 1) or far right (lane 5). Slow
      // devices push it further out: lane 1 gets -2.9 instead of -2.6. Any other lane leaves
      // xOffset at 0.
      if(type == 212) {
         float xOffset = 0.0F;
         if(lane == 1) {
            if(RaceScreen.game.slowDevice) {
               xOffset = -2.9F;
            } else {
               xOffset = -2.6F;
            }
         } else if(lane == 5) {
            if(RaceScreen.game.slowDevice) {
               xOffset = 2.9F;
            } else {
               xOffset = 2.6F;
            }
         }

         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.treeType, 0, 0.0F, type, lane, -1)).removable = false;
         vehicle.transform.postTranslate(xOffset, 0.2F, BikeController.scene.getCameraZ() - 28.5F);
         // Lane 5 is turned 180 degrees about the Y axis, so the right-side copy faces the
         // opposite way to the left one.
         if(lane == 5) {
            vehicle.transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
         }

         vehicle.transform.postScale(4.0F, 4.0F, 3.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 201) {
         // Codes 201–204 differ only in the second constructor argument, 0 to 3. All of them take
         // the current laneChangeChance and are placed 22 units ahead of the camera Z. For
         // example, lane 3 gives X = 1.6.
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.carBlueType, 0, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 202) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.carBlueType, 1, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 203) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.carBlueType, 2, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 204) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.carBlueType, 3, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 205) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.carRedYellowType, 0, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 206) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.carRedYellowType, 1, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 207) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.suvBlueType, 0, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         // Only this model gets a non-uniform scale, stretching X by 10% after the translation.
         vehicle.transform.postScale(1.1F, 1.0F, 1.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 208) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.suvSilverType, 0, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 209) {
         // This model alone among the cars is lifted 0.15 on Y.
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.suvGoldType, 0, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.15F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 210) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.suvGreenType, 0, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.0F, BikeController.scene.getCameraZ() - 22.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 211) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.truckType, 0, 0.3F, type, lane, BikeController.laneChangeChance)).transform.postTranslate(getLaneOffset(lane), 0.2F, BikeController.scene.getCameraZ() - 22.0F);
         // The truck is raised 0.2 and scaled up by about two on every axis.
         vehicle.transform.postScale(2.3F, 1.8F, 2.3F);
         BikeController.track.addVehicle(vehicle);
      } else if(!RaceScreen.game.slowDevice && type == 217) {
         BikeController.inTunnel = true;
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.tunnelType, 0, 0.0F, 220, lane, 1)).removable = true;
         vehicle.transform.postTranslate(0.35F, 1.0F, BikeController.scene.getCameraZ() - 22.0F);
         vehicle.transform.postScale(7.5F, 8.0F, 5.0F);
         BikeController.track.addVehicle(vehicle);
         // Puts the wall 30 units ahead of the bike's current Z, measured from the bike and not
         // from the camera.
         TransformUtil.setTranslationZ(BikeController.wall.transform, TransformUtil.getTranslationZ(BikeController.bike.transform) - 30.0F);
      } else if(!RaceScreen.game.slowDevice && type == 218) {
         BikeController.inTunnel = false;
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.tunnelType, 0, 0.0F, 220, lane, 1)).removable = true;
         vehicle.transform.postTranslate(0.35F, 1.0F, BikeController.scene.getCameraZ() - 22.0F);
         vehicle.transform.postScale(7.5F, 8.0F, 5.0F);
         BikeController.track.addVehicle(vehicle);
         // Leaving the tunnel sets ready. It also adds a 212-style object in lane 1, but at
         // getLaneOffset(1) = -1.5 and 66 units ahead, instead of the -2.6/-2.9 that the 212
         // branch uses.
         BikeController.ready = true;
         (vehicle = new TrafficVehicle(TrafficManager.treeType, 0, 0.0F, 212, lane, -1)).removable = false;
         vehicle.transform.postTranslate(getLaneOffset(1), 0.2F, BikeController.scene.getCameraZ() - 66.0F);
         vehicle.transform.postScale(4.0F, 4.0F, 3.0F);
         BikeController.track.addVehicle(vehicle);
      } else if(type == 221) {
         // Code 221 makes cruiseSpeed more negative by 0.01 per event. Once it is below -0.7,
         // later events return before anything changes, the "Speed up!" message included. For
         // example, at -0.70 it passes and drops to -0.71, and the next event stops.
         if(BikeController.cruiseSpeed < -0.7F) {
            return;
         }

         RaceScreen.bikeController.spawnQueue.addElement(new TransformUtil("Speed up!", Game.screenWidth / 2, Game.screenHeight / 4, Game.screenHeight / 4 - 60, 1));
         BikeController.cruiseSpeed += -0.01F;
         // While targetSpeed equals boostSpeed, an active boost is left alone and only cruiseSpeed
         // moves.
         if(BikeController.targetSpeed != BikeController.boostSpeed) {
            BikeController.targetSpeed = BikeController.cruiseSpeed;
         }

         // laneChangeChance rises in steps of 5 and only while below 70. Starting from 65 it
         // reaches 70 and stays there; from 68 it would step to 73.
         if(BikeController.laneChangeChance < 70) {
            BikeController.laneChangeChance += 5;
            return;
         }
      } else if(type == 223) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.magnetType, 0, 0.04F, type, lane, -1)).transform.postTranslate(getLaneOffset(lane), 0.25F, BikeController.scene.getCameraZ() - 29.0F);
         vehicle.transform.postScale(0.3F, 0.3F, 0.3F);
         BikeController.track.addVehicle(vehicle);
      }

   }

   public static void spawnCoins(int lane, int type, int count) {
      // Each coin is placed one Z unit further than the one before it. For example, count 3 gives
      // Z offsets of -29, -30 and -31 from the camera. A count of 0 or less adds nothing.
      for(int i = 0; i < count; ++i) {
         TrafficVehicle vehicle;
         (vehicle = new TrafficVehicle(TrafficManager.coinType, 0, 0.04F, 222, lane, -1)).removable = true;
         vehicle.transform.postTranslate(getLaneOffset(lane), 0.25F, BikeController.scene.getCameraZ() - 29.0F - i);
         vehicle.transform.postScale(0.3F, 0.3F, 0.3F);
         BikeController.track.addVehicle(vehicle);
      }

   }
}
