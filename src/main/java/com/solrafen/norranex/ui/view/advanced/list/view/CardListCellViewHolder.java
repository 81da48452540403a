/*
 * Binds one card-style list row. On creation it builds the row's views from the cell controls
 * through the app's layout builder, recording each created view by control id, and wires row, edit
 * and delete clicks to the holder's listener. setValues then creates a value for each cell control
 * from the row's datasource item and rewrites card fields before display: Number is masked to its
 * last four characters, and Brand becomes a drawable path for the card icon. Each value is shown
 * and collected into the row's form value, and later edits in the views flow back into that form
 * value through a weakly held listener.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.HasFieldId;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.view.LayoutBuilder;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CardListCellViewHolder extends CellViewHolder {

    private SViewFactory viewFactory;
    private List cellControls;
    private FrameLayout cellLayout;
    private OverlayItemView overlay;
    /**
     * Form value of the row currently bound; replaced on each setValues and updated by view edits.
     */
    public SFormValue formValue;

    /**
     * Views keyed by control id, filled while the layout is built; setValues looks each control's
     * view up here.
     */
    public Map views = new HashMap<>();

    public CardListCellViewHolder(SViewFactory viewFactory, List cellControls, CellViewBackgroundProvider backgroundProvider, ControlValueFormulasManager formulasManager, View itemView) {
        super(backgroundProvider, itemView);
        this.viewFactory = viewFactory;
        this.cellControls = cellControls;

        // The overlay must be found before setupClickListeners, which attaches handlers to its
        // edit and delete buttons.
        this.overlay = itemView.findViewById(R.id.overlay);

        buildLayout();
        setupClickListeners();
    }


    private void buildLayout() {
        this.cellLayout = itemView.findViewById(R.id.cell_layout);
        // Lets the cell container take focus before its child views.
        this.cellLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        ViewGroup cellLayoutView = NorranexApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(cellControls, itemView.getContext(), null, true, viewFactory, new LayoutBuilder.ViewCreatedListener() {
            @Override
            public void onViewCreated(SView view) {
                views.put(view.getControlId(), view);
            }
        });
        // The built layout takes the place of the cell_layout placeholder view.
        ViewUtils.replaceView(this.cellLayout, cellLayoutView);
    }

    /**
     * Changes value in place, so the masked or icon form is what both the view and the form value
     * receive. Values with no field id, null values and empty values are left alone; only Number
     * and Brand are rewritten, and they must be STextValue and SFileTextValue respectively.
     */
    private void replaceValue(SValue value, String fieldId) {
        if ((fieldId != null) && (!fieldId.isEmpty())) {
            if (value == null) {
                return;
            }
            String stringValue = SValueAdapter.toString(value);
            if (value.isEmpty()) {
                return;
            }
            if (fieldId.equals("Number")) {
                STextValue tableEntryValue = (STextValue) value;
                String maskerNumbers = prepareCardNumber(stringValue);
                tableEntryValue.setTextValue(maskerNumbers);
            } else if (fieldId.equals("Brand")) {
                SFileTextValue brandValue = (SFileTextValue) value;
                String icon = prepareCardBrand(stringValue);
                brandValue.setPath(icon);
            }
        }
    }

    /**
     * Keeps the last four characters behind a fixed mask; e.g. 1234567890123456 gives **** ****
     * **** 3456.
     */
    private String prepareCardNumber(String stringValue) {
        int valueLenght = stringValue.length();
        String prefix = "**** **** **** ";
        int postFixIndex = valueLenght - 4;
        String postfix = stringValue.substring(postFixIndex);
        return prefix + postfix;
    }

    private String prepareCardBrand(String stringValue) {
        int drawableres;
        switch (stringValue) {
            case "Visa":
                drawableres = R.drawable.card_visa;
                break;
            case "MasterCard":
                drawableres = R.drawable.card_mastercard;
                break;
            case "American Express":
                drawableres = R.drawable.card_american_express;
                break;
            case "JCB":
                drawableres = R.drawable.card_jcb;
                break;
            case "Diners Club":
                drawableres = R.drawable.card_diners_club;
                break;
            case "Discover":
                drawableres = R.drawable.card_discover;
                break;
            default:
                drawableres = R.drawable.card_unknown;
        }
        return "drawable://" + drawableres;
    }

    private void setupClickListeners() {
        // Each handler checks listener at click time, so a listener set after construction still
        // receives clicks.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CardListCellViewHolder.this);
                }
            }
        });
        overlay.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick(CardListCellViewHolder.this);
                }
            }
        });
        overlay.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(CardListCellViewHolder.this);
                }
            }
        });
    }


    @Override
    public boolean onSButtonClick(SView sButton) {
        return false;
    }

    @Override
    public void performCalculations(String reason) {
        /* do nothing */
    }


    @Override
    public void setState(CellViewState cellViewState, boolean selectable, CellViewAdapter.EditPermissions editPermissions) {
        // A null or NONE state hides the overlay; any other state shows it, highlighted when the
        // state asks for an overlay.
        if ((cellViewState == null) || (cellViewState.equals(CellViewState.NONE))) {
            overlay.setVisibility(View.GONE);
        } else {
            overlay.setHighlight(cellViewState.isShowOverlay());
            overlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setValues(SFormValue formValue, int position) {
        DatasourceItem datasourceItem = formValue.getDatasourceItem();
        Drawable background = backgroundProvider.getBackground(position);
        itemView.setBackground(background);
        this.formValue = formValue;

        // Controls with no view in the map are skipped entirely; a null value is logged and
        // neither shown nor added, but the listener is still attached.
        for (Object o : cellControls) {
            Control control = (Control) o;
            SView view = (SView) views.get(control.getControlId());
            String fieldId = "";
            if (control instanceof HasFieldId) {
                // The field id stays empty for controls without one, which keeps replaceValue from
                // running.
                fieldId = ((HasFieldId) control).getFieldId().getId();
            }
            if (view != null) {
                SValue value = SValueFactory.createControlValue(control, datasourceItem);
                if (value == null) {
                    Timber.e("Datasource value for " + control.getControlId() + " is null");
                } else {
                    if (!fieldId.isEmpty()) {
                        replaceValue(value, fieldId);
                    }
                    view.setValue(value);
                    formValue.addControlValue(value);
                }
                // A fresh listener is attached on each bind, so edits go to the form value of the
                // row now bound.
                view.setSViewListener(new CardListCellViewHolder.CellViewSViewListener(this));
            }
        }
    }


    private static class CellViewSViewListener implements SViewListener {
        /**
         * Weak reference so a view outliving the holder does not keep it alive; once the holder is
         * gone, changes are dropped.
         */
        private WeakReference viewHolderWeakReference;

        public CellViewSViewListener(CardListCellViewHolder viewHolder) {
            this.viewHolderWeakReference = new WeakReference<>(viewHolder);
        }

        public void onValueChanged(SValue value) {
            if (viewHolderWeakReference.get() == null) {
                return;
            }
            CardListCellViewHolder viewHolder = (CardListCellViewHolder) viewHolderWeakReference.get();
            viewHolder.formValue.addControlValue(value);
        }

        /**
         * Always opts in to receiving value changes.
         */
        public boolean wantReceive() {
            return true;
        }
    }

}
