/*
 * Central access to the news server's REST API. All service interfaces share one Retrofit instance
 * on a base URL read from a system property, with a default. They also share one OkHttpClient
 * whose interceptor adds the logged-in user's id as a header. Each get method returns a new
 * Retrofit proxy for one interface; Retrofit is rebuilt only when the base URL property changes.
 * The build methods turn typed arguments into string query maps or request bodies for those
 * interfaces.
 */
package com.branolor.fengdian.model.api.elec;

import com.branolor.fengdian.model.bean.base.CommentBean;
import com.branolor.fengdian.model.bean.base.GsonListResult;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.model.bean.base.NewsListItem;
import com.branolor.fengdian.model.bean.base.Pager;
import com.branolor.fengdian.model.bean.base.UserBindingsBean;
import com.branolor.fengdian.model.bean.base.UsersAppBean;
import com.branolor.fengdian.model.bean.item.GetTypesItem;
import com.branolor.fengdian.model.bean.item.NewsDetailItem;
import com.branolor.fengdian.model.bean.item2.GetHistoryItem;
import com.branolor.fengdian.model.bean.postvp.IdsVP;
import com.branolor.fengdian.model.bean.postvp.LongIntStringVP;
import com.branolor.fengdian.model.bean.postvp.OpenUserArg;
import com.branolor.fengdian.model.bean.vp.GetNewsListVP;
import com.branolor.fengdian.util.data.UserDataStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 资讯接口：Retrofit 服务与请求参数的拼装。所有请求都发往同一个基础地址，
 * 它取自系统属性 "elec.baseUrl"（默认 http://api.newsapp.example/），登录后的请求头带上用户id。
 */
public class ElecApiClient {
    /**
     * Name of the header that carries the user id on every request made while logged in.
     */
    public static final String USER_HEADER = "UserId";
    private static final String DEFAULT_BASE_URL = "http://api.newsapp.example/";
    private static Retrofit retrofit;
    private static OkHttpClient httpClient;

    /**
     * Read on every call, so changing the property at run time moves services created later to the
     * new host.
     */
    public static String getBaseUrl() {
        return System.getProperty("elec.baseUrl", DEFAULT_BASE_URL);
    }

