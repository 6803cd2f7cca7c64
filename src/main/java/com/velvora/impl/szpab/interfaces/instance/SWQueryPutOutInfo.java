/*
 * Builds the select-list SQL for one contract's BUSINESS_PUTOUT data for the ESB response; execute
 * hands the map from getDataClause to esbTran.getResponseCompositeData. getDataClause validates
 * three request fields and confirms the contract is visible to the customer manager's
 * organization. It then picks one of two column sets: an existing BUSINESS_PUTOUT row at flow
 * phase 0010, or a new serial number from DBFunction.getSerialNo with the columns filled from
 * Business_Contract. Status goes into esbTran.constantsList through esbTransactionPut.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据合同号：查询申请数据
 *
 */
public class SWQueryPutOutInfo implements  IExecuteUnit {


	@Override
	public CompositeData execute(CompositeData in, ESBTransaction esbTran,
			Transaction Sqlca) throws Exception {
		
		// The map is empty when validation fails or the contract is not visible, so the response
		// then rests on the status keys alone.
		CompositeData comd = esbTran.getResponseCompositeData(getDataClause(in,esbTran,Sqlca), Sqlca.conn);
		return comd;
	}
	
	public void esbTransactionPut(ESBTransaction esbTran,String RET_MSG,String RET_STATUS,String RET_CODE){
		esbTran.constantsList.put("RET_MSG", RET_MSG);
		esbTran.constantsList.put("RET_STATUS", RET_STATUS);
		esbTran.constantsList.put("RET_CODE", RET_CODE);
	}
	
