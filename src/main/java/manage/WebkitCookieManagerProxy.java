/*
 * Routes java.net cookie handling to the WebView's cookie store. Cookies set by responses to Java
 * HTTP requests are written into that store, and later requests read their Cookie header back from
 * it. The overridden put and get bypass the inherited in-memory store.
 */
package manage;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Java networking cookie handler that reads and writes the WebView's cookie jar, so both share
 * one session. Creating it makes it the default handler.
 */
public class WebkitCookieManagerProxy extends java.net.CookieManager {

    public WebkitCookieManagerProxy() {
        // Registers this instance as the process-wide default handler, replacing any handler
        // registered before it.
        CookieHandler.setDefault(this);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // Header names are compared ignoring case, and every other header is skipped.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue())
                    CookieManager.getInstance().setCookie(uri.toString(), cookie);
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // getCookie joins all cookies for the url into one "a=1; b=2" string, which is sent as a
        // single Cookie header; it returns null when there are none.
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        if (cookies == null)
            return Collections.emptyMap();
        return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
    }
}
