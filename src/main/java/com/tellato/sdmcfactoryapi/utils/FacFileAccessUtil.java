/*
 * Reads and writes the box's text nodes as whole files. Every path moves under the folder named by
 * sdmc.node.root when that property is set. Failures are logged and swallowed: a read gives null,
 * and a write does nothing and tells the caller nothing.
 */
package com.tellato.sdmcfactoryapi.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FacFileAccessUtil {
	private static final String TAG = "FacFileAccessUtil";

	// Names a folder that holds the node tree when the box's /sys and /proc are not there.
	// Unset, as on the box, every path is used as written.
	public static final String NODE_ROOT_PROPERTY = "sdmc.node.root";

	/**
	 * The property is read on every call, so setting or clearing it takes effect at once. With
	 * root /tmp/n, /sys/class/sdmc/sys_led becomes /tmp/n/sys/class/sdmc/sys_led, because File
	 * treats an absolute child as relative to the parent.
	 */
	private static File nodeFile(String path) {
		String root = System.getProperty(NODE_ROOT_PROPERTY);
		return root == null ? new File(path) : new File(root, path);
	}

	/**
	 * Writes content to the node, in place of what it held.
	 */
	public static void writeStringToFile(String content, String path) {
		try (OutputStream out = new FileOutputStream(nodeFile(path))) {
			out.write(content.getBytes());
		} catch (IOException e) {
			Log.e(TAG, "write " + path + " failed", e);
		}
	}

	/**
	 * The node's whole content, line breaks kept, or null when the node can't be read.
	 */
	public static String readStringFromFile(String path) {
		// A missing node throws FileNotFoundException, which is caught below. Null therefore
		// covers both absent and unreadable nodes, while an empty node gives an empty string.
		try (InputStream in = new FileInputStream(nodeFile(path))) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				content.write(buffer, 0, count);
			}
			return content.toString();
		} catch (IOException e) {
			Log.e(TAG, "read " + path + " failed", e);
			return null;
		}
	}
}
