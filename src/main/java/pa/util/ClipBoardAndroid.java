/*
 * Copies text to the system clipboard through a manager object passed to createInstance. On API 11
 * (Honeycomb) and later, copyText casts that object to android.content.ClipboardManager and sets a
 * plain-text ClipData. On earlier versions it casts the object to the older
 * android.text.ClipboardManager and calls setText.
 */
package pa.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.os.Build;
import android.text.ClipboardManager;

import pa.chidori.util.Trace;

public class ClipBoardAndroid {
	public static void createInstance(Object i_clipboardManager)
	{
		// Only the first call stores a manager; later calls are ignored until destroyInstance.
		if (instance_ == null) { instance_ = new ClipBoardAndroid(i_clipboardManager); }
	}
	public static void destroyInstance()
	{
		instance_ = null;
	}
	public static boolean copyText(String i_str)
	{
		if (instance_ != null && instance_.clipboardManager_ != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				copyToClipboardUpper11(i_str);
			} else {
				copyToClipboardUnder11(i_str);
			}
		}
		
		// Returns true even when nothing was copied because no instance or manager was set.
		return true;
	}
	@SuppressWarnings("deprecation")
	private static void copyToClipboardUnder11(String text) {
		Trace.i("copyToClipboardUnder11");
		// The cast throws ClassCastException if the stored object is not this manager type.
		ClipboardManager cm = (ClipboardManager) instance_.clipboardManager_;
		if (cm != null) {
			cm.setText(text);
		}
	}    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private static void  copyToClipboardUpper11(String text) {
		Trace.i("copyToClipboardUpper11");
		ClipData.Item item = new ClipData.Item(text);
		String []mimeType = { "text/plain" };
		// "clipboard_android" is the clip's label; the single MIME type marks the content as plain
		// text.
		ClipData clipData = new ClipData("clipboard_android", mimeType, item);
		android.content.ClipboardManager cman = (android.content.ClipboardManager) instance_.clipboardManager_;
		if (cman != null) {
			cman.setPrimaryClip(clipData);
		}
    }
	
	private ClipBoardAndroid(Object i_clipboardManager)
	{
		clipboardManager_ = i_clipboardManager;
	}
	
	private Object clipboardManager_ = null;
	private static ClipBoardAndroid instance_ = null;
}
