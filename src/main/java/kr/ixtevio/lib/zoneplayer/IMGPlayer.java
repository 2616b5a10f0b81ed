/*
 * Acts as a pass-through activity: it takes the query of the incoming intent's data URI, rebuilds
 * the URI under one of two scheme strings chosen by ConfigurationManager, closes itself and starts
 * the intent parsed from that URI.
 */
package kr.ixtevio.lib.zoneplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

public class IMGPlayer extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	private void init() {
		Intent intent = getIntent();
		Uri.Builder uriBuilder = new Uri.Builder();
		
		// The branches differ only in scheme, and both read the data URI's query outside the try,
		// so an intent without data fails here either way.
		if(ConfigurationManager.getIsBasePlayer()) {
			uriBuilder.scheme(getResources().getString(R.string.scheme_player_base))
			.authority(getResources().getString(R.string.host_player))
			.query(intent.getData().getQuery());
		} else {
			uriBuilder.scheme(getResources().getString(R.string.scheme_player_extand))
			.authority(getResources().getString(R.string.host_player))
			.query(intent.getData().getQuery());
		}
		
		// finish only marks this activity to close, so the launch below still runs.
		finish();
		
		try {
			// Decoding undoes the percent-encoding Uri.Builder applied to the query, so parseUri
			// sees the query as it arrived.
			Intent actionIntent = Intent.parseUri(URLDecoder.decode(uriBuilder.build().toString(), "UTF-8"), Intent.URI_INTENT_SCHEME);
			actionIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing component and selector and then setting this package limits the parsed
			// intent to this app's activities, whatever the URI named.
			actionIntent.setComponent(null);
			actionIntent.setSelector(null);
			actionIntent.setPackage(getPackageName());
			startActivity(actionIntent);
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
}
