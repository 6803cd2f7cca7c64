/*
 * Handles a submitted custody application. It reads the CustodyStatus of the history row and
 * updates the applied custody record. It then gives the same status to the customer's other
 * custody records in the matching state that have no open history, adding a copied history row for
 * each. All writes share Sqlca's connection with autocommit off and are committed together. Any
 * exception rolls back and returns "ERROR", and autocommit is always switched back on.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 *押品集中、丢弃等申请提交后的处理过程
 * 
 */
public class InitCustodyApplyTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		try {
			String serialNo = (String) this.getAttribute("SerialNo");//流水号
			String objectNo = (String) this.getAttribute("ObjectNo");//客户编号
			String custodyNo = (String) this.getAttribute("CustodyNo");//集中编号
			
			if(serialNo == null) serialNo = "";
			if(objectNo == null) objectNo = "";
			if(custodyNo == null) custodyNo = "";
			
			String custodyStatus = null;
			// The status is read before autocommit is turned off, so this read is not part of the
			// later transaction.
			PreparedStatement psStatus = Sqlca.getConnection().prepareStatement("select CustodyStatus from GUARANTY_CUSTODY_HISTORY where SerialNo=?");
			try {
				psStatus.setString(1, serialNo);
				ResultSet rsStatus = psStatus.executeQuery();
				if(rsStatus.next()) custodyStatus = rsStatus.getString(1);
				rsStatus.close();
			} finally {
				psStatus.close();
			}
			// A missing history row returns null. The finally block still restores autocommit.
			if(custodyStatus == null) return null;
			//------------------设置本客户下与本押品处于同一集中状态的其他押品状态
			String sWhereClause = "";
			// Mapping of application status to the custody state of sibling records: 01 to '00',
			// 02 to '50', 11 to '40', any other value starting with 1 to '20'. Anything else gets
			// 1=2, which matches no record, so only the applied record is updated.
			if("01".equals(custodyStatus)){
				sWhereClause = " and gc.Status='00'";
			}else if("02".equals(custodyStatus)){
				sWhereClause = " and gc.Status='50'";
			}else if("11".equals(custodyStatus)){
				sWhereClause = " and gc.Status='40'";
			}
			else if(custodyStatus!=null && custodyStatus.startsWith("1")){
				sWhereClause = " and gc.Status='20'";
			}else{
				sWhereClause = " and 1=2";
			}
			//-------------------------------------------------------------------
			
			//设置为手工提交事务
			Sqlca.getConnection().setAutoCommit(false);
			
			//更新申请提交的押品集中状态
			updateGuarantyCustody(custodyStatus, custodyNo, Sqlca);
			//更新本客户下与本押品处于同一集中状态的其他押品的集中状态
			PreparedStatement ps = Sqlca.getConnection().prepareStatement("select SerialNo,GuarantyID from GUARANTY_CUSTODY gc where 1=1 "+sWhereClause+" and ObjectNo=?"
					+" and not exists(select 1 from GUARANTY_CUSTODY_HISTORY gch where gch.CustodyNo=gc.SerialNo and gch.Status<>'50' and gch.ConfirmEndTime IS NULL and gch.ObjectNo=?)");
			ps.setString(1, objectNo);
			ps.setString(2, objectNo);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				String sCustodyNo = rs.getString("SerialNo");
				String sGuarantyID = rs.getString("GuarantyID");
				// The applied record was already updated above, so it gets neither a second update
				// nor a duplicate history row.
				if(custodyNo.equals(sCustodyNo)) continue;
				//1.更新押品状态
				updateGuarantyCustody(custodyStatus, sCustodyNo, Sqlca);
				//2.在历史表中增加历史记录
				String gchSerialNo = DBKeyHelp.getSerialNo("GUARANTY_CUSTODY_HISTORY","SerialNo","GCH",Sqlca);
				executeUpdate(Sqlca, "insert into GUARANTY_CUSTODY_HISTORY (SerialNo,CustodyNo,ObjectNo,GuarantyID,CustodyStatus,Status,ApplyUser,ApplybeginTime,ApplyOpinion) "
					+" select ?, ?, ObjectNo, ?, CustodyStatus, Status, ApplyUser, ApplybeginTime, ApplyOpinion"
					+" from GUARANTY_CUSTODY_HISTORY where SerialNo=?", gchSerialNo, sCustodyNo, sGuarantyID, serialNo);
			}
			rs.close();
			ps.close();
			
			//手工提交事务
			Sqlca.commit();
			
			return "SUCCESS";
		}catch (Exception e){
			//失败回滚
			Sqlca.rollback();
			e.printStackTrace();
			return "ERROR";
		}finally{
			//恢复为自动提交事务
			Sqlca.getConnection().setAutoCommit(true);
		}
	}
	
	/**
	 * 更新押品集中状态
	 * 
	 * @param custodyStatus
	 * @param custodyNo
	 * @param Sqlca
	 * @throws Exception
	 */
	private void updateGuarantyCustody(String custodyStatus, String custodyNo, Transaction Sqlca) throws Exception {
		// Status "11" and null leave the record unchanged. Otherwise a status starting with "0"
		// sets "10" and any other sets "30": e.g. "02" gives "10" and "12" gives "30". Records
		// already at 10 or 30 are skipped, so OldStatus is not overwritten.
		if("11".equals(custodyStatus)){//丢弃
		}else if(custodyStatus==null){
		}else{
			String status = (custodyStatus.startsWith("0") ? "10" : "30");
			executeUpdate(Sqlca, "update GUARANTY_CUSTODY set OldStatus=Status,Status=? where Status not in('10', '30') and SerialNo=?", status, custodyNo);
		}
	}

	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for(int i=0;i<params.length;i++) ps.setString(i+1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
