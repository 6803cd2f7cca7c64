/*
 * Returns the total pledge value of an application, either as Chinese capital text or as plain
 * digits. It first reads the contract's BusinessType, then sums DealPrice and EvalNetValue over
 * every guaranty of type 020010 linked to the SerialNo as CBContractApply. Types 1110020, 1110030
 * and 1110060 report the DealPrice sum and all other types report the EvalNetValue sum. Flag
 * "capitalization" converts the sum with numberToChinese and "smallness" formats it with toMoney.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 查询质押物金额大小写转换
 *
 */
public class GetEspeciallyGuarantyInfo extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        //申请号
        String sSerialNo = (String)getAttribute("SerialNo");
        //大小写标志
        String sFlag = (String)getAttribute("Flag");
        // Missing attributes become empty strings, so the string comparisons below never meet
        // null.
        if(sSerialNo == null) sSerialNo = "";
        
        if(sFlag == null) sFlag = "";
       
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String sSql = "";
        //返回评估金额
        double sReturnEvalNetValue = 0;
        //返回处置金额
        double sReturnDealPrice = 0;
        String sTempEvalNetValue = "";
        String sTempDealPrice = "";
        String sBusinessType = "";//业务品种
        //根据业务编号获取业务品种
        pstmt = Sqlca.getConnection().prepareStatement("select BusinessType" +
                                        " from Business_Contract" +
                                        " where SerialNo = ?");
        pstmt.setString(1, sSerialNo);
        rs = pstmt.executeQuery();
        // Only the first contract row is used; with no row, the empty type falls through to the
        // EvalNetValue branches.
        if(rs.next()) sBusinessType = rs.getString(1);
        rs.close();
        pstmt.close();
        if(sBusinessType == null) sBusinessType = "";
        //根据申请号查询押品处置金额和评估价值金额
        sSql = "select DealPrice,EvalNetValue" +
                " from Guaranty_info  GI" +
                " where exists (select 1 from guaranty_relative GR " +
                " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = ? and GR.GuarantyID=GI.Guarantyid )"+
                " and GuarantyType = '020010'";
        pstmt = Sqlca.getConnection().prepareStatement(sSql);
        pstmt.setString(1, sSerialNo);
        rs = pstmt.executeQuery();

        while(rs.next())
        {
        	//评估价值金额
        	sTempEvalNetValue = rs.getString("EvalNetValue");
        	//质押物处置金额
        	sTempDealPrice = rs.getString("DealPrice");                                    
        	
        	// A NULL amount counts as zero, so two rows with EvalNetValue 100.5 and NULL sum to
        	// 100.5; text that is not a number makes parseDouble throw NumberFormatException.
        	if(sTempEvalNetValue == null) sTempEvalNetValue ="0";
        	
        	if(sTempDealPrice == null) sTempDealPrice ="0";
        	
        	sReturnEvalNetValue +=Double.parseDouble(sTempEvalNetValue);
        	
        	sReturnDealPrice +=Double.parseDouble(sTempDealPrice);

        }//end of while
        //关闭对象
        rs.close();
        pstmt.close();
        //根据业务品种来判断是否为银团贷款
        if("capitalization".equals(sFlag) && ("1110020".equals(sBusinessType)||"1110030".equals(sBusinessType)||"1110060".equals(sBusinessType)) )
        {
        	//大写处置价值金额
        	return StringFunction.numberToChinese(sReturnDealPrice);
        }
        // Grouping commas in the toMoney text are removed before returning.
        if("smallness".equals(sFlag) && ("1110020".equals(sBusinessType)||"1110030".equals(sBusinessType)||"1110060".equals(sBusinessType)) )
        {
        	//小写处置价值金额
            return   StringFunction.replace(DataConvert.toMoney(sReturnDealPrice),",","")    ;        
        }
        // 1110060 has already returned above for either flag, so excluding just the other two
        // types here still sends every type outside the three to the EvalNetValue sum.
        if("capitalization".equals(sFlag) && !("1110020".equals(sBusinessType) || "1110030".equals(sBusinessType)) )
        {
        	//大写评估价值金额
        	return StringFunction.numberToChinese(sReturnEvalNetValue);
        }
        if("smallness".equals(sFlag) && !("1110020".equals(sBusinessType) || "1110030".equals(sBusinessType)) )
        {
        	//小写评估价值金额
            return   StringFunction.replace(DataConvert.toMoney(sReturnEvalNetValue),",","")    ;        
        }
        else 
        {
        	// Any other Flag, including a missing one, yields a run of spaces rather than an empty
        	// string.
        	return "             ";
        }
    }
}
