/*
 * End-to-end Robolectric tests of the shop features reached from the found tab: applying for a
 * shop, asking for an urgent review and reapplying after a rejection, managing one's own shop and
 * its goods, listing nearby shops with distances and a map, and viewing a shop's details. Each
 * test logs in by phone number and launches a screen. It reads the intent that screen starts with
 * nextStarted, then launches the target activity with that intent's extras, so screens are chained
 * step by step in the test. Server-backed loads finish asynchronously, so their results are
 * awaited with waitFor. The private helpers wrap the recurring steps: opening the shop entry,
 * waiting for the photo grids, and returning to a paused screen.
 */
package com.orange.scc.activity.main.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.entity.GoodsEntity;
import com.orange.scc.entity.LocationEntity;
import com.orange.scc.entity.ShoperEntity;
import com.orange.stub.server.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Collections;

public class ShopJobTest extends JobTestBase {

    /** The found tab's shop entry, opened as the logged-in user: the screen it starts. */
    private static Intent openMyShopEntry() {
        // Starting intents are cleared after the launch, so that the intent returned below is the
        // one this click started.
        FoundNavActivity found = launch(FoundNavActivity.class, null);
        nextStartedClear();
        click(found, R.id.found_add_shop_ll);
        // The intent is returned rather than launched, because its target depends on the account.
        // A user without a shop, or with a shop under review or rejected, gets AddShopActivity,
        // while an approved shop owner gets MyShopActivity.
        return nextStarted();
    }

    /** Waits until a shop form has fetched its storefront and certificate photo. */
    private static void photosLoaded(Activity form) {
        // Both grids must reach exactly one loaded photo. A form opened on an existing shop shows
        // its saved storefront and certificate pictures this way before it is committed.
        photosLoaded(form, R.id.add_shop_face_mgd_pics, 1);
        photosLoaded(form, R.id.add_shop_code_mgd_pics, 1);
    }

