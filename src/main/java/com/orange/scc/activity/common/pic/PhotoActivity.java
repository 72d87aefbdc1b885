/*
 * Previews the selected photos in a pager and lets the user delete them from working copies of
 * Bimp's path and bitmap lists. Changes reach Bimp only through save(), which the confirm button
 * calls and which also runs automatically when the last photo is deleted. The exit button just
 * finishes, so deletions are discarded. drr, bmp and views are kept index-aligned, so one index
 * removes the same photo from all three.
 */
package com.orange.scc.activity.common.pic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.orange.scc.R;

/**
 * 已选照片浏览：左右翻页，可删除当前照片；点"完成"后删除才生效，点"返回"放弃
 */
public class PhotoActivity extends Activity {

	private ViewPager pager;
	private Button bt_exit, bt_del, bt_enter;

	private List<String> drr = new ArrayList<String>();
	private List<Bitmap> bmp = new ArrayList<Bitmap>();
	private List<View> views = new ArrayList<View>();
	private MyPageAdapter adapter;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		pager = (ViewPager) findViewById(R.id.viewpager);
		bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		bt_del = (Button) findViewById(R.id.photo_bt_del);
		bt_enter = (Button) findViewById(R.id.photo_bt_enter);

		// 复制一份已选照片，确认后再写回Bimp
		drr.addAll(Bimp.drr);
		bmp.addAll(Bimp.bmp);

		// Pages are built from bmp, so page i shows bmp[i] and stands for drr[i] as
		// AskNavActivity's loader aligned them.
		for (int i = 0; i < bmp.size(); i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			img.setImageBitmap(bmp.get(i));
			views.add(img);
		}

		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// index follows the visible page and is the entry the delete button removes.
				index = position;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The launching grid passes the tapped position as ID; the default is 0 when the extra is
		// absent.
		index = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(index);

		bt_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns early when there is no page left or index is stale, so nothing is
				// removed out of range.
				if (views.size() == 0 || index >= views.size()) {
					return;
				}
				drr.remove(index);
				bmp.remove(index);
				views.remove(index);
				adapter.notifyDataSetChanged();
				// After deleting the last page, the index steps back one. Example: 3 pages with
				// index 2 leave 2 pages, and index becomes 1.
				if (index >= views.size()) {
					index = views.size() - 1;
				}
				if (views.size() == 0) {
					// 全部删除后直接生效并返回
					save();
					finish();
				} else {
					pager.setCurrentItem(index);
				}
			}
		});

		bt_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});
	}

	// 将删除结果写回Bimp，drr、bmp、max保持一致
	private void save() {
		// Setting max to bmp.size() marks every remaining path as already decoded, because drr and
		// bmp now have equal sizes. AskNavActivity's loader therefore won't decode them again.
		Bimp.drr.clear();
		Bimp.drr.addAll(drr);
		Bimp.bmp.clear();
		Bimp.bmp.addAll(bmp);
		Bimp.max = bmp.size();
	}

	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The same View instances are reused, so destroyItem must detach a view before
			// instantiateItem can add it again.
			View view = views.get(position);
			((ViewPager) container).addView(view);
			return view;
		}

		// 删除后重新生成全部页面
		@Override
		public int getItemPosition(Object object) {
			// Without POSITION_NONE the pager would keep showing pages that were removed after
			// notifyDataSetChanged.
			return POSITION_NONE;
		}
	}
}
