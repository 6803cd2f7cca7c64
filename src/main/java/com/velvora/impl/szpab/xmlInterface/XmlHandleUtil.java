/*
 * Writes XML attribute data into the node tables configured by XmlConfig.initRIRSHm and reads it
 * back as a display query. The one-argument constructor prepares one insert statement per node.
 * insertRecord queues an Application row and returns its serial number, and addBatch walks the
 * XML, queuing a row per configured element linked to its parent's serial number. executeBatch and
 * close then flush and release the statements. The two-argument constructor prepares select
 * statements, and getDualSql follows the configured node tree from Application downward, building
 * a UNION ALL of dual rows with dotted ids.
 */
package com.velvora.impl.szpab.xmlInterface;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XmlHandleUtil {
	
	private Connection conn = null;
	private HashMap<String,PreparedStatement> insertPsHm = new HashMap<String,PreparedStatement>();
	private HashMap<String,PreparedStatement> selectPsHm = new HashMap<String,PreparedStatement>();
	private HashMap<String,ArrayList<String>> colsHm = new HashMap<String,ArrayList<String>>();
	private HashMap<String,ArrayList<String>> colnameHm = new HashMap<String,ArrayList<String>>();
	private HashMap<String,ArrayList<String>> coltypeHm = new HashMap<String,ArrayList<String>>();
	/**
	 * In the insert path this fills each row's third column; in the read path it is the RelativeNo
	 * matched by the top-level nodes.
	 */
	private String sRecordNo="";
	private String sBusinessDate="";
	/**
	 * Pads the sequence value to 12 digits, e.g. 42 becomes 000000000042.
	 */
	private DecimalFormat decimalformat = new DecimalFormat("000000000000");
	private String SequenceName="RIRS_SEQUENCE";
	
	/**
	 * 
	 * @param conn 数据库连接
	 * @throws Exception
	 */
	XmlHandleUtil(Connection conn) throws Exception
	{
		// Only insert statements are prepared; selectPsHm, colnameHm and coltypeHm stay empty, so
		// this instance serves the write path only.
		this.conn=conn;
		insertPsHm= getInsertPs(conn);
		colsHm=XmlConfig.getColsHm();
		// Slashes are stripped, so a business date in YYYY/MM/DD form becomes YYYYMMDD inside
		// serial numbers.
		sBusinessDate=SystemConfig.getBusinessDate(this.conn).replace("/", "");
	}
	/**
	 * 
	 * @param conn 数据库连接
	 * @throws Exception
	 */
	XmlHandleUtil(Connection conn,String sRecordNo) throws Exception
	{
		// No insert statements and no business date are set here, so only the read path works with
		// this instance.
		this.conn=conn;
		this.sRecordNo=sRecordNo;
		selectPsHm = getSelectPs(conn);
		colsHm=XmlConfig.getColsHm();
		colnameHm=XmlConfig.getColnameHm();
		coltypeHm=XmlConfig.getColtypeHm();
	}
	/**
	 * 生成insert的preparedstatement，每个节点一个，key=NodeID，value=insertPreparedstatement
	 * @param conn 数据库连接
	 * @return HashMap<String,PreparedStatement>
	 * @throws Exception
	 */
	public static HashMap<String,PreparedStatement> getInsertPs(Connection conn) throws Exception{
		// Statements are opened on the given connection and stay open until close() is called on
		// the owning instance.
		HashMap<String,PreparedStatement> ps = new HashMap<String,PreparedStatement>();
		HashMap<String,String> insertSqlHm = XmlConfig.getInsertSqlHm();
		Set<String> sset = insertSqlHm.keySet();
		for(String key : sset){
			ps.put(key, conn.prepareStatement(insertSqlHm.get(key)));
		}
		return ps;
	}
	
	/**
	 * 生成根据关联表主键获取记录的select的preparedstatement，每个节点一个，key=NodeID，value=selectPreparedstatement
	 * @param conn 数据库连接
	 * @return HashMap<String,PreparedStatement>
	 * @throws Exception
	 */
	public static HashMap<String,PreparedStatement> getSelectPs(Connection conn) throws Exception{
		HashMap<String,PreparedStatement> ps = new HashMap<String,PreparedStatement>();
		HashMap<String,String> selectSqlHm = XmlConfig.getSelectSqlHm();
		Set<String> sset = selectSqlHm.keySet();
		for(String key : sset){
			ps.put(key, conn.prepareStatement(selectSqlHm.get(key)));
		}
		return ps;
	}

	/**
	 * addBatch insert sql 调用要注意：1.在setting的时候，先insertRecord插入，再getSerialNo(父节点的ID)
	 * @param XMLs 需要执行的xml字符
	 * @param sRecordNo 记录流水号
	 * @throws Exception
	 */
	public void addBatch(String XMLs,String sRecordNo) throws Exception{
		// Replaces the record number used for the rows this call queues.
		this.sRecordNo=sRecordNo;
		InputSource is = new InputSource(new StringReader(XMLs));//将字符串转换为字符流InputSource,解析方法中parse不接受String
		Document doc = XMLUtils.newDocument(is);
		// The document element itself gets no row; its children receive sRecordNo as their parent
		// serial number.
		NodeList nodes = doc.getDocumentElement().getChildNodes(); // 入口在Application节点
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i); //childnodes下可能存在#text节点
			// Whitespace between elements appears as Text nodes and is skipped.
			if(!(node instanceof Text)){  //排除childnode是#text格式的节点
				this.addBatch(node,sRecordNo);
			}
		}
	}
	/**
	 * 递归实现，为父节点下连接的所有子节点生成insert语句，并添加到PreparedStatement组-HashMap<String,PreparedStatement>中<br>
	 * insertPsHm的key=nodeName或NodeID即可按key(节点名称)返回PreparedStatement<br>
	 * 注意：1.传入的node节点名称，必须与根配置表中的节点名称一致；<br>
	 * 2.未配置表名的节点不做insert，也不再处理其子节点<br>
	 * 3.insert字段的取值按配置表中字段的顺序设置<br>
	 * 4.insert完节点记录后，将该节点的serialNo作为子节点的parentSerialNo，递归调用本方法实现子节点insert<br>
	 * @param node 必须为节点，不是list等其他类型
	 * @param parentSerialNo 父节点流水号
	 * @throws Exception 子节点的配置父节点与实际父节点不一致时抛出
	 */
	private void addBatch(Node node,String parentSerialNo) throws Exception{
		NamedNodeMap fields = node.getAttributes();
		String serialNo="";
		String NodeName = node.getNodeName();
		// A node whose name maps to no table is skipped together with its whole subtree; node
		// names serve as NodeIDs.
		if("".equals(XmlConfig.getTableName(NodeName))) return; //节点未配置表名，则不读入数据库直接退出方法
		if(fields != null){// 存在属性
			HashMap<String, String> map = new HashMap<String, String>();
			for(int j=0; j<fields.getLength();j++){
				Node field = fields.item(j);
				map.put(field.getNodeName(), field.getNodeValue());// 属性名-值
			}
			PreparedStatement ps =insertPsHm.get(NodeName);
			ArrayList<String> cols=colsHm.get(NodeName);
			serialNo=this.getSerialNo(XmlConfig.getPrefix(NodeName));
			// The first three configured columns are fixed as own serial, parent serial and record
			// number, so ColumnID must begin with those three.
			ps.setString(1, serialNo);
			ps.setString(2, parentSerialNo);
			ps.setString(3, sRecordNo);
			// Parameter i takes the attribute named by cols.get(i-1); with cols
			// SeqNo,RelativeNo,RecordNo,Age,Gender, parameter 4 is Age and 5 is Gender.
			for(int i=4;i<=cols.size();i++){
				ps.setString(i, DataConvert.toString(map.get(cols.get(i-1))));
			}
			// Rows are only queued here; nothing reaches the database until executeBatch.
			ps.addBatch();
		}
		NodeList childList=node.getChildNodes(); //childnodes下可能存在#text节点
		for (int i = 0; i < childList.getLength(); i++)
		{
			Node childNode=childList.item(i); 
			if(!(childNode instanceof Text)){  //排除childnode是#text格式的节点
				// A child whose configured parent differs aborts the whole call, but rows already
				// queued stay in their batches.
				if(NodeName.equals(XmlConfig.getParentNodeName(childNode.getNodeName()))){//父节点名称与子节点的父节点配置一致 
					this.addBatch(childNode,serialNo); //递归addbatch
				}else{
					throw new Exception("父节点【"+NodeName+"】下的节点【"+childNode.getNodeName()+"】的配置父节点为【"+XmlConfig.getParentNodeName(childNode.getNodeName())+"】");
				}
			}
		}
		return;
	}
	
	/**
	 * 执行所有参加addbatch的preparedstatement
	 * @throws Exception
	 */
	public void executeBatch() throws Exception{
		// Batches run in HashMap key order, not in tree order.
		Set<String> sst=insertPsHm.keySet();
		for(String key : sst)
		{
			PreparedStatement ps =insertPsHm.get(key);
			ps.executeBatch();
		}
	}
	/**
	 * 批量insert数据结束时必须执行
	 * @throws Exception
	 */
	public void close() throws Exception{	
		// Closes every statement in both maps; the connection is left open for the caller.
		for(String NodeName : insertPsHm.keySet())
		{
			PreparedStatement ps =insertPsHm.get(NodeName);
			ps.close();
		}
		for(String NodeName : selectPsHm.keySet())
		{
			PreparedStatement ps =selectPsHm.get(NodeName);
			ps.close();
		}
	}
	
	/**
	 * 获取流水号 prefix+sBusinessDate+12位流水号
	 * @throws Exception
	 */
	public String getSerialNo(String prefix) throws Exception{
		// Prefix, business date and padded sequence are joined, e.g. prefix P with sequence 42
		// gives P, then YYYYMMDD, then 000000000042; sequences over 12 digits print in full.
		return prefix+sBusinessDate+decimalformat.format(Double.valueOf(StringTools.getSequence(this.conn, SequenceName)));
	}
	
	/**
	 * 插入一条application级别记录
	 * @param PrimaryType 主键类型
	 * @param PrimaryNo 主键值
	 * @return serialNO
	 * @throws Exception
	 */
	public String insertRecord(String PrimaryType,String PrimaryNo) throws Exception{
		String NodeName = "Application";  //默认申请
		// The Application statement's first six parameters are taken as serial, primary type,
		// primary number, entry date, entry time and status.
		PreparedStatement ps = insertPsHm.get(NodeName);
		ArrayList<String> cols=colsHm.get(NodeName);
		String serialNO=this.getSerialNo(XmlConfig.getPrefix(NodeName));
		ps.setString(1, serialNO);
		ps.setString(2, PrimaryType);//业务类型
		ps.setString(3, PrimaryNo);//业务申请号
		ps.setString(4,StringFunction.getToday("/")); //录入日期
		ps.setString(5,StringFunction.getNow()); //录入时间
		ps.setString(6, "0"); //未执行查询
		ps.addBatch();
		// The returned serial is meant to be passed as sRecordNo to addBatch so the XML rows link
		// to this record.
		return serialNO;
	}
	
	/**
	 * 根据流水号sRecordNo，返回该流水号下的查询结果的展示sql，该sql需要根据前端的像素展示要求进行适当的格式化
	 * @return showResultSql
	 * @throws Exception
	 */
	private String showStr="";
	/**
	 * showStr and pIDHm persist on the instance, so a second getDualSql call appends to the
	 * earlier output and keeps counting ids.
	 */
	private int indentation=0;
	private HashMap<String,Integer> pIDHm = new HashMap<String,Integer>();
	public String getDualSql() throws Exception{
		// Top-level nodes get ids under "r": the first is "r.1", the next "r.2".
		String childNames=XmlConfig.getChildNodeName("Application");
		String childNodeName[]=childNames.split(",");
		for(int i=0;i<childNodeName.length;i++){
			int cID=this.getcID("r");
			this.getcDualSql("r."+cID,childNodeName[i],sRecordNo);
		}
		return showStr;
	}
	/**
	 * Selects childName rows whose RelativeNo equals paID. The first row emits a header row whose
	 * parent id is nodeID minus its last segment. Each row emits a content row, then recurses into
	 * each configured child with that row's SeqNo. Content rows and child nodes share one counter
	 * per nodeID, e.g. "r.1.1.c", child "r.1.2", then "r.1.3.c".
	 */
	private String getcDualSql(String nodeID,String childName,String paID) throws Exception{
		//获取该节点下的所有查询结果，姓名：张三 性别：男 ...
		PreparedStatement ps = selectPsHm.get(childName); //按关联表主键
		ps.setString(1, paID);
		ResultSet rs = ps.executeQuery();
		String strr="";
		ArrayList<String> cols=colsHm.get(childName);
		ArrayList<String> colnames=colnameHm.get(childName);
		ArrayList<String> coltypes=coltypeHm.get(childName);
		boolean isNodeAdd=false;
		String strc="";
		while(rs.next()){
			if(!isNodeAdd){ //节点首次出现，且有子记录，则添加节点
				int index=nodeID.lastIndexOf(".");
				String pNodeID0=nodeID.substring(0,index);
				this.setShowStr(nodeID,pNodeID0,XmlConfig.getNodeName(childName));
				isNodeAdd=true;
			}
			strc="";
			// Index 3 onward skips the serial, parent serial and record number columns.
			for(int i=3;i<cols.size();i++){
				String valuei="";
				//按照字段类型取值
				if(coltypes.get(i).toUpperCase().startsWith("D") || coltypes.get(i).toUpperCase().startsWith("N")){
					valuei=String.valueOf(rs.getDouble(cols.get(i)));
				}else if(coltypes.get(i).toUpperCase().startsWith("I")){ //整型
					valuei=String.valueOf(rs.getInt(cols.get(i)));
				}else{
					valuei=DataConvert.toString(rs.getString(cols.get(i)));
				}
				// Each field appends a segment such as " 【 <column name> ：34.0 】".
				strc=strc+" 【 "+colnames.get(i)+" ："+valuei+" 】";
			}
			if(!"".equals(strc)){ //有字段值
				this.setShowStr(nodeID+"."+this.getcID(nodeID)+".c",nodeID,strc);
			}
			String childNodes=XmlConfig.getChildNodeName(childName);
			if(!"".equals(childNodes)){ //存在子节点
				// SeqNo is read by name, so configured tables need a SeqNo column holding the
				// row's serial.
				String serialNo=DataConvert.toString(rs.getString("SeqNo"));
				String childNodesName[]=childNodes.split(",");
				for(int i=0;i<childNodesName.length;i++){
					int cID=this.getcID(nodeID);
					this.getcDualSql(nodeID+"."+cID,childNodesName[i],serialNo); //递归
				}
			}
		}
		ps=null;
		strr=null;
		cols=null;
		colnames=null;
		coltypes=null;
		rs.close();
		return showStr;
	}
	
	/**
	 * Returns i copies of a 34-space block.
	 */
	private static String indentationStr(int i){
		String istr="";
		for(int j=0;j<i;j++){
			istr=istr+"                                  ";
		}
		return istr;
	}
	
	public void setShowStr(String NodeID,String pNodeID,String NodeNamevalue) {
		// Every row after the first is joined with union all.
		if(!"".equals(showStr)){
			showStr+=" union all";
		}
		//单引号转义，防止拼接的sql被破坏
		showStr+= " select '"+NodeID.replace("'", "''")+"' as NodeID"+",'"+pNodeID.replace("'", "''")+"' as pNodeID,'"+NodeNamevalue.replace("'", "''")+"' as NodeName from dual";
	}
	
	/**
	 * Counters start at 1 per parent id: successive calls with "r" return 1, 2, 3.
	 */
	public int getcID(String pID) {
		if(pIDHm.get(pID)==null){
			pIDHm.put(pID, 1);
		}else{
			pIDHm.put(pID, pIDHm.get(pID)+1);
		}
		return pIDHm.get(pID);
	}
	
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {

		testXMLtoDB();
	}

	
	
	private static void testXMLtoDB() throws Exception{
		Transaction sqlca = getSqlca();
		String xmLs=getXMLs();
		XmlConfig.initRIRSHm(true, sqlca.conn);
		System.out.println();
		XmlHandleUtil HXU = new XmlHandleUtil(sqlca.conn);
		// Each pass queues an Application row plus the XML rows, executes all batches and commits.
		for(int i=0;i<50000000;i++){
			String serialNo = HXU.insertRecord("ObjectType", "ObjectNo");
			HXU.addBatch(xmLs,serialNo);
			HXU.executeBatch();
			sqlca.conn.commit();
			System.out.println(i);
		}
		HXU.executeBatch();
		HXU.close();
		sqlca.conn.commit();
		if(sqlca != null){
			sqlca.disConnect();
		}
	}
	
	
	
	public static String testDBtoShow(String sRecordNo) throws Exception{
		
		//初始化查询hashmap
		Transaction sqlca = getSqlca();
		// Reloads the node configuration before the read-only instance copies its maps.
		XmlConfig.initRIRSHm(true, sqlca.conn);
		System.out.println("HandleXMLUtil.initHm(Sqlca.conn)");
		XmlHandleUtil HXU = new XmlHandleUtil(sqlca.conn,sRecordNo);
		String dualSql=HXU.getDualSql();
		HXU.close();
		sqlca.disConnect();
		System.out.println(dualSql);
		return dualSql;
	}
	
	private static String getXML(){
		String xmlStr="";
		xmlStr="<?xml version=\"1.0\" encoding=\"GB2312\" ?> <Application SourceCode=\"04\">"
				+"<Applicant Age=\"34\" Gender=\"M\" EducationDegree=\"02\" ResideYear=\"5\" /> <PbocReport><MessageHeader ReportSN=\"11111\" ReportCreateTime=\"2014-07-24\" /> "
				+"<Identity Gender=\"1\" Birthday=\"1980-12-13\" MaritalState=\"2\" Mobile=\"13800000000\" OfficeTelephoneNo=\"021-00000000\" HomeTelephoneNo=\"010-00000000\" EduLevel=\"2\" EduDegree=\"4\" /> "
				+"<Loancard State=\"1\" OpenDate=\"2014-05-10\" FinanceOrg=\"abcdefghijk\" StateEndDate=\"2014-07-25\" UsedCreditLimitAmount=\"3000\" CreditLimitAmount=\"30000\" /> "
				+"<Loancard State=\"1\" OpenDate=\"2014-05-10\" FinanceOrg=\"abcdefghijk\" StateEndDate=\"2014-07-25\" UsedCreditLimitAmount=\"4000\" CreditLimitAmount=\"40000\" /> "
				+"</PbocReport></Application>";
		return xmlStr;
	}
	private static String getXMLs() throws Exception{
		String filepath = "D:\\用户\\exampleuser\\Desktop\\內评\\返回结果示例.txt";
		String encoding="";
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));
		String xmlStr="";
		String str;
		// Lines are joined without separators, so line breaks inside the file are lost.
		while((str = br.readLine()) != null) {
			xmlStr = xmlStr + str;
		}
		br.close();
		return xmlStr;
	}
	
	private static Transaction getSqlca() throws Exception{
		return ConnectionManager.getTransaction(
				"jdbc:oracle:thin:@203.0.113.10:1521:oradb", "oracle.jdbc.driver.OracleDriver", "DB_USER", "DB_PASSWORD"); 
	}
}
