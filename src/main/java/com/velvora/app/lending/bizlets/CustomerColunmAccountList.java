/*
 * Computes a proactive credit amount for a customer found by certificate type and number, and
 * records the loans it is based on. run reads the request attributes and looks the customer up in
 * ind_info, keeping the last matching customer ID and phone. CheckCustomerType then confirms the
 * customer holds loans of the requested kind. run passes control to one of four per-type
 * calculators. Each calculator walks the customer's loan_balance rows and asks
 * CustomerColunmCalculate for a per-loan amount. With fg set to 1, it also writes each loan to
 * customer_column through insertCustomerColumn. Per-loan values pass between methods through
 * shared instance fields, and run must come first because only it creates colunmCalculate.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 属性：
 * CustomerColumnType 主动授信客户类型
 * CertType  证件类型
 * CertID    证件号
 * FullName  客户名称
 * CustomerID 当前客户号
 * CustomerKindType 职业
 *
 * 返回 授信额度
 * 
 * 客户类型
 * 10--房贷
 * 20--信用卡
 * 30--车贷
 * 40--信用贷
 * 
 * 本地查个人基本信息表 
 * 1个证件号可能对应多个客户号，取最后查到的客户号计算额度，并存入主动授信登记表 
 *
 * */

public class CustomerColunmAccountList extends Bizlet{ 
	
	public String sHouseType = "";
	
	public double dConfirmValueBank = 0.00;//最终认定价值
	/**
	 * Set only in XYDCustomerSum's branch for two or more credit loans; it holds the summed
	 * outstanding balance of the chosen loan.
	 */
	public double dBalance = 0.0;//扣除保证金之后的余额
	/**
	 * Remaining instalments minus one, computed as cterm - scterm - 1; for example 36 total and 10
	 * repaid gives 25.
	 */
	public double sOverTerm = 0.00;//期数
	public double sGuarantyee = 0.00;
	/**
	 * Shared result holder: XYDCustomerSum and CDCustomerSum overwrite it per loan, and
	 * XYDCustomerSum returns it.
	 */
	public double dLastBusinessSum = 0.0;//最终授信金额
	/**
	 * Running maximum for FDCustomerSum and CDCustomerSum, while XYKCustomerSum overwrites it per
	 * loan; nothing shown resets it, so it carries over between calls on the same instance.
	 */
	public double sSum = 0.0;//授信金额临时存储
	public int sCterm = 0;//总期数
	public int sScterm = 0;//已还期数
	public String sSerialNo = "";//借据号
	public String sFinishDate = "";//借据结清日期
	/**
	 * Every query in the class goes through this field, so it must be assigned, by run or the
	 * constructor, before any helper runs.
	 */
	Transaction Sqlca = null;
	/**
	 * Created only in run; the calculators dereference it, so calling them before run fails.
	 */
	CustomerColunmCalculate colunmCalculate = null;
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		// Keeps the caller's transaction so the helper methods and insertCustomerColumn share it.
		this.Sqlca  = Sqlca;
		
		colunmCalculate = new CustomerColunmCalculate(Sqlca);
		
		String  sCustomerColumnType = DataConvert.toString((String) this.getAttribute("CustomerColumnType"));//主动授信客户类型
		// These values are concatenated into SQL literals, so escapeSql doubles their quotes
		// first; the column type is only compared against constants.
		String sCertType  = escapeSql(DataConvert.toString((String) this.getAttribute("CertType")));//证件类型
		String  sCertID   = escapeSql(DataConvert.toString((String) this.getAttribute("CertID")));//身份证号
		String  sFullName  = escapeSql(DataConvert.toString((String) this.getAttribute("FullName")));//客户名称
		String  sCustomerID  = DataConvert.toString((String) this.getAttribute("CustomerID"));//客户号
		String  sEmployType  = escapeSql(DataConvert.toString((String) this.getAttribute("CustomerKindType")));//职业
		
		
	
		System.out.println("主动授信客户类型---"+sCustomerColumnType);
		System.out.println("主动授信客户证件号码---"+sCertID);
		System.out.println("主动授信客户名称---"+sFullName);
		System.out.println("客户名称当前客户的客户号---"+sCustomerID);
		
		// The business date becomes statis, which later serves as the start of each recorded
		// effective period.
		String  sStatis = SystemConfig.getBusinessDate(Sqlca.conn);
		
