/*
 * Builds one list row from an inflated DefaultItemLayout. The constructor styles the row and its
 * remove button and routes both clicks to the inherited onClick. setValue then appends one
 * TextView per configured line count and, when an icon URL is present, an image view. The
 * presenter supplies the MultilineViewModel, and Glide loads remote icons.
 */
package com.solrafen.norranex.ui.view.MultilineEntry.itemviews;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.ui.view.MultilineEntry.DefaultItemLayout;
import com.solrafen.norranex.ui.view.MultilineEntry.viewmodels.MultilineViewModel;

import java.util.List;

public class MultilineItemView extends AbstractItemView {

    private final DefaultItemLayout rootView;
    private final List countLinesInText;
    private final Typeface typeface;

    public MultilineItemView(ViewGroup parent, List countLinesInText, int foregroundColor, Typeface typeface,
                             StateListDrawable backgroundDrawable, int iconColor) {
        super(foregroundColor, iconColor);
        this.countLinesInText = countLinesInText;
        this.typeface = typeface;
        rootView = (DefaultItemLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_default_view, parent, false);
        // The row and the remove button each get their own drawable made from the shared constant
        // state, because one Drawable instance carries its own state and bounds.
        rootView.setBackgroundDrawable(backgroundDrawable.getConstantState().newDrawable());
        rootView.setOnClickListener(this);

        final ImageButton removeAction = rootView.findViewById(R.id.remove_action);
        removeAction.getDrawable().setColorFilter(getIconColor(), PorterDuff.Mode.SRC_IN);
        removeAction.setBackgroundDrawable(backgroundDrawable.getConstantState().newDrawable());
        removeAction.setOnClickListener(this);
    }

    private void setImage(String url, LayoutInflater inflater) {
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.view_item_icon, rootView, false);
        rootView.addView(imageView);
        // An empty URL keeps the layout's default icon and only tints it with the icon color; a
        // non-empty URL is loaded by Glide into the view.
        if (url.isEmpty()) {
            imageView.getDrawable().setColorFilter(getIconColor(), PorterDuff.Mode.SRC_IN);
        } else {
            GlideApp.with(rootView).load(url).into(imageView);
        }
    }

    private void setText(List texts, LayoutInflater inflater) {
        // The line-count list, not the texts, sets how many TextViews are made. With counts [1, 2]
        // and texts ["A"], the row gets a one-line "A" and an empty two-line view; extra texts are
        // ignored.
        for (int i = 0; i < countLinesInText.size(); i++) {
            final TextView textView = (TextView) inflater.inflate(R.layout.view_item_text, rootView, false);
            textView.setLines((int) countLinesInText.get(i));
            textView.setTextColor(getForegroundColor());
            textView.setTypeface(typeface);
            if (i < texts.size()) {
                textView.setText((String) texts.get(i));
            } else {
                textView.setText("");
            }

            rootView.addView(textView);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void setValue(MultilineViewModel entry) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        setText(entry.getValue(), inflater);
        // A null URL adds no icon view at all, while an empty one still adds the tinted
        // placeholder.
        if (entry.getIconUrl() != null) {
            setImage(entry.getIconUrl(), inflater);
        }
    }

    @Override
    public void setValue(Object value) {
        // Untyped entry point from ItemView; any value that is not a MultilineViewModel fails the
        // cast.
        setValue((MultilineViewModel) value);
    }
}
