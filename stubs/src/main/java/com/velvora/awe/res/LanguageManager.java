/*
 * Stand-in for the platform's page-language resources (com.velvora.awe.res.LanguageManager): one language, so a
 * page text or code item name is shown as written; {0}.. in it are filled with the arguments given.
 */
package com.velvora.awe.res;

import java.text.MessageFormat;

public class LanguageManager {
	public static String getPageLanguage(String text) {
		return text;
	}

	public static String getCodeLanguage(String codeNo, String itemName, Object[] args) {
		return itemName == null || args == null || args.length == 0 ? itemName : MessageFormat.format(itemName, args);
	}
}
