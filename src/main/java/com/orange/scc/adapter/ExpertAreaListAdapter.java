package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.android.view.city.MyListItem;
import com.orange.scc.R;

import java.util.HashMap;
import java.util.List;

/**
 * 地区列表（省份），点击由页面处理
 */
public class ExpertAreaListAdapter extends BaseAdapter {

	private List<MyListItem> list;

	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected Context context = null;
	private LayoutInflater inflater;

	public ExpertAreaListAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<MyListItem> list) {
		this.list = list;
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
			view = inflater.inflate(R.layout.item_expert_category, null);
			holder.tv_name = (TextView) view.findViewById(R.id.item_expert_category_tv);
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_name.setText(list.get(position).getName());

		return view;
	}

	public class ViewHolder {
		public TextView tv_name;
	}

}
