package com.dravato.vnp2.Template;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import manage.Utility;
import manage.downloadmanager.DownloadManager;
import manage.server.ResourceData;

import org.apache.commons.io.FileUtils;

public class Template {
    private String basePath;
    private String container;

    public Template(String path){
        basePath = path;
        try {
            // If index.html can't be read, container is left empty and loadInfo gives "".
            container = FileUtils.readFileToString(new File(path,"index.html"));
        } catch (IOException e) {
            Utility.Log("Can't Load Container " + e.toString());
            e.printStackTrace();
            container = "";
        }
    }

    //Load all template info into html
    public String loadInfo(HashMap<String,String> info){
        // Each call works on a fresh copy of the unfilled text, so values from one call never
        // carry into the next.
        String data = new String(container);
        Utility.Log("Load info " + info);
        for(String ph : info.keySet()){
            // The "template" key is skipped in any letter case and never replaced.
            if(ph.equalsIgnoreCase("template"))
                continue;
            if(!ph.startsWith("resource_")){
                String replace = "${" + ph + "}";
                // A key mapped to null fails the instanceof test, so its placeholder stays in the
                // output.
                if(info.get(ph) instanceof String){
                    String value = info.get(ph);
                    // String.replace is literal, not a regex, and replaces every occurrence of the
                    // placeholder.
                    data = data.replace(replace,value);
                }
            }else{
                // Every "resource_" in the key is removed, so "resource_logo" becomes the
                // placeholder "${resource:logo}".
                String replace = "${resource:" + ph.replace("resource_","") + "}";
                // The map value goes through ResourceData to get a URL, and DownloadManager then
                // maps that URL to a local file path.
                File f = new File(DownloadManager.getInstance().getFilePath(ResourceData.getSharedInstance().getUrl(info.get(ph))));
                String  value;
                // When the download exists on disk its absolute path is used; otherwise the
                // original value is kept.
                if(f.exists()){
                    value = "file://" + f.getAbsolutePath();
                }else{
                    value = info.get(ph);
                }

                Utility.Log("Resourcing... " + ph + " - " + value + " - " + replace + " - " + ResourceData.getSharedInstance().getUrl(info.get(ph)) + " - " + value);
                data = data.replace(replace,value);
            }
        }

        return data;
    }

    public String getBasePath(){
        return basePath;
    }

    public void release(){
        basePath = null;
        container = null;
    }
}
