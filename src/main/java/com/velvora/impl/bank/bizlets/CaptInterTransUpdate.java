/*
 * Rebuilds the PUTOUT_ACCOUNT row that records a transfer account for a CAPITALCONTROL_INFO
 * record. run copies the request attributes into instance fields, and deletePA removes the
 * existing rows for that serial under object type CaptInterTrans. Only when modifyPA finds
 * RemitteeAccountCheck equal to "0" does insertPA write a new row, mixing those fields with
 * columns of the source record. The helpers read the fields run sets, so they must be called after
 * that assignment. Because the delete comes first, a failing check leaves no row, and run returns
 * "S" either way.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.lending.bizlets.DataCopyApplytoContrac;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;

//跨行汇款信息更新PUTOUT_ACCOUNT表中的贷款账户的的数据。
public class CaptInterTransUpdate extends Bizlet {
	
	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null becomes empty.
	 */
	private static String sqlText(String sValue) {
		return sValue == null ? "" : sValue.replace("'", "''");
	}
	
	/**
	 * Turns a numeric string into plain decimal text for an unquoted SQL number, so " 1E+2 "
	 * becomes "100". Null or empty input is returned as it came, and text that is not a number
	 * makes BigDecimal throw NumberFormatException.
	 */
	private static String sqlNumber(String sValue) {
		if (sValue == null || sValue.length() == 0) return sValue;
		return new BigDecimal(sValue.trim()).toPlainString();
	}
	
	private String sSerialNo = "";
	private String sObjectType = "CaptInterTrans";
	/**
	 * Written as the literal text CaptSerialNo into RELATIVESERIALNO of each inserted row.
	 */
	private String sRelativeSerialNo = "CaptSerialNo";
	private String toTable = "PUTOUT_ACCOUNT";
	private String fromTable = "CAPITALCONTROL_INFO";
	
	private String sTURNFEE = "";// 转帐费用
	private String sTURNFEETYPE = "";// 转账收费方式
	private String sCLEARINGTYPE = "";//清算方式
	private String sTURNMSGTYPE = "";//转帐电文类型
	private String sPRIORITYLEVEL = "";//优先级别
	private String sBUSSTYPE = "";//业务种类
	private String sBUSSTYPENO = "";//业务编号
	private String sUPPAREACODE = "";//上手行行号
	private String sFROMACCOUNTNO = "";//付款账号
	private String sACCOUNTINBANK = "";//贷款账户开户行
	private String sACCOUNTINBANKID = "";//贷款账户开户行ID
	private String sACCOUNTINSUBBANK = "";//贷款账户支行
	private String sACCOUNTINSUBBANKID = "";//贷款账户支行ID
	private String sREMARK = "";//备注
	
	public Object run(Transaction Sqlca) throws Exception {
		sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));//关联申请表流水号
		sTURNFEE = DataConvert.toString((String) this.getAttribute("TFEE"));// 转帐费用
		sTURNFEETYPE = DataConvert.toString((String) this.getAttribute("TTYPE"));// 转账收费方式
		sCLEARINGTYPE = DataConvert.toString((String) this.getAttribute("CTYPE"));//清算方式
		sUPPAREACODE = DataConvert.toString((String) this.getAttribute("UppAreaCode"));//上手行行号
		sTURNMSGTYPE = DataConvert.toString((String) this.getAttribute("TMSGTYPE"));//转帐电文类型
		sPRIORITYLEVEL = DataConvert.toString((String) this.getAttribute("PLEVEL"));//优先级别
		sBUSSTYPE = DataConvert.toString((String) this.getAttribute("BUSSTYPE"));//业务种类
		sBUSSTYPENO = DataConvert.toString((String) this.getAttribute("BTYPENO"));//业务编号
		sFROMACCOUNTNO = DataConvert.toString((String) this.getAttribute("FROMACCOUNTNO"));//付款账号
		sACCOUNTINBANK = DataConvert.toString((String) this.getAttribute("AINBANKNAME"));//贷款账户开户行
		sACCOUNTINBANKID = DataConvert.toString((String) this.getAttribute("AINBANKID"));//贷款账户开户行ID
		sACCOUNTINSUBBANK = DataConvert.toString((String) this.getAttribute("AINSUBBANKNAME"));//贷款账户支行
		sACCOUNTINSUBBANKID = DataConvert.toString((String) this.getAttribute("AINSUBBANKID"));//贷款账户支行ID
		sREMARK = DataConvert.toString((String) this.getAttribute("REMARK"));//备注
		
		deletePA(Sqlca);//通过关联申请表流水号和对象类型删除Putout_Account表中数据
		
		//收款账户校验通过时才新增
		if(modifyPA(Sqlca)){
			insertPA(Sqlca);//向PUTOUT_ACCOUNT表中新增一条数据。
		}
		
		return "S";

	}

	//根据sSerialNo和sObjectType删除PUTOUT_ACCOUNT表中的数据。
	private void deletePA(Transaction Sqlca) throws Exception{
		// Removes every row matching this serial and object type, so repeated calls do not pile up
		// rows for one record.
		Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where objectno="+"'"+sqlText(sSerialNo)+"'"+" and objecttype="+"'"+sqlText(sObjectType)+"'");
	}
	
	//从CAPITALCONTROL_INFO复制数据插入到PUTOUT_ACCOUNT
	private void insertPA(Transaction Sqlca) throws Exception{
		// Each pair below names a target column and the SQL expression giving its value. Quoted
		// entries are fixed values or request fields, while the rest are evaluated on the
		// CAPITALCONTROL_INFO row. ACCOUNTINDIR takes SELLERADDRESS when SellerType is '01' and
		// SELLERCOMPANYADD otherwise, and INPUTUSERID falls back from DEAPPLYUSER to APPLYUSER
		// when the former is null. The pairs go with both table names and the where clause to
		// DataCopyApplytoContrac.formatInsert.
		String sWhereClause = "";
		//获取SerialNo  
        String sNewSerialNo = DBFunction.getSerialNo(toTable, "SERIALNO","",Sqlca);
        
        //定义插入的字段名及取值
		String[][] sColFieldMap = new String[][]{{"SERIALNO","'"+sNewSerialNo+"'"},	
				                            	 {"RELATIVESERIALNO","'"+sRelativeSerialNo+"'"},
				                            	 {"OBJECTTYPE","'"+sObjectType+"'"},	
				                            	 {"OBJECTNO","'"+sqlText(sSerialNo)+"'"},
				                            	 {"TURNFEE",sqlNumber(sTURNFEE)+""},
				                            	 {"TURNFEETYPE","'"+sqlText(sTURNFEETYPE)+"'"},
				                            	 {"CLEARINGTYPE","'"+sqlText(sCLEARINGTYPE)+"'"},
				                            	 {"UPPAREACODE","'"+sqlText(sUPPAREACODE)+"'"},
				                            	 {"TURNMSGTYPE","'"+sqlText(sTURNMSGTYPE)+"'"},
				                            	 {"PRIORITYLEVEL","'"+sqlText(sPRIORITYLEVEL)+"'"},
				                            	 {"BUSSTYPE","'"+sqlText(sBUSSTYPE)+"'"},
				                            	 {"BUSSTYPENO","'"+sqlText(sBUSSTYPENO)+"'"},
				                            	 {"FROMACCOUNTNO","'"+sqlText(sFROMACCOUNTNO)+"'"},
				                            	 {"ACCOUNTINBANK","'"+sqlText(sACCOUNTINBANK)+"'"},
				                            	 {"ACCOUNTINBANKID","'"+sqlText(sACCOUNTINBANKID)+"'"},
				                            	 {"ACCOUNTINSUBBANK","'"+sqlText(sACCOUNTINSUBBANK)+"'"},
				                            	 {"ACCOUNTINSUBBANKID","'"+sqlText(sACCOUNTINSUBBANKID)+"'"},
				                            	 {"REMARK","'"+sqlText(sREMARK)+"'"},
				                            	 {"ACCOUNTINDIR","decode(SellerType,'01',SELLERADDRESS,SELLERCOMPANYADD)"},
				                            	 {"SUM","TRANSSUM"},
				                            	 {"CURRENCY","CURRENCY"},
				                            	 {"ACCOUNTOUTNO","BUYERACCOUNTNO"},
				                            	 {"ACCOUNTOUTNAME","BUYERACCOUNTNAME"},
				                            	 {"ACCOUNTOUTBANK","getorgname(BUYERACCOUNTBANK)"},//转换机构
				                            	 {"ACCOUNTINNO","REMITTEENO"},
				                            	 {"ACCOUNTINNAME","REMITTEENAME"},
				                            	 {"INPUTORGID","BELONGORG"},
				                            	 {"INPUTUSERID","nvl(DEAPPLYUSER,APPLYUSER)"},
				                            	 {"ACCOUNTTYPE","'03'"},
				                            	 {"ACCOUNTOUTFLAG","'1'"},
				                            	};
		// The source row is the CAPITALCONTROL_INFO record with the request's serial, which is
		// also the OBJECTNO the delete cleared.
		sWhereClause = " where serialno='"+sqlText(sSerialNo)+"'";
		Sqlca.executeSQL(DataCopyApplytoContrac.formatInsert(sColFieldMap, fromTable, toTable, sWhereClause));
	
	}
	
	//判断CAPITALCONTROL_INFO中的收款账户校验标志是否为"0"
	private boolean modifyPA(Transaction Sqlca) throws Exception{
		String sTransStatus = "";
		String sSql = "";
		boolean bFlag = false;
		sSql = " select RemitteeAccountCheck from CAPITALCONTROL_INFO where serialno='"+sqlText(sSerialNo)+"'";
		sTransStatus = DataConvert.toString(Sqlca.getString(sSql));//获取收款账户校验标志
		// Only an exact "0" returns true; a missing row, null or any other flag keeps the default
		// false, so nothing is inserted.
		if("0".equals(sTransStatus)){
			bFlag = true;
		}
		return bFlag;
	}
}
