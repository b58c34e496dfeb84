/*
 * Builds the request URLs for the app's backend calls. Each public method fills a parameter map,
 * mostly with the signed-in user's ID, dealer ID or token read from the AccountDB singleton. It
 * then passes the map to one of two private helpers that append every entry as a query parameter
 * to a fixed endpoint. regroupParams always adds the user token, even for a null map, while
 * regroupParamsWithAppid adds the app id and token only when a map is given. The login, auto-login
 * and push register/unregister builders skip both helpers and append their parameters directly, so
 * those URLs get no usertoken from this class. No state is kept between calls, so each URL
 * reflects whatever AccountDB holds at the moment it is built.
 */
package com.calbedor.dealers.internet;

import android.net.Uri;
import android.os.Build;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.entity.StringHashMap;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;

/**
 * Holds only static methods and no fields, so it is used without creating instances and never
 * caches a URL.
 */
public class UrlHelper {

    /**
     * A null map is replaced by a new one; otherwise the caller's own map is changed in place,
     * gaining userid here and usertoken in regroupParams, and any userid the caller put in is
     * overwritten by the stored account's ID.
     */
    public static String MakeTemplateUrl(StringHashMap params) {
        if(params==null)
            params = new StringHashMap();
        params.put("userid", AccountDB.getInstance().getUserID() + "");
        return regroupParams("http://ics.carsales.example/ics/1.0/AddTemplate", params);
    }
    /**
     * The URL carries only userid and usertoken, both taken from AccountDB at call time.
     */
    public static String makeDeleteMobanUrl() {
        String url = "http://ics.carsales.example/ics/1.0/DeleteTemplate";
        StringHashMap params = new StringHashMap();
        params.put("userid", AccountDB.getInstance().getUserID() + "");
        return regroupParams(url, params);
    }
    /**
     * Because setting is joined with "", a null setting is sent as the four-letter text "null"
     * rather than being left out.
     */
    public static String makeModifyAppSettingUrl(int salesId,String setting) {
        StringHashMap params = new StringHashMap();
        params.put("salesId", salesId + "");
        params.put("setting", setting + "");
        params.put("userid", AccountDB.getInstance().getUserID() + "");
        return regroupParamsWithAppid("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/ModifyAppSetting", params);
    }

    public static String makeUpdateFollowupUrl() {
        // regroupParams replaces the null map with an empty one, so the result still ends with a
        // usertoken parameter.
        return regroupParams("http://ics.carsales.example/ics/1.0/updatetracerecord?", null);
    }

    public static String makeUploadLogUrl() {
        return regroupParams("http://ics.carsales.example/ics/1.0/uploadLog", null);
    }

