/*
 * ViewFlipper subclass that adds nothing, exposing only the constructors needed for code and XML
 * inflation.
 */
package com.orange.scc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
