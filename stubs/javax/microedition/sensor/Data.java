// Stands in for JSR-256 javax.microedition.sensor.Data (only the members the game calls).
package javax.microedition.sensor;

public interface Data {

    ChannelInfo getChannelInfo();

    double[] getDoubleValues();

    int[] getIntValues();
}
