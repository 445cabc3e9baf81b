package manage.downloadmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import manage.Utility;

/**
 * Image view that shows the image at a url, fetched through the DownloadManager.
 */
public class UIUrlImage extends ImageView implements DownloadResponseManager {

    private String url;
    /**
     * Posts go through a handler on the main looper, so callbacks from any thread update the view
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UIUrlImage(Context context, String url) {
        this(context, url, true);
    }

    /**
     * With load false nothing is fetched now; the image is loaded by a later setImageUrl.
     */
    public UIUrlImage(Context context, String url, boolean load) {
        super(context);
        this.url = url;
        if (load)
            setImageUrl(url);
    }

    /**
     * Clears the current image and fetches the new one; a late result for an older url is
     * dropped.
     */
    public void setImageUrl(String url) {
        this.url = url;
        // Clears first, so the previous url's image is never shown while the new one loads.
        setImageBitmap(null);
        DownloadManager.getInstance().pushDownload(url, url, this);
    }

    public void setImageScale(ImageView.ScaleType scaleType) {
        setScaleType(scaleType);
    }

    /**
     * Existing params are reused so the parent's own params subclass is kept; plain params are
     * made only when there are none yet.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams p = getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(width, height);
        } else {
            p.width = width;
            p.height = height;
        }
        setLayoutParams(p);
    }

    @Override
    public void downloadManagerCompleted(String tag, final String url, String filename) {
        // Decoding runs on the calling thread, before the post; a file that cannot be decoded
        // gives null and leaves the view empty.
        final Bitmap bitmap = BitmapFactory.decodeFile(filename);
        // The callback may come from a download thread, so the bitmap is set on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The url may have changed while the download ran; only a result for the current
                // url is shown.
                if (url.equals(UIUrlImage.this.url))
                    setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void downloadManagerError(String tag, String url, String error) {
        // Errors are only logged; the view stays cleared.
        Utility.Log("IMAGE DOWNLOAD ERROR " + url + " " + error);
    }

    @Override
    public void downloadManagerProgress(String tag, String url, int progress) {
    }
}
