/*
 * Builds one row of email_send_info for an application from the ObjectNo, SendReasonType, UserID,
 * ObjectType and SerialNo attributes. It gathers customer, after-pay and template data through
 * parameterized queries, then picks the receiver and CC from the send-reason code. Next it fills
 * "#Key" placeholders in the template theme and content from an ASValuePool and inserts the row
 * under a generated serial number. query and queryString wrap PreparedStatement, and each caller
 * closes the statement through rs.getStatement(). exchangeMailAddress turns comma-separated user
 * IDs into mail addresses, and exchangeSpecialChar escapes values so replaceAll inserts them
 * literally.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.account.acc.StringTool;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InsertEmailAction extends Bizlet
{
	/**
	 * 邮件插入记录表。
	 * @param sObjectNo 业务申请流水号
	 * @param sSendReasonType 发送原因
	 * @param sUserID 操作用户ID
	 * @param sObjectType 申请类型
	 * @param sSerialNo 流水号
	 * @return String SUCCESS 或 FAILED
	 * @throws Exception
	 */

	public Object run(Transaction Sqlca) throws Exception
	{
		//将传入参数赋值
		String sObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		String sSendReasonType = DataConvert.toString((String) this.getAttribute("SendReasonType"));
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		String sObjectType = DataConvert.toString((String) this.getAttribute("ObjectType"));
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));

		ResultSet rs = null; //结果集
		PreparedStatement ps = null;//prepareStmt 对象
		// Changes to FAILED only when an exception is raised inside the try block below; the catch
		// swallows it.
		String sReturnMess = "SUCCESS"; //返回信息，成功or失败

		//校验传入值是否有空
		if("".equals(sObjectType)) sObjectType = "PACreditApply";
		// Keeps the after-pay lookup from binding a null SerialNo.
		if(sSerialNo==null) sSerialNo = "";

		// Runs before the try block, so a failure here reaches the caller instead of producing
		// FAILED; queryString returns null when the user has no row.
		String sOrgID = DataConvert.toString(this.queryString(Sqlca, "select belongorg from user_info where userid=?", sUserID));  //所属网点
		String sCustomerID = ""; //客户ID
		String sCustomerName = ""; //客户名称
		String sCertID = "";     //证件号
		String sCertType = "";   //证件类型
		String sTemplateTheme = ""; //邮件主题
		String sTemplateContent = ""; //邮件内容
		String sApproveSum = "";  //业务金额
		String sApproveTerm = ""; //申请期限
		String sSales_Channel = ""; //渠道类型
		String sIntroducer = "";  //介绍人
		String sRemark = "";      //审批意见
		String sReturnReason = ""; //退件原因
		String sReceiver = "";  //收件人
		String sCC = ""; //抄送人
		String sMobiletelePhone = ""; //客户手机号
		String sInputDate = "";  //录入日期
		String sInputUserID = ""; //录入人ID
		String sDMGroupUserID = "";//抄送风险管理职能
		String sPayAmtFee = ""; //欠款金额
		String sPayAmt = ""; //还款金额

		// Every key set here becomes a "#Key" token that replaceString substitutes; each
		// send-reason branch clears the pool with resetPool once its replacements are done.
		ASValuePool aPool = new ASValuePool(); //参数池子

		try{
			//获取邮件需要的相关信息
			//客户id
			sCustomerID = DataConvert.toString(this.queryString(Sqlca, "select customerid from business_apply where serialno=?", sObjectNo));

			//客户名称，证件号，证件类型
			String sSql = "select CustomerName, CertID, getItemName('CertType', CertType) as CertType from customer_info where customerid=?";
			// Only the first customer row is read; with no row, name, certificate ID and type stay
			// empty.
			rs = this.query(Sqlca, sSql, sCustomerID);
			if (rs.next())
			{
				sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
				sCertID = DataConvert.toString(rs.getString("CertID"));
				sCertType = DataConvert.toString(rs.getString("CertType"));
			}
			// Closing the statement also closes its result set, so rs can be reused for the next
			// query.
			if (rs != null) rs.getStatement().close();

			//客户手机号
			sMobiletelePhone = DataConvert.toString(this.queryString(Sqlca, "select MobileTelePhone from ind_info where customerid = ?", sCustomerID));
			//欠款信息
			sSql = "SELECT PayAmtFee,PayAmt,RepayMentType,INPUTUSERID, INPUTDATE,DMGROUPUSERID FROM ACCT_AFTERPAY_INFO WHERE SERIALNO = ?";
			// Looked up by SerialNo, not ObjectNo; when no row matches, the amounts, input user,
			// input date and DM group user stay empty.
			rs = this.query(Sqlca, sSql, sSerialNo);
			if (rs.next()){
				sPayAmtFee = DataConvert.toString(rs.getString("PayAmtFee"));
				sPayAmt = DataConvert.toString(rs.getString("PayAmt"));
				sInputUserID = DataConvert.toString(rs.getString("INPUTUSERID"));
				sInputDate = DataConvert.toString(rs.getString("INPUTDATE"));
				sDMGroupUserID = DataConvert.toString(rs.getString("DMGROUPUSERID"));
			}
			if (rs != null) rs.getStatement().close();

			//系统连接的url地址
			String sUrl = Sqlca.getString("select itemname||'('||itemdescribe||')' from code_library where codeno='SystemUrl' and itemno='CssUrl'");

			//将参数放到参数池中
			aPool.setAttribute("SerialNo",sObjectNo);
			aPool.setAttribute("CustomerName",sCustomerName);
			aPool.setAttribute("CertID",sCertID);
			aPool.setAttribute("Url",sUrl);
			aPool.setAttribute("MobileTelePhone",sMobiletelePhone);
			aPool.setAttribute("InputDate",sInputDate);
			aPool.setAttribute("PracticeAmt",sPayAmt);
			aPool.setAttribute("ArrearageAmt",sPayAmtFee);
			aPool.setAttribute("InputUserID",sInputUserID);
			aPool.setAttribute("InputDate",sInputDate);
			aPool.setAttribute("DMGroupUserID",sDMGroupUserID);

			//按发送原因取邮件模板的主题和内容
			sSql = "select TemplateTheme,TemplateContent from email_Template where TemplateNo = (select ItemDescribe From code_library where codeno='SendReasonType' and itemno = ?)" ;
			rs = this.query(Sqlca, sSql, sSendReasonType);
			if (rs.next()){
				sTemplateTheme = DataConvert.toString(rs.getString("TemplateTheme"));
				sTemplateContent = DataConvert.toString(rs.getString("TemplateContent"));
			}
			if (rs != null) rs.getStatement().close();

			//获取收件人相关信息
			sSql = "select phaseno, userid from flow_task where objectno=? and objecttype=? and phaseno in ('0020','0030')";
			rs = this.query(Sqlca, sSql, sObjectNo, sObjectType);
			// Rows of phase 0020 set the CC from the appointed department's store managers, and
			// any other row (phase 0030) sets the receiver; if a phase has several rows, the last
			// one read wins.
			while(rs.next())
			{
				if("0020".equals(rs.getString("phaseno")))
				{
					//抄送人取 org_info 中的 storemanagerum 和 storevicemanagerum 字段，
					//再将登录名转换并拼接为抄送人email地址
					ResultSet rs_CC = this.query(Sqlca, "select storemanagerum, storevicemanagerum from org_info where orgid = (select appointed_dept from business_apply where serialno=?)", sObjectNo);
					if(rs_CC.next())
					{
						// Manager "u1" with vice "u2" gives "u1,u2"; an empty manager leaves only
						// the vice manager.
						sCC = rs_CC.getString("storemanagerum");
						if(sCC==null || "".equals(sCC))
							sCC = rs_CC.getString("storevicemanagerum");
						else
							sCC += ","+rs_CC.getString("storevicemanagerum");
					}
					rs_CC.getStatement().close();
					// Converts the combined login names to mail addresses once the org row is
					// read.
					sCC = this.exchangeMailAddress(sCC);
				}
				else
				{
					sReceiver = DataConvert.toString(rs.getString("userid"));
					sReceiver = this.exchangeMailAddress(sReceiver);
				}
			}
			if (rs != null) rs.getStatement().close();

			//替换邮件内容的#参数
			if("0010".equals(sSendReasonType)){	 //审批
				sSql = "select ApproveSum,ApproveTerm from business_apply where serialno=?";
				rs = this.query(Sqlca, sSql, sObjectNo);
				if (rs.next()){
					sApproveSum = DataConvert.toString(rs.getString("ApproveSum"));
					sApproveTerm = DataConvert.toString(rs.getString("ApproveTerm"));
				}
				if (rs != null) rs.getStatement().close();

				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				//将审批专用参数加入参数池
				aPool.setAttribute("BusinessSum",sApproveSum);
				aPool.setAttribute("LoanTerm",sApproveTerm);
				sTemplateContent =  this.replaceString(sTemplateContent,aPool);

				aPool.resetPool();
			//补件
			}else if("0020".equals(sSendReasonType)){
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent =  this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0030".equals(sSendReasonType)){	//退件
				//渠道类型
				sSales_Channel = DataConvert.toString(this.queryString(Sqlca, "select Sales_Channel from business_apply where serialno=?", sObjectNo));
				//退件原因(取自审核结论页面的批复意见 |审批意见)
				sSql = "select PhaseOpinion1||'|'||PhaseOpinion as ReturnReason,PhaseOpinion2 as Remark "
						+ "from flow_opinion where serialno = "
						+ " (select relativeserialno from flow_task "
						+ "  where serialno = "
						+ "   (select max(serialno) from flow_task " 
						+"    where objectno = ? "
						+"    and objecttype = ?))";
				rs = this.query(Sqlca, sSql, sObjectNo, sObjectType);
				if (rs.next()){
					sReturnReason = DataConvert.toString(rs.getString("ReturnReason"));
					sRemark = DataConvert.toString(rs.getString("Remark"));
				}
				if (rs != null) rs.getStatement().close();

				aPool.setAttribute("CertType",sCertType);
				aPool.setAttribute("Sales_Channel",sSales_Channel);
				aPool.setAttribute("Introducer",sIntroducer);

				sReturnReason = StringTool.replaceNum(sReturnReason);
				sReturnReason = StringTool.replaceChar(sReturnReason);
				aPool.setAttribute("ReturnReason",sReturnReason);

				aPool.setAttribute("Remark",sRemark);
				sTemplateContent =  this.replaceString(sTemplateContent,aPool);

				aPool.resetPool();

			}else if("0040".equals(sSendReasonType)){ //拒件
				//渠道类型
				sSales_Channel = DataConvert.toString(this.queryString(Sqlca, "select Sales_Channel from business_apply where serialno=?", sObjectNo));
				//拒件原因、补充说明  取自退件环节选择的退件信息
				sSql = "select getItemName('ReturnReason',Reason) as ReturnReason,Remark from question_piece_record "
						+ "where objectno=? and status='0'";
				rs = this.query(Sqlca, sSql, sObjectNo);
				if (rs.next()){
					sReturnReason = DataConvert.toString(rs.getString("ReturnReason"));
					sRemark = DataConvert.toString(rs.getString("Remark"));

				}
				if (rs != null) rs.getStatement().close();

				//渠道类型为0001时增加CtsUrl地址，收件人为客服人员；
				//否则收件人改为原抄送人，抄送人为空
				if("0001".equals(sSales_Channel)) //客服来源
				{
					// Appends the second URL after "或", e.g. "A(B)" becomes "A(B)或C(D)" before the
					// template is filled.
					sUrl = (String)aPool.getAttribute("Url");
					sUrl = sUrl+"或"+Sqlca.getString("select itemname||'('||itemdescribe||')' from code_library where codeno='SystemUrl' and itemno='CtsUrl'");
					aPool.setAttribute("Url",sUrl);
					sReceiver = DataConvert.toString(this.queryString(Sqlca, "select CUSTOMER_SERVICE_UM from business_apply where serialno=?", sObjectNo));
					sReceiver = this.exchangeMailAddress(sReceiver);
				}else
				{
					// sCC already holds converted addresses, so it is reused without a second
					// exchangeMailAddress call.
					sReceiver = sCC;
					sCC = "";
				}

				aPool.setAttribute("CertType",sCertType);

				aPool.setAttribute("Sales_Channel",sSales_Channel);
				aPool.setAttribute("Introducer",sIntroducer);
				aPool.setAttribute("ReturnReason",sReturnReason);
				aPool.setAttribute("Remark",sRemark);
				sTemplateContent =  this.replaceString(sTemplateContent,aPool);

				aPool.resetPool();
			}else if("0050".equals(sSendReasonType)){	//调查
				sSql = "SELECT USERID FROM USER_ROLE WHERE ROLEID = 'RCSCORE0490' and Status = '1'";
				// Every active user of the role becomes a receiver, joined by commas; with no
				// rows, sReceiver keeps the phase-0030 value set in the flow_task loop.
				rs = this.query(Sqlca, sSql);
				String sReceiver1 = "";
				while(rs.next()){
					if("".equals(sReceiver1))
						sReceiver1 = this.exchangeMailAddress(rs.getString("USERID"));
					else
						sReceiver1 = sReceiver1+","+this.exchangeMailAddress(rs.getString("USERID"));
					sReceiver = sReceiver1;
				}
				if (rs != null) rs.getStatement().close();
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0060".equals(sSendReasonType)){  //预约面签
				// Branches 0060, 0070, 0080, 0150, 0120 and 0130 send to the after-pay input user
				// with no CC; 0100 and 0140 also copy the DM group user.
				sReceiver = this.exchangeMailAddress(sInputUserID);
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0070".equals(sSendReasonType)){  //取消面签
				sReceiver = this.exchangeMailAddress(sInputUserID);
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0080".equals(sSendReasonType)){
				sReceiver = this.exchangeMailAddress(sInputUserID);
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0150".equals(sSendReasonType)){	//审批分贷 
				sReceiver = this.exchangeMailAddress(sInputUserID);
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0100".equals(sSendReasonType)){ //重点关怀
				sReceiver = this.exchangeMailAddress(sInputUserID);//收件人
				sCC = this.exchangeMailAddress(sDMGroupUserID);
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0110".equals(sSendReasonType)){  //数据录入
				sSql = "SELECT USERID FROM USER_ROLE WHERE ROLEID = 'RCSCORE0490' and Status = '1'";
				rs = this.query(Sqlca, sSql);
				String sReceiver1 = "";
				while(rs.next()){
					if("".equals(sReceiver1))
						sReceiver1 = this.exchangeMailAddress(rs.getString("USERID"));
					else
						sReceiver1 = sReceiver1+","+this.exchangeMailAddress(rs.getString("USERID"));
					sReceiver = sReceiver1;
				}
				if (rs != null) rs.getStatement().close();
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0120".equals(sSendReasonType)){ //资料已补传
				sReceiver = this.exchangeMailAddress(sInputUserID);
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0140".equals(sSendReasonType)){ //授信管理部业务初审
				sReceiver = this.exchangeMailAddress(sInputUserID);
				sCC = this.exchangeMailAddress(sDMGroupUserID);
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0130".equals(sSendReasonType)){ //审订
				sReceiver = this.exchangeMailAddress(sInputUserID);
				sCC = "";
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}else if("0090".equals(sSendReasonType)){
				// Prefers the user of the phase-0010 task; with no such task the after-pay input
				// user is kept, and the CC from the flow_task loop is left as it was.
				sSql = "select userid from flow_task where objectno=? and objecttype = 'PACreditApply' and phaseNo ='0010' ";
				rs = this.query(Sqlca, sSql, sObjectNo);
				if(rs.next())
					sInputUserID =DataConvert.toString(rs.getString("userid"));
				if (rs != null) rs.getStatement().close();
				sReceiver = this.exchangeMailAddress(sInputUserID);
				//替换邮件主题,邮件内容
				sTemplateTheme = this.replaceString(sTemplateTheme,aPool);
				sTemplateContent = this.replaceString(sTemplateContent,aPool);
				aPool.resetPool();
			}

			//插入邮件信息
			ps = Sqlca.getConnection().prepareStatement("insert into email_send_info (serialno,OBJECTNO,SENDREASON,RECEIVER,CC,THEME,CONTENT,INPUTUSERID,INPUTTIME,INPUTORGID) "
					+" values (?,?,?,?,?,?,?,?,?,?)");
			// DBKeyHelp produces the new email_send_info serial number before the insert runs.
			ps.setString(1, DBKeyHelp.getSerialNo("email_send_info", "serialno", "",Sqlca));
			ps.setString(2, sObjectNo);
			ps.setString(3, sSendReasonType);
			ps.setString(4, sReceiver);
			ps.setString(5, sCC);
			ps.setString(6, sTemplateTheme);
			ps.setString(7, sTemplateContent.replaceAll("'", "''"));
			ps.setString(8, sUserID);
			ps.setString(9, StringFunction.getTodayNow());
			ps.setString(10, sOrgID);
			ps.execute();

		}catch(Exception e)
		{
			// The error is only printed to standard output; the caller sees just the FAILED
			// result.
			System.out.println("-----"+sObjectNo+"-----插入邮件时报错："+e.getLocalizedMessage());
			sReturnMess = "FAILED";
		}finally
		{
			if(ps !=null)  ps.close();
		}
		return sReturnMess;
	}

	/**
	 * 替换邮件中的参数
	 * @param sResource 源数据
	 * @param aPool  参数池
	 * @return 返回替换之后的数据
	 */
	public String replaceString(String sResource,ASValuePool aPool) throws Exception{
		// For each pool key, escapes backslash, double quote and dollar in the value so replaceAll
		// takes it literally, then replaces every "#Key" match. Backslash is escaped first so the
		// escapes added later are not doubled; e.g. value "$5" becomes "\$5" and inserts "$5".
		// Values must be Strings, or the cast fails.
		Object oColKeys[] = aPool.getKeys();
		for(int i=0;i<oColKeys.length;i++)
		{
			String sKey = (String)oColKeys[i];
			String sValue = (String)aPool.getAttribute(sKey);
			// A null or empty value comes back as "", so its placeholder is replaced by nothing.
			sValue = this.exchangeSpecialChar(sValue,"\\");
			sValue = this.exchangeSpecialChar(sValue,"\"");
			sValue = this.exchangeSpecialChar(sValue,"$");

			sResource = sResource.replaceAll("#"+sKey,sValue);
		}
		return sResource;
	}
	/**
	 * 转换ID为Email地址
	 * @param userID 用户ID，多个以逗号分隔
	 */
	
	public String exchangeMailAddress(String userID)
	{
		// A null or empty input gives no addresses.
		if(userID == null || "".equals(userID))
			return "";
		String sEmailAddress = "";
		String[] aTemp = userID.split("\\,");
		for(int i=0;i<aTemp.length;i++)
		{
			// Empty pieces and the ID "OPS" are skipped; pieces are not trimmed, so " u1" keeps
			// its space.
			if(!"".equals(aTemp[i])&&!"OPS".equals(aTemp[i]))
				sEmailAddress += aTemp[i]+"@mail.example,";
		}
		// Drops the trailing comma, e.g. "u1,,OPS,u2" yields two addresses separated by one comma.
		if(!"".equals(sEmailAddress)) sEmailAddress = sEmailAddress.substring(0,sEmailAddress.length()-1);
		return sEmailAddress;
	}

	/**
	 * 邮件数据中的部分特殊字符的转义处理,不处理单引号
	 * @param sResource 源数据
	 * @param sChar 特殊字符
	 * @return 返回转义处理之后的结果
	 */
	public String exchangeSpecialChar(String sResource,String sChar)
	{
		if("".equals(sResource) || sResource==null) return "";
		String sNewResource = "";
		String sTemp = "";
		// Rebuilds the string only when sChar occurs, putting a backslash before each occurrence,
		// e.g. "a$b" with "$" gives "a\$b"; sChar must be one character to match.
		if(sResource.indexOf(sChar)>-1)
		{
			for(int i =0;i<sResource.length();i++)
			{
				char cTemp = sResource.charAt(i);
				if(sChar.equals(String.valueOf(cTemp)))
					sTemp = "\\"+String.valueOf(cTemp);
				else
					sTemp = String.valueOf(cTemp);
				sNewResource = sNewResource + sTemp;
			}
		}else
		{
			return  sResource;
		}
		return sNewResource;
	}

	/**
	 * Binds every parameter as a string in order and returns an open result set, whose statement
	 * the caller must close; the statement is closed here only if binding or execution fails.
	 */
	private ResultSet query(Transaction Sqlca, String sSql, String... params) throws Exception
	{
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			for(int i=0;i<params.length;i++)
				pstmt.setString(i+1, params[i]);
			return pstmt.executeQuery();
		}catch(Exception e)
		{
			pstmt.close();
			throw e;
		}
	}

	/**
	 * Returns the first column of the first row, or null when no row matches, and always closes
	 * the statement.
	 */
	private String queryString(Transaction Sqlca, String sSql, String... params) throws Exception
	{
		ResultSet r = this.query(Sqlca, sSql, params);
		try
		{
			return r.next() ? r.getString(1) : null;
		}finally
		{
			r.getStatement().close();
		}
	}
}
