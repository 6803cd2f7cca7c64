/*
 * Posts loan repayments to the account tables at day end, along three paths: settling one open
 * Back_Bill row, turning Deduct_Data records into new repayment bills, and spreading amounts from
 * GJJ_CTOB over a loan's unpaid LOANBACK_STATUS terms. Each path fills an AttributeField map with
 * SetInputPara and passes it to CalcLoanPay together with the record objects that receive the
 * results. The same map then goes to LedgerDeal for the ledger detail and general postings. Every
 * write is queued on an opened record object and reaches the database only through executeBatch.
 * The two batch methods commit every 500 items and roll back on failure; HandDayEndCalAcc commits
 * nothing itself.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.GjjBusinessInfo;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class GjjCerterDayEndCal extends TransProvider
{
	public GjjCerterDayEndCal( ){}
	
	/**
	 * desc:公积金中心日终计算入账
	 */
	public void HandDayEndCalAcc( String sTransNo , String sBillNo , String sAccDate , Connection conn ) throws Exception 
	{
		String sBusinessType = "";
		LedgerDetail dlRemit = new LedgerDetail( );
		LedgerGeneral dlGeneral = new LedgerGeneral( );
		BackBill dbFine = new BackBill( );
		PreparedStatement psBill = null ;
		ResultSet rsBill = null ;
		HashMap<String ,AttributeField> inputMap = null ;
		
		// The three writers must be opened on conn before anything is queued on them, and the
		// queued statements run only at the executeBatch calls further down.
		dbFine.OpenUpdateBackBill( conn );
		dlRemit.OpenInsertLedgerDetail( conn );
		dlGeneral.OpenUpAndInLedgerGeneral( conn );
		
		String sFineSql = "Select * FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		psBill = conn.prepareStatement( sFineSql );
		psBill.setString( 1 , sBillNo );
		rsBill = psBill.executeQuery();
	
		if( rsBill.next() )
		{
			// The serial number is the plain concatenation of transaction number and bill number,
			// so the same bill posted under the same transaction gives the same serial.
			String sSerialNo = sTransNo + sBillNo;		
			inputMap = new HashMap<String ,AttributeField>();	
			inputMap = SetInputPara( inputMap , "TransNo" , sTransNo );
			inputMap = SetInputPara( inputMap , "BillNo", sBillNo );
			inputMap = SetInputPara( inputMap , "SerialNo" , sSerialNo );
			inputMap = SetInputPara( inputMap , "AccDate" , sAccDate );
			inputMap = SetInputPara( inputMap , "DeductType" , "S" );
			// Only the loan number, bill type, organisation and the due and paid amounts come from
			// the bill row. Term, loan term, business type and the other classification codes are
			// fixed values for this posting.
			inputMap = SetInputPara( inputMap , "PutOutNo" , rsBill.getString( "PutOutNo" ) );
			inputMap = SetInputPara( inputMap , "STerm" , "1" );
			inputMap = SetInputPara( inputMap , "AheadNum" , "0" );
			inputMap = SetInputPara( inputMap , "BillType" , rsBill.getString( "BillType" ) );
			inputMap = SetInputPara( inputMap , "PayDate" , sAccDate );
			inputMap = SetInputPara( inputMap , "AccountFlag" , "0" );
			inputMap = SetInputPara( inputMap , "Currency" , "RMB" );
			inputMap = SetInputPara( inputMap , "OrgID" , rsBill.getString( "OrgID" ) );
			inputMap = SetInputPara( inputMap , "LoanTerm" , "12" );
			inputMap = SetInputPara( inputMap , "BusinessType", "1200130" );
			inputMap = SetInputPara( inputMap , "DisDate", sAccDate );
			inputMap = SetInputPara( inputMap , "GracePeriod" , "0" );
			inputMap = SetInputPara( inputMap , "PayCurrentCorp" , rsBill.getDouble( "PayCurrentCorp" ) );
			inputMap = SetInputPara( inputMap , "PayInte" , rsBill.getDouble( "PayInte" ) );
			inputMap = SetInputPara( inputMap , "ActualCurrentCorp" , rsBill.getDouble( "ActualCurrentCorp" ) );
			inputMap = SetInputPara( inputMap , "ActualInte" , rsBill.getDouble( "ActualInte" ) );
			inputMap = SetInputPara( inputMap , "PayDefaultCorp" , rsBill.getDouble( "PayDefaultCorp" ) ); 
			inputMap = SetInputPara( inputMap , "PayInnerInte" , rsBill.getDouble( "PayInnerInte" ) );
			inputMap = SetInputPara( inputMap , "ActualDefaultCorp" , rsBill.getDouble( "ActualDefaultCorp" ) );
			inputMap = SetInputPara( inputMap , "ActualInnerInte" , rsBill.getDouble( "ActualInnerInte" ) );
			inputMap = SetInputPara( inputMap , "PayOverdueCorp" , rsBill.getDouble( "PayOverdueCorp" ) ); 
			inputMap = SetInputPara( inputMap , "PayOutInte" , rsBill.getDouble( "PayOutInte" ) );
			inputMap = SetInputPara( inputMap , "ActualOverdueCorp" , rsBill.getDouble( "ActualOverdueCorp" ) );
			inputMap = SetInputPara( inputMap , "ActualOutInte" , rsBill.getDouble( "ActualOutInte" ) );
			inputMap = SetInputPara( inputMap , "PayInnerInteFine" , rsBill.getDouble( "PayInnerInteFine" ) ); 
			inputMap = SetInputPara( inputMap , "PayOutInteFine" , rsBill.getDouble( "PayOutInteFine" ) );
			inputMap = SetInputPara( inputMap , "ActualInnerInteFine" , rsBill.getDouble( "ActualInnerInteFine" ) );
			inputMap = SetInputPara( inputMap , "ActualOutInteFine" , rsBill.getDouble( "ActualOutInteFine" ) );
			inputMap = SetInputPara( inputMap , "BusinessSubType" , "100000000000" );
			inputMap = SetInputPara( inputMap , "CustomerType" , "03" );
			inputMap = SetInputPara( inputMap , "BusinessKind" , "0" );
			inputMap = SetInputPara( inputMap , "LoanFeeType" , "2000000" );
			inputMap = SetInputPara( inputMap , "HouseType" , "4000000" );
			inputMap = SetInputPara( inputMap , "Purpose" , "3000000" );
			
			// Bill type "140" is the only case that gets BankFlag "1"; any other value, including
			// null, gets "0".
			if( "140".equals( getStringInputPara( inputMap , "BillType" ) ))
				inputMap = SetInputPara( inputMap , "BankFlag" , "1" );
			else
				inputMap = SetInputPara( inputMap , "BankFlag" , "0" );
			
			// CalcBackBill works from the map and fills dbFine. UpdateBackBill then queues the
			// update, which is written at dbFine.executeBatch below.
			new CalcLoanPay().CalcBackBill( inputMap , dbFine );
			dbFine.UpdateBackBill();
			
			int iPutOutNo = 0;
			// Checks whether the loan already has any ledger_general row. Only the first match is
			// read, so iPutOutNo ends up as 0 or 1.
			PreparedStatement rs_usdtcount = conn.prepareStatement("Select 1 from ledger_general where PutOutNo = ? ");
			rs_usdtcount.setString(1, getStringInputPara(inputMap,"PutOutNo"));
			ResultSet rs_usdt = rs_usdtcount.executeQuery();
			if(rs_usdt.next()){
				iPutOutNo++;
				}
			
			rs_usdt.close();
			rs_usdtcount.close();
			
			// Only a loan with no ledger_general rows yet gets one row per subject from
			// CreateLedger.getLedgerSubjectList. This is written before LedgerDeal, so the general
			// rows exist when the postings below reach them.
			if(iPutOutNo==0){			
				LedgerGeneral usdt_ledgergeneral = new LedgerGeneral();
				usdt_ledgergeneral.OpenUpAndInLedgerGeneral( conn );
				
				ArrayList<LedgerDetail> ldGeneral = new ArrayList<LedgerDetail>();
				LedgerDetail ledgerDetail = new LedgerDetail();
				ldGeneral = CreateLedger.getLedgerSubjectList( inputMap );
				
				for( int iLedgerSubjectList = 0 ; iLedgerSubjectList < ldGeneral.size() ; iLedgerSubjectList++ )
				{				
					ledgerDetail = ldGeneral.get( iLedgerSubjectList );
					usdt_ledgergeneral.setPutOutNo( ledgerDetail.getPutOutNo( ) );
					usdt_ledgergeneral.setAccountNo( ledgerDetail.getAccountNo( ) );
					usdt_ledgergeneral.setSubjectNo( ledgerDetail.getSubjectNo( ) );
					usdt_ledgergeneral.setSubjectName( ledgerDetail.getSubjectname( ) ) ;
					usdt_ledgergeneral.setCurrency( ledgerDetail.getCurrency( ) );
					usdt_ledgergeneral.setDebitBalance( ledgerDetail.getDebitAmt( ) ) ;
					usdt_ledgergeneral.setCreditBalance( ledgerDetail.getCreditAmt( ) ) ;
					usdt_ledgergeneral.setOrgID( ledgerDetail.getOrgID());
					//分户号
					usdt_ledgergeneral.setSerialNo(getAccountNo(conn));
					usdt_ledgergeneral.setDirection(ledgerDetail.getLoanWay());
					usdt_ledgergeneral.InsertLedgerGeneral() ;
				}
				
				// This separate writer is flushed and closed right away, inside the same
				// transaction as the postings that follow.
				usdt_ledgergeneral.executeBatch( );
				usdt_ledgergeneral.close( ) ;
			}				
			// LedgerDeal takes the filled bill as "BackBill" and no balance record. The detail and
			// general postings it produces are queued on dlRemit and dlGeneral.
			LedgerDeal( dlRemit , dlGeneral , inputMap , register( "BackBill" , dbFine ).register( "LoanBalance" , null ) );
			
			dbFine.executeBatch();
			dlRemit.executeBatch();
			dlGeneral.executeBatch();
			
			// Runs only after all three batches are written, because it works on the loan's
			// ledger_general rows as they now stand in the database.
			new UpdateLedgerGeneral().HandLedgerGeneral( getStringInputPara( inputMap , "PutOutNo" ) , conn );
		}

		// These closes are not in a finally block, so an exception above leaves the writers and
		// the result set open.
		dbFine.close();
		dlRemit.close();
		dlGeneral.close();
		if ( rsBill != null ) { rsBill.close(); }	
		if ( psBill != null ) { psBill.close(); }
	}
	
	
	/**
	 * Returns the next value of the SEQ_CLEAN database sequence. It is used as the serial number
	 * for each new ledger_general row.
	 */
	private String getAccountNo( Connection conn )  throws Exception{	
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	} 
	
	/**
	 * desc:GjjCerterDayEndCal BatchPayAcc(整体还款入账 )
	 */
	public void BatchPayAcc( String sTransNo , String sAccDate , Connection conn ) throws Exception 
	{
		// Same as the four-argument form with return channel "10".
		BatchPayAcc(sTransNo , sAccDate , "10" , conn);
	}

	/**
	 * desc:GjjCerterDayEndCal BatchPayAcc(整体还款入账 )
	 */
	public void BatchPayAcc( String sTransNo , String sAccDate , String sReturnChannel , Connection conn ) throws Exception 
	{
		// Creates one new repayment bill for each Deduct_Data row whose ActualOverdueCorp +
		// ActualInte is positive and whose loan exists in gjj_business_info. It posts the bill to
		// the ledgers and queues deletion of the deduct row. Work is committed in chunks of 500
		// rows.
		String sStringDate = DateTools.getStringDate( sAccDate );// 格式化处理日期
		// New bill numbers continue from this maximum for the formatted date. It is read once, so
		// only this method should be numbering bills for that date while it runs.
		int iMaxNo = NumberTools.getMaxNo( "Back_Bill" , "BillNo" , sStringDate , 8 , conn );// 流水号生成
		String sORGID= "" , sPutOutNo = "" , sDeductAccNo = ""; 
		String sLastPutOutNo="";
		double dPayOffAmt = 0.0;
		double DivisorToGetIntere = 0.0;
		String sRLoanCompute = "";
		ArrayList<String> BillVector = new ArrayList<String>();
		
		int iCount = 0;
		LedgerDetail dlRemit = new LedgerDetail( );
		LedgerGeneral dlGeneral = new LedgerGeneral( );
		BackBill dbPutOut = new BackBill( );
		BackBill dbUpdate = new BackBill();
		DeductData dbDelete = new DeductData( );
		GjjBusinessInfo dbBusiness = new GjjBusinessInfo();
		PreparedStatement psBill = null , psBusiness = null;
		ResultSet rsBill = null , rsBusiness = null;
		HashMap<String ,AttributeField> inputMap = null ;
		
		dbPutOut.OpenInsertBackBill( conn );
		dbUpdate.OpenUpdateBackBill( conn );
		dbDelete.OpenDeleteDeductData( conn );
		dlRemit.OpenInsertLedgerDetail(conn);
		dlGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sPutOutSql = "Select * From gjj_business_info Where PutOutNo = ? ";
		psBusiness = conn.prepareStatement( sPutOutSql );
		
		// Ordering by PutOutNo keeps all rows of one loan together, so the business info lookup
		// below runs once per loan and not once per row.
		String sFineSql = 
			"Select dd.* From Deduct_Data dd,gjj_business_info gbi  "+
			"where dd.putoutno=gbi.serialno  and dd.ActualOverdueCorp+dd.ActualInte>0  order by dd.PutOutNo";
		psBill = conn.prepareStatement( sFineSql );
		
		rsBill = psBill.executeQuery();
		
		try
		{
			while( rsBill.next() )
			{		
				sPutOutNo = rsBill.getString( "PutOutNo" );
				// dbBusiness is reloaded only when the loan number changes and otherwise still
				// holds the previous row's loan.
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){
					psBusiness.setString( 1 , sPutOutNo );
					rsBusiness = psBusiness.executeQuery();
					if( rsBusiness.next() ) { dbBusiness.SetGjjBusinessInfo( rsBusiness ); }		
					rsBusiness.close();

					sLastPutOutNo = sPutOutNo;
				}
				
				double dActualOverdueCorp = rsBill.getDouble("ActualOverdueCorp");
				double dActualInte = rsBill.getDouble("ActualInte");
				sDeductAccNo = rsBill.getString("DeductAccNo");
						
				// A fresh map is built for every row, so no value carries over from the previous
				// bill.
				inputMap = new HashMap<String ,AttributeField>();
				inputMap = SetInputPara( inputMap , "LoanTerm" , "12" );
				inputMap = SetInputPara( inputMap , "BusinessType" , dbBusiness.getBusinessType() );
				inputMap = SetInputPara( inputMap , "OrgID" , dbBusiness.getOrgID() , false );			
				inputMap = SetInputPara( inputMap , "TransNo" , sTransNo , false );
				inputMap = SetInputPara( inputMap , "BillType" , "22" , false );
				inputMap = SetInputPara( inputMap , "AccountFlag" , rsBill.getString("AccountFlag") , false );
				inputMap = SetInputPara( inputMap , "AccDate" , sAccDate , false );
				inputMap = SetInputPara( inputMap , "DeductType" , "B" , false );
				inputMap = SetInputPara( inputMap , "ReturnChannel" , sReturnChannel , false );
				inputMap = SetInputPara( inputMap , "PutOutNo" , sPutOutNo , false );
				inputMap = SetInputPara( inputMap , "STerm" , rsBill.getInt("STerm") , false );
				inputMap = SetInputPara( inputMap , "AheadNum" , rsBill.getInt("AheadNum") , false );
				inputMap = SetInputPara( inputMap , "PayDate" , rsBill.getString("PayDate") , false );
				inputMap = SetInputPara( inputMap , "Currency" , dbBusiness.getCurrency() , false );
				inputMap = SetInputPara( inputMap , "DeductAccNo1" , "" , false );
				inputMap = SetInputPara( inputMap , "DeductAccNo2" , "" , false );
				inputMap = SetInputPara( inputMap , "PayCurrentCorp" , rsBill.getDouble("PayCurrentCorp") , false );
				inputMap = SetInputPara( inputMap , "PayInte" , rsBill.getDouble("PayInte") );
				inputMap = SetInputPara( inputMap , "ActualCurrentCorp" , rsBill.getDouble("ActualCurrentCorp") , false );
				inputMap = SetInputPara( inputMap , "PayDefaultCorp" , rsBill.getDouble("PayDefaultCorp") , false );
				inputMap = SetInputPara( inputMap , "PayInnerInte" , rsBill.getDouble("PayInnerInte") , false );
				inputMap = SetInputPara( inputMap , "ActualDefaultCorp" , rsBill.getDouble("ActualDefaultCorp") , false );
				inputMap = SetInputPara( inputMap , "PayOverdueCorp" , rsBill.getDouble("PayOverdueCorp") , false );
				inputMap = SetInputPara( inputMap , "PayOutInte" , rsBill.getDouble("PayOutInte") , false );
				inputMap = SetInputPara( inputMap , "PayInnerInteFine" , rsBill.getDouble("PayInnerInteFine") , false );
				inputMap = SetInputPara( inputMap , "PayOutInteFine" , rsBill.getDouble("PayOutInteFine") , false );
				// The loan balance and overdue interest passed in are 0, and ActualInte and
				// ActualOverdueCorp are the only actual interest and overdue amounts taken from
				// the deduct row. All fine and inner or outer interest actuals are 0.
				inputMap = SetInputPara( inputMap , "LoanBalance" , 0 , false );
				inputMap = SetInputPara( inputMap , "OverDueInte" , 0 , false );
				inputMap = SetInputPara( inputMap , "GracePeriod" , "" , false );
				inputMap = SetInputPara( inputMap , "BusinessSubType" , "100000000000" );
				inputMap = SetInputPara( inputMap , "CustomerType" , "03" ); 
				inputMap = SetInputPara( inputMap , "BankFlag" , "0" ); 
				inputMap = SetInputPara( inputMap , "ActualOutInteFine" , 0 );
				inputMap = SetInputPara( inputMap , "ActualInnerInteFine" , 0 ); 
				inputMap = SetInputPara( inputMap , "ActualOutInte" , 0 );
				inputMap = SetInputPara( inputMap , "ActualInnerInte" , 0 ); 
				inputMap = SetInputPara( inputMap , "ActualInte" , dActualInte );
				inputMap = SetInputPara( inputMap , "ActualOverdueCorp" , dActualOverdueCorp );

				// The counter is incremented before use. For example, if getMaxNo returned 41, the
				// first bill is sStringDate followed by "00000042" and the next is "00000043".
				iMaxNo = iMaxNo+1;
				String sBillNo = sStringDate + NumberTools.lPad( iMaxNo, 8, '0' );
				String sSerialNo = sTransNo + sBillNo;
				inputMap = SetInputPara( inputMap , "BillNo" , sBillNo , false );
				inputMap = SetInputPara( inputMap , "SerialNo" , sSerialNo , false );
				inputMap = SetInputPara( inputMap , "DeductAccNo" , sDeductAccNo , false );
				
				// CalcBackBill fills dbPutOut from the map. LedgerDeal runs next and receives that
				// filled object before InsertBackBill queues it.
				new CalcLoanPay().CalcBackBill( inputMap , dbPutOut );
	
				LedgerDeal( dlRemit , dlGeneral , inputMap , register( "BackBill" , dbPutOut).register( "LoanBalance" , null ) );
	
				dbPutOut.InsertBackBill();
				BillVector.add( sBillNo );
				iCount++ ;
	
				// Deletion is keyed by loan, term, ahead number and account flag. It is queued and
				// happens together with the bill insert in the same batch, so a committed chunk
				// never holds one without the other.
				dbDelete.DeleteDeductData( sPutOutNo,getIntInputPara( inputMap , "STerm" ), getIntInputPara( inputMap , "AheadNum" ), rsBill.getString("AccountFlag"));
				
				// Every 500 deduct rows, all four batches are written and committed. A later
				// failure rolls back only the uncommitted chunk; earlier chunks stay in place.
				if( iCount >= 500 )
				{
					iCount = 0;			
		
					dbPutOut.executeBatch( );	
					dbDelete.executeBatch( );
					dlRemit.executeBatch( );	
					dlGeneral.executeBatch( );
					conn.commit();
					
					BillVector.clear();
				}
			}
		
			// Writes and commits whatever is left after the last full chunk of 500, which is also
			// the whole run when fewer than 500 rows matched.
			dbPutOut.executeBatch( );
			dbDelete.executeBatch( );
			dlRemit.executeBatch( );
			dlGeneral.executeBatch( );
			BillVector.clear();
			conn.commit();
			
			dbPutOut.close();
			dbUpdate.close();
			dbDelete.close();
			dlRemit.close();
			dlGeneral.close();
			if ( rsBill != null ) { rsBill.close(); }		
			if ( psBusiness != null ) { psBusiness.close(); }
			if ( psBill != null ) { psBill.close(); }
		}
		catch( Exception e )
		{
			// Undoes everything since the last commit and rethrows. The statements and writers are
			// not closed on this path.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * desc:批量打包还款
	 */
	public void BatchRushPayAcc( String sTransNo , String sAccDate , Connection conn  ) throws Exception 
	{
		/* 变量定义 */
		String sStringDate = DateTools.getStringDate( sAccDate );		//格式化处理日期
		// Spreads each GJJ_CTOB amount dated sAccDate over the matching loan's unpaid terms,
		// oldest first. It creates one repayment bill per term touched and updates the term
		// status, loan balance and GJJ_CTOB used amount. Work is committed every 500 GJJ_CTOB
		// rows.
		int iMaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",sStringDate,8,conn);	//流水号生成
		String sOrgID = "" ,sPutOutNo = "" , sCurrency = "";
		String sPutOutNoLast = "";
		ArrayList<String> BillVector = new ArrayList<String>();
		int iCount = 0;
		LedgerDetail dlRemit = new LedgerDetail( );
		LedgerGeneral dlGeneral = new LedgerGeneral( );
		BackBill dbPutOut = new BackBill( );
		BackBill dbUpdate = new BackBill();
		LoanBackStatus dbStatus = new LoanBackStatus();
		LoanBalance dbBalance = new LoanBalance();
		PreparedStatement psBalance = null , psCtob = null , psStatus = null , psCtobUpdate = null;
		ResultSet rsBalance = null , rsCtob = null , rsStatus = null;
		HashMap<String , AttributeField> Return = null;

		dbPutOut.OpenInsertBackBill( conn );
		dbUpdate.OpenUpdateBackBill( conn );
		dbStatus.OpenUpdateSql( conn );
		dbBalance.OpenUpdateLoanBalance( conn );
		dlRemit.OpenInsertLedgerDetail(conn);
		dlGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sBalanceSql = "Select * "+ " From Loan_Balance " + "Where PutOutNo = ?" ;		
		psBalance = conn.prepareStatement(sBalanceSql);

		// nvl treats a null useAmt as 0, so the first use of a row simply sets it to the added
		// amount.
		String sCtobUpdateSql = "update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ";
		psCtobUpdate = conn.prepareStatement(sCtobUpdateSql);
		
		/* 获取未结清的还款计划 */
		String sFineSql = 	"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "+
							" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "+
							" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "+ 
							" from LOANBACK_STATUS ls,LOAN_BALANCE lb "+ 
							" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+ 
							" and ls.PayDate <= lb.CalcDayInteDate "+ 
							" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";
		// Selects only unpaid terms (PayOffFlag '0') that fall due on or before the loan's
		// CalcDayInteDate, in term order. The allocation therefore always starts with the earliest
		// unpaid term.
		psStatus = conn.prepareStatement(sFineSql);
		
		// The two halves of the union match loan numbers through getGjjLoanNo with mode '1' and
		// mode '2'. The amount read is what is still unused on the GJJ_CTOB row. "order by 1"
		// sorts by PutOutNo, so rows of one loan come together.
		String sCtobSql =	"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
							" From GJJ_CTOB GC,LOAN_BALANCE LB "+
							" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
							" and GC.InputDate = ? and GC.LoanType in('01','03') "+
							"union all "+						
							" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
							" From GJJ_CTOB GC,LOAN_BALANCE LB "+
							" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
							" and GC.InputDate = ? and GC.LoanType in('01','03') order by 1";		
		psCtob = conn.prepareStatement(sCtobSql);
		psCtob.setString(1,sAccDate);
		psCtob.setString(2,sAccDate);
		
		rsCtob = psCtob.executeQuery();
		try
		{
			while( rsCtob.next() )
			{		
				sPutOutNo = rsCtob.getString("PutOutNo");
				// dbBalance is loaded once per loan and then changed in memory by CalcLoanBalance
				// for every term. A second GJJ_CTOB row for the same loan continues from those
				// changed values.
				if(sPutOutNoLast.equals("") || !sPutOutNoLast.equals(sPutOutNo)){
					psBalance.setString(1,sPutOutNo);
					rsBalance = psBalance.executeQuery();
					if(rsBalance.next())
					{
						dbBalance.SetLoanBalance(rsBalance);
					}
					rsBalance.close();		
					sPutOutNoLast = sPutOutNo;
				}

				double dPayAmtTotal = rsCtob.getDouble("PayAmt");

				double dPayCurrentCorp = 0 , dPayDefaultCorp = 0 , dPayOverdueCorp = 0 , dPayInte = 0 , dPayInnerInte = 0 , dPayOutInte = 0 , dPayInnerInteFine = 0 , dPayOutInteFine = 0;
				double dActualOut = 0 , dActualInnerInte = 0 , dActualInnerInteFine = 0 , dActualOutInteFine = 0;
				double dActualOverdueCorp = 0 , dActualDefaultCorp = 0 , dActualCurrentCorp = 0 , dActualInte = 0 ;
				
				// A row whose amount is already fully used, or is negative, is skipped. It creates
				// no bill and leaves useAmt unchanged.
				if(dPayAmtTotal <= 0){continue;}
				
				// Writes the queued term updates first, so the query below does not again offer
				// terms that an earlier GJJ_CTOB row of the same loan has just settled.
				dbStatus.executeBatch();
				psStatus.setString(1,sPutOutNo);
				rsStatus = psStatus.executeQuery();
				// Stops when no unpaid term is left or the amount is used up. The term during
				// which it runs out still gets a bill for the part it received. The unpaid part of
				// each of the eight items is its Pay amount minus its Actual amount.
				while(rsStatus.next() && dPayAmtTotal!=0)
				{
					/* 按罚息、利息、本金顺序依次冲抵 */

					dPayCurrentCorp = rsStatus.getDouble("PayCurrentCorp") - rsStatus.getDouble("ActualCurrentCorp");
					dPayDefaultCorp = rsStatus.getDouble("PayDefaultCorp") - rsStatus.getDouble("ActualDefaultCorp");		
					dPayOverdueCorp = rsStatus.getDouble("PayOverdueCorp") - rsStatus.getDouble("ActualOverdueCorp");
					dPayInte = rsStatus.getDouble("PayInte") - rsStatus.getDouble("ActualInte");
					dPayInnerInte = rsStatus.getDouble("PayInnerInte") - rsStatus.getDouble("ActualInnerInte");
					dPayOutInte = rsStatus.getDouble("PayOutInte") - rsStatus.getDouble("ActualOutInte");
					dPayInnerInteFine = rsStatus.getDouble("PayInnerInteFine") - rsStatus.getDouble("ActualInnerInteFine");
					dPayOutInteFine = rsStatus.getDouble("PayOutInteFine") - rsStatus.getDouble("ActualOutInteFine");

					// Each item takes the lesser of what remains and what it still owes. For
					// example, 100 against outer fine 10, inner fine 5, outer interest 0, inner
					// interest 20, interest 30 and overdue principal 50 pays 10, 5, 0, 20 and 30,
					// and the last 35 goes to overdue principal. Default and current principal
					// then get 0.
					if(dPayAmtTotal > dPayOutInteFine){					
						dActualOutInteFine = dPayOutInteFine;
						dPayAmtTotal = dPayAmtTotal - dActualOutInteFine;
					}else{
						dActualOutInteFine = dPayAmtTotal;
						dPayAmtTotal = 0;
					}

					if(dPayAmtTotal > dPayInnerInteFine){					
						dActualInnerInteFine = dPayInnerInteFine;
						dPayAmtTotal = dPayAmtTotal - dActualInnerInteFine;
					}else{
						dActualInnerInteFine = dPayAmtTotal;
						dPayAmtTotal = 0;					
					}

					// With equal amounts the else branch runs and gives the same result, because
					// it assigns the whole remainder and sets it to 0.
					if(dPayAmtTotal > dPayOutInte){					
						dActualOut = dPayOutInte;
						dPayAmtTotal = dPayAmtTotal - dActualOut;
					}else{
						dActualOut = dPayAmtTotal;
						dPayAmtTotal = 0;
					}
					
					if(dPayAmtTotal > dPayInnerInte){					
						dActualInnerInte = dPayInnerInte;
						dPayAmtTotal = dPayAmtTotal - dActualInnerInte;
					}else{
						dActualInnerInte = dPayAmtTotal;
						dPayAmtTotal = 0;
					}
					
					if(dPayAmtTotal > dPayInte){					
						dActualInte = dPayInte;
						dPayAmtTotal = dPayAmtTotal - dActualInte;
					}else{
						dActualInte = dPayAmtTotal;
						dPayAmtTotal = 0;
					}

					if(dPayAmtTotal > dPayOverdueCorp){					
						dActualOverdueCorp = dPayOverdueCorp;
						dPayAmtTotal = dPayAmtTotal - dActualOverdueCorp;
					}else{
						dActualOverdueCorp = dPayAmtTotal;
						dPayAmtTotal = 0;
					}

					if(dPayAmtTotal > dPayDefaultCorp){					
						dActualDefaultCorp = dPayDefaultCorp;
						dPayAmtTotal = dPayAmtTotal - dActualDefaultCorp;
					}else{
						dActualDefaultCorp = dPayAmtTotal;
						dPayAmtTotal = 0;					
					}
					
					// Current principal comes last, so it is paid only after all fines, interest
					// and overdue and default principal of this term are covered. Any remainder
					// moves on to the next term.
					if(dPayAmtTotal > dPayCurrentCorp){					
						dActualCurrentCorp = dPayCurrentCorp;
						dPayAmtTotal = dPayAmtTotal - dActualCurrentCorp;
					}else{
						dActualCurrentCorp = dPayAmtTotal;
						dPayAmtTotal = 0;					
					}
					
					Return = new HashMap<String ,AttributeField>();	

					// Each term that is touched uses up one bill number from the shared counter,
					// so a single GJJ_CTOB row can produce several consecutive bill numbers.
					iMaxNo = iMaxNo+1;
					String sBillNo = sStringDate + NumberTools.lPad(iMaxNo,8,'0');	
					String sSerialNo = sTransNo + sBillNo;

					Return = SetInputPara( Return , "LoanTerm" , dbBalance.getLoanTerm() );
					Return = SetInputPara( Return , "BusinessType" , dbBalance.getBusinessType() );
					Return = SetInputPara( Return , "PayCurrentCorp" , rsStatus.getDouble("PayCurrentCorp") , false );
					Return = SetInputPara( Return , "PayInte" , rsStatus.getDouble("PayInte") );
					// The actual amounts are rounded to 2 decimals before calculation, while the
					// due amounts are passed exactly as read from the status row.
					Return = SetInputPara( Return , "ActualCurrentCorp" , NumberTools.round(dActualCurrentCorp,2) , false );
					Return = SetInputPara( Return , "ActualInte" , NumberTools.round(dActualInte,2) );
					Return = SetInputPara( Return , "PayDefaultCorp" , rsStatus.getDouble("PayDefaultCorp") , false );
					Return = SetInputPara( Return , "PayInnerInte" , rsStatus.getDouble("PayInnerInte") , false );
					Return = SetInputPara( Return , "ActualDefaultCorp" , NumberTools.round(dActualDefaultCorp,2) , false );
					Return = SetInputPara( Return , "ActualInnerInte" , NumberTools.round(dActualInnerInte,2) );
					Return = SetInputPara( Return , "PayOverdueCorp" , rsStatus.getDouble("PayOverdueCorp") , false );
					Return = SetInputPara( Return , "PayOutInte" , rsStatus.getDouble("PayOutInte") , false );
					Return = SetInputPara( Return , "ActualOverdueCorp" , NumberTools.round(dActualOverdueCorp,2) );
					Return = SetInputPara( Return , "ActualOutInte" , NumberTools.round(dActualOut,2) );
					Return = SetInputPara( Return , "PayInnerInteFine" , rsStatus.getDouble("PayInnerInteFine") , false );
					Return = SetInputPara( Return , "PayOutInteFine" , rsStatus.getDouble("PayOutInteFine") , false );
					Return = SetInputPara( Return , "ActualInnerInteFine" , NumberTools.round(dActualInnerInteFine,2));
					Return = SetInputPara( Return , "ActualOutInteFine" , NumberTools.round(dActualOutInteFine,2));
					Return = SetInputPara( Return , "OrgID" , dbBalance.getOrgID() , false );
					Return = SetInputPara( Return , "GracePeriod" , dbBalance.getGracePeriod() , false );
					Return = SetInputPara( Return , "TransNo" , sTransNo , false );
					Return = SetInputPara( Return , "BillNo" , sBillNo , false );
					Return = SetInputPara( Return , "SerialNo" , sSerialNo , false );
					Return = SetInputPara( Return , "BillType" , "22" , false ); 
					Return = SetInputPara( Return , "AccountFlag" , "0" , false );  
					Return = SetInputPara( Return , "AccDate" , sAccDate , false ); 
					Return = SetInputPara( Return , "DeductType" , "B" , false ); 
					Return = SetInputPara( Return , "ReturnChannel" , "30" , false );  
					
					Return = SetInputPara( Return , "PutOutNo" , sPutOutNo , false );
					Return = SetInputPara( Return , "STerm" , rsStatus.getInt("STerm") , false );
					Return = SetInputPara( Return , "AheadNum" , rsStatus.getInt("AheadNum") , false ); 
					Return = SetInputPara( Return , "PayDate" , rsStatus.getString("PayDate") , false );  
					Return = SetInputPara( Return , "Currency" , dbBalance.getCurrency() , false );  
					Return = SetInputPara( Return , "DeductAccNo" , rsStatus.getString("DeductAccNo") , false );  
					Return = SetInputPara( Return , "DeductAccNo1" , rsStatus.getString("DeductAccNo1") , false );
					Return = SetInputPara( Return , "DeductAccNo2" , rsStatus.getString("DeductAccNo2") , false );
					
					// The balance handed to the calculation is normal plus overdue balance as
					// currently held in dbBalance, which earlier terms of the same loan may
					// already have changed.
					Return = SetInputPara( Return , "LoanBalance" , dbBalance.getNormalBalance() + dbBalance.getOverDueBalance() , false );
					Return = SetInputPara( Return , "OverDueInte" , rsStatus.getDouble("OverDueInte") , false );			
					Return = SetInputPara( Return , "BusinessSubType" , dbBalance.getBusinessSubType() );
					Return = SetInputPara( Return , "CustomerType" , dbBalance.getCustomerType() );					
					// An empty, null or "PAB" bank flag maps to "0" and "SDB" maps to "1". The
					// "".equals check runs before the null check and is itself null-safe.
					if("".equals(dbBalance.getBankFlag()) || null == dbBalance.getBankFlag() || "PAB".equals(dbBalance.getBankFlag())){
						Return = SetInputPara( Return , "BankFlag" , "0" );
					}else if(dbBalance.getBankFlag().equals("SDB")){
						Return = SetInputPara( Return , "BankFlag" , "1" );
					}			
					// The same map feeds all three calculations in this order: the new bill into
					// dbPutOut, the term's status into dbStatus, and the running balance into
					// dbBalance.
					CalcLoanPay oLoanPay = new CalcLoanPay();
					oLoanPay.CalcBackBill( Return , dbPutOut );
					oLoanPay.CalcLoanBackStatus(Return,dbStatus);
					oLoanPay.CalcLoanBalance( Return , dbBalance );				
					
					// The ledger posting sees changed actual fields, not the ones the calculations
					// used: the four fine and split interest fields are zeroed and ActualInte is
					// overwritten.
					Return = SetInputPara( Return , "ActualOverdueCorp" , NumberTools.round(dActualOverdueCorp,2) );
					Return = SetInputPara( Return , "ActualInte" , NumberTools.round(0-dActualOverdueCorp,2) );
					Return = SetInputPara( Return , "ActualInnerInteFine" , 0d) ;
					Return = SetInputPara( Return , "ActualOutInteFine" , 0d) ;
					Return = SetInputPara( Return , "ActualOutInte" , 0d) ;
					Return = SetInputPara( Return , "ActualInnerInte" , 0d) ;

					LedgerDeal( dlRemit , dlGeneral , Return , register( "BackBill" , dbPutOut ).register( "LoanBalance" , null ) );
				
					// The bill insert and the status update are queued here. They are written at
					// the next executeBatch, or at the flush at the top of the next GJJ_CTOB row.
					dbPutOut.InsertBackBill();
					dbStatus.UpdateSql();
					BillVector.add( sBillNo );
				}
			
				rsStatus.close();			
				// The balance update is queued once per GJJ_CTOB row, after all its terms, so it
				// carries the combined effect of every term that row paid.
				dbBalance.UpdateLoanBalance();
				
				/* 更新GJJ_CTOB已使用金额 */
				psCtobUpdate.setDouble( 1 , rsCtob.getDouble("PayAmt")-dPayAmtTotal);
				// The amount added to useAmt is the original unused amount minus what was left
				// unallocated. For example, 100 available with terms owing 60 in total leaves 40,
				// so useAmt grows by 60.
				psCtobUpdate.setString( 2 , rsCtob.getString("LoanNo"));			
				psCtobUpdate.addBatch();
				iCount++;
				
				// The chunk size counts GJJ_CTOB rows, not bills. A chunk of 500 rows can
				// therefore hold more than 500 bills.
				if(iCount>=500)
				{
					iCount = 0 ;	//计数置零

					dbPutOut.executeBatch();
					dbStatus.executeBatch();
					dbBalance.executeBatch();
					dlRemit.executeBatch();
					dlGeneral.executeBatch();
					psCtobUpdate.executeBatch();	
					
					// Runs on the bills of the current chunk after their inserts have been
					// written. BillVector is cleared only after the commit, so each bill is passed
					// exactly once.
					dbUpdate.batchUpdateInteFine( BillVector , conn );
					
					conn.commit();
					BillVector.clear();
				}
			}
			
			// Writes, adjusts and commits the last partial chunk, following the same order as the
			// in-loop flush.
			dbPutOut.executeBatch();
			dbStatus.executeBatch();
			dbBalance.executeBatch();
			dlRemit.executeBatch();
			dlGeneral.executeBatch();
			psCtobUpdate.executeBatch();
			dbUpdate.batchUpdateInteFine( BillVector , conn );
			BillVector.clear();
			conn.commit();
			dbPutOut.close();
			dbUpdate.close();
			dbStatus.close();
			dbBalance.close();
			dlRemit.close();
			dlGeneral.close();
			if ( rsCtob != null ) { rsCtob.close(); }	
			psBalance.close();
			psCtob.close();
			psStatus.close();
			psCtobUpdate.close();
		}
		catch( Exception e )
		{
			// Undoes everything since the last commit, leaving earlier chunks of 500 in place, and
			// rethrows. The statements and writers are not closed on this path.
			conn.rollback();
			throw e;
		}
	}	
	
}
