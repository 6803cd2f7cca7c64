/*
 * Turns an approved credit application into a business contract and then hands the new contract to
 * a document-generating Bizlet. run reads the Business_Apply row and the matching analyst_info
 * record, rejects a zero approved amount or daily rate, and derives the maturity date and annual
 * rate. With auto-commit off, it closes open flow tasks, copies application columns into
 * business_contract through the data_copy mapping, overwrites the contract terms and copies the
 * customer's IND_INFO row into CREDIT_INTEGRATION_INFO before one commit. The public pricing and
 * customer-column helpers stand apart from run and share the private lookups for the related
 * contract number and new customer type.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请信息复制为合同
 */
public class DataCopyApplytoContracBySWLSD extends Bizlet {	
	
	/**
	 * 取客户栏目价格
	 * 
	 * customerColumnType等于1且customerType不等于120时，按code_library中的描述
	 * 从customer_column中取已发生过的最低金额；描述既不是1也不是0时取传入的金额
	 * 
	 * @param Sqlca
	 * @param serialNo
	 * @param customerColumnType
	 * @param customerType
	 * @param businesssum
	 * @return	
	 * @throws Exception 
	 */
	public double getCustomerColumnPrice(Transaction Sqlca, String serialNo, String customerColumnType, String customerType, double businesssum) throws Exception{
		// Both certificate fields are read through the application's customer, but only the "0"
		// description branch below filters on them.
		String certType = Sqlca.getString("select ci.certtype from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(serialNo)+"')");
		String certId = Sqlca.getString("select ci.certid from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(serialNo)+"')");
		
		String groupname = "";
		// The price stays 0 whenever the outer condition fails, so column types other than "1", or
		// customer type "120", always yield 0.
		double price = 0;
		
		// Example: with customerColumnType "1" and customerType "10", the code_library description
		// for item "10" selects the filter below; with customerType "120" the method returns 0
		// without querying customer_column.
		if("1".equals(customerColumnType) && !"120".equals(customerType)) {//customerColumnType等于1,CustomerType不等于120

			String nrelativecontractno = getCustomerColumnNrelativeContractNo(Sqlca, serialNo);

			// The item description for this customer type, not the type itself, decides whether
			// the minimum is looked up by related contract, by certificate or skipped.
			String customertypeDescribe = DataConvert.toString(Sqlca.getString("select cl.itemdescribe From code_library cl where  codeno='CustomerColumnType' and  itemno='"+escapeSql(customerType)+"'"));
			
			//取已发生过的最低金额
			String sql="select  nvl(min(businesssum),0) From customer_column cc where  cc.customertype='"+escapeSql(customerType)+"'"
					+ " and cc.businesssum >0";				
			// Because the query wraps min in nvl(...,0), finding no positive amount for the filter
			// gives a price of 0, not the passed-in businesssum.
			if("1".equals(customertypeDescribe)){//按关联合同号取
				sql += " and contractserialno='"+escapeSql(nrelativecontractno)+"'";
				price = DataConvert.toDouble(Sqlca.getString(sql));
			}else if("0".equals(customertypeDescribe)){//按客户证件取
				sql += " and cc.certid='"+escapeSql(certId)+"' and cc.certtype='"+escapeSql(certType)+"'";
				price = DataConvert.toDouble(Sqlca.getString(sql));
			} else {
				// Any other description, including an empty one, falls back to the caller's amount
				// unchanged.
				price = businesssum;
			}

		}
		return price;
	}

	/**
	 * Prefers the related contract number stored on the application; only when that is null or
	 * empty does it ask CheckColumnGetCustomer, and it keeps the result only if it contains "@",
	 * passing it to replaceStr with index 0. Otherwise it returns "", so later filters compare
	 * against an empty contract number.
	 */
	private String getCustomerColumnNrelativeContractNo(Transaction Sqlca,String serialno) throws Exception{

		//取业务申请表中记录的关联号，优先使用该关联号
		String nrelativecontractno = Sqlca.getString("select ba.nrelativecontractno from business_apply ba where ba.serialno='"+escapeSql(serialno)+"'");
		if(nrelativecontractno == null || "".equals(nrelativecontractno)){	
			String customercolumn = new CheckColumnGetCustomer().getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialno));
			if(customercolumn.contains("@")){
				nrelativecontractno =  CheckColumnGetCustomer.replaceStr(customercolumn, 0);
			}else{
				nrelativecontractno = "";
			}
		}
		return nrelativecontractno;
	}
	/*获取新客户类型
	 *新客户类型：NewCustomerType */
	private String getNewCustomerType(Transaction Sqlca,String serialno) throws Exception{
		
		// A null result is normalised to "" so the value can be concatenated into the
		// customer_price filter and stored in the parameter map.
		String NewCustomerType=Sqlca.getString("select NewCustomerType from ind_info  where customerid =(select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(serialno)+"')");
		if("".equals(NewCustomerType) || NewCustomerType==null){			
			NewCustomerType = "";									
		}
		return NewCustomerType;
	}
	
	/** 核定贷款金额，不超过业务金额 */
	private double getActualCheckSum(double checksumValue ,double dBusinessSum){
		// Caps the approved amount at the business sum, e.g. 50000 against 30000 gives 30000,
		// while 20000 against 30000 stays 20000.
		if(checksumValue>dBusinessSum){
			checksumValue=dBusinessSum;
		}
		return checksumValue;
	}
	
	/** 将值中的单引号转义后用于SQL字符串常量 */
	private static String escapeSql(String value){
		// Each single quote is doubled so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 取客户定价参数（费率、违约金比例、执行利率等）存入Map
	 * @param Sqlca
	 * @param serialno
	 * @param customerColumnType
	 * @param customerType
	 * @param executeRate
	 * @param businesssum
	 * @param AheadRatioFlag 为1时更新申请表中的违约金比例
	 * @return
	 * @throws Exception 
	 */
	public Map<String, String> setCustomerColumnParameter(Transaction Sqlca,String serialno,String customerColumnType,String customerType,String executeRate, double businesssum,String AheadRatioFlag) throws Exception{
		// Stays empty when no customer_price row matches, so callers must handle a map without any
		// of the keys.
		Map<String, String> ModelObject = new HashMap<String, String>();
		
		String nrelativecontractno = getCustomerColumnNrelativeContractNo(Sqlca, serialno);
		
		String newCustomerType = getNewCustomerType(Sqlca, serialno);

		String sql = "select CustomerType,EdumRatio,ExecuteRate,AccountFee,AheadSum "
			+"from  customer_price cp where cp.customertype='"+escapeSql(customerType)+"' and cp.newcustomertype='"+escapeSql(newCustomerType)+"'";		
		
		// Counts loans in status 0, 1, 4 or 5 on the related contract; the count only affects
		// customer type "10".
		int loanCount = DataConvert.toInt(Sqlca.getString(" select count(*)  From  loan_balance lb where lb.contractserialno='"+escapeSql(nrelativecontractno)+"' and lb.loanstatus in('0','1','4','5')"));

		// Only customer type "10" is split by busstatus: any counted loan picks the renewal price
		// row ("10"), none picks the new-business row ("20"). Other types get no busstatus filter.
		if("10".equals(customerType)){
			if(loanCount > 0){//存在已发放的贷款则为续贷
				sql += " and busstatus='10' ";
			}else{//否则为普通新作
				sql += " and busstatus='20' ";
			}
		}
		
		ASResultSet	rs=Sqlca.getASResultSet(sql);
		// Only the first matching price row is used; any further rows are ignored.
		if(rs.next()){
			//取价格相关信息（包含利率、各种费用占比）			
			double dGCExecuteRateFloatTemp= DataConvert.toDouble(rs.getString("ExecuteRate"));
			double dEduFeeRateFloat = DataConvert.toDouble(rs.getString("EdumRatio"));
			double dAccountFeeRateFloat = DataConvert.toDouble(rs.getString("AccountFee"));
						
			// Both fee rates are percentages of the business sum, e.g. 100000 with EdumRatio 1.5
			// gives 1500 and with AccountFee 0.5 gives 500.
			double eduFee = businesssum*dEduFeeRateFloat/100;//额度管理费
			double accountFee = businesssum*dAccountFeeRateFloat/100;	//帐户管理费	
			double dActualPeccancyfee = DataConvert.toDouble(rs.getString("AheadSum"));//违约金比例
			
			String loanTerm = Sqlca.getString("select ba.LoanTerm from business_apply ba where ba.serialno='"+escapeSql(serialno)+"'");
			// The customer-column price becomes the approved amount and is then capped at
			// businesssum, so a price of 0 stays 0 and a larger price is cut down to the business
			// sum.
			double checksumValue = getCustomerColumnPrice(Sqlca,serialno,customerColumnType,customerType,businesssum);
			String customerid = Sqlca.getString("select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(serialno)+"'");
			String monthIncome = Sqlca.getString("select ii.MonthIncome from ind_info ii where ii.customerid='"+escapeSql(customerid)+"'");							
			checksumValue=getActualCheckSum(checksumValue,businesssum);
						
			// An empty rate is filled from getExecuteRate, which only changes it for column type
			// "0"; for other types the stored rate remains "".
			if("".equals(executeRate)){								
				executeRate = getExecuteRate(Sqlca, serialno, customerColumnType, "", newCustomerType, executeRate);
			}
			
			//更新申请表中的违约金比例
			if("1".equals(AheadRatioFlag)){
				// A non-empty AheadRatio on the analyst record takes precedence over the AheadSum
				// from customer_price when the application is updated.
				String aheadRatio = DataConvert.toString(Sqlca.getString("select AheadRatio from analyst_info  where objectno='"+escapeSql(serialno)+"'"));
				if("".equals(aheadRatio)){					
					// The double is written in Java's text form, e.g. 2.0 rather than 2.
					Sqlca.executeSQL("update business_apply ba set ba.aheadratio = '"+dActualPeccancyfee+"' where ba.serialno = '"+escapeSql(serialno)+"' ");
				}else{
					Sqlca.executeSQL("update business_apply ba set ba.aheadratio = '"+escapeSql(aheadRatio)+"' where ba.serialno = '"+escapeSql(serialno)+"' ");
				}
			}
			// Every value is stored as text, so callers read the numbers back from strings under
			// these exact keys.
			ModelObject.put("NewCustomerType",DataConvert.toString(newCustomerType));
			ModelObject.put("dActulaEduFeeRate",DataConvert.toString(dEduFeeRateFloat));
			ModelObject.put("eduFee",DataConvert.toString(eduFee));	
			ModelObject.put("dActualAccountFeeRate",DataConvert.toString(dAccountFeeRateFloat));
			ModelObject.put("accountFee",DataConvert.toString(accountFee));
			ModelObject.put("dActualPeccancyfee",DataConvert.toString(dActualPeccancyfee));
						
			ModelObject.put("dActualRateFloat",DataConvert.toString(dGCExecuteRateFloatTemp));
			ModelObject.put("dActualExecuteRate",DataConvert.toString(executeRate));
			ModelObject.put("LoanTerm",loanTerm);
			ModelObject.put("dActualCheckSum",DataConvert.toString(checksumValue));
			ModelObject.put("MonthIncome",DataConvert.toString(monthIncome));	
			
			System.out.println("eduFee--额度管理费==="+eduFee);
			System.out.println("dActualRateFloat--利率浮动幅度==="+dGCExecuteRateFloatTemp);
			System.out.println("accountFee--帐户管理费==="+accountFee);
			System.out.println("dActualExecuteRate--执行年利率==="+executeRate);
			System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dAccountFeeRateFloat);
			System.out.println("dActulaEduFeeRate--额度占用费比例==="+dEduFeeRateFloat);
			System.out.println("dActualExecuteRate--执行年利率==="+executeRate);
			System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dAccountFeeRateFloat);
			System.out.println("LoanTerm--贷款期限==="+loanTerm);
			System.out.println("dActualCheckSum--核定金额==="+checksumValue);
			System.out.println("MonthIncome--个人月收入==="+monthIncome);			
			System.out.println("MonthIncome--违约金比例==="+dActualPeccancyfee);										
		}
		// Closed whether or not a price row was found.
		rs.close();
		return ModelObject;
	}
	
	/**
	 * 获取执行利率
	 * customerColumnType为0时取分析表中的SOLID_DAY_RATE_FINAL，否则返回传入的执行利率
	 */
	private String getExecuteRate(Transaction Sqlca,String serialno,String customerColumnType,String customerid,String newCustomerType,String executeRate) throws Exception{
		// Only column type "0" reads SOLID_DAY_RATE_FINAL from the SWCreditApply analyst record,
		// and the double is turned back into text; every other type returns the caller's rate.
		if("0".equals(customerColumnType)){
			executeRate = DataConvert.toString(Sqlca.getDouble("select SOLID_DAY_RATE_FINAL from ANALYST_INFO  where ObjectNo = '"+escapeSql(serialno)+"' and ObjectType = 'SWCreditApply'"));
		}
		
		return executeRate;
	}
	
	@Override
	public Object run(Transaction spr) throws Exception{
		//自定义变量
		String applySerialNo=(String)this.getAttribute("ObjectNo");
		String userId = (String)this.getAttribute("UserID");
		String DESResult = (String)this.getAttribute("DESResult");
		String customerName = "";

		String PutOutDate = "";
		String Sql = "",RateType="";
		String MaturityDate = "";
		
		String customerId = "",updateSerialNo = "",customerType = "";
		String certType = "",certId = "";
		
		String rateFloat = "";
		String loanTerm = "";
		String rateFloatType = "";
		String operateUserId = "";
		String operateOrgId = "";
		String BCSerialNo = "";
		double businessSum = 0,BaseRate = 0;
		String NewCustomerType = "";   //新客户类型	
		double dGCExecuteRateFloatTemp = 0;
		
		//1  取参数
		String DeductDate = spr.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");//取当前入账日期
		String payDay = "";
		
		// Holds the analyst_info row for this application keyed by column name; the approved term,
		// daily rate and approved amount are read from it.
		ScriptObject modelObject = InitMemoryUnit.creditASValuePool(spr, " select * from analyst_info where objectNo = '"+escapeSql(applySerialNo)+"' and ObjectType = 'SWCreditApply'", false );	
		String sql = "select ba.*,getitemname('ApplyPurpose',ba.Purpose) as Purpose from Business_Apply ba where ba.SerialNo = '"+escapeSql(applySerialNo)+"'";
		ASResultSet rsApply = spr.getASResultSet(sql);
		// When no application row exists this block is skipped, nothing is written, BCSerialNo
		// stays empty, and the document Bizlet below still runs with that empty contract number.
		if(rsApply.next()){
			//根据申请表取数
			customerName = DataConvert.toString(rsApply.getString("CustomerName"));
			customerId = rsApply.getString("CustomerID");
			customerName = rsApply.getString("CustomerName");
			String rateMode = rsApply.getString("RateMode");
			rateFloatType = rsApply.getString("RateFloatType");
			loanTerm = rsApply.getInt("LoanTerm")+"";
			rateFloat = rsApply.getDouble("rateFloat")+"";
			operateUserId = rsApply.getString("OperateuserID");
			operateOrgId = rsApply.getString("OperateOrgID");
			businessSum = rsApply.getDouble("BusinessSum");
			String IsCustomerFlag = rsApply.getString("IsCustomerFlag");
			String CustomerColumnType = rsApply.getString("CustomerColumnType");
		
			String SchemeNo = DataConvert.toString(rsApply.getString("SchemeNo"));
			String businessPurpose = DataConvert.toString(rsApply.getString("Purpose")); //贷款用途
			String PaymentMode = DataConvert.toString(rsApply.getString("PAYMENTMODE"));
			String businessSubType = DataConvert.toString(rsApply.getString("BUSINESSSUBTYPE"));
			String ctogetherBorrower = DataConvert.toString(rsApply.getString("CTOGETHERBORROWER"));
			String csinglnassure = DataConvert.toString(rsApply.getString("CSINGLNASSURE"));
			if(PaymentMode == null || "".equals(PaymentMode)) PaymentMode = "0"; //还款方式为空，默认为0
			
			// This check runs before auto-commit is turned off, so no connection state needs
			// restoring when it throws.
			if(rateMode == null){
				throw new Exception("利率执行方式为空");
			}
			
			// From here the contract insert, the updates and the credit copy are meant to be
			// committed together at the commit below.
			spr.conn.setAutoCommit(false);
			
			String basecode = "010";
	
			// The approved term from the analyst record replaces the LoanTerm read from the
			// application and drives the base rate, maturity date and contract term.
			loanTerm = DataConvert.toString((String)modelObject.getAttribute("CHECK_LOAN_TERM"));			
			// Looks up the base rate for code "010" by the approved term in months.
			BaseRate = InterestRateConfig.getBaseRateVaue(basecode, DataConvert.toInt(loanTerm));
			dGCExecuteRateFloatTemp = 0;
			
			NewCustomerType = getNewCustomerType(spr, applySerialNo);

			String solidDayRate = DataConvert.toString((String)modelObject.getAttribute("SOLID_DAY_RATE_FINAL"));									                        

			double checkSumValue = DataConvert.toDouble(spr.getString("select CHECK_BUSINESSSUM from ANALYST_INFO  where ObjectNo = '"+escapeSql(applySerialNo)+"' and ObjectType = 'SWCreditApply'"));//核定贷款金额
			// No rows have been written yet at this point, so auto-commit is switched back on
			// before rejecting the application.
			if(checkSumValue == 0){
				spr.conn.setAutoCommit(true);
				throw new Exception("核定贷款金额不能为0");
			}
			
			if (DataConvert.toDouble(solidDayRate) == 0) {
				spr.conn.setAutoCommit(true);
				throw new Exception("执行利率不能为0或空");
			}
			// Maturity is the posting date plus the approved term in months ("M"), e.g. a 12-month
			// term ends twelve months after DeductDate.
			MaturityDate = DateTools.getMaturityDate(DeductDate,"M",DataConvert.toInt(loanTerm));

			//生成合同流水号
			BCSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO",spr);
			//生成流程任务流水号
			String transSerialNo = DBFunction.getSerialNo("FLOW_TASK","SERIALNO",spr);
			
			// Selects the single application row that the generated insert copies from.
			String whereCondition = " where SerialNo = '"+escapeSql(applySerialNo)+"' ";
			
			//日利率折算为年利率
			double executeRate = DataConvert.toDouble(solidDayRate)/10000*360 * 100;
			// The annual rate is the daily rate divided by 10000, times 360 days, times 100, e.g.
			// 5 gives 5/10000*360*100 = 18.0. Each #...# placeholder is replaced in the generated
			// insert by pretreatConstant, so text values are quote-doubled first.
			String colValues[][] = {{"#CustomerName#", escapeSql(customerName)},{"#CustomerID#", escapeSql(customerId)},{"#BCSerialNo#", BCSerialNo},					
							{"#BaseRate#", String.valueOf(BaseRate)},{"#ExecuteRate#", String.valueOf(executeRate)},
							{"#DeductDate#", escapeSql(DeductDate)},{"#OrgID#", escapeSql(operateOrgId)},{"#UserID#", escapeSql(userId)},{"#MaturityDate#", escapeSql(MaturityDate)},
							{"#BusinessSum#", escapeSql(DataConvert.toString((String)modelObject.getAttribute("CHECK_BUSINESSSUM")))},{"#Remark#",escapeSql(customerName+"-"+businessPurpose)}};

			// Ends every still-open SWCreditApply task of this application by stamping the current
			// time as EndTime.
			String sAmtString = "update Flow_Task set EndTime = '"+DateTools.getDateTime(new Date(),"yyyy/MM/dd HH:mm:ss")+"' where OBJECTTYPE = 'SWCreditApply' and ObjectNo = '"+escapeSql(applySerialNo)+"' and EndTime is null";
			System.out.println("执行关闭原来FLOW_TASK："+sAmtString);
			spr.executeSQL(sAmtString);
			//复制申请信息到合同表
			sql = "select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'";
			// Each active BA_BC row gives a target contract column and its source expression on
			// Business_Apply.
			String [][]colSetMatrix =spr.getStringMatrix(sql);		
			
			// Builds an insert-select from the application into business_contract; the
			// placeholders are substituted before execution.
			String AsSql = CopyUnit.formatInsert(colSetMatrix,"Business_Apply","business_contract",whereCondition);			
			System.out.println("执行合同："+CopyUnit.pretreatConstant(AsSql, colValues));
			spr.executeSQL(CopyUnit.pretreatConstant(AsSql, colValues));
			
			// The contract opens with its balance equal to the approved amount.
			String balance = DataConvert.toString((String)modelObject.getAttribute("CHECK_BUSINESSSUM"));
			DataConvert.toString((String)modelObject.getAttribute("PRE_END_LOAN_SUM_FINAL"));
			
			// Overrides the copied values with fixed contract settings, the approved term and
			// amount, and the computed dates, for the contract row just inserted under BCSerialNo.
			String AsSql1="UPDATE BUSINESS_CONTRACT bc "+
                    "  SET bc.LOANTERM='"+escapeSql(loanTerm)+"',bc.AHEADRATIO='0',"+
                    " bc.APPROVERESULT='010' ," +
                    "bc.BALANCE='"+escapeSql(balance)+"'," +
                    " bc.CYCLEFLAG='1',bc.PHASETYPE='010',"+
                    " bc.PUTOUTTYPE='030',bc.PUTOUTDATE='"+escapeSql(DeductDate)+"',bc.MaturityDate='"+escapeSql(MaturityDate)+"'," +
                    " CYCLERATIO='"+"100"+"',Cyclesum='"+escapeSql(DataConvert.toString( (String)modelObject.getAttribute("CHECK_BUSINESSSUM")))+"',"+
                    " GRACETERMFLAG='D' ,GRACETERM='3',PaymentMode='"+escapeSql(PaymentMode)+"',BUSINESSSUBTYPE='"+escapeSql(businessSubType)+"',"+
					" CREDITBEGINDATE='"+escapeSql(DeductDate)+"' ,CREDITENDDATE='"+escapeSql(MaturityDate)+"', APPROVEFLOW='"+"030"+"',"+
					" CTOGETHERBORROWER='"+escapeSql(ctogetherBorrower)+"',CSINGLNASSURE='"+escapeSql(csinglnassure)+"'"+
                    " " +
                    " WHERE bc.SERIALNO='"+BCSerialNo+"'";
			
			spr.executeSQL(AsSql1);
			
			// Each pair is a target column and a source expression on IND_INFO; quoted entries
			// insert constants, so RELATIVESERIALNO links the row to the new contract. AGE is the
			// difference of the four-digit years of today and the birthday, and nvl turns a
			// missing birthday into 0.
			String colValues1[][] = {
					{"CERTTYPE","CERTTYPE"},
					{"CERTID","CERTID"},
					{"FULLNAME","FULLNAME"},
					{"CUSTOMERID","CUSTOMERID"},
					{"RELATIVESERIALNO","'"+BCSerialNo+"'"},
					{"APPLICANTTYPE","'"+"010"+"'"},
					{"BQUERYRESULT","BQUERYRESULT"},
					{"AGE","nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)"},
					{"RISKTYPE","RISKTYPE"},
					{"JOBTYPE","JOBTYPE"},
					{"STOCKLOT","STOCKLOT"},
					{"CORPTRADEFLAG","CORPTRADEFLAG"},
					{"CORPREGISTERDATE","CORPREGISTERDATE"},
					{"REGISTERFINANCING","REGISTERFINANCING"},
					{"TAKINGSMONTHLY","TAKINGSMONTHLY"},
					{"PROFITMARGINMONTHLY","PROFITMARGINMONTHLY"},
					{"CONFIRMTAKING","CONFIRMTAKINGFLAG"},
					{"SALARYINCOME","SALARYINCOME"},
					{"CONVERTINCOME","CONVERTINCOME"},
					{"RENTINCOME","RENTINCOME"},
					{"OTHERINCOME","OTHERINCOME"},
					{"INCOMEREMARK","INCOMEREMARK"},
					{"DEBTFLAG","DEBTFLAG"},
					{"DEBTMONTHLY","DEBTMONTHLY"},
					{"DEBTMONTHLYREMARK","DEBTMONTHLYREMARK"},
					{"BPCREDITLEVEL","BPCREDITLEVEL"},
					{"CREDITREMARK","CREDITREMARK"},
					{"CONSISTENTFLAG","CONSISTENTFLAG"},
					{"REALTYCONTRACTCOUNT","REALTYCONTRACTCOUNT"},
					{"RPCLIVEDFLAG","RPCLIVEDFLAG"},
					{"SALARYACCOUNTFLAG","SALARYACCOUNTFLAG"},
					{"NATIVEFLAG","NATIVEFLAG"},
					{"BETTERCUSTYPE","BETTERCUSTYPE"},
					{"EMPLOYEETYPE","EMPLOYEETYPE"},
					{"STAFFTYPE","STAFFTYPE"},
					{"DEPARTMENT","DEPARTMENT"},
					{"SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE"},
					{"BANKRELATIVEFLAG","BANKRELATIVEFLAG"},
					{"REALTYBONDEDFLAG","REALTYBONDEDFLAG"},
					{"CREDITRESULT","CREDITRESULT"},
					{"INCOMEDEBTFLAG","'"+""+"'"},
					};
			System.out.println("--------------------------------------------fdd");
			
			// Copies the customer's IND_INFO row into CREDIT_INTEGRATION_INFO using the mapping
			// above.
			spr.executeSQL(CopyUnit.formatInsert(colValues1, "IND_INFO", "CREDIT_INTEGRATION_INFO", "WHERE CUSTOMERID ='"+escapeSql(customerId)+"'"));
								
			// The single commit for all writes since auto-commit was switched off; auto-commit is
			// then restored for the document step.
			spr.conn.commit();
			spr.conn.setAutoCommit(true);
			
		}
		rsApply.close();
		
		//合同对象，用于向WORD文档进行插入
		Bizlet dataCopyBCContract = (Bizlet)Class.forName("com.velvora.app.lending.bizlets.SWDataCopyContractoWord").newInstance();
		dataCopyBCContract.setAttribute("UserID", userId);
		dataCopyBCContract.setAttribute("ApplySerialNo", applySerialNo);
		dataCopyBCContract.setAttribute("ContractSerialNo", BCSerialNo);
		dataCopyBCContract.run(spr);
		
		// Returns "1" regardless of whether an application row was found.
		return "1";
	}
	
	/**
	 * 按申请对应的客户信息登记客户栏目信息
	 * @param serialno
	 * @param customerColumnType
	 * @param customerType
	 * @param businessSum
	 * @param executeRate
	 * @param customerid
	 * @param objectno
	 * @param transaction
	 * @return
	 * @throws Exception
	 */
	public String CustomerColumnRatio(String serialno,String customerColumnType,String customerType,
			double businessSum,String executeRate,String customerid,String objectno,Transaction transaction) throws Exception{
		// Reads the customer's certificate, employee type and a combined phone string through the
		// application, then registers a customer-column entry with fixed trailing arguments ending
		// in "10"; it always returns "".
		String ToobjectNo = "";
		String employeetype = "";	
		String certid = "";
		String certtype = "";
		String worktel = "";
		// Joins the trimmed mobile, family and work numbers, prefixing the later two with "-" only
		// when present, e.g. mobile and work only give "M-W".
		String sSql = "select ii.employeetype,ba.customername,ii.newcustomertype,ii.certid,ii.certtype,nvl2(trim(MobileTELEPhone),trim(MobileTELEPhone), '')"+
				" || nvl2(trim(FamilyTel), '-' || trim(FamilyTel), '')"+
				" || nvl2(trim(WorkTel), '-' || trim(WorkTel), '') as familytel "			
				+" From ind_info ii,business_apply ba where ba.customerid=ii.customerid and ba.serialno='"+escapeSql(serialno)+"'";
		ASResultSet as = transaction.getASResultSet(sSql);
		if(as.next()){
			employeetype = DataConvert.toString(as.getString("employeetype"));
			certid = DataConvert.toString(as.getString("certid"));
			certtype = DataConvert.toString(as.getString("certtype"));
			worktel = DataConvert.toString(as.getString("familytel"));
			DataConvert.toString(as.getString("newcustomertype"));
		}
		as.close();
		
		// objectno is passed through as given, while serialno only served the lookup above; empty
		// fields are passed when no joined row was found.
		new CustomerColunmAccountList(transaction).insertCustomerColumn(customerid,customerType,executeRate,certid,certtype,worktel,employeetype,businessSum,objectno,"","","","",customerColumnType,"10");
		
		return "";
	}
	
}
