/*
 * Performs one HTTP request on a background AsyncTask and reports the outcome to an
 * NSURLConnectionReceiver through onStart, onSuccess, onFailure and onFinish. startDownload picks
 * the method, copies cookies from the Android WebView CookieManager, applies the static shared
 * header map, and writes the query as the body for non-GET methods. It then reads either the error
 * stream or the response body. Exceptions while checking the error stream are retried after 300
 * ms, and unfollowed 301/302 replies are chased by calling startDownload again, all against one
 * retry budget. Set-Cookie replies are written back into CookieManager, and getFinalURL separately
 * resolves a redirect chain.
 */
package manage.connection;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import manage.Utility;

import org.apache.commons.io.IOUtils;

public class NSURLConnection {
    // Max  number of attempts
    static int	MAX_RETRY = 10;

    // State
    public boolean              started = false;

    // Cookie
    static CookieStore rawCookieStore = null;
    static final String COOKIES_HEADER = "Set-Cookie";

    // URL
    private String				connection_url;

    // Headers
    public static HashMap<String, String> headers = new HashMap<>();

    // Request Type
    public enum RequestType {
        GET,
        POST,
        PUT,
        DELETE,
        POST_MULTIPART
    }

    private RequestType requestType;
    private String query;
    public static NSUrlConnectionCookie static_cookie = new NSUrlConnectionCookie();
    public NSUrlConnectionCookie cookie;

    // Linkage To The Delegate
    private NSURLConnectionReceiver delegate;

    // Attempts
    int	retry = 0;

    // Connection Thread
    private Thread	connection;

    // startTime
    public long	startTime, totalTime;

    /**
     * Only stores the request; when start is false nothing is sent until start() is called.
     */
    public NSURLConnection(String url, NSURLConnectionReceiver _delegate, RequestType _requestType, String query,
                           boolean start) {
        super();
        delegate = _delegate;
        requestType = _requestType;
        connection_url = url;
        this.query = query;
        Utility.Log("URL -> " + url);

        if (start)
            start();
    }

    /**
     * The started flag makes repeated calls launch one task only; it is checked again at the end
     * of startDownload to decide whether onFinish fires.
     */
    public void start() {
        if (!started) {
            started = true;
            new Connection().execute();
        }
    }

    /**
     * Only clears the flag: a request already running still completes, but onFinish is then
     * skipped.
     */
    public void stop() {
        if (started) {
            started = false;
        }
    }

