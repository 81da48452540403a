/*
 * Shows the details of a scanned QR code and offers action buttons that fit its content. setValue
 * is the entry point and branches on whether the content is a coupon. Plain content gets its type
 * as the title, the content as HTML text, and buttons from addButtons. A coupon is taken from the
 * value's coupon string or fetched through the requestor, then drawn by showCoupon with a redeem
 * or scan button. The scan button first asks for camera permission, then starts a scanner whose
 * request code carries the coupon id, and onActivityResult checks that id before it refreshes the
 * coupon. The value, the coupon and the shared buttons container make up the state, and the
 * container is cleared before each redraw.
 */
package com.solrafen.norranex.ui.view.qrscanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.ScannerDetailControl;
import com.solrafen.norranex.config.values.SScannerDetailValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.transferobjects.QRCodeCoupon;
import com.solrafen.norranex.scanner.ScannerIntentBuilder;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SCanBeChanged;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.QRCodeUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SQRCodeDetailsView extends RelativeLayout implements SView, WaitActivityResult,SCanBeChanged {

    private Activity activity;
    private String controlId;
    private TextView text;
    private SScannerDetailValue value;
    /**
     * Starts as the DUMMY listener, so setValue can call it without a null check before a real
     * listener is set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private TextView title;
    /**
     * Kept across setValue calls. If a later coupon value has a blank coupon string, this earlier
     * coupon is reused rather than fetched again.
     */
    private QRCodeCoupon coupon;
    private LinearLayout buttonsContainer;
    /**
     * Used in two ways: with an async handler when a coupon is redeemed, and with a null handler
     * when the return value itself is needed.
     */
    private NewNorranexRequestor requestor;
    private UserInputListener userInputListener;

    public SQRCodeDetailsView(Context context, final String controlId, NewNorranexRequestor requestor) {
        super(context);
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        final Typeface appTypeFace = StylingUtils.getAppTypeFace();
        this.requestor = requestor;
        this.controlId = controlId;
        // The cast throws ClassCastException if the id maps to a control of another type.
        ScannerDetailControl control = (ScannerDetailControl) appConfig.getControlById(controlId);
        // The context must be an Activity. The reference is kept because startActivityForResult is
        // later called on it for the scanner.
        activity = (Activity) getContext();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        layoutInflater.inflate(R.layout.qr_code_details, this, true);
        title = findViewById(R.id.qr_code_label_text);
        title.setTextColor(NorranexApplication.getAppTheme().getForegroundColor());
        title.setTypeface(appTypeFace);
        text = findViewById(R.id.qr_code_text);
        text.setTextColor(NorranexApplication.getAppTheme().getForegroundColor());
        text.setLinksClickable(true);
        text.setClickable(true);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // Auto-linking makes URLs, emails, phones and map addresses inside the text tappable. The
        // LinkMovementMethod set above is what lets those links respond to taps.
        text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        text.setTypeface(appTypeFace);
        buttonsContainer = findViewById(R.id.qr_code_buttons);
    }

    /**
     * Each button depends on the parsed fields and on the code type. For example, URL-type content
     * with no "URL" field falls back to the raw content, so it still gets a browser button.
     */
    private void addButtons(LinearLayout linearLayout, QRCodeUtils.QRCodeType type, final String content) {
        boolean isCoupon = QRCodeUtils.isCoupon(content);
        final Map data = QRCodeUtils.parseContent(content);
        String finalUrl = (String) data.get("URL");
        if (StringUtils.isBlank(finalUrl)) {
            if (type == QRCodeUtils.QRCodeType.URL) {
                finalUrl = content;
            }
        }
        // Coupon content never gets a browser button, even when a URL is present.
        if (!isCoupon && StringUtils.isNotBlank(finalUrl)) {
            final String url = finalUrl;
            linearLayout.addView(createButton(Utils.getLocalString("QRCodeBrowserAction", "View in Browser"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    getContext().startActivity(intent);
                }
            }));
        }
        String finalPhone = (String) data.get("TEL");
        if (StringUtils.isBlank(finalPhone)) {
            if (type == QRCodeUtils.QRCodeType.PHONE) {
                finalPhone = content;
            }
        }
        if (StringUtils.isNotBlank(finalPhone)) {
            // For example, a phone value of 5551234 becomes tel:5551234, which opens the dialer
            // with the number filled in rather than placing the call.
            final String phone = "tel:" + finalPhone;
            linearLayout.addView(createButton(Utils.getLocalString("QRCodePhone", "Call"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(phone));
                    getContext().startActivity(intent);
                }
            }));
        }
        // Coupons also skip the image and email buttons.
        if (!isCoupon) {
            linearLayout.addView(createButton(Utils.getLocalString("QRCodeViewImageAction", "View QR Code Image"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content is percent-encoded with the one-argument URLEncoder.encode,
                    // which uses the platform default charset. It is sent as the data parameter of
                    // an external chart image URL.
                    String qrCodeImageUrl = "http://chart.apis.google.com/chart?cht=qr&chs=500x500&chld=L&choe=UTF-8&chl=" + URLEncoder.encode(content);
                    Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.image_dialog_layout);
                    dialog.setTitle("QR Code");
                    ImageView image = dialog.findViewById(R.id.image);
                    // Glide loads the image asynchronously, so the dialog can appear before the
                    // image is filled in.
                    GlideApp.with(getContext())
                            .load(qrCodeImageUrl)
                            .into(image);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }));
            linearLayout.addView(createButton(Utils.getLocalString("QRCodeEmailAction", "Send by Email"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a link to the image is shared, as plain text in the chooser; no image
                    // file is attached.
                    String qrCodeImageUrl = "http://chart.apis.google.com/chart?cht=qr&chs=500x500&chld=L&choe=UTF-8&chl=" + URLEncoder.encode(content);
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("text/plain");
                    email.putExtra(Intent.EXTRA_TEXT, "Download this QR code: " + qrCodeImageUrl);
                    getContext().startActivity(Intent.createChooser(email, "Share using"));
                }
            }));
        }
        // The contacts button shows whenever a phone number is found, not only for contact-type
        // codes.
        if (StringUtils.isNotBlank(finalPhone) || type == QRCodeUtils.QRCodeType.CONTACT) {
            linearLayout.addView(createButton(Utils.getLocalString("QRCodeContactAction", "Add to Contacts"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToContacts(data);
                }
            }));
        }
        if (type == QRCodeUtils.QRCodeType.EVENT) {
            linearLayout.addView(createButton(Utils.getLocalString("QRCodeCalendarEventAction", "Add Event to Calendar"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DateFormat formatter;
                        // An exact "true" picks date-only parsing. Anything else expects a date, a
                        // literal T, a time and a literal Z. The Z is matched as text, and the
                        // time is read as UTC.
                        if (((String) data.get("allDays")).equals("true")) {
                            formatter = new SimpleDateFormat("yyyyMMdd");
                        }
                        else {
                            formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        // parse throws if a date does not match the chosen pattern. The catch
                        // below only logs it, and no calendar screen opens.
                        Date start = formatter.parse((String) data.get("DTSTART"));
                        Date end = formatter.parse((String) data.get("DTEND"));
                        Intent calIntent = new Intent(Intent.ACTION_EDIT);
                        calIntent.setType("vnd.android.cursor.item/event");
                        calIntent.putExtra("beginTime", start.getTime());
                        calIntent.putExtra("allDay", Boolean.parseBoolean((String) data.get("allDays")));
                        calIntent.putExtra("endTime", end.getTime());
                        calIntent.putExtra("title", (String) data.get("SUMMARY"));
                        calIntent.putExtra("eventLocation", (String) data.get("LOCATION"));
                        getContext().startActivity(calIntent);
                    } catch (Exception e) {
                        Timber.e(e,"On qr code event action");
                    }
                }
            }));
        }
        if (type == QRCodeUtils.QRCodeType.GEO) {
            linearLayout.addView(createButton(Utils.getLocalString("QRCodeMapAction", "Show Map"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw content is passed as the URI unchanged, so only a form an installed
                    // app can handle will resolve.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(content));
                    getContext().startActivity(intent);
                }
            }));
        }
    }

    private void addCouponButtons(LinearLayout linearLayout, final QRCodeCoupon oldCoupon) {
        String localString;
        // A redeemed flag of exactly "1" means no action button is added at all.
        boolean redeemed = "1".equals(oldCoupon.getRedeemed());
        if (redeemed) { //can't redeem coupon
            return;
        }
        OnClickListener actionClickListener;
        // A zero unlock count gives a confirmed redeem action. Any other count, including a
        // negative one, gives the scan action, while showCoupon prints the content for any count
        // at or below zero.
        if (oldCoupon.getScansToUnlock() == 0) { //coupon can be redeemed immediately
            localString = Utils.getLocalString("QRCodeRedeemCouponAction", "Redeem Coupon");
            actionClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(Utils.getLocalString("RedeemCouponMessage")).setCancelable(false).setPositiveButton(Utils.getLocalString("yesButton"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    final String content = oldCoupon.getContent();
                                    String qrCodeId = QRCodeUtils.getQRCodeIdFromUrl(content);
                                    // Sends the redeem request with "1". On success the returned
                                    // string becomes the new coupon and showCoupon redraws it, so
                                    // an already redeemed coupon loses its button.
                                    requestor.scanCoupon(qrCodeId, "1", new AsyncHandler<String>() {
                                        @Override
                                        public void onSuccess(String value) {
                                            updateHistory(content, value);
                                            QRCodeCoupon coupon = QRCodeCoupon.getCouponFromString(value);
                                            showCoupon(coupon);
                                        }

                                        @Override
                                        public void onError(Exception exc) {
                                            Timber.e(exc,"On redeem coupon button");
                                            // On failure the confirmation dialog is closed and the
                                            // displayed coupon is left as it was.
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (IOException e) {
                                    Timber.e(e,"On redeem coupon button");
                                }
                            }
                        }).setNegativeButton(Utils.getLocalString("noButton"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        Timber.e(e,"On redeem coupon");
                    }
                }
            };
        }
        else {
            localString = Utils.getLocalString("QRCodeScanAction", "Scan QR Code Image");
            actionClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScanner(oldCoupon);
                }
            };
        }
        linearLayout.addView(createButton(localString, actionClickListener));
    }

    private void addToContacts(final Map data) {
        // The context must be an RxPermissionDispatcherActivity, or the cast throws.
        RxPermissionDispatcher rxPermissionDispatcher =
                new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext());
        rxPermissionDispatcher.requestPermissionResultEach(Manifest.permission.WRITE_CONTACTS)
                .subscribe(permissionResult -> {
                    // A permission not declared in the manifest can never be granted, so a toast
                    // is shown and nothing else happens.
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // If the permission is denied and the system reports no rationale to show,
                    // nothing visible happens.
                    if (permissionResult.isGranted()) {
                        startIntent(data);
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.WRITE_CONTACTS)) {
                        doShowRationale("Contacts permission is needed to add contact");
                    }
                });


    }

    private SystemButton createButton(String caption, OnClickListener clickListener) {
        final SystemButton button = new SystemButton(getContext());
        button.setText(caption);
        button.setOnClickListener(clickListener);
        LinearLayout.LayoutParams stretchedButtonLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the gap shrinks in appearance on denser screens.
        stretchedButtonLayout.setMargins(5, 5, 5, 5);
        button.setLayoutParams(stretchedButtonLayout);
        return button;
    }

    private void doShowRationale(String message) {
        // The dialog explains the need for the permission and offers a button that opens settings.
        PermissionDialog.Builder.withContext(getContext())
                .setMessage(message)
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();
    }

    private QRCodeCoupon getQrCodeCoupon(String content) {
        String qrCodeId = QRCodeUtils.getQRCodeIdFromUrl(content);
        String couponString = null;
        try {
            // Passing a null handler uses the call's return value as the coupon string. On any
            // exception the string stays null, and that null is still passed on below.
            couponString = requestor.scanCoupon(qrCodeId, "1", null);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
        updateHistory(content, couponString);
        return QRCodeCoupon.getCouponFromString(couponString);
    }

    private void showCoupon(final QRCodeCoupon coupon) {
        // Clearing first keeps repeated calls from stacking a second set of buttons.
        buttonsContainer.removeAllViews();
        title.setText("COUPON");
        // Collects HTML with <br/> breaks for Html.fromHtml. For example, 2 scans of 5 needed
        // gives the scans label with ": 2", a double break, the unlock label with ": 5", and
        // another double break.
        StringBuilder buffer = new StringBuilder();
        String localString;
        if ("1".equals(coupon.getRedeemed())) {
            localString = Utils.getLocalString("CouponRedeemedText", "You have redeemed this coupon!");
            buffer.append(localString);
        }
        else {
            int scans = coupon.getScanCount();
            int totalScans = coupon.getScansToUnlock();
            if (totalScans <= 0) {
                if (StringUtils.isNotBlank(coupon.getTag())) {
                    buffer.append(coupon.getTag());
                    buffer.append("<br/>");
                }
                buffer.append(QRCodeUtils.toString(coupon.getDecodedContent()));
                buffer.append("<br/>");
            }
            else {
                buffer.append(Utils.getLocalString("CouponNumberOfScansText", "Number of times you have scanned the coupon"));
                buffer.append(": ");
                buffer.append(scans);
                buffer.append("<br/><br/>");
                buffer.append(Utils.getLocalString("CouponNumberOfScansToUnlockText", "Number of scans needed to unlock"));
                buffer.append(": ");
                buffer.append(totalScans);
                buffer.append("<br/><br/>");
            }
        }
        text.setText(Html.fromHtml(buffer.toString()));
        // This reads the flag from the last value set, so a redraw after redeeming or rescanning
        // follows the same rule.
        if (!value.isNotShowActions()) {
            addCouponButtons(buttonsContainer, coupon);
        }
    }

    /**
     * Starts the scanner for a coupon. The Map overload below opens a contact insert instead.
     */
    private void startIntent(QRCodeCoupon coupon) {
        ScannerIntentBuilder builder = new ScannerIntentBuilder(getContext()).qrMode();
        if (value != null && value.isUseFrontCamera()) {
            builder.useFrontCamera();
        }
        Intent intent = builder.build();
        // A null intent or an intent with no app to handle it gives a toast instead of a launch.
        if (intent == null || intent.resolveActivity(getContext().getPackageManager()) == null) {
            Timber.e("No scanners found on device");
            Toast.makeText(getContext(), "No scanners found on device", Toast.LENGTH_SHORT).show();
        }
        else {
            String qrCodeId = QRCodeUtils.getQRCodeIdFromUrl(coupon.getContent());
            Bundle b = new Bundle();
            // The current coupon id is stored so onActivityResult can check that the code scanned
            // next is the same coupon.
            b.putString("QR_CODE_ID", qrCodeId);
            SBundle sBundle = new SBundle(getControlId());
            sBundle.setBundle(b);
            // The bus links the generated request code to this SBundle, which is how the result
            // finds its way back to onActivityResult under this control id.
            int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Each contact field is copied from the parsed map under its own key. A missing key adds a
     * null extra, and that field opens empty.
     */
    private void startIntent(final Map data) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, (String) data.get("N"));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, (String) data.get("TEL"));
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, (String) data.get("EMAIL"));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, (String) data.get("ORG"));
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, (String) data.get("NOTE"));
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, (String) data.get("ADR"));
        getContext().startActivity(intent);
    }

    private void startScanner(final QRCodeCoupon oldCoupon) {
        RxPermissionDispatcher rxPermissionDispatcher =
                new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext());
        // Both camera and vibrate must be granted before the scanner starts, but the rationale is
        // checked only for camera.
        rxPermissionDispatcher
                .requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe(permissionsReport -> {
                    if (!permissionsReport.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (permissionsReport.isAllPermissionsGranted()) {
                        startIntent(oldCoupon);
                    }
                    else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.CAMERA)) {
                        doShowRationale("Camera permission is needed to use the scanner");
                    }
                });

    }

    private void updateHistory(String content, String s) {
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SScannerDetailValue getValue() {
        return value;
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
    public boolean onActivityResult(SBundle sBundle) {
        // Results for other controls and cancelled scans are ignored. Results for other controls
        // return false.
        if (controlId.equals(sBundle.getControlId())) {
            if (sBundle.getResultCode() == Activity.RESULT_OK) {
                if (userInputListener != null) {
                    userInputListener.onUserInput();
                }
                Intent data = sBundle.getData();
                // The scanner returns the decoded text in the SCAN_RESULT extra.
                String contents = data.getStringExtra("SCAN_RESULT");
                Bundle b = sBundle.getBundle();
                String oldQrId = b.getString("QR_CODE_ID", "");
                String newQrId = QRCodeUtils.getQRCodeIdFromUrl(contents);
                // A null id or an id different from the stored one means a different code was
                // scanned. Only the error alert is shown, and the coupon stays as it was.
                if (newQrId == null || !newQrId.equals(oldQrId)) {
                    //show error
                    Utils.showAlertMessage(Utils.getLocalString("couponScanErrorTitle"), getContext());
                }
                else {
                    // Fetches the coupon again for the scanned content and redraws it only when
                    // parsing gives a non-null coupon.
                    QRCodeCoupon coupon = getQrCodeCoupon(contents);
                    if (coupon != null) {
                        showCoupon(coupon);
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    public void setValue(SScannerDetailValue value) {
        this.value = value;
        // The listener hears about every value, null included, before the null check below.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
        if (value == null) {
            return;
        }
        boolean isCoupon = QRCodeUtils.isCoupon(value.getContent());
        if (isCoupon) {
            String callbackCoupon = value.getCoupon();
            if (StringUtils.isNotBlank(callbackCoupon)) {
                coupon = QRCodeCoupon.getCouponFromString(callbackCoupon);
            }
            // The coupon is fetched from the server only when no coupon is held yet, or when the
            // value's own coupon string did not parse.
            if (coupon == null) {
                coupon = getQrCodeCoupon(value.getContent());
            }
        }
        QRCodeUtils.QRCodeType type = QRCodeUtils.getType(value.getContent());
        if (isCoupon) {
            showCoupon(coupon);
        }
        else {
            buttonsContainer.removeAllViews();
            // The title is the code type's text form, and it replaces any earlier coupon title.
            title.setText(type.toString());
            text.setText(Html.fromHtml(QRCodeUtils.toString(value.getContent())));
            if (!value.isNotShowActions()) {
                addButtons(buttonsContainer, type, value.getContent());
            }
        }
    }

    @Override
    public void setValue(SValue sValue) {
        // The generic setter narrows to the scanner detail value, so any other SValue subtype
        // throws ClassCastException.
        setValue((SScannerDetailValue) sValue);
    }

    @Override
    public void setViewEnabled(boolean enable) {
        setEnabled(enable);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

}
