/*
 * Describes one form and lazily builds its Inf from a configuration file. Setters fill the code,
 * name, description, type and file. The first getInf call builds the Inf from the file, copies
 * these values onto it and caches it, so later setter calls do not reach the built Inf.
 */
package com.velvora.app.pbc.pidr.report.message.form;

import com.velvora.app.pbc.pidr.report.message.builder.InfBuilder;
import com.velvora.are.ARE;

import java.io.File;

public class Form
{
	private String code = null;
	private String name = null;
	private String describe = null;
	private String type = null;
	private File config = null;
	
	private Inf inf = null;
	
	public Form(){
		
	}
	
	public Inf getInf() throws Exception{
		if(inf==null){
			InfBuilder infBuilder = new InfBuilder();
			inf = infBuilder.createInf0(config);
			inf.setCode(code);
			inf.setDescribe(describe);
			inf.setName(name);
			inf.setType(type);
		}
		return inf;
	}
	
	public void setConfig(String fileName){
		config = new File(getAREProperty(fileName));
	}
	
	// replaces a "{$ARE.xxx}" placeholder with the ARE property xxx
	private String getAREProperty(String fullPath){
		if(fullPath.contains("{$ARE.")){
			int start = fullPath.indexOf("{$ARE.");
			int end = fullPath.indexOf("}");
			// Only the first placeholder is replaced, ending at the first '}': "{$ARE.HOME}/f.xml"
			// gives start 0, key "HOME" from index 6 to 10, and that property's value followed by
			// "/f.xml".
			return fullPath.substring(0, start) + ARE.getProperty(fullPath.substring(start+6, end)) 
				+ fullPath.substring(end+1); 
		}
		return fullPath;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescribe(String describe)
	{
		this.describe = describe;
	}

	public void setType(String type)
	{
		this.type = type;
	}
	
	
	
}
