/*
 * Renders QuestionEntity items as question rows. Each row shows the asker's avatar, name and role,
 * the title, an optional description, and a preview of the first attached picture with a
 * more-pictures marker. It also shows the relative ask time, the answer count and the hot,
 * accepted and expert badges. getView does not recycle convertView: it keeps one inflated view per
 * position in holderList and rebinds the whole row from the current list item on every call.
 * Pictures load through the shared ImageLoader with options built in the constructor, while the
 * avatar is loaded as a bitmap and assigned in a callback.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orange.android.view.CircularImage;
import com.orange.common.tools.DateFormater;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.QuestionEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class QuestionHomeListAdapter extends BaseAdapter {
	private List<QuestionEntity> list;
	/**
	 * Maps a position to its row view. getView fills it and nothing clears it, so a position keeps
	 * its view object across setList calls.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private DisplayImageOptions options,options_user;
	protected Context context = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Both option sets cache in memory and on disk, honour EXIF orientation and use corner radius
	 * 0. For an empty URI or a failed load, options falls back to ic_logo_gray and options_user to
	 * ic_default_user.
	 */
	public QuestionHomeListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 显示图片的配置
		 options = new DisplayImageOptions.Builder()
		 	.showImageForEmptyUri(R.drawable.ic_logo_gray)
			.showImageOnFail(R.drawable.ic_logo_gray)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		 	.displayer(new RoundedBitmapDisplayer(0)).build();


		 options_user = new DisplayImageOptions.Builder()
		 	.showImageForEmptyUri(R.drawable.ic_default_user)
			.showImageOnFail(R.drawable.ic_default_user)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		 	.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	
	
	public List<QuestionEntity> getList() {
		return list;
	}

	public void setList(List<QuestionEntity> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// setList must be given a non-null list before the adapter is used, because getCount reads
		// it directly.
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
		ViewHolder holder;
		View view = null;
		// A view is inflated at most once per position. A repeat call skips the inflation and
		// findViewById lookups and goes straight to rebinding.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_qa, null);
			
			holder.title = (TextView) view.findViewById(R.id.item_qa_tv_title);
			holder.desc = (TextView) view.findViewById(R.id.item_qa_tv_desc);
			holder.pic = (ImageView) view.findViewById(R.id.item_qa_img_pic);
			holder.pic_more = (ImageView) view.findViewById(R.id.item_qa_img_pic_more);
			holder.pics_ll = (LinearLayout) view.findViewById(R.id.item_qa_ll_pics);
			holder.avator = (CircularImage)view.findViewById(R.id.item_qa_img_user_avator);
			holder.name = (TextView) view.findViewById(R.id.item_qa_tv_user_name);
			holder.v_split = view.findViewById(R.id.item_qa_v_split);
			holder.role = (TextView) view.findViewById(R.id.item_qa_tv_user_role);
			holder.time = (TextView) view.findViewById(R.id.item_qa_tv_time);
			holder.address = (TextView) view.findViewById(R.id.item_qa_tv_location);
			holder.lbs_ll = (LinearLayout) view.findViewById(R.id.item_qa_ll_location);
			holder.answer_num = (TextView) view.findViewById(R.id.item_qa_tv_answer_num);
			holder.hot = (ImageView) view.findViewById(R.id.item_qa_img_hot);
			holder.accept = (ImageView) view.findViewById(R.id.item_qa_img_accept);
			holder.expert = (ImageView) view.findViewById(R.id.item_qa_img_expert);
			
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder)view.getTag();
		}
		
		QuestionEntity item = list.get(position);
		
		//头像
		if(StringUtil.isNotEmptyString(item.getAvator())){
			// The avatar is fetched with loadImage and set in the callback through the captured
			// holder. Because views are cached per position, the bitmap lands on this question's
			// row. An empty avatar URL shows the default user image.
			final ViewHolder finalHolder = holder;
			imageLoader.loadImage(item.getAvator(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// Until this callback fires, the avatar keeps whatever image this cached view
					// last showed.
					finalHolder.avator.setImageBitmap(loadedImage);
				}
			});
		}else{
			holder.avator.setImageResource(R.drawable.ic_default_user);
		}
		holder.avator.setTag(position);
		
		//标题
		holder.title.setText(item.getTitle());
		
		//描述
		if(StringUtil.isNotEmptyString(item.getDescs())){
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(item.getDescs());
		}else{
			holder.desc.setVisibility(View.GONE);
		}
		
		//问题图片
		if(StringUtil.isNotEmptyString(item.getPics())&&item.getPicNum()>0){
			// A preview needs both a non-empty pics string and a picNum above 0, and only the
			// first comma-separated URL is shown. For example, pics "a.jpg,b.jpg" with picNum 2
			// displays a.jpg and shows pic_more, while picNum 1 hides pic_more. If pics is present
			// but picNum is 0, the whole strip is hidden.
			holder.pics_ll.setVisibility(View.VISIBLE);
			String pic_url = item.getPics().split(",")[0];
			imageLoader.displayImage(pic_url, holder.pic,options, animateFirstListener);
				
			if(item.getPicNum()==1){
				holder.pic_more.setVisibility(View.GONE);
			}else if(item.getPicNum()>1){
				holder.pic_more.setVisibility(View.VISIBLE);
			}
			
			holder.pics_ll.setTag(position);
		}else{
			holder.pics_ll.setVisibility(View.GONE);
		}
		
		//地址
		if(StringUtil.isNotEmptyString(item.getAddress())){
			holder.lbs_ll.setVisibility(View.GONE);
			holder.address.setText(item.getAddress());
		}else{
			holder.lbs_ll.setVisibility(View.GONE);
		}
		
		
		//角色编码  1、3:专家
		holder.role.setVisibility(View.VISIBLE);
		// Role and separator are reset to VISIBLE on each bind, because an earlier bind of this
		// cached view may have hidden them.
		holder.v_split.setVisibility(View.VISIBLE);
		// Role codes "1" and "3" both show the tx_expert string. Any other code, or none, makes
		// the role and separator INVISIBLE so they keep their space.
		if(StringUtil.isNotEmptyString(item.getRoleCode())){
			if(item.getRoleCode().equals("1")){//专家
				holder.role.setText(context.getResources().getString(R.string.tx_expert));
			}else if(item.getRoleCode().equals("3")){
				holder.role.setText(context.getResources().getString(R.string.tx_expert));
			}else{
				holder.role.setVisibility(View.INVISIBLE);
				holder.v_split.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.role.setVisibility(View.INVISIBLE);
			holder.v_split.setVisibility(View.INVISIBLE);
		}
		
		//用户名
		holder.name.setText(item.getAsker());

		//提问时间
		if(StringUtil.isNotEmptyString(item.getCreateTime())){
			holder.time.setVisibility(View.VISIBLE);
			// DateFormater.format2Recent formats the creation time for display. An empty value
			// removes the time view with GONE.
			holder.time.setText(DateFormater.format2Recent(item.getCreateTime()));
		}else{
			holder.time.setVisibility(View.GONE);
		}

		
		//回复数
		if(item.getAnswerNum()>0){
			// Counts of zero or below display as "0".
			holder.answer_num.setText(item.getAnswerNum()+"");
		}else{
			holder.answer_num.setText("0");
		}
		
		//热门图标
		if(StringUtil.isNotEmptyString(item.getIsHot())&&item.getIsHot().equals("1")){
			// Each badge shows only when its flag is exactly "1"; otherwise it is GONE.
			holder.hot.setVisibility(View.VISIBLE);
		}else{
			holder.hot.setVisibility(View.GONE);
		}
		
		//采纳图标
		if(StringUtil.isNotEmptyString(item.getIsAccept())&&item.getIsAccept().equals("1")){
			holder.accept.setVisibility(View.VISIBLE);
		}else{
			holder.accept.setVisibility(View.GONE);
		}
		
		//专家图标
		if(StringUtil.isNotEmptyString(item.getIsExpert())&&item.getIsExpert().equals("1")){
			holder.expert.setVisibility(View.VISIBLE);
		}else{
			holder.expert.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public class ViewHolder{
		public TextView title;//问题标题
		public TextView desc;//问题描述
		public ImageView pic;//问题图片预览
		public ImageView pic_more;//更多图片标记
		public LinearLayout pics_ll;//问题图片预览布局
		public CircularImage avator;//用户头像
		public TextView name;//用户名称
		/**
		 * The separator beside the role label; it is hidden and shown together with role.
		 */
		public View v_split;
		public TextView role;//用户角色
		public TextView time;//提问时间
		public TextView address;//问题LBS问答地址
		public LinearLayout lbs_ll;//问题LBS布局
		public TextView answer_num;//回答数
		public ImageView hot;//热门标记
		public ImageView accept;//采纳标记
		public ImageView expert;//专家标记
	}
}
