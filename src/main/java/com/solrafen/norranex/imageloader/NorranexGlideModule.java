package com.solrafen.norranex.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide configuration. Glide's annotation processor (com.github.bumptech.glide:compiler)
 * generates GlideRequests from it and registers the factory that makes Glide.with(..) return
 * GlideRequests, which GlideApp relies on.
 */
@GlideModule
public final class NorranexGlideModule extends AppGlideModule {

    /**
     * All libraries in use register through annotations; the manifest is not searched for Glide
     * v3 modules.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * A Photo loads as its thumbnail, or as its url when it has none, through Glide's loaders for
     * strings (local paths and remote urls).
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(Photo.class, InputStream.class, new ModelLoaderFactory<Photo, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<Photo, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                final ModelLoader<String, InputStream> strings = multiFactory.build(String.class, InputStream.class);
                return new ModelLoader<Photo, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull Photo photo, int width, int height, @NonNull Options options) {
                        String source = photo.getThumbnail() != null ? photo.getThumbnail() : photo.getUrl();
                        return strings.buildLoadData(source, width, height, options);
                    }

                    @Override
                    public boolean handles(@NonNull Photo photo) {
                        return photo.getThumbnail() != null || photo.getUrl() != null;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
