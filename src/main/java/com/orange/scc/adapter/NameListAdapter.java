/*
 * Base for adapters whose rows show a single text. Subclasses supply the row layout, the TextView
 * id and getName, and getView inflates or reuses a row and writes the item's name into it. setList
 * must be called before the adapter is attached, because the count reads the list directly.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 只显示名称的列表：每行一个布局，其中一个TextView显示该项的名称
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

	private List<T> list;

	private LayoutInflater inflater;
	private int layoutId;
	private int nameId;

	protected NameListAdapter(Context c, int layoutId, int nameId) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.nameId = nameId;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	/** 该项显示的名称 */
	protected abstract String getName(T item);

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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given, otherwise inflates a new one with no parent.
		View view = convertView != null ? convertView : inflater.inflate(layoutId, null);
		((TextView) view.findViewById(nameId)).setText(getName(list.get(position)));
		return view;
	}

}
