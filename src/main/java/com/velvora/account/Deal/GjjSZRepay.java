/*
 * Settles one pending Back_Bill row by hand. HandPayAcc looks up the bill by number with
 * BillStatus '0' and builds a parameter map from its stored amounts plus fixed loan attributes.
 * CalcLoanPay then computes the bill update, ledger entries are posted, and UpdateLedgerGeneral is
 * finally called for the loan. Ledger-general rows for the loan are created from CreateLedger's
 * subject list only if none exist yet. If no pending row matches, nothing is queued and the method
 * only closes its statements.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 操作说明：手工调用此类，输入Back_Bill表中未处理的账单号进行逾期偿款
 */
public class GjjSZRepay extends TransProvider {
	

//	手工处理逾期业务
	public void HandPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		
			  // All three writers are opened before the lookup, so they are closed at the end even
			  // when no bill matches.
			  LedgerDetail ObjectLedgerDetail = new LedgerDetail();
			  LedgerGeneral ObjectLedgeGeneral =  new LedgerGeneral(); 
			  BackBill billObject=new BackBill();
			  billObject.OpenUpdateBackBill(conn);
			  ObjectLedgerDetail.OpenInsertLedgerDetail(conn);
			  ObjectLedgeGeneral.OpenUpAndInLedgerGeneral(conn);
			  
			// Only bills in status '0' qualify, and only the first matching row is used.
			PreparedStatement pstmt=conn.prepareStatement("Select * FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
			pstmt.setString(1,BillNo);
			ResultSet rs=pstmt.executeQuery();
		   if(rs.next())
		   {
			   String PayNo="";
			   HashMap  HMapInputPara= new HashMap<String,AttributeField>();
				HMapInputPara=this.SetInputPara(HMapInputPara,"TransNo",TransNo);
				HMapInputPara=this.SetInputPara(HMapInputPara,"BillNo",BillNo);
				// The serial is TransNo followed by BillNo, so TransNo 2001 and BillNo B7 give
				// 2001B7.
				PayNo=TransNo+BillNo;
				HMapInputPara=this.SetInputPara(HMapInputPara,"SerialNo",PayNo);
				HMapInputPara=this.SetInputPara(HMapInputPara,"AccDate",AccDate);
				HMapInputPara=this.SetInputPara(HMapInputPara,"DeductType","S");
				HMapInputPara=this.SetInputPara(HMapInputPara,"PutOutNo", rs.getString("PutOutNo"));
				// Term, ahead count, currency, loan term and business type are fixed values here
				// rather than values read from the bill row.
				HMapInputPara=this.SetInputPara(HMapInputPara,"STerm", "1");
				HMapInputPara=this.SetInputPara(HMapInputPara,"AheadNum", "0");
				HMapInputPara=this.SetInputPara(HMapInputPara,"BillType",rs.getString("BillType"));
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayDate", AccDate);
				HMapInputPara=this.SetInputPara(HMapInputPara,"AccountFlag","0");
				HMapInputPara=this.SetInputPara(HMapInputPara,"Currency",  "RMB"); 

				HMapInputPara=this.SetInputPara(HMapInputPara,"OrgID",   rs.getString("OrgID"));
				HMapInputPara=this.SetInputPara(HMapInputPara,"LoanTerm","12");
				HMapInputPara=this.SetInputPara(HMapInputPara,"BusinessType", "1200130");
				HMapInputPara=this.SetInputPara(HMapInputPara,"DisDate",AccDate);
				HMapInputPara=this.SetInputPara(HMapInputPara,"GracePeriod","0");
				
				// Every payable and actual amount pair is copied unchanged from the bill row,
				// which gives CalcLoanPay the stored current, default, overdue, interest and fine
				// figures.
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayCurrentCorp",rs.getDouble("PayCurrentCorp")); //应收本金
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayInte",rs.getDouble("PayInte"));  //应收利息
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp")); //实收本金
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualInte",rs.getDouble("ActualInte"));  //实收利息
				
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayDefaultCorp",rs.getDouble("PayDefaultCorp")); //应收拖欠本金
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));  //应收表内利息
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp")); //实收拖欠本金
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));  //实收表内利息
				
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp")); //应收逾期本金
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayOutInte",rs.getDouble("PayOutInte"));  //应收表外利息
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")); //实收逾期本金
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));  //实收表外利息
				
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine")); //应收表内罚息
				HMapInputPara=this.SetInputPara(HMapInputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));  //应收表外罚息
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine")); //实收表内罚息
				HMapInputPara=this.SetInputPara(HMapInputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));  //实收表外罚息

				HMapInputPara=this.SetInputPara(HMapInputPara,"BusinessSubType","100000000000");
