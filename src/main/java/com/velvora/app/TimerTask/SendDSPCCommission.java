/*
 * Triggers the remote commission calculation by posting an empty body to the calcConmission
 * endpoint under DSPCPATH. The response is not used.
 */
package com.velvora.app.TimerTask;

import java.sql.Connection;

public class SendDSPCCommission extends TimerDSPC
{

	@Override
	public String runOP(Connection conn) throws Exception {
		System.out.println("评估神佣金计算调用开始......");
		String calcConmission = DSPCTools.getProperty("DSPCPATH").trim() + "calcConmission";
		HttpClientUtils httpClientUtils = new HttpClientUtils();
		String oriJSON = "";	//原始Json串
		httpClientUtils.doPost(calcConmission, oriJSON);
		System.out.println("评估神佣金计算调用完成！");
		return "";
	}

}
