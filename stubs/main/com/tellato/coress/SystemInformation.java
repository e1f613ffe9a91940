/*
 * Stand-in for the box's vendor framework class com.tellato.coress.SystemInformation, which is not
 * on this machine: it answers the box's identity from android.os.Build. Not part of the library's jar.
 */
package com.tellato.coress;

import android.os.Build;

public class SystemInformation {

	public String getPID() {
		return Build.PRODUCT;
	}

	public String getVID() {
		return Build.MANUFACTURER;
	}

	public String getVersion() {
		return Build.VERSION.INCREMENTAL;
	}
}
