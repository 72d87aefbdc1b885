/*
 * Builds the ask-a-question form and posts it: title, description, a category picked in
 * DomainSelectActivity, up to MAX_IMGS photos and the app's current location. Photos live in the
 * shared Bimp lists. init resets them, then the camera or PicActivity/ImageGridActivity add paths
 * to Bimp.drr. Every onResume rebuilds the grid, and its loader turns new paths into bitmaps and
 * uploads each photo not yet in pics. Upload replies map local paths to server paths in pics.
 * submit2Server sends only those server paths, so a photo whose upload has not finished or has
 * failed is left out.
 */
package com.orange.scc.activity.main.ask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.view.HandyTextView;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.pic.Bimp;
import com.orange.scc.activity.common.pic.FileUtils;
import com.orange.scc.activity.common.pic.ImageGridActivity;
import com.orange.scc.activity.common.pic.PhotoActivity;
import com.orange.scc.activity.common.pic.PicActivity;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.entity.CommentPicInfo;
import com.orange.scc.entity.DomainItem;
import com.orange.scc.entity.ResultJson;
import com.orange.scc.entity.UploadPic;
import com.orange.scc.views.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 提问
 */
public class AskNavActivity extends TabItemActivity {

	/**
	 * init writes this into ImageGridActivity.maxPicCount; the grid and the camera check read that
	 * static, not this constant.
	 */
	public static final int MAX_IMGS = 6;
	/**
	 * Request code for the camera intent; the category screen uses the literal 100 instead.
	 */
	private static final int TAKE_PICTURE = 0;

	private HeaderNewLayout mHeaderLayout;
	private EditText et_title;// 问题标题
	private EditText et_desc;// 问题描述
	private HandyTextView htv_domain;// 问题分类
	private MyGridView mgv_ask_pics;// 问题照片
	private TextView tv_location;// 当前位置

	private String title;
	private String descs;
	private String category;// 问题分类（领域名称）
	private String expertId;// 咨询的专家（可无）

