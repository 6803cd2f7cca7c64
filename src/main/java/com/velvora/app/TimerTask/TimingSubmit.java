/*
 * Moves charge-lot applications in flag 04 forward once pre-scoring has answered or the SubmitGap
 * wait has passed. runOP reads the gap in minutes from code_library and selects aheadwill_info
 * rows with chargelotflag 02 that are not marked over-number. For each row it checks whether the
 * sign address uses a queue machine. A true or empty PreScoreIsOK with all three checks at P or R
 * moves the row to flag 05 for face signing and, where the machine is enabled, requests a queue
 * number. A false PreScoreIsOK moves the row to flag 09 with a cancel time.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TimingSubmit{
    
	public String runOP(Connection conn) throws Exception 
	{
		Transaction tranSaction = new Transaction(conn);
		// With autocommit on, each update commits as soon as it runs, so rows already advanced
		// stay advanced if a later row fails.
		tranSaction.conn.setAutoCommit(true);
		String sql="";
        String SignedDate = ""; 
        String SerialNo = "";
        String SignAddress = "";
        String PreScoreIsOK = "";
        String CertId = "";
        String ChargeLotUserID = "";
        String RECEIVEINPUT_006 = "";//反诈进件审核
        String ANTIFRAUD_005 = "";//反洗钱审核
        String isInUse ="";    //是否使用取号机的标志
        String InputOrgId = "";
        String RELEVANCETHREE_007 = "";
        String mobiletelephone ="";
        String antifraud = "";
        String receiveInput = "";
        String relevanceThree = "";
        String isPass="";
        String submitGap= "";
        
        // For example, "30" selects rows whose ChargeLotDate is more than 30 minutes old. The
        // yyyy/mm/dd hh24:mi:ss strings compare correctly as text.
        submitGap = tranSaction.getString(" select itemno from code_library where codeno = 'SubmitGap' and isinuse = '1' ");
        sql=" select RECEIVEINPUT_006,ANTIFRAUD_005,RELEVANCETHREE_007,mobiletelephone, SerialNo,PreScoreIsOK,SignAddress,InputOrgId,CertId,ChargeLotUserID"
        +" from aheadwill_info awi where awi.chargelotflag='02' and ((PreScoreIsOK is not null)"
        +" or (ChargeLotDate < to_char(sysdate - interval '"+submitGap+"' MINUTE,'yyyy/mm/dd hh24:mi:ss'))) and flag='04' and nvl(awi.overnumberflag,'02')<>'01' ";
        
        ASResultSet rs=tranSaction.getASResultSet(sql);
        // One request object is reused for every queue-number call in the run.
        com.velvora.impl.szpab.esb.JSONRequest jsonRequest = new com.velvora.impl.szpab.esb.JSONRequest();
        while(rs.next()){ 
           
            //取得申请主表号码
            SerialNo=DataConvert.toString(rs.getString("SerialNo"));
            
          //取得预评分结果
            PreScoreIsOK=DataConvert.toString(rs.getString("PreScoreIsOK"));
            SignAddress=DataConvert.toString(rs.getString("SignAddress"));
            InputOrgId=DataConvert.toString(rs.getString("InputOrgId")); 
            CertId=DataConvert.toString(rs.getString("CertId")); 
            ChargeLotUserID=DataConvert.toString(rs.getString("ChargeLotUserID"));
            ANTIFRAUD_005=DataConvert.toString(rs.getString("ANTIFRAUD_005")); //反洗钱
            RECEIVEINPUT_006=DataConvert.toString(rs.getString("RECEIVEINPUT_006")); //反诈进件
            RELEVANCETHREE_007=DataConvert.toString(rs.getString("RELEVANCETHREE_007")); //引用行业
            mobiletelephone=DataConvert.toString(rs.getString("mobiletelephone"));
            PreparedStatement ips=tranSaction.conn.prepareStatement("select isinuse from code_library where codeno = 'catchNumberFlag' and itemno= ?");
            ips.setString(1, SignAddress);
            ResultSet irs=ips.executeQuery();
            // With no code_library entry for the sign address, isInUse is empty and no queue
            // number is requested.
            isInUse=irs.next() ? irs.getString(1) : "";
            irs.close();
            ips.close();
            // An empty PreScoreIsOK can only reach this point through the SubmitGap timeout branch
            // of the select.
            if("true".equals(PreScoreIsOK) ||"".equals(PreScoreIsOK))   
            {
            	//如果预进件都通过则自动提交
            	if(("P".equals(ANTIFRAUD_005)||"R".equals(ANTIFRAUD_005))
	        			&&("P".equals(RECEIVEINPUT_006)||"R".equals(RECEIVEINPUT_006))
	        			&&("P".equals(RELEVANCETHREE_007)||"R".equals(RELEVANCETHREE_007))){
            	
            	System.out.println("开始提交到面核面签："+SerialNo);
            	// ChargeLotDate is overwritten with the submit time.
            	sql = "update AheadWill_Info set Flag='05',FaceToSignFlag='00',ChargeLotDate=?    where Serialno=?";
            	PreparedStatement ups=tranSaction.conn.prepareStatement(sql);
            	ups.setString(1, StringFunction.getTodayNow());
            	ups.setString(2, SerialNo);
            	ups.executeUpdate();
            	ups.close();
            	if("1".equals(isInUse)){
            		System.out.println("-----------轮询提交---------->>"+ChargeLotUserID+","+CertId+","+SignAddress+","+SerialNo);
	            	//调用取号机，叫号
	            	jsonRequest.sendQueueNo(SignAddress,CertId);
            	}
	            }
            }
            else if("false".equals(PreScoreIsOK))
            {
            	System.out.println("开始提交到否决："+SerialNo);
                sql="update AheadWill_Info set Flag='09',CancelTime=? "
                    +"  where Serialno=?";
                
                PreparedStatement ups=tranSaction.conn.prepareStatement(sql);
                ups.setString(1, StringFunction.getTodayNow());
                ups.setString(2, SerialNo);
                ups.executeUpdate();
                ups.close();
            }
            
        }
        rs.close();
		return null;
	}
}
