/*
 * Drives DrmApi's HDCP and attestation-keybox checks through nodes in a NodeFolder, and its DRM
 * checks through schemes given to ShadowMediaDrm. The Widevine level and system ID are asked for
 * only after isSupportDRM has been called for the scheme.
 */
package com.tellato.sdmcfactoryapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellato.sdmcfactoryapi.utils.MediaDrmFactory;
import com.tellato.stubs.ShadowMediaDrm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DrmApiTest {

	private static final String HDCP_NODE = "/sys/class/amhdmitx/amhdmitx0/hdcp_lstore";
	private static final String KEY_NAME_NODE = "/sys/class/unifykeys/name";
	private static final String KEY_EXIST_NODE = "/sys/class/unifykeys/exist";
	private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

	@Rule
	public NodeFolder nodes = new NodeFolder();

	private final DrmApi drm = new DrmApi();

	@Test
	public void hdcp14IsTheTextBeforeTheFirstLineBreak() throws Exception {
		nodes.write(HDCP_NODE, "14\n");
		assertTrue(drm.isHdcp14());
		nodes.write(HDCP_NODE, "22\n");
		assertFalse(drm.isHdcp14());
		// Text with no line break at all still counts, as the whole text is then the part before
		// the first break.
		nodes.write(HDCP_NODE, "14");
		assertTrue(drm.isHdcp14());
	}

	@Test
	public void noHdcpNodeMeansNoHdcp14() {
		// With no node the read yields null, which must come out as false rather than an
		// exception.
		assertFalse(drm.isHdcp14());
	}

	@Test
	public void attestationKeyboxIsSelectedThenChecked() throws Exception {
		nodes.write(KEY_NAME_NODE, "");
		nodes.write(KEY_EXIST_NODE, "exist");
		// The check writes the keybox name into the name node before it reads the exist node, so
		// afterwards the name node holds attestationkeybox.
		assertTrue(drm.isAttenionKey());
		assertEquals("attestationkeybox", nodes.read(KEY_NAME_NODE));

		nodes.write(KEY_EXIST_NODE, "none");
		assertFalse(drm.isAttenionKey());
	}

	@Test
	public void noExistNodeMeansNoAttestationKeybox() throws Exception {
		nodes.write(KEY_NAME_NODE, "");
		assertFalse(drm.isAttenionKey());
	}

	@Test
	public void supportsOnlyTheSchemesThatTheBoxHas() {
		ShadowMediaDrm.addScheme(WIDEVINE, Map.of("securityLevel", "L1"));
		assertTrue(drm.isSupportDRM(MediaDrmFactory.DRM_WIDEVINE));
		assertFalse(drm.isSupportDRM(MediaDrmFactory.VERIMATRIX_VCAS));
		// After these two failed calls, the Widevine answers below must be false and null, even
		// though Widevine was accepted just before.
		assertFalse(drm.isSupportDRM("drm_clearkey"));
		assertFalse(drm.isWidevineL1());
		assertNull(drm.getWidevineSystemId());
	}

	@Test
	public void widevineL1FollowsTheSecurityLevel() {
		ShadowMediaDrm.addScheme(WIDEVINE, Map.of("securityLevel", "L1"));
		drm.isSupportDRM(MediaDrmFactory.DRM_WIDEVINE);
		assertTrue(drm.isWidevineL1());

		// addScheme replaces the stored properties. The false below shows that the level is read
		// again on each isSupportDRM call and not kept from the first.
		ShadowMediaDrm.addScheme(WIDEVINE, Map.of("securityLevel", "L3"));
		drm.isSupportDRM(MediaDrmFactory.DRM_WIDEVINE);
		assertFalse(drm.isWidevineL1());
	}

	@Test
	public void readsTheWidevineSystemId() {
		ShadowMediaDrm.addScheme(WIDEVINE, Map.of("securityLevel", "L1", "systemId", "4464"));
		drm.isSupportDRM(MediaDrmFactory.DRM_WIDEVINE);
		assertEquals("4464", drm.getWidevineSystemId());
	}
}
