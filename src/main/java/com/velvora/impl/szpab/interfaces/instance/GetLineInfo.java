/*
 * Looks up one channel row in cl_info_p by LineID and copies its columns into jt.constantsList
 * with code "00". It then calls jt.getResponseCompositeData with an empty parameter map. An empty
 * partnerNo returns an empty JSON object instead of an error. Exceptions inside the try put code
 * "01" into the constants and return an empty object.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 按渠道编号查询渠道信息
 */
public class GetLineInfo implements IJSONExecuteUnit {
    
	@Override
	public JSONObject execute(JSONObject jsonrequest, JSONTransaction jt,Transaction tx) throws Exception {
	    //定义变量
		ASResultSet rs = null;
	    String sSql = "";
	    
	    String partnerNo = "";
	    String partnerName = "";
		String deductMode = "";
		String compDefine = "";
		String compDes = "";
		String compAddr = "";
		String isCalcpro = "";
		String isBehalf = "";
		String isBankCorpint = "";
		String bankCorpintAddr = "";
		String notcalinte = "";
		String amtsplitmodes = "";
		String bankIntemodle = "";
		String orgId = "";
		String consultFlag = "";
		
		// getString runs before the try, so an absent key throws to the caller.
		partnerNo = DataConvert.toString(jsonrequest.getString("partnerNo"));//渠道编号
		/**
	 	 * 接口所传参数要保持每个字段都要传入
	 	 * 如果某个参数必须传入：根据实际情况添加判断即可
	 	 */
		if("".equals(partnerNo)){
			// The empty object carries no code or message.
			System.out.println("GetLineInfo接口传入的参数有误！");
			return new JSONObject();
		}
		
		HashMap inputParameter_myList = new HashMap();
		try {
			//获取基础信息
		    sSql = " select LineID as LineID, "
		    		+ " PARTNERNAME as partnerName, "
		    		+ " DeductMode as deductMode, "
		    		+ " Compdefine as compDefine, "
		    		+ " Compdes as compDes, "
		    		+ " Compaddr as compAddr, "
		    		+ " Iscalcpro as isCalcpro, "
		    		+ " Isbehalf as isBehalf, "
		    		+ " Isbankcorpint as isBankCorpint, "
					+ " Bankcorpintaddr as bankCorpintAddr, "
					+ " Notcalinte as notcalinte, "
					+ " Amtsplitmodes as amtsplitmodes, "
					+ " Bankintemodle as bankIntemodle, "
					+ " OrgID as orgId, "
					+ " Consultflag as consultFlag "
					+ " from cl_info_p "
					+ " where 1 = 1 ";
		    
		    // The earlier return guarantees partnerNo is non-empty here, so the LineID filter is
		    // always added.
		    if(!"".equals(partnerNo)) {
		        // 转义单引号，防止SQL注入
		        sSql += " and LineID = '"+ partnerNo.replace("'", "''") +"' ";
		    }
		    
		    rs = tx.getASResultSet(sSql);
		    
		    // Only the first row is read. If no row matches, every field stays "" and the reply
		    // still reports code "00".
		    if(rs.next()) {
		    	partnerName = rs.getString("partnerName");
		    	deductMode = rs.getString("deductMode");
		    	compDefine = rs.getString("compDefine");
		    	compDes = rs.getString("compDes");
		    	compAddr = rs.getString("compAddr");
		    	isCalcpro = rs.getString("isCalcpro");
		    	isBehalf = rs.getString("isBehalf");
		    	isBankCorpint = rs.getString("isBankCorpint");
		    	bankCorpintAddr = rs.getString("bankCorpintAddr");
		    	notcalinte = rs.getString("notcalinte");
		    	amtsplitmodes = rs.getString("amtsplitmodes");
		    	bankIntemodle = rs.getString("bankIntemodle");
		    	orgId = rs.getString("orgId");
		    	consultFlag = rs.getString("consultFlag");
		    }
		    
		    rs.close();
		    rs = null;
		    
		    // This file uses the key "message" for the status text, not "msg".
		    jt.constantsList.put("code", "00");
		    jt.constantsList.put("message", "成功");
		    jt.constantsList.put("partnerNo", partnerNo);
		    jt.constantsList.put("partnerName", partnerName);
			jt.constantsList.put("deductMode", deductMode);
			jt.constantsList.put("compDefine", compDefine);
			jt.constantsList.put("compDes", compDes);
			jt.constantsList.put("compAddr", compAddr);
			jt.constantsList.put("isCalcpro", isCalcpro);
			jt.constantsList.put("isBehalf", isBehalf);
			jt.constantsList.put("isBankCorpint", isBankCorpint);
			jt.constantsList.put("bankCorpintAddr", bankCorpintAddr);
			jt.constantsList.put("notcalinte", notcalinte);
			jt.constantsList.put("amtsplitmodes", amtsplitmodes);
			jt.constantsList.put("bankIntemodle", bankIntemodle);
			jt.constantsList.put("orgId", orgId);
			jt.constantsList.put("consultFlag", consultFlag);
			// The parameter map is empty; all returned fields travel through jt.constantsList.
			return jt.getResponseCompositeData(inputParameter_myList, tx.conn);
			
		}catch(Exception e) {
			e.printStackTrace();
			jt.constantsList.put("code", "01");
			jt.constantsList.put("message", "失败"+e.getMessage()+"，请稍后尝试！");
			// The caller gets an empty JSON object; code "01" and its message are only set in
			// jt.constantsList.
			return new JSONObject(inputParameter_myList);
		}
	}   
	 
}
