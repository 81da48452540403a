/*
 * Pairs a navigation action with the bundle of data that travels with it.
 */
package com.solrafen.norranex.groupcontrol.ui

import android.os.Bundle
import com.solrafen.norranex.navigation.NavigationAction

data class ScreenResult(val resultAction: NavigationAction, val bundle: Bundle)
