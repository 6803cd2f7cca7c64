/*
 * Turns a credit-report response into an IReportMessage, either from XML or from stored database
 * rows. The XML path reads a file as GBK text, strips the CDATA wrapper and parses it with DOM.
 * HEAD supplies MsgID, and within MSG the element chosen by queryType supplies ResultCode, request
 * parameters and the report body, which createIRequestParameter passes to one parser per section;
 * MsgReturn9005 goes to createICommonParameter instead. The database path runs the same section
 * parsers with a SQL condition over a connection opened by init and released by close. Both paths
 * number sections from the shared sortno counter.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.Announce;
import com.velvora.app.crqs2.i.bean.one.CreditDetail;
import com.velvora.app.crqs2.i.bean.one.Header;
import com.velvora.app.crqs2.i.bean.one.InfoSummary;
import com.velvora.app.crqs2.i.bean.one.PersonalInfo;
import com.velvora.app.crqs2.i.bean.one.PublicInfo;
import com.velvora.app.crqs2.i.bean.one.QueryRecord;
import com.velvora.app.crqs2.i.bean.one.QueryReq;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.DBConnection;
import com.velvora.app.crqs2.tool.FileProcessHandler;
import com.velvora.are.ARE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 报文解析工具类
 * 解析ReportMessage节点数据
 *
 */
public class IParseReportMessage extends DefaultParse {
	
	/**
	 * Opened lazily by init and nulled by close; during one createObjectFromSQL call it is shared
	 * by every section parser.
	 */
	private Connection connection  = null;
	
	/**
	 * Sequence number handed to each section in turn. It is never reset, so reusing one instance
	 * continues the numbering: a first report with PersonalInfo and InfoSummary uses 1 and 2, and
	 * the next call starts at 3.
	 */
	private int sortno = 1;

	/**
	 * 报文解析
	 * @param file xml文件对象
	 * @param queryType 查询类型
	 * @return IReportMessage 报文对象
	 */
	@Override
	public IReportMessage createObjectFromXML(File file, String queryType) {
		IReportMessage reportMessage=new IReportMessage();
		return createObjectFromXML(file, queryType, reportMessage);
	}

	public IReportMessage createObjectFromXML(File file, String queryType, IReportMessage reportMessage) {
		// The file is decoded as GBK before parsing, so a file in another encoding may yield
		// garbled text or fail to parse.
		String msg= new FileProcessHandler().fileToString(file.getPath(),"GBK");
		return createObjectFromXML(msg, queryType, reportMessage);
	}

	/**
	 * 报文解析
	 * @param msg xml消息
	 * @param queryType 查询类型
	 * @return IReportMessage 报文对象
	 */
	@Override
	public IReportMessage createObjectFromXML(String msg, String queryType) {
		IReportMessage reportMessage=new IReportMessage();
		return createObjectFromXML(msg, queryType, reportMessage);
	}

