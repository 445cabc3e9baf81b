/*
 * Queues remote URLs for download, keeping each in a download_queue table whose stato is 0
 * (waiting), 1 (requested) or 2 (saved to disk), and reports progress, completion or errors to
 * DownloadResponseManager delegates. addCheckDownload answers from the in-memory recorder or a
 * finished row. Otherwise it inserts or reprioritises a row, registers the caller in downloadList
 * and lets checkDownload start waiting rows through ClientRest. The ClientRest callbacks find the
 * entry again by the MD5 of the row id, write the file, update row and recorder, notify delegates
 * and start further downloads. createInstance must run before getInstance returns an object.
 */
package manage.downloadmanager;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import manage.Database;
import manage.InterfaceClientHttp;
import manage.Utility;
import manage.connection.ClientRest;

import org.apache.commons.io.FileUtils;

public class DownloadManager implements InterfaceClientHttp {

    //Instance
    protected static DownloadManager instance = null;

    // Context
    Context ctx;

    // Database
    Database db;

    // Response Manager
    DownloadResponseManager respManager;

    /**
     * Written into and filtered on in the dwnType column, so checkDownload only schedules rows
     * carrying this same type value.
     */
    String dwnType = "";

    // PATH
    private static String dwnPath = null;

    /**
     * Count of downloads started and not yet finished or failed; the ready and error callbacks
     * decrement it, and checkDownload starts new ones only while it is at most 3.
     */
    int downloadQueue = 0;

    int test = 0;

    private downloadManagerRecorder recorder;


    /**
     * Groups all delegates waiting for one queued row, so a single request notifies every caller
     * that asked for the same URL.
     */
    protected class downloadManagerParams {
        ArrayList<downloadObject> delegates;

        String tag;
        String url;

        public downloadManagerParams(String _tag, String _url) {
            delegates = new ArrayList<downloadObject>();
            tag = _tag;
            url = _url;
        }

        public downloadManagerParams(String _tag, String _url, DownloadResponseManager _delegate) {
            delegates = new ArrayList<downloadObject>();

            tag = _tag;
            url = _url;
            synchronized (delegates) {
                delegates.add(new downloadObject(_tag, _delegate));
            }
        }

