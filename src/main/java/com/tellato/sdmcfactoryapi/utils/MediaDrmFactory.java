/*
 * Creates Android MediaDrm objects from one of three DRM type strings and reads string properties
 * from the latest one. create maps the type to a scheme UUID, stores the result in a shared static
 * field and appends it to a public list. getProperty reads that field, so it needs a prior create
 * call.
 */
package com.tellato.sdmcfactoryapi.utils;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.ArrayList;
import java.util.UUID;

public class MediaDrmFactory {
    private static final UUID widevine = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static final UUID playready = new UUID(0x9A04F07998404286L, 0xABA792E14F5891ADL);
    private static final UUID verimatrix = new UUID(-7338653513101981915L, -8305690818819724279L);
    public static final String DRM_WIDEVINE = "drm_windvine";
    public static final String DRM_PLAYREADY = "drm_playready";
    public static final String VERIMATRIX_VCAS = "drm_verimatrix";
    /**
     * Shared by create and getProperty, and replaced on every create call, including failed ones
     * that set it to null.
     */
    private static MediaDrm sMediaDrm;

    /**
     * Grows by one entry per create call, with null entries for unknown types or unsupported
     * schemes.
     */
    public static ArrayList<MediaDrm> mList = new ArrayList<MediaDrm>();

    public static MediaDrm create(String sDRMType) {
        UUID uuid = null;

        // Matching is exact and case-sensitive; any other type leaves uuid null, and no MediaDrm is made.
        if (sDRMType.equals(DRM_PLAYREADY)) {
            uuid = playready;
        } else if (sDRMType.equals(DRM_WIDEVINE)) {
            uuid = widevine;
        } else if (sDRMType.equals(VERIMATRIX_VCAS)) {
            uuid = verimatrix;
        }

        // If the device does not support the scheme, create returns null instead of throwing.
        try {
            sMediaDrm = uuid == null ? null : new MediaDrm(uuid);
        } catch (UnsupportedSchemeException e) {
            sMediaDrm = null;
        }

        mList.add(sMediaDrm);

        return sMediaDrm;
    }

    public static String getProperty(String prop) {
        String value = null;
        try {
            // Reads the instance left by the latest create call; when there is none, the value is null.
            value = sMediaDrm == null ? null : sMediaDrm.getPropertyString(prop);
        } catch (IllegalStateException e) {
            value = null;
        }
        return value;
    }

}
