/*
 * Prepares a flow task that is being sent back on a drawdown application. It counts the
 * outstanding credit-hold check-ups (status 02) on the drawdown and on its contract. It writes
 * that count into the task, clears the task's untread flag, and closes the task's open timing
 * records. All SQL runs on the caller's Transaction through small prepared-statement helpers.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 将打回的阶段数据置为初始状态
 */

public class UntreadFlowTask extends Bizlet {
    /**
     * The contract object type is SWContractApply for SWPutOutApply drawdowns and CBContractApply
     * for any other type. Check-up events 03 and 01 are counted on the contract and event 02 on
     * the drawdown.
     */
    @Override
	public Object run(Transaction Sqlca) throws Exception {
    	String sSerialNo = (String)this.getAttribute("SerialNo");  //流程任务流水号
    	String sObjectNo = (String)this.getAttribute("ObjectNo");  //出账申请流水号
    	String sObjectType = (String)this.getAttribute("ObjectType");  //业务类型
    	
    	// Null inputs become "" so the equals call and parameter binding receive strings.
    	if(sSerialNo == null) sSerialNo = "";
    	if(sObjectNo == null) sObjectNo = "";
    	if(sObjectType == null) sObjectType = "";
    	
    	String sPutSerialNo = "";  //合同流水号
    	// The sum is stored with String.valueOf, so two open check-ups are written to
    	// PhaseOpinion4 as "2.0". PhaseOpinion2 is set to the current time only when it is still
    	// empty.
    	double dCount = 0.0;
    	
        String sNewObjectType = "";
        
        //根据出账申请流水号获取合同流水号
        sPutSerialNo = queryString(Sqlca, " select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = ? ", sObjectNo);
		/****************
		 *信贷业务阶段回退处理
		 ****************/
		//合同的授信叫停状态
		if(sObjectType.equals("SWPutOutApply"))
			sNewObjectType = "SWContractApply";
		else
			sNewObjectType = "CBContractApply";
		
		//合同业务的授信叫停未处理
		dCount += queryDouble(Sqlca, " select count(*) from CHECKUP_INFO where ObjectNo = ? and  TaskStatus = '02' and ObjectType = ?   and EventType = '03' ", sPutSerialNo, sNewObjectType);
		//出账业务的授信叫停未处理
		dCount += queryDouble(Sqlca, " select count(*) from CHECKUP_INFO where ObjectNo = ? and TaskStatus = '02' and ObjectType = ?   and EventType = '02' ", sObjectNo, sObjectType);
		//合同业务的授信叫停解除
		dCount += queryDouble(Sqlca, " select count(*) from CHECKUP_INFO where ObjectNo = ? and TaskStatus = '02' and ObjectType = ?   and EventType = '01' ", sPutSerialNo, sNewObjectType);
		
		//将流程表中的阶段意见置为授信叫停个数并修改是否可回退状态
		executeUpdate(Sqlca, " update FLOW_TASK set PhaseOpinion4 = ?,UntreadFlag = '0',PhaseOpinion2=(case when PhaseOpinion2 is null then to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') else PhaseOpinion2 end) where SerialNo=?", String.valueOf(dCount), sSerialNo);
		
		//修改计时表信息
		executeUpdate(Sqlca, " update putout_time set EndTime = to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') where ObjectNo=? and ObjectType = ? and EndTime is null ", sSerialNo, sObjectType);
        // Always returns "true"; a database failure surfaces as a thrown exception instead.
        return "true";
	}

    /**
     * Binds each argument as a string from parameter 1; the caller must close the returned
     * statement.
     */
    private static PreparedStatement prepare(Transaction Sqlca, String sSql, String... args) throws Exception {
    	PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
    	for (int i = 0; i < args.length; i++) {
    		ps.setString(i + 1, args[i]);
    	}
    	return ps;
    }

    private static String queryString(Transaction Sqlca, String sSql, String... args) throws Exception {
    	PreparedStatement ps = prepare(Sqlca, sSql, args);
    	try {
    		ResultSet rs = ps.executeQuery();
    		try {
    			return rs.next() ? rs.getString(1) : null;
    		} finally {
    			rs.close();
    		}
    	} finally {
    		ps.close();
    	}
    }

    private static double queryDouble(Transaction Sqlca, String sSql, String... args) throws Exception {
    	PreparedStatement ps = prepare(Sqlca, sSql, args);
    	try {
    		ResultSet rs = ps.executeQuery();
    		try {
    			// Returns 0.0 when the query yields no row. A count(*) query always yields one
    			// row.
    			return rs.next() ? rs.getDouble(1) : 0.0;
    		} finally {
    			rs.close();
    		}
    	} finally {
    		ps.close();
    	}
    }

    /**
     * Runs a single insert, update or delete and closes the statement even if it throws; the
     * affected row count is not returned.
     */
    private static void executeUpdate(Transaction Sqlca, String sSql, String... args) throws Exception {
    	PreparedStatement ps = prepare(Sqlca, sSql, args);
    	try {
    		ps.executeUpdate();
    	} finally {
    		ps.close();
    	}
    }
}
