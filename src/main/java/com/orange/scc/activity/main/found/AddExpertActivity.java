/*
 * Collects an expert application (name, category, domains, areas, contact and profile fields, plus
 * at least two certificate photos) and posts it to the server as a first application, a
 * re-application, or an edit of approved data. An ExpertEntity in the "expert" extra chooses the
 * mode in init: state "1" makes the form read-only and rebinds the header button to an urgent
 * request, while "0" and "2" keep it editable. Photos live in the static Bimp lists shared with
 * the picker activities: paths go into Bimp.drr, GridAdapter.loading decodes them into Bimp.bmp,
 * and submitPics then uploads each new one. Upload responses update uploadPicList and pics, and
 * getPics joins the returned upload paths into the pics parameter of submit2Server.
 */
package com.orange.scc.activity.main.found;

import android.annotation.SuppressLint;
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
import android.os.Looper;
import android.provider.MediaStore;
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
import com.orange.android.base.BaseActivity;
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
import com.orange.scc.entity.CategoryEntity;
import com.orange.scc.entity.CommentPicInfo;
import com.orange.scc.entity.DomainItem;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.entity.ResultJson;
import com.orange.scc.entity.UploadPic;
import com.orange.scc.entity.UploadPicEntity;
import com.orange.scc.views.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddExpertActivity extends BaseActivity {

	/**
	 * Default photo limit; init copies it into ImageGridActivity.maxPicCount, which the grid and
	 * onActivityResult compare against.
	 */
	public static final int MAX_IMGS = 6;
	/**
	 * Request code for the camera intent started in photo() and checked first in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;

	/**
	 * Values of currentType: "add" lets resumes reload and upload photos, "edit" is held only
	 * until the first grid load, and "show" blocks grid clicks and hides the add cell.
	 */
	public static final String TYPE_ADD = "add";
	public static final String TYPE_EDIT = "edit";
	public static final String TYPE_SHOW = "show";

	private HeaderNewLayout mHeaderLayout;
	private LinearLayout ll_add_expert_state;// 申请专家状态栏
	private TextView tv_add_expert_state;// 申请专家状态
	private EditText et_e_name;// 姓名
	private HandyTextView htv_e_category;// 专家类型
	private HandyTextView htv_e_domain;// 擅长领域
	private HandyTextView htv_e_area;// 擅长地区
	private EditText et_e_qq;// QQ
	private EditText et_e_address;// 地址
	private EditText et_e_cmpy;// 单位名称
	private EditText et_e_profesion;// 职业
	private EditText et_e_desc;// 自我简介
	private MyGridView mgv_ask_pics;// 证件

	/**
	 * Form values captured by validate only after every required check passes, then read by
	 * submit2Server.
	 */
	private String name;
	private String cate;
	private String domain;
	private String area;
	private String qq;
	private String address;
	private String cmpy;
	private String pro;
	private String desc;

	/**
	 * Expert passed in the "expert" extra; null for a first application, which decides the
	 * type/state parameters sent and the result messages shown.
	 */
	private ExpertEntity e;// 专家信息
	/**
	 * Last domain children chosen in ExpertDomainActivity, sent back to it as the current
	 * selection when the picker is reopened.
	 */
	private List<DomainItem> domains = new ArrayList<DomainItem>();// 专家擅长领域

	public boolean isFirst = true;// 是否第一次进入页面
	/**
	 * Starts as add; init switches it to show or edit depending on the expert state.
	 */
	public String currentType = TYPE_ADD;// 当前编辑类型（新增/修改/显示）
	/**
	 * True when the decoded photo count has reached ImageGridActivity.maxPicCount; getCount then
	 * drops the trailing add cell.
	 */
	public boolean isChooseAll = false;// 是否已选满照片
	private String uploadPics = null;// 照片Base64编码
	/**
	 * One entry per photo in the grid, keyed by file name, with a flag telling whether the server
	 * already holds it.
	 */
	private List<UploadPicEntity> uploadPicList = new ArrayList<UploadPicEntity>();// 待上传照片
	private Bimp askPics = new Bimp();
	private List<CommentPicInfo> picInfoList = new ArrayList<CommentPicInfo>();// 照片信息list
	/**
	 * Uploaded photos whose realPath matches an uploaded entry of uploadPicList; validate requires
	 * at least two and getPics joins their upload paths.
	 */
	private List<UploadPic> pics = new ArrayList<UploadPic>();// 最终提交服务器的图片List
	/**
	 * Camera output path set in photo() and appended to Bimp.drr when the capture returns OK.
	 */
	private String path = "";
	private GridAdapter adapter;// 相册适配器
	private ImageGridActivity askImgGridActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three setup steps must run in this order: init reads and overwrites the views and
		// listeners that initViews and initEvents prepare.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_add);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {

		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.add_expert_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_fount_add_expert));
		mHeaderLayout.setRightBtnText(getResources().getString(R.string.tx_commit));
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue)); 

		ll_add_expert_state = (LinearLayout) findViewById(R.id.add_expert_state_ll);
		tv_add_expert_state = (TextView) findViewById(R.id.add_expert_state_tv);
		et_e_name = (EditText) findViewById(R.id.add_expert_name_et);
		htv_e_category = (HandyTextView) findViewById(R.id.add_expert_category_htv);
		htv_e_domain = (HandyTextView) findViewById(R.id.add_expert_domain_htv);
		htv_e_area = (HandyTextView) findViewById(R.id.add_expert_area_htv);
		et_e_qq = (EditText) findViewById(R.id.add_expert_qq_et);
		et_e_address = (EditText) findViewById(R.id.add_expert_address_et);
		et_e_cmpy = (EditText) findViewById(R.id.add_expert_cmpy_et);
		et_e_profesion = (EditText) findViewById(R.id.add_expert_profesion_et);
		et_e_desc = (EditText) findViewById(R.id.add_expert_desc_et);

		mgv_ask_pics = (MyGridView) findViewById(R.id.add_expert_mgd_pics);
	}

	@Override
	protected void initEvents() {

		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});

		// Default right button submits the form; init replaces this listener with applyUrgent when
		// the expert is in state "1".
		mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
			@Override
			public void onClick() {
				commit();
			}
		});

		// One shared listener type for the three chooser fields; it tells them apart by view id.
		htv_e_category.setOnClickListener(new ChooseOnClickListener());
		htv_e_domain.setOnClickListener(new ChooseOnClickListener());
		htv_e_area.setOnClickListener(new ChooseOnClickListener());

	}

	/**
	 * Resets the static Bimp lists and picker limits left over from earlier screens, then fills
	 * the form from the passed expert and picks the mode from its state.
	 */
	protected void init() {

		// 重置相关全局变量
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		isFirst = true;
		// ImageGridActivity.maxPicCount starts at MAX_IMGS (6) and is lowered in state "1" to the
		// number of stored photos.
		ImageGridActivity.isCanChange = false;
		ImageGridActivity.maxPicCount = MAX_IMGS;

		// 匹配默认（用户）姓名
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_user_t_name"))) {
			et_e_name.setText(SPUtils.getInfoSP(getApplicationContext(), "key_user_t_name"));
		}

		// With no extras at all, currentType keeps its default "add".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {// 有传专家对象过来：查看（审核中）/编辑（审核拒绝、审核通过）
			e = (ExpertEntity) bundle.getSerializable("expert");

			if (e != null) {
				String e_state = e.getState();

				if (StringUtil.isEmpty(e_state)) {
					ll_add_expert_state.setVisibility(View.GONE);
				} else {
					ll_add_expert_state.setVisibility(View.VISIBLE);
					// State "1": the form is shown read-only and the header button now requests
					// urgent handling instead of committing.
					if (e_state.equals("1")) {// 审核中
						tv_add_expert_state.setText("审核中，请耐心等待");
						mHeaderLayout.setRightBtnText("申请加急");
						mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
							@Override
							public void onClick() {
								applyUrgent();
							}
						});

						// 禁用编辑
						et_e_name.setEnabled(false);
						htv_e_category.setEnabled(false);
						htv_e_domain.setEnabled(false);
						htv_e_area.setEnabled(false);
						et_e_qq.setEnabled(false);
						et_e_address.setEnabled(false);
						et_e_cmpy.setEnabled(false);
						et_e_profesion.setEnabled(false);
						et_e_desc.setEnabled(false);
						mgv_ask_pics.setEnabled(false);

						currentType = TYPE_SHOW;

						// 重置照片相册最大张数
						String[] _pics = e.getVerifyImgs().split(",");
						ImageGridActivity.maxPicCount = _pics.length;
					}
					// State "0" shows the server's refusal text from getaContent and lets the user
					// edit and resubmit.
					if (e_state.equals("0")) {// 审核拒绝

						tv_add_expert_state.setText("审核拒绝：" + e.getaContent());

						mHeaderLayout.setRightBtnText("重新申请");
						currentType = TYPE_EDIT;
					}

					// State "2" hides the status bar and turns the screen into a profile editor
					// whose result is returned to the caller.
					if (e_state.equals("2")) {// 修改资料（审核通过）
						ll_add_expert_state.setVisibility(View.GONE);
						mHeaderLayout.setDefaultTitle("修改专家资料");
						mHeaderLayout.setRightBtnText("保存");

						currentType = TYPE_EDIT;
					}

					// 显示已加载的照片
					initEditPics(e.getVerifyImgs());
				}

				// 显示专家信息
				et_e_name.setText(e.getAccount());
				htv_e_category.setText(e.getCategory());
				htv_e_domain.setText(e.getDomains());
				htv_e_area.setText(e.getAreas());
				et_e_qq.setText(e.getQq());
				et_e_address.setText(e.getAddress());
				et_e_cmpy.setText(e.getCompany());
				et_e_profesion.setText(e.getProfile());
				et_e_desc.setText(e.getDescs());

			} else {
				currentType = TYPE_ADD;
			}
		}

	}

	/**
	 * Builds a fresh GridAdapter; its update() starts loading, which decodes new paths, refreshes
	 * the grid and, in add mode, uploads new photos.
	 */
	public void initPics() {
		mgv_ask_pics.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置gridview的点击颜色为透明色
		adapter = new GridAdapter(this);
		adapter.update();
		mgv_ask_pics.setAdapter(adapter);

		mgv_ask_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In show mode taps do nothing; otherwise the cell after the last bitmap is the
				// add cell and opens the camera/album popup, and any other cell opens
				// PhotoActivity with its index.
				if (!currentType.equals(TYPE_SHOW)) {
					if (position == Bimp.bmp.size()) {
						new PopupWindows(AddExpertActivity.this, mgv_ask_pics);
					} else {
						Intent intent = new Intent(AddExpertActivity.this, PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 初始化编辑状态下，（已有）加载图片
	 */
	private void initEditPics(String imgs) {

		// Splits the comma-separated photo URLs; each one becomes both a grid entry and an
		// already-uploaded entry whose real and upload paths are the URL itself.
		String[] _pics = imgs.split(",");
		final List<String> picsList = new ArrayList<String>();
		for (int i = 0; i < _pics.length; i++) {
			picsList.add(_pics[i]);
		}

		if (StringUtil.isNotEmptyList(picsList)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					// Downloads happen on this worker thread; each bitmap is handed to the UI
					// thread so the shared lists are only changed there.
					for (int i = 0; i < picsList.size(); i++) {
						String picUrl = picsList.get(i);

						// 将网络的图片资源转换成Bitmap
						Bitmap bmp = StringUtil.getHttpBitmap(picUrl);
						// URLs that fail to download are skipped, so fewer photos than stored may
						// appear.
						if (bmp != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Bimp.drr.add(picUrl);
									Bimp.bmp.add(bmp);

									// 编辑状态下，已加载照片最大索引值（用于后面新加照片加载）
									Bimp.max++;

									// Marked uploaded so getUploadPicList keeps these out of the
									// pending upload list and keeps their entries in pics.
									UploadPicEntity upload = new UploadPicEntity(picUrl, bmp, true, false);
									uploadPicList.add(upload);

									UploadPic pic = new UploadPic();
									pic.setRealPath(picUrl);
									pic.setUploadPath(picUrl);
									pics.add(pic);
								}
							});
						}
					}
					
					// Posted after every per-photo runnable, so initPics runs once all downloaded
					// photos are in the Bimp lists.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							initPics();
						}
					});

				}
			}).start();
		}
	}

	// 遍历所有Bimp图片，对其进行压缩
	@SuppressLint("NewApi")
	private Boolean validatePic() {

		// Compresses every pending photo to PNG, Base64-encodes it and serializes all of them into
		// uploadPics as one JSON array; returns true only if that JSON was produced without an
		// exception.
		Boolean result = false;
		try {
			List<UploadPicEntity> uploads = getUploadPicList();
			if (uploads.size() > 0) {
				for (int i = 0; i < uploads.size(); i++) {
					UploadPicEntity upload = uploads.get(i);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();// 新建一个专门放image的ByteArraryOutputStream对象

					upload.getBitMap().compress(Bitmap.CompressFormat.PNG, 10, baos);

					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					byte[] buffer = baos.toByteArray();
					String currentCommentPic = android.util.Base64.encodeToString(buffer, 0,
							buffer.length, android.util.Base64.DEFAULT);// base64编码

					String picName = upload.getFileName();

					// 照片信息对象
					CommentPicInfo picInfo = new CommentPicInfo();
					picInfo.setName(picName);
					picInfo.setContent(currentCommentPic);
					// picInfoList is not cleared here, so each call appends to what earlier calls
					// added.
					picInfoList.add(picInfo);
				}

				uploadPics = new Gson().toJson(picInfoList);
			}
		} catch (Exception e) {
			uploadPics = null;
		}

		if (uploadPics != null) {
			result = true;
		}

		return result;
	}

	/**
	 * Returns a JSON array holding one {name, content} item with the Base64 of the compressed
	 * bitmap, or null when the photo is already uploaded or any step throws.
	 */
	@SuppressLint("NewApi")
	private String getPicComment(UploadPicEntity upload) {

		String result = null;
		try {

			if (!upload.getIsUploaded()) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();// 新建一个专门放image的ByteArraryOutputStream对象

				// Compression is done by FileUtils.compressBitMap into baos; the resulting bytes
				// are then Base64-encoded.
				FileUtils.compressBitMap(upload.getBitMap(), baos);

				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] buffer = baos.toByteArray();
				String currentCommentPic = android.util.Base64.encodeToString(buffer, 0,
						buffer.length, android.util.Base64.DEFAULT);// base64编码

				String picName = upload.getFileName();

				// 照片信息对象
				CommentPicInfo picInfo = new CommentPicInfo();
				picInfo.setName(picName);
				picInfo.setContent(currentCommentPic);

				List<CommentPicInfo> picInfos = new ArrayList<CommentPicInfo>();
				picInfos.add(picInfo);

				result = new Gson().toJson(picInfos);
			}
		} catch (Exception e) {
		}

		return result;
	}

	// 发起照片上传请求
	private void submitPic(final String picInfo) {

		// Posts one photo's JSON; on a "0000" code the msg field is parsed as a list of UploadPic,
		// whose realPath values mark the matching uploadPicList entries as uploaded and are then
		// merged into pics.
		RequestParams params = new RequestParams();
		params.put("method", "auploader"); // 请求method
		params.put("type", "expert"); // 上传类型
		params.put("pic", picInfo); // 上传照片数据

		showLoadingDialog(getResources().getString(R.string.tip_uploading));
		HttpUtil.post("http://www.fishery.example/orange/common/uploader.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();

				if (StringUtil.isNotEmptyString(content)) {
					LogUtil.info("AskNavActivity upload pic=> content:" + content);
					if (StringUtil.isNotEmptyString(content)) {
						Gson gson = new Gson();
						ResultJson json = gson.fromJson(content, new TypeToken<ResultJson>() {
						}.getType());
						if (json.getCode().equals("0000")) {
							List<UploadPic> _pics = gson.fromJson(json.getMsg(),
									new TypeToken<List<UploadPic>>() {
									}.getType());
							if (_pics != null && _pics.size() > 0) {

								setUploadPics(_pics);

								resetPics(_pics);

							}
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				dismissLoadingDialog();
				showCustomToast(getResources().getString(R.string.tip_error_server));
			}
		});
	}

	// 遍历提交照片
	private void submitPics() {
		// Uploads each photo still pending, one request per photo; getPicComment returns null for
		// uploaded ones, so they are skipped.
		List<UploadPicEntity> uploads = getUploadPicList();
		for (UploadPicEntity e : uploads) {
			String picInfo = getPicComment(e);
			if (StringUtil.isNotEmptyString(picInfo)) {
				submitPic(picInfo);
			}
		}
	}

	/**
	 * Makes sure the myimage folder on external storage exists before the camera is asked to write
	 * into it.
	 */
	public void checkPhotoFile() {
		File dataDir = new File(Environment.getExternalStorageDirectory() + "/myimage/");
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}
	}

	/**
	 * Names the output file after the current time in milliseconds and remembers its path, because
	 * the camera returns no path; onActivityResult appends that path to Bimp.drr.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		checkPhotoFile();
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Submits only when validate has passed and filled the form fields.
	 */
	private void commit() {
		if (validate()) {
			submit2Server();
		}
	}

	/**
	 * Sends the urgent request (type "2") for the current user; success is any response that
	 * parses into a non-null ExpertEntity, after which the screen closes.
	 */
	private void applyUrgent() {
		RequestParams params = new RequestParams();
		params.put("method", "applyExpert"); // 请求method
		params.put("type", "2"); // 申请加急
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));

		HttpUtil.post("http://www.fishery.example/orange/cas/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				LogUtil.info("AddExpertActivity commit return=>content:" + content);
				if (StringUtil.isNotEmptyString(content)) {
					ExpertEntity result = new Gson().fromJson(content, ExpertEntity.class);
					if (result != null) {
						showCustomToast("提交专家申请加急成功");

						finish();
					} else {
						showCustomToast("提交专家申请加急失败,请重试");
					}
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
	 * Sends the captured fields and the joined upload paths; type and state depend on the passed
	 * expert: none gives type 0/state 1, "0" gives type 1/state 1, "2" gives type 3/state 2.
	 */
	private void submit2Server() {
		RequestParams params = new RequestParams();
		params.put("method", "applyExpert"); // 请求method
		params.put("name", name);
		params.put("cate", cate);
		params.put("domain", domain);
		params.put("area", area);
		params.put("qq", qq);
		params.put("address", address);
		params.put("cmpy", cmpy);
		params.put("pro", pro);
		params.put("desc", desc);
		params.put("pics", getPics());

		// 判断是重新申请（state=0）/修改个人信息（state=2）/首次申请（e==null）
		if (e != null) {
			if (e.getState().equals("2")) {
				params.put("type", "3"); // 修改信息(审核通过)，状态不变，还是2
				params.put("state", "2");// 审核通过
			}

			if (e.getState().equals("0")) {
				params.put("type", "1"); // 申请信息(审核不通过)
				params.put("state", "1");// 审核中
			}

		} else {
			params.put("type", "0"); // 首次申请
			params.put("state", "1");// 待审核
		}
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));

		showLoadingDialog(getResources().getString(R.string.tip_loading_commit));
		HttpUtil.post("http://www.fishery.example/orange/cas/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				LogUtil.info("AddExpertActivity commit return=>content:" + content);
				if (StringUtil.isNotEmptyString(content)) {
					ExpertEntity result = new Gson().fromJson(content, ExpertEntity.class);
					// A body that parses into a non-null ExpertEntity counts as success; in the
					// edit case the returned entity is sent back with result code 100 for the
					// caller to refresh.
					if (result != null) {
						if (e != null) {
							if (e.getState().equals("0")) {
								showCustomToast("重新提交专家申请成功");
								finish();
							}

							if (e.getState().equals("2")) {
								showCustomToast("修改专家资料成功");

								Intent intent = new Intent();

								// 传递这个对象给上一个activity
								intent.putExtra("result", result);
								setResult(100, intent);

								finish();
							}
						} else {
							showCustomToast("提交专家申请成功");

							finish();
						}
					} else {
						if (e != null) {
							if (e.getState().equals("0")) {
								showCustomToast("重新提交专家申请失败,请重试");
							}
							if (e.getState().equals("2")) {
								showCustomToast("修改专家资料失败,请重试");
							}
						} else {
							showCustomToast("提交专家申请失败,请重试");
						}
					}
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
		// Checks the required fields in order and stops at the first failure with a toast;
		// optional fields are read only when all required checks pass.
		boolean result = false;

		name = et_e_name.getText().toString();
		if (StringUtil.isEmpty(name)) {
			showCustomToast("请输入姓名");
		} else {
			cate = htv_e_category.getText().toString();
			if (StringUtil.isEmpty(cate)) {
				showCustomToast("请选择专家类型");
			} else {
				domain = htv_e_domain.getText().toString();
				if (StringUtil.isEmpty(domain)) {
					showCustomToast("请选择擅长领域");
				} else {
					area = htv_e_area.getText().toString();
					if (StringUtil.isEmpty(area)) {
						showCustomToast("请选择擅长地区");
					} else if (pics.size() < 2) {
						showCustomToast("请至少添加正反2张证件照片");
					} else {
						qq = et_e_qq.getText().toString();
						address = et_e_address.getText().toString();
						cmpy = et_e_cmpy.getText().toString();
						pro = et_e_profesion.getText().toString();
						desc = et_e_desc.getText().toString();

						result = true;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Bottom sheet offering camera, album or cancel; the constructor shows it at once, so creating
	 * it is enough.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so that touches outside the popup dismiss it together
			// with the outside-touchable flag.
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
					// Album choices are written by PicActivity into the shared Bimp lists, which
					// are decoded on the next onResume through initPics.
					Intent intent = new Intent(AddExpertActivity.this, PicActivity.class);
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

	/**
	 * Handles the camera result and the three choosers; all choosers use request code 100 and are
	 * told apart by result code: 100 category, 200 domain, 300 area.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == TAKE_PICTURE) {
			// A captured photo is added only while below the limit and when the capture succeeded;
			// a cancelled capture leaves the path unused.
			if (Bimp.drr.size() < ImageGridActivity.maxPicCount && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
		}

		// 获取从专家类型、专家领域等页面返回的值
		if (requestCode == 100) {
			if (resultCode == 100) {
				CategoryEntity result = (CategoryEntity) data.getExtras().getSerializable("result");

				htv_e_category.setText(result.getName());
			}

			if (resultCode == 200) {
				DomainItem result = (DomainItem) data.getExtras().getSerializable("result");

				domains.clear();

				if (result != null && result.getChildren() != null) {
					String resultStr = "";
					for (DomainItem item : result.getChildren()) {
						domains.add(item);

						// Domain names are joined with ";" and the trailing one removed, e.g.
						// children "A" and "B" give "A;B".
						resultStr += item.getName() + ";";
					}

					resultStr = resultStr.substring(0, resultStr.length() - 1);

					htv_e_domain.setText(resultStr);
				} else {
					htv_e_domain.setText("");
				}

			}

			if (resultCode == 300) {
				String result = data.getExtras().getString("result");

				htv_e_area.setText(result);
			}
		}
	}

	// 获取待上传照片
	private List<UploadPicEntity> getUploadPicList() {

		// Rebuilds uploadPicList from the current Bimp photos, carrying each uploaded flag over by
		// file name, then returns only the photos still to upload. Example: old list A(uploaded),
		// B(pending); Bimp now holds A and C; the list becomes A(uploaded), C(pending), [C] is
		// returned, and pics keeps only A's entry.
		List<UploadPicEntity> _uploadPicListTemp = new ArrayList<UploadPicEntity>();
		_uploadPicListTemp.addAll(uploadPicList);

		List<UploadPicEntity> _uploadsAsk = getAskPics();

		uploadPicList.clear();
		if (_uploadsAsk.size() > 0) {
			for (UploadPicEntity _uploadAsk : _uploadsAsk) {
				for (UploadPicEntity _uploadTemp : _uploadPicListTemp) {
					if (_uploadTemp.getFileName().equals(_uploadAsk.getFileName())) {
						_uploadAsk.setIsUploaded(_uploadTemp.getIsUploaded());
					}
				}

				uploadPicList.add(_uploadAsk);
			}
		}

		_uploadPicListTemp.clear();
		for (UploadPicEntity upload : uploadPicList) {
			if (!upload.getIsUploaded()) {
				_uploadPicListTemp.add(upload);
			}
		}

		List<UploadPic> uploads = new ArrayList<UploadPic>();
		uploads.addAll(pics);

		// Photos removed from the grid lose their pics entries here, because only entries matching
		// an uploaded item are added back.
		pics.clear();

		for (UploadPicEntity upload : uploadPicList) {
			for (UploadPic info : uploads) {
				if (upload.getFileName().equals(info.getRealPath()) && upload.getIsUploaded()) {
					pics.add(info);
				}
			}
		}

		return _uploadPicListTemp;
	}

	// 获取相册中的照片
	private List<UploadPicEntity> getAskPics() {

		// Pairs Bimp.drr and Bimp.bmp by index, so both lists must stay parallel and drr at least
		// as long as bmp; every item starts as not uploaded.
		List<UploadPicEntity> uploads = new ArrayList<UploadPicEntity>();

		if (Bimp.drr.size() > 0 && Bimp.bmp.size() > 0) {
			for (int i = 0; i < Bimp.bmp.size(); i++) {
				UploadPicEntity upload = new UploadPicEntity(Bimp.drr.get(i), Bimp.bmp.get(i),
						false, false);
				uploads.add(upload);
			}

			return uploads;
		} else {
			return uploads;
		}
	}

	/**
	 * Marks each entry whose file name equals a returned realPath as uploaded, keeping the list
	 * order.
	 */
	private void setUploadPics(List<UploadPic> _pics) {
		List<UploadPicEntity> uploads = new ArrayList<UploadPicEntity>();
		uploads.addAll(uploadPicList);
		uploadPicList.clear();

		for (UploadPicEntity upload : uploads) {
			for (UploadPic info : _pics) {
				if (upload.getFileName().equals(info.getRealPath())) {
					upload.setIsUploaded(true);
				}
			}

			uploadPicList.add(upload);
		}
	}

	/**
	 * Appends the new server paths to pics, then keeps only entries whose realPath matches an
	 * uploaded photo still in uploadPicList.
	 */
	private void resetPics(List<UploadPic> _uploads) {
		for (UploadPic info : _uploads) {
			pics.add(info);
		}

		List<UploadPic> uploads = new ArrayList<UploadPic>();
		uploads.addAll(pics);

		pics.clear();

		for (UploadPicEntity upload : uploadPicList) {
			for (UploadPic info : uploads) {
				if (upload.getFileName().equals(info.getRealPath()) && upload.getIsUploaded()) {
					pics.add(info);
				}
			}
		}
	}

	// 获取最终提交服务器的图片地址（逗号分隔）
	private String getPics() {
		// Joins the upload paths of entries with both paths set and removes the trailing comma,
		// e.g. uploads "p1" and "p2" give "p1,p2"; no entries give "".
		String picStr = "";
		if (pics != null && pics.size() > 0) {

			for (UploadPic info : pics) {

				if (StringUtil.isNotEmptyString(info.getRealPath())
						&& StringUtil.isNotEmptyString(info.getUploadPath())) {
					picStr += info.getUploadPath() + ",";
				}
			}

			picStr = picStr.substring(0, picStr.length() - 1);

			return picStr;
		}

		return picStr;
	}

	/**
	 * Decodes the image file at path without any resizing.
	 */
	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isFirst) {
			isFirst = false;
		}

		// Only add mode reloads on resume, so photos returned from the camera or album are decoded
		// and uploaded; edit mode first loads through initEditPics.
		if (currentType.equals(TYPE_ADD)) {
			initPics();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Grid over Bimp.bmp with an optional trailing add cell; its loading step decodes new paths
	 * and triggers uploads.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {

			if (!currentType.equals(TYPE_SHOW)) {
				if (!isChooseAll) {
					return (Bimp.bmp.size() + 1);
				} else {
					return Bimp.bmp.size();
				}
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

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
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
			if (!currentType.equals(TYPE_SHOW)) {
				// The add cell hides itself and sets isChooseAll when its position equals the
				// limit, e.g. the 7th cell with a limit of 6.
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
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public View parent;
		}

		/**
		 * Posted to the main thread's handler, so decoding, the grid refresh and the upload start
		 * all run on the UI thread after the current frame.
		 */
		public void loading() {

			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// 加载尚未转换成Bitmap的照片
					while (Bimp.max != Bimp.drr.size()) {
						try {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							Bitmap bm = Bimp.revisionImageSize(path);
							Bimp.bmp.add(bm);
							// Takes the file name without folder and extension, e.g.
							// "/sdcard/myimage/123.jpg" gives "123", as the name for the saved
							// copy.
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

					if (Bimp.bmp.size() < ImageGridActivity.maxPicCount) {
						isChooseAll = false;
					} else {
						isChooseAll = true;
					}

					adapter.notifyDataSetChanged();

					// Only add mode uploads; edit-mode photos come from the server and are already
					// marked uploaded.
					if (currentType.equals(TYPE_ADD)) {

						// 遍历所有照片，提交封装照片
						submitPics();
					}

					// After the first load in edit mode the screen behaves as add mode, so later
					// resumes decode and upload newly added photos.
					if (currentType.equals(TYPE_EDIT)) {
						currentType = TYPE_ADD;
					}
				}
			});
		}
	}

	/**
	 * Opens the chooser for the tapped field with request code 100; the domain and area choosers
	 * receive the current selection as "request".
	 */
	public class ChooseOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();

			switch (rid) {
			case R.id.add_expert_category_htv:
				startActivityForResult(new Intent(AddExpertActivity.this, ExpertCategoryActivity.class), 100);
				break;
			case R.id.add_expert_domain_htv:
				// 跳转页面，获取专家擅长领域值

				Intent intent_domain = new Intent(AddExpertActivity.this, ExpertDomainActivity.class);
				Bundle bundle_domain = new Bundle();

				DomainItem domain = new DomainItem();
				// An empty selection is sent as null children rather than an empty list.
				if (domains != null && domains.size() > 0) {
					domain.setChildren(domains);
				} else {
					domain.setChildren(null);
				}
				bundle_domain.putSerializable("request", domain);
				intent_domain.putExtras(bundle_domain);
				startActivityForResult(intent_domain, 100);

				break;
			case R.id.add_expert_area_htv:
				// 跳转页面，获取专家擅长地区值
				Intent intent_area = new Intent(AddExpertActivity.this, ExpertAreaActivity.class);
				Bundle bundle_area = new Bundle();
				bundle_area.putString("request", htv_e_area.getText().toString());
				intent_area.putExtras(bundle_area);
				startActivityForResult(intent_area, 100);

				break;
			}
		}

	}
}
