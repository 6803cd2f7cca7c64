/*
 * Converts a signed business application into a formal contract and also offers helpers that price
 * a customer column. run reads the Business_Apply row and the initial-review values from
 * analyst_info. It then builds the contract row through the data_copy mapping, fills in the
 * contract terms, closes open flow tasks, sends two SMS notices, copies customer data into
 * CREDIT_INTEGRATION_INFO, and hands off to a second bizlet before committing. The pricing helpers
 * and CustomerColumnRatio are public but are not called from run; they share only escapeSql and
 * the caller's Transaction.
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
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: DataCopyApplytoAutoByNewContract</p>
 * <p>Description: 合同签署时，拷贝数据到正式合同表</p>
 *
 */

public class DataCopyApplytoAutoByNewContract extends Bizlet {
	/**
	 * Returns dbusinesssum unchanged unless cctype is "1" and ctype is not "120". In that case the
	 * itemdescribe of code ctype in CustomerColumnType picks the filter. A value of "1" matches
	 * the related contract number, "0" matches the applicant's certificate id and type, and
	 * anything else keeps the input. Example: cctype "1" and itemdescribe "0" with matching rows
	 * of 5000 and 3000 gives 3000. If no row matches, nvl gives 0.
	 */
	public double getCustomerColumnPrice(Transaction Sqlca,String nserialno,String cctype,String ctype,double dbusinesssum) throws Exception{
		// Certificate type and id come from two separate queries through the application's
		// customer id; both are null when the application does not exist.
		String CERTTYPE=Sqlca.getString("select ci.certtype from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(nserialno)+"')");
		String CERTID=Sqlca.getString("select ci.certid from customer_info ci where ci.customerid=(select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(nserialno)+"')");
		String sql="";
		double dbusinesssum1=dbusinesssum;
		if("1".equals(cctype)&&!"120".equals(ctype)){
			// This is "" when no related contract can be found, so the itemdescribe "1" branch
			// then filters on an empty contract serial.
			String contractno=getCustomerColumnNrelativeContractNo(Sqlca,nserialno);  
			String itemdescribe=DataConvert.toString(Sqlca.getString("select cl.itemdescribe From code_library cl where  codeno='CustomerColumnType' and  itemno='"+escapeSql(ctype)+"'"));
			// Only positive businesssum rows count, so zero-sum column records never become the
			// minimum.
			String sql1="select  nvl(min(businesssum),0) From customer_column cc where  cc.customertype='"+
			escapeSql(ctype)+"' and cc.businesssum >0";
			if("1".equals(itemdescribe)){
				sql=sql1+" and contractserialno='"+escapeSql(contractno)+"'";
				dbusinesssum1=DataConvert.toDouble(Sqlca.getString(sql));
			}else if("0".equals(itemdescribe)){
				sql=sql1+" and cc.certid='"+escapeSql(CERTID)+"' and cc.certtype='"+escapeSql(CERTTYPE)+"'";
				dbusinesssum1=DataConvert.toDouble(Sqlca.getString(sql));
			}else{
				dbusinesssum1=dbusinesssum;
			}
		}
		return dbusinesssum1;
	}
	
	/**
	 * Runs the DealArchives bizlet for a contract serial on the caller's Transaction, so its work
	 * shares the caller's connection and commit state.
	 */
	public void dealArchives(Transaction Sqlca,String sSerialNo,String orgid) throws Exception{
		Bizlet bzl = new DealArchives();
		bzl.setAttribute("ObjectType", "CONTRACT_ARCHIVES");
		bzl.setAttribute("ObjectNo", sSerialNo);
		bzl.setAttribute("OrgID", orgid);
		bzl.setAttribute("Type", "01");
		bzl.run(Sqlca);
	}
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil. Null is returned as null, and string concatenation then writes it as the text null.
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Takes business_apply.nrelativecontractno when it is non-empty. Otherwise it asks
	 * CheckColumnGetCustomer for a serial string and returns replaceStr(..., 0) of it only when
	 * that string contains "@". In every other case it returns "".
	 */
	private String getCustomerColumnNrelativeContractNo(Transaction Sqlca,String nserialno) throws Exception{
		String nrelativecontractno=Sqlca.getString("select ba.nrelativecontractno from business_apply ba where ba.serialno='"+escapeSql(nserialno)+"'");
		if(nrelativecontractno!=null&&!"".equals(nrelativecontractno)){
			return nrelativecontractno;
		}else{
			String customerColumnContractserialno=new CheckColumnGetCustomer().getCustomerColumnContractserialno(Sqlca, DataConvert.toString(nserialno));
			if(!customerColumnContractserialno.contains("@")){
				return "";
			}else{
				return CheckColumnGetCustomer.replaceStr(customerColumnContractserialno, 0);
			}
		}
	}
	
	
	/**
	 * Maps a missing ind_info row or a null NewCustomerType to "", so callers can put the value
	 * into SQL text and map entries without a null.
	 */
	private String getNewCustomerType(Transaction Sqlca,String nSerialNo) throws Exception{
		String value=Sqlca.getString("select NewCustomerType from ind_info  where customerid =(select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(nSerialNo)+"')");
		if(value==null){
			value="";
		}
		return value;
	}
	
	/**
	 * Returns the smaller of the two sums; e.g. 8000 and 5000 gives 5000, and equal values return
	 * the first.
	 */
	private double getActualCheckSum(double dbusinesssum1,double dbusinesssum){
		if(dbusinesssum1>dbusinesssum){
			dbusinesssum1=dbusinesssum;
		}
		return dbusinesssum1;
	}
	
	/**
	 * Reads the first customer_price row for nsublevel and the applicant's NewCustomerType, then
	 * turns its rates into fees. If no row matches, the map comes back empty and nothing is
	 * written. Only with isSave "1" does the method update business_apply.
	 */
	public Map<String, String> setCustomerColumnParameter(Transaction Sqlca, String nSerialNo,String cctype,
			 String nsublevel,String dActualExecuteRate,double dbusinesssum,String isSave) throws Exception{
		// Every value stored is a String; numbers pass through DataConvert.toString.
		Map<String, String> varMap=new HashMap<String, String>();
		String nrelativecontractno=getCustomerColumnNrelativeContractNo(Sqlca,nSerialNo);
		String sublevel=getNewCustomerType(Sqlca,nSerialNo);
		String sql="select CustomerType,EdumRatio,ExecuteRate,AccountFee,AheadSum from  customer_price cp where cp.customertype='"+
		escapeSql(nsublevel)+"' and cp.newcustomertype='"+
		escapeSql(sublevel)+"'";
		// Counts loans on the related contract whose loanstatus is 0, 1, 4 or 5. When no related
		// contract exists, the count is taken against an empty serial.
		int loanSum = DataConvert.toInt(Sqlca.getString(" select count(*)  From  loan_balance lb where lb.contractserialno='"+escapeSql(nrelativecontractno)+"' and lb.loanstatus in('0','1','4','5')"));
		// For level "10" the price row also depends on loan history: busstatus '10' when any
		// counted loan exists, '20' when none does.
		if("10".equals(nsublevel)){
			if(loanSum > 0 ){
				sql=sql+" and busstatus='10' ";
			}else{
				sql=sql+" and busstatus='20' ";
			};
		}
		ASResultSet rs=Sqlca.getASResultSet(sql);
		if(rs.next()){
			// Only the first matching price row is read, so duplicate price rows are ignored.
			double dActualRateFloat=DataConvert.toDouble(rs.getString("ExecuteRate"));//利率浮动幅度 	
			double dActulaEduFeeRate=DataConvert.toDouble(rs.getString("EdumRatio"));//额度管理费比例	
			double dActualAccountFeeRate=DataConvert.toDouble(rs.getString("AccountFee"));//账户管理费比例	
			// The ratios are percentages. Example: dbusinesssum 20000 with EdumRatio 1.5 gives an
			// eduFee of 300, and AccountFee 0.5 gives 100.
			double eduFee=dbusinesssum*dActulaEduFeeRate/100;
			double accountFee=dbusinesssum*dActualAccountFeeRate/100;
			double dActualPeccancyfee=DataConvert.toDouble(rs.getString("AheadSum"));//违约金比例
			String LoanTerm=Sqlca.getString("select ba.LoanTerm from business_apply ba where ba.serialno='"+escapeSql(nSerialNo)+"'");	
			// Column price for the applicant, which getActualCheckSum then caps at the requested
			// sum.
			double dbusinesssum1=getCustomerColumnPrice(Sqlca,nSerialNo,cctype,nsublevel,dbusinesssum);
			// Holds the applicant's customer id, used only to fetch MonthIncome.
			String EmployeeCondition=Sqlca.getString("select ba.customerid from business_apply ba where ba.serialno='"+escapeSql(nSerialNo)+"'");
			String MonthIncome=Sqlca.getString("select ii.MonthIncome from ind_info ii where ii.customerid='"+escapeSql(EmployeeCondition)+"'");
			//核定额度取两者中的较低值
			double actualCheckSum = getActualCheckSum(dbusinesssum1,dbusinesssum);
			// Fills an empty rate only when cctype is "0", from SOLID_DAY_RATE_FINAL; for any
			// other type the rate stays "".
			if("".equals(dActualExecuteRate))
				dActualExecuteRate=getExecuteRate(Sqlca,nSerialNo,cctype,"",sublevel,dActualExecuteRate);

			// On save, the penalty ratio written back prefers analyst_info.AheadRatio when it is
			// non-empty and falls back to the price row's AheadSum.
			if("1".equals(isSave)){
				//如果是点击保存，则需要将违约金比例更新到业务申请表
				String dCPAheadRatio = DataConvert.toString(Sqlca.getString("select AheadRatio from analyst_info  where objectno='"+escapeSql(nSerialNo)+"'"));
				if("".equals(dCPAheadRatio)){
					Sqlca.executeSQL("update business_apply ba set ba.aheadratio = '"+dActualPeccancyfee+"' where ba.serialno = '"+escapeSql(nSerialNo)+"' ");
				}else{
					Sqlca.executeSQL("update business_apply ba set ba.aheadratio = '"+escapeSql(dCPAheadRatio)+"' where ba.serialno = '"+escapeSql(nSerialNo)+"' ");
				}
			}
			varMap.put("NewCustomerType", DataConvert.toString(sublevel));
			varMap.put("dActulaEduFeeRate",DataConvert.toString(dActulaEduFeeRate));
			varMap.put("eduFee", DataConvert.toString(eduFee));
			varMap.put("dActualAccountFeeRate", DataConvert.toString(dActualAccountFeeRate));
			varMap.put("accountFee", DataConvert.toString(accountFee));
			varMap.put("dActualPeccancyfee", DataConvert.toString(dActualPeccancyfee));
			varMap.put("dActualRateFloat", DataConvert.toString(dActualRateFloat));
			varMap.put("dActualExecuteRate", DataConvert.toString(dActualExecuteRate));
			// LoanTerm is stored as read and may be null if the application has no row.
			varMap.put("LoanTerm", LoanTerm);
			varMap.put("dActualCheckSum",DataConvert.toString(actualCheckSum));
			varMap.put("MonthIncome",DataConvert.toString(MonthIncome));
				
			// Console trace of the computed values only; nothing reads these prints.
			System.out.println("eduFee--额度管理费==="+eduFee);
			System.out.println("dActualRateFloat--利率浮动幅度==="+dActualRateFloat);
			System.out.println("accountFee--帐户管理费==="+accountFee);
			System.out.println("dActualExecuteRate--执行年利率==="+dActualExecuteRate);
			System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dActualAccountFeeRate);
			System.out.println("dActulaEduFeeRate--额度占用费比例==="+dActulaEduFeeRate);
			System.out.println("dActualExecuteRate--执行年利率==="+dActualExecuteRate);
			System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dActualAccountFeeRate);
			System.out.println("LoanTerm--贷款期限==="+LoanTerm);
			System.out.println("dActualCheckSum--核定金额==="+actualCheckSum);
			System.out.println("MonthIncome--个人月收入==="+MonthIncome);
			System.out.println("MonthIncome--违约金比例==="+dActualPeccancyfee);
		}
		// Closed after the if block, so the result set is released whether or not a row matched.
		rs.close();
		return varMap;
	}
	
	/**
	 * Replaces the rate only for credit line type "0", with the initial-review
	 * SOLID_DAY_RATE_FINAL as text. Any other type returns the passed rate unchanged.
	 */
	private String getExecuteRate(Transaction Sqlca,String nSerialNo,String nCreditLineType,String nCheckLevel,String subLevel,String dActualExecuteRate) throws Exception{
		if("0".equals(nCreditLineType)){
			dActualExecuteRate=DataConvert.toString(Sqlca.getDouble("select SOLID_DAY_RATE_FINAL from ANALYST_INFO  where ObjectNo = '"+escapeSql(nSerialNo)+"' and ObjectType = '"+"CBCreditApply"+"'"));
		}		
		return dActualExecuteRate;
	}

	/*~[Describe=主程序;InputParam=无;OutPutParam=无;]~*/
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取页面参数：流水号，用户Id，签署结果	
		String sObjectNo = (String) this.getAttribute("ObjectNo");				
		// UserID is passed both to the contract placeholders and to the follow-up bizlet.
		String userid = (String) this.getAttribute("UserID");
		String desResult =(String)getAttribute("DESResult");//点击按钮，进行合同签署		
		String ngid = "";
		// This single deduction date serves as the put-out date, credit begin date, maturity
		// start, finish date of terminated contracts and the #DeductDate# placeholder.
		String deductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");//合同生效日期
		
		//核额相关参数
		String customername = "";
		String operateuser = "";
		String customerid = "";
		String inputChannel = "";			//录入渠道
		String channelMode = "";			//客户渠道
		String purpose = "";				//贷款用途
		String paymentmode = "";			//还款方式
		// Grace flag, grace term and cycle ratio are fixed values written into every contract
		// built here.
		String GracePeriodFlag = "D";			//宽限期标志
		String graceTerm = "3";				//宽限期限
		String CyleRatio = "100";			//额度循环使用比例
		String sSql = "";
		
		Bizlet bizlet = null;	//申请表转正式合同
		
		//定义变量初始化
		String schemeCode = "";		//利率标准 
		String baseRateValue ="";
		String executeRateFinal = ""; 
		
		//初评结果
		ScriptObject checkValues = InitMemoryUnit.creditASValuePool(Sqlca, " select * from analyst_info where objectNo = '"+escapeSql(sObjectNo)+"' and ObjectType = '"+"CBCreditApply"+"'", false);
		
		// Purpose is replaced by its ApplyPurpose item name. When no application row exists, run
		// skips all work and still returns "1".
		ASResultSet rs = Sqlca.getASResultSet("select ba.*,getitemname('ApplyPurpose',ba.Purpose) as Purpose from Business_Apply ba where ba.SerialNo = '"+escapeSql(sObjectNo)+"'");
		if (rs.next()){
			customername =  DataConvert.toString(rs.getString("CustomerName"));// 客户名称		
			customerid =  rs.getString("CustomerID");// 客户ID		
			customername =  rs.getString("CustomerName");// 客户姓名		
			schemeCode =   rs.getString("RateMode");// 利率执行标准		
			baseRateValue =  rs.getString("RateFloatType");// 基准利率浮动百分比		
			rs.getInt("LoanTerm");// 贷款月份		
			rs.getDouble("rateFloat"); // 比浮率		
			operateuser = rs.getString("OperateuserID");// 所有人
			String operateorg =  rs.getString("OperateOrgID");// 所有机构
			rs.getDouble("BusinessSum");// 临时额度
			rs.getString("IsCustomerFlag");//是否为智能审批标志
			rs.getString("CustomerColumnType");//是否准入
			DataConvert.toString(rs.getString("SchemeNo")); //方案编号
			purpose=DataConvert.toString(rs.getString("Purpose"));//贷款用途
			paymentmode = DataConvert.toString(rs.getString("PAYMENTMODE"),"0");//还款方式
			inputChannel = DataConvert.toString(rs.getString("InputChannel"));//录入渠道
			channelMode = DataConvert.toString(rs.getString("ChannelMode"));//客户渠道
			
			// Checked before autocommit is switched off, so this failure leaves no writes and no
			// connection state to restore.
			if(schemeCode == null)
				throw new Exception("利率执行方式为空");
			
			// From here on, writes build up in one transaction until the commits at the end; the
			// exits at the rate check and at the follow-up bizlet switch autocommit back on.
			Sqlca.conn.setAutoCommit(false);
			String loanterm_tmp = DataConvert.toString((String)checkValues.getAttribute("CHECK_LOAN_TERM") );
			// The base rate comes from InterestRateConfig for "010" and the reviewed loan term in
			// months, overriding the RateFloatType value read from the application.
			baseRateValue=String.valueOf(InterestRateConfig.getBaseRateVaue("010", DataConvert.toInt(loanterm_tmp)));
			
			getNewCustomerType(Sqlca,sObjectNo);
			executeRateFinal=DataConvert.toString((String)checkValues.getAttribute("SOLID_DAY_RATE_FINAL") );
			DataConvert.toDouble(Sqlca.getString("select CHECK_BUSINESSSUM from ANALYST_INFO  where ObjectNo = '"+escapeSql(sObjectNo)+"' and ObjectType = '"+"CBCreditApply"+"'"));
			String checkBusinessSum = DataConvert.toString((String)checkValues.getAttribute("CHECK_BUSINESSSUM") );
			// Only reads have happened so far, so restoring autocommit before throwing is enough
			// and there is nothing to roll back.
			if(DataConvert.toDouble(executeRateFinal) == 0){
				Sqlca.conn.setAutoCommit(true);
				throw new Exception("执行利率不能为0或空");
			}
			// Maturity is the deduction date plus the reviewed term in months.
			String MaturityDate = DateTools.getMaturityDate(deductDate, "M", DataConvert.toInt(loanterm_tmp));//计算到期日
			//获取合同流水号，任务流水号
			ngid = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO",Sqlca);//合同流水号
			DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", Sqlca);//任务流水号
			String whereClause = " where SerialNo = '"+escapeSql(sObjectNo)+"' ";
			// Annualises the reviewed rate: divide by 10000, multiply by 360, then express as a
			// percent. Example: 5 gives 5/10000*360*100 = 18.0.
			double executeRate = DataConvert.toDouble(executeRateFinal)/10000*360*100;
			//渲染
			String[][] replace = {
					{"#CustomerName#", customername},{"#CustomerID#", customerid},{"#BCSerialNo#", ngid},{"#BaseRate#", baseRateValue},
					{"#ExecuteRate#", String.valueOf(executeRate)},{"#DeductDate#", deductDate},{"#OrgID#", operateorg},{"#UserID#", userid},
					{"#MaturityDate#", ""},{"#BusinessSum#", checkBusinessSum},{"#Remark#", customername + "-" + purpose}
			};
			
			//关闭原来的Flow_Task
			String ssql = "update Flow_Task set EndTime = '"+DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss")+"' where OBJECTTYPE = 'CBCreditApply' and ObjectNo = '"+escapeSql(sObjectNo)+"' and EndTime is null";
			// Stamps the current time on every still-open CBCreditApply task for this application,
			// closing them before the contract exists.
			System.out.println("执行关闭原来FLOW_TASK："+ssql);
			Sqlca.executeSQL(ssql);
			
			//获取BA拷贝到BC的对应关系，并且生成拷贝SQL	
			ssql = "select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'";
			// Each data_copy row gives a target column and a source expression; formatInsert turns
			// them into one insert from Business_Apply into business_contract, limited by
			// whereClause.
			String[][] copyInf = Sqlca.getStringMatrix(ssql);
			ssql = CopyUnit.formatInsert(copyInf, "Business_Apply", "business_contract", whereClause);
			System.out.println("执行合同："+CopyUnit.pretreatConstant(ssql, replace));
			// The #...# placeholders are substituted before execution. #MaturityDate# is blank
			// here, and the real maturity is written by the update below, which needs this row to
			// exist under ngid.
			Sqlca.executeSQL(CopyUnit.pretreatConstant(ssql, replace));//**执行合同插入

			String approveResult ="";//审批结果
			// Approval result "010" needs both a non-empty input channel and channel mode "001";
			// anything else gets "030".
			if(!"".equals(inputChannel)&&"001".equals(channelMode)){
				approveResult ="010";//手动审批通过
			}else{
				approveResult ="030";//电子银行处理中
			};
			
			//更新合同表的参数
			DataConvert.toString((String)checkValues.getAttribute("CHECK_BUSINESSSUM") );

			// Overwrites the copied row with reviewed values: term, cycle sum from
			// CHECK_BUSINESSSUM, AHEADRATIO from PRE_END_LOAN_SUM_FINAL, the fixed grace and cycle
			// settings, and the dates derived above.
			sSql = "UPDATE BUSINESS_CONTRACT bc "+
					 "  SET bc.LOANTERM='"+loanterm_tmp+"',"+
					 " bc.APPROVERESULT='"+approveResult+"' ,bc.BALANCE=''," +
					 " bc.CYCLEFLAG='1',bc.PHASETYPE='010',bc.APPROVEFLOW='030'," +
					 " bc.PUTOUTTYPE='030',bc.PUTOUTDATE='"+deductDate+"',bc.MaturityDate='"+MaturityDate+"',"+
					 " CYCLERATIO='"+CyleRatio+"',Cyclesum='"+DataConvert.toString((String)checkValues.getAttribute("CHECK_BUSINESSSUM") )+"',"+
					 " GRACETERMFLAG='"+GracePeriodFlag+"' ,GRACETERM='"+graceTerm+"',PaymentMode='"+paymentmode+"',"+
					 " AHEADRATIO='"+DataConvert.toString((String)checkValues.getAttribute("PRE_END_LOAN_SUM_FINAL") )+"',"+
					 " CREDITBEGINDATE='"+deductDate+"' ," +
					 "CREDITENDDATE='"+MaturityDate+"' "+
					 " WHERE bc.SERIALNO='"+ngid+"'";
			Sqlca.executeSQL(sSql);
			
			//处理档案接收
			dealArchives(Sqlca,ngid,operateorg);
			
			//发送短信
			String customerMobilePhone = Sqlca.getString(" select MobileTelePhone from IND_INFO where CustomerID = '"+escapeSql(customerid)+"' ");
			// Missing phones become "", so the SMS calls still run.
			if(customerMobilePhone == null)
				customerMobilePhone = "";
			// Sale_Manager is keyed by the application's operating user id here.
			String UserTel2 = Sqlca.getString(" select Phone from Sale_Manager where SerialNo = '"+escapeSql(operateuser)+"' ");
			if(UserTel2 == null)
				UserTel2 = "";
			
			//短信通知客户放款
			ESBInstance esb = new ESBInstance();
			// Each SMS sits in its own try, so a send failure is only printed and neither stops
			// the contract nor rolls it back.
			try{
							
				HashMap<String,String> p1 = new HashMap<String,String>();

				p1.put("loan", checkBusinessSum);
				p1.put("month", loanterm_tmp);
						
				// Customer notice carries the reviewed amount and term.
				esb.signalMessage("1", "amdin", customerMobilePhone, "", "", "YH_DD130903001", p1);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			//短信通知客户经理放款
			try{
							
				HashMap<String,String> p2 = new HashMap<String,String>();

				p2.put("name", customername);
				p2.put("month", loanterm_tmp);
				p2.put("loan", checkBusinessSum);
						
				// Manager notice also carries the customer's name.
				esb.signalMessage("1", "amdin", UserTel2, "", "", "YH_DD130903002", p2);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			//客户信息拷贝到CREDIT_INTEGRATION_INFO的字段对应关系
	        String[][] insertdata = {
	        		    {"CERTTYPE",				"CERTTYPE"},               
                        {"CERTID",				    "CERTID"},               
                        {"FULLNAME",				"FULLNAME"},               
                        {"CUSTOMERID",				"CUSTOMERID"},               
                        {"RELATIVESERIALNO",		"'"+ngid+"'"},               
                        {"APPLICANTTYPE",		    "'"+"010"+"'"},
                        {"BQUERYRESULT",            "BQUERYRESULT"},         
                        {"AGE",              		"nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)"},             
                        {"RISKTYPE",                 "RISKTYPE"},              
                        {"JOBTYPE",            "JOBTYPE"},        
                        {"STOCKLOT",              		"STOCKLOT"},             
                        {"CORPTRADEFLAG",                 "CORPTRADEFLAG"},              
                        {"CORPREGISTERDATE",            "CORPREGISTERDATE"},        
                        {"REGISTERFINANCING",              		"REGISTERFINANCING"},             
                        {"TAKINGSMONTHLY",                 "TAKINGSMONTHLY"},              
                        {"PROFITMARGINMONTHLY",            "PROFITMARGINMONTHLY"},        
                        
                        {"CONFIRMTAKING",              		"CONFIRMTAKINGFLAG"},             
                        {"SALARYINCOME",                 "SALARYINCOME"},              
                        {"CONVERTINCOME",            "CONVERTINCOME"},        
                        {"RENTINCOME",              		"RENTINCOME"},             
                        {"OTHERINCOME",                 "OTHERINCOME"},              
                        {"INCOMEREMARK",            "INCOMEREMARK"},        
                        {"DEBTFLAG",              		"DEBTFLAG"},             
                        {"DEBTMONTHLY",                 "DEBTMONTHLY"},              
                        {"DEBTMONTHLYREMARK",            "DEBTMONTHLYREMARK"},        
                        
                        {"BPCREDITLEVEL",              		"BPCREDITLEVEL"},             
                        {"CREDITREMARK",                 "CREDITREMARK"},              
                        {"CONSISTENTFLAG",            "CONSISTENTFLAG"},        
                        {"REALTYCONTRACTCOUNT",              		"REALTYCONTRACTCOUNT"},             
                        {"RPCLIVEDFLAG",                 "RPCLIVEDFLAG"},              
                        {"SALARYACCOUNTFLAG",            "SALARYACCOUNTFLAG"},        
                        {"NATIVEFLAG",              		"NATIVEFLAG"},             
                        {"BETTERCUSTYPE",                 "BETTERCUSTYPE"},              
                        {"EMPLOYEETYPE",            "EMPLOYEETYPE"},        
                        {"STAFFTYPE",              		"STAFFTYPE"},             
                        
                        {"DEPARTMENT",                 "DEPARTMENT"},              
                        {"SPECIALQUALIFICATIONTYPE",            "SPECIALQUALIFICATIONTYPE"},        
                        {"BANKRELATIVEFLAG",              		"BANKRELATIVEFLAG"},             
                        {"REALTYBONDEDFLAG",                 "REALTYBONDEDFLAG"},              
                        {"CREDITRESULT",            "CREDITRESULT"}, 
                           
                        {"INCOMEDEBTFLAG",             "'"+""+"'"},	             

	        };
	        System.out.println("--------------------------------------------fdd");
    		// Copies the customer's IND_INFO row into CREDIT_INTEGRATION_INFO; in each pair the
    		// first entry is the target column. Quoted entries are literals: the new contract
    		// serial, applicant type 010 and an empty INCOMEDEBTFLAG. AGE is the current year
    		// minus the birth year, or 0 when that is null. CONFIRMTAKING is filled from
    		// CONFIRMTAKINGFLAG.
    		sSql = CopyUnit.formatInsert(insertdata, "IND_INFO","CREDIT_INTEGRATION_INFO", "WHERE CUSTOMERID ='"+escapeSql(customerid)+"'") ;
	        Sqlca.executeSQL(sSql);
	        
			//终结当前客户其他同类型的零金额有效合同
	        sSql = "UPDATE business_contract bc SET bc.freezeflag='4',bc.finishdate='"+deductDate+"' " +
					 " WHERE bc.customerid='"+escapeSql(customerid)+"'"+
					 " AND bc.businesstype='"+"1140130"+"'"+
					 " AND bc.businesssum=0"+
					 " and bc.freezeflag='1' ";
			// Terminates the customer's other contracts of type 1140130 that have a zero business
			// sum and freezeflag '1'. They get freezeflag '4' and the deduction date as finish
			// date.
			Sqlca.executeSQL(sSql);
			
			//申请表转正式合同接口
			try{
				// The follow-up bizlet is created by reflection and given the user, application
				// serial and new contract serial. It runs on the same connection, so its writes
				// commit or roll back together with everything above.
				bizlet = (Bizlet) Class.forName("com.velvora.app.lending.bizlets.DataCopyContractWordDDPAChannel").newInstance();
				bizlet.setAttribute("UserID", userid);
				bizlet.setAttribute("ApplySerialNo", sObjectNo);							
				bizlet.setAttribute("ContractSerialNo", ngid);
				bizlet.run(Sqlca);	
				Sqlca.conn.commit();
			}catch (Exception e) {
				e.printStackTrace();
				// Any failure in the follow-up step undoes the whole contract: the insert, the
				// updates, the task closing and the customer copy. Autocommit is restored before
				// rethrowing.
				Sqlca.conn.rollback();
				Sqlca.conn.setAutoCommit(true);
				throw e;
			}
			Sqlca.conn.commit();	

			// Restores autocommit after the successful commit so later users of the connection are
			// not left in manual mode.
			Sqlca.conn.setAutoCommit(true);	
		}	
		rs.close();
		// The result is "1" on every path that does not throw, including when no application row
		// exists.
		return "1";
	}
		
	//填充客户账户表
	public String CustomerColumnRatio(String sSerialNo,String newcustomertype,String sCustomerID,double dBusinessSum,String Purpose,
			 				          String nSubProductType,String nsublevel,Transaction Sqlca) throws Exception{

		// Gathers the applicant's employee type, certificate and phones through the application,
		// then passes them to CustomerColunmAccountList.insertCustomerColumn with the fixed last
		// argument "10". Fields stay "" when no row matches.
		String family = "";
		String  CertId = "";
		String  CertType = "";
		String FamilyTel = "";
		// The phone text joins mobile, family and work numbers with '-' and skips blanks, e.g.
		// only a mobile and a work number give mobile-work.
		ASResultSet ressall = Sqlca.getASResultSet("select ii.employeetype,ba.customername,ii.newcustomertype,ii.certid,ii.certtype," +
				"nvl2(trim(MobileTELEPhone),trim(MobileTELEPhone), '') || " +
				"nvl2(trim(FamilyTel), '-' || trim(FamilyTel), '') || " +
				"nvl2(trim(WorkTel), '-' || trim(WorkTel), '') as familytel " +
				" From ind_info ii,business_apply ba where ba.customerid=ii.customerid and ba.serialno='"+escapeSql(sSerialNo)+"'");
		if(ressall.next()){
			family = DataConvert.toString(ressall.getString("employeetype"));
			CertId = DataConvert.toString(ressall.getString("certid"));
			CertType = DataConvert.toString(ressall.getString("certtype"));
			FamilyTel = DataConvert.toString(ressall.getString("familytel"));
			DataConvert.toString(ressall.getString("newcustomertype"));
		}
		ressall.close();
		//填充客户账户表
		CustomerColunmAccountList accountList=new CustomerColunmAccountList(Sqlca);
		// Writes the account list entry with the caller's product type, purpose, sum, level and
		// new customer type; four arguments are passed as "".
		accountList.insertCustomerColumn(nSubProductType, sCustomerID, Purpose, CertId, CertType, FamilyTel, family, dBusinessSum, nsublevel, "", "", "", "", newcustomertype, "10");	
	 	return "";
	}
}
