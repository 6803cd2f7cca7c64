/*
 * Builds a JSON response that lists the borrower and related people for the application number in
 * the request. execute picks the handler from SYSTEM_ID: only the exact value "DISP" goes to
 * handelDISP, which returns at most one applicant entry. Every other value goes to handelDSPM,
 * which adds numbered contact slots and related-person entries. Both handlers query through the
 * passed Transaction and put the applicant map first in "list". An empty application number is
 * reported with msg and code keys rather than RETCODE and RETMSG. getRelationShip and
 * getTongDunRelationship turn relationship values into the English labels written to the
 * CONTACTn_RELATION slots.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * 获取借款人基本信息  
 * 返回customer信息。
 * 1、先判断是DISP还是DSPM 渠道。
 * 2、如果DSPM:先从aheadwill_info 查询是否存 资料录入状态的信息。
 * 3、返回列表中包含借款人及相关人的客户信息。
 */
public class FicoCustomerInfo implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject jsonReq,JSONTransaction trans,Transaction Sqlca) throws Exception{
		JSONObject resPon = null;
		String sApplyId = DataConvert.toString(JSONVAL.getString("APPLY_ID", jsonReq));
		String sciaofico = "DISP";
		String SYSTEM_ID = JSONVAL.getString("SYSTEM_ID", jsonReq);
		SYSTEM_ID = DataConvert.toString(SYSTEM_ID);
		//1、先判断是DISP还是DSPM 渠道。
		if(sciaofico.equals(SYSTEM_ID)){
			resPon = this.handelDISP(sApplyId, Sqlca);
		}else{
			resPon = this.handelDSPM(sApplyId, Sqlca);
		}
		
