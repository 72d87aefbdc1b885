/*
 * A header bar view that inflates common_newheaderbar into itself and exposes a left button, a
 * title and a right button. The constructors inflate the layout and look up those three views, so
 * they exist before any setter runs. initStyle then hides buttons and wires click handlers
 * according to a HeaderNewStyle. Those handlers forward taps to the listeners registered through
 * the two setOnXButtonClickListener methods. The listener fields are read at click time, so
 * listeners may be set before or after initStyle.
 */
package com.orange.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.libaray.R;

public class HeaderNewLayout extends LinearLayout {
  private Button mIbLeftButton;
  private TextView mItTitleText;
  private Button mIbRightButton;
  private LayoutInflater mInflater;
  private View mHeader;

  public HeaderNewLayout(Context context) {
    super(context);
    init(context);
  }

  public HeaderNewLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public void init(Context context) {
    mInflater = LayoutInflater.from(context);
    // Inflating with a null root drops the layout root's own layout params, which is why
    // MATCH_PARENT params are set by hand before addView.
    mHeader = mInflater.inflate(R.layout.common_newheaderbar, null);
    LayoutParams lpOther = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    lpOther.setMargins(0, 0, 0, 0);
    mHeader.setLayoutParams(lpOther);
    addView(mHeader);
    // Must run after addView so the lookups search the inflated header; the setters and styles
    // below dereference these three fields.
    initViews();
  }

  public void initViews() {
    mIbLeftButton = (Button) findViewByNewHeaderId(R.id.newheaderbar_leftBtn);
    mItTitleText = (TextView) findViewByNewHeaderId(R.id.newheaderbar__title);
    mIbRightButton = (Button) findViewByNewHeaderId(R.id.newheaderbar_rightBtn);
  }

  /**
   * Same lookup as findViewByNewHeaderId, since both search only inside the inflated header, not
   * other children of this layout.
   */
  public View findViewByHeaderId(int id) {
    return mHeader.findViewById(id);
  }

  /**
   * Styles only hide views and attach listeners and never make anything visible again, so a second
   * call cannot undo an earlier style's hiding.
   */
  public void initStyle(HeaderNewStyle style) {
    switch (style) {
      case DEFAULT_TITLE:
        defaultTitle();
        break;
      case LEFT_TITLE:
        leftTitle();
        break;
      case LEFT_TITLE_RIGHT:
        leftTitleRight();
        break;
      case TITLE_RIGHT:
        titleRight();
        break;
      case DEFAULT_SWITHCH:
        // defaultSwitch has an empty body, so this style leaves both buttons as inflated.
        defaultSwitch(false);
        break;
      default:
        break;
    }
  }

  private void defaultSwitch(Boolean flag) {
  }

  private void defaultTitle() {
    // INVISIBLE keeps the buttons' space in the layout, unlike the GONE used by the text setters.
    mIbLeftButton.setVisibility(INVISIBLE);
    mIbRightButton.setVisibility(INVISIBLE);
  }

  private void leftTitle() {
    mIbRightButton.setVisibility(INVISIBLE);
    mIbLeftButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The null check makes a tap before any listener is registered do nothing.
        if (mLeftButtonClickListener != null) {
          mLeftButtonClickListener.onClick();
        }
      }

    });
  }

  private void leftTitleRight() {
    mIbLeftButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mLeftButtonClickListener != null) {
          mLeftButtonClickListener.onClick();
        }
      }

    });
    mIbRightButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mRightButtonClickListener != null) {
          mRightButtonClickListener.onClick();
        }
      }

    });
  }

  private void titleRight() {
    mIbLeftButton.setVisibility(INVISIBLE);
    mIbRightButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mRightButtonClickListener != null) {
          mRightButtonClickListener.onClick();
        }
      }
    });
  }

  public View findViewByNewHeaderId(int id) {
    return mHeader.findViewById(id);
  }

  /**
   * A null title hides the view with GONE, freeing its space. Later non-null text changes the text
   * but does not make the view visible again. The two button setters below follow the same rule.
   */
  public void setDefaultTitle(CharSequence title) {
    if (title != null) {
      mItTitleText.setText(title);
    } else {
      mItTitleText.setVisibility(View.GONE);
    }
  }

  public void setLeftBtnText(CharSequence title) {
    if (title != null) {
      mIbLeftButton.setText(title);
    } else {
      mIbLeftButton.setVisibility(View.GONE);
    }
  }

  public void setRightBtnText(CharSequence title) {
    if (title != null) {
      mIbRightButton.setText(title);
    } else {
      mIbRightButton.setVisibility(View.GONE);
    }
  }

  public void setTitleBackground(int color) {
    mHeader.setBackgroundColor(color);
  }

  public enum HeaderNewStyle {
    DEFAULT_TITLE, LEFT_TITLE, LEFT_TITLE_RIGHT, TITLE_RIGHT, DEFAULT_SWITHCH
  }

  /**
   * Both listeners stay null until set; the click handlers check for that at each tap.
   */
  private onLeftButtonClickListener mLeftButtonClickListener;
  private onRightButtonClickListener mRightButtonClickListener;

  public interface onLeftButtonClickListener {
    void onClick();
  }

  public interface onRightButtonClickListener {
    void onClick();
  }

  public void setOnLeftButtonClickListener(onLeftButtonClickListener listener) {
    mLeftButtonClickListener = listener;
  }

  public void setOnRightButtonClickListener(onRightButtonClickListener listener) {
    mRightButtonClickListener = listener;
  }
}
