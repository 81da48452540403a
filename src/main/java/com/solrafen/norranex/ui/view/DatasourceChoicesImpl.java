/*
 * Loads choice items for a multiple-choice list control through a DataSourceChoicesLoader, then
 * either silently checks matching items in the parent list value or opens a selection dialog.
 * refresh decides whether to load automatically and sets isAutoLoading to true, while showDialog
 * always loads with it set to false. Both paths go through loadDataFromDataSource, which runs the
 * load on an IO thread and delivers the result on the main thread to onDataLoaded or
 * onDataLoadingError. isAutoLoading then picks inline progress or a progress dialog, and silent
 * checking or a dialog. Items are matched by label: an item's key is its raw value for the bound
 * field. Selections are written into the SListValue from getParentValue and pushed back with
 * setParentValue.
 */
package com.solrafen.norranex.ui.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.adapters.FilteredChoiceListAdapter;
import com.solrafen.norranex.ui.view.customListDialog.CustomListDialog;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class DatasourceChoicesImpl extends AbstractChoicesSource {

	/**
	 * Holds the subscription of the current load. It is cleared before each new load, when the
	 * progress dialog is cancelled, and in onDestroy, so an earlier result is dropped instead of
	 * reaching onDataLoaded.
	 */
	private final CompositeDisposable compositeDisposable = new CompositeDisposable();

	/**
	 * True when the current load came from refresh and its result is applied without a dialog;
	 * false when it came from showDialog. Read by onDataLoadingStarted, onDataLoaded and
	 * onDataLoadingError.
	 */
	private boolean isAutoLoading;
	private DataSourceChoicesLoader loader;
	/**
	 * Created lazily by getItemTransformer from the control's bound field id and reused
	 * afterwards.
	 */
	private DsChooseItemTransformer dsItemTransformer;

	// progress dialog shown while loading on user request
	private ProgressDialog progressDialog;

	public DatasourceChoicesImpl(final MultipleChoiceList control, final MultiChoiceViewContract view, DataSourceChoicesLoader loader) {
		super(control, view);
		this.loader = loader;
	}

	/**
	 * Hides both kinds of progress but leaves the subscription alone; used on the error path, when
	 * the load has already ended.
	 */
	private void cancelDataLoading() {
		showInternalProgress(false);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog for non-standard view mode: an adapter over allItems, plus a header with a
	 * search field and, in multiple mode, a row of removable chips for the checked items. Initial
	 * checks come from getCheckedHashes, and OK passes the adapter's checked items to
	 * onItemsSelected.
	 */
	private CustomListDialog createExtendedDialog(final Collection allItems, final MultipleChoiceList control) {
		boolean isMultiSelect = control.getSelectionType() == MultipleChoiceList.SelectionType.MULTIPLE;

		FilteredChoiceListAdapter.ChooseItemTransformer itemTransformer = getItemTransformer();
		final FilteredChoiceListAdapter listAdapter = new FilteredChoiceListAdapter(getContext(), isMultiSelect, allItems, null, itemTransformer);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.extended_multichoice_header, null);

		final FlowLayout choicesContainer = layout.findViewById(R.id.choicesContainer);
		final TextView searchInput = layout.findViewById(R.id.searchInput);

		final CustomListDialog dialog = new CustomListDialog(getContext());
		dialog.setCustomTitle(layout);
		// hide choices view in single selection mode
		if (control.getSelectionType() == MultipleChoiceList.SelectionType.SINGLE) {
			choicesContainer.setVisibility(View.GONE);
		}
		// If notifyUserInputListener or dismiss throws, the rest of this block is skipped and the
		// exception is only logged, so onItemsSelected runs only after both have succeeded.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					notifyUserInputListener();
					dialog.dismiss();
					onItemsSelected(listAdapter.getCheckedItems());
				} catch (Exception e) {
					Timber.e(e, "Error on choice dialog");
				}
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Keeps the chip row in step with the adapter's checks. Each chip is tagged with the
		// item's unfiltered id, so the unchecked branch can find and remove that chip.
		listAdapter.setChoicesListener(new FilteredChoiceListAdapter.ChoicesListener() {
			@Override
			public void itemCheckedChanged(FilteredChoiceListAdapter adapter, int finalPosition, boolean checked) {
				// do nothing for single selection listener
				if (control.getSelectionType() == MultipleChoiceList.SelectionType.SINGLE) {
					return;
				}

				// Positions here are read through the unfiltered accessors, so the id and the item
				// refer to the full list even while a search filter is active.
				long id = adapter.getNotFilteredItemId(finalPosition);

				if (checked) {
					LinearLayout choice = (LinearLayout) inflater.inflate(R.layout.choice_selection_item, null);

					TextView itemTextView = choice.findViewById(R.id.choiceTitle);
					DatasourceItem dsItem = (DatasourceItem) adapter.getNotFilteredItem(finalPosition);
					String label = getItemTransformer().getLabel(dsItem);
					itemTextView.setText(label != null ? label : "Unknown");

					ImageView removeButton = choice.findViewById(R.id.removeChoiceButton);
					removeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unchecks the item in the adapter by its unfiltered position rather
							// than removing the chip view directly.
							adapter.setNonFilteredItemCheck(finalPosition, false);
						}
					});
					choice.setTag(id);
					choicesContainer.addView(choice);
				} else {
					View selection = choicesContainer.findViewWithTag(id);
					if (selection != null) {
						choicesContainer.removeView(selection);
					}
				}
			}

			@Override
			public void choicesListChanged(FilteredChoiceListAdapter adapter) {
				// Rebuilds the chips from scratch: it removes them all, then replays
				// itemCheckedChanged for each checked item, so after a list change the row is not
				// left with duplicate chips.
				choicesContainer.removeAllViews();

				for (int i = 0; i < listAdapter.getCount(); i++) {
					DatasourceItem item = (DatasourceItem) listAdapter.getItem(i);
					boolean checked = listAdapter.isChecked(item);

					if (checked) {
						itemCheckedChanged(adapter, i, checked);
					}
				}
			}
		});

		// Checks are seeded before the adapter is attached to the list view.
		listAdapter.setCheckedKeys(getCheckedHashes());
		dialog.getListView().setAdapter(listAdapter);
		dialog.getListView().setEmptyView(makeEmptyView(getContext()));
		dialog.getListView().setChoiceMode(isMultiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);

		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// do not use standard behavior
			}

		});

		dialog.getClearButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FilteredChoiceListAdapter) dialog.getListView().getAdapter()).setCheckedKeys(null);
			}
		});

		dialog.getClearButton().setText(Utils.getLocalString("multichoiceClearSelection", "Clear selection"));

		// The search button is looked up in the shown dialog, while searchInput comes from the
		// header inflated above; all search wiring therefore lives in this show callback.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {

				final CustomListDialog listDialog = (CustomListDialog) dialog;

				addEmptyView(listDialog);

				// flags for correct dialog displaying
				listDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				// Clearing both flags lets the search field take focus and receive the soft
				// keyboard; ADJUST_RESIZE shrinks the window so the list stays above the keyboard.
				listDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				listDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				// searching
				final Button searchButton = listDialog.findViewById(R.id.searchButton);
				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String searchText = searchInput.getText().toString();
						searchInput.setSelected(false);
						Utils.hideKeyboard(getContext(), searchInput);

						// Only zero-length text clears the filter; text made only of spaces, such
						// as "  ", is still passed to filter.
						if (StringUtils.isEmpty(searchText)) {
							((FilteredChoiceListAdapter) listDialog.getListView().getAdapter()).clearFilter();
						} else {
							((FilteredChoiceListAdapter) listDialog.getListView().getAdapter()).filter(searchText);
						}
					}
				});

				searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the IME search action is consumed; returning false for any other
						// action leaves the default handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchButton.performClick();
							return true;
						}
						return false;
					}
				});

				searchInput.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Deleting the whole query clicks search with empty text, which clears the
						// filter, so the full list comes back without pressing the button.
						if (s.length() == 0) {
							searchButton.performClick();
							searchInput.clearFocus();
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		});

		return dialog;
	}

	/**
	 * Uses the current data and falls back to the initial data only when the current set is empty.
	 * The result can be null, which checkByLabels treats as nothing to check.
	 */
	private Set getDataSet(SListValue parentValue) {
		if (parentValue.getData().isEmpty()) {
			return parentValue.getInitialData();
		}
		return parentValue.getData();
	}

	// raw values
	private Set getSelectedItemsFromDSItems(Set selectedDSItems) {
		// Maps each selected item to its raw value for the bound field; the LinkedHashSet keeps
		// selection order and merges equal values.
		String fieldId = getControl().getDbOptions().getFieldId();

		Set returnValue = new LinkedHashSet();

		for (DatasourceItem item : (Set<DatasourceItem>) selectedDSItems) {
			returnValue.add((String) item.getRawValues().get(fieldId));
		}
		return returnValue;
	}

	/**
	 * True when the parent value already holds something, either non-empty initial data or
	 * non-empty current data; false when there is no parent value.
	 */
	private boolean isAutoFilling() {
		SListValue parentValue = getParentValue();
		if (parentValue == null) {
			return false;
		}

		return parentValue.getInitialData() != null && !parentValue.getInitialData().isEmpty() || !parentValue.getData().isEmpty();
	}

	/**
	 * Returns early with no context, or when the loader gives no Single; in both cases no progress
	 * is shown and the previous subscription stays in place.
	 */
	private void loadDataFromDataSource(final DsSearchFilter filter) {
		if (getContext() == null) {
			return;
		}

		Single<List<DatasourceItem>> dataSource = loader.load(filter);

		if (dataSource == null) {
			return;
		}

		// Cancels any earlier load first, so only the latest filter's result reaches onDataLoaded.
		compositeDisposable.clear();

		onDataLoadingStarted();

		final Disposable dataDisposable = dataSource
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						dsItems -> onDataLoaded(dsItems),
						error -> onDataLoadingError(error)
				);
		compositeDisposable.add(dataDisposable);
	}

	/**
	 * Runs on the main thread with the loaded items. It takes one of three paths: no usable bound
	 * field id, an automatic load, or a load the user asked for.
	 */
	private void onDataLoaded(List<DatasourceItem> data) {

		SListValue parentValue = getParentValue();
		if (parentValue == null) {
			return;
		}

		// Keeps the loader's order and drops items that are equal to each other.
		Set newSet = new LinkedHashSet(data);

		String fieldId = getControl().getDbOptions().getFieldId();
		// "_nodata_" is handled like a missing field id. A user load still opens a dialog, but
		// with an empty item set; an automatic load only stops the inline progress.
		if (StringUtils.isEmpty(fieldId) || "_nodata_".equals(fieldId)) {
			Timber.e("Empty bound fieldId. Can't show any data");

			if (!isAutoLoading) {
				checkByLabels(getDataSet(parentValue), newSet);

				showChoiceDialog(new LinkedHashSet<DatasourceItem>(), getControl());
				try {
					// If the progress dialog was never created, the exception from this call is
					// caught and logged.
					progressDialog.dismiss();
				} catch (Exception e) {
					Timber.e(e.toString());
				}
			} else {
				showInternalProgress(false);
			}
			return;
		}

		// Example: the checked hashes are {"A"} and the loaded labels are A, B, A. Only the first
		// A is kept, because usedKeys rejects the second, and B is skipped.
		if (isAutoLoading) {
			if (isAutoFilling()) {
				checkByLabels(getDataSet(parentValue), newSet);
			}

			Set<DatasourceItem> selectedDSItems = new LinkedHashSet<>();
			Set checkedHashes = getCheckedHashes();
			FilteredChoiceListAdapter.ChooseItemTransformer itemTransformer = getItemTransformer();
			Set usedKeys = new HashSet();
			for (DatasourceItem item : (Set<DatasourceItem>) newSet) {
				String key = itemTransformer.getKey(item);
				if (com.solrafen.norranex.utils.StringUtils.containsTrimSpaces(checkedHashes, key)) {
					if (usedKeys.add(key)) {
						selectedDSItems.add(item);
					}
				}
			}

			// Stores the matched items, their labels as data and the empty flag, then pushes the
			// value back.
			parentValue.setDataSourceItems(selectedDSItems);
			parentValue.setData(itemTransformer.getLabels(selectedDSItems));
			parentValue.setEmpty(selectedDSItems.isEmpty());
			setParentValue(parentValue);

			// Records the same items again, and their keys as the checked hashes, through
			// checkItems.
			checkItems(selectedDSItems);

			showInternalProgress(false);

		} else {
			// User path: checks the loaded items whose labels are already in the parent value,
			// then opens the dialog over all loaded items and closes the progress dialog.
			checkByLabels(getDataSet(parentValue), newSet);

			showChoiceDialog(newSet, getControl());

			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Timber.e(e.toString());
			}
		}
	}

	/**
	 * Hides progress in both modes, but shows a toast only for user loads. A null or empty error
	 * message is replaced by a localized no-connection text.
	 */
	private void onDataLoadingError(Throwable e) {
		cancelDataLoading();

		if (!isAutoLoading) {
			String errorMessage = e.getMessage();
			if (StringUtils.isEmpty(errorMessage)) {
				errorMessage = Utils.getLocalString("noInternetConnection", "No internet connection");
			}
			Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Automatic loads show inline progress and hide any progress dialog. User loads hide inline
	 * progress and show a cancelable progress dialog, which is created once and then reused;
	 * cancelling it clears the subscription so the result is dropped.
	 */
	private void onDataLoadingStarted() {
		if (isAutoLoading) {
			showInternalProgress(true);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			showInternalProgress(false);

			if (progressDialog == null) {
				try {
					progressDialog = ProgressDialog.show(getContext(), "", Utils.getLocalString("loadingLabel"), true, true,
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									compositeDisposable.clear();
								}
							});
				} catch (Exception e) {
					Timber.e(e.toString());
				}
			} else {
				progressDialog.show();
			}
		}
	}

	/**
	 * STANDARD view mode gets the standard dialog; every other mode gets the extended searchable
	 * one.
	 */
	private void showChoiceDialog(final Set newDataSet, final MultipleChoiceList control) {
		Dialog dialog;

		if (getControl().getViewMode() == MultipleChoiceList.ViewMode.STANDARD) {
			dialog = createStandardDialog(newDataSet, control);
		} else {
			dialog = createExtendedDialog(newDataSet, control);
		}

		dialog.show();
	}

	/**
	 * Checks each item whose label appears in oldItems, keeping only the first item per label, and
	 * replaces the previous checks even when nothing matches. Example: oldItems {"Red"} and item
	 * labels Red, Blue, Red check only the first Red. Nothing happens while the loader is loading
	 * or when oldItems is null.
	 */
	@Override
	public void checkByLabels(Set oldItems, Set dataSourceItems) {

		if (loader.isLoading()) {
			return;
		}

		if (oldItems == null) {
			return;
		}

		FilteredChoiceListAdapter.ChooseItemTransformer itemTransformer = getItemTransformer();

		Set checkedObjects = new LinkedHashSet();
		Set usedLabels = new HashSet();
		for (DatasourceItem item : (Set<DatasourceItem>) dataSourceItems) {
			String label = itemTransformer.getLabel(item);
			if (oldItems.contains(label) && usedLabels.add(label)) {
				checkedObjects.add(item);
			}
		}

		checkItems(checkedObjects);
	}

	/**
	 * Stores the items on the parent value and their keys, which are their labels, as the checked
	 * hashes, replacing earlier checks. Skipped while the loader is loading.
	 */
	public void checkItems(Set itemsToCheck) {
		if (loader.isLoading()) {
			return;
		}

		SListValue parentValue = getParentValue();
		if (parentValue != null) {
			parentValue.setDataSourceItems(itemsToCheck);
		}

		FilteredChoiceListAdapter.ChooseItemTransformer itemTransformer = getItemTransformer();

		Set checkedKeys = itemTransformer.getKeys(itemsToCheck);

		setCheckedHashes(checkedKeys);
	}

	@Override
	protected FilteredChoiceListAdapter.ChooseItemTransformer getItemTransformer() {
		// The field id is read only once, so a later change to the control's bound field does not
		// reach this transformer.
		if (dsItemTransformer == null) {
			String fieldId = getControl().getDbOptions().getFieldId();
			dsItemTransformer = new DsChooseItemTransformer(fieldId);
		}
		return dsItemTransformer;
	}

	@Override
	public void onDestroy() {
		compositeDisposable.clear();

		// Setting the field to null makes a later user load create a new progress dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onItemsSelected(Set selectedItems) {
		// After the base handling, stores the chosen items, sets the data to their raw bound-field
		// values, marks the value empty when nothing was chosen, and pushes it back.
		super.onItemsSelected(selectedItems);

		SListValue parentValue = getParentValue();
		if (parentValue == null) {
			return;
		}

		parentValue.setDataSourceItems(selectedItems);
		getItemTransformer().getLabels(selectedItems);
		parentValue.setData(getSelectedItemsFromDSItems(parentValue.getDataSourceItems()));
		parentValue.setEmpty(selectedItems.isEmpty());
		setParentValue(parentValue);
	}

	@Override
	public void refresh(DsSearchFilter filter) {
		// load automatically when a non-empty parent list, a ready predefined search or autofilled data is present
		boolean predefinedRequest = !ServerSearchConditionsHelper.getVariables(getControl().getServerSearchOption()).isEmpty();
		boolean filterReady = filter.isReady();
		boolean hasParentList = StringUtils.isNotBlank(getControl().getDbOptions().getParentMultipleInputId());
		boolean autoFilling = isAutoFilling();

		SValue parentMultichoiceValue = hasParentList ? DataSourceChoicesLoader.getParentMultichoiceValue(getControl()) : null;
		boolean parentEmpty = parentMultichoiceValue != null && parentMultichoiceValue.isEmpty();

		// Example: a parent list is configured but DataSourceChoicesLoader returns no value for
		// it, so parentEmpty is false and the load runs. If that value exists and is empty,
		// nothing loads and the parent is cleared instead.
		boolean autoLoading = (hasParentList && !parentEmpty) || (predefinedRequest && filterReady) || (autoFilling && !hasParentList);

		boolean clearParent = hasParentList && parentEmpty;
		if (autoLoading) {
			isAutoLoading = true;
			loadDataFromDataSource(filter);
		} else if (clearParent) {
			clearParent();
		}
	}

	@Override
	public void showDialog(Set dataSet, DsSearchFilter filter) {
		// dataSet is not used here; the dialog's items always come from a fresh load, and the
		// false flag sends the result to the dialog.
		isAutoLoading = false;
		loadDataFromDataSource(filter);
	}

	/**
	 * Both the key and the label are the item's raw value for fieldId, so getKeys and getLabels
	 * return the same set. Items sharing a label collapse into one entry, and an item without the
	 * field yields null.
	 */
	public static final class DsChooseItemTransformer implements FilteredChoiceListAdapter.ChooseItemTransformer {
		private String fieldId;

		public DsChooseItemTransformer(String fieldId) {
			this.fieldId = fieldId;
		}

		public String getKey(DatasourceItem rawItem) {
			return getLabel(rawItem);
		}

		@Override
		public String getKey(Object rawItem) {
			return getKey((DatasourceItem) rawItem);
		}

		public String getLabel(DatasourceItem rawItem) {
			return rawItem.getRawValues().get(fieldId);
		}

		@Override
		public String getLabel(Object rawItem) {
			return getLabel((DatasourceItem) rawItem);
		}

		@Override
		public Set getKeys(Set itemSet) {
			return FluentIterable.from(itemSet).transform(new KeyAndLabelGetter()).toSet();
		}

		@Override
		public Set getLabels(Set itemSet) {
			return FluentIterable.from(itemSet).transform(new KeyAndLabelGetter()).toSet();
		}

		/**
		 * The mapping shared by getKeys and getLabels; both go through getLabel.
		 */
		private class KeyAndLabelGetter implements Function<DatasourceItem, String> {
			@Override
			public String apply(DatasourceItem input) {
				return getLabel(input);
			}
		}
	}
}
