/*
 * A preference row showing login state: every constructor calls update, which reads the global
 * user info and, for the EMPTY_USER constant, shows the not-registered text with a login title,
 * otherwise the user's name with a logout title.
 */
package com.solrafen.norranex.ui.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.utils.Utils;

public class UserInfoPreference extends Preference {

    public UserInfoPreference(final Context context) {
        super(context);
        initPreference();
    }

    public UserInfoPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public UserInfoPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreference();
    }

    private void initPreference() {
        update();
    }

    public void update() {
        UserLoginInfo loginInfo = GlobalApplication.getInstance().getUserInfo();
        String localStringKey;

        // Summary and title key are chosen together so the title always names the action that a
        // click in SettingsFragment performs.
        if (loginInfo == UserLoginInfo.EMPTY_USER) {
            setSummary(Utils.getLocalString("loginNotRegisteredText"));
            localStringKey = "loginButton";

        } else {
            // The summary is the localized placeholder label, then ": ", then the name from the
            // login info.
            setSummary(Utils.getLocalString("userNamePlaceholder") + ": " + loginInfo.getName());
            localStringKey  = "logoutButton";
        }
        setTitle(Utils.getLocalString(localStringKey));
    }

}
