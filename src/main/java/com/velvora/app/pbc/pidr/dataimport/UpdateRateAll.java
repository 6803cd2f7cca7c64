/*
 * Runs as a batch unit that propagates the U record flag from PIDR_RATE_BS customers to the other
 * rating tables and to zero-amount PIDR_AMOUNT_RECORD rows. execute opens one connection, which
 * updateAll shares through the conn field, and closes the statements and connection in finally.
 * Each update runs in its own try, so a failure is logged, sets rateUpdateFailed, and the
 * remaining updates still run.
 */
package com.velvora.app.pbc.pidr.dataimport;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateRateAll extends ExecuteUnit{
	private Connection conn = null;
    
    private PreparedStatement ps1 = null;
    private PreparedStatement ps2 = null;
    
    private String bizDate = ARE.getProperty("bizDate");//获取批量日期
    
    private boolean rateUpdateFailed = false;
    
	public int execute() {
		// Result code is 1 when the connection and every update succeed, and 2 otherwise.
		int res = 1;
		try {
			conn = DBManager.getConnection();
			// Reset so that a failure left over from an earlier run of the same instance does not
			// make this run return 2.
			rateUpdateFailed = false;
			updateAll();
			if (rateUpdateFailed)
				res = 2;
		}  catch (SQLException e) {
			ARE.getLog().error("导入评级信息处理数据时创建Connection时发生异常",e);
            res = 2;
		} finally {
			DBManager.close(ps1);
            DBManager.close(ps2);
            DBManager.close(conn);
		}
		
		return res;
	}
	
	private void updateAll(){
		//反向更新评级模型中其他表的记录标志
		String tables[] = {"PIDR_RATE_FSINF","PIDR_RATE_LEGREPINF","PIDR_RATE_REGCAP","PIDR_RATE_MNSHAHODINF","PIDR_RATE_INVABROINF",
				"PIDR_RATE_NEGINF","PIDR_RATE_BALANCESSHEET","PIDR_RATE_CASHFLOW","PIDR_RATE_INCOME"};

		// One buffer is reused for every statement and is emptied after each table so the next
		// statement starts clean.
		StringBuffer sql = new StringBuffer();
		for(int i=0;i<tables.length;i++){
			// Rows flagged R become U, with OccurDate set to the batch date and the pending SessionID,
			// only for customers whose PIDR_RATE_BS record is U.
			sql.append("update "+tables[i] + " set RecordFlag = ?, OccurDate=?, SessionID=? ");
			sql.append(" where RecordFlag = ? and CustomerId in ");
			sql.append("(select CustomerId from PIDR_RATE_BS where RecordFlag = ?)");
			try {
				ps1 = conn.prepareStatement(sql.toString());
				this.ps1.setString(1, "U");
				this.ps1.setString(2, this.bizDate);
				// SessionID is read from the properties on each iteration, unlike bizDate, which
				// is read once when the object is created.
				this.ps1.setString(3, ARE.getProperty("SessionID"));
				this.ps1.setString(4, "R");
				this.ps1.setString(5, "U");
				
				int count = this.ps1.executeUpdate();
				if (count > 0)
					ARE.getLog().info("评级信息" + tables[i] + "反向更新基础段记录标志成功数量:" + count + "条");
			} catch (SQLException e) {
				ARE.getLog().error("评级信息" + tables[i] + "反向更新基础段记录标志异常!",e);
				rateUpdateFailed = true;
			}
			// This clearing also leaves the buffer empty before the PIDR_AMOUNT_RECORD statement
			// is built.
			sql.setLength(0);
		}
		//反向更新主要出资人记录标志（仅出资额为0的记录）
		sql.append("update PIDR_AMOUNT_RECORD set RecordFlag = ?");
		sql.append("where RecordFlag = ? and Amount = ? and BsCode in (select CustomerId from PIDR_RATE_BS where RecordFlag = ?)");
		
		try {
			ps2 = conn.prepareStatement(sql.toString());
			ps2.setString(1, "U");
			ps2.setString(2, "R");
			// Amount is bound as the integer 0, so only rows with a zero amount are changed.
			ps2.setInt(3, 0);
			ps2.setString(4, "U");
			int count = ps2.executeUpdate();
			if (count > 0)
				ARE.getLog().info("评级信息注册资本反向更新主要出资人表记录标志成功数量:" + count + "条");
		} catch (SQLException e) {
			ARE.getLog().error("评级信息注册资本反向更新主要出资人表记录标志发生异常!",e);
			rateUpdateFailed = true;
		}
		
	}

}
