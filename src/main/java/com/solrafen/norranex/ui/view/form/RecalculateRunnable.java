/*
 * Runs once recalculation on submit has finished: it asks the presenter to update its value and
 * then decides whether to submit. If a submission is already in progress, it stops. When
 * registration is enforced, a subscription is purchased, no user is logged in and the form is not
 * a login control, it asks the login listener instead. Otherwise the form is validated and errors
 * are shown. A valid form with an OAuth data source is verified over the network first, and either
 * submits or starts OAuth. Without an OAuth data source or a network connection, it submits
 * directly.
 */
package com.solrafen.norranex.ui.view.form;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.iap.PurchaseConfig;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.OAuthHelper;
import com.solrafen.norranex.ui.validation.ValidationResult;
import com.solrafen.norranex.utils.Utils;

import java.util.List;

import timber.log.Timber;

class RecalculateRunnable implements Runnable {

    final FormPresenterBase presenter;
    /**
     * Form actions are passed unchanged to startSubmit or startOAuth.
     */
    final List formAction;

    RecalculateRunnable(FormPresenterBase presenter, List formAction) {
        this.presenter = presenter;
        this.formAction = formAction;
    }

    @Override
    public void run() {
        Timber.d("Recalculate on submit finished");
        presenter.updateValue(new Runnable() {
            @Override
            public void run() {
                // Checked inside the update callback, so a submission that started while the value
                // was updating blocks a second one.
                if (presenter.formSubmissionInProgress) {
                    return;
                }

                PurchaseConfig purchaseConfig =  GlobalApplication.getInstance().getAppConfig().getPurchaseConfig();
                if(!(presenter.getControl() instanceof LoginControl) && purchaseConfig != null
                        && purchaseConfig.isEnforceRegistration()
                        && PurchaseHelper.isSubscriptionPurchased()
                        && GlobalApplication.getInstance().getUserInfo()
                        .equals(UserLoginInfo.EMPTY_USER)) {
                    if(presenter.needLoginListener != null)
                        presenter.needLoginListener.needLogin();
                }else {
                    ValidationResult result = presenter.formValidate();

                    // status 0 means the form passed validation
                    if (result.getStatus() == 0) {
                        final Integer oAuthDatasourceId = OAuthHelper.getOAuthDatasourceId(presenter.control);
                        boolean needLogin = oAuthDatasourceId != null;
                        // With an OAuth data source but no network, verification is skipped and
                        // the submit starts at once.
                        if (needLogin && Utils.isNetworkConnected()) {
                            // The progress indicator is shown for the verify call and hidden again
                            // in both callbacks.
                            presenter.formViewLayout.setProgressIndicator(true);

                            NewNorranexRequestor.getSharedInstance().verifyOAuth(oAuthDatasourceId,
                                    new AsyncHandler<String>() {

                                        @Override
                                        public void onError(Exception e) {
                                            presenter.formViewLayout.setProgressIndicator(false);
                                            presenter.showTooltip(Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error"));
                                        }

                                        @Override
                                        public void onSuccess(String value) {
                                            presenter.formViewLayout.setProgressIndicator(false);
                                            // Only the exact string "True" submits; any other
                                            // reply, such as "true" or "False", starts the OAuth
                                            // flow.
                                            if (value.equals("True")) {
                                                presenter.startSubmit(formAction);
                                            } else {
                                                presenter.startOAuth(oAuthDatasourceId, formAction);
                                            }

                                        }

                                    });
                        } else {
                            presenter.startSubmit(formAction);
                        }
                    } else {
                        presenter.showValidationError(result);
                    }
                }
            }
        });
    }
}
