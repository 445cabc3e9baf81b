package manage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import manage.server.GsonWrapper;

import org.apache.commons.io.FileUtils;

/**
 * Keeps data as JSON files in the app's storage, one file per key, so it survives restarts.
 */
public class CacheData {
    private static CacheData sharedInstance = null;
    private File cacheDir;

    public static CacheData getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new CacheData();
        return sharedInstance;
    }

    /**
     * Must be called before any read, write or clean, since every file is resolved against
     * cacheDir.
     */
    public void cacheDir(Context ctx) {
        // getFilePath ends with a separator, so this is the cache_data folder inside the app's
        // files folder.
        cacheDir = new File(Utility.getFilePath(ctx) + "cache_data");
        cacheDir.mkdirs();
    }

    /**
     * Deletes the contents but keeps the folder; a failure is only logged.
     */
    public void cleanCache() {
        try {
            FileUtils.cleanDirectory(cacheDir);
        } catch (IOException e) {
            Utility.Log("CAN'T CLEAN CACHE " + e);
        }
    }

    private File file(String key) {
        // The key becomes the file name, so it has to be valid as one.
        return new File(cacheDir, key + ".json");
    }

    // Objects come back as LinkedTreeMap and arrays as ArrayList; null when nothing is saved
    public Object getSavedJsonData(String key) {
        try {
            return GsonWrapper.get().fromJson(FileUtils.readFileToString(file(key), StandardCharsets.UTF_8), Object.class);
        } catch (Exception e) {
            return null;
        }
    }

    public Map getSavedJsonDataMap(String key) {
        return (Map) getSavedJsonData(key);
    }

    public void saveJsonWithData(Object data, String key) {
        saveJsonWithData(data, key, false);
    }

    // With async the file is written on a background thread
    public void saveJsonWithData(Object data, String key, boolean async) {
        Runnable write = () -> {
            try {
                FileUtils.writeStringToFile(file(key), GsonWrapper.get().toJson(data), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Utility.Log("CAN'T SAVE " + key + " " + e);
            }
        };
        // Async writes are not ordered: a read right after an async save can still find the old
        // content.
        if (async)
            new Thread(write).start();
        else
            write.run();
    }
}
