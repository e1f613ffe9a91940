/*
 * Gives the product id, vendor id and software version by passing each call straight to one
 * SystemInformation made in the constructor.
 */
package com.tellato.sdmcfactoryapi;

import com.tellato.coress.SystemInformation;

public class SystemInfoApi {
	private SystemInformation mInformation;
	
	public SystemInfoApi() {
		mInformation = new SystemInformation();
	}
	
	public String getSystemPID(){
		return mInformation.getPID();
	}
	
	public String getSystemVID(){
		return mInformation.getVID();
	}
	
	public String getSoftWareVersion() {
		return mInformation.getVersion();
	}
}
