/*
 * Sets one flag on a contract: execute checks login, then dealUtil reads object type, serial
 * number, transaction type and flag value, validates them in order and updates business_contract.
 * Each outcome goes through esbTransactionPut into esb.constantsList, where a later put overwrites
 * an earlier one, and execute builds the response from that list.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * Description: 合同标识更新交易
 * @ClassName: DMMarking
 */
public class DMMarking implements IExecuteUnit{
	/**
	 * Gate shared by the checks in dealUtil; once a check sets it false, later checks and the
	 * update are skipped. Being a field, its value stays on the instance after the call.
	 */
	private boolean sTemp = true;

	/**
	 * 
	 * Descirption:处理合同标识更新请求
	 * @param data
	 * @param esb
	 * @param sqlca
	 * @return
	 * @throws Exception 
	 */
	@Override
	public CompositeData execute(CompositeData data, ESBTransaction esb,
			Transaction sqlca) throws Exception {
		CompositeData ret = new CompositeData();

		if(CommonUnit.checkLogin(sqlca)) { //校验登录状态
			dealUtil(data,esb,sqlca);
		}else{
			// Without a valid login, dealUtil is skipped and only the 501 failure status is set.
			esbTransactionPut(esb,"\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u5904\u7406","F","501");
		}
		ret = esb.getResponseCompositeData(null, sqlca.conn);
		return ret;
	}
	
	/**
	 * 封装返回报文
	 * @param esb
	 * @param message
	 * @param status
	 * @param code
	 */
	public void esbTransactionPut(ESBTransaction esb,String message,String status,String code){
		// RET_STATUS and SUCCESS_FLAG get the same status; RET_MSG and REASON get the same
		// message.
		esb.constantsList.put("RET_STATUS", status);
		esb.constantsList.put("RET_CODE", code);
		esb.constantsList.put("RET_MSG", message);
		esb.constantsList.put("SUCCESS_FLAG", status);
		esb.constantsList.put("REASON", message);
	}
	
	public void dealUtil(CompositeData data,ESBTransaction esb,Transaction sqlca) throws Exception{
		String	sObjectType = DataConvert.toString((String)ESBInstance.getValue(data, "OBJECT_TYPE"));			//对象类型
		String	sSerialNo 	= DataConvert.toString((String)ESBInstance.getValue(data, "SEQ_NO"));				//对象编号
		String sTransactionType = DataConvert.toString((String)ESBInstance.getValue(data, "TRAN_TYPE"));		//交易类型
		String sParaValue = DataConvert.toString((String)ESBInstance.getValue(data, "PARA_VALUE"));				//标志值
		
		//01 将标志值Y/N转换为1/0
		if("Y".equals(sParaValue)){
			// Any value other than Y or N passes through unchanged and is written as given.
			sParaValue="1";
		}
		if("N".equals(sParaValue)){
			sParaValue="0";
		}
		// Default failure 100004 stands unless replaced; for example, an object type other than
		// CBContract that passes every check keeps it.
		esbTransactionPut(esb,"\u672a\u4f5c\u4efb\u4f55\u5904\u7406","F","100004");
		//02 非空校验
		if("".equals(sObjectType) ||"".equals( sSerialNo) || "".equals(sTransactionType) || "".equals(sParaValue)){
			sTemp = false;
			esbTransactionPut(esb,"\u5fc5\u8f93\u9879\u4e3a\u7a7a","F","100000");
		}
		//校验合同流水号对应的合同是否存在
		if(sTemp && "CBContract".equals(sObjectType)){
			String sSerialNo1 =  sqlca.getString("select 1 from Business_Contract where SerialNo = '"+sSerialNo.trim().replace("'", "''")+"'");
			if(!"1".equals(sSerialNo1)){
				sTemp = false;
				esbTransactionPut(esb,"\u4e0d\u5b58\u5728\u5bf9\u5e94\u7684\u5408\u540c\u4fe1\u606f","F","100001");
			}
		}
		//交易类型错误
		if(sTemp && "@A001@B001@".indexOf("@"+sTransactionType+"@") == -1){
			// Wrapping in @ matches only whole codes: A001 gives @A001@, found; A0 gives @A0@, not
			// found.
			sTemp = false;
			esbTransactionPut(esb,"\u4ea4\u6613\u7c7b\u578b\u9519\u8bef","F","100002");
		}
		//数据更新
		//更新合同提主标识和不良说明标识
		if(sTemp && "CBContract".equals(sObjectType)){
			//更新合同提主标识
			if("A001".equals(sTransactionType)){
				sqlca.executeSQL("update business_contract set IFDUNFLAG = '"+sParaValue.replace("'", "''")+"' where SerialNO = '"+sSerialNo.replace("'", "''")+"'");
			}
			//更新合同不良说明标识
			if("B001".equals(sTransactionType)){
				sqlca.executeSQL("update business_contract set ISBADNESS = '"+sParaValue.replace("'", "''")+"' where SerialNO = '"+sSerialNo.replace("'", "''")+"'");
			}
			esbTransactionPut(esb,"\u4ea4\u6613\u6210\u529f","S","000000");
		}
	}
}
