/*
 * Notifies the customer by SMS of each outstanding supplement item on an application. The run
 * method reads the customer's mobile number, full name and a courtesy title from IND_INFO joined
 * to BUSINESS_APPLY. It then sends one templated message per matching CHECK_DATA row, whose
 * checktitle is passed through the getitemname database function together with 'CDCheck' to get
 * the text. Each response can be written to the client log, and every path returns "1".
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
 * 个贷补件
 */
public class SendPhoneMessage3 extends Bizlet 
{

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectNo = (String)this.getAttribute("ObjectNo");			//申请流水号
		// 转义单引号，防止SQL注入
		if(sObjectNo != null) sObjectNo = sObjectNo.replace("'", "''");
		try{	
				// 定义变量
				String sCustomerName = "";// 客户名称
				String sSex = "";// 性别
				String sPhone = "";// 手机号码
							
				// 查询客户手机号码、姓名及称谓
				ASResultSet rs = Sqlca.getASResultSet(" select ii.mobiletelephone as phone,ii.fullname,case when ii.sex = '1' then '先生' when ii.sex = '2' then '女士' else '先生' end as sextxt from ind_info ii, business_apply ba where ba.customerid = ii.customerid and ba.SerialNo = '"+sObjectNo+"'");
				// Only the first row counts; with none, the messages go out with an empty name,
				// title and phone.
				if(rs.next()){
					sCustomerName = DataConvert.toString(rs.getString("fullname"));
					sPhone = DataConvert.toString(rs.getString("phone"));
					sSex = DataConvert.toString(rs.getString("sextxt"));
				}
				rs.close();
				
				ASResultSet rs2 = Sqlca.getASResultSet("select getitemname('CDCheck',checktitle) as compltxt from CHECK_DATA where objectno = '"+sObjectNo+"'  and (wardtype <> '1' or wardtype is null)");	
				
				ESBInstance esbi = new ESBInstance();	
		        CompositeData cliResp = null;
				// Each row is sent separately, so three outstanding items mean three messages to
				// the same number.
				while(rs2.next()){	
					String sNotic = DataConvert.toString(rs2.getString("compltxt"));

					HashMap record = new HashMap();
			        record.put("name",sCustomerName);
			        record.put("sex",sSex);
			        
					// The 30-character limit counts Java chars; longer item text is swapped for a
					// fixed note telling the customer to ask the account manager.
					if(sNotic.length()<=30)
					{
						record.put("compltxt",sNotic);
					}
					else
					{
						record.put("compltxt","补件内容过长，请咨询客户经理");
					}
					
					
					//发送短信
					cliResp = esbi.signalMessage("1", "amdin", sPhone, "","","YH_XY10071401",record);
					if("true".equals(OCIConfig.isFileLog())){
						ESBTransaction.writeFile("response:"+sPhone+":"+cliResp,OCIConfig.getClientLogName());
					}
				}		
				rs2.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			return "1";
		}

		return "1";
	}

}
