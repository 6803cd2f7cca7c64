/*
 * Computes, for one credit application, the approved loan amount, the executed annual rate, the
 * fee ratios and the monthly payment, stores parts of them in ANALYST_INFO, and returns them as
 * one "@"-separated string. run reads the request attributes and loads the application and the
 * applicant. It picks a base rate, which the scorecard rate replaces when the scorecard is
 * switched on. It then derives the amount from area pricing rows, scheme pricing, risk-customer
 * pricing or customer-column rules, and each later step overrides the earlier ones. The amount and
 * rate feed a LoanBalance that yields the instalment and the debt ratio, while CheckFavour and its
 * four checks decide whether the preferential pricing rows apply. The private helpers bind every
 * SQL argument as a string on the shared connection, whose auto-commit run switches off so that
 * each write is committed explicitly.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取风险参数，测算核定金额、执行年利率、费用比例及月供
 * 
 *        参数： 
 *        CustomerType  客户类型
 *        ObjectNo  申请流水号
 *        SerialNo    风险参数流水号        
 *        PhaseNo 申请阶段号
 *        InputUserID 登记人
 *        BudgetReturnTerm 测算本案月还款额的期限
 *        AllFinanceSum 所有金融机构的无担保授信额度
 *        PAFinanceSum 集团的无担保授信额度
 *        FinancePay 已有财务月付额
 *        PersonalIncomeMonthly 个人月收入
 *        isFavour 是否校验优惠条件 1：是
 *        IsCustomerFlag 是否为风险客户 0:否 1：是
 *        
 * 输出： 以@分隔的核定结果串
 */
public class AccountLiskParameter extends Bizlet {