	public Map getDataClause(CompositeData in, ESBTransaction esbTran, Transaction sqlca) throws Exception{
		
		Map g = new HashMap();
		//合同号码
		String CONTRACT_NO = ""; 
		//渠道代码
		String CHANNEL_TYPE = "";
		//客户经理um号
		String CUST_MANAGER_UM_NO = "";
		
        CONTRACT_NO = DataConvert.toString((String)ESBInstance.getValue(in, "CONTRACT_NO"));
        CHANNEL_TYPE = DataConvert.toString((String)ESBInstance.getValue(in, "CHANNEL_TYPE"));
        CUST_MANAGER_UM_NO = DataConvert.toString((String)ESBInstance.getValue(in, "CUST_MANAGER_UM_NO"));
        		
		try{
			
			//查询校验
			if("".equals(CONTRACT_NO)){
				// InputDataException and other exceptions both end as F/1111; only the general
				// catch also prints the stack trace.
				throw new InputDataException("合同号不能为空");
			}
			
			//查询校验
			if("".equals(CHANNEL_TYPE)){
				throw new InputDataException("渠道代码不能为空");
			}
			//查询校验
			if("".equals(CUST_MANAGER_UM_NO)){
				throw new InputDataException("合同号不能为空");
			}
			
			ASUser asUser = new ASUser(CUST_MANAGER_UM_NO, sqlca);
			// The business date becomes InputDate of a new record after its slashes are stripped.
			String Date = SystemConfig.getBusinessDate();
			
			// The filters match those of the contract list query. Like gets no added wildcard, so
			// it acts as an exact match unless CONTRACT_NO itself contains % or _.
			String UserSql=" Select 1 From Business_Contract Bc "
	    		+ " Where Approveresult = '020' And Freezeflag = '1' And Putouttype In ('010', '050') And Businesskind = 'SWPM'  "
	    		+ " And Operateorgid In (Select Belongorgid From Org_Belong Where Orgid = '" + asUser.OrgID+"')" 
	    		+ "  And Bc.Serialno Like '" + CONTRACT_NO.replace("'", "''") + "'";
			// Any result other than "1", including no row, means the contract is not visible:
			// F/2222 is set and g stays empty.
			if(!"1".equals(sqlca.getString(UserSql))) {
				esbTransactionPut(esbTran, "未查询到数据", "F", "2222");
			}else {
				String SerialNo="";
				String GetPutOutSerialNo="";
				// Only the first matching row is used when more than one record for the contract
				// is at phase 0010.
				ASResultSet rsPutOut = sqlca.getASResultSet(" select SerialNo from BUSINESS_PUTOUT BP,FLOW_OBJECT FO where BP.SerialNo = FO.ObjectNo and FO.ObjectType = 'SWPutOutApply' "
						  						+ "and FO.PhaseNo = '0010' and BP.ContractSerialNo = '"+CONTRACT_NO.replace("'", "''")+"'");
				if(rsPutOut.next()) {
					GetPutOutSerialNo=DataConvert.toString(rsPutOut.getString("SerialNo"));
					 // SerialNo is reused to hold the column list with FROM and WHERE, not a
					 // serial number; Bar_Code_No takes the highest BarCode linked to that record.
					 SerialNo = 
					"bp.SerialNo,"
					+ "(Select max(BarCode) From Barcode_Relative Where ObjectType = 'SWPutOutApply' and ObjectNo = BP.SerialNo ) as Bar_Code_No,"
					+ "bp.ContractSerialNo,bp.PutOutType,bp.BusinessSubType,bp.CustomerType,"
					+ "bp.CustomerID,bp.CustomerName,bp.BusinessType,bp.Currency,bc.BusinessSum as ContractSum,"
					+ "bp.BusinessSum,bp.LoanTerm,bp.LoanTermFlag,replace(bp.PutOutDate,'/','') as PutOutDate,"
					+ "replace(bp.MaturityDate,'/','') as MaturityDate,bp.DeductAccNo,bp.PutOutCardID,"
					+ "bp.MainReturnType,bp.ReturnType,bp.ReturnPeriod,bp.BaseRateType,"
					+ "bp.BaseRate,bp.RateCode,bp.RateMode,bp.RateFloatType,"
					+ "bp.RateFloat,bp.BusinessRate,bp.RateAdjustType,bp.PurPose,"
					+ "bp.OtherPurPose,bp.InputOrgID,bp.InputUserID,replace(bp.InputDate,'/','') as InputDate "
					+ "From Business_PutOut BP,Business_Contract BC "
					+ "where BC.SerialNo = BP.ContractSerialNo and BP.SerialNo = '"+GetPutOutSerialNo+"'";	
					
				}else {
					// The new serial number only appears as a literal in the SQL; no
					// BUSINESS_PUTOUT row is inserted here.
					SerialNo=DBFunction.getSerialNo("BUSINESS_PUTOUT", "SerialNo",sqlca);
					 // Fields that exist only on a put-out record (amount, deduct account, card,
					 // bar code) are blank, and the input org and user come from the ASUser.
					 SerialNo = 
					"'"+SerialNo+"' as SerialNo,"
					+ "'' as Bar_Code_No,"
					+ "bc.SerialNo as ContractSerialNo,bc.PutOutType,bc.BusinessSubType,bc.CustomerType,"
					+ "bc.CustomerID,bc.CustomerName,bc.BusinessType,bc.Currency,bc.BusinessSum as ContractSum,"
					+ "'' as BusinessSum,bc.LoanTerm,bc.LoanTermFlag,replace(bc.PutOutDate,'/','') as PutOutDate,"
					+ "replace(bc.MaturityDate,'/','') as MaturityDate,'' as DeductAccNo,'' as PutOutCardID,"
					+ "bc.MainReturnType,bc.ReturnType,bc.ReturnPeriod,bc.BaseRateType,"
					+ "bc.BaseRate,bc.RateCode,bc.RateMode,bc.RateFloatType,"
					+ "bc.RateFloat,bc.BusinessRate,bc.AdjustRateType as RateAdjustType,bc.PurPose,"
					+ "bc.OtherPurPose,'"+asUser.OrgID+"' as InputOrgID,'"+asUser.UserID+"' as InputUserID,"
					+ "replace('"+Date+"','/','') as InputDate "
					+ "From Business_Contract BC "
					+ "where BC.SerialNo = '"+CONTRACT_NO.replace("'", "''")+"'";	
				}
	 
			 rsPutOut.close();
			 // The caller receives the SQL fragment under ASMAIN_1220.
			 g.put("ASMAIN_1220", SerialNo);
		     //成功信息
			 esbTransactionPut(esbTran, "查询成功", "S", "0000");
			}
			
		}catch(InputDataException e){
			esbTransactionPut(esbTran, e.getMessage(), "F", "1111");
		}catch(Exception e){
			e.printStackTrace();
			esbTransactionPut(esbTran, e.getMessage(), "F", "1111");
		}
		
		return g ;
	}
	

}
