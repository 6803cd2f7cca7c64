/*
 * Sends one fixed JSON body in a POST to a servlet and prints the text sent and the reply. The
 * reply is read line by line, URL-decoded as UTF-8 and joined without line breaks. getConnection
 * separately opens an Oracle JDBC connection from the three static settings; main does not call
 * it.
 */
package test;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class TestJsonReqReceiver{
	static final String HUARUN_URL      = "jdbc:oracle:thin:@203.0.113.69:1521:orcl";
	static final String HUARUN_USER     = "DB_USER_PLACEHOLDER";
	static final String HUARUN_PASSWORD = "DB_PASSWORD_PLACEHOLDER";
	
	public static void main(String[] args) throws Exception{
		
		URL url = new URL("http://203.0.113.41:30069/DSPM/servlet/InterfaceJsonServlet");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Must be set before getOutputStream, or HttpURLConnection will not open an output stream
		// for the body.
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("application/json", "GBK");
		String jsonStr = "{\"transId\":\"CHECKREPORT\",\"applyNo\":\"RL20150812000023\",\"pageNo\":\"1\",\"pageSize\":\"25\",\"userId\":\"TESTUSER\"}";
		con.setRequestProperty("Content-Type",
				   "application/x-www-form-urlencoded");
		
		con.setRequestProperty("Content-Length",
				   String.valueOf(jsonStr.length()));
		
		StringBuffer sb = null;
		String line = null;
		OutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		sb = new StringBuffer();
		String res = null;
		// Opening the output stream connects, so every request header must already be set above.
		outputStream = con.getOutputStream();
		// No charset is given, so the writer uses the platform default.
		outputStreamWriter = new OutputStreamWriter(outputStream);
		System.out.println(jsonStr.toString());
		outputStreamWriter.write(jsonStr.toString());
		outputStreamWriter.flush();
		//Get Response
		inputStream = con.getInputStream();
		inputStreamReader = new InputStreamReader(inputStream);
		reader = new BufferedReader(inputStreamReader);
		
		while((line = reader.readLine()) != null) {
			// Each line is decoded on its own, turning %XX sequences and '+' into characters.
			res = URLDecoder.decode(line, "UTF-8");
			sb.append(res);
		}
		
		//Print response
		System.out.println(sb.toString());
	}
	
	/**
	 * 获取数据库连接
	 * @return
	 * @throws ClassNotFoundException
	 */
	public static Connection getConnection() throws ClassNotFoundException {
		Connection conn = null;
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection(HUARUN_URL, HUARUN_USER,
					HUARUN_PASSWORD);
		} catch (SQLException e) {
			// On an SQLException the trace is printed and null is returned, so callers must check
			// for null.
			e.printStackTrace();
		}
		System.out.println("conn:" + conn);
		return conn;

	}
}
