package com.velvora.app.accounting.sysconfig.loader;

import java.sql.Connection;

/**
 * 系统配置数据加载器接口，所有系统配置器需要继承此接口
 *
 */
public interface SysConfigLoader {

	/**
	 * 导入数据
	 * @param conn							数据库连接
	 * @return
	 * @throws Exception 
	 */
	boolean load(Connection conn) throws Exception;
}
