/*
 * Copies the rows of every table owned by the source user, except a fixed exclusion list, into the
 * same-named tables of a target database, using batched inserts. Both connections are static
 * fields opened in main before ExpAndImp is called for each table. Every column value is read and
 * bound as a string.
 */
package test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 跨数据库将表数据，进行迁移到别的数据库表中
 */
public class DBImport {
		private static Connection Exp_Conn = null;
		private static Connection Imp_Conn = null;
		public static void main(String[] args) throws Exception {
			
			Exp_Conn = getConnectionExp(); // 获取源数据库连接
			Imp_Conn = getConnectionImp(); // 获取目标数据库连接
			
			// USER_TABLES lists the tables owned by the connected user. A repeated name in the NOT
			// IN list has no effect.
			String sql = "select * from USER_TABLES  where  table_name not  in ('DT_CATALOG','NEWUSERINFOREPORT','CREDIT_QUERY_RECORD','CUSTOMERPAY_MESSAGE','UPLOAD_LOANDATA','KPOS_DEDUCT','LAS_FIN_SUBJECTNO','PY_BANK_CREDITCARD_BASEINFO','CREDITCONSULT_RECORD','CREDITCONSULT_RECORD','ICRGUARANTEE')";
			PreparedStatement Exp_Stmt = Exp_Conn.prepareStatement(sql);
			ResultSet rs = Exp_Stmt.executeQuery();
			while(rs.next()){
				ExpAndImp(rs.getString("table_name"));
			}
			rs.next();
			System.out.println("导入完毕");
		}
		
		/**
		 * The insert has no column list, so the target table must have the same number and order
		 * of columns as the source. A SQLException on one table is printed, and main moves on to
		 * the next table.
		 */
		public static void ExpAndImp(String sTableName) {
			try{
				PreparedStatement Exp_Stmt = Exp_Conn.prepareStatement("select * from "+sTableName);  
				ResultSet rs = Exp_Stmt.executeQuery();
				String sql = "insert into "+sTableName+" values";
				String sql2 = "";
				int colCount = rs.getMetaData().getColumnCount();
				// One placeholder per column, comma-separated: three columns give insert into T
				// values(?,?,?).
				for(int i=1;i<=colCount;i++){
					sql2 += "?";
					if(i<Exp_Stmt.getMetaData().getColumnCount()) sql2 += ",";
					System.out.println("cols:" + rs.getMetaData().getColumnName(i));
				}
				sql = sql+"("+sql2+")";
				System.out.println(sql);
				PreparedStatement Imp_Stmt = Imp_Conn.prepareStatement(sql);
				// count: rows in the current batch, count1: total rows
				int count = 0; int count1 = 0;
				while(rs.next()) {
					for(int i=1;i<=colCount;i++){
						Imp_Stmt.setString(i, rs.getString(i));
					}
					Imp_Stmt.addBatch();
					count++;
					count1++;
					// A batch is run every 10000 rows and the counter is reset. For example, 25000
					// rows run batches at 10000 and 20000, and the last 5000 go in the final
					// executeBatch after the loop.
					if(count % 10000==0){
						Imp_Stmt.executeBatch();												
						count = 0;
						System.out.println(sTableName + "已执行提交："+count1);	
					}
				}
				Imp_Stmt.executeBatch();	
				System.out.println(sTableName + "已执行提交完成："+count1);
				rs.close();
				Exp_Stmt.close();
				Imp_Stmt.close();
			}catch(SQLException e){
				System.out.println("----------出异常了"+e.getMessage());
			}		
		}
		
		// 获取oracle连接-导出数据
	    public static Connection getConnectionExp() throws ClassNotFoundException{  
	        String url = "jdbc:oracle:thin:@203.0.113.30:1529:t3dspm";
	        String user = "dspmopr";  
	        String password = "YOUR_EXPORT_DB_PASSWORD";  
	        Connection conn = null;
	        try {

	            // On a SQLException the stack trace is printed and null is returned, and main
	            // stores that null without checking.
	            Class.forName("oracle.jdbc.OracleDriver");
	            conn = DriverManager.getConnection(url, user, password);
	        } catch (SQLException ex) {  
	            ex.printStackTrace();
	        } 
	        System.out.println("exp-conn:" + conn);
	        return conn;
	    }
	    
	    // 获取oracle连接-导入数据
	    public static Connection getConnectionImp() throws ClassNotFoundException{  
	        String url = "jdbc:oracle:thin:@203.0.113.40:1529:t1dspm";
	        String user = "DSPMOPR";  
	        String password = "YOUR_IMPORT_DB_PASSWORD";  
	        Connection conn = null;
	        try {

	            // Same pattern for the target database: a failed connection comes back as null
	            // after its stack trace is printed.
	            Class.forName("oracle.jdbc.OracleDriver");
	            conn = DriverManager.getConnection(url, user, password);
	        } catch (SQLException ex) {  
	            ex.printStackTrace();
	        } 
	        System.out.println("imp-conn:" + conn);
	        return conn;
	    }
}
