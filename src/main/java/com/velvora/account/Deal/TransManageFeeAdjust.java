/*
 * Applies a comprehensive service fee adjustment to a loan, taken from an unpaid type-42 bill.
 * check queries the matching LoanBack_Status period and returns false when PayOverdueCorp minus
 * ActualOverdueCorp plus the adjustment is zero or more; otherwise, or when no period matches, it
 * returns true. LoanLoanPreAdjust loads the bill and the loan, lets CalcManageFeeAdjust compute
 * the bill and period changes, posts ledger entries and sends every batch without committing.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * @descr 从调帐过来的综合服务费
 */
public class TransManageFeeAdjust extends TransProvider {
    /**
     * 检查是否允许调帐
     */
    public boolean check(String PutOutNo,int sTerm,int AheadNum,double AdjustFeeInte,Connection connection) throws Exception{
		// PutOutNo is escaped with escapeSql and the numbers are joined as text; e.g. a remaining
		// overdue amount of 100 with AdjustFeeInte -120 gives -20, so no row matches and the
		// method returns true.
		String sql = "select * from LoanBack_Status "+
				     " where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+sTerm+" and AheadNum="+AheadNum+
				     " and PayOverdueCorp-ActualOverdueCorp+"+AdjustFeeInte +">=0 ";
		
		boolean SqlFlag = true; 
		Statement s =  connection.createStatement(); 
		ResultSet rs = s.executeQuery(sql);
		if(rs.next()){
			SqlFlag = false;
		}
		rs.close();
		s.close();
		return SqlFlag;
    }
	
	/**
	 * 从调帐过来的综合服务费  账单过来的未结清综合服务费
	 * @param TransNo
	 * @param BillNo
	 * @param Accdate
	 * @param connection
	 * @throws Exception
	 */
	public void LoanLoanPreAdjust(String TransNo,String BillNo,String Accdate,Connection connection) throws Exception {
		String SerialNo="";
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();
		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		
		backBill.OpenUpdateBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		//1.从BackBill中加载信息
		String BackBillSql = " Select PutOutNo,STerm,AheadNum,BillType,PayDate,PayCurrentCorp,PayDefaultCorp,PayOverdueCorp,"
							+" PayInte,Poundage,Payamount1,Actualoverduecorp,Actualinte,Actualpayamount1 FROM Back_Bill "
							+" WHERE BillNo=? and BillStatus='0' and BillType='42' ";
		PreparedStatement stmtModel = connection.prepareStatement(BackBillSql);
		stmtModel.setString(1,BillNo);
		ResultSet rsModel = stmtModel.executeQuery();
		// Only an unpaid (status 0) type-42 bill with this number is processed; if none matches,
		// the method only closes its objects.
		if(rsModel.next()){
			   SerialNo=TransNo+""+BillNo;
			   HashMap<String, AttributeField> inputParameter = new HashMap<String, AttributeField>();
		    	
	    	   inputParameter = SetInputPara(inputParameter,"TransNo",TransNo);
	    	   inputParameter = SetInputPara(inputParameter,"BillNo",BillNo);
	    	   inputParameter = SetInputPara(inputParameter,"SerialNo",SerialNo);
	    	   inputParameter = SetInputPara(inputParameter,"AccDate",Accdate);
	    	   inputParameter = SetInputPara(inputParameter,"PutOutNo",rsModel.getString("PutOutNo"));
	    	   inputParameter = SetInputPara(inputParameter,"STerm",rsModel.getInt("STerm"));
	    	   inputParameter = SetInputPara(inputParameter,"AheadNum",rsModel.getInt("AheadNum"));
	    	   inputParameter = SetInputPara(inputParameter,"BillType",rsModel.getString("BillType"));
	    	   inputParameter = SetInputPara(inputParameter,"PayDate",rsModel.getString("PayDate"));
	    	   
	    	   //2.获取贷款基本信息
	    	   loanBalance.SetLoanBalance(getStringInputPara(inputParameter, "PutOutNo"), connection);   	   
		       // SetLoanBalance has just loaded the loan by PutOutNo on the same connection, and
		       // it supplies the org, term, type, bank code and currency used in the posting.
		       inputParameter = SetInputPara(inputParameter,"OrgID",loanBalance.getOrgID());
		       inputParameter = SetInputPara(inputParameter,"LoanTerm",loanBalance.getLoanTerm());
    		   inputParameter = SetInputPara(inputParameter,"BusinessType",loanBalance.getBusinessType());
    		   inputParameter = SetInputPara(inputParameter,"BankCodeNo",loanBalance.getBankCodeNo());
    	       inputParameter = SetInputPara(inputParameter,"Currency",loanBalance.getCurrency());
    	       inputParameter = SetInputPara(inputParameter,"Actualpayamount1",rsModel.getDouble("Actualpayamount1"));
    	       
    	       //3.调帐处理
    	       inputParameter = SetInputPara(inputParameter,"AdjustFeeInte",rsModel.getDouble("Actualpayamount1"));

    	       //4.计算处理
    	       CalcManageFeeAdjust calcFeeAdjust = new CalcManageFeeAdjust();
    	    	   
    	       calcFeeAdjust.CalcBackBill(inputParameter,backBill);
    	       calcFeeAdjust.CalcLoanBackStatus(inputParameter,loanBackStatus);
    	       // Runs after both calculations so the posting sees the computed bill; loanBalance
    	       // is registered as loaded and is not recalculated.
    	       LedgerDeal(ledgerDetail,ledgerGeneral,inputParameter,register("LoanBalance",loanBalance).register("BackBill",backBill));
    	   
    	       backBill.UpdateBackBill();
    	       loanBackStatus.UpdateSql();
    	       
		       // Batches are sent here, but commit or rollback is left to the caller.
		       backBill.executeBatch();
		       loanBackStatus.executeBatch();
		       loanBalance.executeBatch();
		       ledgerDetail.executeBatch();
		       ledgerGeneral.executeBatch();
		}
		rsModel.close();
		
		loanBalance.close();
		backBill.close();
		loanBackStatus.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		stmtModel.close();
	}	
}
