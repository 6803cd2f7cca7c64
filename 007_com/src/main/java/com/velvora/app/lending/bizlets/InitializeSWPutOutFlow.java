/*
 * Starts the put-out review flow for one put-out record. It loads the calling user and that user's
 * organization, then inserts one FLOW_OBJECT row and one FLOW_TASK row. Both rows are keyed by the
 * SerialNo attribute and fixed to flow SWPutOutFlow at phase 0010. The task serial is drawn before
 * either insert, and the helper binds every argument as a string in order. The put-out serial
 * number is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;

/**
 * 初始化出账复核流程
 */
public class InitializeSWPutOutFlow extends Bizlet {

    /**
     * 1生成流程主记录
     * 2生成流程任务明细记录
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        String sObjectType = (String) this.getAttribute("ObjectType");
        String sContractSerialNo =(String) this.getAttribute("ObjectNo");
        String sPutSerialNo =(String) this.getAttribute("SerialNo");
        //获取用户编号
       
        String sUserID           = (String) this.getAttribute("UserID");
		//声明用户对象
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		//获取用户所属机构对象
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(), Sqlca);
		

		//启动出账流程
		String sSql1 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
	               " PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
        " values ('SWPutOutApply',?,'0100','SWPutOutApply','SWPutOutFlow', "+
		  		" '出账复核流程','0010','待提交出账申请',?,?,?, "+
        		" ?,?) ";      
		// Drawn up front so the same key can be bound as the first placeholder of sSql2.
		String sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);

		String sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
				" values (?,'SWPutOutApply',?,'0100','SWPutOutApply', "+
				" 'SWPutOutFlow','出账复核流程','0010','待提交出账申请',?,?, "+
				" ?,?,? )";
	
		// Six values for the six placeholders of sSql1, in column order; InputDate gets the date
		// only.
		executeUpdate(Sqlca, sSql1, sPutSerialNo,
				CurUser.getOrgID(), CurOrg.getOrgName(), CurUser.getUserID(),
				CurUser.getUserName(), StringFunction.getToday());
		// Seven values for sSql2; the order here is UserName then OrgName, unlike FLOW_OBJECT, and
		// BegInTime gets date plus time.
		executeUpdate(Sqlca, sSql2, sTaskNo, sPutSerialNo,
				CurUser.getOrgID(), CurUser.getUserID(),
				CurUser.getUserName(), CurOrg.getOrgName(), StringFunction.getTodayNow());

		return sPutSerialNo;
    }

	/**
	 * Binds params to placeholders 1..n in array order, so the count and order must match the SQL
	 * exactly.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception
	{
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setString(i + 1, params[i]);
			}
			pstmt.executeUpdate();
		}
		finally
		{
			// Closed in finally so a failed insert does not leave the statement open.
			pstmt.close();
		}
	}
}
