/*
 * Sends one SMS per outstanding supplement item of an application to the account manager who
 * handled it, and does so only for the CBCreditApply object type. The run method first reads the
 * customer name and the manager phone from BUSINESS_APPLY. It then walks the matching CHECK_DATA
 * rows, builds a template parameter map for each row and hands it to the ESB message service,
 * optionally logging each response. Every path returns "1", so the result does not show whether
 * sending worked; errors surface only as printed stack traces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;

/**
 * 向客户经理发送补件内容短信
 */
public class SendPhoneMessage2 extends Bizlet 
{

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectNo = (String)this.getAttribute("ObjectNo");			//申请流水号
		String sObjectType = (String)this.getAttribute("ObjectType"); 		//对象类型
		// 转义单引号，防止SQL注入
		if(sObjectNo != null) sObjectNo = sObjectNo.replace("'", "''");
		
		try{	
			// A null ObjectType throws NullPointerException here, which the catch below turns into
			// the same "1" result; any other type sends nothing.
			if(sObjectType.equals("CBCreditApply"))
			{
				// 定义变量
				String sCustomerID = "";// 客户编号
				String sCustomerName = "";// 客户名称
				String sPhone = "";// 手机号码
							
				// 查询客户名称及客户经理手机号码
				ASResultSet rs = Sqlca.getASResultSet(" select CustomerID,CustomerName,getsellerphone(OperateUserID) as Phone from BUSINESS_APPLY where SerialNo = '"+sObjectNo+"' ");
				// Only the first matching row is used; with no row, the name and phone stay empty
				// and are still passed to every send below.
				if(rs.next()){
					sCustomerID = DataConvert.toString(rs.getString(1));
					sCustomerName = DataConvert.toString(rs.getString(2));
					sPhone = DataConvert.toString(rs.getString(3));
				}
				rs.close();
				
				// Rows with wardtype '1' are excluded, and a null wardtype is kept explicitly
				// because "<> '1'" alone is not true for null in SQL.
				ASResultSet rs2 = Sqlca.getASResultSet("select checkcontent from check_data where objectno = '"+sObjectNo+"'  and (wardtype <> '1' or wardtype is null)");	
				
				ESBInstance esbi = new ESBInstance();	
		        CompositeData cliResp = null;
				while(rs2.next()){	
					String sNotic = DataConvert.toString(rs2.getString("checkcontent"));

					HashMap record = new HashMap();
			        record.put("name",sCustomerName);
			        
					// Items of up to 30 characters go into the text as they are; a longer one, for
					// example a 45-character item, is replaced by a fixed notice.
					if(sNotic.length()<=30)
					{
						record.put("notic",sNotic);
					}
					else
					{
						record.put("notic","补件内容过长，请登陆个贷系统或邮箱查看补件详情");
					}
					
					
					//发送短信
					cliResp = esbi.signalMessage("1", "amdin", sPhone, "","","YH_JZ09121001",record);
					// The configuration flag is compared as the string "true", so any other value
					// turns logging off.
					if("true".equals(OCIConfig.isFileLog())){
						ESBTransaction.writeFile("response:"+sPhone+":"+cliResp,OCIConfig.getClientLogName());
					}
				}		
				rs2.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return "1";
		}

		return "1";
	}

}
