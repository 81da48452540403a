/*
 * Builds a Forms app loader in which one app module, made from the arguments, is shared by the
 * info loader and the loader; a null argument throws NullPointerException at the !! checks.
 */
package com.solrafen.norranex.application

import android.content.Context
import com.solrafen.norranex.network.NewNorranexRequestor

class AppLoaderFactoryImpl {
    fun create(context: Context?, requestor: NewNorranexRequestor?,
                      request: AppLoadRequest?): AppLoader {
        val appModule = NorranexFormsAppModule(context!!, requestor!!, request!!)
        val appInfoLoader = NorranexFormsAppInfoLoader(appModule)
        return NorranexFormsAppLoader(appModule, appInfoLoader)
    }
}
