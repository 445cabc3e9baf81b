/*
 * Keeps HTML templates as directories under an app "template" folder, with a "templates" table
 * recording each name and which one is the default. The first getSharedInstance call runs start,
 * which creates the table and folder and sets doc, which every path method depends on.
 * refreshTemplate queues one download per entry and uses the entry's list position as the download
 * id. downloadManagerCompleted maps that id back to the entry, unpacks the archive into a
 * directory named by the entry's "id", then rewrites its row. getTemplate builds a Template from a
 * name, falling back to the default row when no such directory lies inside the folder.
 */
package com.dravato.vnp2.Template;

import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import manage.ApiUtils;
import manage.Database;
import manage.TarGzip;
import manage.Utility;
import manage.downloadmanager.DownloadManager;
import manage.downloadmanager.DownloadResponseManager;

public class TemplateManager implements DownloadResponseManager{

    private static TemplateManager instance = null;
    private HashMap<String,Template> templates;
    /**
     * Entries carry "url", "id" and "default". Completion callbacks look entries up by position in
     * whichever list is current.
     */
    private ArrayList<HashMap<String,Object>> list_to_download;
    private int download_count;
    /**
     * Absolute path of the template folder, set in start; every path below is resolved against it.
     */
    private String doc;

    /**
     * Creating the instance also runs start, so the table and folder exist before any other method
     * uses them.
     */
    public static TemplateManager getSharedInstance() {
        if(instance == null) {
            instance = new TemplateManager();
            instance.start();
        }
        return instance;
    }

    //Create the templates table and the template directory
    private void start(){
        Database.getInstance().mysql_query("CREATE TABLE IF NOT EXISTS templates (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name CHAR(128), template_default INTEGER)");
        // "template" is appended directly to the returned path string.
        File tmpDir = new File(Utility.getFilePath(Utility.context) + "template");
        tmpDir.mkdirs();
        doc = tmpDir.getAbsolutePath();
    }

    public void refreshTemplate(ArrayList<HashMap<String,String>> list){
        if(list != null){
            // A new list is made, but the maps inside it are the caller's own. The raw type lets
            // the String maps be held as Object maps.
            list_to_download = new ArrayList(list);
            int i = 0;
            for(HashMap<String,Object> to_down : list_to_download){
                // The download id is the entry's position as text. For example, the third entry
                // gets "2", which Integer.parseInt turns back into an index on completion.
                String id_template = String.valueOf(i);
                i++;
                Utility.Log("TEMPLATES DOWN " + to_down.get("url"));
                DownloadManager.getInstance().pushDownload(id_template,(String)to_down.get("url"),this,false);
            }
        }
    }

    /**
     * With no matching directory and no default row, the name becomes "", and the Template then
     * reads index.html from the template folder itself.
     */
    public Template getTemplate(String template){

        if(!templateExists(template))
            template = getDefaultTemplate();

        return new Template(templatePathDir(template));
    }

    private String getDefaultTemplate(){
        Cursor info = Database.getInstance().mysql_query("SELECT name FROM templates WHERE template_default=1");
        // mysql_query returns the cursor already on its first row.
        String name = "";
        // Only the first default row is read. Installs made through downloadManagerCompleted clear
        // the old default first, so they leave at most one.
        if(info.getCount() > 0){
            name = info.getString(0);
        }
        info.close();
        return name;
    }

    /**
     * The name is not checked, so a name such as "../x" resolves outside doc. Callers that read or
     * write files check with isInsideTemplateDir.
     */
    public String templatePathDir(String templateName){
        File f = new File(doc,templateName);
        return f.getAbsolutePath();
    }

    public boolean templateExists(String templateName){
        File f = new File(templatePathDir(templateName));
        // Names "" and "." resolve to the folder itself, which fails the separator check below, so
        // they never count as existing.
        return isInsideTemplateDir(f) && f.exists();
    }

    private boolean isInsideTemplateDir(File f){
        try {
            String base = new File(doc).getCanonicalPath();
            // Canonical paths resolve ".." and symlinks. Adding the separator keeps a sibling such
            // as ".../template2" from matching the prefix ".../template".
            return f.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    //Download Manager, overrides

    @Override
    public void downloadManagerProgress(String id, String url, final int progress) {

    }

    @Override
    public void downloadManagerCompleted(String id,final String url,final String path) {
        // The id is the list position set in refreshTemplate, and the entry's "id" value is the
        // template's directory name.
        final HashMap<String,Object> info = list_to_download.get(Integer.parseInt(id));
        final File template_path = new File(templatePathDir((String)info.get("id")));
        // This check runs before the thread starts, because the thread deletes the target
        // directory.
        if(!isInsideTemplateDir(template_path)){
            Utility.Log("Template id outside template folder " + info.get("id"));
            return;
        }
        // Unpacking runs on a background thread, and the database rows are written there once the
        // files are in place, so a template that fails to unpack is not recorded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any earlier copy is wiped first, so files from an older version don't remain
                // next to the new ones.
                Utility.deleteDirectory(template_path);
                template_path.mkdirs();
                try {
                    TarGzip.unZip(new File(path),template_path);
                    // The downloaded archive is removed only after unpacking succeeds.
                    DownloadManager.getInstance().deleteFile(url);

                    //Quotes are doubled so the name stays inside the SQL string literal
                    String name = String.valueOf(info.get("id")).replace("'", "''");
                    // The old row is deleted before the insert, so each name keeps a single row.
                    Database.getInstance().mysql_query("DELETE FROM templates WHERE name='" + name + "'");
                    int isDefault = 0;
                    // "default" may be a Boolean or a string such as "true" or "1".
                    if(ApiUtils.getBoolean(info.get("default"))){
                        isDefault = 1;
                    }
                    // All rows are cleared before a new default is inserted, so the new one is the
                    // only row marked default.
                    if(isDefault == 1)
                        Database.getInstance().mysql_query("UPDATE templates SET template_default=0");
                    Database.getInstance().mysql_query("INSERT INTO templates (name,template_default) VALUES ('" + name + "','" + isDefault + "')");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without its files the template is not installed; getTemplate falls back
                    Utility.deleteDirectory(template_path);
                }
            }
        }).start();
    }

    /**
     * A failed download is ignored, so any installed version of that template stays in place and
     * unchanged.
     */
    @Override
    public void downloadManagerError(String id,String url, String error) {

    }
}
