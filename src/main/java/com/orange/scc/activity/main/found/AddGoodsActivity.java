/*
 * Lets a shop owner create a goods record or edit one passed in through the intent extras. The
 * form sends name, category, effect, use method and descriptions, along with the uploaded picture
 * paths. Pictures live in the static Bimp lists: drr holds paths, bmp holds decoded bitmaps at the
 * same index, and max counts how many paths are already decoded. GridAdapter.loading decodes any
 * pending paths, and in add mode it then uploads each picture not yet sent, one request per
 * picture. Server replies flag those pictures as uploaded and put them in pics, which getPics
 * joins for the final submit. onCreate must run initViews, initEvents and then init, because init
 * fills views that initViews looks up.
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
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.pic.Bimp;
import com.orange.scc.activity.common.pic.FileUtils;
import com.orange.scc.activity.common.pic.ImageGridActivity;
import com.orange.scc.activity.common.pic.PhotoActivity;
import com.orange.scc.activity.common.pic.PicActivity;
import com.orange.scc.entity.CommentPicInfo;
import com.orange.scc.entity.DomainItem;
import com.orange.scc.entity.GoodsEntity;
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

public class AddGoodsActivity extends BaseActivity{

	//添加商品
	private HeaderNewLayout mHeaderLayout;
	private EditText et_e_name;
	private EditText et_e_category;
	private EditText et_e_effect;
	private EditText et_e_method;
	private EditText et_e_descs;
	private MyGridView mgv_pics;
	private GridAdapter adapter;
	private ImageGridActivity askImgGridActivity;
	private List<DomainItem> domains = new ArrayList<DomainItem>();

	public boolean isFirst = true;
	/**
	 * Controls how the grid behaves. Show mode has no add cell and ignores clicks. Edit mode turns
	 * into add mode after the first load, so later picks are uploaded.
	 */
	public String currentType = TYPE_ADD;
	public static final String TYPE_ADD = "add";
	public static final String TYPE_EDIT = "edit";
	public static final String TYPE_SHOW = "show";
	/**
	 * True when the grid holds the maximum number of pictures, which removes the trailing add cell
	 * from getCount.
	 */
	public boolean isChooseAll = false;
	/**
	 * Copied into ImageGridActivity.maxPicCount in init, so the picker and this grid share one
	 * limit.
	 */
	public static final int MAX_IMGS=6;
	private String uploadPics=null;
	/**
	 * Every picture in the grid, paired with an isUploaded flag and matched to other lists by file
	 * name. getUploadPicList rebuilds it from Bimp.
	 */
	private List<UploadPicEntity> uploadPicList = new ArrayList<UploadPicEntity>();
	private Bimp askPics = new Bimp();
	private List<CommentPicInfo> picInfoList = new ArrayList<CommentPicInfo>();
	/**
	 * Uploads the server has confirmed, or existing URLs in edit mode. getPics joins their upload
	 * paths for the submit request.
	 */
	private List<UploadPic> pics=new ArrayList<UploadPic>();
	
	/**
	 * Shop and goods read from the extras. A non-null goods object means edit mode, and its id is
	 * then sent with the submit request.
	 */
	private ShoperEntity s;
	private GoodsEntity e;
	/**
	 * name through descs are filled by validate and read by submit2Server, so validate must run
	 * first.
	 */
	private String name;
	private String cate;
	private String effect;
	private String useMethod;
	private String descs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_add);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.add_goods_header);
		mHeaderLayout.initStyle(HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("添加商品");
		mHeaderLayout.setRightBtnText(getResources().getString(R.string.tx_commit));
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		et_e_name = (EditText) findViewById(R.id.add_goods_name_et);
		et_e_category = (EditText) findViewById(R.id.add_goods_category_et);
		et_e_effect = (EditText) findViewById(R.id.add_goods_effect_et);
		et_e_method = (EditText) findViewById(R.id.add_goods_method_et);
		et_e_descs = (EditText) findViewById(R.id.add_goods_descs_et);
		mgv_pics = (MyGridView) findViewById(R.id.add_goods_mgd_pics);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		mHeaderLayout.setOnRightButtonClickListener(new onRightButtonClickListener() {
			@Override
			public void onClick() {
				commit();
			}
		});
	}

	protected void init() {
		// Bimp is static and shared with the picker screens, so it is cleared here. Resetting max
		// to 0 makes loading start decoding from index 0.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		isFirst = true;
		ImageGridActivity.isCanChange = false;
		ImageGridActivity.maxPicCount = MAX_IMGS;
		Bundle bundle=getIntent().getExtras();
		// With no extras, currentType keeps its default, add.
		if (bundle!=null){
			s=(ShoperEntity) bundle.getSerializable("shop");
			e=(GoodsEntity) bundle.getSerializable("goods");
			if (e!=null){
				mHeaderLayout.setDefaultTitle("修改商品信息");
				et_e_name.setText(e.getName());
				et_e_category.setText(e.getCategory());
				et_e_effect.setText(e.getEffect());
				et_e_method.setText(e.getUseMethod());
				et_e_descs.setText(e.getDescs());
				currentType=TYPE_EDIT;
				// Edit mode loads the existing pictures, and that loading builds the grid.
				// onResume skips initPics while the type is edit.
				initEditPics(e.getPics());
			}else{
				currentType=TYPE_ADD;
			}
		}
	}

	public void initPics() {
		// Each call builds a new adapter and runs loading, which decodes new paths and may start
		// uploads.
		mgv_pics.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		mgv_pics.setAdapter(adapter);
		mgv_pics.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!currentType.equals(TYPE_SHOW)){
					// The cell at index bmp.size() is the trailing add cell, so it opens the
					// camera/album popup. Any other cell opens PhotoActivity with its index under
					// "ID".
					if (position == Bimp.bmp.size()) {
						new PopupWindows(AddGoodsActivity.this, mgv_pics);						
					} else {
						Intent intent = new Intent(AddGoodsActivity.this, PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	private void initEditPics(String imgs) {
		// The stored value is a comma-separated list that mirrors getPics. For example, "u1,u2"
		// gives two URLs to download.
		if (StringUtil.isNotEmptyString(imgs)){
			String[] _pics=imgs.split(",");
			List<String> picsList=new ArrayList<String>();
			for (int i=0;i<_pics.length;i++){
				picsList.add(_pics[i]);
			}
			if (StringUtil.isNotEmptyList(picsList)){
				// Downloads run off the main thread. Each change to Bimp and the lists is posted
				// back to the UI thread, so those lists only change there.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Looper.prepare();
						for (int i = 0; i < picsList.size(); i++) {
							String picUrl = picsList.get(i);
							Bitmap bmp = StringUtil.getHttpBitmap(picUrl);
							// A failed download is skipped, so that picture is dropped from the
							// edited goods.
							if (bmp != null) {
								runOnUiThread(new Runnable() {
									public void run() {
										// Adding to drr and bmp together and raising max keeps the
										// indexes lined up, so loading finds nothing left to
										// decode.
										Bimp.drr.add(picUrl);
										Bimp.bmp.add(bmp);
										Bimp.max += 1;
										// Flagged as uploaded, so submitPics never sends these
										// again. The matching pics entry uses the URL as both
										// paths, so getPics keeps it.
										UploadPicEntity upload = new UploadPicEntity(
												picUrl, bmp, true,false);
										uploadPicList.add(upload);
										UploadPic pic=new UploadPic();
										pic.setRealPath(picUrl);
										pic.setUploadPath(picUrl);
										pics.add(pic);
									}
								});
							}
						}
						// Posted after the per-picture posts from the same thread, so the grid is
						// built only once they have all run.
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
	}

	@SuppressLint("NewApi")
	private Boolean validatePic() {
		Boolean result=false;
		try{
			List<UploadPicEntity> uploads=getUploadPicList();
			if (uploads.size()>0){
				for (int i=0;i<uploads.size();i++){
					UploadPicEntity upload=uploads.get(i);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					upload.getBitMap().compress(Bitmap.CompressFormat.PNG, 10, baos);
					try {
				        baos.close();
				    } catch (IOException e) {
				            e.printStackTrace();
				    }
					byte[] buffer = baos.toByteArray();
					String currentCommentPic = Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
					String picName=upload.getFileName();
					CommentPicInfo picInfo=new CommentPicInfo();
					picInfo.setName(picName);
					picInfo.setContent(currentCommentPic);
					picInfoList.add(picInfo);
				}
				Gson gson=new Gson();
				uploadPics=gson.toJson(picInfoList);
			}
		}catch(Exception e){
			uploadPics=null;
		}
		
		if (uploadPics!=null){
			result=true;
		}
		
		return result;
	}

	@SuppressLint("NewApi")
	private String getPicComment(UploadPicEntity upload) {
		// Returns null for a picture already uploaded or when encoding throws. Otherwise it
		// returns a JSON array with one entry: the file name, and the Base64 of the compressed
		// bitmap.
		String result=null;
		try{
			if (!upload.getIsUploaded()){
				
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					FileUtils.compressBitMap(upload.getBitMap(), baos);
					try {
				        baos.close();
				    } catch (IOException e) {
				            e.printStackTrace();
				    }
					byte[] buffer = baos.toByteArray();
					String currentCommentPic = Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
					// The name sent is the local path. setUploadPics later matches the server's
					// realPath against it, so the reply has to echo it back.
					String picName=upload.getFileName();
					CommentPicInfo picInfo=new CommentPicInfo();
					picInfo.setName(picName);
					picInfo.setContent(currentCommentPic);
					List<CommentPicInfo> picInfos=new ArrayList<CommentPicInfo>();
					picInfos.add(picInfo);
					Gson gson=new Gson();
					result=gson.toJson(picInfos);
			}
		}catch(Exception e){
			result=null;
		}
		
		return result;
	}
	
	/**
	 * Sends a single picture. Each call shows the loading dialog, and its own response dismisses
	 * it.
	 */
	private void submitPic(String picInfo) {
		RequestParams params = new RequestParams();
		params.put("method","auploader");
		params.put("type","goods");
		params.put("pic",picInfo);
		showLoadingDialog(getResources().getString(R.string.tip_uploading));
		HttpUtil.post("http://www.seafood-shop.example/app/common/uploader.do",params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				if (StringUtil.isNotEmptyString(content)){
					LogUtil.info("AskNavActivity upload pic=> content:"+content);
					if (StringUtil.isNotEmptyString(content)) {
						Gson gson=new Gson();
						ResultJson json=gson.fromJson(content, new TypeToken<ResultJson>(){}.getType());
						// Only a response whose code equals this literal is used. Its msg field is
						// itself a JSON array of UploadPic entries.
						if (json.getCode().equals("0000")){
							List<UploadPic> _pics=gson.fromJson(json.getMsg(), new TypeToken<List<UploadPic>>(){}.getType());
							if (_pics!=null&&_pics.size()>0){
								// Flags the matching entries as uploaded first, because resetPics
								// keeps only pics entries whose upload entry is flagged.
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
	
	private void submitPics(){
		// getUploadPicList also resyncs the lists with the grid and returns only pictures not yet
		// uploaded.
		List<UploadPicEntity> uploads=getUploadPicList();
		for (UploadPicEntity e:uploads){
			String picInfo=getPicComment(e);
			if (StringUtil.isNotEmptyString(picInfo)){
				submitPic(picInfo);
			}
			
		}
	}

	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Target file of the last camera request. The camera writes to this file, and onActivityResult
	 * reads the path back from this field.
	 */
	private String path = "";

	public void checkPhotoFile() {
		File dataDir = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/");
		if (!dataDir.exists()) {
			// mkdir creates only the last folder level.
			dataDir.mkdir();
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		checkPhotoFile();
		// Names the file by the current time in milliseconds, so each capture gets a new file.
		File file = new File(
				Environment.getExternalStorageDirectory() + "/myimage/", String
						.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 点击提交
	 */
	private void commit() {
		// Nothing is sent unless validate passes, and validate also fills the fields that
		// submit2Server reads.
		if (validate()) {
			submit2Server();
		}
	}

	/**
	 * 提交服务器
	 */
	private void submit2Server() {
		String url = "http://www.seafood-shop.example/app/shop/app.do";
		RequestParams params = new RequestParams();
		params.put("method", "addGoods");
		params.put("name", name);
		params.put("category", cate);
		params.put("effect", effect);
		params.put("useMethod", useMethod);
		params.put("descs", descs);
		// Only server-confirmed uploads are included. Pictures still uploading or failed are left
		// out.
		params.put("pics", getPics());
		// One method serves both add and edit. An id is sent only when editing goods that have
		// one.
		if (e!=null&&StringUtil.isNotEmptyString(e.getId())){
			params.put("id", e.getId());
		}
		params.put("shopId", s.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				LogUtil.info("AddGoodsActivity commit return=>content:" + content);
				Gson gson = new Gson();
				// The response body is parsed as a single JSON boolean.
				Boolean result = gson.fromJson(content, new TypeToken<Boolean>() {
				}.getType());
				if (result) {
					showCustomToast("添加商品成功");
					finish();
				}else{
					showCustomToast("添加商品失败");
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
	 * 验证字段合法性
	 */
	private boolean validate() {
		// Only the name is required. The other fields may be empty strings.
		name = et_e_name.getText().toString();
		if (StringUtil.isEmpty(name)) {
			showCustomToast("请输入商品名称");
			return false;
		}
		
		cate = et_e_category.getText().toString();
		effect = et_e_effect.getText().toString();
		useMethod = et_e_method.getText().toString();
		descs = et_e_descs.getText().toString();

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Only the path is stored. Its bitmap is decoded by loading when onResume rebuilds the
			// grid. A cancelled capture, or a grid already at the limit, leaves drr unchanged.
			if (Bimp.drr.size() < ImageGridActivity.maxPicCount && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

	/**
	 * Grid of the picture bitmaps. In add and edit modes a trailing add cell follows the pictures.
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
			if (currentType.equals(TYPE_SHOW)){
				return Bimp.bmp.size();
			}else{
				// For example, 2 bitmaps give 3 cells, the last being the add cell. At the limit
				// there is no add cell.
				return (isChooseAll) ? Bimp.bmp.size() : (Bimp.bmp.size() + 1);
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
			if (!currentType.equals(TYPE_SHOW)){
				if (position == Bimp.bmp.size()) {
					holder.image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_addpic_unfocused));
					// When the add cell would sit at index maxPicCount (6), it is hidden and the
					// grid is marked full.
					if (position == ImageGridActivity.maxPicCount) {
						holder.parent.setVisibility(View.GONE);
						isChooseAll = true;
					}
				} else {
					holder.image.setImageBitmap(Bimp.bmp.get(position));
				}
			}else{
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public View parent;
		}

		public void loading() {
			// The Handler is created on the main thread, so decoding and the follow-up work run
			// there after the current frame.
			new Handler().post(new Runnable() {
				public void run() {
					while (true) {
						// Decodes every path from index max up to the end of drr, so paths added
						// since the last pass get bitmaps in the same order.
						if (Bimp.max == Bimp.drr.size()) {
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revisionImageSize(path);
								Bimp.bmp.add(bm);
								// The saved copy is named by the part between the last '/' and the
								// last '.'. For example, "/x/myimage/123.jpg" gives "123".
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);
								Bimp.max += 1;
							} catch (IOException e) {
								e.printStackTrace();
								// 读不出的照片不再保留
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
					if (Bimp.bmp.size()<ImageGridActivity.maxPicCount){
						isChooseAll=false;
					}else{
						isChooseAll=true;
					}
					adapter.notifyDataSetChanged();
					// Uploads start only in add mode. The edit switch below makes pictures added
					// later upload too.
					if (currentType.equals(TYPE_ADD)) {
						submitPics();
					}
					if (currentType.equals(TYPE_EDIT)) {
						currentType=TYPE_ADD;
					}
				}
			});
			
		}

	}

	/**
	 * Full-screen chooser shown from the bottom: camera, album or cancel.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set because PopupWindow only closes on outside touch or
			// back when it has one.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btn_camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btn_photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btn_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btn_camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			btn_photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// After the album screen returns, onResume rebuilds the grid from Bimp in add
					// mode.
					Intent intent = new Intent(AddGoodsActivity.this,PicActivity.class);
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
	 * Rebuilds uploadPicList from the current Bimp contents and carries each uploaded flag over by
	 * file name, so pictures removed from the grid drop out. It returns only the pictures not yet
	 * uploaded. For example, with drr [a,b] where a is already uploaded, it returns [b].
	 */
	private List<UploadPicEntity> getUploadPicList(){
		List<UploadPicEntity> _uploadPicListTemp=new ArrayList<UploadPicEntity>();
		_uploadPicListTemp.addAll(uploadPicList);
		List<UploadPicEntity> _uploadsAsk=getAskPics();
		uploadPicList.clear();
		if (_uploadsAsk.size()>0){
			for (UploadPicEntity _uploadAsk:_uploadsAsk){
				for (UploadPicEntity _uploadTemp:_uploadPicListTemp){
					if (_uploadTemp.getFileName().equals(_uploadAsk.getFileName())){
						_uploadAsk.setIsUploaded(_uploadTemp.getIsUploaded());
					}
				}
				uploadPicList.add(_uploadAsk);
			}
		}
		_uploadPicListTemp.clear();
		for (UploadPicEntity upload:uploadPicList){
			if (upload.getIsUploaded()==false){
				_uploadPicListTemp.add(upload);
			}
		}
		
		//resetPics				
		List<UploadPic> uploads=new ArrayList<UploadPic>();
		uploads.addAll(pics);
		pics.clear();
		for (UploadPicEntity upload:uploadPicList){
			for (UploadPic info:uploads){
				if (upload.getFileName().equals(info.getRealPath())){
					if (upload.getIsUploaded()){
						pics.add(info);
					}
				}
			}
		}
		
		return _uploadPicListTemp;
	}
	
	private List<UploadPicEntity> getAskPics(){
		List<UploadPicEntity> uploads=new ArrayList<UploadPicEntity>();
		if (Bimp.drr.size()>0&&Bimp.bmp.size()>0){
			// Pairs drr[i] with bmp[i]. All pairs start unflagged, and getUploadPicList restores
			// the flags.
			for(int i=0;i<Bimp.bmp.size();i++){
		
					UploadPicEntity upload=new UploadPicEntity(Bimp.drr.get(i),Bimp.bmp.get(i),false,false);
					uploads.add(upload);
			}
			return uploads;	
		}
		return uploads;	
	}
	
	private void setUploadPics(List<UploadPic> _pics){		
		
		List<UploadPicEntity> uploads=new ArrayList<UploadPicEntity>();
		uploads.addAll(uploadPicList);
		uploadPicList.clear();
		for (UploadPicEntity upload:uploads){
			for (UploadPic info:_pics){
				if (upload.getFileName().equals(info.getRealPath())){
					// Only a name that matches the server's realPath is flagged. Other entries
					// keep their flag.
					upload.setIsUploaded(true);
				}
			}
			uploadPicList.add(upload);
		}
	}
	
	private void resetPics(List<UploadPic> _uploads){
		for (UploadPic info:_uploads){
			pics.add(info);			
		}
		
		//resetPics				
		List<UploadPic> uploads=new ArrayList<UploadPic>();
		// Same pruning as in getUploadPicList, applied after adding the new server entries.
		uploads.addAll(pics);
		pics.clear();
		for (UploadPicEntity upload:uploadPicList){
			for (UploadPic info:uploads){
				if (upload.getFileName().equals(info.getRealPath())){
					if (upload.getIsUploaded()){
						pics.add(info);
					}
				}
			}
		}
	}
	
	private String getPics(){
		String picStr="";
		if (pics!=null&&pics.size()>0){
			for (UploadPic info:pics){
				// Only entries with both paths set are sent, joined by commas. For example, u1 and
				// u2 give "u1,u2", and no entries give "".
				if(StringUtil.isNotEmptyString(info.getRealPath())&&StringUtil.isNotEmptyString(info.getUploadPath())){
					picStr+=info.getUploadPath()+",";
				}
			}
			// 去掉末尾的逗号
			if (picStr.length()>0){
				picStr=picStr.substring(0,picStr.length()-1);
			}
			return picStr;
		}
		return picStr;		
	}

	// 从文件路径解码图片
	public static Bitmap getBitmapByPath(String path) {
		// Returns null when the file can't be decoded.
		return BitmapFactory.decodeFile(path);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		}
		// Edit mode skips this step until its downloads finish and loading switches the type to
		// add.
		if (currentType.equals(TYPE_ADD)) {
			initPics();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
