/*
 * Sends workflow notification mail for a business application. run reads the application row, the
 * flow-task row and a mail-description template from the code library, puts the role and the
 * template on the application object, then calls by reflection the public send method whose name
 * equals the mail type. Each send method gathers recipient IDs, appends the fixed mail-domain
 * suffix to each to form a comma-separated list, fills the template's #NAME# placeholders from
 * application and flow-task fields, and hands MailSend a map of Subject, Description, toList and
 * an optional ccList. The send methods rely on run having set ROLEID and MAILDESCRIPTION first.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SWApproveSendMail extends Bizlet {
    /**
     * Appended after every recipient ID to form an address; because it ends in a comma, each built
     * list ends with one extra comma, which the send methods remove with substring.
     */
    private String sUrlPost = "@corp.example,";
        

	@Override
	public Object run(Transaction sqlca) {
		try {
			// ObjectNo selects the BUSINESS_APPLY row, LastFTSerialNo the flow_task row,
			// SendMailType both the template row and the send method, and RoleID is used only by
			// the role-based recipient queries.
			String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
			String sSendMailType = DataConvert.toString((String)this.getAttribute("SendMailType"));
    		String sLastFTSerialNo = DataConvert.toString((String)this.getAttribute("LastFTSerialNo"));
    		String sRoleID = DataConvert.toString((String)this.getAttribute("RoleID"));
    		System.out.println("sObjectNo=" + sObjectNo);
    		System.out.println("sSendMailType=" + sSendMailType);
    		System.out.println("sLastFTSerialNo=" + sLastFTSerialNo);
    		

    		// Returns "" before any query when one of the three keys is empty; an empty RoleID
    		// passes this check and only affects sendMailBranch and sendMailHeadBank.
    		if ("".equals(sObjectNo) || "".equals(sLastFTSerialNo) || "".equals(sSendMailType)) {
    			return "";
    		}
    		String sSql = "select GETBUSINESSNAME(BUSINESSTYPE)as BUSINESSNAME,GETSELLERNAME(OPERATEUSERID) as OPERATEUSERNAME,OPERATEUSERID,HANDUSERID,PREAPPROVERID,CUSTOMERNAME,BUSINESSSUM,LOANTERM,OPERATEORGID,GETORGNAME(OPERATEORGID) as OPERATEORGNAME" +
    				" from BUSINESS_APPLY where serialno = '" + escapeSql(sObjectNo) + "'";
    		// The column aliases here, such as OPERATEUSERID and BUSINESSNAME, become the
    		// attribute keys that the send methods read, so renaming an alias breaks the matching
    		// getAttribute calls.
    		ScriptObject soApply = InitMemoryUnit.creditASValuePool(sqlca, sSql, true);
    		// Carrying the role on the application object lets every send method keep the same
    		// three-parameter signature that the reflective lookup needs.
    		soApply.setAttribute("ROLEID", sRoleID);
    		sSql = "select * from flow_task where serialno = '" + escapeSql(sLastFTSerialNo) + "'";
    		// The send methods read USERID and USERNAME from this row.
    		ScriptObject soFlowTask = InitMemoryUnit.creditASValuePool(sqlca,sSql, true);
    		// Each mail type therefore needs both a MailDescription row whose ItemNo equals the
    		// type and a public method with that same name.
    		sSql = "select relativeCode from code_library  where codeno = 'MailDescription' and ItemNo = '" + escapeSql(sSendMailType) + "'";
    		String sMailDescription = DataConvert.toString(sqlca.getString(sSql));
    		System.out.println("sMailDescription=" + sMailDescription);
    		// With no template no method is called, and "" is returned instead of "1".
    		if ("".equals(sMailDescription)) {
    			return "";
    		}
    		soApply.setAttribute("MAILDESCRIPTION", sMailDescription);
    		//the mail type names the send method to call
    		Method method = this.getClass().getMethod(sSendMailType, Transaction.class, ScriptObject.class,ScriptObject.class);
        	method.invoke(this, sqlca, soApply, soFlowTask);
		} catch (Exception e) {
			//errors are ignored; the result is still "1"
		}
		// "1" therefore means the template was found and a send was attempted, not that mail was
		// delivered.
		return "1";
	} 
	
	
   
	/**
	 * Final-approval notice: To holds the sale_manager work IDs of the operating and handling
	 * users, and CC holds the pre-approver ID exactly as stored on the application, without that
	 * lookup.
	 */
	public void sendMailFinal(Transaction sqlca,ScriptObject soApply,ScriptObject soFlowTask) throws Exception {
    	String sOperateUserID = DataConvert.toString((String)soApply.getAttribute("OPERATEUSERID"));
       	String sOPUM = getOperatorUM(sqlca,sOperateUserID);
       	String sHandUserID = DataConvert.toString((String)soApply.getAttribute("HANDUSERID"));
       	String sHUM = getOperatorUM(sqlca,sHandUserID);
        String sPreApproverID = DataConvert.toString((String)soApply.getAttribute("PREAPPROVERID"));
       	
       	String toList = "";
       	if (!"".equals(sOPUM)) {
       		toList = toList + sOPUM + sUrlPost;
       	}
       	if (!"".equals(sHUM)) {
       		toList = toList + sHUM + sUrlPost;
       	}
       	// Example: with work IDs A and B, toList is A+suffix+B+suffix, and dropping the last
       	// character removes only the trailing comma, leaving two comma-separated addresses.
       	if (!"".equals(toList)) {
       		toList = toList.substring(0, toList.length() - 1);
       	}
       	// Thrown when neither user has a work ID; run catches it, so no mail is sent and run still
       	// returns "1".
       	if ("".equals(toList)) {
			throw new Exception("无收件人");
		}
       	
       	String sccList = "";
       	if (!"".equals(sPreApproverID)) {
       		sccList = sccList + sPreApproverID + sUrlPost;
       	}
       	if (!"".equals(sccList)) {
       		sccList = sccList.substring(0, sccList.length() - 1);
       	}
       	HashMap<String,String> mailMap = new HashMap<String,String>();
		mailMap.put("Subject", "终审通知");
		// Each replaceAll swaps one #NAME# token for the matching application field; a token the
		// template lacks causes no change, and a token without a replace step here stays in the
		// text.
		mailMap.put("Description", DataConvert.toString((String)soApply.getAttribute("MAILDESCRIPTION")).replaceAll("#CUSTOMERNAME#", 
				DataConvert.toString((String)soApply.getAttribute("CUSTOMERNAME"))).replaceAll("#BUSINESSNAME#", 
						DataConvert.toString((String)soApply.getAttribute("BUSINESSNAME"))).replaceAll("#BUSINESSSUM#", 
								DataConvert.toString((String)soApply.getAttribute("BUSINESSSUM"))).replaceAll("#LOANTERM#", 
										DataConvert.toString((String)soApply.getAttribute("LOANTERM"))));
		mailMap.put("toList", toList);
		// The ccList key is added only when non-empty, so without a pre-approver MailSend gets no
		// ccList entry and the print below shows null.
		if (!"".equals(sccList)) {
			mailMap.put("ccList", sccList);
		}
		System.out.println("收件人:"+mailMap.get("toList"));
		System.out.println("抄送人:"+mailMap.get("ccList"));
		MailSend ms = new MailSend(mailMap);
		ms.mailSend();
		
    }

	/**
	 * Support-request notice to every user who holds the role from run and whose area is an org
	 * that org_belong places under the application's operating org. These raw user IDs form the
	 * addresses, with no sale_manager lookup.
	 */
	public void sendMailBranch(Transaction sqlca,ScriptObject soApply,ScriptObject soFlowTask) throws Exception {
    	String toList = "";
       	String sccList = "";
       	// distinct keeps a user found in several matching auth_user rows from being addressed
       	// twice.
       	String sSql = "select distinct au.userid from auth_user au" +
       			" where  au.roleid  = '" + escapeSql(DataConvert.toString((String)soApply.getAttribute("ROLEID"))) + "'" + 
       			" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID='" + escapeSql(DataConvert.toString((String)soApply.getAttribute("OPERATEORGID"))) + "')";
       	System.out.println("sql=" + sSql);
       	ASResultSet rs = sqlca.getASResultSet(sSql);
       	String sUserID = "";
       	while(rs.next()) {
       		sUserID = DataConvert.toString(rs.getString("userid"));
       		if (!"".equals(sUserID)) {
       			toList = toList + sUserID + sUrlPost;
       		}
       	}
       	// Closes the statement behind the result set once the loop has read every row.
       	rs.getStatement().close();
       	// Thrown when the query returns no rows or only empty user IDs.
       	if ("".equals(toList)) {
			throw new Exception("无收件人");
		}
       	if (!"".equals(toList)) {
       		toList = toList.substring(0, toList.length() - 1);
       	}
       	
       	HashMap<String,String> mailMap = new HashMap<String,String>();
		mailMap.put("Subject", "审批支持业务通知");
		// Unlike the other templates, #ORGID# and #OPERATEUSERID# are filled with the org name and
		// the operating user's name rather than the IDs.
		mailMap.put("Description", DataConvert.toString((String)soApply.getAttribute("MAILDESCRIPTION")).replaceAll("#ORGID#", 
				DataConvert.toString((String)soApply.getAttribute("OPERATEORGNAME"))).replaceAll("#OPERATEUSERID#", 
				DataConvert.toString((String)soApply.getAttribute("OPERATEUSERNAME"))).replaceAll("#CUSTOMERNAME#", 
						DataConvert.toString((String)soApply.getAttribute("CUSTOMERNAME"))).replaceAll("#BUSINESSNAME#", 
								DataConvert.toString((String)soApply.getAttribute("BUSINESSNAME"))).replaceAll("#BUSINESSSUM#", 
										DataConvert.toString((String)soApply.getAttribute("BUSINESSSUM"))).replaceAll("#LOANTERM#", 
												DataConvert.toString((String)soApply.getAttribute("LOANTERM"))));
		mailMap.put("toList", toList);
		System.out.println("收件人:"+mailMap.get("toList"));
		System.out.println("抄送人:"+mailMap.get("ccList"));
		MailSend ms = new MailSend(mailMap);
		ms.mailSend();
    }

    /**
     * Builds recipients, subject and description the same way as sendMailBranch; only the method
     * name, and so the SendMailType and template row that select it, differs.
     */
    public void sendMailHeadBank(Transaction sqlca,ScriptObject soApply,ScriptObject soFlowTask) throws Exception {
    	String toList = "";
       	String sccList = "";
       	String sSql = "select distinct au.userid from auth_user au" +
       			" where  au.roleid  = '" + escapeSql(DataConvert.toString((String)soApply.getAttribute("ROLEID"))) + "'" + 
       			" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID='" + escapeSql(DataConvert.toString((String)soApply.getAttribute("OPERATEORGID"))) + "')";
       	System.out.println("sql=" + sSql);
       	ASResultSet rs = sqlca.getASResultSet(sSql);
       	String sUserID = "";
       	while(rs.next()) {
       		sUserID = DataConvert.toString(rs.getString("userid"));
       		if (!"".equals(sUserID)) {
       			toList = toList + sUserID + sUrlPost;
       		}
       	}
       	rs.getStatement().close();
       	if ("".equals(toList)) {
			throw new Exception("无收件人");
		}
       	if (!"".equals(toList)) {
       		toList = toList.substring(0, toList.length() - 1);
       	}
       	
       	HashMap<String,String> mailMap = new HashMap<String,String>();
		mailMap.put("Subject", "审批支持业务通知");
		mailMap.put("Description", DataConvert.toString((String)soApply.getAttribute("MAILDESCRIPTION")).replaceAll("#ORGID#", 
				DataConvert.toString((String)soApply.getAttribute("OPERATEORGNAME"))).replaceAll("#OPERATEUSERID#", 
				DataConvert.toString((String)soApply.getAttribute("OPERATEUSERNAME"))).replaceAll("#CUSTOMERNAME#", 
						DataConvert.toString((String)soApply.getAttribute("CUSTOMERNAME"))).replaceAll("#BUSINESSNAME#", 
								DataConvert.toString((String)soApply.getAttribute("BUSINESSNAME"))).replaceAll("#BUSINESSSUM#", 
										DataConvert.toString((String)soApply.getAttribute("BUSINESSSUM"))).replaceAll("#LOANTERM#", 
												DataConvert.toString((String)soApply.getAttribute("LOANTERM"))));
		mailMap.put("toList", toList);
		System.out.println("收件人:"+mailMap.get("toList"));
		System.out.println("抄送人:"+mailMap.get("ccList"));
		MailSend ms = new MailSend(mailMap);
		ms.mailSend();
    	
    }
   
    public void sendMailOperateUser(Transaction sqlca,ScriptObject soApply,ScriptObject soFlowTask) throws Exception {
        //收件人为操作人 
    	String sOperateUserID = DataConvert.toString((String)soApply.getAttribute("OPERATEUSERID"));
       	String sOPUM = getOperatorUM(sqlca,sOperateUserID);
       	String sHandUserID = DataConvert.toString((String)soApply.getAttribute("HANDUSERID"));
       	String sHUM = getOperatorUM(sqlca,sHandUserID);
        String sPreApproverID = DataConvert.toString((String)soApply.getAttribute("PREAPPROVERID"));
        // USERID of the last flow task is put on CC as an address without a sale_manager lookup.
        String sToAdmin = DataConvert.toString((String)soFlowTask.getAttribute("USERID"));
        String toList = "";
       	if (!"".equals(sOPUM)) {
       		toList = toList + sOPUM + sUrlPost;
       	}
       	// toList holds at most the operating user here, so the handling user is sent only a copy.
       	if (!"".equals(toList)) {
       		toList = toList.substring(0, toList.length() - 1);
       	}
       	if ("".equals(toList)) {
			throw new Exception("无收件人");
		}
       	
       	String sccList = "";
       	if (!"".equals(sHUM)) {
       		sccList = sccList + sHUM + sUrlPost;
       	}
       	if (!"".equals(sPreApproverID)) {
       		sccList = sccList + sPreApproverID + sUrlPost;
       	}
       	if (!"".equals(sToAdmin)) {
       		sccList = sccList + sToAdmin + sUrlPost;
       	}
       	// Example: with a handling user, a pre-approver and a task user, three suffixed IDs are
       	// joined and only the final comma is removed.
       	if (!"".equals(sccList)) {
       		sccList = sccList.substring(0, sccList.length() - 1);
       	}
       	HashMap<String,String> mailMap = new HashMap<String,String>();
		mailMap.put("Subject", "业务退回通知");
		// #BACKUSERNAME# is filled from the flow task's USERNAME, the one placeholder not taken
		// from the application.
		mailMap.put("Description", DataConvert.toString((String)soApply.getAttribute("MAILDESCRIPTION")).replaceAll("#CUSTOMERNAME#", 
				DataConvert.toString((String)soApply.getAttribute("CUSTOMERNAME"))).replaceAll("#BUSINESSNAME#", 
						DataConvert.toString((String)soApply.getAttribute("BUSINESSNAME"))).replaceAll("#BUSINESSSUM#", 
								DataConvert.toString((String)soApply.getAttribute("BUSINESSSUM"))).replaceAll("#LOANTERM#", 
										DataConvert.toString((String)soApply.getAttribute("LOANTERM"))).replaceAll("#BACKUSERNAME#", 
												DataConvert.toString((String)soFlowTask.getAttribute("USERNAME"))));
		mailMap.put("toList", toList);
		if (!"".equals(sccList)) {
			mailMap.put("ccList", sccList);
		}
		System.out.println("收件人:"+mailMap.get("toList"));
		System.out.println("抄送人:"+mailMap.get("ccList"));
		MailSend ms = new MailSend(mailMap);
		ms.mailSend();
       	
    }
 
    /**
     * Resubmission notice: same To, CC and placeholders as sendMailOperateUser, differing only in
     * subject and in which template row selects it.
     */
    public void sendMailBackFile(Transaction sqlca,ScriptObject soApply,ScriptObject soFlowTask) throws Exception {
        //收件人为操作人 
    	String sOperateUserID = DataConvert.toString((String)soApply.getAttribute("OPERATEUSERID"));
       	String sOPUM = getOperatorUM(sqlca,sOperateUserID);
       	String sHandUserID = DataConvert.toString((String)soApply.getAttribute("HANDUSERID"));
       	String sHUM = getOperatorUM(sqlca,sHandUserID);
        String sPreApproverID = DataConvert.toString((String)soApply.getAttribute("PREAPPROVERID"));
        String sToAdmin = DataConvert.toString((String)soFlowTask.getAttribute("USERID"));
        
        String toList = "";
       	if (!"".equals(sOPUM)) {
       		toList = toList + sOPUM + sUrlPost;
       	}
       	if (!"".equals(toList)) {
       		toList = toList.substring(0, toList.length() - 1);
       	}
       	if ("".equals(toList)) {
			throw new Exception("无收件人");
		}
       	
       	String sccList = "";
       	if (!"".equals(sHUM)) {
       		sccList = sccList + sHUM + sUrlPost;
       	}
       	if (!"".equals(sPreApproverID)) {
       		sccList = sccList + sPreApproverID + sUrlPost;
       	}
       	if (!"".equals(sToAdmin)) {
       		sccList = sccList + sToAdmin + sUrlPost;
       	}
       	if (!"".equals(sccList)) {
       		sccList = sccList.substring(0, sccList.length() - 1);
       	}
       	HashMap<String,String> mailMap = new HashMap<String,String>();
		mailMap.put("Subject", "退补件通知");
		mailMap.put("Description", DataConvert.toString((String)soApply.getAttribute("MAILDESCRIPTION")).replaceAll("#CUSTOMERNAME#", 
				DataConvert.toString((String)soApply.getAttribute("CUSTOMERNAME"))).replaceAll("#BUSINESSNAME#", 
						DataConvert.toString((String)soApply.getAttribute("BUSINESSNAME"))).replaceAll("#BUSINESSSUM#", 
								DataConvert.toString((String)soApply.getAttribute("BUSINESSSUM"))).replaceAll("#LOANTERM#", 
										DataConvert.toString((String)soApply.getAttribute("LOANTERM"))).replaceAll("#BACKUSERNAME#", 
												DataConvert.toString((String)soFlowTask.getAttribute("USERNAME"))));
		mailMap.put("toList", toList);
		if (!"".equals(sccList)) {
			mailMap.put("ccList", sccList);
		}
		System.out.println("收件人:"+mailMap.get("toList"));
		System.out.println("抄送人:"+mailMap.get("ccList"));
		MailSend ms = new MailSend(mailMap);
		ms.mailSend();
       	
    }
    /**
     * Maps a user ID to its workID in sale_manager; callers treat an empty result as no address
     * and skip that recipient.
     */
    private  String getOperatorUM(Transaction sqlca,String sSerialNo) throws Exception {
       	String sql = "select workID from sale_manager where serialno = '" + escapeSql(sSerialNo) + "'";
       	return DataConvert.toString(sqlca.getString(sql));
       	
    }

    //doubles single quotes so a value stays inside its SQL string literal
    private String escapeSql(String sValue) {
    	// Null input returns null; for example a'b becomes a''b.
    	return sValue == null ? null : sValue.replace("'", "''");
    }
}
