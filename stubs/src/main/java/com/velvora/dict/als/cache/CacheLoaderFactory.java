/* Stand-in for the platform's dictionary cache loader (com.velvora.dict.als.cache.CacheLoaderFactory). The stand-in
 * dictionary (dict.als.manage) reads CODE_LIBRARY on each call and keeps no cache, so reloading has nothing to drop. */
package com.velvora.dict.als.cache;

public class CacheLoaderFactory {
	public static void reloadAll() {
	}
}
