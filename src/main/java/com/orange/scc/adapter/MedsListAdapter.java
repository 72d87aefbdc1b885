/*
 * Feeds a ListView with rows for a list of MedEntity items. Each row shows the item's content text
 * and update and delete areas, plus a used area in "request" mode. setList must be called before
 * the adapter is attached, because getCount and getView read the list directly; setType switches
 * the mode and takes effect on the next getView call. Rows are recycled through convertView, with
 * a ViewHolder stored as the view tag.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.MedEntity;

import java.util.List;

public class MedsListAdapter extends BaseAdapter {
	private List<MedEntity> list ;
	private LayoutInflater inflater;
	protected Context context;
    /**
     * Only the exact value "request" shows the used area. getView calls equals on this field, so
     * it must not be null.
     */
    private String type = "list";//选择用药还是药物列表
	
	public MedsListAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<MedEntity> getList() {
		return list;
	}

	public void setList(List<MedEntity> list) {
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
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list offers no recycled view. Otherwise the holder
		// saved in the tag skips the findViewById lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_med, null);
			holder.tv_content = (TextView)convertView.findViewById(R.id.item_med_content_tv);
			holder.ll_update = (LinearLayout)convertView.findViewById(R.id.item_med_ll_update);
			holder.ll_delete = (LinearLayout)convertView.findViewById(R.id.item_med_ll_delete);
			holder.ll_used = (LinearLayout)convertView.findViewById(R.id.item_med_ll_used);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		MedEntity item = list.get(position);
		
		// Empty content is set to "" explicitly, so a recycled row never keeps the previous item's
		// text.
		if(StringUtil.isNotEmptyString(item.getContent())){
			holder.tv_content.setText(item.getContent());
		}else{
			holder.tv_content.setText("");
		}
		
		
		// These tags are rewritten on every bind, because a recycled row may last have shown
		// another position.
		holder.ll_update.setTag(position);
		holder.ll_delete.setTag(position);
		

        if(type.equals("request")){//type 为 "request" 时在列表中显示 "选中" 按钮
            holder.ll_used.setVisibility(View.VISIBLE);
            holder.ll_used.setTag(position);
        }else{
            holder.ll_used.setVisibility(View.GONE);
        }
		
		return convertView;
	}
	
	
	public class ViewHolder{
		public TextView tv_content;
		private LinearLayout ll_update;
		private LinearLayout ll_delete;
        private LinearLayout ll_used;
	}

}
