/*
 * Decides whether a user may handle a disbursement flow task and, if possible, assigns it to them.
 * run first collects the user's roles that match the role flow_model lists in attribute9 for this
 * flow and phase; with none it returns a false@ message. It then accepts an open task already
 * assigned to the user, and only failing that lets CheckSWPutOutApply claim a task held by OPS for
 * the user's authorised areas. Results are "true" or "false@" followed by a message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class CheckSWPutOutFlowTask extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
        String sObjectNo = (String)this.getAttribute("ObjectNo");//---流水号
        String sObjectType = (String)this.getAttribute("ObjectType");//---对象类型
        String sFlowNo = (String)this.getAttribute("FlowNo");//---流程号
        String sPhaseNo = (String)this.getAttribute("PhaseNo");//---任务阶段
        String sUserID = (String)this.getAttribute("UserID");
        String sNullRight="false@您没有角色权限处理该任务！";
        
        String sSql="";String sReturnValue="";
        String sRoleIds="";
        // CurUser supplies the UserID, UserName and OrgID used in both checks and in the task
        // updates.
        ASUser CurUser = new ASUser(sUserID,Sqlca);
        //-----判断用户的角色权限-----
        sSql =  " select * from user_role"+
     		    " where userid = '"+escape(sUserID)+"'"+
     		    " and roleid in(select attribute9 from flow_model where flowno in ('"+escape(sFlowNo)+"') and phaseno in ('"+escape(sPhaseNo)+"'))";
      	ASResultSet rs1 = Sqlca.getASResultSet(sSql);
      	while(rs1.next()){
      		// Each role is quoted and followed by a comma, so roles R1 and R2 build 'R1','R2', and
      		// the trailing comma is cut at the else branch; the list is inserted into
      		// CheckSWPutOutApply's IN clause without more quoting.
      		sRoleIds += "'"+escape(rs1.getString("ROLEID"))+"'" +",";
      	}
      	rs1.getStatement().close();
      	// An empty list means no qualifying role; returning here also keeps an empty IN () out of
      	// the later SQL.
      	if("".equals(sRoleIds)){
      		return sNullRight;
      	}else{
      		sRoleIds = sRoleIds.substring(0,sRoleIds.length()-1);
      	}
      	
      	//先判断待出账	
      	sReturnValue = CheckSWWaitPutOut(Sqlca, sPhaseNo,sFlowNo,sObjectType,sObjectNo,CurUser);
      	// A task already assigned to the user wins; claiming from OPS runs only when that check
      	// returns a false@ value.
      	if(sReturnValue.startsWith("false"))
      		sReturnValue = CheckSWPutOutApply(Sqlca,sPhaseNo,sFlowNo,sObjectType,sObjectNo,CurUser,sRoleIds);//再判断出账申请
        
        return sReturnValue;
   }
    
    //判断待出账
    public String CheckSWWaitPutOut(Transaction Sqlca,String sPhaseNo,String sFlowNo,String sObjectType,String sObjectNo,ASUser CurUser) throws Exception
    {
    	String sReturnValue = "false@您无权处理此任务，请检查任务处理人是否本人！";
    	// Joining on Bp.Serialno means only tasks whose object is a Business_Putout record
    	// qualify; the Oracle hint turns off bitmap plans for this query.
    	ASResultSet rs1 = Sqlca.getASResultSet
		(" Select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ " +
		 " FT.SerialNo From Flow_Task Ft, Business_Putout Bp " +
		 " Where Ft.Objectno = Bp.Serialno And Ft.Flowno = '"+escape(sFlowNo)+"'"+
		 " And Ft.Phaseno In ('"+escape(sPhaseNo)+"') "+
		 " And Ft.ObjectType = '"+escape(sObjectType)+"' And Ft.Objectno = '"+escape(sObjectNo)+"' "+
		 " And Ft.Userid = '"+escape(CurUser.UserID)+"'"+
		 " And Ft.Endtime Is Null ");
		if(rs1.next())
		{
			sReturnValue = "true";
		}
		rs1.getStatement().close();
    	return sReturnValue;
    }
    
  //判断出账申请
    public String CheckSWPutOutApply(Transaction Sqlca,String sPhaseNo,String sFlowNo,String sObjectType,String sObjectNo,ASUser CurUser,String sRoleIds) throws Exception
    {
    	String sReturnValue = "false@您无权处理此任务，请检查出账授权模型配置！";
    	
    	ASResultSet rs1 = null;String sSql="";
    	// The nested subqueries map the user's active Auth_User areas, under the roles found by
    	// run, to the organisations in Org_Belong; the putout's operating org must be one of them.
    	sSql = " Select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ "+
    	"      Ft.Serialno "+
    	"   From Flow_Task Ft, Business_Putout Bp "+
    	"   Where Ft.Objectno = Bp.Serialno And Ft.Flowno ='"+escape(sFlowNo)+"'"+
    	"  And Ft.Phaseno In ('"+escape(sPhaseNo)+"') "+
    	"  And Ft.Objecttype ='"+escape(sObjectType)+"'"+
    	"  And Ft.Objectno = '"+escape(sObjectNo)+"' And Ft.Userid = 'OPS'    "+
    	"  And Bp.Operateorgid In "+
    	"  (Select Distinct Belongorgid  From Org_Belong "+
    	"   Where Orgid In (Select Distinct Area From Auth_User "+
    	"   Where Userid = '"+escape(CurUser.UserID)+"'  "+
    	"   And Roleid In ("+sRoleIds+") And Status = '1'))";            
   	 rs1 = Sqlca.getASResultSet(sSql);
   	 if (rs1.next()) 
   	 {
   		// Only the first matching task is claimed.
   		String sSerialNo= rs1.getString("SerialNo");
   		//-----更新表FLOW_TASK,FLOW_OBJECT-----
   		if(Sqlca.executeSQL
   		(" Update FLOW_TASK set "+" ActualBeginTime = '"+StringFunction.getTodayNow()+"',"+
   				                 " UserID='"+escape(CurUser.UserID)+"',"+" UserName='"+escape(CurUser.UserName)+"',"+
   				                 " OrgID='"+escape(CurUser.OrgID)+"',"+" OrgName=getOrgName('"+escape(CurUser.OrgID)+"') "+
   				                 "  where SerialNo='"+escape(sSerialNo)+"' and UserID ='OPS'")==0)
   			sReturnValue = "false@您无权处理此任务，请检查任务是否已经被处理！";
   		else
   		{
   			// FLOW_OBJECT is updated to the same user, org and start time as the claimed task, so
   			// both tables name the same current handler.
   			Sqlca.executeSQL
   		(" Update FLOW_OBJECT set "+" CurBeginTime = '"+StringFunction.getTodayNow()+"',"+
   				                 " CurUserID='"+escape(CurUser.UserID)+"',"+" CurUserName='"+escape(CurUser.UserName)+"',"+
   				                 " CurOrgID='"+escape(CurUser.OrgID)+"',"+" CurOrgName=getOrgName('"+escape(CurUser.OrgID)+"') "+
   				                 "  where OBJECTNO='"+escape(sObjectNo)+"' and Objecttype='"+escape(sObjectType)+"'");
   			sReturnValue = "true";
   		}
   	    //-----更新结束-----
   	 }
   	 rs1.getStatement().close();
   	 return sReturnValue;
    }

    private static String escape(String sValue)
    {
        return sValue == null ? null : sValue.replaceAll("'", "''");
    }
}
