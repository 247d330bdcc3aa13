/*
 * Stores values as files in the bt_sdk_cache folder of the cache dir, one file per key, named by
 * MD5Utils.encode of the key. get hands out one instance per folder path, and every public method
 * is synchronized on it, so reads and writes of the same cache never interleave within this
 * process. Write errors are only printed; reads report a missing or unreadable entry as null.
 */
package com.quanonor.sdk.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Strings and Serializable objects kept as files in the app's cache dir, one file per key.
 */
public class BTSDKCache {

    /**
     * Keyed by absolute path, so every Context of the same app gets the same instance and
     * therefore the same lock.
     */
    private static final Map<String, BTSDKCache> CACHES = new HashMap<>();
    private final File mDir;

    private BTSDKCache(File dir) {
        mDir = dir;
    }

    /**
     * The cache of the app the context belongs to.
     */
    public static synchronized BTSDKCache get(Context context) {
        File dir = new File(context.getCacheDir(), "bt_sdk_cache");
        BTSDKCache cache = CACHES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new BTSDKCache(dir);
            CACHES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public synchronized void put(String key, String value) {
        // Strings are stored as UTF-8 bytes; calling getAsObject on such a key fails to
        // deserialize and returns null.
        write(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void put(String key, Serializable value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The object is serialized fully in memory first, so one that cannot be serialized leaves
        // the previous file untouched.
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        write(key, bos.toByteArray());
    }

    /**
     * Null when nothing is stored under the key.
     */
    public synchronized String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Null when nothing is stored under the key or it does not read back as an object.
     */
    public synchronized Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        return new File(mDir, MD5Utils.encode(key));
    }

    private void write(String key, byte[] data) {
        mDir.mkdirs();
        // FileOutputStream truncates the file, so a put replaces whatever the key held before.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        // isFile is false both for a missing path and for a directory, and either one reads as no
        // entry.
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
