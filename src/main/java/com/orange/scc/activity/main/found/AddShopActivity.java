/*
 * Collects a shop application with two photo grids, certificate pictures (code) and storefront
 * pictures (face). The same screen also shows, resubmits or edits an existing shop when a
 * ShoperEntity arrives under the "shop" extra. Photos reach a grid through the camera or
 * PicActivity by way of the static Bimp lists, and the grid adapter decodes them on the next
 * onResume. In add mode each new photo is uploaded at once as Base64 JSON, and the records the
 * server returns are kept in codePics/facePics. Commit validates the form, then posts the text
 * fields together with the comma-joined uploaded paths. currentPic tells onResume which grid, if
 * either, to reload.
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
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.HeaderNewLayout.HeaderNewStyle;
import com.orange.android.view.HeaderNewLayout.onLeftButtonClickListener;
import com.orange.android.view.HeaderNewLayout.onRightButtonClickListener;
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
import com.orange.scc.entity.CommentPicInfo;
import com.orange.scc.entity.LocationEntity;
import com.orange.scc.entity.ResultJson;
import com.orange.scc.entity.ShoperEntity;
import com.orange.scc.entity.UploadPic;
import com.orange.scc.entity.UploadPicEntity;
import com.orange.scc.views.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新增/编辑店铺
 *
 */
public class AddShopActivity extends BaseActivity {

	/**
	 * UI
	 */
	private HeaderNewLayout mHeaderLayout;
	private MyGridView mgv_code_pics, mgv_face_pics;
	private LinearLayout ll_add_shop_state, ll_e_location;
	private TextView tv_add_expert_state, tv_e_location;
	private EditText et_e_shop_name, et_e_user_account, et_e_phone, et_e_address;
	private ImageView img_e_location;

	/**
	 * Form values: shopName, phone, address and account are read from the fields by validate just
	 * before submit2Server sends them. lat and lng start from the application's last fix and are
	 * replaced by the loaded shop's values or by a map pick. location is the address text from the
	 * shop or from the map screen.
	 */
	private String shopName, account, phone, address, lat, lng, location;

	/**
	 * Shop passed in under the "shop" extra; null means a brand-new application. Its state string
	 * selects the screen mode in init, and the types/state values and the result handling in
	 * submit2Server.
	 */
	private ShoperEntity e;

	/**
	 * Set true by init and cleared on the first onResume.
	 */
	public boolean isFirst = true;
	/**
	 * code(证件照片)
	 */
	public String codeCurrentType = TYPE_ADD;
	/**
	 * Mode values for codeCurrentType/faceCurrentType: add lets a grid show an add cell and upload
	 * new picks, while show displays the pictures read-only. init also stores TYPE_EDIT in
	 * currentPic so that onResume rebuilds both grids.
	 */
	public static final String TYPE_ADD = "add"; // 新增
	public static final String TYPE_SHOW = "show"; // 详情
	public static final String TYPE_EDIT = "edit"; // 编辑
	/**
	 * Values for currentPic: the grid last tapped, or all after the map was opened, so that
	 * onResume knows what to reload.
	 */
	public static final String TYPE_CLICK_ALL = "all";
	public static final String TYPE_CLICK_CODE = "code";
	public static final String TYPE_CLICK_FACE = "face";
	/**
	 * Becomes true once the grid holds maxPicCount pictures, which hides the trailing add cell. It
	 * is recomputed after each load and also set by getView when the add cell falls exactly on the
	 * limit.
	 */
	public boolean codeIsChooseAll = false;
	public static final int CODE_MAX_IMGS = 6;// 需要上传时的最大图片数
	private CodeGridAdapter codeAdapter;
	/**
	 * Gson JSON of the pending code pictures as name/Base64-content pairs, built by
	 * validateCodePic; stays null until built, and is reset to null when building fails.
	 */
	private String codeUploadPics = null;
	/**
	 * One entity per code picture together with its uploaded flag. getCodeUploadPicList rebuilds
	 * it from codeDrr/codeBmp and carries the flag over by matching file names; setCodeUploadPics
	 * raises the flag after a server reply.
	 */
	private List<UploadPicEntity> codeUploadPicList = new ArrayList<UploadPicEntity>();
	private Bimp codeBimpPics = new Bimp();
	/**
	 * Accumulates the name/content entries that validateCodePic serialises.
	 */
	private List<CommentPicInfo> codePicInfoList = new ArrayList<CommentPicInfo>();
	/**
	 * Server records of confirmed code pictures. getCodePics joins their uploadPath values into
	 * the pics parameter, and validate requires at least one of them.
	 */
	private List<UploadPic> codePics = new ArrayList<UploadPic>();
	/**
	 * codeDrr and codeBmp are parallel lists: index i holds a picture's path or URL and its
	 * bitmap. They are filled either by initEditCodePics or by codeLoading from Bimp.
	 */
	private List<String> codeDrr = new ArrayList<String>();
	private List<Bitmap> codeBmp = new ArrayList<Bitmap>();
	/**
	 * Number of pictures in codeDrr after the last remote load or codeLoading pass.
	 */
	private int codePicCount = 0;
	private ImageGridActivity codeImgGridActivity;

	/**
	 * face(门头照片)
	 */
	public String faceCurrentType = TYPE_ADD;
	/**
	 * Storefront fields with the same roles as the code fields above, read by FaceGridAdapter and
	 * the face upload path.
	 */
	public boolean faceIsChooseAll = false;
	public static final int FACE_MAX_IMGS = 6; // 需要上传时的最大图片数
	private FaceGridAdapter faceAdapter;
	private String faceUploadPics = null;
	private List<UploadPicEntity> faceUploadPicList = new ArrayList<UploadPicEntity>();
	private Bimp faceBimpPics = new Bimp();
	private List<CommentPicInfo> facePicInfoList = new ArrayList<CommentPicInfo>();
	private List<UploadPic> facePics = new ArrayList<UploadPic>();
	private List<String> faceDrr = new ArrayList<String>();
	private List<Bitmap> faceBmp = new ArrayList<Bitmap>();
	private int facePicCount = 0;
	private ImageGridActivity faceImgGridActivity;

