/*
 * Touch moves resize two views: the header's layout height at the top and the footer content's
 * bottom margin at the bottom. Each changes by the finger's travel divided by OFFSET_RATIO. Going
 * past mHeaderViewHeight or PULL_LOAD_MORE_DELTA switches the hint to ready, and lifting the
 * finger past that point starts a refresh or a load through the listener. mPullRefreshing and
 * mPullLoading block a second start until stopRefresh or stopLoadMore clears them.
 */
package com.orange.android.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.libaray.R;

/**
 * ListView with pull-down refresh and pull-up load-more. The refresh header is the list's first
 * row, so item positions in click callbacks are one more than the adapter's; the load-more footer
 * is its last row, and a tap on it loads more too. The listener is told when to refresh or load;
 * stopRefresh() and stopLoadMore() end each.
 */
public class XListView extends ListView {

  /**
   * Shared by header and footer: NORMAL below the threshold, READY past it, LOADING while the
   * listener works.
   */
  private final static int STATE_NORMAL = 0;
  private final static int STATE_READY = 1;
  private final static int STATE_LOADING = 2;

  // 拖动阻力: the header and footer move by a part of the finger's way
  private final static float OFFSET_RATIO = 1.8f;
  // 上拉超过这个距离(px)松开时加载更多
  private final static int PULL_LOAD_MORE_DELTA = 50;

  /**
   * Raw screen Y of the last touch event, or -1 between gestures. Screen coordinates keep the
   * delta independent of where the view itself sits.
   */
  private float mLastY = -1;
  private IXListViewListener mListViewListener;

  // 下拉刷新
  private LinearLayout mHeaderView;
  private ImageView mHeaderArrow;
  private View mHeaderProgressBar;
  private TextView mHeaderHint;
  private TextView mHeaderTime;
  /**
   * Full height of the header content. Pulling the header past this height arms a refresh.
   */
  private int mHeaderViewHeight;
  private int mHeaderState = STATE_NORMAL;
  private boolean mPullRefreshing = false;

  // 上拉加载更多
  private View mFooterView;
  private View mFooterContent;
  private View mFooterProgressBar;
  private TextView mFooterHint;
  /**
   * Off until setPullLoadEnable(true). The constructor turns it off explicitly so the footer
   * content starts hidden.
   */
  private boolean mEnablePullLoad;
  private boolean mPullLoading;
  private boolean mIsFooterReady = false;

  public XListView(Context context) {
    super(context);
    initWithContext(context);
  }

