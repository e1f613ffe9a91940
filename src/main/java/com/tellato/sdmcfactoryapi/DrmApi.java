/*
 * Answers factory checks on DRM and HDCP support. DRM answers come from MediaDrmFactory: a scheme
 * counts as supported when create returns a non-null MediaDrm, and the security level and system
 * id are read as properties. The keybox check writes a key name to one sysfs node and then reads
 * another, so the write comes first. The HDCP check reads a stored level and compares its first
 * line.
 */
package com.tellato.sdmcfactoryapi;

import android.media.MediaDrm;

import com.tellato.sdmcfactoryapi.utils.FacFileAccessUtil;
import com.tellato.sdmcfactoryapi.utils.MediaDrmFactory;

public class DrmApi {

	private static final String DRM_L1 = "L1";
	/**
	 * Compared with the first line of the hdcp_lstore node; "14" means HDCP 1.4.
	 */
	private static final String HDCP_KEY_AUTH_1X = "14";
	
	public boolean isSupportDRM(String drmName) {
		
		MediaDrm mediaDrm = MediaDrmFactory.create(drmName);
		if(mediaDrm != null) {
			return true;
		}
		
		return false;
	}
	
	public boolean isPlayReadyL1() {
		
		String securityLevel = MediaDrmFactory.getProperty("securityLevel");
		return DRM_L1.equals(securityLevel);
	}

	
	public boolean isWidevineL1() {
		
		// Reads the same securityLevel property as isPlayReadyL1, so the two methods always return
		// the same value.
		String securityLevel = MediaDrmFactory.getProperty("securityLevel");
		return DRM_L1.equals(securityLevel);
	}
	
	public String getWidevineSystemId() {	
		return MediaDrmFactory.getProperty("systemId");
	}

	private static final String OPEN_ATTENTION_NAME = "attestationkeybox";
	private static final String OPEN_ATTENTION_DEV = "/sys/class/unifykeys/name";
	private static final String GET_ATTENTION_READ = "/sys/class/unifykeys/exist";
	private static final String ATTENTION_KEY = "exist";
	private static final String ATTENTION_SEPARATOR_LINE = "\n";
	
	public boolean isAttenionKey() {
		FacFileAccessUtil.writeStringToFile(OPEN_ATTENTION_NAME, OPEN_ATTENTION_DEV);
		String attentionKey = FacFileAccessUtil.readStringFromFile(GET_ATTENTION_READ);
		
		if(attentionKey != null) {
			// Exact, case-sensitive match with "exist"; any other text, including an empty read,
			// gives false.
			return attentionKey.equals(ATTENTION_KEY);
		}
		
		return false;
	}
	
	public boolean isHdcp14() {
		
		String result = FacFileAccessUtil.readStringFromFile("/sys/class/amhdmitx/amhdmitx0/hdcp_lstore");
		if(result == null) {
			return false;
		}
		
		// Only the text before the first newline, or all of it when there is none, is compared.
		// For example, "14\n" gives "14", which matches the HDCP 1.4 value. A null read gives false.
		int end = result.indexOf(ATTENTION_SEPARATOR_LINE);
		return result.substring(0, end < 0 ? result.length() : end).equals(HDCP_KEY_AUTH_1X);
	}
}
