/*
 * Totals each customer's indicator scores and writes the total, a letter grade and status "1" back
 * to the evaluation record. init joins PIDR_EVALUATE_RECORD rows in status 'A' with their
 * PIDR_EVALUATE_DATA rows, sums EvaluateScore per customer, and grades each sum with ratingLevel.
 * Setting the status to "1" keeps those rows out of the next run. The connection, statements and
 * result set live in static fields that init closes and resets at the end.
 */
package com.velvora.app.pbc.pidr.rating;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateRatingResultHandler extends ExecuteUnit{

	 private static  Connection con = null;
	 
	 private static PreparedStatement ps = null;
	
	 //更新时用
	 private static PreparedStatement ps2 = null;
	 
	 private static ResultSet rs = null;

	public int execute(){
		init();
		return 1;
	}

	public static void init(){
	  try {
		 con = DBManager.getConnection();
		 //进行汇总，根据数量取出每一笔的分数，并进行统计,此时也将本条数据的状态改为'已经计算'
		 String sql = "select PER.CustomerID as CustomerID,sum(PED.EvaluateScore) as SumScore from PIDR_EVALUATE_RECORD PER ,"
				 +"PIDR_EVALUATE_DATA PED where PER.CustomerID =PED.CustomerID and PER.ReportStatus = 'A' group by PER.CustomerID " ;
		 
		 String updateSql = "update PIDR_EVALUATE_RECORD PER set PER.EvaluateScore =? ,PER.EvaluateResult =? ,PER.ReportStatus =? where PER.CustomerID =? ";
		 String intSQL1 = "";
		 String intSQL2 = "";
		 String updateSQL = "";
		 
		 String sumScore ="";
		 String customerID = "";
		 // The finally block resets the statements and result set to null, so each call prepares
		 // them and runs the query afresh.
		 if (ps == null) {
			 ps = con.prepareStatement(sql);
		 }
		 
		 if (ps2 == null) {
			 ps2 = con.prepareStatement(updateSql);
		 }
		 
		 if (rs == null) {
			 rs = ps.executeQuery();
		 }
		 
		 while (rs.next()) {
			 customerID = rs.getString("customerID");
			 sumScore = rs.getString("sumScore");
			 // The summed score text may or may not contain a decimal point; the grade uses only the integer
			 // part, so "87.5" becomes 87 and grades "A".
			 String execute = ratingLevel(Integer.parseInt(sumScore.indexOf(".") < 0 ? sumScore : sumScore.substring(0,sumScore.indexOf("."))));
			 
			 // The stored sum keeps its decimals, while the grade is computed from the integer
			 // part only.
			 ps2.setString(1, sumScore);
			 ps2.setString(2, execute);
			 ps2.setString(3, "1");
			 ps2.setString(4, customerID);
			 ps2.execute();
			 
		 }
		
		 
		
	  } catch (SQLException e) {
		  // The error is logged with a fixed message only, and execute still returns 1.
		  ARE.getLog().error("最终更新计算得分出错，汇总得分失败！");
	  }finally {
		  if (ps != null) {
			  DBManager.close(ps);
			  ps = null;
		  }
		  if (ps2 != null) {
			  DBManager.close(ps2);
			  ps2 = null;
		  }
		  if (rs != null) {
			  DBManager.close(rs);
			  rs = null;
		  }
		  if (con != null) {
			  DBManager.close(con);
		  }

	  }
	}
	//生成评级得分的分制
	public static String ratingLevel(int scores){
		// Thresholds are checked from the top down, so each grade covers the band from its bound
		// to the next one up: 92 gives "AA", 75 gives "BBB", and anything under 10, negatives
		// included, gives "D".
		if(scores>=95)
			return "AAA";
		else if(scores>=90)
			return "AA";
		else if(scores>=85)
			return "A";
		else if(scores>=75)
			return "BBB";
		else if(scores>=70)
			return "BB";
		else if(scores>=60)
			return "B";
		else if(scores>=50)
			return "CCC";
		else if(scores>=40)
			return "CC";
		else if(scores>=30)
			return "C";
		else if(scores>=10)
			return "RD";
		else
			return "D";
	}

}
