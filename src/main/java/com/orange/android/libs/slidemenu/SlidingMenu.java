/*
 * Stacks two children: a behind frame holding the menu, and the content added on top of it. One
 * offset value drives everything. setOffset moves the content by translation, shows the behind
 * frame while the offset is above 0, and redraws so drawChild can paint the fade over the menu and
 * the shadow on the content's edge. showMenu and showContent animate the offset, while touch
 * handling catches sideways drags, moves the offset with the finger and settles open or closed on
 * release.
 */
package com.orange.android.libs.slidemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu behind the content: showing it slides the content aside (to the right for a LEFT menu,
 * to the left for a RIGHT menu) until only behindOffset of the content stays in view. The
 * content can also be dragged aside by hand, from anywhere (TOUCHMODE_FULLSCREEN) or from the
 * menu's edge (TOUCHMODE_MARGIN); while the menu shows, a tap on the content hides it.
 */
public class SlidingMenu extends FrameLayout {

  public static final int LEFT = 0;
  public static final int RIGHT = 1;

  public static final int TOUCHMODE_MARGIN = 0;
  public static final int TOUCHMODE_FULLSCREEN = 1;

  /**
   * Milliseconds for each open or close animation, however far is left to go.
   */
  private static final int ANIMATION_DURATION = 250;

  /**
   * Added first in the constructor so it lies below the content; its margins keep the menu inside
   * the strip the content uncovers.
   */
  private FrameLayout mViewBehind;
  private View mContent;

  private int mMode = LEFT;
  private int mTouchModeAbove = TOUCHMODE_MARGIN;
  /**
   * Pixels; 0 lets the menu take the whole width and the content slide fully out of view.
   */
  private int mBehindOffset;
  private Drawable mShadowDrawable;
  private int mShadowWidth;
  private float mFadeDegree;
  private final Paint mFadePaint = new Paint();

  // How far the content is moved aside, from 0 (closed) to the menu's width (open).
  private float mOffset;
  /**
   * The target state, set when an animation starts rather than when it ends.
   */
  private boolean mMenuShowing;
  private ValueAnimator mAnimator;

  /**
   * How far a finger must move before the motion counts as a drag.
   */
  private int mTouchSlop;
  /**
   * A 48dp strip on the menu's side where TOUCHMODE_MARGIN lets a drag open the menu.
   */
  private int mMarginThreshold;
  private float mDownX;
  private float mDownY;
  private float mLastX;
  private boolean mDragging;

  public SlidingMenu(Context context) {
    this(context, null);
  }

