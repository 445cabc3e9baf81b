/*
 * Sends HTTP requests through one shared instance, keeping every request in a static pool keyed by
 * response handler and tag so it can be resent. createRequest records an entry and, when
 * NetworkChangeReceiver reports online, posts the creation of an NSURLConnection to the looper
 * given to setLooper; otherwise it marks the entry pending. Each connection reports back through
 * an asyncResponse bound to its handler and tag. That callback removes the entry on finish, or on
 * a network-type failure marks it pending and resends. makeAllPendingRequest resends pending
 * entries, either from that retry or when a "ConnectionResumed" message arrives. The static
 * request method is a shortcut that builds the query, picks a random tag and adapts the callbacks
 * to one String callback.
 */
package manage.connection;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import manage.ApiUtils;
import manage.InterfaceClientHttp;
import manage.Utility;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;
import manage.network.NetworkChangeReceiver;

public class ClientRest implements MessageReceiver {

    private PersistentCookieStore cookieStore = null;
    /**
     * Used here only to cancel requests tied to an activity.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    private Handler mainHandler;

    private static ClientRest instance = null;

    /**
     * Each inner map holds "url", "params", "type" and "pending", where "1" means the request
     * should be resent.
     */
    private static HashMap<InterfaceClientHttp, HashMap<String, HashMap<String, Object>>> poolRequest = new HashMap<InterfaceClientHttp, HashMap<String, HashMap<String, Object>>>();

    /**
     * Passes true as mayInterruptIfRunning, so requests this client holds for that context are
     * cancelled even if already running.
     */
    public void clearActivityRequests(Activity _handler) {
        client.cancelRequests(_handler, true);
    }

    /**
     * Drops every pooled entry for the handler, so none of them is resent and later failures for
     * it are only logged.
     */
    public void clearHandler(InterfaceClientHttp _handler) {
        synchronized (poolRequest) {
            poolRequest.remove(_handler);
        }
    }

    /**
     * Callback for a single request, tying the connection's events back to the handler and tag
     * under which createRequest pooled it.
     */
    protected class asyncResponse extends NSURLConnectionReceiver {

        private InterfaceClientHttp handler;
        private String tag;
        private boolean finished;
        private boolean error;

        public asyncResponse(InterfaceClientHttp _handler, String _tag) {
            if (cookieStore != null)
                cookieStore.clearExpired(new Date());
            this.handler = _handler;
            this.tag = _tag;
        }

        @Override
        protected void finalize() throws Throwable {
            if (!finished) {
                Utility.Log("Problemi?");
            }
        }


        @Override
        public void onStart() {
            // finalize logs only when this flag is still false, that is, for a response whose
            // onStart never ran.
            finished = true;
        }


        /**
         * On success the entry for this tag leaves the pool, and the handler's map is dropped once
         * empty; after a reported error the entry stays.
         */
        @Override
        public void onFinish() {
            if (!error) {
                if (poolRequest.containsKey(handler)) {
                    HashMap<String, HashMap<String, Object>> tmp = poolRequest.get(handler);
                    tmp.remove(this.tag);
                    synchronized (poolRequest) {
                        if (tmp.size() == 0)
                            poolRequest.remove(handler);
                    }
                }
            }
        }

        @Override
        public void onProgress(int percent) {
            handler.clientAsyncDataProgress(tag, percent);
        }


        @Override
        public void onSuccess(byte[] fileData) {
            handler.clientAsyncDataReady(tag, fileData);
        }