//				个人类型
				HMapInputPara=this.SetInputPara(HMapInputPara,"CustomerType","03");
//				业务种类
				HMapInputPara=this.SetInputPara(HMapInputPara,"BusinessKind","0");
//             贷款费用分类  默认为自营
				HMapInputPara=this.SetInputPara(HMapInputPara,"LoanFeeType","2000000");

				// BankFlag is 1 here, while the disbursement path in GjjGetPutOutData sets 0.
				HMapInputPara=this.SetInputPara(HMapInputPara,"BankFlag","1");

				CalcLoanPay calc=new CalcLoanPay();
				// CalcBackBill fills billObject from the map before UpdateBackBill queues the
				// change; that batch is executed only after LedgerDeal runs.
				calc.CalcBackBill(HMapInputPara,billObject);
				billObject.UpdateBackBill();

				int substancialnum=0; //该借据已有总账记录标识，1为有
				// An existence check only: any row for the PutOutNo sets the flag to 1.
				PreparedStatement pstmt1 = conn.prepareStatement("Select 1 from ledger_general where PutOutNo = ? ");
				pstmt1.setString(1, getStringInputPara( HMapInputPara,"PutOutNo"));
				ResultSet rs1 = pstmt1.executeQuery();
				if(rs1.next()){
					substancialnum=1;
				}
				rs1.close();
				pstmt1.close();

			// General rows are seeded only for a loan that has none, so repeated repayments of the
			// same loan do not add a second set.
			if (substancialnum==0){
				// A separate writer is used so this seed batch is executed and closed here, apart
				// from ObjectLedgeGeneral, which LedgerDeal uses.
				LedgerGeneral ObjectLedgeGeneralNew = new LedgerGeneral();
				ObjectLedgeGeneralNew.OpenUpAndInLedgerGeneral(conn);
				ArrayList List=new ArrayList();
				LedgerDetail ObjectLedgerDetailNew = new LedgerDetail();
				List=CreateLedger.getLedgerSubjectList(HMapInputPara);
				for(int i=0; i<List.size(); i++)
				{
					ObjectLedgerDetailNew=(LedgerDetail)List.get(i);
					ObjectLedgeGeneralNew.setPutOutNo(ObjectLedgerDetailNew.getPutOutNo());
					ObjectLedgeGeneralNew.setAccountNo(ObjectLedgerDetailNew.getAccountNo());
					ObjectLedgeGeneralNew.setSubjectNo(ObjectLedgerDetailNew.getSubjectNo());
					ObjectLedgeGeneralNew.setSubjectName(ObjectLedgerDetailNew.getSubjectname());
					ObjectLedgeGeneralNew.setCurrency(ObjectLedgerDetailNew.getCurrency());
					ObjectLedgeGeneralNew.setDebitBalance(ObjectLedgerDetailNew.getDebitAmt());
					ObjectLedgeGeneralNew.setCreditBalance(ObjectLedgerDetailNew.getCreditAmt());
					ObjectLedgeGeneralNew.setOrgID(ObjectLedgerDetailNew.getOrgID());
					// Each seeded row takes its own SEQ_CLEAN serial.
					ObjectLedgeGeneralNew.setSerialNo(getAccountNo(conn));
					ObjectLedgeGeneralNew.setDirection(ObjectLedgerDetailNew.getLoanWay());
					ObjectLedgeGeneralNew.InsertLedgerGeneral();
				}
				ObjectLedgeGeneralNew.executeBatch();
				ObjectLedgeGeneralNew.close();
			}
				
			        
				
				// The recalculated billObject is registered under BackBill alongside a null
				// LoanBalance, unlike the disbursement path, which registers null for both.
				LedgerDeal(ObjectLedgerDetail,ObjectLedgeGeneral,HMapInputPara,register("BackBill",billObject).register("LoanBalance",null));
                // Bill updates, ledger details and ledger generals are all executed before
                // HandLedgerGeneral runs for the loan on the same connection.
                billObject.executeBatch();
				ObjectLedgerDetail.executeBatch();
				ObjectLedgeGeneral.executeBatch();
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(HMapInputPara,"PutOutNo"),conn);
		   }
		  
		   // Closing runs in both the found and the not-found case, with rs and pstmt closed last.
		   billObject.close();
		   ObjectLedgerDetail.close();
		   ObjectLedgeGeneral.close();
		   if (null != rs)
			{
				rs.close();
			}
			if (null != pstmt)
			{
				pstmt.close();
			}
	}

	/**
	 * Returns the next SEQ_CLEAN sequence value from StringTools, used as a ledger-general serial.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		String AccountNo="";
		AccountNo=StringTools.getSequence( conn, "SEQ_CLEAN");
		return AccountNo;
	}
}
