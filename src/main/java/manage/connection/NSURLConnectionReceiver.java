/*
 * Callback contract a request owner implements to receive start, progress, payload, failure and
 * finish events.
 */
package manage.connection;

abstract public class NSURLConnectionReceiver {
    public abstract void onStart();

    public abstract void onProgress(int progress);

    public abstract void onSuccess(byte[] data);

    public abstract void onFailure(int code, String error);

    public abstract void onFinish();
}
