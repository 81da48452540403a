package com.solrafen.norranex.application

import android.content.Context
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.network.NewNorranexRequestor
import com.solrafen.norranex.network.commands.GetAppInfoCommand
import timber.log.Timber

/**
 * Loads the app info from the server and keeps the last one received per app key, which is
 * served when the server cannot be asked.
 */
abstract class AbstractAppInfoLoader {

    protected abstract val requestor: NewNorranexRequestor

    /**
     * Key of the cached info; one entry per key.
     */
    protected abstract val appKey: String

    protected abstract fun createAppInfoCommand(): GetAppInfoCommand

    protected abstract fun fromJson(appInfoString: String): AppInfo?

    protected abstract fun toJson(info: AppInfo): String

    /**
     * Asks the server on every read. Null when neither the server nor the cache has an info.
     */
    val appInfo: AppInfo?
        get() {
            try {
                val response = requestor.getAppInfo(createAppInfoCommand())
                val info = if (response.isNullOrEmpty()) null else fromJson(response)
                if (info != null) {
                    cache().edit().putString(appKey, toJson(info)).apply()
                    return info
                }
            } catch (e: Exception) {
                Timber.e(e, "App info not loaded, using the cached one")
            }
            val cached = cache().getString(appKey, null) ?: return null
            return try {
                fromJson(cached)
            } catch (e: Exception) {
                Timber.e(e, "Cached app info cannot be read")
                null
            }
        }

    private fun cache() = GlobalApplication.getInstance().appContext
            .getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val CACHE_NAME = "app_info_cache"
    }
}
