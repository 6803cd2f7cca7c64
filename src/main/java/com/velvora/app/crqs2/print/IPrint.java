/*
 * Declares loading a parse setting and rendering a report as HTML to a writer or by a name.
 */
package com.velvora.app.crqs2.print;

import java.io.PrintWriter;

public interface IPrint {
	void loadParse(String parseName);
	
	void printHtml(Object report, PrintWriter out);
	
	void printHtml(Object report, String tempName);
}
