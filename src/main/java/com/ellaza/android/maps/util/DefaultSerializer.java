package com.ellaza.android.maps.util;

/**
 * Java serialization, as DiskCache writes its values.
 */
public class DefaultSerializer implements CacheBase.CacheSerializer {
}
