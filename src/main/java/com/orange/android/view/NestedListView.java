/*
 * Replaces only the height measure spec, so the list lays out every one of its rows.
 */
package com.orange.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it is as tall as all its rows, so the outer ScrollView
 * does the scrolling.
 */
public class NestedListView extends ListView {

  public NestedListView(Context context) {
    super(context);
  }

  public NestedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // AT_MOST with a very large size lets the list grow to the total height of its rows. The value
    // is shifted right by two because a measure spec keeps its mode in the top two bits, so the
    // size must fit in the other 30.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
