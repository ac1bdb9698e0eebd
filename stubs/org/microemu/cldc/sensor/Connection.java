// Stands in for the phone's JSR-256 accelerometer behind Connector.open("sensor:acceleration").
// MicroEmulator's ConnectorImpl loads org.microemu.cldc.<scheme>.Connection, makes one with newInstance()
// and calls openConnection(url, mode, timeouts), so this class must be on the emulator's own classpath.
// Readings come from the file named by the system property sensor.file: each line is "x y z" (three
// numbers in g, separated by spaces), the last non-blank line is the current reading. Every 100 ms the
// file is read again and the reading goes to the DataListener as three Data (x, y, z), each of type
// double with the measurement range -2..2 g (values beyond it are clamped). A missing file or a bad last
// line gives no reading that time.
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, SensorConnection, Runnable {

    private static final double RANGE = 2.0;
    private static final MeasurementRange[] RANGES = { new MeasurementRange(-RANGE, RANGE) };

    private String file;
    private volatile DataListener listener;
    private volatile boolean open;
    private Thread thread;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        file = System.getProperty("sensor.file");
        if (file == null || !name.startsWith("sensor:acceleration")) {
            throw new ConnectionNotFoundException(name);
        }
        open = true;
        return this;
    }

    public synchronized void setDataListener(DataListener l, int bufferSize) {
        listener = l;
        if (l != null && thread == null) {
            thread = new Thread(this, "sensor");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void close() {
        open = false;
        listener = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void run() {
        while (open) {
            double[] xyz = read();
            DataListener l = listener;
            if (xyz != null && l != null) {
                try {
                    l.dataReceived(this, new Data[] { new Channel(xyz[0]), new Channel(xyz[1]), new Channel(xyz[2]) }, false);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The last non-blank line of the file as x, y, z; null when there is none. */
    private double[] read() {
        String last = null;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.trim().length() > 0) {
                    last = line.trim();
                }
            }
            String[] parts = last == null ? new String[0] : last.split("\\s+");
            if (parts.length != 3) {
                return null;
            }
            double[] xyz = new double[3];
            for (int i = 0; i < 3; i++) {
                xyz[i] = Math.max(-RANGE, Math.min(RANGE, Double.parseDouble(parts[i])));
            }
            return xyz;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** One channel's single reading. */
    private static final class Channel implements Data, ChannelInfo {

        private final double value;

        Channel(double value) {
            this.value = value;
        }

        public ChannelInfo getChannelInfo() {
            return this;
        }

        public int getDataType() {
            return TYPE_DOUBLE;
        }

        public MeasurementRange[] getMeasurementRanges() {
            return RANGES;
        }

        public double[] getDoubleValues() {
            return new double[] { value };
        }

        public int[] getIntValues() {
            throw new IllegalStateException("the data is of type double");
        }
    }
}
