/*
 * A self-rescheduling Handler message drives the scrolling: each delivery turns one page and
 * queues the next turn one interval later. isAutoScroll gates the touch and attach hooks. Touch
 * down removes the pending message, and touch up or cancel queues a fresh one, so the countdown
 * restarts after every touch. Detaching removes the message, and reattaching queues it again.
 */
package com.orange.android.view.autovp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page every interval once startAutoScroll() has been called,
 * from the last page back to the first. It waits while a finger is on it.
 */
public class AutoScrollViewPager extends ViewPager {
  /**
   * The only message code used on the handler. removeMessages with this code clears any pending
   * turn.
   */
  private static final int SCROLL_WHAT = 0;

  /**
   * Read each time a message is queued, so a new value applies from the next turn.
   */
  private long interval = 1500;
  private boolean isAutoScroll = false;

  /**
   * Bound to the Looper of the thread that constructs the view. Each delivery turns once and then
   * schedules the next turn.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == SCROLL_WHAT) {
        scrollOnce();
        sendScrollMessage();
      }
    }
  };

  public AutoScrollViewPager(Context context) {
    super(context);
  }

  public AutoScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Time between two pages, in milliseconds.
   */
  public void setInterval(long interval) {
    this.interval = interval;
  }

  public void startAutoScroll() {
    isAutoScroll = true;
    sendScrollMessage();
  }

  private void sendScrollMessage() {
    // Removing first keeps at most one turn pending, so repeated calls cannot speed up the pace.
    handler.removeMessages(SCROLL_WHAT);
    handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
  }

  private void scrollOnce() {
    // With no adapter or only one page there is nothing to turn. The timer still runs, because
    // handleMessage reschedules either way.
    if (getAdapter() == null || getAdapter().getCount() <= 1) {
      return;
    }
    int next = getCurrentItem() + 1;
    if (next >= getAdapter().getCount()) {
      // Wrapping to page 0 jumps without animation. With 3 pages, current page 2 gives next 3,
      // which is out of range, so the pager goes to page 0.
      setCurrentItem(0, false);
    } else {
      setCurrentItem(next, true);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (isAutoScroll) {
      int action = ev.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
        handler.removeMessages(SCROLL_WHAT);
      } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        sendScrollMessage();
      }
    }
    // The event always goes on to the pager, so dragging still works while the timer is paused.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (isAutoScroll) {
      sendScrollMessage();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Off screen there is no page to turn; it goes on when attached again.
    handler.removeMessages(SCROLL_WHAT);
    super.onDetachedFromWindow();
  }
}