	public IReportMessage createObjectFromXML(String msg, String queryType, IReportMessage reportMessage) {
		// Removes the two literal wrapper strings so the embedded report is parsed as elements
		// rather than one text block; any other spacing or form of the wrapper is left in place.
		msg=msg.replace("<ReportMessage><![CDATA[", "").replace("</ReportMessage>]]>", "");
		
		DocumentBuilderFactory xmlfactory = DocumentBuilderFactory.newInstance();
		try{
			// 禁止解析外部实体
			xmlfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			xmlfactory.setExpandEntityReferences(false);
			xmlfactory.setIgnoringComments(true); // 忽略注释
			xmlfactory.setIgnoringElementContentWhitespace(true); // 将 XML 文档转换为 DOM 树时，忽略空格
			DocumentBuilder domParse = xmlfactory.newDocumentBuilder();
			Document doc = domParse.parse(new InputSource(new StringReader(msg)));
			Element root =doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();

			// Only direct children of the root are scanned. HEAD contributes MsgID, and a later
			// MsgID overwrites an earlier one.
			for(int i=0;i<nodes.getLength();i++){
				//HEAD节点
				if(nodes.item(i).getNodeName().equalsIgnoreCase("HEAD")){
					Node node = nodes.item(i);
					NodeList nodes2 = node.getChildNodes();
					for(int j=0;j<nodes2.getLength();j++){
						if(nodes2.item(j).getNodeName().equalsIgnoreCase("MsgID")) reportMessage.setMsgID(nodes2.item(j).getTextContent());
					}
				}
				//MSG节点
				if(nodes.item(i).getNodeName().equalsIgnoreCase("MSG")){
					Node node = nodes.item(i);
					NodeList nodes2 = node.getChildNodes();
					// For a queryType other than single or batch, typeNode stays empty and no
					// element matches it, so only a failure element can change the result. A null
					// queryType throws, and the catch returns null.
					String typeNode="";
					if(queryType.equalsIgnoreCase("single")) typeNode="SingleQueryResultMessage0009";
					if(queryType.equalsIgnoreCase("batch")) typeNode="BatchQueryResultMessage1009";
					for(int j=0;j<nodes2.getLength();j++){
						//查询返回成功
						if(nodes2.item(j).getNodeName().equalsIgnoreCase(typeNode)){
							Node node3 = nodes2.item(j);
							NodeList nodes3 = node3.getChildNodes();
							for(int k=0;k<nodes3.getLength();k++){
								if(nodes3.item(k).getNodeName().equalsIgnoreCase("ResultCode")){
									reportMessage.setResultCode(nodes3.item(k).getTextContent());
									// Any code other than 90000 marks the message as an error, but
									// reading continues. ResultCode must come before ReportMessage
									// for the flag to be set before the early return.
									if(!"90000".equalsIgnoreCase(reportMessage.getResultCode())) reportMessage.setErrFlag(true);
								}
								if(nodes3.item(k).getNodeName().equalsIgnoreCase("QueryRequestInfo")){
									NodeList reqlist = nodes3.item(k).getChildNodes();
									for(int l=0;l<reqlist.getLength();l++){
										if(reqlist.item(l).getNodeName().equalsIgnoreCase("ProductParas")){
											NodeList paraList = reqlist.item(l).getChildNodes();
											for(int m=0;m<paraList.getLength();m++){
												if(paraList.item(m).getNodeName().equalsIgnoreCase("Name"))
													reportMessage.setName(paraList.item(m).getTextContent());
												if(paraList.item(m).getNodeName().equalsIgnoreCase("Certtype"))
													reportMessage.setCerttype(paraList.item(m).getTextContent());
												if(paraList.item(m).getNodeName().equalsIgnoreCase("Certno"))
													reportMessage.setCertno(paraList.item(m).getTextContent());
											}
										}
									}
								}
								if(nodes3.item(k).getNodeName().equalsIgnoreCase("ReportMessage")){
									Node node4 =nodes3.item(k);
									// Returns as soon as the report body is found, so siblings
									// after it and the rest of MSG are never read.
									return createIRequestParameter(node4, reportMessage);
								}
							}
						}
						//查询返回失败****异常
						if(nodes2.item(j).getNodeName().equalsIgnoreCase("MsgReturn9005")){
							Node node3 = nodes2.item(j);
							return createICommonParameter(node3, reportMessage);
						}
					}
				}
			}		
		}catch (Exception e) {
			// Any parse or feature error is logged and null is returned, so callers must check for
			// null before use.
			ARE.getLog().error("xml解析失败，程序返回"+e);
			return null;
		}
		// Reached when neither a report body nor a failure element was found; the message then
		// carries only what was read so far, such as MsgID.
		return reportMessage;
	}

