/*
 * Builds the "mine" page as a two-column grid menu whose items open other screens, with logins
 * required only for comments and notices. Tapping the portrait opens a dialog that hands the
 * choice to the shared PhotoClickHandler together with the TakePhoto instance. The chosen image
 * comes back through takeSuccess, which uploads its compressed path. A successful upload is parsed
 * into UpLoadBean, the new head image is saved in UserDataStore, and the adapter is updated on the
 * UI thread.
 */
package com.branolor.fengdian.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.R;
import com.branolor.fengdian.base.photo.BaseTakePhotoFragment;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.controller.activity.mine.CommnentActivity;
import com.branolor.fengdian.controller.activity.mine.FollowsActivity;
import com.branolor.fengdian.controller.activity.mine.HistoryActivity;
import com.branolor.fengdian.controller.activity.mine.LoginActivity;
import com.branolor.fengdian.controller.activity.mine.MediaPageActivity;
import com.branolor.fengdian.controller.activity.mine.MessAgeNoticeActivity;
import com.branolor.fengdian.model.bean.item.UpLoadBean;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.FileUploader;
import com.branolor.fengdian.util.data.UserDataStore;
import com.branolor.fengdian.util.helper.MarketUtils;
import com.branolor.fengdian.util.helper.PhotoClickHandler;
import com.branolor.fengdian.view.adapter.main.list.MineAdapter;
import com.branolor.fengdian.view.custom.PhotoChooseDialog;

import java.io.File;
import java.util.ArrayList;

/*
* 我的频道Fragment
* */
public class MineFragment extends BaseTakePhotoFragment implements TakePhoto.TakeResultListener, InvokeListener {

    private static final String TAG = "MineFragment";

    private PhotoClickHandler clickHandler;
    private RecyclerView recyclerView;
    private MineAdapter adapter;
    private PhotoChooseDialog photoDialog;

    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    /**
     * Holds the compressed path of the most recent photo taken or picked; it is the file that gets
     * uploaded.
     */
    private String imagePath;

