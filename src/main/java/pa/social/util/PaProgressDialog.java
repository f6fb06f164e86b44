/*
 * Keeps at most one progress dialog open, with title and message passed as string resource names.
 * showFromResource and dismiss only post messages to a handler bound to the constructing thread.
 * The handler then calls handleShowFromResource, which closes any open dialog before opening a new
 * one, or handleDismiss, which closes it. dialog_ holds the open dialog and is null when none is
 * shown. destroyInstance calls handleDismiss directly on the calling thread before it clears the
 * singleton.
 */
package pa.social.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pa.chidori.util.Trace;

public final class PaProgressDialog
{
	private static final String TAG = "PaProgressDialog";
	private static PaProgressDialog instance_ = null;
	
	public static synchronized void createInstance(Activity i_activity)
	{
		if(instance_ != null)
		{
			Trace.d(TAG, "createInstance, not null");
		}
		 instance_ = new PaProgressDialog(i_activity);
	}
	
	public static void destroyInstance()
	{
		if(instance_ != null)
		{
			// Called directly with null, which handleDismiss does not read, so the dialog closes
			// right away instead of through the message queue.
			instance_.handleDismiss(null);
			instance_ = null;
		}
	}
	
	public static PaProgressDialog getInstance()
	{
		return instance_;
	}

	public void showFromResource(String i_title, String i_message)
	{
		Trace.d(TAG, "showFromResource");
		Bundle tempPostData = new Bundle();
		tempPostData.putString("title", i_title);
		tempPostData.putString("message", i_message);
		Message message = Message.obtain();
		message.what = MessageShowFromResource;
		message.setData(tempPostData);
		handler_.sendMessage(message);
	}
	
	public void handleShowFromResource(Message msg)
	{
		if(activity_ != null)
		{
			Trace.d(TAG, "handleShowFromResource enter");
			// すでに開いている場合は閉じる
			if(dialog_ != null)
			{
				dialog_.dismiss();
				dialog_ = null;
			}
			Bundle postData = msg.getData();
			String argTitle = postData.getString("title");
			String argMessage = postData.getString("message");
			// A name with no matching resource yields 0 here, and getString then throws
			// Resources.NotFoundException.
			int titleId = activity_.getResources().getIdentifier(argTitle, "string", activity_.getPackageName());
			String title = activity_.getResources().getString(titleId);
			int messageId = activity_.getResources().getIdentifier(argMessage, "string", activity_.getPackageName());
			String message = activity_.getResources().getString(messageId);
			
			// No cancel settings are changed, so the ProgressDialog keeps its platform defaults.
			dialog_ = new ProgressDialog(activity_);
			
			dialog_.setTitle(title);
			dialog_.setMessage(message);
			dialog_.show();
			Trace.d(TAG, "handleShowFromResource leave");
		}
	}
	
	public void dismiss()
	{
		Trace.d(TAG, "dismiss");
		Message msg = new Message();
		msg.what = MessageDismiss;
		handler_.sendMessage(msg);
	}
	
	public void handleDismiss(Message msg)
	{
		Trace.d(TAG, "handleDismiss enter");
		// Guarded, so repeated dismiss calls or a dismiss with no open dialog do nothing.
		if(dialog_ != null)
		{
			dialog_.dismiss();
			dialog_ = null;
		}
		Trace.d(TAG, "handleDismiss leave");
	}


	public PaProgressDialog(Activity i_activity)
	{
		activity_ = i_activity;
		dialog_ = null;
		// Bound to the looper of the thread running this constructor; both message codes are
		// handled on that thread.
		handler_ = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case MessageShowFromResource:
					handleShowFromResource(msg);
					break;
				// A message with any other code falls through and is ignored.
				case MessageDismiss:
					handleDismiss(msg);
					break;
				}
			}
		};		
	}
	
	private Activity activity_;
	private ProgressDialog dialog_;
	private Handler handler_;

	private final int MessageShowFromResource	= 0;
	private final int MessageDismiss				= 1;
}
