/*
 * Notifies the investigator of a field-survey task by text message. One query gathers the
 * customer's name, phone, employer, address and the approval remark, together with the assigned
 * user. A second query finds that user's phone, and the message is sent once both are known. It
 * returns "1" after sending and "0" when either the customer name or the investigator phone is
 * empty.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 录入外调任务，给外调人员发送短信通知 参数：ObjectNo：外调信息编号 返回结果：1/成功，0/失败
 */
public class SendFieldInvestigationMessage extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 获取参数
		String sApplyNo = (String) this.getAttribute("ObjectNo"); // 外调信息编号

		String sSql = "", sSql1 = "";
		ASResultSet rs = null;
		ASResultSet rs1 = null;

		String sName = "";// 客户名称
		String sMobilePhone = "";// 客户电话

        String sWorkCorp1 = ""; //工作单位
        String sWorkAdd = ""; //单位地址
		String sUserID = "";// 组核查人员ID
		String sMobileTel = "";// 组核查人员电话
		String sMessageContent = "";// 发送给核查人员的短信内容
		String sApproveRemark = "";// 审批建议

		// 从外调信息表中查询客户姓名、电话
		sSql = "select fi.ApproveRemark as ApproveRemark,fi.customername as CustomerName,ii.mobiletelephone  as MobiletelePhone,ii.workcorp  as WorkCorp,ii.workadd  as WorkAdd,(select userid from flow_task where serialno = (select max(serialno)from flow_task where objectNo = fi.serialno and ObjectType = 'FieDsurveyType' and phaseno = '0020')) as UserID "
				+ " from fieldsurvey_info fi, business_apply ba, ind_info ii where fi.relativeserialno = ba.serialno  and ba.customerid = ii.customerid and fi.serialno = '"
				+ (sApplyNo == null ? null : sApplyNo.replace("'", "''")) + "'";
		// The UserID subquery takes the task with the highest serialno among this survey's
		// FieDsurveyType tasks in phase 0020. A null ObjectNo is spliced in as the text null.
		rs = Sqlca.getASResultSet(sSql);

		// If several rows match, each overwrites the previous one, so the last is used; with no
		// rows sName stays empty, which leads to the "0" return.
		while (rs.next()) {
			sName = DataConvert.toString(rs.getString("CustomerName"));
			sMobilePhone = DataConvert.toString(rs.getString("MobiletelePhone"));
            sWorkCorp1 = DataConvert.toString(rs.getString("WorkCorp"));
            sWorkAdd = DataConvert.toString(rs.getString("WorkAdd"));
            sUserID = DataConvert.toString(rs.getString("UserID"));
            sApproveRemark=DataConvert.toString(rs.getString("ApproveRemark"));
		}
		rs.getStatement().close();

		// 如果客户名称为空，返回0
		if (sName.equals("")) {
			return "0";
		}

		// 根据组核查人员ID，在员工信息表中查到接受信息的手机号
		sSql1 = "select mobiletel from USER_INFO  where UserID='" + sUserID.replace("'", "''") + "'";
		rs1 = Sqlca.getASResultSet(sSql1);
		if (rs1.next()) {
			sMobileTel = DataConvert.toString(rs1.getString("mobiletel"));
		}
		rs1.getStatement().close();
		//如果核查人手机号为空，返回
		if (sMobileTel.equals("")) {
			return "0";
		}

		// 拼接短信内容
		sMessageContent = "您收到新的调查任务,客户" + sName + "(" + sMobilePhone + ")," + sWorkCorp1+ "(" + sWorkAdd+")。"+ "\n审批意见：" + sApproveRemark+ "。";

		// 调用短信发送类发送信息
		SenderMasage senderMasage = new SenderMasage();
		// The send's outcome is not checked; reaching the end returns "1".
		senderMasage.sendMassage(sMobileTel, sMessageContent, sName,
                Sqlca);

		System.out.println("接收手机号：" + sMobileTel);

		return "1";
	}

}
