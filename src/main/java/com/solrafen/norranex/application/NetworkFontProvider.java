package com.solrafen.norranex.application;

import android.graphics.Typeface;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * The app's fonts, downloaded from the config's fontsUrl (one file per font, fontsUrl + name +
 * ".ttf") and kept in memory and on disk. A font that is not cached yet is fetched in the
 * background, so the call that asks for it gets the next candidate and later calls get the font.
 */
public class NetworkFontProvider implements FontsProvider {

    private final LruFontMemCache memCache;
    private final AndroidFontsDiskCache diskCache;
    private final String fontsUrl;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private final Set<String> requested = Collections.synchronizedSet(new HashSet<String>());

    public NetworkFontProvider(LruFontMemCache memCache, AndroidFontsDiskCache diskCache, String fontsUrl) {
        this.memCache = memCache;
        this.diskCache = diskCache;
        this.fontsUrl = fontsUrl;
    }

    @Override
    public Typeface getTypeFaceOneOf(String... fonts) {
        if (fonts == null) {
            return null;
        }
        for (String font : fonts) {
            if (font == null || font.isEmpty()) {
                continue;
            }
            Typeface typeface = getTypeFace(font);
            if (typeface != null) {
                return typeface;
            }
        }
        return null;
    }

    private Typeface getTypeFace(String font) {
        Typeface typeface = memCache.get(font);
        if (typeface != null) {
            return typeface;
        }
        typeface = diskCache.get(font);
        if (typeface != null) {
            memCache.put(font, typeface);
            return typeface;
        }
        download(font);
        return null;
    }

    /**
     * Each font is requested at most once per provider, also when its download fails.
     */
    private void download(final String font) {
        if (fontsUrl == null || fontsUrl.isEmpty() || !requested.add(font)) {
            return;
        }
        final String url = (fontsUrl.endsWith("/") ? fontsUrl : fontsUrl + "/") + font + ".ttf";
        downloader.execute(() -> {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = httpClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Timber.w("Font %s not loaded: HTTP %d", font, response.code());
                    return;
                }
                diskCache.put(font, body.byteStream());
            } catch (Exception e) {
                Timber.e(e, "Font %s not loaded", font);
            }
        });
    }
}
