package zensatec.util;

/**
 *  Wrapper of a resource in the cache.
 *  
 */
final class CacheEntry {
	/**
	 * Entries whose refCount is 0 are dropped by ResourceCache.evictUnused.
	 */
	int refCount ;
	Object value ;

	CacheEntry() {
		refCount = 0 ;
		value = null ;
	}
}
