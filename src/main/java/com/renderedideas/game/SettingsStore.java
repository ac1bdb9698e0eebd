/*
 * Stores each setting as one UTF-8 record "name=value" in the RecordStore "settings", which is
 * opened (created when absent) and closed on every call. get and put both find the record through
 * a scan of all records; put then overwrites that record or adds a new one. Errors are printed,
 * and get then returns null. Both methods are synchronized, so a put's find and write can't
 * interleave with another call.
 */
package com.renderedideas.game;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** The game's settings: string values by name, kept in a RecordStore across runs, a record each. */
public final class SettingsStore {

    private static final String STORE = "settings";

    /** The value set for the name, or null. */
    public static synchronized String get(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                int id = find(store, name);
                // RMS record ids start at 1, so 0 from find means the name has no record.
                return id == 0 ? null : value(store.getRecord(id), name);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("SettingsStore.get " + name + ": " + e);
            return null;
        }
    }

    public static synchronized void put(String name, String value) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // A null value is stored as the text "null", which get later returns as that
                // string.
                byte[] record = (name + "=" + value).getBytes("UTF-8");
                int id = find(store, name);
                if (id == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(id, record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("SettingsStore.put " + name + ": " + e);
        }
    }

    private static int find(RecordStore store, String name) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                // The match needs "name=" at the start of the record, so "snd" never matches
                // "sound=1".
                if (value(store.getRecord(id), name) != null) {
                    return id;
                }
            }
            return 0;
        } finally {
            // The enumeration is destroyed even when the method returns early with a match.
            records.destroy();
        }
    }

    private static String value(byte[] record, String name) throws Exception {
        String entry = new String(record, "UTF-8");
        // Only the leading "name=" is cut off, so the record "key=a=b" yields "a=b", and "key="
        // yields an empty string, not null.
        return entry.startsWith(name + "=") ? entry.substring(name.length() + 1) : null;
    }
}
