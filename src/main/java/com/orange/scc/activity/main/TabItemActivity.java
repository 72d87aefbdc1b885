/*
 * Abstract base activity that requires subclasses to provide an init method.
 */
package com.orange.scc.activity.main;

import com.orange.android.base.BaseActivity;

abstract public class TabItemActivity extends BaseActivity {

	protected abstract void init();

}
