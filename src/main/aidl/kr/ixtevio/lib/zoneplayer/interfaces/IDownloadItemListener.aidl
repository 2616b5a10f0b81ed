package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Progress of one download item, reported by DownloadService to the screen that queued it.
 */
interface IDownloadItemListener {
	void onUpdateProgress(int position, long totalSize, long progress);
	void onNotifyStatus(int position, int downloadProgress, int downloadStatus, String downloadErrMessage);
	void onGetFileInformation(int position, int downloadProgress, int downloadStatus, long totalSize, long createTime, long startTime, long endTime);
}
