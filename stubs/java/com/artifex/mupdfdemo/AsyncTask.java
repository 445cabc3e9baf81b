package com.artifex.mupdfdemo;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the MuPDF viewer class of the same name: execute runs doInBackground on a new
 * thread, then onPostExecute with its result on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        new Thread(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        }).start();
    }
}
