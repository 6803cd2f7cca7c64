/*
 * Computes a credit-limit figure for a business contract. It reads the contract's application
 * number and CycleFlag, falling back to the application's flag, then the latest approved CYCLESUM
 * from FLOW_OPINION and the contract BusinessSum. Flag "cyc" returns the approved amount, and
 * "nocyc" returns BusinessSum minus that amount, floored at zero. IfBig "N" returns digits and "Y"
 * returns Chinese capital numerals. Any other Flag or IfBig value returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取额度额度信息
 */
public class GetQuantumLimitInfo extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
    	String sObjectNo =(String)this.getAttribute("ObjectNo");//业务合同流水号
    	String sFlag =(String)this.getAttribute("Flag");//该值用来标记是否为循环额度信息（cyc 循环额度 nocyc非循环额度）
    	String sIfBig =(String)this.getAttribute("IfBig");//该值用来将金额转换成大写金额  （N 数字金额  Y 转成大写金额）
        String returnValue = "";
        double dConfirmValueBankSum=0.0;//批复金额
        // The contract's relativeserialno is the application number, used both for the CycleFlag
        // fallback and for the FLOW_OPINION lookup.
        String sApplySerialNo = queryString(Sqlca, "select relativeserialno from business_contract where SerialNo=?", sObjectNo);//获取申请流水号
        String sCycleFlag =  DataConvert.toString(queryString(Sqlca, "select CycleFlag from business_contract where serialno=?", sObjectNo) );
        // The application is asked only when the contract's CycleFlag converts to an empty string.
        if("".equals(sCycleFlag)){
        	sCycleFlag =  DataConvert.toString(queryString(Sqlca, "select CycleFlag from business_apply where serialno=?", sApplySerialNo) );//再次去申请中查找
        }
        //获取批复金额
        dConfirmValueBankSum = queryDouble(Sqlca, "select nvl(CYCLESUM,0) from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where CYCLESUM  is not null and ObjectType = 'CBCreditApply' and ObjectNo = ?)", sApplySerialNo);
        //获取合同金额
        double dBusinessSum =  queryDouble(Sqlca, "select BusinessSum from business_contract where SerialNo=?", sObjectNo);
        // CycleFlag "0" drops the approved amount. With BusinessSum 500000 and an approval of
        // 200000, "nocyc" gives 300000 under flag "1" but 500000 under flag "0", and "cyc" gives
        // 0.
        if("0".equals(sCycleFlag)){
        	dConfirmValueBankSum=0.0;//非循环
        }
        if("cyc".equals(sFlag))
        {	
        	if ("N".equals(sIfBig)) {//循环额度
        		returnValue= DataConvert.toString(Double.valueOf(dConfirmValueBankSum));
        	} else if ("Y".equals(sIfBig)) {
        		returnValue= StringFunction.numberToChinese(dConfirmValueBankSum);
        	}
        }else if("nocyc".equals(sFlag))//非循环额度信息
        {
        	if ("N".equals(sIfBig)) {
        		//合同金额大于 批复金额则相减 否则直接为0
        		if( dBusinessSum >= dConfirmValueBankSum){
        			returnValue= DataConvert.toString(Double.valueOf(dBusinessSum-dConfirmValueBankSum));
        		}else{
        			returnValue= DataConvert.toString(Double.valueOf(0.0));
        		}
        	} else if ("Y".equals(sIfBig)) {
        		if( dBusinessSum >= dConfirmValueBankSum){
        			returnValue= StringFunction.numberToChinese(dBusinessSum-dConfirmValueBankSum);
        		}else{
        			returnValue= StringFunction.numberToChinese(0.0);
        		}
        	}
        } 	
        return returnValue;
    }

    private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception {
        try (PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql)) {
            ps.setString(1, sParam);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Returns 0 when no row matches, and getDouble also yields 0 for a SQL NULL, so a missing
     * opinion or contract reads as a zero amount.
     */
    private static double queryDouble(Transaction Sqlca, String sSql, String sParam) throws Exception {
        try (PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql)) {
            ps.setString(1, sParam);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getDouble(1) : 0;
            }
        }
    }
}
