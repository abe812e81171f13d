package com.ellaza.android.maps.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most capacity values in memory, the least recently used dropped first, beside a
 * cache folder that the subclass keeps on disk.
 */
public abstract class CacheBase<K, V> {
	/** How the values go to disk; DiskCache writes them with Java serialization. */
	public interface CacheSerializer {
	}

	private File cacheDir;
	protected final CacheSerializer serializer;
	private final Map<K, V> memory;

	protected CacheBase(File cacheDir, CacheSerializer serializer, final int capacity) {
		this.cacheDir = cacheDir;
		this.serializer = serializer;
		this.memory = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public synchronized File getCacheDir() {
		return cacheDir;
	}

	public synchronized V getFromMemory(K key) {
		return memory.get(key);
	}

	public synchronized void putInMemory(K key, V value) {
		memory.put(key, value);
	}
}
