/*
 * Fills a PDF form field from a location chosen in LocationInActivity. run() first checks location
 * through the app's location strategy, then opens that activity for a result whether or not the
 * check succeeds. The request code comes from ActivityResultBus for a bundle holding the parent
 * control id, the "map" result type and the field id. setExternalValue receives the chosen
 * SLocationValue, and the type given to the constructor picks what the field gets: coordinates
 * text, the description, a link, or a saved map image. TEXT_LOCATION fields always get a JSON
 * object instead, and the final text goes to notifyValueChanged.
 */
package com.solrafen.norranex.ui.view.PDFForms.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.ui.activities.LocationInActivity;
import com.solrafen.norranex.ui.view.PDFForms.FieldType;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.ui.view.PDFForms.PdfViewer;
import com.solrafen.norranex.ui.view.SBundle;

import io.reactivex.observers.DisposableSingleObserver;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SetMapValueAction extends SetValueFromActivityAction {
    /**
     * Type codes passed to the constructor; the same code selects both the icon in getIcon and the
     * conversion in setExternalValue.
     */
    public static final int MAP_COORDINATES = 1;
    public static final int MAP_IMAGE_LINK = 2;
    public static final int MAP_ADDRESS = 3;
    public static final int MAP_IMAGE = 4;
    private int type;

    public SetMapValueAction(Context context, String parentId, String parentControlId, PdfField itemOptions, int type) {
        // The superclass takes parentControlId before itemOptions and parentId last, which is a
        // different order from this constructor's parameters.
        super(context, parentControlId, itemOptions, parentId);
        this.type = type;
    }

    @Override
    public int getIcon() {
        int iconId;
        // Any code outside 1 to 4 falls through to the image icon, so a type of 0 shows map_image.
        switch (type) {
            case MAP_COORDINATES:
                iconId = R.drawable.map_coordinates;
                break;
            case MAP_ADDRESS:
                iconId = R.drawable.map_text_address;
                break;
            case MAP_IMAGE_LINK:
                iconId = R.drawable.map_link;
                break;
            case MAP_IMAGE:
            default:
                iconId = R.drawable.map_image;
        }

        return iconId;
    }

    @Override
    public void run() {
        // The superclass run happens before the location flow, so its work is done before the
        // activity is started.
        super.run();
        startLocationActivity();
    }

    @Override
    public void setExternalValue(Object object) {
        // If the object is not an SLocationValue, the cast throws here, and nothing in this method
        // catches it.
        SLocationValue locationValue = (SLocationValue) object;
        // Stays empty when type matches no case or when the link conversion below throws; the
        // empty value is still sent on. A failed image load sends nothing unless JSON is built below.
        String value = "";
        switch (type) {
            case MAP_COORDINATES:
                value = locationValue.toString();
                break;
            case MAP_ADDRESS:
                value = locationValue.getDescription();
                break;
            case MAP_IMAGE_LINK:
                try {
                    value = PdfViewer.coverNotUploadedLink(Uri.parse(locationValue.getPath()).getPath());
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;
            case MAP_IMAGE:
                try {
                    // submit(width, height) asks Glide for a bitmap at the field's size, and get()
                    // blocks the calling thread until the load finishes or throws.
                    Bitmap bitmap = GlideApp.with(getContext()).asBitmap().load(locationValue.getPath()).submit(getItemOptions().width, getItemOptions().height).get();
                    String path = Uri.parse(locationValue.getPath()).getPath();
                    value = PdfViewer.saveBitmapToFile(bitmap, path);
                } catch (Exception e) {
                    Timber.e(e);
                    // On failure, fields other than TEXT_LOCATION return without notifying
                    // anything; TEXT_LOCATION continues because its value is rebuilt below anyway.
                    if (getItemOptions().itemType != FieldType.TEXT_LOCATION) {
                        return;
                    }
                }
                break;
        }
        // For TEXT_LOCATION the switch result is discarded: "value" holds the description, while
        // the location string and the raw image path go under "additionalValues".
        if (getItemOptions().itemType == FieldType.TEXT_LOCATION) {
            JsonObject valueObject = new JsonObject();
            JsonObject additionalValues = new JsonObject();
            additionalValues.addProperty("location", locationValue.toString());
            additionalValues.addProperty("map_image", locationValue.getPath());
            valueObject.addProperty("value", locationValue.getDescription());
            valueObject.add("additionalValues", additionalValues);
            value = valueObject.toString();
        }

        notifyValueChanged(value);
    }


    private void startLocationActivity() {
        // The context must be an RxPermissionDispatcherActivity or this cast throws; the Boolean
        // result is ignored because both callbacks call startIntent.
        NorranexApplication.getInstance().getAppModule().getLocationProvider().getStrategy()
                .checkLocation((RxPermissionDispatcherActivity) getContext())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        startIntent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        startIntent();
                    }
                });
    }

    private void startIntent() {
        SBundle bundle = new SBundle(getParentControlId());
        // The request code is generated for this bundle, and the same code is passed to
        // startActivityForResult below.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        Intent locationInIntent = new Intent(getContext(), LocationInActivity.class);
        // The field id is placed both in the intent extras and in the bus bundle.
        locationInIntent.putExtra("fieldId", getItemOptions().fieldId);
        bundle.getBundle().putString("activityResultType", "map");
        bundle.getBundle().putInt("fieldId", getItemOptions().fieldId);
        getActivityStarter().startActivityForResult(locationInIntent, requestCode);
    }
}
