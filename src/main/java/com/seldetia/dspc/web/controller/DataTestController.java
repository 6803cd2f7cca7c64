/*
 * Provides two test endpoints that scan aheadwill_info rows with a non-null testflag and isscore
 * '0'. /dataTest sends each row to the engine through CallDSDEUtils.doPost. The JSON request's
 * system, callback and invoke type come from isdspc and testflag. On engine success the row's
 * isscore is updated and committed. /threadTest loads the same rows into a DataTestVO list and
 * gives one shared DataTestThread to ten threads. Both return SUC000 whatever happens, and both
 * release the result set and connection through closeQuietly.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.entity.DataTestVO;
import com.seldetia.util.CallDSDEUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import test.DataTestThread;

@Controller
public class DataTestController {

	@RequestMapping(value = "/dataTest", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> areaCodeInfo(HttpServletRequest request) {
		// The success code never changes, so the response does not report per-row or query
		// failures.
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("RetCode", "SUC000");
		retMap.put("RetMsg", "成功");
		
		
		String sSerialNo = "";
		String sCustomerName = "";
		String sCertID = "";
		String sIsdspc = "";
		String sTestflag = "";
		Transaction Sqlca = null;
		ASResultSet rs = null;
		try{
			System.out.println("------------------------------------已接收到王明请求，请等待一会-----------------------------------------------------------");
			Sqlca = StringTools.getSqlca();
			rs = Sqlca
					.getASResultSet("Select serialno,CustomerName,CertID,isdspc,testflag "
							+ "from aheadwill_info "
							+ "where testflag is not null AND isscore = '0' ");
			
			
			while (rs.next()) {
				// 一、基本信息
				sSerialNo = DataConvert.toString(rs.getString("serialno"));
				sCustomerName = DataConvert.toString(rs
						.getString("CustomerName"));
				sCertID = DataConvert.toString(rs.getString("CertID"));
				sIsdspc = DataConvert.toString(rs.getString("isdspc"));
				sTestflag = DataConvert.toString(rs.getString("testflag"));

				JSONObject jsMainObj = new JSONObject();
				jsMainObj.put("APPLY_ID", sSerialNo);
				jsMainObj.put("ENGINE_NODE", sTestflag);

				// SYSTEM_ID is DISP only when both conditions hold; for example, isdspc "1" with
				// testflag "003" gives DSPM.
				if ("1".equals(sIsdspc) && "002".equals(sTestflag)) {
					jsMainObj.put("SYSTEM_ID", "DISP");
				} else {
					jsMainObj.put("SYSTEM_ID", "DSPM");
				}
				// Flags 002, 003 and 007 each name a callback class and use the asynchronous MSG
				// mode. Any other flag is sent as SYN with no callback.
				if ("002".equals(sTestflag)) {
					jsMainObj.put("CALL_BACK_PROGRAM",
							"com.seldetia.service.ScoreCallBackService");
					jsMainObj.put("INVOKE_TYPE", "MSG");
				} else if ("003".equals(sTestflag)) {
					jsMainObj.put("CALL_BACK_PROGRAM",
							"com.seldetia.service.ProductCallBackService");
					jsMainObj.put("INVOKE_TYPE", "MSG");
				} else if ("007".equals(sTestflag)) {
					jsMainObj.put("CALL_BACK_PROGRAM",
							"com.seldetia.service.RuleCallBackService");
					jsMainObj.put("INVOKE_TYPE", "MSG");
				} else {
					jsMainObj.put("INVOKE_TYPE", "SYN");
				}
				try {
					// Only an engine RETCODE of SUC000 updates the row. isscore becomes '2' for
					// 003 and '1' for every other flag, including 007. Either way the row leaves
					// the isscore='0' selection on the next call.
					if ("SUC000".equals(CallDSDEUtils.doPost(jsMainObj).getRETCODE())) {
						if ("002".equals(sTestflag)) {
							Sqlca.executeSQL(" update aheadwill_info set isscore='1' where serialno='"+sSerialNo+"' ");
						} else if ("003".equals(sTestflag)) {
							Sqlca.executeSQL(" update aheadwill_info set isscore='2' where serialno='"+sSerialNo+"' ");
						} else {
							Sqlca.executeSQL(" update aheadwill_info set isscore='1' where serialno='"+sSerialNo+"' ");
						}
					}
					// Committing after each row keeps earlier rows' updates even if a later row
					// fails.
					Sqlca.conn.commit();
				} catch (Exception e) {
					// A failure on one row is logged with its identifiers, and the loop goes on to
					// the next row.
					System.out.println("评分调用异常: sSerialNo:"+sSerialNo+",CustomerName:"+sCustomerName+",CertID"+sCertID);
					e.printStackTrace();
					continue;
				}

			}
			// Setting rs to null after closing it keeps closeQuietly from closing it a second
			// time.
			rs.close();
			rs = null;
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(rs, Sqlca);
		}
		return retMap;
	}
	
	/**
	 * Each close has its own try, so a failure closing the result set still lets the connection
	 * close; exceptions are only printed.
	 */
	private static void closeQuietly(ASResultSet rs, Transaction Sqlca) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Sqlca != null && Sqlca.conn != null) {
				Sqlca.conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@RequestMapping(value = "/threadTest", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> areaCodeInfoTO(HttpServletRequest request) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("RetCode", "SUC000");
		retMap.put("RetMsg", "成功");
		
		
		Transaction Sqlca = null;
		ASResultSet rs = null;
		try{
			System.out.println("------------------------------------已接收到王明请求，请等待一会-----------------------------------------------------------");
			Sqlca = StringTools.getSqlca();
			rs = Sqlca.getASResultSet("Select serialno,CustomerName,CertID,isdspc,testflag "
							+ "from aheadwill_info "
							+ "where testflag is not null AND isscore = '0' ");
			// All rows are read into memory first, and the threads get only this list, not this
			// connection.
			List<DataTestVO> alDataTestVO = new  ArrayList<DataTestVO>();
			 while(rs.next()) {
				 DataTestVO dataTestVO = new DataTestVO();
				 dataTestVO.setSerialno(DataConvert.toString(rs.getString("serialno")));
				 dataTestVO.setCustomerName(DataConvert.toString(rs.getString("CustomerName")));
				 dataTestVO.setCertID(DataConvert.toString(rs.getString("CertID")));
				 dataTestVO.setIsdspc(DataConvert.toString(rs.getString("isdspc")));
				 dataTestVO.setTestflag(DataConvert.toString(rs.getString("testflag")));
				 alDataTestVO.add(dataTestVO);
			 }
			 rs.close();
			 rs = null;
				
				
			
				// One runnable instance is shared by all ten threads, so any state held in
				// DataTestThread is shared among them.
				DataTestThread d = new DataTestThread(alDataTestVO, "");
				Thread testA = new Thread(d, "线程A");
				Thread testB = new Thread(d, "线程B");
				Thread testC = new Thread(d, "线程C");
				Thread testD = new Thread(d, "线程D");
				Thread testE = new Thread(d, "线程E");
				Thread testF = new Thread(d, "线程F");
				Thread testG = new Thread(d, "线程G");
				Thread testH = new Thread(d, "线程H");
				Thread testI = new Thread(d, "线程I");
				Thread testJ = new Thread(d, "线程J");
				
				// 启动线程
					testA.start();
					// start() does not block and no thread is joined. The method returns SUC000
					// and closes the connection while the threads may still be running.
					testB.start();
					testC.start();
					testD.start();
					testE.start();
					testF.start();
					testG.start();
					testH.start();
					testI.start();
					testJ.start();
			
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(rs, Sqlca);
		}
		return retMap;
	}
}
