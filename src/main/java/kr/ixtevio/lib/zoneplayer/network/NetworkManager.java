/*
 * Performs blocking HTTP requests and a repeating report to a server. The httpGet overloads fetch
 * a text body with Apache DefaultHttpClient. httpGetBytes reads a binary body through
 * HttpURLConnection up to a fixed cap, and httpGetRedirectURL resolves where a URL ends after
 * redirects. startAuthSingleConnection schedules an AuthSingleTimerTask that builds a URL with
 * getAuthUrl, fetches it with httpGet and passes the text to the listener, and
 * stopAuthSingleConnection cancels it. The shared state is the per-instance timer and the static
 * isSendFirstAuth flag, which picks the INSERT or UPDATE prefix across all instances.
 */
package kr.ixtevio.lib.zoneplayer.network;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.zoneplayer.util.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NetworkManager
{
	// RES
	public static final int MIN_RETRY_PERIOD = 10;
	// LMS
	public static final String RESPONSE_AUTH_NO = "0";

	/**
	 * Prefixes that getAuthUrl places after ? or &. The first timer run uses INSERT; later runs
	 * use UPDATE.
	 */
	private final String STRING_INSERT = "MODE=INSERT&PARAM=";
	private final String STRING_UPDATE = "MODE=UPDATE&PARAM=";

	/**
	 * Milliseconds: 5 seconds for connecting and 5 for waiting on data in the httpGet overloads.
	 * httpGetRedirectURL uses only the connect limit.
	 */
	private final int CONN_TIME_OUT = 5000;
	private final int RECV_TIME_OUT = 5000;
	
    /**
     * httpGetBytes reads into one 1,024,000-byte array (1000 * 1024), so no larger response fits;
     * reads arrive in 512-byte chunks.
     */
    private final int BUFFER_SIZE_FULL = 1000 * 1024;
    private final int BUFFER_SIZE_TEMP = 512;

    /**
     * Static, so it is shared by every NetworkManager. Once any timer task has sent INSERT, each
     * later run in any instance sends UPDATE until stopAuthSingleConnection clears it.
     */
    private static boolean isSendFirstAuth = false;
    
	/**
	 * At most one per instance: each start replaces it and stop clears it.
	 */
	private Timer timer;
	
    /**
     * Returns the URL the request ends on after HttpURLConnection follows redirects, or null when
     * the URL is malformed or no connection can be opened.
     */
    public String httpGetRedirectURL(String url)
    {
        URL requestUrl = null;
        HttpURLConnection conn = null;
        try
        {
            requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
            return null;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
        try
        {
            conn.setConnectTimeout(CONN_TIME_OUT);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "stagefright");
        }
        catch(ProtocolException e1)
        {
            e1.printStackTrace();
        }
        // Asking for the headers sends the request and follows redirects. Only after that does
        // getURL report the final address instead of the one passed in.
        conn.getHeaderFields();
        String result = conn.getURL().toString();
        if(conn != null)
            conn.disconnect();
        return result;
    }

	public String httpGet(String url)
	{
		String result = null;
		
		// A null, empty or whitespace-only url returns null with no request made.
		if(StringUtils.isBlank(url) == false)
		{
			StringBuilder strBuilder = new StringBuilder();

			// A fresh client is made per call, and its connection manager is shut down in finally,
			// so no connection outlives the call.
			DefaultHttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(url);
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParams, RECV_TIME_OUT);

			HttpResponse response = null;
			try
			{
				response = client.execute(get);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			catch(IllegalArgumentException e)
			{
			    e.printStackTrace();
			    Logger.exception(e.getMessage());
			    return null;
			}
			catch(IllegalStateException e)
			{
			    e.printStackTrace();
                Logger.exception(e.getMessage());
                return null;
			}
			try
			{
				BufferedReader bufReader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

				String tmpStr = "";
				// readLine drops line breaks, so a body with the two lines "a" and "b" comes back
				// as "ab".
				while ((tmpStr = bufReader.readLine()) != null)
				{
					strBuilder.append(tmpStr);
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				// closes this call's connection, and with it the body's stream
				client.getConnectionManager().shutdown();
			}
			result = strBuilder.toString();
		}
		
		return result;
	}
	
	/**
	 * Works like httpGet(String), except that a non-null cookieStore is installed on the client.
	 * Cookies it holds are sent, and cookies from the response are stored back into it for the
	 * caller to reuse. A null store leaves the client with its own empty one.
	 */
	public String httpGet(String url, CookieStore cookieStore) {
	    String result = null;
	    
	    if(StringUtils.isBlank(url) == false)
	    {
	        StringBuilder strBuilder = new StringBuilder();

	        DefaultHttpClient client = new DefaultHttpClient();
	        if(cookieStore != null) {
	            client.setCookieStore(cookieStore);
	            HttpContext httpContext = new BasicHttpContext();
	            httpContext.setAttribute("http.cookie-store", cookieStore);
	        }

	        HttpGet get = new HttpGet(url);
	        HttpParams httpParams = client.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIME_OUT);
	        HttpConnectionParams.setSoTimeout(httpParams, RECV_TIME_OUT);

	        HttpResponse response = null;
	        try
	        {
	            response = client.execute(get);
	        }
	        catch (ClientProtocolException e)
	        {
	            e.printStackTrace();
	            return null;
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	            return null;
	        }
	        catch(IllegalArgumentException e)
	        {
	            e.printStackTrace();
	            Logger.exception(e.getMessage());
	            return null;
	        }
	        catch(IllegalStateException e)
	        {
	            e.printStackTrace();
	            Logger.exception(e.getMessage());
	            return null;
	        }
	        try
	        {
	            BufferedReader bufReader = new BufferedReader(
	                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

	            String tmpStr = "";
	            while ((tmpStr = bufReader.readLine()) != null)
	            {
	                strBuilder.append(tmpStr);
	            }
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            e.printStackTrace();
	            return null;
	        }
	        catch (IllegalStateException e)
	        {
	            e.printStackTrace();
	            return null;
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	            return null;
	        }
	        finally
	        {
	            client.getConnectionManager().shutdown();
	        }
	        result = strBuilder.toString();
	    }
	    
	    return result;
    }

    /**
     * Downloads the whole body into an array sized to exactly what was read. A bad URL, a
     * connection or read error, or a body over 1,024,000 bytes is thrown to the caller.
     */
    public byte[] httpGetBytes(final String szUrl) throws Exception {
        
	    final URL imageUrl = new URL(szUrl);
	    
        /* Open a connection to that URL. */
	    final byte[] tot_byte = new byte[BUFFER_SIZE_FULL];
	    final HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
	    urlConnection.setInstanceFollowRedirects(true);
	    
	    urlConnection.setDoOutput(true);
	    urlConnection.connect();
        /* Define InputStreams to read from the URLConnection. */
	    int index = 0;
	    final byte[] temp_byte = new byte[BUFFER_SIZE_TEMP];
        final InputStream inputStream = new BufferedInputStream(imageUrl.openStream());
        
        try
        {
            while(true)
            {
                int len = inputStream.read(temp_byte);
            
                if(len == -1)
                {
                    break;
                }
            
                // Stops before overflowing tot_byte: with 1,023,800 bytes already stored, room is
                // 224, so a 512-byte read throws.
                if(len > tot_byte.length - index)
                {
                    inputStream.close();
                    throw new IOException("response exceeds " + tot_byte.length + " bytes");
                }
            
                System.arraycopy(temp_byte, 0, tot_byte, index, len);
                index += len;
            }
        }
        finally
        {
            // Closed on every way out: the body is read, a read fails or it is too large.
            inputStream.close();
            urlConnection.disconnect();
        }
        
        // Copies only the bytes read: a 3,000-byte body gives a 3,000-byte array, not the full
        // buffer.
        final byte[] return_byte = new byte[index];
        
        System.arraycopy(tot_byte, 0, return_byte, 0, index);
        return return_byte;
    }
    
    /**
     * LMS URL생성문자열
     */
    private String getAuthUrl(String originUrl, String modePrefix, String param) {
        // Returns null only if UTF-8 is unavailable. A null originUrl or param throws.
        String result = null;
        String paramSep = "?";
        if(originUrl.contains(paramSep)) {
            paramSep = "&";
        }
        try {
            result = originUrl + paramSep + modePrefix + URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * LMS 서버에 연결상태 확인을 위한 스케줄러
     */
    public void startAuthSingleConnection(String url, String param, AuthSingleConnectionListener listener, long delay, long period) {
        
        // A blank url or param, or a period of zero or less, returns without touching the running
        // timer.
        if(url == null || url.trim().length() <= 0 || param == null || param.trim().length() <= 0 || period <= 0) {
            return;
        }
        // A timer left from an earlier start is stopped, so only one keeps sending.
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        
        if(timer != null) {
            // delay and period are in seconds: delay 0 and period 30 runs at once, then about
            // every 30,000 ms. Timer.schedule is fixed-delay, so a slow request pushes later runs
            // back; a negative delay throws.
            timer.schedule(new AuthSingleTimerTask(url, param, listener), delay * 1000, 1000 * period);
        }
    }
    
    public void stopAuthSingleConnection() {
        // Clearing the static flag makes the next started timer, in any instance, send INSERT
        // first again.
        isSendFirstAuth = false;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
	/**
	 * LMS 서버 접근용
	 */
	class AuthSingleTimerTask extends TimerTask {

	    /**
	     * Fixed at construction, so each run sends the same url and param.
	     */
	    private String url;
	    private String param;
	    private AuthSingleConnectionListener listener;
	    
	    public AuthSingleTimerTask(String _url, String _param, AuthSingleConnectionListener _listener) {
	        this.url = _url;
	        this.param = _param;
	        this.listener = _listener;
	    }
        /**
         * Runs on the Timer's own thread, so the listener is called off the thread that started
         * the timer. resultXML is null when the request fails.
         */
        @Override
        public void run() {
            String resultXML = null;
            String urlSend = null;
            // INSERT is picked only for the first run since the flag was last cleared.
            if(isSendFirstAuth) {
                urlSend = getAuthUrl(this.url, STRING_UPDATE, this.param);
            } else {
                urlSend = getAuthUrl(this.url, STRING_INSERT, this.param);
                isSendFirstAuth = true;
            }
            resultXML = httpGet(urlSend);
            if(this.listener != null) {
                this.listener.onAuthed(resultXML);
            }
        }
	}
}
