/*
 * Stand-in for the platform's text conversion for the database (com.velvora.are.util.SpecialTools). velvora2DB
 * turns page text into the form the database takes; the pages of this build send plain UTF-8 text, which H2 takes
 * as it is, so the text comes back unchanged.
 */
package com.velvora.are.util;

public class SpecialTools {
	public static String velvora2DB(String text) {
		return text;
	}
}
