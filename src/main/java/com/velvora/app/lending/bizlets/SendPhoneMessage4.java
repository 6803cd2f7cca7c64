/*
 * Tells the customer by SMS the last four digits of the repayment deduction account and the
 * dealer's contact phone. The run method first loads the customer's mobile, name and courtesy
 * title. It then queries the application with left joins to the dealer, contract and loan balance
 * tables and sends one templated message per row returned. The left joins keep the application row
 * even when dealer or loan data is missing, and those columns then come back empty. Responses may
 * be logged to the client log file, and every path returns "1".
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
 * 向客户发送扣款卡号后四位及经销商电话短信通知
 */
public class SendPhoneMessage4 extends Bizlet 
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
				String sCardBack = "";//卡后四位
				String sDealerPho = "";//经销商电话
							
				// 查询客户手机号码、姓名及称谓
				ASResultSet rs = Sqlca.getASResultSet(" select ii.mobiletelephone as phone,ii.fullname,case when ii.sex = '1' then '先生' when ii.sex = '2' then '女士' else '先生' end as sextxt from ind_info ii, business_apply ba where ba.customerid = ii.customerid and ba.SerialNo = '"+sObjectNo+"'");
				// Only the first row is read; without one, the name, title and phone stay empty.
				if(rs.next()){
					sCustomerName = DataConvert.toString(rs.getString("fullname"));
					sPhone = DataConvert.toString(rs.getString("phone"));
					sSex = DataConvert.toString(rs.getString("sextxt"));
				}
				rs.close();
				
				//卡号后四位  经销商电话
				ASResultSet rs2 = Sqlca.getASResultSet("select di.linkmantel,lb.deductaccno  from business_apply    ba  left join dealer_info di on ba.dealerid = di.dealerid left join business_contract bc on bc.relativeserialno = ba.serialno left join loan_balance lb on bc.serialno = lb.contractserialno  where ba.serialno = '"+sObjectNo+"'");				
				
				ESBInstance esbi = new ESBInstance();	
		        CompositeData cliResp = null;
				// Several contracts or loan balance rows for one application give several rows
				// here, and so several messages to the same phone.
				while(rs2.next()){	
					sDealerPho = DataConvert.toString(rs2.getString("linkmantel"));
					String sDeductAccNo = DataConvert.toString(rs2.getString("deductaccno"));
					// Only a value longer than four characters is cut: 6222020200112233 has length
					// 16, so substring(12, 16) gives 2233. A value of four characters or fewer,
					// including an empty one, gets the 未知 placeholder.
					if(sDeductAccNo.length() > 4)
					{
						sCardBack = sDeductAccNo.substring(sDeductAccNo.length()-4,sDeductAccNo.length());
					}
					else
					{
						sCardBack = "未知";
					}
					
					HashMap record = new HashMap();
			        record.put("name",sCustomerName);
			        record.put("sex",sSex);	
			        
			       record.put("cardback",sCardBack);	
			       record.put("dealerpho",sDealerPho);	
						
					//发送短信
					cliResp = esbi.signalMessage("1", "amdin", sPhone, "","","YH_XY10071404",record);
					// Logging depends on the configuration flag equalling the string "true" and
					// records the phone together with the raw response.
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
