/*
 * A Button subclass whose three constructors all call initWithContext. That method's body is
 * empty, so the view behaves as a plain Button.
 */
package com.orange.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TopTabView extends Button {

	public TopTabView(Context context) {
		super(context);
		initWithContext(context);
	}

	public TopTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public TopTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}
	
	public void initWithContext(Context context) {
	}

}
