/*
 * Sets up the image loader with its default configuration and starts the location client once at
 * startup. The listener copies each reported position, as numbers and as strings, and the address
 * parts into public fields. Screens read those fields through getInstance().
 */
package com.orange.android.base;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and keeps the last location the location client
 * reported, which many requests send.
 */
public class BaseApplication extends BasePushApplication {

    // 定位结果
    public String lat;
    /**
     * Null until the first location report; it is set together with lat and the numeric fields in
     * MyLocationListener.
     */
    public String lng;
    public String addressStr;

    // 引用
    public static BaseApplication getInstance() {
        // The cast holds as long as the running application is this class.
        return (BaseApplication) BasePushApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any ImageLoader display call, which is why it happens in the
        // application's onCreate.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initLocation();
    }

    private void initLocation() {
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Positions are reported in the bd09ll coordinate system, so lat and lng are in it too.
        option.setCoorType("bd09ll");
        // 只定位一次; requestLocation() asks again
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // lat and lng come from the same doubles as mLatitude and mLongitude, so the text and
            // number forms always agree.
            lat = String.valueOf(mLatitude);
            lng = String.valueOf(mLongitude);
            addressStr = location.getAddrStr();
            provinceStr = location.getProvince();
            cityStr = location.getCity();
            districtStr = location.getDistrict();
        }
    }

}