        /**
         * If the handler has no map in the pool, for example after clearHandler, the failure is
         * only logged and the handler is not told; exceptions thrown in this block are discarded.
         */
        @Override
        public void onFailure(int responseCode, String error) {
            Utility.Log("on failure " + responseCode + " - " + error);

            try {
                if (poolRequest.containsKey(handler)) {
                    HashMap<String, HashMap<String, Object>> tmp = poolRequest.get(handler);
                    // A network error marks a request still in the pool for resending; any
                    // other failure, or a tag no longer in the pool, goes to the handler.
                    if (
                            tmp != null && tmp.containsKey(tag) && (error.startsWith("java.net.ConnectException")
                                    || error.startsWith("java.io.IOException")
                                    || error.contains("Timeout")
                                    || error.startsWith("java.net.SocketTimeoutException")
                                    || error.startsWith("java.io.EOFException")
                                    || error.startsWith("java.net.SocketException"))
                    ) {
                        // For example, an error starting with "java.net.SocketTimeoutException"
                        // marks the entry pending and tries to resend it at once.
                        tmp.get(tag).put("pending", "1");
                        remakeRequest();
                    } else {
                        this.error = true;
                        handler.clientAsyncDataError(tag, error.toString(), responseCode);
                    }
                }
            } catch (Exception ec) {
            }
        }

        /**
         * When offline nothing is sent here; the entry stays pending until "ConnectionResumed"
         * triggers makeAllPendingRequest.
         */
        public void remakeRequest() {

            if (NetworkChangeReceiver.isOnline) {
                makeAllPendingRequest();
            }

        }


    }


    /**
     * The first call creates the instance and subscribes it to both connection messages, so a
     * resume resends pending requests.
     */
    public static ClientRest getInstance() {

        if (instance == null) {
            instance = new ClientRest();
            MessageHandlerManager.sharedManager().listenToMessage("ConnectionPaused", instance);
            MessageHandlerManager.sharedManager().listenToMessage("ConnectionResumed", instance);
        }
        return instance;
    }

    /**
     * createRequest posts through this handler when online, so it must be called before any
     * request is made.
     */
    public void setLooper(Looper mylopper) {
        mainHandler = new Handler(mylopper);
    }

    @Override
    public void messageReceived(Object sender, String messageName, Object param) {

        // A pause needs no action, because createRequest already marks requests pending while
        // offline.
        if (messageName.equals("ConnectionResumed")) {
            makeAllPendingRequest();
        } else if (messageName.equals("ConnectionPaused")) {

        }

    }

    /**
     * Returns the URL unchanged, so callers must pass full addresses.
     */
    private String getAbsoluteUrl(String relativeUrl) {
        return relativeUrl;
    }

    @FunctionalInterface
    public interface InterfaceFunctionHttp{
        /**
         * On success data holds the body and error is null; on failure data is null and error
         * holds the message.
         */
        void ready(String data, Integer statusCode, String error);
    }

