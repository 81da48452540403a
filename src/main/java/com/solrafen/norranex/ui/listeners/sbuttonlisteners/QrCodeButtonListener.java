/*
 * Opens a scanner detail form when a QR code button is tapped. The button's stored content and
 * front-camera setting go into an SScannerDetailValue. A form is then pushed under the button's
 * own control id, carrying that value.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.QRCodeButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SScannerDetailValue;

public class QrCodeButtonListener implements Executor {

    private final QRCodeButton qrCodeButton;
    Context context;
    private String controlId = "";
    private String qrCodeContent = "";

    public QrCodeButtonListener(Context context, QRCodeButton qrCodeButton) {
        this.context = context;
        this.controlId = qrCodeButton.getControlId();
        this.qrCodeButton = qrCodeButton;
        // The content is read once here, so execute does not see later changes to the button's
        // content.
        this.qrCodeContent = qrCodeButton.getQrCodeContent();
    }

    @Override
    public void execute() {
        SScannerDetailValue value = new SScannerDetailValue();
        // The value uses the fixed id "scanner-detail", while the form it is added to uses the
        // button's id.
        value.setControlId("scanner-detail");
        value.setContent(qrCodeContent);
        value.setNotShowActions(false);
        value.setUseFrontCamera(qrCodeButton.isUseFrontCamera());

        SFormValue sFormValue = new SFormValue(controlId);
        sFormValue.addControlValue(value);

        GlobalApplication.getInstance().getAppFormManager().pushForm(controlId, sFormValue);
    }
}
