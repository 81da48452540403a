/*
 * Shows a list of shared values in a RecyclerView, picking a row kind from each value's class:
 * SFileTextValue rows show an image, SVideoValue rows show a thumbnail with a play button,
 * SAudioValue rows show an audio player, and any other value shows as text. Every row inflates the
 * same card layout, and each holder subclass adds its own content into that card's item container.
 * The adapter keeps the caller's list by reference and deletes entries from it directly when a
 * row's remove button is pressed. Video holders reuse the image holder's loading and only swap in
 * the thumbnail path.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AudioPlayer;
import com.solrafen.norranex.config.themes.ControlTheme;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.NorranexResources;
import com.solrafen.norranex.ui.view.SAudioPLayerView;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.StylingUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ShareInputArrayAdapter extends RecyclerView.Adapter<ShareInputArrayAdapter.ShareItemViewHolder> {

    /**
     * The caller's list, not a copy: removals made here are visible to whoever passed it in, and
     * getItems returns this same object.
     */
    private List shareItemsList;

    public ShareInputArrayAdapter(List list) {
        shareItemsList = list;
    }

    @Override
    public int getItemCount() {
        return shareItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These codes must match the cases in onCreateViewHolder. The checks run in order, so a
        // value passing more than one instanceof test gets the first match.
        SValue value = (SValue) shareItemsList.get(position);
        return value instanceof SFileTextValue ? 1 :
                value instanceof SVideoValue ? 2 :
                        value instanceof SAudioValue ? 3 : 0;
    }

    public List getItems() {
        return shareItemsList;
    }

    public boolean isEmpty() {
        // A null list and a list with no entries both count as empty here.
        return shareItemsList == null || shareItemsList.isEmpty();
    }

    @Override
    public void onBindViewHolder(ShareItemViewHolder holder, int position) {
        SValue value = (SValue) shareItemsList.get(position);
        holder.bind(value);
    }

    @Override
    public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Every view type starts from the same card shell; the parent is passed only for layout
        // params, and RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.share_item_layout, parent, false);
        ShareItemViewHolder viewHolder;

        switch (viewType) {
            case 1:
                viewHolder = new ImageItemViewHolder(itemView);
                break;
            case 2:
                viewHolder = new VideoItemViewHolder(itemView);
                break;
            case 3:
                viewHolder = new AudioItemViewHolder(itemView);
                break;
            case 0:
            default:
                viewHolder = new TextItemViewHolder(itemView);
                break;
        }

        // The listener is given the holder's current adapter position at click time, so it removes
        // the right entry even after earlier rows have been removed.
        viewHolder.setOnItemRemoveListener(new ShareItemViewHolder.onItemRemoveListener() {
            @Override
            public void onItemRemove(int position) {
                // A holder whose position is pending or already removed reports NO_POSITION;
                // returning here keeps remove(-1) from being called.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                shareItemsList.remove(position);
                // notifyItemRemoved animates only this row out and shifts later rows up, without
                // rebinding the whole list.
                notifyItemRemoved(position);
            }
        });

        return viewHolder;
    }

    static abstract class ShareItemViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;

        private ImageButton removeItemButton;

        /**
         * Set by the adapter right after construction; it stays null only if a holder is created
         * some other way, in which case the remove button does nothing.
         */
        private onItemRemoveListener onItemRemoveListener;

        private ViewGroup container;

        protected ViewGroup getContainer() {
            return container;
        }

        protected View inflateView(@LayoutRes int resId) {
            // The item view is passed as parent only so the layout params resolve; the view is
            // then appended to the container. Each call adds another child, so call order sets the
            // order of content inside the card.
            View view = LayoutInflater.from(itemView.getContext()).inflate(resId, (ViewGroup) itemView, false);
            container.addView(view);
            return view;
        }

        public ShareItemViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.root_card_view);
            container = itemView.findViewById(R.id.item_container);
            removeItemButton = itemView.findViewById(R.id.remove_button);
            // Tints both the icon and, when one exists, the button background with the list header
            // color.
            removeItemButton.setColorFilter(NorranexApplication.getAppTheme().getListHeaderColor(), PorterDuff.Mode.SRC_IN);
            if (removeItemButton.getBackground() != null) {
                removeItemButton.getBackground().setColorFilter(NorranexApplication.getAppTheme().getListHeaderColor(), PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Subclasses call this first so each row gets the card color and a working remove button
         * before its own content is filled in.
         */
        public void bind(SValue value) {

            final View.OnClickListener removeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemRemoveListener != null) {
                        // The position is read when the button is clicked rather than when the row
                        // is bound, since removals shift positions after binding.
                        onItemRemoveListener.onItemRemove(getAdapterPosition());
                    }
                }
            };

            int listBackgroundColor = NorranexApplication.getAppTheme().getListBackgroundColor();
            cardView.setCardBackgroundColor(listBackgroundColor);
            removeItemButton.setOnClickListener(removeClickListener);
        }

        public void setOnItemRemoveListener(ShareInputArrayAdapter.ShareItemViewHolder.onItemRemoveListener onItemRemoveListener) {
            this.onItemRemoveListener = onItemRemoveListener;
        }

        interface onItemRemoveListener {
            void onItemRemove(int position);
        }
    }

    static class TextItemViewHolder extends ShareItemViewHolder {

        private TextView shareItemValue;

        public TextItemViewHolder(View itemView) {
            super(itemView);
            shareItemValue = (TextView) inflateView(R.layout.share_text_item);

            float initTextSize = GlobalApplication.getInstance().getAppConfig().getInitTextSize();
            Typeface typeface = StylingUtils.getAppTypeFace();
            // The item view's context must be a NorranexContext, or this cast throws.
            NorranexContext context = (NorranexContext) itemView.getContext();
            NorranexResources resources = context.getNorranexResources();

            // The configured initial text size is mapped through the app resources and applied in
            // pixels.
            shareItemValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getFontSize(initTextSize));
            shareItemValue.setTextColor(NorranexApplication.getAppTheme().getListHeaderColor());
            shareItemValue.setTypeface(typeface);
        }

        @Override
        public void bind(SValue value) {
            super.bind(value);
            shareItemValue.setText(value.toString());
        }
    }

    static class ImageItemViewHolder extends ShareItemViewHolder {

        protected ImageView shareItemPhoto;

        public ImageItemViewHolder(View itemView) {
            super(itemView);
            shareItemPhoto = inflateView(R.layout.share_image_item).findViewById(R.id.share_item_photo);
        }

        @Override
        public void bind(SValue value) {
            super.bind(value);
            // Overridable so the video holder can load a thumbnail instead of the file itself.
            String path = getImagePath((SFileValue) value);

            // Both caches are skipped, so every bind reads the file again and a file replaced at
            // the same path shows its new content.
            GlideApp.with(itemView)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(shareItemPhoto);
        }

        protected String getImagePath(SFileValue fileValue) {
            return fileValue.getPath();
        }
    }

    static class VideoItemViewHolder extends ShareInputArrayAdapter.ImageItemViewHolder {

        private ImageButton playButton;

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            // Inflated after the photo added by the parent constructor, so the play button layout
            // comes after the image in the container.
            playButton = inflateView(R.layout.share_video_item).findViewById(R.id.play_button);
        }

        @Override
        public void bind(SValue value) {
            super.bind(value);
            // Safe to cast because this holder is created only for view type 2, which
            // getItemViewType gives only to SVideoValue.
            final SVideoValue videoValue = (SVideoValue) value;

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = itemView.getContext();
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    final Uri uri = Uri.parse(videoValue.getPath());

                    Uri convertedUri = uri;

                    // A path with no scheme is treated as a local file and turned into a
                    // file-provider URI with read permission, so the receiving app can open it. A
                    // path that already has a scheme is passed on unchanged.
                    if (StringUtils.isEmpty(uri.getScheme())) {
                        convertedUri = FileUtils.convertUriForFileProvider(context, new File(videoValue.getPath()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intent.setDataAndType(convertedUri, "video/*");

                    // Checking for a handler first avoids the exception that startActivity throws
                    // when no app can play video; the user gets a toast instead.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        String message = "No applications to share a message found on device";
                        Timber.e(message);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        protected String getImagePath(SFileValue fileValue) {
            return ((SVideoValue) fileValue).getThumbnail();
        }
    }

    static class AudioItemViewHolder extends ShareItemViewHolder {

        private SAudioPLayerView playerView;

        public AudioItemViewHolder(View itemView) {
            super(itemView);
            // The "audio-player" control comes from the app config and is shared. Its theme is
            // filled in only while unset, so the first holder sets it and later holders reuse it.
            AudioPlayer audioViewer = (AudioPlayer) GlobalApplication.getInstance().getAppConfig().getControlById("audio-player");
            if (audioViewer.getColorTheme() == null) {
                ControlTheme myTheme = NorranexApplication.getAppTheme().getButtonTheme();
                myTheme.setTranslucent(true);
                myTheme.setTextColor(NorranexApplication.getAppTheme().getListHeaderColor());
                audioViewer.setColorTheme(myTheme);
            }

            playerView = SAudioPLayerView.createView(itemView.getContext(), audioViewer);
            playerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The player is built in code, not from a layout resource, so it is added to the
            // container directly instead of through inflateView.
            getContainer().addView(playerView);
        }

        @Override
        public void bind(SValue value) {
            super.bind(value);
            // Tags the player with the row's position at bind time.
            playerView.setTag(getAdapterPosition());
            playerView.setValue((SAudioValue) value);
        }
    }
}
