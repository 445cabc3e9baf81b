/*
 * Pushes each page URL of a PDF to the shared DownloadManager, using the page's list position as
 * its id, and turns completions into a percentage for the PdfManager. filesDownloaded holds each
 * URL counted once, whether it was already on disk, finished downloading or failed, and all_pages
 * holds the total.
 */
package com.dravato.vnp2;

import java.util.ArrayList;

import manage.downloadmanager.DownloadManager;
import manage.downloadmanager.DownloadResponseManager;

public class PdfDownloader implements DownloadResponseManager {
    PdfManager manager;

    ArrayList filesDownloaded = new ArrayList<>();
    int all_pages = 0;

    public PdfDownloader(PdfManager mng){
        manager = mng;
    }

    public void downloadPages(ArrayList<String> pages)
    {
        all_pages = pages.size();

        int n=0;
        for(String page: pages) {

            if(DownloadManager.getInstance().fileIsDownloaded(page))
                filesDownloaded.add(page);


            // The id is the page's position as text; downloadManagerCompleted parses it back into
            // the page index.
            downloadPage(page, ""+n);
            n++;
        }


        refreshProgress();
    }


    private void refreshProgress()
    {
        if(filesDownloaded!=null && filesDownloaded.size()>0 && all_pages>0) {
            // For example, 3 of 4 pages gives 75; float division keeps the fraction until the
            // result is truncated to an int.
            int percentage = (int) ((float) (filesDownloaded.size()) / (float) all_pages * 100f);
            manager.refreshProgress(percentage);
        }
    }


    public void downloadPage(String page, String id_page)
    {
        DownloadManager.getInstance().pushDownload(id_page, page, this);
    }


    @Override
    public void downloadManagerProgress(String idFile, String url, int progress) {

    }

    @Override
    public void downloadManagerCompleted(String idFile, String url, String result) {
        // The contains check stops a page that was already counted from pushing the progress past
        // 100.
        if(filesDownloaded.contains(url)==false) {

            filesDownloaded.add(url);
            refreshProgress();
        }




        manager.loadedPdfPath(Integer.parseInt(idFile), result);

    }

    @Override
    public void downloadManagerError(String idFile, String url, String error) {
        // A page that can't be had is finished too, so the progress still reaches 100; its page
        // stays blank.
        if(filesDownloaded.contains(url)==false) {
            filesDownloaded.add(url);
            refreshProgress();
        }
    }


    public void release()
    {
        manager = null;

        DownloadManager.getInstance().cleanDownloadList();
        DownloadManager.getInstance().removeDelegate(this);
    }
}
