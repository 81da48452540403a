package com.solrafen.norranex.imageloader;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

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
}
