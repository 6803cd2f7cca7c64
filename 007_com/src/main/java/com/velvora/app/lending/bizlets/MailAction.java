/*
 * Builds a workflow task notification e-mail and hands it to MailSend, choosing subject, body and
 * recipients from the ObjectType and PhaseNo attributes. run reads the attributes and branches
 * first on object type, then on phase code. Each case fills a map with Subject, Description and
 * toList keys, querying user, role and organization tables through the Sqlca transaction to find
 * recipients. Addresses are user IDs or work IDs with @mail.example appended, joined with trailing
 * commas. Paths that reach the end return MailSend's result, lookups that find nothing return
 * early, and any exception yields "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * Bizlet entry point; the caller sets ObjectType, ObjectNo, PhaseNo, UserID, RoleID and OrgID as
 * attributes before calling run.
 */
public class MailAction extends Bizlet
{
    
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil; null passes through unchanged, and string concatenation then writes it as
     * the text null.
     */
    private static String escapeSqlLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns "false" when a required lookup row is missing or anything throws, "" when an
     * audit-return phase has no previous handler, and otherwise whatever MailSend.mailSend
     * returns; unmatched types or phases still send with an empty map.
     */
    public Object run(Transaction Sqlca) throws Exception
    {
        String sObjectType = (String)this.getAttribute("ObjectType");
        String sObjectNo = (String)this.getAttribute("ObjectNo");
        String sPhaseNo = (String)this.getAttribute("PhaseNo");
        String sUserID = (String)this.getAttribute("UserID");
        String sRoleID = (String)this.getAttribute("RoleID");
        String sOrgID = (String)this.getAttribute("OrgID");
        // Blank defaults keep the equals calls and SQL concatenation below from seeing null for
        // these four attributes.
        if (sObjectType == null) sObjectType = "";
        if (sUserID == null) sUserID = "";
        if (sRoleID == null) sRoleID = "";
        if (sOrgID == null) sOrgID = "";
        String sReturn = "";   
        System.out.println("sPhaseNo="+sPhaseNo+"&sUserID"+sUserID+"&sRoleID="+sRoleID+"&sOrgID="+sOrgID);
        try{
            HashMap<String,String> hMap = new HashMap<String,String>();
              if (sObjectType.equals("CBCreditApply")){
            	  String OperateOrgID = Sqlca.getString(" select OperateOrgID from BUSINESS_APPLY where SerialNo = '"+escapeSqlLiteral(sObjectNo)+"' ");
			  	  if (OperateOrgID == null) OperateOrgID = "";
			  	  //查询当前任务接收人邮件地址（根据经办机构、角色）
			  	  StringBuffer stf = new StringBuffer();
			  	  // Recipients are users holding RoleID whose BelongOrg is listed in ORG_BELONG
			  	  // under the application's OperateOrgID; the list is built before the phase
			  	  // switch, but only phases 0025 and 0060 send to it.
			  	  ASResultSet rs = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = '"+escapeSqlLiteral(sRoleID)+"'" +" and UI.BelongOrg in(select OrgID from ORG_BELONG where BelongOrgID = '"+escapeSqlLiteral(OperateOrgID)+"') ");
			  	  while (rs.next()){
			  		  String sTempUserID = rs.getString("UserID");             	  
			  		  if (sTempUserID != null && !sTempUserID.equals("")){
			  			  stf.append(sTempUserID+"@mail.example,");
			  		  }
			  	  }
			  	  rs.close();
			  	  System.out.println(stf.toString());
              	if (sPhaseNo.equals("0020")){//补件      			  
          			// Mail goes to the applicant's sales manager: BUSINESS_APPLY.OperateUserID
          			// joins SALE_MANAGER.SerialNo and WorkID forms the address; no matching row
          			// ends with "false" before any mail is built.
          			ASResultSet rsTemp = Sqlca.getASResultSet(" select BA.CustomerName,SM.WorkID from BUSINESS_APPLY BA,SALE_MANAGER SM where BA.SerialNo = '"+escapeSqlLiteral(sObjectNo)+"' and BA.OperateUserID = SM.SerialNo ");
          			if (!rsTemp.next()){
          				rsTemp.close();
          				return "false";
          			}
          			String sDesb = "";
          			// Collects the check_data items still pending (recheckresult 0, fromtype 0 or
          			// 1, wardtype 0 or null) into one numbered string, each entry prefixed by
          			// getRow() and ended with a full-width semicolon.
          			ASResultSet DesbSet = Sqlca.getASResultSet(" select CheckContent from check_data "+
          														" where objecttype='"+escapeSqlLiteral(sObjectType)+"' and objectno = '"+escapeSqlLiteral(sObjectNo)+"' "+
          														" and recheckresult='0' and fromtype in ('0','1') and (wardtype='0' or wardtype is null) ");
          			while (DesbSet.next())
          			{
          				sDesb += DesbSet.getRow()+"、"+DesbSet.getString(1)+"；";
          			}
          			DesbSet.close();
          			hMap.put("Subject","补件任务通知");
          			// rsTemp is read only after the DesbSet loop, so it must stay open until here
          			// and is closed just after.
          			hMap.put("Description","您的客户："+rsTemp.getString("CustomerName")+"，申请的贷款经审核需补充:"+sDesb+"！<br>");
          			hMap.put("toList",rsTemp.getString("WorkID")+"@mail.example");  
          			rsTemp.close();
          		}else if (sPhaseNo.equals("0025")){//现场调查
          			
          			hMap.put("Subject","现场调查任务通知");
				  	hMap.put("Description","您的权限内新产生一笔零售信贷现场调查任务，请及时处理！<br>");
				  	hMap.put("toList",stf.toString());  
          		}else if (sPhaseNo.equals("0080")){//专家审批
          			System.out.println(sUserID.split(" ")[0]+"@mail.example");
          			
          			hMap.put("Subject","专家审批任务通知");
				  	hMap.put("Description","您名下新产生一笔零售信贷专家审批任务，请及时处理！<br>");
				  	hMap.put("toList",sUserID.split(" ")[0]+"@mail.example");
          		}else if(sPhaseNo.equals("0050")){
        		  //查询该节点最近一次处理人UserID（根据业务流水、节点取最新一条）
        		  String sTempUserID = Sqlca.getString(" select UserID from FLOW_TASK where ObjectNo = '"+escapeSqlLiteral(sObjectNo)+"' and ObjectType = '"+escapeSqlLiteral(sObjectType)+"'"+" and PhaseNo = '"+escapeSqlLiteral(sPhaseNo)+"' order by BeginTime desc  ");
        		  // No earlier handler for this object and phase means no mail: the method returns
        		  // "" without calling MailSend.
        		  if (sTempUserID == null || sTempUserID.equals("")){
        			  sReturn = "";
        			  return sReturn;
        		  }
        		  hMap.put("Subject", "审计退回任务通知");
              	  hMap.put("Description", "新产生一笔审计退回任务，请及时处理！<br>");
              	  hMap.put("toList", sTempUserID + "@mail.example");
        	  }else if (sPhaseNo.equals("0060")){//合同审核
          			hMap.put("Subject", "合同审核任务产生");
				  	hMap.put("Description", "零售信贷管理系统中新产生一笔待审核任务，请及时处理。<br>");
          			hMap.put("toList",stf.toString());
          		}else if(sPhaseNo.equals("0040")){
          			StringBuffer sb=new StringBuffer();
          			// Finds the level-3 organization whose ORG_BELONG entry lists the operating
          			// org as a belonging org, then mails every A06 user whose BelongOrg appears
          			// under that branch; an empty result leaves toList empty.
          			String sBranchOrgID=Sqlca.getString("SELECT OB.ORGID FROM ORG_INFO OI,ORG_BELONG OB WHERE OB.BELONGORGID='"+escapeSqlLiteral(OperateOrgID)+"' AND OI.ORGLEVEL='3' AND OI.ORGID=OB.ORGID");
          			if(sBranchOrgID==null)sBranchOrgID="";
          			//根据分行查询该分行下A06角色用户
          			String userIdSql="select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = 'A06' and UI.BELONGORG IN (SELECT OB.Belongorgid FROM ORG_BELONG OB WHERE OB.ORGID='"+escapeSqlLiteral(sBranchOrgID)+"') ";
          			ASResultSet userIdRS=Sqlca.getASResultSet(userIdSql);
          			while(userIdRS.next()){
          				String tempUserId=userIdRS.getString("UserID");
          				if(tempUserId!=null&&!tempUserId.equals("")){
          					sb.append(tempUserId+"@mail.example,");
          				}
          			}
          			userIdRS.close();
          			hMap.put("Subject", "零售风险征信任务");
          			hMap.put("Description", "零售信贷管理系统中新产生一笔零售风险征信任务，请及时处理。<br>");
          			hMap.put("toList",sb.toString());
          			System.out.println("零售风险征信任务-----------------"+sb.toString());
          		}else if(sPhaseNo.equals("0070")){
          			hMap.put("Subject", "零售贷款高级审批任务");
          			hMap.put("Description", "零售信贷管理系统中新产生一笔高级审批任务，请及时处理。<br>");
          			// As in phase 0080, the address is the first space-separated token of UserID.
          			hMap.put("toList", sUserID.split(" ")[0]+ "@mail.example");
          			System.out.println("零售贷款高级审批任务--------------"+sUserID.split(" ")[0]+"@mail.example");
          		}
              }else if (sObjectType.equals("CBContractApply")){
            	  
              }else if (sObjectType.equals("ElectronicContract")){
            	  // Only phase 0010 fills the map; recipients are all holders of RoleID, with no
            	  // organization filter.
            	  if (sPhaseNo.equals("0010")){
            		  StringBuffer stf = new StringBuffer();
            		  ASResultSet rs = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = '"+escapeSqlLiteral(sRoleID)+"' ");
            		  while (rs.next()){
                  		String sTempUserID = rs.getString("UserID");             	  
                  		if (sTempUserID != null && !sTempUserID.equals("")){
                  			stf.append(sTempUserID+"@mail.example,");
                  		}
                  	  }
                  	  rs.close();
                  	  System.out.println(stf.toString());
                  	  hMap.put("Subject", "独立合同法律审查任务通知");
                  	  hMap.put("Description", "新产生一笔独立合同法律审查任务，请及时处理！<br>");
                  	  hMap.put("toList", stf.toString());
            	  }
            	  
              }else if (sObjectType.equals("CBPutOutApply")){
            	  if (sPhaseNo.equals("0930")){//出账审计回退
            		  //查询该节点最近一次处理人（根据业务流水、节点取最新一条）
            		  String sTempUserID = Sqlca.getString(" select UserID from FLOW_TASK where ObjectNo = '"+escapeSqlLiteral(sObjectNo)+"' and ObjectType = '"+escapeSqlLiteral(sObjectType)+"'"+" and PhaseNo = '"+escapeSqlLiteral(sPhaseNo)+"' order by BeginTime desc  ");
            		  // Same latest-handler rule as credit phase 0050, applied to the put-out
            		  // object.
            		  if (sTempUserID == null || sTempUserID.equals("")){
            			  sReturn = "";
            			  return sReturn;
            		  }
            		  hMap.put("Subject", "出账审计退回任务通知");
                  	  hMap.put("Description", "新产生一笔出账审计退回任务，请及时处理！<br>");
                  	  hMap.put("toList", sTempUserID+"@mail.example");
            	  }else if(sPhaseNo.equals("0950")){
            		  //额度异常调整
            		  String sSql = " select UI.UserID from USER_INFO UI,USER_ROLE UR where UR.UserID = UI.UserID " +
            		  				" and UR.RoleID = '"+escapeSqlLiteral(sRoleID)+"' and UI.Belongorg in ( "+
            		  				" select OrgID from ORG_BELONG where BelongOrgID='"+escapeSqlLiteral(sOrgID)+"')";
            		  // Recipients are RoleID holders in orgs belonging to the OrgID attribute
            		  // rather than to an org read from the record; the loop reuses sUserID,
            		  // overwriting the attribute value, which nothing reads afterwards.
            		  ASResultSet rs = Sqlca.getASResultSet(sSql);
            		  String sToList = "";
            		  while(rs.next()){
            			  sUserID = rs.getString("UserID");
            			  if(sUserID != null && !sUserID.equals("")){
            				  sToList += sUserID+"@mail.example,";
            			  }
            		  }
            		  rs.close();  
            		  hMap.put("toList", sToList);
            		  hMap.put("Subject", "额度异常调整");
            		  hMap.put("Description", "零售信贷管理系统中新产生一笔额度异常任务，请及时处理。<br>");
            	  }else if(sPhaseNo.equals("0020")) {
            		  // The contract is found through BUSINESS_PUTOUT.ContractSerialNo, and its
            		  // OperateUserID leads to the sales manager whose WorkID is the address; no
            		  // row returns "false".
            		  ASResultSet rsTemp = Sqlca.getASResultSet(" select BC.CustomerName,SM.WorkID from BUSINESS_CONTRACT BC,SALE_MANAGER SM where BC.SerialNo in(select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '"+escapeSqlLiteral(sObjectNo)+"') and BC.OperateUserID = SM.SerialNo ");
              			if (!rsTemp.next()){
              				rsTemp.close();
              				return "false";
              			}
              			// Here the OrgID attribute is matched against CHECKUP_INFO.TaskNo, and
              			// entries are separated by <br> line breaks instead of semicolons.
              			ASResultSet rsTemp1 = Sqlca.getASResultSet(" select EventDescribe from CHECKUP_INFO "+
        															" where objecttype='"+escapeSqlLiteral(sObjectType)+"' and objectno = '"+escapeSqlLiteral(sObjectNo)+"'"+
        															" and TaskNo = '"+escapeSqlLiteral(sOrgID)+"' ");
        			    String sDesb = "";
        			    while(rsTemp1.next()){
        			    	sDesb += rsTemp1.getRow()+"、"+rsTemp1.getString("EventDescribe")+"<br>";
        			    }
        			    rsTemp1.close();
        			    hMap.put("Subject","出账补件任务通知");
        			    hMap.put("Description","您的客户："+rsTemp.getString("CustomerName")+"，申请的贷款经审核需补充:"+sDesb+"！<br>");
        			    hMap.put("toList",rsTemp.getString("WorkID")+"@mail.example");  
        			    rsTemp.close();
            	  }
              }else if ("CBRateApply".equals(sObjectType)) {//利率申请复核
				//查询复核岗人员邮件地址（根据录入机构、角色）
            	  System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa"+sObjectType);
            	  // Same role-and-organization recipient lookup as the credit branch, but the
            	  // organization comes from RATEM_BATCH.InputOrgID for the batch number in
            	  // ObjectNo; only phase 0050 fills the map.
            	  String OperateOrgID = Sqlca.getString(" select InputOrgID from RATEM_BATCH where BatchNo = '"+escapeSqlLiteral(sObjectNo)+"' ");
			  	  if (OperateOrgID == null) OperateOrgID = "";
			  	  StringBuffer stf = new StringBuffer();
			  	  ASResultSet rs = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = '"+escapeSqlLiteral(sRoleID)+"'" +" and UI.BelongOrg in(select OrgID from ORG_BELONG where BelongOrgID = '"+escapeSqlLiteral(OperateOrgID)+"') ");
			  	  while (rs.next()){
			  		  String sTempUserID = rs.getString("UserID"); 			  		  
			  		  if (sTempUserID != null && !sTempUserID.equals("")){
			  			  stf.append(sTempUserID+"@mail.example,");
			  		  }
			  	  }
			  	  rs.close();
				  if ("0050".equals(sPhaseNo)) {
					  	hMap.put("Subject", "利率审批通知");
					  	hMap.put("Description", "您的权限内新产生一笔利率复核任务，请及时处理！<br>");
					  	hMap.put("toList",stf.toString());
					  	System.out.println(stf.toString());
					}
              }
            // Reached by every path that did not return early, including unmatched types or
            // phases, in which case the map holds no keys.
            MailSend mailSend = new MailSend(hMap);
            sReturn = mailSend.mailSend();
        } catch (Exception ex) {
            ex.printStackTrace();
            sReturn = "false";
        }     
		 
	    return sReturn;
    }
    
}
