/*
 * Download progress screen that inherits ZoneDownloadProgressBaseFragment unchanged.
 */
package kr.ixtevio.zoneplayer.com.gabia.fragment;

import kr.ixtevio.lib.zoneplayer.gui.download.ZoneDownloadProgressBaseFragment;

public class DownloadProgressFragment extends ZoneDownloadProgressBaseFragment {

}
