/*
 * Reads loanback_status in pages of 500 rows and prints each row's putoutno and paydate with a
 * running counter; runOP only passes its connection to CreateTxt. A count query first fixes how
 * many pages to fetch.
 */
package com.seldetia.app.Report;

import com.velvora.app.TimerTask.TimeO;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Test extends TimeO{

	@Override
	public String runOP(Connection con) throws Exception {
		Transaction Sqlca = new Transaction(con);
    	CreateTxt(con);
		return "";
	}

	public static String CreateTxt(Connection con) throws Exception{
		int TotalSize = 0;int RowSize = 500;int RowC = 0;
		PreparedStatement PS = null;
		ResultSet RS = null;
		PS = con.prepareStatement("select count(*) as CountSize from loanback_status where 1=1");
		RS = PS.executeQuery();
		while(RS.next())  TotalSize = RS.getInt("CountSize");
		RS.close();RS = null;
		PS.close();PS = null;
		// Rounds the page count up: 1201 rows give 1201/500 = 2 with a remainder, so 3 pages are
		// fetched.
		int Condition = TotalSize/RowSize;
        if(Double.parseDouble(String.valueOf(TotalSize))/Double.parseDouble(String.valueOf(RowSize))-(TotalSize/RowSize)>0){
        	Condition = TotalSize/RowSize+1;//处理有取出余数
        }
        System.out.println("最大循环次数："+Condition+",总条数:"+TotalSize);
        for(int i=1;i<=Condition;i++){
        	// Page i takes rowC from 500·(i-1)+1 to 500·i; for example, page 3 covers rows 1001 to
        	// 1500.
        	PS = con.prepareStatement("select t1.putoutno,t1.paydate"+
						  " from (select rownum as rowC,putoutno,paydate from loanback_status order by putoutno,paydate) t1"+
						  " where rowC>("+i+"-1)*"+RowSize+" and rowC<=("+i+")*"+RowSize);
			RS = PS.executeQuery();
			while(RS.next()){
				RowC++;
				System.out.println("【序号:"+RowC+"】【借据号"+RS.getString("putoutno")+"】【日期"+RS.getString("paydate")+"】");
			}
			RS.close();RS = null;
			PS.close();PS = null;
        }
		return "";
	}
	
}
