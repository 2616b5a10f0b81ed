package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Queue progress broadcast by DownloadService to every registered client.
 */
interface IDownloadServiceCallback {
	void valueChanged(int index, int totalCount, int currentCount);
}
