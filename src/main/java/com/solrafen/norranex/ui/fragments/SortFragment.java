/*
 * Shows a dialog where the user picks and orders sort options for an advanced list control whose
 * id comes from the "advancedListId" argument. onCreateView builds the working list from the
 * control's saved client sort options or, when it has none, from each sortable field of the
 * control's data source, and gives it to a SortItemArrayAdapter. Drag-and-drop listeners attached
 * in onResume forward moves to the adapter. The sort button writes the adapter's list back to the
 * control, or null when no option is checked, then refreshes the registered Refreshable and
 * dismisses.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.ui.adapters.SortItemArrayAdapter;
import com.solrafen.norranex.ui.view.draganddrop.DragListener;
import com.solrafen.norranex.ui.view.draganddrop.DragNDropListView;
import com.solrafen.norranex.ui.view.draganddrop.DropListener;
import com.solrafen.norranex.ui.view.draganddrop.RemoveListener;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SortFragment extends DialogFragment {
    private ListView listView;
    private Refreshable refreshable;
    /**
     * Loaded from the control's client sort options; on confirm it is replaced by the adapter's
     * list or by null.
     */
    private List clientSortOptionList = null;
    private AdvancedControl advancedControl;


    /**
     * Moves the dragged item from position from to position to inside the adapter, then redraws
     * the rows so the new order shows.
     */
    private DropListener mDropListener =
            new DropListener() {
                public void onDrop(int from, int to) {
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter instanceof SortItemArrayAdapter) {
                        ((SortItemArrayAdapter) adapter).onDrop(from, to);
                        listView.invalidateViews();
                    }
                }
            };

    private RemoveListener mRemoveListener =
            new RemoveListener() {
            };


    /**
     * Hides the dragged row and gives it a fixed background on start, then shows it again with its
     * previous background on stop.
     */
    private DragListener mDragListener = new DragListener() {

        int backgroundColor = 0xE0103010;
        // Captured in onStartDrag and restored in onStopDrag, so each stop must follow its own
        // start.
        int defaultBackgroundColor;

        public void onDrag(int x, int y, ListView listView) {
            //not implemented currently
        }

        public void onStartDrag(View itemView) {
            itemView.setVisibility(View.INVISIBLE);
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);
        }

        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(defaultBackgroundColor);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Config config = GlobalApplication.getInstance().getAppConfig();

        // Without a config there is nothing to build, so no view is returned.
        if (config == null) {
            Timber.d("Config is null");
            return null;
        }


        View v = inflater.inflate(R.layout.sort_layout, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        listView = v.findViewById(R.id.list);

        Bundle b = getArguments();

        // The fragment must be created with arguments holding the id of an advanced list control.
        String advancedListId = b.getString("advancedListId");

        advancedControl = (AdvancedControl) config.getControlById(advancedListId);

        // Field ids and sortability come from the data source bound to the control.
        DataSource ds = config.getDataSourceById(advancedControl.getDataSourceId());

        clientSortOptionList = advancedControl.getClientSortOptions();

        ArrayList<SortOption> sortOptions = new ArrayList<>();

        // With no saved options, each sortable field gets a fresh option, in the iteration order
        // of the data source's field map.
        if (clientSortOptionList == null) {
            for (Map.Entry<String, DataField> field : ds.getFields().entrySet()) {
                if (field.getValue().isSortable()) {
                    SortOption so = new SortOption();
                    so.setFieldId(field.getValue().getId());
                    sortOptions.add(so);
                }
            }
        } else {
            // Each saved option is passed to the SortOption constructor to make a new entry, so
            // the adapter does not hold the control's own instances.
            for (Object optionObject : (List<?>) clientSortOptionList) {
                SortOption so = (SortOption) optionObject;
                sortOptions.add(new SortOption(so));
            }
        }

        final SortItemArrayAdapter adapter = new SortItemArrayAdapter(getActivity(), ds, sortOptions, advancedControl);
        listView.setAdapter(adapter);

        SystemButton okButton = v.findViewById(R.id.sort_button);
        okButton.setText(Utils.getLocalString("sortButton"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clientSortOptionList == null) {
                    clientSortOptionList = new ArrayList<>();
                }
                clientSortOptionList.clear();
                // The adapter's list, in its current order and checked state, becomes the result.
                clientSortOptionList = ((SortItemArrayAdapter) listView.getAdapter()).getSortOptionList();

                //If only unchecked sort options - no sort options
                int checkedCount = 0;
                for (Object optionObject : (List<?>) clientSortOptionList) {
                    SortOption sOp = (SortOption) optionObject;
                    if (sOp.isChecked()) {
                        checkedCount++;
                    }
                }
                // If every option is unchecked, for example three options with none checked, the
                // control is given null instead of the list.
                if (checkedCount == 0) {
                    clientSortOptionList = null;
                }

                advancedControl.setClientSortOptions(clientSortOptionList);
                // The owner set through setRefreshable is refreshed so that the new order takes
                // effect.
                if (refreshable != null) {
                    refreshable.refresh();
                }
                dismiss();
            }
        });

        ViewUtils.setBackgroundDrawable(v, new ColorDrawable(
                NorranexApplication.getAppTheme().getBackgroundColor()
        ));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drag listeners apply only when the layout's list is a DragNDropListView, and they are
        // attached again on every resume.
        if (listView instanceof DragNDropListView) {
            ((DragNDropListView) listView).setDropListener(mDropListener);
            ((DragNDropListView) listView).setRemoveListener(mRemoveListener);
            ((DragNDropListView) listView).setDragListener(mDragListener);
        }
    }

    /**
     * Must be set before the sort button is pressed for the owner to be refreshed after a change.
     */
    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }


}
