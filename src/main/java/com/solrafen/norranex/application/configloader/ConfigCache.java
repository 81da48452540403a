package com.solrafen.norranex.application.configloader;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Keeps the last loaded config of one app on disk, in a directory of its own: the JSON in
 * "config.json" and its version in "config.version" ("<number> <forceUpdate>").
 */
public class ConfigCache {

    private static final String CONFIG_FILE = "config.json";
    private static final String VERSION_FILE = "config.version";

    private final File dir;

    public ConfigCache(File dir) {
        this.dir = dir;
    }

    /**
     * Stores the config with its version; a null version is stored as -1, which any known server
     * version beats. The version is written last, so a half-written cache has no version and is
     * never preferred.
     */
    public synchronized void store(String config, ConfigVersion version, boolean forceUpdate) {
        long value = version == null ? -1L : version.getValue();
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File versionFile = new File(dir, VERSION_FILE);
            versionFile.delete();
            FileUtils.writeStringToFile(new File(dir, CONFIG_FILE), config, StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(versionFile, value + " " + forceUpdate, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.e(e, "Config not cached");
        }
    }

    /**
     * Forgets the cached config, so that the next start loads it from the server.
     */
    public synchronized void clear() {
        FileUtils.deleteQuietly(new File(dir, VERSION_FILE));
        FileUtils.deleteQuietly(new File(dir, CONFIG_FILE));
    }

    /**
     * @return the cached config, or null when there is none
     */
    public synchronized String getConfig() {
        if (getVersion() == null) {
            return null;
        }
        try {
            return FileUtils.readFileToString(new File(dir, CONFIG_FILE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.e(e, "Cached config cannot be read");
            return null;
        }
    }

    /**
     * @return the version of the cached config, or null when nothing is cached
     */
    public synchronized ConfigVersion getVersion() {
        File versionFile = new File(dir, VERSION_FILE);
        if (!versionFile.isFile()) {
            return null;
        }
        try {
            String[] parts = FileUtils.readFileToString(versionFile, StandardCharsets.UTF_8).trim().split(" ");
            return new ConfigVersion(Long.parseLong(parts[0]), parts.length > 1 && Boolean.parseBoolean(parts[1]));
        } catch (IOException | NumberFormatException e) {
            Timber.e(e, "Cached config version cannot be read");
            return null;
        }
    }
}