    public static void request(String url, Map<String, String> args, NSURLConnection.RequestType type, InterfaceFunctionHttp interfaceFunctionHttp) {

        String params = new String();
        if (args != null) {
            for (String key: args.keySet()) {
                String delimit = "&";
                if (params.length() == 0)
                {
                    if (!url.contains("?") && type == NSURLConnection.RequestType.GET)
                    {
                        delimit = "?";

                    }
                }

                params += delimit + key + "=" + ApiUtils.getString(args.get(key));
            }
        }
        String addressParams = url;
        if (type == NSURLConnection.RequestType.GET && !url.contains("?")) {
            addressParams += params;
        }

        Utility.Log("DOING CALL...");
        // A random UUID tag and a new anonymous handler per call give every call its own pool
        // entry.
        ClientRest.getInstance().createRequest(new InterfaceClientHttp() {
            @Override
            public void clientAsyncDataReady(String requestId, byte[] fileData) {
                String data = null;
                try {
                    // UTF-8 is always supported in Java, so data is only null here if the catch
                    // runs.
                    data = new String(fileData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Utility.Log("LOG -> " + data);

                // onSuccess carries no status, so success is always reported as 200.
                interfaceFunctionHttp.ready(data, 200, null);
            }

            public void clientAsyncDataError(String requestId, String error, int statusCode) {
                Utility.Log("ERROR LOG -> " + error);
                interfaceFunctionHttp.ready(null, statusCode, error);
            }

            @Override
            public void clientAsyncDataProgress(String requestId, int progress) {

            }
        }, UUID.randomUUID().toString(), addressParams, params, type);
    }

    /**
     * Without params or type, the request is sent as GET.
     */
    public void createRequest(InterfaceClientHttp classResponse, String tag, String url)
    {
        createRequest(classResponse, tag, url, null);
    }

    public void createRequest(InterfaceClientHttp classResponse, String tag, String url, String params) {
        createRequest(classResponse, tag, url, params, null);
    }

    public void createRequest(InterfaceClientHttp classResponse, String tag, String url, String params, NSURLConnection.RequestType type) {

        RequestParams tParams = new RequestParams();
        if (params != null && !params.equals("")) {
            String delimiter = "&";

            String temp[] = params.split(delimiter);


            for (int i = 0; i < temp.length; i++) {
                String temp2[] = temp[i].split("=");
                if (temp2.length > 1)
                    tParams.put(temp2[0], URLDecoder.decode(temp2[1]));
                else
                    tParams.put(temp2[0], "");
            }
        }

        // Every request is pooled before sending, so it can be resent after a failure or while
        // offline.
        HashMap<String, Object> t = new HashMap<String, Object>();
        t.put("url", url);
        t.put("params", params);
        t.put("pending", "0");
        t.put("type", type);
        // Only the creation of the handler's map is locked; the tag entry is written afterwards.
        synchronized (poolRequest) {
            if (!poolRequest.containsKey(classResponse)) {
                HashMap<String, HashMap<String, Object>> tAdd = new HashMap<String, HashMap<String, Object>>();
                poolRequest.put(classResponse, tAdd);
            }
        }
        HashMap<String, HashMap<String, Object>> tAdd = poolRequest.get(classResponse);
        tAdd.put(tag, t);

        if (NetworkChangeReceiver.isOnline) {
            // An explicit type wins; otherwise non-empty params choose POST and empty or null
            // params GET, so createRequest(h, "t", url, "a=1") is sent as POST.
            NSURLConnection.RequestType connectionType = NSURLConnection.RequestType.GET;
            if (type != null) {
                connectionType = type;
            } else if (params != null && !params.equals("") && type == null) {
                connectionType = NSURLConnection.RequestType.POST;
            }
            NSURLConnection.RequestType finalConnectionType = connectionType;
            Runnable myRunnable = new Runnable() {
                public void run() {
                    new NSURLConnection(getAbsoluteUrl(url), new asyncResponse(classResponse, tag), finalConnectionType, params, true);
                }
            };
            // The connection is created on the looper passed to setLooper, not on the calling
            // thread.
            mainHandler.post(myRunnable);
        } else {
            // Offline requests wait in the pool until makeAllPendingRequest runs while online.
            t.put("pending", "1");
        }
    }

    public void makeAllPendingRequest() {

        Utility.Log("Try to pending request...");

        if (NetworkChangeReceiver.isOnline) {

            // Keys are copied to arrays first, because createRequest writes back into the same
            // maps while this loop runs.
            Object st[] = poolRequest.keySet().toArray();
            for (int i = 0; i < st.length; i++) {
                Object s2[] = poolRequest.get(st[i]).keySet().toArray();
                for (int i2 = 0; i2 < s2.length; i2++) {
                    HashMap<String, Object> t = poolRequest.get(st[i]).get(s2[i2]);
                    if (t.get("pending").equals("1")) {
                        // Resends with the stored url, params and type; createRequest stores a
                        // fresh entry under the same tag.
                        createRequest((InterfaceClientHttp) st[i], (String) s2[i2], (String) t.get("url"), (String) t.get("params"), (NSURLConnection.RequestType) t.get("type"));
                        t.put("pending", "0");
                    }
                }
            }
        }
    }

}
