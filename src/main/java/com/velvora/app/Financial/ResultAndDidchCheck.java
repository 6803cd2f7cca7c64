/*
 * Turns the latest telephone-sign result for an application, together with the application's sales
 * channel, into a return code. It first takes the highest SERIALNO among the TelSign rows in
 * icr_tellist for the object, then reads that row's SIGNRESULT, and then reads SALES_CHANNEL from
 * business_apply.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验信签结果和是否支持代扣换卡功能
 *信签结果：
	010	已签约
	020	上卡后更换信签卡
	030	贷款取消
	040	离柜点太远无法进行信签
	050	柜台无法签约
	
	代扣换卡功能：
	Y：可以换卡
	N：不可以换卡但是可以新增代扣协议
	N1：不可以换卡，上卡后更换信签卡错误文本
	N2：不可以换卡，离柜点太远无法进行信签文本
	N3：不可以换卡，上卡后更换信签卡错误文本
	N4：不可以换卡，贷款取消错误文本
	N5：不可以换卡，贷款取消错误文本
	NO：不可以换卡，柜台无法签约错误文本
	NO2：不可以换卡，柜台无法签约错误文本

 *
 */
public class ResultAndDidchCheck extends Bizlet {

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {

		String sObjectNo =(String) this.getAttribute("ObjectNo");
		String sObjectType =(String) this.getAttribute("ObjectType");
		if(sObjectType==null) sObjectType ="";
		if(sObjectNo==null) sObjectNo ="";

		String sReturnValue ="";
		String sSql = "";

		//1.校验信签结果
		//首先获取最新的信签记录
		sSql = "select MAX(SERIALNO) from icr_tellist where relativeserialno = '"+escapeLiteral(sObjectNo)+"' and objecttype = 'TelSign'" ;
		String sSerialno = Sqlca.getString(sSql);
		// A missing serial number becomes empty, and the follow-up query is then run with an empty
		// key.
		if("".equals(sSerialno) || sSerialno==null) sSerialno="";
		
		sSql = "select SIGNRESULT from icr_tellist where serialno = '"+escapeLiteral(sSerialno)+"'" ;
		String sSIGNRESULT = Sqlca.getString(sSql);
		if("".equals(sSIGNRESULT) || sSIGNRESULT==null) sSIGNRESULT="";
		//信签成功
		if("010".equals(sSIGNRESULT)){
			sReturnValue = "Y";
		}
		//获取业务申请的销售渠道
		sSql = "select SALES_CHANNEL from business_apply where SerialNo = '"+escapeLiteral(sObjectNo)+"'" ;
		String sSALES_CHANNEL = Sqlca.getString(sSql);

		// For results 020, 030, 040 and 050, channel 0001 picks the first code and any other
		// channel, null included, picks the second. For example, 040 with channel 0001 gives "N",
		// and otherwise "N2".
		if("020".equals(sSIGNRESULT)){
			if("0001".equals(sSALES_CHANNEL)){
				sReturnValue = "N1";
			}else{
				sReturnValue = "N3";
			}
		}
		if("030".equals(sSIGNRESULT)){
			if("0001".equals(sSALES_CHANNEL)){
				sReturnValue = "N4";
			}else{
				sReturnValue = "N5";
			}
		}
		if("040".equals(sSIGNRESULT)){
			if("0001".equals(sSALES_CHANNEL)){
				sReturnValue = "N";
			}else{
				sReturnValue = "N2";
			}
		}
		
		if("050".equals(sSIGNRESULT)){
			if("0001".equals(sSALES_CHANNEL)){
				sReturnValue = "NO";
			}else{
				sReturnValue = "NO2";
			}
		}
		// An unknown result, or no sign record at all, returns the empty string.
		return sReturnValue;
	}



}
