/*
 * Sends a credit-flag request through ESBInstance.creditFlagSet and returns whatever that call
 * returns. The request is dated from the current deduction date in ploan_setup and filled from the
 * request attributes, with a blank ContralSum sent as 0.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *获取ESBInstance 类及状态调用
 *
 */
public class GetEsbInstance extends Bizlet {
	
	
	public Object run(Transaction Sqlca) throws Exception {
		//传入参数 交易代码
		
		String sSql = "select CurDeductDate from ploan_setup";
		String strCurDeductDate = Sqlca.getString(sSql);
		String TRAN_TYPE = (String)this.getAttribute("Tran_Type");             //查询类别 
		String AcctNo = (String)this.getAttribute("AcctNo");                   //帐号
		String Remark = (String)this.getAttribute("Remark");                   //备注
	    String Currency = (String)this.getAttribute("Currency");               //币种
	    String ContralSum = (String)this.getAttribute("ContralSum");           //联钞金额
	    String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//交易流水号
	    //金额为空时默认为0
	    if(ContralSum==null||"".equals(ContralSum))
	    ContralSum="0";
	    //定义变量：ESB状态
	    String SendSnsSysCode = "PABK";                      //发送方系统编码
	    String ReceiveSysCode = "HJIANG";                   //接收方系统编码
	    String SendSnsDate ="";                             //发送方发送日期
	    // A missing deduction date stops the method with an exception before any request is built.
	    if(strCurDeductDate==null)
	    	throw new Exception("交易日期取值为空");
	    else{
	    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	    // The stored text is parsed by the Date(String) constructor, which throws
	    // IllegalArgumentException on text it cannot read, and is then reformatted as yyyyMMdd.
	    SendSnsDate = format.format(new Date(strCurDeductDate)).toString();
	    }
	    
	    Object obj = null;
	    ESBInstance esbin = new ESBInstance();//封装类调用方法
	    // The serial number is set on the instance before creditFlagSet is called.
	    esbin.BIZ_SEQ_NO = serialNo;//交易流水号
	   
	    obj = esbin.creditFlagSet(SendSnsDate, TRAN_TYPE, AcctNo, Remark, Currency, SendSnsSysCode, ReceiveSysCode, ContralSum);
		return obj;			
	}
    
}
