/*
 * Analytics event for a forgot-password click that can carry the entered email as an attribute.
 */
package com.solrafen.norranex.logger.event

import com.solrafen.norranex.logger.KitEvent

class ClickForgotPasswordEvent : KitEvent("click_forgot_password") {
    fun putEmail(email: String) {
        putAttribute("email", email)
    }
}