    /**
     * sid and did come from the stored account, while cid is the caller's customer id;
     * regroupParamsWithAppid then adds _appid and usertoken, giving five parameters.
     */
    public static String makeUserEvaluation(int cid) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("did", AccountDB.getInstance().getDealerID() + "");
        params.put("cid", cid + "");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getclientanalysedata", params);
    }

    /**
     * lastUpdateTime is passed through as given and pages are fixed at 200 rows, so the caller
     * moves through the result set by raising pageindex. The key "appid" here is separate from the
     * "_appid" sent elsewhere, and regroupParams adds only usertoken.
     */
    public static String makeSyncContactUrl(String lastUpdateTime, int pageindex) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("lastUpdateTime", lastUpdateTime);
        params.put("appid", "android");
        params.put("pageindex", pageindex + "");
        params.put("pagesize", "200");
        return regroupParams("http://ics.carsales.example/ics/1.0/getclientsbyincrementalupdate", params);
    }

    /**
     * The caller passes raw text: appendQueryParameter percent-encodes it, so a keyword such as "a
     * b" is sent as "a%20b".
     */
    public static String makeSearch4SUrl(String keywords) {
        StringHashMap params = new StringHashMap();
        params.put("keywords", keywords);
        return regroupParams("http://ics.carsales.example/ics/1.0/searchdealers", params);
    }

    /**
     * _appid and usertoken are put here and put again by regroupParamsWithAppid with the same
     * values; since map keys are unique, each appears once in the URL.
     */
    public static String makeGetIdcodeUrl(String phone) {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("phone", phone);
        params.put("usertoken", AccountDB.getInstance().getUserToken());
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getforgetpwdseccode", params);
    }
    public static String makeGetRegistercodeUrl(String phone) {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("phone", phone);
        params.put("usertoken", AccountDB.getInstance().getUserToken());
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getverificationcode", params);
    }
    public static String makeCheckMobileUrl(final String phone) {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("phone", phone);
        params.put("usertoken", AccountDB.getInstance().getUserToken());

        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getverificationcode", params);
    }
    /**
     * The query ends up with four keys: phone, code, _appid and usertoken, the last two being
     * re-put by the helper.
     */
    public static String makeForgetPwdCheckCode(String phone,String Code) {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("phone", phone);
        params.put("code", Code);
        params.put("usertoken", AccountDB.getInstance().getUserToken());

        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/VerifyForgetPasswordCode", params);
    }

    /**
     * The empty map means the URL carries only usertoken; nothing about the new account is placed
     * in the query here.
     */
    public static String makeRegisterUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/register", params);
    }

    /**
     * regroupParams adds usertoken but not _appid, so the app id has to be put explicitly in this
     * method.
     */
    public static String makeCheckRegisterStatusUrl(String phone) {
        StringHashMap params = new StringHashMap();
        params.put("phone", phone);
        params.put("_appid", "app.android");
        return regroupParams("http://ics.carsales.example/ics/1.0/VerifyRegisterStatus", params);
    }

    /**
     * shopid is sent as dealerid, so the caller picks the dealer instead of the dealer ID stored
     * in AccountDB.
     */
    public static String makeQRuploadUrl(String qrtext, int shopid) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("dealerid", shopid + "");
        params.put("code", qrtext);
        return regroupParams("http://ics.carsales.example/ics/1.0/verifyclientcodecps", params);
    }

    public static String makeQueryQRUrl(String phone) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("phone", phone);
        return regroupParams("http://ics.carsales.example/ics/1.0/resendclientcodecps", params);
    }

    /**
     * Builds the URL itself instead of using a helper, so no usertoken is appended; the password
     * is percent-encoded into the query string, and appversion comes from
     * SystemHelper.getVersionName().
     */
    public static String makeLoginUrl(String phone, String pwd) {
        StringHashMap params = new StringHashMap();
        params.put("mobile", phone);
        params.put("password", pwd);
        params.put("apptype", "ics");
        params.put("appversion", SystemHelper.getVersionName());

        Uri.Builder builder = Uri.parse("http://ics.carsales.example/ics/1.0/login").buildUpon();
        if (params != null) {
            params.put("_appid", "app.android");
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        return builder.toString();
    }


    /**
     * The userId argument, not AccountDB, supplies sid; oldpwd is sent as password and newpwd as
     * newPassword.
     */
    public static String makeChangePwdUrl(int userId, String oldpwd, String newpwd) {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("usertoken", AccountDB.getInstance().getUserToken());
        params.put("sid", userId + "");
        params.put("password", oldpwd);
        params.put("newPassword", newpwd);

        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/changepasswordext", params);
    }

    /**
     * Replays the phone, password and device token stored in AccountDB with ValidateOnly=1 against
     * the same login endpoint as makeLoginUrl, but without apptype or appversion and, like it,
     * without usertoken.
     */
    public static String makeAutoLoginUrl() {
        StringHashMap params = new StringHashMap();
        params.put("mobile", AccountDB.getInstance().getPhone());
        params.put("password", AccountDB.getInstance().getPwd());
        params.put("ValidateOnly", "1");
        params.put("deviceToken", AccountDB.getInstance().getDeviceToken());
        Logger.i(UrlHelper.class,"makeAutoLoginUrl deviceToken:"+ AccountDB.getInstance().getDeviceToken());
        Uri.Builder builder = Uri.parse("http://ics.carsales.example/ics/1.0/login").buildUpon();
        if (params != null) {
            params.put("_appid", "app.android");
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        return builder.toString();
    }
    /**
     * Goes through regroupParamsWithAppid, so usertoken is added even though this method never
     * puts it.
     */
    public static String makeChangeForgetPwdUrl(String phone,String password) {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("phone", phone);
        params.put("password", password);
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/ForgetPassword", params);
    }


    /**
     * Both sid and deviceToken are read from AccountDB at call time, and regroupParams adds
     * usertoken as a third parameter.
     */
    public static String makeUpdateDeviceTokenUrl(String clientId) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("deviceToken", AccountDB.getInstance().getDeviceToken());
        return regroupParams("http://ics.carsales.example/ics/1.0/updatedevicetoken", params);
    }

    public static String makeGetPwdUrl(String mobile, String code) {
        StringHashMap params = new StringHashMap();
        params.put("mobile", mobile);
        params.put("code", code);
        return regroupParamsWithAppid("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/GetPassword", params);
    }

    /**
     * pagesize 100 and type 1 are fixed, and source carries the same "app.android" text that the
     * helper also adds under _appid.
     */
    public static String makeGetSalesUrl() {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("source", "app.android");
        params.put("pagesize", "100");
        params.put("type", "1");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/GetList", params);
    }

    /**
     * Targets the separate push host and appends directly, so neither _appid nor usertoken is
     * added; uniqueDevice is fixed at "1" and appId is a constant.
     */
    public static String makeGetuiRegUrl(String deviceType, String deviceToken, String userId, String deviceName) {
        StringHashMap params = new StringHashMap();
        params.put("appId", "YOUR_PUSH_APP_ID");
        params.put("deviceType", deviceType);
        params.put("uniqueDevice", "1");
        params.put("deviceToken", deviceToken);
        params.put("userId", userId);
        params.put("deviceName", deviceName);

        Uri.Builder builder = Uri.parse("http://push.carsales.example/user/reg").buildUpon();
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.toString();
    }

    /**
     * Mirrors makeGetuiRegUrl without uniqueDevice or userId; the clientId argument is sent under
     * the deviceToken key.
     */
    public static String makeGetuiUnregUrl(String deviceType, String clientId,
                                           String deviceName) {
        Uri.Builder builder = Uri.parse("http://push.carsales.example/user/unreg")
                .buildUpon();
        StringHashMap params = new StringHashMap();
        params.put("appId", "YOUR_PUSH_APP_ID");
        params.put("deviceType", deviceType);
        params.put("deviceToken", clientId);
        params.put("deviceName", deviceName);
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key,params.get(key));
        }
        return builder.toString();
    }

    public static String makePushBackUrl(int pushId, int status) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("pushid", pushId + "");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/PushBack", params);
    }

    /**
     * usertoken is put here and again by the helper from the same getter, so both writes give the
     * same single value.
     */
    public static String makeLogoutUrl() {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("usertoken", AccountDB.getInstance().getUserToken());
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/Logout", params);
    }

    /**
     * Uses regroupParams, so the query holds sid, dealerId and usertoken but no _appid.
     */
    public static String makeGetPendingListUrl() {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("dealerId", AccountDB.getInstance().getDealerID() + "");
        return regroupParams("http://ics.carsales.example/ics/1.0/getuntreatedclientlist", params);
    }
    /**
     * This rest endpoint receives the user ID under userid rather than sid.
     */
    public static String makeGetOrderListUrl() {
        StringHashMap params = new StringHashMap();
        params.put("userid", AccountDB.getInstance().getUserID() + "");
        params.put("dealerId", AccountDB.getInstance().getDealerID() + "");
        return regroupParams("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/GetPublicList", params);
    }

    public static String makeGetDetailUrl(int cid) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("cid", cid + "");
        // The endpoint already holds the query debug=1; the builder keeps it and appends the rest
        // after an '&', e.g. ...getclientinfo?debug=1&sid=...&cid=....
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getclientinfo?debug=1", params);
    }
        public static String makeNoticeNewUrl(int lastid) {
        StringHashMap params = new StringHashMap();
        params.put("lastid", lastid+"");
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getnoticelastidisnew", params);
    }
    /**
     * Pages of 20 notices chosen by pageindex, whereas makeNoticeListNewUrl calls the same
     * endpoint with lastnoticeid and no paging parameters.
     */
    public static String makeNoticeListUrl(int pageIndex) {
        StringHashMap params = new StringHashMap();
        params.put("pageindex", pageIndex+"");
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("pagesize", "20");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getnoticelistforpage", params);
    }
    public static String makeNoticeListNewUrl(int lastnoticeid) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("lastnoticeid", lastnoticeid+"");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getnoticelistforpage", params);
    }



    /**
     * Build.VERSION.RELEASE is the user-visible OS version string and Build.BRAND the device
     * brand, both read from the running device.
     */
    public static String makeStartUrl() {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID()+"");
        params.put("os", "Android");
        params.put("osversion", Build.VERSION.RELEASE);
        params.put("mobilebrand", Build.BRAND);
        params.put("appversion", SystemHelper.getVersionName());
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/start", params);
    }
    public static String makeGetAppInfoUrl() {
        StringHashMap params = new StringHashMap();
        // os is sent as "2" here, while makeStartUrl sends the text "Android" under the same key.
        params.put("os", "2");
        params.put("osversion", Build.VERSION.RELEASE);
        params.put("sid", AccountDB.getInstance().getUserID()+"");
        params.put("appversion", SystemHelper.getVersionName());
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getappparam", params);
    }

    public static String makeNoticeDetailUrl(int noticeId) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("aid", noticeId+"");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getnoticebyid", params);
    }
    /**
     * userid comes from AccountDB; did is the dealerId argument and each page holds 20 rows.
     */
    public static String makeRecycleListUrl(int sid, int dealerId,int pageIndex) {
        StringHashMap params = new StringHashMap();
        params.put("userid", AccountDB.getInstance().getUserID() + "");
        params.put("did", dealerId+"");
        params.put("pageindex", pageIndex+"");
        params.put("pagesize", "20");
        return regroupParams("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/getclientlistfromrecycleforpage", params);
    }
    /**
     * userid comes from AccountDB, while did and cid come from the arguments.
     */
    public static String makeRecycleDelListUrl(int sid, int did, int cid) {
        StringHashMap params = new StringHashMap();
        params.put("userid", AccountDB.getInstance().getUserID()+"");
        params.put("did", did+"");
        params.put("cid", cid+"");
        return regroupParams("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/removeclientfromrecycle", params);
    }
    public static String makeRecycleClearUrl(int sid, int did) {
        StringHashMap params = new StringHashMap();
        params.put("userid",AccountDB.getInstance().getUserID()+"");
        params.put("did", did+"");
        return regroupParams("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/clearclientsfromrecycle", params);
    }

    /**
     * The empty map leaves usertoken as the only query parameter; the same holds for the other
     * builders below that pass an empty map.
     */
    public static String makeEditCustomerUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/updateorinsertclientinfo", params);
    }
    public static String makeChangeIntentionUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/changecintention", params);
    }

    public static String makeDeleteCustomerUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/removeclient", params);
    }

    public static String makeForwordCustomerUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/forwardclient", params);
    }

    /**
     * With the trailing '?', Uri.parse yields an empty query that the first appended parameter
     * replaces, so the result reads ...handleorder?usertoken=....
     */
    public static String makeHandleCustomerUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/handleorder?", params);
    }

    /**
     * The existing debug=1 query is kept, and usertoken is appended after it with '&'.
     */
    public static String makeEditSalesInfoUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/editdealersalesinfo?debug=1", params);
    }

    /**
     * Passing null still yields a usertoken parameter, because regroupParams creates the map.
     */
    public static String makeCustomerRemarkUrl() {
        return regroupParams("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/changeclientmemo", null);
    }

    /**
     * getAccount() must return an account: a null one throws NullPointerException at getSname().
     * dealerId comes from the account's company ID while userid comes from getUserID(), and
     * salesName is percent-encoded.
     */
    public static String makeAssignPublicOrderUrl(int orderId, int ordertype) {
        StringHashMap params = new StringHashMap();
        params.put("orderId", orderId+"");
        params.put("orderType", ordertype+"");
        Account account = AccountDB.getInstance().getAccount();
        params.put("salesName", account.getSname());
        params.put("userid", AccountDB.getInstance().getUserID()+"");
        params.put("dealerId", account.getCompanyID() + "");
        return regroupParamsWithAppid("http://rest.carsales.example/dealerrest2.0/v2\u2014\u2014\u2014\u2014\u2014\u2014/user/AssignPublicOrder", params);
    }

    /**
     * Pages are fixed at 20 records, and pageIndex picks which page is returned.
     */
    public static String makeInvoiceInfoListUrl(int pageIndex) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID()+"");
        params.put("pageindex", pageIndex+"");
        params.put("pagesize", "20");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/gettransactionhistory", params);
    }

    public static String makeShopListUrl() {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID()+"");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getdealerslist", params);
    }

    public static String makeUpLoadCarInvoiceUrl() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/updateorinserttracerecord", params);
    }

    /**
     * _appid must be put here because regroupParams does not add it; the usertoken put here is
     * then overwritten by the helper with the same getter's value.
     */
    public static String makeBrandSiriesUrl() {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("usertoken", AccountDB.getInstance().getUserToken());
        return regroupParams("http://ics.carsales.example/ics/1.0/getbrandandseries", params);
    }

    /**
     * Like makeBrandSiriesUrl, _appid is put explicitly, and seriesid narrows the result to one
     * series.
     */
    public static String makeSpecModelsUrl(int seriesid) {
        StringHashMap params = new StringHashMap();
        params.put("_appid", "app.android");
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("seriesid", seriesid + "");
        return regroupParams("http://ics.carsales.example/ics/1.0/getspecmodels", params);
    }

    /**
     * The remoteid argument is sent under the key contactid.
     */
    public static String makeInvoiceDetailUrl(int remoteid) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("contactid", remoteid+"");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getdealinfo", params);
    }

    public static String makeGetCPSDetailUrl(int cid) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("cid", cid+"");
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getclientinfocps", params);
    }




    /**
     * key names the single config entry asked for; apptype is fixed at "ics", the same value
     * makeLoginUrl sends.
     */
    public static String getAppConfParam(String key) {
        StringHashMap params = new StringHashMap();
        params.put("sid", AccountDB.getInstance().getUserID() + "");
        params.put("apptype", "ics");
        params.put("key", key);
        return regroupParamsWithAppid("http://ics.carsales.example/ics/1.0/getappconf", params);
    }
    /**
     * Only usertoken goes into the query, since the map stays empty.
     */
    public static String setAppConfParam() {
        StringHashMap params = new StringHashMap();
        return regroupParams("http://ics.carsales.example/ics/1.0/setappconf", params);
    }




    // Appends the user token and all given parameters as query parameters.
    private static String regroupParams(String url, StringHashMap param) {
        // A null map is swapped for an empty one so the token can still be added; a non-null map
        // is changed in place and keeps usertoken after the call.
        if (param == null) {
            param = new StringHashMap();
        }
        // put overwrites any usertoken the caller already set, so the value always comes from
        // AccountDB.
        param.put("usertoken", AccountDB.getInstance().getUserToken());

        Uri.Builder builder = Uri.parse(url).buildUpon();

        // Pairs are appended in the map's key iteration order, each key and value percent-encoded;
        // any query already in the url, such as debug=1, is kept and new pairs follow it after
        // '&'.
        for (String key : param.keySet()) {
            builder.appendQueryParameter(key, param.get(key));
        }
        return builder.toString();
    }

    // Like regroupParams, but also adds the app id; a null map yields the bare url.
    private static String regroupParamsWithAppid(String url, StringHashMap param) {

        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (param != null) {
            // These puts replace any _appid or usertoken the caller added, so each key appears
            // once, and they change the caller's map in place.
            param.put("_appid", "app.android");
            param.put("usertoken", AccountDB.getInstance().getUserToken());
            for (String key : param.keySet()) {
                builder.appendQueryParameter(key, param.get(key));
            }
        }
        return builder.toString();
    }

}
