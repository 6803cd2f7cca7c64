package com.velvora.account.Deal;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * <p>Description: 还款接口</p>
 */

public class TransPay extends TransProvider {

	/**
	 * 到期批量罚息（按ROWID分片）
	 * @param TransNo java.lang.String
	 * @param AccDate java.lang.String
	 * @param conn java.sql.Connection
	 * @param n 分片数
	 * @param m 分片序号
	 * @throws Exception
	 * @return void
	 */
	public void BatchPayAvgLF(String TransNo,String AccDate,Connection conn,int n,int m) throws Exception {
		String PayDate = DateTools.getStringDate(AccDate);
		String NextDate = DateTools.getRelativeDate(AccDate,"D",1);	//下一日期
		String LoanTerm = "",BusinessType = "",OrgID = "";
		int Term = 0,AheadNum = 0,iCount1 = 0;
		double PayCorp = 0.0,PayInte = 0.0,MonyInte = 0.0,PayMonyInte = 0.0,ConFeeInte = 0.0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
        // Statements are opened once. Each row's insert or update is added to a batch and sent by
        // the executeBatch calls below.
        Bill.OpenInsertBackBill(conn);
        Status.OpenUpdateLoanBackStatusAmorize(conn);
        Balance.OpenUpdateLoanBalance(conn);
        Detail.OpenInsertLedgerDetail(conn);
        General.OpenUpAndInLedgerGeneral(conn);
		String BeginDate="",sql="";
		PreparedStatement ps = null;
		// Finds the earliest unpaid due date (payoffflag '0') of one loan up to NextDate. It runs
		// once per selected row, so a loan with several due terms repeats the same lookup.
		sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+NextDate+"' ";
		// Rows are split across parallel runs by the loan_balance row's datafile number followed
		// by its block number, read as one number, modulo n. This run takes remainder m, so m
		// should lie in 0..n-1. Example: file 7 and block 1234 give 71234, and 71234 mod 4 = 2, so
		// that row belongs to the run with m=2. The key comes from lb, so every schedule row of
		// one loan falls into the same run.
		ps = conn.prepareStatement
		("select lb.putoutno,lb.bankcodeno,"+
		"lb.businesstype,lb.orgid,lb.currency,"+
		"ls.sterm,ls.aheadnum,ls.cashflow,"+	//应还本金,
		"ls.payoverduecorp,ls.payinte,"+	//逾期本金、利息,
		"ls.feedeferredvalue,"+	//递延资金使用费,
		"ls.feeinte,"+	//已还递延资金使用费利息,
		"ls.confee,"+	//已征收咨询费,
		"ls.paydate as paydates from loanback_status ls,loan_balance lb "+
        " where lb.putoutno=ls.putoutno and ls.paydate<=? and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? "+
        " and (ls.amorizeflag is null or ls.amorizeflag='0') and lb.commonflag is null and not exists(select 1 from loan_balance lbs where lbs.contractserialno=lb.contractserialno and lbs.commonflag='1')"+
		" and lb.loanstatus  in ('1','0') and ls.aheadnum='0' "+
                " and lb.lineid<>'RL20170104000002' ");
        ps.setString(1,NextDate);
        ps.setInt(2,n);
        ps.setInt(3,m);
		ResultSet rs = ps.executeQuery();		
		
		GetLedgerDetailList glb=new GetLedgerDetailList();
		
		try {
		while(rs.next()){
			// Status is reused across rows, so clear() drops the previous row's fields before this
			// one is filled.
			Status.clear();
			iCount1++;
			String sBeginDate="";
			BeginDate=null;
			PreparedStatement ps1=conn.prepareStatement(sql);
			ps1.setString(1,rs.getString("putoutno"));
			ResultSet rs1a=ps1.executeQuery();
	        if(rs1a.next()){
	        	sBeginDate = DataConvert.toString(rs1a.getString("PayDate"));
	        }
	        BeginDate=sBeginDate;
	        rs1a.close();
	        ps1.close();
	        if (BeginDate=="")
	        	BeginDate=NextDate;
	        // days_cplx runs from the loan's earliest unpaid due date (or NextDate when none is
	        // found) to this row's due date. Below it is compared with the day limit from
	        // getNotCalInte for the bank code.
	        int days_cplx = DateTools.getDays(BeginDate,rs.getString("paydates"));
	        Balance.SetLoanBalance(rs.getString("putoutno"), conn);
			String PutOutNo = rs.getString("putoutno");	//借据号
			String BankCodeNo = rs.getString("bankcodeno");	//债项内部代码
			BusinessType = rs.getString("businesstype");	//业务类型
			OrgID = rs.getString("orgid");	//机构代码
			Term =rs.getInt("sterm");	//期次
			AheadNum=rs.getInt("aheadnum");	//提前期次
			double CashFlow = rs.getDouble("cashflow");	//应收本金
			double FeeDeferredValue = rs.getDouble("feedeferredvalue");	//递延资金使用费
			double FeeInte = rs.getDouble("feeinte");	//已还递延资金使用费利息
			double ConFee = rs.getDouble("confee");	//已征收咨询费
			PayInte = rs.getDouble("payinte");
			double PayOverdueCorp=rs.getDouble("payoverduecorp");
			
			HashMap InputPara = new HashMap<String, AttributeField>();
			//为了切实处理多层内容之间的分离,采用了InputPara变量来传值,这个变量实际上等同于标准数据!!!!
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());

			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());

			InputPara = SetInputPara(InputPara,"TransNo",TransNo);

			InputPara = SetInputPara(InputPara,"BillType","02");	//还款类型
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","B");	//计提罚复息
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
			InputPara = SetInputPara(InputPara,"STerm",Term);
			InputPara = SetInputPara(InputPara,"AheadNum",AheadNum);
			// Every bill of this run carries NextDate as its pay date, whatever the schedule row's
			// own due date.
			InputPara = SetInputPara(InputPara,"PayDate",NextDate);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());

			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"CustomerType",Balance.getCustomerType());
			InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());

			// Amounts are rounded to two decimals before the all-zero test below compares them
			// with exact 0.0.
			InputPara = SetInputPara(InputPara,"MonyInte",NumberTools.round(FeeDeferredValue,2));	//罚息
			InputPara = SetInputPara(InputPara,"PayMonyInte",NumberTools.round(FeeInte,2));	//复息
			InputPara = SetInputPara(InputPara,"ConFeeInte",NumberTools.round(ConFee,2));	//咨询费复息
			
			InputPara=SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());
			
			String sTransType = "";  
			sTransType = TransactionFactory.getTransNo(TransNo, Balance);
			
			// The overdue principal plus interest is carried as PayCorpInte only for transaction
			// type "700302", and only when this row falls due on NextDate or is term 1. Every
			// other row gets 0 here.
			if("700302".equals(sTransType)&&(NextDate.equals(rs.getString("paydates"))||Term ==1))
				InputPara = SetInputPara(InputPara, "PayCorpInte", PayOverdueCorp+PayInte);
			else
			InputPara = SetInputPara(InputPara,"PayCorpInte",0);
			
			// The bill number is the plain concatenation TransNo + PayDate + Term + PutOutNo, and
			// SerialNo prefixes TransNo once more. Example: TransNo "A", PayDate "B", Term 2 and
			// PutOutNo "C" give BillNo "AB2C" and SerialNo "AAB2C". PayDate here is AccDate
			// reformatted, not NextDate.
			String BillNo = TransNo + PayDate + Term + Balance.getPutOutNo();
			String SerialNo = TransNo + BillNo; //Transaction+BillNo
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			CalcLoanPay CLP = new CalcLoanPay();
            CLP.CalcBackBill(InputPara, Bill);
            // The zeroing runs after CalcBackBill has read InputPara, so the zeroed values reach
            // the skip test, the flag choice and LedgerDeal.
            if(days_cplx>glb.getNotCalInte(Balance.getBankCodeNo(),conn)){//超出不计息天数时罚复息置零
            	InputPara = SetInputPara(InputPara,"MonyInte",0);
            	InputPara = SetInputPara(InputPara,"PayMonyInte",0);
            	InputPara = SetInputPara(InputPara,"ConFeeInte",0);
            }
              //各项金额均为零时跳过
            if (getDoubleInputPara(InputPara,"PayCorpInte")==0.0&&
            getDoubleInputPara(InputPara,"MonyInte")==0.0&&
            getDoubleInputPara(InputPara,"PayMonyInte")==0.0&&
            getDoubleInputPara(InputPara,"ConFeeInte")==0.0){
            	//不用更新数据库
            	continue;
            }
            // Flag "1" makes the select's amorizeflag filter drop this schedule row on later runs,
            // so a rerun after a partial commit does not post it twice. When only PayCorpInte is
            // non-zero, the flag stays "0" and the row is picked up again on the next run.
            Status.setAmorizeFlag("1");
            Status.setPutOutNo(PutOutNo);
            Status.setSTerm(Term);
            Status.setAheadNum(AheadNum);
            if (getDoubleInputPara(InputPara,"PayCorpInte")>0.0&&
                    getDoubleInputPara(InputPara,"MonyInte")==0.0&&
                    getDoubleInputPara(InputPara,"PayMonyInte")==0.0&&
                    getDoubleInputPara(InputPara,"ConFeeInte")==0.0){
                            	Status.setAmorizeFlag("0");
            }
            LedgerDeal(Detail,General,InputPara,this.register("LoanBalance", Balance).register("BackBill", Bill));
            Bill.InsertBackBill();
          //更新贷款还款的还款标志
            Status.UpdateLoanBackStatusAmorize();
            // iCount1 also counts rows skipped above, but the flush only runs when a written row
            // lands on a multiple of 500, so a chunk can exceed 500 rows. Each commit makes its
            // chunk permanent.
            if(iCount1%500==0)
			{
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			Status.executeBatch();
			conn.commit();
			System.out.println("已处理"+iCount1+"笔");
			}
		}//while(rs.next())
		Bill.executeBatch();
		Detail.executeBatch();
		General.executeBatch();
		Status.executeBatch();
		conn.commit();
		
    	Bill.close();
    	Status.close();
		Balance.close();
		Detail.close();
		General.close();
          rs.close();
          ps.close();
        }
        catch(Exception e){
			// The rollback covers only the work since the last commit inside the loop. Earlier
			// chunks stay posted, and a rerun excludes them through the amorize flag.
			conn.rollback();
            throw e;
        }
	}

	/**
	 * 到期批量罚息
	 * @param TransNo java.lang.String
	 * @param AccDate java.lang.String
	 * @param conn java.sql.Connection
	 * @throws Exception
	 * @return void
	 */
	public void BatchPayAvgLF(String TransNo,String AccDate,Connection conn) throws Exception {
		String PayDate = DateTools.getStringDate(AccDate);
		String NextDate = DateTools.getRelativeDate(AccDate,"D",1);	//下一日期
		int iCount1 = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
        Bill.OpenInsertBackBill(conn);
        Status.OpenUpdateSql(conn);
        Balance.OpenUpdateLoanBalance(conn);
        Detail.OpenInsertLedgerDetail(conn);
        General.OpenUpAndInLedgerGeneral(conn);
		String BeginDate="",sql="";
		PreparedStatement ps = null;
		sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+NextDate+"' ";
		// This variant has no sharding and no amorizeflag filter. A schedule row is left out once
		// a back bill for the same loan, term and aheadnum has its bill number in ledger_detail,
		// under a transid starting with 7003, with a positive credit on the listed subjects.
		ps = conn.prepareStatement
		("select lb.putoutno,lb.bankcodeno,"+
		"lb.businesstype,lb.orgid,lb.currency,"+
		"ls.sterm,ls.aheadnum,ls.cashflow,"+	//应还本金,
		"ls.payoverduecorp,ls.payinte,"+	//逾期本金、利息,
		"ls.feedeferredvalue,"+	//递延资金使用费,
		"ls.feeinte,"+	//已还递延资金使用费利息,
		"ls.confee,"+	//已征收咨询费,
		"ls.paydate as paydates from loanback_status ls,loan_balance lb "+
        " where lb.putoutno=ls.putoutno and ls.paydate<=? "+
        " " +
        " AND NOT exists (select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'"+
        " and putoutno = ls.putoutno and subjectno in ('600101010', '600104003') and creditamt > 0) and putoutno = ls.putoutno and sterm = ls.sterm" +
        " and aheadnum = ls.aheadnum) "+//排除已入账的期次
        " and lb.commonflag is null and not exists(select 1 from loan_balance lbs where lbs.contractserialno=lb.contractserialno and lbs.commonflag='1')"+
		" and lb.loanstatus  in ('1','0') and ls.aheadnum='0' "+
                " and lb.lineid<>'RL20170104000002' ");
        ps.setString(1,NextDate);
		ResultSet rs = ps.executeQuery();		
		GetLedgerDetailList glb=new GetLedgerDetailList();
		
		try {
			while(rs.next()){
				iCount1++;String sBeginDate="";
				BeginDate=null;
				PreparedStatement ps1=conn.prepareStatement(sql);
				ps1.setString(1,rs.getString("putoutno"));
				ResultSet rs1a=ps1.executeQuery();
		        if(rs1a.next()){
		        	sBeginDate = DataConvert.toString(rs1a.getString("PayDate"));
		        }
		        BeginDate=sBeginDate;
		        rs1a.close();
		        ps1.close();
		        if (BeginDate=="")	BeginDate=NextDate;
		        int days_cplx = DateTools.getDays(BeginDate,rs.getString("paydates"));
		        
		        Balance.SetLoanBalance(rs.getString("putoutno"), conn);
				String PutOutNo = rs.getString("putoutno");	//借据号
				String BankCodeNo = rs.getString("bankcodeno");	//债项内部代码
				String BusinessType = rs.getString("businesstype");	//业务类型
				String OrgID = rs.getString("orgid");	//机构代码
				int Term =rs.getInt("sterm");	//期次
				int AheadNum=rs.getInt("aheadnum");	//提前期次
				double CashFlow = rs.getDouble("cashflow");	//应收本金
				double FeeDeferredValue = rs.getDouble("feedeferredvalue");	//递延资金使用费
				double FeeInte = rs.getDouble("feeinte");	//已还递延资金使用费利息
				double ConFee = rs.getDouble("confee");	//已征收咨询费
				double PayInte = rs.getDouble("payinte");
				double PayOverdueCorp=rs.getDouble("payoverduecorp");
				HashMap InputPara = new HashMap<String, AttributeField>();
				//为了切实处理多层内容之间的分离,采用了InputPara变量来传值,这个变量实际上等同于标准数据!!!!
				InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
				InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
				InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());

				InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());

				InputPara = SetInputPara(InputPara,"TransNo",TransNo);

				InputPara = SetInputPara(InputPara,"BillType","02");	//还款类型
				InputPara = SetInputPara(InputPara,"AccDate",AccDate);
				InputPara = SetInputPara(InputPara,"DeductType","B");	//计提罚复息
				InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
				InputPara = SetInputPara(InputPara,"STerm",Term);
				InputPara = SetInputPara(InputPara,"AheadNum",AheadNum);
				InputPara = SetInputPara(InputPara,"PayDate",NextDate);
				InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());

				InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
				InputPara = SetInputPara(InputPara,"CustomerType",Balance.getCustomerType());
				InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());

				InputPara = SetInputPara(InputPara,"MonyInte",NumberTools.round(FeeDeferredValue,2));	//罚息
				InputPara = SetInputPara(InputPara,"PayMonyInte",NumberTools.round(FeeInte,2));	//复息
				InputPara = SetInputPara(InputPara,"ConFeeInte",NumberTools.round(ConFee,2));	//咨询费复息
				
				InputPara=SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());
				
				String sTransType = "";  
				sTransType = TransactionFactory.getTransNo(TransNo, Balance);
				
				// Unlike the sharded variant, term 1 alone does not qualify here; the row must
				// fall due on NextDate.
				if("700302".equals(sTransType)&& NextDate.equals(rs.getString("paydates")))
					InputPara = SetInputPara(InputPara, "PayCorpInte", PayOverdueCorp+PayInte);
				else
				InputPara = SetInputPara(InputPara,"PayCorpInte",0);
				
				String BillNo = TransNo + PayDate + Term + Balance.getPutOutNo();
				String SerialNo = TransNo + BillNo; //Transaction+BillNo
				InputPara = SetInputPara(InputPara,"BillNo",BillNo);
				InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
				CalcLoanPay CLP = new CalcLoanPay();
	            CLP.CalcBackBill(InputPara, Bill);
	            if(days_cplx>glb.getNotCalInte(Balance.getBankCodeNo(),conn)){//超出不计息天数时罚复息置零
	            	InputPara = SetInputPara(InputPara,"MonyInte",0);
	            	InputPara = SetInputPara(InputPara,"PayMonyInte",0);
	            	InputPara = SetInputPara(InputPara,"ConFeeInte",0);
	            }
	            //各项金额均为零时跳过
	            if (getDoubleInputPara(InputPara,"PayCorpInte")==0.0&&
		            getDoubleInputPara(InputPara,"MonyInte")==0.0&&
		            getDoubleInputPara(InputPara,"PayMonyInte")==0.0&&
		            getDoubleInputPara(InputPara,"ConFeeInte")==0.0){
		            	//不用更新数据库
		            	continue;
		            }
	            
	            LedgerDeal(Detail,General,InputPara,this.register("LoanBalance", Balance).register("BackBill", Bill));
	            Bill.InsertBackBill();
	            if(iCount1%500==0)
				{
					Bill.executeBatch();
					Detail.executeBatch();
					General.executeBatch();
					conn.commit();
					System.out.println("已处理"+iCount1+"笔");
				}
			}//while(rs.next())
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			conn.commit();
	    	Bill.close();
	    	Status.close();
			Balance.close();
			Detail.close();
			General.close();
	        rs.close();
	        ps.close();
        }catch(Exception e){
			// Earlier chunks stay committed. A rerun leaves out their terms through the NOT EXISTS
			// on back_bill and ledger_detail rather than through a flag.
			conn.rollback();
            throw e;
        }
	}
	/**
	 * 实现签单指令（单个）
	 * @param BankCodeNo java.lang.String
	 * @param TransNo java.lang.String
	 * @param BillNo java.lang.String
	 * @param conn java.sql.Connection
	 * @throws Exception
	 * @return void
	 */
	public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		String PutOutNo="";
		LedgerDetail Detail1 = new LedgerDetail();
		LedgerGeneral General1 = new LedgerGeneral();
		LoanBalance Balance1 = new LoanBalance();
		BackBill Bill1 = new BackBill();
		LoanBackStatus Status1 = new LoanBackStatus();
        Bill1.OpenUpdateBackBill(conn);
        Status1.OpenUpdateSql(conn);
        Balance1.OpenUpdateLoanBalance(conn);
        Detail1.OpenInsertLedgerDetail(conn);
        General1.OpenUpAndInLedgerGeneral(conn);
        // Handles one bill, which must belong to a loan with this bank code and still have
        // BillStatus '0'. Only the first matching row is used. If nothing matches, nothing is
        // posted and only the statements are closed.
        PreparedStatement preparedstatement = conn.prepareStatement
		("Select bb.PutOutNo," +
				 "bb.STerm," +
				 "bb.AheadNum," +
				 "bb.BillType," +
				 "bb.PayDate," +
				 "bb.Currency," +
				 "bb.PayCurrentCorp," +
				 "bb.PayInte," +
				 "bb.ActualCurrentCorp," +
				 "bb.ActualInte," +
				 "bb.PayDefaultCorp," +
				 "bb.PayInnerInte," +
				 "bb.ActualDefaultCorp," +
				 "bb.ActualInnerInte," +
				 "bb.PayOverdueCorp," +
				 "bb.PayOutInte," +
				 "bb.ActualOverdueCorp," +
				 "bb.ActualOutInte," +
				 "bb.PayInnerInteFine," +
				 "bb.PayOutInteFine," +
				 "bb.ActualInnerInteFine," +
				 "bb.ActualOutInteFine," +
				 "bb.AccountFlag," +
				 "bb.BankFlag," +
				 "bb.PayAmount1," +
				 "bb.ActualpayAmount1," +
				 "bb.AccDate," +
				 "bb.PayMoney," +
				 "bb.ActualPayMoney " +
				 "FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		preparedstatement.setString(1,BankCodeNo);
		preparedstatement.setString(2,BillNo);
		ResultSet rs = preparedstatement.executeQuery();
		// A failing check throws before anything is queued or written.
		if(rs.next()){
        //检查还款数据是否存在问题
            if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
                rs.getDouble("ActualOverdueCorp")
                ,rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte")
                ,rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

			String SerialNo = TransNo + BillNo;

			HashMap InputPara = new HashMap<String, AttributeField>();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","S"); //批量正常表内还款
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum",rs.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));


			//生成贷款余额对象
			Balance1.SetLoanBalance(getStringInputPara(InputPara,"PutOutNo"),conn);
			//借据关联字段送入InputPara
			InputPara = SetInputPara(InputPara,"Currency",Balance1.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance1.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance1.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance1.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance1.getGracePeriod());
			InputPara = SetInputPara(InputPara,"PayInte",rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara,"ActualInte",rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			InputPara = SetInputPara(InputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			InputPara = SetInputPara(InputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));

			InputPara = SetInputPara(InputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));

			InputPara = SetInputPara(InputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			//其他费用扣款
			InputPara = SetInputPara(InputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara,"PayMoney",Balance1.getPayMoney());
			InputPara = SetInputPara(InputPara,"ActualPayMoney",Balance1.getPayMoney());
			InputPara = SetInputPara(InputPara, "TopBusinessType", Balance1.getTopBusinessType());
			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance1.getBankCodeNo());

			InputPara = SetInputPara(InputPara,"CustomerType",Balance1.getCustomerType());

			// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance fill the three entities from
			// InputPara before their updates are queued. LedgerDeal comes after them, so it sees
			// Balance1 and Bill1 as computed.
			CalcLoanPay CLP = new CalcLoanPay();
			CLP.CalcBackBill(InputPara, Bill1);
			CLP.CalcLoanBackStatus(InputPara,Status1);
			CLP.CalcLoanBalance(InputPara,Balance1);
			Status1.UpdateSql();
			Bill1.UpdateBackBill();
			Balance1.UpdateLoanBalance();
			LedgerDeal(Detail1,General1,InputPara,this.register("LoanBalance", Balance1).register("BackBill", Bill1));
			// The batches are executed before HandLedgerGeneral, so its sync on the same
			// connection runs against the updated rows. This method never commits or rolls back;
			// the caller's connection holds the transaction.
			Bill1.executeBatch();
			Status1.executeBatch();
			Balance1.executeBatch();
			Detail1.executeBatch();
			General1.executeBatch();
			
			//同步总账表与台账表的放款余额
			UpdateLedgerGeneral ULG = new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),conn);
			
			// Only transaction 2401 gets the extra CalcLoanPay2 pass over the schedule, and it
			// runs after the ledger sync.
			if(TransNo.equals("2401"))
			{
				CalcLoanPay2 CLP2=new CalcLoanPay2();
	      		CLP2.LoanBackStatus(InputPara,conn);
			}
				
		}
		Bill1.close();
		Status1.close();
		Balance1.close();
		Detail1.close();
		General1.close();
		
		if(rs!=null)rs.close();
		if(preparedstatement!=null)preparedstatement.close();
	}

}
