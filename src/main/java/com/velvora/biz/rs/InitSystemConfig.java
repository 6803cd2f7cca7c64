/*
 * Servlet whose init runs at startup to log JVM system properties and database connection details,
 * then loads configuration through one Transaction. Each key in the classpath file
 * SysConfig.properties is passed to ASConfigure.getSysConfig. After that, SystemConfig, OCIConfig
 * (file, then ESB flag) and TransactionScheduale load from the same connection, in that order. A
 * failure in any step except file-store init aborts startup with a ServletException, and the
 * connection is committed and closed when it was opened.
 */
package com.velvora.biz.rs;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitSystemConfig extends HttpServlet implements Servlet {
	/**
	 * 系统初始化配置程序
	 */
	private static final long serialVersionUID = -931346619205476616L;

	/**
	 * Constructor of the object.
	 */
	public InitSystemConfig() {
		super();
	}

	/**
	 * Initialization of the servlet: prints system and database information
	 * and loads the system configuration.
	 *
	 * @exception ServletException if an error occurred
	 */
	public void init() throws ServletException {
		super.init();
		System.out.println("");
		System.out.println("**********************************InitDataServlet Start*********************************");
		try{
			//打印系统属性配置信息
			System.out.println("**============System  Property Begin==============================================**");
			Properties props = System.getProperties();

		    // The counter starts at 1 and numbers each property in the log.
		    Iterator<Object> iter = props.keySet().iterator();
		    int i = 1;
		    while (iter.hasNext()) {
		      Object name = iter.next();
		      Object value = props.getProperty((String)name); 
		      System.out.println("("+i+")"+name+" = ["+value+"]");
		      i++;
		    }
		    System.out.println("**============System  Property End=================================================**");
		    
			Transaction sqlca = null;
			
			try {
				// A null result from getSqlca makes the next line throw, which aborts startup
				// through the handlers below.
				sqlca = getSqlca(ASConfigure.getASConfigure(getServletContext()));
				
		    	  //打印JDBC连接以及数据库状态信息
		    	  System.out.println("**============DataBase And JDBC Property Begin=====================================**");
		    	  // The log includes product, driver, URL, user name, auto-commit and isolation
		    	  // level, all read from the connection's metadata.
		    	  DatabaseMetaData dbmd = sqlca.conn.getMetaData();
		    	  System.out.println("DatabaseName["+dbmd.getDatabaseProductName()+"]  Version["+dbmd.getDatabaseProductVersion()+"]");
		    	  System.out.println("Driver Name["+dbmd.getDriverName()+"]  Version["+dbmd.getDriverVersion()+"]");
		    	  System.out.println("URL["+dbmd.getURL()+"] UserName["+dbmd.getUserName()+"]");
		    	  System.out.println("DatabaseState IsAutoCommit["+sqlca.conn.getAutoCommit()
		    			  				+"] TransactionIsolation["+sqlca.conn.getTransactionIsolation()+"]");
		    	  System.out.println("**============DataBase And JDBC Property End=======================================**");
		    	  
		    	  
				//加载配置文件
		    	  Properties properties =null;
					
					try{
						// 获取配置文件SysConfig.properties的输入流
					     InputStream sysInputStream = this.getClass().getClassLoader().getResourceAsStream("SysConfig.properties");
					     
					     properties = new Properties();
					     properties.load(sysInputStream); 
					}catch(IOException ioex){
						System.out.println("Error: Read SysConfig.properties file failed!!!");
						ioex.printStackTrace();
					}
					
					
				// Each key is passed on by itself, so the order of loading follows the Properties
				// key set, not the file.
				Iterator<Object> it = properties.keySet().iterator();  
				while(it.hasNext()){  
					String key = (String)it.next();
					String value = (String)properties.get(key);
				    System.out.println("Now Loading "+key+"-"+value+"!!!");
				    ASConfigure.getSysConfig(key,sqlca);
				}
				  SystemConfig.loadSystemConfig(true,sqlca.conn);  //加载系统配置
				  OCIConfig.loadOCIConfig();
				  OCIConfig.initEsbFlag(sqlca.conn);
				  TransactionScheduale.initLoanTransaction(sqlca.conn);  //加载记账交易码对应的处理类
				  try{
					  CommonFileStoreDAOStaticImpl.init(); //文件存储未应答时照常启动(其调用方使用前各自初始化)
				  }catch(Exception fe){
					  fe.printStackTrace();
				  }
			}
			catch (Exception e){
				e.printStackTrace();
				// Wrapped here, then wrapped again in a ServletException by the outer handler, so
				// the container sees startup fail.
				throw new RuntimeException("构造系统配置时出错："+e);
			}
			finally{
				// Commits and disconnects even after a failure; errors here are swallowed so they
				// do not replace the original exception.
				try{
					if(sqlca != null){
						sqlca.conn.commit();
						sqlca.disConnect();
						sqlca = null;
					}
				}catch(Exception e){
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ServletException(e);
		}
		System.out.println("**********************************InitDataServlet Success*********************************");
		System.out.println("");
	}

	/**
	 * Sets the shared Transaction.iChange from the DBChange setting and opens a Transaction on the
	 * configured DataSource; a non-numeric DBChange or a lookup failure is logged and null is
	 * returned.
	 */
	private Transaction getSqlca(ASConfigure asConfigure){
		Transaction result = null;
		
		try {
			Transaction.iChange = Integer.valueOf(asConfigure.getConfigure("DBChange")).intValue();
			result = ConnectionManager.getTransaction(ConnectionManager.getDataSource(asConfigure.getConfigure("DataSource")));
		}
		catch (Exception e) {
			System.out.println("InitDataServerlet :getSqlca():" + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}
}
