package com.solrafen.norranex.presentation.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Whether this app may read the content behind [uri], either by its own permissions or by a
 * grant that came with the intent that delivered it.
 */
fun Context.isReadUrlPermissionGranted(uri: Uri): Boolean =
    checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED
