package com.renderedideas.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the game's data resources: big-endian shorts and ints, bytes, text and the track's tile grid. */
public final class DataFiles {

    private static byte[] load(String path) {
        InputStream in = DataFiles.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("no resource " + path);
        }
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(path + ": " + e);
        }
    }

    private static DataInputStream open(String path) {
        return new DataInputStream(new ByteArrayInputStream(load(path)));
    }

    /** The whole resource as shorts. */
    public static short[] readShorts(String path) {
        return readShorts(path, -1);
    }

    /** That many shorts from the start of the resource; all of them when count is negative. */
    public static short[] readShorts(String path, int count) {
        DataInputStream in = open(path);
        try {
            short[] values = new short[count < 0 ? in.available() / 2 : count];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readShort();
            }
            return values;
        } catch (IOException e) {
            throw new IllegalArgumentException(path + ": " + e);
        }
    }

    public static byte[] readBytes(String path) {
        return load(path);
    }

    public static byte[] readBytes(String path, int count) {
        byte[] values = new byte[count];
        System.arraycopy(load(path), 0, values, 0, count);
        return values;
    }

    public static int[] readInts(String path) {
        return readInts(path, -1);
    }

    /** That many ints from the start of the resource; all of them when count is negative. */
    public static int[] readInts(String path, int count) {
        DataInputStream in = open(path);
        try {
            int[] values = new int[count < 0 ? in.available() / 4 : count];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        } catch (IOException e) {
            throw new IllegalArgumentException(path + ": " + e);
        }
    }

    public static String readText(String path) {
        try {
            return new String(load(path), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(path + ": " + e);
        }
    }

    /** rows rows of columns bytes each, row after row; the path is taken from the jar's root. */
    public static byte[][] readTileGrid(String path, int columns, int rows) {
        byte[] data = load(path.startsWith("/") ? path : "/" + path);
        byte[][] grid = new byte[rows][columns];
        for (int row = 0; row < rows; row++) {
            System.arraycopy(data, row * columns, grid[row], 0, columns);
        }
        return grid;
    }
}
