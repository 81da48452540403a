/*
 * Photo grid adapter that puts an "add photo" cell before the photos. The count grows by one,
 * position 0 has view type 1 and is bound with the action drawable, and the other positions go to
 * the parent adapter. Clicks on the action cell call OnPhotoAddingListener; the others are passed
 * on shifted down by one.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.solrafen.norranex.imageloader.Photo;

public class AddingPhotoSetRecyclerAdapter extends PhotoSetRecyclerAdapter {

    private final OnPhotoAddingListener photoAddingListener;
    private final Drawable actionDrawable;

    public AddingPhotoSetRecyclerAdapter(OnPhotoClickListener onPhotoClickListener,
                                         RequestBuilder requestBuilder,
                                         OnPhotoAddingListener photoAddingListener, Drawable actionDrawable) {
        super(onPhotoClickListener, requestBuilder);
        this.photoAddingListener = photoAddingListener;
        this.actionDrawable = actionDrawable;
    }

    // The first position is taken by the "add photo" action
    @Override
    protected Photo getItem(int position) {
        return super.getItem(position - 1);
    }

    @Override
    public int getItemCount() {
        // With three photos the grid shows four cells: position 0 is the action, and positions 1
        // to 3 map to photos 0 to 2.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a PhotoViewHolder fails this cast.
        onBindViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        if (getItemViewType(position) != 1) {
            super.onBindViewHolder(holder, position);
        } else {
            initPhotoViewHolder(holder);
            // After the shared holder setup, the action drawable becomes this cell's background.
            holder.itemView.setBackground(actionDrawable);
        }

    }

    @Override
    public void onViewHolderClick(int position) {
        if (1 == getItemViewType(position)) {
            photoAddingListener.onAddPhoto();
        } else {
            super.onViewHolderClick(position - 1);
        }
    }

    public interface OnPhotoAddingListener {
        void onAddPhoto();
    }
}
