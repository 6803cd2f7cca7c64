/*
 * Sends personal credit-report queries to a remote web service through an XFire client and stores
 * what comes back. Each execute method inserts a PY_QUERY_RECORD row under a new serial number and
 * posts a GBK condition XML that carries the serial as refID. It then reads the reply's status. On
 * status 1 it decodes a Base64 zip, unpacks it into a local directory, passes reports.xml to
 * PYReportParseServiceImpl and records the string returned for pdfsingle.zip in pdffileurl and
 * savePath. init must run before any execute method, because it builds the client and loads the
 * credentials that every call uses.
 */
package com.seldetia.dspc.py;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.codehaus.xfire.client.Client;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 鹏元系统调用（小额贷款专场、电话核查、手机核查、学历学位）
 */
public class PYReportInvoking {
	
	/**
	 * Created in init and null until then; every execute method calls queryReport on it.
	 */
	private Client client;
	
	/**
	 * Loaded from EnvTools in init and sent as the first two arguments of every queryReport call.
	 */
	private String username;
	private String password;
	public boolean flag = true;
	/**
	 * Holds the string returned when pdfsingle.zip was extracted by the most recent successful
	 * query. init resets it, and each success branch overwrites it; a failed query leaves the
	 * previous value in place.
	 */
	public String savePath = "";
	
