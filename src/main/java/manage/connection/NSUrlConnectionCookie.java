/*
 * Holds named cookie values and builds a semicolon-joined cookie string, caching it until the next
 * add or remove marks it stale.
 */
package manage.connection;

import java.util.HashMap;

public class NSUrlConnectionCookie {
    private HashMap<String, String> cookie = new HashMap<>();
    private boolean _changed;
    private String tmp_cookies;

    public void addCookie(String key, String value) {
        _changed = true;
        cookie.put(key, value);
    }

    public void removeCookie(String key) {
        _changed = true;
        cookie.remove(key);
    }

    public String getCookie(String key) {
        return cookie.get(key);
    }

    /**
     * Before any add or remove this returns null; after adding a=1 and b=2 it returns "a=1;b=2" in
     * HashMap order, trailing separator removed.
     */
    public String getCookiesString() {
        if (_changed) {
            _changed = false;
            StringBuffer cookies = new StringBuffer("");
            for (String key : cookie.keySet()) {
                cookies.append(key + "=" + cookie.get(key) + ";");
            }
            if (cookies.length() > 0)
                cookies.deleteCharAt(cookies.length() - 1);
            tmp_cookies = String.valueOf(cookies);
        }
        return tmp_cookies;
    }
}
