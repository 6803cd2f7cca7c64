/*
 * Reverses a loan disbursement in two phases. ReadyEntryData rebuilds the accounting entry rows in
 * ENTRY_ARRAY_400 for one transaction serial: it deletes that serial's earlier rows, batches
 * debit/credit pairs through setFcrPS for put-out accounts, the loan-type reversal and fee
 * refunds, then stamps the row count and commits. HandTransScheduler stores the business date in
 * deductDate and runs RepealPutOut, which by transID may close a bail account or post negated
 * repayment bills, then schedules code 5003 and reverses fees. ReadyEntryData writes deductDate as
 * every row's date, so it holds whatever HandTransScheduler last stored, or the empty string
 * before that.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransFareSWRush;
import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.SpecialTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * 功能描述:撤销放款
 *
 */

public class RepealPutOutAcc extends WriteAccount{
	/**
	 * Business date set in HandTransScheduler; used as tran_date of each entry row, as AccDate of
	 * reversing bills and as the date passed to the scheduler and fee reversal.
	 */
	private String deductDate="";
	/**
	 * Matched against Back_Bill.SerialNo in RepealPutOut; ReadyEntryData declares a local of the
	 * same name that shadows this field.
	 */
	private String transSerialNo= "";
	/**
	 * Chooses the extra steps in RepealPutOut: CGFK, SLFK or JXHJFK; any other value runs only the
	 * common steps.
	 */
	private String transID = "";
	/**
	 * Incremented by setFcrPS before each row and bound as Entry_Serial_No, so it must be zeroed
	 * before the first row of a serial.
	 */
	private int sFcrNum = 0; //挂CRM账数量
	/**
	 * Reset together with sFcrNum and stored in Entry_Num_Ics next to the row count.
	 */
	private int sIcsNum = 0; //挂核心业务数量
	
