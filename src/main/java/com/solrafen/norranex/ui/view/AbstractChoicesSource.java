/*
 * Holds the shared state and dialog wiring for a multiple-choice control's list of choices, while
 * subclasses supply the item transformer, the loading and the display. The shared state is the set
 * of checked keys: the dialog's adapter starts from it, and confirming the dialog turns the
 * checked items into keys that replace it. The helpers that reach the parent view check it for
 * null, so after onDestroy clears the references they do nothing and getContext returns null.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.ui.adapters.FilteredChoiceListAdapter;
import com.solrafen.norranex.ui.view.customListDialog.CustomListDialog;
import com.solrafen.norranex.utils.Utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import timber.log.Timber;

public abstract class AbstractChoicesSource {
    private MultipleChoiceList control;
    private MultiChoiceViewContract parentView;
    /**
     * Keys of the currently checked items, kept in insertion order by the LinkedHashSet; this one
     * instance is cleared and refilled, never replaced.
     */
    private Set checkedHashes = new LinkedHashSet<>();

    AbstractChoicesSource(MultipleChoiceList control, MultiChoiceViewContract view) {
        this.control = control;
        this.parentView = view;
    }

    /**
     * Maps each selected item to its key through the subclass's transformer, keeping selection
     * order; items that share a key collapse into one entry.
     */
    private Set getKeysForItems(Set selectedItems) {
        Set result = new LinkedHashSet<>();
        FilteredChoiceListAdapter.ChooseItemTransformer t = getItemTransformer();
        for (Object selectedItem : selectedItems) {
            result.add(t.getKey(selectedItem));
        }
        return result;
    }

    /**
     * setEmptyView only switches the given view's visibility, so the view must also sit in the
     * list's parent to appear; this runs from the show listener, after the dialog's layout is in
     * place.
     */
    void addEmptyView(CustomListDialog dialog) {
        View emptyView = makeEmptyView(dialog.getContext());
        ((ViewGroup) dialog.getListView().getParent()).addView(emptyView);
        dialog.getListView().setEmptyView(emptyView);
    }

    public abstract void checkByLabels(Set<String> labels, Set checkedHashesSet);

    void clearCheckedHashes() {
        checkedHashes.clear();
    }

    void clearParent() {
        if (parentView != null) {
            parentView.clear();
        }
    }

    CustomListDialog createStandardDialog(final Collection dataExtracted, final MultipleChoiceList control) {
        final CustomListDialog listDialog = new CustomListDialog(getContext());
        final boolean isMultiple = this.control.getSelectionType() == MultipleChoiceList.SelectionType.MULTIPLE;
        FilteredChoiceListAdapter.ChooseItemTransformer t = getItemTransformer();
        final FilteredChoiceListAdapter fa = new FilteredChoiceListAdapter(getContext(),
                isMultiple, dataExtracted, null, t);
        listDialog.setTitle(Utils.getLocalString("choicesButtonTitle"));
        // On OK the listener is notified first, then the dialog closes, then the adapter's checked
        // items are turned into keys and stored; any exception in these steps is logged, not
        // thrown.
        listDialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getLocalString("okButton"), (dialog, which) -> {
            try {
                notifyUserInputListener();
                dialog.dismiss();
                onItemsSelected(fa.getCheckedItems());
            } catch (Exception e) {
                Timber.e(e, "Error on choice dialog");
            }
        });
        listDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton"), (dialog, which) -> {
        });
        // The adapter starts from the keys of the last confirmed selection, so reopening the
        // dialog shows them as checked.
        fa.setCheckedKeys(getCheckedHashes());
        listDialog.getListView().setAdapter(fa);
        listDialog.getListView().setEmptyView(makeEmptyView(getContext()));
        listDialog.getListView().setChoiceMode(isMultiple ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        // Clear resets only the adapter's checked keys; the stored set changes only if OK is
        // pressed afterwards.
        listDialog.getClearButton().setOnClickListener(v -> ((FilteredChoiceListAdapter) listDialog.getListView().getAdapter()).setCheckedKeys(null));
        listDialog.getClearButton().setText(Utils.getLocalString("multichoiceClearSelection", "Clear selection"));
        listDialog.setOnShowListener(dialog -> addEmptyView((CustomListDialog) dialog));
        return listDialog;
    }

    /**
     * Returns the stored set itself, so changes made by callers change the selection.
     */
    Set getCheckedHashes() {
        return checkedHashes;
    }

    protected Context getContext() {
        return parentView == null ? null : parentView.getContext();
    }

    protected MultipleChoiceList getControl() {
        return control;
    }

    protected abstract FilteredChoiceListAdapter.ChooseItemTransformer getItemTransformer();

    SListValue getParentValue() {
        return parentView != null ? parentView.getValue() : null;
    }

    View makeEmptyView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.multichoice_empty_view, null);
        TextView emptyTextView = view.findViewById(R.id.multichoice_empty_text_view);
        emptyTextView.setText("No data");
        return view;
    }

    void notifyUserInputListener() {
        if (parentView != null && parentView.getListener() != null) {
            parentView.getListener().onUserInput();
        }
    }

    public void onDestroy() {
        parentView = null;
        control = null;
    }

    protected void onItemsSelected(Set selectedItems) {
        Set checkedHashesSet = getKeysForItems(selectedItems);
        setCheckedHashes(checkedHashesSet);
    }

    public abstract void refresh(DsSearchFilter filter);

    /**
     * The set is cleared before copying, so the argument must be a different set from the one
     * getCheckedHashes returns, or the selection ends up empty.
     */
    void setCheckedHashes(Set checkedHashes) {
        clearCheckedHashes();
        this.checkedHashes.addAll(checkedHashes);
    }

    void setParentValue(SListValue value) {
        if (parentView != null) {
            parentView.valueChanged(value);
        }
    }

    public abstract void showDialog(Set loadedItems, DsSearchFilter filter);

    void showInternalProgress(boolean show) {
        if (parentView != null) {
            parentView.showInternalProgress(show);
        }
    }
}
