/*
 * Queries the media store for all external images and groups them into albums by bucket ID. Each
 * album appears in a grid with its name, its count and its first image as cover. Tapping an album
 * launches ImageGridActivity with that album's ImageItem list for selection. When that screen
 * returns RESULT_OK this activity finishes too, so control returns to the screen that opened it.
 * The grouped list is built once in onCreate and is never refreshed.
 */
package com.orange.scc.activity.common.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.scc.R;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表：按相册分组列出手机中的图片，点击进入该相册的图片选择
 */
public class PicActivity extends Activity {

	/**
	 * Request code that pairs the album-grid launch with its result in onActivityResult.
	 */
	private static final int REQUEST_GRID = 1;

	private GridView gridView;
	private Button btn_cancel;
	private List<ImageBucket> dataList = new ArrayList<ImageBucket>();
	private BucketAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);

		gridView = (GridView) findViewById(R.id.gridview);
		btn_cancel = (Button) findViewById(R.id.cancle);

		// dataList is filled before the adapter is created, because the adapter reads it directly.
		dataList = getImagesBucketList();
		adapter = new BucketAdapter(this);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = dataList.get(position);
				Intent intent = new Intent(PicActivity.this, ImageGridActivity.class);
				// getImagesBucketList assigns imageList only as an ArrayList, which is
				// Serializable; that is what makes this cast hold.
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
				startActivityForResult(intent, REQUEST_GRID);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 读取媒体库中的图片，按相册分组
	 */
	private List<ImageBucket> getImagesBucketList() {
		// LinkedHashMap keeps albums in the order their first image appears in the cursor. Keying
		// by bucket ID keeps two folders with the same display name apart.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// No selection and no sort order are given, so every external image comes back in the
		// provider's default order.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, null);
		// A null cursor yields an empty list, and the grid then shows nothing.
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
				String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				String bucketName = cur.getString(cur
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

				// The first image seen for a bucket creates it and later ones append to it, so
				// every bucket built here holds at least one item; getView relies on this for the
				// cover.
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = path;
				bucket.imageList.add(item);
				// count is kept by hand next to imageList, and it is the number the grid displays.
				bucket.count++;
			}
			cur.close();
		}
		// Returns the buckets in insertion order as a new list.
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 已选好照片，直接回到表单页面
		if (requestCode == REQUEST_GRID && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Adapter over the activity's dataList; rows are recycled through the ViewHolder stored as the
	 * view's tag.
	 */
	public class BucketAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_logo_gray).showImageOnFail(R.drawable.ic_logo_gray)
				.cacheInMemory(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0))
				.build();

		public BucketAdapter(Context context) {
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
				convertView = inflater.inflate(R.layout.item_image_bucket, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageBucket bucket = dataList.get(position);
			holder.name.setText(bucket.bucketName);
			// Concatenating with an empty string turns the int into text. Passing the int straight
			// to setText would be treated as a string resource ID.
			holder.count.setText("" + bucket.count);
			// 以相册的第一张图片作封面
			imageLoader.displayImage("file://" + bucket.imageList.get(0).imagePath, holder.image, options,
					animateFirstListener);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public TextView name;
			public TextView count;
		}
	}
}