	/**
	 * GridAdapter sets this to true once bmp reaches maxPicCount, which drops the trailing
	 * add-photo cell.
	 */
	public boolean isChooseAll = false;// 是否已选满照片
	/**
	 * Filled asynchronously by upload responses. getUploaded looks entries up by local path so
	 * that recorded photos are not uploaded again.
	 */
	private List<UploadPic> pics = new ArrayList<UploadPic>();// 已上传的照片（本地路径与服务器地址）
	/**
	 * Target file of the pending camera shot, kept between photo() and onActivityResult.
	 */
	private String path = "";
	private GridAdapter adapter;// 相册适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_ask);
		// initViews must run before initEvents, which attaches listeners to the views it finds.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.tab_ask_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_ask));
		mHeaderLayout.setRightBtnText(getResources().getString(R.string.tx_commit));
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		et_title = (EditText) findViewById(R.id.ask_et_title);
		et_desc = (EditText) findViewById(R.id.ask_et_desc);
		htv_domain = (HandyTextView) findViewById(R.id.ask_domain_htv);
		mgv_ask_pics = (MyGridView) findViewById(R.id.ask_mgd_pics);
		tv_location = (TextView) findViewById(R.id.ask_tv_location);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});

		mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
			@Override
			public void onClick() {
				commit();
			}
		});

		htv_domain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择问题分类，返回码100
				startActivityForResult(new Intent(AskNavActivity.this, DomainSelectActivity.class), 100);
			}
		});
	}

	@Override
	protected void init() {
		// 重置相关全局变量
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		// With isCanChange false, album selections append to the photos already chosen, and the
		// total is capped at MAX_IMGS.
		ImageGridActivity.isCanChange = false;
		ImageGridActivity.maxPicCount = MAX_IMGS;

		// 从专家详情进入时，咨询该专家
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Set only when the screen is opened with an expertId extra; submit2Server sends it
			// only when it is non-empty.
			expertId = bundle.getString("expertId");
		}
	}

	// 显示当前位置
	private void showLocation() {
		if (StringUtil.isNotEmptyString(mApplication.addressStr)) {
			tv_location.setText(mApplication.addressStr);
		} else {
			tv_location.setText("暂无定位信息");
		}
	}

	public void initPics() {
		mgv_ask_pics.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置gridview的点击颜色为透明色
		// A new adapter is built on each onResume so that photos added by other screens appear.
		// update() starts decoding and uploading.
		adapter = new GridAdapter(this);
		adapter.update();
		mgv_ask_pics.setAdapter(adapter);

		mgv_ask_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell just past the last bitmap is the add button. Tapping it opens the
				// camera/album popup; any other cell opens PhotoActivity at that index.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(AskNavActivity.this, mgv_ask_pics);
				} else {
					Intent intent = new Intent(AskNavActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	// 一张照片的上传数据：[{name: 本地路径, content: 压缩后的Base64编码}]
	private String getPicComment(String path, Bitmap bitmap) {
		// The bitmap is recompressed to a JPEG of roughly 100 KB or less before Base64 encoding.
		// The JSON array always holds exactly one entry, and its name is the local path so that
		// the reply's real path can be matched in getUploaded.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileUtils.compressBitMap(bitmap, baos);
		byte[] buffer = baos.toByteArray();

		CommentPicInfo picInfo = new CommentPicInfo();
		picInfo.setName(path);
		// Base64.DEFAULT inserts line breaks into the encoded text.
		picInfo.setContent(android.util.Base64.encodeToString(buffer, 0, buffer.length, android.util.Base64.DEFAULT));

		List<CommentPicInfo> picInfos = new ArrayList<CommentPicInfo>();
		picInfos.add(picInfo);
		return new Gson().toJson(picInfos);
	}

	// 发起照片上传请求
	private void submitPic(final String picInfo) {

		RequestParams params = new RequestParams();
		params.put("method", "auploader"); // 请求method
		params.put("type", "ask"); // 上传类型
		params.put("pic", picInfo); // 上传照片数据

		showLoadingDialog(getResources().getString(R.string.tip_uploading));
		// A reply with code 0000 carries a list of UploadPic entries in msg, which are appended to
		// pics. Any other code, an empty reply or a failure leaves the photo unrecorded, so the
		// next loading pass uploads it again.
		HttpUtil.post("http://www.server.example/orange/common/uploader.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();

				if (StringUtil.isNotEmptyString(content)) {
					LogUtil.info("AskNavActivity upload pic=> content:" + content);
					Gson gson = new Gson();
					ResultJson json = gson.fromJson(content, new TypeToken<ResultJson>() {
					}.getType());
					if (json.getCode().equals("0000")) {
						List<UploadPic> _pics = gson.fromJson(json.getMsg(), new TypeToken<List<UploadPic>>() {
						}.getType());
						if (_pics != null) {
							pics.addAll(_pics);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				dismissLoadingDialog();
			}
		});
	}

	// 提交尚未上传的照片
	private void submitPics() {
		// drr is indexed with bmp's positions, which relies on the loader keeping both lists
		// aligned. Photos already recorded in pics are skipped.
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			if (getUploaded(Bimp.drr.get(i)) == null) {
				submitPic(getPicComment(Bimp.drr.get(i), Bimp.bmp.get(i)));
			}
		}
	}

	// 本地照片的上传结果，尚未上传时为null
	private UploadPic getUploaded(String path) {
		for (UploadPic info : pics) {
			// The local path is the receiver of equals, so an entry with a null real path never
			// matches.
			if (path.equals(info.getRealPath())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * mkdir creates only the last directory level, so it relies on the external storage root
	 * existing.
	 */
	public void checkPhotoFile() {
		File dataDir = new File(Environment.getExternalStorageDirectory() + "/myimage/");
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		checkPhotoFile();
		// The file is named by a millisecond timestamp. Its path is stored before the camera
		// launches because onActivityResult never reads the result intent for it.
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private void commit() {
		if (validate()) {
			submit2Server();
		}
	}

	private void submit2Server() {
		String picStr = getPics();

		RequestParams params = new RequestParams();
		params.put("method", "askQuestion"); // 请求method
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		params.put("title", title);
		params.put("descs", descs);
		params.put("category", category);
		params.put("pics", picStr);
		// picNum counts the comma-separated server paths: empty gives 0, and "a,b" gives 2.
		params.put("picNum", StringUtil.isEmpty(picStr) ? "0" : String.valueOf(picStr.split(",").length));
		params.put("lat", mApplication.lat);
		params.put("lng", mApplication.lng);
		params.put("province", mApplication.provinceStr);
		params.put("city", mApplication.cityStr);
		params.put("district", mApplication.districtStr);
		params.put("address", mApplication.addressStr);
		if (StringUtil.isNotEmptyString(expertId)) {
			params.put("expertId", expertId);// 咨询专家
		}

		showLoadingDialog(getResources().getString(R.string.tip_loading_commit));
		HttpUtil.post("http://www.server.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				LogUtil.info("AskNavActivity commit return=>content:" + content);
				// The server answers with bare boolean text. Boolean.valueOf is true only for
				// "true" (case ignored), so any other reply counts as failure.
				if (StringUtil.isNotEmptyString(content) && Boolean.valueOf(content.trim())) {
					showCustomToast("提问成功");
					finish();
				} else {
					showCustomToast("提问失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				dismissLoadingDialog();
				showCustomToast(getResources().getString(R.string.tip_error_server));
			}
		});
	}

	/**
	 * 信息校验
	 */
	private boolean validate() {
		// Title is checked first, then category. title and descs are copied from the fields only
		// when both checks pass, so commit sends them only after validation.
		boolean valid = false;

		if (StringUtil.isNull(et_title)) {
			showCustomToast("请输入问题标题");
		} else if (StringUtil.isEmpty(category)) {
			showCustomToast("请选择问题分类");
		} else {
			title = et_title.getText().toString().trim();
			descs = et_desc.getText().toString().trim();

			valid = true;
		}

		return valid;
	}

	/**
	 * Full-screen popup at the bottom of the grid offering camera, album or cancel. A background
	 * drawable is set so that touches outside dismiss it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			btn_camera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			btn_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// PicActivity finishes itself after a selection, so this screen's onResume
					// then picks up the new paths in Bimp.drr.
					Intent intent = new Intent(AskNavActivity.this, PicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == TAKE_PICTURE) {
			// A shot is kept only if the camera returned RESULT_OK and the limit is not yet
			// reached. The loader builds its bitmap on the next onResume.
			if (Bimp.drr.size() < ImageGridActivity.maxPicCount && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
		}

		// 获取从问题分类页面返回的值
		if (requestCode == 100 && resultCode == 100) {
			// data is read only when the category screen answered with result code 100, which
			// carries the chosen DomainItem under result.
			DomainItem result = (DomainItem) data.getExtras().getSerializable("result");
			if (result != null) {
				category = result.getName();
				htv_domain.setText(category);
			}
		}
	}

	// 获取最终提交服务器的图片地址（逗号分隔），按相册中照片的顺序
	private String getPics() {
		List<String> paths = new ArrayList<String>();
		for (String path : Bimp.drr) {
			UploadPic info = getUploaded(path);
			// Photos without a server path are skipped, so the result can be shorter than drr.
			if (info != null && StringUtil.isNotEmptyString(info.getUploadPath())) {
				paths.add(info.getUploadPath());
			}
		}
		return TextUtils.join(",", paths);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Location and photo grid are refreshed on every resume; this is how results from the
		// camera, album and preview screens become visible.
		showLocation();
		initPics();
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// The extra cell is the add-photo button.
			if (!isChooseAll) {
				return (Bimp.bmp.size() + 1);
			} else {
				return Bimp.bmp.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
				holder.parent = convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When the add cell's position equals maxPicCount (for example 6 bitmaps, position 6),
			// it is hidden and isChooseAll is set.
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_addpic_unfocused));
				if (position == ImageGridActivity.maxPicCount) {
					holder.parent.setVisibility(View.GONE);
					isChooseAll = true;
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public View parent;
		}

		public void loading() {

			// Posted to the queue of the thread that creates the Handler, so decoding, saving and
			// starting uploads run there after the current pass.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// 加载尚未转换成Bitmap的照片
					while (Bimp.max != Bimp.drr.size()) {
						try {
							String path = Bimp.drr.get(Bimp.max);
							Bitmap bm = Bimp.revisionImageSize(path);
							Bimp.bmp.add(bm);
							// Takes the file name without folder or extension: /a/b/IMG_1.jpg
							// gives IMG_1, and a copy is saved as IMG_1.jpg under
							// FileUtils.SDPATH.
							String newStr = path.substring(path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;
						} catch (IOException e) {
							e.printStackTrace();
							// 读不出的照片不再保留
							Bimp.drr.remove(Bimp.max);
						}
					}

					// Recomputed here because deletions in PhotoActivity can lower the count.
					if (Bimp.bmp.size() < ImageGridActivity.maxPicCount) {
						isChooseAll = false;
					} else {
						isChooseAll = true;
					}

					// Refresh first so the new bitmaps appear, then upload whatever pics does not
					// yet record.
					adapter.notifyDataSetChanged();

					// 遍历所有照片，提交封装照片
					submitPics();
				}
			});
		}
	}
}