    /**
     * The screen is paused and then resumed through the instrumentation, as when a started screen
     * returns. The goods tests rely on this to make the shop screen reload its list.
     */
    private static void comeBackTo(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    @Test
    public void openAShopWithItsLocationAndPhotosThenTheFoundTabShowsItUnderReview() {
        // The device is placed here before the form opens, so the map picker later shows these
        // coordinates, longitude first.
        locateAt(31.01, 119.91, null);
        logIn("13800000007");
        assertEquals(AddShopActivity.class.getName(), openMyShopEntry().getComponent().getClassName());
        AddShopActivity form = launch(AddShopActivity.class, null);
        // Each commit reports only the first missing field. The sequence of prompts below
        // therefore shows the validation order: name, phone, address, storefront photos,
        // certificate photos.
        commitSays(form, "请输入店铺名称");
        type(form, R.id.add_shop_name_et, "小渔渔需店");
        commitSays(form, "请输入联系电话");
        type(form, R.id.add_shop_phone_et, "0572-6000007");
        commitSays(form, "请输入店铺地址");
        type(form, R.id.add_shop_address_et, "长兴县雉城镇渔港路1号");
        commitSays(form, "请至少添加1张门头照片");
        pickPhotos(form, R.id.add_shop_face_mgd_pics, 1);
        commitSays(form, "请至少添加1张证件照片");
        // a picture the camera left no file for is dropped
        takePicture(form, R.id.add_shop_code_mgd_pics, 10000);
        // The certificate grid still counts zero photos after the capture.
        photosLoaded(form, R.id.add_shop_code_mgd_pics, 0);
        // a photo popup cancelled on one grid leaves nothing for the other
        GridView faces = form.findViewById(R.id.add_shop_face_mgd_pics);
        faces.performItemClick(null, 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_cancel).performClick();
        pickPhotos(form, R.id.add_shop_code_mgd_pics, 1);
        photosLoaded(form, R.id.add_shop_code_mgd_pics, 1);

        click(form, R.id.add_shop_location);
        // The pick intent is kept so that answer can deliver the map's result to the form as the
        // reply to this request.
        Intent pick = nextStarted();
        MapPointActivity map = launch(MapPointActivity.class, pick.getExtras());
        // The tip shows the located point, 119.91 east and 31.01 north, as set by locateAt above.
        assertEquals("经度：119.91  纬度：31.01", text(map, R.id.map_tip));
        type(map, R.id.map_address_tv, "雉城镇渔港路");
        click(map, R.id.newheaderbar_rightBtn);
        // The form's location text shows the typed address only after the map's result has been
        // handed back.
        answer(form, pick, map);
        assertEquals("雉城镇渔港路", text(form, R.id.add_shop_location_tv));
        commitAndClose(form, "提交店铺申请成功");

        // After a successful application the entry intent carries the saved shop under "shop". It
        // is in state "1", with the picked address as location and the located latitude stored as
        // the string "31.01".
        Intent again = openMyShopEntry();
        ShoperEntity mine = (ShoperEntity) again.getSerializableExtra("shop");
        assertEquals("1", mine.getState());
        assertEquals("雉城镇渔港路", mine.getLocation());
        assertEquals("31.01", mine.getLat());
        // The photos are stored as uploaded http URLs, and the storefront and certificate fields
        // hold different values.
        assertTrue(mine.getFaceImgs().startsWith("http://") && !mine.getFaceImgs().equals(mine.getVerifyImgs()));
        AddShopActivity pending = launch(AddShopActivity.class, again.getExtras());
        assertEquals("审核中，请耐心等待", text(pending, R.id.add_expert_state_tv));
    }

    @Test
    public void askForAnUrgentShopReviewAndReapplyAfterARejection() {
        // This user's shop is waiting for review, so the header button offers an urgent review and
        // committing sends that request.
        logIn("13800000003");
        AddShopActivity pending = launch(AddShopActivity.class, openMyShopEntry().getExtras());
        assertEquals("申请加急", text(pending, R.id.newheaderbar_rightBtn));
        commitAndClose(pending, "提交店铺申请加急成功");

        // This user's shop was rejected. The form shows the rejection reason and offers to
        // reapply, and the saved photos are awaited before the commit.
        logIn("13800000004");
        AddShopActivity rejected = launch(AddShopActivity.class, openMyShopEntry().getExtras());
        assertEquals("审核拒绝：营业执照照片不清晰，请重新上传", text(rejected, R.id.add_expert_state_tv));
        assertEquals("重新申请", text(rejected, R.id.newheaderbar_rightBtn));
        photosLoaded(rejected);
        commitAndClose(rejected, "重新提交店铺申请成功");
        // The found tab's state label is filled in after an asynchronous load, hence the waitFor.
        TextView state = launch(FoundNavActivity.class, null).findViewById(R.id.found_add_shop_state_tv);
        waitFor(() -> "审核中".equals(state.getText().toString()));
    }

    @Test
    public void myShopListsItsGoodsAddsAndEditsGoodsAndEditsTheShop() {
        logIn("13800000006");
        TextView entry = launch(FoundNavActivity.class, null).findViewById(R.id.found_add_shop_tv);
        // An approved owner sees the "my shop" label on the entry, and the entry starts
        // MyShopActivity.
        waitFor(() -> "我的渔需店".equals(entry.getText().toString()));
        Intent started = openMyShopEntry();
        assertEquals(MyShopActivity.class.getName(), started.getComponent().getClassName());
        MyShopActivity shop = launch(MyShopActivity.class, started.getExtras());
        assertEquals("德胜饲料渔具店", text(shop, R.id.shop_my_name_tv));
        ListView goods = shop.findViewById(R.id.shop_my_goods_listView);
        // The adapter is only set once the goods arrive, so the null check keeps the wait from
        // throwing. The shop starts with two goods.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);

        click(shop, R.id.shop_my_good_add_ll);
        AddGoodsActivity add = open(AddGoodsActivity.class);
        commitSays(add, "请输入商品名称");
        type(add, R.id.add_goods_name_et, "颗粒饲料");
        type(add, R.id.add_goods_category_et, "饲料");
        // As in the shop form, a capture with no file adds nothing to the grid.
        takePicture(add, R.id.add_goods_mgd_pics, 10000);
        photosLoaded(add, R.id.add_goods_mgd_pics, 0);
        // a picture that fails to upload says so
        goOffline();
        takePicture(add, R.id.add_goods_mgd_pics, 0);
        waitFor(() -> "服务器错误,请稍后再试".equals(toastText()));
        // The server is restarted so that the following pick uploads successfully.
        StubServer.start();
        pickPhotos(add, R.id.add_goods_mgd_pics, 1);
        commitAndClose(add, "添加商品成功");
        comeBackTo(shop);
        // After the return the list reloads with three goods. The newly added one comes first, at
        // position 0.
        waitFor(() -> goods.getAdapter().getCount() == 3);
        GoodsEntity added = (GoodsEntity) goods.getAdapter().getItem(0);
        assertEquals("颗粒饲料", added.getName());
        assertTrue(added.getPics().startsWith("http://"));

        // a row's edit button opens it for editing
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.item_good_edit_ll).performClick();
        AddGoodsActivity edit = open(AddGoodsActivity.class);
        assertEquals("修改商品信息", text(edit, R.id.newheaderbar__title));
        type(edit, R.id.add_goods_effect_et, "蛋白质30%");
        // Editing reports the same success text as adding. The count stays at 3 below, so an edit
        // replaces the row rather than adding one.
        commitAndClose(edit, "添加商品成功");
        comeBackTo(shop);
        waitFor(() -> "蛋白质30%".equals(((GoodsEntity) goods.getAdapter().getItem(0)).getEffect()));
        assertEquals(3, goods.getAdapter().getCount());

        // The shop form is started for a result. The shop screen's name is updated from that
        // result, which answer delivers, not from a reload.
        click(shop, R.id.shop_my_info_edit_ll);
        Intent editShop = nextStarted();
        AddShopActivity form = launch(AddShopActivity.class, editShop.getExtras());
        assertEquals("修改店铺信息", text(form, R.id.newheaderbar__title));
        photosLoaded(form);
        type(form, R.id.add_shop_name_et, "德胜渔需店");
        commitAndClose(form, "修改店铺资料成功");
        answer(shop, editShop, form);
        assertEquals("德胜渔需店", text(shop, R.id.shop_my_name_tv));
    }

