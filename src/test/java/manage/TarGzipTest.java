/*
 * Builds a small zip in a JUnit temporary folder, with one file at the root and one under a
 * directory entry, then unpacks it with TarGzip.unpackZip and reads both files back to compare
 * their text.
 */
package manage;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

public class TarGzipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksFilesAndFolders() throws Exception {
        File zip = tmp.newFile("app.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>home</p>".getBytes(StandardCharsets.UTF_8));
            // A directory entry, ending in a slash and with no bytes, comes before the file inside
            // it, so the unpacker meets both folder and file entries.
            out.putNextEntry(new ZipEntry("css/"));
            out.putNextEntry(new ZipEntry("css/app.css"));
            out.write("p{}".getBytes(StandardCharsets.UTF_8));
        }
        File dest = tmp.newFolder("app");
        TarGzip.unpackZip(zip.getPath(), dest.getPath());
        assertEquals("<p>home</p>", FileUtils.readFileToString(new File(dest, "index.html"), StandardCharsets.UTF_8));
        assertEquals("p{}", FileUtils.readFileToString(new File(dest, "css/app.css"), StandardCharsets.UTF_8));
    }
}
