/*
 * Shows a photo list as fixed-size square cells. Each cell loads from a clone of the Glide request
 * the owner passes in. setItems and clear replace the whole list. The enabled and required flags
 * apply to every cell and cause a full rebind only when they change. View holders report taps with
 * their adapter position, and the adapter passes them to the listener.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.norranex.forms.R;
import com.solrafen.norranex.imageloader.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnails of a photo set, loaded with the given Glide request. A tap reports the photo's
 * position.
 */
public class PhotoSetRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    private final OnPhotoClickListener onPhotoClickListener;
    private final RequestBuilder requestBuilder;
    private final List<Photo> items = new ArrayList<>();
    private boolean enabled = true;
    private boolean required;

    public PhotoSetRecyclerAdapter(OnPhotoClickListener onPhotoClickListener, RequestBuilder requestBuilder) {
        this.onPhotoClickListener = onPhotoClickListener;
        this.requestBuilder = requestBuilder;
    }

    protected Photo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder.PhotoImageView view = new PhotoViewHolder.PhotoImageView(parent.getContext());
        // One dimension serves as both width and height, so every cell is square.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.multiple_photo_item_size);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here creates only PhotoViewHolders.
        onBindViewHolder((PhotoViewHolder) holder, position);
    }

    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Both flags are reapplied on each bind, because a recycled holder may still carry an
        // earlier state.
        initPhotoViewHolder(holder);
        Photo photo = getItem(position);
        // A photo without a thumbnail shows the photo itself.
        String source = photo.getThumbnail() != null ? photo.getThumbnail() : photo.getUrl();
        // Each load works on a clone, so loading never changes the shared builder's options.
        requestBuilder.clone().load(source).into(holder.getImageView());
    }

    /**
     * The state every cell shares: enabled and required as the adapter is.
     */
    protected void initPhotoViewHolder(PhotoViewHolder holder) {
        holder.itemView.setEnabled(enabled);
        holder.setRequired(required);
    }

    public void onViewHolderClick(int position) {
        onPhotoClickListener.onPhotoClick(position);
    }

    public void setItems(List<?> photos) {
        items.clear();
        // Each element is cast to Photo. The caller's list is copied into items, so later changes
        // to that list do not show until setItems is called again.
        for (Object photo : photos) {
            items.add((Photo) photo);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        // An unchanged value returns early and skips a full rebind.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    public void setRequired(boolean required) {
        if (this.required != required) {
            this.required = required;
            notifyDataSetChanged();
        }
    }
}
