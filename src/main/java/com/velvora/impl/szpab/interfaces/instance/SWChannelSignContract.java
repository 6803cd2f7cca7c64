/*
 * Records the face-to-face signing of a contract from an ESB request, all in one database
 * transaction. signContract requires a contract whose Approveresult is 010. It writes each
 * TRAN_ARRAY item's RESULT_FLAG into CKLST_DATA.CheckResult and rejects the request while any
 * contract-check checklist row of the linked credit application is still not 1. It then sets
 * Approveresult to 020 and runs UpdateConResult. It commits only after every step succeeds and
 * rolls back on any exception, reporting the outcome through constantsList; execute builds the
 * response with no data map.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.UpdateConResult;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;

public class SWChannelSignContract implements IExecuteUnit{ 

	@Override
	public CompositeData execute(CompositeData pCompData,
			ESBTransaction pESBTransaction, Transaction Sqlca) throws Exception {
		signContract(pCompData,pESBTransaction,Sqlca);
		
		// null because this transaction returns only the status fields set in constantsList.
		CompositeData ccdResult = pESBTransaction.getResponseCompositeData(null, Sqlca.conn);
		return ccdResult;
	}
	
	public void signContract(CompositeData pCompData, ESBTransaction pESBTransaction, Transaction Sqlca) throws Exception{
		String sContractNo          = DataConvert.toString((String)ESBInstance.getValue(pCompData, "CONTRACT_NO"));//合同编号
		Array array = (Array)FCRESBInstance.getValue(pCompData, "TRAN_ARRAY");  // 档案内容清单信息
		
		try{
			//1、入参合法性校验(上送的报文数据有效性判断)
			if("".equals(sContractNo)){              	//合同编号
				throw new InputDataException("合同号不能为空");
			}
			
			// An empty string here is treated as no contract row.
			String sApproveResult = Sqlca.getString("Select Approveresult from Business_Contract where SerialNo = '"+sContractNo.replace("'", "''")+"'");
			
			if("".equals(sApproveResult)){  //检查该合同是否存在
				throw new InputDataException("需面签的合同不存在");
			}else if(!"010".equals(sApproveResult)){ //检查该合同是否已经完成过面签了
				throw new InputDataException("此合同已经面签完成，不允许重复面签");
			}
             
			// TRAN_ARRAY is optional; when absent, checklist rows keep their stored results and
			// the pending-row check below decides.
			if(array != null){	
				String sSerialNo = "";
				String sResultFlag = "";
				PreparedStatement ps = Sqlca.conn.prepareStatement("Update CKLST_DATA set CheckResult = ? where SerialNo = ?");
				for(int i=0;i<array.size();i++){
					CompositeData compData = array.getStruct(i);
					
					sSerialNo              = DataConvert.toString((String)FCRESBInstance.getValue(compData, "SEQ_NO"));//收到该份档案的流水号
					sResultFlag            = DataConvert.toString((String)FCRESBInstance.getValue(compData, "RESULT_FLAG"));//审核结论
					
					//校验
					if("".equals(sSerialNo)){              	//档案流水号
						throw new InputDataException("材料清单流水号不能为空");
					}
					if("".equals(sResultFlag)){              	//审批结论
						throw new InputDataException("审查结论不能为空");
					}
					ps.setString(1, sResultFlag);
					ps.setString(2, sSerialNo);
					// A SerialNo that matches no row updates nothing and raises no error.
					ps.execute();
				}
				ps.close();
			}
			
			//存在未完成的材料清单时不允许面签
			String sSql = "Select Count(*) From CKLST_DATA "+
		           " Where Objecttype = 'SWCreditApply' And Objectno = (Select Relativeserialno From Business_Contract Where Serialno = '"+sContractNo.replace("'", "''")+"')"+
		           " And Checkresult <> '1' And Contractcheck = '1'";
			if(DataConvert.toInt(Sqlca.getString(sSql)) > 0){
				throw new InputDataException("存在未完成的材料清单，请核实!");
			}
			
			//更新合同审批结果为020
			sSql = "Update Business_Contract Set Approveresult = '020' Where Serialno = '"+sContractNo.replace("'", "''")+"'";
			// Runs before the bizlet so both changes are committed or rolled back together.
			Sqlca.executeSQL(sSql);
			
			UpdateConResult bizlet = new UpdateConResult();
			bizlet.setAttribute("ObjectType", "SWContractApply");
			bizlet.setAttribute("ObjectNo", sContractNo);
			// Only the exact string "true" counts as success; null or any other value aborts and
			// undoes the contract update.
			String sB = (String)bizlet.run(Sqlca);
			
			if(!"true".equals(sB)){
				throw new Exception("触发抵押登记任务失败!");
			}
			
			Sqlca.conn.commit();
			//成功后放回结果
			esbTransactionPut(pESBTransaction,"交易成功","S","0000");
	    }catch(InputDataException ide){
	    	// Undoes the checklist and contract updates made before the failure.
	    	Sqlca.conn.rollback();
	    	esbTransactionPut(pESBTransaction,ide.getMessage(),"F","1111");
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	Sqlca.conn.rollback();
	    	esbTransactionPut(pESBTransaction,ex.getMessage(),"F","1111");
	    }
	}
	
	//放回响应结果
	public void esbTransactionPut(ESBTransaction pESBTransaction,String RetMSG,String RetStatus,String RetCode){
		pESBTransaction.constantsList.put("RET_STATUS", RetStatus);//返回状态码
		pESBTransaction.constantsList.put("RET_CODE", RetCode);//返回码
		pESBTransaction.constantsList.put("RET_MSG", RetMSG);	//返回信息
	}
}
