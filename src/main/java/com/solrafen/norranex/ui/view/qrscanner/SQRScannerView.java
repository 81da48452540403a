/*
 * Shows a list of QR codes that the server holds for this app and device, and opens an external
 * scanner from an app menu item once the camera permission is granted. The constructor reads flags
 * from the QRScannerButton config entry for controlId, wires the tab buttons and the list, then
 * picks the first tab. A tapped row and a scan result in QR_CODE format both go through
 * showDetails. Coupon content is fetched from the server first, and any other content is pushed at
 * once as a detail form. Scan results come back through onActivityResult, matched on the controlId
 * placed in the SBundle when the scanner is launched.
 */
package com.solrafen.norranex.ui.view.qrscanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.QRScannerButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SScannerDetailValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.transferobjects.QRCode;
import com.solrafen.norranex.scanner.ScannerIntentBuilder;
import com.solrafen.norranex.ui.CustomMenuItem;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.ui.view.WantToAppMenu;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.QRCodeUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SQRScannerView extends RelativeLayout implements SView, WaitActivityResult, WantToAppMenu {

    /**
     * Tab marker: 0 is the available-codes tab and 1 the scanned-codes tab, set by
     * showAvailableCodes and showScannedCodes.
     */
    private int currentTab = 0;
    /**
     * These three flags are copied once from the config control in the constructor and are not
     * re-read later.
     */
    private boolean showScanButton;
    private boolean loadQRCodeList;
    private boolean notShowActions;

    private Activity activity;
    private NewNorranexRequestor requestor;
    private String controlId;
    private SystemButton scannedButton;
    private SystemButton availableButton;
    /**
     * Kept as a field so the async callbacks in showAvailableCodes can dismiss it; each load
     * replaces the reference.
     */
    private ProgressDialog dialog;
    private SystemButton editButton;
    private ListView listView;

    public SQRScannerView(Context context, String controlId, NewNorranexRequestor requestor) {
        super(context);
        this.requestor = requestor;

        // Requires the context to be an Activity, or the cast throws; the activity is later used
        // for startActivityForResult.
        activity = (Activity) getContext();
        // Attaches the layout to this view, so the findViewById calls below find its children.
        activity.getLayoutInflater().inflate(R.layout.qr_scanner_list_layout, SQRScannerView.this, true);

        this.controlId = controlId ;
        // The config entry for controlId must be a QRScannerButton, or the cast throws; if the
        // entry is null, the next line throws.
        QRScannerButton qrScannerButton = (QRScannerButton) GlobalApplication.getInstance().getAppConfig().getControlById(controlId);

        showScanButton = qrScannerButton.getShowScanButton();
        loadQRCodeList = qrScannerButton.getLoadQRCodeList();
        notShowActions = qrScannerButton.getNotShowActions();

        StylingUtils.getAppTypeFace();

        scannedButton = findViewById(R.id.codes_scanned_button);
        scannedButton.setText(Utils.getLocalString("scannedCodesButtonTitle", "Codes I Scanned"));
        scannedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showScannedCodes();
            }
        });

        availableButton = findViewById(R.id.available_codes_button);
        availableButton.setText(Utils.getLocalString("appCodesButtonTitle", "Available Codes"));
        // Without list loading, both tab buttons are hidden, so the view shows only the list.
        if (loadQRCodeList){
            availableButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAvailableCodes();
                }
            });
        } else {
            availableButton.setVisibility(GONE);
            scannedButton.setVisibility(GONE);
        }

        listView = findViewById(R.id.scan_history_list);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only QRCode items open details; any other adapter item is ignored.
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if ((item instanceof QRCode)) {
                    String content = ((QRCode) item).getContent();

                    showDetails(content);
                }
            }
        });

        editButton = findViewById(R.id.edit_button);
        editButton.setText(Utils.getLocalString("editButton", "Edit"));
        // currentTab is still 0 here, so this opens the available-codes tab whenever
        // loadQRCodeList is set and otherwise only sets the scanned-tab button state.
        if (loadQRCodeList && currentTab == 0) {
            showAvailableCodes();
        } else {
            showScannedCodes();
        }

    }
    /**
     * Tints the icon with the theme foreground color, the same color the row text uses.
     */
    private void assignDescriptionIcon(ImageView icon, QRCodeUtils.QRCodeType type) {
        icon.setImageResource(getIconIdByType(type));

        icon.setColorFilter(NorranexApplication.getAppTheme().getForegroundColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Explains why the camera is needed and offers a button to the app settings; startScanner
     * calls it only when the system reports that a rationale should be shown.
     */
    private void doShowRationale() {
        PermissionDialog dialog = PermissionDialog.Builder.withContext(getContext())
                .setMessage("Camera permission is needed to use the scanner")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build();
        dialog.showExplanation();
    }

    /**
     * Maps a code type to its drawable. Any type not listed, such as plain text, falls back to the
     * clipboard icon; a null type would throw in the switch.
     */
    private static int getIconIdByType(QRCodeUtils.QRCodeType type) {
        switch (type) {
            case URL:
                return R.drawable.ic_web;
            case PHONE:
                return R.drawable.ic_phone;
            case GEO:
                return R.drawable.ic_map_marker;
            case EVENT:
                return R.drawable.ic_calendar;
            case CONTACT:
                return R.drawable.ic_account;
            case EMAIL:
                return R.drawable.ic_email;
            case YOUTUBE:
                return R.drawable.ic_youtube_play;
            default:
                return R.drawable.ic_clipboard_text;
        }
    }

    /**
     * Switches to tab 0 before the request, then fills the list from the server's codes for this
     * app database id and device id.
     */
    private void showAvailableCodes() {
        currentTab = 0;
        availableButton.setEnabled(false);
        scannedButton.setEnabled(true);
        updateEditButtonState(false);

        // Indeterminate and not cancelable; both the success and error callbacks dismiss it.
        dialog = ProgressDialog.show(getContext(), "", Utils.getLocalString("loadingLabel"), true);
        Integer dbAppId = GlobalApplication.getInstance().getAppConfig().getAppDbId();
        String tagValue = Utils.getDeviceId();
        requestor.getQRCodes(dbAppId, tagValue, new AsyncHandler<List<QRCode>>() {
            @Override
            public void onSuccess(List<QRCode> result) {
                // Replaces any previous adapter, so each load fully refreshes the list.
                listView.setAdapter(new QRCodeAdapter(getContext(), result));
                dialog.dismiss();
            }

            @Override
            public void onError(Exception ex) {
                dialog.dismiss();
                Utils.showAlertMessage(ex.getMessage(), getContext());
            }
        });
    }

    /**
     * Extracts the code id from the scanned URL and asks the server for the coupon; the reply is
     * handled by showCouponJson on success and shown as an alert on error.
     */
    private void showCouponDetails(final String content) {
        String couponId = QRCodeUtils.getQRCodeIdFromUrl(content);
        requestor.getCoupon(couponId, "0", new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                showCouponJson(content, result);
            }

            @Override
            public void onError(Exception ex) {
                Utils.showAlertMessage(ex.getMessage(), getContext());
            }
        });
    }

    /**
     * Classifies the reply by case-sensitive prefix. An empty reply shows a localized error,
     * "<html>" is rendered in a dialog, and "<error>" is parsed as XML for its message. Anything
     * else is stored as coupon data on a detail form pushed under controlId; for example, "<HTML>"
     * would take that last branch.
     */
    private void showCouponJson(String content, String couponResponse) {
        if (StringUtils.isEmpty(couponResponse)) {
            Utils.showAlertMessage(Utils.getLocalString("couponScanErrorTitle"), getContext());
            return;
        }
        if (couponResponse.startsWith("<html>")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            WebView webView = new WebView(getContext());
            webView.loadData(couponResponse, "text/html", "utf-8");
            // LayoutParams here resolves to RelativeLayout.LayoutParams, inherited through this
            // class.
            webView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            builder.setView(webView);
            builder.show();
        } else if (couponResponse.startsWith("<error>")) {
            com.solrafen.norranex.utils.Error error = com.solrafen.norranex.utils.Error.GetErrorFromXML(couponResponse);
            String errorMessage = error.getError();
            Utils.showAlertMessage(errorMessage, getContext());
        } else {
            SScannerDetailValue scannerDetailValue = new SScannerDetailValue();
            scannerDetailValue.setControlId("scanner-detail");
            scannerDetailValue.setContent(content);
            scannerDetailValue.setCoupon(couponResponse);
            scannerDetailValue.setNotShowActions(notShowActions);
            SFormValue formValue = new SFormValue(controlId);
            formValue.addControlValue(scannerDetailValue);
            GlobalApplication.getInstance().getAppFormManager().pushForm(controlId, formValue);
        }
    }

    /**
     * Coupon content needs a server round trip before the detail form is pushed; other content
     * goes straight to the detail form.
     */
    private void showDetails(String content) {
        if (QRCodeUtils.isCoupon(content)) {
            showCouponDetails(content);
        } else {
            showQRCoreDetails(content);
        }
    }

    /**
     * Unlike the coupon path, this form carries no coupon data but does carry the front-camera
     * flag, re-read from the config control.
     */
    private void showQRCoreDetails(String content) {
        SScannerDetailValue scannerDetailValue = new SScannerDetailValue();
        scannerDetailValue.setControlId("scanner-detail");
        scannerDetailValue.setContent(content);
        scannerDetailValue.setNotShowActions(notShowActions);
        QRScannerButton qrScannerButton = (QRScannerButton) GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
        scannerDetailValue.setUseFrontCamera(qrScannerButton.isUseFrontCamera());
        SFormValue formValue = new SFormValue(getControlId());
        formValue.addControlValue(scannerDetailValue);
        GlobalApplication.getInstance().getAppFormManager().pushForm(getControlId(), formValue);
    }

    private void showScannedCodes() {
        showScannedCodes(false);
    }

    /**
     * Only updates the tab marker and button states; the list keeps whatever adapter it already
     * had.
     */
    private void showScannedCodes(boolean editMode) {
        currentTab = 1;
        scannedButton.setEnabled(false);
        availableButton.setEnabled(true);
        updateEditButtonState(editMode);
    }

    /**
     * Builds a QR-mode scanner intent that saves history, and uses the front camera if the config
     * asks for it.
     */
    private void startIntent() {
        ScannerIntentBuilder builder = new ScannerIntentBuilder(getContext()).qrMode().saveHistory();
        QRScannerButton qrScannerButton = (QRScannerButton) GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
        if (qrScannerButton.isUseFrontCamera()) {
            builder.useFrontCamera();
        }
        Intent intent = builder.build();
        // Launches only if some activity can handle the intent; otherwise it logs and shows a
        // toast.
        if (intent != null && intent.resolveActivity(getContext().getPackageManager()) != null) {
            SBundle bundle = new SBundle(getControlId());
            // Registers a request code for an SBundle carrying this controlId, so the result can
            // be routed back through onActivityResult.
            int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
            activity.startActivityForResult(intent, requestCode);
        } else {
            Timber.e("No scanners found on device");
            Toast.makeText(getContext(), "No scanners found on device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Consumes every result for this controlId, cancelled ones included, by returning true; false
     * lets other views handle the result.
     */
    @Override
    public boolean onActivityResult(SBundle bundle) {
        if (controlId.equals(bundle.getControlId())) {

            if (bundle.getResultCode() == Activity.RESULT_OK) {
                // On RESULT_OK the result data is expected to be non-null and to carry the
                // scanner's content and format extras.
                String contents = bundle.getData().getStringExtra("SCAN_RESULT");
                String format = bundle.getData().getStringExtra("SCAN_RESULT_FORMAT");
                updateEditButtonState(false);
                processQRCodeResult(contents, format);
            }
            return true;
        }
        return false;
    }

    /**
     * Reports the scan to the server with "1", where showCouponDetails passes "0". The call is
     * made with no handler and an IOException is only logged, so the flow continues. Only a
     * QR_CODE format opens details, and the view then moves to the scanned tab.
     */
    public void processQRCodeResult(final String contents, String format) {
        String couponId = QRCodeUtils.getQRCodeIdFromUrl(contents);
        try {
            requestor.scanCoupon(couponId, "1", null);
        } catch (IOException e) {
            Timber.e(e);
        }
        // format must be non-null here, or equals throws.
        if (format.equals("QR_CODE")) {
            showDetails(contents);
        }
        showScannedCodes(true);
    }

    /**
     * Hides the edit button whatever the argument says.
     */
    private void updateEditButtonState(boolean enabled) {
        editButton.setVisibility(GONE);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String id) {
        controlId = id;
    }

    /**
     * Does nothing, so a listener passed here is never stored.
     */
    @Override
    public void setSViewListener(SViewListener listener) {
    }

    /**
     * The view contributes no form value.
     */
    @Override
    public SValue getValue() {
        return null;
    }

    /**
     * Does nothing, so values passed in are dropped.
     */
    @Override
    public void setValue(SValue value) {
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        this.setEnabled(enabled);

    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * Returns one "Scan" menu item when showScanButton is set and an empty list otherwise.
     */
    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        if (showScanButton) {
            return Collections.singletonList(
                    new CustomMenuItem(Utils.getLocalString("scanButton", "Scan"), new Runnable() {
                        @Override
                        public void run() {
                            startScanner();
                        }
                    })
            );
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The context must be an RxPermissionDispatcherActivity for the cast to work. It asks for
     * CAMERA and VIBRATE: permissions absent from the manifest show a toast, and full grant
     * launches the scanner. Otherwise the rationale dialog appears only if the CAMERA rationale
     * flag is true, and if it is not, nothing visible happens.
     */
    private void startScanner() {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
                .requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe(report -> {
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (report.isAllPermissionsGranted()) {
                        startIntent();
                    } else {

                        boolean shouldShowRationale = RxPermissionDispatcher
                                .shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.CAMERA);
                        if (shouldShowRationale) {
                            doShowRationale();
                        }
                    }
                });
    }


    /**
     * Raw ArrayAdapter whose items must be QRCode, since getView casts each one.
     */
    public class QRCodeAdapter extends ArrayAdapter {

        public QRCodeAdapter(final Context context, final List items) {
            super(context, R.layout.qr_scan_history_item, items);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            GlobalApplication.getInstance().getAppConfig();

            Typeface font = StylingUtils.getAppTypeFace();

            int foregroundColor = NorranexApplication.getAppTheme().getForegroundColor();

            LayoutInflater mInflater = null;
            View view = convertView;
            // Inflates a row only when no recycled view is given; recycled rows are reset below on
            // every call.
            if (view == null) {
                mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.qr_scan_history_item, parent, false);
            }
            // Alternates row colors: even positions such as 0 and 2 use the list background, and
            // odd positions such as 1 and 3 use the alternate one.
            int backgroundColor = position % 2 == 0 ? NorranexApplication.getAppTheme().getListBackgroundColor() :
                    NorranexApplication.getAppTheme().getListAltBackgroundColor();
            view.setBackgroundColor(backgroundColor);

            final QRCode item = (QRCode) getItem(position);
            final String content = item.getContent();

            final TextView title = view.findViewById(R.id.typeTitle);
            title.setTextColor(foregroundColor);
            title.setTypeface(font);
            final boolean isCoupon = QRCodeUtils.isCoupon(content);
            QRCodeUtils.QRCodeType qrCodeType = QRCodeUtils.getType(content);
            // Coupons are titled "COUPON", but the icon still comes from the detected type.
            title.setText(isCoupon ? "COUPON" : qrCodeType.toString());
            ImageView icon = view.findViewById(R.id.typeIcon);
            assignDescriptionIcon(icon, qrCodeType);

            TextView value = view.findViewById(R.id.typeValue);
            value.setTypeface(font);
            // Shows the item's tag, not its content, as the row value.
            value.setText(item.getTag());
            value.setTextColor(foregroundColor);

            TextView date = view.findViewById(R.id.date);
            date.setTypeface(font);
            // Hides the date, and below it the remove button when the layout has one, so rows show
            // only the type, icon and tag.
            date.setVisibility(GONE);
            date.setTextColor(foregroundColor);

            View imageButton = view.findViewById(R.id.removeButton);
            if (imageButton != null) {
                imageButton.setVisibility(GONE);
            }

            return view;
        }
    }
}
