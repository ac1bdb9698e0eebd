// Stands in for JSR-256 javax.microedition.sensor.SensorInfo (only the member the game calls).
package javax.microedition.sensor;

public interface SensorInfo {

    String getUrl();
}
