/*
 * Posts an interest and penalty adjustment for one repayment bill whose BillStatus is '0'. It
 * first checks the bill's actual amounts against the matching repayment-status row. It then loads
 * the loan balance, fills an input map from both, and lets CalcInteFineAdjust apply the bill to
 * the bill, status and balance objects. For loan status 4 or 5, it may skip or reshape ledger
 * posting according to the 609 credit balance. All writes go through the five objects opened at
 * the start and are flushed together at the end.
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

public class  TransInteFineAdjust  extends  TransProvider {

	/**
	 * 校验还款状态表利息金额是否存在异常
	 * @param putOutNo
	 * @param ST
	 * @param AN
	 * @param ActualInte
	 * @param ActualInnerInte
	 * @param ActualOutInte
	 * @param ActualInnerInteFine
	 * @param ActualOutInteFine
	 * @param con
	 * @return 没有满足条件的记录时为true
	 * @throws Exception
	 */
	public boolean check(String putOutNo,int ST,int AN,double ActualInte,double  ActualInnerInte,double ActualOutInte,
			double ActualInnerInteFine,double ActualOutInteFine,Connection con) throws Exception
	{
		boolean result=true;
		// A status row matches only if, for each of the five interest and penalty fields, the paid
		// amount minus the recorded actual plus the bill's actual stays non-negative. For example,
		// PayInte 100, ActualInte 40 and bill ActualInte -70 give 100-40-70 = -10, so that row is
		// excluded. The amounts are concatenated as Java double text, so -70 is written as
		// '+-70.0'.
		String sql ="select * from LoanBack_Status  where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="
						+ST+" and AheadNum="+AN+" and PayInte-ActualInte+"+ActualInte+">=0"
						+" and PayInnerInte-ActualInnerInte+"+ActualInnerInte+">=0"
						+" and PayOutInte-ActualOutInte+"+ActualOutInte+">=0"
						+" and PayInnerInteFine-ActualInnerInteFine+"+ActualInnerInteFine+">=0"
						+" and PayOutInteFine-ActualOutInteFine+"+ActualOutInteFine+">=0 ";

		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(sql);

		// One matching row is enough to return false; the row's contents are never read.
		if(rs.next())
		{
			result=false;
		}
		rs.close();
		st.close();
		return result;


	}
	public void LoanLoanRushAcc(String TransNo, String BillNo,
			String AccDate, Connection con) throws Exception {
		String ST="";
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg=new LedgerGeneral();
		LoanBalance lb=new LoanBalance();
		BackBill bb=new BackBill();
		LoanBackStatus lbs=new LoanBackStatus();
		boolean result = true;
		// Each Open call prepares that object for the Update, executeBatch and close calls made
		// later in this method.
		bb.OpenUpdateBackBill(con);
		lbs.OpenUpdateSql(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		
		// Only a bill still in status '0' is processed; if none is found, the method just closes
		// its resources and returns without error.
		PreparedStatement ps= con.prepareStatement("Select * FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next())
		{
			//进行校验，看调账金额是否存在异常，如果存在异常，则直接报错，同时应该给用户查看 
			result=check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),con);
			// check returns true when no status row matches. This rejects a bill whose adjustment
			// would push any field below zero, and also a bill with no status row for its STerm
			// and AheadNum.
			if(result)
			{
				throw  new Exception("调账数据存在问题，请核实（可能是重复制单）！");
			}
			String serialNo=TransNo+BillNo;//流水号序列为了便于查询，填写为交易编号+借据编号
			HashMap<String, AttributeField> hashMap=new HashMap<String, AttributeField>();
			hashMap =SetInputPara(hashMap, "TransNo", TransNo);
			hashMap =SetInputPara(hashMap, "BillNo", BillNo);
			hashMap =SetInputPara(hashMap, "SerialNo", serialNo);
			hashMap =SetInputPara(hashMap, "AccDate", AccDate);
			hashMap =SetInputPara(hashMap, "PutOutNo",rs.getString("PutOutNo"));
			hashMap =SetInputPara(hashMap, "STerm",rs.getInt("STerm"));
			hashMap =SetInputPara(hashMap, "AheadNum",rs.getInt("AheadNum"));
			hashMap =SetInputPara(hashMap, "BillType",rs.getString("BillType"));
			hashMap =SetInputPara(hashMap, "PayDate",rs.getString("PayDate"));
			// Loads the loan balance by the bill's PutOutNo; OrgID, LoanTerm, BusinessType,
			// DisDate, Currency and CustomerType in the map all come from it.
			lb.SetLoanBalance(getStringInputPara(hashMap,"PutOutNo"), con);
			hashMap =SetInputPara(hashMap, "OrgID",lb.getOrgID());
			hashMap =SetInputPara(hashMap, "LoanTerm",lb.getLoanTerm());
			hashMap =SetInputPara(hashMap, "BusinessType",lb.getBusinessType());
			hashMap =SetInputPara(hashMap, "DisDate",lb.getDisDate());
			hashMap =SetInputPara(hashMap, "Currency",lb.getCurrency());
			
			hashMap =SetInputPara(hashMap, "PayCurrentCorp",rs.getDouble("PayCurrentCorp"));
			hashMap =SetInputPara(hashMap, "PayDefaultCorp",rs.getDouble("PayDefaultCorp"));
			hashMap =SetInputPara(hashMap, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			hashMap =SetInputPara(hashMap, "PayInte",rs.getDouble("PayInte"));
			hashMap =SetInputPara(hashMap, "PayInnerInte",rs.getDouble("PayInnerInte"));
			hashMap =SetInputPara(hashMap, "PayOutInte",rs.getDouble("PayOutInte"));
			hashMap =SetInputPara(hashMap, "PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			hashMap =SetInputPara(hashMap, "PayOutInteFine",rs.getDouble("PayOutInteFine"));
			hashMap =SetInputPara(hashMap, "ActualInte",rs.getDouble("ActualInte"));
			hashMap =SetInputPara(hashMap, "ActualInnerInte",rs.getDouble("ActualInnerInte"));
			hashMap =SetInputPara(hashMap, "ActualOutInte",rs.getDouble("ActualOutInte"));
			hashMap =SetInputPara(hashMap, "ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			hashMap =SetInputPara(hashMap, "ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			hashMap =SetInputPara(hashMap, "CustomerType",lb.getCustomerType());

			//调用处理类
			CalcInteFineAdjust hand=new CalcInteFineAdjust();
			// Order matters: the 609 check below reads lb's Pay amounts after CalcLoanBalance has
			// been called on lb.
			hand.CalcBackBill(hashMap, bb);
			hand.CalcLoanBackStatus(hashMap, lbs);
			hand.CalcLoanBalance(hashMap, lb);
			boolean isthree=true;//是否需要放入三表的关键变量
			if("4".equals(lb.getLoanStatus())|| "5".equals(lb.getLoanStatus()))//贷款状态为4或5时，按609科目贷方余额判断是否需要记账
			{
				// When the bill's five actual amounts sum to zero or more, nothing is posted to
				// the ledgers for these loan statuses.
				if(getDoubleInputPara(hashMap, "ActualOutInte")+getDoubleInputPara(hashMap, "ActualOutInteFine")+getDoubleInputPara(hashMap, "ActualInnerInteFine")+getDoubleInputPara(hashMap, "ActualInte")+getDoubleInputPara(hashMap, "ActualInnerInte")>=0)
				{
					isthree=false;
				}
				else {
					double xishu=0;
					double JCXiao=0;
					PreparedStatement psh=con.prepareStatement("select creditbalance from ledger_general where accountno = '609' and putoutno = ?");
					psh.setString(1, lb.getPutOutNo());
					ResultSet rsh=psh.executeQuery();
					// If several 609 rows exist, the last one read wins; with none, the balance
					// stays 0.
					while(rsh.next())
					{
						xishu=rsh.getDouble("creditbalance");
					}
					rsh.close();
					// Example: Pay totals of 50 and a 609 credit balance of 80 give -30, so
					// posting goes ahead with ActualOutInte -30 and ActualOutInteFine 0, and the
					// other actual amounts in the map are left as they were. Totals of 90 give 10,
					// and posting is skipped.
					JCXiao=lb.getPayOutInte()+lb.getPayOutInteFine()+lb.getPayInnerInteFine()+lb.getPayInte()+lb.getPayInnerInte()-xishu;
					if(JCXiao>=0)
					{
						isthree=false;
					}
					else {
						hashMap =SetInputPara(hashMap, "ActualOutInte",JCXiao);
						hashMap =SetInputPara(hashMap, "ActualOutInteFine",0.0);
					}
				}
			}
			if(isthree)
			{
				// Ledger entries are generated from the map, with the balance and bill objects
				// registered under these names.
				LedgerDeal(ld, lg, hashMap, register("LoanBalance", lb).register("BackBill", bb));
			}

			//更新还款计划对象
			bb.UpdateBackBill();
			lbs.UpdateSql();
			lb.UpdateLoanBalance();
			ld.executeBatch();
			lg.executeBatch();
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
		}	
		bb.close();
		lbs.close();
		lb.close();
		ld.close();
		lg.close();
		rs.close();
		ps.close();
	}
}
