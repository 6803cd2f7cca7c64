/*
 * Runs a batch unit in two steps on the shared connection. First it closes finance accounts whose
 * linked loans have all finished before the deduction date, marking both the account and its
 * relation rows with status '0'. Then, only when lastDate matches the change date configured in
 * CODE_LIBRARY, it deletes zero-balance rows of four fixed subjects. Any exception makes the unit
 * return 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DealFinacing extends CommonExecuteUnit {
	
	private int commitNum;
	
	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			// commitNum is the number of batched updates per flush. It defaults to 1, which
			// flushes after every account.
			commitNum = Integer.parseInt(getProperty("commitNum", "1"));
			//注销已到期理财账户，并更新Finacing_Account表和Finacing_Relative表中的记录状态
			BatchDealResultInfo();
			logger.info("表外科目余额为零的处理");
			// 表外科目余额为0的处理
			dealSubjectNo();
			logger.info("表外科目余额为零的处理结束");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	/**
	 * 删除无余额科目记录
	 * @throws SQLException 
	 */
	private void dealSubjectNo() throws SQLException {

			// 对指定表外科目中借贷余额均为零的记录做删除处理
			String sSql1 = " SELECT itemname FROM CODE_LIBRARY "
				+ " WHERE CODENO = 'BatchChangeSubjectNo' "
				+ " AND ItemNo = 'ChangeDate'";
			PreparedStatement ps1 = connection.prepareStatement(sSql1);
			ResultSet rs1 = ps1.executeQuery();
			// If no configuration row exists, nothing is deleted.
			if(rs1.next()){
			//批量转帐批量日期
				String itemname = rs1.getString("itemname");
				
			//如果当前日期时批量转账日期则执行操作
				if(lastDate.equalsIgnoreCase(itemname)){
					String sSql =
					" delete from subject_balance"+
					" where subject_balance.debitbalance = 0"+
					" and subject_balance.creditbalance=0 " +
					" and  subjectno in('70500201','70500301','70500501','70900111') "+
					" and occurdate = '"+lastDate+"'";
					// A row is removed only when both its debit and credit balances are exactly 0.
					connection.prepareStatement(sSql).execute();
				}
			}
			rs1.close();
			ps1.close();
	}
	public void BatchDealResultInfo() throws SQLException{
		
		// Counts the rows added since the last flush. It is compared to commitNum and reset after
		// each flush.
		int iRecord=0;//累计语句数量
		
		//Finacing_Account表的修改语句
		String sSql1 = "update finacing_account set canceldate = '"+deductDate+"',status='0'"+//修改账户表中的注销日期及状态
		" where finacingaccno = ?";
		//Finacing_Relative表的修改语句
		String sSql2 = "update finacing_relative set status='0' where finacingaccno = ?";
		
		PreparedStatement ps1 = connection.prepareStatement(sSql1);
		PreparedStatement ps2 = connection.prepareStatement(sSql2);
		
		// nvl maps an unfinished loan to '2099/12/30', so an account with any open loan never
		// passes the having test. This relies on dates being compared as same-format slash
		// strings.
		String sSql =//查询到期的理财账号
		" select fa.finacingaccno "+// 理财账户编号
		" from finacing_account fa,finacing_relative fr,loan_balance lb "+
		" where fa.finacingaccno = fr.finacingaccno and fr.savingaccno = lb.putoutno "+
		" and fr.status = '1' "+//处于开启状态的
		" and fa.status = '1' and fr.accounttype = '02' "+
		" group by fa.finacingaccno "+
		" having max(nvl(lb.finishdate,'2099/12/30'))<'"+deductDate+"' ";
		
		PreparedStatement ps = connection.prepareStatement(sSql);

		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			// Each account number feeds both updates, so the account and relation rows are batched
			// in step.
			ps1.setString(1, rs.getString("finacingaccno"));
			ps2.setString(1, rs.getString("finacingaccno"));

			ps1.addBatch();
			ps2.addBatch();
			
			iRecord+=1;
			// For example, with commitNum 100 and 250 accounts, flushes happen at rows 100 and
			// 200, and the remaining 50 are written below.
			if(iRecord>=commitNum){
				ps1.executeBatch();
				ps2.executeBatch();
				logger.info("已经插入"+iRecord+"条记录！");
				iRecord=0;
			}
		}
		// This flushes the tail left over after the last full batch. It also runs harmlessly when
		// no rows matched.
		ps1.executeBatch();
		ps2.executeBatch();
		
		rs.close();
		ps1.close();
		ps2.close();
		ps.close();
		
	}
}