	/**
	 * 图片操作(调用相机后图片添加集合后onResume做刷新)
	 */
	// 当前图片类型
	private String currentPic = TYPE_CLICK_FACE;
	/**
	 * File paths the camera was told to write to. The camera returns only a result code, so
	 * onActivityResult appends the matching path to Bimp.drr after a successful capture.
	 */
	private String codePath = "";
	private String facePath = "";
	/**
	 * Request codes for the two camera launches, so onActivityResult knows which path to append;
	 * the map screen uses 100.
	 */
	private static final int TAKE_PICTURE_CODE = 0x00; // 拍一张照片
	private static final int TAKE_PICTURE_FACE = 0x01; // 拍一张照片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_add);

		initViews();
		initEvents();
		init();

	}

	/**
	 * The header starts as back / add-shop title / commit; init may later rewrite the title,
	 * button text and listener from the shop's state.
	 */
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.add_shop_header);
		mHeaderLayout.initStyle(HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_fount_add_shop));
		mHeaderLayout.setRightBtnText(getResources().getString(R.string.tx_commit));
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		ll_add_shop_state = (LinearLayout) findViewById(R.id.add_shop_state_ll);
		tv_add_expert_state = (TextView) findViewById(R.id.add_expert_state_tv);
		et_e_shop_name = (EditText) findViewById(R.id.add_shop_name_et);
		et_e_user_account = (EditText) findViewById(R.id.add_shop_user_et);
		et_e_phone = (EditText) findViewById(R.id.add_shop_phone_et);
		et_e_address = (EditText) findViewById(R.id.add_shop_address_et);
		ll_e_location = (LinearLayout) findViewById(R.id.add_shop_location);
		tv_e_location = (TextView) findViewById(R.id.add_shop_location_tv);
		img_e_location = (ImageView) findViewById(R.id.add_shop_location_img);
		mgv_code_pics = (MyGridView) findViewById(R.id.add_shop_code_mgd_pics);
		mgv_face_pics = (MyGridView) findViewById(R.id.add_shop_face_mgd_pics);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		// The right button runs commit unless init, for a shop in state "1", swaps this listener
		// for applyUrgent.
		mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {

			@Override
			public void onClick() {
				commit();
			}
		});

		ll_e_location.setOnClickListener(new LocationOnClickListener());
	}

	/**
	 * 初始化数据
	 */
	protected void init() {

		// Runs once from onCreate. It resets the static picker state and pre-fills the account and
		// coordinates. If a shop was passed, it then fills the form and starts loading that shop's
		// remote pictures.
		isFirst = true;
		// 清理图片
		Bimp.drr.clear();
		// Bimp and ImageGridActivity fields are static and shared, so both halves write the same
		// fields. The end state is an empty Bimp with maxPicCount = FACE_MAX_IMGS; both limits are
		// 6.
		Bimp.bmp.clear();
		Bimp.max = 0;
		codePicCount = 0;
		ImageGridActivity.isCanChange = false;
		ImageGridActivity.maxPicCount = CODE_MAX_IMGS;

		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		facePicCount = 0;
		ImageGridActivity.isCanChange = false;
		ImageGridActivity.maxPicCount = FACE_MAX_IMGS;

		// The saved user name pre-fills the account; a passed shop's account replaces it further
		// down.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_user_t_name"))) {
			et_e_user_account.setText(SPUtils.getInfoSP(getApplicationContext(), "key_user_t_name"));
		}

		// The application's coordinates are the default; a passed shop overrides them.
		if (StringUtil.isNotEmptyString(mApplication.lat)) {
			lat = mApplication.lat;
		}
		if (StringUtil.isNotEmptyString(mApplication.lng)) {
			lng = mApplication.lng;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			e = (ShoperEntity) bundle.getSerializable("shop");
			if (e != null) {
				String e_state = e.getState();

				lat = String.valueOf(e.getLat());
				lng = String.valueOf(e.getLng());
				location = e.getLocation();

				// An empty state hides the status row and loads no pictures from the shop. Any
				// non-empty state continues to the picture loading below.
				if (StringUtil.isEmpty(e_state)) {
					ll_add_shop_state.setVisibility(View.GONE);
				} else {
					ll_add_shop_state.setVisibility(View.VISIBLE);

					// State "1" locks every field and both grids, retitles the right button and
					// points it at applyUrgent, and puts both grids in show mode (no add cell,
					// taps ignored). maxPicCount is a single static value, so the face picture
					// count assigned second is the one that remains.
					if (e_state.equals("1")) {
						tv_add_expert_state.setText("审核中，请耐心等待");
						mHeaderLayout.setRightBtnText("申请加急");
						mHeaderLayout.setOnRightButtonClickListener(new onRightButtonClickListener() {

							@Override
							public void onClick() {
								applyUrgent();
							}
						});
						et_e_shop_name.setEnabled(false);
						et_e_user_account.setEnabled(false);
						et_e_phone.setEnabled(false);
						et_e_address.setEnabled(false);
						ll_e_location.setEnabled(false);
						mgv_code_pics.setEnabled(false);
						mgv_face_pics.setEnabled(false);

						codeCurrentType = TYPE_SHOW;
						String[] _codePics = e.getVerifyImgs().split(",");
						ImageGridActivity.maxPicCount = _codePics.length;

						faceCurrentType = TYPE_SHOW;
						String[] _facePics = e.getFaceImgs().split(",");
						ImageGridActivity.maxPicCount = _facePics.length;
					}
					// State "0" shows the rejection text. The retitled button still runs commit,
					// and submit2Server then sends types 1 / state 1.
					if (e_state.equals("0")) {
						tv_add_expert_state.setText("审核拒绝：" + e.getaContent());
						mHeaderLayout.setRightBtnText("重新申请");
					}
					// State "2" turns the screen into an edit of the shop. submit2Server sends
					// types 3 / state 2, and a success returns the new entity with result code
					// 100.
					if (e_state.equals("2")) {
						ll_add_shop_state.setVisibility(View.GONE);
						mHeaderLayout.setDefaultTitle("修改店铺信息");
						mHeaderLayout.setRightBtnText("保存");
					}

					// TYPE_EDIT in currentPic makes every onResume rebuild both adapters until a
					// grid is tapped; the downloads started here fill the lists asynchronously.
					currentPic = TYPE_EDIT;
					initEditCodePics(e.getVerifyImgs());
					initEditFacePics(e.getFaceImgs());
				}

				et_e_shop_name.setText(e.getShopName());
				et_e_user_account.setText(e.getAccount());
				et_e_phone.setText(e.getTelPhone());
				et_e_address.setText(e.getAddress());

				// The location label prefers the shop's own location text and otherwise shows the
				// application's current address.
				if (StringUtil.isNotEmptyString(e.getLocation())) {
					tv_e_location.setText(e.getLocation());

				} else {
					tv_e_location.setText(mApplication.addressStr);
				}

				img_e_location.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_qa_lbs_b));

			} else {
				// A bundle without a shop keeps add mode.
				codeCurrentType = TYPE_ADD;
			}
		}

	}

	/**
	 * 初始化code图片
	 */
	public void initCodePics(Boolean flag) {
		// Builds a fresh adapter on each call. With flag true, update decodes newly added Bimp
		// paths, but only when the code grid (or all) was the last one tapped. With flag false,
		// the grid just redisplays codeDrr/codeBmp as they stand.
		mgv_code_pics.setSelector(new ColorDrawable(Color.TRANSPARENT));
		codeAdapter = new CodeGridAdapter(this);
		if (flag) {
			codeAdapter.update();
		}
		mgv_code_pics.setAdapter(codeAdapter);
		mgv_code_pics.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before the popup or preview opens, this grid's pictures are copied into the
				// static Bimp lists with max equal to their count. codeLoading then decodes only
				// paths appended after that index. Example: 2 pictures plus one camera shot gives
				// drr size 3 and max 2, so one decode.
				currentPic = AddShopActivity.TYPE_CLICK_CODE;

				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = codeDrr.size();
				for (int i = 0; i < codeDrr.size(); i++) {
					Bimp.drr.add(codeDrr.get(i));
					Bimp.bmp.add(codeBmp.get(i));
				}

				// In show mode a tap does nothing beyond that copy. The cell at index
				// codeBmp.size() is the add cell; any lower index opens PhotoActivity at that
				// picture's position in Bimp.
				if (!codeCurrentType.equals(AddShopActivity.TYPE_SHOW)) {
					if (position == codeBmp.size()) {
						new CodePopupWindows(AddShopActivity.this, mgv_code_pics);
					} else {
						Intent intent = new Intent(AddShopActivity.this, PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}

			}
		});

	}

	/**
	 * 初始化face图片
	 */
	public void initFacePics(Boolean flag) {
		mgv_face_pics.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceAdapter = new FaceGridAdapter(this);
		if (flag) {
			faceAdapter.update();
		}
		mgv_face_pics.setAdapter(faceAdapter);
		mgv_face_pics.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same flow as the code grid, using faceDrr/faceBmp and the face popup.
				currentPic = AddShopActivity.TYPE_CLICK_FACE;

				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = faceDrr.size();
				for (int i = 0; i < faceDrr.size(); i++) {
					Bimp.drr.add(faceDrr.get(i));
					Bimp.bmp.add(faceBmp.get(i));
				}

				if (!faceCurrentType.equals(AddShopActivity.TYPE_SHOW)) {
					if (position == faceBmp.size()) {
						new FacePopupWindows(AddShopActivity.this, mgv_face_pics);
					} else {
						Intent intent = new Intent(AddShopActivity.this, PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * 编辑图片初始化(code)
	 * 
	 * @param imgs
	 */
	private void initEditCodePics(String imgs) {
		// String.split always returns at least one element, even for an empty string, so the list
		// check below always passes and the thread always starts.
		String[] _pics = imgs.split(",");
		final List<String> picsList = new ArrayList<String>();
		for (int i = 0; i < _pics.length; i++) {
			picsList.add(_pics[i]);
		}
		if (StringUtil.isNotEmptyList(picsList)) {
			// Downloads run off the main thread, and Looper.prepare gives this thread a looper.
			// Each result is posted with runOnUiThread, so the shared lists are only touched on
			// the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					for (int i = 0; i < picsList.size(); i++) {
						String picUrl = picsList.get(i);
						Bitmap bmp = StringUtil.getHttpBitmap(picUrl);
						// Failed downloads are skipped. Each success appends the URL and bitmap at
						// the same index, plus an entity built with true as its third argument. It
						// also appends an UploadPic whose real and upload paths are both the URL,
						// so getCodePics sends existing URLs back unchanged.
						if (bmp != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									codeDrr.add(picUrl);
									codeBmp.add(bmp);

									codePicCount = codePicCount + 1;

									UploadPicEntity upload = new UploadPicEntity(picUrl, bmp, true, false);
									codeUploadPicList.add(upload);

									UploadPic pic = new UploadPic();
									pic.setRealPath(picUrl);
									pic.setUploadPath(picUrl);

									codePics.add(pic);
								}
							});
						}
					}
					// Posted after every per-picture post from this thread, so it runs last and
					// the rebuilt adapter sees every downloaded picture.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initCodePics(false);

						}
					});
				}
			}).start();
		}

	}

	/**
	 * 编辑图片初始化(face)
	 * 
	 * @param imgs
	 */
	private void initEditFacePics(String imgs) {
		// Storefront counterpart of initEditCodePics, filling faceDrr, faceBmp, faceUploadPicList
		// and facePics, then rebuilding the face grid.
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
					for (int i = 0; i < picsList.size(); i++) {
						String picUrl = picsList.get(i);
						Bitmap bmp = StringUtil.getHttpBitmap(picUrl);

						if (bmp != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									faceDrr.add(picUrl);
									faceBmp.add(bmp);

									facePicCount = facePicCount + 1;

									UploadPicEntity upload = new UploadPicEntity(picUrl, bmp, true, false);
									faceUploadPicList.add(upload);

									UploadPic pic = new UploadPic();
									pic.setRealPath(picUrl);
									pic.setUploadPath(picUrl);

									facePics.add(pic);
								}
							});
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initFacePics(false);
						}
					});
				}
			}).start();
		}

	}

	/**
	 * 验证评论图片(code)
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private Boolean validateCodePic() {
		// Gets the pending list from getCodeUploadPicList, which also prunes codePics. Each
		// pending bitmap is encoded as PNG, then Base64, paired with its file name, and the JSON
		// array is stored in codeUploadPics. Returns true only when codeUploadPics is non-null:
		// any exception nulls it, and an empty pending list leaves its previous value in place.
		Boolean result = false;
		try {
			List<UploadPicEntity> uploads = getCodeUploadPicList();
			if (uploads.size() > 0) {
				for (int i = 0; i < uploads.size(); i++) {
					UploadPicEntity upload = uploads.get(i);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					upload.getBitMap().compress(Bitmap.CompressFormat.PNG, 10, baos);
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					byte[] buffer = baos.toByteArray();
					String currentCommentPic = Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
					String picName = upload.getFileName();

					CommentPicInfo picInfo = new CommentPicInfo();
					picInfo.setName(picName);
					picInfo.setContent(currentCommentPic);

					codePicInfoList.add(picInfo);
				}
				codeUploadPics = new Gson().toJson(codePicInfoList);
			}
		} catch (Exception e) {
			codeUploadPics = null;
		}
		if (codeUploadPics != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 验证评论图片(face)
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private Boolean validateFacePic() {
		// Storefront counterpart of validateCodePic, writing faceUploadPics from the pending face
		// entities.
		Boolean result = false;
		try {
			List<UploadPicEntity> uploads = getFaceUploadPicList();
			if (uploads.size() > 0) {
				for (int i = 0; i < uploads.size(); i++) {
					UploadPicEntity upload = uploads.get(i);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					upload.getBitMap().compress(Bitmap.CompressFormat.PNG, 10, baos);
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					byte[] buffer = baos.toByteArray();
					String currentCommentPic = Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
					String picName = upload.getFileName();

					CommentPicInfo picInfo = new CommentPicInfo();
					picInfo.setName(picName);
					picInfo.setContent(currentCommentPic);

					facePicInfoList.add(picInfo);
				}
				faceUploadPics = new Gson().toJson(facePicInfoList);
			}
		} catch (Exception e) {
			faceUploadPics = null;
		}
		if (faceUploadPics != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 处理图片中间件
	 * 
	 * @param upload
	 * @return
	 */
	@SuppressLint("NewApi")
	private String getPicComment(UploadPicEntity upload) {
		// Returns a one-element JSON array [{name, content}], where the content is the bitmap
		// compressed by FileUtils.compressBitMap and Base64-encoded. Returns null when the entity
		// is already uploaded or any step throws; callers skip null as nothing to send.
		String result = null;
		try {
			if (!upload.getIsUploaded()) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				FileUtils.compressBitMap(upload.getBitMap(), baos);
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] buffer = baos.toByteArray();
				String currentCommentPic = Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);

				String picName = upload.getFileName();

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

	/**
	 * 上传图片
	 * 
	 */
	private void submitCodePic(String picInfo) {
		// Sends one picture per POST with method auploader and type shop. The loading dialog shown
		// here is dismissed by whichever callback runs.
		RequestParams params = new RequestParams();
		params.put("method", "auploader");
		params.put("type", "shop");
		params.put("pic", picInfo);
		showLoadingDialog(getResources().getString(R.string.tip_uploading));
		HttpUtil.post("http://api.example/orange/common/uploader.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				if (StringUtil.isNotEmptyString(content)) {
					LogUtil.info("AskNavActivity upload pic=> content:" + content);

					// 处理返回数据
					if (StringUtil.isNotEmptyString(content)) {
						Gson gson = new Gson();
						ResultJson json = gson.fromJson(content, new TypeToken<ResultJson>() {
						}.getType());
						// Only the "0000" code is handled. Its msg field is itself a JSON array of
						// UploadPic: setCodeUploadPics flags the matching entities first, then
						// resetCodePics merges the records. Any other code is ignored without a
						// message.
						if (json.getCode().equals("0000")) {
							List<UploadPic> _pics = gson.fromJson(json.getMsg(), new TypeToken<List<UploadPic>>() {
							}.getType());
							if (_pics != null && _pics.size() > 0) {
								setCodeUploadPics(_pics);
								resetCodePics(_pics);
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

	/**
	 * 上传图片
	 * 
	 */
	private void submitFacePic(String picInfo) {
		// Storefront counterpart of submitCodePic; a reply updates faceUploadPicList and facePics.
		RequestParams params = new RequestParams();
		params.put("method", "auploader");
		params.put("type", "shop");
		params.put("pic", picInfo);
		showLoadingDialog(getResources().getString(R.string.tip_uploading));
		HttpUtil.post("http://api.example/orange/common/uploader.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				if (StringUtil.isNotEmptyString(content)) {
					LogUtil.info("AskNavActivity upload pic=> content:" + content);

					// 处理返回数据
					if (StringUtil.isNotEmptyString(content)) {
						Gson gson = new Gson();
						ResultJson json = gson.fromJson(content, new TypeToken<ResultJson>() {
						}.getType());
						if (json.getCode().equals("0000")) {
							List<UploadPic> _pics = gson.fromJson(json.getMsg(), new TypeToken<List<UploadPic>>() {
							}.getType());
							if (_pics != null && _pics.size() > 0) {
								setFaceUploadPics(_pics);
								resetFacePics(_pics);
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

	/**
	 * code
	 */
	private void submitCodePics() {
		// getCodeUploadPicList returns only entities not yet flagged uploaded, so each call sends
		// just the new pictures. Each gets its own request, and each reply is handled on its own.
		List<UploadPicEntity> uploads = getCodeUploadPicList();
		for (UploadPicEntity e : uploads) {
			String picInfo = getPicComment(e);
			if (StringUtil.isNotEmptyString(picInfo)) {
				submitCodePic(picInfo);
			}
		}
	}

	/**
	 * face
	 */
	private void submitFacePics() {
		// Storefront counterpart of submitCodePics.
		List<UploadPicEntity> uploads = getFaceUploadPicList();
		for (UploadPicEntity e : uploads) {

			String picInfo = getPicComment(e);
			if (StringUtil.isNotEmptyString(picInfo)) {
				submitFacePic(picInfo);
			}
		}
	}

	/**
	 * 检查拍照目录(本地磁盘目录下，若没有，则新建)
	 */
	public void checkPhotoFile() {
		// Makes sure the myimage folder under external storage exists; both camera launches place
		// their output files there.
		File dataDir = new File(Environment.getExternalStorageDirectory() + "/myimage/");
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}
	}

	/**
	 * 调用照相机(code)
	 * 
	 */
	public void codePhoto() {
		// 指定调用相机拍照后照片的储存路径
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		checkPhotoFile();
		// The timestamped name gives each capture its own file. codePath remembers that file until
		// onActivityResult adds it to Bimp.drr.
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		codePath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE_CODE);

	}

	/**
	 * 调用照相机(face)
	 * 
	 */
	public void facePhoto() {
		// 指定调用相机拍照后照片的储存路径
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		checkPhotoFile();
		// Same as codePhoto, but records facePath and uses the face request code.
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		facePath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE_FACE);

	}

	/**
	 * 提交数据
	 */
	private void commit() {
		// validate both checks the form and copies the field values that submit2Server reads, so
		// it must run first.
		if (validate()) {
			submit2Server();
		}
	}

	/**
	 * 提交申请(加急)
	 * 
	 */
	private void applyUrgent() {
		// Posts applyShoper with types 2 and the saved user id. Any non-null parse of the reply
		// counts as accepted and closes the screen.
		RequestParams params = new RequestParams();
		params.put("method", "applyShoper");
		params.put("types", "2");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		HttpUtil.post("http://api.example/orange/cas/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				LogUtil.info("AddShopActivity commit return=>content:" + content);
				// 返回json串
				if (StringUtil.isNotEmptyString(content)) {
					ShoperEntity result = new Gson().fromJson(content, ShoperEntity.class);
					if (result != null) {

						showCustomToast("提交店铺申请加急成功");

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
	 * 提交到服务端
	 * 
	 */
	private void submit2Server() {
		// Posts applyShoper with the values validate captured and the coordinates last set by init
		// or the map pick.
		RequestParams params = new RequestParams();
		params.put("method", "applyShoper");
		params.put("shopName", shopName);
		params.put("account", account);
		params.put("tel", phone);
		params.put("lat", lat);
		params.put("lng", lng);

		// validate has already required a non-empty address, so from commit only the else branch
		// runs. location is sent only when present; when it is empty the field takes the
		// application's address, but no parameter is added.
		if (StringUtil.isEmpty(address)) {
			if (StringUtil.isNotEmptyString(mApplication.addressStr)) {
				address = mApplication.addressStr;
			}
		} else {
			params.put("address", address);
		}

		if (StringUtil.isEmpty(location)) {

			if (StringUtil.isNotEmptyString(mApplication.addressStr)) {
				location = mApplication.addressStr;
			}
		} else {
			params.put("location", location);
		}

		// Comma-joined upload paths of pictures confirmed by the server; see getCodePics.
		params.put("pics", getCodePics());
		params.put("faces", getFacePics());

		// types/state by mode: new shop 0/1, shop in state "0" 1/1, shop in state "2" 3/2. Any
		// other state sends neither parameter.
		if (e != null) {
			if (e.getState().equals("2")) {
				params.put("types", "3");
				params.put("state", "2");
			}
			if (e.getState().equals("0")) {
				params.put("types", "1");
				params.put("state", "1");
			}
		} else {
			params.put("types", "0");
			params.put("state", "1");
		}

		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		HttpUtil.post("http://api.example/orange/cas/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				LogUtil.info("AddShopActivity commit return=>content:" + content);
				// 返回json串
				if (StringUtil.isNotEmptyString(content)) {
					ShoperEntity result = new Gson().fromJson(content, ShoperEntity.class);
					// A non-null ShoperEntity counts as success. In state "2" it is handed back
					// with result code 100; the other modes only toast and close.
					if (result != null) {
						if (e != null) {
							if (e.getState().equals("0")) {
								showCustomToast("重新提交店铺申请成功");

								finish();
							}
							if (e.getState().equals("2")) {
								showCustomToast("修改店铺资料成功");

								Intent intent = new Intent();
								intent.putExtra("result", result);
								setResult(100, intent);
								finish();
							}
						} else {
							showCustomToast("提交店铺申请成功");

							finish();
						}

					} else {
						if (e != null) {
							if (e.getState().equals("0")) {
								showCustomToast("重新提交店铺申请失败,请重试");
							}
							if (e.getState().equals("2")) {
								showCustomToast("修改店铺资料失败,请重试");
							}
						} else {
							showCustomToast("提交店铺申请失败,请重试");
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
	 * 验证输入的数据
	 * 
	 * @return true:输入正常 false:输入有误
	 */
	private boolean validate() {
		// Checks, in order, name, phone, address, at least one storefront record and at least one
		// certificate record, and shows the first failing message. account is read last and may be
		// empty. The picture checks count facePics/codePics, so a picture on screen that the
		// server has not yet confirmed does not count.
		boolean result = false;

		shopName = et_e_shop_name.getText().toString();
		if (StringUtil.isEmpty(shopName)) {
			showCustomToast("请输入店铺名称");
		} else {
			phone = et_e_phone.getText().toString();
			if (StringUtil.isEmpty(phone)) {
				showCustomToast("请输入联系电话");

			} else {

				address = et_e_address.getText().toString();
				if (StringUtil.isEmpty(address)) {
					showCustomToast("请输入店铺地址");
				} else {
					if (facePics.size() < 1) {
						showCustomToast("请至少添加1张门头照片");
					} else {
						if (codePics.size() < 1) {
							showCustomToast("请至少添加1张证件照片");
						} else {
							account = et_e_user_account.getText().toString();
							result = true;
						}

					}
				}
			}
		}

		return result;
	}

	/**
	 * A capture is appended to Bimp.drr only while drr is below the static limit. onResume then
	 * reloads the grid named by currentPic, which that grid's tap set before its popup opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// code
		if (requestCode == TAKE_PICTURE_CODE && Bimp.drr.size() < ImageGridActivity.maxPicCount && resultCode == RESULT_OK) {
			Bimp.drr.add(codePath);
		}

		// face
		if (requestCode == TAKE_PICTURE_FACE && Bimp.drr.size() < ImageGridActivity.maxPicCount && resultCode == RESULT_OK) {
			Bimp.drr.add(facePath);
		}

		// Request and result code 100 come from the MapPointActivity pick. They replace lat, lng
		// and location, show the picked address and switch the location icon.
		if (requestCode == 100 && resultCode == 100) {
			LocationEntity result = (LocationEntity) data.getExtras().getSerializable("result");
			if (result != null) {
				lat = result.getLatitude();
				lng = result.getLongitude();
				location = result.getAddress();
				tv_e_location.setText(result.getAddress());

				img_e_location.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_qa_lbs_b));
			}

		}
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 操作code图片列表
	 * 
	 * @return
	 */
	private List<UploadPicEntity> getCodeUploadPicList() {
		// Reconciles three lists. Fresh entities are built from codeDrr/codeBmp, each taking the
		// uploaded flag of an earlier entity with the same file name, and they replace
		// codeUploadPicList. The method returns the entities still not uploaded and drops from
		// codePics any record whose realPath matches no uploaded entity. Example: 3 pictures, 2
		// flagged earlier, so it returns 1 and codePics keeps 2.
		List<UploadPicEntity> _uploadPicListTemp = new ArrayList<UploadPicEntity>();
		_uploadPicListTemp.addAll(codeUploadPicList);
		List<UploadPicEntity> _uploadCodes = getCodeBimpPics();
		codeUploadPicList.clear();

		if (_uploadCodes.size() > 0) {
			for (UploadPicEntity _uploadCode : _uploadCodes) {
				for (UploadPicEntity _uploadTemp : _uploadPicListTemp) {
					if (_uploadTemp.getFileName().equals(_uploadCode.getFileName())) {
						_uploadCode.setIsUploaded(_uploadTemp.getIsUploaded());
					}
				}
				codeUploadPicList.add(_uploadCode);
			}
		}

		_uploadPicListTemp.clear();
		for (UploadPicEntity upload : codeUploadPicList) {
			if (!upload.getIsUploaded()) {
				_uploadPicListTemp.add(upload);
			}
		}

		List<UploadPic> uploads = new ArrayList<UploadPic>();
		uploads.addAll(codePics);
		codePics.clear();

		for (UploadPicEntity upload : codeUploadPicList) {
			for (UploadPic info : uploads) {
				if (upload.getFileName().equals(info.getRealPath()) && upload.getIsUploaded()) {
					codePics.add(info);
				}
			}
		}
		return _uploadPicListTemp;
	}

	/**
	 * 操作face图片列表
	 * 
	 * @return
	 */
	private List<UploadPicEntity> getFaceUploadPicList() {
		// Storefront counterpart of getCodeUploadPicList, reconciling faceUploadPicList and
		// facePics.
		List<UploadPicEntity> _uploadPicListTemp = new ArrayList<UploadPicEntity>();
		_uploadPicListTemp.addAll(faceUploadPicList);
		List<UploadPicEntity> _uploadFaces = getFaceBimpPics();
		faceUploadPicList.clear();

		if (_uploadFaces.size() > 0) {
			for (UploadPicEntity _uploadFace : _uploadFaces) {
				for (UploadPicEntity _uploadTemp : _uploadPicListTemp) {
					if (_uploadTemp.getFileName().equals(_uploadFace.getFileName())) {
						_uploadFace.setIsUploaded(_uploadTemp.getIsUploaded());
					}
				}
				faceUploadPicList.add(_uploadFace);
			}
		}

		_uploadPicListTemp.clear();
		for (UploadPicEntity upload : faceUploadPicList) {
			if (!upload.getIsUploaded()) {
				_uploadPicListTemp.add(upload);
			}
		}

		List<UploadPic> uploads = new ArrayList<UploadPic>();
		uploads.addAll(facePics);
		facePics.clear();

		for (UploadPicEntity upload : faceUploadPicList) {
			for (UploadPic info : uploads) {
				if (upload.getFileName().equals(info.getRealPath()) && upload.getIsUploaded()) {
					facePics.add(info);
				}
			}
		}
		return _uploadPicListTemp;
	}

	/**
	 * code图片集合
	 * 
	 * @return
	 */
	private List<UploadPicEntity> getCodeBimpPics() {
		// One new entity per index of the parallel lists, with both flags false; the result is
		// empty when either list is empty.
		List<UploadPicEntity> uploads = new ArrayList<UploadPicEntity>();
		if (codeDrr.size() > 0 && codeBmp.size() > 0) {
			for (int i = 0; i < codeBmp.size(); i++) {
				UploadPicEntity upload = new UploadPicEntity(codeDrr.get(i), codeBmp.get(i), false, false);
				uploads.add(upload);
			}
		} else {
			return uploads;
		}
		return uploads;
	}

	/**
	 * face图片集合
	 * 
	 * @return
	 */
	private List<UploadPicEntity> getFaceBimpPics() {
		// Storefront counterpart of getCodeBimpPics.
		List<UploadPicEntity> uploads = new ArrayList<UploadPicEntity>();
		if (faceDrr.size() > 0 && faceBmp.size() > 0) {
			for (int i = 0; i < faceBmp.size(); i++) {
				UploadPicEntity upload = new UploadPicEntity(faceDrr.get(i), faceBmp.get(i), false, false);
				uploads.add(upload);
			}
		} else {
			return uploads;
		}
		return uploads;
	}

	/**
	 * 设置code上传图片集合
	 * 
	 * @param _pics
	 */
	private void setCodeUploadPics(List<UploadPic> _pics) {
		// Keeps the order and flags as uploaded every entity whose file name equals a realPath in
		// the server's reply. Entities absent from the reply keep their current flag.
		List<UploadPicEntity> uploads = new ArrayList<UploadPicEntity>();
		uploads.addAll(codeUploadPicList);
		codeUploadPicList.clear();
		for (UploadPicEntity upload : uploads) {
			for (UploadPic info : _pics) {
				if (upload.getFileName().equals(info.getRealPath())) {
					upload.setIsUploaded(true);
				}
			}
			codeUploadPicList.add(upload);
		}
	}

	/**
	 * 设置face上传图片集合
	 * 
	 * @param _pics
	 */
	private void setFaceUploadPics(List<UploadPic> _pics) {
		// Storefront counterpart of setCodeUploadPics.
		List<UploadPicEntity> uploads = new ArrayList<UploadPicEntity>();
		uploads.addAll(faceUploadPicList);
		faceUploadPicList.clear();
		for (UploadPicEntity upload : uploads) {
			for (UploadPic info : _pics) {
				if (upload.getFileName().equals(info.getRealPath())) {
					upload.setIsUploaded(true);
				}
			}
			faceUploadPicList.add(upload);
		}
	}

	/**
	 * 重新初始化code图片集合
	 * 
	 * @param _uploads
	 */
	private void resetCodePics(List<UploadPic> _uploads) {
		// Appends the server records, then keeps only records matching an uploaded entity, in
		// entity order. It must run after setCodeUploadPics; otherwise the new records are
		// dropped, because their entities are not flagged yet.
		for (UploadPic info : _uploads) {
			codePics.add(info);
		}
		List<UploadPic> uploads = new ArrayList<UploadPic>();
		uploads.addAll(codePics);
		codePics.clear();

		for (UploadPicEntity upload : codeUploadPicList) {
			for (UploadPic info : uploads) {
				if (upload.getFileName().equals(info.getRealPath()) && upload.getIsUploaded()) {
					codePics.add(info);
				}
			}
		}
	}

	/**
	 * 重新初始化face图片集合
	 * 
	 * @param _uploads
	 */
	private void resetFacePics(List<UploadPic> _uploads) {
		// Storefront counterpart of resetCodePics.
		for (UploadPic info : _uploads) {
			facePics.add(info);
		}
		List<UploadPic> uploads = new ArrayList<UploadPic>();
		uploads.addAll(facePics);
		facePics.clear();

		for (UploadPicEntity upload : faceUploadPicList) {
			for (UploadPic info : uploads) {
				if (upload.getFileName().equals(info.getRealPath()) && upload.getIsUploaded()) {
					facePics.add(info);
				}
			}
		}
	}

	private String getCodePics() {
		// Joins the uploadPath of every record whose real and upload paths are both non-empty,
		// then cuts the trailing comma. Example: paths a and b give "a,b"; an empty list gives an
		// empty string.
		String picStr = "";
		if (codePics != null && codePics.size() > 0) {
			for (UploadPic info : codePics) {
				if (StringUtil.isNotEmptyString(info.getRealPath()) && StringUtil.isNotEmptyString(info.getUploadPath())) {
					picStr = picStr + info.getUploadPath() + ",";
				}
			}
			picStr = picStr.substring(0, picStr.length() - 1);
			return picStr;
		} else {
			return picStr;
		}
	}

	private String getFacePics() {
		// Storefront counterpart of getCodePics, giving the faces parameter.
		String picStr = "";
		if (facePics != null && facePics.size() > 0) {
			for (UploadPic info : facePics) {
				if (StringUtil.isNotEmptyString(info.getRealPath()) && StringUtil.isNotEmptyString(info.getUploadPath())) {
					picStr = picStr + info.getUploadPath() + ",";
				}
			}
			picStr = picStr.substring(0, picStr.length() - 1);
			return picStr;
		} else {
			return picStr;
		}
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, which is where the adapters are first built. After the
		// map (all) it only redraws the grids. Otherwise it rebuilds the adapter of each add-mode
		// grid, or of both grids while init's TYPE_EDIT holds, and each update decodes only for
		// the grid named in currentPic.
		super.onResume();
		if (isFirst == true) {
			isFirst = false;
		}

		if (currentPic.equals(AddShopActivity.TYPE_CLICK_ALL)) {
			codeAdapter.notifyDataSetChanged();
			faceAdapter.notifyDataSetChanged();

		} else {
			if (codeCurrentType.equals(AddShopActivity.TYPE_ADD) || currentPic.equals(AddShopActivity.TYPE_EDIT)) {
				initCodePics(true);
			}

			if (faceCurrentType.equals(AddShopActivity.TYPE_ADD) || currentPic.equals(AddShopActivity.TYPE_EDIT)) {
				initFacePics(true);
			}

		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * 发表照片gridview适配器(code)
	 */
	public class CodeGridAdapter extends BaseAdapter {

		private boolean shape;

		/**
		 * 选中的Item
		 */
		private int selectedPosition = -1;

		private LayoutInflater inflater;

		/**
		 * Reads the activity's codeBmp, codeCurrentType and codeIsChooseAll directly, so cell
		 * counts and images always reflect the outer lists.
		 */
		public CodeGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {

			// Decodes only when the code grid or all was the last target, so returning from the
			// face grid's picker leaves these lists untouched.
			if (currentPic.equals(AddShopActivity.TYPE_CLICK_CODE) || currentPic.equals(AddShopActivity.TYPE_CLICK_ALL)) {
				codeLoading();

			}
		}

		// 产生grid的Item数
		@Override
		public int getCount() {
			// Add mode shows one extra cell for the add button until the grid is full; show mode
			// shows just the pictures. Example: 4 pictures, not full, gives 5 cells.
			if (!codeCurrentType.equals(AddShopActivity.TYPE_SHOW)) {
				if (!codeIsChooseAll) {
					return (codeBmp.size() + 1);
				} else {
					return (codeBmp.size());
				}
			} else {
				return (codeBmp.size());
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

		/**
		 * grid Item设置
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
				holder.parent = convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell at index codeBmp.size() is the add button. When that index equals
			// maxPicCount (6 pictures at the default limit) the cell is hidden and codeIsChooseAll
			// is set, so later getCount calls drop it.
			if (!codeCurrentType.equals(AddShopActivity.TYPE_SHOW)) {
				if (position == codeBmp.size()) {
					holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
					if (position == ImageGridActivity.maxPicCount) {
						holder.parent.setVisibility(View.GONE);
						codeIsChooseAll = true;
					}
				} else {
					holder.image.setImageBitmap(codeBmp.get(position));
				}
			} else {
				holder.image.setImageBitmap(codeBmp.get(position));
			}
			return convertView;
		}

		public void codeLoading() {

			// new Handler() binds to the calling thread's looper, the UI thread when called from
			// onResume, so this runs after the current resume finishes.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// Bimp.max is the index of the next undecoded path. A success decodes the
					// file, saves the bitmap under the file's base name and advances max. An
					// unreadable file is removed from drr instead, so the gap always shrinks and
					// the loop ends.
					while (Bimp.max != Bimp.drr.size()) {
						try {
							String path = Bimp.drr.get(Bimp.max);

							Bitmap bm = Bimp.revisionImageSize(path);
							Bimp.bmp.add(bm);
							// The base name lies between the last slash and the last dot:
							// /…/myimage/123.jpg gives 123.
							String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;

						} catch (IOException e) {

							e.printStackTrace();
							// 读不出的照片不再保留
							Bimp.drr.remove(Bimp.max);
						}
					}

					// Full when the decoded count reaches the static limit; that hides the add
					// cell through getCount.
					if (Bimp.bmp.size() < ImageGridActivity.maxPicCount) {
						codeIsChooseAll = false;
					} else {
						codeIsChooseAll = true;
					}

					// Bimp now holds the whole grid, because the old pictures were copied in on
					// tap. The outer lists are replaced wholesale, keeping the same index order.
					codeBmp.clear();
					codeDrr.clear();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						codeDrr.add(Bimp.drr.get(i));
						codeBmp.add(Bimp.bmp.get(i));
					}
					codePicCount = Bimp.drr.size();
					codeAdapter.notifyDataSetChanged();

					// Only an add-mode grid uploads right away, and only pictures not yet flagged
					// uploaded are sent. An edit-mode grid switches to add mode after this pass
					// without uploading.
					if (codeCurrentType.equals(AddShopActivity.TYPE_ADD)) {
						submitCodePics();

					}
					if (codeCurrentType.equals(AddShopActivity.TYPE_EDIT)) {
						codeCurrentType = AddShopActivity.TYPE_ADD;
					}

					// Clearing the static lists keeps the other grid's loader from picking up
					// these paths.
					Bimp.drr.clear();
					Bimp.bmp.clear();
					Bimp.max = 0;

				}
			});
		}

		public class ViewHolder {
			public ImageView image;
			public View parent;
		}
	}

	/**
	 * 选择获取图片的方式(调用相机功能)(code)
	 * 
	 */
	public class CodePopupWindows extends PopupWindow {

		public CodePopupWindows(Context mContext, View parent) {

			// Full-screen popup anchored at the bottom over the grid, with camera, gallery and
			// cancel buttons. The constructor shows it, so constructing it is enough.
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			btn_camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					codePhoto();
					dismiss();
				}
			});
			// PicActivity is started without a result; the grid reloads from Bimp on the next
			// onResume.
			btn_photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AddShopActivity.this, PicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	/**
	 * 数据适配器(face)
	 */
	public class FaceGridAdapter extends BaseAdapter {

		private boolean shape;

		/**
		 * 选中的Item
		 */
		private int selectedPosition = -1;

		private LayoutInflater inflater;

		/**
		 * Storefront twin of CodeGridAdapter, reading faceBmp, faceCurrentType and
		 * faceIsChooseAll.
		 */
		public FaceGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {

			// Decodes only when the face grid or all was the last target.
			if (currentPic.equals(AddShopActivity.TYPE_CLICK_FACE) || currentPic.equals(AddShopActivity.TYPE_CLICK_ALL)) {
				faceLoading();

			}
		}

		// 产生grid的Item数
		@Override
		public int getCount() {
			if (!faceCurrentType.equals(AddShopActivity.TYPE_SHOW)) {
				if (!faceIsChooseAll) {
					return (faceBmp.size() + 1);
				} else {
					return (faceBmp.size());
				}
			} else {
				return (faceBmp.size());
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

		/**
		 * grid Item设置
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
				holder.parent = convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (!faceCurrentType.equals(AddShopActivity.TYPE_SHOW)) {
				if (position == faceBmp.size()) {
					holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
					if (position == ImageGridActivity.maxPicCount) {
						holder.parent.setVisibility(View.GONE);
						faceIsChooseAll = true;
					}
				} else {
					holder.image.setImageBitmap(faceBmp.get(position));
				}
			} else {
				holder.image.setImageBitmap(faceBmp.get(position));
			}
			return convertView;
		}

		public void faceLoading() {

			// Same decode-and-copy pass as codeLoading, writing faceDrr/faceBmp, uploading new
			// pictures in add mode and clearing Bimp afterwards.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					while (Bimp.max != Bimp.drr.size()) {
						try {
							String path = Bimp.drr.get(Bimp.max);

							Bitmap bm = Bimp.revisionImageSize(path);
							Bimp.bmp.add(bm);
							String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;

						} catch (IOException e) {

							e.printStackTrace();
							// 读不出的照片不再保留
							Bimp.drr.remove(Bimp.max);
						}
					}

					if (Bimp.bmp.size() < ImageGridActivity.maxPicCount) {
						faceIsChooseAll = false;
					} else {
						faceIsChooseAll = true;
					}

					faceBmp.clear();
					faceDrr.clear();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						faceDrr.add(Bimp.drr.get(i));
						faceBmp.add(Bimp.bmp.get(i));
					}
					facePicCount = Bimp.drr.size();
					faceAdapter.notifyDataSetChanged();

					if (faceCurrentType.equals(AddShopActivity.TYPE_ADD)) {
						submitFacePics();
					}
					if (faceCurrentType.equals(AddShopActivity.TYPE_EDIT)) {
						faceCurrentType = AddShopActivity.TYPE_ADD;
					}

					Bimp.drr.clear();
					Bimp.bmp.clear();
					Bimp.max = 0;

				}
			});
		}

		public class ViewHolder {
			public ImageView image;
			public View parent;
		}
	}

	/**
	 * 选择获取图片的方式(调用相机功能)(face)
	 * 
	 */
	public class FacePopupWindows extends PopupWindow {

		/**
		 * Storefront twin of CodePopupWindows; its camera button records facePath through
		 * facePhoto.
		 */
		public FacePopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			btn_camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					facePhoto();
					dismiss();
				}
			});
			btn_photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AddShopActivity.this, PicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	/**
	 * 点击事件
	 * 
	 */
	public class LocationOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Setting all makes onResume only redraw the grids when the map closes, instead of
			// reloading pictures.
			currentPic = AddShopActivity.TYPE_CLICK_ALL;

			Intent intent = new Intent(AddShopActivity.this, MapPointActivity.class);
			LocationEntity point = new LocationEntity();
			// Only an existing shop pre-fills the map with its coordinates and address. The pick
			// returns to onActivityResult under request code 100.
			if (e != null) {
				Bundle bundle = new Bundle();

				point.setLatitude(lat);
				point.setLongitude(lng);
				point.setAddress(location);

				bundle.putSerializable("location", point);
				intent.putExtras(bundle);
			}
			startActivityForResult(intent, 100);

		}
	}

}
