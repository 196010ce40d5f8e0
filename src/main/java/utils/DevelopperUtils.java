/*
 * Helpers that build the server script base address from Constants.Config and read this app's
 * version code and version name from the package manager.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DevelopperUtils {
	
	private static final String TAG = DevelopperUtils.class.getSimpleName();
	
	public static String getScriptUrl(){
		String baseUrl =  Constants.Config.DEVELOPER_MODE ? Constants.Config.LOCALHOST : Constants.Config.DOMAIN_NAME;
		
		// The base already ends with a slash, so appending the path gives base and folder joined
		// by one separator.
		return baseUrl += Constants.Config.PATH_DIR_ANDROID;
	}
	
	public static int getVersionCode(Context ctx){
	    PackageInfo pinfo = null;
		try {
			pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

		    return pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException", e);
		}
	    
	    // Reached only when the package lookup fails; getVersionName returns an empty string in
	    // the same case.
	    return 0;
	}
	
	public static String getVersionName(Context ctx){
	    PackageInfo pinfo = null;
		try {
			pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

		    return pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException", e);
		}
	    
	    return "";
	}
}
