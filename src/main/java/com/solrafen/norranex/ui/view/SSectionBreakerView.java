/*
 * A plain view used as a separator that fills its whole area with one solid color. The color
 * starts from the breakerColor style attribute and is then set from the SectionBreaker control by
 * createView. The view has no value, so value and listener calls do nothing. Enabled state and
 * visibility pass through to the view itself.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norranex.R;
import com.solrafen.norranex.config.controls.SectionBreaker;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

public class SSectionBreakerView extends View implements SView {
  /**
   * Fill paint reused by every onDraw; its color is changed only through initDrawable.
   */
  private Paint paint = new Paint();
  private int color;
  private String controlId;

  public SSectionBreakerView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public static SView createView(Context context, SectionBreaker control) {
    SSectionBreakerView sSectionBreakerView = new SSectionBreakerView(context);
    sSectionBreakerView.setControlId(control.getControlId());
    sSectionBreakerView.setColor(control.getColor());
    return sSectionBreakerView;
  }

  /**
   * The constructor passes null attrs and defStyle 0, so only the theme can supply breakerColor.
   * Without it the color is 0, which as ARGB is fully transparent. The TypedArray must be recycled
   * after reading.
   */
  private void init(Context context, AttributeSet attrs, int defStyle) {
    // Load attributes
    final TypedArray a = context.obtainStyledAttributes(
        attrs, R.styleable.SSectionBreakerView, defStyle, 0);

    // 0 is used when it is not set.
    color = a.getColor(R.styleable.SSectionBreakerView_breakerColor, 0);
    a.recycle();

    initDrawable(color);
  }

  /**
   * invalidate schedules a redraw, so a color set after the first draw becomes visible.
   */
  private void initDrawable(int color) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    invalidate();
  }

  public int getColor() {
    return color;
  }

  @Override
  public String getControlId() {
    return controlId;
  }

  /**
   * Separator has no value
   *
   * @return null
   */
  @Override
  public SValue getValue() {
    return null;
  }

  @Override
  public boolean isViewEnabled() {
    return isEnabled();
  }

  @Override
  public boolean isVisible() {
    return ViewUtils.isVisible(this);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // drawPaint fills the whole clip, so the line's thickness is just the height the layout gives
    // the view.
    canvas.drawPaint(paint);
  }

  public void setColor(int color) {
    this.color = color;
    initDrawable(color);
  }

  @Override
  public void setControlId(String controlId) {
    this.controlId = controlId;
  }

  /**
   * Ignored, because a separator has no value changes to report.
   */
  @Override
  public void setSViewListener(SViewListener listener) {

  }

  /**
   * Do nothing here, separator has no value
   *
   * @param value the {@link SValue} to associate with the view
   */
  @Override
  public void setValue(SValue value) {
  }

  @Override
  public void setViewEnabled(boolean isEnabled) {
    setEnabled(isEnabled);
  }

  @Override
  public void setVisible(boolean visible) {
    ViewUtils.setVisible(this, visible);
  }
}
