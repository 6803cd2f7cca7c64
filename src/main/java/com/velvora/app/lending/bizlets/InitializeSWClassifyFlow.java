/*
 * Starts a manual five-level classification flow. It draws a new APPLY_INFO serial and a new
 * FLOW_TASK serial. FLOW_OBJECT and FLOW_TASK rows are inserted under the APPLY_INFO serial, using
 * the ObjectType attribute as both object type and apply type. Last, an apply_info row links that
 * serial to the incoming ObjectNo with object type 'ClassifyRecord'. The APPLY_INFO serial is
 * returned.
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
 * 初始化五级分类人工认定申请流程
 */
public class InitializeSWClassifyFlow extends Bizlet {

    /**
     * 1生成流程主记录
     * 2生成流程任务明细记录
     * 3生成申请记录
     */
	    @Override
	    public Object run(Transaction Sqlca) throws Exception
    {
        String sObjectType = (String) this.getAttribute("ObjectType");
        // The incoming ObjectNo is stored only in apply_info.ObjectNo; the flow rows use sBillNo
        // instead.
        String scfSerialNo =(String) this.getAttribute("ObjectNo");
        //获取用户编号
        String sUserID           = (String) this.getAttribute("UserID");
		//声明用户对象
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		//获取用户所属机构对象
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(), Sqlca);
		
		String sSql1 = "";
		String sSql2 = "";
		String sSql3 = "";
		
		// This serial is the flow's ObjectNo, the apply_info key and the return value.
		String sBillNo = DBKeyHelp.getSerialNo("APPLY_INFO","SerialNo","",Sqlca);
		String sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		
		sSql3 = "insert into apply_info (SerialNo,ObjectNo,ObjectType) values(?,?,'ClassifyRecord')";
		//向流程主记录表FLOW_OBJECT中插入与当前正在运行的流程匹配的记录
		sSql1 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
	               " PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
        " values (?,?,'0100',?,'SWClassifyFlow', "+
		  		" '五级分类流程','0010','人工认定申请',?,?,?, "+
        		" ?,?) ";
		

		sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
				" values (?,?,?,'0100',?, "+
				" 'SWClassifyFlow','五级分类流程','0010','人工认定申请',?,?, "+
				" ?,?,? )";
	
		// Eight values for the eight placeholders of sSql1; ObjectType is passed twice to fill
		// ObjectType and ApplyType.
		executeUpdate(Sqlca, sSql1, sObjectType, sBillNo, sObjectType,
				CurUser.getOrgID(), CurOrg.getOrgName(), CurUser.getUserID(),
				CurUser.getUserName(), StringFunction.getToday());
		// Nine values for sSql2, starting with the task serial; BegInTime gets date plus time.
		executeUpdate(Sqlca, sSql2, sTaskNo, sObjectType, sBillNo, sObjectType,
				CurUser.getOrgID(), CurUser.getUserID(),
				CurUser.getUserName(), CurOrg.getOrgName(), StringFunction.getTodayNow());
		// The apply_info row is inserted after both flow rows, binding sBillNo and the incoming
		// ObjectNo.
		executeUpdate(Sqlca, sSql3, sBillNo, scfSerialNo);
		return sBillNo;
    }

	/**
	 * Binds params to placeholders 1..n in order and closes the statement in finally.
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
			pstmt.close();
		}
	}
}
