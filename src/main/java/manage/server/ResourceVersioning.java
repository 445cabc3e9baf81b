/*
 * Static helpers that store resource urls in Versioning under "resource_" + key. Each one resolves
 * a key through DownloadManager.getFilePath to the downloaded file, returned as bytes, a Bitmap or
 * a File. The server timestamp uses the same scheme, under the key "server_timestamp".
 */
package manage.server;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import manage.Utility;
import manage.Versioning;
import manage.downloadmanager.DownloadManager;

import org.apache.commons.io.FileUtils;

public class ResourceVersioning {
    public static String get(String key){
        return Versioning.getIstance().getValue("resource_"+key);
    }

    /**
     * An empty stored value counts as absent.
     */
    public static boolean  exists(String key){
        return get(key).length()>0;
    }

    public static void save(String key,String url){

        Versioning.getIstance().setValue("resource_"+key,url);
    }
    public static void save(HashMap<String,String> temp){
        save(temp.get("id"),temp.get("url"));
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static  byte[] dataForResource(String key){
        String url = get(key);
        byte[] data = null;
        try {
            data    = FileUtils.readFileToByteArray(new File(DownloadManager.getInstance().getFilePath(url)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static Bitmap imageforResource(String key){
        String url = get(key);
        return Utility.getBitmap(new File(DownloadManager.getInstance().getFilePath(url)));
    }

    public static File pathForResource(String key){
        String url = get(key);
        return new File(DownloadManager.getInstance().getFilePath(url));
    }

    public static String getTimeStamp() {
        // Returns "0" until a timestamp has been saved.
        if (!ResourceVersioning.exists("server_timestamp"))
            return "0";

        return ResourceVersioning.get("server_timestamp");
    }

    public static void saveTimeStamp(String timestamp) {
        ResourceVersioning.save("server_timestamp",timestamp);
    }
}
