/*
 * A preference row for updating the user profile: each constructor calls update, which sets the
 * localized title and enables the row only when the global user info is not the EMPTY_USER
 * constant. SettingsFragment calls update again whenever login state may have changed.
 */
package com.solrafen.norranex.ui.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.utils.Utils;

public class UpdateProfilePreference extends Preference {

    public UpdateProfilePreference(final Context context) {
        super(context);
        initPreference();
    }

    public UpdateProfilePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public UpdateProfilePreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreference();
    }

    private void initPreference() {
        update();
    }

    public void update() {
        // The title is set again on every refresh, not only at construction.
        setTitle(Utils.getLocalString("settingsUpdateProfileButton"));
        UserLoginInfo loginInfo = GlobalApplication.getInstance().getUserInfo();
        setEnabled(loginInfo != UserLoginInfo.EMPTY_USER);
    }


}
