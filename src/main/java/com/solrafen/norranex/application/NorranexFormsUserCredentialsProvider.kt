/*
 * Supplies the fixed settings key under which the inherited provider stores the Forms user's
 * credentials.
 */
package com.solrafen.norranex.application

class NorranexFormsUserCredentialsProvider : AbstractSettingsUserCredentialsProvider() {

    override fun getUserInfoKey(): String {
        return "norranex_forms_user_cred"
    }

    companion object
}
