/*
 * Takes an '@'-separated list of serials, sets trusteflag '1' on the matching apply_loan_info
 * rows, and records one TRUSTCHANGEHIS row per element. When at least one row was updated, it runs
 * AddAheadWillINFO and commits; otherwise it rolls back. It returns "success" or "false", or "" if
 * the rollback itself throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 批量设置信托标志，并记录设置轨迹。
 */
public class ChangeToTruest extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String result = "";
		String changedDspcSerialno = DataConvert.toString((String)this.getAttribute("SerialNo"));//原半刻申请流水号
		String inputUserIdStr = DataConvert.toString((String)this.getAttribute("UserId"));//录入人员
		//转义单引号，防止SQL注入
		changedDspcSerialno = changedDspcSerialno.replace("'", "''");
		inputUserIdStr = inputUserIdStr.replace("'", "''");
		// For example, "A@B" becomes "A','B", which inside ('...') gives ('A','B').
		String changedDspcSerialnoExe = changedDspcSerialno.replaceAll("@", "','");//处理之后的sql查询语句
		System.out.println("此次批量更新的业务数据为："+changedDspcSerialnoExe);
		String sqlAp="";
		try{
			try{
				Sqlca.conn.setAutoCommit(false);
				sqlAp = "update apply_loan_info set trusteflag = '1' where  serialno in ('"+changedDspcSerialnoExe+"')";
				int apl = Sqlca.executeSQL(sqlAp);
				// For example, "A@B" gives two elements, while "@" gives none, so no history rows
				// are written for it.
				String[] dspcSerialnoArr =changedDspcSerialno.split("@");//原半刻申请流水号数组
				System.out.println("dspcSerialnoArr  ---- lenth "+dspcSerialnoArr.length);
				// All history rows from one call share this single timestamp.
				String inputTime = DateTools.getCurrentTime();
				//插入操作信息记录表。
				if(dspcSerialnoArr.length>0){
					for (int i = 0; i < dspcSerialnoArr.length; i++) {
						String dspcSerialno = dspcSerialnoArr[i];
						// Each history row gets a fresh serial from DBFunction.
						String temp_hisSerialno = DBFunction.getSerialNo("TRUSTCHANGEHIS", "SerialNo", Sqlca);
						String sqlStr = "insert into TRUSTCHANGEHIS (SERIALNO, CHANGEDSPCSERIALNO, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME, REMARK) values ('"+temp_hisSerialno+"', '"+dspcSerialno+"', '"+inputUserIdStr+"', '"+inputTime+"', '', '', '')";
						System.out.println("插入设置信任用户的轨迹表Sql："+sqlStr);
						Sqlca.executeSQL(sqlStr);
					}
				}
				//更新成功后调用AddAheadWillINFO进行后续处理
				if(apl > 0){
					
					Bizlet chEcm = new AddAheadWillINFO();
					// AddAheadWillINFO receives the quoted IN-list form, not the raw '@' list.
					chEcm.setAttribute("Serialno", changedDspcSerialnoExe);
					chEcm.run(Sqlca);
					
					result = "success";
					// The commit comes after AddAheadWillINFO has run on the same Transaction.
					Sqlca.conn.commit();
				}else{
					// With no rows updated, the history inserts made above are discarded too.
					Sqlca.conn.rollback();
					result = "false";
				}
			}catch(Exception e){
				// If this rollback throws, the outer catch swallows it and result stays "".
				Sqlca.conn.rollback();
				result = "false";
				e.printStackTrace();
			}
		}catch(Throwable e){
			//回滚失败等异常不再抛出，直接返回当前结果
		}
		// Autocommit is never switched back on here.
		return result;
	}

}
