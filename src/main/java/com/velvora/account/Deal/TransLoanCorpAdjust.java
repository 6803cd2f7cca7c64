/*
 * Adjusts loan principal from an unposted repayment bill. LoanLoanCorpAdjust reads the bill from
 * Back_Bill with BillStatus '0' and validates it against LoanBack_Status through check and against
 * the loan's normal balance. It copies the bill and loan attributes into an input map, and
 * CalcCorpAdjust fills the bill, repayment status and loan balance objects. Their updates are then
 * queued and executed in that order. When no such bill exists, nothing is written and the method
 * returns after closing its resources.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 贷款本金调账交易
 */
public class TransLoanCorpAdjust extends TransProvider 
{	
	/**
	 * LoanBackID is matched against the PutOutNo column. The method returns true, treated as an
	 * error, when no status row for that term and advance number stays non-negative after adding
	 * ActualOverdueCorp. Example: PayOverdueCorp 100, stored ActualOverdueCorp 80 and an argument
	 * of 30 give 50, so a row is found and false returns.
	 */
	public boolean check(String LoanBackID,int STerm,int AheadNum,double ActualOverdueCorp,Connection conn) throws Exception
	{
		boolean bReturn = true;
		String strSql = "Select * FROM LoanBack_Status Where PutOutNo = '" + StringEscapeUtils.escapeSql(LoanBackID)+"' and Sterm="+STerm+" and AheadNum="+AheadNum+
		" and PayOverdueCorp-ActualOverdueCorp+"+ActualOverdueCorp+">=0 ";
		Statement pstmt = conn.createStatement();
        ResultSet rs = pstmt.executeQuery(strSql);		
		if(rs.next()){//调整后逾期本金差额不为负时允许操作
			bReturn = false;	
		}else
		{
			bReturn = true;	
		}
        rs.close();
		pstmt.close();
		return bReturn;
	}
	/**
	 *  贷款调账
	 * @throws Exception
	 *
	 */
	public void  LoanLoanCorpAdjust( String transNo,String BillNo,String accDate,Connection conn) throws Exception{	
		String strSql = "";
		
		LoanBalance baBO = new LoanBalance();
		BackBill billBO = new BackBill();
		LoanBackStatus lbsBO = new LoanBackStatus();
		billBO.OpenUpdateBackBill(conn);
		lbsBO.OpenUpdateSql(conn);
		baBO.OpenUpdateLoanBalance(conn);
		
		
		// Only bills with BillStatus '0' are adjusted; a BillNo in any other status falls through
		// to the closing steps with no change and no exception.
		strSql = "Select * FROM Back_Bill Where BillNo =? And BillStatus='0'";
		PreparedStatement pstmt = conn.prepareStatement(strSql);
			
		pstmt.setString(1,BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()){
		// All four arguments come from the bill row itself, so the check ties the bill to its own
		// term and advance number.
		if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),conn))
		{
			throw new Exception("调账数据存在问题，请核实（可能是重复制单）！");
		}
		// The serial is transNo followed by BillNo, e.g. "T" and "B7" give "TB7".
		String SerialNo =transNo+BillNo;
		HashMap<String, AttributeField> bpp = new HashMap<String, AttributeField>();
		bpp=SetInputPara(bpp, "TransNo", transNo);
		bpp = SetInputPara(bpp, "BillNo",BillNo);
		bpp = SetInputPara(bpp, "SerialNo", SerialNo);
		bpp=SetInputPara(bpp, "AccDate", accDate);
		bpp=SetInputPara(bpp, "PutOutNo", rs.getString("PutOutNo"));
		bpp=SetInputPara(bpp, "STerm", rs.getInt("STerm"));
		bpp=SetInputPara(bpp, "AheadNum", rs.getInt("AheadNum"));
		bpp=SetInputPara(bpp, "BillType", rs.getString("BillType"));
		bpp=SetInputPara(bpp, "PayDate", rs.getString("PayDate"));
		// Currency, OrgID, LoanTerm, BusinessType and DisDate below depend on this load of the bill's loan.
		baBO.SetLoanBalance(getStringInputPara(bpp, "PutOutNo"), conn);
		bpp=SetInputPara(bpp, "Currency", baBO.getCurrency());
		bpp=SetInputPara(bpp, "OrgID", baBO.getOrgID());
		bpp=SetInputPara(bpp, "LoanTerm", baBO.getLoanTerm());
		bpp=SetInputPara(bpp, "BusinessType", baBO.getBusinessType());
		
			bpp=SetInputPara(bpp, "DisDate", baBO.getDisDate());			
		
		bpp=SetInputPara(bpp, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"));
		bpp=SetInputPara(bpp, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"));
		bpp=SetInputPara(bpp, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
		bpp=SetInputPara(bpp, "PayInte", rs.getDouble("PayInte"));
		bpp=SetInputPara(bpp, "PayInnerInte", rs.getDouble("PayInnerInte"));
		bpp=SetInputPara(bpp, "PayOutInte", rs.getDouble("PayOutInte"));
		bpp=SetInputPara(bpp, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
		bpp=SetInputPara(bpp, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
		
		bpp=SetInputPara(bpp, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));				
		
		// Rejects an adjustment larger than the loan's normal balance, e.g. 5000 against a balance
		// of 4000 throws, while equal amounts pass.
		if (getDoubleInputPara(bpp, "ActualOverdueCorp")>baBO.getNormalBalance()){
			throw new Exception("调账数据存在问题，调整的本金金额大于当前正常余额！");
		}			
		
		// The three calculations read the same bpp, and each one fills its entity before that
		// entity's Update call queues the statement.
		CalcCorpAdjust ccBO = new CalcCorpAdjust();  //调账算法
		ccBO.CalcBackBill(bpp,billBO);	
		ccBO.CalcLoanBackStatus(bpp, lbsBO);
		ccBO.CalcLoanBalance(bpp, baBO);
		billBO.UpdateBackBill();	
		lbsBO.UpdateSql();
		baBO.UpdateLoanBalance();
		// The batches run only after all three updates are queued, so a failure in the
		// calculations sends no update from these three objects.
		billBO.executeBatch();
		lbsBO.executeBatch();
		baBO.executeBatch();
		}
		baBO.close();
		billBO.close();
		lbsBO.close();
		rs.close();	
		pstmt.close();
	}
}
