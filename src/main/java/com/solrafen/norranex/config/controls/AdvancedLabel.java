/*
 * Holds the display settings of a themed label as plain fields, each with a getter and a setter,
 * and does no parsing or checking of its own. Each value keeps the default set here until its
 * setter is called.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.themes.BackgroundLabelTheme;
import com.solrafen.norranex.config.themes.TextLabelTheme;

/**
 * Label with themes: its text (or the value of fieldId), as HTML or plain text, with links made
 * clickable (autoLink), shrunk to fit (autoShrink) or grown to its content (autoHeight). alignment
 * is 0 left, 1 center, 2 right; lines 0 means no limit. Gson builds it through
 * AdvancedLabelTypeAdapter.
 */
public class AdvancedLabel extends NorranexButton implements HasFieldId {
    /**
     * Starts as FieldId.EMPTY, so getFieldId returns that object rather than null until setFieldId
     * is called.
     */
    private FieldId fieldId = FieldId.EMPTY;
    /**
     * Starts empty rather than null.
     */
    private String text = "";
    /**
     * Neither theme has a default; both stay null until their setters are called.
     */
    private TextLabelTheme textLabelTheme;
    private BackgroundLabelTheme backgroundLabelTheme;
    private boolean html;
    private boolean autoHeight;
    private boolean autoShrink;
    private boolean autoLink;
    /**
     * Starts at 0, so a new label is left aligned; setAlignment stores any int as given.
     */
    private int alignment;
    /**
     * Starts at 0, so a new label has no line limit.
     */
    private int lines;
    /**
     * Starts at 1.0; setAlpha stores any double as given.
     */
    private double alpha = 1.0;

    public AdvancedLabel() {
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextLabelTheme getTextLabelTheme() {
        return textLabelTheme;
    }

    public void setTextLabelTheme(TextLabelTheme textLabelTheme) {
        this.textLabelTheme = textLabelTheme;
    }

    public BackgroundLabelTheme getBackgroundLabelTheme() {
        return backgroundLabelTheme;
    }

    public void setBackgroundLabelTheme(BackgroundLabelTheme backgroundLabelTheme) {
        this.backgroundLabelTheme = backgroundLabelTheme;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public boolean isAutoShrink() {
        return autoShrink;
    }

    public void setAutoShrink(boolean autoShrink) {
        this.autoShrink = autoShrink;
    }

    public boolean isAutoLink() {
        return autoLink;
    }

    public void setAutoLink(boolean autoLink) {
        this.autoLink = autoLink;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }
}