	/**
	 * Returns just "Success@" for customer type "050". Otherwise it returns sixteen "@"-separated
	 * fields: status, rate float, amount times dActulaEduFeeRate, amount times
	 * dActualAccountFeeRate, executed rate in percent, monthly payment, debt ratio in percent,
	 * amount floored to thousands, favour contract number, dActulaEduFeeRate in percent, executed
	 * rate in percent again, dActualAccountFeeRate in percent, penalty ratio in percent, then the
	 * scorecard score, float and level name.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//---------------------获得风险参数表需要的参数------------------------------

		String sCustomerType = (String)this.getAttribute("CustomerType");		        //客户类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");				        //申请流水号    
		String sSerialNo = (String)this.getAttribute("SerialNo");               	    //风险参数流水号
		String sPhaseNo = (String)this.getAttribute("PhaseNo");                   	    //申请阶段号
		String sInputUserID = (String)this.getAttribute("InputUserID");            	    //登记人
		// The same month count is used to reverse-compute the amount, as the LoanBalance term and
		// for the maturity check in CheckNdate.
		int iBudgetReturnTerm = DataConvert.toInt((String)this.getAttribute("BudgetReturnTerm"));              //测算期限
		double dAllFinanceSum = DataConvert.toDouble((String)this.getAttribute("AllFinanceSum"));           //所有金融机构的无担保授信额度
		double dPAFinanceSum = DataConvert.toDouble((String)this.getAttribute("PAFinanceSum"));            //集团的无担保授信额度
		double dFinancePay = DataConvert.toDouble((String)this.getAttribute("FinancePay"));               //已有财务月付款
		double dPersonalIncomeMonthly = DataConvert.toDouble((String)this.getAttribute("PersonalIncomeMonthly")); //个人月收入 
		
		String isFavour = (String)this.getAttribute("isFavour");
		// This request flag only chooses the base-rate query below; the applicant query later
		// overwrites it with the flag stored on the application whenever that query finds a row.
		String sIsCustomerFlag=(String)this.getAttribute("IsCustomerFlag");//是否纳入风险客户目录
		System.out.println("iBudgetReturnTerm==============="+iBudgetReturnTerm);
		
		//数据预处理
		if (sCustomerType == null) sCustomerType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sSerialNo == null) sSerialNo = "";
		if (sInputUserID == null) sInputUserID = "";
		if(sIsCustomerFlag==null) sIsCustomerFlag="";
		// With auto-commit off, every ANALYST_INFO update below is followed by its own commit, so
		// the stored values become visible step by step rather than all at the end.
		Sqlca.conn.setAutoCommit(false);
		
		System.out.println("-------------------------------测试输入的数据-----------------------------------------");
		System.out.println("客户类型 = "+sCustomerType);
		System.out.println("申请流水号 = "+sObjectNo);
		System.out.println("风险参数流水号 = "+sSerialNo);
		System.out.println("申请阶段号 = "+sPhaseNo);
		System.out.println("登记人 = "+sInputUserID);
		System.out.println("");System.out.println("");
		
		// Customer type "050" skips all pricing: its analyst record, matched by the risk-parameter
		// SerialNo rather than the application number, gets zero rate, payment, debt ratio and
		// amount.
		if( "050".equals(sCustomerType))
		{
			executeUpdate(Sqlca, "update ANALYST_INFO  set  BudgetReturnRate='0',MonthPay='0',DebtRate='0',CheckBusinessSum='0' where SerialNo = ?", sSerialNo);
			Sqlca.conn.commit();
			return "Success@";
		}
			
		System.out.println("-------------------------------风险参数表取值-----------------------------------------");
		System.out.println("测算本案月还款额的期限 = "+iBudgetReturnTerm);
		System.out.println("所有金融机构的无担保授信额度 = "+dAllFinanceSum);
		System.out.println("示例集团的无担保授信额度 = "+dPAFinanceSum);
		System.out.println("已有财务月付额 = "+dFinancePay);
		System.out.println("个人月收入 = "+dPersonalIncomeMonthly);
		System.out.println("");
		System.out.println("");

		// These defaults survive when the application row is missing: the amount stays 0 and the
		// scheme stays empty, so the scheme branch further down is skipped.
		double dBusinessSum = 0;//申请金额
		String sHouseLoan = "0";//是否符合优惠条件
		String sSerialNo1 = "";//符合优惠条件的合同流水号
		String sOperateOrgID = "";//经营机构
		String sLoanPreference = "";//信贷政策
		String sSchemeNo ="";//方案号
		String sCustomerID = "";//客户编号
		String sNrelativecontractno = "";//原合同号

		//获取申请金额
		String sqlBa="select CustomerID,BusinessSum,OperateOrgID,LoanPreference,SchemeNo,LoanTerm from business_apply where SerialNo = ?";
		PreparedStatement psBa = prepare(Sqlca, sqlBa, sObjectNo);
		ResultSet Basrs = psBa.executeQuery();
		int iLoanTerm = 0; //贷款期限
		// If several rows match, the last row's values remain. LoanPreference can come back null
		// from getString, which is why later tests check it for null.
		while(Basrs.next()){
			dBusinessSum = Basrs.getDouble("BusinessSum");//申请金额
			sCustomerID = Basrs.getString("CustomerID");//客户编号
			sOperateOrgID = Basrs.getString("OperateOrgID");	//经营机构编号
			sLoanPreference =  Basrs.getString("Loanpreference");//信贷政策
			sSchemeNo = DataConvert.toString(Basrs.getString("SchemeNo"));
			iLoanTerm = DataConvert.toInt(Basrs.getString("LoanTerm"));
		}
		Basrs.close();
		psBa.close();
		
		//获取执行年利率
		double dRateValue=0d;
		String sRetield_Sql="select executerate from customer_column_rate where iscustomer=? and customertype=?";
		if("1".equals(sIsCustomerFlag)){
			dRateValue=DataConvert.toDouble(queryString(Sqlca, sRetield_Sql, sIsCustomerFlag, sCustomerType));
		}else if("0".equals(sIsCustomerFlag)){
			dRateValue=DataConvert.toDouble(queryString(Sqlca, sRetield_Sql+" and schemeno=?", sIsCustomerFlag, sCustomerType, sSchemeNo));
		}
		System.out.println("执行年利率："+dRateValue); 
				
		//获取其他字段
		String sCustomerColumnType = "";   //专业客户类型
		String sApplySchemeNo = "";  //方案
		String sBusinessType = "";//业务品种
		String sEmployeeType = "";
		String sCertID = "";       		//证件号码
		String sCertType = "";    		 	//证件类型
		String sFullName = "";  		    //全称
		String sOrgId = "";
		String sMarriage ="";   //婚姻状况
		String sEduexperience ="";  //学历
		String sLocalhouseflag =""; //是否有自有房
		String sSex = "";//性别
		String sNewCustomerType = "";  //新客户类型
		// The join finds the applicant of this application. If no row matches, every field keeps
		// its empty default and sIsCustomerFlag keeps the request value.
		String sqlInd1 = " select ii.fullname,ii.newcustomertype,ii.EmployeeType,ii.certid,ii.certtype ,ii.customerid,ba.customername,ba.customercolumntype,ba.iscustomerflag,ii.marriage,ii.eduexperience,ii.localhouseflag,ii.sex,ba.schemeno,ba.businesstype,ba.schemeno,ba.NrelativeContractNo,"+
				"(select oi.relativeorgid from org_info oi where oi.orgid = ba.operateorgid) as orgid from ind_info ii ,business_apply ba where ba.serialno=? and ii.customerid=ba.customerid";
		PreparedStatement psInd1 = prepare(Sqlca, sqlInd1, sObjectNo);
		ResultSet rsInd1 = psInd1.executeQuery();
		if (rsInd1.next()){
			sCustomerColumnType= DataConvert.toString(rsInd1.getString("customercolumntype"));  	//客户扶植类型
			// From here on the risk-customer branches follow the stored flag, not the one passed
			// in.
			sIsCustomerFlag = DataConvert.toString(rsInd1.getString("iscustomerflag"));         	//是否纳入风险客户目录            是：1  否：0
			sApplySchemeNo = DataConvert.toString(rsInd1.getString("schemeno"));							//方案	
			sBusinessType = DataConvert.toString(rsInd1.getString("businesstype"));//业务品种
			sFullName = DataConvert.toString(rsInd1.getString("fullname"));	//申请人姓名	
			sNewCustomerType = DataConvert.toString(rsInd1.getString("newcustomertype"));	//申请人客户类型	
			sEmployeeType = DataConvert.toString(rsInd1.getString("EmployeeType"));	//申请人性质
			sCertID = DataConvert.toString(rsInd1.getString("certid"));	//证件号码
			sCertType = DataConvert.toString(rsInd1.getString("certtype"));	//证件类型	
			sNrelativecontractno = DataConvert.toString(rsInd1.getString("NrelativeContractNo"));	//原合同号 
			sOrgId = DataConvert.toString(rsInd1.getString("orgid"));
			sMarriage = DataConvert.toString(rsInd1.getString("marriage"));	//婚姻状况
			sEduexperience = DataConvert.toString(rsInd1.getString("eduexperience"));	//学历
			sLocalhouseflag = DataConvert.toString(rsInd1.getString("localhouseflag")); //是否有自有房
			sSex = DataConvert.toString(rsInd1.getString("sex"));//性别
		}
		// Closing the statement also closes its result set.
		rsInd1.getStatement().close();

		String sPFKScore = "";  //评分卡分数
		String sPFKFloat = "";  //评分卡执行年利率浮动幅度
		String sPFKLevelName = "";
		String sPFKLevel = "" ; //pfk评分级别
		String sPFKRate = "";
		String sPFKLevelNo="";

		//评分卡开关打开时按评分卡结果确定执行年利率
		if("1".equals(Sqlca.getString("select itemno from code_library where codeno='PFKFlag'")))
			{
				CalculateCustomerScore cs = new CalculateCustomerScore();
		        cs.setAttribute("sFULLNAME", sFullName);
		        cs.setAttribute("sCERTTYPE", sCertType);
		        cs.setAttribute("sCERTID", sCertID);
		        cs.setAttribute("sNEWCUSTOMERTYPE", sCustomerType);
		        cs.setAttribute("sSCHEMENO", sApplySchemeNo);
		        cs.setAttribute("sCUSTOMERCOLUMNTYPE", sCustomerColumnType);
		        cs.setAttribute("sChild", "");
		        cs.setAttribute("sEmployeeType", sEmployeeType);
		        cs.setAttribute("sOrgId", sOrgId);
		        cs.setAttribute("marriage", sMarriage);
		        cs.setAttribute("eduexperience", sEduexperience);
		        cs.setAttribute("localhouseflag", sLocalhouseflag);
		        cs.setAttribute("sex", sSex);
		        // The result must hold at least four "@"-separated parts: level, rate, float and
		        // score, each with "#" markers stripped. With fewer parts the indexing throws
		        // ArrayIndexOutOfBoundsException.
		        String rs = (String)cs.run(Sqlca);
		        String[] ts = rs.split("@");
		        sPFKLevel = DataConvert.toString(ts[0].replace("#",""));
		        sPFKRate = DataConvert.toString(ts[1].replace("#",""));
		        sPFKFloat = "".equals(DataConvert.toString(ts[2].replace("#","")))?"":DataConvert.toString(ts[2].replace("#",""));
		        sPFKScore = "".equals(DataConvert.toString(ts[3].replace("#","")))?"":DataConvert.toString(ts[3].replace("#",""));
		        
				 // This records the scorecard outcome for the application and returns a level
				 // number. Its PFKLEVEL item name becomes the last output field.
				 CalculateRateQueryRecord pfk = new CalculateRateQueryRecord();  //评分卡执行年利率
				 pfk.setAttribute("objectno", sObjectNo);
				 pfk.setAttribute("certid", sCertID);
				 pfk.setAttribute("pfklevel", sPFKLevel);
				 pfk.setAttribute("pfkscore", sPFKScore);
				 pfk.setAttribute("pfkrate", sPFKRate);
				 pfk.setAttribute("pfkfloat", sPFKFloat);
				 sPFKLevelNo = (String)pfk.run(Sqlca);
				 sPFKLevelName = DataConvert.toString(queryString(Sqlca, "select ITEMNAME from CODE_LIBRARY where codeno='PFKLEVEL' and ITEMNO=?", sPFKLevelNo));
				 
			     dRateValue = DataConvert.toDouble(sPFKRate.replace("#",""));
				 System.out.println("评分卡之后年执行利率："+dRateValue);
			}

		//=================================获取优惠和额度信息==================================
		if("1".equals(isFavour)){
			sSerialNo1 = CheckFavour(iBudgetReturnTerm, sObjectNo, sCustomerID, Sqlca);
		}
		
		if(sSerialNo1!=null&&!"".equals(sSerialNo1)){
			sHouseLoan = "1";//符合优惠条件
		}
		
		// queryRows lowercases the column labels, so each row map is read with keys such as
		// "area", "floatrate" and "moneymost".
		String sql = "select  np.area,nw.loanmultiple,nw.groupmultiple,nw.bankmultiple,np.moneyleast,np.moneymost,np.edufee,np.floatrate,np.accountfee,np.peccancyfee from newcustomer nw,newloanprice np where nw.serialno=np.customertypeserialno and  nw.customertype=? and np.ishouseloan=? ";
		System.out.println("新定价sql="+sql);
		ArrayList<Map<String, String>> params = queryRows(Sqlca, sql, sCustomerType, sHouseLoan);
		// These are the owning organizations at levels 0, 3 and 6, sorted by OrgLevel in
		// descending order, so a level-6 organization is tried before level 3 and level 0.
		String orgsSql = " select distinct ORG_BELONG.orgid,ORG_INFO.OrgLevel from ORG_BELONG,ORG_INFO where ORG_BELONG.OrgID = ORG_INFO.OrgID and ORG_BELONG.belongOrgID = ? and ORG_INFO.OrgLevel in('0','3','6') order by ORG_INFO.OrgLevel DESC "; 
		ArrayList<Map<String, String>> orgs = queryRows(Sqlca, orgsSql, sOperateOrgID);
		double dActualCheckSum=0.0; // 核定金额
		double dActualExecuteRate = 0.0; // 初始化 执行利率
		double dActualAccountFeeRate = 0.0; // 账户管理费比例 
		double dActulaEduFeeRate = 0.0; // 额度占用费比例 
		double dRateFloat = 0;//利率浮动幅度
		double dActualPeccancyfee = 0.0 ; //违约金比例
		double dEduFee = 0;//额度管理费
		double dAccountFee = 0;//账户管理费
		     
		ArrayList<Map<String, String>> PriceParams = new ArrayList<Map<String, String>>();
			 // This collects the pricing rows whose area equals the organization id and stops
			 // after the first organization that contributes any. For example, if a level-6
			 // organization matches two rows, rows for level-3 and level-0 organizations are never
			 // seen. If nothing matches, every amount and ratio stays 0.
			 for(int j=0;j<orgs.size();j++) //根据机构树，遍历账务机构适用的定价执行价
				{		 
					for(int n=0;n<params.size();n++)
					{  	
						if(orgs.get(j).get("orgid").equals(params.get(n).get("area"))){
							PriceParams.add(params.get(n));
						}
					}
				  if (PriceParams.size() > 0){
					  break;
				  }
				}
			 
			 // Every candidate row produces an amount. The row giving the strictly largest amount
			 // supplies the rate, fee ratios and penalty, so ties keep the earlier row.
			 for(int n=0;n<PriceParams.size();n++){
		 
					Map<String, String> rs = PriceParams.get(n);
					
					double dFloatRate = DataConvert.toDouble(rs.get("floatrate"));
					double dLoanMultiple = DataConvert.toDouble(rs.get("loanmultiple"));
					double dBankMultiple = DataConvert.toDouble(rs.get("bankmultiple"));
					double dGroupMultiple = DataConvert.toDouble(rs.get("groupmultiple"));
					double dPeccancyFee = DataConvert.toDouble(rs.get("peccancyfee"))/100;//违约金
					double dMoneyLeast1 = 0.0d;
					double dMoneyMost1 = 0.0d;
					// LoanPreference "2" lowers the row's float by 5 points. For example, float 20
					// becomes 15, so base rate 10 gives an executed rate of 0.115 instead of 0.12.
					if(sLoanPreference!=null && "2".equals(sLoanPreference ) ){
						dFloatRate -=5 ;
					}
					
					// The income-multiple limit is capped at the applied amount and then cut by
					// the larger excess of existing unsecured credit over its allowance. Example:
					// income 10000, multiples 8/10/5, applied 60000, AllFinanceSum 50000,
					// PAFinanceSum 5000. The limit 80000 is capped to 60000; the excesses are
					// 10000 and 15000, so the limit becomes 45000.
					double dDefaultLoan = dPersonalIncomeMonthly*dLoanMultiple; // 默认最高贷款金额
					System.out.println("默认核定贷款金额 = "+dDefaultLoan);
					double dDefaultBankSum = dPersonalIncomeMonthly*dBankMultiple; //默认所有金融机构的无担保授信额度
					System.out.println("默认所有金融机构的无担保授信额度 = "+dDefaultBankSum);
					double dDefaultGroupSum = dPersonalIncomeMonthly*dGroupMultiple; // 默认集团的无担保授信额度
					System.out.println("默认示例集团的无担保授信额度 = "+dDefaultGroupSum);
					
					if(dDefaultLoan>dBusinessSum)	dDefaultLoan = dBusinessSum;
					
					double dDiferent1 = dDefaultLoan+dAllFinanceSum-dDefaultBankSum;
					double dDiferent2 = dDefaultLoan+dPAFinanceSum-dDefaultGroupSum;
					if (dDiferent1 < dDiferent2){
						dDiferent1 = dDiferent2;
					}
					System.out.println("默认最大差距 = "+dDiferent1);
					if (dDiferent1>0){
						dDefaultLoan = dDefaultLoan-dDiferent1;
						
					}
					System.out.println(" 最终核定贷款金额 = "+dDefaultLoan);
					double dCheckBusinessSum = 0.0d; //初始化 贷款金额
					double dExecuteRate = (dRateValue*(1+dFloatRate/100))/100; // 执行年利率
					// The affordable instalment is 75% of income minus existing payments, floored
					// at 0. For example, 10000 of income with 1500 already paid leaves 6000.
					double dReturn_sum = dPersonalIncomeMonthly*0.75-dFinancePay; // 负债比75%月供额
					if (dReturn_sum < 0 ){
						dReturn_sum = 0;
					}
					System.out.println("负债比75%月供额：="+dReturn_sum);
					// The formula inverts an equal-instalment payment plus a monthly fee of f
					// times principal: L = R((1+i)^n-1)/(i(1+i)^n + f((1+i)^n-1)). Example: R
					// 6000, i 0.01, f 0.005, n 12 gives (1.01)^12≈1.1268, a numerator of about
					// 760.95, a denominator of about 0.011902, and so L≈63930.
					double dMonthRate = dExecuteRate/12; // 月利率
					double temp_dAccountFeeRate = DataConvert.toDouble(rs.get("accountfee"))/100;
					System.out.println("账户管理费率：="+temp_dAccountFeeRate);
					double temp_dEduFeeRate = DataConvert.toDouble(rs.get("edufee"))/100;  // 额度管理费
					// 按可承受月供反推贷款金额
					dCheckBusinessSum = (dReturn_sum*(Math.pow((1+dMonthRate),iBudgetReturnTerm)-1))/(dMonthRate*Math.pow((1+dMonthRate),iBudgetReturnTerm)-temp_dAccountFeeRate+temp_dAccountFeeRate*Math.pow((1+dMonthRate),iBudgetReturnTerm)); // 贷款金额
					System.out.println("反推核定金额："+dCheckBusinessSum);
					dMoneyLeast1 = DataConvert.toDouble(rs.get("moneyleast"));//最小值
					System.out.println("最低金额="+dMoneyLeast1);
					dMoneyMost1 = DataConvert.toDouble(rs.get("moneymost"));//最大值
					System.out.println("最高金额="+dMoneyMost1);
					// The amount is the smallest of the affordable amount, the limit and the
					// applied amount. For example, min(63930, 45000, 60000) is 45000.
					double temp_dCheckBusinessSum = Math.min(Math.min(dCheckBusinessSum, dDefaultLoan), dBusinessSum);  // 临时核定金额
					System.out.println("临时核定金额="+temp_dCheckBusinessSum);
					// A row is skipped when this amount is below its band minimum. Otherwise the
					// amount is capped one cent below the band maximum, so a maximum of 50000
					// gives 49999.99.
					if(temp_dCheckBusinessSum>=dMoneyLeast1)
					{	
						dCheckBusinessSum = Math.min(temp_dCheckBusinessSum, dMoneyMost1-0.01);
						// dActualCheckSum starts at 0, so only a positive amount can select a row.
						if(dActualCheckSum<dCheckBusinessSum)
						{
							dActualCheckSum = dCheckBusinessSum ;
							dActualExecuteRate = (dRateValue*(1+dFloatRate/100))/100;
							dActualAccountFeeRate = temp_dAccountFeeRate;
							System.out.println("最终账户管理费幅度="+dActualAccountFeeRate);
							dActulaEduFeeRate = temp_dEduFeeRate;
							dRateFloat = dFloatRate;
							dActualPeccancyfee =  dPeccancyFee; 
						}
					}
				}

				// 有方案号时按方案定价重新核定
				if(!"99".equals(sSchemeNo) && !"".equals(sSchemeNo) ){
						String[] sPriceSplit = null;
					    
						//按方案获取额度定价
						CarSchemeNoRatio car = new CarSchemeNoRatio();
						car.setAttribute("EmployeeType", sCustomerType);
						System.out.println("项目型的贷款核定金额：------------"+dBusinessSum);
						car.setAttribute("BusinessSum", DataConvert.toString(dBusinessSum));
						car.setAttribute("SerialNo", sObjectNo);
						car.setAttribute("SchemeNo", sApplySchemeNo);
						car.setAttribute("BusinessType", sBusinessType);
						// At least ten parts are needed. Index 1 is the edu fee, 2 the rate float,
						// 3 the account fee, 4 and 5 the account and edu ratios in percent, 6 the
						// penalty in percent, and 8 and 9 the band minimum and maximum.
						sPriceSplit = ((String)car.run(Sqlca)).split("@");
						dEduFee = DataConvert.toDouble(sPriceSplit[1]);
						dRateFloat = DataConvert.toDouble(sPriceSplit[2]);
						dAccountFee = DataConvert.toDouble(sPriceSplit[3]);
						dActualExecuteRate = (dRateValue*(1+dRateFloat/100))/100;
						System.out.println("dRateValue-----************************************------"+dRateValue);
						System.out.println("dActualRateFloat----******************************-------"+dRateFloat);
						System.out.println("dActualExecuteRate----******************************-------"+dActualExecuteRate);
						dActualAccountFeeRate = DataConvert.toDouble(sPriceSplit[4])/100;
						dActulaEduFeeRate = DataConvert.toDouble(sPriceSplit[5])/100;
						dActualPeccancyfee = DataConvert.toDouble(sPriceSplit[6])/100;
						double dMoneyLeast = DataConvert.toDouble(sPriceSplit[8]);
						double dMoneyMost = DataConvert.toDouble(sPriceSplit[9]);
						System.out.println("dMoneyLeast==="+dMoneyLeast);
						System.out.println("dMoneyMost==="+dMoneyMost);
						// customerbusinesssum is reset to 0 and committed first. The
						// customer-column updates below fill it only when it is 0 or null, so they
						// write a fresh value for this application.
						executeUpdate(Sqlca, " update analyst_info ai set ai.customerbusinesssum='0.0' where objectno=?", sObjectNo);
						Sqlca.conn.commit();
						// The result replaces the amount from area pricing, using the scheme's
						// multiples when IsSuit is "1".
						dActualCheckSum = CheckActualCheckSum(dPersonalIncomeMonthly,dBusinessSum,dAllFinanceSum,dPAFinanceSum,dFinancePay,iBudgetReturnTerm,sSchemeNo,dActualExecuteRate,dActualAccountFeeRate,dMoneyLeast,dMoneyMost,sCustomerType,Sqlca);
						System.out.println("项目型新一贷的最终核定金额：dActualCheckSum------------------"+dActualCheckSum);
						// When the checked amount is below the applied one, the scheme pricing is
						// fetched again for the checked amount. Its float, fees, ratios and
						// penalty then replace those from the first call.
						if(dActualCheckSum < dBusinessSum){
							// 核定金额低于申请金额时按核定金额重新取定价
							CarSchemeNoRatio car2 = new CarSchemeNoRatio();
							car2.setAttribute("EmployeeType", sCustomerType);
							System.out.println("项目型的贷款核定金额：------------"+dActualCheckSum);
							car2.setAttribute("BusinessSum", DataConvert.toString(dActualCheckSum));
							car2.setAttribute("SerialNo", sObjectNo);
							car2.setAttribute("SchemeNo", sApplySchemeNo);
							car2.setAttribute("BusinessType", sBusinessType);
							String[] sGetRateReturnSplit = ((String)car2.run(Sqlca)).split("@");
							dEduFee = DataConvert.toDouble(sGetRateReturnSplit[1]);
							dRateFloat = DataConvert.toDouble(sGetRateReturnSplit[2]);
							dAccountFee = DataConvert.toDouble(sGetRateReturnSplit[3]);
							dActualExecuteRate = (dRateValue*(1+dRateFloat/100))/100;
							dActualAccountFeeRate = DataConvert.toDouble(sGetRateReturnSplit[4])/100;
							dActulaEduFeeRate = DataConvert.toDouble(sGetRateReturnSplit[5])/100;
							dActualPeccancyfee = DataConvert.toDouble(sGetRateReturnSplit[6])/100;
							double dMoneyLeast2 = DataConvert.toDouble(sGetRateReturnSplit[8]);
							double dMoneyMost2 = DataConvert.toDouble(sGetRateReturnSplit[9]);
							System.out.println("dMoneyLeast==="+dMoneyLeast2);
							System.out.println("dMoneyMost==="+dMoneyMost2);
						}
				}
				System.out.println("eduFee--额度管理费==="+dEduFee);
				System.out.println("dActualRateFloat--利率浮动幅度==="+dRateFloat);
				System.out.println("accountFee--帐户管理费==="+dAccountFee);
				System.out.println("dActualExecuteRate--执行年利率==="+dActualExecuteRate);
				System.out.println("dActualAccountFeeRate--帐户管理费比例==="+dActualAccountFeeRate);
				System.out.println("dActulaEduFeeRate--额度占用费比例==="+dActulaEduFeeRate);
				System.out.println("dActualPeccancyfee--违约金比例==="+dActualPeccancyfee);
				 // For a stored flag of "1", a customer_price row overrides the float and the
				 // three ratios. The fee amounts written to analyst_info are based on the applied
				 // amount, not the checked one.
				 if("1".equals(sIsCustomerFlag)) //如果是风险客户
					{ 
					//根据客户扶植类型获取定价（额度管理费、利率浮动幅度、账户管理费、违约金）
						String sSql1=" select CustomerType,EdumRatio,ExecuteRate,AccountFee,AheadSum from  customer_price cp where cp.customertype=? and cp.newcustomertype=?";
						// This counts the original contract's loans that are still in status 0, 1,
						// 4 or 5. For column type "10", a count above 0 selects busstatus '10' and
						// zero selects '20'.
						int sSqlCount=DataConvert.toInt(queryString(Sqlca, " select count(*)  From  loan_balance lb where lb.contractserialno=? and lb.loanstatus in('0','1','4','5')", sNrelativecontractno));
						//原合同存在在贷记录时取busstatus='10'，否则取'20'
						if("10".equals(sCustomerColumnType)){
							if(sSqlCount>0)
								sSql1 = sSql1 + " and busstatus='10' ";
							else
								sSql1 = sSql1 + " and busstatus='20' ";
						}
						// The column type binds to cp.customertype and the request customer type
						// to cp.newcustomertype, in that order. Only the first row is used; with
						// no row the earlier pricing stays.
						PreparedStatement psAccountFee = prepare(Sqlca, sSql1, sCustomerColumnType, sCustomerType);
						ResultSet AccountFee_rs = psAccountFee.executeQuery();
							if(AccountFee_rs.next())
							{
								// Example: applied 60000 with EdumRatio 1 and AccountFee 0.5 gives
								// ratios of 0.01 and 0.005, which store EduFee 600 and AccountFee
								// 300.
								dActulaEduFeeRate=DataConvert.toDouble(AccountFee_rs.getString("EdumRatio"))/100;  //额度占用费比例
								dRateFloat=DataConvert.toDouble(AccountFee_rs.getString("ExecuteRate")); //利率浮动幅度
								dActualAccountFeeRate=DataConvert.toDouble(AccountFee_rs.getString("AccountFee"))/ 100; //帐户管理费比例
								dActualPeccancyfee=DataConvert.toDouble(AccountFee_rs.getString("AheadSum"))/100;//违约金比例
							
								//额度管理费
								double dEduFeeSum=dBusinessSum*dActulaEduFeeRate;
								//账户管理费
								double dAccountFeeSum=dBusinessSum*dActualAccountFeeRate;
								//计算执行年利率 （）*（1+（利率浮动幅度/100））
									
									double dRateValue2=dRateValue*(1+dRateFloat/100); //利率浮动幅度
									dActualExecuteRate = dRateValue2/100;

								// A penalty fraction below 1 is stored as a percent. For example,
								// AheadSum 3 gives 0.03, which is stored as 3.
								double dAheadRatio = dActualPeccancyfee;
								if (dAheadRatio < 1){
									dAheadRatio = dAheadRatio*100;
								}
								executeUpdate(Sqlca, " update analyst_info ai set ratefloat=?,AccountFee=?,EduFee=?,EdumRatio=?,accountratio=?,aheadratio=? where objecttype= 'CBCreditApply' and objectno=? ",
										String.valueOf(dRateFloat), String.valueOf(dAccountFeeSum), String.valueOf(dEduFeeSum), String.valueOf(dActulaEduFeeRate),
										String.valueOf(dActualAccountFeeRate), String.valueOf(dAheadRatio), sObjectNo);
								Sqlca.conn.commit();
							
							}
						AccountFee_rs.close();
						psAccountFee.close();
					}
				
				//风险客户按客户扶植类型确定核定金额
		  		if ("1".equals(sIsCustomerFlag)){
		  			// The column type's itemdescribe picks the scope. With "1" the amount is the
		  			// minimum positive checked customer_column amount under the original contract,
		  			// with "0" it is the minimum under the applicant's certificate, and with
		  			// anything else it is the applied amount.
		  			String columntypeDesc = queryString(Sqlca, " select cl.itemdescribe From code_library cl where  codeno='CustomerColumnType' and  itemno=?", sCustomerColumnType);
		  			columntypeDesc = DataConvert.toString(columntypeDesc);
		  			String sSqlCC = " select  min(businesssum) From customer_column cc where  cc.customertype=? and cc.businesssum >0 and cc.checkflag='1'";
		  			if("1".equals(columntypeDesc)){
		  				//核定金额=Min（申请金额，原合同下有效客户扶植额度的最小值），取整到千
		  				sSqlCC = sSqlCC + " and contractserialno=?";
		  				double dMoneyCC = DataConvert.toDouble(queryString(Sqlca, sSqlCC, sCustomerColumnType, sNrelativecontractno));
		  				double dMoneyCheckBC1 = Math.min(dBusinessSum, dMoneyCC);
		  				// The amount is floored to thousands, e.g. min(60000, 57800) = 57800 gives
		  				// 57000; this replaces every amount computed earlier.
		  				double dMoneyCheckFinal1 = dMoneyCheckBC1 - dMoneyCheckBC1 % 1000;
		  				// customerbusinesssum is filled only while it is 0 or null, so a value
		  				// written earlier is kept, while CheckBusinessSum is always overwritten.
		  				executeUpdate(Sqlca, " update analyst_info ai set ai.customerbusinesssum=(case when customerbusinesssum=0 or customerbusinesssum is null then "
		  						+ dMoneyCheckFinal1
		  						+ " else customerbusinesssum end),ai.CheckBusinessSum=? where objectno=?", String.valueOf(dMoneyCheckFinal1), sObjectNo);
		  				Sqlca.conn.commit();
		  				dActualCheckSum = dMoneyCheckFinal1;
		  			} else if("0".equals(columntypeDesc)){
		  				//核定金额=Min（申请金额，该证件下有效客户扶植额度的最小值），取整到千
		  				sSqlCC = sSqlCC + " and cc.certid=? and cc.certtype=?";
		  				double dMoneyCC = DataConvert.toDouble(queryString(Sqlca, sSqlCC, sCustomerColumnType, sCertID, sCertType));
		  				double dMoneyCheckBC1 = Math.min(dBusinessSum, dMoneyCC);
		  				double dMoneyCheckFinal1 = dMoneyCheckBC1 - dMoneyCheckBC1 % 1000;
		  				executeUpdate(Sqlca, " update analyst_info ai set ai.customerbusinesssum=(case when customerbusinesssum=0 or customerbusinesssum is null then "
		  				+ dMoneyCheckFinal1
		  				+ " else customerbusinesssum end),ai.CheckBusinessSum=? where objectno=?", String.valueOf(dMoneyCheckFinal1), sObjectNo);
		  				Sqlca.conn.commit();
		  				dActualCheckSum = dMoneyCheckFinal1;
		  			} else {
		  				executeUpdate(Sqlca, "update analyst_info ai set"
								+" ai.customerbusinesssum=(case when customerbusinesssum=0 or customerbusinesssum is null then "
								+dBusinessSum+" else customerbusinesssum end)"
								+",ai.CheckBusinessSum=? where objectno=?", String.valueOf(dBusinessSum), sObjectNo);
						Sqlca.conn.commit();
						dActualCheckSum = dBusinessSum;
		  			}
				}

		//客户扶植类型为120时核定金额取申请金额
		if ("120".equals(sCustomerColumnType))
		{		
			executeUpdate(Sqlca, " update analyst_info ai set ai.customerbusinesssum=? where objectno=?", String.valueOf(dBusinessSum), sObjectNo);
			Sqlca.conn.commit();
			dActualCheckSum = dBusinessSum;
		}
		System.out.println("核定贷款金额="+dActualCheckSum);

		//=====================月供过程=====================
		
		LoanBalance bRate = new LoanBalance();
		bRate.setReturnType("1");
		bRate.setReturnPeriod("1");//还款周期
		// The principal is floored to thousands, e.g. 45678 becomes 45000. For scheme "410" the
		// next step floors to hundreds instead, giving 45600.
		bRate.setNormalBalance(dActualCheckSum-dActualCheckSum%1000);//金额
		System.out.println("loanBalance---------------------"+bRate.getNormalBalance());
		//方案号为"410"特殊处理
		if("410".equals(sSchemeNo))
		{
			bRate.setNormalBalance(dActualCheckSum-dActualCheckSum%100);//金额
			System.out.println("*************410************"+bRate.getNormalBalance());
		}
		bRate.setRateCode("01");//利率码
		// LoanBalance takes the rate in percent, so 0.115 is passed as 11.5.
		bRate.setExecuteRate(100*dActualExecuteRate);//执行利率
		bRate.setBaseDays(360);//基准天数
		// Only the relative span matters here: the maturity date is set iBudgetReturnTerm months
		// after this fixed put-out date.
		bRate.setPutOutDate("2009/01/01");//发放日
		bRate.setLoanTerm(iBudgetReturnTerm);//贷款期限
		bRate.setMaturityDate(DateTools.getMaturityDate(bRate.getPutOutDate(), "M", bRate.getLoanTerm()));
		bRate.setRateMode("02");//利率生效方式
		bRate.setRateCode("01");
		bRate.init(bRate);//初始化Loan对象
		// The instalment is read only after init has run on the populated object.
		System.out.println ("******************"+bRate.getMonthPay());
		
		//==============月供过程结束===============
		
		double dCheckSumEduFee = (dActualCheckSum-dActualCheckSum%1000)*dActualAccountFeeRate;
		//方案号为"410"特殊处理
		if("410".equals(sSchemeNo))
		{
			dCheckSumEduFee = (dActualCheckSum-dActualCheckSum%100)*dActualAccountFeeRate;
		}
		double dCheckSumMonthPay;
		// This value is the floored amount times dActulaEduFeeRate. Only when LoanPreference is
		// "1" and the customer type is "060" is the former contract's outstanding balance and
		// interest subtracted first, with a negative result set to 0. Example: (45000 − 20000) ×
		// 0.01 = 250.
		if(sLoanPreference == null || !"1".equals(sLoanPreference) || !"060".equals(sCustomerType))
			dCheckSumMonthPay = (dActualCheckSum-dActualCheckSum%1000)*dActulaEduFeeRate;			
		else
		{
			//扣除原合同未结清金额后计算
			dCheckSumMonthPay = (dActualCheckSum-dActualCheckSum%1000 -DataConvert.toDouble(queryString(Sqlca, "select sum(NORMALBALANCE)+ sum(OVERDUEBALANCE)+ sum(PAYINTE)+ sum(PAYINNERINTE)+ sum(PAYOUTINTE)+ sum(PAYINNERINTEFINE)+ sum(PAYOUTINTEFINE ) as businessSum "+
										"from loan_balance lb where lb.contractserialno=(select formerserialno from business_apply where serialno=? )", sObjectNo)))*dActulaEduFeeRate;
			if(dCheckSumMonthPay <0 )
			{
				dCheckSumMonthPay = 0;
			}
		}
			System.out.println ("月供="+bRate.getMonthPay());
			double dMonthPay = bRate.getMonthPay()+dCheckSumEduFee;//月供
			System.out.println("本月还款额 = "+dMonthPay+"ddfdfdf="+dCheckSumEduFee);				

			// The debt ratio is the payments over income. For example, (4100 + 1500) / 10000 =
			// 0.56, reported as 56.
			double dDebtRate = (dMonthPay+dFinancePay)/dPersonalIncomeMonthly; //总负债比
			System.out.println("总负债比 = "+dDebtRate);				

			
			// The clamp comes after the debt ratio is taken, so the ratio uses the payment before
			// clamping.
			if (dMonthPay<=0)	dMonthPay=0;
	  			// A penalty fraction below 1 becomes a percent, e.g. 0.02 becomes 2; values of 1
	  			// or more are left as they are.
	  			if (dActualPeccancyfee < 1){
					dActualPeccancyfee =dActualPeccancyfee*100;
				}
				System.out.println("主动授信违约金比例=========="+dActualPeccancyfee);
			// The executed rate is turned into a percent rounded to four places, e.g. 0.115
			// becomes 11.5. It fills two output fields.
			double dReturnSumEduFee = NumberTools.round(dActualExecuteRate*100, 4);	
			return "Success@"+NumberTools.round(dRateFloat,2)+ "@"+NumberTools.round(dCheckSumMonthPay,2)+ "@"+NumberTools.round(dCheckSumEduFee,2)+"@"
					+dReturnSumEduFee+"@"+NumberTools.round(dMonthPay,2)+"@"+NumberTools.round(dDebtRate*100,2)+"@"+NumberTools.round(dActualCheckSum-dActualCheckSum%1000,2)+"@"
					+sSerialNo1+"@"+dActulaEduFeeRate*100+"@"+dReturnSumEduFee+"@"+dActualAccountFeeRate*100+"@"+dActualPeccancyfee+"@"+sPFKScore+"@"+sPFKFloat+"@"+sPFKLevelName;
	}
	
	/**
	 * Each argument is bound as a string to placeholders 1..n in order, so the count and order
	 * must match the SQL. The caller closes the statement.
	 */
	private static PreparedStatement prepare(Transaction Sqlca, String sql, String... args) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setString(i + 1, args[i]);
		}
		return ps;
	}

	/**
	 * Returns the first column of the first row, or null when there is no row. The finally block
	 * closes the statement, and with it the result set, even on error.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... args) throws Exception {
		PreparedStatement ps = prepare(Sqlca, sql, args);
		try {
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	/**
	 * The statement is closed whether or not the update throws.
	 */
	private static void executeUpdate(Transaction Sqlca, String sql, String... args) throws Exception {
		PreparedStatement ps = prepare(Sqlca, sql, args);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Each row becomes a map from lowercased column label to string value. A query with no rows
	 * yields an empty list.
	 */
	private static ArrayList<Map<String, String>> queryRows(Transaction Sqlca, String sql, String... args) throws Exception {
		PreparedStatement ps = prepare(Sqlca, sql, args);
		try {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			ps.close();
		}
	}

	//查找符合优惠条件的合同，没有则返回空串
	public String CheckFavour(int iBudgetReturnTerm,String BApplySerialNo,String CustomerID,Transaction Sqlca)throws Exception{
		int iCount = DataConvert.toInt(queryString(Sqlca, "select count(*) as iCount from loan_balance lb where lb.customerid=?"
				+" and (lb.overduebalance+lb.payinnerinte+lb.payoutinte+lb.payinnerintefine+lb.payoutintefine )>0 and lb.loanstatus in('0','1','4','5') and lb.businesstype like '1110%'", CustomerID));
		if(iCount>0) return "";//有逾期则不符合
		ArrayList<Map<String, String>> params = queryRows(Sqlca, "select bc.serialno from business_contract bc where bc.customerid=?"
				+" and exists(select 1 from loan_balance lb, loanback_status ls where lb.contractserialno = bc.serialno and ls.putoutno = lb.putoutno and lb.businesstype like '1110%' and lb.loanstatus = '0'"
				+" and ls.Paydate <= ? and ls.actualoverduecorp + ls.actualinte + "
				+"ls.actualinnerinte +ls.actualoutinte + ls.actualinnerintefine +ls.actualoutintefine > 0)", CustomerID, String.valueOf(SystemConfig.getBusinessDate()));
		for(int i=0;i< params.size();i++)
		{
			Map<String, String> rs = params.get(i);
			String sSerialNo_cb = rs.get("serialno");
			if(CheckNdate(sSerialNo_cb,iBudgetReturnTerm, Sqlca)&&ownerCheck(sSerialNo_cb, Sqlca)&& CheckHouseLoan(CustomerID, sSerialNo_cb, Sqlca)&& CheckHouseLoan1(BApplySerialNo, CustomerID, Sqlca))
			{	
				return sSerialNo_cb;
			}
		}
		return "";
	}
	
	/**
	 * 合同到期日不早于按测算期限推算的到期日判断
	 * @param SerialNo 合同流水号
	 * @param iBudgetReturnTerm 测算期限（月）
	 * @return
	 * @throws Exception
	 */
	public boolean CheckNdate(String SerialNo,int iBudgetReturnTerm,Transaction Sqlca) throws Exception{
		String MaturityDate = queryString(Sqlca, "select maturitydate from business_contract where serialno=?", SerialNo);
		String bdate = DateTools.getMaturityDate(SystemConfig.getBusinessDate(Sqlca.conn), "M",iBudgetReturnTerm);
		// Dates are compared as strings, which orders them correctly only when both use the same
		// fixed-width format. A null or empty maturity date counts as passing.
		if(MaturityDate!=null&&!"".equals(MaturityDate)){
			if(MaturityDate.compareTo(bdate)<0) return false;
		}
		return true;
	}
	
	/**
	 * 抵/质押物所有人是否为借款人本人判断
	 * @param SerialNo 合同流水号
	 * @return
	 * @throws Exception
	 */
	public boolean ownerCheck(String SerialNo,Transaction Sqlca)throws Exception{
		String certtype = "";
		String certid = "";
		String ownername = "";
		PreparedStatement ps = prepare(Sqlca, "select ii.certtype,ii.certid,ii.fullname from ind_info ii,business_contract bc where bc.customerid=ii.customerid "
				+ " and bc.serialno=?", SerialNo);
		ResultSet rs = ps.executeQuery();
		// If the contract matches several rows, the last borrower's certificate and name are used.
		// With none, empty strings are bound.
		while(rs.next()){
			certtype = rs.getString("certtype");
			certid = rs.getString("certid");
			ownername = rs.getString("fullname");
		}
		rs.close();
		ps.close();
		// count(*) always returns one row, so parseInt receives a number. The check passes only if
		// a guaranty on the contract has an owner whose certificate type, number and name all
		// equal the borrower's.
		int iCount = Integer.parseInt(queryString(Sqlca, "select count(*) as icount from " + 
				" guaranty_relative gr, guaranty_owner gw  where  gr.objecttype = 'CBContractApply' and "+
				" gr.objectno = ?" +
				" and gw.certtype = ?" +
				" and gw.certid = ?" +
				" and gw.ownername = ?" +
				" and gw.guarantyid = gr.guarantyid ", SerialNo, certtype, certid, ownername));
		if(iCount<=0) return false;
		return true;
	}
	
	/**
	 * 判断当前客户是否有未结清的1140100业务合同
	 * @param CustomerID
	 * @param SerialNo
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public boolean CheckHouseLoan(String CustomerID, String SerialNo, Transaction Sqlca)
			throws Exception {
		// Fails when the customer has any unfinished 1140100 contract that has an original
		// contract number. The result does not depend on the SerialNo argument.
		int iCount = DataConvert.toInt(queryString(Sqlca,
				"select Count(*) as iCount from business_contract bc where bc.customerid=?"
				+" and bc.nrelativecontractno is not null and bc.finishdate is null and bc.businesstype='1140100'", CustomerID));
			if (iCount> 0) {
				return false;
			}
				
		return true;
	}
	/**
	 * 判断流程中是否存在该客户其他1140100业务申请
	 * @param BApplySerialNo
	 * @param CustomerID
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public boolean CheckHouseLoan1(String BApplySerialNo, String CustomerID,
			 Transaction Sqlca) throws Exception {
		// Fails when another in-flow 1140100 application of the customer with an original contract
		// number exists. The current application and phases 2000 and 1000 are excluded.
		int iCount = DataConvert.toInt(queryString(Sqlca,
				"select count(*) from flow_object fo, business_apply ba where fo.objecttype = 'CBCreditApply' and fo.objectno = ba.serialno and ba.nrelativecontractno is not null "
						+ "and fo.phaseno not in ('2000', '1000')"
						+"and ba.customerid = ?"
					+" and ba.serialno <> ?"
					+ " and ba.businesstype = '1140100'", CustomerID, BApplySerialNo));			
		if (iCount > 0) {			
			return false;
		}					
		return true;
	}
	
	/**
	* 项目型一贷核定金额检查
	* 根据调整后的核定空间进行核定
	* 如果超出核定空间，则给出最大可核定额度
	*/
	public double CheckActualCheckSum(double dPersonalIncomeMonthly,double dBusinessSum,double dAllFinanceSum,double dPAFinanceSum,double dFinancePay,double iBudgetReturnTerm,
										String sSchemeNo,double dActualExecuteRate,double dActualAccountFeeRate,double dMoneyLeast,double dMoneyMost,
		 							    String sCustomerType,Transaction Sqlca)throws Exception{
		// Multiples and IsSuit come from the first newcustomerbus row for the scheme and customer
		// type. Without a row, IsSuit is empty and the applied amount is returned.
		double dActualCheckSum=0d;
		double dLoanMultiple = 0d;
		double dBankMultiple = 0d;
		double dGroupMultiple = 0d;
		String sIsSuit = "";
		// IsSuit=1 时按核定空间重新核定，否则取申请金额
		PreparedStatement ps1 = prepare(Sqlca, "  select  LoanMultiple, GroupMultiple, BankMultiple, IsSuit from newcustomerbus nct where nct.schemeno=? and CustomerType=? ", sSchemeNo, sCustomerType);
		ResultSet asResultSet1 = ps1.executeQuery();
		if(asResultSet1.next()){
			dLoanMultiple = DataConvert.toDouble(asResultSet1.getString("LoanMultiple")); //贷款倍数
			dBankMultiple = DataConvert.toDouble(asResultSet1.getString("BankMultiple")); //所有金融机构授信倍数
			dGroupMultiple = DataConvert.toDouble(asResultSet1.getString("GroupMultiple")); //集团授信倍数
			sIsSuit = DataConvert.toString(asResultSet1.getString("IsSuit")); 
		}
		asResultSet1.close();
		ps1.close();
		// Applies the same limit and affordability steps as the area pricing in run. It differs in
		// two ways: an amount below dMoneyLeast is kept rather than discarded, and the cap is
		// dMoneyMost itself.
		if("1".equals(sIsSuit))
		{		
			double dDefaultLoan = dPersonalIncomeMonthly*dLoanMultiple; // 默认最高贷款金额
			System.out.println("dPersonalIncomeMonthly===="+dPersonalIncomeMonthly);
			System.out.println("dCheckBusinessRate==="+dLoanMultiple);
			System.out.println("默认核定贷款金额 = "+dDefaultLoan);
			double dDefaultBankSum = dPersonalIncomeMonthly*dBankMultiple; //默认所有金融机构的无担保授信额度
			System.out.println("默认所有金融机构的无担保授信额度 = "+dDefaultBankSum);
			double dDefaultGroupSum = dPersonalIncomeMonthly*dGroupMultiple; // 默认集团的无担保授信额度
			System.out.println("默认示例集团的无担保授信额度 = "+dDefaultGroupSum);
			
			if(dDefaultLoan>dBusinessSum)	dDefaultLoan = dBusinessSum;
			
			double dDiferent1 = dDefaultLoan+dAllFinanceSum-dDefaultBankSum;
			double dDiferent2 = dDefaultLoan+dPAFinanceSum-dDefaultGroupSum;
			if (dDiferent1 < dDiferent2){
				dDiferent1 = dDiferent2;
			}
			System.out.println("默认最大差距 = "+dDiferent1);
			if (dDiferent1>0){
				dDefaultLoan = dDefaultLoan-dDiferent1;
				
			}
			System.out.println(" 最终核定贷款金额 = "+dDefaultLoan);
			double dCheckBusinessSum = 0.0d; //初始化 贷款金额
			double dReturn_sum = dPersonalIncomeMonthly*0.75-dFinancePay; // 负债比75%月供额
			if (dReturn_sum < 0 ){
				dReturn_sum = 0;
			}
			System.out.println("负债比75%月供额：="+dReturn_sum);
			double dMonthRate = dActualExecuteRate/12; // 月利率
			// 按可承受月供反推贷款金额
			dCheckBusinessSum = (dReturn_sum*(Math.pow((1+dMonthRate),iBudgetReturnTerm)-1))/(dMonthRate*Math.pow((1+dMonthRate),iBudgetReturnTerm)-dActualAccountFeeRate+dActualAccountFeeRate*Math.pow((1+dMonthRate),iBudgetReturnTerm)); // 贷款金额
			System.out.println("反推核定金额："+dCheckBusinessSum);
			double temp_dCheckBusinessSum = Math.min(Math.min(dCheckBusinessSum,dDefaultLoan), dBusinessSum);  // 临时核定金额
			System.out.println("最低金额="+dMoneyLeast);
			System.out.println("最高金额="+dMoneyMost);
			System.out.println("临时核定金额="+temp_dCheckBusinessSum);
			dActualCheckSum = temp_dCheckBusinessSum;
			if(temp_dCheckBusinessSum>=dMoneyLeast)
			{	
				dCheckBusinessSum = Math.min(temp_dCheckBusinessSum, dMoneyMost);
				dActualCheckSum = dCheckBusinessSum ;
			}		
		}
		else{
			dActualCheckSum = dBusinessSum;
		}
		
		// The amount can go negative when the credit excess exceeds the limit. For example, a
		// limit of 20000 cut by 30000 gives −10000, which is returned as 0.
		if(dActualCheckSum < 0 )
		{
			dActualCheckSum = 0;
		}
		
		return dActualCheckSum;
	}
	
}
