/*
 * Sends an email about an early repayment, either a deduction-failure notice or an
 * approval-rejection notice, chosen by PhaseNo. run loads the loan's customer, organisation,
 * amount and product name through one query on LOAN_BALANCE. It then builds the subject, body and
 * recipient list into a map for MailSend and returns that call's result. The two static helpers
 * turn organisation and role lookups into comma-terminated recipient strings.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class AheadReturnMail extends Bizlet{

	@SuppressWarnings({ "deprecation" })
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//接受传入对象
		String relativeObjectNo = (String)this.getAttribute("ObjectNo");//借据号
		String flowNo = (String)this.getAttribute("PhaseNo");
		String roleID = (String)this.getAttribute("RoleID");
		String flowStatus = (String)this.getAttribute("RetCode");
		HashMap LTMap = new HashMap();
		//查询借据相关信息
		ASValuePool objectInfo = LogicCheck.createDataPool("SELECT LB.PUTOUTNO,GETCUSTOMERNAME(CUSTOMERID) AS CUSTOMERNAME,LB.ORGID,(Select Case When Orglevel = '3' Then OrgName Else getOrgName(RelativeOrgID) End From Org_Info Where OrgID = Lb.OrgID) As ORGNAME,LB.BUSINESSSUM,GETBUSINESSNAME(LB.BUSINESSTYPE) AS BUSINESSTYPENAME" +
				" FROM LOAN_BALANCE LB WHERE PUTOUTNO = '" + quoteLiteral(relativeObjectNo) + "'",Sqlca.conn);
		//扣款失败的邮件
		if(!flowNo.equals("1200")){
			String subject = "提前还款扣款失败通知";
			String ModelDescribe = "";
			Object[] keys;
			//获取模板
			PreparedStatement ps = Sqlca.conn.prepareStatement("Select ItemDescribe from Code_library Where CodeNo = 'MailModel' And ItemNo like '02%' And IsInuse='1' And ItemName = ?");
			ps.setString(1, flowStatus);
			ResultSet rd = ps.executeQuery();
			
			if(rd.next())
				ModelDescribe = DataConvert.toString(rd.getString("ItemDescribe"));
            else{
            	//如果不存在该状态模板则使用默认模板
        		ModelDescribe = "客户【CUSTOMERNAME】申请的提前还款扣款失败，请注意查看详细信息并及时联系客户。<br>借据号【PUTOUTNO】," +
        				"机构【ORGNAME】,贷款金额【BUSINESSSUM元】,贷款品种【BUSINESSTYPENAME】<br>";
            }

			rd.close();
			ps.close();
			//变量替换
			keys = objectInfo.getKeys();
			// Each column name of the loan query is replaced by its value wherever it appears, so
			// 【CUSTOMERNAME】 becomes 【customer name】 with the brackets kept. replaceAll treats the
			// key as a regex and treats $ or \ in the value as replacement syntax. BUSINESSSUM is
			// inserted raw here, unlike the formatted amount in the rejection branch.
			for (Object object : keys) {
				String value = objectInfo.getString((String) object);
				ModelDescribe = ModelDescribe.replaceAll((String) object, value);
			}
			
			
			LTMap.put("Subject",subject);
			LTMap.put("Description",ModelDescribe);
			//查询各机构发送人员
			String sendList = getMailToList(Sqlca,objectInfo.getString("ORGID"),roleID);
			//追加机构管理员发送邮件
			sendList += getMailToListAheadRepayFail(Sqlca,objectInfo.getString("ORGID"));
			LTMap.put("toList",sendList);
		}else{
			String subject = "提前还款审批否决通知";
			//组装邮件信息
			String description = "客户【"+objectInfo.getString("CUSTOMERNAME")+"】申请的提前还款未通过审批，请注意查看详细信息并及时联系客户。<br>" +
					"借据号【"+objectInfo.getString("PUTOUTNO")+"】,机构【"+objectInfo.getString("ORGNAME")+"】," +
					"贷款金额【"+DataConvert.toMoney(objectInfo.getString("BUSINESSSUM"))+"元】,贷款品种【"+objectInfo.getString("BUSINESSTYPENAME")+"】<br>";
			LTMap.put("Subject",subject);
			LTMap.put("Description",description);
			//查询各机构发送人员
			LTMap.put("toList",getMailToList(Sqlca,objectInfo.getString("ORGID"),roleID));
		}
		MailSend ms = new MailSend(LTMap);
		String sret = ms.mailSend();
		return sret;
	}
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null stays null
	 * and concatenates as the text null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	public static String getMailToList(Transaction Sqlca,String orgid,String roleID) throws Exception {
		// Selects users holding roleID whose organisation belongs to the related organisation of
		// orgid.
		String sTempPaymentNO = "SELECT DISTINCT UI.USERID FROM USER_INFO UI, USER_ROLE UR WHERE UI.USERID = UR.USERID AND UR.ROLEID = ? AND UI.BELONGORG IN" +
		"(SELECT OB.BELONGORGID FROM ORG_BELONG OB WHERE OB.ORGID = (SELECT OI.RELATIVEORGID FROM ORG_INFO OI WHERE OI.ORGID = ?))";
		StringBuffer sTempPaymentNONew = new StringBuffer();
		PreparedStatement ps = Sqlca.conn.prepareStatement(sTempPaymentNO);
		ps.setString(1, roleID);
		ps.setString(2, orgid);
		ResultSet	rs = ps.executeQuery();
		while(rs.next()){
			String sPaymentNO = rs.getString("UserID");
			if(sPaymentNO == null || sPaymentNO.equals("")) continue;
			// Each id gets a fixed mail domain and a trailing comma, so the result is empty when
			// nothing matches and otherwise ends with a comma.
			sTempPaymentNONew.append(sPaymentNO).append("@corp.example,");
		}
		rs.close();
		ps.close();
		System.out.println(sTempPaymentNONew.toString());
		return sTempPaymentNONew.toString();
	}
	/**
	 * 获取提前还款扣款失败需同步邮件人员
	 * @param Sqlca
	 * @param ORGID
	 */
	public static String getMailToListAheadRepayFail(Transaction Sqlca,String ORGID)throws Exception{
		String sTempPaymentNO = "select AheadRepayOperateUserID from office_mail_list oml where exists(select 1 from org_info oi,org_belong ob where oi.OrgID = ? and oi.RelativeOrgID = ob.OrgID and oml.OrgID = ob.BelongOrgID)";
		StringBuffer sTempPaymentNONew = new StringBuffer();
		PreparedStatement ps = Sqlca.conn.prepareStatement(sTempPaymentNO);
		ps.setString(1, ORGID);
		ResultSet	rs = ps.executeQuery();
		while(rs.next()){
			String sPaymentNO = DataConvert.toString(rs.getString("AheadRepayOperateUserID"));
			// Stored lists may be separated by semicolons; converting them to commas and adding
			// one after each row keeps the format used by getMailToList.
			sTempPaymentNONew.append(sPaymentNO.replace(";", ",")).append(",");
		}
		rs.close();
		ps.close();
		System.out.println(sTempPaymentNONew.toString());
		return sTempPaymentNONew.toString();
	}
}
