/*
 * Extends the list toolbar with checkout and clear buttons and a subtotal label for a shopping
 * cart. The base constructor binds the shared buttons first. init() then binds the cart views,
 * styles the subtotal with the control's custom font and the app's configured text size, and reads
 * the currency symbol once. Mode changes from the base class's toolbarUpdate reach the overridden
 * apply*Mode hooks, which adjust the cart buttons after the base has set its own.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.NorranexResources;
import com.solrafen.norranex.ui.view.advanced.AdvancedControlHelper;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;

import java.math.BigDecimal;

public class ShoppingCartToolBarView extends ToolbarView {

    /**
     * Adds the pay query that applyNormalMode asks each time normal mode is applied.
     */
    public interface ShoppingCartStateCallback extends StateCallback {

        boolean isShowPay();

    }

    /**
     * Receives checkout and clear clicks routed by this class's onClick; other toolbar clicks go
     * to the inherited ActionListener methods.
     */
    public interface ShoppingCartActionListener extends ActionListener {

        void onPay();

        void onClear();

    }

    private SystemButton toolbarPayButton;
    private SystemButton toolbarClearButton;

    private TextView subtotalLabel;
    private TextView subtotalPrice;

    /**
     * Native currency symbol from the payment settings, read once in init and prefixed to every
     * subtotal.
     */
    private String currencySymbol;

    private final View toolbarView;

    private ShoppingCartActionListener actionListener;

    private ShoppingCartStateCallback stateCallback;

    private AdvancedControl control;

    public ShoppingCartToolBarView(AdvancedControl control, View toolbarView, ShoppingCartStateCallback stateCallback, ShoppingCartActionListener actionListener, String shareButtonTitle) {
        // Advanced search is offered only when the control is searchable and its flag is on, and
        // sort only when it is sortable and server sort options are not always applied.
        super(toolbarView, stateCallback, actionListener,
                control.isShowRefreshButton(),
                control.isShowSimpleSearch(),
                AdvancedControlHelper.isSearchable(control) && control.isShowAdvancedSearchButton(),
                AdvancedControlHelper.isSortable(control) && !control.isAlwaysApplyServerSortOptions(),
                shareButtonTitle,
                control.getControlId());
        this.control = control;

        this.toolbarView = toolbarView;
        this.actionListener = actionListener;
        this.stateCallback = stateCallback;


        // Runs after super(), so the base buttons already exist; the pay and clear buttons and the
        // subtotal views are bound only here, and the overridden mode hooks depend on them.
        init();
    }

    private void init() {
        Config config = GlobalApplication.getInstance().getAppConfig();
        // The toolbar view's context must be a NorranexContext, or this cast throws.
        NorranexContext mainActivity = (NorranexContext) toolbarView.getContext();

        NorranexResources resources = mainActivity.getNorranexResources();

        Typeface typeface = StylingUtils.getTypeFaceOneOf(control.getCustomFontName());
        int fontStyle = StylingUtils.getStyleByName(control.getCustomFontStyle());
        // The configured size is resolved through NorranexResources and applied in pixels below,
        // while the base search field takes the raw value in the default scaled unit.
        float initialFontSize = resources.getFontSize(config.getInitTextSize());
        toolbarPayButton = toolbarView.findViewById(R.id.payToolbarButton);
        toolbarPayButton.setText(Utils.getLocalString("checkoutLabel", "Checkout"));
        // Pay and clear use this class as listener, so their clicks reach the onClick override
        // below.
        toolbarPayButton.setOnClickListener(this);

        toolbarClearButton = toolbarView.findViewById(R.id.clearToolbarButton);
        toolbarClearButton.setText(Utils.getLocalString("clearButton", "Clear"));
        toolbarClearButton.setOnClickListener(this);

        subtotalLabel = toolbarView.findViewById(R.id.subtotalPriceLabel);
        // A localized "Subtotal" becomes "Subtotal:".
        subtotalLabel.setText(Utils.getLocalString("subtotalLabel", "Subtotal").concat(":"));
        subtotalLabel.setTypeface(typeface, fontStyle);
        subtotalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialFontSize);

        subtotalPrice = toolbarView.findViewById(R.id.subtotalPrice);
        subtotalPrice.setTypeface(typeface, fontStyle);
        subtotalPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialFontSize);

        currencySymbol = GlobalApplication.getInstance().getAppConfig().getPaymentSettings().getCurrency().getSymbolNative();
    }

    // The clear button is always kept hidden
    private void toolbarSetClearVisible(boolean visible) {
        toolbarClearButton.setVisibility(visible ? View.GONE : View.GONE);
    }

    private void toolbarSetPayVisible(boolean visible) {
        toolbarPayButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void applyEditMode() {
        // The base hides the shared buttons and shows Done; checkout is then hidden as well.
        super.applyEditMode();
        toolbarSetClearVisible(true);
        toolbarSetPayVisible(false);
    }

    @Override
    protected void applyNoItemsMode() {
        // The base hook does nothing, so only checkout is hidden here and the other buttons keep
        // the visibility of the previous mode.
        super.applyNoItemsMode();
        toolbarSetPayVisible(false);
    }

    @Override
    protected void applyNormalMode() {
        super.applyNormalMode();
        // Checkout visibility is asked of the callback each time, so it follows the cart state at
        // the moment the mode is applied.
        toolbarSetPayVisible(stateCallback.isShowPay());
        toolbarSetClearVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payToolbarButton:
                actionListener.onPay();
                break;
            case R.id.clearToolbarButton:
                actionListener.onClear();
                break;
            // Every other id, including all base buttons, falls through to the base dispatcher.
            default:
                super.onClick(v);
        }
    }


    public void setSubtotalPrice(BigDecimal price) {
        // No separator is added: with the symbol "€" and a formatted amount "12.50" the label
        // reads "€12.50".
        subtotalPrice.setText(currencySymbol.concat(Utils.getCurrencyFromBigDecimal(price)));
    }
}
