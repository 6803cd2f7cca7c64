/*
 * Sends up to 1000 pending applications per run to the scoring engine and marks the ones the
 * engine accepts. runOP selects aheadwill_info rows with no PreScoreIsOK and isscore 0 that are
 * either isdspc 1, or isdspc 0 with SaleReachFlag 02 and flag 04, 05 or 13. Those rows must also
 * have reportstatus 1 or AUTHORREASON 020 or 050. Each row with a credit_upload_info entry is
 * posted as an engine node 002 message with ScoreCallBackService as its callback. A SUC000 return
 * code sets isscore to 1, which removes the row from later runs.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.util.CallDSDEUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class TimingScoreDSPM {

	public String runOP(Connection conn) throws Exception {
		Transaction tranSaction = new Transaction(conn);
			try{
				String sql="";
				String sSerialNo="";
				String CustomerName="";
				String CertID="";
				String isdspc="";
				String dspcrelativeserialno="";
				int num = 0;			
				//每次处理1000条数据
				sql ="Select serialno,CustomerName,CertID,isdspc,dspcrelativeserialno from aheadwill_info where PreScoreIsOK is null and" +
						" ((SaleReachFlag='02' and flag in ('04','05','13') and isdspc='0') or isdspc='1')" +
						" and  (reportstatus='1'  or  AUTHORREASON in ('020','050'))  and isscore='0' and rownum <=1000 ";
				
				ASResultSet rs = tranSaction.getASResultSet(sql);
				while(rs.next()){
					//申请号
					sSerialNo = DataConvert.toString(rs.getString("serialno"));
					CustomerName=DataConvert.toString(rs.getString("CustomerName"));
					CertID=DataConvert.toString(rs.getString("CertID"));
					//isdspc
					isdspc = DataConvert.toString(rs.getString("isdspc"));
					//dspcrelativeserialno
					dspcrelativeserialno = DataConvert.toString(rs.getString("dspcrelativeserialno"));				 
					PreparedStatement cps = tranSaction.conn.prepareStatement("select count(1) from credit_upload_info where cusname=? and certid=?  ");
					cps.setString(1, CustomerName);
					cps.setString(2, CertID);
					ResultSet crs = cps.executeQuery();
					num = crs.next() ? DataConvert.toInt(crs.getString(1)) : 0;
					crs.close();
					cps.close();
					System.out.println(sSerialNo + "|" + CustomerName + "|"+num);
					// Rows with no credit upload keep isscore 0 and are picked up again on the
					// next run.
					if(num>0){
						
						JSONObject json = new JSONObject();
						json.put("APPLY_ID", sSerialNo);
						json.put("INVOKE_TYPE", "MSG");
						json.put("ENGINE_NODE", "002");
						// The node is fixed at "002" here, so only the isdspc flag and the "DS"
						// prefix on dspcrelativeserialno decide between DISP and DSPM.
						if("1".equals(isdspc) && dspcrelativeserialno.startsWith("DS") ){
							json.put("SYSTEM_ID", "DISP");
						}else{
							json.put("SYSTEM_ID", "DSPM");
						}
						json.put("CALL_BACK_PROGRAM", "com.seldetia.service.ScoreCallBackService");
						try {
							
							// Any code other than SUC000 leaves isscore at 0, so the application
							// is sent again on the next run. The commit that follows runs for
							// accepted and rejected rows alike.
							if("SUC000".equals(CallDSDEUtils.doPost(json,conn).getRETCODE())){
								sql = " update aheadwill_info set isscore='1' where serialno=? ";
								PreparedStatement ups = tranSaction.conn.prepareStatement(sql);
								ups.setString(1, sSerialNo);
								ups.executeUpdate();
								ups.close();
							}
							tranSaction.conn.commit();
						} catch (Exception e) {
							System.out.println("评分调用异常: sSerialNo:" +sSerialNo+ ",CustomerName:" +CustomerName+ ",CertID"+CertID);
							e.printStackTrace();
						}
					}
				}
				rs.close();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				tranSaction = null;
			}


		
		return null;
	}
}