	/**
	 * 各主表信息填充
	 * @param root report节点
	 * @param reportMessage
	 */
	private IReportMessage createIRequestParameter(Node root, IReportMessage reportMessage){
		// Header and QueryReq take no sequence number. Each other recognised section takes the
		// current sortno and advances it by one. A repeated section element replaces the earlier
		// object but still consumes a number.
		NodeList nodes = root.getChildNodes();
		for(int i=0;i<nodes.getLength();i++){
			//头部信息
			if(nodes.item(i).getNodeName().equalsIgnoreCase("Header"))
			{
				Header header=new ParseHeader().createObjectFromXML(nodes.item(i));
				reportMessage.setHeader(header);
			}
			//个人基本信息查询请求
			if(nodes.item(i).getNodeName().equalsIgnoreCase("QueryReq"))
			{
				QueryReq queryReq=new ParseQueryReq().createObjectFromXML(nodes.item(i));
				reportMessage.setQueryReq(queryReq);
			}
			//个人身份信息
			if(nodes.item(i).getNodeName().equalsIgnoreCase("PersonalInfo"))
			{
				PersonalInfo personalInfo=new ParsePersonalInfo().createObjectFromXML(nodes.item(i));
				//赋值主键
				personalInfo.setSortno(sortno);
				sortno++;
				reportMessage.setPersonalInfo(personalInfo);
			}
			//信息概要
			if(nodes.item(i).getNodeName().equalsIgnoreCase("InfoSummary"))
			{
				InfoSummary infoSummary=new ParseInfoSummary().createObjectFromXML(nodes.item(i));
				//赋值主键
				infoSummary.setSortno(sortno);
				sortno++;
				reportMessage.setInfoSummary(infoSummary);;
			}
			//信贷交易信息明细
			if(nodes.item(i).getNodeName().equalsIgnoreCase("CreditDetail"))
			{
				CreditDetail creditDetail=new ParseCreditDetail().createObjectFromXML(nodes.item(i));
				//赋值主键
				creditDetail.setSortno(sortno);
				sortno++;
				reportMessage.setCreditDetail(creditDetail);;
			}
			//公共信息
			if(nodes.item(i).getNodeName().equalsIgnoreCase("PublicInfo"))
			{
				PublicInfo publicInfo=new ParsePublicInfo().createObjectFromXML(nodes.item(i));
				//赋值主键
				publicInfo.setSortno(sortno);
				sortno++;
				reportMessage.setPublicInfo(publicInfo);
			}
			//本人声明
			if(nodes.item(i).getNodeName().equalsIgnoreCase("Announce"))
			{
				Announce announce=new ParseAnnounce().createObjectFromXML(nodes.item(i));
				//赋值主键
				announce.setSortno(sortno);
				//本人声明占用1个序号
				if(announce.getAnnounceInfo()!=null && announce.getAnnounceInfo().size()>0) sortno=sortno+1;
				//异议标注占用1个序号
				if(announce.getDissentInfo()!=null && announce.getDissentInfo().size()>0) sortno=sortno+1;
				reportMessage.setAnnounce(announce);
			}
			//查询记录
			if(nodes.item(i).getNodeName().equalsIgnoreCase("QueryRecord"))
			{
				QueryRecord queryRecord=new ParseQueryRecord().createObjectFromXML(nodes.item(i));
				//赋值主键
				queryRecord.setSortno(sortno);
				sortno++;
				reportMessage.setQueryRecord(queryRecord);;
			}
		
		}
		return reportMessage;
	}
	
	/**
	 * 返回查询失败或异常信息
	 * @param root report节点
	 * @param reportMessage
	 */
	private IReportMessage createICommonParameter(Node root,IReportMessage reportMessage){
		NodeList nodes = root.getChildNodes();
		for(int i=0;i<nodes.getLength();i++){
			//业务内容
			if(nodes.item(i).getNodeName().equalsIgnoreCase("Result")){
				reportMessage.setResult(nodes.item(i).getTextContent());
				reportMessage.setResultCode(nodes.item(i).getTextContent());
			}
			if(nodes.item(i).getNodeName().equalsIgnoreCase("Information")){
				reportMessage.setInformation(nodes.item(i).getTextContent());

			}
			// errFlag is set once per child node, text nodes included, so it ends true whenever
			// the failure element has any child and is left unchanged only when the element is
			// empty.
			reportMessage.setErrFlag(true);
		}
		return reportMessage;
	}

