package com.solrafen.norranex.chips.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.solrafen.norranex.chips.R;

/**
 * Draws an avatar for a person without a photo: the first letter of the name, white, on a circle
 * whose colour is picked from letter_tile_colors by the name, so one name always gets one colour.
 */
public class LetterTileProvider {

    private final TextPaint textPaint = new TextPaint();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final char[] firstChar = new char[1];

    private final TypedArray colors;
    private final int tileSize;
    private final int tileLetterFontSize;

    public LetterTileProvider(Context context) {
        Resources res = context.getResources();
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        colors = res.obtainTypedArray(R.array.letter_tile_colors);
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
        tileLetterFontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);
    }

    /**
     * A name that is null, empty or starts with neither a letter nor a digit gets the circle
     * alone.
     */
    public Bitmap getCircularLetterTile(String displayName) {
        String name = displayName == null ? "" : displayName.trim();
        Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float center = tileSize / 2f;

        circlePaint.setColor(pickColor(name));
        canvas.drawCircle(center, center, center, circlePaint);

        if (!name.isEmpty() && Character.isLetterOrDigit(name.charAt(0))) {
            firstChar[0] = Character.toUpperCase(name.charAt(0));
            textPaint.setTextSize(tileLetterFontSize);
            textPaint.getTextBounds(firstChar, 0, 1, bounds);
            canvas.drawText(firstChar, 0, 1, center, center + (bounds.bottom - bounds.top) / 2f, textPaint);
        }
        return bitmap;
    }

    private int pickColor(String key) {
        int index = Math.abs(key.hashCode() % colors.length());
        return colors.getColor(index, Color.BLACK);
    }
}
