/*
 * Map view over a favorites data source, where an item in REFERENCE mode points to a row of
 * another data source instead of holding its own data. When data loads, a background task fetches
 * the referenced rows, caches them by a "datasourceId_primaryKey" key and drops favorites whose
 * row was not found. On the main thread it then hands the adapter to the base onDataLoaded with a
 * null items list. Map locations and detail screens look up the cached rows so the real data is
 * shown, and editing a reference favorite only renames it.
 */
package com.solrafen.norranex.ui.view.advanced.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.ui.activities.DataSourceAdapter;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.utils.FavoritesUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FavoritesMapView extends AdvancedMapView {
    /**
     * Cache from "datasourceId_pk" to the referenced row, shared by the background task and the UI
     * thread. Entries are only ever added, so rows fetched earlier are reused on later loads.
     */
    private HashMap referencedItemsMap = new HashMap<>();

    public FavoritesMapView(Context context, AdvancedMapControl control, SViewFactory viewFactory) {
        super(context, control, viewFactory);
    }

    private UniversalFormControl getDetailsControl(DatasourceItem item) {
        UniversalFormControl control = null;
        // Only REFERENCE favorites can override the details form; for all others null means the
        // caller's form is kept.
        if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {
            String id = FavoritesUtils.getDetailViewId(item);
            control = (UniversalFormControl) GlobalApplication.getInstance().getAppConfig().getControlById(id);
        }
        return control;
    }

    /**
     * The key is built from the favorite's parent ids, for example parent data source 12 and pk
     * "A7" give "12_A7". It must match getMapKeyFromReferencedItem for the same row, or lookups
     * miss.
     */
    private String getMapKeyFromFavoritesItem(DatasourceItem item) {
        int parentDatasourceId = FavoritesUtils.getParentDataSourceId(item);
        String parentDatasourcePk = FavoritesUtils.getParentPk(item);
        return String.valueOf(parentDatasourceId) + "_" + parentDatasourcePk;
    }

    private String getMapKeyFromReferencedItem(DatasourceItem item) {
        int datasourceId = item.getDataSourceId();
        String pk = item.getPrimaryKey();
        return String.valueOf(datasourceId) + "_" + pk;
    }

    /**
     * Items in other modes are returned unchanged; a REFERENCE item whose key is not cached yields
     * null.
     */
    private DatasourceItem getOriginalItem(DatasourceItem item) {
        if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {//when ITEM is favorites modes REFERENCE it must be replaced with real item
            String key = getMapKeyFromFavoritesItem(item);
            synchronized (referencedItemsMap) {
                item = (DatasourceItem) referencedItemsMap.get(key);
            }
        }
        return item;
    }

    @Override
    protected List getLocations(DataSourceAdapter adapter) {
        List result = new ArrayList<>();
        for (int i = 0; i < adapter.getCurrentCount(); i++) {
            DatasourceItem item = adapter.getItem(i);
            if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {
                String key = getMapKeyFromFavoritesItem(item);
                DatasourceItem referencedItem;
                synchronized (referencedItemsMap) {
                    referencedItem = (DatasourceItem) referencedItemsMap.get(key);
                }
                item = FavoritesUtils.getMappedItem(item, referencedItem);
            }
            result.add(item);
        }

        return result;
    }

    @Override
    public boolean isVisible()
    {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onDataLoaded(DataSourceAdapter adapter, List itemsPortion) {
        // Base handling waits until referenced items are loaded, and then it is given a null
        // items list.
        new LoadReferencedItemsTask().execute(adapter);
    }

    @Override
    protected void onItemEdit(final DatasourceItem item) {
        if (FavoritesUtils.getItemMode(item) == FavoritesMode.COPY) {
            super.onItemEdit(item);
            return;
        }
        final String oldName = item.getRawValues().get("favoritesRowName");
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Enter name");

        final EditText input = new EditText(getContext());
        alert.setView(input);
        input.setText(oldName);

        alert.setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = input.getText().toString();
                // An empty name closes the dialog without saving or showing any message.
                if (StringUtils.isEmpty(name)) {
                    return;
                }
                item.getRawValues().put("favoritesRowName", name);
                String message = null;
                try {
                    // The new name is written into the raw values before the update so it is sent
                    // with the other values; on failure or exception the old name is restored so
                    // the item matches what was stored.
                    if (!DataSourceManager.getInstance().update(item.getDataSourceId(), item.getPrimaryKey(),
                            item.getRawValues()).isSuccess()) {
                        message = Utils.getLocalString("error");
                        item.getRawValues().put("favoritesRowName", oldName);
                    } else {
                        message = Utils.getLocalString("formSubmissionMessage");
                        item.getRawValues().put("favoritesRowName", name);//edit previous changed object
                        refresh();
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    message = Utils.getLocalString("error");
                    item.getRawValues().put("favoritesRowName", oldName);
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });

        alert.setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();

    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    protected void showDetails(UniversalForm control, DatasourceItem item) {
        // The original row comes from the cache, while the details form is chosen from the
        // favorite itself, since only the favorite carries the detail view id.
        DatasourceItem origItem = getOriginalItem(item);
        UniversalFormControl overriddenControl = getDetailsControl(item);
        if (overriddenControl != null) {
            control = overriddenControl;
        }
        super.showDetails(control, origItem);
    }

    /**
     * Runs the referenced-row lookup off the main thread and then hands the adapter back to the
     * base class.
     */
    private class LoadReferencedItemsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object ... params) {

            DataSourceAdapter adapter = (DataSourceAdapter)params[0];
            List referecedItemsList = new ArrayList<>();
            for (int i = 0; i < adapter.getCurrentCount(); i++) {
                DatasourceItem item = adapter.getItem(i);

                // Keys already in the cache are skipped, so each load fetches only rows it has not
                // seen before.
                String key = getMapKeyFromFavoritesItem(item);
                if (referencedItemsMap.containsKey(key)) {
                    continue;
                }
                if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {
                    referecedItemsList.add(item);
                }
            }

            // All missing rows are requested in one call; each result is keyed by its own data
            // source id and pk.
            List referedItems = FavoritesUtils.loadReferencedItems(referecedItemsList);
            for (Object referedItem : referedItems) {
                DatasourceItem item = (DatasourceItem) referedItem;
                String key = getMapKeyFromReferencedItem(item);
                synchronized (referencedItemsMap) {
                    referencedItemsMap.put(key, item);
                }
            }

            // Removal is done in a second pass after the scan, so the adapter is not changed while
            // it is being indexed. A REFERENCE favorite whose row still is not cached after the
            // fetch is removed and never reaches the map.
            List itemsToRemove = new ArrayList();
            for (int i = 0; i < adapter.getCurrentCount(); i++) {
                DatasourceItem item = adapter.getItem(i);
                if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {
                    String key = getMapKeyFromFavoritesItem(item);
                    if (!referencedItemsMap.containsKey(key)) {
                        itemsToRemove.add(item);
                    }
                }
            }
            for (Object item : itemsToRemove) {
                adapter.remove((DatasourceItem)item);
            }

            return adapter;
        }

        @Override
        protected void onPostExecute(Object adapter) {
            // The null list is what the base class is given once the referenced rows are ready.
            FavoritesMapView.super.onDataLoaded((DataSourceAdapter) adapter, null);
        }
    }


}
