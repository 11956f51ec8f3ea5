/*
 * Treats each named RMS record store as a single byte-array slot: readBytes returns the first
 * record the enumeration reports, and writeBytes adds a record to an empty store or overwrites
 * that first record. Every helper opens the store by name with creation enabled and closes it in
 * finally, so no store stays open between calls. Failures are swallowed and show up only as null,
 * -1 or false results.
 */
package zensatec.util;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  Wrapper for RMS. Useful functions to help readin/writing byte array data on record store slots.
 *  
 */

public final class RecordStoreUtil {

    public static byte[] readBytes(String store_name) {
        int[] ids = getRecordIds(store_name) ;
        byte[] bytes = null ;
        // Bytes stay null when the store has no records or could not be enumerated.
        if(ids != null && ids.length > 0) {
            bytes = readRecord(store_name, ids[0]) ;
        }
        return bytes ;
    }

    public static void writeBytes(byte[] bytes, String store_name) {
        int[] ids = getRecordIds(store_name) ;
        // The write is skipped when the ids could not be read.
        if(ids == null)
            return ;
        if(ids.length == 0)
            addRecord(store_name, bytes) ;
        else
            setRecord(store_name, ids[0], bytes) ;
    }
    
    private static byte[] readRecordFromStore(RecordStore rs, int id) {
        byte[] bytes = null ;
        try {
            bytes = rs.getRecord(id) ;
        }
        catch (RecordStoreException ex) {
        }        
        return bytes ;
    }

    private static int[] getRecordIds(String store_name) {
        RecordStore rs = null ;
        int[] ids = null ;
        try {
            rs = RecordStore.openRecordStore(store_name, true) ;
            // Without a comparator RMS defines no order, so the first record is whichever id the
            // enumeration yields first.
            RecordEnumeration e = rs.enumerateRecords(null, null, false) ;
            // A failure before this point, such as the open failing, leaves ids null.
            ids = new int[e.numRecords()] ;
            for(int i = 0 ; e.hasNextElement() ; i++) {
                ids[i] = e.nextRecordId() ;
            }
        }
        catch (RecordStoreException ex) {
        }
        finally {
            closeStore(rs) ;
        }
        return ids ;
    }    

    private static byte[] readRecord(String store_name, int id) {
        RecordStore rs = null ;
        byte[] bytes = null ;
        try {
            rs = RecordStore.openRecordStore(store_name, true) ;
            bytes = readRecordFromStore(rs, id) ;
        }
        catch (RecordStoreException ex) {
        }
        finally {
            closeStore(rs) ;
        }
        return bytes ;
    }    

    private static int addRecord(String store, byte[] bytes) {
        RecordStore rs = null ;
        int id = -1 ;
        try {
            rs = RecordStore.openRecordStore(store, true) ;
            // Returns the new record id, or -1 if the store rejects the write.
            id = rs.addRecord(bytes, 0, bytes.length) ;
        }
        catch (RecordStoreException ignore) {
        }
        finally {
            closeStore(rs) ;
        }
        return id ;
    }
    
    /**
     * Catches every Throwable, so any failure, including null bytes, ends as false.
     */
    private static boolean setRecord(String store, int id, byte[] bytes) {
        RecordStore rs = null ;
        try {
            rs = RecordStore.openRecordStore(store, true) ;
            rs.setRecord(id, bytes, 0, bytes.length) ;
            return true ;
        }
        catch (Throwable ignore) {
        }
        finally {
            closeStore(rs) ;
        }
        return false ;
    }

    /**
     * A null rs, left by a failed open, is skipped; errors on close are ignored.
     */
    private static void closeStore(RecordStore rs) {
        try {
            if(rs != null) {
                rs.closeRecordStore() ;
            }
        }
        catch(Throwable ignore) {
        }
    }
}
