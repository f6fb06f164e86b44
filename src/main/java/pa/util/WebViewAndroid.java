/*
 * Activity that shows one WebView, chosen by the "openType" intent extra: a web URL, an HTML file
 * under assets, a file in a given directory, or an HTML string with an assets base URL. onCreate
 * passes control to one open method, and each creates webview_ only when its required extras are
 * present. If no view was created, the activity finishes at once; otherwise it lays out a
 * right-aligned close button above the view. The close button, and the back key when there is no
 * history, both clear the cache, drop webview_, set RESULT_OK and finish.
 */
package pa.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pa.ps1399ka10fr.uc.R;

public class WebViewAndroid extends Activity implements View.OnClickListener{
	/**
	 * Values of the "openType" extra; a missing or unknown value leaves webview_ null, so the
	 * activity finishes.
	 */
	public static final int RequestTypeUnknown = -1;
	public static final int RequestTypeOpenWebSite = 0;
	public static final int RequestTypeOpenLocalFile = 1;
	public static final int RequestTypeOpenDataFile = 2;
	public static final int RequestTypeOpenHTMLString = 3;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs only later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        webview_ = null;
        
        int openType = getIntent().getIntExtra("openType", RequestTypeUnknown);
        switch(openType)
        {
        case RequestTypeOpenWebSite:
        	openWebSte();
        	break;
        case RequestTypeOpenLocalFile:
        	openLocalFile();
        	break;
        case RequestTypeOpenDataFile:
        	openDataFile();
        	break;
        case RequestTypeOpenHTMLString:
        	openHTMString();
        	break;
        default:
        	break;
        }
        
        // Null when the type is unknown or a required extra was missing.
        if (webview_ == null)
        {
        	this.finish();
        }
        else
        {
        	closeBtn_ = new ImageButton(this);        	
        	closeBtn_.setImageResource(R.drawable.close);
        	closeBtn_.setOnClickListener(this);
        	// Removing the background leaves only the close image visible.
        	closeBtn_.setBackgroundDrawable(null);
        	closeBtn_.setPadding(0,0,0,0);
        	LinearLayout.LayoutParams closeBtnParam = new LinearLayout.LayoutParams(WrapContent,WrapContent);
        	closeBtn_.setLayoutParams(closeBtnParam);
        	
        	LinearLayout btnLinearLayout = new LinearLayout(this);
        	btnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        	btnLinearLayout.setGravity(Gravity.RIGHT);
        	btnLinearLayout.addView(closeBtn_);
        	
        	LinearLayout linearLayout = new LinearLayout(this);
        	linearLayout.setOrientation(LinearLayout.VERTICAL);
        	linearLayout.addView(btnLinearLayout,
        		new LinearLayout.LayoutParams(FillParent,WrapContent));
        	linearLayout.addView(webview_,
        		new LinearLayout.LayoutParams(WrapContent,WrapContent));
        	
    		this.setContentView(linearLayout);
        }
     }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		
		// The back key never reaches super.onKeyDown; it either goes back in history or closes the
		// activity below.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(webview_ != null )
			{
				if(webview_.canGoBack() == true)
				{
					// 履歴があれば一つ前のページに戻る
					webview_.goBack();
				}
				else
				{
					// 履歴がなければアクティビティを閉じる
					webview_.clearCache(true);
					// Once this is null, later back presses only return false.
					webview_ = null;
					
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
			    	finish();
				}
			}
			ret = false;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View i_view)
	{
		// Only the close button registers this listener, but the check keeps other views out.
		if(i_view == closeBtn_)
		{
			if( webview_ != null )
			{
				webview_.clearCache(true);
				webview_ = null;
			}
			
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
	    	finish();
		}
	}
	
	private void openWebSte()
	{
		String url = getIntent().getStringExtra("url");
		if(url != null)
		{
			webview_ = createWebViewByDefaultSetting();
			webview_.loadUrl(url);
		}
	}
	
	private void openLocalFile()
	{
		String file = getIntent().getStringExtra("file");
		String ext = getIntent().getStringExtra("extention");
		
		if(file != null && ext != null)
		{
			String path = "file:///android_asset/";
			path += file;
			path += '.';
			path += ext;
			
	    	webview_ = createWebViewByDefaultSetting();
	    	
	    	webview_.loadUrl(path);			
		}
	}
	
	private void openDataFile()
	{
		String dirpath = getIntent().getStringExtra("dirpath");
		String file = getIntent().getStringExtra("file");
		String ext = getIntent().getStringExtra("extention");
		
		if(dirpath != null && file != null && ext != null)
		{
			String path = "file://";
			path += dirpath;
			path += '/';
			path += file;
			path += '.';
			path += ext;
			
	    	webview_ = createWebViewByDefaultSetting();
	    	
	    	webview_.loadUrl(path);	    				
		}
	}
	
	private void openHTMString()
	{
		String html = getIntent().getStringExtra("html");
		String baseDir = getIntent().getStringExtra("baseDir");
		
		if(html != null)
		{
			String baseURL = "file:///android_asset/";
			if(baseDir != null)
			{
				baseURL += baseDir;
				baseURL += '/';
			}
			
	    	webview_ = createWebViewByDefaultSetting();
	    	
	    	// A null history URL is passed for the loaded string.
	    	webview_.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);			
		}
		
	}
	
	private WebView createWebViewByDefaultSetting()
	{
		WebView tmp = new WebView(this);
        WebSettings settings = tmp.getSettings();
        settings.setJavaScriptEnabled(true);
        // Every view has JavaScript on and never reads from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Setting any WebViewClient keeps navigation to clicked links inside this view instead of
        // handing them to another app.
        tmp.setWebViewClient(new WebViewClient() {
        });
        
		return tmp;
	}
	
	/**
	 * The fill option is used only for the button row, so the row spans the full width and the
	 * close button sits at the right edge.
	 */
	private final static int FillParent = LinearLayout.LayoutParams.FILL_PARENT;
	private final static int WrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
	 
	private WebView webview_ = null;
	private ImageButton closeBtn_ = null;
}
