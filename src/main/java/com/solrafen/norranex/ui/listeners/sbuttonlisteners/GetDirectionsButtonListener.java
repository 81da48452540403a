/*
 * Opens a Google Maps directions URL. The start is the device's current location, and the
 * destination is a location or address read from the form's data source item through the field the
 * button names. Both ends must come out non-empty; otherwise a "location corrupted" toast is shown
 * and nothing is launched.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.GetDirectionsButton;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.entity.value.DsAddressValue;
import com.solrafen.norranex.config.database.entity.value.DsLocationValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.utils.StringUtils;
import com.solrafen.norranex.utils.Utils;

import java.text.NumberFormat;

public class GetDirectionsButtonListener implements Executor {

    GetDirectionsButton button;

    SFormValue formValue;

    Context context;

    public GetDirectionsButtonListener(Context context, SFormValue formValue, GetDirectionsButton button) {
        this.context = context;
        this.button = button;
        this.formValue = formValue;
    }

    @Override
    public void execute() {


        // The pattern keeps at most six decimals and drops trailing zeros, using the separator
        // that createFormatWithDecimalSeparator sets up. For example, 51.5073509 becomes
        // "51.507351".
        NumberFormat format = StringUtils.createFormatWithDecimalSeparator("###.######");

        // Without a known location, src stays empty and the toast branch is taken.
        Location location = GlobalApplication.getInstance().getLocation();

        String src = "";
        if (location != null) {
            src = format.format(location.getLatitude()) + "," + format.format(location.getLongitude());
        }
        String destination = "";

        // The field value is looked up by the button's location field id. Any other value type, or
        // null, leaves destination empty.
        DsValue locationValue = (DsValue) DataSourceUtils.getValueFromDSByFiledId(formValue.getDatasourceItem(), button.getLocationFieldId().getId());
        if (locationValue instanceof DsLocationValue) {
            DsLocationValue locationVal = (DsLocationValue) locationValue;
            // Latitude and longitude are formatted like src and joined by a comma, for example
            // "40.712776,-74.005974".
            destination = format.format(locationVal.getValue().latitude) + "," + format.format(locationVal.getValue().longitude);
        } else if (locationValue instanceof DsAddressValue) {
            DsAddressValue addressValue = (DsAddressValue) locationValue;
            destination = addressValue.getValue();
            if (destination != null) {
                // Each run of whitespace becomes a single '+'. For example, "10  Main St" becomes
                // "10+Main+St". Other reserved characters are percent-encoded.
                destination = Uri.encode(destination.replaceAll("\\s+", " ")).replace("%20", "+");
            }
        }

        // A null address also fails this check, so it ends in the toast.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(src) && org.apache.commons.lang3.StringUtils.isNotEmpty(destination)) {
            // src and coordinate destinations are inserted as they are; only address destinations
            // were encoded above.
            String url = "https://maps.google.com/maps?" + "saddr=" + src + "&daddr=" + destination;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, Utils.getLocalString("locationCorrupted", "Location corrupted or wrong, please verify"), Toast.LENGTH_LONG).show();
        }
    }
}
