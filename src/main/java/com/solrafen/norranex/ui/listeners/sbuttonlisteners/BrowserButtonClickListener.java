/*
 * Opens the form named by controlId, optionally after a cookie consent step. execute stops if
 * there is no app module. If the button needs confirmation and cookies are not yet accepted, it
 * shows CookieConfirmationDialog. Accept stores true and opens the form; cancel stores false and
 * opens nothing. openForm builds a fresh SFormValue and pushes it with default navigation.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.utils.CookieConfirmationDialog;

public class BrowserButtonClickListener implements Executor {
	
	private final String controlId;
	private final BrowserButton browserButton;
	private final Context context;
	private SFormValue parentFormValue;
	private boolean isWrapped;

	public BrowserButtonClickListener(final String controlId, final BrowserButton browserButton, final Context context, SFormValue parentFormValue, boolean isWrapped) {
		this.controlId = controlId;
		this.browserButton = browserButton;
		this.context = context;
		this.parentFormValue = parentFormValue;
		this.isWrapped = isWrapped;
	}

	private void openForm(){
		SFormValue formValue = new SFormValue(controlId);
		// The datasource item is carried over only for a wrapped button whose parent form value
		// has one; otherwise the new form starts without it.
		if (isWrapped && parentFormValue != null && parentFormValue.getDatasourceItem() != null) {
			formValue.setDatasourceItem(parentFormValue.getDatasourceItem());
		}
		GlobalApplication.getInstance().getAppFormManager()
				.pushForm(controlId, formValue, NavigationAction.DEFAULT);
	}

	/**
	 * Does nothing when the app module is null, so the choice is then not remembered.
	 */
	private void setAcceptedCookies(boolean isAccepted){
		NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
		if (appModule != null) {
			appModule.getAppPrefsProvider().getAppPrefs().setAcceptedCookies(isAccepted);
		}
	}

	private void showCookieConsentDialog(){
		CookieConfirmationDialog.show(context, new CookieConfirmationDialog.Listener() {
			@Override
			public void onAccept() {
				setAcceptedCookies(true);
				openForm();
			}

			@Override
			public void onCancel() {
				setAcceptedCookies(false);
			}
		});
	}

	@Override
	public void execute() {
		NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
		if (appModule == null){
			return;
		}
		// Once acceptance is stored, later clicks skip the dialog and open the form directly.
		if (browserButton.isNeedCookieConfirmation() && !appModule.getAppPrefsProvider().getAppPrefs().isAcceptedCookies()){
			showCookieConsentDialog();
		} else {
			openForm();
		}
	}
}
