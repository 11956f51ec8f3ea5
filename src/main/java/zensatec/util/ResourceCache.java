/*
 * Holds shared resources in a static table keyed by string, each wrapped in a CacheEntry whose
 * refCount starts at 0, and tracks the total pixel count of cached ImageSprite values. put stores
 * only under a new key, remove drops one key, and evictUnused drops every entry still at refCount
 * 0. Every method is synchronized on the class.
 */
package zensatec.util;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import zensatec.image.ImageSprite;

/**
 *  Helper class to create around the resource cache of the resource manager.
 *  
 */
public final class ResourceCache {
	private static Hashtable entries = new Hashtable() ;

    /**
     * Counts pixels of ImageSprite values: a 100x50 image adds 5000.
     */
    public static long totalPixels ;
    
    /**
     * An existing key keeps its old value and the new one is ignored; false is returned in every
     * case.
     */
    public synchronized static boolean put(String key, Object value) {
        CacheEntry entry = (CacheEntry)entries.get(key) ;
        if(entry == null) {
            entry = new CacheEntry() ;
            entry.value = value ;
            entries.put(key, entry) ;
            
            if(value instanceof ImageSprite) {
            	Image img = ((ImageSprite)value).getImage() ;
                int width = img.getWidth(), height = img.getHeight() ;
                
                // Counted only on first insertion, so re-putting a key never adds its pixels
                // twice.
                totalPixels += width * height ;
            }         
        }
        return false ;
    }

    public synchronized static Object get(String key) {
        Object resource = null ;
        // Null for an unknown key.
        CacheEntry entry = (CacheEntry)entries.get(key) ; 
        if(entry != null)
			resource = entry.value ;
		return resource ;
    }
    
    public synchronized static Object remove(String key) {
        // Returns the CacheEntry wrapper, not the stored value, or null if the key was absent.
        Object entry = entries.remove(key) ;
        if(entry != null) {
            Object value = ((CacheEntry)entry).value ;
            if(value instanceof ImageSprite) {
            	Image img = ((ImageSprite)value).getImage() ;
                int width = img.getWidth(), height = img.getHeight() ;

                // Subtracts the image's current size, undoing what put added.
                totalPixels -= width * height ;
           }
        }
        return entry ;
    }
    
    /**
     * Drops every entry with refCount 0, subtracting its pixels from totalPixels through remove.
     */
    public synchronized static void evictUnused() {
        Enumeration keys = entries.keys() ;
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement() ;
            CacheEntry entry = (CacheEntry)entries.get(key) ;
            if(entry.refCount == 0) {
                remove(key) ;
            }
        }
    }
}
