/*
 * Each touch entry point wraps the superclass call and turns an IllegalArgumentException into
 * false, so that event is neither intercepted nor consumed.
 */
package com.orange.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages may take multi-touch gestures (zoomable pictures). After a pinch inside a
 * page, support-v4's ViewPager can look up a pointer that is gone and throw
 * IllegalArgumentException ("pointerIndex out of range"); such an event is dropped instead.
 */
public class ScrollViewPager extends ViewPager {

  public ScrollViewPager(Context context) {
    super(context);
  }

  public ScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      return super.onInterceptTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      // Returning false lets the touch continue to the page, so the page's own gesture handling
      // keeps working.
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      return super.onTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      // False reports only this event as not consumed. Later events still go to the superclass
      // first.
      return false;
    }
  }
}
