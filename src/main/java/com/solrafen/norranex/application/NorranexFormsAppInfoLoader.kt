/*
 * Loads and caches app info for the current user and app through the inherited loader. This class
 * supplies the requestor, the command and a cache key made from the user and app ids. It also
 * supplies Gson conversion, and loadAppInfo publishes the result to the module.
 */
package com.solrafen.norranex.application

import com.google.gson.GsonBuilder
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.network.NewNorranexRequestor
import com.solrafen.norranex.network.commands.GetAppInfoCommand

class NorranexFormsAppInfoLoader(private val appModule: NorranexFormsAppModule) : AbstractAppInfoLoader() {

    protected val userInfo: UserLoginInfo
        get() = appModule.userCredentialsProvider.userInfo

    override val requestor: NewNorranexRequestor
        get() = appModule.requestor

    /**
     * Example: user id 42 and app id 7 give the key "42_7".
     */
    override val appKey: String
        get() = "${userInfo.id}_${appModule.appId}"

    override fun createAppInfoCommand(): GetAppInfoCommand {
        return NorranexFormsAppInfoCommand(appModule.appId, userInfo.id).build()
    }

    override fun fromJson(appInfoString: String): NorranexFormsAppInfo? {
        return GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .serializeNulls()
                .create()
                .fromJson(appInfoString, NorranexFormsAppInfo::class.java)
    }

    fun loadAppInfo() {
        // Copies the inherited appInfo value into the module, where isTrialAndExpired and
        // prepareLoading read it.
        appModule.appInfo = appInfo
    }

    override fun toJson(info: AppInfo): String {
        return toJson(info as NorranexFormsAppInfo)
    }

    protected fun toJson(appInfo: NorranexFormsAppInfo): String {
        return GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .create()
                .toJson(appInfo)
    }
}
