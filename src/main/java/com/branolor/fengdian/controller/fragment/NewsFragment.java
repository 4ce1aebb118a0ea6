/*
 * Shows news channels as sliding tabs over a ViewPager of NewsListFragment pages, with a popup for
 * choosing and editing channels and a read-only search box whose hint lists hot keywords. Channels
 * are fetched through ElecApiClient and compared by id order with TypeCache. Cached pinned flags
 * and any guide-page picks are merged in, and the result is saved and split by isTop into topTypes
 * and otherTypes, the same list objects handed to ChannelPopupWindow. Selection is kept as the
 * txtBlue flag on channel items. refreshTabSelection, onClick and onChannelAction turn that flag
 * into the current tab and a rebuilt set of pages. initView must run before any load callback,
 * because the callbacks use tabLayout, channelPopup and pagerAdapter.
 */
package com.branolor.fengdian.controller.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BaseFragment;
import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.controller.activity.search.SearchActivity;
import com.branolor.fengdian.controller.fragment.list.NewsListFragment;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.GsonListResult;
import com.branolor.fengdian.model.bean.item.GetTypesItem;
import com.branolor.fengdian.model.bean.item.HotKey;
import com.branolor.fengdian.model.utils.common.LogUtils;
import com.branolor.fengdian.model.utils.common.OkUtils;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.util.ImageUtils;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.PrefsCache;
import com.branolor.fengdian.util.cache.TypeCache;
import com.branolor.fengdian.view.custom.ChannelPopupWindow;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Elec资讯Fragment -Tablayout
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener, OnTabSelectListener, ChannelPopupWindow.OnChannelActionListener {
    private static final String TAG = "NewsFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ViewPager viewPager;                  //ViewPager
    private ImageView plusImage;            //加号
    private SlidingTabLayout tabLayout;          //选项卡布局
    private EditText searchEdit;                  //搜索的Edittext
    private String[] typeIds;             //typeId的集合，从引导页保存的数据中读取
    private List<GetTypesItem> cachedTypes;  //频道数据集合
    private ArrayList<NewsListFragment> fragments;                     //viewpager-绑定的Fragment集合
    private ChannelPagerAdapter pagerAdapter;    //PagerAdapter
    private List<GetTypesItem> topTypes;   //置顶Types集合
    private List<GetTypesItem> otherTypes;  //禁用TYpes集合
    private ChannelPopupWindow channelPopup; //频道列表，Popwindow
    /**
     * True while the channel panel is closed; toggleChannelPanel flips it and uses it to pick the
     * opening or closing animation for the plus icon.
     */
    private boolean plusVisible = true;     //控制plus图标显示
    /**
     * Copied from channelPopup.isEditMode() when the panel closes; in edit mode the last top
     * channel is forced to be the selected one.
     */
    private boolean editMode = false; //标记进入编辑模式
    /**
     * Channels the current pages were built from; updateViewPagerTabs refills it from whichever
     * list it receives.
     */
    private List<GetTypesItem> displayTypes; //Slidingtabs中当前显示的顶部Tabs项目

    /**
     * Packs the two strings into the arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the comma-separated channel ids picked on the guide page, for example "3,5", which
        // splits to {"3","5"}.
        String ids = (String) PrefsCache.get("GUIDE_NEWS_TYPE_IDS", "guide_news_type_ids", "");
        if (!TextUtils.isEmpty(ids)) {
            typeIds = ids.split(",");
            // Writes an empty string back, so the guide picks are used only once. Later creations
            // see an empty value and leave typeIds null, and markTopTypes is then skipped.
            PrefsCache.put("GUIDE_NEWS_TYPE_IDS", "guide_news_type_ids", "");
            AppLog.print("okhttp_newsTypeId--->" + ids);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreateView--->" + TAG);
        // The layout is inflated and wired up here, but channel data is loaded later in
        // onViewCreated and onActivityCreated, after every view field is set.
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //请求热词
        requestHotKeys("news/GetSearchKeys");

        //加载频道数据
        loadChannels();
    }

    /**
     * initialize current page data ,init pager adapter, tabs ,etc.
     */
    private void initView(View view) {
        fragments = new ArrayList<>();
        cachedTypes = new ArrayList<>();
        topTypes = new ArrayList<>();
        otherTypes = new ArrayList<>();
        displayTypes = new ArrayList<>();

        //配置editext搜索框
        searchEdit = (EditText) findView(view, R.id.search_et);
        // A null key listener stops typing, so the field acts as a button: a tap goes to onClick,
        // which opens SearchActivity.
        searchEdit.setKeyListener(null);
        ImageUtils.setCompoundDrawable(searchEdit, R.mipmap.search_icon, 30, 30);
        searchEdit.setOnClickListener(this);
        //ViewPager
        viewPager = (ViewPager) findView(view, R.id.vp_news);
        // Child fragment manager, because the pages are nested inside this fragment.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);

        //SlidingTabLayout
        tabLayout = (SlidingTabLayout) findView(view, R.id.tl_news);
        plusImage = (ImageView) findView(view, R.id.plus_img);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(this);

        plusImage.setOnClickListener(this);

        //PopWindow
        channelPopup = new ChannelPopupWindow(getActivity(), topTypes, otherTypes);
        channelPopup.setOnChannelActionListener(this);
        channelPopup.setFocusable(false);
        channelPopup.setOutsideTouchable(false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag defaults to true when nothing is stored, so a fresh install fetches from the
        // network instead of reading the cache.
        boolean isShare = (boolean) PrefsCache.get("SplashActivity", "SplashActivity", true);
        if (isShare) {
            //Splash加载更新获取一次
            loadChannels();
        } else {
            //没动态更新过后，加载缓存
            List<GetTypesItem> data = TypeCache.getTypes();
            // An empty or missing cache falls through to a network load.
            if (data != null && data.size() != 0) {
                cachedTypes.clear();
                cachedTypes.addAll(data);
                //刷新置顶、分开的数据
                splitTopAndOther(cachedTypes);
                //刷新tab、选中的项目
                refreshTabSelection();
            } else {
                //意外，还是尝试加载一次吧
                loadChannels();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Finds the cached title of the channel with id 1002; if several match, the last one wins,
        // and tagTitle stays null when none matches.
        List<GetTypesItem> data = TypeCache.getTypes();
        String tagTitle = null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                GetTypesItem bean = data.get(i);
                tagTitle = bean.getId() == 1002 ? bean.getTitle() : tagTitle;
            }
        }
        // Copies that title onto the matching top channel and redraws the tabs, so a title changed
        // elsewhere shows when the fragment returns.
        for (GetTypesItem top : topTypes) {
            if (top.getId() == 1002) {
                top.setTitle(tagTitle);
                tabLayout.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 重新显示时，如果缓存中没有频道数据就重新加载
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again, and refetches only if the channel
        // cache is missing or empty.
        if (!hidden) {
            List<GetTypesItem> cache_data = TypeCache.getTypes();
            if (cache_data == null || cache_data.size() == 0) {
                loadChannels();
            }
        }
    }

    /**
     * 选择跳转
     */
    private void refreshTabSelection() {
        // Collects each top channel checked before a blue one is found. If it ends up as long as
        // the whole list, no channel was blue.
        List<GetTypesItem> checkBlueList = new ArrayList<>();

        if (channelPopup.getTopTypes() != null) {
            int checkBlueListLenght = channelPopup.getTopTypes().size();

            // The first blue item wins. For example, with top channels [A, B, C] and B blue, the
            // pages are rebuilt from topTypes and tab 1 is selected.
            for (int i = 0; i < checkBlueListLenght; i++) {
                if (channelPopup.getTopTypes().get(i).isTxtBlue()) {
                    updateViewPagerTabs(topTypes);
                    tabLayout.setCurrentTab(i);
                    tabLayout.notifyDataSetChanged();
                    break;
                }
                checkBlueList.add(channelPopup.getTopTypes().get(i));
            }

            //说明，没有蓝色格子
            if (checkBlueList.size() == checkBlueListLenght) {
                // With no blue item, the first top channel, if any, is marked blue and tab 0 is
                // selected.
                if (checkBlueListLenght > 0) {
                    channelPopup.getTopTypes().get(0).setTxtBlue(true);
                }
                channelPopup.adapter.notifyDataSetChanged();
                tabLayout.setCurrentTab(0);
                updateViewPagerTabs(topTypes);
                tabLayout.notifyDataSetChanged();
            }

        }
    }

    /**
     * 从网络加载频道数据，与缓存比较后刷新频道
     */
    private void loadChannels() {
        //无网络，直接提醒
        if (!OkUtils.checkNetState(getContext())) {
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
            return;
        }

        Subscription subscription = ElecApiClient.getElecNews()
                .onElecGetAllChannelResult()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<GsonListResult<GetTypesItem>, Boolean>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public Boolean call(GsonListResult<GetTypesItem> data) {
                        return OkUtils.isFragmentLive(getActivity(), NewsFragment.this);
                    }
                })
                .subscribe(new Action1<GsonListResult<GetTypesItem>>() {
                    @Override
                    public void call(GsonListResult<GetTypesItem> data) {
                        LogUtils.i(TAG, data.toString());
                        List<GetTypesItem> getAllChannelResultList = data.getData();
                        // When guide picks exist, they are applied to the fresh list first, so the
                        // pinned flags being compared already reflect them.
                        if (null != typeIds) {
                            markTopTypes(getAllChannelResultList);
                        }
                        //先比较下是否更新
                        //从缓存中取出cache对象，转化成List<GetTypesItem>类型
                        List<GetTypesItem> tempCache = TypeCache.getTypes();

                        //如果缓存是空数据，那么需要做一个设置数据操作
                        if (null == tempCache) {
                            tempCache = new ArrayList<>();
                        }
                        // Id lists in server and cache order; the comparison below is by position,
                        // not by set.
                        List<Integer> getALLList = new ArrayList<>();
                        List<Integer> getAllCacheList = new ArrayList<>();
                        for (int i = 0; i < getAllChannelResultList.size(); i++) {
                            getALLList.add(getAllChannelResultList.get(i).getId());
                        }
                        for (int i = 0; i < tempCache.size(); i++) {
                            getAllCacheList.add(tempCache.get(i).getId());
                        }
                        //自测 获取从网络中的List数据
                        ToastUtils.showList(getALLList);
                        //自测 获取从缓存中的List数据
                        ToastUtils.showList(getAllCacheList);

                        boolean update;

                        if (tempCache != null) {
                            // Equal length with the same id at every index means no update. For
                            // example, server [1,2,3] against cache [1,2,3] gives false, while
                            // cache [1,3,2] or [1,2] gives true.
                            if (getAllChannelResultList.size() == tempCache.size()) { //判断列表长度是否相同，
                                //如果相同，就需要判断每一个item的id值
                                update = false; //明确定义，默认为不更新
                                for (int i = 0; i < getALLList.size(); i++) {
                                    if (!getALLList.get(i).equals(getAllCacheList.get(i))) {
                                        update = true; //只要发现元素有更新，那么整体就更新
                                        break;
                                    }
                                }
                            } else {//如果不相同，就直接更新
                                update = true;
                            }
                        } else {
                            tempCache = new ArrayList<>();
                            update = true;
                        }

                        if (update) {
                            //保留缓存中已置顶的频道
                            for (int i = 0; i < tempCache.size(); i++) {
                                if (tempCache.get(i).getIsTop() == 1) {
                                    for (int j = 0; j < getAllChannelResultList.size(); j++) {
                                        //发现有相同的，就置顶
                                        if (getAllChannelResultList.get(j).getId() == tempCache.get(i).getId()) {
                                            getAllChannelResultList.get(j).setIsTop(1);
                                            break;
                                        }
                                    }
                                }
                            }
                            //有更新，保存、刷新频道
                            if (null != typeIds) {
                                markTopTypes(getAllChannelResultList);
                            }
                            // The merged list is saved before the split, so the next comparison
                            // sees these flags.
                            TypeCache.saveTypes(getAllChannelResultList);
                            splitTopAndOther(getAllChannelResultList);
                            refreshTabSelection();
                        } else {
                            //没有更新,把tempCache做为cachedTypes的初始化，然后刷新
                            cachedTypes.clear();
                            cachedTypes.addAll(tempCache);
                            //过滤分频道后的数据
                            splitTopAndOther(cachedTypes);
                            //刷新tab、选中的项目
                            refreshTabSelection();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.i(TAG, throwable.getMessage());
                    }
                });
        // Added to the base class's subscriptions collection so it is tracked together with the
        // fragment's other requests.
        subscriptions.add(subscription);
    }

    /**
     * 获取最新热词
     */
    private void requestHotKeys(String url) {
        // Uses the application context for the network check, so it does not depend on the
        // fragment being attached.
        if (!OkUtils.checkNetState(MyApplication.getInstance())) {
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
            return;
        }
        // Only this one endpoint string starts a request; any other url does nothing.
        if (TextUtils.equals(url, "news/GetSearchKeys")) {
            HashMap<String, String> params = ElecApiClient.buildElecHotKeywordsUrl(10);
            Subscription subscription = ElecApiClient.getElecNews()
                    .onElecHotKeywordsResult(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<GsonListResult<String>, Boolean>() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        public Boolean call(GsonListResult<String> data) {
                            // Checks only that the activity is live before the hint is set.
                            return OkUtils.isActivityLive(getActivity());
                        }
                    })
                    .subscribe(new Action1<GsonListResult<String>>() {
                        @Override
                        public void call(GsonListResult<String> data) {
                            LogUtils.i(TAG, data.toJson(String.class));
                            List<String> getHotKeysResultList = data.getData();
                            //用来拼接整合关键词的StringBuffer
                            StringBuffer stringBuffer = new StringBuffer();
                            // Joins the keywords with " | ", for example ["a","b","c"] becomes "a
                            // | b | c". An empty result gives an empty hint.
                            for (int i = 0; i < getHotKeysResultList.size(); i++) {
                                HotKey hotKey = new HotKey(getHotKeysResultList.get(i));
                                if (i != getHotKeysResultList.size() - 1) {
                                    stringBuffer.append(hotKey.getKey() + " | ");
                                } else { //最后一个不添加" | "
                                    stringBuffer.append(hotKey.getKey());
                                }
                            }
                            searchEdit.setHint(stringBuffer.toString());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogUtils.e(TAG, throwable.getMessage());
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * 根据typeIds标记需要置顶的频道
     *
     * @param appJumpTypes
     */
    private void markTopTypes(List<GetTypesItem> appJumpTypes) {
        // For each channel, the id is compared as text with every guide id. A match sets isTop to
        // 1. Reaching the last guide id without a match sets it to 0. For example, with typeIds
        // {"3","5"}, id 5 becomes 1 and id 7 becomes 0.
        for (int i = 0; i < appJumpTypes.size(); i++) {
            GetTypesItem item = appJumpTypes.get(i);
            if (item.getId() != 1001) {
                for (int n = 0; n < typeIds.length; n++) {
                    if (TextUtils.equals(typeIds[n], "" + item.getId())) {
                        item.setIsTop(1);
                        break;
                    } else if (n == typeIds.length - 1 && !TextUtils.equals(typeIds[n], "" + item.getId())) {
                        item.setIsTop(0);
                    }
                }
            } else {
                // Channel 1001 is always marked top, whatever the guide picks were.
                item.setIsTop(1);
            }
        }
    }

    /**
     * Fragment懒加载方法
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_et:
                //跳转到搜索界面
                SearchActivity.start(getContext(), R.string.news_frag_to_search, "");
                break;
            case R.id.plus_img:
                // With no top channels, the plus icon does nothing, which also keeps
                // syncPopupSelection from indexing an empty list.
                if (topTypes == null || topTypes.size() == 0) {

                } else {
                    // The animation toggles first; whether the popup is currently showing then
                    // decides between the opening and closing branches.
                    toggleChannelPanel();
                    if (!channelPopup.isShowing()) {
                        // Opening branch: the tabs are hidden while the popup covers them, and the
                        // popup's blue item is synced to the current page before it shows.
                        tabLayout.setVisibility(View.INVISIBLE);
                        pagerAdapter.notifyDataSetChanged();
                        tabLayout.notifyDataSetChanged();
                        //设置展开page显示箭头的位置
                        syncPopupSelection();
                        // On API 24 and later the popup is placed using window coordinates: x is 0
                        // and y is the icon's top plus its height, so it sits just below the icon.
                        // Older versions use a plain drop-down.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            int[] windLocation = new int[2];
                            // 获取在当前窗口内的绝对坐标
                            view.getLocationInWindow(windLocation);
                            channelPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, windLocation[1] + view.getHeight());
                        } else {
                            channelPopup.showAsDropDown(view);
                        }
                        break;
                    }
                    // Closing branch: the tabs are shown again and the current tab is chosen from
                    // the popup's blue flags.
                    tabLayout.setVisibility(View.VISIBLE);

                    if (channelPopup.getTopTypes() == null) {

                    } else {
                        List<GetTypesItem> checkBlueList = channelPopup.getTopTypes();
                        List<GetTypesItem> noBlueList = new ArrayList<>();
                        int checkBlueListLenght = checkBlueList.size();
                        editMode = channelPopup.isEditMode();
                        if (!editMode) {
                            for (int i = 0; i < checkBlueListLenght; i++) {
                                if (checkBlueList.get(i).isTxtBlue()) {
                                    tabLayout.setCurrentTab(i);
                                    updateViewPagerTabs(checkBlueList);
                                    tabLayout.notifyDataSetChanged();
                                    break;
                                }
                                noBlueList.add(checkBlueList.get(i));
                            }

                            //说明上方所有格子都不是蓝色
                            if (noBlueList.size() == checkBlueListLenght) {
                                // No blue item on close: the last top channel is marked blue and
                                // selected, unlike refreshTabSelection, which picks the first.
                                tabLayout.setCurrentTab(checkBlueListLenght - 1);
                                channelPopup.getTopTypes().get(checkBlueListLenght - 1).setTxtBlue(true);
                                channelPopup.adapter.notifyDataSetChanged();
                                updateViewPagerTabs(checkBlueList);
                                tabLayout.notifyDataSetChanged();
                            }
                        } else {
                            //说明进入编辑模式，跟其他情况相反，强行跳转到最后一个界面
                            for (int n = 0; n < checkBlueList.size(); n++) {
                                if (n == checkBlueList.size() - 1) {
                                    channelPopup.getTopTypes().get(n).setTxtBlue(true);
                                } else {
                                    channelPopup.getTopTypes().get(n).setTxtBlue(false);
                                }
                            }
                            channelPopup.adapter.notifyDataSetChanged();
                            updateViewPagerTabs(checkBlueList);
                            tabLayout.setCurrentTab(checkBlueListLenght - 1);
                            tabLayout.notifyDataSetChanged();
                        }
                    }
                    // Closes the popup only after the tab and pages have been set.
                    channelPopup.closePopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 频道页面的重要回调
     *
     * @param view
     * @param status
     * @param channelId
     * @param allChannels
     */
    @Override
    public void onChannelAction(View view, String status, int channelId, List<GetTypesItem> allChannels) {
        // The popup reports either a click on a channel ("typeId") or the end of the panel
        // ("finish"); any other status is ignored.
        switch (status) {
            case "typeId":  //点击条目跳转
                tabLayout.setVisibility(View.VISIBLE);
                int channelSize = allChannels.size();
                // Stays -1 if no channel in allChannels has the clicked id, and is passed to
                // setCurrentTab unchanged.
                int position = -1;
                for (int i = 0; i < channelSize; i++) {
                    // position becomes the list index of the channel with that id.
                    if (channelId == allChannels.get(i).getId()) {
                        // Exactly the clicked channel is marked blue, so the popup and the tab
                        // show the same selection.
                        allChannels.get(i).setTxtBlue(true);
                        position = i;
                    } else {
                        allChannels.get(i).setTxtBlue(false);
                    }
                }
                //需要同步这个顶部的typelist 与 viewpager中的typelist
                //刷新viewpager
                updateViewPagerTabs(allChannels);
                //选中当前位置
                tabLayout.setCurrentTab(position);
                //刷新tab
                tabLayout.notifyDataSetChanged();
                // Flips the plus-icon state before closing, so the next tap on the plus icon opens
                // the panel again.
                toggleChannelPanel();
                channelPopup.closePopup();
                break;
            case "finish":
                // Same close handling as the plus icon's closing branch, except that the blue
                // flags are read from, and the pages rebuilt from, allChannels.
                toggleChannelPanel();
                tabLayout.setVisibility(View.VISIBLE);
                if (channelPopup.getTopTypes() == null) {
                } else {
                    List<GetTypesItem> checkBlueList = channelPopup.getTopTypes();
                    int checkBlueListLenght = checkBlueList.size();


                    editMode = channelPopup.isEditMode();
                    if (editMode) {
                        for (int n = 0; n < checkBlueList.size(); n++) {
                            if (n == checkBlueListLenght - 1) {
                                channelPopup.getTopTypes().get(n).setTxtBlue(true);
                            } else {
                                channelPopup.getTopTypes().get(n).setTxtBlue(false);
                            }
                        }
                        channelPopup.adapter.notifyDataSetChanged();
                        updateViewPagerTabs(allChannels);
                        tabLayout.setCurrentTab(checkBlueListLenght - 1);
                        tabLayout.notifyDataSetChanged();
                    } else {
                        List<GetTypesItem> noBlueList = new ArrayList<>();
                        // The loop runs over as many entries as the popup's top list has but reads
                        // allChannels, so both lists are expected to line up index by index.
                        for (int i = 0; i < checkBlueListLenght; i++) {
                            if (allChannels.get(i).isTxtBlue()) {
                                tabLayout.setCurrentTab(i);
                                updateViewPagerTabs(allChannels);
                                tabLayout.notifyDataSetChanged();
                                break;
                            }
                            noBlueList.add(allChannels.get(i));
                        }
                        if (noBlueList.size() == checkBlueListLenght) {
                            tabLayout.setCurrentTab(checkBlueListLenght - 1);
                            channelPopup.getTopTypes().get(checkBlueListLenght - 1).setTxtBlue(true);
                            channelPopup.adapter.notifyDataSetChanged();
                            updateViewPagerTabs(allChannels);
                            tabLayout.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 频道列表开启/关闭的动画
     */
    public void toggleChannelPanel() {
        // Opening plays the "true" animation and then refreshes the list; closing refreshes first
        // and then plays the "false" animation.
        if (plusVisible) {
            Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.handle_tab_type_true);
            plusImage.startAnimation(showAnimation);
            channelPopup.refreshList();
            plusVisible = false;
        } else {
            channelPopup.refreshList();
            Animation dismissAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.handle_tab_type_false);
            plusImage.startAnimation(dismissAnimation);
            plusVisible = true;
        }
    }

    /**
     * 频道列表关闭，也是plus图标关闭的动画
     *
     * @param activity
     */
    public void resetPlusAnimation(MainActivity activity) {
        // Takes the activity as context and checks plusImage for null, so it can be called before
        // this fragment's view exists.
        Animation dismissAnimation = AnimationUtils.loadAnimation(activity, R.anim.handle_tab_type_false);
        if (plusImage != null) {
            plusImage.startAnimation(dismissAnimation);
        }
    }

    /**
     * 选中tab时关闭频道列表，并同步选中状态
     *
     * @param position
     */
    @Override
    public void onTabSelect(int position) {
        // Choosing a tab while the panel is open closes it and resets the plus icon, then marks
        // the popup's blue item to match the page.
        if (channelPopup.isShowing()) {
            channelPopup.closePopup();
            Animation dismissAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.handle_tab_type_false);
            plusImage.startAnimation(dismissAnimation);
        }
        syncPopupSelection();
    }

    /**
     * 同步当前内容
     */
    private void syncPopupSelection() {
        // Reads the id at the pager's current index in the popup's top list, then marks blue every
        // top channel with that id, so the list must be non-empty.
        int currentItem = viewPager.getCurrentItem();
        int topTypesId = channelPopup.getTopTypes().get(currentItem).getId();
        for (int i = 0; i < topTypes.size(); i++) {
            if (topTypes.get(i).getId() == topTypesId) {
                channelPopup.getTopTypes().get(i).setTxtBlue(true);
            } else {
                channelPopup.getTopTypes().get(i).setTxtBlue(false);
            }
        }
        channelPopup.refreshList();
    }

    @Override
    public void onTabReselect(int position) {
        // Tapping the selected tab again scrolls its list back to the top, and does nothing while
        // the list has no adapter, view or data.
        NewsListFragment fragment = fragments.get(position);
        // 列表未准备好时不滚动
        if (fragment.adapter == null || fragment.listView == null || fragment.adapter.getData() == null) {
            return;
        }
        fragment.listView.smoothScrollToPosition(0);
    }

    private class ChannelPagerAdapter extends FragmentPagerAdapter {

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null or empty fragments list gives zero pages, and then getPageTitle returns the
            // "空数据" placeholder.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read from topTypes by position, even when the pages were built from
            // another list.
            return fragments == null ? "空数据" : fragments.size() == 0 ? "空数据" : topTypes.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        //这段代码，需要带上刷新数据的功能，不然没办法动态刷新
        //当每次有创建的方法都执行这个
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call may return a fragment already attached under this position's tag
            // without calling getItem. setType then moves that fragment to the channel now at the
            // same index in topTypes.
            NewsListFragment newsListFragment = (NewsListFragment) super.instantiateItem(container, position);
            GetTypesItem bean = topTypes.get(position);
            newsListFragment.setType(bean.getId(), bean.getTitle());
            return newsListFragment;
        }

        //这段代码，是从父类提取出来，方便重写，重写之后，会按照新的位置重新绘制视图
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-create all pages, so a
            // rebuilt fragments list takes effect.
            return POSITION_NONE;//返回这个
        }
    }

    //刷新Viewpager数据，并且产生fragment
    private void updateViewPagerTabs(@Nullable List<GetTypesItem> allChannels) {
        // A null list changes nothing; otherwise the pages are replaced completely.
        if (allChannels != null) {
            displayTypes.clear();
            //获得了所有的tab数据，用来分出不同的fragment
            displayTypes.addAll(allChannels);
            //设置预加载的页数
            viewPager.setOffscreenPageLimit(allChannels.size());
            ArrayList<NewsListFragment> fragments = new ArrayList<>();
            for (int index = 0; index < displayTypes.size(); index++) {
                GetTypesItem getTypesItem = displayTypes.get(index);
                int type = getTypesItem.getId();
                String currentTitle = getTypesItem.getTitle();
                // Each page gets the channel id as a string and its title through newInstance.
                fragments.add(NewsListFragment.newInstance(String.valueOf(type), currentTitle));
                AppLog.log(TAG, "useTabData===>" + "GetTypesItem===>" + getTypesItem.getTitle() + getTypesItem.getId());
            }
            // The new list is assigned before notifying, because getCount and getItem read this
            // field.
            this.fragments = fragments;
            //刷新ViewPager
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据isTop 将 置顶、禁用的频道List分开保存
     *
     * @param cachedTypes
     */
    private void splitTopAndOther(@Nullable List<GetTypesItem> cachedTypes) {
        // Both lists are cleared and refilled in place so that other holders of these same objects
        // see the new contents. A null input leaves both empty.
        topTypes.clear();
        otherTypes.clear();
        if (cachedTypes != null) {
            for (GetTypesItem item : cachedTypes) {
                int isTop = item.getIsTop();
                // isTop 1 goes to topTypes and 0 to otherTypes; any other value is left out of
                // both.
                if (isTop == 1) {
                    topTypes.add(item);
                } else if (isTop == 0) {
                    otherTypes.add(item);
                }
            }
        }
    }
}