	/**
	 * Opens its own Transaction via StringTools.getSqlca, commits and disconnects it on success,
	 * and on any exception disconnects without commit and rethrows.
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		BackBill backBill = (BackBill)loanObject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		
		String sSql = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		String ccy = "";
		String lnAccNo = "";
		String contractNo = "";
		
		// This local shadows the field and keys every ENTRY_ARRAY_400 row written here.
		String transSerialNo = backBill.getTransSerialNo(); //主键.用于排重
		
		try{
			ccy = backBill.getCurrency();
			// The bill's deduct account is the credit side of the loan reversal; when null or
			// empty the loan balance's deduct account is used instead.
			contractNo = backBill.getDeductAccNo();
			String putOutNo = backBill.getPutOutNo(); //获取放款编号
			
			//实例化借据信息
			LoanBalance balance = new LoanBalance();
			balance.SetLoanBalance(putOutNo, conn);
			
			//实例化业务放款申请信息
			BusinessPutOut bp = new BusinessPutOut();
			bp = BusinessPutOut.createBusinessPutOut(putOutNo, conn);
			
			if(contractNo == null || "".equals(contractNo)){
				contractNo = balance.getDeDuctAccNo();
			}
			
			String orgID = balance.getOrgID();
			// Both lookups use the loan's orgID and the bill's currency; lnAccNo is the debit of
			// the loan reversal and the credit of fee reversals, gjjAccNo replaces whichever side
			// is SDB.
			lnAccNo = OrgInfoConfig.getAccountNo(orgID, "4040203", backBill.getCurrency(), "10"); //放款账户获取机构与核心对应关系表
			String gjjAccNo = OrgInfoConfig.getGjjNo(orgID, "0000012", backBill.getCurrency(), "12");
			
			//删除该流水已有的分录信息
			sSql = " delete from ENTRY_ARRAY_400 where seq_no = '"+StringEscapeUtils.escapeSql(transSerialNo)+"' " ;
			ps = conn.prepareStatement(sSql);
			ps.execute();
			ps.close();
			
			sSql = " insert into ENTRY_ARRAY_400( "
				+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num, Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag) "
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// One statement is reused for every entry; setFcrPS only binds and adds to the batch,
			// so nothing is inserted until executeBatch below.
			ps = conn.prepareStatement(sSql);
			//Begin 插入借贷挂账信息 
			sFcrNum = 0;
			sIcsNum = 0;
			String anInAccNo = "";
			String anInInteAccNo = "";
			String anOutAccNo = "";
			String anOutInteAccNo = "";
			double inBalance = 0.0D; //入账户金额
			String ttFlag = "";
			String oaFlag = "";
			String accountFlagIn = "";
			String accountFlagOut = "";
			
			sSql = " select * from PutOut_Account where RelativeSerialNo = '"+StringEscapeUtils.escapeSql(backBill.getPutOutNo())+"' ";
			PreparedStatement psAcct = conn.prepareStatement(sSql);
			rs = psAcct.executeQuery();
			// Only rows with both account flags "1" act. Phase 0010 is just moved to 0020 with no
			// entries; otherwise types 03 and 20 add a reversing pair, and other types add
			// nothing.
			while(rs.next()){
				String accountType = rs.getString("AccountType");
				String sCurrency = rs.getString("Currency");
				anInAccNo = rs.getString("AccountInNo");
				anOutAccNo = rs.getString("AccountOutNo");
				inBalance = rs.getDouble("Sum");
				accountFlagIn = DataConvert.toString(rs.getString("AccountInFlag"));
				accountFlagOut = DataConvert.toString(rs.getString("AccountOutFlag"));
				ttFlag = DataConvert.toString(rs.getString("SerialNo"));
				String bankFlagIn = DataConvert.toString(rs.getString("BankFlagIn"));
				String bankFlagOut = DataConvert.toString(rs.getString("BankFlagOut"));
				if(accountFlagIn.equals("1")&&accountFlagOut.equals("1")){
					
					if (DataConvert.toString(rs.getString("TRANSPHASE")).equals("0010"))
					{
						// Runs at once, outside the batch, but on the same connection, so it is
						// committed with the entries.
						PreparedStatement ps1 = conn.prepareStatement("update putout_account set TransPhase='0020' where SERIALNO='" + StringEscapeUtils.escapeSql(ttFlag) + "'");
						ps1.execute();
						ps1.close();
					}
					else{
						if(accountType.equals("03")){//委托人资金账户 --> 委托人贷款发放账户
							// KH serials add a pair, with KH column "Y", only when the loan's bank
							// flag is PAB; other type 03 rows are routed by the in/out bank flags,
							// an SDB side being replaced by gjjAccNo, and any other flag
							// combination adds nothing.
							if (ttFlag.startsWith("KH"))
							{
								if ("PAB".equals(balance.getBankFlag())){
									this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "D", "R", anOutAccNo, inBalance, "", "RCPM11","Y");
									this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "C", "R", anInAccNo, inBalance, "", "RCPM11","Y");
								}
								
							}else if ("PAB".equals(bankFlagOut) && "PAB".equals(bankFlagIn)){
								this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "D", "R", anOutAccNo, inBalance, "", "RCPM11","");
								this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "C", "R", anInAccNo, inBalance, "", "RCPM11","");
							}else if ("PAB".equals(bankFlagOut) && "SDB".equals(bankFlagIn)){
								this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "D", "R", anOutAccNo, inBalance, "", "RCPM11","");
								this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "C", "R", gjjAccNo, inBalance, "", "RCPM11","");
								
							}else if ("SDB".equals(bankFlagOut) && "PAB".equals(bankFlagIn)){
								this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "D", "R", gjjAccNo, inBalance, "", "RCPM11","");
								this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "C", "R", anInAccNo, inBalance, "", "RCPM11","");
								
							}
							
						}
						// Supervision rows always debit the out account and credit gjjAccNo,
						// whatever their bank flags.
						if(accountType.equals("20")){//资金监管 --> 委托人贷款发放账户
							this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "D", "R", anOutAccNo, inBalance, "资金监管", "RCPM11","");
							this.setFcrPS(ps, transSerialNo, deductDate, sCurrency, "C", "R", gjjAccNo, inBalance, "资金监管", "RCPM11","");
						}	
					}
				}
		
			}
			
			//委托贷款
			if (balance.getBusinessType().startsWith("1200")) { 
				double money = Math.abs(backBill.getPayOverdueCorp());
				setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R",lnAccNo, money, "撤贷款" , "A016","");//替代400账
				setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", contractNo, money, "撤贷款" , "A016","");//替代400账
			} 
			//委托贷款：资金来源为第三方
			else if(balance.getBusinessSubType().startsWith("3120")){
				String customerType = "";
				String customerID = "";
				String ownerType = "";
				// RCPM loans reach the entrustor through the contract's RelativeSerialNo as a
				// CBCreditApply; other kinds match SWContractApply by contract serial. Both take
				// applicant type 040, and with no row customerID and customerType stay empty.
				if("RCPM".equals(balance.getBusinessKind())){
					ASResultSet asRecord = sqlca.getASResultSet("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  (select RelativeSerialNo from Business_Contract where serialno ='"+StringEscapeUtils.escapeSql(balance.getContractSerialNo())+"')"+
		                    " and BA.ApplicantType='040'");
					if (asRecord.next()) {
						customerID = DataConvert.toString(asRecord.getString("ApplicantID"));//获取委托人编号
						customerType = DataConvert.toString(asRecord.getString("CustomerType"));//获取委托人类型
					}
					asRecord.getStatement().close();
				}else{
					ASResultSet asRecord = sqlca.getASResultSet("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno ='"+StringEscapeUtils.escapeSql(balance.getContractSerialNo())+"' and BA.ApplicantType='040' ");
					if (asRecord.next()) {
						customerID = DataConvert.toString(asRecord.getString("ApplicantID"));//获取委托人编号
						customerType = DataConvert.toString(asRecord.getString("CustomerType"));//获取委托人类型
					}
					asRecord.getStatement().close();
				}
				// A type starting with 05 stays 05 and is read from Ent_Info as SDB; anything
				// else, including empty, becomes 01 and is read from Ind_Info as PAB.
				customerType = customerType.startsWith("05")?"05":"01";
				String accno = "";
				if(!"05".equals(customerType)){
					accno = "PAB";
					// With no usable TrustBankNo this throws, so the catch disconnects and the
					// commit below never runs.
					ownerType = DataConvert.toString(sqlca.getString("select TrustBankNo from Ind_Info where CustomerID = '"+StringEscapeUtils.escapeSql(customerID)+"' and IsUseBankNo = '1' and TrustBankNo is not null"));//客户信息表
					if("".equals(ownerType)){
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}
				}else{
					accno = "SDB";
					ownerType = DataConvert.toString(sqlca.getString("select TrustBankNo from Ent_Info where CustomerID = '"+StringEscapeUtils.escapeSql(customerID)+"' and IsUseBankNo = '1' and TrustBankNo is not null"));//客户信息表
					if("".equals(ownerType)){
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}
					
				// PAB entrustor with PAB loan posts the trust pair and the loan pair; SDB
				// entrustor with PAB loan posts only the loan pair; PAB entrustor with SDB loan
				// posts only the trust pair; SDB with SDB adds nothing.
				if("PAB".equals(accno) && "PAB".equals(balance.getBankFlag())){ //客户行内委托贷款
					this.setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R", balance.getTrustAccNo(), Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");
					this.setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", ownerType, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");
					
					//旁路子户对账户							
					setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R", lnAccNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");//替代400账
					setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", contractNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");//替代400账
				}else if("SDB".equals(accno) && "PAB".equals(balance.getBankFlag())){//委托人为SDB，贷款为PAB
					//旁路子户对账户	
					setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R", lnAccNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");//替代400账
					setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", contractNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");//替代400账
				}else if("PAB".equals(accno) && "SDB".equals(balance.getBankFlag())){//委托人为PAB，贷款为SDB
					this.setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R", balance.getTrustAccNo(), Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");
					this.setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", ownerType, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");
					
				}
			}
			//资金来源为银政
			else if("1190030".equals(balance.getBusinessType())){
				// PAB debits the loan's trust account and SDB debits gjjAccNo, both crediting
				// contractNo; any other value, or a loan flag other than PAB, adds no pair.
				String zjbank = getWrtType(sqlca, balance.getContractSerialNo());//查询该笔资金监管委托贷款对应的银行委托户。
				if("PAB".equals(zjbank) && "PAB".equals(balance.getBankFlag())){//委托户为PAB，贷款为PAB发放
					this.setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R", balance.getTrustAccNo(), Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");
					//旁路子户对账户	
					setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", contractNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");//替代400账
				}else if("SDB".equals(zjbank) && "PAB".equals(balance.getBankFlag())){//委托户为SDB，贷款为PAB发放
					this.setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R", gjjAccNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");
					//旁路子户对账户	
					setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", contractNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");//替代400账
				}
			}else{
				//PAB发放的其他贷款
				if("PAB".equals(balance.getBankFlag())){
					setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R", lnAccNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016","");//替代400账
					//旁路子户对账户
					setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R", contractNo, Math.abs(backBill.getPayOverdueCorp()), "撤贷款" , "A016",""); //替代400账
				}
			}
			
			//手续费回冲
			String feeTypeName,bankFlag,feeAccNo;
			// Each fee of the put-out apply with a positive amount and bank flag PAB is reversed,
			// debiting its deduct account and crediting lnAccNo; zero, negative or non-PAB fees
			// are skipped.
			double feeMoney = 0.0D;
			sSql = " select Amount,Deductaccno,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from acct_fee_detail  "+
					" where objectNo = '"+StringEscapeUtils.escapeSql(bp.getSerialNo())+"' and objectType = 'SWPutOutApply' ";//用于查询手续费信息，来干回费用
			PreparedStatement psFee = conn.prepareStatement(sSql);
			ResultSet rsFee = psFee.executeQuery();
			while(rsFee.next()){	
				feeMoney = rsFee.getDouble("Amount");
				feeAccNo = DataConvert.toString(rsFee.getString("Deductaccno"));
				feeTypeName = DataConvert.toString(rsFee.getString("FeeTypeName"));
				bankFlag = DataConvert.toString(rsFee.getString("Bankflag"));
				if(feeMoney>0&&"PAB".equals(bankFlag)){
					setFcrPS(ps, transSerialNo, deductDate, ccy, "D", "R",feeAccNo, feeMoney, "撤销"+feeTypeName , "A016","");//替代400账
					setFcrPS(ps, transSerialNo, deductDate, ccy, "C", "R",lnAccNo, feeMoney, "撤销"+feeTypeName, "A016",""); //替代400账
				}
				
			}
			rsFee.close();
			psFee.close();
			
			
			// All batched rows are inserted here; the count update below must follow, because it
			// targets these rows.
			ps.executeBatch();
			rs.close();
			rs = null;
			psAcct.close();
			ps.close();
			ps = null;
			
			// Every row of the serial gets the same total: two account pairs, one loan pair and
			// one fee pair give 8 rows, each with Entry_Num 8 and Entry_Serial_No 1 to 8.
			sSql = " update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_Ics='"+sIcsNum+"' where seq_no = '"+StringEscapeUtils.escapeSql(transSerialNo)+"' " ;
			ps = conn.prepareStatement(sSql);
			ps.execute();
			ps.close();
			
			// Reset so a later call on the same instance starts from zero.
			sFcrNum = 0;
			sIcsNum = 0;
			
			// One commit covers the delete, the phase updates, the inserts and the count update.
			conn.commit();
			sqlca.disConnect();
			
		}catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}
		
	}
	/**
	 * Stores the business date read on the caller's connection before RepealPutOut, which needs it
	 * for every bill and schedule call; nothing here commits.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObject, Connection conn1) throws Exception {
		BackBill backBill = (BackBill)loanObject;
		deductDate = SystemConfig.getBusinessDate(conn1);
		
		RepealPutOut(backBill,conn1);
	}
	/**
	 * 
	 * 方法功能：还原未到期借贷
	 * @throws Exception 
	 */
	private void RepealPutOut(BackBill backBill,Connection conn1) throws Exception{
		// Loaded on the caller's connection; only the CGFK bail closure reads it.
		LoanBalance loanBalance = new LoanBalance();
		loanBalance.SetLoanBalance(backBill.getPutOutNo(), conn1);
		 
		String sql;
		PreparedStatement rs1;
		ResultSet rs2;
		BackBill bill;
		
		// The scheduler shares conn1, so its postings join the caller's transaction.
		TransScheduler transScheduler = new TransScheduler(conn1);
		
		// The three transID tests are separate ifs, but one value can match at most one of them.
		if (transID.equals("CGFK")) {
			//销户出国贷保证金
			this.DestroyBail(loanBalance,conn1);
		}
		if (transID.equals("SLFK")) {
			//因放款错误，只能以还款方式回补
			sql = "select * from Back_Bill where BillType in ('20','21') and SerialNo = '"+StringEscapeUtils.escapeSql(transSerialNo)+"' and BillStatus='1' ";
			rs1 = conn1.prepareStatement(sql);
			rs2 = rs1.executeQuery(); 
			bill = null;
			if (rs2.next())
			{
				bill = BackBill.createBackBill(rs2.getString("BillNo"), conn1);
			}
			rs2.close();
			rs1.close();
			                                                                                        
			if(bill==null){
				throw new Exception("未找到原提前还款记录！");
			}
			else
			{
				// The negated bill is posted under 5004 before 5003, so the repayment is undone
				// ahead of the put-out repeal.
				bill = this.CreditBackBill(bill,conn1);
				transScheduler.HandTransScheduler("5004", bill.getBillNo(), deductDate);
			}
		}
		if (transID.equals("JXHJFK")) {
			//结息回款
			sql = "select * from Back_Bill where BillType in ('20','21') and SerialNo = '"+StringEscapeUtils.escapeSql(transSerialNo)+"' and BillStatus='1' ";
			rs1 = conn1.prepareStatement(sql);
			rs2 = rs1.executeQuery();
			// JXHJFK reverses every matching bill, not just the first; with none it simply
			// continues.
			while (rs2.next()) {
				bill = BackBill.createBackBill(rs2.getString("BillNo"), conn1);
				if(bill==null){
					throw new Exception("未找到原还款单据记录！");
				}
				else
				{
					bill = this.CreditBackBill(bill,conn1);
					transScheduler.HandTransScheduler("5004", bill.getBillNo(), deductDate);
				}
			}
			rs2.close();
		}
		
		// Runs for the incoming bill on every path that has not thrown.
		transScheduler.HandTransScheduler("5003", backBill.getBillNo(), deductDate);
		
		//回冲费用
		TransFareSWRush fareSWRush = new TransFareSWRush();
		// Fees are reversed last, keyed by put-out number and business date.
		fareSWRush.transFeeRushSW(backBill.getPutOutNo(), deductDate, conn1);
     }
	/**
	 * 方法功能：存单解冻
	 * @param loanBalance
	 * @param conn
	 * @throws Exception 
	 */
	private void FreezeDeposit(LoanBalance loanBalance,Connection conn) throws Exception{
		// Unfreezes only when the contract has a guaranty of type 030010 and no put-out with
		// status 1 remains; Drawings starts at 1, so a missing count row leaves it nonzero and
		// skips the call.
		int iCountNum = 0;
		int Drawings = 1;
		PreparedStatement rs1;
		ResultSet rs2;
		String sSQL = "";
		
		// 存单解冻
		sSQL = " select count(*) as iNum from Guaranty_Info where GuarantyID in( select GuarantyID from Guaranty_Relative  where ObjectType = 'CBContractApply' and ObjectNo = '"+StringEscapeUtils.escapeSql(loanBalance.getContractSerialNo())+"' ) "+
			     " and GuarantyType = '030010' ";
		rs1 = conn.prepareStatement(sSQL);
		rs2 = rs1.executeQuery(); 
		if (rs2.next()) { // 合同担保物数量
			iCountNum = rs2.getInt("iNum");			
		}
		rs2.close();
		rs1.close();
		sSQL = " select count(*) as iCount from Business_PutOut where ContractSerialNo = '"+StringEscapeUtils.escapeSql(loanBalance.getContractSerialNo())+"' "+
			     " and PutOutStatus='1' ";
		rs1 = conn.prepareStatement(sSQL);
		rs2 = rs1.executeQuery(); 
		if (rs2.next()) { // 合同对应借据数量
			Drawings = rs2.getInt("iCount");		
		}
		rs2.close();
		rs1.close();
		if (iCountNum > 0 && Drawings==0) {
			//有存单质押且合同下已无正常借据时，解冻存单
			FreezeDeposit freezedeposit = new FreezeDeposit();
			CompositeData cd = freezedeposit.freezeDeposit(loanBalance.getContractSerialNo(), "02", OCIConfig.getUserID(), OCIConfig.getBranchID());
			
			String rst_status = (String) ESBInstance.getValue(cd, "RET_STATUS");
			String ret_msg = (String) ESBInstance.getValue(cd, "RET_MSG");
			System.out.println("存单解冻："+rst_status+"@"+ret_msg);
			
			// A status starting with F throws with the returned message; other statuses are only
			// printed.
			if (rst_status.startsWith("F")) {
				throw new Exception("存单解冻失败：" + ret_msg);
			}
		}
	}
	/**
	 * 功能描述：出国贷保证金销户
	 * @param loanBalance
	 * @param conn
	 * @throws Exception 
	 */
	private void DestroyBail(LoanBalance loanBalance, Connection conn) throws Exception {
		// Takes the first type 05 put-out account; with none, account and currency stay empty and
		// are still sent. AS400 flag "0" routes through ESBInstance, failing on an F status;
		// otherwise FCRESBInstance fails on any code but "S".
		PreparedStatement rs1;
		ResultSet rs2;
		String sql = "";
		String gagePledgeAcc = "";
		String ccy = "";

		//获取出国贷保证金开户账户
		sql = " select SerialNo,RelativeSerialNo,AccountType,Sum,AccountInNo,AccountOutNo,Currency,Remark "+
		"  from PutOut_Account where RelativeSerialNo = '"+StringEscapeUtils.escapeSql(loanBalance.getPutOutNo())+"'  and AccountType ='05' " ;
		rs1 = conn.prepareStatement(sql);
		rs2 = rs1.executeQuery(); 
		if (rs2.next()) {
			gagePledgeAcc = rs2.getString("AccountInNo");		
			ccy = rs2.getString("Currency");
		}
		rs2.close();
		rs1.close();
		
		if("0".equals(OCIConfig.getAS400EsbFlag())){
			ESBInstance esb = new ESBInstance();
			
			CompositeData cd = esb.destroyBail(loanBalance.getOrgID(),  loanBalance.getUserID(), gagePledgeAcc, loanBalance.getDeDuctAccNo(), ccy);
			
			String rst_status = (String) ESBInstance.getValue(cd, "RET_STATUS");
			String ret_msg = (String) ESBInstance.getValue(cd, "RET_MSG");
			
			if (rst_status.startsWith("F")) {
				throw new Exception("出国贷销户失败：" + ret_msg);
			}
		}else{
			//FCR账户销户
			FCRESBInstance esb = new FCRESBInstance();
			String code = esb.destroyBail(gagePledgeAcc, "", ccy, loanBalance.getDeDuctAccNo(), loanBalance.getOrgID(), "", "", "");
			if(!("S".equals(code))){
				throw new Exception("出国贷销户失败");
			}
		}
		
	}
	/**
	 * 方法功能：根据原单据生成冲回的还款单据
	 * @param backBill
	 * @param conn
	 * @throws Exception
	 */
	private BackBill CreditBackBill(BackBill backBill,Connection conn) throws Exception{
		//根据单据信息回补还款
		String serialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);//流水号
		
