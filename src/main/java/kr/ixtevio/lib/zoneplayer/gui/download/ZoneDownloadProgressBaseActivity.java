/*
 * Picks the first fragment of the download screen and puts it into content_frame of the
 * zonedownload_base layout.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * The download screen. A zoneplayer://download link, or downloads still running (the notification
 * reopens this activity without a link), show the progress list; otherwise the download box lists
 * the stored files.
 */
public class ZoneDownloadProgressBaseActivity extends FragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zonedownload_base);
		
		// After a restart the fragment manager restores the fragment that was shown.
		if (savedInstanceState == null) {
			Fragment fragment;
			// Any data URI on the intent selects the progress list; its scheme and host are not
			// checked here.
			if (getIntent().getData() != null || DownloadService.getDownloadCount() > 0) {
				fragment = new ZoneDownloadProgressBaseFragment();
			} else {
				fragment = new ZoneDownloadBaseFragment();
			}
			
			// replace keeps a single fragment in content_frame; commit runs the transaction
			// asynchronously after onCreate returns.
			getSupportFragmentManager().beginTransaction().
									replace(R.id.content_frame, fragment).
									commit();
		}
	}
}
