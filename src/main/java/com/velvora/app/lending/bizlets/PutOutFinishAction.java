/*
 * Completes one disbursement identified by the SerialNo attribute. run reads the putout's
 * contract, type and organisation; type 030 first runs DealArchives on the contract archive, then
 * stamps contract and putout dates from the business date and loan term, while every other type,
 * including a missing row, only sets PutOutStatus to 0. Afterwards a pending
 * SYD_BUSINESS_PUTOUT_TEMP row moves from status 030 to 040. All statements share the caller's
 * Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
	释义：单笔出账成功处理
*/
public class PutOutFinishAction extends Bizlet{
	/**
	 * Binds params as strings in order and runs one write, closing the statement even when it
	 * throws.
	 */
	private static void executeUpdate(Transaction Sqlca, String sql, String[] params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public Object run(Transaction Sqlca) throws Exception{
		String serialNo = (String)this.getAttribute("SerialNo");
		if(serialNo == null) serialNo = "";
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		String contractSerialNo = "";
		String putOutType = "";
		String operateOrgID = "";
		String sSql = "",sSqlBCS = "";
		// The business date, not the system clock, drives every date written below.
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);//当前营业日期
		String returnValue = "true";//返回值
		Bizlet bzSqlAI = null;
		
		//获取出账信息
		sSql = 	" select ContractSerialNo,PutOutType,OperateOrgID "+
				" from BUSINESS_PUTOUT "+
				" where SerialNo = ? ";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, serialNo);
		rs = ps.executeQuery();	
		// With no putout row the three values stay empty, so the type matches neither 030 nor 040
		// and the default branch runs.
		if(rs.next()){
			contractSerialNo = DataConvert.toString(rs.getString("ContractSerialNo"));//合同编号	
			putOutType = DataConvert.toString(rs.getString("PutOutType"));//出账类型
			operateOrgID = DataConvert.toString(rs.getString("OperateOrgID"));//经办机构
		}
		rs.close();
		ps.close();
		
		//出账类型为030时，需要接管合同档案
		if(putOutType.equals("030")){
			bzSqlAI = new DealArchives();
			bzSqlAI.setAttribute("ObjectType", "CONTRACT_ARCHIVES");
			bzSqlAI.setAttribute("ObjectNo", contractSerialNo);
			bzSqlAI.setAttribute("OrgID", operateOrgID);
			bzSqlAI.setAttribute("Type", "01");
			bzSqlAI.run(Sqlca);
		}
		
		if(putOutType.equals("030")){
			int loanTerm = 0;
			//获取合同期限
			sSql = 	" select LoanTerm from BUSINESS_CONTRACT "+
					" where SerialNo = ? ";
			ps = Sqlca.conn.prepareStatement(sSql);
			ps.setString(1, contractSerialNo);
			rs = ps.executeQuery();	
			if(rs.next()){
				// If the contract row is missing, loanTerm stays 0 and the maturity offset below
				// is 0 months.
				loanTerm = rs.getInt(1);
			}
			rs.close();
			ps.close();
			//更新合同已发放
			sSqlBCS = 	" update BUSINESS_CONTRACT set FreezeFlag = '1',"+
					"PutOutDate = ?,"+
					"MaturityDate = ?,"+
					"CreditBeginDate = ?,"+
					"CreditEndDate = ? "+
					"where SerialNo = ? ";
			// MaturityDate is the business date shifted by loanTerm months and CreditEndDate by a
			// fixed 12; for a 36-month loan the contract matures 36 months after the business date
			// while its credit window closes after 12.
			executeUpdate(Sqlca, sSqlBCS, new String[]{businessDate,
					StringFunction.getRelativeMonth(businessDate,loanTerm), businessDate,
					StringFunction.getRelativeMonth(businessDate,12), contractSerialNo});//执行合同表更新语句
		
			//更新出账表的出账日期和到期日期
			sSqlBCS = 	" update BUSINESS_PUTOUT set PutOutDate = ?,"+
					"MaturityDate = ? "+
					"where SerialNo = ? ";
			executeUpdate(Sqlca, sSqlBCS, new String[]{businessDate,
					StringFunction.getRelativeMonth(businessDate,loanTerm), serialNo});
			
		}else if(putOutType.equals("040")){
			//修改放款的状态
			sSqlBCS = " update BUSINESS_PUTOUT set PutOutStatus = '0' where SerialNo = ? ";
			// Type 040 and the default branch run the same status update.
			executeUpdate(Sqlca, sSqlBCS, new String[]{serialNo});
		}else{//更新出账表的状态，由发放中改为已发放
			sSqlBCS = " update BUSINESS_PUTOUT set PutOutStatus = '0' where SerialNo = ? ";
			executeUpdate(Sqlca, sSqlBCS, new String[]{serialNo});
		}
		//审批出账完成,标记临时表审批状态为审批通过
		sSql="select count(*) as sNumber  from SYD_BUSINESS_PUTOUT_TEMP where SerialNo=? and STATUS_CODE='030'";
		String sCount="";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, serialNo);
		rs = ps.executeQuery();
		if(rs.next()){
			sCount=DataConvert.toString(rs.getString("sNumber"));
		}
		rs.close();
		ps.close();
		// The temp row moves to 040 only when exactly one row is still in 030; a count of 0 or
		// more than 1 leaves the table untouched.
		if("1".equals(sCount)){//标记审批成功
			sSql="update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='040',PASS_TIME=? where serialno=? and STATUS_CODE='030'";
			executeUpdate(Sqlca, sSql, new String[]{businessDate, serialNo});
		}
		
		// Returns the string true once every step finishes; any SQL failure propagates as an
		// exception instead.
		return returnValue;
	}
}
