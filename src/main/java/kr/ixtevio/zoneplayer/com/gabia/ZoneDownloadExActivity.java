/*
 * Download progress screen that adds nothing to ZoneDownloadProgressBaseActivity; onCreate only
 * calls the parent implementation.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import android.os.Bundle;

import kr.ixtevio.lib.zoneplayer.gui.download.ZoneDownloadProgressBaseActivity;

public class ZoneDownloadExActivity extends ZoneDownloadProgressBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
