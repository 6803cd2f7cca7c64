/*
 * Serves POST endpoints that a client uses to look up customer, loan, repayment, account-plan and
 * product data, to fetch reference lists, and to create a DSPM profile. Most handlers follow the
 * same path: parse the JSON body, check the required values, then either build an error map or
 * hand the values to a new KeSiYunLaiService and return the map it gives back. Bodies are read
 * either through JsonUtils.readJSONString or through the local
 * getRequestPostStr/getRequestPostBytes pair, which turns an empty or unknown-length body into
 * "{}". createDSPMProfile is the only handler that uses the database directly: it runs a fixed
 * chain of field, format, in-progress, veto and partner-limit checks on one Transaction before
 * inserting an AheadWill_Info row. Each handler logs its input or reply to standard output.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.CheckApplyBusiness;
import com.velvora.app.lending.bizlets.CheckApplyVeto;
import com.velvora.app.lending.bizlets.CheckCertId;
import com.velvora.app.lending.bizlets.GetDateTime;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.service.KeSiYunLaiService;
import com.seldetia.dspc.util.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class KeSiYunLaiController {
	String applySerialNo = "";

    // 查询客户信息列表

    @RequestMapping(value = "/getCustomerInfoList",
    		method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectCustomerInfoList(
    		HttpServletRequest request) {
    	// Customer search: the request is rejected only when all three criteria are empty, so any
    	// one of them is enough. For example, a body carrying only mobile reaches the service with
    	// customerName and certId as empty strings.
    	JSONObject requestObj =
    			new JSONObject(JsonUtils.readJSONString(request));
    	String customerName = JSONVAL.getString("customerName", requestObj);
    	String certId = JSONVAL.getString("certId", requestObj);
    	String mobile = JSONVAL.getString("mobile", requestObj);
        // 记录传入参数
    	System.out.println("传入参数校验 ："
    			+ "customerName=" + customerName
    			+ ";" + "certId=" + certId + ";"
    			+ "mobile=" + mobile);
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if ("".equals(customerName) && "".equals(certId) && "".equals(mobile)) {
            resultMap.put("code", "F00001");
            resultMap.put("message", "参数为空");
        } else {
            KeSiYunLaiService service = new KeSiYunLaiService();
            resultMap = service.selectCustomerInfoList(customerName,
            		certId, mobile);
        }
        // 输出结果
        System.out.println("接口:getCustomerInfoList返回给请求端的报文:"
        + resultMap.toString());
        return resultMap;
    }

    // 通过证件号码查询客户信息

    @RequestMapping(value = "/getCustomerInfoDetails",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectUserInfoDetails(
    		HttpServletRequest request) {
    	    // Detail lookup keyed by certId alone; an empty value gets the error map and the
    	    // service is not called.
    	    JSONObject requestObj =
            		new JSONObject(JsonUtils.readJSONString(request));
        String certId = JSONVAL.getString("certId", requestObj);
        System.out.println(">>>>>>>>>>>>>>>>>输入参数为 ："
        			+ "certId=" + certId);
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (!"".equals(certId)) {
            KeSiYunLaiService service = new KeSiYunLaiService();
            resultMap = service.selectUserInfoDetails(certId);
        }
        else {
            resultMap.put("code", "F00001");
            resultMap.put("message", "请传入证件号码");
        }
       System.out.println("接口:getCustomerInfoDetails返回给请求端的报文:"
        + resultMap.toString());
       return resultMap;
    }

    // DSPM建档

    @RequestMapping(value = "/createDSPMProfile",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> orderRecordCreated(
    		HttpServletRequest request,
    		HttpServletResponse response)
    				throws Exception {
  	  // Builds the reply for profile creation, where the first failing check fills resultMap and
  	  // every later step is skipped. Checks run in this order: serial number, required fields,
  	  // mobile format, ID-number check, in-progress application check, veto check, partner limit
  	  // status, then the insert.
  	  Map<String, Object> resultMap = new HashMap<String, Object>();
  	 PreparedStatement ps = null;
     ResultSet rs = null;
     // Stays null until the try block assigns it; the finally block tests for null before
     // disconnecting.
     Transaction Sqlca = null;  // 获取数据源
    	JSONObject requestObj =
          	new JSONObject(JsonUtils.readJSONString(request));
         // Body keys do not always match the variable names: certNo goes to certID,
         // salesAssistantNo to fzwName, accountManagerNO to managerName, workAddress to
         // workaddBelongOrg and residentialAddress to signadd. Keep these pairs in mind when
         // tracing a value into the insert below.
         String crmApplyNo = JSONVAL.getString("crmApplyNo", requestObj);
         String customerName =
        		 JSONVAL.getString("customerName", requestObj);
         String mobile = JSONVAL.getString("mobile", requestObj);
         String authReason = JSONVAL.getString("authRreason", requestObj);
         String inputOrgId = JSONVAL.getString("inputOrgId", requestObj);
         String certType = JSONVAL.getString("certType", requestObj);
         String certID = JSONVAL.getString("certNo", requestObj);
         String customerType = JSONVAL.getString("customerType", requestObj);
         String lineID = JSONVAL.getString("lineId", requestObj);
         String partnerName = JSONVAL.getString("partnerName", requestObj);
         String signAddress = JSONVAL.getString("signAddressCode", requestObj);
         String userID = JSONVAL.getString("createdBy", requestObj);
         String inputDate = JSONVAL.getString("createdDate", requestObj);
         String channel = JSONVAL.getString("regChannel", requestObj);
         String fzwID = JSONVAL.getString("salesAssistantId", requestObj);
         String fzwName = JSONVAL.getString("salesAssistantNo", requestObj);
         String managerId = JSONVAL.getString("accountManagerID", requestObj);
         String managerName = JSONVAL.getString("accountManagerNO", requestObj);
         String channelCell =
        		 JSONVAL.getString("accountManagerPhone", requestObj);
         String belongOrg = JSONVAL.getString("accountManagerOrg", requestObj);
         String workaddBelongOrg = JSONVAL.getString("workAddress", requestObj);
         String signadd = JSONVAL.getString("residentialAddress", requestObj);
         String primaryproduct =
        		 JSONVAL.getString("primaryProduct", requestObj);
         String postTitle = JSONVAL.getString("PostTitle", requestObj);
         // 设置默认值
         if ("".equals(postTitle)) {
             postTitle = "1";
         }
         // 生成流水号
         String Serialno = DBFunction.getSerialNo("Business_Apply", "SerialNo", Sqlca);
         System.out.println("生成流水号:" + Serialno);

         String inputTime = null;
         String limitStatus = "";

         try {
             // Opens the transaction shared by the check bizlets, the limit query and the insert;
             // the finally block releases it.
             Sqlca = StringTools.getSqlca();
             System.out.println("客似云来传入参数检验>>>>>>>>>>>>informationCheck:" + requestObj.toString());
             if ("".equals(Serialno)) {
                 resultMap.put("code", "F00001");
                 resultMap.put("message", "流水号不能为空！");
             } else {
                 // Required fields are tested one at a time, and only the first empty one is
                 // reported. For example, if both mobile and certType are empty, the reply names
                 // mobile, because mobile is checked first. fzwID and fzwName are not in this
                 // chain and may be stored empty.
                 if ("".equals(crmApplyNo)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "CRM编号不能为空");
                 } else if ("".equals(customerName)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "客户姓名不能为空");
                 } else if ("".equals(mobile)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "电话号码不能为空");
                 } else if ("".equals(authReason)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "授权原因不能为空");
                 } else if ("".equals(inputOrgId)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "地区编号不能为空");
                 } else if ("".equals(certType)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "证件类型不能为空");
                 } else if ("".equals(certID)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "证件号码不能为空");
                 } else if ("".equals(customerType)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "客户类型不能为空");
                 } else if ("".equals(lineID)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "意向机构编号不能为空");
                 } else if ("".equals(signAddress)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "个贷服务中心不能为空");
                 } else if ("".equals(userID)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "登记人不能为空");
                 } else if ("".equals(inputDate)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "登记时间不能为空");
                 } else if ("".equals(channel)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "登记人渠道不能为空");
                 } else if ("".equals(partnerName)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "意向机构名称不能为空");
                 } else if ("".equals(workaddBelongOrg)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "工作地址不能为空");
                 } else if ("".equals(signadd)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "居住不能为空");
                 } else if ("".equals(managerId)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "客户经理不能为空");
                 } else if ("".equals(managerName)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "客户经理编号不能为空");
                 } else if ("".equals(belongOrg)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "归属营销单位不能为空");
                 } else if ("".equals(channelCell)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "客户经理号码不能为空");
                 } else if ("".equals(primaryproduct)) {
                     resultMap.put("code", "F00001");
                     resultMap.put("message", "一级产品不能为空");
                 } else {
                     // Accepts exactly eleven digits that start with 1 and have 3–9 as the second
                     // digit. "13812345678" passes, "12812345678" fails on the second digit, and a
                     // ten-digit number fails the {9} count.
                     Pattern pt1 =
                    		 Pattern.compile(
                    				 "^[1][3-9][0-9]{9}$");
                     Matcher mt = pt1.matcher(mobile);
                     if (!mt.find()) {
                         resultMap.put("code", "F00001");
                         resultMap.put("message", "手机号码输入有误!");
                     } else {
                     	// 校验身份证号
                             CheckCertId aa = new CheckCertId();
                             // checkidcard returns a text result. Only an exact match with the
                             // pass text continues; any other text is logged and sent back
                             // unchanged as the error message.
                             String result = aa.checkidcard(certID);
                             if (!"验证通过!".equals(result)) {
                                 System.out.println(">>>>>>>>>>>身份证号码校验结果:" + result);
                                 resultMap.put("code", "F00001");
                                 resultMap.put("message", result);
                             } else {
                                 /** 调用在途校验 */
                                 CheckApplyBusiness cab = new CheckApplyBusiness();
                                 // The ID number and the new serial number are passed in so the
                                 // bizlet can check the customer against applications already in
                                 // progress.
                                 cab.setAttribute("CertID", certID);
                                 cab.setAttribute("SerialNo", Serialno);
                                 // The bizlet's String result is split on "@". A first token of
                                 // "true" means an in-progress application was found, and the
                                 // second token is returned as the message; so "true@text" replies
                                 // with "text". A "true" result with no "@" has no second token,
                                 // which raises an exception that the catch block turns into the
                                 // generic failure reply.
                                 String[] checkResults = ((String) cab.run(Sqlca)).split("@");
                                 String getResult = checkResults[0];
                                 if (!"true".equals(getResult)) {
                                     // 如果在信贷系统中不存在在途申请
                                     System.out.println(">>>>在途校验结果:非在途！！！！！" + certID);
                                     // 校验授权原因不能与否决异议的条件不符
                                     CheckApplyVeto au = new CheckApplyVeto();
                                     // The veto check receives the authorization reason, ID number
                                     // and intended partner line. Its result is also split on "@",
                                     // and a first token of "F" rejects the request with the
                                     // authorization-reason message.
                                     au.setAttribute("AuthorReason", authReason);
                                     au.setAttribute("CertID", certID);
                                     au.setAttribute("LineID", lineID);
                                     String aausessage = au.run(Sqlca).toString();
                                     String[] requestInfo = aausessage.split("@");
                                     if (!"F".equals(requestInfo[0])) {
                                    	// 获取意向机构状态
                                    	 String sql = "";
    	                                 // Looks up the partner's limit status for the pair
    	                                 // (inputOrgId, lineID). Both values come straight from
    	                                 // the request and are bound as parameters.
    	                                 sql = "select col.limitstatus as limitStatus from CL_ORG_LIMIT col "
    	                                		 + "where col.orgid=? and col.lineid=?";
    	                                 PreparedStatement pss = Sqlca.conn.prepareStatement(sql);
    	                                 // Copying the statement and result set into the outer ps
    	                                 // and rs lets the finally block close them.
    	                                 ps = pss;
    	                                 pss.setString(1, inputOrgId);
    	                                 pss.setString(2, lineID);
    	                                 ResultSet rst = pss.executeQuery();
    	                                 rs = rst;
    	                                 // If several rows match, the last one read wins. If none
    	                                 // match, limitStatus stays "" and the next branch reports
    	                                 // that the limit is not configured.
    	                                 while (rs.next()) {
    	                                	 limitStatus = DataConvert.toString(rs.getString("limitStatus"));
				                 		}
    	                                // An empty status and the status "03" each stop the
    	                                // request with their own message; any other non-empty
    	                                // status goes on to the insert.
    	                                if ("".equals(limitStatus)) {
    	                                	resultMap.put("code", "F00001");
    	                                    resultMap.put("message", "未查到" + partnerName + inputOrgId + "的额度状态，请前往“机构限额设置”中配置！");
    	                                } else if ("03".equals(limitStatus)) {
    	                                	resultMap.put("code", "F00001");
    	                                    resultMap.put("message", "合作方机构额度不足，建档失败");
    	                                } else {
                                        GetDateTime GetDate = new GetDateTime();
                                        // The database time is returned with "@" between its date
                                        // part and time part; replacing it gives "date time". This
                                        // value is written to both grapSubmitDate and SaveDate.
                                        inputTime = GetDate.run(Sqlca).toString().replace("@", " ");
                                        // 建档处理
                                        // 插入预约意向信息
                                        String sql1 = "insert into AheadWill_Info (CertType,LineID,PartnerName,FamilyProvinces,SerialNo,"
                                                + "Attribute0,Attribute1,CustomerName,EmailFlag,IsGrap,GrapInputOrgID,GrapInputDate,GrapInputUserID,"
                                                + "InputUserID,Channel,Flag,SalesAssistant," + "BusinessAssistant,"
                                                + "SalesManager,SalesManagerID,InputOrgID,OperateOrgID,WorkaddBelongOrg,SignAddress,AuthorReason,"
                                                + "grapSubmitDate,CertID,EmployeeType,WorkProvinces, MobileTelePhone,"
                                                + "CRMApplyNo,SaveDate," + "SaleTeamID,OperateUserID,SalesmanagerPhone,"
                                                + "GrapSubmitOrgID,GrapSubmitUserID,ECTempSaveFlag,PrimaryProduct,BIZSOURCE,CREDITREPORTSOURCE,CREDITREPORTSOURCEPARTNER, PostTitle )" +
                                                "values(?,?,?,?,?,'02','01',?,'0','1','101000',?,?,'OPS',?,'01',?,?,?,?,?,?,?,?,?,"
                                                + "?,?,?,?,?,?,?,?,?,?,'101000',?,'1',?,'DSPM','001',?,?)";
                                        // 参数顺序与上面的占位符一一对应
                                        String[] params = {certType, lineID, partnerName, signadd, Serialno,
                                                customerName, inputDate, userID, channel, fzwID,
                                                fzwName, managerId, managerId, inputOrgId, inputOrgId, inputOrgId, signAddress, authReason,
                                                inputTime, certID, customerType, workaddBelongOrg, mobile,
                                                crmApplyNo, inputTime, belongOrg, managerName, channelCell,
                                                userID, primaryproduct, lineID, postTitle};
                                        // Binds params[i] to placeholder i+1 and closes this
                                        // statement in its own finally block, apart from ps and
                                        // rs, which the outer finally handles.
                                        PreparedStatement insertPs = Sqlca.conn.prepareStatement(sql1);
                                        try {
                                            for (int i = 0; i < params.length; i++) {
                                                insertPs.setString(i + 1, params[i]);
                                            }
                                            insertPs.executeUpdate();
                                        } finally {
                                            insertPs.close();
                                        }
                                        System.out.println("预约建档SQL:" + sql1);
                                        // The generated serial number is what the status, debit
                                        // and repayment queries take later as a dspmApplyNo.
                                        resultMap.put("dspmApplyNo", DataConvert.toString(Serialno));
                                        resultMap.put("code", "SUC000");
                                        resultMap.put("message", "申请成功");
                                    }
                                    } else {
                                        resultMap.put("code", "F00001");
                                        resultMap.put("message", "授权原因不通过！");
                                    }
                                } else {
                                    // Second "@" token of the in-progress check, passed to the
                                    // caller as the rejection reason.
                                    String Remark = checkResults[1];
                                    resultMap.put("code", "F00001");
                                    resultMap.put("message", Remark);
                                }
                            }
                     }
                     // Reached only after every required field was present, so a missing-field
                     // reply skips the commit and leaves cleanup to the finally block. Any later
                     // rejection, such as a bad mobile or a veto, still commits before the reply.
                     Sqlca.conn.commit();
                     Sqlca.conn.close();
                 }
             }
         } catch (Exception e) {
             System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>Exception！！！！！！！！！！");
             resultMap.put("code", "F00001");
             resultMap.put("message", "申请失败！");
             e.printStackTrace();
         }finally{
        	 // Closes the result set, statement and transaction in that order, each only if set;
        	 // an error while closing is printed and does not change the reply.
        	 try{
        	 
             if(rs != null){
            	 rs.close();
             }
             if(ps != null){
            	 ps.close();
             }
             if(Sqlca != null){
            	 Sqlca.disConnect();
             }
        	 }catch(Exception e){
        		 e.printStackTrace();
        	 }

          }
         
       System.out.println("接口:createDSPMProfile返回给请求端的报文:"
       + resultMap.toString());
       return resultMap;
    }

    // DSPM状态查询

    @RequestMapping(value = "/getDSPMStatus",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getDSPMStatus(
    		HttpServletRequest request) {
    	// Reads dspmApplyNoList with org.json getJSONArray, which throws JSONException when the
    	// key is missing or is not an array. That exception is not caught here, so the request
    	// fails instead of returning the F00001 map.
    	Map<String, Object> resultMap = new HashMap<String, Object>();
        JSONObject requestObj =
                new JSONObject(
                		JsonUtils.readJSONString(request));
        JSONArray dspmApplyNoList =
                requestObj.getJSONArray("dspmApplyNoList");

        // Between 1 and 20 numbers are accepted; 0 and 21 are both rejected, each with its own
        // message, and the service is not called.
        int applyNoNum = dspmApplyNoList.length();
        if (applyNoNum == 0) {
            resultMap.put("code", "F00001");
            resultMap.put("message", "请传入编号");
        } else if (applyNoNum > 20) {
            resultMap.put("code", "F00001");
            resultMap.put("message", "最多查询20笔");
        } else {
            KeSiYunLaiService service =
            		new KeSiYunLaiService();
            resultMap = service.getDSPMStatus(dspmApplyNoList);
           System.out.println("接口:getDSPMStatus返回给请求端的报文:"
            + resultMap.toString());
        }
        return resultMap;
    }

    // DSPM借贷信息查询

    @RequestMapping(value = "/getDSPMDebitInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getDSPMDebitInfo(
    		HttpServletRequest request)
    		throws IOException {
    	Map<String, Object> resultMap = new HashMap<String, Object>();
        // Unlike the handlers that use JsonUtils, this one reads the raw body through
        // getRequestPostStr, so an empty body parses as an empty JSON object.
        String requestBody = getRequestPostStr(request);
        JSONObject requestObj = new JSONObject(requestBody);

        // The list's string form is tested for emptiness first, so an absent or empty value is
        // answered with an error map before getJSONArray is called. The same 1–20 count rule as in
        // the status query then applies.
        String dspm =
        		JSONVAL.getString("dspmApplyNoList", requestObj);
        if ("".equals(dspm)) {
            resultMap.put("code", "F00001");
            resultMap.put("message", "请传入查询编号");
        } else {
            JSONArray dspmApplyNoList =
                    requestObj.getJSONArray("dspmApplyNoList");
            int applyNoNum = dspmApplyNoList.length();

            if (applyNoNum == 0) {
                resultMap.put("code", "F00001");
                resultMap.put("message", "请传入编号");
            } else if (applyNoNum > 20) {
                resultMap.put("code", "F00001");
                resultMap.put("message", "最多查询20笔");
            } else {
                KeSiYunLaiService service =
                		new KeSiYunLaiService();
                resultMap = service.getDSPMDebitInfo(
                		dspmApplyNoList);
                System.out.println("接口:getDSPMDebitInfo返回给请求端的报文:"
                 + resultMap.toString());
            }
        }
        return resultMap;
    }

    // DSPM还款信息查询

    @RequestMapping(value = "/getDSPMRepaymentInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getDSPMRepaymentInfo(
    		HttpServletRequest request)
        throws IOException {
    	 Map<String, Object> resultMap =
        		 new HashMap<String, Object>();

         // Same body handling and 1–20 size rule as the debit query, applied to paramList instead
         // of dspmApplyNoList.
         String requestBody =
        		getRequestPostStr(request);
         JSONObject requestObj =
        		 new JSONObject(requestBody);
         String dspm = JSONVAL.getString("paramList", requestObj);
         if ("".equals(dspm)) {
             resultMap.put("code", "F00001");
             resultMap.put("message", "请传入查询参数");
         } else {
             JSONArray paramList = requestObj.getJSONArray("paramList");
             int loanNoNum = paramList.length();

             if (loanNoNum == 0) {
                 resultMap.put("code", "F00001");
                 resultMap.put("message", "请传入编号");
             } else if (loanNoNum > 20) {
                 resultMap.put("code", "F00001");
                 resultMap.put("message", "最多查询20笔");
             } else {
                 KeSiYunLaiService service =
                		 new KeSiYunLaiService();
                 resultMap = service.getDSPMRepaymentInfo(paramList);
                System.out.println("接口:getDSPMRepaymentInfo返回给请求端的报文:"
                + resultMap.toString());
             }
         }

         return resultMap;
    }

    // DSPM账计划查询

    @RequestMapping(value = "/getAccountListInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getAccountListInfo(
    		HttpServletRequest request)
            throws IOException {
    	 Map<String, Object> resultMap =
        		 new HashMap<String, Object>();
         // Account-plan lookup using the same paramList checks as the repayment query, with the
         // list handed unchanged to the service.
         String requestBody = getRequestPostStr(request);
         JSONObject requestObj = new JSONObject(requestBody);
         String dspm =
        		 JSONVAL.getString("paramList", requestObj);
         if ("".equals(dspm)) {
             resultMap.put("code", "F00001");
             resultMap.put("message", "请传入查询参数");
         } else {
             JSONArray paramList = requestObj.getJSONArray("paramList");
             int loanNoNum = paramList.length();

             if (loanNoNum == 0) {
                 resultMap.put("code", "F00001");
                 resultMap.put("message", "请传入编号");
             } else if (loanNoNum > 20) {
                 resultMap.put("code", "F00001");
                 resultMap.put("message", "最多查询20笔");
             } else {
                 KeSiYunLaiService service =
                		 new KeSiYunLaiService();
                 resultMap = service.getAccountListInfo(
                		 paramList);
                System.out.println("接口:getAccountListInfo返回给请求端的报文:"
                 + resultMap.toString());
             }
         }

         return resultMap;
    }

    // DSPM产品信息查询

    @RequestMapping(value = "/getProductinfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getProductinfo(
    		HttpServletRequest request)
            throws IOException {
    	Map<String, Object> resultMap =
        		new HashMap<String, Object>();
        // Product lookup by certId, with the raw body read through getRequestPostStr; an empty
        // certId returns the error map.
        String requestBody = getRequestPostStr(request);
        JSONObject requestObj =
        		new JSONObject(requestBody);
        String certId = JSONVAL.getString("certId", requestObj);
        System.out.println(">>>>>>>>>>>>>>>>>输入参数为 ："
        		+ "certId=" + certId);
        if (!"".equals(certId)) {
            KeSiYunLaiService service =
            		new KeSiYunLaiService();
            resultMap = service.getProductinfo(certId);
        }
        else {
            resultMap.put("code", "F00001");
            resultMap.put("message", "请传入证件号码");
        }
       System.out.println("接口:getProductinfo返回给请求端的报文:"
       + resultMap.toString());
        return resultMap;
    }

    // 新DSPM借贷信息查询

    @RequestMapping(value = "/getNewDSPMDebitInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getNewDSPMDebitInfo(
    		HttpServletRequest request)
    		throws IOException {
    	 Map<String, Object> resultMap =
        		 new HashMap<String, Object>();
         // All four values are required; if any one is empty, the request is rejected without
         // calling the service. pageNo and pageSize are passed as strings, and any parsing happens
         // in the service.
         String requestBody =
        		 getRequestPostStr(request);
         JSONObject requestObj = new JSONObject(requestBody);
         String beginDate =
        		 JSONVAL.getString("beginDate", requestObj);
         String endDate = JSONVAL.getString("endDate", requestObj);
         String pageNo = JSONVAL.getString("pageNo", requestObj);
         String pageSize = JSONVAL.getString("pageSize", requestObj);
         // 记录传入参数
         System.out.println(">>>>>>>>>>>>>>>>>输入参数为 ："
         		+ "certId=" + beginDate + ";"
        		 + "endtime=" + endDate + ";" + "pageNo="
        		 + pageNo + ";" + "pageSize=" + pageSize);

         if ("".equals(beginDate) || "".equals(endDate) ||
        		 "".equals(pageNo) || "".equals(pageSize)) {
             resultMap.put("code", "F00001");
             resultMap.put("message", "请传入查询参数");
         } else {
             KeSiYunLaiService service =
            		 new KeSiYunLaiService();
             resultMap = service.getNewDSPMDebitInfo(beginDate,
            		 endDate, pageNo, pageSize);
         }
         // 输出结果
         System.out.println("接口:getNewDSPMDebitInfo返回给请求端的报文:"
         + resultMap.toString());
         return resultMap;
    }

    // 查询证件类型

    @RequestMapping(value = "/CertTypeInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> CertTypeInfo(
    		HttpServletRequest request) {
       Map<String, Object> resultMap =
        		new HashMap<String, Object>();

       // No input is read; the service map is returned as it is.
       KeSiYunLaiService service =
    		   new KeSiYunLaiService();
       resultMap = service.selectCertTypeInfo();
       System.out.println("接口：CertTypeInfo返回地区编号报文："
       + resultMap.toString());

        return resultMap;
    }

    // 查询分公司地区编号

    @RequestMapping(value = "/InputOrgInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> InputOrgInfo(
    		HttpServletRequest request) {
       // Returns the service's regional organization list without reading the body.
       Map<String, Object> resultMap = new HashMap<String, Object>();

       KeSiYunLaiService service =
    		   new KeSiYunLaiService();
       resultMap = service.selectInputOrg();
      System.out.println("接口：InputOrgInfo返回地区编号报文："
        + resultMap.toString());
        return resultMap;
    }

    //查询意向合作机构

    @RequestMapping(value = "/PartnerInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> PartnerName(
    		HttpServletRequest request) {
        // The key is "orgid" in lower case. An empty value is refused because partners are listed
        // per organization chosen first.
        JSONObject requestObj =
        		new JSONObject(JsonUtils.readJSONString(request));
        String orgId = JSONVAL.getString("orgid", requestObj);
        // 记录传入参数
        System.out.println(">>>>>>>>>>>>>>>>>输入参数为 ：" + " OrgId = " + orgId);
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if ("".equals(orgId)) {
            resultMap.put("code", "F00001");
            resultMap.put("message", "请先选择分公司地区编号");
        } else {
            KeSiYunLaiService service = new KeSiYunLaiService();
            resultMap = service.selectPartnerName(orgId);
            System.out.println("接口：PartnerName返回意向合作机构报文："
            		+ resultMap.toString());
        }

        return resultMap;
    }

    // 查询授权原因

    @RequestMapping(value = "/AuthorReason",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectAuthorReason(
    		HttpServletRequest request) {
       // Reference list of authorization reasons; the request body is ignored.
       Map<String, Object> resultMap = new HashMap<String, Object>();

       KeSiYunLaiService service =
    		   new KeSiYunLaiService();
       resultMap = service.selectAuthorReason();
       // 输出结果
       System.out.println("接口/AuthorReason返回授权原因报文："
       + resultMap.toString());
       return resultMap;
    }

    // 查询员工类型

    @RequestMapping(value = "/EmployeeType",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectEmployeeType(
    		HttpServletRequest request) {
       Map<String, Object> resultMap = new HashMap<String, Object>();

        // Reference list of employee types; the request body is ignored.
        KeSiYunLaiService service =
        		new KeSiYunLaiService();
        resultMap = service.selectEmployeeType();
        // 输出结果
        System.out.println("接口/EmployeeType返回客户类型报文："
        + resultMap.toString());
        return resultMap;
    }

    // 查询省份

    @RequestMapping(value = "/PronviceInformation",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addressInformation(
    		HttpServletRequest request) {
        // Province list; the request body is ignored. The pronviceno used by the city lookup is
        // taken from this kind of list.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        KeSiYunLaiService service =
        		new KeSiYunLaiService();
        resultMap = service.selectAddrInfo();
        // 输出结果
       System.out.println("接口/pronviceInformation返回省份报文:"
        + resultMap.toString());
        return resultMap;
    }

    // 查询市区

    @RequestMapping(value = "/CityInformation",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addressInfocity(
    		HttpServletRequest request) {
        String pronviceno = "";
        Map<String, Object> resultMap =
        		new HashMap<String, Object>();
        // City lookup requires pronviceno and passes it unchanged to the service.
        JSONObject requestObj =
        		new JSONObject(
        				JsonUtils.readJSONString(request));
        pronviceno = JSONVAL.getString("pronviceno", requestObj);
        if (!"".equals(pronviceno)) {
            KeSiYunLaiService service =
            		new KeSiYunLaiService();
            resultMap = service.selectAddrInfocity(pronviceno);
            // 输出结果
            System.out.println(
            		"接口/cityInformation返回市区报文:"
            		+ resultMap.toString());
        } else {
            resultMap.put("code", "F00001");
            resultMap.put("message", "请先选择省份");
        }
        return resultMap;

    }

    // 查询县市

    @RequestMapping(value = "/FocountyInformation",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addressInfocounty(
    		HttpServletRequest request) {
        String cityno = "";
        Map<String, Object> resultMap =
        		new HashMap<String, Object>();
        // County lookup requires cityno and follows the same pattern as the city lookup.
        JSONObject requestObj =
        		new JSONObject(
        				JsonUtils.readJSONString(request));
        cityno = JSONVAL.getString("cityno", requestObj);
        if (!"".equals(cityno)) {
            KeSiYunLaiService service =
            		new KeSiYunLaiService();
            resultMap = service.selectAddrInfocounty(cityno);
            // 输出结果
            System.out.println(
            		"接口/focountyInformation县市报文:"
            		+ resultMap.toString());
        } else {
            resultMap.put("code", "F00001");
            resultMap.put("message", "请先选择市区");
        }
        return resultMap;

    }

    // 查询登记渠道

    @RequestMapping(value = "/ChannelInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectChannelName(
    		HttpServletRequest request) {
       Map<String, Object> resultMap = new HashMap<String, Object>();

        // Returns the registration channel list without reading the body.
        KeSiYunLaiService service =
        		new KeSiYunLaiService();
        resultMap = service.selectChannelName();
        // 输出结果
        System.out.println("接口/ChannelInfo返回渠道信息："
        + resultMap.toString());
        return resultMap;
    }

    // 查询个贷服务中心

    @RequestMapping(value = "/SignAddressInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectSignAddress(
    		HttpServletRequest request) {
       Map<String, Object> resultMap = new HashMap<String, Object>();

       // Returns the service-centre list without reading the body.
       KeSiYunLaiService service =
    		   new KeSiYunLaiService();
       resultMap = service.selectSignAddress();
       // 输出结果
      System.out.println("接口/SignAddressInfo返回个贷服务中心报文："
       + resultMap.toString());
      return resultMap;
    }
    //查询分公司销售助理

    @RequestMapping(value = "/SalesAssistantInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectSalesAssistant(
    		HttpServletRequest request)
    				throws IOException {
        // Both filters are optional; they stay null only if the body string is empty, and are
        // otherwise whatever JSONVAL extracts. The service is called in either case.
        String requestBody =
        		getRequestPostStr(request);
        String assistantid = null;
        String assistantname = null;
        if (!"".equals(requestBody)) {
            JSONObject requestObj =
            		new JSONObject(requestBody);
            assistantid =
            		JSONVAL.getString("assistantid", requestObj);
            assistantname =
            		JSONVAL.getString("assistantname", requestObj);
        }
       Map<String, Object> resultMap = new HashMap<String, Object>();

       KeSiYunLaiService service =
    		   new KeSiYunLaiService();
      resultMap = service.selectSalesAssistantName(
    		  assistantid, assistantname);
      // 输出结果
     System.out.println("接口/SalesAssistantInfo返回业务助理报文："
      + resultMap.toString());

      return resultMap;
    }
    // 查询客户经理信息

    @RequestMapping(value = "/salerManagerInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectsalerManager(
    		HttpServletRequest request)
    				throws IOException {
        // Same optional-filter pattern as the sales-assistant lookup, here with managerid and
        // managername.
        String requestBody =
        		getRequestPostStr(request);
        String managerid = null;
        String managername = null;
        if (!"".equals(requestBody)) {
            JSONObject requestObj =
            		new JSONObject(requestBody);
            managerid =
            		JSONVAL.getString("managerid", requestObj);
            managername =
            		JSONVAL.getString("managername", requestObj);
        }
        Map<String, Object> resultMap = new HashMap<String, Object>();

        KeSiYunLaiService service =
        		new KeSiYunLaiService();
        resultMap = service.selectSalerManager(managerid, managername);
        System.out.println("接口/salerManagerInfo客户经理报文："
        		+ resultMap.toString());
        return resultMap;
    }

    // 查询一级产品

    @RequestMapping(value = "/PrimaryProductInfo",
            method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> selectPrimaryProduct(
    		HttpServletRequest request)
    				throws IOException {
        Map<String, Object> resultMap = new HashMap<String, Object>();

       // Returns the primary product list; the body is not read.
       KeSiYunLaiService service =
    		   new KeSiYunLaiService();
       resultMap = service.selectPrimaryProduct();
       // 输出结果
       System.out.println("接口/PrimaryProductInfo返回一级产品报文："
       + resultMap.toString());
       return resultMap;
    }

    /**
     * 读取post请求体为字符串，无内容时返回空JSON对象
     * @param request 请求
     * @return String
     * @throws IOException
     */

    private String getRequestPostStr(
        HttpServletRequest request)
        throws IOException {
      // Decodes the body bytes; a missing or zero-length body becomes "{}", so callers can always
      // build a JSONObject from the result.
      byte[] buffer =
    		  getRequestPostBytes(request);
      String charEncoding = null;
      if ((buffer == null) ||
    		  (buffer.length == 0))
          return new JSONObject().toString();


      // Uses the request's declared encoding and falls back to UTF-8 when the request declares
      // none.
      charEncoding = request.getCharacterEncoding();
      if (charEncoding == null) {
          charEncoding = "UTF-8";
      }
      return new String(buffer, charEncoding);
    }

    private byte[] getRequestPostBytes(
    		HttpServletRequest request)
    				throws IOException {
        // getContentLength returns -1 when the length is unknown, for example with chunked
        // transfer. That case returns null, which getRequestPostStr turns into "{}".
        int contentLength = request.getContentLength();
        if (contentLength < 0)
            return null;

        // Reads at most contentLength bytes in 8192-byte pieces. The output buffer starts at the
        // smaller of the two sizes, so a 100-byte body never allocates more than 100 bytes up
        // front.
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out =
        		new ByteArrayOutputStream(Math.min(contentLength, chunk.length));
        InputStream in = request.getInputStream();
        int remaining = contentLength;
        // Each read asks for no more than what is left. For example, 20000 bytes read fully come
        // in as 8192, 8192 and 3616. An early end of stream (-1) stops the loop and returns only
        // the bytes received so far.
        while (remaining > 0) {
            int readlen =
            		in.read(chunk,
            			0, Math.min(chunk.length, remaining));
            if (readlen == -1) {
                break;
            }
            out.write(chunk, 0, readlen);
            remaining -= readlen;
        }
        return out.toByteArray();
    }
}