    @NonNull
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(view);
        initListeners();
        return view;
    }

    /*
    * 初始化视图
    * */
    private void initViews(View view) {
        clickHandler = PhotoClickHandler.getInstance();
        recyclerView = (RecyclerView) findView(view,R.id.elec_fragment_mine_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // In the two-column grid, positions 0 and 3 to 9 span the full width, while positions
            // 1, 2 and 10 onward take one column each. So items 1 and 2 share a row. The single |
            // operators evaluate every comparison, but the result is the same as with ||.
            @Override
            public int getSpanSize(int position) {
                // 这些位置的条目占满一整行
                boolean isFullLine = position == 0 | position == 3 | position == 4 | position == 5 | position == 6 | position ==7 | position == 8 | position == 9;
                return isFullLine ? 2 : 1;
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MineAdapter.GridDivider());

        adapter = new MineAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /*
    * 初始化事件
    * */

    private void initListeners() {
        //初始化相片选择框
        photoDialog = new PhotoChooseDialog(getActivity(), new PhotoChooseDialog.OnChooseListener() {
            // Taking and picking a photo both pass the clicked view to the same handler, along
            // with the TakePhoto instance, and then close the dialog. The outcome arrives later in
            // takeSuccess, takeFail or takeCancel.
            @Override
            public void onTakePhoto(View view) {
                clickHandler.onClick(view, getTakePhoto());
                photoDialog.dismiss();
            }

            @Override
            public void onPickPhoto(View view) {
                clickHandler.onClick(view, getTakePhoto());
                photoDialog.dismiss();
            }

            @Override
            public void onCancel(View view) {
                photoDialog.dismiss();
            }
        });
        adapter.setOnItemClickListener(new MineAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int resId) {
                // Only the media-detail item is handled by resource id; all other items reach the
                // tag-based overload below.
                switch (resId) {
                    case R.string.go_media_detial:
                        Intent intent = new Intent(getActivity(),MediaPageActivity.class);
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onClick(View view, @NonNull String tag) {
                // Comments and notices check for a login and show a toast when logged out, while
                // follows, history, rating and account binding open without that check. Rating
                // opens the app market with this app's package name.
                switch (tag) {
                    case "portrait"://头像
                        photoDialog.show();
                        break;
                    case "我的评论"://我的评论
                        if (UserDataStore.isLogin()) {
                            Intent intent = new Intent(getActivity(),CommnentActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.first_login);
                        }
                        break;
                    case "我的关注"://我的关注
                        Intent followsIntent = new Intent(getActivity(),FollowsActivity.class);
                        startActivity(followsIntent);
                        break;
                    case "消息通知"://消息通知
                        if (UserDataStore.isLogin()) {
                            Intent intent = new Intent(getActivity(),MessAgeNoticeActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.first_login);
                        }
                        break;
                    case "评价我们"://评价我们
                        MarketUtils.openAppMarket(getActivity(), MyApplication.getInstance().getPackageName(),"");
                        break;
                    case "浏览历史"://浏览历史
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                        break;
                    case "账号与绑定"://登录或绑定账号
                        LoginActivity.start(getActivity(), new Bundle());
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs every time the page returns to the front, before the base class's onResume.
        adapter.updateHeadImage("");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Nothing is loaded lazily; the menu content comes from the adapter built in initViews.
     */
    @Override
    protected void loadData() {

    }

    /**
     * 上传图片
     *
     * @param path 图片路径
     */
    private void uploadImage(final String path) {
        File file = new File(path);
        // The file is posted to the API base URL plus "api/User/Upload". On failure the response
        // is only logged, and no toast is shown.
        FileUploader.upload(file, ElecApiClient.getBaseUrl() + "api/User/Upload", "", new FileUploader.Callback() {
            @Override
            public void onSuccess(Object obj) {
                String json = (String) obj;
                Log.d("LxMsg", "成功........." + "ElecMineRvAdapter" + json);
                // The callback object is cast to a JSON string and parsed. When parsing yields
                // null, the head image is neither saved nor shown.
                UpLoadBean bean = new com.google.gson.Gson().fromJson(json, UpLoadBean.class);
                if (bean != null) {
                    String headImage = bean.getData();
                    UserDataStore.saveHeadImage(getActivity(), headImage);

                    final String finalHeadImage = headImage;
                    // The adapter update is posted through runOnUiThread so that the view change
                    // runs on the UI thread.
                    MyApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateHeadImage(finalHeadImage);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object obj) {
                Log.d("LxMsg", "失败....." + "ElecMineRvAdapter" + obj);
            }
        });
    }

    @Override
    public void takeSuccess(@NonNull TResult result) {
        // Only the first image in the result is used; the original path and the source type are
        // logged for debugging.
        ArrayList<TImage> images = result.getImages();
        String originalPath = images.get(0).getOriginalPath();
        AppLog.log(TAG, "path====>originalPath====>" + originalPath);

        String compressPath = images.get(0).getCompressPath();
        AppLog.log(TAG, "path====>compressPath====>" + compressPath);

        String fromType = String.valueOf(images.get(0).getFromType());
        AppLog.log(TAG, "path====>fromType====>" + fromType);

        // The compressed path, not the original, is the one stored and uploaded.
        imagePath = result.getImages().get(0).getCompressPath();
        uploadImage(imagePath);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // The base class handles the result first, then a failure toast is shown.
        super.takeFail(result, msg);
        ToastUtils.show(R.mipmap.toast_fail_icon, R.string.uploadFail);
    }

    @Override
    public void takeCancel() {
        // The base class handles the cancel first, then a toast reports that the upload was
        // cancelled.
        super.takeCancel();
        ToastUtils.show(R.mipmap.toast_warn_icon, R.string.uploadCancel);
    }

}
