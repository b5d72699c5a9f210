/*
 * Reports the current Unity activity's package name, version name and secure Android ID. An
 * instance takes its activity from UnityPlayer.currentActivity at construction, so it must be
 * created once that activity exists. The static lifecycle methods only log. Their signatures match
 * the ones UnityPlayerProxyActivity looks up by reflection.
 */
package com.drabenex.crackme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidAccess {
	private static final String TAG = "Unity";
	private Activity activity;
	
	public AndroidAccess(){
		// Read once here, so this instance keeps using this activity even if the current activity
		// later changes.
		activity=UnityPlayer.currentActivity;
	}
	
	public static void onCreate(Bundle savedInstanceState) {
		Log.i(TAG,"AndroidAccess::onCreate()");
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG,"onActivityResult - requestCode " + requestCode + " - result from intent is " + resultCode);
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult, requestCode=" + requestCode);
	}
	
	public static void onResume() {
		Log.i(TAG,"AndroidAccess::onResume()");
	}
	
	public String getPackageName() {
		return activity.getPackageName();
	}
	
	public String getVersion(){
		String pkName = getPackageName();
		// Returned unchanged when the package lookup throws NameNotFoundException, which is logged
		// rather than passed to the caller.
		String version="";
		try {
			PackageManager pManager = activity.getPackageManager();
		    PackageInfo pInfo = pManager.getPackageInfo(pkName,0);
		    version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Error getting package version",e);
		}
		return version;
	}
	
	public String getAndroidId(){
		return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
	}
}
