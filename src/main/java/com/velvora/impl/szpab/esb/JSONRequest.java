/*
 * Builds outbound requests to several remote services and returns each reply as a JSONObject. Most
 * methods follow the same path: copy arguments into a fresh HashMap of query or form fields, look
 * up a JSONTransaction by code through JSONConfig, pick a resource path, and pass both to
 * sendJSONGetRequest or sendJSONPostRequest. Many search methods call CallDSDEUtils.ficoSwitch()
 * on every call to choose between an "/api/... .do" path and an alternative path. The score query
 * instead sends a JSON string through DSPSServer.callDSPS, and the printer and verification
 * methods post a JSONObject body through CallMicroServiceUtils.doPost. No method reads or writes
 * instance state, and exceptions from the senders propagate to the caller unchanged.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.app.dsps.client.DSPSServer;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.interfaces.IJSONRequestInterface;
import com.velvora.impl.szpab.interfaces.JSONGetClient;
import com.seldetia.util.CallDSDEUtils;
import com.seldetia.util.CallMicroServiceUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each public method builds its request from its own arguments on each call, so call order between
 * methods does not matter here; the "Handle" variants repeat their base method's parameter
 * building and change only the path.
 */
public class JSONRequest extends IJSONRequestInterface {
	public final String SystemID = "DSPM";
	
	/**
	 * Sends the eleven arguments as one GET request with a fixed path and no ficoSwitch check. The
	 * key names differ from the parameter names: iinTel goes to mobile_phone, familyNumber to
	 * relatives_phone, the first related person to guest_name and guest_pin, and the second to
	 * spouse_name and spouse_pin.
	 */
	public JSONObject sendCompanyInfo(String researchNo, String companyName, String contactNumber,String iinTel,
			String familyNumber, String hrTel,
			String otherTel,String firstRelatePeopleName, String firstRelatePeoplePhone,String secondRelatePeopleName,String secondRelatePeoplePhone) throws Exception{
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("identification_code", researchNo);
		transCodes.put("company_name", companyName);
		transCodes.put("company_phone", contactNumber);
		
		transCodes.put("mobile_phone", iinTel);
		transCodes.put("hr_phone", hrTel);
		
		transCodes.put("relatives_phone", familyNumber);
		transCodes.put("other_phone", otherTel);
		
		transCodes.put("guest_name", firstRelatePeopleName);
		transCodes.put("guest_pin", firstRelatePeoplePhone);
		transCodes.put("spouse_name", secondRelatePeopleName);
		transCodes.put("spouse_pin", secondRelatePeoplePhone);
		
		// Unlike the search methods below, this call and getCompanyInfo use the two-argument
		// sendJSONGetRequest, with no prefix string and no trailing null.
		JSONTransaction transaction= JSONConfig.getTransactionByCode("SendCompanyInfo");
		String resSysId = "/ReptileServerTest/ReptileServer/post_company_information";
		return transaction.sendJSONGetRequest(transCodes,resSysId);
	}
	
