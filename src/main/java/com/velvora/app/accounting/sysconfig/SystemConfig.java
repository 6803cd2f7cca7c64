/*
 * Refreshes system configuration in one call: it reads the business date from PLOAN_SETUP, then
 * instantiates and runs every SysConfigLoader class named in a properties file. ReloadCache calls
 * loadSystemConfig on its timer. getBusinessDate queries the database again on every call, through
 * a connection obtained from ARE, and stores the result in the static businessDate;
 * setBusinessDate can also overwrite that field.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Properties;

/**
 * 系统配置信息管理类
 * 系统变量的定义
 */
public class SystemConfig {	
	private static String businessDate;

	/**
	 * 加载配置文件，所有系统参数生效统一调用该方法 
	 * @param connection
	 * @param ConfigName - 配置文件名（默认 accounting-sysconfig.properties）
	 * @throws Exception
	 */
	public static void loadSystemConfig(Connection connection,String ConfigName) throws Exception{	
		// The business date is read first; if PLOAN_SETUP has no row, the exception stops the load
		// before any loader runs.
		loadBusinessDate(connection);
		
		if(ConfigName == null || "".equals(ConfigName)){
			ConfigName = "accounting-sysconfig.properties";
		}
		InputStream in = null;
		Properties setting = null;
		try{
			in = SystemConfig.class.getClassLoader().getResourceAsStream(ConfigName);		
			if(in == null){
				throw new Exception("配置文件"+ConfigName+"存在问题，请检查！");
			}
			setting = new Properties();
			setting.load(in);
			
			// Properties is a hash table, so loaders run in no fixed order rather than file order,
			// and no loader can depend on another having run first.
			Iterator<?> iter = setting.keySet().iterator();
			String key,parameterValue;
			while(iter.hasNext()){
				key=(String)iter.next();
				parameterValue = (String)setting.get(key);
				System.out.println("Now Loading "+key+"-"+parameterValue+"!!!");
				// Each value must name a SysConfigLoader class with a public no-argument
				// constructor. A bad entry, or a loader that throws, ends the loop, and the
				// remaining loaders do not run; the finally block only closes the stream.
				SysConfigLoader loader = ((SysConfigLoader)Class.forName(parameterValue).newInstance());
				loader.load(connection);
			}			
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception e){
					e.printStackTrace();

				}
			}
		}
	}

	/**
	 * 获取系统日期
	 * @return
	 * @throws Exception
	 */
	public static String getBusinessDate()throws Exception{
		// Returns a freshly read date rather than the value left by setBusinessDate.
		return loadBusinessDate();
	}
	/**
	 * 设置系统日期
	 * @throws Exception
	 */
	public static void setBusinessDate(String BusinessDate)throws Exception{
		businessDate = BusinessDate;
	}
	@SuppressWarnings("unused")
	public static String  loadBusinessDate()throws Exception{
		String sDataSource=null;
		Transaction Sqlca=null;
		try{
			Connection connection = ARE.getDBConnection(ARE.getProperty("dbName"));
			if(connection == null){
				throw new Exception("ARE获取数据库连接失败！！");
			}
			Sqlca=new Transaction(connection);
			// The date is read on the same connection the Transaction wraps. Setting Sqlca to null
			// after disconnecting keeps the finally block from disconnecting a second time.
			businessDate = loadBusinessDate(connection);
			Sqlca.disConnect();
			Sqlca=null;
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			if(Sqlca!=null){
				Sqlca.disConnect();	
			}
		}
		return businessDate;
		
	}

/**
 * 获取系统日期
 * @param connection
 * @return
 * @throws Exception
 */
	public static String loadBusinessDate(Connection connection) throws Exception{
		PreparedStatement ps = connection.prepareStatement("select CurDeductDate from PLOAN_SETUP");
		ResultSet rs = ps.executeQuery();
		// Only the first PLOAN_SETUP row is used, and an empty table raises an exception.
		if(rs.next()){
			businessDate =rs.getString("CurDeductDate");
			rs.close();
			ps.close();
			return businessDate;
		}					
		rs.close();
		ps.close();
		throw new Exception("系统日期未定义，请联系系统管理员设置！");		
	}
	
	/**
	 * 获取数据字典项名称
	 * @param codeno - 数据字典类型
	 * @param itemno - 数据字典项编号
	 * @return - 数据字典项名称
	 */
	public static String getCodeItemName(String codeno,String itemno){
		return "";
	}	
}