		DateTools.getRelativeDate(sStatis,"M",2);

		String sNewCustomerID = "";
		String sPhone = "";
		double dScore = 0.00;//期限价值评分
		// The phone column joins the trimmed mobile, family and work numbers, prefixing the last
		// two with '-' when present; mobile A with work B and no family number gives "A-B".
		ASResultSet rs_account = Sqlca.getASResultSet(
		" select ii.customerid ,ii.EmployeeType,nvl2(trim(MobileTELEPhone),trim(MobileTELEPhone), '') || nvl2(trim(FamilyTel), '-' || trim(FamilyTel), '') || nvl2(trim(WorkTel), '-' || trim(WorkTel), '') as mobiletelephone  From ind_info ii "
		+ "where ii.certid='"+sCertID+"' and ii.certtype='"+sCertType+"'");
		// Each row overwrites the ID and phone, so the last row returned wins; with no rows the ID
		// stays empty and the later count queries find nothing.
		while(rs_account.next()) {
			sNewCustomerID = DataConvert.toString(rs_account.getString("customerid"));
			sPhone = DataConvert.toString(rs_account.getString("mobiletelephone"));
			DataConvert.toString(rs_account.getString("EmployeeType"));
			if (sNewCustomerID.equals(sCustomerID)){
				sNewCustomerID  = sCustomerID;
			}
		}
		System.out.println("最后的客户号："+sNewCustomerID);
		
		rs_account.close();
		
		// An invalid result or an unrecognised type makes run return "0.0" without calculating or
		// recording anything.
		boolean isValide =  CheckCustomerType(sCustomerColumnType,sNewCustomerID);
		double creditSum = 0d;
		
		// Passing fg = 1 makes every calculator record its loans in customer_column.
		if (isValide && sCustomerColumnType.equals("10")){//房贷
			
			creditSum = FDCustomerSum(sNewCustomerID, sFullName, sCustomerColumnType, sCertID, sCertType, sPhone, sEmployType, sStatis,1);
		}else if (isValide && sCustomerColumnType.equals("40")){//信用贷
			
			creditSum = XYDCustomerSum(sNewCustomerID, sFullName, sCustomerColumnType, sCertID, sCertType, sPhone, sEmployType, sStatis,1);
		}else if (isValide && sCustomerColumnType.equals("30")){//车贷
			
			creditSum = CDCustomerSum(sNewCustomerID, sFullName, sCustomerColumnType, sCertID, sCertType, sPhone, sEmployType, sStatis,1);
		}else if (isValide && sCustomerColumnType.equals("20")){//信用卡
			
			creditSum = XYKCustomerSum(sNewCustomerID, sFullName, sCustomerColumnType, sCertID, sCertType, sPhone, sEmployType, sStatis,1);
		}else{
			return "0.0";
		}
	
