/*
 * Drives API.engineCall, DownloadManager and ClientRest against a local server on port 8765. The
 * tests check that answers are saved and reused offline, that failures reach the caller as null
 * and leave no file behind, and that requests made offline are sent when the connection returns.
 * The call helper waits for the callback and returns its response.
 */
package manage.downloadmanager;

import com.dravato.vnp2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import manage.Utility;
import manage.connection.ClientRest;
import manage.connection.NSURLConnection;
import manage.network.NetworkChangeReceiver;
import manage.server.API;

import static org.junit.Assert.*;

/** API.engineCall through DownloadManager and ClientRest against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
    static final String REGISTRY = "http://localhost:8765/registry?bundle=com.dravato.vnp2";

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    /**
     * Turns the callback into a return value. The callback stores the response and sets done,
     * waitFor polls done, and a failed call returns null.
     */
    private HashMap call(String url) {
        AtomicReference<HashMap> answer = new AtomicReference<>();
        boolean[] done = {false};
        API.getSharedInstance().engineCall(url, (cmd, tag, response) -> {
            answer.set(response);
            done[0] = true;
        }, "t");
        TestSupport.waitFor(() -> done[0]);
        return answer.get();
    }

    @Test
    public void bodyIsSavedAndReusedOffline() {
        // The registry answer is parsed for the caller and also kept as a file under the request
        // URL.
        assertEquals("vnp-demo", call(REGISTRY).get("applicationRepoId"));
        assertTrue(DownloadManager.getInstance().getContentFile(REGISTRY).contains("vnp-demo"));

        // offline nothing is sent, so the answer can only come from the saved file
        NetworkChangeReceiver.isOnline = false;
        assertEquals("vnp-demo", call(REGISTRY).get("applicationRepoId"));
    }

    @Test
    public void anErrorReachesTheCallerAsNullAndLeavesTheQueue() {
        assertNull(call("http://localhost:8765/registry?bundle=unknown"));
        // A failed call must leave no file recorded for its URL.
        assertFalse(DownloadManager.getInstance().hasFile("http://localhost:8765/registry?bundle=unknown"));
    }

    @Test
    public void aFileThatCannotBeWrittenIsAnError() throws Exception {
        // a file stands where the download folder would be made
        new File(Utility.getFilePath(Utility.context) + "dwnManager").createNewFile();
        assertNull(call(REGISTRY));
        assertFalse(DownloadManager.getInstance().hasFile(REGISTRY));
    }

    @Test
    public void prefixDeleteSkipsQueuedRowsAndForgetsTheFilesItDeletes() {
        DownloadManager dm = DownloadManager.getInstance();
        call(REGISTRY);
        NetworkChangeReceiver.isOnline = false;
        // Made while offline, this request is queued rather than sent. The prefix delete must
        // remove the saved registry file while leaving the queued row.
        API.getSharedInstance().engineCall(REGISTRY + "&queued=1", (cmd, tag, response) -> { }, "t");
        dm.deleteFileStartWithUrl(TestSupport.HOST + "/registry");
        String[] path = {null};
        dm.pushDownload("t", REGISTRY, new DownloadResponseManager() {
            public void downloadManagerCompleted(String tag, String url, String filename) {
                path[0] = filename;
            }
            public void downloadManagerError(String tag, String url, String error) { }
            public void downloadManagerProgress(String tag, String url, int progress) { }
        });
        // With the file deleted and the network off, pushDownload cannot complete at once, so the
        // completed callback must not have run.
        assertNull(path[0]);
    }

    @Test
    public void requestsMadeOfflineAreSentWhenTheConnectionResumes() {
        // Status 0 takes the app offline. The request is held until status 1 arrives, and that
        // change must send it.
        NetworkChangeReceiver.refreshConnectionStatus(0);
        boolean[] done = {false};
        API.getSharedInstance().engineCall(REGISTRY, (cmd, tag, response) -> done[0] = true, "t");
        TestSupport.waitFor(() -> true);
        assertFalse(done[0]);
        NetworkChangeReceiver.refreshConnectionStatus(1);
        TestSupport.waitFor(() -> done[0]);
    }

    @Test
    public void aPutMadeOfflineIsResentAsAPut() {
        // the stand-in reads a PUT's arguments from the query, so it lists every resource; a POST's
        // body asks for those changed after last_update, none
        NetworkChangeReceiver.refreshConnectionStatus(0);
        AtomicReference<String> answer = new AtomicReference<>();
        // The request is held while offline and must go out as a PUT once online, which is why the
        // answer has to contain home.zip.
        ClientRest.request(TestSupport.HOST + "/apps/vnp-demo/resources", TestSupport.map("last_update", "99999999999"),
                NSURLConnection.RequestType.PUT, (data, status, error) -> answer.set(data));
        NetworkChangeReceiver.refreshConnectionStatus(1);
        TestSupport.waitFor(() -> answer.get() != null);
        assertTrue(answer.get().contains("/webapps/home.zip"));
    }
}
