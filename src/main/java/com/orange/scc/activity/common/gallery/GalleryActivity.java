/*
 * Shows images full screen in a pager, opened either as an album or as a single photo depending on
 * the IMAGE_TYPE extra. Album mode reads the "position" extra and a serialized PhotoEntity under
 * "detail"; photo mode wraps the single "path" extra in a one-item list. The adapter builds a
 * GalleryFragment for each page, and its setPrimaryItem writes the visible index back into
 * mPosition and refreshes the "n/total" counter, which download later reads. The header is hidden;
 * the back ImageView and the system back key both finish the activity.
 */
package com.orange.scc.activity.common.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.PhotoTextView;
import com.orange.android.view.ScrollViewPager;
import com.orange.scc.R;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.utils.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    private HeaderNewLayout mHeaderLayout;
    private ScrollViewPager mSvpPager;
    private PagerAdapter mAdapter;
    private PhotoTextView mPtvPage;
    private ImageView mIvDownload;
    private ImageView mIvBack;

    /**
     * Chooses both the setup branch in init and the counter text in setPrimaryItem; a missing or
     * unknown value sets no adapter, so the pager stays empty.
     */
    private String mType;
    /**
     * Zero-based index of the visible page; counters show it plus one.
     */
    private int mPosition;
    /**
     * Taken from getPicNum, not from the size of pics.
     */
    private int mTotal;


    private PhotoEntity detail = new PhotoEntity();
    private List<String> pics = new ArrayList<>();

    public static final String IMAGE_TYPE = "image_type"; //值有TYPE_ALBUM，TYPE_PHOTO
    public static final String TYPE_ALBUM = "image_album";
    public static final String TYPE_PHOTO = "image_photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        initViews();
        initEvents();
        // init runs after initViews because it uses the views found there.
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.image_gallery_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.DEFAULT_TITLE);
        mHeaderLayout.setDefaultTitle("图集");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

        mSvpPager = (ScrollViewPager) findViewById(R.id.image_gallery_svp_pager);
        mPtvPage = (PhotoTextView) findViewById(R.id.image_gallery_ptv_page);
        mIvDownload = (ImageView) findViewById(R.id.image_gallery_iv_download);
        mIvBack = (ImageView) findViewById(R.id.image_gallery_iv_back);
    }

    @Override
    protected void initEvents() {
        mIvBack.setOnClickListener(this);
        mIvDownload.setOnClickListener(this);
    }

    private void init() {
        // The header stays hidden, but its title is still kept in step with the counter below.
        mHeaderLayout.setVisibility(View.GONE);
        mIvBack.setVisibility(View.VISIBLE);

        mType = this.getIntent().getStringExtra(IMAGE_TYPE);
        if (TYPE_ALBUM.equals(mType)) {
            mIvDownload.setVisibility(View.INVISIBLE);
            mPosition = getIntent().getIntExtra("position", 0);
            detail = (PhotoEntity) getIntent().getSerializableExtra("detail");
            mTotal = detail.getPicNum();
            pics = detail.getPics();
            // An album with zero pictures gets no adapter, so the pager and the counter stay
            // empty.
            if (mTotal > 0) {
                // The counter is one-based: mPosition 0 with mTotal 4 shows "1/4".
                mPtvPage.setText((mPosition + 1) + "/" + mTotal);
                mHeaderLayout.setDefaultTitle((mPosition + 1) + "/" + mTotal);
                mAdapter = new ScreenSlidePagerAdapter(this.getSupportFragmentManager(), pics);
                mSvpPager.setAdapter(mAdapter);
                mSvpPager.setCurrentItem(mPosition);
            }
        } else if (TYPE_PHOTO.equals(mType)) {
            mIvDownload.setVisibility(View.INVISIBLE);
            String path = getIntent().getStringExtra("path");
            List<String> photos = new ArrayList<>();
            photos.add(path);

            mPtvPage.setText("1/1");
            mHeaderLayout.setDefaultTitle("1/1");
            mAdapter = new ScreenSlidePagerAdapter(this.getSupportFragmentManager(), photos);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setCurrentItem(0);
        }

    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        switch (rid) {
            case R.id.image_gallery_iv_back:
                this.finish();
                break;
            case R.id.image_gallery_iv_download:
                download();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Maps the current page to an entry in pics, e.g. mPosition 2 with mTotal 5 gives index 2, and
     * hands that URL to DownloadUtil.
     */
    private void download() {
        int index = mPosition % mTotal;
        //设置开始下载文件
        DownloadUtil downloadUtil = new DownloadUtil(this, pics.get(index));
        downloadUtil.download();
    }

    /**
     * A state adapter keeps only the saved state of pages that are off screen and calls getItem to
     * create a page again when it is needed.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<String> list = new ArrayList<String>();

        Fragment currentFragment;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            // The caller's list is kept by reference and not copied.
            this.list = list;
        }

        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }

        /**
         * Creates a new fragment each time and sets its path before the pager adds it.
         */
        @Override
        public Fragment getItem(int position) {
            GalleryFragment fragment = new GalleryFragment();
            fragment.setImagePath(list.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Called when a page becomes the primary one. Swiping to position 2 of 7 in album mode
         * sets mPosition to 2 and shows "3/7"; the cast means the adapter only ever expects
         * GalleryFragment pages. The call to super keeps the pager's own primary-item handling.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (GalleryFragment) object;

            if (TYPE_ALBUM.equals(mType)) {
                mPosition = position;
                mPtvPage.setText((mPosition + 1) + "/" + mTotal);
                mHeaderLayout.setDefaultTitle((mPosition + 1) + "/" + mTotal);
            } else if (TYPE_PHOTO.equals(mType)) {
                mPtvPage.setText("1/1");
                mHeaderLayout.setDefaultTitle("1/1");
            }

            super.setPrimaryItem(container, position, object);
        }
    }
}
