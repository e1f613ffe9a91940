/*
 * Wraps one FactoryBurn, given a fixed permission key in the constructor, to write and read the
 * Ethernet MAC and the device serial number. The write methods pass FactoryBurn's result through,
 * or return -1 when it throws BurnPermissionException.
 */
package com.tellato.sdmcfactoryapi;

import android.util.Log;

import com.tellato.coress.FactoryBurn;

public class BurnApi {

	private static final String TAG = "BurnMac";
	private FactoryBurn mFactoryBurn;
	private static final String KEY_VERIFIER = "sdmccoress1234";

	public BurnApi() {
		mFactoryBurn = new FactoryBurn();
		// Set once per instance, before any read or write can be made through it.
		mFactoryBurn.setPermissionKey(KEY_VERIFIER);
	}

	public int wirteEthMac(String mac) {
		int result = -1;
		try {
			result = mFactoryBurn.writeEthMAC(mac);
		} catch (FactoryBurn.BurnPermissionException e) {
			e.printStackTrace();
			Log.i(TAG, "BurnPermissionException");
		}

		return result;
	}
	
	public String readEthMac() {
		return mFactoryBurn.readEthMAC();
	}
	
	public int writeDeviceSnNumber(String sn) {
		int result = -1;
		try {
			result = mFactoryBurn.writeDeviceSN(sn);
		} catch (FactoryBurn.BurnPermissionException e) {
			e.printStackTrace();
			Log.i(TAG, "BurnPermissionException");
		}

		return result;
	}
	
	public String readDeviceSnNumber() {
		return mFactoryBurn.readDeviceSN();
	}
}
