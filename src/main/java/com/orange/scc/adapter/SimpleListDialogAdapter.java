/*
 * Supplies the text rows of the list dialog from the strings given at construction. Like
 * NoticeListAdapter, it keeps one inflated row per position in holderList and ignores convertView,
 * so each position always gets back its own view.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.scc.R;

import java.util.HashMap;
import java.util.List;

/**
 * 选择对话框（SimpleListDialog）的文字列表
 */
public class SimpleListDialogAdapter extends BaseAdapter {

	private List<String> list;

	/**
	 * Maps each position to its own row view, which lives as long as the adapter does.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected Context context = null;
	private LayoutInflater inflater;

	public SimpleListDialogAdapter(Context c, List<String> list) {
		context = c;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_list_dialog, null);
			holder.tv_text = (TextView) view.findViewById(R.id.item_list_dialog_text);
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		// The text is set on every call, so a cached row still shows the current string at its
		// position.
		holder.tv_text.setText(list.get(position));

		return view;
	}

	public class ViewHolder {
		public TextView tv_text;
	}

}
