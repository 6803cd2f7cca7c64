/*
 * Handles a POST whose JSON body carries a CaseID, and emails a notice that the property valuation
 * result has come back. It maps the CaseID to an application number and reads the customer name
 * and house address for that application. It then chooses a recipient: the user of an open flow
 * task comes first, and only when there is none do the business flag and the face-to-sign flag
 * choose one. A single transaction serves every query and is disconnected in the finally block on
 * every path. The response is "failure" unless a recipient address exists, in which case it is
 * whatever mailSendWill returns.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.util.JsonUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

// 世联发送邮件controller
@Controller
public class HouseAssessResultEmailController {

	@RequestMapping(value = "/seirenEmail", method = RequestMethod.POST)
	@ResponseBody
	public String SendMail(HttpServletRequest request) throws Exception {
		// The transaction is obtained before the try, so the finally block can always disconnect
		// it once the try has been entered.
		Transaction tran = StringTools.getSqlca();
		try {
		//获取世联交易流水号
		String CaseID = JSONVAL.getString("CaseID", new JSONObject(JsonUtils.readJSONString(request)));
		//申请编号
		String objectno = "";
		//客户姓名
		String sCustomerName = "";
		//住宅地址
		String sHouseAddress = "";
		//放款日期
		String sLoanDate = "";
		//CC发送抄送人邮箱
		String sCC = "";
		// These stay empty when the join below finds no row, so the routing later falls through to
		// an empty recipient unless a duty user is found.
		String flag="";
		String facetosignflag="";
		
		//查询申请编号（转义单引号）
		objectno = tran.getString("select objectno from HOUSE_PROPERTY_INFO where CaseID='" + String.valueOf(CaseID).replace("'", "''")+"'");
		
		ASResultSet rs=null;
		
	   // The join links the application row to its property row by serial number, and
	   // HouseAddressName is computed by a database function from hi.HouseAddress.
	   String sSQL ="select ai.facetosignflag, ai.flag, ai.customername,"
							+" getItemAllAreaCodeName('AreaCode',hi.HouseAddress) as HouseAddressName"
							+" from aheadwill_info ai,HOUSE_PROPERTY_INFO hi"
							+" where ai.serialno=hi.objectno"
							+" and ai.serialno='"+objectno+"'";
	   
	   	rs = tran.getASResultSet(sSQL);
		// Only the first matching row is read; any further rows are ignored.
		if(rs.next()){
			//客户姓名
			sCustomerName=DataConvert.toString(rs.getString("CustomerName"));
			// These guards keep the text "null" out of the mail body when a column has no value.
			if(sCustomerName==null) sCustomerName="";
			//抵押物
			sHouseAddress=DataConvert.toString(rs.getString("HouseAddressName"));
			if(sHouseAddress==null) sHouseAddress="";
			//业务品种
			flag=DataConvert.toString(rs.getString("flag"));
			//是否面签
			facetosignflag=DataConvert.toString(rs.getString("facetosignflag"));
			
		}
        rs.close();
		//邮件收件人邮箱Email
				System.out.println("------sCustomerName------"+sCustomerName+"------sHouseAddress------"+sHouseAddress);
			    // Looks up the user holding an unfinished task in flow CB0050 for this
			    // application, leaving out the listed system accounts and phases 0023 and 0028;
			    // the result is converted so that the emptiness test below compares strings.
			    String DutyUser= DataConvert.toString(tran.getString("select ft.userid from flow_task ft where flowno='CB0050' and ft.endtime is null "
						+ "and ft.userid not in('OPS','system','admin','SYSTEM') and ft.phaseno not in ('0023','0028') and objectno='"+objectno+"'"));
				String Email="";
				// An open-task user always takes priority, and the flag-based choice below runs
				// only when no such user exists.
				if(!"".equals(DutyUser)){
					Email=tran.getString("select Email from user_info where userid ='"+DutyUser+"'");
				}else{
					// Flag "04" mails the sales manager and copies the sales assistant; flag "05"
					// mails the face-to-sign user only when facetosignflag is "01"; any other
					// combination leaves Email empty.
					if(flag.equals("04")){
						Email=tran.getString("select Email from user_info where userid =(select SALESMANAGER from aheadwill_info where SerialNo='"+objectno+"')");
						sCC = tran.getString("select Email from user_info where userid =(select SALESASSISTANT from aheadwill_info where SerialNo='"+objectno+"')");
					}else if(flag.equals("05")&&"01".equals(facetosignflag)){
						 Email=tran.getString("select Email from user_info where userid =(select FacetosIgnUserID from aheadwill_info where SerialNo='"+objectno+"')");
					}else{
						Email="";
					}
				}
			
		//邮件标题
			String sTitle = "世联查询结果通知";
		//邮件内容
			StringBuffer sContent  = new StringBuffer();
			// This stays the response whenever no mail is attempted.
			String sReurn = "failure";
			sContent.append("客户姓名：").append(sCustomerName).append("，申请编号：")
			.append(objectno).append("，房产证地址：").append(sHouseAddress);
			
			HashMap<String,String> ParasToMail = new HashMap<String,String>();
			System.out.println("---开始发送房产估价邮件---");
			sContent.append("，房产估价结果已返回，请进系统查看。");
			ParasToMail.put("Subject", sTitle );
			ParasToMail.put("Description", sContent.toString());
			ParasToMail.put("ToAddress",Email);
			// The sender account and password come from environment properties, trimmed of
			// surrounding whitespace.
			ParasToMail.put("FromAddress", EnvTools.getProperty("MAIL_SYSTEMSERVER").trim());
			ParasToMail.put("PassWord", EnvTools.getProperty("MAIL_SYSTEMPASSWORD").trim());
			// The CC key is always put in the map, as an empty string unless the flag "04" branch
			// found an assistant address.
			if (!"".equals(sCC) ){
				ParasToMail.put("ToCarbonCopyAddress",sCC);
			}else{
				ParasToMail.put("ToCarbonCopyAddress","");
			}
			ParasToMail.put("AttachFileNames", "");
		
			// The mail is sent only when a recipient exists; for example, with no duty user and
			// flag "03", Email is "", nothing is sent and "failure" is returned.
			if(!"".equals(DataConvert.toString(ParasToMail.get("ToAddress")) )){
				sReurn = new MailSender(ParasToMail).mailSendWill();
				System.out.println("---房产估价邮件发送通知结束---"+"sReurn==--------"+sReurn);
			}
		return sReurn;
		} finally {
			tran.disConnect();
		}
	}
	
}
