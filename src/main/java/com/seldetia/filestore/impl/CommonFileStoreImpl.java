package com.seldetia.filestore.impl;

import java.io.File;

/**
 * The file-store client under the name the batch jobs use: each call hands on to
 * CommonFileStoreDAOStaticImpl.
 */
public class CommonFileStoreImpl {

	public static void init() {
		CommonFileStoreDAOStaticImpl.init();
	}

	public static String newFile(String storageTime, String extensionName) {
		return CommonFileStoreDAOStaticImpl.newFile(storageTime, extensionName);
	}

	public static void modifyFile(String fileId, File file) {
		CommonFileStoreDAOStaticImpl.modifyFile(fileId, file);
	}

	public static void modifyFile(String fileId, byte[] bytes) {
		CommonFileStoreDAOStaticImpl.modifyFile(fileId, bytes);
	}

	public static void loadFileToLocalFile(String fileId, File file) {
		CommonFileStoreDAOStaticImpl.loadFileToLocalFile(fileId, file);
	}
}
