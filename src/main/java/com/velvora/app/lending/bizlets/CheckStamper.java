/*
 * Sends pending electronic-seal requests for a business object's documents. run finds the object's
 * sales channel code and goes through the EDOC_STAMPER rows linked to the object. It calls
 * CSendStamperRuquest for each row with Status 1 whose SendStatus is not 000, and returns "F" if
 * any call does not answer "000", else "S". CSendStamperRuquest builds a request map from the
 * stamper row, the input user, the channel's organisation and its sign-centre applicant. It sends
 * the map through Stamper and records the outcome in EDOC_STAMPER as SendStatus 000, 021 or 010.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.ei.Stamper;

import java.util.HashMap;
import java.util.Map;

public class CheckStamper extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)this.getAttribute("ObjectType");
		if(sObjectType == null) sObjectType = "";
		
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo == null) sObjectNo = "";

		String sInputUser = (String)this.getAttribute("InputUser");
		if(sInputUser == null) sInputUser = "";
		
		String sRetMsg = "S";
		String sSql = "";
		Map rsMap = null;
		
		String sChannelCode = "";
		// By default ObjectNo is taken as the contract serial; for change applications it is a
		// change serial, so the channel is read from the contract that loan_changeapply links it
		// to.
		sChannelCode = Sqlca.getString("select SaleteamID from Business_Contract where SerialNo = '"+escape(sObjectNo)+"'");
		if("CBChangeApply".equals(sObjectType) || "SWChangeApply".equals(sObjectType) ){
			sChannelCode = Sqlca.getString("select SaleteamID from Business_Contract where SerialNo = (select ContractSerialNo from loan_changeapply where ChangeSerialNo = '"+escape(sObjectNo)+"')");
		}
		// A null channel becomes empty so the quoted channel subqueries later still receive a
		// string.
		if(sChannelCode==null)sChannelCode = "";
		
		
		//循环印章信息实例
		ASResultSet rs = Sqlca.getASResultSet("select SerialNo,SendStatus,Status from EDOC_STAMPER where RELATIVEOBJECTNO= '"+escape(sObjectNo)+"' and RELATIVEOBJECTTYPE= '"+escape(sObjectType)+"' ");
		while(rs.next()){
			String sPKSerialNo = rs.getString("SerialNo");
			String sSendStatus = rs.getString("SendStatus");
			// Rows already at 000 are skipped, so running again sends only requests that are still
			// pending; a failure does not stop the loop, so every pending row is tried.
			if("1".equals(rs.getString("Status"))){
				if(!"000".equals(sSendStatus)) {
					//000表示请求成功
					if(!"000".equals(CSendStamperRuquest(sPKSerialNo,sChannelCode,sInputUser,Sqlca)))
						sRetMsg = "F";
				}
			}
		}
		rs.getStatement().close();
		return sRetMsg;
	}
	
	/**
	 * 发送电子印章请求
	 */
	public String CSendStamperRuquest(String sSerialNo,String sChannelCode, String sInputUser,Transaction Sqlca) throws Exception {
		//打印文档完整路径
		String sRetMsg = "error";
		String sSql = "";
		String sDocFullPath = Sqlca.getString("Select FullPath from EDOC_STAMPER where SerialNo='"+escape(sSerialNo)+"'");
		String sDocFileNameShort = Sqlca.getString("Select FileName from EDOC_STAMPER where SerialNo='"+escape(sSerialNo)+"'");
		String sDocID = "";
		ASUser CurUser = new ASUser(sInputUser,Sqlca);
		
		//构造文档短文件名
		if(sDocFileNameShort == null || sDocFileNameShort.equals("null") || sDocFileNameShort.equals("")){
			// Without a usable FileName, the short name is the text after the first underscore of
			// FullPath, e.g. 123_contract.pdf gives contract.pdf; with no underscore, indexOf
			// returns -1 and the whole path is kept.
			sDocFileNameShort = sDocFullPath.substring(sDocFullPath.indexOf("_")+1,sDocFullPath.length());
		}

		EnvTools.getProperty("STAMPER.UPLOAD_MODE");
		System.out.println("Upload DocId["+sDocID+"]");
		Map sendMap = null;
		
		// The send path runs only with a non-empty document ID; otherwise the row is marked 010.
		if(sDocID != null && !"".equals(sDocID)){
			//发起电子印章后，回写标志
			sendMap = new HashMap();
			sendMap.put("CFS_SEQ", sSerialNo); //交易流水
			sendMap.put("CFS_NAME", "零售个贷系统");

			//获取其它参数
            ASResultSet rsD = null;
			// A failure while reading the stamper row is printed and swallowed, so the request
			// goes on with whatever fields were already added.
			try {
				rsD = Sqlca.getResultSet("Select * from EDOC_STAMPER where SerialNo='"+escape(sSerialNo)+"'");
				if(rsD.next()){ 
                    sendMap.put("CFS_CONTACT_NO", rsD.getString("ArtificialNo"));
                    sendMap.put("CFS_TITLE", rsD.getString("CFS_TITLE"));
                    sendMap.put("CFS_COMMENT", rsD.getString("CFS_COMMENT"));
                    sendMap.put("CFS_TEMPLATE_ID", rsD.getString("CFS_TEMPLATE_ID"));
                    sendMap.put("CFS_SEAL_COPYS", rsD.getString("CFS_SEAL_COPYS"));
                    sendMap.put("REQ_PRINTER_ID", rsD.getString("REQ_PRINTER_ID"));
                    sendMap.put("REQ_PRINT_TYPE", rsD.getString("REQ_PRINT_TYPE"));
                    sendMap.put("REQ_STAMP_ID", rsD.getString("REQ_STAMP_ID"));
                    sendMap.put("REQ_STAMP_NAME", rsD.getString("REQ_STAMP_NAME"));
                    sendMap.put("CFS_SEAL_DESC", rsD.getString("CFS_SEAL_DESC"));
                    sendMap.put("CFS_PROPOSER_MANAGER", rsD.getString("CFS_PROPOSER_MANAGER"));
                    sendMap.put("AttachPages", rsD.getString("PAGECOUNT"));
                    sendMap.put("IsDuplex", rsD.getString("ISDUPLEX"));

				}
				if( rsD != null ) {
					rsD.close();
					rsD = null;
				}
			} catch (Exception ex) {
				if( rsD != null ) {
					rsD.close();
				}
				ex.printStackTrace();
			}
			//获取任务经办
			String CFS_TASKTRANSACTOR = Sqlca.getString("select UserName||'-'||COMPANYTEL from user_info where UserID = '"+escape(CurUser.UserID)+"'");
			//获取部门
			String sSectionName = Sqlca.getString("Select orgname from ORG_INFO where OrgID in (select ContractManageOrg from sale_channel where Channelcode = '"+escape(sChannelCode)+"')");
			String sBankLicense = Sqlca.getString("Select BankLicense from ORG_INFO where OrgID in (select ContractManageOrg from sale_channel where Channelcode = '"+escape(sChannelCode)+"')");
			// When the channel's contract-managing org yields a null BankLicense, the license of
			// that org's RELATIVEORGID is used instead.
			if(sBankLicense == null){
				sBankLicense = Sqlca.getString("Select BankLicense from ORG_INFO where OrgID=(select RELATIVEORGID from org_info where OrgID  in (select ContractManageOrg from sale_channel where Channelcode = '"+escape(sChannelCode)+"'))");
			}

			//根据渠道信息，获取签约中心用印申请人信息
			String sql ="select StamperApplyer,getUserName(StamperApplyer) as StamperApplyerName  from SIGNCENTER_INFO where CENTERID =( select SignCenterID from SALE_CHANNEL where ChannelCode ='"+escape(sChannelCode)+"')";
			String CFS_TASKOWNER = "";
			String CFS_TASKOWNERNAME = "";
			
			
			ASResultSet rs1 = Sqlca.getResultSet(sql);
			if(rs1.next())
			{
				CFS_TASKOWNER = rs1.getString("StamperApplyer");
				CFS_TASKOWNERNAME = rs1.getString("StamperApplyerName");
			}
			rs1.getStatement().close();
			
			// Missing applicant values become empty strings, so the map holds no nulls for them.
			if(CFS_TASKOWNER==null)CFS_TASKOWNER="";
			if(CFS_TASKOWNERNAME==null)CFS_TASKOWNERNAME="";
			
		    sendMap.put("CFS_TASKOWNER", CFS_TASKOWNER);
            sendMap.put("CFS_TASKOWNERNAME", CFS_TASKOWNERNAME);
            sendMap.put("CFS_TASKTRANSACTOR", CFS_TASKTRANSACTOR);
            // The one bank license fills both the department and the requesting section ID.
            sendMap.put("CFS_TASKDEPT", sBankLicense);//同申请部门编号
            sendMap.put("CFS_REQUEST_SECID", sBankLicense);
            sendMap.put("CFS_REQUEST_SECTION", sSectionName);//--取部门名称
			   
			//Token值
			sendMap.put("IS_TOKEN", sDocID);

			//生成发送报文，调用发送功能，并获取返回码
			
			Map sDataMap = Stamper.getSealRequestMap(sendMap);
			System.out.println("Send map:" + sDataMap);
			Map recvDataMap = Stamper.sealRequest(sDataMap);
			System.out.println("Receive map:"+recvDataMap);
			// retCode starts at 1, so a null reply from Stamper counts as a failure; only RET_TYPE
			// 0 is success.
			Integer retCode = new Integer(1);
			if(recvDataMap != null){
				retCode = (Integer)(recvDataMap.get("RET_TYPE"));
			}
			
			if(retCode.intValue() == 0){
				String sReturnReqSeq = (String)recvDataMap.get("REQ_SEQ");//----返回信息中的流水号
				// On success the reply's REQ_SEQ and the text of both maps are stored with
				// SendStatus 000, and the method returns "000".
				sSql = "Update EDOC_STAMPER set ReqSeq='"+escape(sReturnReqSeq)+"',"+
				"SendMap='"+escape(String.valueOf(sDataMap))+"',"+
				"RecvMap='"+escape(String.valueOf(recvDataMap))+"',"+
				"SendStatus='000',DocID='"+escape(sDocID)+"'"+ //请求成功
				" where SerialNo='"+escape(sSerialNo)+"'";
				sRetMsg = "000";
			}else{
				// On failure both maps are still stored for tracing, with SendStatus 021, and
				// sRetMsg stays "error" so run returns "F".
				sSql = "Update EDOC_STAMPER set SendMap='"+escape(String.valueOf(sDataMap))+"',"+
				"RecvMap='"+escape(String.valueOf(recvDataMap))+"',"+
				"SendStatus='021',DocID='"+escape(sDocID)+"'"+ //请求失败
				" where SerialNo='"+escape(sSerialNo)+"'";
			}
			Sqlca.executeSQL(sSql);
			// Commits all pending work on this connection, so the send status is saved even if the
			// caller's later work fails.
			Sqlca.conn.commit();
		}else{
			// Marks the row 010 and returns "error", which makes run report "F".
			Sqlca.executeSQL("Update EDOC_STAMPER set SendStatus='010' where SerialNo='"+escape(sSerialNo)+"'");
		}
		return sRetMsg;
	}

	private static String escape(String sValue) {
		return sValue == null ? null : sValue.replaceAll("'", "''");
	}

}
