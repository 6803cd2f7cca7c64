/*
 * Holds three process-wide settings with defaults in static fields: an environment name, a data
 * source name and an image data source name. They are read and replaced through static getters and
 * setters, and each setter changes the value seen by every later caller.
 */
package com.velvora.app.accounting.jndi.pool;

public class OCIConfig 
{
	/**
	 * 设置OCI访问数据库时的环境
	 */
	private static String environment = "Web";
	
	/**
	 * 设置OCI访问数据库时的DataSourceName
	 */
	private static String dataSourceName = "DataSource";
	
	/**
	 * 设置OCI访问数据库时的Image数据库源
	 */
	private static String imageDataSourceName = "DataSource_Des";
	/**
	 * 设置DataSourceName
	 */
	public static void setDataSourceName(String dsName)
	{
		dataSourceName = dsName;
	}
	
	/**
	 * 设置ImageDataSourceName
	 */
	public static void setImageDataSourceName(String s)
	{
		imageDataSourceName = s;
	}
	
	/**
	 * 设置Environment
	 */
	public static void setEnvironment(String s)
	{
		environment = s;
	}
	
	/**
	 * 获取Environment
	 */
	public static String getEnvironment()
	{
		return environment;
	}
	
	/**
	 * 获取DataSourceName
	 */
	public static String getDataSourceName()
	{
		return dataSourceName;
	}
	
	/**
	 * 获取ImageDataSourceName
	 */
	public static String getImageDataSourceName()
	{
		return imageDataSourceName;
	}
}