	/**
	 * 初始化链接参数
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {
		// new URL throws MalformedURLException when PY_REPORT_PATH is absent or not a valid URL,
		// so init fails before any client exists.
		String URL = EnvTools.getProperty("PY_REPORT_PATH");
		username = EnvTools.getProperty("PY_USERNAME");
		password = EnvTools.getProperty("PY_PASSWORD");
		System.out.println("初始化访问鹏元征信系统客户端链接参数开始.............");

		String pyFilePath = "";
		// pyFilePath is always empty here, so every init call resets savePath to "" until the next
		// successful query sets it.
		savePath = pyFilePath;
		
		client = new Client(new URL(URL));
		client.setProperty("disable.expect-continue", "true");
		client.setProperty("disable-keep-alive", "true");
		// Client-level timeout in milliseconds: 20000 ms is 20 seconds.
		client.setProperty("http.timeout", "20000");
		HttpClientParams params = new HttpClientParams();
		// 30 * 1000 gives 30000 ms for the socket read timeout, and the next line writes the same
		// value under its parameter key explicitly.
		params.setSoTimeout(30 * 1000);
		params.setIntParameter("http.socket.timeout", 30 * 1000);
		// 10 * 1000 gives a 10-second limit on waiting for a connection from the connection
		// manager.
		params.setConnectionManagerTimeout(10 * 1000);
		params.setLongParameter("http.connection-manager.timeout", 10 * 1000);
		// With expect-continue off, the request body is sent straight away instead of waiting for
		// a 100 Continue reply.
		params.setBooleanParameter("http.protocol.expect-continue", Boolean.valueOf(false));
		client.setProperty("httpClient.params", params);
		System.out.println("初始化访问鹏元征信系统客户端链接参数结束.............");
	}
	
	/**
	 * 小额贷款专场（个人)
	 * 
	 * @param cardNo
	 * @param name
	 * @throws Exception
	 */
	public String executeMicroLoan(String cardNo, String name, Transaction sqlca) throws Exception {
		// Fixed sub-report id; it goes into both the record row and the condition XML.
		String subreportids = "90024";
		boolean tran = false;
		String queryreson = "";
		String erro = "";
		// The pattern produces slash-separated year/month/day and 24-hour time, which is stored as
		// querytime.
		String currentTime = DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss");
		System.out.println("------------插入PY_QUERY_RECORD记录表的日期---------------------------------"
						+ currentTime);

		// Both name and cardNo must be non-empty. Otherwise nothing is inserted or sent, and the
		// method returns erro, which is still "".
		if (!"".equals(name)&&!"".equals(cardNo)) {
			// cardNo later becomes a directory name and a zip file name, so it is checked before
			// any database write.
			checkPathSegment(cardNo);
			 String serialNo =DBFunction.getSerialNo("PY_QUERY_RECORD", "SerialNo", sqlca);
			
			// 向【PY_QUERY_RECORD】记录表中插入记录
			sqlca.conn.setAutoCommit(false);
			System.out.println("开始向PY_QUERY_RECORD表插入记录数据！");
			// certtype Ind01, querytype 33101 and queryreson 101 are fixed. Free text is escaped
			// first: a name such as O'Neil is stored through the literal 'O''Neil'.
			sqlca.executeSQL("insert into PY_QUERY_RECORD(serialno,name,certtype,certid,querytype,subreportids,queryreson,querytime) values " 
					+"('"	+ serialNo+"','" 
							+ escapeSql(name) +"','Ind01','" 
							+ escapeSql(cardNo)+"','"
							+ "33101','"
							+ subreportids+"','"
							+ "101','" + currentTime
              				+"')");
			System.out.println("向PY_QUERY_RECORD表插入记录数据结束！");
			
			// 组装传送给鹏元系统内容
			String sendmsg = "<?xml version=\"1.0\" encoding=\"GBK\" ?>" 
					+ "<conditions>"
					+ "<condition queryType=\"33101\">" 
					+ "<item><name>name</name><value>" + escapeXml(name)+ "</value></item>" 
					+ "<item><name>documentNo</name><value>" + escapeXml(cardNo)+ "</value></item>" 
					+ "<item><name>subreportIDs</name>" + "<value>" + subreportids+ "</value></item>" 
					+ "<item><name>queryReasonID</name><value>101</value></item>" 
					+ "<item><name>refID</name>" + "<value>" + serialNo+ "</value></item>" 
					+ "</condition>" 
					+ "</conditions>";
			// The condition XML escapes name and cardNo as element content. Its refID is the
			// serial number, which links the reply to this record row.
			System.out.println("开始像鹏元发送组装好的xml............." + sendmsg);
			
			// The fourth argument requests xml and pdfsingle output; the success branches then
			// expect reports.xml and pdfsingle.zip inside the returned archive. Only result[0] is
			// examined.
			Object[] result = client.invoke("queryReport",new Object[] { username, password, sendmsg, "xml;pdfsingle" });
			System.out.println("接收鹏元系统反馈回的信息............." + result);

			// The reply may arrive as a String or as a W3C DOM document, and both branches do the
			// same work once they have the XML text. For any other type neither branch runs, and
			// the method returns "".
			if (result[0] instanceof String) {
				System.out.println("-----------------results[0] instanceof String-------------------------");
				String res = result[0].toString();
				System.out.println("resut:" + res);
				// The reply is parsed with the reader that refuses external entities and external
				// DTDs.
				Document newXml = createSafeReader().read(new StringReader(res));// 结果转换成Document
				Element root = newXml.getRootElement();
				// Only status "1" counts as success. In dom4j, element() returns null for a
				// missing child, so a reply without a status element ends in a
				// NullPointerException.
				if ("1".equals(root.element("status").getStringValue().toString())) {
					String returnValue = root.element("returnValue").getStringValue();
					Base64 b64Deco = new Base64();
					// The decoded bytes are an archive; they are written out with a .zip name and
					// unpacked below.
					byte[] bytes = b64Deco.decode(returnValue);

					// Example: with PY_FILESAVE_PATH "/data/py", cardNo "A123" and 12345 from
					// currentTimeMillis, the directory is "/data/py/A123/12345/microloan". The
					// millisecond stamp separates repeated queries for the same card.
					String URL = EnvTools.getProperty("PY_FILESAVE_PATH")
							+ File.separator
							+ cardNo
							+ File.separator
							+ System.currentTimeMillis()
							+ "/microloan";// 创建本地压缩文件夹
					// Continuing the example, the archive is written to
					// "/data/py/A123/12345/microloan/A123.zip".
					String filePath = URL + File.separator + cardNo + ".zip";// 压缩包存放位置
					File tempFile = new File(URL);// 判断输出的文件夹是否存在
					// mkdirs creates every missing directory along the chain, including the card
					// and timestamp levels.
					if (!tempFile.exists())
						new File(URL).mkdirs();
					FileOutputStream out = new FileOutputStream(filePath);
					out.write(bytes);
					out.flush();
					// The stream is closed before unZipFiles opens the file, so all bytes are on
					// disk when unpacking starts.
					out.close();
					// Unpacks into the same directory, where reports.xml and pdfsingle.zip are
					// read next.
					ZipUnit.unZipFiles(filePath, URL + File.separator);

					SAXReader sa = createSafeReader();
					Document doc = sa.read(new File(URL + File.separator+ "reports.xml"));
					// The cisReport element's refID is overwritten with the serial number before
					// parsing, so the parser sees this record's key. A report without cisReport
					// throws a NullPointerException here.
					doc.getRootElement().element("cisReport").setAttributeValue("refID", serialNo);
					// The parser's boolean alone decides whether the method returns "Success".
					tran = new PYReportParseServiceImpl().parseMicroCreditSpecialReport(doc, sqlca);
					// The string returned by extracting the nested PDF archive is escaped into
					// pdffileurl and also kept in savePath.
					String decomBase64String = ZipUnit.unZipFiles1(new File(URL + File.separator+ "pdfsingle.zip"),URL + File.separator);
					sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '" + escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
					savePath=decomBase64String;
					// This is the only commit in the method, so the record row is committed
					// together with the parsed data.
					sqlca.conn.commit();
				}else{
					String errorCode = root.element("errorCode").getStringValue();// 错误代码
					String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
					System.out.println("errorCode:" + errorCode);
					System.out.println("errorMessage:" + errorMessage);
					// The service's message becomes the return value, so the caller sees the
					// remote error text instead of "Success".
					erro = errorMessage;
				}
			}else if(result[0] instanceof org.w3c.dom.Document){
				System.out.println("-----------------results[0] instanceof org.w3c.dom.Document-------------------------");
				org.w3c.dom.Document res = (org.w3c.dom.Document)result[0];
				org.w3c.dom.Element elementResult =res.getDocumentElement();
				// The reply XML is carried as the value of the root element's first child node and
				// is parsed a second time from that text.
				String resText = elementResult.getChildNodes().item(0).getNodeValue();
				Document newXml = createSafeReader().read(new StringReader(resText));// 结果转换成Document
				Element root = newXml.getRootElement();
				// From here the steps match the String branch: decode, write, unpack, parse,
				// extract the PDF, update, commit.
				if ("1".equals(root.element("status").getStringValue().toString())) {
					String returnValue = root.element("returnValue").getStringValue();
					Base64 b64Deco = new Base64();
					byte[] bytes = b64Deco.decode(returnValue);

					String URL = EnvTools.getProperty("PY_FILESAVE_PATH")
							+ File.separator
							+ cardNo
							+ File.separator
							+ System.currentTimeMillis()
							+ "/microloan";// 创建本地压缩文件夹
					String filePath = URL + File.separator + cardNo + ".zip";// 压缩包存放位置
					File tempFile = new File(URL);// 判断输出的文件夹是否存在
					if (!tempFile.exists())
						new File(URL).mkdirs();
					FileOutputStream out = new FileOutputStream(filePath);
					out.write(bytes);
					out.flush();
					out.close();
					ZipUnit.unZipFiles(filePath, URL + File.separator);

					SAXReader sa = createSafeReader();
					Document doc = sa.read(new File(URL + File.separator+ "reports.xml"));
					doc.getRootElement().element("cisReport").setAttributeValue("refID", serialNo);
					tran = new PYReportParseServiceImpl().parseMicroCreditSpecialReport(doc, sqlca);
					String decomBase64String = ZipUnit.unZipFiles1(new File(URL + File.separator+ "pdfsingle.zip"),URL + File.separator);
					sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '" + escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
					savePath=decomBase64String;
					sqlca.conn.commit();
				}else{
					String errorCode = root.element("errorCode").getStringValue();// 错误代码
					String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
					System.out.println("errorCode:" + errorCode);
					System.out.println("errorMessage:" + errorMessage);
					erro = errorMessage;
				}
			}
		}
		// Returns "Success" only when the parser returned true. Otherwise it returns the remote
		// error message, or "" when the guard or the type checks skipped the query.
		return (tran)?"Success":erro;
	}

