/*
 * Keeps values by key in a single lazily created instance, storing one file per key under the
 * app's cache directory. file() names each file by the key's hashCode, and every put and get goes
 * through it. Strings are stored as UTF-8 bytes, JSON values as their text, and Serializable
 * values through Java serialization. Every read returns null when the file is missing or
 * unreadable. Android may delete cache files, so any value can disappear between runs.
 */
package org.valdara.ValdaraUtils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The app's cache (ValdaraApplication.getCacheManager()): values kept by key in files under the
 * app's cache directory, so they outlive the process. A key not cached reads as null.
 */
public class StorageHelper {

    private static StorageHelper instance;
    private final File dir;

    private StorageHelper(File dir) {
        this.dir = dir;
        // The directory is created only here, once per process. If it is removed later, writes
        // fail with an IOException that is logged, and reads return null.
        dir.mkdirs();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls ignore their
     * context.
     */
    public static synchronized StorageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHelper(new File(context.getCacheDir(), "StorageHelper"));
        }
        return instance;
    }

    private File file(String key) {
        // Keys with equal hash codes map to the same file, so the later write replaces the
        // earlier. A negative hash gives a name starting with "-".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void putString(String key, String value) {
        // Writing null deletes the file, so a later getString returns null just as for a key never
        // stored.
        if (value == null) {
            remove(key);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.error("StorageHelper", "put " + key + ": " + e);
        }
    }

    public String getString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] bytes = new byte[(int) f.length()];
            int read = 0;
            // read() may return fewer bytes than asked for, so it loops. It stops early if the
            // file shrank after its length was taken.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, JSONArray value) {
        putString(key, value.toString());
    }

    public void put(String key, JSONObject value) {
        putString(key, value.toString());
    }

    public JSONArray getJSONArray(String key) {
        String value = getString(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public void putObject(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            LogUtils.error("StorageHelper", "put " + key + ": " + e);
        }
    }

    /**
     * A key written by putString has no serialization header, so ObjectInputStream fails and this
     * returns null.
     */
    public Object getObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void remove(String key) {
        file(key).delete();
    }
}
