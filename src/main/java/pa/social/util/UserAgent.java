/*
 * Reads one device identifier when the singleton is created and returns it from the static
 * getUniqueId. queryUniqueId tries the telephony device ID, then the subscriber ID, then
 * Settings.Secure.ANDROID_ID, and keeps the first non-null value.
 */
package pa.social.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import pa.chidori.util.Trace;

public final class UserAgent
{
	private static final String TAG = "UserAgent";
	private static UserAgent s_instance_ = null;
    public static synchronized void createInstance(Activity i_activity)
    {
    	if(s_instance_ != null)
    	{
    		Trace.d(TAG, "createInstance, not null");
    	}
       s_instance_ = new UserAgent(i_activity);
    }
    
    public static void destroyInstance()
    {
    	s_instance_ = null;
    }
    
    private UserAgent(Activity i_activity)
    {
    	queryUniqueId(i_activity);
    }
    
    private void queryUniqueId(Activity i_activity)
    {
    	TelephonyManager telManager = (TelephonyManager)i_activity.getSystemService(Context.TELEPHONY_SERVICE);
    	if(telManager != null)
    	{
    		uniqueId_ = telManager.getDeviceId();
    		if(uniqueId_ != null)
    		{
    			return;
    		}
    		else
    		{
    			uniqueId_ = telManager.getSubscriberId();
    			if(uniqueId_ != null) return;
    		}
    	}
    	
    	// Reached when there is no telephony service or both telephony IDs are null; the result of
    	// this call is stored as is.
    	uniqueId_ = android.provider.Settings.Secure.getString(i_activity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
    }
    
    public static String getUniqueId()
    {
      // Returns null before createInstance or after destroyInstance.
      return (s_instance_ == null) ? null : s_instance_.uniqueId_;
    }

  private String uniqueId_;
}
