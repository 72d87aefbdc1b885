/*
 * Both constructors call init after the superclass has set up, so the shadow is applied whether
 * the view is built in code or inflated.
 */
package com.orange.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text shown over photos (the page counter): a dark shadow keeps it readable on any picture.
 */
public class PhotoTextView extends TextView {

  public PhotoTextView(Context context) {
    super(context);
    init();
  }

  public PhotoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // Shadow radius is 2px, offset one pixel right and one pixel down.
    setShadowLayer(2f, 1f, 1f, Color.BLACK);
  }
}
