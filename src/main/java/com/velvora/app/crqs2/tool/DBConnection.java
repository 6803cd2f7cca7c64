/*
 * Returns JDBC connections for three data sources, reading each source name from its own
 * configuration property and asking the ARE runtime for that connection.
 */
package com.velvora.app.crqs2.tool;

import com.velvora.are.ARE;

import java.sql.Connection;

public class DBConnection{
	
	public static Connection getIConnection() throws Exception{  
		return ARE.getDBConnection(ARE.getProperty("iCR_dataSource"));
	}  
	
	public static Connection getEConnection() throws Exception{  
		return ARE.getDBConnection(ARE.getProperty("eCR_dataSource"));
	}  
	
	public static Connection getVConnection() throws Exception{  
		return ARE.getDBConnection(ARE.getProperty("vCR_dataSource"));
	}
	
}
