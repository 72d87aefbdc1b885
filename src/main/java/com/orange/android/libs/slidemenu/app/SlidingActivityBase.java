/*
 * Contract for an activity that hosts a SlidingMenu: set the view behind the content in three
 * ways, reach the menu, and switch between the content, primary menu and secondary menu.
 */
package com.orange.android.libs.slidemenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.orange.android.libs.slidemenu.SlidingMenu;

public interface SlidingActivityBase {
	
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResID);

	public SlidingMenu getSlidingMenu();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void toggle();

	public void setSlidingActionBarEnabled(boolean b);

}
