/*
 * Keeps two sets of process-wide static configuration. The first is a catalog of messages and
 * transactions parsed from an XML resource on the classpath. The second is per-node table metadata
 * read from rirs_column_config, from which insert and select SQL text is built. loadXmlConfig
 * parses the resource once unless asked to refresh, filling commonProperties first, then messages,
 * then transactions, which are built against the message map. initRIRSHm must run before the node
 * getters in the second half are used, and XmlHandleUtil turns the SQL maps it fills into prepared
 * statements.
 */
package com.velvora.impl.szpab.xmlInterface;

import com.velvora.are.util.DataConvert;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XmlConfig {
	
	/**
	 * Resolved through the class loader, so the file must sit at the classpath root.
	 */
	private static final String DEFAULT_MESSAGE_CONCFIG="xml_message.xml";
	/**
	 * ID-Transaction
	 */
	private static HashMap xmlTransaction =new HashMap();
	/**
	 * ID-Message
	 */
	private static HashMap allMessage =new HashMap();
	
	/**
	 * Filled from name/value attributes of Property elements; a later duplicate name overwrites an
	 * earlier one, and loadXmlConfig does not clear this map on refresh.
	 */
	protected static Map<String,String> commonProperties =new HashMap<String,String>();
	
	/*
	 * 系统配置文件是否已经被读取过
	 */
	private static boolean haveReadConfigFile = false;
	
	//根据交易ID，获取对应交易配置对象
	public static XmlTransaction getTransactionByCode(String transactionid) throws Exception{
		// An unknown id yields null here, and the clone call below then throws
		// NullPointerException.
		XmlTransaction xt = (XmlTransaction) xmlTransaction.get(transactionid);
		// Callers receive the result of clone(), not the cached object itself.
		return (XmlTransaction) xt.clone();
	}
	
	//根据消息ID，获取对应消息配置对象
	public static XmlMessage getMessageByID(String id) throws Exception
	{
		// Same contract as getTransactionByCode: an unknown id makes the clone call throw.
		XmlMessage xm = (XmlMessage) allMessage.get(id);
		return (XmlMessage) xm.clone();
	}
	
	//加载xml配置文件，未读取过或要求刷新时重新读取
	public static void loadXmlConfig(boolean refresh) throws Exception
	{
		// The flag is set before parsing, so if parsing throws, later calls without refresh will
		// not retry.
		if(!haveReadConfigFile||refresh)
		{
			haveReadConfigFile = true;
			// Only the transaction map is cleared; messages and properties are overwritten key by
			// key, so entries dropped from the file remain.
			xmlTransaction.clear();
			createTransactionListFromXml(DEFAULT_MESSAGE_CONCFIG);
		}
	}
	
	/**
	 * Messages are built before transactions because each transaction is built from the already
	 * filled allMessage map.
	 */
	public static void createTransactionListFromXml(String file) throws Exception
	{
		URL xmlUrl = XmlConfig.class.getClassLoader().getResource(file);
		SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(xmlUrl);
        
        //获取根节点
        Element r = doc.getRootElement();
        /**
		 * 设置通用参数
		 */
        Element env = r.getChild("ENV_Properties");
        // The root must have ENV_Properties, MessageList and TransactionList children; getChild
        // returns null otherwise and the following getChildren call throws NullPointerException.
        List<Element> env_l = env.getChildren("Property");
		for (int i=0; i<env_l.size(); i++){
			Element e = env_l.get(i);
			String name = e.getAttributeValue("name");
			String value = e.getAttributeValue("value");
			commonProperties.put(name, value);
		}
		/**
		 * 创建消息
		 */
		Element xml = r.getChild("MessageList");
		List<Element> messages = xml.getChildren("Message");
		for (int i=0; i<messages.size(); i++){
			Element e = messages.get(i);
			XmlMessage m = XmlMessage.buildMessage(e);
			// Keyed by message id; a repeated id replaces the earlier message.
			allMessage.put(m.getId(), m);
		}
		/**
		 * 创建交易
		 */
		xml = r.getChild("TransactionList");
		List<Element> transactions = xml.getChildren("Transaction");
		for (int i=0; i<transactions.size(); i++){
			Element e = transactions.get(i);
			// Transactions are keyed by their ID, and a repeated ID keeps only the last one.
			XmlTransaction t = XmlTransaction.buildTransaction(e,allMessage);
			xmlTransaction.put(t.getID(), t);
		}
	}

	/**
	 * These ten maps are keyed by NodeID and are rebuilt together by initRIRSHm.
	 */
	private static HashMap<String,String> tableHm=new HashMap<String,String>();
	private static HashMap<String,String> prefixHm=new HashMap<String,String>();
	private static HashMap<String,ArrayList<String>> colsHm=new HashMap<String,ArrayList<String>>();
	private static HashMap<String,ArrayList<String>> colnameHm=new HashMap<String,ArrayList<String>>();
	private static HashMap<String,ArrayList<String>> coltypeHm=new HashMap<String,ArrayList<String>>();
	private static HashMap<String,String> insertSqlHm=new HashMap<String,String>();
	private static HashMap<String,String> selectSqlHm=new HashMap<String,String>();
	private static HashMap<String,String> parentNodeHm=new HashMap<String,String>();
	private static HashMap<String,String> childNodeHm=new HashMap<String,String>();
	private static HashMap<String,String> nodeNameHm=new HashMap<String,String>();
	
	/**
	 * 初始化查询相关HashMap,包括<br>
	 * tableHm-四要素共性模型与表名的对应关系key=NodeID,value=TableName<br>
	 * prefixHm-四要素共性模型与表名前缀的对应关系key=NodeID,value=ColumnPrefix<br>
	 * colsHm-四要素共性模型与字段的对应关系key=NodeID,value=arrayList-Column[n]<br>
	 * colnameHm--四要素共性模型与字段中文名的对应关系 key=NodeID,value=arrayList-ColumnCNName[n]<br>
	 * coltypeHm--四要素共性模型与字段类型的对应关系 key=NodeID,value=arrayList-coltype[n]<br>
	 * insertSqlHm--四要素共性模型的insert预编译sql，每个节点一个key=NodeID,value=insertSql<br>
	 * selectSqlHm--四要素共性模型的查询sql，key=nodeID，value=selectSql
	 * @param reLoadRIRSHm 是否重新读入数据库配置信息
	 * @param conn 数据库连接
	 * @throws Exception
	 */
	public static void initRIRSHm(boolean reLoadRIRSHm,Connection conn) throws Exception
	{
		// An empty tableHm counts as not loaded, so a config table with no active rows is queried
		// again on every call.
		if(!reLoadRIRSHm&&tableHm.size()!=0){
			return;	
		}
		// Fresh maps are assigned rather than cleared, so maps handed out earlier by the getters
		// keep their old contents.
		tableHm=new HashMap<String,String>();
		prefixHm=new HashMap<String,String>();
		colsHm=new HashMap<String,ArrayList<String>>();
		colnameHm=new HashMap<String,ArrayList<String>>();
		coltypeHm=new HashMap<String,ArrayList<String>>();
		insertSqlHm=new HashMap<String,String>();
		selectSqlHm=new HashMap<String,String>();
		parentNodeHm=new HashMap<String,String>();
		childNodeHm=new HashMap<String,String>();
		nodeNameHm=new HashMap<String,String>();
		String tableName="";
		String parentNode="";
		String childNode="";
		String columnName="";
		String columns="";
		String columnValues="";
		String sql="select * from rirs_column_config where isInUse = '1'";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		String[] cols=null;
		while(rs.next()){
			String NodeID = DataConvert.toString(rs.getString("NodeID"));
			nodeNameHm.put(NodeID, DataConvert.toString(rs.getString("NodeName")));
			prefixHm.put(NodeID, DataConvert.toString(rs.getString("ColumnPrefix")));
			tableName = DataConvert.toString(rs.getString("TableName"));
			tableHm.put(NodeID, tableName);
			parentNode = DataConvert.toString(rs.getString("ParentNodeID"));
			parentNodeHm.put(NodeID, parentNode);
			// Builds a comma-joined child list per parent in row order; rows A and B both with
			// parent Application give "A,B".
			if(childNodeHm.get(parentNode)==null){
				childNodeHm.put(parentNode, NodeID);
			}else{
				childNodeHm.put(parentNode, childNodeHm.get(parentNode)+","+NodeID);
			}
			// ColumnID is a comma list; colsHm, colnameHm and coltypeHm are split the same way so
			// index i refers to the same column in all three.
			columns = DataConvert.toString(rs.getString("ColumnID"));
			ArrayList<String> al = new ArrayList<String>();
			cols = columns.split(",");
			for(int i=0;i<cols.length;i++){
				al.add(cols[i]);
			}
			colsHm.put(NodeID, al);
			columnName = DataConvert.toString(rs.getString("ColumnName"));
			al = new ArrayList<String>();
			cols = columnName.split(",");
			for(int i=0;i<cols.length;i++){
				al.add(cols[i]);
			}
			colnameHm.put(NodeID, al);
			columnValues = DataConvert.toString(rs.getString("ColumnType"));
			al = new ArrayList<String>();
			// cols now holds the ColumnType entries, so the placeholder count below comes from
			// ColumnType and must equal the number of ColumnID entries.
			cols = columnValues.split(",");
			for(int i=0;i<cols.length;i++){
				al.add(cols[i]);
			}
			coltypeHm.put(NodeID, al);
			//预编译insertsql
			String insertSql = "insert into "+tableName+"("+columns+") values (?";
			for(int i=1;i<cols.length;i++){
				insertSql=insertSql+",?";
			}
			insertSql=insertSql+")";
			insertSqlHm.put(NodeID, insertSql);
			//预编译selectsql
			String selectSql = "select "+columns+" from "+tableName+" where RelativeNo = ? order by SeqNo" ;
			selectSqlHm.put(NodeID, selectSql);
			
		}
		rs.close();
		ps.close();
	}
	/**
	 * 获取节点中文名称
	 * @param nodeID 节点ID
	 * @return 节点名称
	 */
	public static String getNodeName(String nodeID){
		return DataConvert.toString(nodeNameHm.get(nodeID));
	}
	/**
	 * 获取流水号前缀
	 * @param nodeID 节点ID
	 * @return 流水号前缀
	 */
	public static String getPrefix(String nodeID){
		return DataConvert.toString(prefixHm.get(nodeID));
	}
	/**
	 * 获取旗下表名
	 * @param nodeID 节点ID
	 * @return 表名
	 */
	public static String getTableName(String nodeID){
		return DataConvert.toString(tableHm.get(nodeID));
	}
	/**
	 *  获取父节点名称
	 * @param nodeID 节点ID
	 * @return 父节点名称
	 */
	public static String getParentNodeName(String nodeID){
		// Returns the ParentNodeID configured for the node.
		return DataConvert.toString(parentNodeHm.get(nodeID));
	}
	/**
	 *  获取子节点名称，多个字段
	 * @param nodeID 节点ID
	 * @return 子节点名称，多个字段
	 */
	public static String getChildNodeName(String nodeID){
		// Returns the comma-joined child NodeIDs collected in initRIRSHm.
		return DataConvert.toString(childNodeHm.get(nodeID));
	}
	/**
	 * 获取insertsql字段集合
	 * @return key=NodeID,value=arrayList-Column[n]
	 */
	public static HashMap<String, ArrayList<String>> getColsHm() {
		// Returns the live map, not a copy; the next reload replaces it rather than changing it.
		return colsHm;
	}
	/**
	 * 获取字段的中文名称集合
	 * @return key=NodeID,value=arrayList-ColumnCNName[n]
	 */
	public static HashMap<String, ArrayList<String>> getColnameHm() {
		return colnameHm;
	}
	/**
	 * 获取字段的数据类型集合
	 * @return key=NodeID,value=arrayList-coltype[n]
	 */
	public static HashMap<String, ArrayList<String>> getColtypeHm() {
		return coltypeHm;
	}
	/**
	 * 获取insertsql的集合
	 * @return key=NodeID,value=sql
	 */
	public static HashMap<String, String> getInsertSqlHm() {
		return insertSqlHm;
	}
	/**
	 * 获取selectsql的集合
	 * @return  key=nodeID，value=selectSql
	 */
	public static HashMap<String, String> getSelectSqlHm() {
		return selectSqlHm;
	}
	
}
