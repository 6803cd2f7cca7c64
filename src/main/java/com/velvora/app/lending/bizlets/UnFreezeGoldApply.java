/*
 * Freezes each pledged wealth-product deposit under one guaranty-gold apply through the ESB
 * FinancialFreeze call and records the outcome. It selects the apply's pledges of type 030010 or
 * 030160 and calls the service once per pledge. On each success it stores the returned FreezeNo on
 * the apply row and sets that guaranty's Status to '02', and the first success also adds the
 * BusinessSum attribute to the contract's businessSum.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

public class UnFreezeGoldApply extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception{
		String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//权证申请流水号
		String ContractSerialno = DataConvert.toString((String)this.getAttribute("ContractSerialNo"));//合同流水号
		Double businessSum = DataConvert.toDouble((String)this.getAttribute("BusinessSum"));
		// Stays "F" when no pledge row is found; each pass overwrites it, so an earlier pledge's
		// failure does not show in the value returned.
		String cRETSTATUS = "F";
		// Guards the contract update so an apply with several pledges adds businessSum once, not
		// once per successful pledge.
		boolean sumAdded = false;
		// The join with guaranty_owner yields one row per owner; distinct keeps one row per
		// pledge, so each pledge is sent once.
		ASResultSet rs = Sqlca.getASResultSet("select distinct gga.GUARANTYTYPE,gi.Confirmvalue,gi.RightID,DepositSerialNo,"
				+ "currency,BusinessKind,gi.Date2,gga.BuildBankId,gi.GuarantyID  "
				+ "from guaranty_info gi, guaranty_gold_apply gga, guaranty_owner g"
				+ " where gi.guarantyid = gga.guarantyid"
				+ " and gga.guarantyid = g.guarantyid"
				+ " and gga.GUARANTYTYPE in('030010','030160')"
				+ " and gga.serialno='"+quote(serialNo)+"'");
		while (rs.next()) {
			double Amount = 0;
			String RightId = "";
			String Currency = "";
			String ValuePrice = "";
			String BusinessKind = "";
			RightId = rs.getString("RightID");// 权证号
			Currency = rs.getString("currency");// 币种
			String DepositSerialNo = rs.getString("DepositSerialNo");//金领通账户
			BusinessKind = rs.getString("BusinessKind");//理财种类
			String guarantytype = rs.getString("GUARANTYTYPE");
			double Confirmvalue = rs.getDouble("Confirmvalue");// 价值
			String builderId = DataConvert.toString(rs.getString("BuildBankId"));
			String  guarantyID = DataConvert.toString(rs.getString("GuarantyID"));
			String date = DataConvert.toString(rs.getString("Date2"));
			// This is re-read on every pass; businessSum is added to it only once per apply.
			Double useSum = DataConvert.toDouble(Sqlca.getString("select businessSum from business_contract where serialno='"+quote(ContractSerialno)+"'"));
			
			FCRESBInstance fb = new FCRESBInstance();
			System.out.println("金领通理财质押止付接口调用");
			// Slashes are stripped from Date2, so a yyyy/MM/dd value is sent as yyyyMMdd; the
			// pledge value is sent in its string form.
			CompositeData composite =  fb.FinancialFreeze(DepositSerialNo, date.replace("/", ""), "1", DataConvert.toString(Confirmvalue), ContractSerialno, builderId);
			cRETSTATUS = DataConvert.toString((String)fb.getValue(composite, "RET_STATUS"));//返回状态
			String FreezeNo = DataConvert.toString((String)fb.getValue(composite, "FreezeNo"));
			if ("S".equals(fb.getValue(composite, "RET_STATUS"))){
				if (!sumAdded){
					// Example: a BusinessSum attribute of 100 and a stored businessSum of 500
					// write 600.
					Sqlca.executeSQL("update business_contract set businessSum='"+(businessSum+useSum)+"' where serialno='"+quote(ContractSerialno)+"'");
					sumAdded = true;
				}
				// Keyed by both the apply serial and the guaranty ID, so each pledge row keeps its
				// own freeze number.
				Sqlca.executeSQL(" update guaranty_gold_apply set FreezeNo='"+quote(FreezeNo)+"' where serialNo='"+quote(serialNo)+"' and guarantyid='"+quote(guarantyID)+"' ");
				Sqlca.executeSQL(" update guaranty_info set  Status='02' where guarantyid='"+quote(guarantyID)+"' ");
			}
			System.out.println("金领通理财质押止付接口调用结束");
					
		}
		return cRETSTATUS;
	}

	private static String quote(String value){
		// Doubles single quotes so a value such as a'b sits inside a SQL literal as a''b; null
		// passes through and concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
