/*
 * Files a partner's customer application from a POST whose JSON body is parsed into string fields.
 * A partner serial number seen before is answered as success without new rows. Otherwise
 * CheckApplyBusiness and CheckInTransitApplyBusiness must both pass; then an existing customer is
 * updated, the sales manager is looked up and an AheadWill_Info row is inserted and committed. All
 * SQL in customerArchives runs on one Transaction opened at the start and closed in the finally
 * block, through prepare, queryString and executeUpdate, which bind every parameter as a string.
 * Insert opens a second Transaction of its own to store the face-comparison score.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.barcode.BarCode;
import com.velvora.app.lending.bizlets.CheckApplyBusiness;
import com.velvora.app.lending.bizlets.CheckInTransitApplyBusiness;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BankeCustomerArchivesController { 
	
	@RequestMapping(value = "/customerArchives", method = RequestMethod.POST)
	public @ResponseBody Map<String, String>customerArchives(HttpServletRequest request,HttpServletResponse response) {
		// Kept outside the try and starting as null so the finally block can tell whether a
		// connection was obtained before closing it.
		Transaction Sqlca = null;
        //客户名称 ,客户类型,渠道,渠道编号,证件类型, 证件号, 手机号,债项利率ID
		Map<String, String> jsonMap = new HashMap<String, String>();
		String customerName="";
		String customerType="";
		String channel=""; //	渠道
		String channelCode="";
		String certType="";
		String certId="";
		String mobileteleHone=""; //  手机号码
		String lineId="";//债项利率ID
		
		String inputUserId="";
		String salesManagerSerialNo ="";
		String belongOrg="";
		String inputOrgId ="";
		String inputDate ="";
		String dspcRelativeSerialno ="";//合作方业务流水号
		String salesManagerPhone ="";   //客户经理电话
		String creditAuthFinishTime ="";//信用授权完成时间
		String appUserId ="";
		String Remark="";//人像对比相似度评分
		String PostTitle="";//客户经理职称
	    
        // Declared before the try so the closing log line can print it; it is still null there
        // when reading or parsing the body failed.
        JSONObject  jsonObject = null;			
	
		try{ 
			Sqlca = StringTools.getSqlca();
			String jsonString=JsonUtils.readJSONString(request);
			jsonObject = new JSONObject(jsonString);
            System.out.println(DateTools.getCurrentOSTime()+"进入customerArchives:"+jsonObject);
			//遍历json获取对应的key
			Iterator iterator=jsonObject.keys(); 
			while(iterator.hasNext()){ 
				String key = iterator.next().toString(); 
				// A JSON null value is skipped, so that field keeps its empty-string default just
				// as if the key were missing.
				if(JSONObject.NULL.equals(jsonObject.get(key)))continue;
				  if("appUserId".equals(key)){
					appUserId=DataConvert.toString(jsonObject.getString(key));
				}else if("custoemrName".equals(key)){//客户名称
					customerName=DataConvert.toString(jsonObject.getString(key));
				}else if("customerType".equals(key)){
					customerType=DataConvert.toString(jsonObject.getString(key));
				}else if("channel".equals(key)){
					channel=DataConvert.toString(jsonObject.getString(key));
				}else if("channelCode".equals(key)){
					channelCode=DataConvert.toString(jsonObject.getString(key));
				}else if("certType".equals(key)){
					certType=DataConvert.toString(jsonObject.getString(key));
				}else if("certId".equals(key)){
					certId=DataConvert.toString(jsonObject.getString(key));
				}else if("mobiletelePhone".equals(key)){
					mobileteleHone=DataConvert.toString(jsonObject.getString(key));
				}else if("lineId".equals(key)){
					lineId=DataConvert.toString(jsonObject.getString(key));
				}else if("inputUserId".equals(key)){
					inputUserId=DataConvert.toString(jsonObject.getString(key));
				}else if("inputOrgId".equals(key)){
					inputOrgId=DataConvert.toString(jsonObject.getString(key));
				}else if("inputDate".equals(key)){
					inputDate=DataConvert.toString(jsonObject.getString(key));
				}else if("dspcRelativeSerialno".equals(key)){
					dspcRelativeSerialno=DataConvert.toString(jsonObject.getString(key));
				}else if("creditAuthFinishTime".equals(key)){
					creditAuthFinishTime=DataConvert.toString(jsonObject.getString(key));
				}else if("Remark".equals(key)){
					Remark=DataConvert.toString(jsonObject.getString(key));
				}else if("PostTitle".equals(key)){
					PostTitle=DataConvert.toString(jsonObject.getString(key));
				}
				
			}
			
			if("".equals(PostTitle)){//客户经理职称默认值为1
				PostTitle="1";
			}

			//检查合作方业务流水号是否已传入过
			String ISCUSTOMERRELATIVESERIALNO_COUNT = queryString(Sqlca, "select dspcrelativeserialno from AheadWill_Info where dspcrelativeserialno=? and rownum =1", dspcRelativeSerialno);
			System.out.println("--------customerArchives-------返回结果count:"+ISCUSTOMERRELATIVESERIALNO_COUNT);
			
			// A non-empty result from the lookup above means an AheadWill_Info row with this
			// partner serial number already exists; the call then returns SUC001 without inserting
			// again, so a resent request also gets success.
			if(ISCUSTOMERRELATIVESERIALNO_COUNT!=null&&!"".equals(ISCUSTOMERRELATIVESERIALNO_COUNT)){//存在
				jsonMap.put("RetCode","SUC001");
				jsonMap.put("RetMsg", "成功");
				System.out.println(certId+"--------customerArchives-------已存在申请记录");
			}else{
			
				//流水号
		        String serialNo=DBFunction.getSerialNo("business_apply", "SerialNo", Sqlca);
		        //已存在申请记录则退出
		        CheckApplyBusiness _checkapply=new CheckApplyBusiness();
		        // The freshly drawn business_apply serial number and the certificate id are the
		        // inputs to the existing-application check.
		        _checkapply.setAttribute("CertID",certId);
		        _checkapply.setAttribute("SerialNo",serialNo);
		        // run returns a string whose part before the first '@' is the verdict; for example
		        // a result starting with "true@" yields "true" and ends the call with F00001, and
		        // this early return still passes through finally, which closes the connection.
		        String isApply=((String)(_checkapply.run(Sqlca))).split("@")[0];
		        if("true".equals(isApply)){
					jsonMap.put("RetCode","F00001");
					jsonMap.put("RetMsg", "已存在申请记录");
					System.out.println(certId+"--------customerArchives-------已存在申请记录");
					return jsonMap;
				}
		      //验证是否存在在途申请
				CheckInTransitApplyBusiness checkInTransitApplyBusiness =new CheckInTransitApplyBusiness();
				// serialNo is passed as aiSerialno, and the same value later becomes SERIALNO of
				// the AheadWill_Info row.
				Map<String,String> inMap =new HashMap<String,String>();
				inMap.put("appUserId", appUserId.trim());
				inMap.put("channle", channel);
				inMap.put("channelCode", channelCode);
				inMap.put("custoemrName", customerName);
				inMap.put("aiSerialno", serialNo);
				inMap.put("certId", certId);
				
				System.out.println(DateTools.getCurrentOSTime()+"checkInTransitApplyBusiness传入参数："+ inMap);
				Map<String,String> resultMap =(Map) checkInTransitApplyBusiness.InsertInfoCheckLog(inMap);
				System.out.println(DateTools.getCurrentOSTime()+"checkInTransitApplyBusiness返回结果："+ resultMap);
				// An empty result map is treated as failure; a non-empty one is judged by its
				// RetCode, and any code other than SUC000 is passed back to the caller together
				// with its RetMsg.
				if(resultMap.isEmpty()){
					jsonMap.put("RetCode","F00001");
		            jsonMap.put("RetMsg", "失败");
		            return jsonMap;
				}else{
					String RetCode = resultMap.get("RetCode");
					String RetMsg = resultMap.get("RetMsg");
					
					if("SUC000".equals(RetCode)){//启动业务流程
						System.out.println(DateTools.getCurrentOSTime()+"--------customerArchives检查成功-------");
						String partnerName ="";
						// partnerName stays empty when no lineId is sent; when cl_info_p has no
						// row for the id, queryString returns null and null is bound in the
						// insert.
						if(!"".equals(lineId)&&lineId!=null){//不为空
							// 根据债项利率ID取得合作方名称
							String Lineid_SQL ="select partnername from cl_info_p where lineid=?";
							 partnerName=queryString(Sqlca, Lineid_SQL, lineId);
						}
						// From here on customerType is never empty; a request without it is
						// handled as type 03.
						if(customerType==null||"".equals(customerType))customerType="03";
						//客户已存在则更新客户信息
						String custoemrId =queryString(Sqlca, "select customerid from CUSTOMER_INFO where customername=? and  certid= ?", customerName, certId);
						 // An existing customer, matched on both name and certificate id, is
						 // updated; when none matches, no customer row is created here. The update
						 // writes customertype as the fixed 03 and keeps the request's type in
						 // dspccustomertype.
						 if(!(custoemrId==null||"".equals(custoemrId))){
					        String custoemrSql = " update CUSTOMER_INFO set customername=?, customertype='03', certtype=?, certid=?"
							+", inputuserid=?, inputdate=?,dspccustomertype=?,channel=?"
							+" where customerid=?";
						  	System.out.println("更新客户SQl:"+custoemrSql);
							executeUpdate(Sqlca, custoemrSql, customerName, certType, certId, inputUserId, inputDate, customerType, channel, custoemrId);
						}
						String Employeetype ="";
						// Employeetype is derived from customerType: 01030 gives 010, 01010 or
						// 01020 give 020, any value starting with 020 such as 02010 gives 060, and
						// anything else is copied, so the default 03 gives 03.
						if(!(customerType==null||"".equals(customerType))){
							if(customerType.equals("01030")){//个人商户
								Employeetype = "010";
							}else if(customerType.equals("01010")||customerType.equals("01020")){
								Employeetype = "020";
							}else if(customerType.startsWith("020")||"020".equals(customerType)){
								Employeetype = "060";
							}else{
								Employeetype =customerType;
							}
						}
						 // A missing or zero channelCode is replaced by the smallest channel code
						 // among the input organisation's channels whose corpname is 其他; min over
						 // no rows yields a single null row, so channelCode then becomes null.
						 if("".equals(channelCode)||"0".equals(channelCode)){
							String  channelCodeSql="select min(s.channelcode) from sale_channel s where s.belongorg = ? and s.corpname = '其他'" ;
							channelCode=queryString(Sqlca, channelCodeSql, inputOrgId); 
						 }
							//推荐人
							System.out.println("--------customerArchives-------客户经理："+inputUserId);
							// When a sales manager with this UUID and worktype 01 exists, the
							// first row supplies the manager serial number, org and phone;
							// otherwise those stay empty and inputUserId is kept as sent.
							if(!(inputUserId==null||"".equals(inputUserId))){//不为空
								PreparedStatement psUser =prepare(Sqlca, "select sm.SERIALNO as serialno, sm.UUID as referrer ,sm.BELONGORG as belongOrg,sm.phone as salesManagerPhone from sale_manager_dspc sm where  sm.UUID=? and sm.worktype='01'", inputUserId);
								ResultSet rsUser =psUser.executeQuery();
								if(rsUser.next()){
									salesManagerSerialNo =DataConvert.toString(rsUser.getString("serialno"));//客户经理编号
									inputUserId=DataConvert.toString(rsUser.getString("referrer"));
									belongOrg =DataConvert.toString(rsUser.getString("belongOrg"));
									salesManagerPhone =DataConvert.toString(rsUser.getString("salesManagerPhone"));//客户经理电话
								}
								rsUser.close();
								psUser.close();
							}
							//检查通过,插入数据到审核中
					        System.out.println(DateTools.getCurrentOSTime()+"--------customerArchives检查中途-------");
					        // The bar code is generated for this serialNo before the insert so it
					        // can be stored in BarCodeNo.
					        String barcode = BarCode.getApplyBarCode(Sqlca, serialNo, "CBCreditApply", "KB04"); 
							String aheadWillSql = "insert into AheadWill_Info (SERIALNO,BarCodeNo,channel, CUSTOMERNAME,"+
									"newcustomertype,Employeetype, CERTTYPE, CERTID, MOBILETELEPHONE, LINEID,"+
									" PARTNERNAME, FLAG,  INPUTUSERID,Operateuserid,saleteamid,SalesManagerID,salesmanager,  INPUTORGID,"+
									"  INPUTDATE,   ATTRIBUTE1, QUERYFLAG,EMAILFLAG,isdspc,dspcrelativeserialno,OPERATEORGID,"+
									" WorkaddBelongOrg, SALESMANAGERPHONE,CreditAuthFinishTime,AUTHORREASON,isscore,BIZSOURCE,"+
									" CREDITREPORTSOURCE, CREDITREPORTSOURCEPARTNER, POSTTITLE "+
									") values (?,?,?,?,?,?,?,?,?, ?, ?,'01', "+
									"?,?,?, ?,?, ?, "+
									"?,'02','01', '0','1',?,?,?,?,?,'010','1','BANKE','001',?,?)";
							System.out.println(aheadWillSql);
							// The 25 arguments bind to the ? placeholders in column order, while
							// literals fill FLAG, ATTRIBUTE1 and other fixed columns; for example
							// newcustomertype and Employeetype both receive the derived
							// Employeetype, and SalesManagerID and salesmanager both receive
							// inputUserId, so a new column needs the same position in both lists.
							executeUpdate(Sqlca, aheadWillSql, serialNo, barcode, channelCode, customerName, Employeetype, Employeetype, certType, certId, mobileteleHone, lineId, partnerName,
									inputUserId, salesManagerSerialNo, belongOrg, inputUserId, inputUserId, inputOrgId,
									creditAuthFinishTime, dspcRelativeSerialno, inputOrgId, inputOrgId, salesManagerPhone, creditAuthFinishTime, lineId, PostTitle);
							//FREQUENCY与人脸ID空着,Remark=人像对比相似度评分
							Insert(serialNo,"",Remark,"");
							
							jsonMap.put("RetCode","SUC001");
							jsonMap.put("RetMsg", "成功");
							System.out.println(DateTools.getCurrentOSTime()+"--------customerArchives检查结束-------");
							// The application row is committed first; the authority update that
							// follows reads Employeetype and POSTTITLE back from that row by
							// serialNo and is committed separately.
							Sqlca.conn.commit();
							
							//设置流程的审批权限
							Sqlca.executeSQL("update aheadwill_info t set AuthorEmployeetype=Employeetype, AuthorPostTitle= decode(Employeetype,'060', nvl(POSTTITLE, '1'), '') where t.serialno ='"+ serialNo + "' ");
							
							Sqlca.conn.commit();
							Sqlca.conn.close();
							System.out.println(DateTools.getCurrentOSTime()+"--------customerArchives检查提交-------");
					}else{
						jsonMap.put("RetCode",RetCode);
			            jsonMap.put("RetMsg", RetMsg);
					}
			}
		}
		}catch (Exception e) {
			// Any exception in the steps above, such as a failed parse or an SQL error, is
			// answered with F00001, and work done on Sqlca after its last commit is not committed
			// here.
			e.printStackTrace(); 
			jsonMap.put("RetCode","F00001");
			jsonMap.put("RetMsg", "失败"); 
		}finally {
			// Runs on every exit, including the early returns for an existing or failed check, so
			// the connection opened at the start is closed each time.
			if(Sqlca!=null){
				try {
					Sqlca.conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			System.out.println(jsonMap);
		}

		System.out.println(DateTools.getCurrentOSTime()+"结束customerArchives："+jsonMap+"--"+jsonObject);
		return jsonMap;
	}
	/**
	 * 人脸识别相似度入库
	 */
	   public  void Insert(String relativeSerial,String FREQUENCY,String REMARK,String PictureID) throws Exception{
		   // Takes its own Transaction rather than the caller's and draws a serial number for
		   // IdentityVerification_INFO. The row stores the application serial number as OBJECTNO,
		   // fixes Distinguishingmark to 01, and builds DATETIME from today's date, a space and
		   // the current time.
		   Transaction Sqlca = StringTools.getSqlca();
		    String serialno = DBFunction.getSerialNo("IdentityVerification_INFO", "SerialNo", Sqlca);
			executeUpdate(Sqlca, "insert into IdentityVerification_INFO (SERIALNO, OBJECTNO, FREQUENCY, REMARK, DATETIME,Distinguishingmark,PictureID) values (?, ?, ?, ?, ?,'01',?)",
							serialno, relativeSerial, FREQUENCY, REMARK,
							StringFunction.getToday() + " " + StringFunction.getNow(),
							PictureID);
			// Committed before closing, so the row stays stored even if the caller's later steps
			// fail.
			Sqlca.conn.commit();
			if(Sqlca!=null){
			Sqlca.conn.close();
			}
			System.out.println("customerArchives"+relativeSerial+"人脸识别相似度入库end");
		}

	private static PreparedStatement prepare(Transaction Sqlca, String sql, String... params) throws SQLException {
		// Each parameter is bound as a string at position index + 1, because JDBC positions start
		// at 1; the number of params must equal the number of ? marks in sql, and the caller must
		// close the returned statement.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}

	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			try {
				// Only the first column of the first row is read, and no row gives null, which
				// callers test together with the empty string; the result set and statement are
				// closed in the finally blocks, also when the query throws.
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			// Returns the number of affected rows, which the callers here ignore; the statement is
			// closed even when the update throws.
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
