/*
 * Shows a modal alert dialog whose title, message and button labels are passed as string resource
 * names rather than text. showFromResource packs the names into a Bundle and posts it to handler_,
 * and handleShowFromResource later resolves each name on the handler's thread and builds the
 * dialog there. The handler is created in the constructor, so it is bound to the looper of
 * whichever thread calls createInstance. One static instance is kept, and getInstance returns null
 * until createInstance runs. A button press reports its choice to native code through
 * onDismissNative: 0 for the first button and 1 for the second.
 */
package pa.social.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pa.chidori.util.Trace;

public final class PaAlertDialog
{
	private static final String TAG = "PaAlertDialog";
	/**
	 * Null before createInstance and after destroyInstance, so callers of getInstance must check
	 * for null.
	 */
	private static PaAlertDialog instance_ = null;
	
	public static synchronized void createInstance(Activity i_activity)
	{
		if(instance_ != null)
		{
			Trace.d(TAG, "createInstance, not null");
		}
		 // An existing instance is replaced, not reused; the earlier one is only traced.
		 instance_ = new PaAlertDialog(i_activity);
	}
	
	public static void destroyInstance()
	{
		if(instance_ != null)
		{
			instance_ = null;
		}
	}
	
	public static PaAlertDialog getInstance()
	{
		return instance_;
	}

	/**
	 * Each argument names a string resource, and i_btn2 may be null to show a single button. Only
	 * a message is posted here, so the dialog is built later on the handler's thread.
	 */
	public void showFromResource(String i_title, String i_message, String i_btn1, String i_btn2)
	{
		Trace.d(TAG, "showFromResource");
		Bundle tempPostData = new Bundle();
		tempPostData.putString("title", i_title);
		tempPostData.putString("message", i_message);
		tempPostData.putString("btn1", i_btn1);
		if(i_btn2 != null) tempPostData.putString("btn2", i_btn2);
		Message message = Message.obtain();
		message.what = MessageShowFromResource;
		message.setData(tempPostData);
		handler_.sendMessage(message);
	}
	
	private void handleShowFromResource(Message i_message)
	{
		Trace.d(TAG, "handleShowFromResource enter");
		if(activity_ != null)
		{
			Bundle recvData = i_message.getData();
			String argTitle = recvData.getString("title");
			String argMessage = recvData.getString("message");
			String argBtn1 = recvData.getString("btn1");
			String argBtn2 = recvData.getString("btn2");
			
			Resources res = activity_.getResources();
			// getIdentifier returns 0 for a name with no matching string resource, and getString
			// then throws Resources.NotFoundException.
			String title = res.getString(res.getIdentifier(argTitle, "string", activity_.getPackageName()));
			String message = res.getString(res.getIdentifier(argMessage, "string", activity_.getPackageName()));
			String btn1 = res.getString(res.getIdentifier(argBtn1, "string", activity_.getPackageName()));
			String btn2 = null; 
			if(argBtn2 != null) btn2 = res.getString(res.getIdentifier(argBtn2, "string", activity_.getPackageName()));
			
			// 画面生成
			AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
			
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(btn1,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Trace.d(TAG, String.format("setPositiveButton.onClick %d", which));
							// The positive button reports 0 to native code.
							onDismissNative(0);
						}
					});
			
			if(btn2 != null)
			{
				builder.setNegativeButton(btn2,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Trace.d(TAG, String.format("setNegativeButton.onClick %d", which));
								// The negative button reports 1 and then cancels the dialog.
								onDismissNative(1);
								dialog.cancel();
							}
						});
			}
			
			// Not cancelable, so the back key cannot close the dialog; it closes only through one
			// of the buttons, each of which reports to native code.
			builder.setCancelable(false);
			builder.create();
			builder.show();
			Trace.d(TAG, "handleShowFromResource leave");
		}
	}
	/**
	 * Implemented in native code; receives 0 or 1 from the button listeners.
	 */
	private native void onDismissNative(int i_which);




	/**
	 * Handler() with no looper argument binds to the constructing thread's looper, and all dialog
	 * work runs on that thread.
	 */
	private PaAlertDialog(Activity i_activity)
	{
		activity_ = i_activity;
		handler_ = new Handler()
		{
			public void handleMessage(Message i_msg)
			{
				switch(i_msg.what)
				{
				case MessageShowFromResource:
					handleShowFromResource(i_msg);
					break;
				default:
					break;
				}
			}
		};
		
	}
	
	private Activity activity_;
	private Handler handler_;
	
	/**
	 * Message code that routes to handleShowFromResource; the handler drops any other code.
	 */
	private final int MessageShowFromResource	= 0;
}
