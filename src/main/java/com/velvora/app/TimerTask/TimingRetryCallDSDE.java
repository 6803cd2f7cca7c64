/*
 * A timer task that re-sends failed engine requests and re-pushes stored decision results. runOP
 * runs retrySendFail and then retrySendMsg on one Transaction wrapping the caller's connection,
 * and prints any exception instead of rethrowing it. retrySendFail reads failed FICOFIAL_INFO rows
 * with fewer than 5 retries, joined to their aheadwill_info row, and posts one JSON message per
 * row through CallDSDEUtils. retrySendMsg reads failed ficofial_msg_info rows oldest first, loads
 * the current decision for each, posts it to the DSPCPATH servlet and increments retrycount,
 * clearing isfail only on a code starting with SUC.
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

public class TimingRetryCallDSDE extends TimerDSPC {
	/**
	 * Built once when the class loads by appending the servlet path to the trimmed DSPCPATH
	 * property, so a changed property takes effect only after a restart.
	 */
	private static final String pathUrl = DSPCTools.getProperty("DSPCPATH").trim() + "servlet/InterfaceJsonServlet";
	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction tranSaction = new Transaction(conn);
			try{
				//DSPM的请求失败后重新发送备份
				 retrySendFail( tranSaction, conn);
				 //重推产品结果
				 retrySendMsg(tranSaction);
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Only detaches the connection from the wrapper; the caller's connection is
				// neither committed nor closed here.
				tranSaction.conn = null;
			}
		return "";
	}  

	
	/**
	 * Re-posts every failed request row once per run and reads nothing back from doPost, so
	 * retrycount and isfail change only through whatever doPost itself does.
	 */
	public void retrySendFail(Transaction tranSaction, Connection conn){
		ASResultSet rs = null;
		try{
			String sSerialNo = "";
			String enginenode = "";
			String callBack = "";
			String isdspc = "";
			String dspcrelativeserialno = "";
			//查询失败请求的个数
			String sql = " select count(1) from FICOFIAL_INFO f where f.retrycount < 5 and f.isfail = 1 ";
			//失败记录在一轮中全部重发
			int datacount = DataConvert.toInt(tranSaction.getString(sql));
			// The query returns every failed row, so a single pass posts each row once; datacount
			// is not used to size the passes.
			int retryNum = 1;
			for (int i = 0; i < retryNum; i++) {
				// The inner join drops failed rows with no matching aheadwill_info application, so
				// those rows are never resent.
				sql = "select f.*,ai.isdspc,ai.dspcrelativeserialno from FICOFIAL_INFO f,aheadwill_info ai where f.applySerialno = ai.serialno and f.retrycount < 5 and f.isfail = 1";
				
				rs = tranSaction.getASResultSet(sql);
				while(rs.next()){
					//申请号
					sSerialNo = DataConvert.toString(rs.getString("applySerialno"));
					//引擎节点
					enginenode = DataConvert.toString(rs.getString("enginenode"));
					//返回类名
					callBack = DataConvert.toString(rs.getString("callBack"));
					//isdspc
					isdspc = DataConvert.toString(rs.getString("isdspc"));
					//dspcrelativeserialno
					dspcrelativeserialno = DataConvert.toString(rs.getString("dspcrelativeserialno"));
					
					// A row missing its apply number, engine node or callback class is skipped
					// without any log line.
					if(!"".equals(sSerialNo)&&!"".equals(enginenode)&&!"".equals(callBack)){
						JSONObject json = new JSONObject();
						json.put("APPLY_ID", sSerialNo);
						json.put("INVOKE_TYPE", "MSG");
						json.put("ENGINE_NODE", enginenode);
						// All three conditions must hold. For example, isdspc "1" with node "003"
						// still goes to DSPM, and node "002" with a relative serial of "XS1" also
						// goes to DSPM.
						if("1".equals(isdspc) && "002".equals(enginenode) && dspcrelativeserialno.startsWith("DS") ){
							json.put("SYSTEM_ID", "DISP");
						}else{
							json.put("SYSTEM_ID", "DSPM");
						}
						
						json.put("CALL_BACK_PROGRAM", callBack);
						// The per-row catch keeps one failed post from stopping the loop over the
						// remaining rows.
						try {
							CallDSDEUtils.doPost(json,conn);
							
						} catch (Exception e) {
							System.out.println("sSerialNo:" +sSerialNo+",enginenode:"+enginenode+"调用异常");
							e.printStackTrace();
						}
						
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void retrySendMsg(Transaction tranSaction){
		ASResultSet rs = null;
		try{
			String sSerialNo ="";
			String newdspcserialnumber = "";
			String serialNo  ="";
			String createid = "";
			System.out.println("异步调用产品结果开始");
			//查询推送失败的记录
			String sql = " select * from ficofial_msg_info f where  f.retrycount < 5 and f.isfail = 1 order by f.inputtime  "; 
			
				rs = tranSaction.getASResultSet(sql);
				String decisionresult = "";
				while(rs.next()){
					//引擎编号
				    sSerialNo =  DataConvert.toString(rs.getString("relativeserialno"));
				    //引擎节点
					String enginenode =  DataConvert.toString(rs.getString("enginenode"));
					//获取最新的编号
					serialNo =  DataConvert.toString(rs.getString("Serialno"));
					//申请表编号
					String applyserialno =  DataConvert.toString(rs.getString("applyserialno"));
					// Rows with an empty relativeserialno are skipped, but the commit at the end
					// of the loop still runs for them.
					if(!"".equals(sSerialNo)){
						// The lookup matches relativeserialno against applyserialno in
						// decisionresponse, while the APPLY_ID pushed is the row's own
						// applyserialno.
						sql = " select d.decisionresult from decisionresponse d where d.isrecent = '1' and d.enginenode = ? and d.applyserialno = ? ";
						PreparedStatement fps = tranSaction.conn.prepareStatement(sql);
						fps.setString(1, enginenode);
						fps.setString(2, sSerialNo);
						ResultSet frs = fps.executeQuery();
						// When no current decision exists, the row is not updated at all, so it
						// stays eligible on every later run without using up a retry.
						if(frs.next()){	
							JSONObject para = null;
							try{
								decisionresult = CallDSDEUtils.ClobToString(frs.getClob("decisionresult"));
								para =  new JSONObject(decisionresult);
								
								para.put("APPLY_ID",applyserialno );
								HttpClientUtils hc = new HttpClientUtils();
								net.sf.json.JSONObject response = hc.doPost(pathUrl,para.toString());
								System.out.println("------------验证----------------------------------------="+DataConvert.toString(response.getString("code"))+"-----------"+sSerialNo);
								// A code such as "SUC000" clears isfail. Any other code only
								// raises retrycount, so after the fifth failed push retrycount
								// reaches 5 and the select no longer returns the row.
								if(DataConvert.toString(response.getString("code")).startsWith("SUC")){
									sql = " update  ficofial_msg_info set retrycount=retrycount+1 ,isfail=0  where  Serialno=? ";
								}else{
									sql = " update  ficofial_msg_info set retrycount=retrycount+1  where  Serialno=?";
								}
								PreparedStatement ups = tranSaction.conn.prepareStatement(sql);
								ups.setString(1, serialNo);
								ups.executeUpdate();
								ups.close();
							}catch (Exception e) {
								System.out.println("sSerialNo:" +sSerialNo+"调用异常");
								e.printStackTrace();
							}
						}
						frs.close();
						fps.close();
						
					}
					// Commits after every source row, so updates for earlier rows persist even if
					// a later row throws.
					tranSaction.conn.commit();
				}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
		
	}
}
