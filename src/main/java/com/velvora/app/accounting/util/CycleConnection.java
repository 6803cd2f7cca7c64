/*
 * Opens a JDBC Connection for a named data source described in an XML config file. The config is
 * read from the given path, or from the classpath resource dbconfig.xml when that path does not
 * exist. The children of the root's resources element are scanned for the entry whose name
 * attribute matches. A jdbc entry loads a driver and calls DriverManager, optionally passing each
 * value through DESEncrypt.decrypt first. A jndi entry looks up a DataSource through an
 * InitialContext, and getElement requires each child it is asked for to appear exactly once.
 */
package com.velvora.app.accounting.util;

import com.velvora.are.security.DESEncrypt;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 获取数据库连接
 */

@SuppressWarnings("unchecked")
public final class CycleConnection {

	public static Connection getConnection(String dbName) throws Exception {
		return getConnection("./etc/dbconfig.xml", dbName);
	}

	/**
	 * The name is resolved from the class loader root, so dbconfig.xml must sit at the top of the
	 * classpath; a null return is turned into an exception by the caller.
	 */
	public InputStream getInputStream() throws Exception {
		InputStream in = getClass().getClassLoader().getResourceAsStream("dbconfig.xml");
		return in;
	}

	public static Connection getConnection(String configName, String dbName) throws Exception {
		Connection conn = null;
		SAXBuilder builder = new SAXBuilder();// 创建XML文档构建器
		Document doc = null;
		File file = new File(configName);
		if (file != null && file.exists()) {
			doc = builder.build(file);// 解析XML文档
		} else {
			InputStream in = null;
			try {
				in = new CycleConnection().getInputStream();
				if (in == null) {
					throw new Exception("数据库配置文件【 dbconfig.xml】不存在，请检查！");
				}
				doc = builder.build(in);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 获取根元素
		Element root = doc.getRootElement();
		boolean encrypted = false;
		Element resources = getElement(root, "resources");
		List children = resources.getChildren();
		Element resource = null;// 相应数据源下JDBC/JNDI连接配置
		String sdbType = "";
		int count = 0;// 相应数据源下JDBC/JNDI连接配置数量
		Iterator iter = children.iterator();
		// Every child of resources must have a type of jdbc or jndi, ignoring case, so a single
		// entry of another type makes the whole call fail even when a different name was
		// requested.
		while (iter.hasNext()) {
			Element next = (Element) iter.next();
			Attribute name = next.getAttribute("name");
			Attribute type = next.getAttribute("type");
			Attribute encryptAttr = next.getAttribute("encrypt");
			sdbType = type.getValue().trim();
			if (!sdbType.equalsIgnoreCase("jdbc") && !sdbType.equalsIgnoreCase("jndi")) {
				throw new Exception("数据源 [" + name.getValue() + "]的连接类型必须为：" + "jdbc" + " 或 " + "jndi" + "其中的一种！");
			}
			// Names match ignoring case; resource ends up as the last match, while count lets
			// duplicate names be rejected below.
			if ((name != null) && name.getValue().equalsIgnoreCase(dbName) && (type != null)
					&& (!"".equals(type.getValue()) || type.getValue() != null)) {
				resource = next;
				count++;
			}
			// The encrypt flag is taken only from the entry just matched; Boolean.valueOf is true
			// only for the text true in any case, so encrypt="yes" leaves the values treated as
			// plain text.
			if ((next == resource) && (encryptAttr != null) && !"".equalsIgnoreCase(encryptAttr.getValue()))
			{
				encrypted = Boolean.valueOf(next.getAttributeValue("encrypt", "false"));
			}
		}
		// Without a match, sdbType still holds the type of the last child scanned, and that is
		// what the error message reports.
		if (resource != null) {
			sdbType = resource.getAttributeValue("type").trim();
		}
		if ((count == 0) || (resource == null)) {
			throw new Exception("数据库配置文件下的" + resources.getName() + "没有名为:" + dbName + " 连接类型为:" + sdbType + " 的数据库连接配置！");
		} else if (count > 1) {
			throw new Exception("数据库配置文件下的" + resources.getName() + "名为:" + dbName + " 连接类型为:" + sdbType + " 的数据库连接配置有多个，请改不同的名字！");

			// *****************根据连接方式读入配置*******************
		} else { // =1
			/**
			 * 兼容JDBC和JNDI配置
			 */
			// JDBC方式配置
			if ("jdbc".equalsIgnoreCase(sdbType)) {
				// 若采用JDBC方式连接
				String passwords = "";

				Element driver = getElement(resource, "driver");
				Element url = getElement(resource, "url");
				Element user = getElement(resource, "user");
				Element password = getElement(resource, "password");
				passwords = password.getTextTrim();
				if ("".equals(passwords) || passwords == null) {
					throw new Exception("取数据库密码为空！");
				}
				// 若采用JDBC方式连接
				if ((driver != null) && (url != null) && (user != null)) {
					String driverClassName = driver.getTextTrim();
					String jdbcUrl = url.getTextTrim();
					String userName = user.getTextTrim();
					String passwordValue = password.getTextTrim();
					// 有加密
					if (encrypted) {
						driverClassName = DESEncrypt.decrypt(driverClassName);
						jdbcUrl = DESEncrypt.decrypt(jdbcUrl);
						userName = DESEncrypt.decrypt(userName);
						passwordValue = DESEncrypt.decrypt(passwordValue);
					}
					// A driver class that is not on the classpath makes this throw
					// ClassNotFoundException out of getConnection.
					Class.forName(driverClassName);
					try {
						conn = DriverManager.getConnection(jdbcUrl, userName, passwordValue);
					} catch (SQLException e) {
						CYCTools.clearBufferedPWD(user.getTextTrim());
						throw new SQLException("获取数据库连接失败，如果用户名/密码验证失败，请重试！", e);
					}

				} else {
					throw new Exception(dbName + "连接类型为:" + sdbType + " 的数据库连接配置不完整，请检查！");
				}
			}
			// JNDI方式配置
			if ("jndi".equalsIgnoreCase(sdbType)) {
				// 若采用JNDI方式连接
				Element jndiName = getElement(resource, "jndiName");
				Element provider_url = getElement(resource, "provider_url");
				Element context_factory = getElement(resource, "initial_context_factory");
				if ((jndiName == null) || (provider_url == null) || (context_factory == null)) {
					throw new Exception(dbName + "连接类型为:" + sdbType + " 的数据库连接配置不完整，请检查！");
				}
				conn = getJNDIConnect(jndiName.getTextTrim(), provider_url.getTextTrim(), context_factory.getTextTrim());
			}
			if (conn == null) {
				throw new Exception(dbName + "连接类型为:" + sdbType + " 的数据库获取连接失败，请检查！");
			}
			return conn;
		}
	}

	/**
	 * Builds the environment from the factory class and provider URL, looks up jndiName as a
	 * DataSource and takes one connection from it; the context is closed in finally, but the
	 * connection is returned open and the caller must close it.
	 */
	public static Connection getJNDIConnect(String jndiName,
			String provider_url, String context_factory) throws Exception {
		Connection conn = null;
		Context context = null;
		try {
			Hashtable ht = new Hashtable();
			ht.put("java.naming.factory.initial", context_factory);
			ht.put("java.naming.provider.url", provider_url);
			context = new InitialContext(ht);
			DataSource ds = (DataSource) context.lookup(jndiName);
			conn = ds.getConnection();
		} finally {
			if (context != null)
				context.close();
		}
		return conn;
	}

	/**
	 * Compares names ignoring case, so Password and password both match "password"; zero matches
	 * or more than one match throw rather than returning a value.
	 */
	private static Element getElement(Element element, String childName)
			throws Exception {
		Element result = null;
		int count = 0;// 根据子节点名称获取到的配置数量
		List children = element.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Element next = (Element) iter.next();
			if (next.getName().equalsIgnoreCase(childName)) {
				result = next;
				count++;
			}
		}
		if (count == 0) {
			throw new Exception("数据库配置文件下的" + element.getName() + "没有名为"
					+ childName + "的子配置！");
		}
		if (count > 1) {
			throw new Exception("数据库配置文件下的" + element.getName() + "名为"
					+ childName + "的子配置有多个，请区分大小写！");
		}
		return result;
	}
}
