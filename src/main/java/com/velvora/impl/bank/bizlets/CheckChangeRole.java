/*
 * Decides whether a loan change needs review and approval by comparing the requested values in
 * loanchange_status with the loan's current values in LOAN_BALANCE. run reads the change serial
 * number and fetches the change row. It then fetches the balance row for the same PutoutNo and
 * applies the rule set for the change type. The result is "1" when the rules pass and "2"
 * otherwise. "2" is also returned for a missing row, for type 0131 (which has no rule set) and for
 * any exception.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckChangeRole extends Bizlet{

	/**
	 * @Title 贷款变更类型流程中根据实际数据确定是否需要审查审批
	 * @return 1：需要启动审查审批
	 * 			2：需要提交审查审批
	 */
	public Object run(Transaction Sqlca) throws Exception {

		
		//获得组件参数	变更类型编号
		String sObjectType = (String)this.getAttribute("ObjectType");
		//变更流水号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		
		String sSql = "";
		// Default answer; it stands unless a branch below sets "1".
		String sReturnValue = "2";
		String sChangeType = "";
		
		ASResultSet rs = null;
		
		try
		{
			// escapeSql doubles quotes so the serial number stays inside its literal; only the
			// four listed change types can match, and only the first row is read.
			sSql =" select PutoutNo,ChangeType,MaturityDate,RateType,RateFloatType,ExecuteRate,FloatRate,"
				+"FineRateMode,FineRateType,FineRateFloatType,ChangeFineRate,FineRate "
				+" from loanchange_status where ChangeSerialNo = '"+escapeSql(sObjectNo)+"' and ChangeType in ('0110','0130','0131','0550') ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sChangeType = rs.getString("ChangeType");
				String sPutoutNo = rs.getString("PutoutNo");
				String sMaturityDate = rs.getString("MaturityDate");
				String sRateType = rs.getString("RateType");
				String sRateFloatType = rs.getString("RateFloatType");
				double dExecuteRate = rs.getDouble("ExecuteRate");
				double dFloatRate = rs.getDouble("FloatRate");
				String sFineRateMode = rs.getString("FineRateMode");
				String sFineRateType = rs.getString("FineRateType");
				String sFineRateFloatType = rs.getString("FineRateFloatType");
				double dChangeFineRate = rs.getDouble("ChangeFineRate");
				double dFineRate = rs.getDouble("FineRate");
				sSql = "select SelectLoan,MaturityDate,OreticalMaturity,RateType,FloatType,ExecuteRate,FloatRate,"
					+"FineRateMode,FineRateType,FineRateFloatType,ChangeFineRate,FineRate,BusinessType "
					+" from LOAN_BALANCE where PutoutNo = '"+escapeSql(sPutoutNo)+"' ";
				ASResultSet rs2 = Sqlca.getASResultSet(sSql);
				// Without a balance row no rule runs and the answer stays "2".
				if(rs2.next()){
					String sLBSelectLoan = rs2.getString("SelectLoan");
					String sLBMaturityDate = rs2.getString("MaturityDate");
					String sLBOreticalMaturity = rs2.getString("OreticalMaturity");
					String sLBRateType = rs2.getString("RateType");
					String sLBRateFloatType = rs2.getString("FloatType");
					double dLBExecuteRate = rs2.getDouble("ExecuteRate");
					double dLBFloatRate = rs2.getDouble("FloatRate");
					String sLBFineRateMode = rs2.getString("FineRateMode");
					String sLBFineRateType = rs2.getString("FineRateType");
					String sLBFineRateFloatType = rs2.getString("FineRateFloatType");
					double dLBChangeFineRate = rs2.getDouble("ChangeFineRate");
					double dLBFineRate = rs2.getDouble("FineRate");
					String sBusinessType = rs2.getString("BusinessType");
					if(sChangeType.equals("0550")){
						// Passes only when the new maturity is not after the theoretical maturity,
						// the float rate is not lowered under unchanged rate and float types, and
						// the float type is not changed under an unchanged rate type. For example,
						// same types with float rate 10 against 15 fail the second clause and give
						// "2". Dates are compared as strings, so both must share one fixed-width
						// format.
						if (sMaturityDate.compareTo(sLBOreticalMaturity) <= 0
									&& !(dFloatRate < dLBFloatRate && sRateType.equals(sLBRateType) && sRateFloatType.equals(sLBRateFloatType))
									&& !(sRateType.equals(sLBRateType) && sRateFloatType
											.equals(sLBRateFloatType) == false)) {
								sReturnValue = "1";
							} else {
								//利率变更启动审查审批
								sReturnValue = "2";
							}
					}else if(sChangeType.equals("0110")){
						// Same rate and float type, no later maturity, and a float rate not below
						// the current one give "1".
						if(sMaturityDate.compareTo(sLBMaturityDate) <= 0 
								&& sRateType.equals(sLBRateType) 
								&& sRateFloatType.equals(sLBRateFloatType) 
								&& dFloatRate >= dLBFloatRate){
							//利率变更启动审查审批
							sReturnValue = "1";
						}
					}else if(sChangeType.equals("0130")){
						//逾期利率 
						if(sRateType.equals(sLBRateType) && sRateType.equals("01") && sRateFloatType.equals(sLBRateFloatType) && dFloatRate >= dLBFloatRate)
						{
							// For 0130, any one of four checks gives "1": an unchanged type 01
							// rate with a float rate not lowered, an unchanged type 02 rate with
							// an execute rate not lowered, or, for the six listed business types,
							// any unchanged 01 or 02 rate.
							sReturnValue = "1";
						}
						else if(sRateType.equals(sLBRateType) && sRateType.equals("02")  && dExecuteRate >= dLBExecuteRate)
						{
							sReturnValue = "1";
						}
						else if(sRateType.equals(sLBRateType) && sRateType.equals("01")  && sRateFloatType.equals(sLBRateFloatType)
								&& (sBusinessType.equals("2020010") || sBusinessType.equals("2020020") || sBusinessType.equals("2020060")|| sBusinessType.equals("2020070")|| sBusinessType.equals("2020080")|| sBusinessType.equals("2020090")))
						{
							sReturnValue = "1";
						}
						else if(sRateType.equals(sLBRateType) && sRateType.equals("02")  
								&& (sBusinessType.equals("2020010") || sBusinessType.equals("2020020") || sBusinessType.equals("2020060")|| sBusinessType.equals("2020070")|| sBusinessType.equals("2020080")|| sBusinessType.equals("2020090")))
						{
							sReturnValue = "1";
						}
						else
						{
							//逾期利率变更启动审查审批
							sReturnValue = "2";
						}
					}
				}
				rs2.getStatement().close();
			}
			rs.getStatement().close();
		}catch(Exception e)
		{
			// A null in a compared column throws before any branch assigns, so the default "2" is
			// returned.
			System.out.println("是否需要审批检查出错，默认提交！"+e.toString());
		}
		return sReturnValue;
	}

	//转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
