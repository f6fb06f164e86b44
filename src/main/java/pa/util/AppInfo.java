/*
 * Collects version code, a user-agent string, locale, server URL and a debuggable flag from an
 * Activity once, and keeps them in final fields of a singleton. initialize creates only the first
 * instance; later calls change nothing until destroy clears it. All values are fixed at
 * construction, and the getters just return them.
 */
package pa.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pa.ps1399ka10fr.uc.R;

public final class AppInfo
{
	// singleton instance
	private static AppInfo sInstance = null;

	/**
	 * @brief Application情報を初期化する
	 */
	public static void initialize(Activity activity)
	{
		// A null activity or an existing instance makes this a no-op, so instance() may still
		// return null.
		if(null == sInstance && null != activity)
		{
			sInstance = new AppInfo(activity);
		}
	}

	/**
	 * @brief Application情報のインスタンスを破棄する
	 */
	public static void destroy()
	{
		sInstance = null;
	}
	
	/**
	 * @brief Application情報のインスタンスを取得する
	 */
	public static AppInfo instance()
	{
		return sInstance;
	}
	
	public int getVersionCode()
	{
		return mVersionCode;
	}

	public String getUserAgent()
	{
		return mUserAgent;
	}

	public String getLocale()
	{
		return mLocale;
	}

	public String getServerUrl()
	{
		return mServerUrl;
	}
	
	public boolean isDebugAble()
	{
		return mDebugAble;
	}

	private final int mVersionCode;
	private final String mUserAgent;
	private final String mLocale;
	private final String mServerUrl;
	private final boolean mDebugAble;
	
	private AppInfo(Activity activity)
	{
		int versionCode = 0;
		String versionName = "";
		boolean is_dev_mode = false;
		try {
			String pkg_name = activity.getPackageName();
			PackageInfo pkg = activity.getPackageManager().getPackageInfo(pkg_name, PackageManager.GET_META_DATA);
			ApplicationInfo info = activity.getApplicationInfo();
			is_dev_mode = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
			versionCode = pkg.versionCode;
			// The user-agent version is the version code, not the package's version name; for
			// example, code 12 with production set gives "PA-KA10/12 (Android ...)".
			versionName = String.valueOf(pkg.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the instance counts as debuggable, the version code
			// stays 0 and the user-agent version is empty.
			is_dev_mode = true;
			e.printStackTrace();
		}
		mVersionCode = versionCode;
		
		// The resource text is parsed as an integer, and a non-numeric value throws
		// NumberFormatException. A value of 1 selects the "PA-KA10" prefix; any other value
		// selects "PA-SB-KA10".
		final int is_production = Integer.parseInt( activity.getString( R.string.is_production ) );
	    String format=(is_production==1)?("PA-KA10/%USERAGENTVERSION% (Android %RELEASE%; %MODEL% Build/%DISPLAY%)"):("PA-SB-KA10/%USERAGENTVERSION% (Android %RELEASE%; %MODEL% Build/%DISPLAY%)");
		String tv = format.replace("%USERAGENTVERSION%", versionName );
		tv = tv.replace( "%RELEASE%", android.os.Build.VERSION.RELEASE );
		tv = tv.replace( "%MODEL%", android.os.Build.MODEL );
		tv = tv.replace( "%DISPLAY%", android.os.Build.DISPLAY );
		mUserAgent = tv;
		// Fixed value, not read from the device settings.
		mLocale = "jp";
		mServerUrl = activity.getString(R.string.url_base);
		mDebugAble = is_dev_mode;
	}

}
