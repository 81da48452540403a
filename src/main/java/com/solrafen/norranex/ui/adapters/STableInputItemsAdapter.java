/*
 * Shows the rows of a table-input control in a list, one row per form value, and sends row edits,
 * deletions and recalculated values back to the owning table view and its listener. `getView`
 * picks one of two row holders: a custom one that builds a sub-layout from the table's cell
 * controls, or a simple one that shows a joined text summary and the first file image. On each
 * bind, a holder discards its old formula managers and builds new ones over the row's form value.
 * Recalculated values are written into that form value, pushed into the row's views, and then
 * reported to the adapter's `SViewListener`. The `-2` view tag links a recycled row view to its
 * holder.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.TableInput;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SImageValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.ResultHandler;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.view.LayoutBuilder;
import com.solrafen.norranex.ui.view.SImageView;
import com.solrafen.norranex.ui.view.STableInputView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.TableInputItemView;
import com.solrafen.norranex.utils.LocationUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class STableInputItemsAdapter extends BaseAdapter {
    private final STableInputView tableInputView;
    private final TableInput tableInputControl;
    /**
     * The adapter's own copy of the rows, filled by `setValues`; entries are cast to `SFormValue`
     * in `getItem`, and a null entry is drawn as an empty layout.
     */
    private final List values;
    private final Context context;

    /**
     * Cleared by `onDestroy`; while null, recalculation and edit events reach nobody.
     */
    private SViewListener sViewListener = null;
    private SViewFactory viewFactory;
    private boolean viewsAreEnabled = true;

    public STableInputItemsAdapter(Context context, STableInputView stableInputView, TableInput tableInput, SViewFactory viewFactory) {
        Timber.d("Create table input adapter");

        this.tableInputControl = tableInput;
        this.context = context;
        this.tableInputView = stableInputView;
        this.viewFactory = viewFactory;
        this.values = new ArrayList();
    }

    public void onDestroy() {
        this.sViewListener = null;
        viewFactory = null;
    }

    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    /**
     * Forwards only when a listener is set and its `wantReceive()` returns true; otherwise the
     * change is silently dropped.
     */
    private void notifyValueChanged(STableInputValue value) {
        if (this.sViewListener != null) {
            if (this.sViewListener.wantReceive()) {
                this.sViewListener.onValueChanged(value);
            }
        }
    }

    /**
     * Copies the caller's entries into the adapter's own list, so later changes to the caller's
     * list do not affect the rows until this is called again.
     */
    public void setValues(List values) {
        this.values.clear();
        this.values.addAll(values);
        notifyDataSetChanged();
    }

    /**
     * Drops the row from the adapter's list only when the index is below the current size; an
     * index at or past the end is ignored.
     */
    private void remove(int index) {
        if (values != null) {
            if (index < values.size()) {
                values.remove(index);
            }
        }
    }

    /**
     * Two view types let the list keep even and odd rows in separate recycle pools, matching the
     * alternating backgrounds that `CustomItemView` sets by position parity.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public SFormValue getItem(int index) {
        return (SFormValue) values.get(index);
    }

    /**
     * Every row reports id 0, so the list cannot tell rows apart by id.
     */
    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    /**
     * Reuses a holder only when the recycled view carries one under tag `-2`. Views inflated for
     * null rows have no tag, so reusing them creates a fresh holder. Listeners are reattached on
     * every call, so their callbacks always act on the current adapter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (getItem(position) == null) {
            view = vi.inflate(R.layout.empty_layout, parent, false);
            view.setEnabled(isViewsAreEnabled());
        } else {
            ItemViewHolder holder;
            if (convertView != null && convertView.getTag(-2) != null) {
                Timber.d("Get existing viewholder for position: " + position);
                holder = (ItemViewHolder) convertView.getTag(-2);
            } else {
                Timber.d("Create viewholder for position: " + position);
                TableInputItemView itemLayout = new TableInputItemView(context);
                ViewGroup.LayoutParams params = itemLayout.getLayoutParams();

                // A cell height of -1 keeps the item's default layout height; any other value is
                // multiplied by the resource scale and truncated. For example, 45 at scale 1.5
                // gives 67.5, which becomes 67 pixels.
                int controlHeight = tableInputControl.getCellHeight();
                if (controlHeight != -1) {
                    double scale = ((NorranexContext) context).getNorranexResources().getScale();
                    params.height = (int) (controlHeight * scale);
                }
                itemLayout.setLayoutParams(params);

                // A table with cell controls gets the custom cell layout; without them the row
                // falls back to a text summary built from the table's detail controls.
                List cellControls = tableInputControl.getCellControls();
                if (cellControls != null) {
                    holder = new CustomItemView(itemLayout, viewFactory, tableInputControl, cellControls);
                } else {
                    holder = new SimpleItemView(itemLayout, tableInputControl, tableInputControl.getControls());
                }
            }
            // Binding happens on both fresh and recycled holders, so a reused view is repopulated
            // with this position's value before it is returned.
            holder.bind(getItem(position), position);

            // Deletion updates three places in order: the adapter list, the table view's stored
            // value, and then the user-input callback. The position used is the holder's bound
            // position when the button was clicked.
            holder.setOnDeleteListener(new ItemViewHolder.OnDeleteListener() {
                @Override
                public void onDelete(int position) {
                    remove(position);
                    STableInputValue stableInputValue = tableInputView.getValue();
                    stableInputValue.remove(position);

                    tableInputView.setValue(stableInputValue);
                    if (tableInputView.getUserInputListener() != null) {
                        tableInputView.getUserInputListener().onUserInput();
                    }
                }
            });
            // Before any edit, the listener hears the table's current value. A clone of the row,
            // re-parented to the original row's parent, is then opened as a form for result. The
            // extras carry the table id twice (as `table_id` and `parentControlId`) and the row
            // position, so the returned result can be matched to its row.
            holder.setOnEditListener(new ItemViewHolder.OnEditListener() {
                @Override
                public void onEdit(SFormValue formValue, int position) {
                    notifyValueChanged(tableInputView.getValue());
                    if (formValue != null) {
                        SValue value = formValue.clone(formValue.getControlId());
                        value.setParentValue(formValue.getParentValue());

                        Bundle extras = new Bundle();
                        extras.putString("table_id", tableInputView.getControlId());
                        extras.putInt("position", position);
                        extras.putString("parentControlId", tableInputView.getControlId());
                        GlobalApplication.getInstance().getAppFormManager()
                                .pushFormForResult(formValue.getControlId(), value, NavigationAction.ENTER_TABLE_EDIT_FORM, extras);
                    }
                }
            });
            holder.setOnValueUpdatedListener(new ItemViewHolder.OnValueUpdatedListener() {
                @Override
                public void onValueUpdated() {
                    notifyValueChanged(tableInputView.getValue());
                }
            });

            // The holder is stored under the same `-2` key checked above, so the next recycle of
            // this view finds it.
            view = holder.getItemView();
            view.setTag(-2, holder);
            holder.setEnabled(isViewsAreEnabled());
        }
        return view;
    }

    public boolean isViewsAreEnabled() {
        return viewsAreEnabled;
    }

    public void setViewsAreEnabled(boolean viewsAreEnabled) {
        this.viewsAreEnabled = viewsAreEnabled;
    }

    /**
     * Builds one child view per cell control and keeps them in `cellViews`, keyed by control id.
     * Each bind then fills those views from the row value, via two formula managers.
     */
    private static class CustomItemView extends ItemViewHolder {
        private static final ColorDrawable firstGradientDrawable;
        private static final ColorDrawable secondGradientDrawable;

        static {
            // Built once, when the class is first loaded, from the app theme's two list colors;
            // each bind takes a new drawable from their constant state instead of sharing these
            // instances between views.
            firstGradientDrawable = new ColorDrawable(NorranexApplication.getAppTheme().getListBackgroundColor());
            secondGradientDrawable = new ColorDrawable(NorranexApplication.getAppTheme().getListAltBackgroundColor());
        }

        private SViewFactory viewFactory;
        private List cellControls;
        private ControlValueFormulasManager detailViewFormulasManager;
        private ControlValueFormulasManager cellViewFormulasManager;
        private Map<String, SView> cellViews = new HashMap<>();

        public CustomItemView(TableInputItemView convertView, SViewFactory viewFactory, TableInput tableControl, List cellControls) {
            super(convertView, tableControl);
            this.cellControls = cellControls;
            this.viewFactory = viewFactory;
            init();
        }

        @Override
        public void bind(SFormValue formValue, int position) {
            super.bind(formValue, position);
            if (position % 2 == 0) {
                ViewUtils.setBackgroundDrawable(itemView, firstGradientDrawable.getConstantState().newDrawable());
            } else {
                ViewUtils.setBackgroundDrawable(itemView, secondGradientDrawable.getConstantState().newDrawable());
            }

            // Both managers from the previous bind are disabled and lose their listeners. This
            // keeps a recycled holder's old recalculations from writing into the new row's views.
            clearFormulasManager(detailViewFormulasManager);
            clearFormulasManager(cellViewFormulasManager);

            // init detail formulas manager
            detailViewFormulasManager = new ControlValueFormulasManager(getTableControl().getControls(), formValue);
            detailViewFormulasManager.setNotRecalculateParent(true);
            detailViewFormulasManager.setEnabled(true);
            // Detail-control recalculations are written into the row value and mirrored into any
            // cell whose `tableInputId` names the recalculated control.
            detailViewFormulasManager.setValueRecalculatedListener(new DetailControlsRecalculateListener(formValue, detailViewFormulasManager) {
                @Override
                protected void update(String controlId, SValue value) {
                    updateCellViewFromDetail(controlId, value);
                }
            });
            detailViewFormulasManager.recalculateAll();

            // init cell formulas manager
            cellViewFormulasManager = new ControlValueFormulasManager(cellControls, formValue);
            cellViewFormulasManager.setNotRecalculateParent(true);
            RecalculateListener listener = new RecalculateListener(formValue);
            cellViewFormulasManager.setValueRecalculatedListener(listener);
            cellViewFormulasManager.recalculateAll();
            // The listener holds the same `formValue` passed in, so this is the row value after
            // the recalculated results were added to it.
            SFormValue recalculatedValue = listener.getFormValue();

            for (Object controlObj : cellControls) {
                Control control = (Control) controlObj;
                SView view = cellViews.get(control.getControlId());
                if (view == null) {
                    continue;
                }

                String tableInputId = control.getTableInputId();
                SValue dataValue;
                // A cell with no `tableInputId`, or with the marker `_dontuse_`, is not tied to
                // any row field. It receives a value created from its control alone.
                if (tableInputId == null || "_dontuse_".equals(tableInputId)) {
                    dataValue = SValueFactory.createControlValue(control, null);
                } else {
                    dataValue = recalculatedValue.getValueByControlId(tableInputId);
                }

                // When the row has no value for the linked id, the cell view is left untouched.
                if (dataValue != null) {
                    view.setValue(createCellViewValue(dataValue, view));
                }
            }
        }

        /**
         * Only the first cell control linked to `controlId` is considered. The loop stops there
         * even if that cell has no view, and `valueUpdated` fires only when a view was actually
         * set.
         */
        private void updateCellViewFromDetail(String controlId, SValue value) {
            for (Object controlObj : cellControls) {
                Control cellControl = (Control) controlObj;
                if (controlId.equals(cellControl.getTableInputId())) {
                    SView view = cellViews.get(cellControl.getControlId());
                    if (view != null) {
                        view.setValue(createCellViewValue(value, view));
                        valueUpdated();
                    }
                    break;
                }
            }
        }

        private void clearFormulasManager(ControlValueFormulasManager formulasManager) {
            if (formulasManager != null) {
                Timber.d("Destroy formulas manager");
                formulasManager.setEnabled(false);
                formulasManager.setValueRecalculatedListener(null);
            }
        }

        /**
         * Cell views always get a separate value object, never the row's own value. Videos shown
         * in an image cell become an image value holding the thumbnail path, marked empty when
         * that path is blank. Locations shown in an image cell are cloned, and given a
         * default-size map image URL from their latitude and longitude when they have no path.
         */
        private SValue createCellViewValue(SValue sourceValue, SView view) {
            if (sourceValue instanceof SVideoValue && view instanceof SImageView) {
                SImageValue imageValue = new SImageValue(sourceValue.getControlId());
                imageValue.setPath(((SVideoValue) sourceValue).getThumbnail());
                imageValue.setEnabled(sourceValue.isEnabled());
                imageValue.setEmpty(StringUtils.isBlank(imageValue.getPath()));
                return imageValue;
            } else if (sourceValue instanceof SLocationValue && view instanceof SImageView) {
                //We could have 'location' control inside table input. So form formula point of view we consider it as normal location control.
                //but its appearance in table cell we want to be like image.
                SLocationValue locationValue = (SLocationValue) sourceValue.clone(sourceValue.getControlId());
                if (StringUtils.isEmpty(locationValue.getPath())) {
                    locationValue.setPath(LocationUtils.getMapImageUrlDefaultSize(locationValue.getLatitude(), locationValue.getLongitude()));
                }
                return locationValue;
            }
            return sourceValue.clone(sourceValue.getControlId());
        }

        /**
         * The layout builder reports each created view through the callback, which fills
         * `cellViews`; a later view with the same control id replaces the earlier entry. The built
         * layout then takes the place of the placeholder child in the item view.
         */
        private void init() {
            Context context = itemView.getContext();
            ViewGroup childrenLayout = NorranexApplication.getInstance().getAppModule().getLayoutBuilder()
                    .buildLayout(cellControls, context, null, true, viewFactory, new LayoutBuilder.ViewCreatedListener() {
                        @Override
                        public void onViewCreated(SView view) {
                            cellViews.put(view.getControlId(), view);
                        }
                    });
            ViewUtils.replaceView(itemView.findViewById(R.id.table_input_item_layout_children), childrenLayout);
            itemView.requestLayout();
        }

        @Override
        public void setEnabled(boolean enabled) {
        }
    }

    /**
     * Shows one text line joining the row's form-input values, plus a thumbnail of the first file
     * path found. The text is rebuilt whenever a detail formula recalculates.
     */
    public static class SimpleItemView extends ItemViewHolder {
        private TextView textView;
        private List controls;
        private ImageView imgItemPhoto;
        private ControlValueFormulasManager controlsManager;

        public SimpleItemView(TableInputItemView convertView, TableInput tableControl, List controls) {
            super(convertView, tableControl);
            this.controls = controls;
            init();
        }

        /**
         * Uses `fontSize`, which the base constructor has already set by the time this runs from
         * the subclass constructor.
         */
        private void init() {
            LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
            View childrenView = layoutInflater.inflate(R.layout.table_input_simple_item_children, null);

            imgItemPhoto = childrenView.findViewById(R.id.img_item_photo);

            textView = childrenView.findViewById(R.id.txt_item_text);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(StylingUtils.getAppTypeFace());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            ViewUtils.replaceView(itemView.findViewById(R.id.table_input_item_layout_children), childrenView);
        }

        /**
         * Joins the string form of each non-empty, enabled value whose control is a `FormInput`
         * and whose text is not blank, then drops the trailing separator. For example, values
         * "Anna", a blank string and "12" give "Anna, 12". Any non-empty builder ends with ", "
         * after at least one character, so the length check removes the separator every time.
         * Returns "" when no app config is loaded.
         */
        public String getTitle(SFormValue formValue) {
            Config config = GlobalApplication.getInstance().getAppConfig();
            if (config == null) {
                return "";
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (SValue value : formValue.getValues()) {
                if (!value.isEmpty() && value.isEnabled()) {
                    Control control = config.getControlById(value.getControlId());
                    String s = SValueAdapter.toString(value);
                    if (StringUtils.isNotBlank(s) && (control instanceof FormInput)) {
                        stringBuilder.append(s);
                        stringBuilder.append(", ");
                    }
                }
            }
            if (stringBuilder.length() > 2) {
                stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
            }
            return stringBuilder.toString();
        }

        /**
         * Each text refresh also reports a value update, so every bind and every recalculation
         * notifies the adapter's listener.
         */
        private void updateText() {
            String title = getTitle(getFormValue());
            textView.setText(title);
            valueUpdated();
        }

        @Override
        public void bind(SFormValue value, int position) {
            super.bind(value, position);

            // Only file-text values with a non-blank path whose control is a `FormInput` count,
            // and only the first of them is shown. With none, the image view is hidden rather than
            // left showing a recycled row's picture.
            List<String> imagePaths = new ArrayList<>();
            for (SValue childValue : value.getValues()) {

                if (childValue instanceof SFileTextValue) {
                    String path = ((SFileTextValue) childValue).getPath();
                    Control childControl = GlobalApplication.getInstance().getAppConfig().getControlById(childValue.getControlId());
                    if (StringUtils.isNotBlank(path) && childControl instanceof FormInput) {
                        imagePaths.add(path);
                    }
                }
            }
            if (imagePaths.isEmpty()) {
                imgItemPhoto.setVisibility(View.GONE);
            } else {
                imgItemPhoto.setVisibility(View.VISIBLE);
                String firstImage = imagePaths.get(0);
                // Disk and memory caching are both turned off, so the image is fetched again on
                // every bind, which picks up a file changed at the same path.
                GlideApp
                        .with(itemView)
                        .load(firstImage)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imgItemPhoto);
            }

            // The previous row's manager is disabled and detached before the new one is built, as
            // in `CustomItemView`.
            if (controlsManager != null) {
                controlsManager.setEnabled(false);
                controlsManager.setValueRecalculatedListener(null);
            }
            controlsManager = new ControlValueFormulasManager(controls, value);
            controlsManager.setNotRecalculateParent(true);
            controlsManager.setEnabled(true);
            controlsManager.setValueRecalculatedListener(new DetailControlsRecalculateListener(value, controlsManager) {
                @Override
                protected void update(String controlId, SValue value) {
                    updateText();
                }
            });
            controlsManager.recalculateAll();

            // Called once more after recalculation, so the title is set even when no formula
            // produces a value.
            updateText();
        }

        @Override
        public void setEnabled(boolean enabled) {
            textView.setEnabled(enabled);
        }
    }

    /**
     * Merges each recalculated value into the row value given at construction. `getFormValue`
     * returns that same object, now updated.
     */
    private static class RecalculateListener implements ResultHandler.OnValueRecalculatedListener {
        private SFormValue formValue;

        private RecalculateListener(SFormValue formValue) {
            this.formValue = formValue;
        }

        public SFormValue getFormValue() {
            return formValue;
        }

        @Override
        public void valueRecalculated(String calculatedControlId, SValue value) {
            formValue.addControlValue(value);
        }
    }

    /**
     * Keeps a fixed order for each result. The value is stored in the row first, then the subclass
     * updates its views, then dependent formulas run, so they see the stored value.
     */
    private abstract static class DetailControlsRecalculateListener implements ResultHandler.OnValueRecalculatedListener {
        private SFormValue formValue;
        private ControlValueFormulasManager formulasManager;

        public DetailControlsRecalculateListener(SFormValue formValue, ControlValueFormulasManager formulasManager) {
            this.formValue = formValue;
            this.formulasManager = formulasManager;
        }

        @Override
        public void valueRecalculated(String calculatedControlId, SValue value) {
            formValue.addControlValue(value);
            // The id passed on is the value's own control id, not `calculatedControlId`.
            update(value.getControlId(), value);
            formulasManager.recalculateDependentCalc(value);
        }

        protected abstract void update(String controlId, SValue value);
    }

    /**
     * Holds a row view, the value and position it was last bound to, and the edit, delete and
     * value-updated callbacks set by the adapter.
     */
    public static abstract class ItemViewHolder {
        /**
         * Static, so it is shared by every holder. Each construction overwrites it from the
         * config's initial text size, converted by the context's resources.
         */
        protected static int fontSize;

        protected TableInputItemView itemView;
        protected SFormValue formValue;
        protected int position;
        private ImageView editButton;
        private ImageView deleteButton;
        private OnEditListener onEditListener;
        private OnDeleteListener onDeleteListener;
        private OnValueUpdatedListener onValueUpdatedListener;
        private TableInput tableControl;

        public ItemViewHolder(TableInputItemView itemView, TableInput tableControl) {
            this.itemView = itemView;
            this.tableControl = tableControl;

            deleteButton = itemView.getDeleteButton();
            // Click handlers read the holder's fields when clicked, so after a recycle they act on
            // the most recently bound row. Clicks made before a listener is set do nothing.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(getPosition());
                    }
                }
            });

            editButton = itemView.getEditButton();
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEditListener != null) {
                        onEditListener.onEdit(getFormValue(), getPosition());
                    }
                }
            });
            Config config = GlobalApplication.getInstance().getAppConfig();

            // Requires the item view's context to be a `NorranexContext` and an app config to be
            // loaded when the holder is built.
            fontSize = (int) ((NorranexContext) itemView.getContext()).getNorranexResources().getFontSize(config.getInitTextSize());

        }

        public abstract void setEnabled(boolean enabled);

        /**
         * Subclasses call this first, so `formValue` and `position` are current before they fill
         * their views.
         */
        public void bind(SFormValue formValue, int position) {
            this.formValue = formValue;
            this.position = position;
        }

        public void setOnDeleteListener(OnDeleteListener listener) {
            this.onDeleteListener = listener;
        }

        public void setOnEditListener(OnEditListener listener) {
            this.onEditListener = listener;
        }

        public void setOnValueUpdatedListener(OnValueUpdatedListener listener) {
            this.onValueUpdatedListener = listener;
        }

        protected void valueUpdated() {
            if (onValueUpdatedListener != null) {
                onValueUpdatedListener.onValueUpdated();
            }
        }

        protected SFormValue getFormValue() {
            return formValue;
        }

        protected int getPosition() {
            return position;
        }

        public ViewGroup getItemView() {
            return itemView;
        }

        protected TableInput getTableControl() {
            return tableControl;
        }

        public interface OnEditListener {
            void onEdit(SFormValue formValue, int position);
        }

        public interface OnDeleteListener {
            void onDelete(int position);
        }

        public interface OnValueUpdatedListener {
            void onValueUpdated();
        }
    }
}
