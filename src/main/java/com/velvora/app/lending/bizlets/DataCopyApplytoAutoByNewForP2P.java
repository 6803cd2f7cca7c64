/*
 * Turns a credit application into a loan contract and a credit-integration record inside one
 * manually committed transaction. It then sends the new contract for external approval, committing
 * only when the reply starts with "0000" and rolling back otherwise. run reads the Business_Apply
 * row and derives the approved amount and annual rate via getExecuteRate, getActualCheckSum and,
 * for back-to-back business with a PASS decision, setCustomerColumnParameter (which calls
 * getCustomerColumnPrice and getCustomerColumnNrelativeContractNo). Those values fill placeholder
 * pairs that CopyUnit substitutes into INSERT statements built from a column mapping. Unless an
 * exception is thrown, run returns "1" whether the work was committed, rolled back or skipped.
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
import com.velvora.impl.szpab.ei.LufaxBorrowerApprove;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataCopyApplytoAutoByNewForP2P extends Bizlet {
	/*
	 * <p>由申请生成合同及征信信息，并提交审批请求，成功则提交事务，否则回滚</p>
	 * <p>输入参数：<br />ObjectNo-申请流水号,UserID-用户编号,DESResult-决策结果</p>
	 * 
	 * @return "1"
	 */

	public Object run(Transaction Sqlca) throws Exception {
		// ObjectNo is the Business_Apply serial number; every lookup and update in this class is
		// keyed on it, always through sqlText when it sits inside a quoted literal.
		String objectNo = (String) this.getAttribute("ObjectNo");
		String userID = (String) this.getAttribute("UserID");
		String sDESResult = (String) this.getAttribute("DESResult");

		String customerID = ""; // 客户编号
		String customerName = ""; // 借款人名称

		String purpose = "";

		String maturityDate = ""; // 到期日期(合同表)

		String dActualExecuteRate = "0";// 执行年利率
		double eduFee = 0.00;
		double businessSum = 0.00;
		
		String isCustomerFlag = "";
		String customerColumnType = "";
		
		double tcTurnSum = 0.0;
		double tcTurnRate = 0.0;
		double tcTurnLimit = 0.0;
		
		// The current deduct date from PLOAN_SETUP is used twice: as the contract's value date and
		// as the start of the maturity calculation.
		String deductdate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		String schemeNo = "";
		String handRate="";
		String saveType="";

		ASResultSet rsApply = Sqlca
				.getASResultSet("select ba.*,getitemname('ApplyPurpose',ba.Purpose) as Purpose from Business_Apply ba where ba.SerialNo = '"
						+ sqlText(objectNo) + "'");
		// When no application row matches, nothing is written, no transaction is opened and the
		// method still returns "1".
		if (rsApply.next()) {
			customerID = rsApply.getString("CustomerID");
			customerName = rsApply.getString("CustomerName");
	
			String sRateMode = rsApply.getString("RateMode");
			String sRateFloatType = rsApply.getString("RateFloatType");
			int loanTerm = rsApply.getInt("LoanTerm");

			rsApply.getDouble("rateFloat"); 

			rsApply.getString("OperateuserID");
			String channelOrg = rsApply.getString("OperateOrgID");
			businessSum = rsApply.getDouble("BusinessSum");
			eduFee = rsApply.getDouble("EduMfee");  
			isCustomerFlag = rsApply.getString("IsCustomerFlag");
			customerColumnType = rsApply.getString("CustomerColumnType");
			
			schemeNo = DataConvert.toString(rsApply.getString("SchemeNo"));
			purpose = DataConvert.toString(rsApply.getString("Purpose"));
			
			// Both rate fields must be present before autocommit is switched off; a null aborts
			// before any write.
			if (sRateMode == null)
				throw new Exception("利率执行方式为空");
			else if (sRateFloatType == null)
				throw new Exception("利率浮动方式为空");
			else {
				// From here on, the flow-task close, the application update and both inserts form
				// one unit that the commit or rollback at the end settles together.
				Sqlca.conn.setAutoCommit(false);

				//获取基准利率
				String sBaseRate = InterestRateConfig.getBaseRateVaue("010",loanTerm)+"";
			
				double dActualCheckSum = 0;  
			
				// Both branches of getExecuteRate finish by reading RateRatio from ANALYST_INFO
				// for this application, so this is normally the analyst's rate as a string.
				String sExecuteRate = getExecuteRate(Sqlca,objectNo,isCustomerFlag,schemeNo,getNewCustomerType(Sqlca,objectNo),dActualExecuteRate); 
				// Non-back-to-back business uses the analyst's checked amount, capped at the
				// applied sum; e.g. checked 120000 against applied 100000 gives 100000.
				if (!"1".equals(isCustomerFlag)){//非背靠背业务取分析核定金额
					dActualCheckSum =DataConvert.toDouble( Sqlca.getString("select CheckBusinessSum from ANALYST_INFO  where ObjectNo = '"+sqlText(objectNo)+"' and ObjectType = 'PTPCreditApply'"));
					//核定值不能大于申请值
					dActualCheckSum = getActualCheckSum(dActualCheckSum,businessSum);  
				}
	
				// Back-to-back business other than type 120 starts from the analyst's
				// Customerbusinesssum. Only with a PASS decision is it replaced by the smaller of
				// the partner limit and the applied sum, and the resolved partner contract number
				// is written back to the application.
				if ("1".equals(isCustomerFlag) && !"120".equals(customerColumnType)){
					//过滤背靠背 授权类型  专款专用
					dActualCheckSum=DataConvert.toDouble( Sqlca.getString("select Customerbusinesssum from ANALYST_INFO  where ObjectNo = '"+sqlText(objectNo)+"' and ObjectType = 'PTPCreditApply'"));
					if ("PASS".equals(sDESResult)){//背靠背类型 授权业务则分开赋值
						// The last argument "1" makes setCustomerColumnParameter also write
						// aheadratio on the application. An empty map (no matching customer_price
						// row) leaves only the contract-number update below.
						Map<String,String> ruactualMap = setCustomerColumnParameter(Sqlca,objectNo,isCustomerFlag,customerColumnType,sExecuteRate,businessSum,"1");
						dActualCheckSum = DataConvert.toDouble(ruactualMap.get("dActualCheckSum"));
						String customerColumnNrelativeContractNo ="";
						customerColumnNrelativeContractNo = getCustomerColumnNrelativeContractNo(Sqlca,objectNo);
						String applySql = "update business_apply set nrelativecontractno='"+sqlText(customerColumnNrelativeContractNo)+"' where serialno='"+sqlText(objectNo)+"'";
						Sqlca.executeSQL(applySql);
					}   
				}else if ("120".equals(customerColumnType)){
					dActualCheckSum=businessSum;
					
				}else if ("410".equals(schemeNo)||"415".equals(schemeNo)||"450".equals(schemeNo)){
					dActualCheckSum = businessSum;
				}
 
				// For schemes 420 and 415 a TC transfer amount is taken as the smaller of amount ×
				// rate / 100 and the configured cap; e.g. 50000 at rate 2 is 1000, capped at 800
				// gives 800. Without a code_library row, rate and cap stay 0, so the transfer is
				// 0.
				if("420".equals(schemeNo) ||"415".equals(schemeNo)){ 
					String sTCSql = "select ItemDescribe,ItemAttribute,RelativeCode from code_library where codeno = 'TCTurnAcc' and ItemNo = '"
							+schemeNo+"'";
					ASResultSet rsTCAcc = Sqlca.getASResultSet(sTCSql);
					if (rsTCAcc.next()){
						tcTurnRate = rsTCAcc.getDouble("ItemDescribe");
						tcTurnLimit = rsTCAcc.getDouble("ItemAttribute");
						rsTCAcc.getString("RelativeCode");
					}
					rsTCAcc.getStatement().close();
				
					if ((dActualCheckSum* tcTurnRate / 100d) >= tcTurnLimit)
						tcTurnSum = tcTurnLimit;
					else
						tcTurnSum = dActualCheckSum* tcTurnRate / 100d;
					
				}
			
				/*
				 * 【核定金额】不能为0 【执行利率】不能为0或空
				 */
				if (dActualCheckSum == 0){
					// Thrown after autocommit is off, so this aborts the run before any insert. A
					// back-to-back partner with no positive limit reaches here with 0.
					throw new Exception("核定贷款金额不能为0");
				}
					
				// DataConvert turns the rate string into a number; an empty or zero rate stops the
				// run here.
				if (DataConvert.toDouble(sExecuteRate) == 0)
					throw new Exception("执行利率不能为0或空");
				 
				//到期日期 = getMaturityDate(起息日期,"M",期限)
				maturityDate = DateTools.getMaturityDate(deductdate,"M",loanTerm);
				
				// The new contract serial ties together the contract insert, the credit record's
				// RELATIVESERIALNO and the approval request.
				String BCSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO",Sqlca);
				
				String sWhere = " where SerialNo = '"+sqlText(objectNo)+"' ";
				// Business type 1140100 with save type 040 and a non-empty BusinessRate replaces
				// the derived rate with the manually entered one; this happens after the zero-rate
				// check above.
				ASResultSet rss = Sqlca.getASResultSet("select savetype,BusinessRate,BusinessType from business_apply where serialno='"+sqlText(objectNo)+"'");
				if(rss.next()){
					saveType = DataConvert.toString(rss.getString("savetype"));
					String businessType = DataConvert.toString(rss.getString("BusinessType"));
					if(businessType.equals("1140100") && saveType.equals("040")){
						handRate = DataConvert.toString(rss.getString("BusinessRate"));//手工指定新利率
						if(!handRate.equals("")){
							sExecuteRate=handRate;
							System.out.println("手工指定新利率："+sExecuteRate);
						}
					}
				}
				rss.close();
			
				
				// Each pair is a placeholder and its value, replaced by CopyUnit.pretreatConstant
				// in the mapped SQL. TransSum subtracts the application's EduMfee and the TC
				// amount from the approved sum; e.g. 100000 − 2000 − 800 = 97200.
				String paramet[][] = {	
						//合同表
						{"#CustomerName#",customerName},//客户名称(借款人名称)
						{"#CustomerID#",customerID},//客户编号
						{"#BCSerialNo#", BCSerialNo},//合同流水号
		
						{"#BaseRate#", sBaseRate},//基准利率
						{"#ExecuteRate#", sExecuteRate},//执行利率（年利率）
						{"#DeductDate#", deductdate},//起息日期
						{"#OrgID#",channelOrg},//管户机构
						{"#UserID#",userID},//管户人员
						{"#MaturityDate#", maturityDate},//到期日期
						{"#BusinessSum#",String.valueOf(dActualCheckSum)},//合同金额(核定金额)
						{"#TransSum#",String.valueOf(dActualCheckSum - eduFee -  tcTurnSum)},//交易金额 
						{"#TCTurnSum#",String.valueOf(tcTurnSum)}, //TC转化金额
						{"#Remark#",customerName + "-" + purpose} // 用途
						
				};
				
				// Ends every still-open PTPCreditApply flow task for this application by stamping
				// the current time; tasks that already have an EndTime keep it.
				String sSql = "update Flow_Task set EndTime = '"+DateTools.getDateTime(new Date(),"yyyy/MM/dd HH:mm:ss")+"'"
							  + " where OBJECTTYPE = 'PTPCreditApply'"
							  + " and ObjectNo = '"+sqlText(objectNo)+"'"
							  + " and EndTime is null";
				System.out.println("执行关闭原来FLOW_TASK："+sSql);
				Sqlca.executeSQL(sSql);
				
				// Each active BA_BC row gives a target column (DataTo) and source expression
				// (DataFrom). formatInsert builds an insert into business_contract selecting from
				// Business_Apply for this serial, and the placeholders are then substituted.
				String[][] sMapping = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'");
				sSql = CopyUnit.formatInsert(sMapping,"Business_Apply","business_contract",sWhere);
				System.out.println("生成合同信息："+CopyUnit.pretreatConstant(sSql,paramet));
				Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql,paramet));
			 
				//征信信息
				 String sCreditIntegrationSql[][] = {
						 {"CERTTYPE","CERTTYPE"},
						 {"CERTID","CERTID"},
						 {"FULLNAME","FULLNAME"},
						 {"CUSTOMERID", "CUSTOMERID"},
						 {"RELATIVESERIALNO", "'" + BCSerialNo + "'"},
						 {"APPLICANTTYPE", "'" + "010" + "'"},
						 {"BQUERYRESULT", "BQUERYRESULT"},
						 { "AGE" ,"nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)"},
						 { "RISKTYPE" ,"RISKTYPE"},
						 { "JOBTYPE" , "JOBTYPE"},
						 {"STOCKLOT","STOCKLOT"} , 
						 {"CORPTRADEFLAG" ,"CORPTRADEFLAG"},
						 {"CORPREGISTERDATE" , "CORPREGISTERDATE"},
						 {"REGISTERFINANCING" ,"REGISTERFINANCING"},
						 {"TAKINGSMONTHLY" ,  "TAKINGSMONTHLY"},
						 {"PROFITMARGINMONTHLY","PROFITMARGINMONTHLY"},
						 { "CONFIRMTAKING" , "CONFIRMTAKINGFLAG"},
						 { "SALARYINCOME" , "SALARYINCOME"},
						 { "CONVERTINCOME" , "CONVERTINCOME"},
						 { "RENTINCOME" ,"RENTINCOME"},
						 { "OTHERINCOME" ,"OTHERINCOME"},
						 { "INCOMEREMARK" , "INCOMEREMARK"},
						 { "DEBTFLAG" ,"DEBTFLAG"},
						 { "DEBTMONTHLY" , "DEBTMONTHLY"},
						 { "DEBTMONTHLYREMARK" ,"DEBTMONTHLYREMARK"},
						 {"BPCREDITLEVEL", "BPCREDITLEVEL"},
						 {"CREDITREMARK" , "CREDITREMARK"},
						 {"CONSISTENTFLAG" , "CONSISTENTFLAG"},
						 {"REALTYCONTRACTCOUNT", "REALTYCONTRACTCOUNT"},
						 {"RPCLIVEDFLAG" , "RPCLIVEDFLAG"},
						 {"SALARYACCOUNTFLAG" , "SALARYACCOUNTFLAG"},
						 {"NATIVEFLAG" , "NATIVEFLAG"},
						 {"BETTERCUSTYPE" , "BETTERCUSTYPE"},
						 {"EMPLOYEETYPE" , "EMPLOYEETYPE"},
						 {"STAFFTYPE" , "STAFFTYPE"},
						 {"DEPARTMENT" , "DEPARTMENT"},
						 {"SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE"},
						 {"BANKRELATIVEFLAG","BANKRELATIVEFLAG"},
						 {"REALTYBONDEDFLAG" , "REALTYBONDEDFLAG"},
						 {"CREDITRESULT" , "CREDITRESULT"},
						 {"INCOMEDEBTFLAG" , "'" + ""+ "'"}
		 
				};  
				 System.out.println("--------------------------------------------fdd");

				// sSql is reused as the WHERE clause for copying the customer's IND_INFO row into
				// CREDIT_INTEGRATION_INFO. In the pairs above, quoted literals fix the contract
				// serial and applicant type, and AGE is the current year minus the first four
				// characters of birthday.
				sSql ="WHERE CUSTOMERID ='"+  sqlText(customerID) +"'";
				Sqlca.executeSQL(CopyUnit.formatInsert(sCreditIntegrationSql,"IND_INFO","CREDIT_INTEGRATION_INFO",sSql));
				// The approval request is made with the contract serial while all writes are still
				// uncommitted. Its reply code alone decides commit or rollback, and either way the
				// method goes on to return "1".
				LufaxBorrowerApprove lufaxborrowerapprove = new LufaxBorrowerApprove(Sqlca);
				String returnMessage = lufaxborrowerapprove.requestDeal(BCSerialNo);
				if(returnMessage.startsWith("0000")){
					Sqlca.conn.commit();
				}else{
					Sqlca.conn.rollback();
				}
				
			}
		}
		rsApply.close();
		return "1";
	}
	/*
	 * 背靠背业务取合作机构客户额度中的最小额度：专款专用按合同，授权按证件，其余取传入金额
	 */
	public double getCustomerColumnPrice (Transaction sqlca,String objectNo,String isCustomerFlag,String customerColumnType,double businessSum) throws Exception{
		// Certificate type and number of the applicant are read first, so they are fetched even on
		// the early-return path.
		String certType = sqlca.getString("select ci.certtype from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+sqlText(objectNo)+"')");
		String certID = sqlca.getString("select ci.certid from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+sqlText(objectNo)+"')");
		String sSql ="";
		double dMaxBusinessSum = 0.00;
		// Non-back-to-back business and type 120 get 0 here. run never calls this for those cases
		// through setCustomerColumnParameter.
		if(!"1".equals(isCustomerFlag) || "120".equals(customerColumnType))
			return dMaxBusinessSum;
		String customerColumnNrelativeContractNo ="";
		//获取背靠背业务 资金价格中合作机构的额度
		
		customerColumnNrelativeContractNo = getCustomerColumnNrelativeContractNo(sqlca,objectNo);
		// The item description of this partner type picks the filter: "1" limits by the partner
		// contract number, "0" by the applicant's certificate, and any other value returns the
		// passed amount unchanged.
		String sIsAssign = DataConvert.toString(sqlca.getString("select cl.itemdescribe From code_library cl where  codeno='CustomerColumnType' and  itemno='"+customerColumnType+"'"));
		
		// nvl makes the result 0 when no positive limit matches. Through getActualCheckSum that 0
		// becomes the approved amount, and run then stops with the zero-amount exception.
		sSql = "select  nvl(min(businesssum),0) From customer_column cc where  cc.customertype='" + customerColumnType +"' and cc.businesssum >0"; 
			if("1".equals(sIsAssign)){// 专款专用
				  sSql+= " and contractserialno='"+ customerColumnNrelativeContractNo+"'" ;
				  dMaxBusinessSum = DataConvert.toDouble(sqlca.getString(sSql));
			}else if("0".equals(sIsAssign)){//授权
				sSql+=" and cc.certid='" +certID +"' and cc.certtype='" + certType+"'";
				dMaxBusinessSum = DataConvert.toDouble(sqlca.getString(sSql));
			}else
				dMaxBusinessSum = businessSum; 
 
		return dMaxBusinessSum;
	}
	
	/**
	 * Prefers the contract number already stored on the application. Otherwise it asks
	 * CheckColumnGetCustomer: a result without "@" becomes "", and one with "@" is passed through
	 * replaceStr with index 0.
	 */
	private String getCustomerColumnNrelativeContractNo(Transaction sqlca,String objectNo) throws Exception{
		String customerColumnNrelativeContractNo = sqlca.getString("select ba.nrelativecontractno from business_apply ba where ba.serialno='"+sqlText(objectNo)+"'");
		if("".equals(customerColumnNrelativeContractNo) || customerColumnNrelativeContractNo == null){
			CheckColumnGetCustomer checkColumnGetCustomer = null;
			checkColumnGetCustomer = new CheckColumnGetCustomer();
			customerColumnNrelativeContractNo = checkColumnGetCustomer.getCustomerColumnContractserialno(sqlca, DataConvert.toString(objectNo));
			if(!customerColumnNrelativeContractNo.contains("@"))
				customerColumnNrelativeContractNo ="";
			else
				customerColumnNrelativeContractNo = CheckColumnGetCustomer.replaceStr(customerColumnNrelativeContractNo,0);
		}
		return customerColumnNrelativeContractNo;
	}
	/**
	 * Reads the applicant's NewCustomerType through the application's customer ID; null becomes ""
	 * so it can sit inside a quoted SQL literal.
	 */
	private String getNewCustomerType(Transaction sqlca,String objectNo) throws Exception{
		String newcCustomerType = sqlca.getString("select NewCustomerType from ind_info  where customerid =(select ba.customerid from business_apply ba where ba.serialno='"+sqlText(objectNo)+"')");
			if(newcCustomerType == null){
				newcCustomerType="";
			}
		return newcCustomerType;
	}
	/**
	 * Returns the smaller value; on a tie the checked value is returned.
	 */
	private double getActualCheckSum(double checkBusinessSum,double businesssum) {
		if(checkBusinessSum > businesssum)
			return businesssum;
		else
			return checkBusinessSum;
	}
	/**
	 * Doubling each single quote lets the value sit inside a quoted SQL literal. A null passes
	 * through and concatenates as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
 	/**
 	 * Prices a back-to-back application from customer_price by partner type and new-customer type.
 	 * Fees are percentages of the passed amount; e.g. 100000 at EdumRatio 1.5 gives 1500. The
 	 * returned map is empty when no price row matches.
 	 */
 	public Map<String,String>  setCustomerColumnParameter(Transaction sqlca,String objectNo,String isCustomerFlag,String customerColumnType,String eConfirmRate,double dActualCheckSum,String customerColumnTranfer) throws Exception{
 		String customerColumnNrelativeContractNo ="";
 		
		Map<String,String> map = new HashMap<String,String>(); 
		customerColumnNrelativeContractNo = getCustomerColumnNrelativeContractNo(sqlca,objectNo);
		//获得客户类别
		String newcCustomerType =getNewCustomerType(sqlca, objectNo); 
			String sSql ="select CustomerType,EdumRatio,ExecuteRate,AccountFee,AheadSum " +
					 "from  customer_price cp where cp.customertype='"+customerColumnType+"' and cp.newcustomertype='"+newcCustomerType+"'";
			// Counts loans on the partner contract in statuses 0, 1, 4 or 5. For type "10", any
			// such loan selects the ongoing-period price (busstatus 10), otherwise the first-loan
			// price (20).
			int loanBalanceNum = DataConvert.toInt(sqlca.getString(" select count(*)  From  loan_balance lb where lb.contractserialno='"+customerColumnNrelativeContractNo+"' and lb.loanstatus in('0','1','4','5')"));
			if( "10".equals(customerColumnType)){
				if(loanBalanceNum > 0 ){
					sSql+=" and busstatus='10' ";//存续期
				}else{
					sSql+=" and busstatus='20' ";	//首笔
				}
			}
			ASResultSet rs = sqlca.getASResultSet(sSql);
			double dActualEduFeeRate = 0.00;
			double dActualAccountFeeRate = 0.00;
			double eduFee = 0.00;
			String sLoanTerm ="";
			double dActualRateFloat = 0.00;   
			double accountFee = 0.00;
			double dActualPeccancyfee = 0.00;
			if(rs.next()){
				dActualRateFloat = DataConvert.toDouble(rs.getString("ExecuteRate")) ;
				dActualEduFeeRate = DataConvert.toDouble(rs.getString("EdumRatio"));
				dActualAccountFeeRate = DataConvert.toDouble(rs.getString("AccountFee"));
				eduFee = dActualCheckSum*dActualEduFeeRate/100d;
				accountFee = dActualCheckSum*dActualAccountFeeRate/100d;
				dActualPeccancyfee = DataConvert.toDouble(rs.getString("AheadSum"));
				sLoanTerm = sqlca.getString("select ba.LoanTerm from business_apply ba where ba.serialno='"+sqlText(objectNo)+"'");
				double dCustomerColumnPrice = getCustomerColumnPrice(sqlca,objectNo,isCustomerFlag,customerColumnType,dActualCheckSum);
				String customerID = sqlca.getString("select ba.customerid from business_apply ba where ba.serialno='"+sqlText(objectNo)+"'");
				String monthIncome = sqlca.getString("select ii.MonthIncome from ind_info ii where ii.customerid='"+customerID+"'");
				//核定金额取合作机构客户额度与申请金额中的较小值
				dActualCheckSum = getActualCheckSum(dCustomerColumnPrice, dActualCheckSum);
				// An empty incoming rate is derived again with a blank scheme number, so the
				// scheme-specific lookup in getExecuteRate is skipped.
				if("".equals(eConfirmRate))
					eConfirmRate= getExecuteRate(sqlca,objectNo,isCustomerFlag,"" ,newcCustomerType,eConfirmRate); 
				
				// With "1", aheadratio on the application takes the analyst's AheadRatio when one
				// exists, otherwise the price row's AheadSum.
				if("1".equals(customerColumnTranfer)){//背靠背业务需要更新
					String sAheadRatio = DataConvert.toString(sqlca.getString("select AheadRatio from analyst_info  where objectno='"+sqlText(objectNo)+"'"));
					if("".equals(sAheadRatio)){
						String sBusinessApply ="update business_apply ba set ba.aheadratio = '"+dActualPeccancyfee+"'" +
								" where ba.serialno = '"+sqlText(objectNo)+"' ";
						sqlca.executeSQL(sBusinessApply);
					}else{
						String sBusinessApply ="update business_apply ba set ba.aheadratio = '"+sqlText(sAheadRatio)+"'" +
								" where ba.serialno = '"+sqlText(objectNo)+"' ";
						sqlca.executeSQL(sBusinessApply);
					}
				} 
				
				// Callers read these exact keys, including the spelling dActulaEduFeeRate; run
				// itself uses only dActualCheckSum.
				map.put("NewCustomerType", DataConvert.toString(newcCustomerType));
				map.put("dActulaEduFeeRate", DataConvert.toString(dActualEduFeeRate));
				map.put("eduFee", DataConvert.toString(eduFee));
				map.put("dActualAccountFeeRate", DataConvert.toString(dActualAccountFeeRate));
				map.put("accountFee", DataConvert.toString(accountFee));
				map.put("dActualPeccancyfee", DataConvert.toString(dActualPeccancyfee));
				map.put("dActualRateFloat", DataConvert.toString(dActualRateFloat));
				map.put("dActualExecuteRate", DataConvert.toString(eConfirmRate));
				map.put("LoanTerm", sLoanTerm);
				map.put("dActualCheckSum", DataConvert.toString(dActualCheckSum));
				
				map.put("MonthIncome", DataConvert.toString(monthIncome));
			
				
				System.out.println("eduFee--额度管理费==="+eduFee);
				System.out.println("dActualRateFloat--利率浮动幅度==="+dActualRateFloat);
				System.out.println("accountFee--帐户管理费==="+accountFee);
				System.out.println("dActualExecuteRate--执行年利率==="+eConfirmRate);
				System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dActualAccountFeeRate);
				System.out.println("dActulaEduFeeRate--额度占用费比例==="+dActualEduFeeRate);
				System.out.println("dActualExecuteRate--执行年利率==="+eConfirmRate);
				System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dActualAccountFeeRate);
				System.out.println("LoanTerm--贷款期限==="+sLoanTerm);
				System.out.println("dActualCheckSum--核定金额==="+dActualCheckSum);
				System.out.println("MonthIncome--个人月收入==="+monthIncome);
				System.out.println("MonthIncome--违约金比例==="+dActualPeccancyfee);
			}
			rs.close();
		return map;
    }
 	/*
 	 *  背靠背和非背靠背业务，利率执行方案不一样 
 	 */
 	private String getExecuteRate(Transaction sqlca,String objectNo,String isCustomerFlag,String schemeNo,String newcCustomerType,String eConfirmRates) throws Exception{
 		// Schemes 415 and 450 look up the product rate for customer type 010. The schemeNo is
 		// appended unquoted, as a number.
 		if("415".equals(schemeNo)  || "450".equals(schemeNo)){//方案415、450取产品的执行利率
 			eConfirmRates = DataConvert.toString(sqlca.getDouble("select executerate from customer_column_rate where iscustomer='0' and customertype='"+"010"+"' and schemeno="+schemeNo));
 		}
 		// The flag checks below are complementary, so exactly one of them runs and sets the rate
 		// from the analyst's RateRatio for this application.
 		if (!"1".equals(isCustomerFlag)){ //非背靠背
 			eConfirmRates = DataConvert.toString(sqlca.getDouble("select RateRatio from ANALYST_INFO  " +
 			    															"where ObjectNo = '"+sqlText(objectNo)+"'" +
 			    															" and ObjectType = 'PTPCreditApply'"));
 			
 		} 
 		   
		if("1".equals(isCustomerFlag)){//背靠背
			eConfirmRates = DataConvert.toString(sqlca.getDouble("select RateRatio from ANALYST_INFO  " +
																	"where ObjectNo = '"+sqlText(objectNo)+"'" +
																	" and ObjectType = 'PTPCreditApply'"));
			// Only if the analyst value converts to an empty string does the back-to-back branch
			// fall back to the rate configured for this new-customer type.
			if("".equals(eConfirmRates)){
				//背靠背类型 授权业务则分开赋值 
				eConfirmRates = DataConvert.toString(sqlca.getDouble("select executerate from customer_column_rate where iscustomer='"+isCustomerFlag+"' and customertype='"+newcCustomerType+"'"));
			}
		} 
		return eConfirmRates;
 	}
}
