/*
 * Maps a certificate number to a loan-progress status code for the reply, working through two
 * pre-check flows and then the loan application. It finds the newest taskwill_info record without
 * an objectno and the newest aheadwill_info record for the certificate. When both exist, it
 * compares their serial numbers as strings to pick the newer flow. The chosen record either yields
 * a status directly through an early return, or passes an application serial number on to the
 * business_apply and business_putout checks at the end. Each branch that sets a reply closes the
 * connection before returning.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.Iterator;

import org.json.JSONObject;

public class QueryLoanProgress {

	public JSONObject handel(JSONObject request) throws Exception {
		// 查询贷款进度服务
		JSONObject responseJO = new JSONObject();
		String certID = "";// 证件号
		Iterator itr = request.keys();
		String key = "";
		// Only CertID is read, and every query below filters on it.
		while (itr.hasNext()) {
			key = itr.next().toString();
			if (request.get(key) == null) {
				continue;
			}
			if ("CertID".equals(key)) {
				certID = DataConvert.toString(request.getString(key));
			}
		}
		// 转义单引号，防止SQL注入
		if (certID != null) {
			certID = certID.replace("'", "''");
		}
		Transaction Sqlca = StringTools.getSqlca();
		String sSql = "";

		// 初始化变量申明
		String selectMaxwillApplySerialNo = "";
		String maxtaskwillSerialNo = "";
		String maxtaskwillRelationApply = "";
		String tepmExecresult = "";
		String maxaheadwillSerialNo = "";

		try {
			// 按根据证件号判断行内流程中的事前户口预查流程和中间户口预查流程，去最大流水号，判断谁大
			sSql = "select max(serialno) from taskwill_info ti where ti.objectno is null and ti.certid = '"
					+ certID + "'";
			// This read and the next two all target the same record, the one with the highest
			// serial among rows with a null objectno for this certificate. The relationapply and
			// execresult values therefore belong to the serial read here.
			maxtaskwillSerialNo = DataConvert
					.toString(Sqlca.getString(sSql));

			sSql = "select relationapply from taskwill_info where serialno = (select max(serialno) from taskwill_info ti where ti.objectno is null and ti.certid = '"
					+ certID + "')";
			maxtaskwillRelationApply = DataConvert.toString(Sqlca
					.getString(sSql));

			sSql = "select execresult from taskwill_info where serialno = (select max(serialno) from taskwill_info ti where ti.objectno is null and ti.certid = '"
					+ certID + "')";
			tepmExecresult = DataConvert.toString(Sqlca.getString(sSql));

			sSql = "select serialno from aheadwill_info where serialno = (select max(serialno) from aheadwill_info ai where ai.certid = '"
					+ certID + "')";
			// The outer select returns the highest aheadwill serial for the certificate itself, or
			// nothing when the certificate has no such rows.
			maxaheadwillSerialNo = DataConvert.toString(Sqlca.getString(sSql));

			//判断那个大，取那一个的申请流水号
			if ("".equals(maxtaskwillSerialNo)
					&& "".equals(maxaheadwillSerialNo)) {
				responseJO.put("RetCode", "F00001");
				responseJO.put("RetMsg", "该客户无正在审批中的贷款");
				Sqlca.disConnect();
				return responseJO;
			} else {
				//两个流程都有 或者两者之一
				if (!"".equals(maxtaskwillSerialNo)
						&& !"".equals(maxaheadwillSerialNo)) {
					// 需要判断取哪一个
					sSql = "select case when '" + maxtaskwillSerialNo + "'>'" + maxaheadwillSerialNo + "' then 'L' ELSE 'X' end from dual";
					String flagTemp = DataConvert.toString(Sqlca.getString(sSql));
					//表明是风控中间户口预审流程
					if ("L".equals(flagTemp)) {
						// A taskwill record with no relationapply has no application serial to
						// follow, so its execresult alone gives the status: "0" or "4" give "03",
						// and any other value gives "04".
						if ("".equals(maxtaskwillRelationApply)) {
							// 判断系统状态
							if ("0".equals(tepmExecresult) || "4".equals(tepmExecresult)) {
								responseJO.put("RetCode", "SUC000");
								responseJO.put("RetMsg", "成功");
								responseJO.put("Status", "03");//审批中
							} else {
								responseJO.put("RetCode", "SUC000");
								responseJO.put("RetMsg", "成功");
								responseJO.put("Status", "04");//审批不通过
							}
							Sqlca.disConnect();
							return responseJO;
						} else {
							selectMaxwillApplySerialNo = maxtaskwillRelationApply;
						}
					} else if ("X".equals(flagTemp)) {
						sSql = "select Flag from aheadwill_info where serialno = '"
								+ maxaheadwillSerialNo + "'";
						String tempFlag = DataConvert.toString(Sqlca
								.getString(sSql));

						//调整状态描述(贷款审批阶段)
						if ("13".equals(tempFlag)) {
							selectMaxwillApplySerialNo = maxaheadwillSerialNo;
						}else if ("01".equals(tempFlag)||"02".equals(tempFlag)||"08".equals(tempFlag)){
							responseJO.put("RetCode", "SUC000");
							responseJO.put("RetMsg", "成功");
							responseJO.put("Status", "00");//审批通过
							Sqlca.disConnect();
							return responseJO;
						}else if ("03".equals(tempFlag)){
							responseJO.put("RetCode", "SUC000");
							responseJO.put("RetMsg", "成功");
							responseJO.put("Status", "01");//审批中
							Sqlca.disConnect();
							return responseJO;
						}else if ("05".equals(tempFlag)||"04".equals(tempFlag)){
							responseJO.put("RetCode", "SUC000");
							responseJO.put("RetMsg", "成功");
							responseJO.put("Status", "04");//审批不通过
							Sqlca.disConnect();
							return responseJO;
						}else{
							responseJO.put("RetCode", "SUC000");
							responseJO.put("RetMsg", "成功");
							responseJO.put("Status", "03");
							Sqlca.disConnect();
							return responseJO;
						}
					}
				} else if(!"".equals(maxtaskwillSerialNo) && "".equals(maxaheadwillSerialNo)){

					// With only a taskwill record, this is the same handling as the 'L' branch
					// above.
					if ("".equals(maxtaskwillRelationApply)) {
						// 判断系统状态
						if ("0".equals(tepmExecresult)
								|| "4".equals(tepmExecresult)) {
							responseJO.put("RetCode", "SUC000");
							responseJO.put("RetMsg", "成功");
							responseJO.put("Status", "03");
						} else {
							responseJO.put("RetCode", "SUC000");
							responseJO.put("RetMsg", "成功");
							responseJO.put("Status", "04");// 审批不通过
						}
						Sqlca.disConnect();
						return responseJO;
					} else {
						selectMaxwillApplySerialNo = maxtaskwillRelationApply;
					}
				}else if("".equals(maxtaskwillSerialNo) && !"".equals(maxaheadwillSerialNo)){
					sSql = "select Flag from aheadwill_info where serialno = '"
							+ maxaheadwillSerialNo + "'";
					String tempFlag = DataConvert.toString(Sqlca
							.getString(sSql));

					// With only an aheadwill record, the flag mapping matches the 'X' branch
					// above, except that flag "04" gives status "02" here instead of "04".
					if ("13".equals(tempFlag)) {
						selectMaxwillApplySerialNo = maxaheadwillSerialNo;
					}else if ("01".equals(tempFlag)||"02".equals(tempFlag)||"08".equals(tempFlag)){
						responseJO.put("RetCode", "SUC000");
						responseJO.put("RetMsg", "成功");
						responseJO.put("Status", "00");//审批通过
						Sqlca.disConnect();
						return responseJO;
					}else if ("03".equals(tempFlag)){
						responseJO.put("RetCode", "SUC000");
						responseJO.put("RetMsg", "成功");
						responseJO.put("Status", "01");//审批中
						Sqlca.disConnect();
						return responseJO;
					}else if ("04".equals(tempFlag)){
						responseJO.put("RetCode", "SUC000");
						responseJO.put("RetMsg", "成功");
						responseJO.put("Status", "02");//审批未通过
						Sqlca.disConnect();
						return responseJO;
					}else if ("05".equals(tempFlag)){
						responseJO.put("RetCode", "SUC000");
						responseJO.put("RetMsg", "成功");
						responseJO.put("Status", "04");//审批不通过
						Sqlca.disConnect();
						return responseJO;
					}else{
						responseJO.put("RetCode", "SUC000");
						responseJO.put("RetMsg", "成功");
						responseJO.put("Status", "03");
						Sqlca.disConnect();
						return responseJO;
					}
				}
			}
			//上面如果未进行提前return，最终就会进入这里，下面同时进行待签约，已签约，未提款判断
			//针对上面就两种情况，要么是需要根据申请流水号进行查询，要么是根据借款申请流水号进行查询
			if(!"".equals(selectMaxwillApplySerialNo)){
	            //首先进行流程的判断
	            sSql = "select ba.approveresult from business_apply ba where ba.serialno = '"+ selectMaxwillApplySerialNo + "'";
	        	// An approveresult of "P", "R" or empty each ends with a status. Any other value
	        	// falls through to the end, and the reply is returned with no RetCode.
	        	String tempApproveresult = DataConvert.toString(Sqlca.getString(sSql));
	            //流程审批通过
	            if("P".equals(tempApproveresult)){       	 
	            	
	        		// The drawdown is found through the application's bar_code_no rather than its
	        		// serial. A putoutstatus other than "1", "0" or "2" also falls through and
	        		// returns an empty reply.
	        		sSql = "select putoutstatus from business_putout where bar_code_no =(select bar_code_no from business_apply where serialno = '"+selectMaxwillApplySerialNo+"')";
	            	String tempPutoutstatus = DataConvert.toString(Sqlca.getString(sSql));
	            	
	            	if("1".equals(tempPutoutstatus)){
	            		responseJO.put("RetCode", "SUC000");
	                    responseJO.put("RetMsg", "成功");
	                    responseJO.put("Status", "07");//用款已提交待放款
	                    Sqlca.disConnect();
	                    return responseJO;
	            	}else if("0".equals(tempPutoutstatus)){
	            		responseJO.put("RetCode", "SUC000");
	                    responseJO.put("RetMsg", "成功");
	                    responseJO.put("Status", "05");//双签待签约
	                    Sqlca.disConnect();
	                    return responseJO;
	            	}else if("2".equals(tempPutoutstatus)){
	            		responseJO.put("RetCode", "SUC000");
	                    responseJO.put("RetMsg", "成功");
	                    responseJO.put("Status", "08");//已签约
	                    Sqlca.disConnect();
	                    return responseJO;
	            	}
	            //流程审批拒绝	
	            }else if("R".equals(tempApproveresult)){
	            	responseJO.put("RetCode", "SUC000");
	                responseJO.put("RetMsg", "成功");
	                responseJO.put("Status", "06");//审批不通过      
	                Sqlca.disConnect();
	                return responseJO; 
	            //审批中    
	            }else if("".equals(tempApproveresult)){
	            	responseJO.put("RetCode", "SUC000");
	                responseJO.put("RetMsg", "成功");
	                responseJO.put("Status", "09");//审批中但没有生成借款申请			
	                Sqlca.disConnect();
	                return responseJO; 
	            }
	        }
			Sqlca.disConnect();
			
		} catch (Exception e) {

			// Any exception, including one from the status queries, leaves a fixed F00001 reply
			// after the connection is released.
			Sqlca.disConnect();
			responseJO.put("RetCode", "F00001");
			responseJO.put("RetMsg", "系统出现故障,请稍后再查询!");
			e.printStackTrace();
		}
		return responseJO;
	}
   
}