    /** 共用的 OkHttpClient：已登录时每个请求都带上用户id */
    public static synchronized OkHttpClient getHttpClient() {
        // Built once per process under the class lock; the interceptor checks login on each
        // request, so logging in or out needs no new client.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    if (UserDataStore.isLogin()) {
                        // header replaces any existing UserId value instead of adding a second
                        // one; e.g. user 42 sends UserId: 42.
                        request = request.newBuilder().header(USER_HEADER, String.valueOf(UserDataStore.getUserId())).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
        }
        return httpClient;
    }

    /**
     * The class-level lock, shared with getHttpClient, keeps the check and rebuild of retrofit
     * atomic.
     */
    private static synchronized <T> T create(Class<T> service) {
        // Rebuilt only when the configured base URL differs from the one in use, so proxies
        // created earlier keep their old instance.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        // Each call creates a new proxy; none are cached here.
        return retrofit.create(service);
    }

    public static ElecNews getElecNews() {
        return create(ElecNews.class);
    }

    public static ElecUser getElecUser() {
        return create(ElecUser.class);
    }

    public static ElecFollows getElecFollows() {
        return create(ElecFollows.class);
    }

    public static ElecClickHistory getElecClickHistory() {
        return create(ElecClickHistory.class);
    }

    public static ElecAd getElecAd() {
        return create(ElecAd.class);
    }

    public static ElecComments getElecComments() {
        return create(ElecComments.class);
    }

    public static ElecCollection getElecCollection() {
        return create(ElecCollection.class);
    }

    /**
     * Channel list, hot search keys, a page of news for a channel, and one article's detail; the
     * query maps come from the build methods below.
     */
    public interface ElecNews {
        @GET("news/GetAllChannel")
        Observable<GsonListResult<GetTypesItem>> onElecGetAllChannelResult();

        @GET("news/GetSearchKeys")
        Observable<GsonListResult<String>> onElecHotKeywordsResult(@QueryMap Map<String, String> params);

        @GET("news/GetNewsBySite")
        Observable<GsonObjectResult<Pager<ItemsBean>>> onElecGetNewsListResult(@QueryMap Map<String, String> params);

        @GET("news/GetNewsDetail")
        Observable<GsonObjectResult<NewsDetailItem>> onElecGetNewsDetailResult(@QueryMap Map<String, String> params);
    }

    public interface ElecAd {
        @GET("ad/GetNewsDetailAd")
        Observable<GsonObjectResult<NewsListItem>> onElecNewsDetailAdResult(@QueryMap Map<String, String> params);
    }

    /**
     * Comments are fetched with a news id and a maxid, while adding one posts a JSON body instead
     * of query parameters.
     */
    public interface ElecComments {
        @GET("comment/GetArticleComment")
        Observable<GsonObjectResult<Pager<CommentBean>>> onElecGetArticleCommentResult(@QueryMap Map<String, String> params);

        @POST("comment/AddComment")
        Observable<GsonObjectResult<CommentBean>> onElecAddCommentResult(@Body LongIntStringVP params);
    }

    /**
     * Collections can be listed by page, checked, added and removed for one news id, or bulk
     * deleted by an id string in the body, with the Boolean or Integer result inside
     * GsonObjectResult.
     */
    public interface ElecCollection {
        @GET("collection/GetCollections")
        Observable<GsonObjectResult<GetHistoryItem>> onElecGetCollectionsResult(@QueryMap Map<String, String> params);

        @GET("collection/ExistCollection")
        Observable<GsonObjectResult<Boolean>> onElecExistCollectionResult(@QueryMap Map<String, String> params);

        @GET("collection/AddCollection")
        Observable<GsonObjectResult<Boolean>> onElecAddCollectionResult(@QueryMap Map<String, String> params);

        @GET("collection/DelCollection")
        Observable<GsonObjectResult<Boolean>> onElecDelCollectionResult(@QueryMap Map<String, String> params);

        @POST("collection/BulkDels")
        Observable<GsonObjectResult<Integer>> onElecBulkDelsResult(@Body IdsVP params);
    }

    public interface ElecFollows {
        @GET("follows/AddFollows")
        Observable<GsonObjectResult<Boolean>> onElecAddFollowsResult(@QueryMap Map<String, String> params);

        @GET("follows/DelFollows")
        Observable<GsonObjectResult<Boolean>> onElecDelFollowsResult(@QueryMap Map<String, String> params);
    }

    /**
     * History has the same paged list and bulk delete shape as collections.
     */
    public interface ElecClickHistory {
        @GET("history/GetHistory")
        Observable<GsonObjectResult<GetHistoryItem>> onElecGetHistoryResult(@QueryMap Map<String, String> params);

        @POST("history/BulkDels")
        Observable<GsonObjectResult<Integer>> onElecBulkDelsResult(@Body IdsVP params);
    }

    /**
     * Login and binding post an OpenUserArg body, but listing bindings sends no parameters; its
     * only per-user data is the UserId header the interceptor adds.
     */
    public interface ElecUser {
        @POST("User/LoginByOpenid")
        Observable<GsonObjectResult<UsersAppBean>> onElecUserLoginByOpenidResult(@Body OpenUserArg params);

        @GET("User/GetBindings")
        Observable<GsonListResult<UserBindingsBean>> onElecGetBingResult();

        @POST("User/SetBinding")
        Observable<GsonObjectResult<Boolean>> onElecSetBingResult(@Body OpenUserArg params);
    }

    /**
     * Takes alternating key and value arguments. Each even index must be a String key, and each
     * odd index is its value, turned into text by String.valueOf. A null value becomes the text
     * null, an odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps the last
     * value. Example: params("newsId", 7L, "maxid", 0) gives {newsId=7, maxid=0}.
     */
    private static HashMap<String, String> params(Object... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return map;
    }

    public static HashMap<String, String> buildElecHotKeywordsUrl(int count) {
        return params("count", count);
    }

    public static HashMap<String, String> buildElecGetNewsListUrl(GetNewsListVP vp) {
        // All five fields are always sent, including whatever maxid and minid hold when unset.
        return params("channelid", vp.getChannelid(), "pageSize", vp.getPageSize(), "maxid", vp.getMaxid(), "minid", vp.getMinid(), "isUp", vp.getIsUp());
    }

    public static HashMap<String, String> buildElecGetNewsDetailUrl(long newsId) {
        return params("id", newsId);
    }

    public static HashMap<String, String> buildElecNewsDetailAdUrl(long newsId) {
        return params("newsId", newsId);
    }

    public static HashMap<String, String> buildElecGetArticleCommentUrl(long newsId, long maxCommentId) {
        return params("newsId", newsId, "maxid", maxCommentId);
    }

    /**
     * Despite the Url suffix, this builder and both bulk delete builders return request bodies,
     * not query maps.
     */
    public static LongIntStringVP buildElecAddCommentUrl(long newsId, int type, String content) {
        return new LongIntStringVP(newsId, type, content);
    }

    public static HashMap<String, String> buildElecGetCollectionsUrl(int page) {
        return params("page", page);
    }

    public static HashMap<String, String> buildElecExistCollectionUrl(long newsId) {
        return params("newsId", newsId);
    }

    public static HashMap<String, String> buildElecAddCollectionUrl(long newsId) {
        return params("newsId", newsId);
    }

    public static HashMap<String, String> buildElecDelCollectionUrl(long newsId) {
        return params("newsId", newsId);
    }

    public static IdsVP buildElecBulkDelsCollectionUrl(String ids) {
        return new IdsVP(ids);
    }

    public static HashMap<String, String> buildElecAddFollowsUrl(int userId) {
        return params("userId", userId);
    }

    public static HashMap<String, String> buildElecDelFollowsUrl(int userId) {
        return params("userId", userId);
    }

    /**
     * page is a String here but an int for collections; both become the same query text.
     */
    public static HashMap<String, String> buildElecGetHistoryUrl(String page) {
        return params("page", page);
    }

    public static IdsVP buildElecBulkDelsUrl(String ids) {
        return new IdsVP(ids);
    }
}
