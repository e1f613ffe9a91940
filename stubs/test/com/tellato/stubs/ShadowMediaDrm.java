/*
 * Stand-in for the box's DRM plugins: a Robolectric shadow of android.media.MediaDrm, registered
 * for every test in src/test/resources/robolectric.properties. It holds the schemes that the box
 * has, each with its properties (securityLevel, systemId). A MediaDrm builds only for a scheme that
 * the box has, as on the box, and answers getPropertyString from that scheme's properties.
 */
package com.tellato.stubs;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {

	private static final Map<UUID, Map<String, String>> sSchemes = new HashMap<>();

	private Map<String, String> mProperties;

	/** Gives the box the scheme, with its properties, for the rest of the run. */
	public static void addScheme(UUID uuid, Map<String, String> properties) {
		sSchemes.put(uuid, new HashMap<>(properties));
	}

	@Implementation
	protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
		// a null UUID fails with NullPointerException, as on the box
		mProperties = sSchemes.get(Objects.requireNonNull(uuid));
		if (mProperties == null) {
			throw new UnsupportedSchemeException("scheme " + uuid + " is not on the box");
		}
	}

	@Implementation
	protected String getPropertyString(String propertyName) {
		String value = mProperties.get(propertyName);
		if (value == null) {
			throw new IllegalStateException("no property " + propertyName);
		}
		return value;
	}
}
