/*
 * Merges an old customer into a new one. For each of seven tables it logs every row that
 * references the old customer ID to SYSTEM_LOG, then repoints those rows to the new ID and name.
 * It then deletes the old customer's personal, relation and master records and writes one summary
 * log row. Logging must run before each update, because the update removes the old ID that the
 * select relies on. Returns NULL when either ID is missing, else success.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/* 客户合并
 * 合并客户相关业务系统日志
 * 
 */
public class CombinationCustomer extends Bizlet 
{
    public Object run(Transaction Sqlca) throws Exception
    {
        // This value is used only to look up the acting user, whose org and ID fill OrgID and
        // UserID on every log row.
        String sInputUserID = (String)this.getAttribute("InputUserID");//登记人
        String sCustomerID = (String)this.getAttribute("CustomerID");//新客户编号
        String sCustomerName = (String)this.getAttribute("CustomerName");//新客户名称
        String sCombinationCustomerID = (String)this.getAttribute("CombinationCustomerID");//原老客户编号
        
        // The check runs before any query, so a missing ID leaves the database untouched; a
        // missing name is allowed and becomes empty.
        if(sCustomerID==null || sCombinationCustomerID==null) return "NULL";// 客户编号为空，参数输入有误，返回！
        if(sCustomerName == null)  sCustomerName="";
        // Single quotes are doubled once here so every SQL literal below can embed these values
        // directly; for example, O'Neil becomes O''Neil.
        sCustomerID = sCustomerID.replace("'", "''");
        sCustomerName = sCustomerName.replace("'", "''");
        sCombinationCustomerID = sCombinationCustomerID.replace("'", "''");
        
        ASResultSet rs = null;
        String sSql = "";
        //按当前操作员生成 操作机构1、操作用户1、操作时间
        ASUser CurUser = ASUser.getUser(sInputUserID,Sqlca);
        // CurOrg.getOrgID() is the value each log row records as OrgID.
        ASOrg CurOrg = new ASOrg(CurUser.getOrgID(),Sqlca);

        // This shared event type marks all log rows written by this merge.
        String sEventType = "CombinationCustomer";
        String sSerialNo = "";
        
        // The name is read now because CUSTOMER_INFO for the old customer is deleted at the end; a
        // missing row yields an empty name, which then gets its quotes doubled like the other
        // values.
        String sCombinationCustomerName =  Sqlca.getString("select CustomerName from Customer_Info where CustomerID = '"+sCombinationCustomerID+"'");
        if(sCombinationCustomerName == null) sCombinationCustomerName = ""; 
        sCombinationCustomerName = sCombinationCustomerName.replace("'", "''");
        
        //业务申请-BUSINESS_APPLY
        sSql = "select SerialNo from BUSINESS_APPLY where CustomerID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	// Rows with a null key are still moved by the update below but get no log entry.
        	if(rs.getString("SerialNo")!=null)
        	{
	            // A fresh SYSTEM_LOG key and timestamp are taken for each row, so each log entry
	            // has its own serial number.
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            // EventDescribe names the source table and key, here BUSINESS_APPLY-SerialNo:
	            // followed by the application serial; RELATIVEMSG holds a fixed merge label.
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','BUSINESS_APPLY-SerialNo:"+rs.getString("SerialNo")+"','"+sCombinationCustomerID+"','"+sCustomerID+"','"+
	            		sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        // The cursor's statement is closed before rs is reassigned to the next table's query.
        rs.getStatement().close();
        
        // The name is set together with the ID, so the new customer's name replaces the stored one
        // on every moved application.
        Sqlca.executeSQL("update BUSINESS_APPLY set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
        
        //业务合同-BUSINESS_CONTRACT
        sSql = "select SerialNo from BUSINESS_CONTRACT where CustomerID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	if(rs.getString("SerialNo")!=null)
        	{
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','BUSINESS_CONTRACT-SerialNo:"+rs.getString("SerialNo")+
	            		"','"+sCombinationCustomerID+"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        rs.getStatement().close();
        //更新 客户编号和名称
        Sqlca.executeSQL("update BUSINESS_CONTRACT set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
        
        //担保合同-GUARANTY_CONTRACT
        sSql = "select SerialNo from GUARANTY_CONTRACT where GuarantorID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	if(rs.getString("SerialNo")!=null)
        	{
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','GUARANTY_CONTRACT-SerialNo:"+rs.getString("SerialNo")+
	            		"','"+sCombinationCustomerID+"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        rs.getStatement().close();
        //更新 客户编号和名称
        Sqlca.executeSQL("update GUARANTY_CONTRACT set GuarantorID = '"+sCustomerID+"',GuarantorName = '"+sCustomerName+"' where GuarantorID = '"+sCombinationCustomerID+"'");
        
        //客户备忘录-CUSTOMER_MEMO
        sSql = "select SerialNo from CUSTOMER_MEMO where CustomerID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	if(rs.getString("SerialNo")!=null)
        	{
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','CUSTOMER_MEMO-SerialNo:"+rs.getString("SerialNo")+"','"+sCombinationCustomerID+
	            		"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        rs.getStatement().close();//CUSTOMER_MEMO
        //更新 客户编号
        Sqlca.executeSQL("update CUSTOMER_MEMO set CustomerID = '"+sCustomerID+"' where CustomerID = '"+sCombinationCustomerID+"' ");
        
        //额度相关的申请-BUSINESS_APPLICANT
        sSql = "select SerialNo from BUSINESS_APPLICANT where ApplicantID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	if(rs.getString("SerialNo")!=null)
        	{
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','BUSINESS_APPLICANT-SerialNo:"+rs.getString("SerialNo")+"','"+sCombinationCustomerID+
	            		"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        rs.getStatement().close();//BUSINESS_APPLICANT
        //更新 客户编号和名称
        Sqlca.executeSQL("update BUSINESS_APPLICANT set ApplicantID = '"+sCustomerID+"',ApplicantName = '"+sCustomerName+"' where ApplicantID = '"+sCombinationCustomerID+"'");
        
        //贷款台账-LOAN_BALANCE
        sSql = "select PutOutNo from LOAN_BALANCE where CustomerID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	if(rs.getString("PutOutNo")!=null)
        	{
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','LOAN_BALANCE-PutOutNo:"+rs.getString("PutOutNo")+"','"+sCombinationCustomerID+
	            		"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        rs.getStatement().close();//LOAN_BALANCE
        //更新 客户编号和名称
        Sqlca.executeSQL("update LOAN_BALANCE set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
        
        //业务变更申请信息-LOAN_CHANGEAPPLY
        sSql = "select ChangeSerialNo from LOAN_CHANGEAPPLY where CustomerID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	if(rs.getString("ChangeSerialNo")!=null)
        	{
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','LOAN_CHANGEAPPLY-ChangeSerialNo:"+rs.getString("ChangeSerialNo")+"','"+sCombinationCustomerID+
	            		"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        rs.getStatement().close();//LOAN_CHANGEAPPLY
        //更新 客户编号和名称
        Sqlca.executeSQL("update LOAN_CHANGEAPPLY set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
        
        //押品所有人-GUARANTY_OWNER
        sSql = "select SerialNo from GUARANTY_OWNER where CustomerID = '"+sCombinationCustomerID+"'";
        rs = Sqlca.getResultSet(sSql);
        while(rs.next())
        {
        	if(rs.getString("SerialNo")!=null)
        	{
	            sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
	            Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
	            		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','GUARANTY_OWNER-SerialNo:"+rs.getString("SerialNo")+"','"+sCombinationCustomerID+
	            		"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        	}
        }
        rs.getStatement().close();//GUARANTY_OWNER
        //更新 客户编号和名称
        Sqlca.executeSQL("update GUARANTY_OWNER set CustomerID = '"+sCustomerID+"',OwnerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
        
        //最后删除 与原客户相关近乎于无用的信息  --->系统日志记录
        String sEventDescribe = "删除表记录：IND_EDUCATION，IND_RESUME,CUSTOMER_RELATIVE,CUSTOMER_INFO,IND_INFO";
        
        //无用信息  --->IND_EDUCATION，IND_RESUME
        Sqlca.executeSQL("delete from  IND_EDUCATION where CustomerID = '"+sCombinationCustomerID+"'");
        // Education and resume rows are removed outright rather than moved to the new customer.
        Sqlca.executeSQL("delete from  IND_RESUME where CustomerID = '"+sCombinationCustomerID+"'");
        //无用信息  --->CUSTOMER_RELATIVE
        Sqlca.executeSQL("delete from  CUSTOMER_RELATIVE where CustomerID = '"+sCombinationCustomerID+"'");
        //无用信息  --->CUSTOMER_INFO
        Sqlca.executeSQL("delete from CUSTOMER_INFO where CustomerID = '"+sCombinationCustomerID+"'");
        //无用信息  --->IND_INFO
        Sqlca.executeSQL("delete from  IND_INFO where CustomerID = '"+sCombinationCustomerID+"'");
        
        //无用信息  --->系统日志记录
         sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
        Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG)" +
        		" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','"+CurUser.getUserID()+"','"+sEventType+"','"+sEventDescribe+"','"+sCombinationCustomerID+
        		"','"+sCustomerID+"','"+sCombinationCustomerName+"','"+sCustomerName+"','客户合并操作')");
        
        // This line is reached only when every statement ran without throwing; otherwise the
        // exception propagates to the caller instead of a return value.
        return "success";
    }

}
