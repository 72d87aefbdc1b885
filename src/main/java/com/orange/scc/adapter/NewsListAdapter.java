/*
 * Renders ArticleEntity items as news rows. When the first article's position field is "1", it
 * appears as a full-width banner with an image and an optional title. Every other article appears
 * as a common row with a title, formatted publish time, comment and agree counts, an optional
 * thumbnail and a recommend tag. getView does not recycle convertView: it inflates one view per
 * position, keeps it in holderList and rebinds it on every call. The constructor builds the image
 * options, sets the static scale and derives titleTextSize from the stored text size preference.
 */
package com.orange.scc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.orange.scc.entity.ArticleEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private List<ArticleEntity> list;
	/**
	 * Maps a list position to the row view inflated for it. getView adds entries and nothing
	 * removes them, so a position keeps its view object across setList calls and only the bound
	 * data changes.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	protected Context context = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private int currentStatus = STATUS_NORMAL;//当前状态
    private int mScreenWidth;
    /**
     * Because this field is static, all instances share it and the most recently constructed
     * adapter's scaledDensity applies. It stays 0 until the first constructor runs.
     */
    static float scale;

    float titleTextSize;

	
	//显示状态
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_DELETE = 1;
	
	/**
	 * The image options show ic_logo_gray for an empty URI or a failed load, cache results in
	 * memory and on disk, honour EXIF orientation and draw with corner radius 0.
	 */
	public NewsListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currentStatus = STATUS_NORMAL;
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_logo_gray)
				.showImageOnFail(R.drawable.ic_logo_gray)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
        scale = context.getResources().getDisplayMetrics().scaledDensity;

        initTitleSize();
	}

    /**
     * Maps the text size preference to a base pixel size: "90" gives 18, "115" gives 23, "130"
     * gives 26, "165" gives 33, and an empty or any other value gives 23. px2sp rounds the base to
     * an int before the 1.35 factor is applied. With scaledDensity 2.0, "115" gives 23 / 2.0 + 0.5
     * = 12, and 12 * 1.35 = 16.2.
     */
    private void initTitleSize(){
        String textSizeStr = SPUtils.getInfoSP(context,KeyConstants.TEXTSIZE);
        if(StringUtil.isEmpty(textSizeStr)){
            titleTextSize = px2sp(context,23) * 1.35f;
        }else if(textSizeStr.equals("90")){//小号字体
            titleTextSize = px2sp(context,18) * 1.35f;
        }else if(textSizeStr.equals("115")){//标准字体
            titleTextSize = px2sp(context,23) * 1.35f;
        }else if(textSizeStr.equals("130")){//大号字体
            titleTextSize = px2sp(context,26) * 1.35f;
        }else if(textSizeStr.equals("165")){//超大号字体
            titleTextSize = px2sp(context,33) * 1.35f;
        }else{
            titleTextSize = px2sp(context,23) * 1.35f;
        }
    }
    /**
     * Divides by scaledDensity and adds 0.5 before the int cast, which rounds positive values to
     * the nearest whole number. For example, 23 at density 3.0 gives 7.67 + 0.5, which truncates
     * to 8.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
    /**
     * Uses the static scale instead of a Context, so it returns 0 for any input until an instance
     * has been constructed. At scale 2.0, 10 gives 20.
     */
    public static int sp2px(float spValue) {
        return (int) (spValue * NewsListAdapter.scale + 0.5f);
    }
	
	public List<ArticleEntity> getList() {
		return list;
	}

	public void setList(List<ArticleEntity> list) {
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
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		// convertView is ignored. The cached view for this position is reused, so item_news is
		// inflated at most once per position for the adapter's lifetime.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_news, null);
			
			holder.ll_banner = (LinearLayout)view.findViewById(R.id.item_news_banner);
			holder.img_banner = (ImageView)view.findViewById(R.id.item_news_banner_img);
			holder.tv_banner_title = (TextView) view.findViewById(R.id.item_news_banner_title);
			holder.rl_banner_bg = (RelativeLayout) view.findViewById(R.id.item_news_banner_title_bg);

			holder.ll_common = (LinearLayout)view.findViewById(R.id.item_news_common);
			holder.title = (TextView) view.findViewById(R.id.item_news_tv_title);
			holder.time = (TextView) view.findViewById(R.id.item_news_tv_time);
			holder.dis_num = (TextView) view.findViewById(R.id.item_news_tv_dis_num);
			holder.agree_num = (TextView) view.findViewById(R.id.item_news_tv_agree_num);
			holder.pic = (ImageView) view.findViewById(R.id.item_news_img_pic);
			holder.recommend = (TextView) view.findViewById(R.id.item_news_tv_recommend);
			
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder)view.getTag();
		}
		
		ArticleEntity item = list.get(position);
		

		
		//第一条文章且其 position 字段为 "1" 时显示 banner
		if(position == 0&&StringUtil.isNotEmptyString(item.getPosition())&&item.getPosition().equals("1")){
			// An article whose position field is "1" gets the banner only at index 0. The same
			// article at index 2 falls through to the common row.
			holder.ll_banner.setVisibility(View.VISIBLE);
			holder.ll_common.setVisibility(View.GONE);

			if(StringUtil.isNotEmptyString(item.getTitle())){
				holder.rl_banner_bg.setVisibility(View.VISIBLE);
				holder.tv_banner_title.setVisibility(View.VISIBLE);
				holder.tv_banner_title.setText(item.getTitle());
			}else{
				holder.rl_banner_bg.setVisibility(View.GONE);
			}

			// The banner uses the same sltImg URL as the thumbnail; per the options, an empty URL
			// shows ic_logo_gray.
			imageLoader.displayImage(item.getSltImg(), holder.img_banner,options, animateFirstListener);
		}else{
			holder.ll_common.setVisibility(View.VISIBLE);
			holder.ll_banner.setVisibility(View.GONE);

			holder.title.setText(item.getTitle());
			if(StringUtil.isNotEmptyString(item.getPublishTime())){
				// DateFormater reformats publishTime as "yyyy-MM-dd HH:mm". An empty value makes
				// the time view INVISIBLE, which keeps its space in the row.
				holder.time.setText(DateFormater.format2Type(item.getPublishTime(),"yyyy-MM-dd HH:mm"));
			}else{
				holder.time.setVisibility(View.INVISIBLE);
			}
			
			
			if(StringUtil.isNotEmptyString(item.getCnum())){
				holder.dis_num.setText(item.getCnum());
			}else{
				// Missing comment and agree counts display as "0" instead of an empty field.
				holder.dis_num.setText("0");
			}
			
			
			if(StringUtil.isNotEmptyString(item.getZnum())){
				holder.agree_num.setText(item.getZnum());
			}else{
				holder.agree_num.setText("0");
			}
			
			

			
			if(StringUtil.isNotEmptyString(item.getSltImg())){
				holder.pic.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.getSltImg(), holder.pic,options, animateFirstListener);
			}else{
				holder.pic.setVisibility(View.GONE);


			}

			
			// The recommend tag shows only when the value is exactly "1"; any other value, or
			// none, hides it with GONE.
			if(StringUtil.isNotEmptyString(item.getRecommend())&&item.getRecommend().equals("1")){
				holder.recommend.setVisibility(View.VISIBLE);
			}else{
				holder.recommend.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	public class ViewHolder{
		public LinearLayout ll_banner;
		public RelativeLayout rl_banner_bg;
		public TextView tv_banner_title;
		public ImageView img_banner;
		public LinearLayout ll_common;
		public TextView title;//文章标题
		public TextView time;//发布时间
		public TextView dis_num;//评论数
		public TextView agree_num;//赞同数
		public ImageView pic;//图片
		public TextView recommend;
	}
	public void setCurrentStatus(int status){
		this.currentStatus = status;
	}
	
	
}
