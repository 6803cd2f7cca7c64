/*
 * Asks the remote consumer-loan system to send the sales report mail by posting an empty body to
 * its sendSaleReportMail endpoint.
 */
package com.velvora.app.TimerTask;

import java.sql.Connection;

public class SendSaleMail extends TimerDSPC {
	
	@Override
	public String runOP(Connection conn) throws Exception {
		//调用消费贷系统接口
		String url = DSPCTools.getProperty("DSPCPATH").trim()+"sendSaleReportMail";
		new HttpClientUtils().doPost(url,"");
		return "";
	}

	
}
