/*
 * Wraps one photo cell. The holder forwards taps to its adapter using the cell's current adapter
 * position. Its image view carries an extra required drawable state: setRequired refreshes the
 * drawable state only when the flag changes, and onCreateDrawableState merges the custom state in.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.norranex.ui.view.CustomViewStates;

/**
 * One cell of the photo list. Its view is an image that also takes the required state, so state
 * lists of the cell's background can show it.
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {

    public PhotoViewHolder(PhotoImageView itemView, final PhotoSetRecyclerAdapter adapter) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            int position = getAdapterPosition();
            // A holder that is being removed or is not yet laid out reports NO_POSITION, and taps
            // on it are dropped.
            if (position != RecyclerView.NO_POSITION) {
                adapter.onViewHolderClick(position);
            }
        });
    }

    public ImageView getImageView() {
        return (ImageView) itemView;
    }

    public void setRequired(boolean required) {
        ((PhotoImageView) itemView).setRequired(required);
    }

    public static class PhotoImageView extends AppCompatImageView {
        private boolean required;

        public PhotoImageView(Context context) {
            super(context);
        }

        void setRequired(boolean required) {
            if (this.required != required) {
                this.required = required;
                refreshDrawableState();
            }
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            // An extra slot is reserved in the state array, so mergeDrawableStates has room for
            // the required state.
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (required) {
                View.mergeDrawableStates(state, CustomViewStates.REQUIRED_STATE_SET);
            }
            return state;
        }
    }
}
