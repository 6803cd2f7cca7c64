/*
 * Writes six two-letter capacity slots, QA to QF, into taskwill_plan for one center. It works like
 * AddWeekPlan, but over the dates of a month or of a week as chosen by AddType. A date that
 * already has exactly six Q rows is skipped. For any other date, its Q rows are deleted and all
 * six are inserted, each storing one of the TimeQA to TimeQF inputs with its own PLANNO. The call
 * returns "OK".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class AddWeekPlanQD extends Bizlet 

{
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception
	{
		// 输入参数
		String sCenterID = DataConvert.toString((String) this.getAttribute("CenterID"));
		String sPlanDate = DataConvert.toString((String) this.getAttribute("PlanDate"));
		String sAddType = DataConvert.toString((String) this.getAttribute("AddType"));
		String sTimeQA = DataConvert.toString((String) this.getAttribute("TimeQA"));
		String sTimeQB = DataConvert.toString((String) this.getAttribute("TimeQB"));
		String sTimeQC = DataConvert.toString((String) this.getAttribute("TimeQC"));
		String sTimeQD = DataConvert.toString((String) this.getAttribute("TimeQD"));
		String sTimeQE = DataConvert.toString((String) this.getAttribute("TimeQE"));
		String sTimeQF = DataConvert.toString((String) this.getAttribute("TimeQF"));


		
		//声明变量
		String sDatesTemp[] ;
		String sSql = "";
		String sSerialNo = "";
		//类型为month时按月取日期，否则按周取日期
		if("month".equals(sAddType)){
			sDatesTemp = DateTools.getMonthsDates(sPlanDate);
		}
		else{
			sDatesTemp = DateTools.getWeekDates(sPlanDate);
		}
		
		
		// The loop runs over however many dates DateTools returned, unlike the fixed seven in
		// AddWeekPlan.
		for(int i =0;i<sDatesTemp.length;i++)
		{
			sSql = "select count(*) from taskwill_plan where plandate='"+escapeSql(sDatesTemp[i])+"' and orgid = '"+escapeSql(sCenterID)+"' and TimeNo like 'Q_' ";
			String nums = Sqlca.getString(sSql);
			// A count of "6" skips the date. A count of 5, for example, deletes those five rows
			// and writes all six again.
			if(nums.equals("6"))
			{
				continue;
			}
			else{
				//删除旧的数据
				sSql = "delete from taskwill_plan where plandate = '"+escapeSql(sDatesTemp[i])+"' and orgid = '"+escapeSql(sCenterID)+"' and TimeNo like 'Q_' ";
				Sqlca.executeSQL(sSql);
			}
			
			//插入新数据   
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i])+"','QA','"+escapeSql(sTimeQA)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i])+"','QB','"+escapeSql(sTimeQB)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i])+"','QC','"+escapeSql(sTimeQC)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i])+"','QD','"+escapeSql(sTimeQD)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i])+"','QE','"+escapeSql(sTimeQE)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
			
			sSerialNo = DBFunction.getSerialNo("taskwill_plan", "PLANNO", Sqlca);
			sSql = "insert into taskwill_plan(plandate,timeno,max,PLANNO,OrgID)" +
					"values('"+escapeSql(sDatesTemp[i])+"','QF','"+escapeSql(sTimeQF)+"','"+sSerialNo+"','"+escapeSql(sCenterID)+"')";
			Sqlca.executeSQL(sSql);
		}
		
		// Skipped and rebuilt dates alike return "OK".
		return "OK";
		
	}
	

}
