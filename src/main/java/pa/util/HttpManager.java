/*
 * Runs one HTTP request at a time on an AsyncTask and reports the outcome through polled state. A
 * caller sets the method and query, calls connect, and then polls getStatus until it leaves
 * STATE_CONNECTING. After that, getBuffer holds the response body, or null if the request failed
 * or was cancelled. onPostExecute writes the buffer and the state straight into the static
 * INSTANCE. release cancels a running task and restores the defaults of STATE_OK, GET and an empty
 * query.
 */
package pa.util;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import pa.chidori.util.Trace;

public final class HttpManager {
	private static final String TAG = "HttpManager";
	static public final int STATE_OK = 0;
	static public final int STATE_NG = 1;
	static public final int STATE_CONNECTING = 2;
	
	static public final HttpManager INSTANCE = new HttpManager();
	
	public boolean connect(String url)
	{
		boolean ok = true;
		// Starts only from STATE_OK, so after a request finishes the caller must call release
		// before connect will start another one.
		if (m_state == STATE_OK)
		{
			m_state = STATE_CONNECTING;
			m_httpRespons = null;
	    
			// Only "POST" sends a POST, and setMethod upper-cases the value first; any other
			// method sends a GET.
			if ("POST".equals(m_method))
				m_task = new HttpTask(url, m_query, true);
			else
				m_task = new HttpTask(url, m_query, false);
			m_task.execute();
			  
		} else {
			ok = false;  //connecting or error ?
		}
      
		return ok;
	}
	public boolean disconnect()
	{
		boolean ok = true;
		// cancel(true) interrupts the worker thread; the state becomes STATE_NG in onCancelled,
		// not here.
		if (m_state == STATE_CONNECTING) m_task.cancel(true);
		else ok = false;  //not connect or error ?

		return ok;
	}
	public void release()
	{
		// Cancels the task first, so the reset below does not race with a running request.
		disconnect();

		m_state = STATE_OK;
		m_httpRespons = null;
		m_task = null;
		m_method = "GET";
		m_query = "";
	}
	public int getStatus()
	{
		return m_state;
	}
	public byte[] getBuffer()
	{
		return m_httpRespons;
	}
	public void setMethod(String m)
	{
		// A null argument throws NullPointerException.
		m_method = m.toUpperCase();
	}
	public void setQuery(String q)
	{
		m_query = q;
	}

	/**
	 * Built once at class load from the Build fields and sent as the User-Agent of every request.
	 */
	public static final String USER_AGENT;
	static {
		//User-Agent	ex) "PA/1.0 (Android 99.99.99; LavieLS550/AAR Build/1.x.x)"	
		String  tv = "PA/1.0 (Android %RELEASE%; %MODEL% Build/%DISPLAY%)";
		tv = tv.replace( "%RELEASE%", android.os.Build.VERSION.RELEASE );
		tv = tv.replace( "%MODEL%", android.os.Build.MODEL );
		USER_AGENT = tv.replace( "%DISPLAY%", android.os.Build.DISPLAY );
	}
	
    static private class HttpTask extends AsyncTask<String, String, byte[]> {

		private boolean m_isPost = false; 
		private String m_url = ""; 
		private String m_query = "";
    	
    	HttpTask(String url, String query, boolean isPost)
    	{
    		m_isPost = isPost; 		
    		m_url = url; 		
    		m_query = query;
   		}
    	
		@Override
		protected byte[] doInBackground(String... params) {

			String url = m_url;
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpParams httpParams = httpclient.getParams();
		    httpParams.setParameter("http.useragent", 
		    	USER_AGENT);
		    
		    HttpUriRequest http;
		    if (m_isPost == true)
		    {
				HttpPost httppost = new HttpPost(url);
				// Encoded with the platform default charset; the entity length is the exact byte
				// count.
				byte	tmp[] = m_query.getBytes();
				httppost.setEntity(new InputStreamEntity(new ByteArrayInputStream(tmp), tmp.length));
				http = httppost;
		    }
		    else
		    {
		    	// For a GET, a non-empty query is appended after '?'; an empty query leaves the
		    	// URL unchanged.
		    	if (!"".equals(m_query)) url = url + "?" + m_query;
		        http = new HttpGet(url);
		    }
		    
		    byte result[] = null;
		    try {
		        // リクエスト発行
				HttpResponse response = httpclient.execute(http);
		
		        // ボディ
		        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		        response.getEntity().writeTo(byteArrayOutputStream);	
		        result = byteArrayOutputStream.toByteArray();
		        Trace.v(TAG, "HttpResponse:" + byteArrayOutputStream.toString());
		
		        // 処理中に1秒待つ
		        Thread.sleep(1000);
		
		    } catch (UnsupportedEncodingException e) {
		        // 例外
		        e.printStackTrace();
		    } catch (IOException e) {
		        // 例外
		        e.printStackTrace();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    // Runs on both the success and exception paths, after the catch blocks.
		    httpclient.getConnectionManager().shutdown();
		    return result;
		}
		
		@Override  
		protected void onPostExecute(byte[] result) {  
			Trace.v(TAG, "  HttpTask:" + result);
		    // Set even when result is null, so getBuffer returns null after a failure.
		    INSTANCE.m_httpRespons = result;
		    // 通信失敗時はレスポンスなし
		    if (result == null)
		    {
		    	INSTANCE.m_state = STATE_NG;
		    	return;
		    }
		    // The body is split on commas, and the first field is taken as the response code: "0" or
		    // an empty field is a failure, anything else success.
		    String[] parts = (new String( result )).split(",");
		    String response_code      = parts[0];
			// For example, a body of "1,abc" gives STATE_OK, while "0,abc", ",abc" or an empty
			// body gives STATE_NG.
			if (!response_code.equals("0") && !response_code.equals(""))
			{
				INSTANCE.m_state = STATE_OK;
			}
			else
			{
				INSTANCE.m_state = STATE_NG;
			}
		} 
		
		@Override  
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so the buffer stays null. After
			// release() the task is no longer current and leaves the state alone.
			if (INSTANCE.m_task == this) INSTANCE.m_state = STATE_NG;
		} 
		    	
    }
	
	/**
	 * release sets every field; disconnect cancels nothing here because m_state is still 0
	 * (STATE_OK).
	 */
	private HttpManager()
	{
		release();
	}
	
	/**
	 * The current task; onCancelled compares itself against this field so that a task dropped by
	 * release leaves the state alone.
	 */
	private HttpTask	m_task;	
	private int       m_state;
	private byte      m_httpRespons[];
	private String    m_method;
	private String    m_query;
}
