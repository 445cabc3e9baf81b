/*
 * Keeps a map from resource id to url, backed by a resources table, and queues each resource's
 * file for download. The constructor loads every row into a static synchronized map on a
 * background thread. addResource uses canDownload to compare timestamps, rewrites the row when a
 * download is needed, pushes the download and updates the map. getUrl reads the map and falls back
 * to SQL, and getDrawable turns an id into a Drawable from the downloaded file. A separate
 * in-memory domain list answers membership checks.
 */
package manage.server;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import manage.Database;
import manage.Utility;
import manage.downloadmanager.DownloadManager;
import manage.downloadmanager.DownloadResponseManager;
import manage.network.NetworkChangeReceiver;

public class ResourceData implements DownloadResponseManager {

    private static ResourceData sharedInstance      = null;
    /**
     * Static and shared: filled by the constructor's thread and by addResource. A lookup made
     * before that thread finishes falls back to the database in getUrl.
     */
    private static Map<String,String>fastRecord = Collections.synchronizedMap(new HashMap<> ());
    public static ResourceData getSharedInstance() {
        if(sharedInstance == null)
            sharedInstance  = new ResourceData();

        return ResourceData.sharedInstance;
    }

    public ResourceData (){
        // The query runs off the calling thread so construction does not wait on the database; the
        // cursor is closed even when it has no rows.
        new Thread (new Runnable () {
            @Override
            public void run () {
                String sql = "SELECT resource_id , resource_url FROM resources";
                Cursor res = Database.getInstance().mysql_query(sql);
                if (res.getCount () > 0){
                    res.moveToFirst ();
                    while(!res.isAfterLast ()){
                        fastRecord.put(res.getString (0), res.getString(1));
                        res.moveToNext ();
                    }
                }
                res.close ();
            }
        }).start ();

    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String sqlQuote(String value) {
        // Example: O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    public void addResources(ArrayList<HashMap<String,Object>>resources){
        Utility.Log( "start add resources...");
        // Iterates over a copy, so changes to the caller's list during the loop do not affect it.
        // Each map needs String "id" and "url" and an Integer "timestamp"; a missing timestamp
        // fails when unboxed. Downloads are paused for the whole batch and resumed afterwards.
        ArrayList<HashMap<String,Object>> tmp   = new ArrayList<>(resources);
        DownloadManager.getInstance().activePause(true);

        int i   = 0;
        for(HashMap<String,Object> resource : tmp){
            i++;

            this.addResource ((String)resource.get ("id"),(String)resource.get ("url"),(Integer)resource.get ("timestamp"));
        }
        DownloadManager.getInstance().activePause(false);
        Utility.Log( "finish add resources...");
    }

    private ArrayList<String>domains    = new ArrayList<>();

    /**
     * force is set when no stored row has a timestamp at or after the given one. Example: stored
     * 100, new 120 forces a download; new 100 does not, and the file is fetched only if not yet
     * downloaded. A forced update deletes the old file first, but only while online. Every
     * download is pushed under the id "url", and this class's download callbacks do nothing.
     */
    public void addResource(String element_id,String element_url,int timestamp) {
        boolean force = false;
        if (this.canDownload (element_id, timestamp))
            force = true;

        if (!DownloadManager.getInstance().fileIsDownloaded(element_url) ||
                force) {
            if (NetworkChangeReceiver.isOnline && force)
                DownloadManager.getInstance().deleteFile (element_url);

            // The row is replaced with a delete and an insert, so each resource_id keeps one row.
            Database.getInstance().mysql_query("DELETE FROM resources WHERE resource_id='" + sqlQuote(element_id) + "'");
            Database.getInstance().mysql_query("INSERT INTO resources (resource_id,resource_url,timestamp) VALUES ('" + sqlQuote(element_id) + "','" + sqlQuote(element_url) + "','" + timestamp + "')");
            DownloadManager.getInstance().pushDownload("url", element_url, this, force);
        }

        // The map is updated even when no download was queued.
        fastRecord.put (element_id, element_url);

    }
    /**
     * Per instance; duplicates are kept, and domainIsInList matches with equals.
     */
    public void addDomain(String domain){
      domains.add(domain);
    }

    public boolean domainIsInList(String check){
        return domains.contains(check);
    }

    /**
     * Returns false as soon as a stored row for the id has a timestamp at or after the given one.
     */
    public boolean canDownload(String _id,int timestamp){
        boolean can_download    = true;
        String sql = "SELECT id FROM resources WHERE resource_id='" + sqlQuote(_id) + "' AND timestamp >= '"+timestamp+"'";
       Cursor t = Database.getInstance().mysql_query( sql);
        if (t.getCount() > 0)
            can_download = false;
        t.close ();
        return can_download;
    }

    /**
     * Returns "" when the id is in neither the map nor the table; the database result is not
     * cached, so a repeated miss queries again.
     */
    public String getUrl(String _id) {
        Utility.Log( "Resourcing id  " + _id);
        if (!fastRecord.containsKey(_id)) {
            String sql = "SELECT resource_url FROM resources WHERE resource_id='" + sqlQuote(_id) + "'";
            String url = "";
            Cursor t = Database.getInstance().mysql_query(sql);
            if (t.getCount() > 0) {
                t.moveToFirst();
                url = t.getString(0);
            }
            t.close();


            return url;
        }
        return fastRecord.get (_id);
    }

    @Override
    public void downloadManagerError(String id, String url, String error) {

    }

    @Override
    public void downloadManagerProgress(String id, String url, int progress) {

    }

    @Override
    public void downloadManagerCompleted(String id, String url, String path) {

    }

    public Drawable getDrawable(String _id) {

        String url = this.getUrl(_id);
        Drawable d = null;

        // An unknown id yields null. Drawable.createFromPath also returns null when the file
        // cannot be decoded.
        if (url.length() > 0) {
            String path =   DownloadManager.getInstance().getFilePath(url);
            d = Drawable.createFromPath(path);
        }

        return d;
    }
}
