package kr.ixtevio.lib.zoneplayer.interfaces;

import kr.ixtevio.lib.zoneplayer.interfaces.DownloadBundle;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;

/**
 * DownloadService's binder: the download queue, its cancellation and the client callbacks.
 */
interface IDownloadService {
	boolean registerCallback(IDownloadServiceCallback callback);
	boolean unregisterCallback(IDownloadServiceCallback callback);

	int startDownload(String url, int size, IDownloadItemListener listener);
	int startDownloadData(in ZoneDownloadData data, IDownloadItemListener listener);
	boolean cancelDownload(int index);
	boolean cancelAllDownload();
	void pauseDownload();
	void resumeDownload();

	int getDownloadCount();
	long getDownloadTotalSize();
	List<ZoneDownloadData> getDownloadDataList();
	List<DownloadBundle> getDownloadBundleList();
	List<String> getReservedCancelList();
}