	/**
	 * 学历学位（个人)
	 * 
	 * @param cardNo
	 * @param name
	 * @throws Exception
	 */
	public String executeEducation(String cardNo, String name, Transaction sqlca) throws Exception {
		// Fixed sub-report id for this query; the condition uses query type 33124.
		String subreportids = "11104";
		boolean tran = false;
		// The getTimeNow value serves only as querytime in the record row.
		String randomNumber = DateTools.getTimeNow();
		// 只查询1979年及以后出生的客户
		int birthYear = Integer.valueOf((ToolUnit.getBirthDay(cardNo).split("/")[0])).intValue();
		// Example: a birth year of 1978 is below 1979, so the method returns "error" at once, with
		// no record row and no remote call.
		if(birthYear<1979){
			return tran?"Success":"error";
		}
		
		// As in the other methods, empty name or cardNo skips the whole query and leads to
		// "error".
		if (!"".equals(name)&&!"".equals(cardNo)) {
			checkPathSegment(cardNo);
			String serialNo =DBFunction.getSerialNo("PY_QUERY_RECORD", "SerialNo", sqlca);
			// 向【PY_QUERY_RECORD】记录表中插入记录
			sqlca.executeSQL("insert into PY_QUERY_RECORD(serialno,name,certtype,certid,querytype,subreportids,queryreson,querytime) values " + "('"
					+ serialNo
					+ "','" + escapeSql(name)
					+ "','Ind01','" + escapeSql(cardNo)
					+ "','" + "33124','"
					+ subreportids
					+ "','" + "101','"
					+ randomNumber + "')");
			// The insert is committed at once, so the record row survives even if the call,
			// unzipping or parsing fails later.
			sqlca.conn.commit();
			// 组装传送给鹏元系统内容
			String sendmsg = "<?xml version=\"1.0\" encoding=\"GBK\" ?>" + "<conditions>"
					+ "<condition queryType=\"33124\">" + "<item><name>name</name><value>" + escapeXml(name)
					+ "</value></item>" + "<item><name>documentNo</name><value>" + escapeXml(cardNo)
					+ "</value></item>"
					+ "<item><name>graduateYear</name>" + "<value>2011</value></item>"
					+ "<item><name>subreportIDs</name>"
					+ "<value>" + subreportids + "</value></item>"
					+ "<item><name>queryReasonID"
					+ "</name><value>101</value></item>"
					+ "<item><name>refID</name>"
					+ "<value>" + serialNo + "</value></item>"
					+ "</condition>" + "</conditions>";
			// Besides the subject's data, the condition sends graduateYear as the fixed value
			// 2011.
			System.out.println("开始像鹏元发送组装好的xml............." + sendmsg);
			Object[] result = client.invoke("queryReport", new Object[] { username, password, sendmsg, "xml;pdfsingle" });
			System.out.println("接收鹏元系统反馈回的信息............." + result);
			// The catch rethrows the same exception unchanged, so failures reach the caller
			// exactly as they would without it.
			try {
				if (result[0] instanceof String) {
					String res = result[0].toString();
					System.out.println("resut:" + res);
					Document newXml = createSafeReader().read(new StringReader(res));// 结果转换成Document
					Element root = newXml.getRootElement();
					if ("1".equals(root.element("status").getStringValue().toString())) {
						String returnValue = root.element("returnValue").getStringValue();
						Base64 b64Deco = new Base64();
						byte[] bytes = b64Deco.decode(returnValue);

						// Same layout as the micro-loan query, but the last directory level is
						// "/education".
						String URL = EnvTools.getProperty("PY_FILESAVE_PATH")
								+ File.separator
								+ cardNo
								+ File.separator
								+ System.currentTimeMillis()
								+ "/education";// 创建本地压缩文件夹
						String filePath = URL + File.separator + cardNo + ".zip";// 压缩包存放位置
						File tempFile = new File(URL);// 判断输出的文件夹是否存在
						if (!tempFile.exists())
							new File(URL).mkdirs();
						FileOutputStream out = new FileOutputStream(filePath);
						out.write(bytes);
						out.flush();
						out.close();
						ZipUnit.unZipFiles(filePath, URL + File.separator);

						SAXReader sa = createSafeReader();
						Document doc = sa.read(new File(URL + File.separator
								+ "reports.xml"));
						doc.getRootElement().element("cisReport")
								.setAttributeValue("refID", serialNo);
						// parseEducationAndQualification's result sets tran and so the return
						// value.
						tran = new PYReportParseServiceImpl()
								.parseEducationAndQualification(doc, sqlca);
						String decomBase64String = ZipUnit.unZipFiles1(
								new File(URL + File.separator + "pdfsingle.zip"),
								URL + File.separator);
						sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '"+ escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
						savePath=decomBase64String;
						// Commits the parsed data and the pdffileurl update; the record row itself
						// was committed before the call.
						sqlca.conn.commit();
					}else{
						// The error code and message are only printed; the caller receives the
						// generic "error".
						String errorCode = root.element("errorCode").getStringValue();// 错误代码
						String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
						System.out.println("errorCode:" + errorCode);
						System.out.println("errorMessage:" + errorMessage);
					}
				}else if(result[0] instanceof org.w3c.dom.Document){
					// DOM branch: the reply text is taken from the root's first child, then
					// handled exactly like the String branch.
					org.w3c.dom.Document res = (org.w3c.dom.Document)result[0];
					org.w3c.dom.Element elementResult =res.getDocumentElement();
					String resText = elementResult.getChildNodes().item(0).getNodeValue();
					Document newXml = createSafeReader().read(new StringReader(resText));// 结果转换成Document
					Element root = newXml.getRootElement();
					if ("1".equals(root.element("status").getStringValue().toString())) {
						String returnValue = root.element("returnValue").getStringValue();
						Base64 b64Deco = new Base64();
						byte[] bytes = b64Deco.decode(returnValue);

						String URL = EnvTools.getProperty("PY_FILESAVE_PATH")
								+ File.separator
								+ cardNo
								+ File.separator
								+ System.currentTimeMillis()
								+ "/education";// 创建本地压缩文件夹
						String filePath = URL + File.separator + cardNo + ".zip";// 压缩包存放位置
						File tempFile = new File(URL);// 判断输出的文件夹是否存在
						if (!tempFile.exists())
							new File(URL).mkdirs();
						FileOutputStream out = new FileOutputStream(filePath);
						out.write(bytes);
						out.flush();
						out.close();
						ZipUnit.unZipFiles(filePath, URL + File.separator);

						SAXReader sa = createSafeReader();
						Document doc = sa.read(new File(URL + File.separator
								+ "reports.xml"));
						doc.getRootElement().element("cisReport")
								.setAttributeValue("refID", serialNo);
						tran = new PYReportParseServiceImpl()
								.parseEducationAndQualification(doc, sqlca);
						String decomBase64String = ZipUnit.unZipFiles1(
								new File(URL + File.separator + "pdfsingle.zip"),
								URL + File.separator);
						sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '"+ escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
						savePath=decomBase64String;
						sqlca.conn.commit();
					}else{
						String errorCode = root.element("errorCode").getStringValue();// 错误代码
						String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
						System.out.println("errorCode:" + errorCode);
						System.out.println("errorMessage:" + errorMessage);
					}
				}
			}catch(Exception e){
				throw e;
			}
		}
			// "Success" only after a parse that returned true; every other path that returns
			// normally yields "error".
			return tran?"Success":"error";
	}

