/*
 * Gives a do-nothing base for IParse in which every create method returns null, so a subclass
 * overrides only the inputs it handles; the connection starts null and nothing here sets it.
 */
package com.velvora.app.crqs2.parse.from;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.w3c.dom.Node;

public class DefaultParse implements IParse{
	
	protected Connection conn = null;

	public Object createObjectFromXML(Node node) {
		return null;
	}

	public Object createObjectFromXML(File file, String queryType) {
		return null;
	}

	public Object createObjectFromXML(List<File> file) {
		return null;
	}

	public Object createObjectFromXML(String msg, String queryType) {
		return null;
	}

	public Object createObjectFromXML(String[] filelist) {
		return null;
	}

	public Object createObjectFromSQL(String defaultbody, String reportType) {
		return null;
	}
	
}
