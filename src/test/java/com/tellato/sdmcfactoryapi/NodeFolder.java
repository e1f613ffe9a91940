/*
 * As a JUnit rule it sets the property up before each test and clears it after. write and read
 * reach a node by its box path.
 */
package com.tellato.sdmcfactoryapi;

import com.tellato.sdmcfactoryapi.utils.FacFileAccessUtil;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The box's /sys and /proc nodes in a temporary folder that sdmc.node.root names while a test runs.
 */
public class NodeFolder extends TemporaryFolder {

	@Override
	protected void before() throws Throwable {
		super.before();
		System.setProperty(FacFileAccessUtil.NODE_ROOT_PROPERTY, getRoot().getPath());
	}

	@Override
	protected void after() {
		// The property is cleared before the folder is deleted, so nothing resolves paths into a
		// folder that is gone.
		System.clearProperty(FacFileAccessUtil.NODE_ROOT_PROPERTY);
		super.after();
	}

	public void write(String node, String content) throws IOException {
		File file = new File(getRoot(), node);
		// A path like /sys/class/sdmc/sys_led lands several folders deep under the root, so those
		// folders are made first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
	}

	public String read(String node) throws IOException {
		return new String(Files.readAllBytes(new File(getRoot(), node).toPath()));
	}
}
