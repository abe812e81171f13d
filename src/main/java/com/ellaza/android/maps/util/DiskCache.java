/*
 * Object cache keyed by string. get tries getFromMemory first and falls back to a Java-serialized
 * file in the cache directory, named by the key's MD5 hex, passing what it reads to putInMemory.
 * put stores through putInMemory and, when a directory is set, also writes the file. getInstance
 * hands out one shared instance and switches it to the newest directory on each call.
 */
package com.ellaza.android.maps.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

public class DiskCache extends CacheBase<String, Object> {
    private static final String TAG = DiskCache.class.getSimpleName();

    /**
     * Passed to CacheBase as the capacity only when the shared instance is first created; later
     * getInstance calls do not change it.
     */
    private static int DEF_CAPACITY = 30;

    private static DiskCache instance;

    private static CacheBase.CacheSerializer serializer = new DefaultSerializer();

    private DiskCache(File cacheDir, CacheBase.CacheSerializer s, int capacity) {
        super(cacheDir, s, capacity);
    }

    public static DiskCache getInstance(File cacheDir) {
        if (instance != null) {
            instance.setCacheDir(cacheDir);
        } else {
            instance = new DiskCache(cacheDir, serializer, DEF_CAPACITY);
        }
        return instance;
    }

    private static synchronized String md5(String cacheKey) throws Exception {
        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
        messagedigest.update(cacheKey.getBytes());
        byte[] digestBytes = messagedigest.digest();
        StringBuffer hexString = new StringBuffer();
        // Each byte is written with Integer.toHexString without a leading zero, so byte 0x0a adds
        // "a" and the file name can be shorter than 32 characters.
        for (int i = 0; i < digestBytes.length; i++){
            hexString.append(Integer.toHexString(0xFF & digestBytes[i]));
        }
        return hexString.toString();
    }

    private File cacheFile(String cacheKey) throws Exception {

        // Returns null when there is no cache directory, which is why get and put check
        // getCacheDir before calling this.
        return (getCacheDir() == null) ? null : new File(getCacheDir(), md5(cacheKey));
    }

    public final Object get(String cacheKey) {
        Object ret = getFromMemory(cacheKey);
        // The file is read only on a memory miss; a non-null read goes back through putInMemory,
        // so the next get can skip the file.
        if (ret == null && getCacheDir() != null) {
            try {
                File file = cacheFile(cacheKey);
                if (file.exists()) {
                    ret = readFile(file);
                    if (ret != null) {
                        putInMemory(cacheKey, ret);
                    }
                }
            } catch (Throwable e) {
                // Any failure, including a hashing error, is logged and get returns null, as on a
                // miss.
                Log.e(TAG, "Exception loading data.", e);
            }
        }
        return ret;
    }

    public final void put(String cacheKey, Object value) {
        // A null value is ignored entirely, so putting null does not clear an earlier entry.
        if (value != null) {
            putInMemory(cacheKey, value);
            if (getCacheDir() != null) {
                try {
                    File cacheFile = cacheFile(cacheKey);
                    if ((getCacheDir() != null) && value != null) {
                        ObjectOutputStream oos = null;
                        try {
                            oos = new ObjectOutputStream(new FileOutputStream(
                                    cacheFile));
                            oos.writeObject(value);
                        } catch (Exception e) {
                        } finally {
                            if (oos != null) {
                                try {
                                    oos.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Exception saving data.", e);
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened or deserialized, which get treats as a miss.
     */
    private static Object readFile(File cacheFile) {
        Object ret = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(cacheFile));
            ret = ois.readObject();
        } catch (Exception ex) {
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }
}
