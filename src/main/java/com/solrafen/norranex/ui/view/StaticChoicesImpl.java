/*
 * Choice source for a multiple-choice list whose options are plain strings, each string serving as
 * both key and label. Checked state lives in the base class as a hash set; checkItems adds values
 * to the control's options and marks them checked. showDialog first copies checked state from the
 * parent list value when none exists yet, then shows the standard dialog. When the control allows
 * it and its options do not come from a data source, a neutral button opens a second dialog for a
 * new option. That dialog adds the option to the data, writes the selection back to the parent
 * value and, for multiple selection, reopens the list.
 */
package com.solrafen.norranex.ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.ui.adapters.FilteredChoiceListAdapter;
import com.solrafen.norranex.ui.view.customListDialog.CustomListDialog;
import com.solrafen.norranex.utils.Utils;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StaticChoicesImpl extends AbstractChoicesSource {
    private StringItemTransformer stringItemTransformer;

    StaticChoicesImpl(MultipleChoiceList control, MultiChoiceViewContract parent) {
        super(control, parent);
    }

    @Override
    public void checkByLabels(Set keys, Set labels) {
        // Only the keys are used, since in this source a key and its label are the same string.
        checkItems(keys);
    }

    public void checkItems(Set<String> valueItems) {
        // Adding the values to the options means the option list contains every value that gets
        // checked.
        getControl().getOptions().addAll(valueItems);
        setCheckedHashes(valueItems);
    }

    @Override
    protected FilteredChoiceListAdapter.ChooseItemTransformer getItemTransformer() {
        // Created on first request and reused afterwards.
        if (stringItemTransformer == null) {
            stringItemTransformer = new StringItemTransformer();
        }
        return stringItemTransformer;
    }

    @Override
    public void refresh(DsSearchFilter filter) {

    }

    @Override
    protected void onItemsSelected(Set checkedList) {
        // After the base handling, the selection is stored in the parent value and handed back;
        // with no parent value only the base handling runs.
        super.onItemsSelected(checkedList);
        SListValue value = getParentValue();
        if (value != null) {
            value.setData(checkedList);
            setParentValue(value);
        }
    }

    @Override
    public void showDialog(final Set data, final DsSearchFilter filter) {
        final SListValue value = getParentValue();
        // No dialog is shown without a parent value to write into.
        if (value == null) {
            return;
        }
        final Set valueItems = value.getData();
        Set checkedHashes = getCheckedHashes();
        // Saved data seeds the checks only when nothing is checked yet; for example reopening with
        // saved {"A"} and no checks marks "A", while existing checks are left as they are.
        if (!valueItems.isEmpty() && checkedHashes.isEmpty()) {
            checkItems(valueItems);
        }
        final MultipleChoiceList control = getControl();
        CustomListDialog customListDialog = createStandardDialog(data, control);
        // The add-option button is offered only for options that are not loaded from a data
        // source.
        if (control.isAllowAddOptions() && control.getChoiceListSource() != MultipleChoiceList.ChoiceListSource.DATA_SOURCE) {
            customListDialog.setButton(AlertDialog.BUTTON_NEUTRAL, Utils.getLocalString("multichoiceEnterNewOption"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    // The adapter is read from the list dialog so the ticks made there before
                    // pressing the button are captured.
                    final FilteredChoiceListAdapter adapter = (FilteredChoiceListAdapter) ((CustomListDialog) dlg).getListView().getAdapter();
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setTitle(Utils.getLocalString("multichoiceEnterNewOption", "Enter new option"));
                    final EditText input = new EditText(getContext());
                    input.setSingleLine(true);
                    alert.setView(input);
                    alert.setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String newOption = input.getText().toString();
                            // Adding to the data set passed in makes the new option appear when
                            // the list is shown again.
                            data.add(newOption);
                            Set checkedItems = adapter.getCheckedItems();
                            value.setData(checkedItems);
                            value.setEmpty(checkedItems.isEmpty());
                            // With single selection the new option replaces the selection captured
                            // when the dialog opened; with multiple selection it is added to it,
                            // and this set overwrites the ticks stored just above.
                            if (control.getSelectionType() == MultipleChoiceList.SelectionType.SINGLE) {
                                valueItems.clear();
                            }
                            valueItems.add(newOption);
                            value.setData(valueItems);
                            // The value now holds at least the new option, so it is marked
                            // non-empty.
                            value.setEmpty(false);
                            onItemsSelected(valueItems);
                            setParentValue(value);
                            // Only multiple selection reopens the list so more options can be
                            // picked.
                            if (control.getSelectionType() == MultipleChoiceList.SelectionType.MULTIPLE) {
                                showDialog(data, filter);
                            }
                        }
                    });

                    // Built before the watcher is attached so the watcher can reach the dialog's
                    // positive button.
                    final AlertDialog addNewOption = alert.create();

                    input.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // OK is enabled only while the text is non-blank, so blank options
                            // cannot be added.
                            if (StringUtils.isNotBlank(input.getText())) {
                                addNewOption.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } else {
                                addNewOption.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }
                        }
                    });
                    addNewOption.show();
                    // AlertDialog buttons exist only once the dialog is shown, so OK is disabled
                    // after show, matching the empty field.
                    addNewOption.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            });
        }
        customListDialog.show();
    }

    /**
     * Identity transformer: each string is its own key and label, and sets pass through unchanged.
     */
    private static class StringItemTransformer implements FilteredChoiceListAdapter.ChooseItemTransformer {
        public String getKey(String item) {
            return item;
        }

        @Override
        public Set getKeys(Set items) {
            return items;
        }

        public String getLabel(String item) {
            return item;
        }

        @Override
        public Set getLabels(Set items) {
            return items;
        }

        /**
         * Object items are cast to String, so any other type throws ClassCastException.
         */
        @Override
        public String getKey(Object item) {
            return getKey((String) item);
        }

        @Override
        public String getLabel(Object item) {
            return getLabel((String) item);
        }
    }
}
