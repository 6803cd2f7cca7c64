/*
 * Command-line entry point that initializes ARE from the "are" argument, defaulting to
 * etc/are.xml, then stores one fixed XML file through AmarIParseManager.saveXMLByList in batch
 * mode.
 */
package com.velvora.app.crqs2.Test;

import com.velvora.app.crqs2.AmarIParseManager;
import com.velvora.are.ARE;
import com.velvora.are.util.CommandLineArgument;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestUnit {

	public static void main(String[] args) throws DocumentException, IOException {
		int flag = 1;
		 //启动参数
	    CommandLineArgument arg = new CommandLineArgument(args);
	    final String  DEFAULT_ARE_CONFIG     = "etc/are.xml";
	    String are  = arg.getArgument("are",  DEFAULT_ARE_CONFIG);
	    //初始化内核
	    ARE.init(are);
	    
	    // flag is fixed at 1 above, so this branch always runs, and the boolean returned by
	    // saveXMLByList is discarded.
	    if(flag == 1){
	    	List<File> list = new ArrayList<File>();
	    	list.add(new File("D:/parse_test/0731test/B11512900H00012015083100212010.xml"));
	    	new AmarIParseManager().saveXMLByList(list,"batch");
	    }
	}
}