        public boolean hasObject(downloadObject object) {
            synchronized (delegates) {
                for (downloadObject tmp_obj : delegates) {
                    if (tmp_obj.isEqual(object)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Iterates a copy so matching entries can be removed from delegates during the loop
         * without a ConcurrentModificationException.
         */
        public void removeDelegate(DownloadResponseManager _delegate) {
            synchronized (delegates) {
                ArrayList<downloadObject> tmp_delegates = new ArrayList<downloadObject>(delegates);
                for (downloadObject tmp_obj : tmp_delegates) {
                    if (tmp_obj.hasSameDelegate(_delegate)) {
                        delegates.remove(tmp_obj);
                    }
                }
                tmp_delegates.clear();
            }
        }

        /**
         * A tag and delegate pair already present is skipped, so the same caller pushing the same
         * URL with the same tag gets one callback.
         */
        public void addDelegate(String _tag, DownloadResponseManager _delegate) {
            synchronized (delegates) {
                downloadObject obj = new downloadObject(_tag, _delegate);
                if (!hasObject(obj)) {
                    delegates.add(obj);
                }
            }
        }

        protected class downloadObject {

            public String _tag;
            public DownloadResponseManager _delegate;

            public downloadObject(String tag, DownloadResponseManager delegate) {
                _tag = tag;
                _delegate = delegate;
            }

            public boolean isEqual(downloadObject _obj) {
                // Tags compare by value and tolerate null, while delegates compare by identity.
                return Objects.equals(_obj._tag, _tag) && _obj._delegate == _delegate;
            }

            public boolean hasSameDelegate(DownloadResponseManager delegate) {
                if (_delegate.equals(delegate)) {
                    return true;
                } else {
                    return false;
                }
            }

        }

    }

    /**
     * Keyed by the MD5 of the download_queue row id as a string, the same key the ClientRest
     * callbacks rebuild from the id they receive.
     */
    HashMap<String, downloadManagerParams> downloadList = new HashMap<String, downloadManagerParams>();

    protected DownloadManager(Context ctx) {
        this.ctx = ctx;
        db = Database.getInstance();
        // The recorder fills itself from finished rows on a background thread, so lookups right
        // after construction may not see them yet.
        recorder = new downloadManagerRecorder();
    }


    public static DownloadManager createInstance(Context ctx) {
        if (instance == null) {
            instance = new DownloadManager(ctx);
        }
        return instance;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public void pushDownload(final String tag, final String remoteUrl, final DownloadResponseManager delegate) {
        final boolean ForceDownload = false;
        addCheckDownload(tag, remoteUrl, delegate, ForceDownload, false);
    }

    public void pushDownload(final String tag, final String remoteUrl, final DownloadResponseManager delegate, final boolean ForceDownload) {
        addCheckDownload(tag, remoteUrl, delegate, ForceDownload, false);
    }

    /**
     * Runs with the delegates list locked, so addDelegate and removeDelegate on the same entry
     * wait until every delegate callback has returned.
     */
    public void makeCallBack(String filename, downloadManagerParams object) {
        synchronized (object.delegates) {
            for (downloadManagerParams.downloadObject obj : object.delegates) {
                obj._delegate.downloadManagerCompleted(obj._tag, object.url, filename);
            }
        }
    }

    public void refreshProgressDelegate(int progress, downloadManagerParams object) {
        synchronized (object.delegates) {
            for (downloadManagerParams.downloadObject obj : object.delegates) {
                obj._delegate.downloadManagerProgress(obj._tag, object.url, progress);
            }
        }
    }

    private boolean pause = false;

    /**
     * Setting pause stops checkDownload from starting new downloads; clearing it tries to start
     * waiting rows at once. Requests already sent carry on.
     */
    public void activePause(final boolean _pause) {
        pause = _pause;
        if (!_pause) {
            checkDownload();
        }
    }

    // Escapes single quotes so a value can be placed inside a SQL string literal
    private static String sqlEscape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }


    /**
     * With skipNotExist the call returns without queuing when the URL has no row yet; both
     * pushDownload overloads pass false.
     */
    protected void addCheckDownload(final String tag, final String remoteUrl, final DownloadResponseManager delegate, boolean ForceDownload, boolean skipNotExist) {


        // A hit in the in-memory map answers at once without querying the database, unless
        // ForceDownload is set.
        final String localUrl = recorder.get(remoteUrl);

        if (localUrl != null && !ForceDownload) {
            // A temporary params object carries the single delegate so makeCallBack can be reused;
            // it is never put in downloadList.
            downloadManagerParams object = new downloadManagerParams(tag, remoteUrl, delegate);
            makeCallBack(localUrl, object);
        } else {

            Cursor res = db.mysql_query("SELECT id, stato, url_locale FROM download_queue WHERE url_remoto = '" + sqlEscape(remoteUrl) + "' LIMIT 0,1");

            long Insert = 1;
            // nanoTime gives later requests a larger value, and checkDownload orders by priority
            // descending, so the most recently requested URL starts first.
            long Priority = System.nanoTime();

            if (res.getCount() != 0) {

                Insert = 0;

                // A finished row (stato 2) whose file still exists is answered with its stored
                // local path instead of downloading again.
                if (res.getInt(1) == 2 && !ForceDownload && fileIsDownloaded(remoteUrl)) {
                    downloadManagerParams object = new downloadManagerParams(tag, remoteUrl, delegate);
                    makeCallBack(res.getString(2), object);
                    res.close();
                    return;
                }

            } else {
                if (skipNotExist) {
                    res.close();
                    return;
                }
            }

            if (Insert == 1) {
                if (res.getCount() == 0) {
                    // The new row takes the table defaults for stato and url_locale; the SELECT
                    // after it reads back the highest id of this dwnType as the new row's id.
                    String sql  = "INSERT INTO download_queue (url_remoto, priority,dwnType) VALUES ('" + sqlEscape(remoteUrl) +  "','" + String.valueOf(Priority) + "','" + dwnType + "')";
                    db.mysql_query(sql);

                    Cursor check = db.mysql_query("SELECT id FROM download_queue WHERE dwnType='" + dwnType + "' ORDER BY id DESC LIMIT 0,1");
                    String id = String.valueOf(check.getInt(0));

                    addDownloadList(id, tag, remoteUrl, delegate);

                    check.close();

                }
            } else {
                // An existing row, whatever its state, is reset to waiting with the new priority,
                // so a forced or missing-file download is fetched again.
                db.mysql_query("UPDATE download_queue SET priority = '" + String.valueOf(Priority) + "' , stato = 0 WHERE id='" + res.getString(0) + "'");
                addDownloadList(res.getString(0), tag, remoteUrl, delegate);
            }

            res.close();
            // Runs after the delegate is registered, so a download started here already has an
            // entry for its callbacks to find.
            checkDownload();
        }
    }

    protected void addDownloadList(final String id, final String tag, final String remoteUrl, final DownloadResponseManager delegate) {
        synchronized (downloadList) {
            String hashId = Utility.md5(id);
            if (downloadList.containsKey(hashId)) {
                downloadManagerParams object = downloadList.get(hashId);
                object.addDelegate(tag, delegate);
            } else {
                downloadList.put(hashId, new downloadManagerParams(tag, remoteUrl, delegate));
            }

        }
    }

    /**
     * Example: with the counter at 2, rows are started while it reads 2 or 3, so two more begin
     * and the counter ends at 4.
     */
    private void checkDownload() {
        // Check In Quere the Download;
        if (pause) {
            Utility.Log("Do Pause");
        } else {
            synchronized (db) {
                Cursor res = db.mysql_query("SELECT id , url_remoto FROM download_queue WHERE stato=0 AND dwnType='" + dwnType + "' ORDER BY priority DESC, id ASC");
                res.moveToFirst();
                while (!res.isAfterLast() && downloadQueue <= 3) {
                    makeDownload(String.valueOf(res.getInt(0)));
                    synchronized (this) {
                        downloadQueue++;
                    }

                    res.moveToNext();
                }
                res.close();
            }
        }
    }

    private void makeDownload(final String id) {
        // The stato = 0 condition keeps a requested or finished row from being requested again;
        // marking it 1 before createRequest stops a later checkDownload from picking it up.
        Cursor res = db.mysql_query("SELECT id, url_remoto FROM download_queue WHERE id ='" + id + "' AND stato = 0");
        if (res.getCount() != 0) {
            String urlreq = res.getString(1);
            db.mysql_query("UPDATE download_queue SET stato = 1 WHERE id='" + res.getString(0) + "'");
            ClientRest.getInstance().createRequest(DownloadManager.this, id, urlreq);
        }
        res.close();

    }

    public byte[] readFile(String _path) {
        return Utility.readContentFile(_path);
    }

    /**
     * Removes the delegate from every queued entry while the entries stay, so their downloads
     * continue without notifying it.
     */
    public void removeDelegate(final DownloadResponseManager delegate) {
        synchronized (downloadList) {
            ArrayList<String> keys = new ArrayList<String>(downloadList.keySet());
            for (String key : keys) {
                downloadManagerParams object = downloadList.get(key);
                object.removeDelegate(delegate);
            }
        }
    }

    ////////////////////////////////
    //
    // API
    //
    ////////////////////////////////

    @Override
    public void clientAsyncDataError(String id, String error, int statusCode) {

        // The URL is read before the row is deleted; with no row, url stays empty and no delegate
        // is notified.
        Cursor res = db.mysql_query("SELECT url_remoto FROM download_queue WHERE id = '" + id + "'");

        String url = "";
        if (res.getCount() > 0) {
            url = res.getString(0);
        }
        res.close();

        // Delete from Queue
        db.mysql_query("DELETE FROM download_queue WHERE id='" + id + "'");

        if (url.length() > 0) {
            if (downloadList.containsKey(Utility.md5(id))) {
                downloadManagerParams s = downloadList.get(Utility.md5(id));

                for (downloadManagerParams.downloadObject obj : s.delegates) {
                    obj._delegate.downloadManagerError(obj._tag, s.url, error);
                }
            }
        }

        synchronized (downloadList) {
            downloadList.remove(Utility.md5(id));
        }

        // Freeing the slot and rescanning keeps one failure from stalling the rest of the queue.
        downloadQueue--;

        checkDownload();

    }

    @Override
    public void clientAsyncDataProgress(String id, int progress) {
        String hashId = Utility.md5(id);
        if (downloadList.containsKey(hashId)) {
            downloadManagerParams s = downloadList.get(hashId);
            refreshProgressDelegate(progress, s);
        }
    }


    /**
     * The directory is created once and its absolute path cached in a static field shared by every
     * instance.
     */
    public String getDownloadPath() {
        if (dwnPath != null) {
            return dwnPath;
        }
        File tmpDir = new File(Utility.getFilePath(ctx) + "dwnManager");
        tmpDir.mkdirs();
        dwnPath = tmpDir.getAbsolutePath();

        return dwnPath;
    }

    /**
     * Deletes waiting and requested rows but keeps finished ones, and resets the counter to 0;
     * callbacks for requests already sent then find no entry to notify.
     */
    public void cleanDownloadList() {
        synchronized (downloadList) {
            db.mysql_query("DELETE FROM download_queue WHERE stato < 2");
            downloadList.clear();
            downloadQueue = 0;
            checkDownload();
        }
    }

    /**
     * Returns a path only for a finished row. It is rebuilt from the MD5 of the URL, matching how
     * clientAsyncDataReady names the file, rather than read from url_locale; an empty string means
     * not downloaded.
     */
    public String getFilePath(String url) {
        Cursor res = db.mysql_query("SELECT id FROM download_queue WHERE url_remoto='" + sqlEscape(url) + "' AND stato = 2");

        String filePath = "";

        if (res.getCount() > 0) {
            filePath = getDownloadPath() + "/" + Utility.md5(url);
        }

        res.close();

        return filePath;
    }

    /**
     * Needs both a finished row and the file on disk; either missing gives false.
     */
    public boolean fileIsDownloaded(String url) {
        String filePath = getFilePath(url);

        if (filePath.length() > 0) {
            File file = new File(filePath);

            if (!file.exists()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * True whenever a finished row exists, even if its file is gone from disk, unlike
     * fileIsDownloaded.
     */
    public boolean hasFile(final String url) {
        return getFilePath(url).length() > 0;
    }

    public void deleteFileStartWithUrl(final String url) {

        // Matches every row whose remote URL starts with the given prefix; files are deleted on
        // separate threads while rows and recorder entries are removed straight away.
        Cursor res = db.mysql_query("SELECT id, url_locale , url_remoto FROM download_queue WHERE url_remoto LIKE '" + sqlEscape(url) + "%%'");
        res.moveToFirst();

        while (!res.isAfterLast()) {

            if (res == null) {
                return;
            }

            // A queued row has no local file yet: it is left, as deleteFile leaves it
            if (res.getString(1) == null) {
                res.moveToNext();
                continue;
            }

            final File file = new File(res.getString(1));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }).start();
            db.mysql_query("DELETE FROM download_queue WHERE id='" + res.getString(0) + "'");
            recorder.remove(res.getString(2));
            res.moveToNext();
        }

        res.close();
    }


    /**
     * Removes files, rows and recorder entries for the exact URL and returns true if at least one
     * row had a local path; rows without one are kept.
     */
    public boolean deleteFile(final String url) {

        boolean deleted = false;

        Cursor res = db.mysql_query("SELECT id, url_locale , url_remoto FROM download_queue WHERE url_remoto='" + sqlEscape(url) + "'");

        if (res != null && res.getCount() > 0) {
            if (res.moveToFirst()) {
                do {
                    if (res.getString(1) != null) {
                        File file = new File(res.getString(1));

                        if (file.exists()) {
                            file.delete();
                            recorder.remove(url);
                        }

                        db.mysql_query("DELETE FROM download_queue WHERE id='" + res.getString(0) + "'");

                        deleted = true;

                        recorder.remove(url);
                    }
                } while (res.moveToNext());
            }
        }

        res.close();

        return deleted;
    }


    /**
     * Decodes the whole file as UTF-8, returning null when the URL is not saved on disk or
     * decoding throws.
     */
    public String getContentFile(String url) {

        if (fileIsDownloaded(url)) {
            byte[] content = readFile(getFilePath(url));

            try {
                return new String(content, "UTF-8");
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }

    }


    @Override
    public void clientAsyncDataReady(final String id, final byte[] fileData) {

        // A null payload is ignored, leaving the row at stato 1 and the counter unchanged.
        if (fileData == null) {
            return;
        }

        Cursor res = db.mysql_query("SELECT id, url_remoto FROM download_queue WHERE id ='" + id + "'");
        String hashId = Utility.md5(id);

        if (res.getCount() > 0) {
            // The file is named by the MD5 of the remote URL, the same name getFilePath rebuilds;
            // the row is marked finished before the write.
            String filePath = getDownloadPath() + "/" + Utility.md5(res.getString(1));
            db.mysql_query("UPDATE download_queue SET url_locale='" + filePath + "', stato=2 WHERE id='" + res.getString(0) + "'");

            try {
                FileUtils.writeByteArrayToFile(new File(filePath), fileData);
            } catch (IOException e) {
                e.printStackTrace();
                res.close();
                // On a write failure the error path deletes the row, passes the exception text to
                // the delegates and frees the slot.
                clientAsyncDataError(id, e.toString(), -1);
                return;
            }

            if (downloadList.containsKey(hashId)) {
                downloadManagerParams s = downloadList.get(hashId);

                // Recording the path lets the next addCheckDownload for this URL answer without a
                // query.
                recorder.add(s.url, filePath);

                makeCallBack(filePath, s);

            }

            synchronized (downloadList) {
                downloadList.remove(hashId);
            }

            downloadQueue--;

            checkDownload();


        }
        res.close();
    }

    /**
     * In-memory map from remote URL to local path of finished downloads, loaded from rows with
     * stato 2 and kept current by the ready and delete paths.
     */
    protected class downloadManagerRecorder {
        private Map<String, String> memory;

        public downloadManagerRecorder() {
            memory = Collections.synchronizedMap(new HashMap<String, String>());
            loadRecords();
        }

        private void loadRecords() {

            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    Cursor res = db.mysql_query("SELECT url_locale, url_remoto FROM download_queue WHERE stato=2");

                    if (res.getCount() > 0) {
                        res.moveToFirst();
                        while (!res.isAfterLast()) {
                            memory.put(res.getString(1), res.getString(0));
                            res.moveToNext();
                        }
                    }
                    res.close();

                    Utility.Log("Finish to Add Download Elements.");

                }
            });

            t.start();


        }

        /**
         * Returns null for a URL with no recorded local path.
         */
        public String get(String url_remoto) {
            if (memory.containsKey(url_remoto)) {
                return memory.get(url_remoto);
            } else {
                return null;
            }
        }

        public void add(String url_remoto, String url_locale) {
            memory.put(url_remoto, url_locale);
        }

        public void remove(String url_remoto) {
            if (memory.containsKey(url_remoto)) {
                memory.remove(url_remoto);
            }
        }
    }

}
