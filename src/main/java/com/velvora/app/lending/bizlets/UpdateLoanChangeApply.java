/*
 * Fills a loan change application from one loan balance row and rebuilds its change detail rows.
 * It reads the loan with its customer type and picks a phone number from the enterprise or
 * individual table. It derives a change date from the business date plus the product's ahead days,
 * kept before maturity. It then updates Loan_ChangeApply, deletes the old Loan_Change rows for the
 * change serial, and inserts seven column/value rows. All writes commit together; any exception
 * rolls back and returns "fail".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateLoanChangeApply extends Bizlet{
	@SuppressWarnings("deprecation")
	public Object run(Transaction Sqlca) throws Exception{

		String sPutOutNo = (String) getAttribute("PutOutNo");//当前借据号
		String sOldPutOutNo=(String) getAttribute("OldPutOutNo");//源借据号
		String sChangeSerialNo = (String) getAttribute("ChangeSerialNo");//变更流水号
		if(sPutOutNo==null) sPutOutNo ="";
		// The current bill number is embedded in SQL literals below, so its single quotes are
		// doubled here.
		sPutOutNo = sPutOutNo.replace("'", "''");
		if(sOldPutOutNo==null) sOldPutOutNo ="";
		if(sChangeSerialNo==null)sChangeSerialNo ="";
		int Ahead = 30;//默认提前还款日期
		
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);//获取系统业务日期
		// With auto-commit off, the update, the delete and the seven inserts form one unit that is
		// committed or rolled back together at the end.
		Sqlca.conn.setAutoCommit(false);
		// Both serial numbers are requested before the loan query runs, whether or not a loan row
		// is later found.
		String backBillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);//获取退票申请主键
		String Loan_ChangeSereialNo=DBFunction.getSerialNo("Loan_Change", "ChangeSerialNo", "", null);
		
		//放款账号
		String sDeductAccNo = "";
//		客户代码
		String sCustomerID="";
//		联系电话
		String Tel="";
		//查询退票申请数据
		String sSql = "select LB.PutOutNo,LB.ContractSerialNo,LB.CustomerName,LB.CustomerID,LB.BusinessType,LB.DeductAccNo," +
				"LB.OrgID,LB.MaturityDate,CI.Customertype "+
				"from LOAN_BALANCE LB,Customer_Info CI where LB.PutOutNo = '"+sPutOutNo+"' " +//源ID
				"and CI.Customerid = LB.Customerid";
		try {			
			ASResultSet rsLoan =  Sqlca.getASResultSet(sSql);
			if(rsLoan.next()){
				sDeductAccNo = rsLoan.getString("DeductAccNo");
				sCustomerID=DataConvert.toString(rsLoan.getString("CustomerID"));
				// Customer type "05" takes OfficeTel from Ent_Info; any other type takes
				// mobiletelephone from Ind_Info.
				if("05".equals(DataConvert.toString(rsLoan.getString("Customertype")))){
					Tel=DataConvert.toString(Sqlca.getString("select OfficeTel from Ent_Info where CustomerID = '"+sCustomerID+"'"));
				}else{
					Tel=DataConvert.toString(Sqlca.getString("select mobiletelephone from Ind_Info where CustomerID = '"+sCustomerID+"'"));
				}
				
				//获取产品定义表里的提前还款天数
				try{
					// AHEADDAYS comes from the product definition for this business type and org.
					// A missing entry, a null or a non-numeric value throws, and the catch falls
					// back to 30.
					Ahead=Integer.parseInt((String)BusinessTypeConfig.getBusinessDefineHashMap(rsLoan.getString("businessType"),rsLoan.getString("OrgID")).get("AHEADDAYS"));
					System.out.println(rsLoan.getString("businessType")+"："+"提前还款默认天数："+Ahead);
				}catch(Exception e){
					Ahead=30;//如果定义错误获取不到，则默认提前30天
					e.printStackTrace();
				}
				
				// The change date is the business date moved forward by Ahead days, 30 unless the
				// product defines otherwise.
				String sChangeDate=DateTools.getRelativeDate(sBusinessDate,"D",Ahead);
				
				//如果提前还款日大于等于到期日，则将提前还款日期置为到期日前一天
				if(!"".equals(rsLoan.getString("MaturityDate")) && sChangeDate.compareTo(rsLoan.getString("MaturityDate"))>-1){
					sChangeDate=DateTools.getRelativeDate(rsLoan.getString("MaturityDate"),"D",-1);
				}
				
				//当到期日期存在时，才计算期限，否则默认为0
				int aheadTerm=0;
				if(!"".equals(rsLoan.getString("MaturityDate")))
					aheadTerm=DateTools.getMonths(sChangeDate.substring(0,8)+"01",rsLoan.getString("MaturityDate").substring(0,8)+"01");
				
				//借款信息
				String sSqlInsert = "update Loan_ChangeApply set " +
						"ObjectNo = '" +rsLoan.getString("PutOutNo")+"'," +
						"ContractSerialNo = '"+rsLoan.getString("ContractSerialNo")+"'," +
						"Customername = '"+rsLoan.getString("CustomerName")+"'" +
						",TRUSTCUSTOMERNAME = '"+rsLoan.getString("CustomerName")+"',InputDate='"+sBusinessDate+"'," +
						"CustomerID = '"+sCustomerID+"'," +
						"APPROVEPHONE='"+Tel+"',ChangeDate='"+sChangeDate+"' " +
						" where changeserialno ='"+sChangeSerialNo+"'";
				
				
				// The application row is matched by ChangeSerialNo. If no row matches, nothing
				// changes, but the delete and inserts still run.
				Sqlca.executeSQL(sSqlInsert);
				// Deleting first stops a rerun for the same change serial from doubling the detail
				// rows.
				Sqlca.executeSQL(" Delete from Loan_Change where RelativeSerialNo = '"+sChangeSerialNo+"' ");
				//还款方式
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) values ('"+Loan_ChangeSereialNo+"'," +
																																	"'"+sPutOutNo+"','LoanBalance','100','"+sChangeDate+"','0'," +
																																	" '','11','BillKind','"+sChangeSerialNo+"' ) ");
				//借款类型
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) values ('"+Loan_ChangeSereialNo+"'," +
																																	"'"+sPutOutNo+"','LoanBalance','100','"+sChangeDate+"','0'," +
																																	" '','0','CorpType','"+sChangeSerialNo+"' ) ");
				//是否提前还
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) values ('"+Loan_ChangeSereialNo+"'," +
																																	"'"+sPutOutNo+"','LoanBalance','100','"+sChangeDate+"','0'," +
																																	" '','0','AheadCorp','"+sChangeSerialNo+"' ) ");
				//提前期限
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) values ('"+Loan_ChangeSereialNo+"'," +
																																	"'"+sPutOutNo+"','LoanBalance','100','"+sChangeDate+"','0'," +
																																	" '','"+aheadTerm+"','AheadTerm','"+sChangeSerialNo+"' ) ");
				//是否收取罚息
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) values ('"+Loan_ChangeSereialNo+"'," +
																																	"'"+sPutOutNo+"','LoanBalance','100','"+sChangeDate+"','0'," +
																																	" '','0','Poundage','"+sChangeSerialNo+"' ) ");
				//退票通知书流水号
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) values ('"+Loan_ChangeSereialNo+"'," +
																																	"'"+sPutOutNo+"','LoanBalance','100','"+sChangeDate+"','0'," +
																																	" '','"+backBillNo+"','BillNo','"+sChangeSerialNo+"' ) ");
				//放款账号
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) values ('"+Loan_ChangeSereialNo+"'," +
																																	"'"+sPutOutNo+"','LoanBalance','100','"+sChangeDate+"','0'," +
																																	" '','"+sDeductAccNo+"','DeductAccNo','"+sChangeSerialNo+"' ) ");
			}
			rsLoan.close();
			
			// The commit also runs when no loan row matched; nothing was written then, and the
			// method still returns "succ".
			Sqlca.conn.commit();
		}catch(Exception e){
			Sqlca.conn.rollback();
			e.printStackTrace();
			return "fail";
		}
		return "succ";
	}
}
