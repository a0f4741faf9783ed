/*
 * Records the installed packages once, at construction, in an ordered map keyed by package name.
 * getPackageNameList returns entries such as "a.b|1.0,c.d|2," with a trailing comma. A null
 * versionName appears as "null".
 */
package com.zalrilin.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class Package {
	Context _context;
	Map<String,AppInfo> appList;
	public Package(Context context) {
		_context=context;
		appList=new LinkedHashMap<String, AppInfo>();
		for(PackageInfo packageInfo:_context.getPackageManager().getInstalledPackages(0)){
			AppInfo appInfo=new AppInfo();
			appInfo.packageName=packageInfo.packageName;
			appInfo.versionName=packageInfo.versionName;
			appList.put(packageInfo.packageName,appInfo);
		}
	}
	public String getPackageNameList(){
		StringBuilder sb=new StringBuilder();
		for(AppInfo  appInfo:appList.values()){
			sb.append(appInfo.packageName+"|"+appInfo.versionName+",");
		}
		return sb.toString();
	}
}
