// Stands in for JSR-256 javax.microedition.sensor.SensorConnection (only the members the game calls;
// close() comes from javax.microedition.io.Connection).
package javax.microedition.sensor;

public interface SensorConnection extends javax.microedition.io.Connection {

    void setDataListener(DataListener listener, int bufferSize);
}
