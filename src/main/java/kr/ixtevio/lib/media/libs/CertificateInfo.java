/*
 * Holds one licence's fields as public values and turns its create, start and end dates into text.
 * The three getters share one formatter that converts seconds to local calendar time.
 */
package kr.ixtevio.lib.media.libs;

import java.util.Calendar;

/**
 * A licence (certificate) read back from the local store by LibCertificate.getLocalCertificate.
 * Dates are in seconds since the epoch.
 */
public class CertificateInfo {
	public int  createDate;
	public int  accessWay1;
	public int  accessWay2;
	public int  accessWay3;
	public int  accessWay4;
	public long startDate;
	public long endDate;
	public int  maxPlayCount;
	public int  curPlayCount;
	
	public String getCreateDateTime() {
		return formatDateTime(createDate);
	}
	
	public String getStartDateTime() {
		return formatDateTime(startDate);
	}
	
	public String getEndDateTime() {
		return formatDateTime(endDate);
	}
	
	// yyyy.MM.dd HH:mm:ss in the device time zone
	private static String formatDateTime(long seconds) {
		Calendar cal = Calendar.getInstance();
		// The multiplication is done in long, so a value such as 2000000000 seconds becomes
		// 2000000000000 ms without overflow.
		cal.setTimeInMillis(seconds * 1000);
		
		// Calendar.MONTH counts from 0, hence the +1.
		return String.format("%04d.%02d.%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}
}
