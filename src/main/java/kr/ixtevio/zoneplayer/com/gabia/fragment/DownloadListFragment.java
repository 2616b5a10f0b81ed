package kr.ixtevio.zoneplayer.com.gabia.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;

import kr.ixtevio.lib.media.libs.CertificateInfo;
import kr.ixtevio.lib.media.libs.LibCertificate;
import kr.ixtevio.lib.media.libs.ZoneHttpd;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.zoneplayer.com.gabia.R;

public class DownloadListFragment extends Fragment implements View.OnClickListener {

	/**
	 * Assigned in onCreateView. onClick compares the clicked view against these references, so
	 * they must be set before any click arrives.
	 */
	private View btnCertDownload;
	private View btnCertInfo;
	private View btnFileDownload;
	private View btnFilePlay;

	public DownloadListFragment() {
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		View mLayout = inflater.inflate(R.layout.fragment_download, null);

		btnCertDownload = mLayout.findViewById(R.id.button1);
		btnCertInfo = mLayout.findViewById(R.id.button2);
		btnFileDownload = mLayout.findViewById(R.id.button3);
		btnFilePlay = mLayout.findViewById(R.id.button4);

		btnCertDownload.setOnClickListener(this);
		btnCertInfo.setOnClickListener(this);
		btnFileDownload.setOnClickListener(this);
		btnFilePlay.setOnClickListener(this);

		return mLayout;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Stops the local server that testPlayDRM may have started. It is called unconditionally,
		// even if the server was never created.
		ZoneHttpd.destroy();
		
		Util.toaster(getActivity(), "onDestroyView");
	}

	@Override
	public void onClick(View v) {

		// Dispatch is by reference equality. The certificate and play actions run on the calling
		// UI thread; only the file download is moved to a background task.
		if(v == btnCertDownload){
			DRMTester dt = new DRMTester();
			dt.testDownload();
		} else if(v == btnCertInfo){
			DRMTester dt = new DRMTester();
			dt.testGetCertInfo();
		} else if(v == btnFileDownload){
			// A fresh task is needed per click, because an AsyncTask instance can execute only
			// once.
			ContentDownloadAsyncTask atc = new ContentDownloadAsyncTask();
			atc.execute();
		} else if(v == btnFilePlay){
			DRMTester dt = new DRMTester();
			dt.testPlayDRM();
		}
	}


	/**
	 * Whole seconds since the epoch: integer division drops the remainder, so 12,345 ms gives 12.
	 * It is logged next to the certificate's date fields.
	 */
	private static long getNowTimeMillis() {
		return System.currentTimeMillis()/1000;
	}


	/**
	 * Runs testDownloadURL off the UI thread, ignoring both its params and the returned string.
	 */
	class ContentDownloadAsyncTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {

			new DRMTester().testDownloadURL();

