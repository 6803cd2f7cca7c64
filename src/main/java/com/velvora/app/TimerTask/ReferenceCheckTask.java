/*
 * Appends ReferenceCheck directly onto the trimmed DSPCPATH property, so that value must end in a
 * separator, then posts an empty body to that URL, prints the URL and returns an empty string.
 */
package com.velvora.app.TimerTask;

import java.sql.Connection;

/**
 * 定时调用 DSPC 的 ReferenceCheck 接口
 */
public class ReferenceCheckTask extends TimerDSPC {

	
	public String runOP(Connection con) throws Exception{
		
		String pathUrl = DSPCTools.getProperty("DSPCPATH").trim()+"ReferenceCheck";
		
		new HttpClientController().doPost(pathUrl,"");

		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>pathUrl:"+pathUrl);
		
		return "";
	}

}