	/**通过报文编号获取IReportMessage
	 * @param reportSN 报文编号
	 * @return IReportMessage 报文对象
	 */
	public IReportMessage createObjectFromSQL(String reportSN) {
		// 转义单引号，防止SQL注入
		String safeReportSN = reportSN == null ? null : reportSN.replace("'", "''");
		// Single quotes are doubled before the value is embedded in the where clause, so ab'c
		// becomes ab''c; a null serial number produces the literal condition ReportSN='null'.
		String condition=" where ReportSN='"+safeReportSN+"'";
		return createObjectFromSQL(condition,true);
	}

	/**通过条件创建IReportMessage
	 * @param condition 条件
	 * @param isOriginalData 未使用
	 * @return
	 */
	public IReportMessage createObjectFromSQL(String condition, boolean isOriginalData) {
		IReportMessage reportMessage=new IReportMessage();
		
		// If no connection can be obtained, nothing is loaded and null is returned.
		if(init()==false) return null;
		try{
			//头部信息
			try{reportMessage.setHeader(new ParseHeader().createObjectFormSQL(condition, connection));}catch(Exception e){};
			//个人身份信息
			try{
				// Each section loads in its own try with an empty catch. A failing or null section
				// leaves its field unset and skips the sortno increment, while later sections
				// still load.
				PersonalInfo personalInfo=new ParsePersonalInfo().createObjectFormSQL(condition, connection);
				personalInfo.setSortno(sortno);
				sortno++;
				reportMessage.setPersonalInfo(personalInfo);
			}catch(Exception e){};
			//信息概要
			try{
				InfoSummary infoSummary=new ParseInfoSummary().createObjectFormSQL(condition, connection);
				//赋值主键
				infoSummary.setSortno(sortno);
				sortno++;
				reportMessage.setInfoSummary(infoSummary);
			}catch(Exception e){};
			//信贷交易信息明细
			try{
				CreditDetail creditDetail=new ParseCreditDetail().createObjectFormSQL(condition, connection);
				//赋值主键
				creditDetail.setSortno(sortno);
				sortno++;
				reportMessage.setCreditDetail(creditDetail);
			}catch(Exception e){};
			//公共信息
			try{
				PublicInfo publicInfo=new ParsePublicInfo().createObjectFormSQL(condition, connection);
				//赋值主键
				publicInfo.setSortno(sortno);
				sortno++;
				reportMessage.setPublicInfo(publicInfo);
			}catch(Exception e){};
			//本人声明
			try{
				Announce announce=new ParseAnnounce().createObjectFormSQL(condition, connection);
				//赋值主键
				announce.setSortno(sortno);
				// Unlike the XML path, Announce here always takes exactly one number, whatever its
				// lists contain.
				sortno++;
				reportMessage.setAnnounce(announce);
			}catch(Exception e){};
			//查询记录
			try{
				QueryRecord queryRecord=new ParseQueryRecord().createObjectFormSQL(condition, connection);
				//赋值主键
				queryRecord.setSortno(sortno);
				sortno++;
				reportMessage.setQueryRecord(queryRecord);;
			}catch(Exception e){};

		}catch(Exception e){
			ARE.getLog().error("数据库查询填充IReportMessage对象出现错误，请查看..."+e);
			return null;
		}finally{
			// Closing in finally releases the connection after every call, so the next call opens
			// a new one through init.
			close();
		}
		
		return reportMessage;
	}

	/**
	 * 获得连接
	 */
	private boolean init(){
		try{
			if(connection==null) connection = DBConnection.getIConnection();
			return true;
		}catch(Exception e){
			System.out.println("获取数据库连接出现错误，请查看..."+e);
			// Failure is printed to standard output rather than logged, and returning false makes
			// the caller return null.
			return false;
		}
	}
	
	/**
	 * 关闭连接
	 */
	private void close(){
		try{
			if(connection!=null) connection.close();
			// Clearing the field lets init open a fresh connection next time.
			connection=null;
		}catch(Exception e){
			System.out.println("关闭连接失败，不过对象已经销毁"+e);
		}
	}
}
