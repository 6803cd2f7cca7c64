/*
 * Reactivates monthly timer tasks by switching timertaskdriver rows with interval type 'M' from
 * status '2' back to '1'; SQL errors are only printed, and an empty string is returned.
 */
package com.velvora.app.TimerTask;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class ActiveTask extends TimeO {

	@Override
	public String runOP(Connection conn) throws Exception {
		try {
			try {
				PreparedStatement stmt = conn.prepareStatement(" update timertaskdriver t set t.status = '1' where t.time_intervaltype = 'M' and t.status = '2' ");//重新激活按月执行的任务
				stmt.execute();
				stmt.close();
				System.out.println("激活任务成功");
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Throwable e){
			
		}
		return "";
	}

}
