/*
 * A static block initializes the task factory from ./sys-config/TaskConfig.xml when no task info
 * is loaded yet, and main then runs the task named BatchTask. getConnection maps a database code
 * to one of two sets of JDBC settings and opens an Oracle connection through DriverManager.
 */
package demo;

import com.velvora.Task.TaskFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class TestMain {

    static {
    	if ( TaskFactory.getTaskInfo() == null ) {
    		try {
				TaskFactory.initTask("./sys-config/TaskConfig.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    // 数据库测试
    static final String NCMS_URL = "jdbc:oracle:thin:@203.0.113.10:1521:ORCL2",
                        NCMS_USER = "ALS6",
                        NCMS_PASSWORD = "CHANGE_ME";
    static final String HUARUN_URL = "jdbc:oracle:thin:@203.0.113.10:1521:ORCL2",
                        HUARUN_USER = "ALS6",
                        HUARUN_PASSWORD = "CHANGE_ME";
    
    /**
     * These are the only codes getConnection recognizes; it returns null for any other value
     * without trying to connect.
     */
    static final int DATABASE_HUARUN = 1, DATABASE_NCMS = 2;

	public static void main(String[] args) {
		try {
        	TaskFactory.RunTask("BatchTask");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static Connection getConnection(int database) {
        Connection connection = null;

        try {
            if (DATABASE_NCMS ==  database) {
                connection = DriverManager.getConnection(NCMS_URL, NCMS_USER, NCMS_PASSWORD);
            } else if(DATABASE_HUARUN == database) {
                connection = DriverManager.getConnection(HUARUN_URL, HUARUN_USER, HUARUN_PASSWORD);
            }

        } catch (SQLException e) {
            e.printStackTrace();
         }
        
        // This is null when the code is unknown or when DriverManager throws an SQLException,
        // which is printed but not rethrown.
        return connection;
    }
}
