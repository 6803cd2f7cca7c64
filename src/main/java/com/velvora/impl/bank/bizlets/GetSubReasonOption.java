/*
 * Lists the active sub-reason options for a return reason in a given workflow phase. One
 * parameterised query selects the distinct "SubReasonCode SubReason" pairs from Reason_Param where
 * IsInuse equals FlowConstant.YesNo_1, and the pairs are joined into one string wrapped in commas.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工作流 退件原因选项
 * 
 *
 */
public class GetSubReasonOption extends Bizlet
{
    //功能描述：获取退件原因选项，以逗号分隔返回
    
    public Object run(Transaction Sqlca) throws Exception
    {
	    String sFlowNo = (String) this.getAttribute("FlowNo");
        String sPhaseNo = (String) this.getAttribute("PhaseNo");
        String sReasonType = (String) this.getAttribute("ReasonType");
        String sMainReasonCode = (String) this.getAttribute("MainReasonCode");
        
        if(sFlowNo == null)sFlowNo = "";
        if(sPhaseNo == null)sPhaseNo = "";
        if(sReasonType == null)sReasonType = "";
        if(sMainReasonCode == null)sMainReasonCode = "";
        
        String sReturn = null;
        // Values are bound in list order, so they must stay in the same order as the five
        // placeholders in the query.
        List<Object> ParamValueList = new ArrayList<Object>();
        ParamValueList.add(sFlowNo);
        ParamValueList.add(sPhaseNo);
        ParamValueList.add(sReasonType);
        ParamValueList.add(sMainReasonCode);
        ParamValueList.add(FlowConstant.YesNo_1);
        //拼装sql语句
        List<Map<String, Object>> ReasonParamList = FlowPAMethod.getHashMapFromTable(" select distinct SubReasonCode||' '||SubReason as OptionCol from Reason_Param where FlowNo = ? and PhaseNo = ? and ReasonType = ? and MainReasonCode = ? and IsInuse = ?",ParamValueList,Sqlca.getConnection());
        StringBuffer sb = new StringBuffer();
        for(Map<String, Object> map:ReasonParamList)
        {
            if(map == null || map.isEmpty())
            {
                continue;
            }
            // The column is looked up under its upper-case name, so the result maps must carry
            // upper-case keys; null or empty options are skipped.
            String sOption = (String) map.get("OptionCol".toUpperCase());
            if(sOption == null || "".equals(sOption))
            {
                continue;
            }
            sb.append(",");
            sb.append(sOption);
        }
        // Each option is preceded by a comma and one more is added at the end, so "01 A" and "02
        // B" give ",01 A,02 B," and no options give an empty string.
        if(sb.length()>0)//非空时末尾补逗号
        {
            sb.append(",");
        }
        
        sReturn = sb.toString();
        return sReturn;
    }
}
