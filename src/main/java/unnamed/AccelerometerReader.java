/*
 * Reads the device's acceleration sensor on a background thread and forwards each reading to the
 * MIDlet. start spawns a thread that runs run, which opens the first sensor reporting
 * "acceleration" and registers this object as its listener. From then on, each dataReceived call
 * copies the first sample of three channels and channel 0's measurement range into fields, then
 * passes all five values to GameMIDlet.instance.dataReceived. stop closes the connection; if
 * opening fails, run shows a modal error alert instead.
 */
package unnamed;

import com.renderedideas.game.GameMIDlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class AccelerometerReader extends SensorInput implements Runnable , DataListener
{
    /**
     * Set only by run; stop closes it, so calling stop before run has opened it fails inside stop
     * and only prints the error.
     */
    private SensorConnection sensorConnection;
    private double accelX;
    private double accelY;
    private double accelZ;
    private double rangeMin;
    private double rangeMax;
    
    AccelerometerReader() {
    }
    
    public void run() {
        try {
            this.sensorConnection = openAccelerometer();
            if (this.sensorConnection != null) {
                // A buffer size of 1 makes the sensor deliver every single sample to dataReceived.
                this.sensorConnection.setDataListener(this, 1);
                this.accelX = 65.0;
                return;
            }
            this.accelX = 66.0;
            return;
        }
        catch (Exception ex) {
            // Every failure ends here, including the IOExceptions thrown by openAccelerometer; the
            // alert stays until dismissed, and its Close command goes to the MIDlet's command
            // listener.
            System.out.println("Error:39nd:" + ex);
            final Alert alert = new Alert("Error", "This game requires access to Accelerometer Sensor to work. Please restart this game and allow access to sensor.", null, AlertType.ERROR);
            final Command command = new Command("Close", Command.OK, 1);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(command);
            alert.setCommandListener(GameMIDlet.instance);
            GameMIDlet.instance.display.setCurrent(alert);
        }
    }
    
    public final void start() {
        new Thread(this).start();
    }
    
    private static SensorConnection openAccelerometer() throws IOException {
        // A null context matches sensors of any context type; only the first match is opened.
        SensorInfo[] sensors = SensorManager.findSensors("acceleration", null);
        if (sensors.length > 0) {
            try {
                return (SensorConnection)Connector.open(sensors[0].getUrl());
            }
            catch (SecurityException ex) {
                // Security, I/O and argument failures are all rewrapped as one IOException, so the
                // caller handles a single exception type.
                throw new IOException("could not open sensor");
            }
            catch (IOException ex2) {
                throw new IOException("could not open sensor");
            }
            catch (IllegalArgumentException ex3) {
                throw new IOException("could not open sensor");
            }
        }
        throw new IOException("acceleration sensor not found");
    }
    
    public final void stop() {
        try {
            this.sensorConnection.close();
        }
        catch (Exception ex) {
            System.out.println("error closing sensor:" + ex);
        }
    }
    
    public void dataReceived(final SensorConnection sensorConnection, final Data[] data, final boolean dataLost) {
        // Expects at least three channels and reads sample 0 of channels 0, 1 and 2, plus the
        // first measurement range of channel 0; data of any other type skips the update but still
        // forwards the previous values.
        if (data[0].getChannelInfo().getDataType() == ChannelInfo.TYPE_DOUBLE) {
            this.accelX = data[0].getDoubleValues()[0];
            this.accelY = data[1].getDoubleValues()[0];
            this.accelZ = data[2].getDoubleValues()[0];
            this.rangeMin = data[0].getChannelInfo().getMeasurementRanges()[0].getSmallestValue();
            this.rangeMax = data[0].getChannelInfo().getMeasurementRanges()[0].getLargestValue();
        }
        else if (data[0].getChannelInfo().getDataType() == ChannelInfo.TYPE_INT) {
            // Int samples are widened to double, so both branches fill the same fields.
            this.accelX = data[0].getIntValues()[0];
            this.accelY = data[1].getIntValues()[0];
            this.accelZ = data[2].getIntValues()[0];
            this.rangeMin = data[0].getChannelInfo().getMeasurementRanges()[0].getSmallestValue();
            this.rangeMax = data[0].getChannelInfo().getMeasurementRanges()[0].getLargestValue();
        }
        GameMIDlet.instance.dataReceived(this.accelX, this.accelY, this.accelZ, this.rangeMin, this.rangeMax);
    }
}
