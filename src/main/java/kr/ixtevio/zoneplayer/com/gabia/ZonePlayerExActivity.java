/*
 * Video player screen taken as is from ZonePlayerBaseActivity; the onCreate override only forwards
 * to super.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import android.os.Bundle;

import kr.ixtevio.lib.zoneplayer.gui.video.ZonePlayerBaseActivity;

public class ZonePlayerExActivity extends ZonePlayerBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
