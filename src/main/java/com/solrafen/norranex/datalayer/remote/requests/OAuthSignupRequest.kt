/*
 * Builds the oAuthSignup request, whose reply is read as UserLoginResponse. The Builder receives
 * the provider token, the provider, an app id and a device id as non-null constructor arguments.
 * build puts the endpoint on the request and then copies each of the four values into params under
 * fixed keys.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder
import com.solrafen.norranex.network.responses.UserLoginResponse

class OAuthSignupRequest : BaseApiRequest<UserLoginResponse>() {
    /**
     * Each provider carries the exact text sent as oAuthProvider, so the names of the enum
     * constants themselves are never sent.
     */
    enum class ProviderType(val nameStr: String) {
        GOOGLE("Google"),
        FACEBOOK("Facebook")
    }

    override fun getCommand(): String = "oAuthSignup"

    class Builder(
        private val apiEndpoint: String,
        private val token: String,
        private val providerType: ProviderType,
        private val appId: String,
        private val deviceId: String
    ) :
        RequestBuilder<OAuthSignupRequest>() {

        override fun createNewCommand(): OAuthSignupRequest {
            return OAuthSignupRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        override fun build(): OAuthSignupRequest {
            val command = super.build()
            command.apiEndpoint = apiEndpoint

            val params = command.params
            params.put("oAuthToken", token)
            params.put("oAuthProvider", providerType.nameStr)
            params.put("appId", appId)
            params.put("deviceId", deviceId)

            return command
        }
    }

    override fun getResponseType(): Class<UserLoginResponse> = UserLoginResponse::class.java
}
