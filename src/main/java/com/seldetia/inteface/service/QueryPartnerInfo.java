/*
 * Looks up the partner configuration rows for one partner id and returns their columns as string
 * maps. An empty LineID returns F99999 at once without querying. Otherwise one query runs on the
 * caller's transaction, each row becomes a map keyed by the column names as written, and the reply
 * holds SUC000 with loanRecords, or F99999 with the exception text on failure.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *合作方信息查询接口
 */
public class QueryPartnerInfo implements IJSONExecuteUnit{
	@Override
	public JSONObject execute(JSONObject jsonMsgHeader, JSONTransaction jsonTX, Transaction tx)
			throws Exception { 
		// getString throws if LineID is absent, and this happens before the try block, so that
		// exception reaches the caller instead of an error reply.
		String lineId = DataConvert.toString(jsonMsgHeader.getString("LineID"));//合作方编号
		System.out.println("-----合作方信息查询接口查询接口---合作方编号--------="+lineId);
		ASResultSet rs = null;
		String sql = "";
		JSONObject j = null;
		List<Object> loanRecords = null; 	//定义查询集合对象
		loanRecords=new ArrayList<Object>();
		Map<String, Object> loanMaps = new HashMap<String, Object>();
		try {
		
			// Keys are case-sensitive: this branch writes Retmsg, while the later branches write
			// RetMsg.
			if("".equals(lineId)) {
				loanMaps.put("Retcode", "F99999");
				loanMaps.put("Retmsg", "参数异常:合作方ID，请联系管理员！");
				return new JSONObject(loanMaps);
			}
			sql = "select lineid,cltypename, Inputorg,deductpartner,DeductMode,Compdefine,Compdes,"
					+ "Compaddr,Iscalcpro,Isbehalf,Isbankcorpint,Bankcorpintaddr,Notcalinte,Amtsplitmodes,"
					+ "Bankintemodle,OrgID,Consultflag from Cl_Info_p where lineid = '"+lineId.replace("'", "''")+"'";
				
			// The id is embedded with single quotes doubled; zero matching rows still succeed with
			// an empty loanRecords list.
			rs = tx.getASResultSet(sql);//执行查询
			while(rs.next()){
				Map<String, Object> record = new HashMap<String, Object>();
				record.put("lineid", DataConvert.toString(rs.getString("lineid")));//合作方编号
				record.put("cltypename", DataConvert.toString(rs.getString("cltypename")));//合作方名称
				record.put("Inputorg", DataConvert.toString(rs.getString("Inputorg")));//录入机构
				record.put("deductpartner", DataConvert.toString(rs.getString("deductpartner")));//扣款合作方
				record.put("DeductMode", DataConvert.toString(rs.getString("DeductMode")));//扣款方式
				record.put("Compdefine", DataConvert.toString(rs.getString("Compdefine")));//公司定义
				record.put("Compdes", DataConvert.toString(rs.getString("Compdes")));//公司介绍
				record.put("Compaddr", DataConvert.toString(rs.getString("Compaddr")));//公司地址
				record.put("Iscalcpro", DataConvert.toString(rs.getString("Iscalcpro")));//是否进行科目分割
				record.put("Isbehalf", DataConvert.toString(rs.getString("Isbehalf")));//是否结清非本月代偿
				record.put("Isbankcorpint", DataConvert.toString(rs.getString("Isbankcorpint")));//是否法人对公模式
				record.put("Bankcorpintaddr", DataConvert.toString(rs.getString("Bankcorpintaddr")));//罚息对公账户
				record.put("Notcalinte", DataConvert.toString(rs.getString("Notcalinte")));//不计息标识
				record.put("Amtsplitmodes", DataConvert.toString(rs.getString("Amtsplitmodes")));//分段计息模式
				record.put("Bankintemodle", DataConvert.toString(rs.getString("Bankintemodle")));//银行计息模式
				record.put("OrgID", DataConvert.toString(rs.getString("OrgID")));//主管机构
				record.put("Consultflag", DataConvert.toString(rs.getString("Consultflag")));//是否需要收取咨询费
				loanRecords.add(record);
			}
			
			// Closing happens only after every row has been copied into its map.
			rs.close();
				
			loanMaps.put("Retcode", "SUC000");
			loanMaps.put("RetMsg", "成功");
			loanMaps.put("loanRecords", loanRecords);
			j=new JSONObject(loanMaps);
		} catch (Exception e) {
			// The exception message is embedded in RetMsg, so the reply text varies with the
			// underlying error.
			e.printStackTrace();
			loanMaps.put("Retcode", "F99999");
			loanMaps.put("RetMsg", "系统异常:"+e.getMessage()+"，请稍后尝试！");
			j = new JSONObject(loanMaps);
		}
		return j;
	}
	
}