			return null;
		}
	}
	
	class ContentStreamingAsyncTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {

			return null;
		}
	}

	/**
	 * Inner, non-static class, so it can reach the enclosing fragment's activity and resources;
	 * its getActivity() calls need the fragment attached.
	 */
	class DRMTester { 

		final String TEST_FILE_NAME = "10-2.mp4";
		/**
		 * Evaluated per DRMTester instance. DOWNLOAD_FILE is the one path shared by the
		 * certificate calls, the downloader and the local server.
		 */
		final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath()+"/zoneplayer/";
		final String DOWNLOAD_FILE = DOWNLOAD_DIR + TEST_FILE_NAME;

		final String DOWNLOAD_URL = "http://api.drm-service.example/service/certificate_dn/"+TEST_FILE_NAME;

		DRMTester() {
		}

		/**
		 * Sets the same file name, client id and user fields that httpGetRealUrl sends as headers,
		 * then logs whether getCertificate returned 0 or another code.
		 */
		public void testDownload() {
			LibCertificate lc = new LibCertificate(DownloadListFragment.this.getActivity().getApplicationContext());

			lc.setClientId(3);
			lc.setApplication("android-zplayer");
			lc.setDownloadFilename(DOWNLOAD_FILE);
			lc.setEtcinfo("andetc");
			lc.setFilename(TEST_FILE_NAME);
			lc.setUserKey("YOUR_USER_KEY");
			lc.setUserPw("YOUR_USER_PW");
			lc.setUserId("test-user");

			int res = lc.getCertificate();
			if (res == 0) {
				Logger.d("getCertificate OK");
			} else {
				Logger.d("getCertificate Fail: " + res);
			}
		}

		public void testGetCertInfo() {
			LibCertificate lc = new LibCertificate(DownloadListFragment.this.getActivity().getApplicationContext());
			// A null result means no certificate was found for the downloaded file path; otherwise
			// the fields are only logged.
			CertificateInfo ci = lc.getLocalCertificate(DOWNLOAD_FILE);
			if (ci != null) {
				Logger.d("getLocalCertificate ... OK"); 
				Logger.d("ci->createDate:: " + ci.createDate); 
				Logger.d("ci->getCreateDateTime:: " + ci.getCreateDateTime()); 
				Logger.d("ci->accessWay1:: " + ci.accessWay1); 
				Logger.d("ci->accessWay2:: " + ci.accessWay2); 
				Logger.d("ci->accessWay3:: " + ci.accessWay3);
				Logger.d("ci->accessWay4:: " + ci.accessWay4); 
				Logger.d("ci->startDate:: " + ci.startDate);
				Logger.d("ci->endDate:: " + ci.endDate);
				Logger.d("nowDateTime:: " + getNowTimeMillis());
				Logger.d("ci->getStartDateTime:: " + ci.getStartDateTime()); 
				Logger.d("ci->getEndDateTime:: " + ci.getEndDateTime());
				Logger.d("ci->maxPlayCount:: " + ci.maxPlayCount); 
				Logger.d("ci->curPlayCount:: " + ci.curPlayCount); 
			} else {
				Logger.d("getLocalCertificate ... FAILED"); 
			}
		}

		/**
		 * Returns null if the first request fails; otherwise it returns whatever httpGetFileOutput
		 * returns.
		 */
		public String testDownloadURL() {
			String url = httpGetRealUrl(DOWNLOAD_URL);
			if (url == null)
				return null;
			return httpGetFileOutput(url);
		}

		/**
		 * The single %s receives the local server URI as-is, and every other query value is fixed;
		 * the template has no other % characters that String.format would read.
		 */
		private String makeZonePlayerData(String vodurl){
			String ret = "zoneplayer://player?"
					+ "SiteID=73301&"
					+ "UserID=user&"
					+ "PID=A2K3412&"
					+ "ReqVersion=1.0.4&"
					+ "LMSURL=&"
					+ "LMSReqTime=&"
					+ "AuthURL=&"
					+ "AuthReqTime=&"
					+ "VODURL=%s&"
					+ "VODTitle=DRM테스트&"
					+ "PlayCurTime=0&"
					+ "BookmarkList=10,20,60";

			return String.format(ret, vodurl);
		}

		public void testPlayDRM() {

			// The served file is DOWNLOAD_FILE, which the download button writes.
			String url = startZoneHttpd(); 
			if (url == null)
				return;
			String s = makeZonePlayerData(url);
			Intent i = null;
			try {
				i = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
				
				startActivity(i);
			} catch (ActivityNotFoundException e){
				// Reached when no installed app handles the scheme: opens the page formed from
				// R.string.url_playstore plus this app's package name.
				Uri uri = Uri.parse(getResources().getString(R.string.url_playstore) + getActivity().getPackageName());
				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		public String startZoneHttpd() {
			// create returns 0 on success. Any other value makes this return null, and testPlayDRM
			// then stops.
			ZoneHttpd.setDebug(true);
			int resHttpd = ZoneHttpd.create(DownloadListFragment.this.getActivity().getApplicationContext());
			if(resHttpd == 0){
				return ZoneHttpd.getURI("file://"+DOWNLOAD_FILE); 
			}
			return null;
		}
		
		/**
		 * getResponseCode sends the request and follows redirects, so getURL afterwards gives the
		 * final location rather than urlString. It returns null only when reading the response
		 * fails.
		 */
		public String httpGetRealUrl(String urlString){
			HttpURLConnection connection = null;
			URL url = null;

			try {
				url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				// These headers carry the same values as the LibCertificate setters in
				// testDownload.
				connection.setRequestProperty("Filename", "10-2.mp4");
				connection.setRequestProperty("Client-Id", "3");
				connection.setRequestProperty("User-Id", "test-user");
				connection.setRequestProperty("User-Pw", "YOUR_USER_PW");
				connection.setRequestProperty("User-Key", "YOUR_USER_KEY");
				connection.setRequestProperty("Etcinfo", "andetc");
				connection.setRequestProperty("Application", "android-zplayer");
				connection.setRequestProperty("Auth-Version", "1");
			} catch (ProtocolException e) {
				e.printStackTrace();
			}

			try {

				int rescode = connection.getResponseCode();
				Logger.d("server responseCode: " + rescode);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			// The returned map is not used.
			connection.getHeaderFields();
			String targetURL = connection.getURL().toString();
			
			return targetURL;
		}

		public String httpGetFileOutput(String urlString) {

			HttpURLConnection connection = null;
			URL url = null;
			String ret = null;

			try {
				url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
			} catch (ProtocolException e) {
				e.printStackTrace();
			}

			try {

				int rescode = connection.getResponseCode();
				Logger.d("server responseCode: " + rescode);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// getContentLength gives -1 when the server sends no length. The value is only logged
			// and never checked against position.
			long contentLength = connection.getContentLength();
			Logger.d("content length: " + contentLength);

			long position = 0;
			File downDir = makeDirectory(DOWNLOAD_DIR);
			File downFile = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;

			// Each read copies up to 1024 bytes, until read returns -1 at end of stream; position
			// counts the bytes written, for the log line below.
			final int BUFFER_SIZE = 1024;
			byte[] tmp = new byte[BUFFER_SIZE];

			try {
				// getResponseCode has already connected, and connect does nothing on a connection
				// that is already open.
				connection.connect();
				bis = new BufferedInputStream(connection.getInputStream()); // HTTP stream
				downFile = makeFile(downDir, DOWNLOAD_FILE);
				// false overwrites any earlier download instead of appending to it.
				fos = new FileOutputStream(downFile, false);
				bos = new BufferedOutputStream(fos, BUFFER_SIZE);		    	

				while (true) {
					int n_read = bis.read(tmp, 0, BUFFER_SIZE);
					if (n_read == -1)
						break;

					bos.write(tmp, 0, n_read);
					position += n_read;
				}

			} catch (IOException e) {
				e.printStackTrace();
				// fos is non-null only after downFile has been created.
				if (fos != null)
					deleteFile(downFile);	// the file was cut short: a partial file is no download
			} finally {
				Logger.d("position: " + position);
				try {
					// Flushing pushes the buffered tail into fos. Closing bos also closes fos, so
					// the later fos.close changes nothing.
					if (bos != null) {
						bos.flush();
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (fos != null)
						fos.close();
					if (bis != null)
						bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (connection != null) {
				connection.disconnect();
			}

			return ret;
		}
		
		/**
		 * Sends the same headers as httpGetRealUrl, logs the content length, and returns the URL
		 * after redirects without reading the body.
		 */
		public String httpGetStreaming(String urlString) {
			HttpURLConnection connection = null;
			URL url = null;

			try {
				url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Filename", "10-2.mp4");
				connection.setRequestProperty("Client-Id", "3");
				connection.setRequestProperty("User-Id", "test-user");
				connection.setRequestProperty("User-Pw", "YOUR_USER_PW");
				connection.setRequestProperty("User-Key", "YOUR_USER_KEY");
				connection.setRequestProperty("Etcinfo", "andetc");
				connection.setRequestProperty("Application", "android-zplayer");
				connection.setRequestProperty("Auth-Version", "1");
			} catch (ProtocolException e) {
				e.printStackTrace();
			}

			try {

				int rescode = connection.getResponseCode();
				Logger.d("server responseCode: " + rescode);
			} catch (IOException e) {
				e.printStackTrace();
			}

			connection.getHeaderFields();
			String ret = connection.getURL().toString();

			long contentLength = connection.getContentLength();
			Logger.d("content length: " + contentLength);
			
            if (connection != null) {
                connection.disconnect();
            }

			return ret;
		}

		/**
		 * mkdir creates only the last path segment, and its result is ignored, so the parent
		 * directory must already exist.
		 */
		public File makeDirectory(String path) {
			File dir = new File(path);
			if (dir.exists()) {
				Logger.d("dir exists");
			} else {
				dir.mkdir();
			}
			return dir;
		}

		public boolean isDirectory(File dir) {
			return (dir == null) ? false : (dir.isDirectory());
		}

		public boolean isFileExist(File file) {
			return (file == null) ? false : (file.exists());
		}

		/**
		 * dir only decides whether creation happens: the File is built from filename alone, which
		 * works because DOWNLOAD_FILE is an absolute path inside DOWNLOAD_DIR. It returns null
		 * when dir is not a directory.
		 */
		public File makeFile(File dir, String filename) throws IOException {
			File file = null;

			if (isDirectory(dir)) {

				file = new File(filename);

				if (file.exists()) {
					Logger.d(filename + " is exists");
				} else {
					file.createNewFile();
				}
			}
			return file;
		}

		/**
		 * Returns true whenever the file existed, whatever delete reports.
		 */
		public boolean deleteFile(File file) {

			if (file != null && file.exists()) {
				file.delete();
				return true;
			}
			return false;
		}

	}
}
