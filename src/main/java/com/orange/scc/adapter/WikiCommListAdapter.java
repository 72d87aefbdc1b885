/*
 * Binds a list of wiki entries to rows that show a title, a publish time formatted as
 * year-month-day hours:minutes, an optional thumbnail fetched through Universal Image Loader, and
 * a recommend badge. The constructor reads the stored text-size preference once into titleTextSize
 * and sets the shared static scale that sp2px uses. setList must be called before the adapter is
 * attached, because list starts null and getCount reads its size. Each row view is cached by
 * position in holderList and its fields are rebound on every getView call.
 */
package com.orange.scc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.common.tools.DateFormater;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.common.KeyConstants;
import com.orange.scc.entity.WikiComEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class WikiCommListAdapter extends BaseAdapter {

	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_DELETE = 1;

	private LayoutInflater inflater;
	/**
	 * Holds one inflated row per position for the adapter's lifetime. getView ignores convertView
	 * and reuses the view stored for that position, so the map grows to the largest list size ever
	 * shown.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected Context context = null;
	private List<WikiComEntity> list; 

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private int currentStatus = STATUS_NORMAL;

	float titleTextSize;
	/**
	 * Static, so every instance shares the scaledDensity of whichever adapter was constructed
	 * last.
	 */
	static float scale;
	private int mScreenWidth;

	@SuppressWarnings("static-access")
	public WikiCommListAdapter(Context context){
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currentStatus = STATUS_NORMAL;
		// Empty or failed URIs show the gray logo, and a corner radius of 0 draws square corners.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_logo_gray)
				.showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)// 转码时是否考虑旋转
				.displayer(new RoundedBitmapDisplayer(0))//圆角显示
				.build();
		scale = context.getResources().getDisplayMetrics().scaledDensity;
		initTitleSize();
	}
	public List<WikiComEntity> getList(){
		return list;
	}
	public void setList(List<WikiComEntity> list){
		this.list=list;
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

	/**
	 * Maps the stored values 90, 115, 130 and 165 to base pixel sizes 18, 23, 26 and 33, and an
	 * empty or any other value falls back to 23. At scaledDensity 2.0, 23 becomes 12 sp, and the
	 * 1.35 factor turns that into 16.2.
	 */
	private void initTitleSize(){
		String textSize=SPUtils.getInfoSP(context, KeyConstants.TEXTSIZE);
		if(StringUtil.isEmpty(textSize)){
			//小
			titleTextSize= px2sp(context, 23)*1.35f;
		}else {
			if(textSize.equals("90")){
				//极小
				titleTextSize= px2sp(context, 18)*1.35f;
			}else if (textSize.equals("115")) {
				//小
				titleTextSize= px2sp(context, 23)*1.35f;
			}else if (textSize.equals("130")) {
				//大
				titleTextSize= px2sp(context, 26)*1.35f;
			}else if (textSize.equals("165")) {
				//超大
				titleTextSize= px2sp(context, 33)*1.35f;
			}else {
				//小
				titleTextSize= px2sp(context, 23)*1.35f;
			}
		}
	}
	/**
	 * Divides by scaledDensity and adds 0.5 before truncating, which rounds to the nearest whole
	 * number. For example, 26 px at density 3.0 gives 8.67, which rounds to 9.
	 */
	public static int px2sp(Context context,float pxValue) {  
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;   
		return (int) (pxValue / fontScale + 0.5f);   
	} 
	/**
	 * Reads the static scale, so for non-negative input it returns 0 until an adapter has been
	 * constructed. With scale 3.0, 14 sp gives 42.5, which truncates to 42.
	 */
	public static int sp2px(float spValue) {
		return (int) (scale * spValue + 0.5f);
	}
	public class ViewHolder{
		public TextView title;
		public TextView time;
		public ImageView pic;
		public TextView recommend;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View v;
		if(holderList.get(position)==null){
			holder=new ViewHolder();
			v = inflater.inflate(R.layout.item_wiki_comm, null);
			holder.title=(TextView)v.findViewById(R.id.item_wiki_comm_tv_title);
			holder.time=(TextView)v.findViewById(R.id.item_wiki_comm_tv_time);
			holder.pic=(ImageView)v.findViewById(R.id.item_wiki_comm_img_pic);
			holder.recommend=(TextView)v.findViewById(R.id.item_wiki_comm_tv_recommend);
			v.setTag(holder);
			holderList.put(position, v);
		}else{
			v=holderList.get(position);
			holder=(ViewHolder)v.getTag();
		}
		// Every field is set on each call, because a cached row keeps whatever the previous
		// binding left in it.
		final WikiComEntity item = list.get(position);
		holder.title.setText(item.getTitle());
		if(StringUtil.isNotEmptyString(item.getPublishTime())){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateFormater.format2Type(item.getPublishTime(), "yyyy-MM-dd HH:mm"));
		}else{
			holder.time.setVisibility(View.INVISIBLE);
		}
		if(StringUtil.isNotEmptyString(item.getSltImg())){
			holder.pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.getSltImg(), holder.pic,options,animateFirstListener);
		}else{
			// The time uses INVISIBLE and keeps its space in the row, while a missing thumbnail
			// uses GONE and collapses.
			holder.pic.setVisibility(View.GONE);
		}
		// The badge shows only when the value is exactly the string 1.
		if(StringUtil.isNotEmptyString(item.getRecommend())&&item.getRecommend().equals("1")){
			holder.recommend.setVisibility(View.VISIBLE);
		}else{
			holder.recommend.setVisibility(View.GONE);
		}
		return v;
	}

	public void setCurrentStatus(int status) {
		this.currentStatus = status;
	}
}
