/*
 * Turns the system LED on or off by writing "1" or "0" to its sysfs node; no state is kept and
 * nothing is read back.
 */
package com.tellato.sdmcfactoryapi;

import com.tellato.sdmcfactoryapi.utils.FacFileAccessUtil;

public class LedGPIOApi {
	
	private final static String SYSLED_PATH = "/sys/class/sdmc/sys_led";
	private final static String ON = "1";
	private final static String OFF = "0";
	
	public void openLight() {
		FacFileAccessUtil.writeStringToFile(ON, SYSLED_PATH);
	}
	
	public void offLight() {
		FacFileAccessUtil.writeStringToFile(OFF, SYSLED_PATH);
	}
}
