/*
 * Runs the business rule checks for a credit application, contract or put-out record named in an
 * ESB request and returns one entry per reported rule. execute passes the request to creditCheck
 * and builds the response from the map it returns. creditCheck requires four input fields,
 * confirms the record exists, and fills the matching checker. It converts the resulting CheckItem
 * list into maps under ASMAIN_1090_ARRAY. Every outcome is written as status, code and message
 * into the transaction's shared constantsList through esbTransactionPut; on failure the map is
 * returned without results.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.logicCheck.CheckItem;
import com.velvora.app.logicCheck.SWBusinessApplyCheck;
import com.velvora.app.logicCheck.SWBusinessContractCheck;
import com.velvora.app.logicCheck.SWBusinessPutOutCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

public class SWChannelCreditCheck implements IExecuteUnit{ 

	@Override
	public CompositeData execute(CompositeData pCompData,
			ESBTransaction pESBTransaction, Transaction Sqlca) throws Exception {
		CompositeData ccdResult = new CompositeData();//可预设初始化响应报文内容
		// creditCheck catches its own exceptions, so a response is still built on failure, from an
		// empty map.
		HashMap paramMap = creditCheck(pCompData,pESBTransaction,Sqlca);
		ccdResult = pESBTransaction.getResponseCompositeData(paramMap, Sqlca.conn);
		return ccdResult;
	}
	
	/**
	 * On success the map holds one key, ASMAIN_1090_ARRAY; on any error it is empty and the error
	 * text is recorded in pESBTransaction instead.
	 */
	public HashMap<String, ArrayList<HashMap<String,Object>>> creditCheck(CompositeData pCompData, ESBTransaction pESBTransaction, Transaction Sqlca) throws Exception{
		String sChannelType        = DataConvert.toString((String)ESBInstance.getValue(pCompData, "CHANNEL_TYPE"));//渠道代码
		String sCustManagerUmNo    = DataConvert.toString((String)ESBInstance.getValue(pCompData, "CUST_MANAGER_UM_NO"));//客户经理UM
		String sSeqNo              = DataConvert.toString((String)ESBInstance.getValue(pCompData, "SEQ_NO"));//对象编号
		String sObjectType         = DataConvert.toString((String)ESBInstance.getValue(pCompData, "OBJECT_TYPE"));//对象类型
		
		//组装返回结果集
		HashMap paramMap = new HashMap();
		// An InputDataException raised anywhere in this block ends up as status F, code 1111, with
		// its message as the response message.
		try{
			
			//1、入参合法性校验(上送的报文数据有效性判断)
			if("".equals(sChannelType)){              	//渠道代码
				throw new InputDataException("渠道代码不能为空");
			}else if("".equals(sCustManagerUmNo)){      //客户经理UM
				throw new InputDataException("客户经理UM不能为空");
			}else if("".equals(sSeqNo)){                //对象编号
				throw new InputDataException("对象编号不能为空");
			}else if("".equals(sObjectType)){           //对象类型
				throw new InputDataException("对象类型不能为空");
			}

			//申明一些变量
			String sPhaseNo = "";
			String sTaskNo = "";
			//返回的检查结果列表
			ArrayList ruleList1090 = new ArrayList();
			//值对象
			ArrayList ruleListCust = new ArrayList();
			// The type is matched ignoring case, but the value as received is what goes into the
			// SQL and to the checker.
			if("SWCreditApply".equalsIgnoreCase(sObjectType)){
				SWBusinessApplyCheck check = null;
				//声明
				ASResultSet asrs = null;
				// Ordering by task SerialNo descending makes the single row read below the flow
				// task with the highest SerialNo; its phase and task numbers are given to the
				// checker.
				String sSql = "Select ft.PhaseNo,ft.SerialNo from Business_apply ba ,Flow_Task ft where ba.SerialNo = Ft.ObjectNo and Ft.ObjectType ='"+sObjectType+"' and ba.SerialNo = '"+sSeqNo.replace("'", "''")+"' order by ft.SerialNo desc";
				asrs = Sqlca.getASResultSet(sSql);
				if(asrs.next()){
					sTaskNo = DataConvert.toString(asrs.getString("SerialNo"));
					sPhaseNo = DataConvert.toString(asrs.getString("PhaseNo"));
				}
				else{
					// Closed here because the throw skips the close after the if/else.
					asrs.close();
					throw new InputDataException("校验失败，没有找到编号：“"+sSeqNo+"“所对应的申请记录");
				}
				asrs.close();
				//构造对象
				check = new SWBusinessApplyCheck();
				check.setAttribute("PhaseNo", sPhaseNo);
				check.setAttribute("TaskNo", sTaskNo);
				check.setAttribute("CurUserID", sCustManagerUmNo);
				check.setAttribute("ObjectType", sObjectType);
				check.setAttribute("InputChannel", sChannelType);//渠道代码
				// The returned list is read below as CheckItem objects.
				ruleListCust = check.getLogicHashMap(sObjectType, sSeqNo, Sqlca);
			}else if("SWContractApply".equalsIgnoreCase(sObjectType)){
				// Only existence is checked here; the contract checker is given no attributes.
				ASResultSet asrs = Sqlca.getASResultSet("Select 1 from Business_Contract Where SerialNo = '"+sSeqNo.replace("'", "''")+"'");
				if(!asrs.next()){
					asrs.close();
					throw new InputDataException("校验失败，没有找到编号：“"+sSeqNo+"“所对应的合同记录");
				}
				asrs.close();
				
				//构造对象
				SWBusinessContractCheck check = new SWBusinessContractCheck();
				ruleListCust = check.getLogicHashMap(sObjectType, sSeqNo, Sqlca);
			}else if("SWPutOutApply".equalsIgnoreCase(sObjectType)){
				ASResultSet asrs = Sqlca.getASResultSet("Select 1 from Business_PutOut Where SerialNo = '"+sSeqNo.replace("'", "''")+"'");
				if(!asrs.next()){
					asrs.close();
					throw new InputDataException("校验失败，没有找到编号：“"+sSeqNo+"“所对应的出账记录");
				}
				asrs.close();
				
				//构造对象
				SWBusinessPutOutCheck check = new SWBusinessPutOutCheck();
				// The put-out checker always runs with phase 0010, whatever the record's actual
				// flow state.
				check.setAttribute("PhaseNo", "0010");
				ruleListCust = check.getLogicHashMap(sObjectType, sSeqNo, Sqlca);
			}else{
				throw new InputDataException("OBJECT_TYPE传入了不支持的对象类型！");
			}
			
			HashMap hash = null;
			for(int i=0;i<ruleListCust.size();i++){
				CheckItem item = (CheckItem)ruleListCust.get(i);
				HashMap  map =  new HashMap();
				// Items whose CheckNo is exactly one character long are skipped, e.g. "1" is
				// dropped while "101" is reported.
				if(item.CheckNo.length()!=1)
				{			

					// A Risk item is reported with flag 0 and any other type with flag 1.
					if("Risk".equals(item.CheckType)){
						map.put("RESULT_FLAG", "0");//规则通过标识
					}else{
						map.put("RESULT_FLAG", "1");//规则通过标识
					}
					
					map.put("CHECK_NAME",item.CheckName );//规则名称
					map.put("CHECK_REGISTER",item.CheckType );//规则类型
				}
				else{
					continue;
				}
				//设置1090的下级参数
				ruleList1090.add(map);
			}
			// The list can be empty if every item was skipped or the checker returned none.
			paramMap.put("ASMAIN_1090_ARRAY", ruleList1090);
			//返回响应结果
			esbTransactionPut(pESBTransaction,"交易成功","S","0000");
	    }catch(InputDataException ide)
	    {
	    	esbTransactionPut(pESBTransaction,ide.getMessage(),"F","1111");
	    }catch(Exception ex)
	    {
	    	// Unexpected errors are printed and reported with the same F/1111 status as input
	    	// errors.
	    	ex.printStackTrace();
	    	esbTransactionPut(pESBTransaction,ex.getMessage(),"F","1111");
	    }
		return paramMap;
	}
	
	//放回响应结果
	public void esbTransactionPut(ESBTransaction pESBTransaction,String RetMSG,String RetStatus,String RetCode){
		pESBTransaction.constantsList.put("RET_STATUS", RetStatus);//返回状态码
		pESBTransaction.constantsList.put("RET_CODE", RetCode);//返回码
		pESBTransaction.constantsList.put("RET_MSG", RetMSG);	//返回信息
	}
	
}
