package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新重估记录的审批结果
 */	

public class UpdateReEvaluateResult extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	
		String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
		String sFlag = (String)this.getAttribute("Flag");//标志
		
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		//转义单引号，防止拼接SQL时被注入
		sSerialNo = sSerialNo.replace("'", "''");
		ASResultSet rs = null ;//--存放结果集
		// Only "Pass" is remapped, to "010" when this SerialNo has a CREDIT_RELATIVE row and "000" otherwise.
		// Any other Flag is stored unchanged.
		if("Pass".equals(sFlag)){
			String sSql1 = " select SerialNo from CREDIT_REEVALUATE where SerialNo = :SerialNo and SerialNo in ( select SerialNo from CREDIT_RELATIVE)";//查询是否存在关联记录
			rs = Sqlca.getResultSet(new SqlObject(sSql1).setParameter("SerialNo", (String)this.getAttribute("SerialNo")));
			if(rs.next()){
				sFlag = "010";//合同签订
			}else{
				sFlag = "000";//不再审批
			}
			rs.close();
		}
		// Flag may come straight from the caller, so it is escaped before being quoted.
		String sSql = " update CREDIT_REEVALUATE set ApproveResult = '"+sFlag.replace("'", "''")+"' where SerialNo = '"+sSerialNo+"'";
		Sqlca.executeSQL(sSql);
		
		return sFlag;
	}
	
}
