/*
 * Callbacks a caller implements to receive a queued download's progress, saved file path or error.
 */
package manage.downloadmanager;

public interface DownloadResponseManager {

	public void downloadManagerCompleted(String tag, String url, String filename);

	public void downloadManagerError(String tag, String url, String error);

	public void downloadManagerProgress(String tag, String url, int progress);
}
