/*
 * Keeps one text per numbered slot, and each slot is its own MIDP record store named by name.
 * write deletes the slot's store and re-creates it with a single UTF-8 record, which read then
 * finds as the newest record id. Failures are logged rather than thrown, read answers "NULL" for
 * an empty or unreadable slot, and close runs after every open.
 */
import javax.microedition.rms.RecordStoreException;

/**
 * Text slots kept in MIDP record stores: 0 the local scores, 1 the saved game, 2 the player id of
 * the online leaderboard. An empty slot reads "NULL".
 */
public class RecordStore {

    GameCanvas canvas;

    public RecordStore(GameCanvas canvas) {
        this.canvas = canvas;
    }

    private static String name(int slot) {
        return "slot" + slot;
    }

    public String read(int slot) {
        javax.microedition.rms.RecordStore store = null;
        try {
            // Opening with create true leaves an empty store behind for a slot never written, and
            // that slot still reads "NULL".
            store = javax.microedition.rms.RecordStore.openRecordStore(name(slot), true);
            if (store.getNumRecords() > 0) {
                // The newest record sits at getNextRecordID() - 1. After write's delete a fresh
                // store gives it id 1.
                byte[] data = store.getRecord(store.getNextRecordID() - 1);
                if (data != null && data.length > 0) {
                    return new String(data, "UTF-8");
                }
            }
        } catch (Exception e) {
            GameCanvas.log("RMS read " + slot + ": " + e);
        } finally {
            close(store);
        }
        return "NULL";
    }

    public void write(int slot, String text) {
        delete(slot);
        javax.microedition.rms.RecordStore store = null;
        try {
            byte[] data = text.getBytes("UTF-8");
            store = javax.microedition.rms.RecordStore.openRecordStore(name(slot), true);
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            GameCanvas.log("RMS write " + slot + ": " + e);
        } finally {
            close(store);
        }
    }

    public void delete(int slot) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name(slot));
        } catch (RecordStoreException e) {
            // nothing stored in the slot
        }
    }

    private static void close(javax.microedition.rms.RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                // already closed
            }
        }
    }
}
