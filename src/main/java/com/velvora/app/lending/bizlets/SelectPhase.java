/*
 * Works out where a credit application stands and returns a map holding STATUS and DATE, plus
 * BARCODE and CHECKMSG in one review phase. Four lookups run in a fixed order: loan balance,
 * putout flow, contract approval, then credit flow. Through isFinish, only the first stage that
 * finds a row fills the map. If no stage finds anything, the map comes back empty.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;
import java.util.Map;

public class SelectPhase extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		Map<String,String> map = new HashMap<String, String>();
		String sSql = "";
		String sPutoutNo = null,sContractSerialNo = "",sLoanStatus = "",sBusProductNo = null;
		String sPutOutSerilNo = "",sBusinessType = "",sPutOutDate = "";
		String sSerialNo = "",sApproveResult = "",sInputDate = "";
		String sFlowSerialNo = "",sPhaseNo = "",sUserID = "",sBeginTime = "";
		boolean isFinish=true;
		// If SerialNo is absent, sSqlSerialNo is null and is spliced into each query as the text
		// null.
		sContractSerialNo = (String) this.getAttribute("SerialNo");//申请流水号
		//转义单引号后用于拼接SQL
		String sSqlSerialNo = sContractSerialNo == null ? null : sContractSerialNo.replace("'", "''");
		//判断是否放款
		sSql = " select LB.PutOutDate,LB.PutOutNo,LB.LoanStatus from loan_balance LB ,Business_Contract BC "+
				" where BC.Serialno = LB.Contractserialno "+
				" and BC.RELATIVESERIALNO = '"+sSqlSerialNo+"'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Only the first joined row is read, and the loan status chooses the STATUS code. Every
		// branch records PutOutDate and clears isFinish, so no later stage runs. Any status other
		// than 50, 0, 1, 4 or 5 falls to the last branch.
		if(rs.next()){
			sPutOutDate = DataConvert.toString(rs.getString("PutOutDate"));
			sPutoutNo = DataConvert.toString(rs.getString("PutOutNo"));
			sLoanStatus = DataConvert.toString(rs.getString("LoanStatus"));
			if("50".equals(sLoanStatus)){
				map.put("STATUS", "8");//已结清
				map.put("DATE", sPutOutDate);//放款
				isFinish=false;
			}else if("0".equals(sLoanStatus)||"1".equals(sLoanStatus)||"4".equals(sLoanStatus)||"5".equals(sLoanStatus)){
				map.put("STATUS", "6");//正常
				map.put("DATE", sPutOutDate);
				isFinish=false;
			}else{
				map.put("STATUS", "7");//足信放款
				map.put("DATE", sPutOutDate);
				isFinish=false;
			}
		}
		rs.getStatement().close();
		//足信审查流程或者是未提交足信审查
		if(isFinish){
			sSql = " select BP.Serialno from business_contract BC ,business_putout BP where BP.Contractserialno = BC.Serialno "+
				   " and BC.Relativeserialno = '"+sSqlSerialNo+"'";
			sPutOutSerilNo = DataConvert.toString(Sqlca.getString(sSql));
			// An empty result means there is no putout record, so the flow lookup is skipped and
			// isFinish stays true.
			if(!"".equals(sPutOutSerilNo)){
				sSql = " select PhaseNo,substr(BeginTime,0,10) as DelDate from flow_task where ObjectType = 'CBPutOutApply' "+
					   " and ObjectNo = '"+sPutOutSerilNo+"' Order by SerialNo DESC";
				rs = Sqlca.getASResultSet(sSql);
				// Rows are sorted by SerialNo descending, so the first row is the latest task. A
				// phase outside the listed ones still sets DATE and ends the search, leaving
				// STATUS unset.
				if(rs.next()){
					sPhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
					sBeginTime = DataConvert.toString(rs.getString("DelDate"));
					if("0010".equals(sPhaseNo)||"0930".equals(sPhaseNo)||"0940".equals(sPhaseNo)||"1000".equals(sPhaseNo)||"3000".equals(sPhaseNo)){
						map.put("STATUS", "1");//申请
					}
					if("8000".equals(sPhaseNo)){
						map.put("STATUS", "5");//足信审查同意提交
					}
					map.put("DATE", sBeginTime);
					isFinish=false;
				}
				rs.getStatement().close();
			}
		}
		
		//提交流程
		if(isFinish){
			sSql = " select BC.InputDate,BC.Approveresult from business_contract BC ,Business_Apply BA where BA.Serialno = BC.RELATIVESERIALNO "+
				   " and BA.serialno = '"+sSqlSerialNo+"'";
			rs = Sqlca.getASResultSet(sSql);
			// Only ApproveResult 010 or 020 sets STATUS; any other value still records InputDate
			// and keeps the credit-flow stage from running.
			if(rs.next()){
				sInputDate = DataConvert.toString(rs.getString("InputDate"));
				sApproveResult = DataConvert.toString(rs.getString("Approveresult"));
				if("010".equals(sApproveResult)){
					map.put("STATUS", "4");//提交同意
				}
				if("020".equals(sApproveResult)){
					map.put("STATUS", "3");//拒绝
				}
				map.put("DATE", sInputDate);
				isFinish=false;
			}
			rs.getStatement().close();
		}
		//授信申请流程
		if(isFinish){
			sSql = " select Serialno,PhaseNo,substr(BeginTime,0,10) as DelDate,UserID from flow_task where ObjectType = 'CBCreditApply' "+
				   " and ObjectNo = '"+sSqlSerialNo+"' Order by SerialNo DESC";
			rs = Sqlca.getASResultSet(sSql);
			String barCode="",sCheckMsg="";
			// The latest CBCreditApply task decides STATUS; this is the last stage, so isFinish is
			// not cleared.
			if(rs.next()){
				sPhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
				sBeginTime = DataConvert.toString(rs.getString("DelDate"));
				sUserID = DataConvert.toString(rs.getString("UserID"));
				sFlowSerialNo = DataConvert.toString(rs.getString("Serialno"));
				if("0025".equals(sPhaseNo)||"0050".equals(sPhaseNo)||"0040".equals(sPhaseNo)){
					map.put("STATUS", "1");//申请
				}
				// Runs after the block above, so phase 0040 with user OPS overwrites the 1 just
				// stored with 9.
				if("0040".equals(sPhaseNo)){
					if("OPS".equals(sUserID)){
						map.put("STATUS", "9");//进件完毕
					}
				}
				if("2000".equals(sPhaseNo)){
					map.put("STATUS", "5");//授信审查同意，客户接受授信
				}
				// In this phase the map also gets the barcode tied to the flow task's serial and
				// the check titles for the application.
				if("0020".equals(sPhaseNo)){
					map.put("STATUS", "2");//审查
					barCode = DataConvert.toString(Sqlca.getString("select BarCode from barcode_relative where ObjectType = 'CBFlowApply' and ObjectNo  ='"+sFlowSerialNo+"'"));
					map.put("BARCODE", barCode);//客户二维码
					sSql = " Select getItemName('CDCheck',CheckTitle) as CheckTitle from CHECK_DATA where ObjectNo = '"+sSqlSerialNo+"' "+
						   " and ObjectType = 'CBCreditApply' and FROMTYPE = '1'";
					ASResultSet rsCheck = Sqlca.getASResultSet(sSql);
					// Each title is followed by \n\r, so titles A and B give "A\n\rB\n\r"; with no
					// rows, CHECKMSG is empty.
					while(rsCheck.next()){
						sCheckMsg = sCheckMsg + DataConvert.toString(rsCheck.getString("CheckTitle"))+"\n\r";
					}
					rsCheck.close();
					map.put("CHECKMSG", sCheckMsg);
				}
				map.put("DATE", sBeginTime);
			}
			rs.getStatement().close();
		}
		
		return map;
	}
}
