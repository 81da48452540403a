/*
 * A form control that stores a picked location as an SLocationValue and shows its map image.
 * onActivityResult turns the picker activity's extras into a new value, displays it and notifies
 * both the view and user input listeners. setValue fills an empty value marked default with the
 * device's current location, and builds a map image URL from the coordinates when a non-empty
 * value has no path. clear swaps in a fresh empty value rather than editing the current one.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.styled.ImageIconInputView;
import com.solrafen.norranex.utils.LocationUtils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SLocationInputView extends ImageIconInputView implements LocationInputContract, WaitActivityResult, SCanBeCleared {

    private SLocationValue location = SLocationValue.createEmpty();
    /**
     * Stays -1 until a picker result supplies "mapType".
     */
    private int mapType = -1;

    public SLocationInputView(Context context) {
        super(context);
        initIconResourceId(R.drawable.ic_location_black_48dp);
    }

    public static SLocationInputView createView(final Context context, final LocationInput inputControl) {
        SLocationInputView v = new SLocationInputView(context);
        v.setControlId(inputControl.getControlId());
        v.setRequired(inputControl.isRequired());
        v.setScaleType(inputControl.getImageScaleType());
        return v;
    }

    /**
     * Stores the given instance without cloning, so callers pass fresh values. Only the image is
     * updated here; no listener is notified.
     */
    private void internalSetValue(SLocationValue value) {
        this.location = value;
        String path = this.location.getPath();
        if (StringUtils.isNotBlank(path)) {
            showImage(path);
        } else {
            hideImage();
        }
    }

    /**
     * Replaces the value's path with a map image URL built from its latitude and longitude.
     */
    private static void updatePath(SLocationValue location) {
        location.setPath(LocationUtils.getMapImageUrl(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Notifies the view listener but not the user input listener; onClearInput covers both.
     */
    @Override
    public void clear() {
        SLocationValue location = SLocationValue.createEmpty();
        location.setControlId(getControlId());
        internalSetValue(location);
        notifyViewListener(location);
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    @Override
    public SLocationValue getValue() {
        return location != null ? location.clone(getControlId()) : null;
    }

    @Override
    public boolean isEmpty() {
        SLocationValue value = getValue();
        return value == null || value.isEmpty();
    }

    /**
     * Results for other controls return false; cancelled results are consumed without change.
     * Extras missing from the bundle become 0.0 for the coordinates. setDefault(false) stops a
     * later setValue from replacing the picked point with the device location.
     */
    @Override
    public boolean onActivityResult(SBundle result) {
        if (!getControlId().equals(result.getControlId())) {
            return false;
        }
        Timber.d(result.toString());
        if (result.getResultCode() == Activity.RESULT_OK) {
            Bundle data = result.getData().getExtras();
            double lng = data.getDouble("longitude");
            double lat = data.getDouble("latitude");
            String address = data.getString("address");
            String path = data.getString("file");
            mapType = data.getInt("mapType", -1);
            SLocationValue newLocation = new SLocationValue(lat, lng, address);
            newLocation.setControlId(getControlId());
            newLocation.setPath(path);
            newLocation.setDefault(false);
            internalSetValue(newLocation);
            notifyViewListener(newLocation);
            notifyUserInputListener();
        }
        return true;
    }

    @Override
    public void onClearInput() {
        notifyUserInputListener();
        clear();
    }

    @Override
    protected void onClickInternal(View v) {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if (isEnabled() != isEnabled) {
            super.setEnabled(isEnabled);
            if (location != null) {
                location.setEnabled(isEnabled);
            }
        }
    }

    public void setValue(SLocationValue newValue) {
        SLocationValue value;
        if (newValue == null) {
            value = SLocationValue.createEmpty();
            value.setControlId(getControlId());
        } else {
            value = newValue.clone(getControlId());
        }
        // isDefault is a Boolean and may be null, so it is null-checked first. An empty value
        // marked default takes the device coordinates and a computed map path, becomes non-empty,
        // and the view listener is told because the value changed.
        if (value.isEmpty() && value.isDefault() != null && value.isDefault()) {
            Location loc = GlobalApplication.getInstance()
                    .getLocation();
            value.setLatitude(loc.getLatitude());
            value.setLongitude(loc.getLongitude());
            updatePath(value);
            value.setEmpty(false);
            notifyViewListener(value);
        } else if (!value.isEmpty() && StringUtils.isBlank(value.getPath())) {
            updatePath(value);
            notifyViewListener(value);
        }
        // Stored in every branch, whether or not it was changed above.
        internalSetValue(value);
    }

    @Override
    public void setValue(SValue value) {
        setValue((SLocationValue) value);
    }
}
