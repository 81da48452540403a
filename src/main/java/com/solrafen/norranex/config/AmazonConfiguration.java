package com.solrafen.norranex.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Where the app's uploaded files are stored on Amazon S3: the bucket and its region, as the app
 * configuration gives them.
 */
public class AmazonConfiguration {

    private String bucketName;
    private String region;

    /**
     * Reads "amazonBucketName" and "amazonRegion" from the root of the app configuration; an
     * absent key stays null.
     */
    public static AmazonConfiguration fromJson(JsonObject root) {
        AmazonConfiguration configuration = new AmazonConfiguration();
        configuration.bucketName = getString(root, "amazonBucketName");
        configuration.region = getString(root, "amazonRegion");
        return configuration;
    }

    private static String getString(JsonObject root, String key) {
        JsonElement element = root.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getRegion() {
        return region;
    }
}
