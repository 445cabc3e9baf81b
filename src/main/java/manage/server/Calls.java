/*
 * Base for typed endpoint calls, with a file cache of JSON results. cacheDir(ctx) must run first,
 * because the static save, load and clean methods all resolve files against the directory it sets.
 * saveJsonWithData writes an object with Gson to a file named "calls" + kind + "-" + id + ".json".
 * getSavedJsonData reads that file back into a given class. Each instance holds a command, a
 * version path defaulting to "v1/s", and queues of response callbacks keyed by a version string,
 * where pushStack tells the caller whether a call for that key is already pending. The cache
 * threads are started with run(), not start(), so their work happens on the calling thread before
 * the method returns.
 */
package manage.server;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import manage.Utility;
import manage.connection.NSError;

import org.apache.commons.io.FileUtils;

public class Calls<T> {
    private static final String CALL_VERSION = "v1/s";
    protected String cmd;
    /**
     * Maps a key to the callbacks waiting on the same call; filled by pushStack and emptied per
     * key by clearStack.
     */
    protected HashMap<String,ArrayList<EPResponse>> stack_calls;
    protected  String version;
    protected Class<T> classTypeResponse;
    private static ObjectMapper mapper = new ObjectMapper();
    protected Map data;
    /**
     * Null until cacheDir(ctx) is called; the save, load and clean helpers depend on it.
     */
    private static File cacheDir;
    private static File cacheDirDoms;
    /**
     * Creates an instance through the no-argument constructor; returns null when the class cannot
     * be instantiated or that constructor is not accessible.
     */
    public static <T> T get(Class<T> t){
        try {
            return t.newInstance ();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mkdirs also creates any missing parent directories; existing directories are left as they
     * are.
     */
    public static void cacheDir(Context ctx){
        cacheDir = new File( Utility.getFilePath (ctx) + "cache_ws");
        if (!cacheDir.exists ())
            cacheDir.mkdirs ();

        cacheDirDoms = new File( Utility.getFilePath (ctx) + "cache_ws_doms");
        if (!cacheDirDoms.exists ())
            cacheDirDoms.mkdirs ();
    }

    /**
     * Empties the cache directory but keeps the directory itself; does nothing before
     * cacheDir(ctx) has run.
     */
    public static void cleanCache(){
        if (cacheDir != null){

            new Thread (new Runnable () {
                @Override
                public void run () {
                    try {
                        FileUtils.cleanDirectory (cacheDir);
                    } catch (IOException e) {
                        e.printStackTrace ();
                    }
                }
            }).run ();

        }
    }



    public Calls() {
        setDeault();
    }

    public void setDeault(){
        cmd = "";
        version = CALL_VERSION;
        stack_calls = new HashMap<>();
    }


    public void setCmd(String cmd) {
        this.cmd = cmd;
    }



    /**
     * Strips exactly one leading slash: "/v2/x" becomes "v2/x", while "//a" becomes "/a".
     */
    public  void setVersion(String version){
        if (version.startsWith ("/"))
            this.version = version.substring (1);
        else this.version    = version;
    }

    protected Map getData(){
        return data;
    }

    public void saveInfo(Object d, String name, String routes){
        saveJsonWithData(d,name,routes);
    }

    public enum EP_ERRORS{
        EP_ERROR_NOTHING,EP_ERROR_OAUTH2, EP_ERROR_LOGIN, EP_ERROR_UNKOWN
    }

    public interface RefreshData<T>{
        void refreshData(T data);
    }

    public interface EPData<T> extends EventListener{
        void data(T data, NSError error,boolean isUnwrapping);

    }

    public interface EPResponse<T> extends EventListener{

        void run(T data, NSError error);

    }

    // returns true when a call with the same key was already pending
    private boolean pushStack(String version,EPResponse response){
        boolean already_created     =true;
        ArrayList stacks = null;
        if ((stacks = stack_calls.get (version)) == null){
            already_created = false;
            stacks = new ArrayList();
            stack_calls.put (version,stacks);
        }
        stacks.add (response);
        return already_created;
    }

    /**
     * Drops every callback queued under the key, so the next pushStack for it returns false again.
     */
    public void clearStack(String version){
        stack_calls.remove (version);

    }
    /**
     * Reads with the class passed in, not the field of the same name.
     */
    public T getInfo(String name, String routes, Class classTypeResponse){

        return getSavedJsonData (name,routes,classTypeResponse);
     }

    private static void createCacheDirectory(){
        if (!cacheDir.exists ())
        cacheDir.mkdirs ();
    }


    /**
     * A null object writes nothing and leaves any earlier file in place; otherwise the old file is
     * deleted and rewritten. Example: kind "user" and id "42" give "callsuser-42.json".
     */
    public static void saveJsonWithData(final Object d, final String kind, final String id){
        new Thread (new Runnable () {
            @Override
            public void run() {
                if (d != null) {
                    createCacheDirectory ();
                    File dir = cacheDir;

                    File jsonFile = new File(dir, "calls" + kind + "-" + id + ".json");

                    if (jsonFile.exists()) {
                        jsonFile.delete();
                    }

                    try {
                        Gson gson   = GsonWrapper.get ();
                        String json = gson.toJson (d);

                        // The stream is opened with the UTF-8 charset; println adds a trailing
                        // newline, which Gson skips as whitespace when reading.
                        PrintStream ps = new PrintStream(jsonFile, "UTF-8");
                        ps.println(json);
                        ps.flush();
                        ps.close();
                    } catch (IOException e) {
                        Utility.Log( "ERROR! CAN'T WRITE JSONDATA..");
                        e.printStackTrace();
                    }
                }
            }
        }).run ();

    }

    /**
     * Returns null when the file is missing or cannot be read or parsed; the result is an
     * unchecked cast to T.
     */
    public static <T> T getSavedJsonData(String kind, String id, Class classTypeResponse){
        File dir                = cacheDir;
        File jsonFile           = new File (dir,"calls"+kind+"-"+id+".json");
        if (jsonFile.exists ()){
                try (FileReader reader = new FileReader (jsonFile)){
                    Gson gson = GsonWrapper.get ();
                    return  (T) gson.fromJson (reader,classTypeResponse);
                }catch (Exception e){
                    Utility.Log( "ERROR  " + e.toString ());
                    e.printStackTrace ();
                }
        }
        return null;
    }


}
