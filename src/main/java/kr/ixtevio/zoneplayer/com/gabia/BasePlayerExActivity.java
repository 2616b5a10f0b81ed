/*
 * Video player screen that adds nothing to BasePlayerActivity; onCreate only calls super.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import android.os.Bundle;

import kr.ixtevio.lib.zoneplayer.gui.video.BasePlayerActivity;

public class BasePlayerExActivity extends BasePlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
