package com.renderedideas.game;

import java.util.Enumeration;
import java.util.Hashtable;

/** A table of things by key: the race's sounds, a font's glyphs. */
public class SoundPlayer {

    private final Hashtable table = new Hashtable();

    public void put(Object key, Object value) {
        table.put(key, value);
    }

    public Object get(Object key) {
        return table.get(key);
    }

    public boolean contains(Object key) {
        return table.containsKey(key);
    }

    public Object[] values() {
        Object[] values = new Object[table.size()];
        Enumeration e = table.elements();
        for (int i = 0; i < values.length; i++) {
            values[i] = e.nextElement();
        }
        return values;
    }

    /** Releases the sounds it holds and empties it. */
    public void releaseAll() {
        Object[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof SoundClip) {
                ((SoundClip) values[i]).release();
            }
        }
        table.clear();
    }
}
