/*
 * Decides whether a requested business type conflicts with businesses the customer already holds.
 * It returns one of three results: a comma-separated list of conflicting business names; an empty
 * string when nothing conflicts or the check is switched off; or "error" plus a message when the
 * external query fails. The four-argument method first checks the customer's local business counts
 * against BUSINESS_OPPOSE rows for system '01'. Only when that yields no names does it ask the ESB
 * service for counts and repeat the lookup against system '02'. The three-argument overload
 * resolves the certificate from a customer ID and delegates, and placeholders builds the IN list
 * both lookups use.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.SWESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BusinessOpposeCheck {
	
	public static String businessOpposeCheck(String cerId,String cerType, String businessType, Transaction Sqlca) throws Exception{
		//0不电调，1电调
		String IsQueryECIF=DataConvert.toString(Sqlca.getString("Select ItemDescribe from Code_Library Where codeno = 'BusinessOpposeCheck' and itemno ='Interface'"),"0");
		// Any configured value other than "1" skips the whole check and reports no conflict, and a
		// missing row becomes "0" through DataConvert.
		if(!"1".equals(IsQueryECIF)){
			return "";
		}
		String CustomerID = "";
		String MFCustomerID = "";
		String sql = "Select CustomerID,MFCustomerID From Customer_Info Ci Where Ci.CertType = ? and Ci.CertID = ?";
		PreparedStatement pstmt = Sqlca.conn.prepareStatement(sql);
		// The first argument is bound to CertType and the second to CertID. If no customer
		// matches, both IDs stay empty and the count query below finds no rows.
		pstmt.setString(1, cerId);
		pstmt.setString(2, cerType);
		ResultSet cs = pstmt.executeQuery();
		if(cs.next()){
			CustomerID = DataConvert.toString(cs.getString("CustomerID"));
			MFCustomerID = DataConvert.toString(cs.getString("MFCustomerID"));
		}
		cs.close();
		pstmt.close();
		String sql1 = " select cb.businesstype as businessType,  \t    cb.zaituCount as baCount,        " +
						"\tcb.contractCount as bcCount" +
						"  from customer_businesscount cb" +
						"  where cb.customerid = ? ";
		try{
			pstmt = Sqlca.conn.prepareStatement(sql1);
			pstmt.setString(1,CustomerID);
			cs = pstmt.executeQuery();
			List<String> exitBusiness = new ArrayList<String>();
			while(cs.next()){
				// A business type counts as held when its in-progress count plus contract count is
				// above zero, so a row with 0 and 0 is ignored.
				if(cs.getInt("baCount")+cs.getInt("bcCount")>0){
					exitBusiness.add(DataConvert.toString(cs.getString("businessType")));
				}
			}
			cs.close();
			pstmt.close();
			// Skipping the lookup for an empty list also keeps the IN clause from being built with
			// zero placeholders.
			if(!exitBusiness.isEmpty()){
				String sql2 = "select RELATIVEBUSINESSTYPE,RELATIVENAME from BUSINESS_OPPOSE where BUSINESSTYPE = ? and SYSTEMID = '01' and isInuse = '1' and RELATIVEBUSINESSTYPE in ("+placeholders(exitBusiness.size())+") ";
				PreparedStatement pstmt2 = Sqlca.conn.prepareStatement(sql2);
				// Index 1 is the requested business type and the held types fill index 2 onward,
				// matching placeholders. With three held types the query ends "in (?,?,?)" and
				// binds indexes 1 to 4.
				pstmt2.setString(1, businessType);
				for(int i = 0; i < exitBusiness.size(); i++){
					pstmt2.setString(i + 2, exitBusiness.get(i));
				}
				ResultSet cs2 = pstmt2.executeQuery();
				String  result = "";
				while(cs2.next()){
					// Names are joined in result-set order with a comma and no space, such as
					// "A,B".
					if("".equals(result)){
						result = DataConvert.toString(cs2.getString("RELATIVENAME"));
					}else{
						result += ","+DataConvert.toString(cs2.getString("RELATIVENAME"));
					}
				}
				
				// An empty local result falls through to the ESB lookup instead of returning.
				if(!"".equals(result))
				{
					return result;
				}
			}
			//如果英特系统查不到,则查询ESB优互联系统
			List<String> esbExitBusiness = new ArrayList<String>();
			SWESBInstance eisb = new SWESBInstance();
			CompositeData h = eisb.selectBusinessCount(MFCustomerID, cerId, cerType);
			String ret_status = (String) ESBInstance.getValue(h, "RET_STATUS");
			String ret_msg = (String) ESBInstance.getValue(h, "RET_MSG");
			System.out.println("ret_msg:" + ret_msg + "@"+ "ret_status:" + ret_status);
			// Only status "S" counts as a successful reply. A missing or empty INFO_ARRAY then
			// means the customer holds nothing.
			if ("S".equals(ret_status)) {// 查询成功
				Array list = (Array) ESBInstance.getValue(h, "INFO_ARRAY");			
				if(list == null || list.size()==0){
					return "";
				}
				for (int i = 0; i < list.size(); i++) {
					CompositeData r = list.getStruct(i);
					Integer baCount = DataConvert.toInt((String)ESBInstance.getValue(r, "BUSS_COUNT"));
					Integer bcCount = DataConvert.toInt((String)ESBInstance.getValue(r, "CONTRACT_COUNT"));
					if(baCount+bcCount>0){
						esbExitBusiness.add(DataConvert.toString((String)ESBInstance.getValue(r, "BUSS_TYPE")));
					}
				}
				
				if(!esbExitBusiness.isEmpty()){
					// Same lookup as the local one but limited to SYSTEMID '02', so oppose rules
					// are kept apart per source system.
					String esbSql = "select RELATIVEBUSINESSTYPE,RELATIVENAME from BUSINESS_OPPOSE where BUSINESSTYPE = ? and SYSTEMID = '02' and isInuse = '1' and RELATIVEBUSINESSTYPE in ("+placeholders(esbExitBusiness.size())+") ";
					PreparedStatement esbPstmt = Sqlca.conn.prepareStatement(esbSql);
					esbPstmt.setString(1, businessType);
					for(int i = 0; i < esbExitBusiness.size(); i++){
						esbPstmt.setString(i + 2, esbExitBusiness.get(i));
					}
					ResultSet esbCs = esbPstmt.executeQuery();
					System.err.println(esbSql);
					String esbResult = "";
					while(esbCs.next()){
						if("".equals(esbResult)){
							esbResult = DataConvert.toString(esbCs.getString("RELATIVENAME"));
						}else{
							esbResult += ","+DataConvert.toString(esbCs.getString("RELATIVENAME"));
						}
					}
					// Unlike the local branch, an empty ESB result is returned directly as "".
					return esbResult;
				}else{
					return "";
				}
			}else{
				// Any other status, including a null one, yields "error" followed by the returned
				// message.
				return "error"+ret_msg;//接口调用异常 
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public static String businessOpposeCheck(String ObjectNo, String businessType, Transaction Sqlca) throws Exception{
		String sql = "Select CertID,CertType From Customer_Info Where CustomerID = ?";
		String CertID = "";
		String CertType = "";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, ObjectNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			CertType = DataConvert.toString(rs.getString("CertType"));
			CertID = DataConvert.toString(rs.getString("CertID"));
		}
		rs.close();
		ps.close();
		// The customer's CertType goes in the first slot and CertID in the second, which is the
		// order the four-argument method binds them. An unknown customer ID passes two empty
		// strings.
		return businessOpposeCheck(CertType,CertID,businessType,Sqlca);
		
	}
	
	/**
	 * Joins count question marks with commas, so 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String placeholders(int count){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++){
			if(i > 0) sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
}
