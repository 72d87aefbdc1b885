/*
 * Shows a grid of the images passed in the launching intent and lets the user toggle each one,
 * collecting the chosen paths in the session list selected. The completion button copies that list
 * into the shared Bimp.drr and returns RESULT_OK. The caller sets the statics isCanChange and
 * maxPicCount before launch. Together they decide the limit for this session and whether Bimp's
 * lists are cleared first. Each tap changes the ImageItem's isSelected flag, and the adapter reads
 * that flag back to draw the check mark.
 */
package com.orange.scc.activity.common.pic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.scc.R;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片选择：选中的图片路径加入Bimp.drr，最多maxPicCount张
 */
public class ImageGridActivity extends Activity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * 是否可以更换已选照片：true时本次选择替换Bimp中已选的照片，false时追加到已选照片之后
	 */
	public static boolean isCanChange = false;
	/**
	 * 最多可选照片数（含已选照片）
	 */
	public static int maxPicCount = 6;

	private GridView gridView;
	private Button bt;
	private List<ImageItem> dataList;
	private List<String> selected = new ArrayList<String>();// 本次选中的图片路径
	private ImageGridAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);

		gridView = (GridView) findViewById(R.id.gridview);
		bt = (Button) findViewById(R.id.bt);

		adapter = new ImageGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// A tap on a selected item always deselects it, even when the limit is reached.
				// New selections are accepted only while the session count is below
				// getCanChooseCount().
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item.imagePath);
				} else if (selected.size() < getCanChooseCount()) {
					item.isSelected = true;
					selected.add(item.imagePath);
				} else {
					// The message shows the total maxPicCount, not the remaining count, so it
					// states the same number even when earlier photos already use up part of the
					// limit.
					Toast.makeText(ImageGridActivity.this, "最多只能选择" + maxPicCount + "张图片",
							Toast.LENGTH_SHORT).show();
				}
				// The button label and the check marks are refreshed after every tap, including a
				// rejected one.
				updateButton();
				adapter.notifyDataSetChanged();
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In replace mode all three Bimp members are reset together, so the loaded counter
				// max stays in step with drr and bmp. Only paths are added here; the bitmaps are
				// built later from drr by AskNavActivity's GridAdapter.loading.
				if (isCanChange) {
					Bimp.drr.clear();
					Bimp.bmp.clear();
					Bimp.max = 0;
				}
				Bimp.drr.addAll(selected);
				// RESULT_OK makes PicActivity finish as well, so the user lands straight back on
				// the form.
				setResult(RESULT_OK);
				finish();
			}
		});

		updateButton();
	}

	// 还可以选择的照片数
	private int getCanChooseCount() {
		// In replace mode the photos already chosen don't count against the limit; otherwise they
		// are subtracted. Example: maxPicCount 6 with 2 paths in Bimp.drr gives 4.
		if (isCanChange) {
			return maxPicCount;
		}
		return maxPicCount - Bimp.drr.size();
	}

	private void updateButton() {
		// The label is the complete text followed by the session count in brackets, for example
		// "(3)".
		bt.setText(getResources().getString(R.string.tx_complete) + "(" + selected.size() + ")");
	}

	/**
	 * Binds the activity's dataList directly, so it must be created after onCreate assigns
	 * dataList. Rows are recycled through the ViewHolder stored as the view's tag.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_logo_gray).showImageOnFail(R.drawable.ic_logo_gray)
				.cacheInMemory(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0))
				.build();

		public ImageGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageItem item = dataList.get(position);
			imageLoader.displayImage("file://" + item.imagePath, holder.image, options, animateFirstListener);
			// The check mark mirrors item.isSelected, which onItemClick changes before it calls
			// notifyDataSetChanged.
			holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView selected;
		}
	}
}
