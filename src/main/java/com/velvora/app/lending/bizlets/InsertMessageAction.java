/*
 * Builds an SMS notice for a business application and queues it as one row in SMS_SEND_INFO. It
 * reads the applicant, business type and a deadline date from business_apply, and the mobile
 * number from ind_info. For business types without the "1000100" prefix, the message lists
 * checklist documents still marked 'N'. For types with that prefix, it carries either the DocType
 * text as a reason (flow phase "3000") or the approved sum and term. Failures inside the try block
 * are printed and swallowed, and the method returns "SUCCESS" regardless.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InsertMessageAction extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//获取页面参数

		String sObjectNo  = DataConvert.toString((String)this.getAttribute("ObjectNo"));// 业务流水号
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType")); //对象类型
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID")); //登录用户号
		String sDocType = DataConvert.toString((String)this.getAttribute("DocType"));
		
		if(sObjectNo==null) sObjectNo ="";
		if(sObjectType==null) sObjectType ="";
		if(sUserID==null) sUserID ="";
		if(sDocType==null) sDocType=""; 
		String sCustomerID = ""; //客户号
		String sCustomerName = ""; //客户名称
		String sTermDate=""; //缺损文件提交日期
		String sReturnMess = "SUCCESS"; //返回信息
		String sDocTypeName = "";
		String sMessageContent = ""; //短信内容
		String sBusinessType=""; //业务品种
		String sApproveSum=""; //额度
		String sApproveTerm=""; //期限
		
		PreparedStatement ps = null;
		ASResultSet rs  =null; //查询结果集
		
		try{
			String sEndDate = EnvTools.getProperty("EndTerm");
			if("".equals(sEndDate) || sEndDate == null) sEndDate="25"; //默认为25天

			//查询客户ID，客户名称，缺损文件提交日期
			PreparedStatement psApply = Sqlca.getConnection().prepareStatement("select customerid,customername,to_char(sysdate+"+sEndDate+",'YYYY-MM-DD') as TermDate,BusinessType from business_apply ba where ba.serialno = ?");
			// The prepared query adds sEndDate days to sysdate, so with the default 25, TermDate
			// is the date 25 days from today formatted YYYY-MM-DD.
			psApply.setString(1, sObjectNo);
			ResultSet rsApply = psApply.executeQuery();
			// With no matching application all fields stay empty; sBusinessType "" lacks the
			// prefix, so the document-list branch runs and the phone lookup uses an empty customer
			// ID.
			if (rsApply.next()) {
				sCustomerID = DataConvert.toString(rsApply.getString("customerid"));
				sCustomerName = DataConvert.toString(rsApply.getString("customername"));
				sTermDate = DataConvert.toString(rsApply.getString("TermDate"));
				sBusinessType = DataConvert.toString(rsApply.getString("BusinessType"));
			}
			psApply.close();
			//查询手机号码
			String sMobileTel=Sqlca.getString("select mobiletelephone from ind_info where customerid='"+sCustomerID+"'");
			
			////////////////////////////////////////////////////////////////////////////////获取短信发送内容//////////////////////////////////////////////
			//判断是否为个人贷款
			if(!sBusinessType.startsWith("1000100")){
				//查询需要补充的文件列表
				List<String> docTypeList = new ArrayList<String>();
				PreparedStatement psDoc = Sqlca.getConnection().prepareStatement("select doctypename from  CKLST_DATA where ObjectType=? and ObjectNo=? and DocType=? and CheckResult='N'");
				psDoc.setString(1, sObjectType);
				psDoc.setString(2, sObjectNo);
				psDoc.setString(3, sDocType);
				ResultSet rsDoc = psDoc.executeQuery();
				while (rsDoc.next()) docTypeList.add(rsDoc.getString(1));
				psDoc.close();
				// Each name is followed by "、", so the joined text always ends with one extra
				// separator.
				String[] DocTypeNames=docTypeList.toArray(new String[0]);
			
				for(int i=0;i<DocTypeNames.length;i++){
					sDocTypeName = sDocTypeName +DocTypeNames[i]+"、";
				}
				// The substring drops that trailing separator, e.g. "A、B、" becomes "A、B"; an empty
				// list keeps the key/value layout with a blank fileName.
				if(!("".equals(sDocTypeName))){
					sMessageContent = "custName|"+sCustomerName+"|fileName|"+sDocTypeName.substring(0,(sDocTypeName.length()-1))+"|termDate|"+sTermDate;
				}else{
					sMessageContent = "custName|"+sCustomerName+"|fileName||termDate|"+sTermDate;
				}
				
			}else{
				String sPhaseNo = null;
				PreparedStatement psPhase = Sqlca.getConnection().prepareStatement("select phaseno from flow_object where objecttype='PACreditApply' and objectno=?");
				psPhase.setString(1, sObjectNo);
				ResultSet rsPhase = psPhase.executeQuery();
				// If no flow_object row exists, sPhaseNo stays null, "3000".equals is false, and
				// the approved amount branch runs.
				if (rsPhase.next()) sPhaseNo = rsPhase.getString(1);
				psPhase.close();
				//阶段为3000时发送sDocType中的理由，否则发送审批额度和期限
				if("3000".equals(sPhaseNo)){
					sMessageContent = "Reason|"+(sDocType==null?"":sDocType);
				}else{
					// The subquery takes the highest serialno among phase "0050" opinions, and nvl
					// turns a missing sum or term into 0. If no opinion exists, both stay "",
					// giving "AMOUNT||MONTH|".
					PreparedStatement psOpinion = Sqlca.getConnection().prepareStatement("select nvl(ApproveSum,0) as ApproveSum,nvl(ApproveTerm,0) as ApproveTerm from icr_opinioninfo where serialno = "+
                     " ( select max(serialno) from icr_opinioninfo where objectno =? and ObjectType='PACreditApply' and phaseno='0050')");
					psOpinion.setString(1, sObjectNo);
					ResultSet rsOpinion = psOpinion.executeQuery();
				   if (rsOpinion.next()) {
						sApproveSum = DataConvert.toString(rsOpinion.getString("ApproveSum"));
						sApproveTerm = DataConvert.toString(rsOpinion.getString("ApproveTerm"));
				   }
				   psOpinion.close();
					sMessageContent = "AMOUNT|"+sApproveSum+"|MONTH|"+sApproveTerm;
				}
				
			}
			
			////////////////////////////////////////////////////////////////////////////////获取短信发送内容//////////////////////////////////////////////
			//写入短信发送表
			ps=Sqlca.getConnection().prepareStatement("insert into SMS_SEND_INFO "+
		          " (id_sms_send,serialno,request_id,sender_user,send_series_id,sender_id,template_id,mobile_no,sms_content,created_by,created_date,updated_by,updated_date) values "+
		          "  (sys_guid(),?,to_char(sysdate, 'yyyymmdd') || Lpad(seq_sms_send_id.nextval, 6, '0'),?,?,?,?,?,?,?,sysdate,?,sysdate)");
			
			// request_id is built in SQL as today's yyyymmdd followed by the sequence value
			// zero-padded to six digits, so sequence value 42 ends in 000042.
			ps.setString(1, sObjectNo); // SERIALNO
			ps.setString(2, sUserID); // SENDER_USER （数据来源：登陆用户信息）
			ps.setString(3, "PA025_S000000028"); // SEND_SERIES_ID（固定值：PA025_S000000028）
			ps.setString(4, "V_GROUP_PSCP3_LFXRCS_CSS_001"); // SENDER_ID
			// The template follows the business type and DocType. Prefixed types use the ...001
			// template when DocType is empty and ...002 otherwise. Every other type uses
			// LJS_CP130108001.
			if(sBusinessType.startsWith("1000100") && "".equals(sDocType)){ //个人贷款,非驳回短信
				ps.setString(5, "JY_LJ130412001"); //模板编号 //固定值JY_LJ130412001
			}else if(sBusinessType.startsWith("1000100") && !"".equals(sDocType)){
				ps.setString(5, "JY_LJ130412002"); //固定值JY_LJ130412002
			}else{
				ps.setString(5, "LJS_CP130108001"); //固定值LJS_CP130108001
			}
			ps.setString(6, sMobileTel); // MOBILE_NO（数据来源：ind_info）
			ps.setString(7, sMessageContent); //信息列表
			ps.setString(8, sUserID); // created_by
			ps.setString(9, sUserID); // updated_by 
		    ps.executeUpdate();	
		    
		}catch (Exception e) {
			// The error is only printed and not rethrown, so the caller cannot tell a failed
			// insert from a successful one.
			System.out.println("插入短信时报错" + "--------------" + "Exception：" + e.getMessage());
		} finally {
			// Only the insert statement is closed here; the query statements are closed inline
			// after their reads.
			if(ps != null) ps.close();
		}
		return sReturnMess;
	}

}
