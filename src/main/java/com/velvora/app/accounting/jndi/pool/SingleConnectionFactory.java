/*
 * Opens database connections described in an XML config file and caches one per config-file and
 * data-source pair. A cached connection is reused while it is open and answers a probe query.
 * getConnection(dbName) picks dbconfig.xml from the working directory, or ./etc/dbconfig.xml if
 * that file is absent, and delegates to getConnection(configName, dbName). On a cache miss that
 * method calls createConnection, which parses the file, picks the single resource element with the
 * matching name and opens it through DriverManager for jdbc or a JNDI DataSource lookup for jndi.
 * The cache and the clearing timestamp are static, and both getConnection methods synchronize on
 * the single instance.
 */
package com.velvora.app.accounting.jndi.pool;

import com.velvora.app.accounting.util.CYCTools;
import com.velvora.are.security.DESEncrypt;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>SingleConnectionFactory caches one JNDI datasource/JDBC connection per config file and data source name.</p>
 */
public final class SingleConnectionFactory implements ConnectionFactory {

	private static final String TYPE_JDBC = "jdbc";
	private static final String TYPE_JNDI = "jndi";

	/**
	 * The only instance, since the constructor is private, so every caller shares the static
	 * connection cache.
	 */
	private static SingleConnectionFactory instance = new SingleConnectionFactory();

	/**
	 * 获取SingleConnectionFactory类的对象
	 * @return SingleConnectionFactory
	 */
	public static SingleConnectionFactory getInstance() {
		return instance;
	}
	/**
	 * 构造函数
	 */
	private SingleConnectionFactory() {
	}

	/**
	 * Shared parser whose features are set once, in the static block, before any build call.
	 */
	private static final SAXBuilder builder = new SAXBuilder(); //声明全局变量-数据库连接配置

