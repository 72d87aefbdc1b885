/*
 * Fills the system-notice list, one cached row per position, with title, recent-style time and the
 * content's plain text. Read state, taken from isReaded, picks the title's weight and colour.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.common.tools.DateFormater;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.NoticeEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 系统通知列表。未读的标题加粗，已读的标题变灰。
 */
public class NoticeListAdapter extends BaseAdapter {

	private List<NoticeEntity> list;

	/**
	 * Holds one inflated row per position for the adapter's lifetime; getView ignores convertView
	 * and always returns the same view for a given position.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected Context context = null;
	private LayoutInflater inflater;

	public NoticeListAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<NoticeEntity> list) {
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
		// The first request for a position inflates and caches a row; later requests reuse that
		// row and its holder.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_notice, null);
			holder.tv_title = (TextView) view.findViewById(R.id.item_notice_title_tv);
			holder.tv_time = (TextView) view.findViewById(R.id.item_notice_time_tv);
			holder.tv_content = (TextView) view.findViewById(R.id.item_notice_content_tv);
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		final NoticeEntity item = list.get(position);
		holder.tv_title.setText(item.getTitle());
		if (StringUtil.isNotEmptyString(item.getCreateTime())) {
			holder.tv_time.setText(DateFormater.format2Recent(item.getCreateTime()));
		}
		// 内容是 HTML，列表里只显示其文字（去掉图片占位符）
		if (StringUtil.isNotEmptyString(item.getContent())) {
			// For example, "<p>Hi<img src='a'/></p>" becomes "Hi" after the image's
			// object-replacement character and surrounding whitespace are removed.
			holder.tv_content.setText(Html.fromHtml(item.getContent()).toString().replace("\uFFFC", "").trim());
		}
		// 已读的通知标题变灰，未读的加粗
		if ("1".equals(item.getIsReaded())) {
			holder.tv_title.setTypeface(Typeface.DEFAULT);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.new_gray));
		} else {
			// Reached for any isReaded value other than "1", including null.
			holder.tv_title.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tv_title.setTextColor(context.getResources().getColor(android.R.color.black));
		}

		return view;
	}

	public class ViewHolder {
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
	}

}
