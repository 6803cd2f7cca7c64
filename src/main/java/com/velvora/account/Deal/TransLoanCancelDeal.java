/*
 * Writes off a loan: it loads the loan balance by PutOutNo and rejects the loan unless its stored
 * status is "1". It then builds an input map of the outstanding amounts and loan attributes,
 * queues ledger entries through the inherited LedgerDeal, and sets a new loan status chosen by the
 * CancelType. The balance, ledger detail and ledger general objects are opened on the caller's
 * connection before the status check. They are closed before each of the method's own exceptions
 * and again after a successful write.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.CancalLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * 核销交易，针对贷款进行核销操作
 */
public class TransLoanCancelDeal extends TransProvider 
{   		
	public void LoanCancalAcc(CancalLoan baEO,Connection conn) throws Exception
	{

		String businessDate2 = SystemConfig.getBusinessDate(conn);
		String PutOutNo=baEO.getPutOutNo();
		String ActionType=baEO.getCancelType();
		String cancentrasnno;
		LoanBalance baEO1 =new LoanBalance();
		LedgerDetail ldEo2=new LedgerDetail();
		LedgerGeneral lgEO=new LedgerGeneral();
		baEO1.SetLoanBalance(PutOutNo, conn);
		baEO1.OpenUpdateLoanBalance(conn);
		ldEo2.OpenInsertLedgerDetail(conn);
		lgEO.OpenUpAndInLedgerGeneral(conn);
		// Prepared before the status check, so each branch below closes it along with the three
		// entity objects.
		PreparedStatement pstmt1 = conn.prepareStatement("Update Loan_Balance Set LoanStatus=?  Where PutOutNo=? ");
		//判断贷款状态是否已经封闭
		if(baEO1.getLoanStatus().equals("0")||baEO1.getLoanStatus().equals("1")
				||baEO1.getLoanStatus().equals("4")||baEO1.getLoanStatus().equals("5"))
		{
			// Statuses "0", "4" and "5" reach this branch but are rejected here, so only "1"
			// passes. Any status outside the four listed goes to the final else and is reported as
			// settled.
			if(!baEO1.getLoanStatus().equals("1"))
			{
				baEO1.close();
				ldEo2.close();
				lgEO.close();
				pstmt1.close();
				throw new Exception("该笔贷款不是非应计状态，不能进行核销交易!");	
			}
			else
			{
				cancentrasnno = "6001";
				// The serial is the fixed code "6001" followed by PutOutNo, e.g. PutOutNo "L88"
				// gives "6001L88", so every write-off of the same loan produces the same serial.
				String BillNo = cancentrasnno+PutOutNo;
				HashMap<String, AttributeField> bpp = new HashMap<String, AttributeField>();
				bpp=SetInputPara(bpp, "TransNo", cancentrasnno);
                bpp=SetInputPara(bpp, "PutOutNo",PutOutNo);
				bpp = SetInputPara(bpp, "SerialNo", BillNo);
				bpp=SetInputPara(bpp, "AccDate",businessDate2);
				// Write-off principal is overdue plus normal balance, e.g. 300 overdue and 700
				// normal give 1000. Interest likewise adds the paid interest to the interest base.
				bpp=SetInputPara(bpp, "ActualOverdueCorp", baEO1.getOverDueBalance()+baEO1.getNormalBalance());
				bpp=SetInputPara(bpp, "ActualInte", baEO1.getPayInte()+baEO1.getInteBase());
				bpp=SetInputPara(bpp, "ActualInnerInte", baEO1.getPayInnerInte());
				bpp=SetInputPara(bpp, "ActualOutInte", baEO1.getPayOutInte());
				bpp=SetInputPara(bpp, "ActualInnerInteFine", baEO1.getPayInnerInteFine());
				bpp=SetInputPara(bpp, "ActualOutInteFine", baEO1.getPayOutInteFine());
				bpp=SetInputPara(bpp, "OrgID", baEO1.getOrgID());
				bpp=SetInputPara(bpp, "LoanTerm", baEO1.getLoanTerm());
				bpp=SetInputPara(bpp, "BusinessType", baEO1.getBusinessType());
				bpp=SetInputPara(bpp, "Currency", baEO1.getCurrency());
				
				// Only business kind "SWPM" keeps the loan's own subtype; every other kind is
				// posted with subtype "100000".
				if("SWPM".equals(baEO1.getBusinessKind()))
				{ bpp=SetInputPara(bpp, "BusinessSubType", baEO1.getBusinessSubType());}
				else
				{bpp=SetInputPara(bpp, "BusinessSubType", new String("100000"));}				
				
				bpp=SetInputPara(bpp, "CustomerType", baEO1.getCustomerType());
				bpp=SetInputPara(bpp, "BusinessKind",StringTools.getBusinessKindChange(baEO1.getBusinessKind()));
				// A bank flag of "PAB" maps to "0"; every other value, including null, maps to
				// "1".
				if("PAB".equals(baEO1.getBankFlag()))//平安银行
				{bpp=SetInputPara(bpp, "BankFlag", "0");
				}
				else
				{
					bpp=SetInputPara(bpp, "BankFlag", "1");
				}
				// 根据核销方式设置贷款状态
				String LoanStatus = "";
				// CancelType "1" sets status "4" and "2" sets "5"; any other value writes an empty
				// string as the status.
				if(ActionType.equals("1")){
					LoanStatus = "4";
				} else if(ActionType.equals("2")){
					LoanStatus = "5";
				}
				
				pstmt1.setString(1,LoanStatus);
				pstmt1.setString(2,PutOutNo);
				pstmt1.addBatch();
				
				// Ledger entries are queued from bpp with the loan balance registered and no back
				// bill, before any batch is sent.
				LedgerDeal(ldEo2, lgEO,bpp ,
						register("LoanBalance", baEO1).register("BackBill", null));
				if (pstmt1 != null) {
					pstmt1.executeBatch();
				}
				baEO1.executeBatch();
				ldEo2.executeBatch();
				lgEO.executeBatch();
				// Passes this loan's PutOutNo to UpdateLedgerGeneral only after every batch above
				// has been executed on the same connection.
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(bpp, "PutOutNo"), conn);
				baEO1.close();
				ldEo2.close();
				lgEO.close();
				pstmt1.close();
			}
		}else
		{
			baEO1.close();
			ldEo2.close();
			lgEO.close();
			pstmt1.close();
			throw new Exception("借据号"+PutOutNo+"已经结清，请检查！");	

		}

	}
}
