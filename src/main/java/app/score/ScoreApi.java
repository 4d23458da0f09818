/*
 * Client for the app's points and rewards server: it fetches sign-in data and signs in, loads ad
 * tasks, score records, user info and payout account info, completes tasks, submits withdrawals
 * and loads the points commodity list. Each instance method follows one path: it optionally checks
 * connectivity, reads the stored account through AccountManager, builds a query string that starts
 * with access_token and includes CommonParams.build, and passes it with an endpoint to HttpTask.
 * In the HttpTask callback it reads the JSON reply with org.json and Gson, then calls the caller's
 * callback. Most replies are judged by an optional "status" field, where a value other than 200
 * fails, and a "code" field, where 0 succeeds. The static loadCommodityList reports through
 * Handler message codes instead of a callback and fills a list the caller owns. The only state
 * shared between methods is the Context held by an instance.
 */
package app.score;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.teltenex.flashlight.util.AppInfoUtils;
import com.doudoubird.whiteflashlight.R;
import com.google.gson.Gson;

import account.ApiConfig;
import app.remote.HttpTask;
import account.AccountManager;
import account.UserAccount;

import callback.SimpleCallback;

import common.CommonParams;
import common.NetworkUtils;
import common.StringEmptyUtil;
import common.ToastHelper;

import com.google.gson.reflect.TypeToken;

