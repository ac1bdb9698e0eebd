// Stands in for JSR-256 javax.microedition.sensor.SensorManager: the phone has one accelerometer
// ("acceleration", opened as "sensor:acceleration", see org.microemu.cldc.sensor.Connection) when the
// system property sensor.file names the file its readings come from, and no sensor at all otherwise.
package javax.microedition.sensor;

public final class SensorManager {

    private SensorManager() {
    }

    /** contextType is not looked at: the one sensor is found for any. */
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (System.getProperty("sensor.file") == null || (quantity != null && !quantity.equals("acceleration"))) {
            return new SensorInfo[0];
        }
        return new SensorInfo[] { new SensorInfo() {
            public String getUrl() {
                return "sensor:acceleration";
            }
        } };
    }
}