		// The amount is returned as its String form, matching the "0.0" returned on rejection.
		return String.valueOf(creditSum);
	}
	
	/*
	 * SQL字符串中的单引号转义
	 * */
	private static String escapeSql(String value){
		// Null passes through unchanged; every single quote is doubled, so O'Neil becomes O''Neil.
		if (value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	
	/*
	 * 验证该客户做的是什么业务类型的
	 * 
	 * **/
	public boolean CheckCustomerType(String customerTypes,String customerID) throws Exception{
		
		// It becomes false when no matching loan exists or, for credit loans, when two or more
		// active ones exist.
		boolean isValide = true;
		
		int count = 0;
	    
		// Loan kinds are matched by business type prefix: 10 uses 1110%, 40 uses 1140%, 30 uses
		// 1120%.
		String sSql2 = "  select count(*) as Count from loan_balance lb where customerid='"+customerID+"' ";
		
		if (customerTypes.equals("10")){//房贷
			sSql2 += " and lb.businesstype like '1110%' ";
		}else if(customerTypes.equals("40")){//信用贷
			// First counts credit loans in statuses 0, 1, 4 or 5. At two or more, the query is
			// left as is, so the shared check below counts them again, finds a nonzero count and
			// keeps false. Otherwise it recounts all 1140 loans regardless of status.
			sSql2 += " and lb.businesstype like '1140%' and  lb.Loanstatus in ('0','1','4','5') ";
			ASResultSet rs2 = Sqlca.getASResultSet(sSql2);
			if(rs2.next()) {
				count = DataConvert.toInt(rs2.getString("Count"));
			}
			if (count >= 2){
				isValide = false;//信用贷已经有2笔了，不满足主动授信
			} else {
				sSql2 = " select count(*) as Count from loan_balance lb where customerid='"+customerID+"' and lb.businesstype like '1140%' ";
			}
			rs2.close();
		}else if (customerTypes.equals("30")){//车贷使用表
			sSql2 += " and lb.businesstype like '1120%' ";
		}else if (customerTypes.equals("20")){//信用卡使用表
			sSql2 += " and lb.businesstype in('') ";
   		}

		// For a type outside 10/20/30/40 the query has only the customer filter, so it counts all
		// of the customer's loans.
		ASResultSet rs2 = Sqlca.getASResultSet(sSql2);
		if(rs2.next()) {
			count = rs2.getInt("Count");
		}
		if (count == 0){
			isValide = false;
		}
		rs2.close();
		return isValide;
	}
	
	/*
	 * customerid 需要计算的客户
	 * customerName 需要计算的姓名
	 * customerType 需要计算的客户类型
	 * 
	 * ***/
	public double FDCustomerSum(String customerID,String customerName,String customerType,String certID,String certType,String phone,String employType,String statis,int fg) throws Exception{
		
		double creditCal = 0d;
			
			// Counts the customer's credit loans of any status; up to two keeps the mortgage path,
			// so three credit loans send this customer to XYDCustomerSum.
			double bLoan = DataConvert.toInt(Sqlca.getString(" select count(*) from loan_balance lb where lb.businesstype like '1140%' and lb.customerid='"+customerID+"' "));//该客户的信用贷笔数
			
			if (bLoan <= 2 ){
				String  sSql = " select lb.contractserialno,lb.cterm,lb.scterm from loan_balance lb where  lb.businesstype like '1110%' and lb.customerid='"+customerID+"' ";
				ASResultSet rs3 = Sqlca.getASResultSet(sSql);
				while(rs3.next()) {
					
					sCterm = DataConvert.toInt(rs3.getString("cterm"));//总期数
					sScterm = DataConvert.toInt(rs3.getString("scterm"));//已还期数
					sSerialNo = DataConvert.toString(rs3.getString("contractserialno"));//借据号
					// For example 240 total and 40 repaid gives 199; sOverTerm is set here but not
					// read in this method.
					sOverTerm = sCterm - sScterm - 1;//未还期数，减去一期不计算
					//计算出房屋的最终授信金额
					
					double tempSum = colunmCalculate.calculateHouse(sSerialNo);
					
					// The maximum starts from whatever sSum already holds, not from zero.
					if (tempSum > sSum){//取最大值
						sSum = tempSum;
					}
					
					if(fg == 1){ 	//登记主动授信信息，附带楼盘等信息
						// searchCustomer returns an '@'-separated string whose parts 0 to 3 are
						// location, balance, operator and status; fewer than four parts makes the
						// indexing below throw.
						String sSuccess = colunmCalculate.searchCustomer(sSerialNo);
						
						String  strings[] = sSuccess.split("@");
						String  Location = strings[0];
						String  Balance  = strings[1];
						String  OperateUserID  = strings[2];
						String  sStatus = strings[3];
						
						// Each recorded amount is capped on its own, so a loan worth 1,250,000 is
						// stored as 1,000,000.
						insertCustomerColumn(customerName, customerType, customerID, certID, certType, phone, employType, Math.min(tempSum, 1000000.00), statis, sSerialNo, Location, Balance, OperateUserID,"",sStatus);
					}
				}
				rs3.close();
				System.out.println("最终sSum===="+sSum);
				// The returned maximum gets the same 1,000,000 cap.
				if (sSum > 1000000.00){
					sSum = 1000000.00;
				}
			} else {//这个房贷客户还是有信用贷的
				// The credit-loan result replaces the mortgage result and is recorded under the
				// caller's customer type, always with fg 1 whatever fg was passed.
				dLastBusinessSum = XYDCustomerSum(customerID, customerName, customerType, certID, certType, phone, employType, statis,1);//更新信用贷
				sSum = dLastBusinessSum;
			}
		
		return sSum;
	}
	
	/*
	 * customerID 需要计算的客户号
	 * 
	 * customerName 需要计算的客户姓名
	 * */
	public double XYDCustomerSum(String customerID,String customerName,String customerType,String certID,String certType,String phone,String employType,String statis,int fg) throws Exception{
			double moneyCal = 0d;
			double Termcal = 0d;
			double sBusiness = 0d;
			int iCount = 0;
			String sSql = "";
			ASResultSet rs = null;
			// Each branch of the union returns at most one row, one open loan and one settled
			// loan. iCount is therefore 0, 1 or 2, and reaches 2 only when the customer has both
			// an open and a settled credit loan.
			sSql = " select count(*)as iCount from (select lb.contractserialno from loan_balance lb  where lb.finishdate is null and rownum = 1 and lb.customerid = '"+customerID+"' "
					+ " and lb.businesstype like '1140%'  union "
					+ " select lb2.contractserialno from loan_balance lb2 where lb2.finishdate is not null and rownum = 1 and lb2.customerid = '"+customerID+"'"
					+ " and lb2.businesstype like '1140%')";
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next()){
				iCount = rs.getInt("iCount");
			}
			rs.close();
			// Below two, each credit loan scores zero when isOutclearTime reports it past the
			// CompletLimit_Credit limit, and calculateCredit otherwise; the largest score is kept
			// in moneyCal.
			if (iCount < 2){
				sSql = " select lb.contractserialno ,lb.finishdate  from loan_balance lb where  lb.businesstype like '1140%' and lb.customerid='"+customerID+"' ";
				ASResultSet rs2 = Sqlca.getASResultSet(sSql);
				while(rs2.next()) {
					
					sSerialNo = DataConvert.toString(rs2.getString("contractserialno"));//借据号
					sFinishDate = DataConvert.toString(rs2.getString("finishdate"));//结清日期
					if (colunmCalculate.isOutclearTime(sSerialNo, "CompletLimit_Credit")){
						dLastBusinessSum = 0.0;
					}else{
						dLastBusinessSum = colunmCalculate.calculateCredit(sSerialNo);
					}
					if (dLastBusinessSum > moneyCal){//取最大值
						moneyCal = dLastBusinessSum;
					}
					
					//是否需要插入
					if (fg == 1){
						
						String sSuccess = colunmCalculate.searchCustomer(sSerialNo);
						
						String  strings[] = sSuccess.split("@");
						String  sStatus = strings[3];
						
						// Each row records that loan's own amount, not the running maximum.
						insertCustomerColumn(customerName, customerType, customerID, certID, certType, phone, employType, dLastBusinessSum, statis, sSerialNo, "", "", "","",sStatus);
					}

				}
				rs2.close();
			
				// The result is the maximum; loans scoring 30,000 and 50,000 give 50,000.
				dLastBusinessSum = moneyCal;
			} else {//两笔及以上的信用贷

				String sSql0 = null;
				
				rs = null;
				
				// Only the first open credit loan is read. With none, sBusiness stays 0 while
				// sCterm, sScterm and sSerialNo keep their earlier values.
				sSql0 = "select lb.contractserialno,lb.cterm,lb.scterm,lb.BusinessSum From loan_balance lb where lb.businesstype like '1140%' and lb.finishdate is null  and lb.customerid = '"+customerID+"'";
				ASResultSet rs0 = Sqlca.getASResultSet(sSql0);
				if(rs0.next()) {
					sCterm = DataConvert.toInt(rs0.getString("cterm"));//总期数
					sScterm = DataConvert.toInt(rs0.getString("scterm"));//已经还款期数
					sBusiness = DataConvert.toDouble(rs0.getString("BusinessSum"));//业务金额
					sSerialNo = DataConvert.toString(rs0.getString("contractserialno"));//借据号
				}
				rs0.close();
				
				sOverTerm = sCterm - sScterm - 1;//未还期数，减去一期不计算
				
				//还款期间和可贷金额之间的系数
				String  sSql3 = " select * from customer_medal cm where customertype='40'  and cm.busstatus='10'  and cm.monthmost > "+sOverTerm+" "
						+ " and cm.monthleast <= "+sOverTerm+" ";
				
				rs = null;
				rs = Sqlca.getASResultSet(sSql3);
				if(rs.next()){
					Termcal = DataConvert.toDouble(rs.getString("MulTerm"));//系数倍数
				}
				rs.close();
				
				//查询借据余额(除保证金之外的正常、欠款、呆滞、逾期余额之和)
				String bsql = " select nvl(nvl(lb.normalbalance,0)+"
		                + " nvl(lb.currentbalance,0)+nvl(lb.defaultbalance,0)+nvl(lb.overduebalance,0),0) from loan_balance lb where lb.contractserialno='"+sSerialNo+"'";
				rs = null;
				rs = Sqlca.getASResultSet(bsql);
				if(rs.next()){
					dBalance =  Sqlca.getDouble(bsql);
				}else{
					dBalance = 0;
				}
				rs.close();
				
				// For example, BusinessSum 100,000, MulTerm 80 and balance 30,000 give 100,000 *
				// 80 / 100 - 30,000 = 50,000.
				dLastBusinessSum = sBusiness * Termcal/100-dBalance;//最终授信金额
				
				// A balance larger than the allowed amount floors the result at zero instead of
				// going negative.
				if (dLastBusinessSum < 0){
					dLastBusinessSum = 0.0;//最终授信金额
				}
				
				System.out.println("该信用贷款客户最终的可贷金额为："+dLastBusinessSum);
				if (fg == 1){
					String sSuccess = colunmCalculate.searchCustomer(sSerialNo);
					
					String  strings[] = sSuccess.split("@");
					String  sStatus = strings[3];
					insertCustomerColumn(customerName, customerType, customerID, certID, certType, phone, employType, dLastBusinessSum, statis, sSerialNo, "", "", "","",sStatus);
				}
			}
		
		return dLastBusinessSum;
	}
	
	/*
	 * customerID 需要计算的客户号
	 * 
	 * customerName 需要计算的客户姓名
	 * */
	public double CDCustomerSum(String customerID,String customerName,String customerType,String certID,String certType,String phone,String employType,String statis,int fg) throws Exception{
			String sSql3 = null;
			ASResultSet rs3 = null;
			// All car loans are read, settled or not; settled ones are filtered per loan by
			// isOutclearTime.
			sSql3 = "  select lb.contractserialno,lb.cterm,lb.scterm,lb.BusinessSum,lb.FinishDate From loan_balance lb where  lb.businesstype like '1120%' and lb.customerid='"+customerID+"'";
			rs3 = Sqlca.getASResultSet(sSql3);
			while(rs3.next()) {
				sCterm = DataConvert.toInt(rs3.getString("cterm"));//总期数
				sScterm = DataConvert.toInt(rs3.getString("scterm"));//已还期数
				double businesssum = DataConvert.toDouble(rs3.getString("BusinessSum"));//初始金额
				sFinishDate = DataConvert.toString(rs3.getString("FinishDate"));//结清日期
				sSerialNo = DataConvert.toString(rs3.getString("contractserialno"));//借据号
				sOverTerm = sCterm - sScterm - 1;
				// A loan past the CompletLimit_Car limit scores zero; otherwise calculateCar
				// supplies its amount.
				if (colunmCalculate.isOutclearTime(sSerialNo, "CompletLimit_Car")){
					dLastBusinessSum = 0.0;
				}else{
					dLastBusinessSum = colunmCalculate.calculateCar(sSerialNo);
				}
				
				
				// Recording happens before the maximum is updated, and it stores this loan's own
				// amount.
				if (fg == 1){//车贷
					String sSuccess = colunmCalculate.searchCustomer(sSerialNo);
					
					String  strings[] = sSuccess.split("@");
					String  sStatus = strings[3];
					insertCustomerColumn(customerName, customerType, customerID, certID, certType, phone, employType, dLastBusinessSum, statis, sSerialNo, "", "", "","",sStatus);
				}
				
				// Keeps the largest car amount, starting from sSum's current value.
				if (dLastBusinessSum > sSum){
					sSum = dLastBusinessSum;//寻找最大值
				}
				
			}
			rs3.close();
		
		return sSum;
	}
	
	/*
	 * customerID 需要计算的客户号
	 * 
	 * customerName 需要计算的客户姓名
	 * */
	public double XYKCustomerSum(String customerID,String customerName,String customerType,String certID,String certType,String phone,String employType,String statis,int fg) throws Exception{
			String sSql3 = null;
			ASResultSet rs3 = null;
			// Selects rows with the 1110% business type prefix, the same prefix the mortgage path
			// uses.
			sSql3 = " select lb.contractserialno,lb.cterm,lb.scterm from loan_balance lb where  lb.businesstype like '1110%' and lb.customerid='"+customerID+"' ";
			rs3 = Sqlca.getASResultSet(sSql3);
			while(rs3.next()) {
				sCterm = DataConvert.toInt(rs3.getString("cterm"));//总期数
				sScterm = DataConvert.toInt(rs3.getString("scterm"));//已还期数
				sSerialNo = DataConvert.toString(rs3.getString("contractserialno"));//借据号
				sOverTerm = sCterm - sScterm - 1;
				// Overwritten on every row, so the returned amount is the last row's; with no rows
				// sSum keeps its earlier value.
				sSum =  colunmCalculate.XYKcalculateCredit(sSerialNo);
				
				if (fg == 1){
					//信用卡
					String sSuccess = colunmCalculate.searchCustomer(sSerialNo);
					
					String  strings[] = sSuccess.split("@");
					String  sStatus = strings[3];	
					insertCustomerColumn(customerName, customerType, customerID, certID, certType, phone, employType, sSum, statis, sSerialNo, "", "", "","",sStatus);
				}
			}
			rs3.close();
			System.out.println("最终sSum===="+sSum);	
		
		return sSum;
	}
	
	/**
	 * Upserts one record keyed by contract serial number, EngageType (the occupation argument),
	 * customer ID and Flag '1'. When a match exists, only the amount and input date change;
	 * otherwise a new row is inserted.
	 */
	public void insertCustomerColumn(String Name,String customerType,String CustomerID,String CertID,String CertType,String Phone,String EngageType,double BusinessSum,String dConfirmDate,String Contractserialno,String Location,String Balance,String OperateUserID,String finishcontractserialno,String status) throws Exception{
		
		int iCount = 0;
		
		String sSql2 = " select count(*) as iCount From customer_column ccl where ccl.contractserialno='"+Contractserialno+"' and ccl.Engagetype='"+EngageType+"' and ccl.customerid='"+CustomerID+"' and Flag='1' ";
		System.out.println("sSql2===="+sSql2);
		System.out.println("****"+Sqlca);
		ASResultSet rs2 = Sqlca.getASResultSet(sSql2);
		if(rs2.next()) {
			iCount = rs2.getInt("iCount");
		}
		if(iCount > 0){
			// The update leaves the effective period, status, location and other columns as first
			// inserted.
			Sqlca.executeSQL(" update customer_column ccl set ccl.businesssum='"+BusinessSum+"' ,ccl.InputDate='"+SystemConfig.getBusinessDate(Sqlca.conn)+"' where ccl.contractserialno='"+Contractserialno+"' and ccl.Engagetype='"+EngageType+"' and ccl.customerid='"+CustomerID+"' and Flag='1' ");
		}else{

			// New serial numbers come from DBFunction against CUSTOMER_COLUMN.SERIALNO.
			String sSerialNo = DBFunction.getSerialNo("CUSTOMER_COLUMN","SERIALNO",Sqlca);
			
			// The effective period is stored as "start-end", where the end is two months after the
			// business date passed in.
			String statis = DateTools.getRelativeDate(dConfirmDate,"M", 2);//有效期默认为2个月
			String effectdate=dConfirmDate+"-"+statis;
			String sSql = "insert into Customer_Column(SerialNo,CustomerName,CustomerID,CustomerType,CertId,CertType,Phone,EngageType,BusinessSum,EffectDate,ContractSerialno,Flag,Location,Balance,operateuserid,finishcontractserialno,CheckFlag,Status) "
					+ " values('"+sSerialNo+"','"+Name+"','"+CustomerID+"','"+customerType+"','"+CertID+"','"+CertType+"','"+Phone+"','"+EngageType+"','"+BusinessSum+"','"+effectdate+"','"+Contractserialno+"','1','"+Location+"','"+Balance+"','"+OperateUserID+"','"+finishcontractserialno+"','1','" + status + "')";
			Sqlca.executeSQL(sSql);
			System.out.println("主动授信信息记录："+sSql);
		}
		rs2.close();

	}
	
	/**
	 * Sets only the transaction; colunmCalculate remains null until run is called.
	 */
	public CustomerColunmAccountList(Transaction Sqlca){
		this.Sqlca = Sqlca;
	}


	/**
	 * No-argument form, which leaves Sqlca to be assigned when run is called.
	 */
	public CustomerColunmAccountList(){
		
	}
	
	
	

}