    @Test
    public void nearbyShopsComeNearestFirstWithTheirDistanceAndShowOnTheMap() {
        // Distances are measured from this point. The nearest shop comes first at 778.4 metres,
        // shown in metres to one decimal, and the next at 19.05 kilometres, shown in kilometres to
        // two decimals.
        locateAt(30.90, 120.088, null);
        logIn("13800000001");
        click(launch(FoundNavActivity.class, null), R.id.found_search_shop_ll);
        ShopListActivity shops = open(ShopListActivity.class);
        ListView list = shops.findViewById(R.id.expert_list_lv);
        waitFor(() -> list.getAdapter() != null);
        // row 0 is the list's header
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("建国渔药店", text(first, R.id.item_shoper_name_tv));
        assertEquals("距离778.4米", text(first, R.id.item_shoper_location_tv));
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("距离19.05千米", text(second, R.id.item_shoper_location_tv));

        // The tip row opens the map of all shops. The map loads the bundled mark.html page and
        // presets the nearest shop's name.
        click(shops, R.id.expert_list_tip_ll);
        OverlayPointActivity map = open(OverlayPointActivity.class);
        WebView page = map.findViewById(R.id.map_points_webview);
        assertEquals("file:///android_asset/map/mark.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("建国渔药店", text(map, R.id.overlay_point_name_tv));
        // the page lists the points it is given and hands the chosen one back through the bridge
        assertTrue(asset("map/mark.html").contains("Maps.getLocationData()"));
        // getLocationData is the string the page reads through its Maps bridge, and it lists every
        // shop, not only the first.
        assertTrue(map.getLocationData().contains("德胜饲料渔具店"));
        // The page hands back a chosen point as fields separated by semicolons: id, picture, name,
        // address, latitude, longitude. Here the picture field is empty.
        map.setLocationData("2;;德胜饲料渔具店;菱湖镇北街;30.742;120.165");
        assertEquals("菱湖镇北街", text(map, R.id.overlay_point_address_tv));
        click(map, R.id.overlay_point_shop_info_ll);
        // The info row starts the shop detail with a ShoperEntity whose id is the first field of
        // the chosen point.
        ShoperEntity chosen = (ShoperEntity) nextStarted().getSerializableExtra("shop");
        assertEquals("2", chosen.getId());
    }

    @Test
    public void aMapOfOnlyMyPlaceShowsTheShopChosenOnIt() {
        // The only point is the user's own place, marked local, and the shop list is empty. The
        // shop info panel stays hidden until a shop is chosen.
        LocationEntity here = new LocationEntity();
        here.setId("");
        here.setName("当前位置");
        here.setStatus("local");
        Bundle extras = new Bundle();
        extras.putString("points", new Gson().toJson(Collections.singletonList(here)));
        extras.putString("shops", "[]");
        OverlayPointActivity map = launch(OverlayPointActivity.class, extras);
        View info = map.findViewById(R.id.overlay_point_shop_info_ll);
        assertEquals(View.GONE, info.getVisibility());
        // A choice without a picture field shows the panel but hides the picture, while the later
        // choice with a URL shows it.
        map.setLocationData("3;;海生水产服务部;;30.8;120.1");
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.overlay_point_pic_img).getVisibility());
        map.setLocationData("2;http://www.aquafarm.example/orange/images/shop2.png;德胜饲料渔具店;菱湖镇北街;30.742;120.165");
        assertEquals(View.VISIBLE, map.findViewById(R.id.overlay_point_pic_img).getVisibility());
        assertEquals("德胜饲料渔具店", text(map, R.id.overlay_point_name_tv));
    }

    @Test
    public void aShopsDetailShowsItsGoodsAndOpensOne() {
        logIn("13800000001");
        ShopListActivity shops = launch(ShopListActivity.class, null);
        ListView list = shops.findViewById(R.id.expert_list_lv);
        waitFor(() -> list.getAdapter() != null);
        // Position 1 is the first shop, after the header row.
        list.performItemClick(null, 1, 1);
        ShopDetailActivity detail = open(ShopDetailActivity.class);
        // with no location known, the newest approved shop comes first
        assertEquals("德胜饲料渔具店", text(detail, R.id.shop_detail_info_name_tv));
        GridView goods = detail.findViewById(R.id.shop_detail_goods_gv);
        waitFor(() -> goods.getAdapter() != null);
        assertEquals(2, goods.getAdapter().getCount());

        // The call row starts ACTION_CALL with a tel: URI of the shop's phone number.
        click(detail, R.id.shop_detail_info_call_ll);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().startsWith("tel:0572-"));

        GoodsEntity first = (GoodsEntity) goods.getAdapter().getItem(0);
        // Tapping the first grid item opens the goods detail with that item's name and use method.
        goods.performItemClick(null, 0, 0);
        GoodsDetailActivity good = open(GoodsDetailActivity.class);
        assertEquals(first.getName(), text(good, R.id.good_detail_name_tv));
        assertEquals(first.getUseMethod(), text(good, R.id.good_detail_method_tv));
    }

    @Test
    public void aShopWithoutGoodsOrPhoneSaysSoAndOffersNoCall() {
        // The shop is built here with only an id and a name. With no phone the call row is hidden,
        // and the no-goods tip appears once the shop's goods come back empty.
        ShoperEntity s = new ShoperEntity();
        s.setId("3");
        s.setShopName("海生水产服务部");
        Bundle extras = new Bundle();
        extras.putSerializable("shop", s);
        ShopDetailActivity detail = launch(ShopDetailActivity.class, extras);
        TextView tip = detail.findViewById(R.id.shop_detail_goods_tip);
        waitFor(() -> tip.getText().toString().equals("店家比较懒，什么商品也没添加~"));
        assertEquals(View.GONE, detail.findViewById(R.id.shop_detail_info_call_ll).getVisibility());
    }

    /**
     * Reads an app asset as UTF-8 text. An IOException becomes an AssertionError, so the test
     * fails instead of erroring.
     */
    private static String asset(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