  public XListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initWithContext(context);
  }

  public XListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initWithContext(context);
  }

  private void initWithContext(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // The header row starts with no height; pulling down makes it taller.
    mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
    mHeaderView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
    mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
    mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
    mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
    // The full height is read from the inner content view, because the outer header row's own
    // height starts at 0.
    mHeaderViewHeight =
        mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
    // Being row 0 is what lets onTouchEvent test getFirstVisiblePosition() == 0 to know the header
    // is in view.
    addHeaderView(mHeaderView);

    mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
    mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
    mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
    mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
    // Runs before the footer is added to the list, so it only sets the initial state of the
    // inflated views.
    setPullLoadEnable(false);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // The footer goes in once, before the first adapter, so that it stays the last row.
    if (!mIsFooterReady) {
      mIsFooterReady = true;
      addFooterView(mFooterView);
    }
    super.setAdapter(adapter);
  }

  /**
   * With load-more off, the footer row has no height and pulling up does nothing.
   */
  public void setPullLoadEnable(boolean enable) {
    mEnablePullLoad = enable;
    if (!mEnablePullLoad) {
      mFooterContent.setVisibility(View.GONE);
      mFooterView.setOnClickListener(null);
    } else {
      // Turning load-more on clears any load in progress, so a later pull can start a new load
      // even without stopLoadMore.
      mPullLoading = false;
      mFooterContent.setVisibility(View.VISIBLE);
      setFooterState(STATE_NORMAL);
      mFooterView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          startLoadMore();
        }
      });
    }
  }

  public void stopRefresh() {
    // The guard makes extra calls harmless, for example stopRefresh when no refresh was started.
    if (mPullRefreshing) {
      mPullRefreshing = false;
      setHeaderState(STATE_NORMAL);
      // With mPullRefreshing now false, resetHeaderHeight closes the header to 0.
      resetHeaderHeight();
    }
  }

  public void stopLoadMore() {
    if (mPullLoading) {
      mPullLoading = false;
      setFooterState(STATE_NORMAL);
    }
  }

  /**
   * 上次更新时间, shown under the header's hint.
   */
  public void setRefreshTime(String time) {
    mHeaderTime.setText(time);
  }

  public void setXListViewListener(IXListViewListener l) {
    mListViewListener = l;
  }

  private void setHeaderState(int state) {
    // The early return stops move events, which call this every time, from resetting the text and
    // rotation over and over.
    if (state == mHeaderState) {
      return;
    }
    if (state == STATE_LOADING) {
      mHeaderArrow.setVisibility(View.INVISIBLE);
      mHeaderProgressBar.setVisibility(View.VISIBLE);
      mHeaderHint.setText(R.string.xlistview_header_hint_loading);
    } else {
      mHeaderArrow.setVisibility(View.VISIBLE);
      mHeaderProgressBar.setVisibility(View.INVISIBLE);
      // 箭头朝下: pull further; 朝上: release to refresh
      mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
      mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
          : R.string.xlistview_header_hint_normal);
    }
    mHeaderState = state;
  }

  private void setFooterState(int state) {
    // Unlike the header, there is no early return here, so each call resets visibility and text.
    if (state == STATE_LOADING) {
      mFooterHint.setVisibility(View.INVISIBLE);
      mFooterProgressBar.setVisibility(View.VISIBLE);
    } else {
      mFooterHint.setVisibility(View.VISIBLE);
      mFooterProgressBar.setVisibility(View.INVISIBLE);
      mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
          : R.string.xlistview_footer_hint_normal);
    }
  }

  private int getHeaderVisibleHeight() {
    return mHeaderView.getLayoutParams().height;
  }

  private void setHeaderVisibleHeight(int height) {
    ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
    // Clamping at 0 stops an upward drag from giving a negative height: height 10 with a delta of
    // -15 gives 0.
    lp.height = Math.max(0, height);
    mHeaderView.setLayoutParams(lp);
  }

  private void updateHeaderHeight(float delta) {
    // delta is cast to int, so moves under one pixel after division are dropped: a 1.5px move
    // gives 0.83 and adds nothing.
    setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
    if (!mPullRefreshing) {
      // While a refresh runs, the header stays LOADING however far it is pulled.
      setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
    }
    // Keeps the growing header in view at the top.
    setSelection(0);
  }

  /**
   * While refreshing the header stays fully shown; otherwise it closes.
   */
  private void resetHeaderHeight() {
    int height = getHeaderVisibleHeight();
    // Nothing changes when the header is closed, or when a refresh runs and the header is not past
    // full height. With full height 80, a header at 60 stays at 60 while refreshing.
    if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
      return;
    }
    // During a refresh the header snaps back to full height (120 becomes 80); otherwise it closes
    // to 0.
    setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
  }

  private int getFooterBottomMargin() {
    // The cast requires the footer content's parent in the footer layout to be a LinearLayout.
    return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
  }

  private void setFooterBottomMargin(int margin) {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
    lp.bottomMargin = Math.max(0, margin);
    mFooterContent.setLayoutParams(lp);
  }

  private void updateFooterHeight(float delta) {
    // The margin grows by the upward pull: margin 40 plus 15 gives 55, which is past
    // PULL_LOAD_MORE_DELTA of 50, so the hint reads ready.
    int height = getFooterBottomMargin() + (int) delta;
    // While a load runs, the footer stays LOADING however far it is pulled.
    if (mEnablePullLoad && !mPullLoading) {
      setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
    }
    setFooterBottomMargin(height);
  }

  private void startLoadMore() {
    // The guard keeps a pull release and a footer tap from starting two loads at once.
    if (mPullLoading) {
      return;
    }
    mPullLoading = true;
    setFooterState(STATE_LOADING);
    if (mListViewListener != null) {
      mListViewListener.onLoadMore();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // If no ACTION_DOWN has set mLastY, the first event seen sets it, so that event's delta is 0.
    if (mLastY == -1) {
      mLastY = ev.getRawY();
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mLastY = ev.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // deltaY is positive when the finger moves down: raw Y 300 after 282 gives 18, which adds
        // 10 to the header after dividing by OFFSET_RATIO.
        float deltaY = ev.getRawY() - mLastY;
        mLastY = ev.getRawY();
        // An open header takes moves in both directions, so pushing back up shrinks it before the
        // list scrolls.
        if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
          // 在顶部下拉
          updateHeaderHeight(deltaY / OFFSET_RATIO);
        } else if (getLastVisiblePosition() == getCount() - 1
            && (getFooterBottomMargin() > 0 || deltaY < 0)) {
          // 在底部上拉
          updateFooterHeight(-deltaY / OFFSET_RATIO);
        }
        break;
      default:
        // Every other action, such as up or cancel, ends the drag. Setting -1 makes the next
        // gesture set mLastY again.
        mLastY = -1;
        if (getFirstVisiblePosition() == 0) {
          // A refresh starts only on release and only past full height. With full height 80, a
          // release at 90 starts a refresh, while a release at 70 just closes the header.
          if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
            mPullRefreshing = true;
            setHeaderState(STATE_LOADING);
            if (mListViewListener != null) {
              mListViewListener.onRefresh();
            }
          }
          // Called after the flag is set, so a refresh that has just started snaps to full height
          // instead of closing.
          resetHeaderHeight();
        }
        if (getLastVisiblePosition() == getCount() - 1) {
          // A release with more than 50px of margin loads more. The margin always springs back to
          // 0, whether or not a load started.
          if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
            startLoadMore();
          }
          setFooterBottomMargin(0);
        }
        break;
    }
    // super.onTouchEvent always runs, so the list still scrolls and handles clicks alongside the
    // pulling.
    return super.onTouchEvent(ev);
  }

  /**
   * Told when the user pulls the list down to refresh it, or up (or taps the footer) to load more.
   */
  public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
  }
}
