/*
 * Shows one zoomable page of the gallery: it loads imagePath through the Universal Image Loader
 * singleton and places the bitmap in a SubsamplingScaleImageView that can zoom from 1x to 5x, pan,
 * and quick-scale. The path arrives through setImagePath before the fragment is shown. It is also
 * saved under "gallery", so a fragment that the system recreates without calling the setter can
 * get its path back in onCreateView. Tapping the image finishes the host activity.
 */
package com.orange.scc.activity.common.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orange.android.libs.gallery.ImageSource;
import com.orange.android.libs.gallery.SubsamplingScaleImageView;
import com.orange.scc.R;
import com.orange.scc.listener.AnimateFirstDisplayListener;

/**
 * 图片加载
 */
public class GalleryFragment extends Fragment {
    private static final String BUNDLE_GALLERY = "gallery";
    /**
     * Zoom bounds applied to the image view: from its base scale up to five times larger.
     */
    private static final float SCALE_MAX = 5.0f;
    private static final float SCALE_MIN = 1.0f;

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_logo_gray)
            .showImageOnFail(R.drawable.ic_logo_gray)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .displayer(new RoundedBitmapDisplayer(0)) // 圆角半径为0
            .build(); // 创建配置过得DisplayImageOption对象


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.item_image_gallery, container, false);
        // Restores the saved path only when none was set, so a path given through setImagePath
        // takes precedence.
        if (savedInstanceState != null
                && imagePath == null
                && savedInstanceState.containsKey(BUNDLE_GALLERY)) {
            imagePath = savedInstanceState.getString(BUNDLE_GALLERY);
        }
        //如果imagePath有数据，那么加载图片的部分也需要执行。
        if (imagePath != null) {
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView
                    .findViewById(R.id.imageView);
            imageView.setZoomEnabled(true);
            imageView.setMaxScale(SCALE_MAX);
            imageView.setMinScale(SCALE_MIN);
            imageView.setPanEnabled(true);
            imageView.setQuickScaleEnabled(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 退出Activity
                    getActivity().finish();
                }
            });
            // The bitmap arrives asynchronously; the callback sets it on the image view captured
            // from this same layout.
            imageLoader.loadImage(imagePath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    imageView.setImage(ImageSource.cachedBitmap(loadedImage));
                }
            });
        }
        return rootView;
    }

    /**
     * Writes the path only while the fragment still has a view, so a page whose view was never
     * created saves nothing under the key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View rootView = getView();
        if (rootView != null) {
            outState.putString(BUNDLE_GALLERY, imagePath);
        }
    }
}
