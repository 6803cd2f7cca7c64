/*
 * Declares ways to build a report object from XML given as a file, file list, string or path
 * array, or from SQL text.
 */
package com.velvora.app.crqs2.parse.from;

import java.io.File;
import java.util.List;

public interface IParse {
	
	public Object createObjectFromXML(File file, String queryType);
	
	public Object createObjectFromXML(List<File> file);
	
	public Object createObjectFromXML(String msg, String queryType);
	
	public Object createObjectFromXML(String[] filelist);
	
	public Object createObjectFromSQL(String defaultbody, String reportType);
	
}
