/*
 * A dialog that shows one list from common_dialog_simplelist, filled by a caller-supplied
 * CityListDialogAdapter. A tap reports the row position to an onCityListItemClickListener and then
 * closes the dialog.
 */
package com.orange.android.view.city;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orange.android.base.BaseDialog;
import com.orange.libaray.R;

public class CityListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
  private ListView mLvDisplay;
  private CityListDialogAdapter mAdapter;

  public CityListDialog(Context mContext) {
    super(mContext);
    setDialogContentView(R.layout.common_dialog_simplelist);
    mLvDisplay = (ListView) findViewById(R.id.dialog_simplelist_list);
    mLvDisplay.setOnItemClickListener(this);
  }

  public void setAdapter(CityListDialogAdapter adapter) {
    mAdapter = adapter;
    // A null adapter is stored but does not replace the list's current adapter;
    // notifyDataSetChanged then becomes a no-op.
    if (null != mAdapter)
      mLvDisplay.setAdapter(mAdapter);
  }

  public void setListSelect(int position) {
    // Scrolls the list so the given position is shown first; it does not fire a click.
    mLvDisplay.setSelection(position);
  }

  public void notifyDataSetChanged() {
    if (null != mAdapter)
      mAdapter.notifyDataSetChanged();
  }

  private onCityListItemClickListener mOnCityListItemClickListener;

  public interface onCityListItemClickListener {
    void onItemClick(int position);
  }

  public void setOnCityListItemClickListener(onCityListItemClickListener listener) {
    mOnCityListItemClickListener = listener;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Without a listener a tap neither reports nor dismisses, so the dialog stays open.
    if (null != mOnCityListItemClickListener) {
      mOnCityListItemClickListener.onItemClick(position);
      this.dismiss();
    }
  }

}
