/*
 * Passes straight through to Uri.getQueryParameterNames, which throws on an opaque URI.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.net.Uri;

import java.util.Set;

public class FWCompatUtil {

	/**
	 * The names of the query parameters of a hierarchical URI, in order, each once.
	 */
	public static Set<String> getQueryParameterNames(Uri uri) {
		return uri.getQueryParameterNames();
	}
}
