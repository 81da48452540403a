package com.solrafen.norranex.utils;

import java.io.File;
import java.io.IOException;

/**
 * Directory helpers.
 */
public final class DirUtils {

    private DirUtils() {
    }

    /**
     * Creates the directory and any missing parents; an existing directory is left as it is.
     *
     * @throws IOException when it cannot be created, or a file is in the way
     */
    public static void createDirectory(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create directory " + dir.getAbsolutePath());
        }
    }
}
