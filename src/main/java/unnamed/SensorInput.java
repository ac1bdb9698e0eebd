package unnamed;

public abstract class SensorInput {
   // Loads the sensor-backed implementation only when the sensor API is present.
   public static SensorInput create() throws ClassNotFoundException {
      // Any failure is reported as ClassNotFoundException: missing sensor API, missing
      // implementation class, or failed instantiation.
      try {
         Class.forName("javax.microedition.sensor.SensorManager");
         Class sensorClass = Class.forName("unnamed.AccelerometerReader");
         return (SensorInput)sensorClass.newInstance();
      } catch (Exception e) {
         throw new ClassNotFoundException("No API");
      }
   }

   public abstract void start();

   public abstract void stop();
}
