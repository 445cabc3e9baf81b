/*
 * Holds one Gson instance, created when the class loads, and hands it to every caller.
 */
package manage.server;

import com.google.gson.Gson;

public class GsonWrapper {
    private static final Gson gson = new Gson();

    public static Gson get() {
        return gson;
    }
}
