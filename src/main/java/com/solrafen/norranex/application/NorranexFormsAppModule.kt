/*
 * Configures the Forms app: its id comes from the load request, and its credentials and
 * presentation helpers are fixed default types. Push token registration is tied to the config and
 * the stored user. Missing app info counts as trial-and-expired, and any login change asks for a
 * reload.
 */
package com.solrafen.norranex.application

import android.content.Context
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.network.NewNorranexRequestor

class NorranexFormsAppModule(
        applicationContext: Context,
        requestor: NewNorranexRequestor,
        appLoadRequest: AppLoadRequest
) : AbstractAppModule(applicationContext, requestor, appLoadRequest) {
    override fun getAppId(): Long = appLoadRequest.appId

    /**
     * With no app info this returns true, so the app is treated as expired until info is loaded.
     */
    override fun isTrialAndExpired(): Boolean = (appInfo as NorranexFormsAppInfo?)?.isExpired ?: true

    val versionName: String
        get() = "1.0.0"

    override fun createCredentialsProvider(): UserCredentialsProvider {
        return NorranexFormsUserCredentialsProvider()
    }

    override fun getActionBarPresenter(): ActionBarPresenter = DefaultActionBarPresenter()

    override fun getProcessorUrlProvider(): ProcessorUrlProvider = DefaultProcessorUrlProvider()

    /**
     * The token is registered for the loaded config's app and state and the stored user's id.
     */
    override fun getNotificationSupport(): NotificationSupport = object : NotificationSupport {
        // Stays null until a config has been loaded.
        override fun getAppToTriggerDeliveryToken(): String? = config?.appId

        override fun getUserToTriggerDeliveryToken(): String = userCredentialsProvider.userInfo.id.toString()

        override fun getAppStateToTriggerDeliveryToken(): String? = config?.appState
    }

    override fun shouldReloadAfterLoginChange(userInfo: UserLoginInfo): Boolean {
        // Every login change triggers a reload, whatever the user info.
        return true
    }
}
