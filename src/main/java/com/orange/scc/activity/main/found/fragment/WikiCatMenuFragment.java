/*
 * Shows the child categories of one wiki category as a tappable list under a header, and opens the
 * detail screen for a tapped child. The caller hands in a category through setItem, which retitles
 * the header, swaps the backing list for that category's children and rebuilds the list through
 * showMenus. The header and list view are looked up in initViews, so setItem only works after that
 * has run. A click passes the matching child to WikiCommActivity, and onResume refreshes any
 * adapter already built.
 */
package com.orange.scc.activity.main.found.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.found.WikiCommActivity;
import com.orange.scc.adapter.WikiListAdapter;
import com.orange.scc.entity.WikiCatItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WikiCatMenuFragment extends BaseFragment {

    // 视图+头部
    private HeaderNewLayout mHeaderLayout;
    // 栏目
    private ListView listView;
    // 当前分类
    private WikiCatItem item = new WikiCatItem();
    /**
     * Rows shown by the list view; click positions index into this same list, so it must stay the
     * list handed to the current adapter.
     */
    private List<WikiCatItem> list = new ArrayList<WikiCatItem>();
    private WikiListAdapter listAdapter;

    public WikiCatMenuFragment() {
    }

    public WikiCatMenuFragment(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the inherited mView before delegating to the base
        // implementation; the findViewById lookups in initViews expect views from this layout.
        mView = inflater.inflate(R.layout.fragment_wiki_menus, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.fragment_wiki_menus_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.DEFAULT_TITLE);
        mHeaderLayout.setDefaultTitle("水产百科");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
        listView = (ListView) super.findViewById(R.id.fragment_wiki_menus_list);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into list because showMenus always hands that same list
            // to the adapter it installs.
            WikiCatItem cat = list.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("menu", cat);
            startActivity(WikiCommActivity.class, bundle);
        }
    }

    public void showMenus() {
        // A new adapter and click listener are built on every call, so a changed list is fully
        // rebound rather than patched.
        listAdapter = new WikiListAdapter(getActivity());
        listAdapter.setList(list);
        listAdapter.notifyDataSetChanged();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new OnItemClickListenerImpl());
        // An empty list hides the list view entirely with GONE instead of showing an empty area.
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // listAdapter stays null until showMenus has run once, so this check skips the refresh
        // when no menu has been shown yet.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public WikiCatItem getItem() {
        return item;
    }

    /**
     * The item is stored even when it is null or has no children, but only a non-null item with a
     * non-empty child list retitles the header and redraws the list. This relies on mHeaderLayout,
     * which is assigned only in initViews.
     */
    public void setItem(WikiCatItem item) {
        this.item = item;
        if (item != null && StringUtil.isNotEmptyList(item.getChildren())) {
            mHeaderLayout.setDefaultTitle(item.getName());
            list = item.getChildren();
            showMenus();
        }
    }
}
