/*
 * Sends up to 1000 unscored aheadwill_info rows to a decision engine through CallDSDEUtils.doPost,
 * one JSON request per row, and records success in isscore. Each row commits on its own. A failed
 * call is printed and skipped, so that row keeps isscore '0' and is selected again on the next
 * run.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.util.CallDSDEUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.json.JSONObject;

public class DataTestEngin extends TimerDSPC {
    
	@Override
	public String runOP(Connection c) throws Exception {
		Transaction Sqlca = new Transaction(c);
		
		try{
			String sSerialNo = "" ;
			String sCustomerName = "" ;
			String sCertId = "" ;
			String sIsDSPC = "";
			String sTestFlag = "";
			// testflag must be set and becomes the engine node; rownum caps each batch at 1000
			// rows.
			ASResultSet rs = Sqlca.getASResultSet("Select serialno,CustomerName,CertID,isdspc,testflag from aheadwill_info where testflag is not null AND isscore = '0' and rownum <=1000 ");
			while(rs.next()) {
				sSerialNo =DataConvert.toString(rs.getString("serialno"));
				sCustomerName =DataConvert.toString(rs.getString("CustomerName"));
				sCertId = DataConvert.toString(rs.getString("CertID"));
				sIsDSPC = DataConvert.toString(rs.getString("isdspc"));
				sTestFlag = DataConvert.toString(rs.getString("testflag"));
				JSONObject json = new JSONObject();	
				json.put("APPLY_ID", sSerialNo);
				json.put("INVOKE_TYPE", "MSG");
				json.put("ENGINE_NODE",sTestFlag);
				// SYSTEM_ID is DISP only for isdspc "1" together with flag "002"; every other
				// combination sends DSPM.
				if("1".equals(sIsDSPC) && "002".equals(sTestFlag)){
					json.put("SYSTEM_ID","DISP");
				}else{
					json.put("SYSTEM_ID","DSPM");
				}
				// The callback class follows the flag (002 score, 003 product, 010 investigate);
				// any other flag sends no CALL_BACK_PROGRAM.
				if("002".equals(sTestFlag)){
					json.put("CALL_BACK_PROGRAM", "com.seldetia.service.ScoreCallBackService");
				}else if("003".equals(sTestFlag)) {
					json.put("CALL_BACK_PROGRAM", "com.seldetia.service.ProductCallBackService");
				}else if("010".equals(sTestFlag)) {
					json.put("CALL_BACK_PROGRAM", "com.seldetia.service.InvestigateCallBackService");
				}
				try {
					// Only RETCODE SUC000 counts as success. Flag 003 stores isscore "2" and any
					// other flag stores "1"; a non-success reply leaves the row at "0".
					if("SUC000".equals(CallDSDEUtils.doPost(json).getRETCODE())){
						if("002".equals(sTestFlag)) {
							updateIsScore(Sqlca.conn, "1", sSerialNo);
						}else if("003".equals(sTestFlag)) {
							updateIsScore(Sqlca.conn, "2", sSerialNo);
						}else {
							updateIsScore(Sqlca.conn, "1", sSerialNo);
						}
					}
					Sqlca.conn.commit(); 		
				}catch(Exception e){
					System.out.println("评分调用异常: "+"sSerialNo:"+sSerialNo+",CustomerName:"+sCustomerName+",CertID"+sCertId);
					e.printStackTrace();
				}
			}
			rs.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Sets isscore for one serialno and closes the statement even if the update fails; committing
	 * is left to the caller.
	 */
	private static void updateIsScore(Connection conn, String isScore, String serialNo) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(" update aheadwill_info set isscore=? where serialno=? ");
		try {
			ps.setString(1, isScore);
			ps.setString(2, serialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	
	
}
