/*
 * Counts an object's anti-fraud tasks. Finished tasks are grouped by status 0 (hit), 1 (no hit)
 * and 2 (error). Unfinished tasks with status 0 or 1 are counted as running. The result is
 * "hit@noHit@error@running".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * 统计对象的反欺诈任务各执行状态的条数
 * 返回格式：状态0条数@状态1条数@状态2条数@执行中条数
 *
 */
public class GetAntiFraudStatus extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjNo = (String) this.getAttribute("ObjectNo");//对象流水号
		String sObjType = (String) this.getAttribute("ObjectType");//对象类型名
		if(sObjNo==null) sObjNo = "";
		if(sObjType==null) sObjType = "";
		ASResultSet rs = null;
		int fraud_hit = 0;
		int not_fraud_hit = 0;
		int not_antiFraud = 0;
		int antiFraud_running = 0;
		HashMap map = new HashMap();
		String getSql =  "select COUNT(status) as statussum,at.status as status from antifraud_task at "+
							"where at.objectno = '"+escapeSql(sObjNo)+"' and at.ObjectType = '"+escapeSql(sObjType)+"'"+
							" and at.TASKENDTIME  IS NOT NULL  group by at.status ";
		rs = Sqlca.getASResultSet(getSql);
		while(rs.next()){
			// Null or empty statuses are skipped; the map holds each status and its count as text,
			// and only the keys "0", "1" and "2" are read later.
			if(rs.getString("status")!=null&&!("".equals(rs.getString("status")))){
				map.put(rs.getString("status"),rs.getString("statussum"));
			}
		}
		rs.getStatement().close();
		// Missing statuses stay 0; finished rows 0→3 and 2→1 plus two running tasks give
		// "3@0@1@2".
		if(map.get("0")!=null){//0--命中
			fraud_hit = Integer.parseInt((String)map.get("0"));
		}
		if(map.get("1")!=null){//1--未命中;
			not_fraud_hit = Integer.parseInt((String)map.get("1"));
		}
		if(map.get("2")!=null){//2--异常;
			not_antiFraud = Integer.parseInt((String)map.get("2"));
		}
		// Running means TASKENDTIME is still null, so these tasks are never part of the grouped
		// counts above.
		String getRunningSql =  "select COUNT(status) as statussum from antifraud_task at "+
								"where at.objectno = '"+escapeSql(sObjNo)+"' and at.ObjectType = '"+escapeSql(sObjType)+"'"+
								" and at.status in ('1','0') and at.TASKENDTIME  IS NULL ";
		rs = Sqlca.getASResultSet(getRunningSql);
		if(rs.next()){
			if(rs.getString("statussum")!=null){
				antiFraud_running = Integer.parseInt(rs.getString("statussum"));
			}
		}
		rs.getStatement().close();
		return fraud_hit+"@"+not_fraud_hit+"@"+not_antiFraud+"@"+antiFraud_running;
	}
}
