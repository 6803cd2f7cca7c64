/*
 * Saves the inputs of the simple amount calculator for one application, then asks the decision
 * engine for per-product amounts. A LOAN_AMOUNT_INFO row keyed by ApplySerialNo is updated if it
 * exists or inserted with a new serial number, and the change is committed. Next, a synchronous
 * request with fixed routing values is posted to the engine. Its per-product results are flattened
 * into a comma-separated text that the method returns. When there are no results or the return
 * code is not SUC000, a fixed Chinese message is returned instead. Any exception is printed and
 * replaced by a bare Exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.SimpleAmtCalResult;
import com.seldetia.util.CallDSDEUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 简易额度计算器
 * */
public class SimpleAmtCalculator extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sApplySerialNo = DataConvert.toString((String) this.getAttribute("ApplySerialNo"));//申请流水号
		String sPrimaryProduct = DataConvert.toString((String) this.getAttribute("PrimaryProduct"));//主推产品
		String sLoanTerm = DataConvert.toString((String) this.getAttribute("LoanTerm"));//贷款期限
		// Numeric inputs are placed into the SQL unquoted as Java Double text, e.g. 1500 becomes
		// 1500.0; a null Double would print as null, which SQL reads as NULL.
		Double sMonthlyRepayAmt = DataConvert.toDouble((String) this.getAttribute("MonthlyRepayAmt"));//月均还款金额
		String sShipLevel = DataConvert.toString((String) this.getAttribute("ShipLevel"));//履约水平
		Double sPreLoanAmt = DataConvert.toDouble((String) this.getAttribute("PreLoanAmt"));//预期额度
		String sIncomeSource = DataConvert.toString((String) this.getAttribute("IncomeSource"));//收入来源
		Double sMonthlyTurnOver = DataConvert.toDouble((String) this.getAttribute("MonthlyTurnOver"));//月均流水
		Double sTotalInsuranceFee = DataConvert.toDouble((String) this.getAttribute("TotalInsuranceFee"));//累计个人社保缴费额
		String sIsSixMonthPayFund = DataConvert.toString((String) this.getAttribute("IsSixMonthPayFund"));//是否连续6月缴存公积金
		String sGraduateDate = DataConvert.toString((String) this.getAttribute("GraduateDate"));//初次毕业日期
		String sEducation = DataConvert.toString((String) this.getAttribute("Education"));//在读学历
		String sEduDegree = DataConvert.toString((String) this.getAttribute("EduDegree"));//学历
		Double sHouseHoldValue = DataConvert.toDouble((String) this.getAttribute("HouseHoldValue"));//房产一价值
		String sHouseAddress = DataConvert.toString((String) this.getAttribute("HouseAddress"));//房产一地址
		Double sHouseHoldValue2 = DataConvert.toDouble((String) this.getAttribute("HouseHoldValue2"));//房产二价值
		String sHouseAddress2 = DataConvert.toString((String) this.getAttribute("HouseAddress2"));//房产二地址
		String sSql="";
		StringBuffer  sb = null;
		try {
			sb = new StringBuffer();
			// 查询是否已经添加过信息
			ASResultSet result = Sqlca.getASResultSet("select * from Loan_Amount_Info where ApplySerialNo='"+escapeSql(sApplySerialNo)+"'");
			// Only the row count matters, so the statement is closed at once; a count above zero
			// selects update, otherwise insert.
			boolean bExists = result.getRowCount() > 0;
			result.getStatement().close();
			if (bExists) { // 已经保存，则更新
				sSql = "update LOAN_AMOUNT_INFO set PRIMARYPRODUCT='"+escapeSql(sPrimaryProduct)+"', LOANTERM='"+escapeSql(sLoanTerm)+"', INCOMESOURCE='"+escapeSql(sIncomeSource)+"', "
				+"MONTHLYTURNOVER="+sMonthlyTurnOver+", TOTALINSURANCEFEE="+sTotalInsuranceFee+", ISSIXMONTHPAYFUND='"+escapeSql(sIsSixMonthPayFund)+"', "
				+"MONTHLYREPAYAMT="+sMonthlyRepayAmt+", SHIPLEVEL='"+escapeSql(sShipLevel)+"', GRADUATEDATE='"+escapeSql(sGraduateDate)+"', " 
				+"EDUCATION='"+escapeSql(sEducation)+"', EDUDEGREE='"+escapeSql(sEduDegree)+"', PRELOANAMT="+sPreLoanAmt+", "
				+"HOUSEHOLDVALUE="+sHouseHoldValue+", HOUSEADDRESS='"+escapeSql(sHouseAddress)+"', HOUSEHOLDVALUE2="+sHouseHoldValue2+", "
				+"HOUSEADDRESS2='"+escapeSql(sHouseAddress2)+"'"+" where ApplySerialNo='"+escapeSql(sApplySerialNo)+"'";			
			}else{
				// A new key is drawn only for inserts; an update keeps the row's existing
				// SerialNo.
				String sSerialNo= DBFunction.getSerialNo("Loan_Amount_Info", "SerialNo", Sqlca);
				sSql = "insert into LOAN_AMOUNT_INFO (SERIALNO, APPLYSERIALNO, PRIMARYPRODUCT, LOANTERM, INCOMESOURCE, MONTHLYTURNOVER, TOTALINSURANCEFEE, "
				+"ISSIXMONTHPAYFUND, MONTHLYREPAYAMT, SHIPLEVEL, GRADUATEDATE, EDUCATION, EDUDEGREE, PRELOANAMT, "
				+"HOUSEHOLDVALUE, HOUSEADDRESS, HOUSEHOLDVALUE2, HOUSEADDRESS2) values ('"+sSerialNo+"', "
				+"'"+escapeSql(sApplySerialNo)+"', '"+escapeSql(sPrimaryProduct)+"', '"+escapeSql(sLoanTerm)+"', '"+escapeSql(sIncomeSource)+"', "
				+sMonthlyTurnOver+", "+sTotalInsuranceFee+", '"+escapeSql(sIsSixMonthPayFund)+"', "+sMonthlyRepayAmt+", '"+escapeSql(sShipLevel)+"', "
				+"'"+escapeSql(sGraduateDate)+"', '"+escapeSql(sEducation)+"', '"+escapeSql(sEduDegree)+"', "+sPreLoanAmt+", "
				+sHouseHoldValue+", '"+escapeSql(sHouseAddress)+"', "+sHouseHoldValue2+", '"+escapeSql(sHouseAddress2)+"'"+")";
			}
			Sqlca.executeSQL(sSql);//保存入库
			// The commit comes before the engine call, so the saved inputs stay stored even when
			// the call fails or throws.
			Sqlca.conn.commit();
			
			JSONObject object = new JSONObject();
			object.put("APPLY_ID", sApplySerialNo);
			// The request carries only the application id and fixed routing values, not the
			// calculator inputs just saved.
			object.put("INVOKE_TYPE", "SYN");
			object.put("ENGINE_NODE", "015");
			object.put("SYSTEM_ID", "DSPM");

			//调用决策引擎进行简易额度试算
			DecisionResult decisionResult = CallDSDEUtils.doPost(object);
			List<SimpleAmtCalResult> SimpleAmtCalResultList = new ArrayList<SimpleAmtCalResult>();
			// Comparing from the literal side means a null return code counts as failure rather
			// than throwing.
			if("SUC000".equals(decisionResult.getRETCODE())){
				SimpleAmtCalResultList = decisionResult.getDecisionResponse().getSimpleAmtCalResult();
				System.out.println(sApplySerialNo+"size简易额度计算器返回结果："+SimpleAmtCalResultList.size());
				if(SimpleAmtCalResultList.size()>0){
					for(SimpleAmtCalResult obj : SimpleAmtCalResultList){
						// Column-style names are built per product; for product code A01 with loan
						// amount 50000 and maximum 80000 the text gains
						// "LoanAmtA01@50000@MaxLoanAmtA01@80000,", and every entry, the last
						// included, ends with a comma.
						String sLoanAmtCol = "LoanAmt"+obj.getProductCode();
						String sMaxLoanAmtCol = "MaxLoanAmt"+obj.getProductCode();
						sb.append(sLoanAmtCol).append("@").append(obj.getLoanAmt()).append("@").append(sMaxLoanAmtCol)
						.append("@").append(obj.getMaxLoanAmt()).append(",");
					}
				}else{
					sb.append("无试算结果返回");
				}
			}else{
				sb.append("调用决策引擎系统失败");
			}
		}catch(Exception e){
			e.printStackTrace();
			// The original exception is printed but not chained, so callers get an exception with
			// no message or cause.
			throw new Exception();
		}
		System.out.println(sApplySerialNo+"简易额度计算器返回结果："+sb.toString());
		return sb.toString();
	}

	/** 转义单引号，防止SQL注入 */
	private static String escapeSql(String value) {
		// Each single quote is doubled, so a'b becomes a''b inside the quoted literal; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
}
