package com.welnerio.others;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file into another, as one entry named after the source file.
 */
final class CompressUtil {

    /**
     * @return 0 on success, 1 when the source file is missing, 2 when reading or writing fails
     */
    static int compress(String srcPath, String destPath) {
        File src = new File(srcPath);
        // A directory or a missing path returns 1 before the destination is opened, so no empty
        // archive is created.
        if (!src.isFile()) {
            return 1;
        }
        // The streams close in reverse order; closing the zip stream finishes the archive after
        // the entry has been closed.
        try (InputStream in = new FileInputStream(src);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destPath))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
            return 0;
        } catch (IOException e) {
            DriveManager.log("CompressUtil：" + e.getMessage());
            return 2;
        }
    }
}
