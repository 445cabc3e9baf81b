/*
 * Sends commands through the shared DownloadManager and routes each result back to the delegate
 * that asked for it. engineCall appends the arguments as a query string, numbers the request with
 * an incrementing ticker, and stores the delegate and tag in a synchronized map under that number,
 * which is also the download id. The DownloadManager then calls downloadManagerCompleted or
 * downloadManagerError with that id. On completion a new thread reads the downloaded file, parses
 * it as lenient JSON through getMap and hands the map to the delegate. On error the delegate gets
 * null. removeRequest drops a delegate's pending entries so it hears no later callback, unless a
 * completion thread has already fetched the entry.
 */
package manage.server;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import manage.Utility;
import manage.downloadmanager.DownloadManager;
import manage.downloadmanager.DownloadResponseManager;
import manage.network.NetworkChangeReceiver;

public class API implements DownloadResponseManager {
    private static API sharedInstance      = null;
    /**
     * Shared by every getMap call, which sets its parser features again each time.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public static API getSharedInstance() {
        if(sharedInstance == null)
            sharedInstance  = new API();

        return API.sharedInstance;
    }

    /**
     * Incremented once per engineCall; its decimal string keys the request map and names the
     * download.
     */
    private int ticker;
    // Worker threads complete and remove requests while the caller adds them
    private Map<String,APIObject> request = Collections.synchronizedMap(new HashMap<>());


    public void removeRequest(APIInterface delegate){
        // The key set is copied first so entries can be removed while looping; every entry whose
        // delegate equals the given one is dropped, not just the first.
        ArrayList<String> keys  = new ArrayList<>(request.keySet());
        for(String key : keys){
            APIObject object    = request.get(key);
            if(object != null && object.delegate !=null && object.delegate.equals(delegate)){
                Utility.Log( "Removed Request!!!");
                synchronized (request){
                    request.remove(key);
                }


            }
        }

    }

    public void engineCall(String cmd, APIInterface delegate, String tag){
        this.engineCall(cmd,delegate,tag,null);
    }

    /**
     * Query example: cmd "list" with args {page=2, q=x} gives "list?page=2&q=x", while cmd
     * "list?a=1" gives "list?a=1&page=2&q=x"; HashMap iteration decides the parameter order.
     */
    public void engineCall(String cmd,final APIInterface delegate,String tag,HashMap<String,String>args) {
        ticker++;
        String params = new String();

        if (args != null){

            for (String key : args.keySet()) {
            // the first parameter opens the query string unless the command already has one
            String delimit = "&";
            if (params.length()==0 && !cmd.contains("?")){
                delimit = "?";
            }
            params += delimit + key + "=" + args.get(key);

            }
        }

        String receipit = String.valueOf(ticker);
        APIObject tmp = new APIObject(cmd,delegate,tag);
        // The entry is stored before the download is pushed so that an early callback for this id
        // can find it.
        request.put(receipit, tmp);
        Boolean force = NetworkChangeReceiver.isOnline;
        Utility.Log( "Make Call "+cmd+params);
        DownloadManager.getInstance().pushDownload(receipit,cmd+params,this,force);


    }

    @Override
    public void downloadManagerError(String id, String url, String error) {
        // The delegate hears of the failure as a null response
        if (request.containsKey(id)) {
            // remove can still return null if another thread took the entry after containsKey; the
            // null check covers that.
            APIObject object = request.remove(id);
            if (object != null)
                object.delegate.apiCallBack(url, object.tag, null);
        }
    }

    @Override
    public void downloadManagerProgress(String id, String url, int progress) {

    }

    @Override
    public void downloadManagerCompleted(final String id, final String url, final String path) {
        Utility.Log( "Completed? " + id + " - " + url);
        if(request.containsKey(id)) {
            synchronized (request) {
                // Reading and parsing run on a separate thread, so the download manager's calling
                // thread is not held while the file is read and the JSON parsed.
                new Thread(new Runnable() {
                    @Override
                    public void run () {
                        APIObject object = request.get (id);
                        // removeRequest may have taken it since
                        if (object == null)
                            return;
                        byte[] content = DownloadManager.getInstance().readFile (path);

                        String str = null;
                        try {
                            // If decoding failed, str stays null and the parse below yields no
                            // map.
                            str = new String(content, "UTF-8");
                            Utility.Log("SEND IT " + str);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace ();
                        }

                        HashMap response = API.getMap(str);
                        // A failed parse becomes an empty map, so on success the delegate always
                        // gets a non-null map and can tell it apart from the null sent on error.
                        if (response == null)
                            response = new HashMap ();

                        object.delegate.apiCallBack (url, object.tag, response);
                        // The entry is removed only after the delegate's callback returns.
                        request.remove (id);

                    }
                }).start ();

            }

        }
    }

    /**
     * Parses leniently: unquoted field names, raw control characters and a backslash before any
     * character are accepted, so {a:1} yields a map with key "a" and value 1; malformed input
     * prints the stack trace and returns null.
     */
    public static HashMap getMap(String str) {
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS,true);
        mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER,true);

        HashMap tmp;
        try {
            tmp = mapper.readValue(str, HashMap.class);

            return tmp;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Holds what a pending request needs to answer its caller; callbacks pass the download's url,
     * not the stored cmd.
     */
    private class APIObject {

        public APIInterface delegate;
        public String tag;
        public String cmd;

        APIObject(String _cmd, APIInterface _delegate, String _tag) {
            this.cmd = _cmd;
            this.delegate = _delegate;
            this.tag = _tag;
        }

    }


    @FunctionalInterface
    public interface APIInterface {
        /**
         * cmd receives the url reported by the download manager; response is null after a download
         * error, otherwise a parsed map that may be empty.
         */
        public void apiCallBack(String cmd, String tag, HashMap response);
    }
}