import request.AdListCallback;
import request.DataCallback;
import request.RecordListCallback;
import request.SignInCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreApi {

    /**
     * Used for connectivity checks, toasts, account lookups, CommonParams and every HttpTask the
     * instance methods start; it is kept for the life of the instance.
     */
    private Context context;

    public ScoreApi(Context context){
        this.context=context;
    }

    /** Address of the ad-platform list that TaskView asks for its ad vendors. */
    public static String getAdPlatformUrl(){
        return ScoreUrls.AD_PLATFORM;
    }

    /**
     * 获取积分签到数据
     */
    public void getSignInData(final SignInCallback callback){
        // Checked before the account lookup, so an offline device gets the no-network toast and a
        // failed callback without any request being made.
        if (!NetworkUtils.isConnected(context)){
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        // A new AccountManager is created on each call and reads the stored account; a null
        // account means no login and fails without a toast.
        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        if (userAccount==null){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        String accessToken=userAccount.getAccessToken();
        // No separator is inserted here before the output of CommonParams.build; it is
        // concatenated directly after the token value.
        String params="access_token="+accessToken+ CommonParams.build(context);
        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                if (callback!=null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ getSignInData  data is  "+data);
                // An empty body skips parsing and reaches the final onFailure at the bottom of
                // this method.
                if (!StringEmptyUtil.isEmpty(data)){
                    try{
                        JSONObject object=new JSONObject(data);
                        // A missing status field is not a failure; only a present status other
                        // than 200 is. For example, {"status":500,"message":"x"} shows "x" and
                        // fails, while {"code":0,"data":{...}} with no status goes on to the code
                        // check.
                        if (object.has("status")){
                            if (object.optInt("status")!=200){
                                if (object.has("message")&&!StringEmptyUtil.isEmpty(object.optString("message"))){
                                    String message=object.optString("message");
                                    if (!StringEmptyUtil.isEmpty(message)){
                                        ToastHelper.show(context, message);
                                    }
                                }
                                if (callback!=null){
                                    callback.onFailure();
                                }
                                return;
                            }
                        }
                        // Success needs code 0 and a "data" value that Gson turns into a non-null
                        // SignInData; optString yields "" when data is absent, and Gson returns
                        // null for empty input, so that case also falls through to onFailure.
                        if (object.has("code")){
                            int responseCode=object.optInt("code");
                            if (responseCode==0){
                                String responseData=object.optString("data");
                                SignInData signInData=new Gson().fromJson(responseData,
                                        new TypeToken<SignInData>() {}.getType());
                                if (signInData!=null){
                                    if (callback!=null){
                                        callback.onSuccess(signInData);
                                    }
                                    return;
                                }
                            }
                        }
                    }catch (JSONException e){
                        // Only org.json parse errors are caught here; after logging, control drops
                        // to the final onFailure.
                        e.printStackTrace();
                    }
                }
                // Catch-all for every non-success case that did not return early: no code field, a
                // non-zero code, null sign-in data or a caught JSON error.
                if (callback!=null){
                    callback.onFailure();
                }
            }
        }).execute(ScoreUrls.SIGN_IN_DATA, params);
    }

    /**
     * 请求签到
     */
    public void signIn(final SimpleCallback callback, int boost){
        // The account check is the only early exit in this method; no connectivity check runs
        // before the request.
        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        if (userAccount==null){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        String accessToken=userAccount.getAccessToken();
        StringBuilder builder=new StringBuilder();
        builder.append("access_token="+accessToken);
        // This uses the same fixed appId value that the other account requests send.
        builder.append("&appId="+ 11);
        builder.append(CommonParams.build(context));
        // The boost parameter is sent only when boost is exactly 1. For example, boost=0 or
        // boost=2 produces a query with no boost entry at all.
        if (boost==1){
            builder.append("&boost="+boost);
        }
        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                if (callback!=null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ signIn  data is  "+data);
                if (!StringEmptyUtil.isEmpty(data)){
                    try{
                        JSONObject object=new JSONObject(data);
                        if (object.has("status")){
                            // Unlike getSignInData, a non-200 status here fails without showing
                            // the server message.
                            if (object.optInt("status")!=200){
                                if (callback!=null){
                                    callback.onFailure();
                                }
                                return;
                            }
                        }
                        if (object.has("code")){
                            // getInt throws JSONException if code is not numeric, and the broad
                            // catch below then turns that into onFailure.
                            int responseCode=object.getInt("code");
                            // The server message is shown whenever present, before the code is
                            // judged, so success replies that carry a message also produce a
                            // toast.
                            if (object.has("message") && !StringEmptyUtil.isEmpty(object.optString("message"))){
                                ToastHelper.show(context, object.optString("message"));
                            }
                            // A code of 304 is accepted as success in the same way as 0; any other
                            // code falls through to onFailure.
                            if (responseCode==0||responseCode==304) {

                                if (callback!=null){
                                    callback.onSuccess();
                                }
                                return;
                            }
                        }
                    }catch (Exception e){
                        // This catches every Exception. Because callback.onSuccess runs inside the
                        // try, an exception thrown by the callback is caught too and is then
                        // followed by callback.onFailure below.
                        e.printStackTrace();
                    }
                }
                if (callback!=null){
                    callback.onFailure();
                }
            }
        }).execute(ScoreUrls.SIGN_IN, builder.toString());
    }

    /**
     * 获取广告列表
     */
    public void getTaskList(final AdListCallback callback){
        if (!NetworkUtils.isConnected(context)){
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        // The task list also requires a non-empty user id, unlike the other requests, which only
        // require a non-null account.
        if (userAccount==null||StringEmptyUtil.isEmpty(userAccount.getUserId())){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        String accessToken=userAccount.getAccessToken();
        // The channel comes from manifest meta-data and the version code from the package info;
        // both are sent as the source and version parameters.
        String channel = AppInfoUtils.getMetaData(context, "BaiduMobAd_CHANNEL");
        int versionCode = AppInfoUtils.getVersionCode(context);
        String params="access_token="+accessToken+
                "&appId="+ 11+
                "&source="+channel+
                "&version="+versionCode
                +CommonParams.build(context);
        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                if (callback!=null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (!StringEmptyUtil.isEmpty(data)){
                    try {
                        JSONObject object=new JSONObject(data);
                        // The status and code rules here match getSignInData's, combined into a
                        // single condition.
                        if (object.has("status")&&object.optInt("status")!=200){
                            if (object.has("message")&&!StringEmptyUtil.isEmpty(object.optString("message"))){
                                String message=object.optString("message");
                                if (!StringEmptyUtil.isEmpty(message)){
                                    ToastHelper.show(context, message);
                                }
                            }
                            if (callback!=null){
                                callback.onFailure();
                            }
                            return;
                        }
                        if (object.has("code")){
                            int code=object.optInt("code");
                            if (code==0){
                                // The data field is read as text and reparsed as an array. A
                                // missing field gives "", which makes the JSONArray constructor
                                // throw JSONException, so the request fails.
                                String list=object.optString("data");
                                List<AdItem> adItemList=new ArrayList<>();
                                JSONArray array=new JSONArray(list);
                                for (int i=0;i<array.length();i++){
                                    // Each element is read back as a string and deserialized on
                                    // its own with Gson into an AdItem.
                                    String json=array.getString(i);
                                    Gson gson=new Gson();
                                    AdItem adItem=gson
                                            .fromJson(json,
                                            new TypeToken<AdItem>() {}.getType());
                                    // Null results from Gson are skipped, so the returned list
                                    // contains only parsed items.
                                    if (adItem!=null){
                                        adItemList.add(adItem);
                                    }
                                }
                                // An empty list is treated as a failure here. getScoreRecords, by
                                // contrast, reports an empty list as success.
                                if (adItemList.size()>0){
                                    if (callback!=null){
                                        callback.onSuccess(adItemList);
                                    }
                                    return;
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                if (callback!=null){
                    callback.onFailure();
                }
            }
        }).execute(ScoreUrls.AD_LIST, params);
    }

    /**
     * 查询积分交易记录
     * @param consumed 收支类型 1 无限制 2 收入 3 支出
     */
    public void getScoreRecords(String start, String end,
                                String lastId, int consumed, final RecordListCallback callback) {

        // Offline handling matches getSignInData: a toast, then onFailure with no request.
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        if (userAccount==null){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        String accessToken=userAccount.getAccessToken();

        StringBuilder builder=new StringBuilder();
        builder.append("access_token="+accessToken);
        // The page size is fixed at 20, and lastId is appended only when it is non-empty, so null
        // or "" sends a request without it.
        builder.append("&limit="+20);
        builder.append(CommonParams.build(context));

        if (!StringEmptyUtil.isEmpty(lastId)){
            builder.append("&lastId="+lastId);
        }
        // The consumed code maps to a boolean filter: 3 sends consumed=true, 2 sends
        // consumed=false, and any other value, such as 1 or 0, sends no consumed parameter.
        if (consumed==3){
            builder.append("&consumed="+true);
        }else if (consumed==2){
            builder.append("&consumed="+false);
        }

        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                if (callback!=null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ getScoreRecords  data is  "+data);
                if (!StringEmptyUtil.isEmpty(data)){
                    try {
                        JSONObject object=new JSONObject(data);
                        if (object.has("status")){
                            if (object.optInt("status")!=200){
                                if (object.has("message")&&!StringEmptyUtil.isEmpty(object.optString("message"))){
                                    String message=object.optString("message");
                                    if (!StringEmptyUtil.isEmpty(message)){
                                        ToastHelper.show(context, message);
                                    }
                                }
                                if (callback!=null){
                                    callback.onFailure();
                                }
                                return;
                            }
                        }
                        if (object.has("code")){
                            int code=object.optInt("code");
                            if (code==0){
                                String list=object.optString("data");
                                // If the data field is missing or is not an array, the constructor
                                // throws and the request fails through the catch below.
                                JSONArray array=new JSONArray(list);
                                List<ScoreRecord> records=new ArrayList<>();
                                for (int i=0;i<array.length();i++){
                                    String json=array.getString(i);
                                    Gson gson=new Gson();
                                    ScoreRecord record=gson.fromJson(json,
                                            new TypeToken<ScoreRecord>(){}.getType());
                                    if (record!=null){
                                        records.add(record);
                                    }
                                }
                                // Any list reaches onSuccess once code is 0, including an empty
                                // one or one where every element parsed to null.
                                if (callback!=null){
                                    callback.onSuccess(records);
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback!=null){
                    callback.onFailure();
                }
            }
        }).execute(ScoreUrls.SCORE_RECORDS, builder.toString());

    }

    /**
     * 申请会员任务
     */
    public void finishTask(String taskId, final SimpleCallback callback){
        // Offline and missing-account handling match the other request methods.
        if (!NetworkUtils.isConnected(context)){
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        if (userAccount==null){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }

        String accessToken=userAccount.getAccessToken();
        // taskId is concatenated as given; a null taskId becomes the text "null" through Java
        // string concatenation.
        String params="access_token="+accessToken+"&taskId="+taskId
                +"&appId="+ 11+CommonParams.build(context);
        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                if (callback!=null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ applyMemberTask  data is  "+data);
                if (!StringEmptyUtil.isEmpty(data)){
                    try{
                        JSONObject object=new JSONObject(data);
                        if (object.has("status")){
                            if (object.optInt("status")!=200){
                                if (object.has("message")&&!StringEmptyUtil.isEmpty(object.optString("message"))){
                                    String message=object.optString("message");
                                    if (!StringEmptyUtil.isEmpty(message)){
                                        ToastHelper.show(context, message);
                                    }
                                }
                                if (callback!=null){
                                    callback.onFailure();
                                }
                                return;
                            }
                        }
                        if (object.has("code")){
                            int code=object.optInt("code");
                            // Only code 0 counts as success; the reply's data field is not read
                            // and nothing is passed to the callback.
                            if (code==0){
                                if (callback!=null){
                                    callback.onSuccess();
                                }
                                return;
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                if (callback!=null){
                    callback.onFailure();
                }
            }
        }).execute(ScoreUrls.APPLY_MEMBER_TASK, params);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final DataCallback callback){

        // Only a missing account stops this request early; no connectivity check runs first.
        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        if (userAccount==null){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        String accessToken=userAccount.getAccessToken();
        String params="access_token="+accessToken+"&appId="+ 11
                +CommonParams.build(context);

        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                if (callback!=null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ getScoreRecords  data is  "+data);
                if (!StringEmptyUtil.isEmpty(data)){
                    try{
                        JSONObject object=new JSONObject(data);
                        // The status field is not checked here; success depends only on code 0.
                        // The raw data text is passed through unparsed, and optString gives ""
                        // when data is absent, so onSuccess can receive an empty string.
                        if (object.has("code")&&object.optInt("code")==0){
                            String userInfo=object.optString("data");
                            if (callback!=null){
                                callback.onSuccess(userInfo);
                            }
                            return;
                        }else {
                            // Any reply that is not a success shows its message, if it has one,
                            // and then drops to the final onFailure.
                            if (object.has("message")&&!StringEmptyUtil.isEmpty(object.optString("message"))){
                                String message=object.optString("message");
                                if (!StringEmptyUtil.isEmpty(message)){
                                    ToastHelper.show(context, message);
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                if (callback!=null){
                    callback.onFailure();
                }
            }
        }).execute(ScoreUrls.USER_INFO, params);
    }

    /**
     * 获取支付宝用户信息
     */
    public void getAliUserInfo(String authCode, final DataCallback callback){
        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        if (userAccount==null){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }
        String accessToken=userAccount.getAccessToken();
        // authCode is appended as given next to the token and appId; a null value is sent as the
        // text "null".
        String params="access_token="+accessToken+"&appId="+ 11
                +"&authCode="+authCode+CommonParams.build(context);

        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                if (callback!=null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ getAliUserInfo  data is  "+data);
                if (!StringEmptyUtil.isEmpty(data)){
                    try{
                        JSONObject object=new JSONObject(data);
                        // Success handling matches getUserInfo and passes the raw data text. On
                        // failure no server message is shown; the method only reports onFailure.
                        if (object.has("code")&&object.optInt("code")==0){
                            String userInfo=object.optString("data");
                            if (callback!=null){
                                callback.onSuccess(userInfo);
                            }
                            return;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                if (callback!=null){
                    callback.onFailure();
                }
            }
        }).execute(ScoreUrls.ALI_USER_INFO, params);
    }

    /**
     * 提现
     * @param sum 提现积分
     * @param wechatOpenId 微信openid
     * @param aliAccount 支付宝账号
     */
    public void withdrawCash(int sum, int type, String wechatOpenId,
                             String aliAccount, String id, final SimpleCallback callback){

        AccountManager memberManager=new AccountManager(context);
        UserAccount userAccount=memberManager.getUserAccount();
        if (userAccount==null){
            if (callback!=null){
                callback.onFailure();
            }
            return;
        }

        // The request is sent only when at least one payout destination is non-empty. If both are
        // empty, the method fails at once with no toast. If both are set, both are sent.
        if (!StringEmptyUtil.isEmpty(wechatOpenId) || !StringEmptyUtil.isEmpty(aliAccount)){
            String accessToken=userAccount.getAccessToken();
            StringBuilder builder=new StringBuilder();
            // The parameters are mapped as follows: id is sent as commodityId, sum as score and
            // type as commodityType.
            builder.append("access_token="+accessToken)
                    .append("&appId="+ 11)
                    .append("&commodityId="+id)
                    .append("&score="+sum)
                    .append("&commodityType="+type)
                    .append(CommonParams.build(context));
            // Each destination parameter is added only when it is non-empty, so a withdrawal to
            // one destination carries just that key.
            if (!StringEmptyUtil.isEmpty(wechatOpenId)){
                builder.append("&wxOpenId="+wechatOpenId);
            }
            if (!StringEmptyUtil.isEmpty(aliAccount)){
                builder.append("&aliAccount="+aliAccount);
            }

            new HttpTask(context, new HttpTask.Callback() {
                @Override
                public void onFailure() {
                    if (callback!=null){
                        callback.onFailure();
                    }
                }

                @Override
                public void onSuccess(String data) {
                    System.out.println("@@@@ getCashWithdrawal  data is  "+data);
                    if (!StringEmptyUtil.isEmpty(data)){
                        try{
                            JSONObject object=new JSONObject(data);
                            // Only code 0 counts as success; the status field is not checked. Any
                            // other reply shows its message, if present, and fails.
                            if (object.has("code")&&object.optInt("code")==0){
                                if (callback!=null){
                                    callback.onSuccess();
                                }
                                return;
                            }else {
                                if (object.has("message")&&!StringEmptyUtil.isEmpty(object.optString("message"))){
                                    String message=object.optString("message");
                                    if (!StringEmptyUtil.isEmpty(message)){
                                        ToastHelper.show(context, message);
                                    }
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    if (callback!=null){
                        callback.onFailure();
                    }
                }
            }).execute(ScoreUrls.WITHDRAW, builder.toString());
        }else {
            if (callback!=null){
                callback.onFailure();
            }
        }

    }

    /**
     * 获取积分商品列表
     */
    public static void loadCommodityList(Context context ,final Handler handler, final List<Commodity> commodities) {

        // When the user is not logged in, the method returns with no Handler message, so the
        // caller receives no reply at all.
        if (!AccountManager.isLogin(context)){
            return;
        }
        String accessToken=new AccountManager(context).getUserAccount().getAccessToken();
        // This request sends an aidx key rather than appId, together with fixed classification and
        // payMode filters.
        String params="access_token="+accessToken+"&aidx="+11+"&pClassification=5" +
                "&sClassification=6&payMode=2"+CommonParams.build(context);
        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onFailure() {
                // The Handler message codes are 1 for a failed request or bad reply, 2 for a
                // filled list and 3 for a 401 status.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(String data) {
                System.out.println("@@@ data  "+data);
                if (StringEmptyUtil.isEmpty(data)) {
                    handler.sendEmptyMessage(1);
                } else {
                    try {
                        JSONObject jsonObject=new JSONObject(data);
                        if (jsonObject.has("status")){
                            // Only status 401 gets its own message. Any other status value goes on
                            // to the code check.
                            if (jsonObject.optInt("status")==401){
                                //access_token 失效
                                handler.sendEmptyMessage(3);
                                return;
                            }
                        }
                        // The -1 default makes a reply with no code field count as a failure, so
                        // it sends message 1.
                        if (jsonObject.optInt("code",-1)==0){
                            // A code-0 reply with no data field still sends message 2 and leaves
                            // the caller's list unchanged.
                            if (jsonObject.has("data")){
                                JSONArray array = jsonObject.getJSONArray("data");
                                // Items are appended to the caller's list, which is never cleared
                                // here, so a caller reusing a list must empty it before calling.
                                for (int i = 0; i < array.length(); i++) {
                                    Commodity commodity = new Commodity();
                                    JSONObject object = array.getJSONObject(i);
                                    // Only entries with payMode 2 are kept. A missing or
                                    // non-numeric field throws JSONException, which sends message
                                    // 1, but entries already added stay in the list.
                                    int payMode=object.getInt("payMode");
                                    if(payMode==2){
                                        commodity.title = object.getString("title");
                                        commodity.price = object.getLong("price");
                                        commodity.score = object.getInt("score");
                                        commodity.orderNum = object.getInt("orderNum");
                                        commodity.commodityId = object.getString("commodityId");
                                        // Every new entry starts unselected.
                                        commodity.selected=false;
                                        commodities.add(commodity);
                                    }
                                }
                                if (commodities !=null&& commodities.size()>0){
                                    // Sorts in ascending orderNum order. For example, orderNum
                                    // values 3, 1, 2 become 1, 2, 3. Collections.sort is stable,
                                    // so entries with equal orderNum keep their server order.
                                    Collections.sort(commodities, new Comparator<Commodity>() {
                                        @Override
                                        public int compare(Commodity o1, Commodity o2) {
                                            if (o1==null||o2==null){
                                                return 0;
                                            }
                                            if (o1.orderNum>o2.orderNum){
                                                return 1;
                                            }else if (o1.orderNum<o2.orderNum){
                                                return -1;
                                            }else {
                                                return 0;
                                            }
                                        }
                                    });
                                }
                            }
                            // Sent only after the list is filled and sorted, so the handler sees
                            // the complete list when it processes message 2.
                            handler.sendEmptyMessage(2);
                        }else {
                            //请求失败
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors send message 1; the list may already hold entries that were
                        // added before the error.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }).execute(ApiConfig.COMMODITY_LIST_URL, params);
    }



}
