/*
 * Downloads the app archives and images listed in the server data into local "apps" and "images"
 * folders, then records the server's last_update value. loadApps takes the two lists from data as
 * work queues and either starts the download chain or, when offline, runs the finish callback at
 * once. downloadList handles one item per call, apps first and then images. Each request's
 * callbacks save the result and call downloadList again, so downloads run one after another until
 * both queues are empty. The queues, the totals, updateCallback and finishCallback are shared
 * between calls, and progress is reported through updateCallback as items are taken.
 */
package manage;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

import manage.connection.ClientRest;
import manage.network.NetworkChangeReceiver;

import org.apache.commons.io.FileUtils;

public class Resources {
    /**
     * Built when the class loads, so the folder paths below read Utility.context at that moment,
     * and the context must be set before Resources is first used.
     */
    public static Resources shared = new Resources();
    /**
     * Must hold "apps" and "images" lists of maps with "id" and "url" entries, plus "last_update",
     * before loadApps is called.
     */
    public Map data; //save all data from server
    private File appsPath = new File(Utility.getFilePath(Utility.context) + "apps");
    private File imagesPath = new File(Utility.getFilePath(Utility.context) + "images");
    /**
     * Work queues read from the head. A failed image can be appended again, so a queue does not
     * only shrink.
     */
    private ArrayList<Map> toDownloadApp;
    private ArrayList<Map> toDownloadImages;
    private Map app;

    /**
     * Queue sizes captured in loadApps. They stay fixed while the queues change and are the
     * denominator for progress.
     */
    private Integer totalsApps, totalsImages;

    public Resources() {
        appsPath.mkdirs();
        imagesPath.mkdirs();
    }

    /**
     * Versioning returns "" for a key never stored, which is reported here as "0".
     */
    public String getLastUpdate() {
        String lu = Versioning.get("last_update");
        if (lu.equals(""))
            return "0";
        return lu;
    }
    private Runnable finishCallback;
    /**
     * The lists are cast, not copied, so taking items from the queues also empties the lists
     * inside data.
     */
    public void loadApps(Runnable finishCallback){
        toDownloadApp = (ArrayList)data.get("apps");
        toDownloadImages = (ArrayList)data.get("images");

        totalsApps = toDownloadApp.size();
        totalsImages = toDownloadImages.size();

        Utility.Log("ALL APPS "+totalsApps+" - "+totalsImages);

        this.finishCallback = finishCallback;
        if(NetworkChangeReceiver.isOnline)
            downloadList();
        else
            if(finishCallback != null)
                finishCallback.run();
    }

    public boolean exitsImage(String _id){
        File file = new File(imagesPath,_id);
        return file.exists();
    }

    /**
     * Returns null when the file is missing or cannot be decoded as an image.
     */
    public Drawable getImage(String _id){
        File file = new File(imagesPath,_id);
        Drawable d = Drawable.createFromPath(file.getAbsolutePath());
        return d;
    }

    /**
     * Returns the extracted app folder, or null when no folder exists for that id.
     */
    public File getApp(String id){
        File file = new File(appsPath,id);
        Utility.Log("TRY TO OPEN "+file.getAbsolutePath() );
        if(existsApp(id)){
            Utility.Log("EXISTS..");
            return file;
        }
        Utility.Log("DO NOT EXISTS..");
        return null;
    }

