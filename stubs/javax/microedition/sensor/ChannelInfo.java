// Stands in for JSR-256 javax.microedition.sensor.ChannelInfo (only the members the game calls).
package javax.microedition.sensor;

public interface ChannelInfo {

    int TYPE_DOUBLE = 1;
    int TYPE_INT = 2;

    int getDataType();

    MeasurementRange[] getMeasurementRanges();
}
