/*
 * Looks up the distribution type configured in FLOW_MODEL for a flow number and phase number. It
 * falls back to "HAND" when no row matches or the column is null or empty.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取当前派发方式
 */
public class GetDistrubuteType extends Bizlet {
	/**
	 * 属性 FlowNo 流程编号，PhaseNo 阶段编号
	 * @return 派发方式，未配置时为HAND
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
        //获取参数，流程编号
    	String sFlowNo = (String)this.getAttribute("FlowNo");
       
    	//获取参数，阶段编号
    	String sPhaseNo =(String)this.getAttribute("PhaseNo");
        if(sFlowNo == null) sFlowNo = "";
        if(sPhaseNo == null) sPhaseNo = "";
        
        ASResultSet rs=null;
        String sSql="";
        String sDistributeType = "";
        sSql="select DistributeType from FLOW_MODEL where FlowNo=:FlowNo and PhaseNo=:PhaseNo ";
        
        // Missing attributes were already turned into "", so an absent FlowNo or PhaseNo matches
        // on an empty key; only the first row is read.
        rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("FlowNo", sFlowNo).setParameter("PhaseNo", sPhaseNo));
		if(rs.next())
		{
			sDistributeType = rs.getString(1);
		}
		rs.getStatement().close();
		
		if(sDistributeType==null) sDistributeType="";
		if(sDistributeType.equals("")) sDistributeType="HAND";

        return  sDistributeType;
    }
}
