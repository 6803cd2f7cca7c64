/*
 * Turns a credit application into a contract row. run loads the Business_Apply record and its
 * CBCreditApply analysis, then derives the execute rate, amount and maturity date. It closes the
 * open flow tasks and inserts a Business_Contract row from the BA_BC column mapping, with
 * placeholder constants substituted. Validation failures throw before any write, and both writes
 * are committed together at the end. When no application row exists nothing is written and "1" is
 * still returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.Date;

/**
 * 信用即贷：关闭申请流程任务，并将申请数据按映射拷贝到合同
 */
public class DataCopyApplytoAutoByNewforQYR extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("ObjectNo");
		String sUserID = (String) this.getAttribute("UserID");
		
		String sCustomerName = "";
		String sCustomerID = "";
		String sMaturityDate = "";
		String sLoanTerm = "0";
		String sDeductDate = "";	
		String sOrgID = "";
		String sSql = "";
		String sManagerName = "";
		String sManagerTel = "";
		String sOccurType = "";
		String sActualBusinessRate = "0";
		
		double dBusinessSum = 0.0;
		double dTransSum = 0.0;
		double dBailSum = 0;
		double dTCTurnSum = 0.0;	//一次性转帐金额
		String sTCSerialNo = "";
		
		//查询当前扣款日
		String sCurDeductDate=Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		
		String sCurrency = "";
		
		//取出业务信息
		ASResultSet rs = Sqlca.getASResultSet("select ba.*,getitemname('ApplyPurpose',ba.Purpose) as Purpose from Business_Apply ba where ba.SerialNo = '"+ escapeSqlLiteral(sSerialNo)+"'" );
		if(rs.next()){
			sCustomerID = rs.getString("CustomerID");
			sCustomerName = rs.getString("CustomerName");
			
			String RateMode = rs.getString("RateMode");
            String RateFloatType = rs.getString("RateFloatType");
            int iTerm = rs.getInt("LoanTerm");
			
			sOrgID = rs.getString("OperateOrgID");
            double dEduMFee = rs.getDouble("EduMfee");
			String BAPurpose = DataConvert.toString(rs.getString("Purpose"));
			
    		// These checks run before auto-commit is turned off, so a missing rate mode or float
    		// type aborts with nothing changed.
    		if(RateMode == null) throw new Exception("利率执行方式为空");
            if(RateFloatType == null) throw new Exception("利率浮动方式为空");	
			
            Sqlca.conn.setAutoCommit(false);			

			// sCurrentDate holds the base rate looked up with the application's LoanTerm, whereas
			// the execute rate below uses the analysis term CHECK_LOAN_TERM.
			String sCurrentDate = InterestRateConfig.getBaseRateVaue("010",iTerm)+"";		//合同基准利率
			
			ScriptObject sbBA = InitMemoryUnit.creditASValuePool(Sqlca,"Select * from Business_Apply where SerialNo = '"+escapeSqlLiteral(sSerialNo)+"'",false);	
			ScriptObject sbAI = InitMemoryUnit.creditASValuePool(Sqlca,"Select * from Analyst_Info where ObjectNo = '"+escapeSqlLiteral(sSerialNo)+
						"' and ObjectType = 'CBCreditApply'",false);	//通关分析

	        double dOrgiRate = InterestRateConfig.getBaseRateVaue("010",DataConvert.toInt((String)sbAI.getAttribute("CHECK_LOAN_TERM")));
	        // Example: a final daily rate of 5 per ten thousand gives 5/10000*360*100 = 18.0
	        // percent a year.
	        double dRetio = DataConvert.toDouble((String)sbAI.getAttribute("SOLID_DAY_RATE_FINAL"))/10000.0*360.0*100;//日利率（万分比）折算成年利率（%）
	        double dSum = DataConvert.toDouble((String)sbAI.getAttribute("CHECKBUSINESSSUM"));

            // Rate mode, float type and float come from the application; the base rate and
            // converted fixed rate come from the analysis. The result is passed to
            // NumberTools.round with 7 and kept as a string for the placeholders.
            String sExecuteRate = DataConvert.toString(Double.valueOf(NumberTools.round(CalInterest.getExecuteRate(DataConvert.toString((String)sbBA.getAttribute("RATEMODE")),DataConvert.toString((String)sbBA.getAttribute("RATEFLOATTYPE")),DataConvert.toDouble((String)sbBA.getAttribute("RATEFLOAT")),dOrgiRate,dRetio),7)));
	        
			dBusinessSum = dSum;
			if(dBusinessSum == 0) throw new Exception("核定贷款金额不能为0");
			
			if(DataConvert.toDouble(sExecuteRate) == 0) throw new Exception("执行利率不能为0或空");
			
			sMaturityDate = DateTools.getMaturityDate(sCurDeductDate,"M",iTerm);						
			
			// The serial is drawn before the insert so that #BCSerialNo# can carry it into the new
			// row.
			String sBCSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO",Sqlca);
			
			// #TransSum# is the approved sum less EduMfee and dTCTurnSum. With dTCTurnSum at 0.0,
			// a sum of 50000 and EduMfee 500 give 49500.0.
			String[][] sConstValues = {
					{"#CustomerName#",sCustomerName},{"#CustomerID#",sCustomerID},{"#BCSerialNo#",sBCSerialNo},{"#BaseRate#",sCurrentDate}
					,{"#ExecuteRate#",sExecuteRate},{"#DeductDate#",sCurDeductDate},{"#OrgID#",sOrgID}
					,{"#UserID#",sUserID},{"#MaturityDate#",sMaturityDate},{"#BusinessSum#",dBusinessSum + ""}
					,{"#TransSum#",(dBusinessSum - dEduMFee - dTCTurnSum) + ""},{"#TCTurnSum#",dTCTurnSum + ""},{"#Remark#",sCustomerName+"-"+BAPurpose}
				};
			
			sSql = "update Flow_Task set EndTime = '"+ DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss") +"' where OBJECTTYPE = 'CBCreditApply' and ObjectNo = '"+escapeSqlLiteral(sSerialNo)+"' and EndTime is null";
			//关闭原来FLOW_TASK
			System.out.println("执行关闭原来FLOW_TASK："+sSql);
			// Only tasks with a null EndTime are stamped, so finished tasks keep their times.
			Sqlca.executeSQL(sSql);
			
			//申请数据拷贝到合同
			sSql = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'"),
					"Business_Apply","business_contract"," where SerialNo = '"+escapeSqlLiteral(sSerialNo)+"' ");
			
			//获取常量若存在是将其取代
			System.out.println("执行合同："+CopyUnit.pretreatConstant(sSql,sConstValues));
			// Each #...# placeholder in the generated INSERT is replaced by its value from
			// sConstValues.
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql,sConstValues));
			
			// The commit covers both the task close and the contract insert; an exception between
			// them never reaches it.
			Sqlca.conn.commit();
		}
		rs.close();
		return "1" ;		
	}

	private static String escapeSqlLiteral(String value) {
		// Doubles single quotes so the value fits inside a quoted SQL literal; null passes
		// through.
		return value == null ? null : value.replace("'", "''");
	}
}
