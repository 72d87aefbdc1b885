/*
 * The constructor inflates the list layout into the content area of the BaseDialog layout, then
 * registers the dialog itself as the row click listener. Callers supply the rows through
 * setAdapter and receive taps through their own one-method listener.
 */
package com.orange.android.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.orange.android.base.BaseDialog;
import com.orange.libaray.R;

/**
 * Dialog with a title and a list (common_dialog_simplelist in the dialog's content area). A tap
 * on a row passes its position on and closes the dialog.
 */
public class SimpleListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
  private ListView mLvDisplay;

  public SimpleListDialog(Context context) {
    super(context);
    // Precondition: the BaseDialog constructor must already have set a content view holding this
    // container, or the list lookup below fails.
    ViewGroup content = (ViewGroup) findViewById(R.id.dialog_generic_layout_content);
    // Passing content as the root attaches the inflated list to it, which lets the next
    // findViewById reach the list.
    LayoutInflater.from(context).inflate(R.layout.common_dialog_simplelist, content);
    mLvDisplay = (ListView) findViewById(R.id.dialog_simplelist_list);
    mLvDisplay.setOnItemClickListener(this);
  }

  public void setAdapter(BaseAdapter adapter) {
    mLvDisplay.setAdapter(adapter);
  }

  private onSimpleListItemClickListener mOnSimpleListItemClickListener;

  public interface onSimpleListItemClickListener {
    void onItemClick(int position);
  }

  public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
    mOnSimpleListItemClickListener = listener;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // As in CityListDialog, the dialog closes only when a listener is set.
    if (null != mOnSimpleListItemClickListener) {
      // The raw ListView position is passed on. With no header rows, it equals the adapter index.
      mOnSimpleListItemClickListener.onItemClick(position);
      this.dismiss();
    }
  }
}
