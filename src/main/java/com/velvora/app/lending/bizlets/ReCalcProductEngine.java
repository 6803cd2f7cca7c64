/*
 * Recomputes the product-selection result for one loan application. run reads the application
 * number and user ID from the bizlet attributes and deletes the application's business_result
 * rows. It then either calls ProductEngine directly, when CallDSDEUtils.ficoSwitch() is true, or
 * first runs calcScore and calls ProductEngine only when scoring returns "successed". A "TRUE"
 * engine result sets apply_loan_info.ISREPRODUCT to '1' and returns "true"; every other outcome
 * returns a message string. calcScore works on its own Transaction from StringTools.getSqlca(),
 * not on the caller's Sqlca, and executeUpdate and queryString bind every parameter as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.product.optengine.ProductEngine;
import com.seldetia.dspc.service.CalcScordCard;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 产品优选重新计算生成额度和定价
 * 
 */
public class ReCalcProductEngine extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "";
		String sApplySerialNo = null;
		//申请流水号
		sApplySerialNo = (String) this.getAttribute("SerialNo");
		String userID = DataConvert.toString((String) this.getAttribute("userID"));
		sApplySerialNo = DataConvert.toString(sApplySerialNo);
		// An empty application number skips all database work and goes straight to the error
		// message at the end.
		if(!"".equals(sApplySerialNo)){
			//删除产品优选数据
			executeUpdate(Sqlca, "delete business_result br where br.applyserialno = ?", sApplySerialNo);
			//fico开关打开时直接调用产品优选
			if(CallDSDEUtils.ficoSwitch()){
				// With the switch on, no scoring runs; only the engine's result decides the
				// outcome.
				String rs = new ProductEngine().run(Sqlca, sApplySerialNo);
				//产品优选返回成功后再走流程。
				if(rs !=null && "TRUE".equals(rs)){
					// The flag is written only after the engine answers exactly "TRUE"; a null or
					// any other answer leaves ISREPRODUCT untouched.
					executeUpdate(Sqlca, "update apply_loan_info al set al.ISREPRODUCT = '1' where serialno = ? ", sApplySerialNo);
					sReturn = "true";
				}else{
					sReturn = "产品优选系统调用异常";
				}
			}else{
				//调用评分
				String isScoreCall = calcScore(sApplySerialNo,userID);
				//评分结果
				System.out.println("申请编号："+"["+sApplySerialNo+"]"+"评分结果："+"["+isScoreCall+"]");
				// Only "successed" leads to the engine. "fail" maps to the scoring error message,
				// and any other value, such as "false" from calcScore's already-scored branch,
				// returns "true" without running the engine.
				if("successed".equals(isScoreCall)){
					//调用产品优选
					String rs = new ProductEngine().run(Sqlca, sApplySerialNo);
					//产品优选返回成功后再走流程。
					if(rs !=null && "TRUE".equals(rs)){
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
		// Starts as "fail", so no matching row, an exception before scoring, or a scoring call
		// that throws all report "fail" to run.
		String sISOK = "fail";
		try{
			// A separate connection, released in the finally block through disConnect, so updates
			// made here are not part of the caller's Sqlca.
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
			// row per certid (highest serialno), matched on both name and certid; only the first
			// row is read.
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
					// Organisations for which signAfterSwitch returns "TRUE" always rescore with
					// ScordCardCalc, whatever remark holds, and a remark of '1' is then set to '2'
					// even if the scoring call threw.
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
					// Remark '1' rescores through ImportScordCard and then sets remark to '2';
					// because both sit in one try, the update is skipped when scoring throws.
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
						// Remark '2' means no new scoring: the stored isok for this application
						// decides, and only the text "true" maps to "successed"; anything else
						// becomes "false".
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
					// Any other remark value, for example empty, is treated as already scored
					// successfully.
					sISOK = "successed";
				}
			}
			rs.getStatement().close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs and closes resources before this value is returned.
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
	 * Runs one parameterised statement on the given transaction, binding each argument as a string
	 * at positions 1 to n; the statement is closed even if execution throws, and no commit is
	 * issued here.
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
	 * Returns the first column of the first row, or null when the query returns no rows; further
	 * rows are ignored.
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
