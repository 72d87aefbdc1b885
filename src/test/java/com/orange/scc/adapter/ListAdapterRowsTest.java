/*
 * Checks that the app's list adapters rebind a row completely. Each test feeds an adapter one-item
 * lists in turn through rebind, which calls setList, then notifyDataSetChanged, then getView for
 * position 0, handing back the previous row each time. It then asserts that the last row shows
 * what the last item has: visible views, texts and default pictures. item builds the entities from
 * compact JSON with Gson, and visible, shows and the inherited text do the checks. The inherited
 * waitFor is given a condition that holds once a picture from the stub server has replaced the
 * default.
 */
package com.orange.scc.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.entity.AnswerEntity;
import com.orange.scc.entity.CommentEntity;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.entity.GoodsEntity;
import com.orange.scc.entity.MedEntity;
import com.orange.scc.entity.QuestionEntity;
import com.orange.scc.entity.ShoperEntity;
import com.orange.scc.entity.WikiComEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The list adapters keep a row per position (or take the list's recycled row): after setList
 * puts an item with a value where an item without it was, the row shows the value.
 */
public class ListAdapterRowsTest extends JobTestBase {

    /** A seeded picture that the stub server serves. */
    private static final String PIC = "http://www.aquafarm.example/orange/images/shop1.png";

    @Test
    public void qaRowsShowWhatTheNewItemHas() {
        AnswerListAdapter answers = new AnswerListAdapter(app());
        // The third item comes after rows bound for items without role, time, address or pictures,
        // so each of those views must be visible again.
        View answer = rebind(answers, answers::setList,
                item("{'answer':'张渔民','message':'草鱼烂鳃怎么治？','isAnswer':false}", AnswerEntity.class),
                item("{'answer':'李建国','message':'先泼洒聚维酮碘','isAnswer':true}", AnswerEntity.class),
                item("{'answer':'李建国','message':'先泼洒聚维酮碘','isAnswer':true,'roleCode':'1','createTime':'2025-06-05 09:00:00',"
                        + "'address':'浙江省湖州市吴兴区','pics':'" + PIC + "','picNum':1}", AnswerEntity.class));
        // None of the JSON carries an agree count, so the label is expected to read 0.
        assertEquals("赞同(0)", text(answer, R.id.item_answer_tv_agree_num));
        visible(answer, R.id.item_answer_tv_user_role, R.id.item_answer_v_split, R.id.item_answer_tv_time,
                R.id.item_answer_ll_location, R.id.item_answer_ll_pics);

        CommentListAdapter comments = new CommentListAdapter(app());
        View comment = rebind(comments, comments::setList,
                item("{'account':'张渔民','comment':'今年苗价也涨了不少'}", CommentEntity.class),
                item("{'account':'李建国','comment':'注意消毒','expertids':'1','createDate':'2025-06-01 09:00:00'}", CommentEntity.class));
        // The test expects a set expertids to make the role label read 专家.
        assertEquals("专家", text(comment, R.id.item_comment_tv_user_role));
        visible(comment, R.id.item_comment_tv_user_role, R.id.item_comment_v_split, R.id.item_comment_tv_time);

        QuestionListAdapter questions = new QuestionListAdapter(app());
        View question = rebind(questions, questions::setList,
                item("{'title':'鲈鱼不吃食','asker':'张渔民'}", QuestionEntity.class),
                item("{'title':'草鱼烂鳃怎么治？','asker':'张渔民','descs':'鳃丝发白腐烂','roleCode':'3'}", QuestionEntity.class));
        visible(question, R.id.item_qa_tv_desc, R.id.item_qa_tv_user_role, R.id.item_qa_v_split);
    }

    @Test
    public void foundRowsShowWhatTheNewItemHas() {
        ExpertListAdapter experts = new ExpertListAdapter(app());
        View expert = rebind(experts, experts::setList,
                item("{'account':'王技术','areas':'浙江省,江苏省,上海市'}", ExpertEntity.class),
                item("{'account':'赵水产'}", ExpertEntity.class),
                item("{'account':'李建国','category':'病害防治专家','applyDate':'2025-03-02 10:00:00','areas':'浙江省',"
                        + "'domains':'草鱼;鲈鱼','address':'湖州市吴兴区二环东路'}", ExpertEntity.class));
        // Each of these views was bound first for items that lacked the value, the second item
        // having no category, time, areas, domains or address.
        visible(expert, R.id.item_expert_category_tv, R.id.item_expert_v_split, R.id.item_expert_time_tv,
                R.id.item_expert_areas_ll, R.id.item_expert_domains_ll, R.id.item_expert_address_ll);
        // The first item listed three comma-separated areas and the last lists one, so
        // item_expert_areas1_tv must not stay shown.
        assertEquals(View.GONE, expert.findViewById(R.id.item_expert_areas1_tv).getVisibility());

        ShoperListAdapter shops = new ShoperListAdapter(app());
        View shop = rebind(shops, shops::setList, item("{'shopName':'建国渔药店','imgs':['" + PIC + "']}", ShoperEntity.class));
        ImageView pic = shop.findViewById(R.id.item_shoper_pic_img);
        // Waiting until the served picture replaces the default means the later default check
        // proves a reset, not a load that never happened.
        waitFor(() -> !shows(pic, R.drawable.ic_shop_default));
        // rebind starts again with a null convertView, yet pic from the earlier row is checked
        // below; the test counts on the adapter keeping one row per position.
        shop = rebind(shops, shops::setList,
                item("{'shopName':'湖州渔需店'}", ShoperEntity.class),
                item("{'shopName':'南浔饲料店','address':'湖州市南浔区','distance':'1534'}", ShoperEntity.class));
        // 1534 metres is 1.534 km, shown to two places as 1.53.
        assertEquals("距离1.53千米", text(shop, R.id.item_shoper_location_tv));
        visible(shop, R.id.item_shoper_address_tv, R.id.item_shoper_location_tv, R.id.item_shoper_lbs_img);
        assertTrue(shows(pic, R.drawable.ic_shop_default));

        GoodsListAdapter goods = new GoodsListAdapter(app());
        View good = rebind(goods, goods::setList,
                item("{'name':'生石灰'}", GoodsEntity.class),
                item("{'name':'聚维酮碘溶液','category':'消毒剂','effect':'杀灭细菌、病毒'}", GoodsEntity.class));
        visible(good, R.id.item_good_cate_tv, R.id.item_good_effect_tv);

        ShopGoodsListAdapter shopGoods = new ShopGoodsListAdapter(app());
        View shopGood = rebind(shopGoods, shopGoods::setList, item("{'name':'聚维酮碘溶液','imgs':['" + PIC + "']}", GoodsEntity.class));
        ImageView goodPic = shopGood.findViewById(R.id.item_shop_good_img);
        waitFor(() -> !shows(goodPic, R.drawable.ic_logo_gray));
        // The returned row is dropped and shopGood is checked instead, again relying on the kept
        // row for position 0; an empty name must give empty text and the default logo.
        rebind(shopGoods, shopGoods::setList, item("{'name':''}", GoodsEntity.class));
        assertEquals("", text(shopGood, R.id.item_shop_good_tv));
        assertTrue(shows(goodPic, R.drawable.ic_logo_gray));

        WikiCommListAdapter wikis = new WikiCommListAdapter(app());
        View wiki = rebind(wikis, wikis::setList,
                item("{'title':'草鱼的生活习性'}", WikiComEntity.class),
                item("{'title':'细菌性肠炎病','publishTime':'2025-04-01 10:00:00'}", WikiComEntity.class));
        visible(wiki, R.id.item_wiki_comm_tv_time);
    }

    @Test
    public void aRecycledMedicineRowShowsTheNewContent() {
        MedsListAdapter meds = new MedsListAdapter(app());
        View med = rebind(meds, meds::setList,
                item("{'id':'1','content':'聚维酮碘溶液全池泼洒'}", MedEntity.class),
                item("{'id':'2'}", MedEntity.class));
        // The first item's content must not linger once an item without content is shown.
        assertEquals("", text(med, R.id.item_med_content_tv));
    }

    /**
     * Shows each item in turn at position 0, as a refreshed list does (a new list through
     * setList, the row shown before handed back as the recycled view), and returns the last row.
     */
    @SafeVarargs
    private static <T> View rebind(BaseAdapter adapter, Consumer<List<T>> setList, T... items) {
        // getView gets a real ListView as the parent that rows are created for.
        ListView parent = new ListView(app());
        View row = null;
        for (T item : items) {
            // The item is wrapped in an ArrayList because Arrays.asList gives a fixed-size list.
            setList.accept(new ArrayList<>(Arrays.asList(item)));
            adapter.notifyDataSetChanged();
            // Position 0 every time, with the row from the previous step passed as convertView.
            row = adapter.getView(0, row, parent);
        }
        return row;
    }

    /** An entity as Gson reads it from the stub server's JSON (single quotes for brevity). */
    private static <T> T item(String json, Class<T> type) {
        // Gson's fromJson reads leniently, which is what lets the single-quoted JSON parse; fields
        // absent from the JSON are not set.
        return new Gson().fromJson(json, type);
    }

    private static void visible(View row, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the failure message, so a failed check names the
            // view.
            assertEquals(app().getResources().getResourceEntryName(id), View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean shows(ImageView view, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so identity tells whether
        // the default resource is what the view shows; the view must already hold a drawable.
        return view.getDrawable().getConstantState() == app().getDrawable(drawable).getConstantState();
    }
}
