package com.solrafen.norranex.application;

import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Font files kept in the "fonts" folder under the given directory, one file per font name.
 */
public class AndroidFontsDiskCache {

    private final File fontsDir;

    public AndroidFontsDiskCache(File dir) {
        this.fontsDir = new File(dir, "fonts");
    }

    private File fileFor(String fontName) {
        return new File(fontsDir, fontName.replaceAll("[^A-Za-z0-9._-]", "_") + ".ttf");
    }

    /**
     * @return the cached typeface, or null when the font is not on disk or cannot be read
     */
    public Typeface get(String fontName) {
        File file = fileFor(fontName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            Timber.e(e, "Broken font file %s", file);
            file.delete();
            return null;
        }
    }

    /**
     * Writes the font to a temporary file first, so a broken download never replaces a good file.
     */
    public void put(String fontName, InputStream data) throws IOException {
        if (!fontsDir.isDirectory() && !fontsDir.mkdirs()) {
            throw new IOException("Cannot create " + fontsDir);
        }
        File target = fileFor(fontName);
        File tmp = new File(fontsDir, target.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = data.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("Cannot store " + target);
        }
    }
}
