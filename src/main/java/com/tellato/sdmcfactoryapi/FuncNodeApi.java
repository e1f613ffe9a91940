package com.tellato.sdmcfactoryapi;

import android.util.Log;

import com.tellato.sdmcfactoryapi.utils.FacFileAccessUtil;

public class FuncNodeApi {
	private String mLastLine = null;
	
	private static final String NODE_AERIAL_WIFI = "/proc/net/rtl88x2bs/wlan0/trx_info_debug";
	private static final String AERIAL_A = "RSSI_A";
	
	/**
	 * The debug node is read once at construction. Every later query uses this snapshot.
	 */
	public FuncNodeApi() {
		setLastAerialLine();
	}
	
	private void setLastAerialLine() {
		
		String aerialLine = FacFileAccessUtil.readStringFromFile(NODE_AERIAL_WIFI);
		if(aerialLine != null && !aerialLine.isEmpty()) {
			// Drops the final character so that lastIndexOf finds the break before the last line.
			// The kept line still starts with "\n", unless the node holds a single line, which is
			// kept whole. On a null read or an empty node mLastLine stays null, and every query
			// reports not connected.
			aerialLine = aerialLine.substring(0, aerialLine.length() - 1);
			mLastLine = aerialLine.substring(Math.max(aerialLine.lastIndexOf("\n"), 0));
			Log.i("FuncNodeApi", "mLastLine =" + mLastLine);
		}
	}
	
	public boolean isWifiConnect() {
		
		if(mLastLine != null) {
			return (mLastLine.contains(AERIAL_A));
		}
		
		return false;
	}
	
	// The value starts three characters after the antenna letter and ends before '('
	public String getRSSIAValue() {
		if (isWifiConnect()) {
			return mLastLine.substring(mLastLine.indexOf('A') + 3, mLastLine.indexOf('('));
		}
		
		return null;
	}
	
	public String getRSSIBValue() {
		if (isWifiConnect()) {
			// RSSI B ends at the last '(', not the first one.
			return mLastLine.substring(mLastLine.indexOf("B:") + 3, mLastLine.lastIndexOf('('));
		}
		
		return null;
	}
}
