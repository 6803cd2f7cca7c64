/*
 * Hands an application over to a new person across business_apply, BUSINESS_CONTRACT and
 * aheadwill_info. The Falg attribute chooses the role being moved: "Salesmanager",
 * "Initialaccountmanager" or "Salesassistant"; any other value changes no rows. The new person's
 * team (BelongOrg) and UUID are read from sale_manager by the given NewOperateuserid. Only the
 * sales manager case also moves the linked field surveys and their open field-survey flow tasks.
 * The work is committed on the caller's connection before returning "1", while a missing serial
 * number, Salesmanager or UserID returns "0" with no writes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

public class InsertSinglePipeTransfer extends Bizlet
{
	//公用系统服务，对CBS集中作业后进行单管护移交时，以上送单管户ID为基准，同步插入关联表。
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取入参
		String sSerialNo = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("SerialNo")));//业务流水号
		String sNewOperateUserId = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("NewOperateuserid")));//移后单管护信用卡经理ID
		// Salesmanager and UserID are only tested for emptiness and never written to SQL, so they
		// are not escaped.
		String sSalesmanager = DataConvert.toString((String)this.getAttribute("Salesmanager"));//移前单管护信用卡经理ID
		String sUserId = DataConvert.toString((String)this.getAttribute("UserID"));//用户编号
		String sFalg = DataConvert.toString((String)this.getAttribute("Falg"));//移交标识
		ASResultSet rs = null;
		//判断用户传入的参数是否为空
		if( "".equals(sSerialNo) || "".equals(sSalesmanager) || "".equals(sUserId)){
			// Returns before any query, so nothing is changed or committed.
			return "0";
		}
		//若判断判断为客户经理岗位
		if("Salesmanager".equals(sFalg)){
			//获取移后单管护信用卡经理所在营销团队
			String sBelongOrg = Sqlca.getString("select BelongOrg from sale_manager where SerialNo='"+ sNewOperateUserId+"'");
			//修改待移交的业务申请的营销团队ID和移后单管护信用卡ID
			String Upate_business_apply = "update business_apply set OPERATEUSERID='"+ sNewOperateUserId+"',SALETEAMID='"+ StringEscapeUtils.escapeSql(sBelongOrg)+"' where SerialNo='"+sSerialNo+"'";
		    // Application and contract share the same SerialNo here, so both rows get the new
		    // operating user and the team looked up above.
		    Sqlca.executeSQL(Upate_business_apply);
		    //同步修改合同状态表(business_contract)信息业务员BS5信用卡经理
			String Upate_business_contract = "update BUSINESS_CONTRACT set OPERATEUSERID='"+ sNewOperateUserId+"',SALETEAMID='"+ StringEscapeUtils.escapeSql(sBelongOrg)+"' where SerialNo='"+sSerialNo+"'";
			Sqlca.executeSQL(Upate_business_contract);	
			
			// 移前客户经理随之更新
			String operateuserid = Sqlca.getString("select UUID from sale_manager where SerialNo='"+ sNewOperateUserId+"'");
			String uppieduser = "update aheadwill_info set operateuserid='"+sNewOperateUserId+"',SALESMANAGER='"+StringEscapeUtils.escapeSql(operateuserid)+"',SALESMANAGERID='"+StringEscapeUtils.escapeSql(operateuserid)+"',SALETEAMID='"+ StringEscapeUtils.escapeSql(sBelongOrg)+"'  where serialno = '" + sSerialNo + "' ";
			Sqlca.executeSQL(uppieduser);
			//移后L1电信地审环节也要跟着变化
			String Up_fieldsurvey_info = "select SerialNo from fieldsurvey_info f where f.relativeserialno = '" + sSerialNo + "'";
			// Every field survey whose relativeserialno is this application gets the new operating
			// user, one update per survey.
			rs = Sqlca.getASResultSet(Up_fieldsurvey_info);
			// After the loop this holds the serial of the last survey read, and the flow-task
			// update below uses only that value.
			String fSerialNo = "";
			while( rs.next() ){
				fSerialNo = DataConvert.toString( rs.getString("SerialNo"));
				String Up_fieldsurvey = "update fieldsurvey_info f set f.operateuserid = '" + sNewOperateUserId + "' where f.SerialNo = '" + StringEscapeUtils.escapeSql(fSerialNo) + "'";
				Sqlca.executeSQL(Up_fieldsurvey);
			}
			rs.close();
			//待办任务也要修改
			String Up_FLOW_TASK = "update flow_task ft set ft.userid = '" + StringEscapeUtils.escapeSql(operateuserid) + "',ft.username = getusername('" + StringEscapeUtils.escapeSql(operateuserid) + "') where ft.flowno = 'CBFieDsurveyFlow' and ft.objectno = '" + StringEscapeUtils.escapeSql(fSerialNo) + "' and ft.endtime is null";
			// Only tasks of the field-survey flow that are still open (endtime null) are
			// reassigned, and the user name is filled by the database function getusername.
			Sqlca.executeSQL(Up_FLOW_TASK);
			System.out.println("D================================客户经理移交：申请编号("+sSerialNo+")现客户经理营销ID("+sNewOperateUserId+")营销单位("+sBelongOrg+")");
		}
		//判断移交人为初始客户经理
	    if("Initialaccountmanager".equals(sFalg)){
	    	//同步修改待移交的业务申请的初移后单管护信用卡经理和移后单管护信用卡原始经理
	    	String Upate_business_apply = "update business_apply set ORIGINALPIPEDOORID='"+ sNewOperateUserId+"', OriginalTransferID='"+ sNewOperateUserId+"' where SerialNo='"+sSerialNo+"'";
		    // For the initial manager, both ORIGINALPIPEDOORID and OriginalTransferID are set to
		    // the same new ID.
		    Sqlca.executeSQL(Upate_business_apply);
		    
		  //同步修改合同状态表(business_contract)信息-初移后单管护信用卡经理和移后单管护信用卡原始经理
		    String Upate_business_contract=
		    	"update BUSINESS_CONTRACT set ORIGINALPIPEDOORID='"+ sNewOperateUserId+"', OriginalTransferID='"+ sNewOperateUserId+"' where SerialNo='"+sSerialNo+"'";
		    Sqlca.executeSQL(Upate_business_contract);	
				
			String INITIALACCOUNTMANAGER = Sqlca.getString("select UUID from sale_manager where SerialNo='"+ sNewOperateUserId+"'");		
			// aheadwill_info stores the UUID from sale_manager rather than the ID passed in.
			String uppieduser = "update aheadwill_info set INITIALACCOUNTMANAGER='"+StringEscapeUtils.escapeSql(INITIALACCOUNTMANAGER)+"'  where serialno = '" + sSerialNo + "' ";
			Sqlca.executeSQL(uppieduser);
			System.out.println("D================================初始客户经理移交：申请编号("+sSerialNo+")初始客户经理营销ID("+sNewOperateUserId+")初始客户经理("+INITIALACCOUNTMANAGER+")");
		}
		//判断移交人为业务助理
	    if("Salesassistant".equals(sFalg)){
	    	//同步修改合同状态表(business_contract)信息-业务员BS5信用卡经理
		    String Upate_business_contract = "update BUSINESS_CONTRACT set BUSINESSASSISTANT='"+ sNewOperateUserId+"' where SerialNo='"+sSerialNo+"'";
			// The assistant case updates the contract first and then the application, each by the
			// same SerialNo.
			Sqlca.executeSQL(Upate_business_contract);	
		    //同步修改业务申请表(business_apply)信息-合同签订业务员BS5信用卡经理
		    String Upate_businessassistant = "update business_apply set BUSINESSASSISTANT='"+ sNewOperateUserId+"' where SerialNo='"+sSerialNo+"'";
		    Sqlca.executeSQL(Upate_businessassistant);
			
			//移前业务助理随之更新
			String salesassistant = Sqlca.getString("select UUID from sale_manager where SerialNo='"+ sNewOperateUserId+"'");
			String uppiedsalesassistant = "update aheadwill_info set SALESASSISTANT='"+StringEscapeUtils.escapeSql(salesassistant)+"'  where serialno = '" + sSerialNo + "' ";
			Sqlca.executeSQL(uppiedsalesassistant);
			System.out.println("D================================业务助理移交：申请编号("+sSerialNo+")业务助理营销ID("+sNewOperateUserId+")业务助理("+salesassistant+")");
		}
		// Commits on the shared connection even when no Falg branch matched, which also commits
		// anything the caller already ran on it.
		Sqlca.conn.commit();
		return "1" ;
	}
}
