/* Stand-in for the platform's file helper (com.velvora.awe.util.FileHelp): a text file's content (UTF-8). */
package com.velvora.awe.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelp {
	public static String getContentString(String fileName) throws Exception {
		return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
	}
}