		return resPon;
	}
	
	public JSONObject handelDSPM(String sApplyId,Transaction Sqlca) throws Exception{
		ASResultSet rs =null,relativeRs = null;
		JSONObject resPon = new JSONObject();
		// An empty id runs no query and returns only the msg and code pair.
		if("".equals(sApplyId)){
			resPon.put("msg", "传入的申请编号不存在！");
			resPon.put("code", "F00001");
		}else{
			ArrayList<HashMap> custoemrlist = new ArrayList<HashMap>();
			String sSelectSql = "select certid,certtype,customername,mobiletelephone,REPORTNO,WorkCorp,SpouseName,SpouseID,QQACCOUNTNO,emailadd "
					+ ",(case when employeetype is not null then employeetype else newcustomertype end ) as employeetype"
					+ ",isficoscorewanted as FicoScoreWanted "
					+ " from aheadwill_info where serialno='"+StringEscapeUtils.escapeSql(sApplyId)+"'";
			//若已进件（存在Business_Apply记录），则从客户信息中获取借款人。
			String sCheck = "select count(*) from Business_Apply where SerialNo='"+StringEscapeUtils.escapeSql(sApplyId)+"' ";
			double  isnums = Double.valueOf(DataConvert.toDouble(Sqlca.getString(sCheck)));
			// The count comes back as a string and is converted to a number. Zero means the
			// applicant is read from aheadwill_info alone; any positive count switches to a join
			// that takes name, certificate and contact fields from Ind_Info.
			if(isnums > 0){
				// The joined query keeps the same column aliases as the aheadwill_info query, so
				// the mapping code below reads either result set unchanged.
				sSelectSql = "select ii.certid,ii.certtype,ii.fullname customername,ii.mobiletelephone mobiletelephone,ai.REPORTNO,ii.workcorp WorkCorp,ii.QQACCOUNTNO,ii.emailadd," +
						"ii.employeetype,'' as FicoScoreWanted from aheadwill_info ai,Business_Apply BA,Ind_Info II " +
						"where ai.serialno = ba.serialno and BA.CustomerID =II.CustomerID and BA.SerialNo = '"+StringEscapeUtils.escapeSql(sApplyId)+"'";
			}
			rs = Sqlca.getASResultSet(sSelectSql);
			//2、查询借款人信息。
			if(rs.next()){
				// Only the first row is used. The applicant map also holds up to five numbered
				// contact slots: one spouse, two family and two other contacts.
				HashMap<String,String> curHashMap = new HashMap<String,String>();
				curHashMap.put("CUSTOMER_TYPE", "APPLICANT");
	        	curHashMap.put("CUSTOMER_NAME", DataConvert.toString(rs.getString("customername")));
	        	curHashMap.put("CERT_TYPE", DataConvert.toString(rs.getString("certtype")));
	        	curHashMap.put("CERT_ID", DataConvert.toString(rs.getString("certid")));
	        	curHashMap.put("PHONE_NUMBER", DataConvert.toString(rs.getString("mobiletelephone")));
	        	//人行征信报告编号。
	        	curHashMap.put("CREDIT_REPORT_ID", DataConvert.toString(rs.getString("REPORTNO")));
	        	curHashMap.put("COMPANY_NAME", DataConvert.toString(rs.getString("workcorp")));
	        	curHashMap.put("ACCOUNT_EMAIL", DataConvert.toString(rs.getString("emailadd")));
	        	curHashMap.put("QQ_NUMBER", DataConvert.toString(rs.getString("QQACCOUNTNO")));
	        	curHashMap.put("EMPLOYEE_TYPE", DataConvert.toString(rs.getString("employeetype")));

	        	//是否需要FICO评分，取自申贷信息。
	        	resPon.put("FICO_SCORE_WANTED",DataConvert.toString(Sqlca.getString("select ai.isficoscorewanted from aheadwill_info ai where ai.serialno = '"+StringEscapeUtils.escapeSql(sApplyId)+"' ")));
	        	//查询配偶信息
				String relativeSql = "select ai.SpouseName,ai.SpouseId,ai.SpousePhone,'配偶' as relationship from aheadwill_info ai where ai.serialno = '"+StringEscapeUtils.escapeSql(sApplyId)+"'";
				
				// The spouse query reads aheadwill_info by the same serial number, so whenever
				// that row exists CONTACT1 is the spouse slot, even when its name and phone are
				// empty. Its relationship column is a fixed label that getRelationShip maps to
				// "spouse".
				relativeRs = Sqlca.getASResultSet(relativeSql);
		        //如果有配偶，则取出配偶信息
		        int i =1;
				// i is the next free contact slot. It starts at 1 and every filled slot advances
				// it, so family contacts follow the spouse and the other contacts follow the
				// family ones.
				if(relativeRs.next()){
					curHashMap.put("CONTACT"+i+"_NAME", DataConvert.toString(relativeRs.getString("SpouseName")));
					curHashMap.put("CONTACT"+i+"_ID_NUMBER", null);
					curHashMap.put("CONTACT"+i+"_MOBILE", DataConvert.toString(relativeRs.getString("SpousePhone")));
					curHashMap.put("CONTACT"+i+"_RELATION", getRelationShip(DataConvert.toString(relativeRs.getString("relationship"))));
					i++;
				}
				//取直系亲属和非直系亲属(各取两个)
				String getContactSql = "select FamilyName,FamilymobileTelephone,familyrelationship from "
						+ "(select name_relative as FamilyName,mobiletelephone as FamilymobileTelephone,relationship as familyrelationship "
						+ "from ind_relative where type_relative = '01' and objectno = '"+StringEscapeUtils.escapeSql(sApplyId)+"' order by serialno) where rownum<3";
				// Both contact queries order rows by serialno and keep at most two (rownum<3),
				// with type_relative '01' for the family group and '02' for the other group.
				// Example: with a spouse, three '01' rows and one '02' row, slots CONTACT1 to
				// CONTACT4 are filled.
				String getNoContactSql = "select NoFamilyname,NoFamilymobileTelephone,nofamilyrelationship from "
									+ "(select name_relative as NoFamilyname,mobiletelephone as NoFamilymobileTelephone,relationship as nofamilyrelationship from ind_relative " 
									+ " where type_relative = '02' and objectno = '"+StringEscapeUtils.escapeSql(sApplyId)+"' order by serialno) where rownum<3";
				
				ASResultSet familyRs = Sqlca.getASResultSet(getContactSql);
				ASResultSet noFamilyRs = Sqlca.getASResultSet(getNoContactSql);
				
				// Codes from ind_relative go through getTongDunRelationship, so a code it does not
				// list is sent as an empty string rather than "others".
				while(familyRs.next()){
					curHashMap.put("CONTACT"+i+"_NAME", DataConvert.toString(familyRs.getString("FamilyName")));
					//身份证号码不返回
					curHashMap.put("CONTACT"+i+"_ID_NUMBER", null);
					curHashMap.put("CONTACT"+i+"_MOBILE", DataConvert.toString(familyRs.getString("FamilymobileTelephone")));
					//将亲属关系代码转换为同盾对应代码。
					String tdContrlative = getTongDunRelationship(DataConvert.toString(familyRs.getString("familyrelationship")));
					curHashMap.put("CONTACT"+i+"_RELATION", tdContrlative);
					i++;
				}
				
				while(noFamilyRs.next()){
					curHashMap.put("CONTACT"+i+"_NAME", DataConvert.toString(noFamilyRs.getString("NoFamilyname")));
					//身份证号码不返回
					curHashMap.put("CONTACT"+i+"_ID_NUMBER", null);
					curHashMap.put("CONTACT"+i+"_MOBILE", DataConvert.toString(noFamilyRs.getString("NoFamilymobileTelephone")));
					//将联系人关系代码转换为同盾对应代码。
					String tdNoncontrlative = getTongDunRelationship(DataConvert.toString(noFamilyRs.getString("nofamilyrelationship")));
					curHashMap.put("CONTACT"+i+"_RELATION", tdNoncontrlative);
					i++;
				}
				if(familyRs != null){
					familyRs.close();
				}
				
				if(noFamilyRs != null){
					noFamilyRs.close();
				}
				//将所有的hashmap放入最终数组中。
				custoemrlist.add(curHashMap);
				// By this point the applicant map is already in the list, which keeps it ahead of
				// every related-person map added below.
				if(relativeRs != null){
					relativeRs.close();
				}
				//查询相关人
				relativeSql = "select customername,certid,mobiletelephone "
						+ ",listagg(relatedpersontype, ',' ) within group (order by relatedpersontype ) as relatedpersontype"
						+ " from RelatedPerson_info where objectno = '"+StringEscapeUtils.escapeSql(sApplyId)+"'"
						+ " GROUP BY customername,certid,mobiletelephone order by relatedpersontype ";
				// listagg groups rows by name, certificate and phone and joins each person's
				// relatedpersontype values into one sorted, comma-separated string, for example
				// "01,03".
				relativeRs = Sqlca.getASResultSet(relativeSql);
		        //如果有相关人，返回客户类型、客户姓名、证件类型、证件号码、手机号码。
				while(relativeRs.next()){
					HashMap<String,String> relHashMap = new HashMap<String,String>();
					//客户类型CUSTOMER_TYPE
					//说明：
					//配偶：SPOUSE
					//联名：相关人库中的相关人 GUANANTOR
					//共同申请人：相关人库中的共同申请人	PROPERTY
					//原业主：相关人库中的原业主	FORMER_NAM
					//配偶+联名	SPOUSE_GUANANTOR
					//配偶+共同申请人	SPOUSE_PROPERTY
					//联名+共同申请人	PROPERTY_GUANANTOR
					//联名+共同申请人+配偶：SPOUSE_PROPERTY_GUANANTOR
					String CUSTOMER_TYPE = DataConvert.toString(relativeRs.getString("relatedpersontype"));
					//这里需要进行判断性质返回什么类型
					if("01".equals(CUSTOMER_TYPE)){
						// Single codes map directly. Combined strings are tested with contains,
						// and the triple is checked first so that a pair rule cannot claim it.
						// Example: "01,03" fails the single checks and the first two combined
						// checks, and becomes SPOUSE_PROPERTY.
						CUSTOMER_TYPE = "SPOUSE";
					}else if("02".equals(CUSTOMER_TYPE)){
						CUSTOMER_TYPE = "GUANANTOR";
					}else if("03".equals(CUSTOMER_TYPE)){
						CUSTOMER_TYPE = "PROPERTY";
					}else if("04".equals(CUSTOMER_TYPE)){
						CUSTOMER_TYPE = "FORMER_NAM";
					}else if(CUSTOMER_TYPE.contains("01") && CUSTOMER_TYPE.contains("02") && CUSTOMER_TYPE.contains("03")){
						CUSTOMER_TYPE = "SPOUSE_PROPERTY_GUANANTOR";
					}else if(CUSTOMER_TYPE.contains("02") && CUSTOMER_TYPE.contains("03")){
						CUSTOMER_TYPE = "PROPERTY_GUANANTOR";
					}else if(CUSTOMER_TYPE.contains("01") && CUSTOMER_TYPE.contains("02")){
						CUSTOMER_TYPE = "SPOUSE_GUANANTOR";
					}else if(CUSTOMER_TYPE.contains("01") && CUSTOMER_TYPE.contains("03")){
						CUSTOMER_TYPE = "SPOUSE_PROPERTY";
					}
					// A combination not listed above, such as "01,04", is sent as the raw joined
					// code string.
					relHashMap.put("CUSTOMER_TYPE", CUSTOMER_TYPE);
					relHashMap.put("CUSTOMER_NAME", DataConvert.toString(relativeRs.getString("customername")));
					// The certificate type is fixed to "Ind01" for every related person instead of
					// being read from the table.
					relHashMap.put("CERT_TYPE", "Ind01");
					relHashMap.put("CERT_ID", DataConvert.toString(relativeRs.getString("certid")));
					relHashMap.put("PHONE_NUMBER", DataConvert.toString(relativeRs.getString("mobiletelephone")));
					//将相关人添加到返回列表中。
	        		custoemrlist.add(relHashMap);
				}
				
				if(relativeRs != null){
					relativeRs.close();
				}
				
	        	// Success is reported whenever the applicant row exists, even when no contacts or
	        	// related persons were found.
	        	resPon.put("RETCODE", "SUC000");//响应码值
	        	resPon.put("RETMSG", "处理成功");//响应码消息
	        	resPon.put("list", custoemrlist);
			}else{
				// This failure uses the RETCODE and RETMSG keys, unlike the empty-id case, which
				// uses code and msg.
				resPon.put("RETCODE", "F00001");//响应码值
	        	resPon.put("RETMSG", "查询的内容不存在");//响应码消息
			}
			
			if(rs != null){
				rs.close();
			}
		}
    	// The whole response, including names and phone numbers, is printed to standard output.
    	System.out.println("CustomerInfo:"+sApplyId+":"+resPon.toString());
		return resPon;
	}
	
	//DISP 渠道
	public JSONObject handelDISP(String sApplyId,Transaction Sqlca) throws Exception{
		// Unlike handelDSPM, a missing applicant row still yields SUC000, with an empty list.
		ASResultSet rs =null;
		JSONObject resPon = new JSONObject();
		ArrayList<HashMap> custoemrlist = new ArrayList<HashMap>();
		if("".equals(sApplyId)){
			resPon.put("msg", "传入的申请编号不存在！");
			resPon.put("code", "F00001");
		}else{
			String CUSTOMER_NAME = "",CERT_TYPE="",CERT_ID="",PHONE_NUMBER="";
			String sSelectSql = "select ai.customername fullname, ai.certtype, ai.certid, ai.mobiletelephone, ai.reportno from aheadwill_info ai where  ai.serialno = '"+StringEscapeUtils.escapeSql(sApplyId)+"'";
			
			// Ids starting with "DS" read the applicant through apply_loan_info joined to
			// ind_info, with reportno as an empty constant. All other ids read aheadwill_info
			// directly. The non-empty test repeats the outer guard.
			if(!"".equals(sApplyId) && sApplyId.startsWith("DS")){
				sSelectSql = "select ii.fullname, ii.certtype, ii.certid, ii.mobiletelephone,'' reportno "+
		    			"from apply_loan_info al,ind_info ii where al.customerid = ii.customerid and al.serialno = '"+StringEscapeUtils.escapeSql(sApplyId)+"'" ;
			}
			//DISP信息的渠道处理
			rs = Sqlca.getASResultSet(sSelectSql);
			if(rs.next()){
				CERT_TYPE = DataConvert.toString(rs.getString("certtype"));
				CERT_ID = DataConvert.toString(rs.getString("certid"));
				CUSTOMER_NAME = DataConvert.toString(rs.getString("fullname"));
				PHONE_NUMBER = DataConvert.toString(rs.getString("mobiletelephone"));

				HashMap<String,String> curHashMap = new HashMap<String,String>();
	        	curHashMap.put("CUSTOMER_TYPE", "APPLICANT");
	        	curHashMap.put("CERT_ID", CERT_ID);
	        	curHashMap.put("CERT_TYPE", CERT_TYPE);
	        	curHashMap.put("CUSTOMER_NAME", CUSTOMER_NAME);
	        	curHashMap.put("PHONE_NUMBER", PHONE_NUMBER);
	        	//人行征信报告编号。
	        	curHashMap.put("CREDIT_REPORT_ID", DataConvert.toString(rs.getString("reportno")));
	        	custoemrlist.add(curHashMap);
			}
			//关闭ResultSet
			rs.close();
			
			resPon.put("RETCODE", "SUC000");//响应码值
        	resPon.put("RETMSG", "处理成功");//响应码消息
        	resPon.put("list", custoemrlist);
		}
    	System.out.println("CustomerInfo:"+sApplyId+":"+resPon.toString());
		return resPon;
	}

	/**
	 * Maps the Chinese labels for parents, spouse, children, friends and colleagues to English
	 * labels. Any other value, including null, gives "others". In this class it is called only for
	 * the spouse slot.
	 */
	public String getRelationShip(String str){
		String result=null;
		if("父母".equals(str)){
			result = "father";
		}else if("配偶".equals(str)){
			result="spouse";
		}else if("子女".equals(str)){
			result="child";
		}else if("朋友".equals(str)){
			result="friend";
		}else if("同事".equals(str)){
			result="coworker";
		}else{
			result="others";
		}
		return result;
		
	}
	//将关系代码转换为同盾对应代码。
	private String getTongDunRelationship(String index) throws Exception{
		// result starts empty and there is no final else, so any code not listed, including null,
		// returns "". Only "0" and "2" map to "others".
		String result = "";

		if("0304".equals(index)){
			result = "child";
		}else if("0310".equals(index) || "0302".equals(index)){
			result = "other_relative";
		}else if("1".equals(index)){
			result = "friend";
		}else if("3".equals(index)){
			result = "coworker";
		}else if("0".equals(index) || "2".equals(index)){
			result = "others";
		}
		return result;
		
	}
}