	/**
	 * Uses the same research number that sendCompanyInfo sends as identification_code, but here it
	 * goes under the key "id" to a different fixed path.
	 */
	public JSONObject getCompanyInfo(String researchNo) throws Exception{
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("id", researchNo);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetCompanyInfo");
		String resSysId = "/ReptileServerTest/ReptileServer/get_data";
		return transaction.sendJSONGetRequest(transCodes,resSysId);
	}
	/**
	 * DSPS_S_004个人总分查询接口
	 * @param transCodes
	 * @return
	 * @throws Exception
	 */
	public JSONObject getScoreInfo(HashMap<String, String> transCodes) throws Exception{
		JSONObject response = null;
		  JSONObject jsonObject = new JSONObject();
		  // A null map fails fast with a checked Exception before any body is built, so no remote
		  // call is made.
		  if(transCodes==null){
			 throw new Exception("参数组不存在，请检查后重新提交");
		  }else{
			  // Each put copies one input entry to an uppercase field. HashMap.get returns null
			  // for an absent key, and org.json's put with a null value removes the key, so a
			  // missing input is left out of the body rather than sent as null. Lookups are case
			  // sensitive: "operateuserid" and "channelcode" are lowercase, unlike the rest.
			  // Several fields are renamed along the way, for example Nativeplace to
			  // CUSTOMERLOCATION, Owningcar to ISHAVECAR, Department to WORKCORP and Occupation to
			  // POSIONLEVEL.
			  jsonObject.put("CHANNEL", transCodes.get("Channel"));
			  jsonObject.put("APPLYID", transCodes.get("Serialno"));
			  jsonObject.put("PRODUCTID", transCodes.get("Businesstype"));
			  jsonObject.put("CUSTOMERNAME", transCodes.get("Customername"));
			  jsonObject.put("SEX", transCodes.get("Sex"));
			  jsonObject.put("EDUEXPERIENCE", transCodes.get("Eduexperience"));
			  jsonObject.put("MARRIAGE", transCodes.get("Marriage"));
			  jsonObject.put("CERTID", transCodes.get("Certid"));
			  jsonObject.put("CUSTOMERLOCATION", transCodes.get("Nativeplace"));
			  jsonObject.put("HOMEADDRESS", transCodes.get("FamilyAdd"));
			  jsonObject.put("WORKADDRESS", transCodes.get("WorkAdd"));
			  jsonObject.put("CHILDFLAG", transCodes.get("Childflag"));
			  jsonObject.put("LOCALHOUSEFLAG", transCodes.get("Localhouseflag"));
			  jsonObject.put("FAMILYSTATUS", transCodes.get("Familystatus"));
			  jsonObject.put("FAMILYTEL", transCodes.get("Familytel"));
			  jsonObject.put("ISCERTTELEPHONE", transCodes.get("Iscerttelephone"));	
			  jsonObject.put("CUSTOMERTYPE", transCodes.get("Customertype"));
			  jsonObject.put("ISHAVECAR", transCodes.get("Owningcar"));
			  jsonObject.put("MONTHINCOME", transCodes.get("Monthincome"));
			  jsonObject.put("FIRSTTEL", transCodes.get("Firsttel"));
			  jsonObject.put("FIRSTEMAIL", transCodes.get("Firstemail"));
			  jsonObject.put("WORKCORP", transCodes.get("Department"));
			  jsonObject.put("WORKNATURE", transCodes.get("Worknature"));
			  jsonObject.put("WORKBEGINDATE", transCodes.get("Workbegindate"));
			  jsonObject.put("INDUSTRYAGE", transCodes.get("Industryage"));
			  jsonObject.put("HEADSHIP", transCodes.get("Headship"));
			  jsonObject.put("POSIONLEVEL", transCodes.get("Occupation"));
			  jsonObject.put("BUSINESSSUM", transCodes.get("Businesssum"));
			  jsonObject.put("LOANTERM", transCodes.get("Loanterm"));
			  jsonObject.put("ORGID", transCodes.get("Operateorgid"));
			  jsonObject.put("INPUTUSERID", transCodes.get("operateuserid"));
			  jsonObject.put("STAGE", transCodes.get("Stage"));
			  jsonObject.put("CHANNELCODE", transCodes.get("channelcode"));
			  // The full request body is printed to standard output before the call, and the
			  // response is printed after it.
			  System.out.println("开始调用接口:"+jsonObject.toString());
				// Both configuration loads run on every call, always before callDSPS, with the
				// argument true.
				JSONConfig.loadOCIConfig(true);
				JSONGetClient.loadJSONConfig(true);
			  // The body is passed as a JSON string, not a JSONObject, under service code
			  // "DSPS_S_004". The reply is returned as received.
			  response = DSPSServer.callDSPS("DSPS_S_004", jsonObject.toString());
			  System.out.println("response="+response);
			  return response;
		  }
	}
	/**
	 * 总分结果上传接口
	 * @param flagType
	 * @param inputuserid
	 * @param reportDocName
	 * @param serialno 
	 * @return
	 * @throws Exception
	 */
	public JSONObject sendReportInfo(String flagType,String inputuserid,String reportDocName,String serialno) throws Exception{
		// CHANNEL is always the literal "DSPM". The transaction is looked up before flagType is
		// checked, so the lookup still runs when no request is sent.
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("CHANNEL", "DSPM");
		transCodes.put("INPUTUSERID", inputuserid);
		transCodes.put("FILEPATH", reportDocName);
		transCodes.put("FILENAME", serialno);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("SendReportInfo");
		String resSysId = null;
		JSONObject jsonObject =null;
		// The path depends on flagType: "doc" goes to DSPS_R_001, and "html" or "htm" go to
		// DSPS_R_007. The comparison is case sensitive, so "HTML", null or any other value sends
		// nothing and the method returns null, which callers must handle.
		if ("doc".equals(flagType)) {
			resSysId = "/DSPS/DSPS_R_001";
			 jsonObject = transaction.sendJSONPostRequest(transCodes, resSysId, "report_");
		} else if ("html".equals(flagType) || "htm".equals(flagType)) {
			resSysId = "/DSPS/DSPS_R_007";
			 jsonObject = transaction.sendJSONPostRequest(transCodes, resSysId, "report_");
		}
		return jsonObject;
	}
	/**
	 * The name is URL-encoded with UTF-8 before it is stored, so a space becomes "+". A null name
	 * throws NullPointerException from URLEncoder before any request is made. identifying_code is
	 * read from the "LawXin_Code" property on every call.
	 */
	public JSONObject sendLawXinInfo( String searchCustomerName, String idNo,String idType) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("n", URLEncoder.encode(searchCustomerName,"UTF-8"));
		transCodes.put("id", idNo);
		transCodes.put("search_id", idType);
		transCodes.put("identifying_code", EnvTools.getProperty("LawXin_Code"));			
		JSONTransaction transaction= JSONConfig.getTransactionByCode("SendLawXinInfo");
		String resSysId = null;
		JSONObject jsonObject= null;
		// ficoSwitch() is queried on each call. True selects the "/api/... .do" path and false
		// selects the other path. Both branches pass the same map, the prefix "LawXin_" and null,
		// so only the path differs.
		if(CallDSDEUtils.ficoSwitch()){
				 resSysId = "/api/LawxinServer/get_lawxin_data.do";
				 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
			}else{
				 resSysId = "/ReptileServerTest/ReptileServer/get_lawxin_data";
				 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
			}	 
		 return jsonObject;
	}

	/**
	 * The parameters and transaction code "SendLawXinInfo" are the same as in sendLawXinInfo; only
	 * the two paths (the now_day endpoints) differ. Any change to the fields in one method must be
	 * made in the other as well.
	 */
	@Override
	public JSONObject sendLawXinInfoHandle(String searchCustomerName, String idNo, String idType) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("n", URLEncoder.encode(searchCustomerName,"UTF-8"));
		transCodes.put("id", idNo);
		transCodes.put("search_id", idType);
		transCodes.put("identifying_code", EnvTools.getProperty("LawXin_Code"));			
		JSONTransaction transaction= JSONConfig.getTransactionByCode("SendLawXinInfo");
		String resSysId = null;
		JSONObject jsonObject= null;
		if(CallDSDEUtils.ficoSwitch()){
			 resSysId = "/api/LawxinServer/get_lawxin_now_day_data.do";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
		}else{
			 resSysId = "/ReptileServerTest/ReptileServer/get_lawxin_now_day_data";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
		}
		 return jsonObject;
	}

	/**
	 * The encoded name goes under "q" instead of "n", and no id number is sent. This version uses
	 * its own transaction code, "SendLawXinVagueInfo".
	 */
	public JSONObject sendLawXinVagueInfo( String searchCustomerName,String idType) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("q", URLEncoder.encode(searchCustomerName,"UTF-8"));
		transCodes.put("search_id", idType);

		transCodes.put("identifying_code", EnvTools.getProperty("LawXin_Code"));			
		JSONTransaction transaction= JSONConfig.getTransactionByCode("SendLawXinVagueInfo");
		String resSysId = null;
		JSONObject jsonObject= null;
		if(CallDSDEUtils.ficoSwitch()){
			 resSysId = "/api/LawxinServer/get_lawxin_vague_data.do";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
			}else{
			 resSysId = "/ReptileServerTest/ReptileServer/get_lawxin_vague_data";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
			}
		
		 return jsonObject;
	}
	/**
	 * Same fields and transaction code as sendLawXinVagueInfo. Only the two paths differ.
	 */
	public JSONObject sendLawXinVagueInfoHandle( String searchCustomerName,String idType) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("q", URLEncoder.encode(searchCustomerName,"UTF-8"));
		transCodes.put("search_id", idType);

		transCodes.put("identifying_code", EnvTools.getProperty("LawXin_Code"));			
		JSONTransaction transaction= JSONConfig.getTransactionByCode("SendLawXinVagueInfo");
		String resSysId = null;
		JSONObject jsonObject= null;
		if(CallDSDEUtils.ficoSwitch()){
			 resSysId = "/api/LawxinServer/get_lawxin_vague_now_day_data.do";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
			}else{
			 resSysId = "/ReptileServerTest/ReptileServer/get_lawxin_vague_now_day_data";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
			}
		
		 return jsonObject;
	}
	/**
	 * Sends only search_id and identifying_code. The parameter named idType fills the same
	 * search_id key that the other search methods fill from their idType.
	 */
	public JSONObject getLawXinHistoryInfo( String idType ) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("search_id", idType);
		transCodes.put("identifying_code", EnvTools.getProperty("LawXin_Code"));			
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetLawXinHistoryInfo");
		String resSysId = null;
		JSONObject jsonObject= null;
		if(CallDSDEUtils.ficoSwitch()){
			 resSysId = "/api/LawxinServer/get_lawxin_search_record.do";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
			}else{
			 resSysId = "/ReptileServerTest/ReptileServer/get_lawxin_search_record";
			 jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"LawXin_",null);
		}
		
		 return jsonObject;
		
	}
	/**
	 * Channel is fixed to "DSPM". Every queue method (get, update, send, release, call, face-sign
	 * count) posts with the same prefix "dsqs_", while the search methods use GET.
	 */
	public JSONObject getQueueNo(String IdNo,String IsWx,String Node,
			String	SeatNo,String IsCall,String OrgId,String QueueNo,String IdList,String PhoneNo) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("Channel", "DSPM");
		transCodes.put("UserId", IdNo);
		transCodes.put("Node", IsWx);
		transCodes.put("IdNo", Node);
		transCodes.put("SeatNo", SeatNo);
		transCodes.put("IsCall", IsCall);
		transCodes.put("OrgId", OrgId);
		transCodes.put("QueueNo", QueueNo);
		transCodes.put("IdList", IdList);
		transCodes.put("PhoneNo", PhoneNo);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetQueueNo");
		String resSysId = "/api/dsqs/getQueueNo";
		JSONObject jsonObject= null;
 		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"dsqs_");
		 return jsonObject;
	}

	/**
	 * Sends five caller values plus the fixed Channel to the updateQueueNo path, using a POST like
	 * the other queue methods.
	 */
	public JSONObject updateQueueNo(String SeatNo, String OrgId, String Status,String IsWx, String Node)
			throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("Channel", "DSPM");
		transCodes.put("UserId", SeatNo);
		transCodes.put("QueueNo", OrgId);
		transCodes.put("OrgId", Status);
		transCodes.put("Status", IsWx);
		transCodes.put("Node", Node);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("UpdateQueueNo");
		String resSysId = "/api/dsqs/updateQueueNo";
		JSONObject jsonObject= null;
		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"dsqs_");
		return jsonObject;
		
	}

	/**
	 * Sends a single field, OrgId, under transaction code "getFaceSignNum", which starts with a
	 * lowercase letter unlike the other codes. Lookups by code are therefore case sensitive only
	 * if JSONConfig treats them that way.
	 */
	@Override
	public JSONObject getFaceSignNum(String OrgId) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("OrgId", OrgId);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("getFaceSignNum");
		String resSysId = "/api/dsqs/getFaceSignNum";
		JSONObject jsonObject= null;
		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"dsqs_");
		return jsonObject;
	}

	@Override
	public JSONObject MaterialList(String dataId,String businessType,String clientFlag) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("dataId", dataId);
		JSONObject jsonObjectREPORT_INFO=new JSONObject();
		JSONObject jsonObject=new JSONObject();
		jsonObjectREPORT_INFO.put("BUSINESS_TYPE", businessType);
		jsonObjectREPORT_INFO.put("CLIENT_TYPE", clientFlag);
		jsonObject.put("INPUT", jsonObjectREPORT_INFO);
		transCodes.put("data", URLEncoder.encode(jsonObject.toString(),"UTF8"));
		JSONTransaction transaction= JSONConfig.getTransactionByCode("MaterialList");
		String resSysId = "/api/dspc-cklist/call";
		JSONObject jsonObjects= null;
		jsonObjects = transaction.sendJSONGetRequest(transCodes,resSysId,"ml_",null);
		return jsonObjects;
	}

	/**
	 * Posts CHANNEL "DSPM" and CERTID to DSPS_Q_001. checkReportValid is the same except for its
	 * code and the path DSPS_Q_006.
	 */
	@Override
	public JSONObject checkReportLevel(String CertId) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("CHANNEL", "DSPM");
		transCodes.put("CERTID", CertId);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("CheckReportLevel");
		String resSysId = "/DSPS/DSPS_Q_001";
		JSONObject jsonObject= null;
		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"report_");
		return jsonObject;
	
	}
	@Override
	public JSONObject checkReportValid(String CertId) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("CHANNEL", "DSPM");
		transCodes.put("CERTID", CertId);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("CheckReportValid");
		String resSysId = "/DSPS/DSPS_Q_006";
		JSONObject jsonObject= null;
		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"report_");
		return jsonObject;
	
	}

	@Override
	public JSONObject ResearchConclusionRuleEngine(String dataId, Map<String, String> paramMap,String employmentType) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("dataId", dataId);
		JSONObject jsonObjectREPORT_INFO=new JSONObject();
		JSONObject jsonObjectREPORT_INFO1=new JSONObject();
		JSONObject jsonObjectREPORT_INFO2=new JSONObject();
		String CLIENT_TYPE;
		if ("060".equals(employmentType)) {
			jsonObjectREPORT_INFO=new JSONObject();
			CLIENT_TYPE  = "自雇";
			jsonObjectREPORT_INFO.put("REPORT_OPTION1", paramMap);
			jsonObjectREPORT_INFO1.put("CLIENT_TYPE", CLIENT_TYPE);
			jsonObjectREPORT_INFO.put("REPORT_INFO", jsonObjectREPORT_INFO1);
		} else {
			jsonObjectREPORT_INFO=new JSONObject();
			CLIENT_TYPE = "受薪";
			jsonObjectREPORT_INFO.put("REPORT_OPTION2", paramMap);
			jsonObjectREPORT_INFO2.put("CLIENT_TYPE", CLIENT_TYPE);
			jsonObjectREPORT_INFO.put("REPORT_INFO", jsonObjectREPORT_INFO2);
		}

		// The JSON text is URL-encoded so that its braces and quotes can travel as a single query
		// value.
		transCodes.put("data", URLEncoder.encode(jsonObjectREPORT_INFO.toString(),"UTF8"));
		JSONTransaction transaction= JSONConfig.getTransactionByCode("ResearchConclusionRuleEngine");
		String resSysId = "/api/drpad/call";
		JSONObject jsonObjects= null;
		jsonObjects = transaction.sendJSONGetRequest(transCodes,resSysId,"rcre_",null);
		return jsonObjects;
	}

	/**
	 * contact1 is always the family member, with relation fixed to "spouse". contacts 2 to 5 take
	 * the four related people in order, and their relation codes are translated by
	 * getTongDunRelationship, so an unrecognized code is sent as an empty string. event_id and
	 * is_cross_loan are constants.
	 */
	public JSONObject getTongDunInfo(String searchId,String idType, String idNo, String customerName, String customerId,
			String customerPhone, String familyName, String familyId, String familyPhone, String unitName,
			String unitPhone,String qqNumber,
			String firstRelatePeopleName, String secondRelatePeopleName, String thirdRelatePeopleName, String fourthRelatePeopleName,
			String firstRelatePeoplePhone, String secondRelatePeoplePhone, String thirdRelatePeoplePhone, String fourthRelatePeoplePhone,
			String firstRelation, String secondRelation, String thirdRelation, String fourthRelation) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("order_number", searchId);
		transCodes.put("event_id", "loan_professional_web");
		transCodes.put("is_cross_loan", "true");

		transCodes.put("search_type", idType);
		transCodes.put("trigger", idNo);
		// Six values are URL-encoded: the customer, the family member, the four related people's
		// names and the organization. If any of them is null, URLEncoder throws
		// NullPointerException and nothing is sent.
		transCodes.put("account_name", URLEncoder.encode(customerName,"UTF-8"));				
		transCodes.put("id_number", customerId);
		transCodes.put("contact1_name",URLEncoder.encode(familyName,"UTF-8"));
		transCodes.put("contact1_id_number", familyId);
		transCodes.put("contact1_mobile", familyPhone);
		transCodes.put("contact1_relation", "spouse");//配偶
		transCodes.put("contact2_name",URLEncoder.encode(firstRelatePeopleName,"UTF-8"));
		transCodes.put("contact2_mobile", firstRelatePeoplePhone);
		String rel1=getTongDunRelationship(firstRelation);
		transCodes.put("contact2_relation", rel1);
		
		transCodes.put("contact3_name",URLEncoder.encode(secondRelatePeopleName,"UTF-8"));
		transCodes.put("contact3_mobile", secondRelatePeoplePhone);
		String rel2=getTongDunRelationship(secondRelation);
		transCodes.put("contact3_relation", rel2);
		
		transCodes.put("contact4_name",URLEncoder.encode(thirdRelatePeopleName,"UTF-8"));
		transCodes.put("contact4_mobile", thirdRelatePeoplePhone);
		String rel3=getTongDunRelationship(thirdRelation);
		transCodes.put("contact4_relation", rel3);
		
		transCodes.put("contact5_name",URLEncoder.encode(fourthRelatePeopleName,"UTF-8"));
		transCodes.put("contact5_mobile", fourthRelatePeoplePhone);
		String rel4=getTongDunRelationship(fourthRelation);
		transCodes.put("contact5_relation", rel4);
						
		transCodes.put("account_mobile", customerPhone);
		transCodes.put("organization", URLEncoder.encode(unitName,"UTF-8"));
		transCodes.put("account_email", unitPhone);
		transCodes.put("qq_number", qqNumber);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetTongDunInfo");
		String resSysId = null;
		JSONObject jsonObject=null;
		// The switch only changes the path. The map, the prefix "TongDun_" and the null final
		// argument are the same in both branches.
		if(CallDSDEUtils.ficoSwitch()){
			resSysId = "/api/TongdunServer/search.do";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"TongDun_",null);
			}else{
			resSysId = "/ReptileServerTest/Tongdun/search";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"TongDun_",null);
			}
		
		return jsonObject;				
	}

		/**
		 * Builds the same fields under the same transaction code "GetTongDunInfo" as
		 * getTongDunInfo; only the search_now_day paths differ. Keep the two field lists in step.
		 */
		public JSONObject getTongDunInfoHandle(String searchId,String idType, String idNo, String customerName, String customerId,
			String customerPhone, String familyName, String familyId, String familyPhone, String unitName,
			String unitPhone,String qqNumber,
			String firstRelatePeopleName, String secondRelatePeopleName, String thirdRelatePeopleName, String fourthRelatePeopleName,
			String firstRelatePeoplePhone, String secondRelatePeoplePhone, String thirdRelatePeoplePhone, String fourthRelatePeoplePhone,
			String firstRelation, String secondRelation, String thirdRelation, String fourthRelation) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("order_number", searchId);
		transCodes.put("event_id", "loan_professional_web");
		transCodes.put("is_cross_loan", "true");

		transCodes.put("search_type", idType);
		transCodes.put("trigger", idNo);
		transCodes.put("account_name", URLEncoder.encode(customerName,"UTF-8"));				
		transCodes.put("id_number", customerId);
		transCodes.put("contact1_name",URLEncoder.encode(familyName,"UTF-8"));
		transCodes.put("contact1_id_number", familyId);
		transCodes.put("contact1_mobile", familyPhone);
		transCodes.put("contact1_relation", "spouse");//配偶
		transCodes.put("contact2_name",URLEncoder.encode(firstRelatePeopleName,"UTF-8"));
		transCodes.put("contact2_mobile", firstRelatePeoplePhone);
		String rel1=getTongDunRelationship(firstRelation);
		transCodes.put("contact2_relation", rel1);
		
		transCodes.put("contact3_name",URLEncoder.encode(secondRelatePeopleName,"UTF-8"));
		transCodes.put("contact3_mobile", secondRelatePeoplePhone);
		String rel2=getTongDunRelationship(secondRelation);
		transCodes.put("contact3_relation", rel2);
		
		transCodes.put("contact4_name",URLEncoder.encode(thirdRelatePeopleName,"UTF-8"));
		transCodes.put("contact4_mobile", thirdRelatePeoplePhone);
		String rel3=getTongDunRelationship(thirdRelation);
		transCodes.put("contact4_relation", rel3);
		
		transCodes.put("contact5_name",URLEncoder.encode(fourthRelatePeopleName,"UTF-8"));
		transCodes.put("contact5_mobile", fourthRelatePeoplePhone);
		String rel4=getTongDunRelationship(fourthRelation);
		transCodes.put("contact5_relation", rel4);
						
		transCodes.put("account_mobile", customerPhone);
		transCodes.put("organization", URLEncoder.encode(unitName,"UTF-8"));
		transCodes.put("account_email", unitPhone);
		transCodes.put("qq_number", qqNumber);
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetTongDunInfo");
		String resSysId = null;
		JSONObject jsonObject=null;
		if(CallDSDEUtils.ficoSwitch()){
			resSysId = "/api/TongdunServer/search_now_day.do";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"TongDun_",null);
			}else{
			resSysId = "/ReptileServerTest/Tongdun/search_now_day";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"TongDun_",null);
			}
		
		return jsonObject;				
	}
	/**
	 * Needs only the order number, which getTongDunInfo sends as order_number, and uses its own
	 * transaction code.
	 */
	public JSONObject getTongDunInfoRecord(String searchId) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("order_number", searchId);
		
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetTongDunInfoRecord");
		String resSysId = null;
		JSONObject jsonObject=null;
		if(CallDSDEUtils.ficoSwitch()){
			resSysId = "/api/TongdunServer/get_trigger_record.do";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"TongDun_",null);
			}else{
			resSysId = "/ReptileServerTest/Tongdun/get_trigger_record";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"TongDun_",null);
			}
		
		return jsonObject;
		
	}
	
	//将关系代码转换为同盾联系人关系值，未知代码返回空串
	private String getTongDunRelationship(String coatterCode) throws Exception{
		// Worked cases: "0304" gives "child", "0302" gives "other_relative", "3" gives "coworker"
		// and "2" gives "others". For null, every equals call on a literal returns false, so null
		// falls through to the empty string without throwing.
		if("0304".equals(coatterCode)){
			return "child";
		}else if("0310".equals(coatterCode) || "0302".equals(coatterCode)){
			return "other_relative";
		}else if("1".equals(coatterCode)){
			return "friend";
		}else if("3".equals(coatterCode)){
			return "coworker";
		}else if("0".equals(coatterCode) || "2".equals(coatterCode)){
			return "others";
		}else {
			return "";
		}
	}
	
	//客户对外金融信息查询
	public JSONObject getYiXinInfo( String searchId,String idType,String idNo,String searchCustomerName,String idCardNo) throws Exception {
		// show is always "200002". The name is URL-encoded, so a null name throws
		// NullPointerException before any call.
		HashMap<String,String> transCodes =new HashMap<String, String>();				
		transCodes.put("order_number", searchId);
		transCodes.put("name", URLEncoder.encode(searchCustomerName,"UTF-8"));
		transCodes.put("pin",idCardNo);
		transCodes.put("search_type", idType);
		transCodes.put("trigger", idNo);
		transCodes.put("show", "200002");			
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetYiXinInfo");
		String resSysId = null;
		JSONObject jsonObject=null;
		// Here idType chooses between the plain and now-day endpoints inside one method, and
		// ficoSwitch then picks the path family. For example, idType "0" with the switch on gives
		// "/api/YixinServer/search.do", while idType "1" or null with the switch off gives
		// "/YixinServer/api/search_now_day".
		if("0".equals(idType)){
			if(CallDSDEUtils.ficoSwitch()){
				resSysId = "/api/YixinServer/search.do";
				jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"YiXin_",null);
			}else{
				resSysId = "/YixinServer/api/search";
				jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"YiXin_",null);
			}
		}else{
			if(CallDSDEUtils.ficoSwitch()){
				resSysId = "/api/YixinServer/search_now_day.do";
				jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"YiXin_",null);
			}else{
				resSysId = "/YixinServer/api/search_now_day";
				jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"YiXin_",null);
			}
		}
		
		return jsonObject;
	}
	/**
	 * Sends the order number with the same constant show value that getYiXinInfo uses.
	 */
	public JSONObject getYiXinInfoRecord( String searchId) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("order_number", searchId);
		transCodes.put("show", "200002");	
	
		JSONTransaction transaction= JSONConfig.getTransactionByCode("GetYiXinInfoRecord");
		String resSysId = null;
		JSONObject jsonObject=null;
		if(CallDSDEUtils.ficoSwitch()){
			resSysId = "/api/YixinServer/get_trigger_record.do";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"YiXin_",null);
		}else{
			resSysId = "/YixinServer/api/get_trigger_record";
			jsonObject = transaction.sendJSONGetRequest(transCodes,resSysId,"YiXin_",null);
		}
		
		return jsonObject;
	}

	@Override
	public JSONObject sendQueueNo(String Node, String IdNo) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("centerId", Node);
		transCodes.put("IdNo", IdNo);
		
		JSONTransaction transaction= JSONConfig.getTransactionByCode("SendQueueNo");
		String resSysId = "/api/dsqs/sendQueueNo";
		JSONObject jsonObject= null;
		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"dsqs_");
		return jsonObject;
	}

	/**
	 * Only AgentName is URL-encoded, so a null AgentName throws NullPointerException while the
	 * other fields may be null.
	 */
	@Override
	public JSONObject releaseQueueNo(String Node, String IdNo, String UserId, String ApplyNo, String AgentEmail,
			String AgentName, String Flag) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("centerId", Node);
		transCodes.put("IdNo", IdNo);
		transCodes.put("userId", UserId);
		transCodes.put("ApplyNo", ApplyNo);
		transCodes.put("AgentEmail", AgentEmail);
		transCodes.put("AgentName", URLEncoder.encode(AgentName,"UTF-8"));
		transCodes.put("Flag", Flag);
		
		JSONTransaction transaction= JSONConfig.getTransactionByCode("ReleaseQueueNo");
		String resSysId = "/api/dsqs/releaseQueueNo";
		JSONObject jsonObject= null;
		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"dsqs_");
		return jsonObject;
	}

	@Override
	public JSONObject callQueueNo(String Node, String IdNo, String UserId, String SeatNo) throws Exception {
		HashMap<String,String> transCodes =new HashMap<String, String>();			
		transCodes.put("centerId", Node);
		transCodes.put("IdNo", IdNo);
		transCodes.put("userId", UserId);
		transCodes.put("SeatNo", SeatNo);
		
		JSONTransaction transaction= JSONConfig.getTransactionByCode("CallQueueNo");
		String resSysId = "/api/dsqs/getQueueNo";
		JSONObject jsonObject= null;
		jsonObject = transaction.sendJSONPostRequest(transCodes,resSysId,"dsqs_");
		return jsonObject;
	}
	
	/**
	 * Skips JSONConfig and posts a JSON body directly. Integer.valueOf makes size 100 and page 0
	 * serialize as JSON numbers, while status "0" and name "DEFAULT" stay strings.
	 */
	@Override
	public JSONObject GetPrinter(String centerCode) throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("centerCode", centerCode);
		jsonObject.put("size", Integer.valueOf("100"));
		jsonObject.put("status", "0");
		jsonObject.put("page", Integer.valueOf("0"));
		jsonObject.put("name", "DEFAULT");
		String resSysId = "/PrintPlatform/api/printerInfoQueryCenter.do";
		JSONObject response = CallMicroServiceUtils.doPost(jsonObject, resSysId);
		return response;
	}

	@Override
	public JSONObject RealtTimePrinter(String printUser, String printerInfoId,String businessNum,List<Map<String,Object>> fileInfos) throws Exception {
		String resSysId = null;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("printUser", printUser);
		jsonObject.put("printerInfoId", printerInfoId);
		jsonObject.put("businessNum", businessNum);
		jsonObject.put("fileInfos", fileInfos);
		resSysId = "/PrintPlatform/api/printWork.do";
		JSONObject response = CallMicroServiceUtils.doPost(jsonObject, resSysId);
		return response;
	}
		/**
		 * 查询身份核验结果接口
		 * @param customerName
		 * @param customerId
		 * @return
		 * @throws Exception
		 */
		public JSONObject getCheckPersonMsg(String customerName,String customerId) throws Exception {
			// The name and id number are posted in a JSON body, so unlike the GET methods they are
			// not URL-encoded here.
			String resSysId = "/IdentityConfirmPlatform/api/checkPersonMsg.do";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("idcardName", customerName);//姓名
			jsonObject.put("idcardNo", customerId);//身份证号
			JSONObject response = CallMicroServiceUtils.doPost(jsonObject, resSysId);
			return response;
		}
		/**
		 * 查询卡BIN信息接口
		 * @param customerCrad
		 * @return
		 * @throws Exception
		 */
		public JSONObject getCheckCardType(String customerCrad)throws Exception {
			// Posts only the card number, with no channel or serial fields.
			String resSysId = "/CardBinPlatform/api/checkCardType.do";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cardNo", customerCrad);//银行卡号
			JSONObject response = CallMicroServiceUtils.doPost(jsonObject, resSysId);
			return response;
		}
		/**
		 * 银行卡四要素核验接口
		 * @param serialno
		 * @param customerName
		 * @param customerCrad
		 * @param customerPhone
		 * @param numberId
		 * @param jsonString
		 * @return
		 * @throws Exception
		 */
		public JSONObject getCheckBankCard(String serialno,String customerName,String customerCrad,String customerPhone,String numberId,String jsonString)throws Exception {
			// stat holds jsonString as a plain string value, so even if it contains JSON text it
			// is sent as a quoted string, not a nested object. A null jsonString drops the key.
			String resSysId = "/IdentityConfirmPlatform/api/checkBankCard.do";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("serialNo", serialno);//序列号
			jsonObject.put("idcardName", customerName);//姓名
			jsonObject.put("cardNo", customerCrad);//银行卡号
			jsonObject.put("phone", customerPhone);//手机号
			jsonObject.put("idcardNo", numberId);//身份证号
			jsonObject.put("stat", jsonString);
			JSONObject response = CallMicroServiceUtils.doPost(jsonObject, resSysId);
			return response;
		}
}
