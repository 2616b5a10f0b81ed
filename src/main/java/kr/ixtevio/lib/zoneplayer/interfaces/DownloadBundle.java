/*
 * Pairs a download's data with its progress listener and flattens both into a Parcel. The data
 * uses ZoneDownloadData's own parcel form and the listener goes as a binder, and both are read
 * back in the same order.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of DownloadService's queue: the item's data and the listener its progress goes to.
 * Within the app's process the service hands these objects out as they are; the parcel form
 * carries the listener as its binder.
 */
public class DownloadBundle implements Parcelable {
	
	public ZoneDownloadData data;
	public IDownloadItemListener listener;
	
	public DownloadBundle(ZoneDownloadData data, IDownloadItemListener listener) {
		this.data = data;
		this.listener = listener;
	}
	
	private DownloadBundle(Parcel in) {
		data = ZoneDownloadData.CREATOR.createFromParcel(in);
		// Fields must be read in the order writeToParcel writes them, data first and then the
		// binder; a null binder gives a null listener.
		listener = IDownloadItemListener.Stub.asInterface(in.readStrongBinder());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		data.writeToParcel(dest, flags);
		dest.writeStrongBinder(listener != null ? listener.asBinder() : null);
	}
	
	public static final Parcelable.Creator<DownloadBundle> CREATOR = new Parcelable.Creator<DownloadBundle>() {
		public DownloadBundle createFromParcel(Parcel in) {
			return new DownloadBundle(in);
		}
		
		public DownloadBundle[] newArray(int size) {
			return new DownloadBundle[size];
		}
	};
}
