package com.solrafen.norranex.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.solrafen.norranex.chips.model.ChipInterface;
import com.solrafen.norranex.chips.util.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the chosen items as chips that wrap over rows. Each chip has an avatar (its URI, its
 * drawable, or else a letter tile of its label), its label and a delete button.
 */
public class ChipsInput extends ChipGroup {

    /**
     * Told when the user deletes a chip with its button.
     */
    public interface ChipsListener {
        void onChipRemoved(ChipInterface chip);
    }

    private final List<ChipInterface> chips = new ArrayList<>();
    private final List<View> chipViews = new ArrayList<>();
    private final List<ChipsListener> listeners = new ArrayList<>();
    private final LetterTileProvider letterTileProvider;

    public ChipsInput(Context context) {
        this(context, null);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        letterTileProvider = new LetterTileProvider(context);
    }

    public void addChipsListener(ChipsListener listener) {
        listeners.add(listener);
    }

    public void addChip(ChipInterface chip) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chip_view, this, false);
        ((TextView) view.findViewById(R.id.label)).setText(chip.getLabel());

        ImageView avatar = view.findViewById(R.id.avatar_icon);
        if (chip.getAvatarUri() != null) {
            avatar.setImageURI(chip.getAvatarUri());
        } else if (chip.getAvatarDrawable() != null) {
            avatar.setImageDrawable(chip.getAvatarDrawable());
        } else {
            avatar.setImageBitmap(letterTileProvider.getCircularLetterTile(chip.getLabel()));
        }

        view.findViewById(R.id.delete_button).setOnClickListener(v -> {
            removeChip(chip);
            for (ChipsListener listener : new ArrayList<>(listeners)) {
                listener.onChipRemoved(chip);
            }
        });

        chips.add(chip);
        chipViews.add(view);
        addView(view);
    }

    /**
     * Removes the first chip whose id equals the given one; does nothing when there is none.
     */
    public void removeChipById(Object id) {
        for (ChipInterface chip : chips) {
            if (id == null ? chip.getId() == null : id.equals(chip.getId())) {
                removeChip(chip);
                return;
            }
        }
    }

    public List<ChipInterface> getSelectedChipList() {
        return Collections.unmodifiableList(new ArrayList<>(chips));
    }

    private void removeChip(ChipInterface chip) {
        int index = chips.indexOf(chip);
        if (index < 0) {
            return;
        }
        chips.remove(index);
        removeView(chipViews.remove(index));
    }
}