	static {
		//禁止解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	//连接对象HashMap
	private static final Map<String,Connection> usingConnections = new HashMap<String,Connection>();

	//清理缓存连接的时间间隔(毫秒)
	private static long connectionTimeOut = 30*60*1000L;

	/**
	 * Does not check that the fallback path exists; createConnection reports a missing file. An
	 * empty or null dbName is rejected before delegating.
	 */
	public synchronized Connection getConnection(String dbName)
			throws Exception {
		String fileName="dbconfig.xml";
		File file=new File(fileName);
		if(!file.exists()){
			fileName="./etc/dbconfig.xml";
		}
		if ("".equals(dbName)||dbName==null) {
			throw new Exception("数据源连接名不能为空！");
		}
		return getConnection(fileName, dbName);
	}

	//上次清理已关闭的连接时间
	private static long lastClearTime = System.currentTimeMillis();
	//获取连接的次数
	private static int iCount=0;
	/**
	 * 获取数据库连接
	 * @param configName string #数据源xml配置文件名
	 * @param dbName string #数据源名称
	 * @return Connection 返回连接
	 * @throws Exception #的数据库连接配置不完整，个数过多或者用户验证失败！
     */
	public synchronized Connection getConnection(String configName,String dbName) throws Exception {
		//连接名称包含配置文件
		String key=(configName.toLowerCase()).trim()+"@"+(dbName.toLowerCase()).trim();

		// The cache key built above is the lower-cased, trimmed config name and db name joined by
		// @, so DBCONFIG.XML and Main give dbconfig.xml@main.
		++iCount;
		long currentTime = System.currentTimeMillis();
		//判断时间轴是否错乱
		if(currentTime<lastClearTime){
			currentTime=lastClearTime;
		}
		// Once per connectionTimeOut, thirty minutes by default, the first call after the interval
		// closes and removes the cached connection for this key if it is still open, so it is
		// reopened below; other keys are left alone. With lastClearTime at t, a call at t+31
		// minutes closes it and sets lastClearTime to t+31 minutes.
		if(currentTime>=lastClearTime+connectionTimeOut){//已超时
			lastClearTime=currentTime;
			if(usingConnections!=null){
		        Iterator<String> iter = usingConnections.keySet().iterator();
				while(iter.hasNext()){
					String next = iter.next();
					if(key.equals(next)){
						try {
							if(usingConnections.get(next)!=null&&usingConnections.get(next).isClosed()==false){
								try {
									usingConnections.get(next).close();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Removes through the iterator so the key set can be changed while
								// it is being iterated.
								iter.remove();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		if(usingConnections!=null){
			Iterator<String> iter = usingConnections.keySet().iterator();
			while(iter.hasNext()){
				try {
					// Returns the cached connection only if it is open and passes
					// validateConnection; otherwise a new connection is created below and replaces
					// the entry.
					if(iter.next().equals(key)&&usingConnections.get(key)!=null&&usingConnections.get(key).isClosed()==false){
						if(validateConnection(usingConnections.get(key))){
							return usingConnections.get(key);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		Connection connection= null;
		try {
			// A first failure is printed and a second attempt follows; an exception from the
			// second attempt reaches the caller and nothing is cached.
			connection = createConnection(configName, dbName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(connection==null) connection = createConnection(configName, dbName);
		usingConnections.put(key,connection);
		return connection;
	}

	/**
	 * 关闭全部连接
	 */
	public void close(){
		Iterator<String> iter = usingConnections.keySet().iterator();
		while(iter.hasNext()){
			try {
				// A connection whose close throws SQLException keeps its key until the clear
				// below, which empties the map in any case.
				usingConnections.get(iter.next()).close();
				iter.remove();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		usingConnections.clear();
	}

	/**
	 * 获得数据库连接
	 * @param configName string #数据源xml配置文件名
	 * @param dbName string #数据源名称
	 * @return Connection 返回连接
	 * @throws Exception #的数据库连接配置不完整，个数过多或者用户验证失败！
	 */
	private static Connection createConnection(String configName, String dbName)throws Exception {
		Connection conn = null;
		File file=new File(configName);
		if(file==null||!file.exists()){
			throw new Exception("数据库配置文件【"+configName+"】不存在，请检查！");
		}
		// The file is read from the path as given, relative to the working directory unless it is
		// absolute.
		Document doc = builder.build(file);
		Element root = doc.getRootElement();
		// getElement requires exactly one resources child under the root, matched without regard
		// to case.
		Element resources = getElement(root, "resources");		//获取数据库配置标签名称
		List<?> children = resources.getChildren();

		Element resource= null;
		boolean bool = false;
		String sdbType = "";
		Iterator<?> iter=null;
		Element next=null;
		int count=0;
		Attribute name=null;
		Attribute type=null;
		Attribute Aencrypt=null;
		// Every child must have a type of jdbc or jndi in any case, even entries for other data
		// sources, or the whole file is rejected; a child with no type attribute throws
		// NullPointerException.
		for(iter = children.iterator(); iter.hasNext();) {
			next = (Element)iter.next();
			name = next.getAttribute("name");
			type = next.getAttribute("type");
			Aencrypt = next.getAttribute("encrypt");

			sdbType = (type.getValue()).trim();
			if (sdbType.equalsIgnoreCase(TYPE_JDBC)	||
					sdbType.equalsIgnoreCase(TYPE_JNDI)) {
			}else throw new Exception("数据源 ["+ name.getValue()+ "]的连接类型必须为：" + TYPE_JDBC + " 或 " +TYPE_JNDI + "其中的一种！");

			// Names match without regard to case, and count catches duplicate names, which are
			// rejected below.
			if( name!=null && name.getValue().equalsIgnoreCase(dbName)&&type!=null&&(!"".equals(type.getValue())||type.getValue()!=null)){
				resource=next;
				count++;
			}
			// encrypt is read only in the iteration that matched, so bool follows the chosen
			// resource; Boolean.valueOf makes anything other than true, in any case, false.
			if(Aencrypt!=null&&resource==next){
				bool = Boolean.valueOf(next.getAttributeValue("encrypt", "false"));
			}
		}

		if (count==0||resource==null) {
			throw new Exception("数据库配置文件下的"+resources.getName()+"没有名为:"+dbName + " 连接类型为:" + sdbType+ " 的数据库连接配置！");
		}

		if(count>1){
			throw new Exception("数据库配置文件下的"+resources.getName()+"名为:"+dbName + " 连接类型为:" + sdbType+ " 的数据库连接配置有多个，请改不同的名字！");
		}

		// The comparisons below are case-sensitive, so only lower-case jdbc or jndi opens a
		// connection; other casings reach the exception at the end.
		sdbType = (resource.getAttributeValue("type")).trim();
		if (TYPE_JDBC.equals(sdbType)) {
			String passwords="";
			// Each of these children must appear exactly once, or getElement throws.
			Element driver = getElement(resource, "driver");
			Element url = getElement(resource, "url");
			Element user = getElement(resource, "user");
			Element password = getElement(resource, "password");
			passwords=password.getTextTrim();                      //去掉前后空格
			if("".equals(passwords)||passwords==null){
				throw new Exception("取数据库密码为空！");
			}
			if (driver == null || url == null || user == null ){
				throw new Exception(dbName+"连接类型为:" + sdbType+ " 的数据库连接配置不完整，请检查！");
			}
			String Ddriver = driver.getTextTrim(); //去掉前后两边空格
			String Durl = url.getTextTrim();
			String Duser = user.getTextTrim(); //去掉前后两边空格
			String Dpassword = password.getTextTrim();
			// When the resource's encrypt attribute is true, all four values are passed through
			// DESEncrypt.decrypt before use.
			if (bool) {
				Ddriver = DESEncrypt.decrypt(Ddriver);
				Durl = DESEncrypt.decrypt(Durl);
				Duser = DESEncrypt.decrypt(Duser);
				Dpassword = DESEncrypt.decrypt(Dpassword);
			}
			// Loads the driver class by name so DriverManager can find it.
			Class.forName(Ddriver);
			try {
				conn = DriverManager.getConnection(Durl, Duser, Dpassword);
			} catch (SQLException e) {
				// Passes the user name as written in the file, before any decryption, and wraps
				// the cause in a new SQLException.
				CYCTools.clearBufferedPWD(user.getTextTrim());
				throw new SQLException("获取数据库连接失败，如果用户名/密码验证失败，请重试！",e);
			}
		}
		if (TYPE_JNDI.equals(sdbType)) {
			Element jndiName = getElement(resource, "jndiName");
			Element provider_url = getElement(resource, "provider_url");
			Element context_factory = getElement(resource, "initial_context_factory");
			if (jndiName == null || provider_url == null || context_factory == null){
				throw new Exception(dbName+ "连接类型为:" + sdbType+ " 的数据库连接配置不完整，请检查！");
			}
			conn = getJNDIConnect(jndiName.getTextTrim(),provider_url.getTextTrim(), context_factory.getTextTrim());
		}
		if (conn == null) {
			throw new Exception(dbName +	"连接类型为:" + sdbType +			" 的数据库获取连接失败，请检查！");
		}
		return conn;
	}

	/**
	 * 获得数据库连接
	 * @param jndiName string #绑定后的名称
	 * @param provider_url string #网络地址
	 * @param context_factory string #Context工厂
	 * @return Connection
     */
	public static Connection getJNDIConnect(String jndiName,
			String provider_url, String context_factory) throws Exception {
		Connection conn = null;
		Context context = null;
		try {
			// Builds an InitialContext from the given factory class and provider URL, looks up the
			// DataSource by name and takes a connection from it. The context is closed in finally,
			// while the connection stays open for the caller.
			Hashtable<String,String> ht = new Hashtable<String,String>();
			ht.put(Context.INITIAL_CONTEXT_FACTORY, context_factory);
			ht.put(Context.PROVIDER_URL, provider_url);
			context = new InitialContext(ht);
			DataSource ds = (DataSource) context.lookup(jndiName);
			conn = ds.getConnection();
		} finally {
			if (context != null) {
				context.close();
			}
		}
		return conn;
	}

	/**
	 * 获取唯一的子元素(名称不区分大小写)
	 * @param element 父标签
	 * @param childName 子名
	 * @return 元素
     */
	private static Element getElement(Element element, String childName)throws Exception {
		Element result = null;
		int count = 0;
		// Only direct children are scanned, and names compare without regard to case, so Password
		// and password count as duplicates.
		List<?> children = element.getChildren();
		Iterator<?> iter=null;
		for( iter= children.iterator(); iter.hasNext();) {
			Element next = (Element) iter.next();
			if (next.getName().equalsIgnoreCase(childName)) {
				result = next;
				count++;
			}
		}
		if (count == 0)
			throw new Exception("数据库配置文件下的"+element.getName()+"没有名为"+childName+"的子配置！");
		if (count > 1)
			throw new Exception("数据库配置文件下的"+element.getName()+"名为"+childName+"的子配置有多个，请区分大小写！");
		return result;
	}

	/**
	 * 校验连接是否生效
	 * @param connection (connection #检查的连接)
	 * @return 反馈状态
     */
	private boolean validateConnection(Connection connection) {
        // A probe query that needs a DUAL table; any SQLException, including from a closed
        // connection, returns false, so getConnection opens a new connection.
        String sql = "SELECT 1 FROM DUAL";
        try {
			connection.createStatement().executeQuery(sql);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return false;
}

}
