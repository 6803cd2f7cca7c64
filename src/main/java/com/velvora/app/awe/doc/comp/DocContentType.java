/*
 * Maps a MIME content type string to the CSS class pair used to draw its icon, with a generic file
 * icon as the fallback. The lookup table is built lazily, on the first call whose input is not
 * blank, and after that it is only read.
 */
package com.velvora.app.awe.doc.comp;

import com.velvora.are.lang.StringX;

import java.util.HashMap;

public class DocContentType {

	/**
	 * Maps an exact content type to its icon classes; it stays null until the first non-blank
	 * lookup runs initMap.
	 */
	private static HashMap<String,String> map = null;
	
	private static String DEFAULT = "icon icon_file";

	/**
	 * 根据应用程序的内容类型获取其图标
	 * 
	 * @param contentType
	 * @return
	 */
	public static String getContentTypeClass(String contentType) {
		// Blank input returns the default at once, without building the table.
		if(StringX.isSpace(contentType)) return DEFAULT;
		if(map == null) initMap();
		// Keys match exactly and case-sensitively, so "text/plain; charset=UTF-8" or
		// "application/PDF" finds no entry and gets the default.
		String mt = map.get(contentType);//先获取mimetype
		return mt == null ? DEFAULT : mt;
	}

	private static void initMap() {
		map = new HashMap<String,String>();
		map.put("application/msword", "icon icon_word");// doc
		map.put("application/kswps", "icon icon_word");// wps
		map.put("application/vnd.ms-excel", "icon icon_excel");// xls
		map.put("application/kset", "icon icon_excel");// et
		map.put("application/vnd.ms-powerpoint", "icon icon_ppt");// ppt
		map.put("application/pdf", "icon icon_pdf");// pdf

		map.put("image/bmp", "icon icon_bmp");// bmp
		map.put("image/gif", "icon icon_gif");// gif
		map.put("image/jpeg", "icon icon_jpeg");// jpeg
		map.put("image/png", "icon icon_png");// png
		// Both PNG spellings map to the same class.
		map.put("image/x-png", "icon icon_png");// png

		map.put("application/zip", "icon icon_compress");// zip压缩
		map.put("application/x-rar", "icon icon_compress");// rar压缩
		map.put("application/x-java-archive", "icon icon_compress");// JavaTM ArchiveJar包
		map.put("application/x-7z-compressed", "icon icon_compress");// 7z压缩

		map.put("text/plain", "icon icon_text");// txt文本，java,PL,Json
		map.put("application/json", "icon icon_text");// json http类型的，继承plain
		map.put("text/html", "icon icon_html");// html,htm
		map.put("text/css", "icon icon_css");// css
		
		// These two map to the same value as DEFAULT, so they give the same result as leaving them
		// out.
		map.put("application/javascript", "icon icon_file");
		map.put("application/xml", "icon icon_file");
	}

}
