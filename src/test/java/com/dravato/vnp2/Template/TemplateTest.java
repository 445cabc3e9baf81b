/*
 * Tests TemplateManager. refreshTemplate takes rows of id, url and default flag, downloads each
 * zip from HOST, unpacks it into templatePathDir(id) and records it, and getTemplate resolves
 * unknown ids to the default template's folder. Filling is checked through loadInfo, which puts
 * map values into the page and turns resource_ keys that name a downloaded resource into local
 * file paths. setUp drops the manager's static instance after TestSupport.start, so each test gets
 * a new manager over the reset database.
 */
package com.dravato.vnp2.Template;

import com.dravato.vnp2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import manage.Database;
import manage.downloadmanager.DownloadManager;
import manage.server.ResourceData;

import static org.junit.Assert.*;

/** Templates downloaded from the server stand-in, unpacked, and filled. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    TemplateManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // TemplateManager is not among the classes TestSupport.start clears, so its singleton is
        // dropped here by reflection.
        TestSupport.set(TemplateManager.class, "instance", null);
        manager = TemplateManager.getSharedInstance();
    }

    /**
     * Takes flat id, url, default triples; refresh("a", u, true) makes one row. A length that is
     * not a multiple of three would read past the array.
     */
    private void refresh(Object... idUrlDefault) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < idUrlDefault.length; i += 3)
            list.add(new HashMap<>(TestSupport.map("id", idUrlDefault[i], "url", idUrlDefault[i + 1], "default", idUrlDefault[i + 2])));
        manager.refreshTemplate(list);
    }

    @Test
    public void templatesAreUnpackedAndAnUnknownOneFallsBackToTheDefault() {
        // basic is the default and news is not.
        refresh("basic", TestSupport.HOST + "/templates/basic.zip", true, "news", TestSupport.HOST + "/templates/news.zip", false);
        TestSupport.waitFor(() -> new File(manager.templatePathDir("basic"), "index.html").exists() && new File(manager.templatePathDir("news"), "index.html").exists());
        // the rows are written once the files are in place
        TestSupport.waitFor(() -> manager.getTemplate("sport").getBasePath().equals(manager.templatePathDir("basic")));
        // news puts the title into an h2.
        assertTrue(manager.getTemplate("news").loadInfo(new HashMap<>(TestSupport.map("title", "Rain"))).contains("<h2>Rain</h2>"));

        Template fallback = manager.getTemplate("sport");
        assertEquals(manager.templatePathDir("basic"), fallback.getBasePath());
        String logo = TestSupport.HOST + "/images/logo.png";
        // Registering the resource starts its download, which is awaited before filling.
        ResourceData.getSharedInstance().addResource("logo", logo, 1);
        TestSupport.waitFor(() -> DownloadManager.getInstance().fileIsDownloaded(logo));
        HashMap<String, String> info = new HashMap<>(TestSupport.map("template", "sport", "title", "Goal", "resource_logo", "logo"));
        String html = fallback.loadInfo(info);
        assertTrue(html.contains("<h1>Goal</h1>"));
        assertTrue(html.contains("src=\"file://" + DownloadManager.getInstance().getFilePath(logo) + "\""));
        // A placeholder with no value in the map stays in the output as written.
        assertTrue(html.contains("${body}"));

        info.put("resource_logo", "missing.png");
        // A name that is not a registered resource is written into src unchanged.
        assertTrue(fallback.loadInfo(info).contains("src=\"missing.png\""));
    }

    @Test
    public void stringDefaultsAreReadAndATemplateThatFailsToUnpackIsNotInstalled() {
        // no template yet: the fallback has no index.html and fills to nothing
        assertEquals("", manager.getTemplate("sport").loadInfo(new HashMap<>(TestSupport.map("title", "Goal"))));
        // The defaults are strings here, and "true" counts as the default just as the boolean did.
        // "1" below is also taken as true.
        refresh("basic", TestSupport.HOST + "/templates/basic.zip", "true", "news", TestSupport.HOST + "/templates/news.zip", "false");
        TestSupport.waitFor(() -> new File(manager.templatePathDir("news"), "index.html").exists() && manager.getTemplate("sport").getBasePath().equals(manager.templatePathDir("basic")));

        // news comes again, now as the default, and its archive is gone when its download completes
        refresh("news", TestSupport.HOST + "/templates/none.zip", "1");
        // Reports none.zip's download as complete directly. The test then expects news to resolve
        // to basic's folder, so news ends up not installed.
        manager.downloadManagerCompleted("0", TestSupport.HOST + "/templates/none.zip", manager.templatePathDir("none.zip"));
        TestSupport.waitFor(() -> manager.getTemplate("news").getBasePath().equals(manager.templatePathDir("basic")));
    }

    @Test
    public void aTemplateIdOutsideTheTemplateFolderIsRefused() {
        // The id climbs out of the template folder through ../.
        refresh("../apps", TestSupport.HOST + "/templates/basic.zip", true);
        // Waits for the zip download, so the refusal is checked after the manager has had the
        // file.
        TestSupport.waitFor(() -> DownloadManager.getInstance().fileIsDownloaded(TestSupport.HOST + "/templates/basic.zip"));
        // No template row is written for the refused id.
        assertEquals(0, Database.getInstance().mysql_query("SELECT name FROM templates").getCount());
        assertFalse(new File(manager.templatePathDir("../apps"), "index.html").exists());
        assertFalse(manager.templateExists("../apps"));
    }
}
