/*
 * Records a fee for a draw-down once its loan has nothing left outstanding. run loads the loan
 * balance and returns null while any principal, interest or penalty is still owed, or when no fee
 * arises. Otherwise it writes the fee into Fare_Detail for the business date. checkData chooses
 * between insert and update, so repeated runs on one day keep a single row per draw-down and date.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CreateFareDetail extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
        String sPutoutNo= (String) this.getAttribute("PutoutNo");
        String sLastInteDate = (String) this.getAttribute("LastInteDate");
        String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);
        Connection conn=Sqlca.conn;
        
        LoanBalance loanBalance = new LoanBalance();
        loanBalance.SetLoanBalance(sPutoutNo, conn);
        // Any positive sum of the normal, overdue, interest and penalty balances means the loan is
        // not settled, so no fee is recorded.
        if(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance()+loanBalance.getPayInte()+loanBalance.getPayInnerInte()
          +loanBalance.getPayInnerInteFine()+loanBalance.getPayOutInte()+loanBalance.getPayOutInteFine()>0){
        	return null;
        }
        
        loanBalance.setLastInteDate(sLastInteDate);
        loanBalance.setNormalBalance(1);//为了计算信用贷，担保费
        
        // Returns null only when neither fee is positive; one positive fee is enough to continue.
        if(loanBalance.getXYDFee()<=0&&loanBalance.getGuaranteeFee()<=0){
        	return null;
        }
        
        // PayMoney is the sum of both fees, e.g. 12.5 and 3.0 give 15.5.
        double Fee=loanBalance.getXYDFee()+loanBalance.getGuaranteeFee();
        
        PreparedStatement ps;
        PreparedStatement ps1;
        // 未存在时插入
        String insertSql = " INSERT INTO Fare_Detail(PutOutNo,PayDate,PayMoney,OffFlag,Currency) " +
                        " VALUES(?,?,?,?,?) ";
        ps = conn.prepareStatement(insertSql);
        //已存在，需更新金额
        String updateSql="update Fare_detail set PayMoney = ?,OffFlag = ?,Currency =? where PutOutNo = ? and PayDate = ?";
        ps1=conn.prepareStatement(updateSql);
        
        // Both statements are prepared above, but only one runs: insert when no row exists for
        // this draw-down and date, otherwise overwrite the amount, flag and currency.
        if(checkData(sPutoutNo,businessDate,conn)){//未存在，插入
        	ps.setString(1,sPutoutNo);
        	ps.setString(2,businessDate);
	    	ps.setDouble(3,Fee);
	    	ps.setString(4,"0");
	    	ps.setString(5,loanBalance.getCurrency());	    	
	    	ps.execute();
        }else{//已存在，更新
        	 ps1.setDouble(1, Fee);
             ps1.setString(2, "0");
             ps1.setString(3, loanBalance.getCurrency());             
             ps1.setString(4, sPutoutNo);
             ps1.setString(5, businessDate);
             ps1.execute();
        }        
        if (ps1 != null) {
        	ps1.close();
        }
        if (ps != null) {
        	ps.close();
        }
        // An empty string marks that a fee row was written, unlike the null of the early exits.
        return "";
	}
	
	
	/**
	 * @Title: checkData 
	 * @Description: 检查数据，不存在记录时返回true
	 */
	private boolean checkData(String putoutno, String businessDate, Connection conn) throws SQLException {

		PreparedStatement ps = null;
		ResultSet rs = null;

		boolean isinsert = true;

		String sql = " SELECT COUNT(1) as cnt FROM fare_detail WHERE putoutno = ? AND paydate = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, putoutno);
		ps.setString(2, businessDate);
		rs = ps.executeQuery();

		// COUNT yields a single row, and any count above zero turns the answer to update.
		while (rs.next()) {
			if (rs.getInt("cnt") > 0) {
				isinsert = false;
			}
		}
		ps.close();
		rs.close();

		return isinsert;

	}

}
