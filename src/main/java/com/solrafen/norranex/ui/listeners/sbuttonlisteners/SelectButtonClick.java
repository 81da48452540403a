/*
 * Handles a select button by asking the parent form's formulas manager to recalculate the button's
 * select controls, showing a loading indicator meanwhile, then refreshing those controls. Controls
 * whose searchable value has search filters that are not ready are left out of the refresh. In
 * that case the user gets a single alert about missing information.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrafen.norranex.config.controls.SelectButton;
import com.solrafen.norranex.config.values.SSearchableValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewProgressWrapper;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class SelectButtonClick implements Executor {
    private SelectButton selectButton;
    private SView parentView;
    private SViewProgressWrapper currentView;
    private Context context;

    public SelectButtonClick(Context context, SelectButton selectButton, SView parentView, SViewProgressWrapper currentView) {
        this.context = context;
        this.selectButton = selectButton;
        this.parentView = parentView;
        this.currentView = currentView;
    }

    private void refreshViews(FormPresenterBase formPresenter) {
        List<String> controlIds = new ArrayList<>();
        boolean isFitersOk = true;
        // getSelectControls is cast to a set of ids, and each id is looked up in the form value to
        // check its filters.
        for (String controlId : (Set<String>) selectButton.getSelectControls()) {
            SValue value = formPresenter.getValue().getValueByControlId(controlId);
            // Only SSearchableValue entries are checked; any other value, or no value at all, is
            // refreshed.
            if (value instanceof SSearchableValue) {
                if (!ServerSearchConditionsHelper.isFilterReady(((SSearchableValue) value).getDsSearchFilters())) {
                    isFitersOk = false;
                    continue;
                }
            }
            controlIds.add(controlId);
        }
        ((FormPresenterBase) parentView).refreshViews(controlIds);
        if (!isFitersOk) {
            new AlertDialog.Builder(context)
                    .setMessage(Utils.getLocalString("emptyRequieredSearchFilter", "Not enough information. Please, make sure all the necessary fields are filled out to be able to apply a search filter."))
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void execute() {
        // The parent view must be a form presenter; anything else is logged and the click is
        // ignored.
        if (!(parentView instanceof FormPresenterBase)) {
            Timber.e("Invalid parent view for select button");
            return;
        }

        final FormPresenterBase formPresenter = (FormPresenterBase) parentView;
        currentView.showLoadingIndicator(true);
        formPresenter.getFormulasManager().recalculateCalcManual(selectButton.getSelectControls(), () -> {
            // If the form was destroyed during recalculation, the indicator and views are left
            // untouched.
            if (!formPresenter.isDestroyed()) {
                currentView.showLoadingIndicator(false);
                refreshViews(formPresenter);
            }
        });
    }
}
