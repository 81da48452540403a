/*
 * Holds small Activity helpers: one sends the user back to StartActivity when the application
 * config is missing, the other shows a warning dialog about a missing connection.
 */
package com.solrafen.norranex.utils.ActivityUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.presentation.StartActivity;

import timber.log.Timber;

public abstract class ActivityUtils {
	/**
	 * Returns true when the config is null, after finishing this activity and starting
	 * StartActivity with CLEAR_TOP and NEW_TASK, so callers should stop their own setup on true;
	 * otherwise returns false with no side effects.
	 */
	public static boolean checkConfigAndGoodbye(Activity a){
		if (GlobalApplication.getInstance().getAppConfig() == null){
			Timber.e("Config is null. Goodbye");
			
			Intent intent = new Intent(a, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			a.finish();
			a.startActivity(intent);

			return true;
		}
		return false;
	}
	
	public static void showNoConnectionAlert(Context c) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(c);
	    
	    builder.setTitle(R.string.warning);
	    builder.setMessage(R.string.no_connection);
	    // A null listener means the OK button only dismisses the dialog.
	    builder.setPositiveButton(android.R.string.ok, null);
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
}
