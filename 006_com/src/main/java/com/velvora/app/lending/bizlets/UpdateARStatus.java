/*
 * Records an audit result on one or more receivable rows by setting CheckStatus to '1' for a pass
 * code "0" or '2' for a fail code "1". Both the status and the serial numbers may arrive as
 * '@'-joined lists, and the first status in the list decides the result for every serial. The
 * return value is "suc", or "notequal" when the listed statuses disagree, or "ApproveIsNull" when
 * no status was given. Auto-commit is switched off and this method never commits.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

//应收账款 审核
public class UpdateARStatus extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sApproveStatus = (String) this.getAttribute("ApproveStatus");
		String sSerialNo = (String) this.getAttribute("SerialNo");
		
		if(sSerialNo==null) sSerialNo ="";
		if(sApproveStatus==null) sApproveStatus ="";

		String sTime = "";
		String sFlag = "suc";
		
		Sqlca.conn.setAutoCommit(false); 	//更新事务提交方式
		
		String sResult = sApproveStatus;
		// A '@' at index 0 fails the > 0 test, so only a '@' after the first character splits the
		// list. For "0@0@1", sResult is "0" and sFlag becomes "notequal", yet all rows still pass.
		if(sApproveStatus.indexOf("@")>0){
			String[] statusList = sApproveStatus.split("@");
			sResult = statusList[0];
			for(String str : statusList){
				if(!sResult.equals(str))
					sFlag = "notequal";
			}
		}
		// An empty status, including one from a null attribute, returns before any update is run.
		if("".equals(sResult) || sResult ==null ){
			return "ApproveIsNull";
		}
		
		// The same rule as for the status applies here: a lone serial, or one that starts with
		// '@', takes the single-row branch. A result other than "0" or "1" updates nothing and
		// falls through to the final return.
		if(sSerialNo.indexOf("@")>0){
			String[] snList = sSerialNo.split("@");
			if(sResult.equals("0")){  //审核通过
				for(int i=0;i<snList.length;i++){
					Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '1' WHERE SerialNo = '"+escapeLiteral(snList[i])+"'");
				}
				return sFlag;
			}else if(sResult.equals("1")){  //审核不通过
				for(int i=0;i<snList.length;i++){
					Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '2' WHERE SerialNo = '"+escapeLiteral(snList[i])+"'");
				}
				return sFlag;
			}
		}else{
			if(sResult.equals("0")){//审核通过
				Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '1' WHERE SerialNo = '"+escapeLiteral(sSerialNo)+"'");
			}else if(sResult.equals("1")){  //审核不通过
				Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '2' WHERE SerialNo = '"+escapeLiteral(sSerialNo)+"'");
			}
			return sFlag;
		}
		return sFlag;
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal. The callers pass
	 * it only values that were defaulted to empty, so it never gets null.
	 */
	private static String escapeLiteral(String s) {
		return s.replace("'", "''");
	}

}
