/*
 * Confirms a batch of acct_recovery_loss rows whose serial numbers arrive as one '@'-separated
 * string. It builds one named placeholder per serial, reads the current confirmflag of those rows,
 * and refuses the whole batch with a message if any row is in the wrong state. Flag "3" needs
 * every row unconfirmed and fills ConfirmUser and ConfirmDate. Flag "0" needs every row at "3" and
 * fills ConfirmUser1 and ConfirmDate1. The result is "true" when the update changes rows, "false"
 * otherwise, or the refusal message.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateAcctRecoveryLoss extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		//初始化从页面传来的参数值
		String sConfirmUser = (String)this.getAttribute("ConfirmUser");//审批人
		String sSerialnos = (String)this.getAttribute("Serialnos");//以@分隔的流水号串
		String sConfirmFlag = (String)this.getAttribute("ConfirmFlag");//处理标识
		if(sConfirmUser == null){
			sConfirmUser = "";
		}
		if(sSerialnos == null){
			sSerialnos = "";
		}
		if(sConfirmFlag == null){
			sConfirmFlag = "";
		}
		String sConfirmDate = StringFunction.getTodayNow();//审批日期
		String ssConfirmFlag = "";//处理标识
		String sReturn = "false";
		// Segment 0 is always skipped, so the string is expected to start with '@'. For example,
		// "@A@B" splits to ["", "A", "B"] and gives sWhere ":SerialNo1_,:SerialNo2_". Java's split
		// drops trailing empty segments, so a trailing '@' adds no placeholder.
		String [] aWhere = sSerialnos.split("@");
		String sWhere = "";
		String sSql = "";
		//拼where条件，跳过第一段
		for(int i = 0; i < aWhere.length; i++){
			if(i == 0){
				continue;
			}else{
				if(i == (aWhere.length)-1){
					sWhere = sWhere + ":SerialNo" + i + "_";
				}else{
					sWhere = sWhere + ":SerialNo" + i + "_,";
				}
			}
		}
		//校验是否已处理
		ASResultSet rs = null;
		String sSelect = "select confirmflag from acct_recovery_loss where serialno in(" + sWhere + ")";
		// The same aWhere array must be bound here as was used to build sWhere, or placeholder
		// names and values will not line up.
		rs = Sqlca.getASResultSet(bindSerialNos(new SqlObject(sSelect), aWhere));
		SqlObject so = null;
			// One row with a non-empty flag rejects the whole batch before anything is updated.
			if(sConfirmFlag.equals("3")){
				while(rs.next()){
					ssConfirmFlag = DataConvert.toString(rs.getString("confirmflag"));
					if(!"".equals(ssConfirmFlag)){
						rs.getStatement().close();
						sReturn = "您所选中的存在处理过的数据,请重新刷新页面！";
						return sReturn;
					}
				}
				sSql = "update acct_recovery_loss "+
	            	      " set ConfirmUser=:ConfirmUser"+
	            	      " ,ConfirmDate=:ConfirmDate"+
	            	      " ,confirmflag=:ConfirmFlag"+
	            	      " where serialno in (" + sWhere + ")";
				so = bindSerialNos(new SqlObject(sSql).setParameter("ConfirmUser", sConfirmUser)
						.setParameter("ConfirmDate", sConfirmDate).setParameter("ConfirmFlag", sConfirmFlag), aWhere);
			}else if(sConfirmFlag.equals("0")){
				// Here every selected row must already be "3". Any other value, including empty,
				// rejects the batch.
				while(rs.next()){
					ssConfirmFlag = DataConvert.toString(rs.getString("confirmflag"));
					if(!"3".equals(ssConfirmFlag)){
						rs.getStatement().close();
						sReturn = "您所选中的存在处理过的数据,请重新刷新页面！";
						return sReturn;
					}
				}
				sSql = "update acct_recovery_loss "+
        	      " set ConfirmUser1=:ConfirmUser"+
        	      " ,ConfirmDate1=:ConfirmDate"+
        	      " ,confirmflag=:ConfirmFlag"+
        	      " where serialno in (" + sWhere + ")";
				so = bindSerialNos(new SqlObject(sSql).setParameter("ConfirmUser", sConfirmUser)
						.setParameter("ConfirmDate", sConfirmDate).setParameter("ConfirmFlag", sConfirmFlag), aWhere);
			}
			rs.getStatement().close();
		System.out.println(sSql);
		// For a flag other than "3" or "0", no update is built and so stays null, so the string
		// overload is called with sSql as it stands.
		int sCount = (so == null) ? Sqlca.executeSQL(sSql) : Sqlca.executeSQL(so);
		
		if(sCount > 0){
    		sReturn = "true";
    	}
		
		return sReturn;
	}

	/**
	 * Binds SerialNo1_ onward starting at index 1, matching the names built in run's loop. With
	 * aWhere ["", "A", "B"] it sets SerialNo1_=A and SerialNo2_=B.
	 */
	private SqlObject bindSerialNos(SqlObject so, String[] aWhere){
		for(int i = 1; i < aWhere.length; i++){
			so.setParameter("SerialNo" + i + "_", aWhere[i]);
		}
		return so;
	}
}
