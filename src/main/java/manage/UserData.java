/*
 * Keeps the signed-in user's state. The profile is cached as JSON under "user", and the API token
 * is stored through Versioning, where a non-blank value counts as logged in. Each change of the
 * token refreshes the Configuration headers, so later requests carry the current token.
 */
package manage;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import com.google.gson.internal.LinkedTreeMap;
import com.dravato.vnp2.Configuration;

import java.net.CookieHandler;
import java.util.Map;
import java.util.function.Consumer;

import manage.server.API;

import org.apache.commons.lang3.StringUtils;

public class UserData {

    private static final String userAuthorization = "_private_user_authorization";
    private static final String userKey = "_private_userdata";

    public static LinkedTreeMap get(){
        return (LinkedTreeMap)CacheData.getSharedInstance().getSavedJsonData("user");
    }

    public static void save(Map data){
        CacheData.getSharedInstance().saveJsonWithData(data, "user");
    }

    public static String getApiToken(){
        return Versioning.getIstance().getValue(userAuthorization);
    }
    public static boolean isLogged(){
        return StringUtils.isNotBlank(getApiToken());
    }
    public static void saveApiToken(String auth){
        Versioning.getIstance().setValue(userAuthorization, auth);
        // Headers are refreshed after the token is stored, so they read the new value.
        Configuration.shared.refreshHeaders();
    }

    public static void logout(){
        // Runs on the main activity's UI thread. The log line below can run before this work
        // finishes.
        Utility.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Versioning.getIstance().remove(userKey);
                Versioning.getIstance().remove(userAuthorization);
                WebStorage.getInstance().deleteAllData();
                Configuration.shared.refreshHeaders();
                // Removal is asynchronous, so the cookie store is flushed from its completion
                // callback.
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        Utility.Log("Cookie removed: " + aBoolean);
                        CookieManager.getInstance().flush();
                    }
                });
                // Replaces the java.net cookie handler with an empty one, dropping cookies held
                // outside the WebView.
                CookieHandler.setDefault(new java.net.CookieManager());
            }
        });
        Utility.Log("DID LOGOUT?");

    }

    public static void update(Consumer<Map> cbResponse){
        Configuration.shared.refreshHeaders();
        // The "me" response goes to cbResponse as is. It is not saved here.
        API.getSharedInstance().engineCall(Configuration.shared.url("me"), (cmd,id,response) -> cbResponse.accept(response), "me");
    }

}