    public Consumer<Integer> updateCallback;
    /**
     * Reports progress before taking an item, so the first call sees full queues and reports 0.
     */
    protected void downloadList() {
        Utility.Log("NEXT RESOURCE");
        updateProgress();
        if(toDownloadApp.size() > 0){
            Map app = toDownloadApp.get(0);
            toDownloadApp.remove(0);
            ClientRest.getInstance().createRequest(new InterfaceClientHttp() {
                @Override
                public void clientAsyncDataReady(String _identifier, final byte[] data) {
                    Utility.Log("DOWNLOADED "+_identifier +" - "+ApiUtils.getString(app.get("id")));
                    saveAndExtractApp(ApiUtils.getString(app.get("id")),data);
                    downloadList();
                }
                @Override
                public void clientAsyncDataProgress(String _identifier, int _progress) {
                }
                @Override
                public void clientAsyncDataError(final String _identifier, String res, int _statusCode) {
                    Utility.Log("DOWNLOADED ERROR"+_identifier);
                    // Both branches continue the chain, so a failed app is dropped without retry,
                    // and a folder from an earlier run stays usable.
                    if(existsApp(_identifier))
                        downloadList();
                    else{
                        Utility.Log("RESOURCE NOT FOUND ");
                        downloadList();
                    }
                }
            }, (String)app.get("url"),(String)app.get("url"),"");
        } else if(toDownloadImages.size() > 0){
            Map image = toDownloadImages.get(0);
            toDownloadImages.remove(0);
            ClientRest.getInstance().createRequest(new InterfaceClientHttp() {
                @Override
                public void clientAsyncDataReady(String _identifier, final byte[] data) {
                    Utility.Log("DOWNLOADED "+_identifier +" - "+ApiUtils.getString(image.get("id")));
                    saveImage(ApiUtils.getString(image.get("id")),data);
                    downloadList();
                }
                @Override
                public void clientAsyncDataProgress(String _identifier, int _progress) {
                }
                @Override
                public void clientAsyncDataError(final String _identifier, String res, int _statusCode) {
                    Utility.Log("DOWNLOADED ERROR"+_identifier);
                    // A failed image goes back to the tail and is retried after the rest, unless
                    // its file already exists or the server answered 404.
                    if(!existsImage(ApiUtils.getString(image.get("id"))) && _statusCode != 404)
                        toDownloadImages.add(image);
                    downloadList();

                }
            }, (String)image.get("url"),(String)image.get("url"),"");
        } else {
            // Reached only when both queues are empty. The offline path in loadApps never stores
            // last_update.
            Versioning.getIstance().setValue("last_update",ApiUtils.getString(data.get("last_update")));
            if(finishCallback != null)
                finishCallback.run();
        }
    }
    private void updateProgress(){
        if(updateCallback != null) {
            // With no items at all, this reports 100 once and clears the callback so it is not
            // called again.
            int totals = totalsImages + totalsApps ;
            if(totals == 0){
                updateCallback.accept(100);
                updateCallback = null;
            } else {
                // Example: 1 app and 3 images give totals 4. With 3 items left, 100 - 3/4*100 =
                // 25. At 0 left the result is 100 and the callback is cleared.
                float percent = 100 - (float) (toDownloadApp.size() + toDownloadImages.size()) / totals * 100;
                updateCallback.accept((int) percent);
                if (percent == 100)
                    updateCallback = null;
            }
        }

    }

    private boolean existsImage(String id){
        File file = new File(imagesPath,id);
        return file.exists();
    }

    private boolean existsApp(String id){
        File file = new File(appsPath,id);
        return file.exists();
    }


    private static boolean isInside(File base, File file) {
        try {
            // The trailing separator keeps a sibling such as "apps2" from matching "apps", and
            // excludes the base folder itself. Canonical paths resolve ".." segments in the id.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void saveAndExtractApp(String id, byte[] data) {
        // The archive is written next to its target folder as "<id>.zip" and deleted after
        // unpacking.
        File fileTemp = new File(appsPath,id +".zip");
        File fileApp = new File(appsPath,id);
        if(!isInside(appsPath, fileTemp) || !isInside(appsPath, fileApp)) {
            Utility.Log("CAN'T WRITE APP " + id);
            return;
        }
        fileApp.mkdirs();
        try {
            FileUtils.writeByteArrayToFile(fileTemp, data);
            TarGzip.unpackZip(fileTemp.getAbsolutePath(), fileApp.getAbsolutePath());
            fileTemp.delete();
            if(existsApp(id))
                Utility.Log("APP PATH EXISTS.. "+fileApp.getAbsolutePath());
        } catch (IOException e) {
            // Errors are only logged. The caller goes on to the next download anyway.
            e.printStackTrace();
            Utility.Log("CAN'T WRITE APP " + e );
        }
    }

    private void saveImage(String id, byte[] data) {
        File file = new File(imagesPath,id);
        // Rejects ids whose canonical path falls outside the images folder.
        if(!isInside(imagesPath, file)) {
            Utility.Log("CAN'T WRITE IMAGE " + id);
            return;
        }
        try {
            FileUtils.writeByteArrayToFile(file, data);
        } catch (IOException e) {
            e.printStackTrace();
            Utility.Log("CAN'T WRITE IMAGE " + e );
        }
    }

}
