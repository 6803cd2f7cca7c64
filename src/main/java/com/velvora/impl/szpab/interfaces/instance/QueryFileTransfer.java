/*
 * Acknowledges an ESB notice about a file-transfer result. execute passes the request to
 * getWhereClause, which requires SEQ_ID and RESULT and writes status, code and message into
 * esbCore.constantsList. On success it also writes a DESCRIBE string that joins all four fields.
 * The returned map is always empty, so the outcome travels only through constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**
 * ESB接口解析
 * 文件传输处理结果通知
 */
public class QueryFileTransfer implements IExecuteUnit{
    public QueryFileTransfer() {
    }
    
	public CompositeData execute(CompositeData reqCompositeData,
			ESBTransaction esbCore,Transaction trans) throws Exception{
					
		return esbCore.getResponseCompositeData(getWhereClause(reqCompositeData, esbCore,trans),trans.conn);
	}
	
	public Map getWhereClause(CompositeData reqCompositeData,ESBTransaction esbCore,Transaction trans) throws Exception {
		Map hmStatus = new HashMap();
		String SEQ_ID = (String)ESBInstance.getValue(reqCompositeData,"SEQ_ID");
		String RESULT = (String)ESBInstance.getValue(reqCompositeData,"RESULT");
		String SUB_SYSTEM_NO =(String)ESBInstance.getValue(reqCompositeData,"SUB_SYSTEM_NO");
		String FILE_PATH =(String)ESBInstance.getValue(reqCompositeData,"FILE_PATH");
	
		
		// The outer test means at least one field is null or empty, so an inner check always
		// replaces the "000" defaults; with both missing, the later RESULT check wins and the code
		// is 002.
		if( SEQ_ID == null || SEQ_ID.length() <= 0 || RESULT == null || RESULT.length() <= 0  ){
			esbCore.constantsList.put("RET_STATUS","F");
			String sRetCode="000";
			String sRetMsg="传入数据不完整";
			if(SEQ_ID == null || "".equals(SEQ_ID)){
				sRetCode = "001";
				sRetMsg = "批次编号不能为空";
			}
			if(RESULT == null || "".equals(RESULT)){
				sRetCode = "002";
				sRetMsg = "处理结果不能为空";
			}
			esbCore.constantsList.put("RET_CODE",sRetCode);
			esbCore.constantsList.put("RET_MSG",sRetMsg);			
		}else{
			// Fields are joined as name=value pairs separated by "@"; a FILE_PATH or SUB_SYSTEM_NO
			// that comes back null appears as the text null.
			String sDescribe= "seq_id="+SEQ_ID+"@result="+RESULT+"@file_path="+FILE_PATH+"@sub_system_no="+SUB_SYSTEM_NO;
			System.out.println(sDescribe);
			esbCore.constantsList.put("DESCRIBE",sDescribe);
			
			esbCore.constantsList.put("RET_STATUS","S");
			esbCore.constantsList.put("RET_CODE","000000");
			esbCore.constantsList.put("RET_MSG","交易成功");
		}
    	
    	//返回对象		
		return hmStatus;
	}
}
