/*
 * Relays requests from any thread to the main thread. Each static entry builds a fresh handler on
 * the main looper and sends a message whose what code picks the action: 0 shows a toast, 1 does
 * nothing, 2 calls CallXMLogin.
 */
package pa.app.ka10;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class MyHandler extends Handler {

	private static   Toast  toast;

	public  static KA10Activity active;

	static  void  Promit(String  text)
	{
		MyHandler myhandel=new MyHandler(Looper.getMainLooper());
		Message mes=new Message();
		mes.what=0;
		// The text rides on this handler's field rather than the message, so each call's text
		// stays with its own handler.
		myhandel.setString(text);

		myhandel.sendMessage(mes);
		Log.e("promit",text);
		
	}
	public  static   void UMShare()
	{
		MyHandler myhandel=new MyHandler(Looper.getMainLooper());
		Message mes=new Message();
		mes.what=1;
		myhandel.sendMessage(mes);
	}
	public   String mymes;
	public  static void XMLogin()
	{
		MyHandler myhandel=new MyHandler(Looper.getMainLooper());
		Message mes=new Message();
		mes.what=2;
		myhandel.sendMessage(mes);
	}

	
		public void CallXMLogin() {
		}
	public MyHandler(Looper mainLooper) {
		super(mainLooper);

	}

	public void setString(String text) {
		mymes = text;
	}

	public   void  showmessage()
	{
		
		// One static toast is reused, so a later message replaces the shown text instead of
		// queueing another toast; it is first created with active as its context.
		if(null != toast){
			toast.setText(mymes);
		}else{
			toast = Toast.makeText(active, mymes, Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		     showmessage();
			break;
		case 1:
			break;
		case 2:
			Log.e("Myhandler", "CallXmLogin");
			CallXMLogin();
			break;
		default:
			break;
		}
	}
}
