/*
 * Checks whether the app can read SMS and the call log by querying the matching content providers,
 * treating at least one returned row as access granted. The singleton holds one-shot flags: while
 * firstSendSMS or firstCall is true, the next check returns true without querying and clears that
 * flag. The call-log check also requires the static canProcessOutCall switch.
 */
package com.calbedor.dealers.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.calbedor.dealers.base.MyApplication;

/**
* 权限管理类
*/
public class PermissionManager {

    
    private static PermissionManager sInstance = null;

    private boolean firstSendSMS = false;
    private boolean firstCall = false;
    public static boolean canProcessOutCall = false;

    private PermissionManager() {
    }

    public static PermissionManager getInstance(){
	if(sInstance == null)
	    sInstance = new PermissionManager();
	return sInstance;
    }

    /**
     * 
    * @Description: 能不能读取短信
     */
    public boolean hasAccessSMSPermission(){
	if (firstSendSMS) {
	    firstSendSMS = false;
	    return true;
	}
	boolean hasPermission = false;
	Cursor cursor = null;
	try {
	    Uri sms = Uri.parse("content://sms/");
	    cursor = MyApplication.getInstance().getContentResolver().query(sms, null, null, null, null);
	    // An empty SMS store reads as no permission, since only a returned row proves access.
	    if(cursor != null && cursor.moveToNext()) {
		hasPermission = true;
	    }else{
		hasPermission = false;
	    }
	}
	catch (Throwable e){
	    e.printStackTrace();
	}finally{
	    // The cursor is closed whether the query succeeded or threw.
	    if(cursor != null){
		try{
		    cursor.close();
		}catch (Throwable e){
		    e.printStackTrace();
		}
	    }
	}
	return hasPermission;
    }
    
    /**
     * 
    * @Description: 能不能读取通话记录
     */
    public boolean hasAccessCallLogPermission(){
	if (firstCall) {
	    firstCall = false;
	    return true;
	}
	boolean hasPermission = false;
	Cursor cursor = null;
	try {
	    cursor = MyApplication.getInstance().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
	    if(cursor != null && cursor.moveToNext()){
		hasPermission = true;
	    }else{
		hasPermission = false;
	    }
	}
	catch (Throwable e){
	    e.printStackTrace();
	}finally{
	    if(cursor != null){
		try{
		    cursor.close();
		}catch (Throwable e){
		    e.printStackTrace();
		}
	    }
	}
	// Both a readable row and canProcessOutCall are required for true.
	return hasPermission && canProcessOutCall;
    }
}