    /**
     * Follows redirects by hand with instance redirects off: each 301 or 302 recurses on the
     * Location header, and the first URL answering with another code is returned. The body is
     * opened and closed unread, and an error status makes getInputStream throw to the caller.
     */
    public static String getFinalURL(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setInstanceFollowRedirects(false);
        con.connect();
        con.getInputStream().close();
        if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            String redirectUrl = con.getHeaderField("Location");
            return getFinalURL(redirectUrl);
        }
        return url;
    }

    /**
     * Moves startDownload off the calling thread; start() launches it through execute().
     */
    private class Connection extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] objects) {
            startDownload();
            return null;
        }
    };

    /**
     * retry counts every call, including the 300 ms error retries and the manual redirect follow,
     * so more than MAX_RETRY (10) of these together ends the request with onFailure.
     */
    public void startDownload() {
        // Incremented before the check, so the first call sees 1 and the eleventh call, at 11,
        // fails with code -2 without opening a connection.
        if (++retry > MAX_RETRY) {
            if (delegate != null)
                delegate.onFailure(-2, "too many attempts");
            return;
        }
        {
            HttpURLConnection conn = null;
            boolean error = false;
            boolean connected = false;
        try {
            URL url = new URL(connection_url);
            startTime = System.currentTimeMillis();

            HttpURLConnection.setFollowRedirects(true);
            conn = (HttpURLConnection) url.openConnection();
            connected = true;
            if(requestType == RequestType.GET)
                conn.setRequestMethod("GET");
            else if(requestType == RequestType.POST)
                conn.setRequestMethod("POST");
            else if (requestType == RequestType.PUT)
                conn.setRequestMethod("PUT");
            else if(requestType == RequestType.DELETE)
                conn.setRequestMethod("DELETE");
            else if(requestType == RequestType.POST_MULTIPART)
                conn.setRequestMethod("POST");

            // The request carries whatever the WebView cookie jar holds for this exact URL, if
            // anything.
            CookieManager cookieManager = CookieManager.getInstance();
            String tmp_cookies = cookieManager.getCookie(conn.getURL().toString());
            if(tmp_cookies	!= null)
                conn.setRequestProperty("Cookie", tmp_cookies);

            // Both timeouts are 60 s; a timeout raises an IOException that the outer catch reports
            // with the status when one is available.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(false);

            conn.setRequestProperty("Cache-Control", "no-cache");

            HttpURLConnection.setFollowRedirects(true);
            if(headers	!= null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    conn.setRequestProperty(header.getKey(), header.getValue());
            }

            // Content-Type is set only when the query parses as JSON: "{}" gets application/json,
            // while a form string such as "a=1" fails to parse and sets none.
            if(query	!= null) {
                if(isJSONValid(query))
                    conn.setRequestProperty("Content-Type", "application/json");
            }

            // Every non-GET method sends a body; a null query becomes an empty one, so POST, PUT
            // and DELETE always open the output stream.
            if(requestType != RequestType.GET) {
                if (query == null) {
                    query = "";
                }
                conn.setDoOutput(true);
                OutputStream output = null;
                try {
                    output = conn.getOutputStream();
                    output.write(query.getBytes(Charset.forName("UTF-8")));
                } finally {
                    if (output != null) try {
                        output.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }

            int ret = 0;
            byte buff[] = new byte[5120];
            InputStream is = null;
            try {
                is = conn.getErrorStream();
                if(is	!= null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((ret = is.read(buff)) > 0)
                        baos.write(buff, 0, ret);
                    is.close();
                    baos.close();

                    if (delegate != null) {
                        delegate.onFailure(conn.getResponseCode(), baos.toString());
                        return;
                    }
                }

                if (delegate != null)
                    delegate.onStart();
            } catch(Exception e) {
                Utility.Log("EX " + e);
                started = false;
                try {
                    Thread.sleep(300);
                    Utility.Log("Dwn Retry???");
                    startDownload();
                    return;
                } catch (InterruptedException e1) {
                    Utility.Log("On failure unkown");
                    delegate.onFailure(-2, "unkown");
                    return;
                }
            }

            conn.getContentLength();
            // A 301 or 302 that was not followed automatically is chased by pointing
            // connection_url at Location and calling startDownload again. Any exception here is
            // reported as 404 and detaches the delegate, so onFinish below is not called.
            try {
                is = conn.getInputStream();
                if(conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                        conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    connection_url = conn.getHeaderField("Location");
                    conn.disconnect();
                    startDownload();
                    return;
                }
            } catch (Exception e) {
                delegate.onFailure(404, e.toString());
                Utility.Log("Predisconnect...");
                if (conn != null) if(connected) {
                    conn.disconnect();
                    connected = false;
                }
                delegate = null;
                return;
            }

            // Return data
            if (delegate != null)
                delegate.onSuccess(IOUtils.toByteArray(is));

            // Cookies are saved only after onSuccess, under the URL the connection ended on, so
            // Set-Cookie from a redirect target is stored for that target.
            String domainName = null;
            try {
                domainName = conn.getURL().toURI().toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            if(headerFields.containsKey(COOKIES_HEADER)) {
                List<String> headers = headerFields.get(COOKIES_HEADER);
                for (String tmp_cookie : headers) {
                    Utility.Log("SAVING COOKIES " + domainName);
                    CookieManager.getInstance().setCookie(domainName, tmp_cookie);
                }
            }
        } catch (IOException ioe) {
            // The status is read if a connection exists, otherwise -1 is reported, and error is
            // set so onFinish is skipped.
            ioe.printStackTrace();
            int responseCode = -1;
            try {
                if(conn != null)
                    responseCode = conn.getResponseCode();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            error = true;
            if (delegate != null) {
                Utility.Log("Failure??? " + connection_url);
                delegate.onFailure(responseCode, ioe.toString());
            }
        } catch (NullPointerException npe) {
        }finally {
            // Runs also after the early returns above, closing the connection whenever one was
            // opened and not already closed.
            if (conn != null) if(connected) {
                conn.disconnect();
            }
        }
            totalTime = System.currentTimeMillis() - startTime;
            // onFinish needs a delegate, started still true and no IOException; totalTime is
            // measured from this attempt's own start.
            if (delegate != null && started && error == false)
                delegate.onFinish();
        }
    }

    /**
     * Jackson's readTree performs a full parse; any parse failure is an IOException and yields
     * false.
     */
    private boolean isJSONValid(String jsonInString) {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.readTree(jsonInString);
            return true;
        } catch (IOException e) {
            return false;
}
    }
}
