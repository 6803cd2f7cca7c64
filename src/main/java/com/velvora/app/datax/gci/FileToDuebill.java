/*
 * Applies the disbursement results from imported ResponseSerial rows with TranType 01 for the
 * deduct date to the platform's pending putout records. Each file row is matched through
 * Business_Apply and bar_code_no to a Business_Putout still in status '0'. For status 01 the
 * putout's date, upstream serial and sum are updated and LoanAccountWrite posts it. For any other
 * status the putout is set to status '2'. Each file row is then flagged, and every branch commits
 * on its own, so rows finished before a failure stay committed.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.write.LoanAccountWrite;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class FileToDuebill extends CommonExecuteUnit {

	/**
	 * Returns 2 on any exception without a rollback here; clearResource always runs in the finally
	 * block.
	 */
	public int execute() {
		try{
			if(super.init().equalsIgnoreCase("skip")) return 1;
			
			insertLoanBalance();
			unitStatus = 1;
			
		}catch (Exception e) {
			unitStatus = 2;
			e.printStackTrace();
		}finally{
			clearResource();
		}
		
		return unitStatus;
	}
	
	/**
	 * 根据文件返回的发放结果处理出账：
	 * TranStatus = 01 时更新出账信息并记账，
	 * 其他状态时作出账否决处理，
	 * 找不到对应出账时跳过处理。
	 * */
	public void insertLoanBalance() throws Exception{
		String tiaPutOutNo = "";//文件中的借据号
		String PutOutNo = "";//出账流水号，SRIA对发放的流水号
		String putOutDate = "";//发放日期
		String tranStatus = "";//交易状态---01:成功
		double balance = 0.0;//发放金额
		
		// Statements are prepared on the Transaction's conn, so all updates and commits below go
		// through the same connection.
		Transaction transaction = new Transaction(connection);
		
		ARE.init();
		//查询文件发放信息
		String Sql = " select PutOutNo,SerialNo,PutOutDate,TranStatus,TranType,Balance "
					+ " from FileInput_TmpInfo where InputDate = '"+deductDate+"' and FileType = 'ResponseSerial' and Flag = '0' and TranType = '01'";
		// deductDate is concatenated into the SQL text rather than bound as a parameter.
		ASResultSet rs = transaction.getASResultSet(Sql);
		while (rs.next()) {
			tiaPutOutNo = DataConvert.toString(rs.getString("PutOutNo"));
			// The upstream SerialNo is written to uplserialno and also identifies the file row in
			// every flag update.
			PutOutNo = DataConvert.toString(rs.getString("SerialNo"));//SRIA流水号，SRIA对发放的标识
			putOutDate = DataConvert.toString(rs.getString("PutOutDate"));//发放日期
			tranStatus = DataConvert.toString(rs.getString("TranStatus"));//业务平台对发放指令的交易状态，01为成功
			// getDouble yields 0 for a null Balance, so a missing amount becomes a BusinessSum of
			// "0.0".
			balance = rs.getDouble("Balance");//发放金额
			
			//业务平台中借据serialno
			String plaPutoutNo = ""; 
			
			//查询已生成的借据信息
			String PutOutSql = "select BP.SerialNo from Business_Putout BP,Business_Apply BA where BA.bar_code_no = bp.bar_code_no and BP.PutOutStatus = '0' and BA.serialno = ?";
			// Only putouts still in status '0' match, so an already processed or rejected putout
			// falls into the skip branch; if several match, only the first is used.
			PreparedStatement ps1 = transaction.conn.prepareStatement(PutOutSql);
			ps1.setString(1, tiaPutOutNo);
			ResultSet rs1 = ps1.executeQuery();
			if(rs1.next()){			
				plaPutoutNo = DataConvert.toString(rs1.getString("SerialNo"));
			}
			rs1.close();
			ps1.close();
			
			if(!"".equals(plaPutoutNo)){
				if("01".equals(tranStatus)){
					//1,更新平台中借据表信息
					String sSQL = "update business_putout set putoutdate = ?,uplserialno = ?,"
								+ "BusinessSum = ?  where serialno = ?";
					// The amount is bound as text through String.valueOf; for example, 5000
					// becomes "5000.0".
					executeUpdate(transaction, sSQL, putOutDate, PutOutNo, String.valueOf(balance), plaPutoutNo);
					//如果是批量执行记得要commit
					transaction.conn.commit();
					
					//2,执行账务模块对借据记账函数
					LoanAccountWrite loanAccountWrite = new LoanAccountWrite();
					// Runs after the putout update has already been committed. If posting throws,
					// that update stays but the file row keeps Flag 0, and the run ends with
					// status 2.
					loanAccountWrite.loanAccountWrite(plaPutoutNo, transaction);
					
					//3,更新FileInput_TmpInfo的Flag
					executeUpdate(transaction, "update FileInput_TmpInfo set Flag = '1' where InputDate = ? and FileType = 'ResponseSerial' "
							        + "and Flag = '0' and SerialNo = ?", deductDate, PutOutNo);
					transaction.conn.commit();
					
					System.out.println("出账号：【"+plaPutoutNo+"】符合出账条件，记账完毕！");
					
				}else{//发放指令交易不成功
					System.out.println("出账号：【"+plaPutoutNo+"】出账否决处理！");
					
					String sSQL = "update business_putout set putoutstatus = '2',uplserialno = ?  where serialno = ? ";
				
					executeUpdate(transaction, sSQL, PutOutNo, plaPutoutNo);
					// In the rejection path, the putout status change and the file flag are
					// committed together in one commit.
					executeUpdate(transaction, "update FileInput_TmpInfo set Flag = '1' where InputDate = ? and FileType = 'ResponseSerial' and Flag = '0' and SerialNo = ?", deductDate, PutOutNo);
					transaction.conn.commit();
					
				}
			}else{
				// plaPutoutNo is empty in this branch, so the message prints an empty number; the
				// row gets Flag 2, not 1.
				System.out.println("出账号：【"+plaPutoutNo+"】不符合出账条件，跳过处理！");
				String upSql = "update FileInput_TmpInfo set Flag = '2' where InputDate = ? and FileType = 'ResponseSerial' and Flag = '0' and SerialNo = ?";
				executeUpdate(transaction, upSql, deductDate, PutOutNo);
				transaction.conn.commit();
			}
			
		}
		rs.close();
	}
	
	/**
	 * Binds every value as a string in parameter order and closes the statement even when
	 * execution fails.
	 */
	private void executeUpdate(Transaction transaction, String sql, String... params) throws Exception {
		PreparedStatement ps = transaction.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
}
