/*
 * Adds a virtual repayment bill to Back_Bill for one disbursement (PutoutNo). The bill carries the
 * supplied balance as PayDefaultCorp, the deduct account, the bank flag and the business date. No
 * bill is added when an open virtual bill with a number already exists for the same disbursement.
 * Returns "True" when the row was inserted and "False" when it already existed or the insert
 * failed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

/*
 * 描述：将总账户内的欠款信息插入到新记录作为虚拟还款
*  入参：PutoutNo=出账流水号
 */
public class InsertVirtualBackBill extends Bizlet 
{

	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sPutNo = (String)this.getAttribute("PutoutNo");//出账流水号
		String sBillBalance = (String)this.getAttribute("AllBalance");//入账合计(总账户内的欠款信息)
		String sDeductAccNo = (String)this.getAttribute("DeductAccNo");//扣款帐号
		String sOrgID = (String)this.getAttribute("OrgID");//机构编号
		String sUserID = (String)this.getAttribute("UserID");//用户编号
		String sBankFlag = (String)this.getAttribute("BankFlag");//标志位
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		// Missing attributes are turned into empty strings before escaping and concatenation;
		// BankFlag is not defaulted this way.
		if(sPutNo == null) sPutNo = "";
		if(sBillBalance == null) sBillBalance = "";
		if(sDeductAccNo == null) sDeductAccNo = "";
		if(sOrgID == null) sOrgID = "";
		if(sUserID == null) sUserID = "";
		String sBackStatus="0"; 			 //0 未还  1 逾期 
		String sSql ="",sSql1,sBackBillNo ="" ;
		String sReturn="True";
		ASResultSet rs=null;
		// The bill number is drawn before the duplicate check, so a number is used up even when no
		// bill is inserted.
		sBackBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		
		// A numbered bill with BillStatus '0' for the same disbursement blocks a second one, so
		// this path adds at most one open virtual bill per disbursement.
		sSql1=" select 1 from BACK_BILL where PutOutNo='"+StringEscapeUtils.escapeSql(sPutNo)+"' and BillNo is not null and BillStatus='0'";
    	rs = Sqlca.getResultSet(sSql1);
    	if(rs.next()){sReturn="False";}
    	else{
    		sSql = " insert into Back_Bill (PutoutNo,BillNo,PayDefaultCorp,DeductAccNo,AccountFlag,BillStatus, " +
    				" OrgID,AccDate,BillType,OperateUserID,BankFlag) values" +
    				"('"+StringEscapeUtils.escapeSql(sPutNo)+"','"+StringEscapeUtils.escapeSql(sBackBillNo)+"',"+
    				" '"+StringEscapeUtils.escapeSql(sBillBalance)+"','"+StringEscapeUtils.escapeSql(sDeductAccNo)+"','2','0', "+
    				" '"+StringEscapeUtils.escapeSql(sOrgID)+"','"+sBusinessDate+"','20','"+StringEscapeUtils.escapeSql(sUserID)+"','"+StringEscapeUtils.escapeSql(sBankFlag)+"')";
    					//BillStatus=0		表示虚拟账单  BillType=20 虚拟还款	AccountFlag=2 总帐户
		    	try{Sqlca.executeSQL(sSql);}
		    	catch(Exception e){
		    		// Insert errors are printed and reported as "False" instead of thrown, so the
		    		// caller must check the return value.
		    		e.printStackTrace();
		    		sReturn="False";
		    	}
    	}
    	// The statement behind the check query is closed on both paths before returning.
    	rs.getStatement().close();
    	return sReturn;
	}
}
