/*
 * Base class for page downloaders. A subclass fetches a page from a URL, says whether files are
 * encrypted and decrypts them. It hands each finished file, with its page number, to the IReceiver
 * given at construction.
 */
package com.artifex.mupdfdemo;

import java.io.File;
import java.net.URL;

public abstract class AbstractDownloader {
    protected IReceiver receiver;

    public AbstractDownloader(IReceiver receiver) {
        this.receiver = receiver;
    }

    public IReceiver getReceiver() {
        return receiver;
    }

    public abstract boolean isEncrypt();

    public abstract byte[] decryptFile(File file);

    public abstract String getDownloadLabel(int pageNumber);

    public abstract void startDownloadPage(URL url, int pageNumber);

    public interface IReceiver {
        void onDownloadCompleted(File file, int pageNumber);
    }
}
