/*
 * Builds the rows of an RSS item list and loads the images inside each description. Row views are
 * recycled through a ViewHolder kept in the view's tag. getView fills the title, date and
 * description, and passes a non-empty description to Html.fromHtml with an RssImageGetter. The
 * getter returns a placeholder for each image and starts a Glide bitmap load into a CustomTarget.
 * The adapter keeps those targets on the holder, so clear can cancel the loads of a recycled row
 * before it is filled again. A finished load swaps the bitmap into the placeholder's
 * LevelListDrawable and sets the same text again, so the row is laid out anew.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.imageloader.GlideRequests;
import com.solrafen.norranex.rssfeeds.RssItem;
import com.solrafen.norranex.utils.StylingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the RSS list: title, publication date and the HTML description, whose inline images
 * load through Glide.
 */
public class RSSArrayAdapter extends ArrayAdapter<RssItem> {

    /**
     * Size in pixels, set with COMPLEX_UNIT_PX on the title and description only; the date keeps
     * the size from the layout.
     */
    private final float textSize;
    private final GlideRequests requests;
    private final LayerDrawable imgPlaceholder;

    public RSSArrayAdapter(Context context, float textSize, GlideRequests requests) {
        // The list starts empty, so rows show only after items are added through the ArrayAdapter
        // methods. Resource 0 goes unused because getView inflates its own layout.
        super(context, 0, new ArrayList<>());
        this.textSize = textSize;
        this.requests = requests;
        // The resource must be a layer-list, or this cast throws. This one instance serves as the
        // template that each image placeholder is copied from.
        this.imgPlaceholder = (LayerDrawable) context.getResources().getDrawable(R.drawable.img_rss_placeholder);
    }

    private static class ViewHolder {
        TextView title;
        TextView pubDate;
        TextView description;
        /**
         * The loads started for the description this row shows now: getView adds to it and clear
         * empties it.
         */
        final List<CustomTarget<Bitmap>> imageTargets = new ArrayList<>();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A new view is styled once, here; a recycled view keeps its typeface, colour and sizes
        // and skips this block.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.rss_item_layout, parent, false);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.tv_title);
            holder.pubDate = view.findViewById(R.id.tv_pub_date);
            holder.description = view.findViewById(R.id.tv_description);
            int fgColor = NorranexApplication.getAppTheme().getForegroundColor();
            for (TextView tv : new TextView[]{holder.title, holder.pubDate, holder.description}) {
                tv.setTypeface(StylingUtils.getAppTypeFace());
                tv.setTextColor(fgColor);
            }
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // Cancels the loads started for the row's previous item, so its targets are not
            // counted with those of the new item.
            clear(view);
        }

        RssItem item = getItem(position);
        holder.title.setText(item.getTitle());
        holder.pubDate.setText(item.getPubDate());
        String html = item.getDescription();
        // An empty description skips HTML parsing and starts no image loads.
        if (html.isEmpty()) {
            holder.description.setText("");
        } else {
            // A new getter for each bind, so its targets list holds only this description's
            // images.
            RssImageGetter imageGetter = new RssImageGetter(imgPlaceholder, requests, holder.description);
            Spanned spanned = Html.fromHtml(html, imageGetter, null);
            holder.description.setText(spanned);
            // Html.fromHtml calls getDrawable while it parses, so the targets list is complete by
            // the time it returns.
            holder.imageTargets.addAll(imageGetter.targets);
        }
        return view;
    }

    /**
     * Cancels the image loads of a row that left the screen.
     */
    public void clear(View view) {
        // Views whose tag is not a ViewHolder are left alone.
        Object tag = view.getTag();
        if (tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            for (CustomTarget<Bitmap> target : holder.imageTargets) {
                requests.clear(target);
            }
            // Emptied so the next bind starts with only its own targets.
            holder.imageTargets.clear();
        }
    }

    /**
     * Gives Html.fromHtml a placeholder for each image and swaps in the loaded bitmap, scaled to
     * the text view's width, when it arrives.
     */
    public static class RssImageGetter implements Html.ImageGetter {

        private final LayerDrawable placeholder;
        private final GlideRequests requests;
        private final TextView textView;
        /**
         * Package-private so the adapter can copy the targets after parsing.
         */
        final List<CustomTarget<Bitmap>> targets = new ArrayList<>();

        public RssImageGetter(LayerDrawable placeholder, GlideRequests requests, TextView textView) {
            this.placeholder = placeholder;
            this.requests = requests;
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Html keeps this object in the text, so the same drawable must later show the bitmap:
            // level 0 is the placeholder and level 1 the image.
            final LevelListDrawable drawable = new LevelListDrawable();
            // Each image gets its own mutated copy, so bounds set on one do not change the shared
            // placeholder. Without a constant state, the shared instance is used as is.
            Drawable empty = placeholder.getConstantState() != null
                    ? placeholder.getConstantState().newDrawable().mutate() : placeholder;
            drawable.addLevel(0, 0, empty);
            // Intrinsic sizes are -1 when the drawable has none; the clamp keeps the bounds at
            // least 1 by 1 pixel.
            int w = Math.max(empty.getIntrinsicWidth(), 1);
            int h = Math.max(empty.getIntrinsicHeight(), 1);
            drawable.setBounds(0, 0, w, h);
            drawable.setLevel(0);

            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    BitmapDrawable image = new BitmapDrawable(textView.getResources(), bitmap);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // The width left for content, which is 0 or less before the view is laid out.
                    int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    // Scales down keeping the aspect ratio: a 1200 by 800 bitmap with maxWidth 600
                    // gives height 800*600/1200 = 400 and width 600. When the width is unknown or
                    // the bitmap fits, it keeps its own size.
                    if (maxWidth > 0 && width > maxWidth) {
                        height = height * maxWidth / width;
                        width = maxWidth;
                    }
                    // The bitmap goes in as level 1, and setLevel then switches the visible
                    // drawable from the placeholder to it.
                    drawable.addLevel(1, 1, image);
                    drawable.setBounds(0, 0, width, height);
                    drawable.setLevel(1);
                    // Setting the same text again makes the view measure the new image size.
                    textView.setText(textView.getText());
                }

                // Nothing is undone here; the drawable keeps whatever level it had reached.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholderDrawable) {
                }
            };
            // Recorded before the load starts, so clear can cancel it.
            targets.add(target);
            requests.asBitmap().load(source).into(target);
            // Returned at placeholder size; onResourceReady enlarges the bounds later.
            return drawable;
        }
    }
}