		// Inserts a type 53 bill with status 0 linked to the original by RelativeBillNo, copying
		// planned amounts and negating each actual amount and AccountFee, so ActualInte 120.50
		// becomes -120.50; AccDate is deductDate.
		String sSql = SpecialTools.velvora2DB(
				" insert into back_bill (PutOutNo,BillNo,RelativeBillNo,Currency,BillType,PayDate,AccDate, "+
				" PayCurrentCorp,ActualCurrentCorp,PayInte,ActualInte,PayDefaultCorp,ActualDefaultCorp, "+
				" PayOverdueCorp,ActualOverdueCorp,PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte, "+
				" PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,DeductAccNo, "+
				" DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm,AccountFee,OrgID,OperateUserID )"+
				" values(?,?,?,?,'53',?,?,"+
				" ?,?,?,?,?,?,"+
				" ?,?,?,?,?,?,"+
				" ?,?,?,?,?,"+
				" ?,?,'0',?,?,?,?,?,?) " );
		
		// BillType and BillStatus are literals in the SQL, so the 31 indexes bound below skip
		// those two columns.
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, dbText(backBill.getPutOutNo()));
		ps.setString(2, dbText(serialNo));
		ps.setString(3, dbText(backBill.getBillNo()));
		ps.setString(4, dbText(backBill.getCurrency()));
		ps.setString(5, dbText(backBill.getPayDate()));
		ps.setString(6, dbText(deductDate));
		ps.setDouble(7, backBill.getPayCurrentCorp());
		ps.setDouble(8, -backBill.getActualCurrentCorp());
		ps.setDouble(9, backBill.getPayInte());
		ps.setDouble(10, -backBill.getActualInte());
		ps.setDouble(11, backBill.getPayDefaultCorp());
		ps.setDouble(12, -backBill.getActualDefaultCorp());
		ps.setDouble(13, backBill.getPayOverdueCorp());
		ps.setDouble(14, -backBill.getActualOverdueCorp());
		ps.setDouble(15, backBill.getPayInnerInte());
		ps.setDouble(16, -backBill.getActualInnerInte());
		ps.setDouble(17, backBill.getPayOutInte());
		ps.setDouble(18, -backBill.getActualOutInte());
		ps.setDouble(19, backBill.getPayInnerInteFine());
		ps.setDouble(20, backBill.getPayOutInteFine());
		ps.setDouble(21, -backBill.getActualInnerInteFine());
		ps.setDouble(22, -backBill.getActualOutInteFine());
		ps.setString(23, dbText(backBill.getDeductAccNo()));
		ps.setString(24, dbText(backBill.getDeductAccNo1()));
		ps.setString(25, dbText(backBill.getDeductAccNo2()));
		ps.setObject(26, backBill.getAheadNum());
		ps.setObject(27, backBill.getTerm());
		ps.setObject(28, backBill.getSTerm());
		ps.setDouble(29, -backBill.getAccountFee());
		ps.setString(30, dbText(backBill.getOrgID()));
		ps.setString(31, dbText(backBill.getOperateUserID()));

		ps.execute();

		ps.close();
		
		
		// The new bill is reloaded by its new number, and the caller schedules 5004 with its
		// BillNo.
		backBill = BackBill.createBackBill(serialNo,conn);
		return backBill;
	}

	/**
	 * Every string column in CreditBackBill passes through DataConvert.toString and then
	 * SpecialTools.velvora2DB, the conversion also applied to its SQL text.
	 */
	private String dbText(String value){
		return SpecialTools.velvora2DB(DataConvert.toString(value));
	}
	    
	/**
	 * Binds one entry row and adds it to the batch; sFcrNum is incremented first, so rows number
	 * from 1, tran_type is always "1", BankFlag always "PAB" and KHFlag fills the KH column.
	 */
	private void setFcrPS(PreparedStatement ps, String transSerialNo,String transDate,String ccy,String drCrFlag,String redFlag,
			String cardOrAcctNo,double tranAmt,String remark1,String remark2,String KHFlag)throws Exception{
		sFcrNum++;
		ps.setString(1, transSerialNo);  //主键
		ps.setString(2, "1");
		ps.setString(3, transDate);
		ps.setString(4, ccy);
		ps.setString(5, drCrFlag);
		ps.setString(6, redFlag);
		ps.setString(7, cardOrAcctNo);
		ps.setDouble(8, tranAmt);
		ps.setString(9, remark1);
		ps.setString(10,remark2);
		// Entry_Num is blank here; ReadyEntryData fills it for all rows of the serial after
		// executeBatch.
		ps.setString(11,"");
		ps.setInt(12, sFcrNum);
		ps.setString(13,"");
		ps.setString(14, KHFlag);
		ps.setString(15, "PAB");
		ps.addBatch();
	}

}
