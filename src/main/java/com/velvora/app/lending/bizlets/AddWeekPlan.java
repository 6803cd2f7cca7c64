/*
 * Writes per-slot capacities for one center across the dates DateTools.getSevenWeekDates gives for
 * the plan date. Each date holds nine taskwill_plan rows, time numbers A to I, and each row stores
 * one of the TimeA to TimeI inputs in the max column under its own PLANNO. A date that already has
 * exactly nine single-letter rows is left as it is. For any other date, its single-letter rows are
 * deleted and all nine are written afresh. The call returns "OK".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 新增一周的计划
 *
 */
public class AddWeekPlan extends Bizlet {
	
	/**
	 * Doubles single quotes so dates, IDs and capacities can sit inside quoted SQL literals.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		// 输入参数
		String sCenterID = (String) this.getAttribute("CenterID");
		String sPlanDate = (String) this.getAttribute("PlanDate");
		String sTimeA = (String) this.getAttribute("TimeA");
		String sTimeB = (String) this.getAttribute("TimeB");
		String sTimeC = (String) this.getAttribute("TimeC");
		String sTimeD = (String) this.getAttribute("TimeD");
		String sTimeE = (String) this.getAttribute("TimeE");
		String sTimeF = (String) this.getAttribute("TimeF");
		String sTimeG = (String) this.getAttribute("TimeG");
		String sTimeH = (String) this.getAttribute("TimeH");
		String sTimeI = (String) this.getAttribute("TimeI");
		
		//判断传来的参数是否有空值
		if(sCenterID == null) sCenterID = "";
		if(sPlanDate == null) sPlanDate = "";
		if(sTimeA == null) sTimeA = "";
		if(sTimeB == null) sTimeB = "";
		if(sTimeC == null) sTimeC = "";
		if(sTimeD == null) sTimeD = "";
		if(sTimeE == null) sTimeE = "";
		if(sTimeF == null) sTimeF = "";
		if(sTimeG == null) sTimeG = "";
		if(sTimeH == null) sTimeH = "";
		if(sTimeI == null) sTimeI = "";
		
		//声明变量
		String sDatesTemp[][] ;
		String sSql = "";
		String sSerialNo = "";
		
		// Only column 0 of each row is used as the date. The loop reads exactly seven rows, so
		// fewer rows would throw.
		sDatesTemp = DateTools.getSevenWeekDates(sPlanDate,Sqlca);
		
		for(int i =0;i<7;i++)
		{
			// LIKE '_' matches one-character time numbers only, so the two-letter Q slots written
			// by AddWeekPlanQD are neither counted nor deleted here.
			sSql = "select count(*) from taskwill_plan where plandate='"+escapeSql(sDatesTemp[i][0])+"' and orgid = '"+escapeSql(sCenterID)+"' and TimeNo like '_' ";
			String nums = Sqlca.getString(sSql);
			// The count arrives as text and is compared with "9". A date with 9 slots keeps its
			// old capacities even when the new inputs differ, while a date with 8 or 10 is
			// rebuilt.
			if(nums.equals("9"))
			{
				continue;
			}
			else{
				//删除旧的数据
				sSql = "delete from taskwill_plan where plandate = '"+escapeSql(sDatesTemp[i][0])+"' and orgid = '"+escapeSql(sCenterID)+"' and TimeNo like '_' ";
				Sqlca.executeSQL(sSql);
			}
			
			//插入新数据
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','A','"+escapeSql(sTimeA)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','B','"+escapeSql(sTimeB)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','C','"+escapeSql(sTimeC)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','D','"+escapeSql(sTimeD)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','E','"+escapeSql(sTimeE)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','F','"+escapeSql(sTimeF)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','G','"+escapeSql(sTimeG)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','H','"+escapeSql(sTimeH)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i][0])+"','I','"+escapeSql(sTimeI)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
		}
		
		// Skipped and rebuilt dates alike end in "OK"; no count of changes is returned.
		return "OK";
		
	}
}
