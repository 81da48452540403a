/*
 * Presents a multiline row and registers itself as the view's click listener. On bind it extracts
 * one string per text control id and an optional image URL from the form value, then hands them to
 * the view as a MultilineViewModel. Edit and delete clicks pass through the inherited methods to
 * the item listener.
 */
package com.solrafen.norranex.ui.view.MultilineEntry.presenters;

import android.view.View;

import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SImageValue;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.ui.view.MultilineEntry.itemviews.ItemView;
import com.solrafen.norranex.ui.view.MultilineEntry.viewmodels.MultilineViewModel;

import java.util.ArrayList;
import java.util.List;

public class MultilineItemPresenter extends AbstractItemPresenter {
    private final ItemView itemView;
    private final List textControlsIds;
    private final String imageControlId;

    public MultilineItemPresenter(ItemView itemView, List textControlsIds, String imageControlId) {
        this.itemView = itemView;
        this.textControlsIds = textControlsIds;
        this.imageControlId = imageControlId;
        itemView.setOnItemClickListener(this);
    }

    private List getText(SFormValue value) {
        List strings = new ArrayList<>();
        // Each id yields one entry, with a null string becoming "", so the list keeps the order
        // and count of textControlsIds.
        for (String controlId : (List<String>) textControlsIds) {
            String str = SValueAdapter.toString(value.getValueByControlId(controlId));
            strings.add(str != null ? str : "");
        }
        return strings;
    }

    @Override
    public void bind(SFormValue value) {
        // The value is stored first, so later edit or delete callbacks report the same value that
        // is shown.
        super.bind(value);
        String url = getImageUrl(value);
        List strings = getText(value);
        MultilineViewModel viewModel = new MultilineViewModel(strings, url);
        itemView.setValue(viewModel);
    }

    public String getImageUrl(SFormValue value) {
        // There are three outcomes. The result is null when no image control id is configured, so
        // the view adds no icon. It is "" when the control has no value, an unhandled type or no
        // path, which gives the tinted placeholder. Otherwise it is the path or thumbnail.
        String url = null;
        if (imageControlId == null) {
            return null;
        } else {
            SValue nestedValue = value.getValueByControlId(imageControlId);
            if (nestedValue == null) {
                return "";
            }

            if (nestedValue instanceof SFileTextValue) {
                url = ((SFileTextValue) nestedValue).getPath();
            } else if (nestedValue instanceof SVideoValue) {
                url = ((SVideoValue) nestedValue).getThumbnail();
            } else if (nestedValue instanceof SPhotoSetValue && !nestedValue.isEmpty()) {
                url = ((SPhotoSetValue.PhotoItem) ((SPhotoSetValue) nestedValue).getData().get(0)).getUrl();
            } else if (nestedValue instanceof SImageValue) {
                url = ((SImageValue) nestedValue).getPath();
            }

            return url != null ? url : "";
        }
    }

    @Override
    public View getView() {
        return itemView.getView();
    }
}