	/**
	 * 手机核查（个人)
	 * 
	 * @param phoneNo
	 * @throws Exception
	 */
	public String executeMobilePhone(String phoneNo, Transaction sqlca) throws Exception {
		// Fixed sub-report id for the mobile-phone check, sent with query type 33108.
		String subreportids = "21615";
		boolean t=false;
		String randomNumber = DateTools.getTimeNow();
		// Only the phone number is required. The record row stores it in phoneno and leaves the
		// name and certificate columns out.
		if (!"".equals(phoneNo)) {
			// phoneNo becomes both a directory name and a zip file name below, so it must be a
			// single path segment.
			checkPathSegment(phoneNo);
			String serialNo = DBFunction.getSerialNo("PY_QUERY_RECORD", "SerialNo", sqlca);

			// 向【PY_QUERY_RECORD】记录表中插入记录

			sqlca.executeSQL("insert into PY_QUERY_RECORD(serialno,querytype,subreportids,queryreson,querytime,phoneno) values " 
					+ "('"+ serialNo + "','" 
							+ "33108" + "','" 
							+ subreportids + "','" 
							+ "101" + "','" 
							+ randomNumber + "','" 
							+ escapeSql(phoneNo) + "')");
	
			// Committed immediately, so the record row exists even when the remote call fails.
			sqlca.conn.commit();
			// The condition carries only the escaped tel value, the sub-report id, the reason 101
			// and the serial number as refID.
			String sendmsg = "<?xml version=\"1.0\" encoding=\"GBK\" ?>" 
					+ "<conditions>"
					+ "<condition queryType=\"33108\">" 
					+ "<item><name>tel</name><value>" + escapeXml(phoneNo) + "</value></item>" 
					+ "<item><name>subreportIDs</name><value>" + subreportids + "</value></item>" 
					+ "<item>" + "<name>queryReasonID</name><value>101</value></item>" 
					+ "<item><name>refID</name><value>"+ serialNo + "</value></item>"+ "</condition>" + "</conditions>"
					;

			System.out.println("开始像鹏元发送组装好的xml............." + sendmsg);
			Object[] result = client.invoke("queryReport", new Object[] { username, password, sendmsg,"xml;pdfsingle" });
			System.out.println("接收鹏元系统反馈回的信息............." + result);
			
			try {
				if (result[0] instanceof java.lang.String) {
					String res = result[0].toString();
					System.out.println("resut:" + res);
					Document newXml = createSafeReader().read(new StringReader(res));// 结果转换成Document
					Element root = newXml.getRootElement();
					if ("1".equals(root.element("status").getStringValue().toString())) {
						String returnValue = root.element("returnValue").getStringValue();
						Base64 b64Deco = new Base64();
						byte[] bytes = b64Deco.decode(returnValue);

						// There is no timestamp level: with PY_FILESAVE_PATH "/data/py" and
						// phoneNo "5550100" the directory is "/data/py/5550100". Repeated queries
						// for a number reuse it, and FileOutputStream replaces the earlier
						// 5550100.zip.
						String URL = EnvTools.getProperty("PY_FILESAVE_PATH") + File.separator+ phoneNo;// 创建本地压缩文件夹
						String filePath = URL + File.separator + phoneNo+ ".zip";// 压缩包存放位置
						File tempFile = new File(URL);// 判断输出的文件夹是否存在
						if (!tempFile.exists())
							new File(URL).mkdirs();
						FileOutputStream out = new FileOutputStream(filePath);
						out.write(bytes);
						out.flush();
						out.close();
						ZipUnit.unZipFiles(filePath, URL + File.separator);

						SAXReader sa = createSafeReader();
						Document doc = sa.read(new File(URL + File.separator+ "reports.xml"));
						doc.getRootElement().element("cisReport").setAttributeValue("refID", serialNo);
						// parseMobilePhoneCheck's result becomes t and so the return value.
						t =new PYReportParseServiceImpl().parseMobilePhoneCheck(doc, sqlca);
						String decomBase64String = ZipUnit.unZipFiles1(new File(URL + File.separator + "pdfsingle.zip"),URL + File.separator);
						sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '" + escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
						savePath=decomBase64String;
						// Commits the parser's writes and the pdffileurl update together.
						sqlca.conn.commit();
					}else{
						String errorCode = root.element("errorCode").getStringValue();// 错误代码
						String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
						System.out.println("errorCode:" + errorCode);
						System.out.println("errorMessage:" + errorMessage);
					}
				}else if(result[0] instanceof org.w3c.dom.Document){
					// DOM branch: the same steps applied to the text of the root's first child.
					org.w3c.dom.Document res = (org.w3c.dom.Document)result[0];
					org.w3c.dom.Element elementResult =res.getDocumentElement();
					String resText = elementResult.getChildNodes().item(0).getNodeValue();
					Document newXml = createSafeReader().read(new StringReader(resText));// 结果转换成Document
					Element root = newXml.getRootElement();
					if ("1".equals(root.element("status").getStringValue().toString())) {
						String returnValue = root.element("returnValue").getStringValue();
						Base64 b64Deco = new Base64();
						byte[] bytes = b64Deco.decode(returnValue);

						String URL = EnvTools.getProperty("PY_FILESAVE_PATH")+ File.separator+ phoneNo;// 创建本地压缩文件夹
						String filePath = URL + File.separator + phoneNo+ ".zip";// 压缩包存放位置
						File tempFile = new File(URL);// 判断输出的文件夹是否存在
						if (!tempFile.exists())
							new File(URL).mkdirs();
						FileOutputStream out = new FileOutputStream(filePath);
						out.write(bytes);
						out.flush();
						out.close();
						ZipUnit.unZipFiles(filePath, URL + File.separator);

						SAXReader sa = createSafeReader();
						Document doc = sa.read(new File(URL + File.separator+ "reports.xml"));
						doc.getRootElement().element("cisReport").setAttributeValue("refID", serialNo);
						t =new PYReportParseServiceImpl().parseMobilePhoneCheck(doc, sqlca);
						String decomBase64String = ZipUnit.unZipFiles1(new File(URL + File.separator + "pdfsingle.zip"),URL + File.separator);
						sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '" + escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
						savePath=decomBase64String;
						sqlca.conn.commit();
					}else{
						String errorCode = root.element("errorCode").getStringValue();// 错误代码
						String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
						System.out.println("errorCode:" + errorCode);
						System.out.println("errorMessage:" + errorMessage);
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
		// Returns "Success" only after a parse that returned true; otherwise "error".
		return t?"Success":"error";
	}

	/**
	 * 电话核查（个人)
	 * 
	 * @param phoneNo
	 * @throws Exception
	 */
	public String executeTelPhone(String phoneNo, Transaction sqlca) throws Exception {
		// Same flow as the mobile check, except for sub-report id 21603, query type 33109 and
		// parseTelPhoneCheck.
		String subreportids = "21603";
		boolean t = false;
		String randomNumber = DateTools.getTimeNow();
		if (!"".equals(phoneNo)) {
			// Rejects any number that would escape or nest the save directory before the record is
			// written.
			checkPathSegment(phoneNo);
			String serialNo = DBFunction.getSerialNo("PY_QUERY_RECORD", "SerialNo", sqlca);
			sqlca.executeSQL("insert into PY_QUERY_RECORD(serialno,querytype,subreportids,queryreson,querytime,phoneno) values " 
					+ "('"+ serialNo + "','" 
							+ "33109" + "','" 
							+ subreportids + "','" 
							+ "101" + "','" 
							+ randomNumber + "','" 
							+ escapeSql(phoneNo) + "')");
			// Committed immediately, so the record row persists whatever happens afterwards.
			sqlca.conn.commit();
			String sendmsg = "<?xml version=\"1.0\" encoding=\"GBK\" ?>" 
					+ "<conditions>"
					+ "<condition queryType=\"33109\">" 
					+ "<item><name>tel</name><value>" + escapeXml(phoneNo) + "</value></item>" 
					+ "<item><name>subreportIDs</name><value>" + subreportids + "</value></item>" 
					+ "<item>" + "<name>queryReasonID</name><value>101</value></item>" 
					+ "<item><name>refID</name><value>"+ serialNo + "</value></item>"+ "</condition>" + "</conditions>"
					;
			System.out.println("开始像鹏元发送组装好的xml............." + sendmsg);
			Object[] result = client.invoke("queryReport", new Object[] { username, password, sendmsg,"xml;pdfsingle" });
			System.out.println("接收鹏元系统反馈回的信息............." + result);
			try {
				if (result[0] instanceof java.lang.String) {
					String res = result[0].toString();
					System.out.println("resut:" + res);
					Document newXml = createSafeReader().read(new StringReader(res));// 结果转换成Document
					Element root = newXml.getRootElement();
					if ("1".equals(root.element("status").getStringValue().toString())) {
						String returnValue = root.element("returnValue").getStringValue();
						Base64 b64Deco = new Base64();
						byte[] bytes = b64Deco.decode(returnValue);

						// This uses the same PY_FILESAVE_PATH/phoneNo directory as the mobile
						// check, so both kinds of query for one number write into the same place.
						String URL = EnvTools.getProperty("PY_FILESAVE_PATH") + File.separator+ phoneNo;// 创建本地压缩文件夹
						String filePath = URL + File.separator + phoneNo+ ".zip";// 压缩包存放位置
						File tempFile = new File(URL);// 判断输出的文件夹是否存在
						if (!tempFile.exists())
							new File(URL).mkdirs();
						FileOutputStream out = new FileOutputStream(filePath);
						out.write(bytes);
						out.flush();
						out.close();
						ZipUnit.unZipFiles(filePath, URL + File.separator);

						SAXReader sa = createSafeReader();
						Document doc = sa.read(new File(URL + File.separator+ "reports.xml"));
						doc.getRootElement().element("cisReport").setAttributeValue("refID", serialNo);
						// parseTelPhoneCheck's result sets t and so the return value.
						t =new PYReportParseServiceImpl().parseTelPhoneCheck(doc, sqlca);
						String decomBase64String = ZipUnit.unZipFiles1(new File(URL + File.separator + "pdfsingle.zip"),URL + File.separator);
						sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '" + escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
						savePath=decomBase64String;
					
						// Commits the parsed data and the pdffileurl update.
						sqlca.conn.commit();
					}else{
						String errorCode = root.element("errorCode").getStringValue();// 错误代码
						String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
						System.out.println("errorCode:" + errorCode);
						System.out.println("errorMessage:" + errorMessage);
					}
				}else if(result[0] instanceof org.w3c.dom.Document){
					// DOM branch: the reply text is the value of the root's first child and is
					// parsed again.
					org.w3c.dom.Document res = (org.w3c.dom.Document)result[0];
					org.w3c.dom.Element elementResult =res.getDocumentElement();
					String resText = elementResult.getChildNodes().item(0).getNodeValue();
					Document newXml = createSafeReader().read(new StringReader(resText));// 结果转换成Document
					Element root = newXml.getRootElement();
					if ("1".equals(root.element("status").getStringValue().toString())) {
						String returnValue = root.element("returnValue").getStringValue();
						Base64 b64Deco = new Base64();
						byte[] bytes = b64Deco.decode(returnValue);

						String URL = EnvTools.getProperty("PY_FILESAVE_PATH") + File.separator+ phoneNo;// 创建本地压缩文件夹
						String filePath = URL + File.separator + phoneNo+ ".zip";// 压缩包存放位置
						File tempFile = new File(URL);// 判断输出的文件夹是否存在
						if (!tempFile.exists())
							new File(URL).mkdirs();
						FileOutputStream out = new FileOutputStream(filePath);
						out.write(bytes);
						out.flush();
						out.close();
						ZipUnit.unZipFiles(filePath, URL + File.separator);

						SAXReader sa = createSafeReader();
						Document doc = sa.read(new File(URL + File.separator+ "reports.xml"));
						doc.getRootElement().element("cisReport").setAttributeValue("refID", serialNo);
						t =new PYReportParseServiceImpl().parseTelPhoneCheck(doc, sqlca);
						String decomBase64String = ZipUnit.unZipFiles1(new File(URL + File.separator + "pdfsingle.zip"),URL + File.separator);
						sqlca.executeSQL("update PY_QUERY_RECORD set pdffileurl = '" + escapeSql(decomBase64String)+ "' where serialno = '"+ serialNo + "'");
						savePath=decomBase64String;
					
						sqlca.conn.commit();
					}else{
						String errorCode = root.element("errorCode").getStringValue();// 错误代码
						String errorMessage = root.element("errorMessage").getStringValue();// 错误信息
						System.out.println("errorCode:" + errorCode);
						System.out.println("errorMessage:" + errorMessage);
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
		// "Success" only when the parser returned true; otherwise "error".
		return t?"Success":"error";
	}

	/**
	 * 创建不加载外部实体的XML解析器
	 */
	private SAXReader createSafeReader() throws SAXException {
		// Used for every parse in this class, both the service reply and the unpacked reports.xml.
		SAXReader reader = new SAXReader();
		// Turning off external general and parameter entities stops entity references in a
		// document from pulling in outside files or URLs. setFeature throws SAXException if the
		// underlying parser does not support a feature.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Stops the parser from fetching an external DTD named in a DOCTYPE.
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so that the value stays inside its quoted SQL literal:
		// "O'Neil" becomes "O''Neil". A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 转义XML元素内容中的特殊字符
	 */
	private static String escapeXml(String value) {
		// The ampersand is replaced first so that entities added by later replacements are not
		// escaped again: "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, so the
		// result suits element content only.
		return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 校验用作目录名或文件名的值只构成单个路径段
	 */
	private static void checkPathSegment(String value) {
		// Rejects null, "." and "..", and any value containing '/', '\\' or NUL, since each of
		// these could point outside a single directory level. A value such as "abc.." still
		// passes.
		if (value == null || ".".equals(value) || "..".equals(value)
				|| value.indexOf('/') >= 0 || value.indexOf('\\') >= 0
				|| value.indexOf('\0') >= 0) {
			// Thrown before any database or file work, so a rejected value leaves no record row
			// behind.
			throw new IllegalArgumentException("Invalid path segment: " + value);
		}
	}

	/**
	 * Returns the last successful query's stored PDF string, or "" after init when no query has
	 * succeeded since.
	 */
	public String getSavePath() {
		return savePath;
	}

	/**
	 * Overwritten by the next successful query or the next init call.
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
