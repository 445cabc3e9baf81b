/*
 * Holds app-wide settings and server data in one shared instance. Construction reads
 * assets/config.json into settings, restores appId and host from Versioning, and fills the shared
 * request headers. getAppRoutingInfo resolves appId and host through the "registry" setting. url
 * joins host to a setting path, and loadConfiguration, loadLanguage and loadResources use it to
 * fill configuration, tabs, theme, overlay, language and Resources data. getTab and getController
 * turn a tab id from that configuration into a WebAppView. Until host and appId are both set,
 * loadConfiguration hands null to its callback.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import manage.ApiUtils;
import manage.CacheData;
import manage.Resources;
import manage.UserData;
import manage.Utility;
import manage.Versioning;
import manage.connection.NSURLConnection;
import manage.downloadmanager.DownloadManager;
import manage.network.NetworkChangeReceiver;
import manage.server.API;

import org.apache.commons.lang3.StringUtils;

public class Configuration {

    /**
     * Created when the class is first used. Its constructor reads Utility.context, so that context
     * has to be set before the first access.
     */
    public static final Configuration shared = new Configuration();
    /**
     * Filled from config.json by loadSettings. getSetting and url read their path templates from
     * it.
     */
    public Map settings = new HashMap();
    public Map<String,String> language = new HashMap<>();
    public Map configuration = new HashMap();
    public Map theme = new HashMap();
    /**
     * Stays null until a network configuration response carries an "overlay" entry; the cached
     * branch of loadConfiguration never sets it.
     */
    public Map overlay = null;
    public ArrayList<Map> tabs = new ArrayList<>();
    public String appId = "";
    public String host = "";

    public Configuration(){
        loadSettings();
    }


    private void loadSettings(){

        Gson gson = new Gson();
        try{
            settings = gson.fromJson(this.readJSONFromAsset(), LinkedTreeMap.class);
        }catch (Exception ex){Utility.Log("Configuration Errore Reading -> " + ex);}


        // Restores the routing that getAppRoutingInfo saved through Versioning, so a later start
        // can reuse it offline.
        appId = Versioning.get("appId");
        host = Versioning.get("host");
        refreshHeaders();
        Utility.Log("APP ID "+appId + " - Host "+host);
    }
    /**
     * Writes into the static NSURLConnection.headers map used for requests, so it needs calling
     * again after the API token changes. A blank token removes "login-token", so an earlier token
     * is not sent on later requests.
     */
    public void refreshHeaders(){

        NSURLConnection.headers.put("device", Utility.isTablet(Utility.context)?"tablet":"smartphone");
        NSURLConnection.headers.put("version",Utility.getVersionCode(Utility.context));
        NSURLConnection.headers.put("appSN",Utility.getUdid());
        NSURLConnection.headers.put("os","android");
        NSURLConnection.headers.put("app_id",Versioning.get("appId"));


        if(StringUtils.isNotBlank(UserData.getApiToken())){
            Utility.Log("HAS API TOKEN");
            NSURLConnection.headers.put("login-token",UserData.getApiToken());
        }else{
            NSURLConnection.headers.remove("login-token");
        }
    }

    private String readJSONFromAsset() {
        String json = null;
        try {
            InputStream is = Utility.context.getAssets().open("config.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    public String get(String key){
        return get(key,new HashMap<String, String>());
    }
    /**
     * Looks up a server configuration string and replaces each "{key}" with its value. For
     * example, "{count} items" with count=3 gives "3 items". A missing key gives "" rather than
     * null.
     */
    public  String get(String key,HashMap<String,String> replace){
        String str = (String) configuration.get(key);
        if(str!=null){
            Iterator it = replace.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                str = str.replace("{"+ pair.getKey() +"}",(String) pair.getValue());
            }
            return str;
        }
        return "";
    }

    public  String i18n(String key){
        return i18n(key,new HashMap<String, String>());
    }
    /**
     * Uses the same substitution as get, but over the language map. A null replace map is allowed
     * here and skips substitution.
     */
    public  String i18n(String key,HashMap<String,String> replace){
        String str = language.get(key);

        if(str!=null){
            if(replace!=null){
                Iterator it = replace.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    str = str.replace("{"+ pair.getKey() +"}",(String) pair.getValue());
                }
            }
            return str;
        }
        return "";
    }
    public String url(String path){
        return url(path,null);
    }
    /**
     * Fills "{key}" placeholders in a raw settings template and always adds app_id from the
     * current appId. That entry overrides any app_id the caller passed and is also written into
     * the caller's map. A missing setting returns null.
     */
    public String getSetting(String path,HashMap<String,String> replace){
        String str = (String) settings.get(path);
        if(replace==null)
            replace = new HashMap<>();
        replace.put("app_id",appId);

        Iterator it = replace.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if(str!=null){
                str = str.replace("{"+ pair.getKey() +"}",(String) pair.getValue());
            }

        }

        return str;
    }
    /**
     * Joins host and the filled setting by plain concatenation, adding no separator.
     */
    public String url(String path,HashMap<String,String> replace){
        String str = getSetting(path,replace);
        str = host + str;
        Utility.Log("URL -> "+str);
        return str;
    }


    public void loadConfiguration(final Consumer<Map> fn){
        loadConfiguration(fn,false);
    }


    public void getAppRoutingInfo(final Consumer<Boolean> fn){
        HashMap params = new HashMap();
        params.put("bundle", ApiUtils.getString(settings.get("bundle")));
        // When offline with a stored appId and host, the saved routing is reused without a
        // request. Online, or when either value is empty, the registry is asked.
        if(!NetworkChangeReceiver.isOnline && appId.length() != 0 && host.length() != 0){
            fn.accept(true);
        }else{
            // The registry address is the raw "registry" setting, not passed through url, so it
            // does not depend on host. params supplies the "bundle" placeholder, and getSetting
            // adds app_id.
            API.getSharedInstance().engineCall(getSetting("registry", params), (cmd, id, response) -> {
                appId = ApiUtils.getString(response.get("applicationRepoId"));
                host = ApiUtils.getString(response.get("host"));
                Versioning.getIstance().setValue("appId", ApiUtils.getString(response.get("applicationRepoId")));
                Versioning.getIstance().setValue("host", ApiUtils.getString(response.get("host")));
                // The registry response also becomes Resources data until loadResources replaces
                // it.
                Resources.shared.data = response;
                fn.accept(true);
            },"registry");
        }
    }

    public void loadConfiguration(final Consumer<Map> fn,Boolean cached){
        // Needs both host and appId to be non-blank; otherwise the callback gets null at once.
        if(StringUtils.isNotBlank(host) && StringUtils.isNotBlank(appId)){
            if(!cached){
                API.getSharedInstance().engineCall(url("configuration"), (cmd, id, response) -> {
                    // The whole response becomes configuration, with "tabs" and "theme" pulled out
                    // of it. overlay changes only when the response has one, so an earlier overlay
                    // survives a response without it.
                    configuration = response;
                    Utility.Log("configuration " + response);

                    tabs = (ArrayList<Map>) response.get("tabs");

                    theme = (Map) response.get("theme");
                    if(response.get("overlay")!=null){
                        overlay = (Map) response.get("overlay");
                    }
                    fn.accept(response);
                },"configuration");
            }else{
                // Reads the file DownloadManager stored under the configuration URL and passes
                // null when there is none.
                String data = DownloadManager.getInstance().getContentFile(url("configuration"));
                Utility.Log("DATA -> "+data);
                if(data!=null){
                    configuration = API.getMap(data);
                    tabs = (ArrayList<Map>) configuration.get("tabs");

                    theme = (Map) configuration.get("theme");

                    fn.accept(configuration);
                }else{
                    fn.accept(null);
                }
            }
        }else{
            fn.accept(null);
        }
    }

    public void loadLanguage(final Consumer<HashMap> fn){
        API.getSharedInstance().engineCall(url("language"), (cmd, id, response) -> {
            Utility.Log("LANGUAGE " + response);
            // Replaces the whole map, so keys missing from the new response make i18n return "".
            language = response;
            fn.accept(response);
        },"language");
    }
    public void loadResources(final Consumer<Map> fn){
        Utility.Log("RESOURCES "+url("resources"));
        Map data = CacheData.getSharedInstance().getSavedJsonDataMap("resources");

        // Fetches when online or when nothing is cached, sending Resources' last update value as
        // the last_update query parameter. The response is cached before use so an offline start
        // can read it. In both branches the callback runs only after Resources.loadApps finishes.
        if(NetworkChangeReceiver.isOnline || data == null){
            API.getSharedInstance().engineCall(url("resources")+"?last_update="+ Resources.shared.getLastUpdate(), (cmd, id, response) -> {
                Utility.Log("RESOURCES " + response);
                CacheData.getSharedInstance().saveJsonWithData(response, "resources");
                Resources.shared.data = response;
                Resources.shared.loadApps(() -> fn.accept(response));
            },"resources");

        }else{
            Resources.shared.data = data;
            Resources.shared.loadApps(() -> fn.accept(data));
        }
    }


    /**
     * Searches the top-level tabs and, for each tab with a "submenu" list, its entries. It returns
     * null when no id matches. A submenu match ends only the inner loop, so the outer scan goes
     * on, and a later top-level match would replace it.
     */
    public  Map getTab(String id){
        Map selected_tab = null;
        for(Map map:tabs){
            if(id.equals(map.get("id"))){
                selected_tab = map;
                break;
            }
            if(selected_tab==null && map.get("submenu")!=null){
                ArrayList<Map> subtabs = (ArrayList<Map>) map.get("submenu");
                for(Map sub:subtabs){
                    if(id.equals(sub.get("id"))){
                        selected_tab = sub;
                        break;
                    }
                }
            }
        }
        return selected_tab;
    }

    public WebAppView getMenu(Context ctx){
        WebAppView webApp = new WebAppView(ctx);

        // A "menu_source" value starting with "http" loads as a remote web app. Anything else,
        // including an empty value, loads as a local app of that name.
        String path = get("menu_source");
        if(path.startsWith("http"))
            webApp.loadWebApp(path,null);
        else
            webApp.loadLocalApp(path, null);
        return webApp;
    }


    public WebAppView getController(Context ctx, String id){
        WebAppView webApp = new WebAppView(ctx);

        Map selected_tab = getTab(id);
        Utility.Log("LOADING "+selected_tab);
        // The type picks the loader, ignoring case: "app-web" loads remotely, "app-local" loads
        // locally, and "web" loads a plain page with the top bar on. Any other type loads nothing.
        // After that, a tab "topbar" value overrides the top bar, and an "adv" map goes to
        // showAdv.
        String type = ApiUtils.getString(selected_tab.get("type"));
        String source = ApiUtils.getString(selected_tab.get("source"));

        if(type.equalsIgnoreCase("app-web")){
            webApp.loadWebApp(source,null);
        }else  if(type.equalsIgnoreCase("app-local")){
            webApp.loadLocalApp(source, null);
        }else  if(type.equalsIgnoreCase("web")){
            webApp.loadWeb(source);
            webApp.showTopBar(true);
        }

        if(selected_tab.get("topbar")!=null){
            webApp.showTopBar(ApiUtils.getBoolean(selected_tab.get("topbar")));
        }

        if(selected_tab.get("adv")!=null){
            webApp.showAdv((Map) selected_tab.get("adv"));
        }

        return webApp;
    }

    /**
     * Returns the installed package's versionName, or "" if the lookup fails.
     */
    public String getVersion() {
        String pkg = "";
        try {
            PackageInfo pinfo = Utility.context.getPackageManager().getPackageInfo(Utility.context.getPackageName(), 0);
            pkg = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return pkg;
    }
}