  public SlidingMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    mViewBehind = new FrameLayout(context);
    // Hidden until the offset rises above 0.
    mViewBehind.setVisibility(INVISIBLE);
    addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    mMarginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
        getResources().getDisplayMetrics());
  }

  /**
   * The view that slides aside; it is drawn over the menu.
   */
  public void setContent(View view) {
    if (mContent != null) {
      // Only one content view at a time, so the old one is removed first.
      removeView(mContent);
    }
    mContent = view;
    // Added after the behind frame, so it is drawn over the menu.
    addView(mContent);
    // Applies the current offset to the new view, so swapping content while the menu is open keeps
    // it aside.
    setOffset(mOffset);
  }

  public void setMenu(View view) {
    mViewBehind.removeAllViews();
    mViewBehind.addView(view);
  }

  public void setMode(int mode) {
    mMode = mode;
    // The margins depend on both mode and offset, so either setter recomputes them.
    updateBehindMargins();
  }

  public void setTouchModeAbove(int touchMode) {
    mTouchModeAbove = touchMode;
  }

  /**
   * Width of the content left in view while the menu shows.
   */
  public void setBehindOffset(int offset) {
    mBehindOffset = offset;
    updateBehindMargins();
  }

  public void setBehindOffsetRes(int resId) {
    setBehindOffset(getResources().getDimensionPixelOffset(resId));
  }

  public void setShadowDrawable(Drawable drawable) {
    mShadowDrawable = drawable;
    invalidate();
  }

  public void setShadowWidth(int width) {
    mShadowWidth = width;
    invalidate();
  }

  public void setShadowWidthRes(int resId) {
    setShadowWidth(getResources().getDimensionPixelSize(resId));
  }

  /**
   * How dark the menu is at the start of its slide: 0 not at all, 1 black.
   */
  public void setFadeDegree(float degree) {
    // No invalidate here; the new value shows on the next redraw.
    mFadeDegree = degree;
  }

  public boolean isMenuShowing() {
    return mMenuShowing;
  }

  public void showMenu() {
    mMenuShowing = true;
    // The open width is read now; while the view has no size it is 0, and the open position is
    // applied on the next size change.
    animateTo(getMenuWidth());
  }

  public void showContent() {
    mMenuShowing = false;
    animateTo(0);
  }

  public void toggle() {
    if (mMenuShowing) {
      showContent();
    } else {
      showMenu();
    }
  }

  private void updateBehindMargins() {
    // The frame was added with FrameLayout params in the constructor, so this cast holds.
    LayoutParams lp = (LayoutParams) mViewBehind.getLayoutParams();
    // Example: width 1080, offset 200 and LEFT mode give margins 0 and 200, so the menu fills x
    // 0..880, exactly the strip the content uncovers.
    lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
    lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
    mViewBehind.setLayoutParams(lp);
  }

  private int getMenuWidth() {
    // Never negative, even when the offset is wider than the view.
    return Math.max(0, getWidth() - mBehindOffset);
  }

  private void animateTo(float target) {
    if (mAnimator != null) {
      // Cancelling first makes the new animation start from wherever the old one stopped.
      mAnimator.cancel();
    }
    mAnimator = ValueAnimator.ofFloat(mOffset, target);
    mAnimator.setDuration(ANIMATION_DURATION);
    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Float) animation.getAnimatedValue());
      }
    });
    mAnimator.start();
  }

  private void setOffset(float offset) {
    mOffset = offset;
    if (mContent != null) {
      // Translation only: the content keeps its layout and takes touches where it is drawn.
      mContent.setTranslationX(mMode == RIGHT ? -offset : offset);
    }
    // The menu takes touches only while some of it is in view.
    mViewBehind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Places the content again for the new width without animating; an open menu stays open at the
    // new width.
    setOffset(mMenuShowing ? getMenuWidth() : 0);
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    // The child is drawn first, then the fade or shadow on top of it.
    boolean result = super.drawChild(canvas, child, drawingTime);
    if (mOffset > 0 && child == mViewBehind) {
      // 菜单渐显: darkest at the start of the slide, clear when fully open
      int alpha = (int) (mFadeDegree * 255 * (1 - mOffset / Math.max(1, getMenuWidth())));
      mFadePaint.setColor(Color.argb(Math.max(0, alpha), 0, 0, 0));
      canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
          mFadePaint);
    } else if (mOffset > 0 && child == mContent && mShadowDrawable != null) {
      // 阴影 along the content's edge next to the menu
      if (mMode == RIGHT) {
        // getRight is the layout position before translation, so the content's visible right edge
        // is getRight minus mOffset.
        int edge = (int) (child.getRight() - mOffset);
        mShadowDrawable.setBounds(edge, child.getTop(), edge + mShadowWidth, child.getBottom());
      } else {
        // The content is moved right by mOffset, so its visible left edge is getLeft plus mOffset,
        // and the shadow ends there.
        int edge = (int) (child.getLeft() + mOffset);
        mShadowDrawable.setBounds(edge - mShadowWidth, child.getTop(), edge, child.getBottom());
      }
      mShadowDrawable.draw(canvas);
    }
    return result;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The down point is used for the slop, direction and margin checks; mLastX is the base for
        // the deltas of each move.
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        // While the menu shows, touches on the content only close it.
        return mMenuShowing && isOnContent(mDownX);
      case MotionEvent.ACTION_MOVE:
        // Once a drag starts, returning true sends the rest of the gesture to onTouchEvent and
        // gives the child a cancel.
        return startDrag(ev);
      default:
        return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        if (startDrag(ev)) {
          // Only the change since the last event is added, so the content follows the finger.
          float dx = ev.getX() - mLastX;
          mLastX = ev.getX();
          // Example, LEFT mode: offset 300 and a 20 px move right give 320; in RIGHT mode the same
          // move gives 280. The result is then clamped to 0..menu width.
          float offset = mOffset + (mMode == RIGHT ? -dx : dx);
          setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mDragging) {
          // 松手: the menu opens when dragged past half way, else closes
          if (mOffset > getMenuWidth() / 2) {
            showMenu();
          } else {
            showContent();
          }
        } else if (mMenuShowing && isOnContent(ev.getX())) {
          showContent();
        }
        mDragging = false;
        break;
      default:
        break;
    }
    // Returning true keeps the following events of the gesture coming here.
    return true;
  }

  /**
   * Starts a drag once the finger has moved sideways past the touch slop, in a direction and from
   * a place the touch mode allows.
   */
  private boolean startDrag(MotionEvent ev) {
    // Once started, a drag lasts until release, whichever way the finger moves afterwards.
    if (mDragging) {
      return true;
    }
    float dx = ev.getX() - mDownX;
    float dy = ev.getY() - mDownY;
    // Positive when the finger moves the way that opens the menu: right for LEFT, left for RIGHT.
    float opening = mMode == RIGHT ? -dx : dx;
    // The sideways move must pass the slop and outweigh the vertical move, so vertical scrolls
    // inside the content are left alone.
    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && allowDrag(opening)) {
      mDragging = true;
      mLastX = ev.getX();
      // Stops a running animation so the finger takes over from the current offset.
      if (mAnimator != null) {
        mAnimator.cancel();
      }
    }
    return mDragging;
  }

  private boolean allowDrag(float opening) {
    if (mMenuShowing) {
      // An open menu can only be dragged closed, and only from the part of the content still in
      // view.
      return opening < 0 && isOnContent(mDownX);
    }
    if (opening < 0) {
      return false;
    }
    switch (mTouchModeAbove) {
      case TOUCHMODE_FULLSCREEN:
        return true;
      case TOUCHMODE_MARGIN:
        // Example at 3x density: the threshold is 144 px, so in LEFT mode a down at x 100 may open
        // the menu and one at x 200 may not.
        return mMode == RIGHT ? mDownX >= getWidth() - mMarginThreshold : mDownX <= mMarginThreshold;
      default:
        return false;
    }
  }

  private boolean isOnContent(float x) {
    // The visible content starts at mOffset in LEFT mode and ends at width minus mOffset in RIGHT
    // mode.
    return mMode == RIGHT ? x < getWidth() - mOffset : x > mOffset;
  }

}
