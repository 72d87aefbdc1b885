/*
 * Custom view that draws a row of equal-width segments and tracks one selected index. The
 * constructor reads the styled attributes. onDraw and indexAt both split the padded width evenly
 * by the segment count, so drawing and hit testing line up. A tap sets mCurrentIndex, redraws and
 * then notifies the listener; setCurrentIndex changes the selection without notifying.
 */
package com.orange.scc.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.orange.scc.R;

/**
 * 分段选择控件：texts 中以 "|" 分隔的每段文字画成横排、等宽的一段，选中的一段用 colors 填充、文字用
 * bg_colors，其余各段用 bg_colors 填充、文字用 colors。点击一段即选中它，并通知 OnSegmentControlClickListener。
 */
public class SegmentControl extends View {

	/**
	 * Starts empty, so a missing texts attribute means zero segments and both drawing and touch
	 * bail out.
	 */
	private String[] mTexts = new String[0];
	private int mTextSize;
	private int mCornerRadius;
	private int mColor;
	private int mBgColor;
	private int mStrokeWidth;

	/**
	 * Never clamped. setCurrentIndex accepts any value, and an out-of-range one simply leaves
	 * every segment unfilled.
	 */
	private int mCurrentIndex = 0;

	/**
	 * The paint, rectangles and path are reused on every draw to avoid allocating in onDraw.
	 * mSegment is overwritten by each segmentBounds call, so read it right after that call.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mBounds = new RectF();
	private RectF mSegment = new RectF();
	private Path mClip = new Path();

	private OnSegmentControlClickListener mOnSegmentControlClickListener;

	public SegmentControl(Context context) {
		this(context, null);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
		// With no attributes in the layout, the defaults are 14sp text, 5dp corners, a blue fill
		// and a white background.
		mTextSize = a.getDimensionPixelSize(R.styleable.SegmentControl_android_textSize, sp2px(14));
		mCornerRadius = a.getDimensionPixelSize(R.styleable.SegmentControl_cornerRadius, dp2px(5));
		mColor = a.getColor(R.styleable.SegmentControl_colors, 0xFF1E88E5);
		mBgColor = a.getColor(R.styleable.SegmentControl_bg_colors, 0xFFFFFFFF);
		String texts = a.getString(R.styleable.SegmentControl_texts);
		if (texts != null) {
			// split takes a regex, so the pipe is escaped. Unescaped, it matches the empty string
			// and splits between every character. "A|B|C" gives three segments; trailing empty
			// pieces are dropped, so "A|B|" gives two.
			mTexts = texts.split("\\|");
		}
		// Recycle only after every attribute has been read; the TypedArray must not be used
		// afterwards.
		a.recycle();

		// At least one pixel, so the border and dividers stay visible on low densities where 1dp
		// truncates to 0.
		mStrokeWidth = Math.max(1, dp2px(1));
		mPaint.setTextSize(mTextSize);
	}

	/**
	 * 点击某一段时回调，index 为该段的序号（从 0 开始）
	 */
	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener onSegmentControlClickListener) {
		this.mOnSegmentControlClickListener = onSegmentControlClickListener;
	}

	/**
	 * 选中第 index 段（不回调）
	 */
	public void setCurrentIndex(int index) {
		if (index != mCurrentIndex) {
			mCurrentIndex = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mTexts.length;
		if (count == 0) {
			return;
		}
		// Insets by half the stroke. The border is drawn centred on this rectangle's edge, so it
		// stays inside the view instead of being cut off.
		float half = mStrokeWidth / 2f;
		mBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);

		// 背景和选中段的填充，裁成圆角
		mClip.reset();
		// Clipping to the rounded outline keeps the square corners of the fill rectangles from
		// showing past the border.
		mClip.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
		// save and restore limit the clip to the fills; without restore, the border and text would
		// be clipped too.
		canvas.save();
		canvas.clipPath(mClip);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBgColor);
		canvas.drawRect(mBounds, mPaint);
		// Guarded because setCurrentIndex lets the index go out of range.
		if (mCurrentIndex >= 0 && mCurrentIndex < count) {
			segmentBounds(mCurrentIndex, count);
			mPaint.setColor(mColor);
			canvas.drawRect(mSegment, mPaint);
		}
		canvas.restore();

		// 边框和分隔线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(mColor);
		canvas.drawRoundRect(mBounds, mCornerRadius, mCornerRadius, mPaint);
		// Starts at 1, so each segment after the first gets a line at its left edge, count minus 1
		// lines in all.
		for (int i = 1; i < count; i++) {
			segmentBounds(i, count);
			canvas.drawLine(mSegment.left, mBounds.top, mSegment.left, mBounds.bottom, mPaint);
		}

		// 文字，居中
		mPaint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < count; i++) {
			segmentBounds(i, count);
			// Fill and text colours swap on the selected segment, so its text contrasts with the
			// fill behind it.
			mPaint.setColor(i == mCurrentIndex ? mBgColor : mColor);
			float x = mSegment.centerX() - mPaint.measureText(mTexts[i]) / 2f;
			// ascent is negative and descent positive. Subtracting their average from the centre
			// puts the glyphs' vertical middle on centerY.
			float y = mSegment.centerY() - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mTexts[i], x, y, mPaint);
		}
	}

	/**
	 * 把第 index 段的区域放进 mSegment
	 */
	private void segmentBounds(int index, int count) {
		// Equal share of the inset bounds. For bounds 0.5 to 299.5 and three segments, w is 99.67,
		// so segment 1 spans 100.17 to 199.83.
		float w = mBounds.width() / count;
		mSegment.set(mBounds.left + w * index, mBounds.top, mBounds.left + w * (index + 1), mBounds.bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty lets the touch pass to parent views.
		if (!isEnabled() || mTexts.length == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN is what makes the view receive the later UP.
			return true;
		// The segment is chosen where the finger lifts, not where it went down.
		case MotionEvent.ACTION_UP:
			int index = indexAt(event.getX(), event.getY());
			if (index >= 0) {
				mCurrentIndex = index;
				invalidate();
				// performClick runs before the listener, so any OnClickListener and the
				// accessibility click event fire first.
				performClick();
				if (mOnSegmentControlClickListener != null) {
					mOnSegmentControlClickListener.onSegmentControlClick(index);
				}
			}
			return true;
		// Moves and cancels are consumed without effect; a cancel leaves the selection unchanged.
		default:
			return true;
		}
	}

	/**
	 * 触点所在段的序号，不在控件内时为 -1
	 */
	private int indexAt(float x, float y) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		int count = mTexts.length;
		// Tests against the raw padded area, not the stroke-inset bounds, so hit edges differ from
		// drawn edges by at most half a stroke. A touch outside the area, or a view with no size,
		// returns -1.
		if (x < left || y < top || x > left + width || y > top + height || width <= 0 || height <= 0) {
			return -1;
		}
		// Scales x into a segment number. With width 300, three segments and x 250 past the left
		// padding: 250 * 3 / 300 = 2.5, truncated to 2.
		int index = (int) ((x - left) * count / width);
		// x exactly at the right edge gives count itself, so the result is clamped to the last
		// segment.
		return Math.min(index, count - 1);
	}

	private int dp2px(float dp) {
		// The cast truncates, so fractional pixel sizes round down.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private int sp2px(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics());
	}
}
