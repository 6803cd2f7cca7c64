/*
 * Builds a request map from four customer parameters and sends it through the transaction
 * registered under code LFX_ESB0010, returning the reply data.
 */
package com.velvora.impl.szpab.esb;

import com.dc.eai.data.CompositeData;

import java.util.HashMap;

public class ESBInstance_Bank {
	public String BIZ_SEQ_NO = "";
	
	/*
	 * 查询账户余额(LFX_ESB0010)
	 */
	public CompositeData queryAccountBalance(String CLIENT_NAME,String GLOBAL_TYPE,String GLOBAL_ID,String STATUS_CODE) throws Exception{
		CompositeData compositeData;
		HashMap<String,String> paraHashMap = new HashMap<String,String>();
		{
		paraHashMap.put("CLIENT_NAME", CLIENT_NAME);//客户名称
		paraHashMap.put("GLOBAL_TYPE", GLOBAL_TYPE);//证件类型
		paraHashMap.put("GLOBAL_ID", GLOBAL_ID);//证件代码
		paraHashMap.put("STATUS_CODE", STATUS_CODE);//返回客户状态
		}
		
		ESBTransaction esbTransaction = OCIConfigEsb.getTransactionByCode("LFX_ESB0010");
		// The instance's business sequence number is copied onto the transaction, so set
		// BIZ_SEQ_NO before calling or an empty string is sent.
		esbTransaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		
		compositeData = esbTransaction.transferTrade(null, paraHashMap);
		
		return compositeData;
	}

}
