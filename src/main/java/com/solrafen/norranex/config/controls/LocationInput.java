/*
 * Config of a location input that can bind three data fields, one each for the location, its
 * address and the map image, and names the request parameters under which latitude, longitude,
 * address and map image are sent. Every value is set through setters after construction, and the
 * no-argument constructor builds it without a Control.
 */
package com.solrafen.norranex.config.controls;

import android.widget.ImageView;
import com.solrafen.norranex.config.FieldId;

/**
 * Input of a location shown on a map image. The submitted parameters carry latitude, longitude,
 * address and, with includeMapImage, the map image. With defaultValue set the input starts at the
 * location of the device ("<user.location>").
 */
public class LocationInput extends FormInput implements HasFieldId, Scalable {
    /**
     * The three field ids start at FieldId.EMPTY and the four parameter names start empty, rather
     * than null.
     */
    private FieldId locationFieldId = FieldId.EMPTY;
    private FieldId addressFieldId = FieldId.EMPTY;
    private FieldId mapImageFieldId = FieldId.EMPTY;
    private String latitudeParameterName = "";
    private String longitudeParameterName = "";
    private String addressParameterName = "";
    private String mapImageParameterName = "";
    private boolean includeMapImage;
    /**
     * Only the setDefaultValue(boolean) overload changes this flag; setDefaultValue(String) writes
     * defaultValueText and leaves the flag as it was.
     */
    private boolean defaultValue;
    private String defaultValueText = "";
    /**
     * Transient, so Java serialization and Gson's default settings skip it; a new instance starts
     * at FIT_XY.
     */
    private transient ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    /**
     * Leaves the field ids at FieldId.EMPTY and both flags false.
     */
    public LocationInput() {
    }

    public LocationInput(Control control) {
        super(control);
    }

    /**
     * Reports locationFieldId, so callers going through HasFieldId see the location field rather
     * than the address or map image field.
     */
    @Override
    public FieldId getFieldId() {
        return locationFieldId;
    }

    /**
     * True when the input starts at the location of the device.
     */
    public boolean isDefaultValue() {
        return defaultValue;
    }

    /**
     * Java picks this overload or the String one by the argument's static type, so
     * setDefaultValue(true) and setDefaultValue("true") change different fields.
     */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The default as the config gives it; isDefaultValue tells whether it is the device location.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValueText = defaultValue;
    }

    public FieldId getLocationFieldId() {
        return locationFieldId;
    }

    public void setLocationFieldId(FieldId locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public FieldId getAddressFieldId() {
        return addressFieldId;
    }

    public void setAddressFieldId(FieldId addressFieldId) {
        this.addressFieldId = addressFieldId;
    }

    public FieldId getMapImageFieldId() {
        return mapImageFieldId;
    }

    public void setMapImageFieldId(FieldId mapImageFieldId) {
        this.mapImageFieldId = mapImageFieldId;
    }

    public String getLatitudeParameterName() {
        return latitudeParameterName;
    }

    public void setLatitudeParameterName(String latitudeParameterName) {
        this.latitudeParameterName = latitudeParameterName;
    }

    public String getLongitudeParameterName() {
        return longitudeParameterName;
    }

    public void setLongitudeParameterName(String longitudeParameterName) {
        this.longitudeParameterName = longitudeParameterName;
    }

    public String getAddressParameterName() {
        return addressParameterName;
    }

    public void setAddressParameterName(String addressParameterName) {
        this.addressParameterName = addressParameterName;
    }

    public String getMapImageParameterName() {
        return mapImageParameterName;
    }

    public void setMapImageParameterName(String mapImageParameterName) {
        this.mapImageParameterName = mapImageParameterName;
    }

    public boolean isIncludeMapImage() {
        return includeMapImage;
    }

    public void setIncludeMapImage(boolean includeMapImage) {
        this.includeMapImage = includeMapImage;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
