/*
 * Stand-in for the box's vendor framework class com.tellato.coress.FactoryBurn, which is not on
 * this machine: it keeps what is burned in memory, shared by every instance as the box's storage
 * is, and refuses a write while no permission key has been set. Not part of the library's jar.
 */
package com.tellato.coress;

public class FactoryBurn {

	public static class BurnPermissionException extends Exception {
		public BurnPermissionException(String message) {
			super(message);
		}
	}

	private static String sEthMac;
	private static String sDeviceSn;

	private String mPermissionKey;

	public void setPermissionKey(String key) {
		mPermissionKey = key;
	}

	public int writeEthMAC(String mac) throws BurnPermissionException {
		checkPermission();
		sEthMac = mac;
		return 0;
	}

	public String readEthMAC() {
		return sEthMac;
	}

	public int writeDeviceSN(String sn) throws BurnPermissionException {
		checkPermission();
		sDeviceSn = sn;
		return 0;
	}

	public String readDeviceSN() {
		return sDeviceSn;
	}

	private void checkPermission() throws BurnPermissionException {
		if (mPermissionKey == null) {
			throw new BurnPermissionException("no permission key set");
		}
	}
}
