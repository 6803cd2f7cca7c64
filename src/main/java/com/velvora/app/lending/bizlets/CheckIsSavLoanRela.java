/*
 * Decides whether a loan, found by its PutOutNo, may be linked to a deposit. It returns "S" when
 * it may, and otherwise a message naming the failed condition. The loan's business type, org, rate
 * mode and rate float type, plus their display names from getItemName, are read from Loan_Balance.
 * They are then checked in a fixed order, and the first failing check returns at once.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 上送的原借据号是否允许与新生成的借据进行关联逻辑
 * PutOutNo 原借据号
 *
 */
public class CheckIsSavLoanRela extends Bizlet
{

    public Object run(Transaction Sqlca) throws Exception
    {
    	//获取参数(原借据号)
    	String sPutOutNo = (String)this.getAttribute("PutOutNo");
    	sPutOutNo = DataConvert.toString(sPutOutNo);
    		
    	String sResult = "S";                    //返回信息 
    	String sBusinessType = "";               //原借据的借据品种
    	String sOrgID = "";                      //机构
    	String sRateMode = "";                   //利率模式
    	String sRateFloatTpyeName = "";          //利率浮动方式(展示)
    	String sRateFloatType = "";              //利率浮动方式
    	String sRateModeName = "";               //利率模式(展示)
    	
    	//如果业务品种配置为可存贷关联的类型，原借据还需为固定利率且全浮动
    	String sSql = "Select BusinessType,Orgid,RateMode,getItemName('RateMode',RateMode) as RateModeName,"
    				+ "RateFloatType,getItemName('RateFloatType',RateFloatType) as RateFloatTypeName"
    				+ " from Loan_Balance"
    				+ " where PutOutNo = ?";
    	PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
    	ps.setString(1, sPutOutNo);
    	ResultSet rs = ps.executeQuery();
    	// Only the first matching row is read; with no row every field keeps its empty default and
    	// the checks below run on empty values.
    	if(rs.next())
    	{
		    sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
		    sOrgID = DataConvert.toString(rs.getString("OrgID"));
		    sRateMode = DataConvert.toString(rs.getString("RateMode"));
		    sRateFloatType = DataConvert.toString(rs.getString("RateFloatType"));
		    sRateModeName = DataConvert.toString(rs.getString("RateModeName"));
		    sRateFloatTpyeName = DataConvert.toString(rs.getString("RateFloatTypeName"));
    	}
    	rs.close();
    	ps.close();
		// The business type definition for this type and org must carry ISSAVLOANRELA equal to
		// "1"; any other value stops the check here.
		if(!"1".equals(DataConvert.toString((String) BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType, sOrgID).get("ISSAVLOANRELA")))){
			sResult = "借据的贷款品种配置为不允许进行存贷关联!";
			return sResult;
		}
    	//判断利率模式是否为固定
    	if(!"01".equals(sRateMode)){
    		// Rate mode must be code "01"; the message shows the display name read alongside it.
    		sResult = "借据的利率模式为"+sRateModeName+"，不允许进行存贷关联!";
    		return sResult;
    	}
    	
		// Rate float type must also be code "01" before "S" is returned.
		if(!"01".equals(sRateFloatType)){
			sResult = "借据的利率浮动方式为"+sRateFloatTpyeName+"，不允许进行存贷关联!";
    		return sResult;
    	}
	
		return sResult;
    }

}
