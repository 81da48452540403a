/*
 * Shows a payment-card form control as a vertical layout with a header, the selected card's number
 * and brand image, a select button and a loading bar. The view holds no card value itself. The
 * constructor registers it with a CardInputPresenter, getValue and setValue pass through to that
 * presenter, and a tap on the select button calls presenter.listInputClick. The fluent setters let
 * callers fill in the child views and chain calls, but they work only after init has inflated the
 * layout. Each setValue call also reports the value to the view listener when that listener wants
 * to receive it.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SCardInputValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

public class SCardInputView extends LinearLayout implements SView,
        View.OnClickListener,
        SCanBeCleared {

    /**
     * Starts as VALUE_LOADING; setMode only records the mode and changes no child view.
     */
    private CardViewMode mode = CardViewMode.VALUE_LOADING;

    private TextView headerTextView;
    private TextView cardNumberTextView;
    private ImageView cardBrandImageView;
    private SystemButton selectButton;
    private ProgressBar loadingProgressBar;
    private SViewListener sViewListener = SViewListener.DUMMY;
    private String controlId;
    private CardInputPresenter presenter;

    public enum CardViewMode {
        VALUE_LOADING,
        VALUE_SELECTED,
        NO_VALUE
    }

    public SCardInputView(Context context,
                          CardInputPresenter presenter) {
        super(context);
        this.presenter = presenter;
        // Child views exist only after init runs, so the fluent setters that touch them require
        // init to have been called first.
        presenter.setView(this);
    }

    public static SCardInputView createView(Context context, CardInput control,
                                            CardInputPresenter presenter) {
        SCardInputView cardInput = new SCardInputView(context, presenter);
        cardInput.setControlId(control.getControlId());
        cardInput.setFocusable(false);
        return cardInput;
    }

    public int adjustAlpha(int color,
                           float factor) {
        // Scales only the alpha channel and keeps red, green and blue. For example, opaque white
        // 0xFFFFFFFF with factor 0.15 gives alpha round(255 × 0.15) = round(38.25) = 38.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public SCardInputView changeProgressbarVisibility(boolean progressbarVisibility) {
        // Shows either the loading bar alone or the card number, select button and brand image
        // together, never both groups at once.
        loadingProgressBar.setVisibility(progressbarVisibility ? View.VISIBLE : View.GONE);
        cardNumberTextView.setVisibility(progressbarVisibility ? View.GONE : View.VISIBLE);
        selectButton.setVisibility(progressbarVisibility ? View.GONE : View.VISIBLE);
        cardBrandImageView.setVisibility(progressbarVisibility ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    public void clear() {
        // Clearing means a fresh SCardInputValue for this control id, sent through setValue so the
        // presenter and the listener both see it.
        setValue(new SCardInputValue(controlId));
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public CardViewMode getMode() {
        return mode;
    }

    public SCardInputValue getValue() {
        return presenter.getValue();
    }

    public SCardInputView init(Control control) {
        // Inflates into this layout with attachToRoot true, then looks up the child views that
        // every fluent setter depends on.
        LayoutInflater.from(getContext()).inflate(R.layout.card_input_layout, this, true);
        setOrientation(VERTICAL);
        setPadding((int) getResources().getDimension(R.dimen.cardinput_margin),
                (int) getResources().getDimension(R.dimen.cardinput_margin),
                (int) getResources().getDimension(R.dimen.cardinput_margin),
                (int) getResources().getDimension(R.dimen.cardinput_margin));
        headerTextView = findViewById(R.id.header_text);
        cardNumberTextView = findViewById(R.id.card_number_text);
        cardBrandImageView = findViewById(R.id.card_brand_image);
        loadingProgressBar = findViewById(R.id.loading_bar);
        ((RelativeLayout) findViewById(R.id.card_layout)).setBackgroundColor(getResources().getColor(android.R.color.white));
        selectButton = findViewById(R.id.select_card_btn);
        selectButton.setOnClickListener(this);
        Config conig = GlobalApplication.getInstance().getAppConfig();
        Typeface typeface = StylingUtils.getTypeFaceOneOf(control.getCustomFontName());
        int style = StylingUtils.getStyleByName(control.getCustomFontStyle());
        NorranexContext ctx = (NorranexContext) getContext();
        // The app's initial text size is converted into pixels by the context's resources, hence
        // COMPLEX_UNIT_PX below; the context must be a NorranexContext.
        float textSizePixels = ctx.getNorranexResources().getFontSize(conig.getInitTextSize());
        headerTextView.setTypeface(typeface, style);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
        cardNumberTextView.setTypeface(typeface, style);
        cardNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
        return this;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.listInputClick();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Any background color set on this view is drawn at 15% of its alpha; for example, an
        // opaque color ends up with alpha 38.
        super.setBackgroundColor(adjustAlpha(color, 0.15f));
    }

    public SCardInputView setCardBrand(String brand) {
        int brandId;
        // Brand names must match exactly, case included, and any other name shows the unknown-card
        // image. A null brand throws NullPointerException, because switch on a null String does.
        switch (brand) {
            case "American Express":
                brandId = R.drawable.card_american_express;
                break;
            case "Discover":
                brandId = R.drawable.card_discover;
                break;
            case "Diners Club":
                brandId = R.drawable.card_diners_club;
                break;
            case "JCB":
                brandId = R.drawable.card_jcb;
                break;
            case "MasterCard":
                brandId = R.drawable.card_mastercard;
                break;
            case "Visa":
                brandId = R.drawable.card_visa;
                break;
            default:
                brandId = R.drawable.card_unknown;
        }
        cardBrandImageView.setImageResource(brandId);
        return this;
    }

    public SCardInputView setCardNumber(String number) {
        cardNumberTextView.setText(number);
        return this;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public SCardInputView setHeader(String header) {
        headerTextView.setText(header);
        return this;
    }

    public SCardInputView setMode(CardViewMode mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    public SCardInputView setSelectButtonName(String name) {
        selectButton.setText(name);
        return this;
    }

    public void setValue(SCardInputValue value) {
        // The presenter stores the value; the listener is still notified when no presenter is set.
        if (presenter != null) {
            presenter.setValue(value);
        }
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue(((SCardInputValue) value));
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean visibility) {
        ViewUtils.setVisible(this, visibility);
    }

}
