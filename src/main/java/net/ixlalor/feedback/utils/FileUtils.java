package net.ixlalor.feedback.utils;

import java.io.File;

public class FileUtils {

    /**
     * A null path means there is no file, and nothing is deleted.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
