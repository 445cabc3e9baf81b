package manage;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded archives (apps and templates come as zip files).
 */
public class TarGzip {

    /**
     * Files already at the same paths are overwritten.
     */
    public static void unpackZip(String zipPath, String destDir) throws IOException {
        unZip(new File(zipPath), new File(destDir));
    }

    public static void unZip(File src, File destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(src))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Each entry goes to its path under destDir; copyToFile creates missing parent
                // folders, so zips without directory entries unpack too.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory())
                    file.mkdirs();
                else
                    // copyToFile leaves the zip stream open for the next entry
                    FileUtils.copyToFile(zip, file);
            }
        }
    }

}
