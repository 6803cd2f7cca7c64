/*
 * Decides whether a BANKE appointment may proceed to credit submission. It reads the
 * pre-application's source and credit type through its link to the appointment. Only when the
 * source is "BANKE" and the credit type is "1" does it ask AutoSendReport for a recent credit
 * report. It returns "No" only when that call reports "No", and "Yes" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.interfaces.instance.AutoSendReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class CanBanKeSubmitCredit extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		  HashMap hm = new HashMap<>();
		  String customername="",certtype="",certid="",lineID="",bankeRefID="",bizSource="",credittype="";
		  String getlineSql="";
		  String serialno=(String)this.getAttribute("sSerialNo");
		  ResultSet rs = null;
		  getlineSql = "select ai.bizsource,ai.customername,ai.certid,ai.certtype,ai.lineid,bai.credittype from aheadwill_info ai,banke_appointment_info bai where ai.dspcrelativeserialno=bai.dspcrelativeserialno and ai.serialno=?";
		  PreparedStatement ps = Sqlca.conn.prepareStatement(getlineSql);
		  ps.setString(1, serialno);
		  rs = ps.executeQuery();
		  // When no joined row exists, every field stays empty, the BANKE check fails and the
		  // method returns "Yes".
		  if (rs.next()) {
			  customername= DataConvert.toString(rs.getString("customername"));
			  certid=DataConvert.toString(rs.getString("certid"));
			  lineID=DataConvert.toString(rs.getString("lineid"));
			  certtype=DataConvert.toString(rs.getString("certtype"));
			  bizSource=DataConvert.toString(rs.getString("bizsource"));
			  credittype=DataConvert.toString(rs.getString("credittype"));
		  }
		  rs.close();
		  ps.close();
		  String retrunResult="";
		  // Any other source or credit type skips the report check.
		  if("BANKE".equals(bizSource)&&"1".equals(credittype)){
			  hm.put("customername", customername);
			  hm.put("certtype", certtype);
			  hm.put("certid", certid);
			  hm.put("lineid", lineID);
			  // The extra DSPM entry is passed to AutoSendReport along with the customer's
			  // identity fields.
			  hm.put("DSPM", "DSPM");
			  AutoSendReport autoSendReport = new AutoSendReport();
			  System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>半刻编号："+bankeRefID+">>>>>>>>>>>>>申请编号:"+serialno+">>>>>>>>证件号："+certid+">>>>>>>>>>>>>合作机构："+lineID+"查询25天内征信报告请求报文："+hm.toString());
			  retrunResult = autoSendReport.execute(hm, Sqlca);
			  System.out.println(">>>>>>>>>>>>>半刻编号："+bankeRefID+">>>>>>>>>>>>>>>>申请编号:"+serialno+"25天征信报告返回结果：>>>>>>>>>>>>"+retrunResult);
			  // Any result other than exactly "No" is treated as a report found.
			  if("No".equals(retrunResult)){
				  	System.out.println(">>>>>>>>>>未查到25天内征信报告>>>>>>>>>>>半刻编号："+bankeRefID+">>>>>>>>>>>>>申请编号:"+serialno+">>>>>>>>证件号："+certid+">>>>>>>>>>>>>合作机构："+lineID);
					return "No";
			  }
		}
		return "Yes";
		
		
	}

}
