/*
 * Claims an open workflow task for the requesting user and moves the related business object onto
 * that user, returning "yes" on success and "no" otherwise. The user's organisation ID comes from
 * ASUser and its name from org_info, and both fill flow_task and Flow_object. A task counts as
 * open while its endtime is null or empty, and it can only be taken over from the shared 'OPS'
 * holder or re-confirmed by the user who already holds it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 用于判断该笔任务是否已被接收
 */
public class IsTaskBeDone extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
        //获取任务类型
        String objectType = (String)this.getAttribute("ObjectType");
      //获取业务流水号
        String objectNo = (String)this.getAttribute("ObjectNo");
      //获取条码号
        String barcodeNo = (String)this.getAttribute("Bar_Code_NO");
        //任务流水号
        String taskSerialNo = (String)this.getAttribute("SerialNo");
        //用户ID
        String userID = (String)this.getAttribute("UserID");

        if(objectType == null) objectType = "";
        if(objectNo == null) objectNo = "";
        if(barcodeNo == null) barcodeNo = "";
        if(userID == null) userID = "";
        
        // ASUser supplies the user name and organisation ID written into both tables below.
        ASUser as = new ASUser(userID, Sqlca);
    	String orgName = null;
    	PreparedStatement ps = Sqlca.conn.prepareStatement("select orgname from org_info where orgid = ?");
    	ps.setString(1, as.OrgID);
    	ResultSet rs = ps.executeQuery();
    	if(rs.next()) {
    		orgName = rs.getString(1);
    	}
    	rs.close();
    	ps.close();
    	
    	String phaseNo = null;
    	ps = Sqlca.conn.prepareStatement("select phaseno from flow_task where serialno = ? and ( endtime is null or endtime = '')");
    	ps.setString(1, taskSerialNo);
    	rs = ps.executeQuery();
    	if(rs.next()) {
    		phaseNo = rs.getString(1);
    	}
    	rs.close();
    	ps.close();
        
        
        String sResult="yes";
        
        // The candidate task must be open and held either by 'OPS' or by this user; no such row
        // gives "no" without any update.
        ps = Sqlca.conn.prepareStatement("select * from flow_task where serialno = ? and (userid ='OPS' or userid =?) and ( endtime is null or endtime = '')");
        ps.setString(1, taskSerialNo);
        ps.setString(2, userID);
        rs = ps.executeQuery();
        if(rs.next()) {
        	// The condition userid ='OPS' makes the claim conditional in the database, so a task
        	// already held by this user is left unchanged and reports zero rows.
        	PreparedStatement psTask = Sqlca.conn.prepareStatement("update Flow_task set UserID=?,UserName = ?,OrgID=?,OrgName=?,ActualBeginTime = ? WHERE serialno=? and userid ='OPS'");
        	psTask.setString(1, userID);
        	psTask.setString(2, as.UserName);
        	psTask.setString(3, as.OrgID);
        	psTask.setString(4, orgName);
        	psTask.setString(5, StringFunction.getTodayNow());
        	psTask.setString(6, taskSerialNo);
        	int updated = psTask.executeUpdate();
        	psTask.close();
        	// Zero rows while another user holds the task means it was claimed by someone else meanwhile.
        	if(updated > 0 || userID.equals(rs.getString("userid"))) {
            // Flow_object is located by ObjectNo and ObjectType, and both its holder columns and
            // its current-holder columns are set to the same user, name and organisation.
            PreparedStatement psObject = Sqlca.conn.prepareStatement("update Flow_object set UserID=?,UserName = ?,OrgID=?,OrgName=?," +
    				" CurBeginTime=?,CurUserID=?,CurUserName=?,CurOrgID=?,CurOrgName=? " +
    				" WHERE ObjectNo=? and ObjectType = ?");
            psObject.setString(1, userID);
            psObject.setString(2, as.UserName);
            psObject.setString(3, as.OrgID);
            psObject.setString(4, orgName);
            psObject.setString(5, StringFunction.getTodayNow());
            psObject.setString(6, userID);
            psObject.setString(7, as.UserName);
            psObject.setString(8, as.OrgID);
            psObject.setString(9, orgName);
            psObject.setString(10, objectNo);
            psObject.setString(11, objectType);
            psObject.executeUpdate();
            psObject.close();
        	} else {
        		sResult="no";
        	}

        }else{
            sResult="no";
        }
        rs.close();
        ps.close();
        return sResult;
    }
}
