package zensatec.util;

import java.util.Hashtable;

import zensatec.resource.Resource;

/**
 *  Basic implementation of a resource map with an hash table.
 * Also for accents for some latin language 
 *  
 */
public final class HashResourceMap implements Resource {
    
    protected Hashtable map = new Hashtable() ;
    
    /**
     * Get a value from the resource map. Returns null in case the given key is not present.
     * 
     * @param key
     */
    public final String get(String key) {
        return (String)map.get(key) ;
    }
    
    public final Object put(String key, String value) {
		// Values are stored with accents encoded, so get returns e.g. "e`" for "è"; the returned
		// previous value is also encoded.
		return map.put(key, StringUtil.encodeAccents(value)) ;
    }
}
