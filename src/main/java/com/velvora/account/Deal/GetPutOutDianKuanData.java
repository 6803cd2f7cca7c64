/*
 * Books the disbursement (点款) of a loan described by a BusinessPutOut, all on the one Connection
 * passed in, with no commit or rollback in this code. PutOutDianKuan runs the steps in order: it
 * fills and inserts a loan balance row and a back bill row, then posts ledger entries for
 * transaction 1012, then updates the put-out, contract and relative tables, and last inserts a
 * repayment status row. The loan is set up as wholly overdue from day one: normal balance 0,
 * overdue balance equal to the business sum, and maturity and next pay date equal to the
 * accounting date. Ledger posting reads the LoanBalance object that insertLoanBalance filled, so
 * that insert must come first.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * @Classname GetPutOutDianKuanData.java
 * @Description 点款
 * 
 */

public class GetPutOutDianKuanData extends TransProvider {
	
	public GetPutOutDianKuanData() {		
	}

	/**
	 * Entry point for one put-out. The LoanBalance, BackBill and LoanBackStatus objects are
	 * created and opened here, then filled and closed inside the helper methods. The accounting
	 * date is the put-out's own PutOutDate, so every date set below derives from it.
	 */
	public void PutOutDianKuan(BusinessPutOut businessPutOutAfter,Connection conn) throws Exception {
		
		String accountDate = businessPutOutAfter.getPutOutDate();//会计日期
		// One bill number serves two purposes: it is stored as BillNo on the back bill, and it
		// becomes part of the ledger SerialNo ("1012" + billNo).
		String billNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);	
		
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();	
		// Each Open call binds its entity to conn before the helpers queue inserts on it.
		// insertBackBill takes no connection and relies on the open done here.
		loanBalance.OpenInsertLoanBalance(conn);
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);

		// 先插入借据信息表，再产生账项信息
		insertLoanBalance(businessPutOutAfter, loanBalance, accountDate,conn);		
		insertBackBill(businessPutOutAfter, backBill, accountDate,billNo);
		// 点款账项处理
		LedgerDeal("1012", loanBalance, billNo,conn); // 1012: 点款	
		// 更新台帐
		UpdateRelativeDB(businessPutOutAfter,accountDate,conn);
		//插入归还状态
		insertLoanBackStatus(businessPutOutAfter,loanBackStatus,accountDate,conn);
		System.out.println("------------------------GetPutOutDianKuanData.java OVER---------------------");		
	}
		
	/**
	 * Builds an attribute map from the loan balance, and CreateLedger turns that map into a list
	 * of LedgerDetail entries. One LedgerGeneral row is queued per entry and flushed. The
	 * superclass overload LedgerDeal(detail, general, map, registered objects) then does further
	 * posting, and both batches are flushed again before closing.
	 */
	public void LedgerDeal(String transType, LoanBalance loanBalance,String billNo, Connection conn) throws Exception {
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// SetInputPara returns the map it was given, so each call reassigns the same map with one
		// more key.
		HashMap map = new HashMap<String, AttributeField>();
		// The SerialNo is the transaction code followed by the bill number, e.g. "1012" plus the
		// billNo drawn in PutOutDianKuan.
		map = SetInputPara(map,"SerialNo",transType+billNo);
		map = SetInputPara(map,"PutOutNo",loanBalance.getPutOutNo());   
		map = SetInputPara(map,"BillNo",billNo);						
		map = SetInputPara(map,"AccDate",loanBalance.getPutOutDate());			
		map = SetInputPara(map,"OrgID",loanBalance.getOrgID());					
		map = SetInputPara(map,"Currency",loanBalance.getCurrency());				
		map = SetInputPara(map,"TransNo",transType);	
		map = SetInputPara(map,"BusinessSum", loanBalance.getBusinessSum());	
		map = SetInputPara(map,"BusinessType",loanBalance.getBusinessType());
		map = SetInputPara(map,"LoanTerm", loanBalance.getLoanTerm());  
		//---------------贴现组-----------------
		// 空值或PAB记为0，SDB记为1，其余不设置
		String bankFlag = loanBalance.getBankFlag();
		// The else branch can call bankFlag.equals because null already falls into the first
		// branch. Any flag other than empty, PAB or SDB leaves BankFlag absent from the map.
		if ((bankFlag ==null || "".equals(bankFlag)) || "PAB".equals(bankFlag)) {
			map = SetInputPara(map,"BankFlag","0");
		} else if(bankFlag.equals("SDB"))
		{
			map = SetInputPara(map,"BankFlag","1");
		}
		//--------------------------------------------
		map = SetInputPara(map,"BusinessSubType",loanBalance.getBusinessSubType()); 		
		map = SetInputPara(map,"CustomerType",loanBalance.getCustomerType());   
		map = SetInputPara(map,"LoanFeeType","20000");
		//----------------贴现组 业务品种小类变量转换

		String BusinessKind =loanBalance.getBusinessKind();

		// The raw business kind is converted by StringTools before it goes into the map, so the
		// ledger lookup sees the converted value.
		BusinessKind = StringTools.getBusinessKindChange(BusinessKind);
		
		map = SetInputPara(map,"BusinessKind",BusinessKind);  
		//----------------贴现组  end
		
		ArrayList arraylist = new ArrayList();		
		LedgerDetail _ledgerDetail = new LedgerDetail();
		map = SetInputPara(map,"Purpose","3000000");
		map = SetInputPara(map,"HouseType","4000000");
		map = SetInputPara(map,"PORC","5000000");
		
		// The returned list replaces the empty one built above. Each element is cast to
		// LedgerDetail in the loop.
		arraylist = CreateLedger.getLedgerSubjectList(map);
		
		int listsize = arraylist.size();
		// The single ledgerGeneral object is refilled for each entry and queued by
		// InsertLedgerGeneral, so every entry must set all the fields written here.
		for (int i=0;i<listsize;i++) {	
			_ledgerDetail = (LedgerDetail)arraylist.get(i);			
			ledgerGeneral.setPutOutNo(_ledgerDetail.getPutOutNo());
			ledgerGeneral.setAccountNo(_ledgerDetail.getAccountNo());
			ledgerGeneral.setSubjectNo(_ledgerDetail.getSubjectNo());
			ledgerGeneral.setSubjectName(_ledgerDetail.getSubjectname());
			ledgerGeneral.setCurrency(_ledgerDetail.getCurrency());
			ledgerGeneral.setDebitBalance(_ledgerDetail.getDebitAmt());
			ledgerGeneral.setCreditBalance(_ledgerDetail.getCreditAmt());
			ledgerGeneral.setOrgID(_ledgerDetail.getOrgID());			
			// Each row draws a fresh value from the SEQ_CLEAN sequence, so rows in the same batch
			// get distinct serials.
			ledgerGeneral.setSerialNo(getAccountNo(conn));    //必须是唯一序列			
			ledgerGeneral.InsertLedgerGeneral();			
		}
		// This first flush writes the general rows before the superclass LedgerDeal runs. The
		// flushes after it write whatever that call queued.
		ledgerGeneral.executeBatch();
		
		LedgerDeal(ledgerDetail,ledgerGeneral,map,register("LoanBalance",loanBalance));
		
		ledgerGeneral.executeBatch();
		ledgerDetail.executeBatch();
		
		ledgerDetail.close();
		ledgerGeneral.close();		
	
	}
	
	/**
	 * 将新发放的贷款登记到BA借据信息表
	 * @param businessPutOutAfter
	 * @throws Exception
	 */
	public void insertLoanBalance(BusinessPutOut businessPutOutAfter,LoanBalance loanBalance,String accountDate,Connection conn) throws Exception {
		
        // Copies put-out fields into loanBalance and sets fixed defaults. LedgerDeal later reads
        // PutOutNo, PutOutDate, OrgID, LoanTerm, BankFlag and BusinessKind from this object.
        loanBalance.setPutOutNo(businessPutOutAfter.getSerialNo());
        loanBalance.setContractSerialNo(businessPutOutAfter.getContractSerialNo());
        loanBalance.setCustomerID(businessPutOutAfter.getCustomerID());
        loanBalance.setCustomerName(businessPutOutAfter.getCustomerName());
        loanBalance.setBusinessType(businessPutOutAfter.getBusinessType());
        loanBalance.setBusinessSubType(businessPutOutAfter.getBusinessSubType());
        loanBalance.setCurrency(businessPutOutAfter.getCurrency());
        loanBalance.setOrgID(businessPutOutAfter.getOperateOrgID());
        loanBalance.setMainReturnType("3");  //表示按日收
        loanBalance.setReturnType("3");      //表示按日收
        loanBalance.setBeginDate(businessPutOutAfter.getPutOutDate());
        loanBalance.setReturnPeriod(businessPutOutAfter.getReturnPeriod()); //归还间隔
        loanBalance.setDeDuctAccNo(businessPutOutAfter.getDeDuctAccNo());
        loanBalance.setDeDuctAccNo1(businessPutOutAfter.getDeDuctAccNo1()); 
        loanBalance.setDeDuctAccNo2(businessPutOutAfter.getDeDuctAccNo2());
        // In PutOutDianKuan accountDate is the put-out's PutOutDate, so BeginDate and PutOutDate
        // end up equal.
        loanBalance.setPutOutDate(accountDate);
        loanBalance.setGainAmount(businessPutOutAfter.getGainAmount());
        loanBalance.setGainCyc(businessPutOutAfter.getGainCyc());
        loanBalance.setBaseRateType(businessPutOutAfter.getBaseRateType());
        loanBalance.setRateCode("01");  
        loanBalance.setRateMode("02");  //固定浮动
        loanBalance.setRateFloatType(businessPutOutAfter.getRateFloatType());
        loanBalance.setBaseDays(360);
        loanBalance.setRateFloat(businessPutOutAfter.getRateFloat());
        loanBalance.setBusinessSum(businessPutOutAfter.getBusinessSum());
        // Balances start with nothing normal and the full sum overdue. For example, a 10000
        // disbursement gets NormalBalance 0 and OverDueBalance 10000.
        loanBalance.setNormalBalance(0d); //正常余额
        loanBalance.setCurrentBalance(0d); 
        loanBalance.setDefaultBalance(0d);
        loanBalance.setOverDueBalance(businessPutOutAfter.getBusinessSum());//逾期余额取发放金额
        loanBalance.setPayInte(0d);
        loanBalance.setPeriodInte(0d);
        loanBalance.setLastInteDate(accountDate);
        loanBalance.setLoanStatus("0");  
        loanBalance.setCalcDayInteDate(accountDate);
        loanBalance.setFinishDate("");
        loanBalance.setAheadNum(0);
        loanBalance.setPayInnerInte(0d);
        loanBalance.setPayOutInte(0d);
        loanBalance.setPayInnerInteFine(0d);
        loanBalance.setPayOutInteFine(0d);
        loanBalance.setPeriodInteBase(0d);
        loanBalance.setCorpFineFlag("1");
        loanBalance.setInteFineFlag("1"); //参与罚息计算
        loanBalance.setRateFloatFlag(businessPutOutAfter.getRateFloatFlag());
        loanBalance.setHoldBalance(businessPutOutAfter.getHoldBalance());
        loanBalance.setRateAlterDate(accountDate);
        loanBalance.setDisDate(businessPutOutAfter.getDisDate());  
        loanBalance.setLoanAccNo(businessPutOutAfter.getLoanAccNo());
        loanBalance.setUserID(businessPutOutAfter.getOperateUserID());
        loanBalance.setRateAdjustType("7"); //默认固定利率7
        loanBalance.setMaturityDate(accountDate); //到期日默认为会计日期
        // This fixed 12, not the contract's term, is what the base-rate lookup and the ledger map
        // receive. The contract's own LoanTerm is read only in UpdateBCDB to set the contract
        // maturity date.
        loanBalance.setLoanTerm(12); //默认12个月
        loanBalance.setBankFlag(businessPutOutAfter.getBankFlag());
        loanBalance.setBusinessKind(businessPutOutAfter.getBusinessKind());
        loanBalance.setCustomerType(businessPutOutAfter.getCustomerType()); 
        loanBalance.setBatchPaymentFlag("1");      
        
        //基准利率（1月或1年等）执行利率
        double executeRate = InterestRateConfig.getBaseRateVaue(businessPutOutAfter.getBaseRateType(),loanBalance.getLoanTerm());
        
       
        
    	// A zero rate is treated as missing configuration. The throw happens before
    	// InsertLoanBalance, so no loan balance row is queued.
    	if(executeRate==0)
    	{
    		throw new Exception("基准利率未取到，请检查基准利率管理！"+loanBalance.getPutOutNo());
    	}
        loanBalance.setExecuteRate(executeRate);
        loanBalance.setPutOutRate(executeRate);//执行利率与发放利率一致
        //罚息利率
        loanBalance.setGracePeriodCode("D");  //默认为日			
        loanBalance.setGracePeriod(0); //默认为0
        loanBalance.setFineRateMode("02"); // 固定浮动
        loanBalance.setFineRateFloatType("01");  // 百分比
        loanBalance.setFineRateCode("03");      // 利率代码 罚息
        loanBalance.setFineRateType("L");	   // 利率类型 利率浮动
        loanBalance.setFineRateFloat(0d);      // 利率浮动率(加息或减息的额度)
        // The contract rate is stored first so that CalInterest.getFineRate can read it from
        // loanBalance. Its result then overwrites FineRate on the next line, so these two lines
        // must stay in this order.
        loanBalance.setFineRate(businessPutOutAfter.getBusinessRate()); //罚息利率 = 执行利率(合同利率)
        loanBalance.setFineRate(CalInterest.getFineRate(loanBalance)); //插入借据时根据合同利率取罚息利率
        loanBalance.setMonthEndFlag("0");//月末结息标志
        
        loanBalance.setLastInteDate(loanBalance.getPutOutDate());
        loanBalance.setCalcDayInteDate(loanBalance.getPutOutDate());
        
        loanBalance.setRateAlterDate(loanBalance.getPutOutDate() ); //利率调整日   	
    	loanBalance.setSTerm(1);              //起始期数
    	loanBalance.setSCTerm(1);             //当前期数
    	loanBalance.setLastTerm(0);           //剩余期数
    	loanBalance.setPeriodInte(0);         //期内复利
    	loanBalance.setPeriodInteBase(0);
    	// NextPayDate equals the put-out date, matching the maturity date set above, so the single
    	// period is already due.
    	loanBalance.setNextPayDate(loanBalance.getPutOutDate()); //下次归还日期
    	loanBalance.setCTerm(1);                                //当前归还期数(用来计算当期利息)
    	// MonthPay is the whole business sum, since the loan has one period.
    	loanBalance.setMonthPay(businessPutOutAfter.getBusinessSum()); //每期月供
    	
        // The row is queued, written and the inserter closed. LedgerDeal afterwards reads only
        // getters from this object.
        loanBalance.InsertLoanBalance();               
        loanBalance.executeBatch();                                //批量执行sql语句
        loanBalance.close(); 
	}
	
	/**
	 * 新增归还表
	 * @param businessPutOutAfter
	 * @throws Exception
	 */
	public void insertBackBill(BusinessPutOut businessPutOutAfter,BackBill backBill,String accountDate,String billNo) throws Exception {
		 
		// One bill of type "10" for term 0 is written. It carries overdue principal due equal to
		// the business sum, and all actual and interest amounts are zero.
		backBill.setPutOutNo(businessPutOutAfter.getSerialNo());
		backBill.setBillNo(billNo);
		backBill.setCurrency(businessPutOutAfter.getCurrency());
		
		backBill.setBillType("10");    //增加类型
		backBill.setSTerm(0);          //期号设为默认值0
		backBill.setAheadNum(0);       //提前归还期数设为默认值0
		backBill.setTerm(0);           //借据期数设为默认值0
		backBill.setPayDate(businessPutOutAfter.getPutOutDate());
		backBill.setAccDate(accountDate);
		backBill.setPayOverdueCorp(businessPutOutAfter.getBusinessSum());
		backBill.setActualCurrentCorp(0d); // 实收金额设为0
		backBill.setPayInte(0d);
		backBill.setActualInte(0d);
		backBill.setPayInnerInte(0d);
		backBill.setActualInnerInte(0d);
		backBill.setPayOutInte(0d); 	
		
		backBill.setActualOverdueCorp(0d);
		backBill.setActualOutInte(0d);
		backBill.setPayInnerInteFine(0d);
		backBill.setPayOutInteFine(0d);
		backBill.setActualInnerInteFine(0d);
		backBill.setActualOutInteFine(0d);

		// 扣款账户：SWPM（随意支取卡）取卡号，其余取扣款账号
		if ("SWPM".equals(businessPutOutAfter.getBusinessKind())){
			backBill.setDeductAccNo(businessPutOutAfter.getPutOutCardID());
		} else {
			backBill.setDeductAccNo(businessPutOutAfter.getDeDuctAccNo());
		}
		
		// Only the primary deduct account is filled. The secondary ones are set to empty strings.
		backBill.setDeductAccNo1("");
		backBill.setDeductAccNo2("");		
		backBill.setBillStatus("1");   //正常
		backBill.setReturnChannel("10"); //人工还款
		backBill.setOperateUserID(businessPutOutAfter.getOperateUserID());
		backBill.setOrgID(businessPutOutAfter.getOperateOrgID());
		backBill.setOverDueInte(0d);
		backBill.setLoanBalance(businessPutOutAfter.getBusinessSum());		
		// SerialNo comes from the put-out's transaction serial, not from billNo, which is stored
		// separately in BillNo.
		backBill.setSerialNo(businessPutOutAfter.getTransSerialNo());
		
		backBill.InsertBackBill();               //执行sql语句
		backBill.executeBatch();                 //批量执行sql语句
		backBill.close();
		
	}

	//插入归还状态
	public void insertLoanBackStatus(BusinessPutOut businessPutOutAfter,LoanBackStatus loanBackStatus,String accountDate,Connection conn) throws Exception {

    	// One status row for term 1 is written, due on the accounting date, not paid off
    	// (PayOffFlag "0"), and owing the full sum as overdue principal.
    	loanBackStatus.setPutOutNo(businessPutOutAfter.getSerialNo());//插入借据编号
    	loanBackStatus.setSTerm(1);//插入期号		
    	loanBackStatus.setAheadNum(0);//插入提前归还期数
		loanBackStatus.setPayDate(accountDate);//插入归还日期	
		loanBackStatus.setCurrency(businessPutOutAfter.getCurrency());//插入币种
		
		loanBackStatus.setGracePeriod(0);
		
		loanBackStatus.setPayOverdueCorp(businessPutOutAfter.getBusinessSum());//以发放金额作为逾期金额
		
		//结清状态
		loanBackStatus.setPayOffFlag("0");
		loanBackStatus.setUpdateDate(accountDate);
		loanBackStatus.setOrgid(businessPutOutAfter.getOperateOrgID());
		loanBackStatus.setFineBaseDate(accountDate);//罚息计算基准日期=放贷日期
		
		loanBackStatus.InsertLoanBackStatus();
		loanBackStatus.executeBatch();
		loanBackStatus.close();

	}
	
	 /**
	 * @方法说明 更新相关数据库
	 */
	private void UpdateRelativeDB(BusinessPutOut businessPutOutAfter,String accountDate,Connection conn) throws Exception
	{
		// Runs three updates in order: the put-out status, the contract totals and dates, and the
		// loanBalance_relative row.
		UpdateBPDB(businessPutOutAfter,accountDate,conn);//更新BP
		UpdateBCDB(businessPutOutAfter,accountDate,conn);//更新BC
		UpdateLBRDB(businessPutOutAfter,accountDate,conn);//更新LBR
	}

	 /**
	 * @方法说明 更新BP
	 */
	private void UpdateBPDB(BusinessPutOut businessPutOutAfter,String accountDate,Connection conn) throws Exception
	{
		// Marks the put-out with status "1". SendDate is the accounting date, two spaces, then the
		// current time from StringFunction.getNow.
		PreparedStatement updateBusinessPutOut = conn.prepareStatement(" Update Business_PutOut Set PutOutStatus=? ,SendDate=? Where SerialNo=? ");		
		updateBusinessPutOut.setString(1,"1");               //将状态更改为已入账
		updateBusinessPutOut.setString(2,accountDate+"  "+StringFunction.getNow()); //入账日期加当前时间
		updateBusinessPutOut.setString(3,businessPutOutAfter.getSerialNo());
	    updateBusinessPutOut.execute();
	    updateBusinessPutOut.close();
	}
	
	 /**
	 * @方法说明 更新BC
	 */
	private void UpdateBCDB(BusinessPutOut businessPutOutAfter,String accountDate,Connection conn) throws Exception
	{
		// LoanTerm stays 0 when no contract row matches, and the maturity date is then computed
		// with a term of 0.
		int LoanTerm       = 0; //期限            LoanTerm

		//---------------------------开始从businesscontract中取出相应数值------------------------------------
		PreparedStatement queryCBStatus = conn.prepareStatement("select LoanTerm from Business_Contract where SerialNo ='"+StringEscapeUtils.escapeSql(businessPutOutAfter.getContractSerialNo())+"' ");
        ResultSet rs = queryCBStatus.executeQuery();
		if (rs.next()) {
			LoanTerm   = rs.getInt("LoanTerm");
 		}
		rs.close();
		queryCBStatus.close();
		//---------------------------开始计算MaturityDate--------------------------------
		
		String MaturityDate = DateTools.getRelativeDate(accountDate, businessPutOutAfter.getLoanTermFlag(), LoanTerm);
		
		//---------------------------更新BusinessContract 实际发放金额、发放日期、到期日
		PreparedStatement queryCBStatus1 = conn.prepareStatement(" update Business_Contract set ActualPutOutSum = nvl(ActualPutOutSum,0) + "+ businessPutOutAfter.getBusinessSum()
																+ ", PutOutDate = (case when PutOutDate is null then '"+ StringEscapeUtils.escapeSql(accountDate) +"' else PutOutDate end ), "
																+ " MaturityDate = (case when MaturityDate is null then '"+ StringEscapeUtils.escapeSql(MaturityDate) +"' else MaturityDate end ) "
																+ " where SerialNo = '" + StringEscapeUtils.escapeSql(businessPutOutAfter.getContractSerialNo()) +"' ");
        // ActualPutOutSum grows by the business sum, with null counted as 0. PutOutDate and
        // MaturityDate are filled only when null, so a second put-out on the same contract adds
        // its amount but keeps the first dates. For example, 5000 already put out plus 3000 gives
        // 8000.
        queryCBStatus1.execute();
        queryCBStatus1.close(); 
	}
	
	 /**
	 * @方法说明 更新LBR
	 */
	//插入LBR属性
	private void UpdateLBRDB(BusinessPutOut businessPutOutAfter,String accountDate,Connection conn) throws SQLException
	{
	    // Fee fields come from the contract. With no matching row, the inserted values stay "" for
	    // the strings and 0 for AccountExpenses.
	    String sql=" select FeeType,FeeMethod,FareMoneyType,AccountExpenses from Business_Contract where SerialNo = '" + StringEscapeUtils.escapeSql(businessPutOutAfter.getContractSerialNo())+"'";
		Statement s = conn.createStatement(); 
		String FeeType="";                                 
		String FeeMethod="";     
		String FareMoneyType="";
		double AccountExpenses=0d;
 		ResultSet rs = s.executeQuery(sql);
		if(rs.next()) {
			FeeType=rs.getString("FeeType");                                 
			FeeMethod=rs.getString("FeeMethod");     
			FareMoneyType=rs.getString("FareMoneyType");
			AccountExpenses=rs.getDouble("AccountExpenses");
		}
		rs.close();
		s.close();
		// One relative row per put-out is inserted, keyed by the put-out serial. The overdue-day
		// and term counters start at 0 and IsBatchStatus is "1".
		PreparedStatement queryCBStatus2 = conn.prepareStatement(" insert into loanBalance_relative(PutOutNo,ORIRateFloat,OverDays,addOverTerms,SeriesOverTerms,SeriesFloatNorTerm,SeriesNorTerm,FeeType,FeeMethod,FareMoneyType,Amount,IsBatchStatus) " 
												+" values(?,?,?,?,?,?,?,?,?,?,?,?)");
		queryCBStatus2.setString(1,businessPutOutAfter.getSerialNo());    
		// The original rate float is kept from the put-out.
		queryCBStatus2.setDouble(2,businessPutOutAfter.getRateFloat());  
		queryCBStatus2.setInt(3,0);            
		queryCBStatus2.setInt(4,0);      
		queryCBStatus2.setInt(5,0);
		queryCBStatus2.setInt(6,0);
		queryCBStatus2.setInt(7,0);
		queryCBStatus2.setString(8,FeeType);   
		queryCBStatus2.setString(9,FeeMethod);
		queryCBStatus2.setString(10,FareMoneyType);
		queryCBStatus2.setDouble(11,AccountExpenses);
		queryCBStatus2.setString(12,"1");
		queryCBStatus2.execute();
		queryCBStatus2.close();
		
	}
   
    /**
     * Returns the next value of the SEQ_CLEAN sequence through StringTools. LedgerDeal calls it
     * once per ledger general row.
     */
    private String getAccountNo(Connection conn) throws Exception{
    	
		return StringTools.getSequence(conn,"SEQ_CLEAN");
	}
	
}
