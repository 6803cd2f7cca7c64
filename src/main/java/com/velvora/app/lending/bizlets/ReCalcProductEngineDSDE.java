/*
 * Requests scoring from an external decision service for every pre-approval record tied to an
 * application. run selects aheadwill_info rows whose dspcrelativeserialno equals the SerialNo
 * attribute. For each row whose customer has an uploaded credit report file, it posts a JSON
 * message through CallDSDEUtils.doPost, sets isscore='1' on a "SUC000" return code, and commits.
 * run1 and calcScore repeat ReCalcProductEngine's rescoring and ProductEngine flow without the
 * switch check, and run does not call them. executeUpdate and queryString bind all parameters as
 * strings.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.product.optengine.ProductEngine;
import com.seldetia.dspc.service.CalcScordCard;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * 产品优选重新计算生成额度和定价
 * 
 */
public class ReCalcProductEngineDSDE extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// Whatever happens below, run returns null, so callers receive no success or failure
		// signal from it.
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		try{
			   String sCusName = "";
			   String  sCertID ="";
			   String  sAWSerialNo ="";
			   String sIsDspc ="";
			   PreparedStatement psAw = Sqlca.conn.prepareStatement("Select serialno,CustomerName,CertID,isdspc from aheadwill_info "+
			   		" where dspcrelativeserialno = ? ");
			   psAw.setString(1, sSerialNo);
			   ResultSet rs = psAw.executeQuery();
			   // Each matching pre-approval row is handled on its own; the four variables are
			   // overwritten for every row.
			   while(rs.next()){
				   //一笔业务可能存在多笔预授信 
				   sAWSerialNo = DataConvert.toString(rs.getString("serialno"));
				   sCusName = DataConvert.toString(rs.getString("CustomerName"));
				   sCertID = DataConvert.toString(rs.getString("CertID"));
				   sIsDspc = DataConvert.toString(rs.getString("isdspc"));
				   // The count matches on both customer name and certid and needs a non-null
				   // filepath; a customer with zero such rows is skipped without any request.
				   int iCount = DataConvert.toInt(queryString(Sqlca, "select count(1) from credit_upload_info where cusname=? and certid=? and filepath is not null ", sCusName, sCertID));
				   if(iCount>0){
					   // The pre-approval serial number becomes APPLY_ID, while INVOKE_TYPE,
					   // ENGINE_NODE and CALL_BACK_PROGRAM are the same for every request.
					   JSONObject jsonParam = new JSONObject();
			    		jsonParam.put("APPLY_ID",sAWSerialNo);
			    		jsonParam.put("INVOKE_TYPE","MSG");
			    		jsonParam.put("ENGINE_NODE","002");
					   //根据isdspc设置系统编号
					   if("1".equals(sIsDspc)){
					    	// isdspc '1' selects DISP; any other value, including empty, selects
					    	// DSPM.
					    	jsonParam.put("SYSTEM_ID","DISP");
					    }else{
					    	jsonParam.put("SYSTEM_ID","DSPM");
						}
					    jsonParam.put("CALL_BACK_PROGRAM", "com.seldetia.service.ScoreCallBackService");

					   try {
						   // Only return code "SUC000" sets isscore='1'. If the post or the update
						   // throws, the error is printed, the commit is skipped and the loop
						   // moves to the next row.
						   if("SUC000".equals(CallDSDEUtils.doPost(jsonParam).getRETCODE())){
							   executeUpdate(Sqlca, " update aheadwill_info set isscore='1' where serialno=? ", sAWSerialNo);
						   }
						   // Committing per row makes the isscore update, and any earlier
						   // uncommitted work on Sqlca, durable before the next request.
						   Sqlca.conn.commit();
					   } catch (Exception e1) {
						   System.out.println("评分调用异常: sSerialNo:"+sAWSerialNo+",CustomerName:"+sCusName+",CertID"+sCertID);	
						   e1.printStackTrace();
					   } 				
				   }
			   }
			   rs.close();
			   psAw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 重新评分并调用产品优选
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public Object run1(Transaction Sqlca) throws Exception {
		String sReturn = "";
		String sApplySerialNo = null;
		//申请流水号
		sApplySerialNo = (String) this.getAttribute("SerialNo");
		String userID = DataConvert.toString((String) this.getAttribute("userID"));
		sApplySerialNo = DataConvert.toString(sApplySerialNo);
		// An empty application number skips all database work and returns the error message.
		if(!"".equals(sApplySerialNo)){
			//删除产品优选数据
			executeUpdate(Sqlca, "delete business_result br where br.applyserialno = ?", sApplySerialNo);
			//调用评分
			String isScoreCall = calcScore(sApplySerialNo,userID);
			//评分结果
			System.out.println("申请编号："+"["+sApplySerialNo+"]"+"评分结果："+"["+isScoreCall+"]");
			// Only "successed" reaches the engine. "fail" gives the scoring error message, and any
			// other value, such as "false" from the already-scored branch, returns "true" without
			// running the engine.
			if("successed".equals(isScoreCall)){
				//调用产品优选
				String rs = new ProductEngine().run(Sqlca, sApplySerialNo);
				//产品优选返回成功后再走流程。
				if(rs !=null && "TRUE".equals(rs)){
					// ISREPRODUCT is set only after the engine answers exactly "TRUE".
					executeUpdate(Sqlca, "update apply_loan_info al set al.ISREPRODUCT = '1' where serialno = ? ", sApplySerialNo);
					sReturn = "true";
				}else{
					sReturn = "产品优选系统调用异常";
				}
			}else if("fail".equals(isScoreCall)){
				sReturn = "评分系统调用异常";
			}else {
				sReturn = "true";
			}
		}else{
			sReturn = "申请编号为空，不能重新计算";
		}
		return sReturn;
	}
	/**
	 * 校验是否能进行产品优选
	 * @param sSerialNo
	 * @param userID 
	 * @return
	 */
	public String calcScore(String sSerialNo,String userID){
		Transaction Sqlca = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Starts as "fail", so no matching row, an early exception, or a scoring call that throws
		// reports "fail" to run1.
		String sISOK = "fail";
		try{
			// Uses its own connection, released in the finally block, so its remark updates do not
			// go through the caller's transaction.
			Sqlca = StringTools.getSqlca();
			System.out.println("重新产品优选开始调用评分" + sSerialNo);
			//查询逻辑
			String sSql = "select al.serialno,al.orgid,ci.dspccustomertype customertype,ci.certid,ci.customername,cu.reportno,cu.filepath,ci.remark,ci.customerid "+
					" from apply_loan_info al,"+
					"(select * from credit_upload_info where serialno in "+
					" (select max(c.serialno) from credit_upload_info c  group by c.certid)) cu,"+ //每个证件号只取最新一条征信记录
					" customer_info ci"+
					" where cu.cusname = ci.customername and cu.certid = ci.certid and al.customerid = ci.customerid and al.serialno = ? "+
					" order by al.inputtime";
			// The query joins the application to its customer and to the newest credit_upload_info
			// row per certid (highest serialno), matched on name and certid; only the first row is
			// used.
			ps = Sqlca.conn.prepareStatement(sSql);
			ps.setString(1, sSerialNo);
			rs = ps.executeQuery();
			if(rs.next()){
				String sCustomerType = DataConvert.toString(rs.getString("customertype"));
				String sCertID = DataConvert.toString(rs.getString("certid"));
				String sCustomerName = DataConvert.toString(rs.getString("customername"));
				String sReportNo = DataConvert.toString(rs.getString("reportno"));
				String sReportPath = DataConvert.toString(rs.getString("filepath"));
				String sSerialNo2 = DataConvert.toString(rs.getString("serialno"));
				String sRemark = DataConvert.toString(rs.getString("remark"));
				String sCustomerID = DataConvert.toString(rs.getString("customerid"));
				String sBelongOrg = DataConvert.toString(rs.getString("orgid"));
				//020开头的客户类型统一按020评分
				if(sCustomerType.startsWith("020")){
				    sCustomerType = "020";
                }
				//先审后签机构
				if("TRUE".equals(DspcConstants.signAfterSwitch(sBelongOrg))){
					try {
						//调用评分接口
						sISOK = (new CalcScordCard()).ScordCardCalc(Sqlca,sCustomerType,sCertID,sCustomerName,
								 sReportNo,sReportPath,sSerialNo2,"5","2",userID);
						System.out.println("先审后签重新调用评分"+"["+sSerialNo2+"]"+"["+sCustomerName+"]"+"["+sISOK+"]");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if("1".equals(sRemark)){
						executeUpdate(Sqlca, " update customer_info set remark = '2' where customerid = ? ", sCustomerID);
					}
				}else if("1".equals(sRemark)){
					// Remark '1' rescores through ImportScordCard and then sets remark to '2'; the
					// update is skipped when scoring throws.
					try {
						//调用评分接口
						sISOK = (new CalcScordCard()).ImportScordCard(Sqlca,sCustomerType,sCertID,sCustomerName,
								 sReportNo,sReportPath,sSerialNo2,"5","2");
						//重新评分后，remark修改为2
						executeUpdate(Sqlca, " update customer_info set remark = '2' where customerid = ? ", sCustomerID);
						System.out.println("产品优选改变客户类型重新调用评分"+"["+sSerialNo2+"]"+"["+sCustomerName+"]"+"["+sISOK+"]");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if("2".equals(sRemark)){//已评分，查询评分结果
					try {
						// Remark '2' reads the stored isok for this application instead of
						// scoring; only "true" yields "successed", anything else "false".
						String sScoreResult = DataConvert.toString(queryString(Sqlca, " select sc.isok from scorecard_consule sc where sc.applyserialno = ?", sSerialNo));
						System.out.println("产品优选改变客户类型已评分"+"["+sSerialNo2+"]"+"["+sCustomerName+"]查询评分结果为["+sScoreResult+"]");
						if("true".equals(sScoreResult)){
							sISOK = "successed";
						}else{
							sISOK = "false";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// Any other remark value is treated as already scored successfully.
					sISOK = "successed";
				}
			}
			rs.getStatement().close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block runs before this value is returned.
			return sISOK;
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(rs != null){
					ps.close();
				}
				if(Sqlca != null){
					Sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sISOK;
	}

	/**
	 * Executes one parameterised statement, binding each argument as a string at positions 1 to n,
	 * and closes it even on failure; no commit here.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns column 1 of the first row, or null if there are no rows; extra rows are ignored.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			String sValue = null;
			if (rs.next()) {
				sValue = rs.getString(1);
			}
			rs.close();
			return sValue;
		} finally {
			ps.close();
		}
	}
}
