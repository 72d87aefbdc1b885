package com.orange.scc.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.orange.scc.R;
import com.orange.scc.entity.UploadPicEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("static-access")
public class UploadPicGridAdapter extends BaseAdapter {
	public static final String TYPE_ADD = "add";
	public static final String TYPE_EDIT = "edit";
	public static final String TYPE_SHOW = "show";
	public String currentType;
	private int selectedPosition = -1;
	private List<UploadPicEntity> list = null;
	public boolean isChooseAll = false;
	private LayoutInflater inflater;
	private int maxNum;
	private boolean shape;
	private Context context;
	public UploadPicGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<UploadPicEntity>();
	}
	public boolean getShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public List<UploadPicEntity> getList() {
		return list;
	}

	public void setList(List<UploadPicEntity> list) {
		this.list = list;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * Show mode counts the entries. Other modes add one slot for the trailing add-picture tile
	 * unless isChooseAll is set. For example, 3 entries in edit mode give 4. currentType must be
	 * set before the grid first asks for the count.
	 */
	public int getCount() {
		int size = 0;
		if(currentType.equals(this.TYPE_SHOW)){
			size = list.size();
		}else{
			// Once an entry is removed below maxNum, the add tile comes back.
			isChooseAll = isChooseAll && list.size() >= maxNum;
			if(isChooseAll){
				size = list.size();
			}else {
				size = list.size() + 1;
			}	
		}	
		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grid,
					parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grid_image);
			holder.parent = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled cell may be the add tile hidden at maxNum.
		holder.parent.setVisibility(View.VISIBLE);
		// Show mode has no add tile, so every position maps straight to a list entry.
		if(currentType.equals(this.TYPE_SHOW)){
			holder.image.setImageBitmap(list.get(position).getBitMap());
		}else{
			// The slot just past the last entry is the add-picture tile.
			if (position == list.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_addpic_unfocused));
				// Once the list holds maxNum entries, the add tile is hidden and isChooseAll is
				// set, so later getCount calls drop the extra slot.
				if (position == maxNum) {
					holder.parent.setVisibility(View.GONE);
					isChooseAll = true;
				}
			} else {
				holder.image.setImageBitmap(list.get(position).getBitMap());
			}
		}
		return convertView;
	}
	public void update() {
	}
	public class ViewHolder {
		public ImageView image;
		public View parent;
	}
}
