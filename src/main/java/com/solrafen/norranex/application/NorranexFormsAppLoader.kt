/*
 * Loads the Forms app configuration from a cached source and a server source. The sources are
 * tried in the order ConfigLoader sorts them by version. The first source that returns a non-empty
 * string is parsed, stored in the module and cached, and returned. An API error stops the search,
 * while any other failure is logged and the next source is tried. prepareLoading loads app info
 * after the base preparation and logs it.
 */
package com.solrafen.norranex.application

import com.google.common.collect.Lists
import com.google.gson.Gson
import com.solrafen.norranex.application.configloader.BranchedServerConfigProvider
import com.solrafen.norranex.application.configloader.CachedConfigProvider
import com.solrafen.norranex.application.configloader.ConfigLoader
import com.solrafen.norranex.application.configloader.ConfigProvider
import com.solrafen.norranex.config.Config
import com.solrafen.norranex.config.parsers.ConfigParser
import com.solrafen.norranex.network.exceptions.NorranexApiException
import com.solrafen.norranex.storage.StorageConfiguration
import org.apache.commons.lang3.StringUtils
import timber.log.Timber

class NorranexFormsAppLoader(appModule: NorranexFormsAppModule, private var appInfoLoader: NorranexFormsAppInfoLoader) : AppLoader(appModule) {

    private val cachedConfigSource: ConfigProvider
        get() = CachedConfigProvider(configCache)

    private val serverConfigSource: ConfigProvider
        get() {
            val info = (appModule as NorranexFormsAppModule).userCredentialsProvider.userInfo
            val request = appLoadRequest
            val branch = request.branch
            // The server source is keyed by the request's app id and branch, the module's version
            // name and the logged-in user's info.
            return BranchedServerConfigProvider(requestor, request.appId, (appModule as NorranexFormsAppModule).versionName, info, branch)
        }

    val availableConfigSources: List<ConfigProvider>
        get() = Lists.newArrayList(
                cachedConfigSource,
                serverConfigSource
        )

    override fun createCrashReportDataMaker(): CrashReportDataMaker {
        return NorranexFormsCrashReportDataMaker()
    }

    override fun createFontsProvider(): FontsProvider {
        return NetworkFontProvider(LruFontMemCache(),
                AndroidFontsDiskCache(applicationContext.filesDir),
                (appModule as NorranexFormsAppModule).config.fontsUrl)
    }

    override fun createLocalizationsProvider(): LocalizationProvider {
        return ServerLocalizationProvider(appModule)
    }

    override fun getStorageConfiguration(): StorageConfiguration {
        return StorageConfiguration.Builder(applicationContext)
                .setAppKey(appKeyForCache)
                .build()
    }

    @Throws(Exception::class)
    override fun loadConfig(): Config {
        val availableSources = availableConfigSources
        if (availableSources.isEmpty()) {
            throw Exception("Can not load config")
        }

        val configLoader = ConfigLoader(availableSources)
        val sortedSources = configLoader.sourcesSortedByVersion

        for (source in sortedSources) {
            try {
                val version = source.version
                Timber.i("Loading config by ${source.javaClass.simpleName}Provider version: $version")
                val config = source.config
                if (StringUtils.isNotEmpty(config)) {
                    val parserConfig = ConfigParser.parse(config)
                    (appModule as NorranexFormsAppModule).config = parserConfig
                    // The raw string is cached, not the parsed object, together with the source
                    // version and the forceUpdate flag.
                    configCache.store(config, version, parserConfig.forceUpdate)
                    Timber.i("${parserConfig.appDbId}:${parserConfig.appState} : Config loaded by: ${source.javaClass.simpleName} Provider version:$version Config version:${parserConfig.appVersion}")
                    return parserConfig
                } else {
                    Timber.e("Cant load config by ${source.javaClass.simpleName}Provider version:$version")
                }

            } catch (e: NorranexApiException) {
                Timber.e(e)
                throw e
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
        // Reached when every source returned an empty string or failed with a non-API exception.
        throw Exception("Config is null")
    }

    override fun prepareLoading() {
        super.prepareLoading()
        appInfoLoader.loadAppInfo()
        // The module's appInfo is null if no info was loaded; the log then shows "null".
        val appInfo: NorranexFormsAppInfo? = (appModule as NorranexFormsAppModule).appInfo as NorranexFormsAppInfo?
        Timber.d("AppInfo: ${if (appInfo == null) "null" else Gson().toJson(appInfo)}")
    }
}
