package com.calbedor.dealers.internet.push;

import android.content.Context;
import android.os.Build;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;

import java.net.URLEncoder;

public class GeTuiManager
{

    private static GeTuiManager instance;

    /**
     * Lazily creates one shared instance, and synchronized keeps two first callers from building
     * two. Only the first caller's context is kept for the life of the process.
     */
    public static synchronized GeTuiManager getInstance(Context context)
    {

        if (instance == null)
        {
            instance = new GeTuiManager(context);
        }
        return instance;
    }

    private final int UploadToken=3;

    private GeTuiManager(Context context)
    {
        this.context = context;

        // One listener serves every request code. Results are only logged, so a failed call is not
        // retried here.
        httpRequest = new HttpRequest(context, new HttpRequest.RequestListener() {
            @Override
            public void onRequestSucceed(int requestCode, Response response, Object... args) {
                    Logger.i(GetuiReceiver.class, response.getReturnCode() + " " + response.getMessage());
            }

            @Override
            public void onRequestError(int requestCode, RequestError requestError, Object... args) {
                Logger.i(GetuiReceiver.class, "网络异常");
            }
        });
    }

    private HttpRequest httpRequest;

    private Context context;

    private final int REG = 1;

    private final int UNREG = 2;

    private final int PUSHBACK = 3;

    private final String deviceType = "2";

    public void uploadToken(String token)
    {
        String url = UrlHelper.makeUpdateDeviceTokenUrl(token);
        httpRequest.doGetRequest(UploadToken, url, NoResultParser.class);
    }

    public void reg()
    {
        String cid = AccountDB.getInstance().getDeviceToken();
        int userid = AccountDB.getInstance().getUserID();
        // The client ID must already have been stored by the receiver's CID callback. userid is
        // sent as a decimal string.
        String url = UrlHelper.makeGetuiRegUrl(deviceType, cid, userid+"", getDeviceName(context));
        httpRequest.doGetRequest(REG, url, NoResultParser.class);
    }

    public void unreg()
    {
        String cid = AccountDB.getInstance().getDeviceToken();
        String url = UrlHelper.makeGetuiUnregUrl(deviceType, cid, getDeviceName(context));
        httpRequest.doGetRequest(UNREG, url, NoResultParser.class);
    }

    public void pushback(int pushId, int sid)
    {
        String url = UrlHelper.makePushBackUrl(pushId, sid);
        httpRequest.doGetRequest(UploadToken, url, NoResultParser.class);
    }
		
	//信息
	//手机型号Build.MODEL
    //手机安卓系统版本Build.VERSION.RELEASE
	//应用名称、版本VersionName
    private static String getDeviceName(Context context)
    {
        // Model, OS release, app name and version name, each followed by a tab, e.g.
        // "M1\t13\tApp\t1.2\t". URL encoding turns the tabs into %09 and spaces into +.
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MODEL).append("\t");
        sb.append(Build.VERSION.RELEASE).append("\t");
        sb.append(context.getResources().getString(R.string.app_name)).append("\t");
        sb.append(SystemHelper.getVersionName()).append("\t");
        return URLEncoder.encode(sb.toString());
    }
}
