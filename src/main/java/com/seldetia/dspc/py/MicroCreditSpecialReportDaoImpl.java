/*
 * Copies a credit report, already parsed into a dom4j Document, into relational tables, writing
 * one database row per record through the caller's Transaction. Most section methods look for
 * their section element under the root's cisReport child, write a row describing that section's
 * query outcome through insertSubreportQueryResult, and then call helpers that walk the section's
 * item nodes with XPath and insert one row per item. Every row gets its own serial number from
 * DBFunction.getSerialNo for its table, plus batch number, report ID and usually reference ID,
 * which getBatchNo, getReportID and getRefID re-read from the document on each call. All SQL goes
 * through executeInsert, which binds values by position, so each argument list must follow its
 * column list in order and count. No method here commits or rolls back; that is left to whoever
 * owns the Transaction.
 */
package com.seldetia.dspc.py;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.File;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 此对象用于存放特殊表插接库方法
 * 
 * 操作：MicroCreditSpecialReportDaoImpl
 * 
 */
public class MicroCreditSpecialReportDaoImpl implements MicroCreditSpecialReportDao {

	/**
	 * 插入报文子报告查询结果相关信息到PY_SUBREPORT_QUERYRESULT
	 * 
	 * @param xmlDoc
	 * @param node
	 * @param transaction
	 * @throws Exception
	 */

	public void insertSubreportQueryResult(Document xmlDoc, Element node,
			Transaction transaction) throws Exception {
		// 定义变量
		String subReportType = "", subReportTypeCost = "", treatResult = "", treatErrorCode = "", errorMessage = "";

		// 获取基本信息
		if (node != null) {
			// node is the section element passed in by a section method, such as personBaseInfo or
			// policeInfo, so its subReportType attribute records which section this result row
			// describes.
			subReportType = node.attributeValue("subReportType");
			subReportTypeCost = node.attributeValue("");
			// treatResult must be present whenever node is non-null: dom4j's attributeValue
			// returns null for a missing attribute, and the equals call on the next line is made
			// on this value directly.
			treatResult = node.attributeValue("treatResult");
			// Only a treatResult of "3" reads the error code and message; for any other value both
			// columns keep their initial empty strings.
			if (treatResult.equals("3")) {
				treatErrorCode = node.attributeValue("treatErrorCode");
				errorMessage = node.attributeValue("errorMessage");
			}
		}

		// A null node skips every read above, yet the row is still inserted, with five empty text
		// columns beside its serial, batch and report values.
		String serialNo = DBFunction.getSerialNo("PY_SUBREPORT_QUERYRESULT",
				"SerialNo", "", transaction);

		// 插入语句
		String SQL_insert = "insert into PY_SUBREPORT_QUERYRESULT "
				+ "(serialno,batchno,reportid,subreporttype,subreporttypecost,treatresult,treaterrorcode,errormessage) "
				+ "values (?,?,?,?,?,?,?,?)";
		// 执行插入
		executeInsert(transaction, SQL_insert, serialNo, getBatchNo(xmlDoc),
				getReportID(xmlDoc), subReportType, subReportTypeCost,
				treatResult, treatErrorCode, errorMessage);
	}

	/**
	 * 插入小额贷款信用报告报文头部到PY_REPORT_HEADER
	 * 
	 * @param xmlDoc
	 * @param transaction
	 * @throws Exception
	 */
	@Override
	public void insertReportHeader(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 定义变量
		String batchNo = "", subOrgName = "", unitName = "", queryUserId = "", queryCount = "", receiveTime = "";
		String reportId = "", buildEndTime = "", queryReasonId = "", subReportTypes = "";
		String treatResult = "", hasSystemError = "", isFrozen = "", refId = "";

		// The root element carries the batch-level attributes; any attribute that is absent comes
		// back null from attributeValue and reaches executeInsert as null.
		if (xmlDoc.getRootElement() != null) {
			batchNo = xmlDoc.getRootElement().attributeValue("batNo");
			subOrgName = xmlDoc.getRootElement().attributeValue("subOrgan");
			unitName = xmlDoc.getRootElement().attributeValue("unitName");
			queryUserId = xmlDoc.getRootElement().attributeValue("queryUserID");
			queryCount = xmlDoc.getRootElement().attributeValue("queryCount");
			receiveTime = xmlDoc.getRootElement().attributeValue("receiveTime");
		}

		// 根据Element的属性获取
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// cisReport holds the report-level attributes; if that child is missing, all eight stay
		// empty strings and the header row is still written with the root values.
		if (cisReport != null) {
			reportId = cisReport.attributeValue("reportID");
			buildEndTime = cisReport.attributeValue("buildEndTime");
			queryReasonId = cisReport.attributeValue("queryReasonID");
			subReportTypes = cisReport.attributeValue("subReportTypes");
			treatResult = cisReport.attributeValue("treatResult");
			refId = cisReport.attributeValue("refID");
			hasSystemError = cisReport.attributeValue("hasSystemError");
			isFrozen = cisReport.attributeValue("isFrozen");
		}

		// 生成主键SERIALNO
		String serialNo = DBFunction.getSerialNo("PY_REPORT_HEADER",
				"SerialNo", "", transaction);

		// 生成插入语句
		String SQL_Insert = "insert into PY_REPORT_HEADER "
				+ "(serialno,batchno,unitname,suborgname,queryuserid,querycount,receivetime,reportid,"
				+ "buildendtime,queryreason,subreporttypes,treatresult,refid,hassystemerror,isfrozen) "
				+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
		// 执行插入
		executeInsert(transaction, SQL_Insert, serialNo, batchNo,
				subOrgName, unitName, queryUserId, queryCount, receiveTime,
				reportId, buildEndTime, queryReasonId, subReportTypes,
				treatResult, refId, hasSystemError, isFrozen);
	}

	/**
	 * 1.1。个人基本信息
	 * item为可循环信息
	 * 默认考虑只有1条item
	 */
	@Override
	public void insertPersonBaseInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 个人基本信息
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// cisReport is assumed present: element() returns null for a missing child, and calling
		// element on that null would throw before any row is written.
		Element personBaseInfo = cisReport.element("personBaseInfo");
		
		// The whole person block hangs on personBaseInfo: without it neither the subreport result
		// row nor any of the seven detail tables gets a row.
		if (personBaseInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, personBaseInfo,transaction);
	
			// 2.插入各模块资料
			insertPersonSummaryInfo(xmlDoc, transaction);
			// Each helper re-queries the whole document with absolute XPath instead of taking
			// personBaseInfo as an argument, and each first checks that at least one
			// personBaseInfo/item exists before writing.
			insertPersonLastBaseInfo(xmlDoc, transaction);
			insertPersonCertInfos(xmlDoc, transaction);
			insertPersonAddressInfos(xmlDoc, transaction);// 地址
			insertPersonJobInfos(xmlDoc, transaction);
			insertPersonHistoryNameInfos(xmlDoc, transaction);// 曾用名
			insertPersonCertAlert(xmlDoc, transaction);// 身份证附加信息
		}
	}

	// 个人信息汇总信息摘要
	public void insertPersonSummaryInfo(Document xmlDoc, Transaction transaction) throws Exception {
		// The six counts are parsed with DataConvert.toInt and handed to executeInsert as boxed
		// Integers, so they are bound with setObject rather than as text.
		int documentCount = 0, addressCount = 0, jobCount = 0, historyNameCount = 0, documentAlertCount = 0, queryReportCount = 0;
		String lastInfoDate = "";
		// The absolute path needs a cisReports element directly above cisReport; if the document
		// is shaped differently the list is empty and this method writes nothing.
		List personbaseinfos = xmlDoc
				.selectNodes("//cisReports/cisReport/personBaseInfo/item");
		if (personbaseinfos.size() > 0) {
			// selectSingleNode returns the first summaryInfo in document order, so with several
			// person items only one summary row is written; the reads below assume this node
			// exists whenever an item does.
			Node personSummaryInfo = xmlDoc
					.selectSingleNode("//cisReports/cisReport/personBaseInfo/item/summaryInfo");
			// 获取值
			documentCount = DataConvert.toInt(personSummaryInfo.valueOf("documentCount"));
			addressCount = DataConvert.toInt(personSummaryInfo.valueOf("addressCount"));
			jobCount = DataConvert.toInt(personSummaryInfo.valueOf("jobCount"));
			historyNameCount = DataConvert.toInt(personSummaryInfo.valueOf("historyNameCount"));
			documentAlertCount = DataConvert.toInt(personSummaryInfo.valueOf("documentAlertCount"));
			queryReportCount = DataConvert.toInt(personSummaryInfo.valueOf("queryReportCount"));
			// lastInfoDate is kept as text while the other six values are numbers, so
			// executeInsert binds it with setString.
			lastInfoDate = DataConvert.toString(personSummaryInfo.valueOf("lastInfoDate"));

			// 得到汇总信息摘要SERIALNO
			String serialNo = DBFunction.getSerialNo("PY_REPORT_SUMMARY",
					"SerialNo", "", transaction);
			// 入库
			String SQL_Insert = "insert into PY_REPORT_SUMMARY "
					+ "(serialno,batchno,reportId,certcount,addresscount,jobcount,historyNameCount,"
					+ "certAlertCount,historyreportcount,lastInfoDate,refid) "
					+ "values (?,?,?,?,?,?,?,?,?,?," + "?)";
			// 执行入库
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), documentCount, addressCount, jobCount,
					historyNameCount, documentAlertCount, queryReportCount,
					lastInfoDate, getRefID(xmlDoc));
		}
	}

	// 个人信息最新基本信息
	public void insertPersonLastBaseInfo(Document xmlDoc,
			Transaction transaction) throws Exception {
		// Fifteen text fields are read from one lastBaseInfo node and bound as strings in the
		// order the insert lists its columns.
		String name = "", gender = "", birthday = "", marriageStatus = "", registerAddress = "", currentAddress = "", tel = "", mobile = "";
		String occupationType = "", positionType = "", titleType = "", education = "";
		String infoUnit = "", infoUnitMemberId = "";
		String infoDate = "";

		// 循环取值
		List personbaseinfos = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item");
		if (personbaseinfos.size() > 0) {
			// As with the summary, only the first lastBaseInfo in document order is used, giving
			// at most one PY_CUSTOMER_BASEINFO row per call.
			Node personLastBaseInfo = xmlDoc
					.selectSingleNode("//cisReports/cisReport/personBaseInfo/item/lastBaseInfo");
			// 获取值
			name = DataConvert.toString(personLastBaseInfo.valueOf("name"));
			gender = DataConvert.toString(personLastBaseInfo.valueOf("gender"));
			birthday = DataConvert.toString(personLastBaseInfo.valueOf("birthday"));
			marriageStatus = DataConvert.toString(personLastBaseInfo.valueOf("marriageStatus"));
			registerAddress = DataConvert.toString(personLastBaseInfo.valueOf("registerAddress"));
			currentAddress = DataConvert.toString(personLastBaseInfo.valueOf("currentAddress"));
			tel = DataConvert.toString(personLastBaseInfo.valueOf("tel"));
			mobile = DataConvert.toString(personLastBaseInfo.valueOf("mobile"));
			occupationType = DataConvert.toString(personLastBaseInfo.valueOf("occupationType"));
			positionType = DataConvert.toString(personLastBaseInfo.valueOf("positionType"));
			titleType = DataConvert.toString(personLastBaseInfo.valueOf("titleType"));
			education = DataConvert.toString(personLastBaseInfo.valueOf("education"));
			infoUnit = DataConvert.toString(personLastBaseInfo.valueOf("infoUnit"));
			infoUnitMemberId = DataConvert.toString(personLastBaseInfo.valueOf("infoUnitMemberId"));
			infoDate = DataConvert.toString(personLastBaseInfo.valueOf("infoDate"));
			// 入库SQL
			// 得到SERIALNO
			String serialNo = DBFunction.getSerialNo(
					"PY_CUSTOMER_BASEINFO", "SerialNo", "", transaction);
			// 插入语句
			String SQL_Insert = "insert into PY_CUSTOMER_BASEINFO "
					+ "(serialno,batchno,reportId,name,gender,birthday,marriageStatus,registerAddress,"
					+ "currentAddress,tel,mobile,occupationType,positionType,titleType,education,"
					+ "infoUnit,infoUnitMemberId,infoDate,refid) " + "values ("
					+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?)";
			// Nineteen placeholders: serial, batch and report ID first, then the fifteen fields in
			// column order, then refid last.
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), name, gender, birthday, marriageStatus,
					registerAddress, currentAddress, tel, mobile, occupationType,
					positionType, titleType, education, infoUnit,
					infoUnitMemberId, infoDate, getRefID(xmlDoc));
		}
	}

	// 个人证件信息
	public void insertPersonCertInfos(Document xmlDoc, Transaction transaction) throws Exception {
		String name = "";
		String certId = "";
		String certType = "";
		String country = "";
		String infoDate = "";

		// 循环取值
		List personbaseinfos = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item");
		// This check only gates on any person item existing; the XPath below then gathers
		// documentInfos items from every person item, so one row is written per document entry
		// across all of them.
		if (personbaseinfos.size() > 0) {
			// 获取值
			List personlastbaseinfo = xmlDoc
					.selectNodes("//cisReports/cisReport/personBaseInfo/item/documentInfos/item");
			for (int i = 0; i < personlastbaseinfo.size(); i++) {
				// All five fields are reassigned on each pass, so nothing carries over from the
				// previous entry; a missing child element reads as an empty string through
				// valueOf.
				Node newSubNode = (Node) personlastbaseinfo.get(i);

				// The XML's documentNo goes into column certId and documentType into certType.
				name = DataConvert.toString(newSubNode.valueOf("name"));
				certId = DataConvert.toString(newSubNode.valueOf("documentNo"));
				certType = DataConvert.toString(newSubNode.valueOf("documentType"));
				country = DataConvert.toString(newSubNode.valueOf("country"));
				infoDate = DataConvert.toString(newSubNode.valueOf("infoDate"));

				// 入库SQL
				// 得到SERIALNO
				String serialNo = DBFunction.getSerialNo(
						"PY_CUSTOMER_CERTINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_Insert = "insert into PY_CUSTOMER_CERTINFO "
						+ "(serialno,batchno,reportId,name,certId,certType,country,infoDate,refid) "
						+ "values (?,?,?,?,?,?,?,?,?)";
				// Nine values bound in column order, each with the serial number fetched inside
				// this loop pass.
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), name, certId,
						certType, country, infoDate, getRefID(xmlDoc));
			}
		}
	}

	// 个人信息居住地址信息
	public void insertPersonAddressInfos(Document xmlDoc,
			Transaction transaction) throws Exception {
		String address = "", tel = "", mobile = "";
		String infoUnit = "";
		String infoUnitMemberId = "";
		String infoDate = "";

		// 循环取值
		List personbaseinfos = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item");
		// Gated on a person item existing, like the other person helpers; the addresses are then
		// taken from every person item.
		if (personbaseinfos.size() > 0) {
			// 获取值
			List personlastbaseinfo = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item/addressInfos/item");
			// One PY_CUSTOMER_ADDRESSINFO row per addressInfos item, each with its own serial
			// number fetched inside the loop.
			for (int i = 0; i < personlastbaseinfo.size(); i++) {
				Node newSubNode = (Node) personlastbaseinfo.get(i);
				address = DataConvert.toString(newSubNode.valueOf("address"));
				tel = DataConvert.toString(newSubNode.valueOf("tel"));
				mobile = DataConvert.toString(newSubNode.valueOf("mobile"));
				infoUnit = DataConvert.toString(newSubNode.valueOf("infoUnit"));
				// The child element is spelled infoUnitMemberID with a capital D; XPath names are
				// case-sensitive, so this spelling has to match the report.
				infoUnitMemberId = DataConvert.toString(newSubNode.valueOf("infoUnitMemberID"));
				infoDate = DataConvert.toString(newSubNode.valueOf("infoDate"));
				// 入库SQL
				// 得到SERIALNO
				String serialNo = DBFunction.getSerialNo("PY_CUSTOMER_ADDRESSINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_Insert = "insert into PY_CUSTOMER_ADDRESSINFO "
						+ "(serialno,batchno,reportId,address,tel,mobile,infoUnit,infoUnitMemberID,infoDate,refid) "
						+ "values (?,?,?,?,?,?,?,?,?,?)";
				// Ten values: the three shared keys, the six address fields in column order, and
				// refid.
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), address, tel,
						mobile, infoUnit, infoUnitMemberId, infoDate,
						getRefID(xmlDoc));
			}
		}
	}

	// 个人信息职业信息
	public void insertPersonJobInfos(Document xmlDoc, Transaction transaction)
			throws Exception {

		String company = "";
		String employerType = "";
		String occupationType = "";
		String positionType = "";
		String titleType = "";
		String infoUnit = "";
		String infoUnitMemberId = "";
		String infoDate = "";

		List personbaseinfos = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item");
		// Same gate as the other person helpers; job entries from every person item are written.
		if (personbaseinfos.size() > 0) {
			// 获取值
			List personlastbaseinfo = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item/jobInfos/item");
			for (int i = 0; i < personlastbaseinfo.size(); i++) {
				Node newSubNode = (Node) personlastbaseinfo.get(i);
				// The employer element is stored in the company column; the other names carry over
				// unchanged.
				company = DataConvert.toString(newSubNode.valueOf("employer"));
				employerType = DataConvert.toString(newSubNode.valueOf("employerType"));
				occupationType = DataConvert.toString(newSubNode.valueOf("occupationType"));
				positionType = DataConvert.toString(newSubNode.valueOf("positionType"));
				titleType = DataConvert.toString(newSubNode.valueOf("titleType"));
				infoUnit = DataConvert.toString(newSubNode.valueOf("infoUnit"));
				infoUnitMemberId = DataConvert.toString(newSubNode.valueOf("infoUnitMemberID"));
				infoDate = DataConvert.toString(newSubNode.valueOf("infoDate"));
				// 入库SQL
				String serialNo = DBFunction.getSerialNo(
						"PY_CUSTOMER_JOBINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_Insert = "insert into PY_CUSTOMER_JOBINFO (serialno,batchno,reportId,company,employerType,occupationType,positionType,titleType,infoUnit,infoUnitMemberID,infoDate,refid) values ("
						+ "?,?,?,?,?,?,?,?,?,?," + "?,?)";
				// Twelve values matching the twelve columns, refid last.
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), company,
						employerType, occupationType, positionType, titleType,
						infoUnit, infoUnitMemberId, infoDate, getRefID(xmlDoc));

			}
		}
	}

	// 个人信息曾用名信息
	public void insertPersonHistoryNameInfos(Document xmlDoc,
			Transaction transaction) throws Exception {

		String name = "";
		String infoUnit = "";
		String infoUnitMemberId = "";
		String infoDate = "";

		List personbaseinfos = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item");
		// Gated on a person item existing; historyNameInfos items from all person items are then
		// written.
		if (personbaseinfos.size() > 0) {
			List personlastbaseinfo = xmlDoc
					.selectNodes("//cisReports/cisReport/personBaseInfo/item/historyNameInfos/item");
			// One PY_CUSTOMER_HISTORYNAMENAME row per former-name entry; an empty list writes
			// nothing.
			for (int i = 0; i < personlastbaseinfo.size(); i++) {
				Node newSubNode = (Node) personlastbaseinfo.get(i);
				name = DataConvert.toString(newSubNode.valueOf("name"));
				infoUnit = DataConvert.toString(newSubNode.valueOf("infoUnit"));
				infoUnitMemberId = DataConvert.toString(newSubNode.valueOf("infoUnitMemberID"));
				infoDate = DataConvert.toString(newSubNode.valueOf("infoDate"));
				// 入库SQL
				String serialNo = DBFunction.getSerialNo("PY_CUSTOMER_HISTORYNAMENAME", "SerialNo", "", transaction);
				// 插入语句
				String SQL_Insert = "insert into PY_CUSTOMER_HISTORYNAMENAME (serialno,batchno,reportId,name,infoUnit,infoUnitMemberID,infoDate,refid) values ("
						+ "?,?,?,?,?,?,?,?)";
				// Eight values: shared keys, the four fields, refid.
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), name, infoUnit,
						infoUnitMemberId, infoDate, getRefID(xmlDoc));
			}
		}
	}

	// 个人信息证件附加信息
	//一个item遍历入库
	public void insertPersonCertAlert(Document xmlDoc, Transaction transaction)
			throws Exception {
		String name = "", certId = "", certType = "", country = "", gender = "";
		String birthday = "", infoDate = "";

		List personbaseinfos = xmlDoc.selectNodes("//cisReports/cisReport/personBaseInfo/item");
		// Gated on a person item existing; documentAlert items from every person item follow.
		if (personbaseinfos.size() > 0) {
			List personlastbaseinfo = xmlDoc
					.selectNodes("//cisReports/cisReport/personBaseInfo/item/documentAlert/item");
			for (int i = 0; i < personlastbaseinfo.size(); i++) {
				Node newSubNode = (Node) personlastbaseinfo.get(i);
				// As in the certificate table, documentNo maps to certId and documentType to
				// certType; gender and birthday are extra here.
				name = DataConvert.toString(newSubNode.valueOf("name"));
				certId = DataConvert.toString(newSubNode.valueOf("documentNo"));
				certType = DataConvert.toString(newSubNode.valueOf("documentType"));
				country = DataConvert.toString(newSubNode.valueOf("country"));
				gender = DataConvert.toString(newSubNode.valueOf("gender"));
				birthday = DataConvert.toString(newSubNode.valueOf("birthday"));
				infoDate = DataConvert.toString(newSubNode.valueOf("infoDate"));
				System.out.println(infoDate);
				// 入库SQL
				String serialNo = DBFunction.getSerialNo(
						"PY_CUSTOMER_CERTALERTINFO", "SerialNo", "", transaction);
				String SQL_Insert = "insert into PY_CUSTOMER_CERTALERTINFO (serialno,batchno,reportId,name,certId,certType,country,gender,birthday,infoDate,refid) values ("
						+ "?,?,?,?,?,?,?,?,?,?," + "?)";
				// Eleven values bound in the column order of PY_CUSTOMER_CERTALERTINFO.
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), name, certId,
						certType, country, gender, birthday, infoDate,
						getRefID(xmlDoc));
			}
		}
	}

	/**
	 * 1.1.2。身份证验证
	 */
	@Override
	public void insertIdentityVerifyInfo(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 身份证验证
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// cisReport is assumed present, as in the other section methods.
		Element identityVerifyInfo = cisReport
				.element("identityVerifyInfo");
		// Unlike specialInfo and historyQueryInfo, the item loop here sits inside the same null
		// check, so a missing identityVerifyInfo element writes nothing at all.
		if (identityVerifyInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, identityVerifyInfo,transaction);
			String certId = "", gender = "", birthday = "", originalAddress = "", verifyOfParity = "";
			String verifyOfArea = "", verifyOfBirthday = "", is18Identify = "", verifyResult = "";
			// 循环取值
			List identityverifyInfo = xmlDoc
					.selectNodes("//cisReports/cisReport/identityVerifyInfo/item");
			// An empty item list leaves only the subreport result row written just above.
			if (identityverifyInfo.size() > 0) {
				for (int i = 0; i < identityverifyInfo.size(); i++) {
					Node newSubNode = (Node) identityverifyInfo.get(i);

					// 获取值
					certId = DataConvert.toString(newSubNode.valueOf("documentNo"));
					birthday = DataConvert.toString(newSubNode.valueOf("birthday"));
					gender = DataConvert.toString(newSubNode.valueOf("gender"));
					originalAddress = DataConvert.toString(newSubNode.valueOf("originalAddress"));
					verifyOfParity = DataConvert.toString(newSubNode.valueOf("verifyOfParity"));
					verifyOfArea = DataConvert.toString(newSubNode.valueOf("verifyOfArea"));
					verifyOfBirthday = DataConvert.toString(newSubNode.valueOf("verifyOfBirthday"));
					is18Identify = DataConvert.toString(newSubNode.valueOf("is18Identify"));
					verifyResult = DataConvert.toString(newSubNode.valueOf("verifyResult"));

					// 入库SQL
					String serialNo = DBFunction.getSerialNo("PY_CUSTOMER_CERTNOCHECK", "SerialNo", "", transaction);
					// 插入语句
					String SQL_Insert = "insert into PY_CUSTOMER_CERTNOCHECK "
							+ "(serialno,batchno,reportId,certid,gender,birthday,originaladdress,verifyofparity,verifyofarea,verifyofbirthday,is18identify,verifyresult,refid) "
							+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?)";
					// Thirteen values; gender precedes birthday here to match the column list,
					// although they are read in the other order.
					executeInsert(transaction, SQL_Insert, serialNo,
							getBatchNo(xmlDoc), getReportID(xmlDoc), certId,
							gender, birthday, originalAddress, verifyOfParity,
							verifyOfArea, verifyOfBirthday, is18Identify,
							verifyResult, getRefID(xmlDoc));
				}
			}
		}
	}

	/**
	 * 1.1.3。深圳市市社会保险查询
	 */
	@Override
	public void insertSZSocialInsurance(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 深圳市市社会保险查询
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// The section element name is socialInsuranceOfShenzhen2, and the XPath below uses the
		// same name.
		Element socialInsuranceOfShenzhen2 = cisReport
				.element("socialInsuranceOfShenzhen2");

		// Both the subreport result row and the per-item work are inside this check.
		if (socialInsuranceOfShenzhen2 != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, socialInsuranceOfShenzhen2,transaction);
			// 循环取值
			List shenzhenInfos = xmlDoc
					.selectNodes("//cisReports/cisReport/socialInsuranceOfShenzhen2/item");
			if (shenzhenInfos.size() > 0) {
				// For each item the four helpers run in a fixed order, base info, part-time units,
				// five-year summary, five-year history, and each gets the item node so its
				// relative paths stay inside that item.
				for (int i = 0; i < shenzhenInfos.size(); i++) {
					Node newSubNode = (Node) shenzhenInfos.get(i);

					// 2.插入各子模块相关信息
					// 基础信息
					insertSZSocialInsuranceBaseInfo(xmlDoc, newSubNode, transaction);
					// 兼职信息
					insertSZPluralityUnitInfo(xmlDoc, newSubNode, transaction);
					// 5年内社会保险汇总信息
					insertSZSummaryInfo5Year(xmlDoc, newSubNode, transaction);
					// 5年内社会保险参保历史信息
					insertSZHistoryInfo5Year(xmlDoc, newSubNode, transaction);
				}
			}
		}
	}

	// 社会保险参保资料
	public void insertSZSocialInsuranceBaseInfo(Document xmlDoc, Node newSubNode, Transaction transaction) throws Exception {
		String name="", certId="", gender="", registeredStatus="", insuranceNo="";
		String currentStatus="", tartDate="";
		double insurePay=0d, factInsurePay=0d;
		
		String lastUnitName="", organizationNo="", registerNo="", unitType="" ;
		int unitPersonCount=0, pluralityCount=0;
		String endowmentState="", hospitalState="", bearingState="", houseState="", injureState="", idlenessState="";
		double endowmentAmount=0d, hospitalAmount=0d, houseAmount=0d;
		
		String infoDate="", infoUnit="", infoUnitMemberId="",isNameEqual="";
		
		// baseInfo is found relative to the item; the code expects it to exist, since getParent is
		// called on it at once.
		Node SZSocialInsuranceBaseInfo = newSubNode.selectSingleNode("baseInfo");
		// 获取值
		isNameEqual = SZSocialInsuranceBaseInfo.getParent().attributeValue("isNameEqual");
		infoUnit = SZSocialInsuranceBaseInfo.getParent().valueOf("infoUnit");
		infoUnitMemberId = SZSocialInsuranceBaseInfo.getParent().valueOf("infoUnitMemberID");
		
		name = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("name"));
		certId = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("documentNo"));
		gender = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("gender"));
		registeredStatus = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("registeredStatus"));
		insuranceNo = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("insuranceNo"));
		currentStatus = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("currentStatus"));
		// The startDate element is held in tartDate and written to the column of that same
		// spelling.
		tartDate = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("startDate"));
		// Pay figures are parsed as double and bound as Double through setObject.
		insurePay = DataConvert.toDouble(SZSocialInsuranceBaseInfo.valueOf("insurePay"));
		factInsurePay = DataConvert.toDouble(SZSocialInsuranceBaseInfo.valueOf("factInsurePay"));
		
		lastUnitName = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("lastUnitName"));
		organizationNo = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("organizationNo"));
		registerNo = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("registerNo"));
		unitType = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("unitType"));
		// Head counts are parsed as int; unitPersonCount and pluralityCount go to columns of the
		// same names.
		unitPersonCount = DataConvert.toInt(SZSocialInsuranceBaseInfo.valueOf("unitPersonCount"));
		pluralityCount = DataConvert.toInt(SZSocialInsuranceBaseInfo.valueOf("pluralityCount"));
		
		endowmentState = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("endowmentState"));
		hospitalState = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("hospitalState"));
		bearingState = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("bearingState"));
		houseState = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("houseState"));
		injureState = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("injureState"));
		idlenessState = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("idlenessState"));
		// The three amount fields are doubles while the six state fields beside them stay text.
		endowmentAmount = DataConvert.toDouble(SZSocialInsuranceBaseInfo.valueOf("endowmentAmount"));
		hospitalAmount = DataConvert.toDouble(SZSocialInsuranceBaseInfo.valueOf("hospitalAmount"));
		houseAmount = DataConvert.toDouble(SZSocialInsuranceBaseInfo.valueOf("houseAmount"));
		
		// infoDate comes from baseInfo, while infoUnit and infoUnitMemberID were taken from the
		// item above.
		infoDate = DataConvert.toString(SZSocialInsuranceBaseInfo.valueOf("infoDate"));
		
		// 入库SQL
		String serialNo = DBFunction.getSerialNo("PY_SOCIAL_INSURANCEINFO",
				"SerialNo", "", transaction);
		// 插入语句
		String SQL_Insert = "insert into PY_SOCIAL_INSURANCEINFO "+
		  						"(serialno,batchno,reportId,isNameEqual,name,certId,gender,registeredStatus,insuranceNo,currentStatus,tartDate,insurePay,factInsurePay,lastUnitName,organizationNo,registerNo,unitType,unitPersonCount,pluralityCount,endowmentState,hospitalState,bearingState,houseState,injureState,idlenessState,endowmentAmount,hospitalAmount,houseAmount,infoUnit,infoUnitMemberID,infoDate,refid) "+
		"values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?)";
		// 执行插入
		executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc), getReportID(xmlDoc),
				isNameEqual, name, certId, gender, registeredStatus,
				insuranceNo, currentStatus, tartDate, insurePay,
				factInsurePay, lastUnitName, organizationNo, registerNo,
				unitType, unitPersonCount, pluralityCount,
				endowmentState, hospitalState, bearingState,
				houseState, injureState, idlenessState, endowmentAmount,
				hospitalAmount, houseAmount,
				infoUnit, infoUnitMemberId, infoDate, getRefID(xmlDoc));
	}

	// 兼职信息
	public void insertSZPluralityUnitInfo(Document xmlDoc, Node newSubNode,
			Transaction transaction) throws Exception {
		String unitName="", organizationNo="", registerNo="", unitType="", infoDate="";
		// The path is relative to the item, so only this item's part-time units are written; an
		// item without them writes no rows.
		List pluralityUnitInfo = newSubNode.selectNodes("pluralityUnitInfo/item");
		for (int j = 0; j < pluralityUnitInfo.size(); j++) {
			Node sz_plurality = (Node) pluralityUnitInfo.get(j);

			// These five values are taken straight from valueOf without DataConvert, so they are
			// the raw strings from the XML.
			unitName = sz_plurality.valueOf("unitName");
			organizationNo = sz_plurality.valueOf("organizationNo");
			registerNo = sz_plurality.valueOf("registerNo");
			unitType = sz_plurality.valueOf("unitType");
			infoDate = sz_plurality.valueOf("infoDate");

			// 入库SQL
			String serialNo = DBFunction.getSerialNo("PY_SOCIAL_PARTTIMEJOBINFO",
					"SerialNo","",transaction);

			// Nine columns; unitName, organizationNo, registerNo, unitType and infoDate fill the
			// middle five.
			String SQL_Insert = "insert into PY_SOCIAL_PARTTIMEJOBINFO(serialno,batchno,reportid,unitname,organizationno,registerno,unittype,infodate,refid) values ("
					+ "?,?,?,?,?,?,?,?,?)";
			// 执行插入
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), unitName, organizationNo, registerNo,
					unitType, infoDate, getRefID(xmlDoc));
		}
	}

	// 5年内社会保险参保历史信息
	public void insertSZHistoryInfo5Year(Document xmlDoc, Node newSubNode,
			Transaction transaction) throws Exception {
		String infoDate="", unitName="", unitType="", insuranceType="", orgCode="", registerNo="", startDate="", endDate="", insuranceState="";
		
		// The same relative path is used twice: once for the first item, to reach the container,
		// and once below for the full list.
		String parentNode = "historyInfo5Year/item";
		// The code expects at least one history item, because getParent is called on this result
		// without a null check.
		Node historyInfo5Year = newSubNode.selectSingleNode(parentNode);
		// infoDate is an attribute of the historyInfo5Year container, so every row the loop writes
		// for this item carries the same infoDate.
		infoDate = historyInfo5Year.getParent().attributeValue("infoDate");
		
		List historyInfo5Year_item = newSubNode.selectNodes(parentNode);
		for (int j = 0; j < historyInfo5Year_item.size(); j++) {
			Node SZHistoryInfo5Year = (Node) historyInfo5Year_item.get(j);

			// Each item's eight fields are raw valueOf strings, not passed through DataConvert.
			unitName = SZHistoryInfo5Year.valueOf("unitName");
			unitType = SZHistoryInfo5Year.valueOf("unitType");
			insuranceType = SZHistoryInfo5Year.valueOf("insuranceType");
			orgCode = SZHistoryInfo5Year.valueOf("orgCode");
			registerNo = SZHistoryInfo5Year.valueOf("registerNo");
			startDate = SZHistoryInfo5Year.valueOf("startDate");
			endDate = SZHistoryInfo5Year.valueOf("endDate");
			insuranceState = SZHistoryInfo5Year.valueOf("insuranceState");

			// 入库SQL
			String serialNo = DBFunction.getSerialNo("PY_60MONTH_INSUREDINFO",
					"SerialNo", "",	transaction);

			// Thirteen columns, with the container-level infoDate placed just before refid.
			String SQL_Insert = "insert into PY_60MONTH_INSUREDINFO(serialno,batchno,reportid,unitname,unitType,insuranceType,orgCode,registerNo,startDate,endDate,insuranceState,infodate,refid) values ("
							+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?)";
			// 执行插入
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
							getReportID(xmlDoc), unitName, unitType, insuranceType,
							orgCode, registerNo, startDate, endDate, insuranceState,
							infoDate, getRefID(xmlDoc));
		}
	}

	// 社会保险汇总信息
	public void insertSZSummaryInfo5Year(Document xmlDoc, Node newSubNode,
			Transaction transaction) throws Exception {
		// Seven counters read from a single summaryInfo5Year node, giving one row per social
		// insurance item.
		int timesRecently12Months=0, timesRecently24Months=0, timesRecently36Months=0, timesRecently48Months=0, timesRecently60Months=0;
		int seriesTimesRecently60Months=0, unitCountRecently60Months=0;

		String parentNode = "summaryInfo5Year";
		// The summary node is expected to be present under the item; the reads below call valueOf
		// on it directly.
		Node SZSummaryInfo5Year= newSubNode.selectSingleNode(parentNode);
		
		timesRecently12Months = DataConvert.toInt(SZSummaryInfo5Year.valueOf("timesRecently12Months"));
		timesRecently24Months = DataConvert.toInt(SZSummaryInfo5Year.valueOf("timesRecently24Months"));
		timesRecently36Months = DataConvert.toInt(SZSummaryInfo5Year.valueOf("timesRecently36Months"));
		timesRecently48Months = DataConvert.toInt(SZSummaryInfo5Year.valueOf("timesRecently48Months"));
		timesRecently60Months = DataConvert.toInt(SZSummaryInfo5Year.valueOf("timesRecently60Months"));
		seriesTimesRecently60Months = DataConvert.toInt(SZSummaryInfo5Year.valueOf("seriesTimesRecently60Months"));
		unitCountRecently60Months = DataConvert.toInt(SZSummaryInfo5Year.valueOf("unitCountRecently60Months"));

		// 入库SQL
		String serialNo = DBFunction.getSerialNo("PY_60MONTH_INSUREDSUMMARY",
				"SerialNo", "", transaction);

		// The columns are named differently from the XML: insured12num to insured60num take the
		// five timesRecently values, seriestinsured60num takes seriesTimesRecently60Months and
		// insured60unitnum takes unitCountRecently60Months.
		String SQL_Insert = "insert into PY_60MONTH_INSUREDSUMMARY (serialno,batchno,reportId,insured12num,insured24num,insured36num,insured48num,insured60num,seriestinsured60num,insured60unitnum,refid) values ("
		+ "?,?,?,?,?,?,?,?,?,?," + "?)";
		// 执行插入
		executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc), getReportID(xmlDoc),
		timesRecently12Months, timesRecently24Months,
		timesRecently36Months, timesRecently48Months,
		timesRecently60Months, seriesTimesRecently60Months,
		unitCountRecently60Months, getRefID(xmlDoc));
	}

	/**
	 * 1.1.4。小额贷款信用信息汇总
	 */
	@Override
	public void insertMicroSummaryInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 小额贷款信用信息汇总
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// cisReport is assumed present; microSummaryInfo is optional.
		Element microSummaryInfo = cisReport.element("microSummaryInfo");

		// Both the result row and the item rows depend on this element.
		if (microSummaryInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, microSummaryInfo,transaction);
			int loanApplyCount=0, loanCount=0;
			double loanAmount=0.0, loanBalanceAmount=0.0, loanArrearAmount=0.0;
			int overduePeriodCount=0;
			
			// 循环取值
			List microSummaryInfos = xmlDoc.selectNodes("//cisReports/cisReport/microSummaryInfo/item");
			// One PY_MICRO_SUMMARYINFO row per item; counts are bound as Integer and amounts as
			// Double.
			for (int i = 0; i < microSummaryInfos.size(); i++) {
				Node microItem = (Node) microSummaryInfos.get(i);
				loanApplyCount = DataConvert.toInt(microItem.valueOf("loanApplyCount"));
				loanCount = DataConvert.toInt(microItem.valueOf("loanCount"));
				loanAmount = DataConvert.toDouble(microItem.valueOf("loanAmount"));
				loanBalanceAmount = DataConvert.toDouble(microItem.valueOf("loanBalanceAmount"));
				loanArrearAmount = DataConvert.toDouble(microItem.valueOf("loanArrearAmount"));
				// overduePeriodCount is written to the column spelled voerdueperiodcount.
				overduePeriodCount = DataConvert.toInt(microItem.valueOf("overduePeriodCount"));

				// 入库SQL
				String serialNo = DBFunction.getSerialNo(
						"PY_MICRO_SUMMARYINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_Insert = "insert into PY_MICRO_SUMMARYINFO(serialno,batchno,reportid,loanapplycount,loancount,loanamount,loanbalanceamount,loanarrearamount,voerdueperiodcount,refid) "
						+ "values (?,?,?,?,?,?,?,?,?,?)";
				// 执行插入
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), loanApplyCount,
						loanCount, loanAmount, loanBalanceAmount,
						loanArrearAmount, overduePeriodCount, getRefID(xmlDoc));
			}
		}
	}

	/**
	 * 1.1.5。小额信贷信用明细
	 */
	@Override
	public void insertMicroDetailsInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 小额贷款信用明细
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// The section element name is microDetailsInfo, and each helper below navigates to it
		// again from the root.
		Element microDetailsInfo = cisReport.element("microDetailsInfo");

		// Inside this check the subreport result row comes first, then the seven detail tables.
		if (microDetailsInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, microDetailsInfo,transaction);

			// 2.插入各子模块相关信息
			insertMicroPersonBaseInfos(xmlDoc, transaction);
			// Each helper checks for its own container under microDetailsInfo, so a missing
			// container skips only that table while the rest are still written.
			insertMicroCorpBaseInfos(xmlDoc, transaction);
			insertMicroLoanApplyInfos(xmlDoc, transaction);
			insertMicroLoanBaseInfos(xmlDoc, transaction);
			insertMicroLoanPaymentInfos(xmlDoc, transaction);
			insertMicroLoanHistoryStatusInfos(xmlDoc, transaction);
			insertMicroLast12PeriodsPaymentInfos(xmlDoc, transaction);
		}
	}

	// 个人基本信息
	public void insertMicroPersonBaseInfos(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 获取变量
		String applyNo = "", personIdentity = "", educationId = "", marriageStatusId = "";
		// Text fields from one personBaseInfos item; salary and workYears are doubles and
		// habitationTime an int further down.
		String spouseName = "", spouseDocumentNo = "", employer = "", corpType = "";
		String workQuality = "", department = "", post = "", occupation = "", corpTel = "", corpAddress = "";
		String habitationAddress = "", habitationType = "", mobile = "", tel = "", infoDate = "";
		
		double salary=0.0, workYears=0.0;
		int habitationTime=0;

		// insertMicroDetailsInfo calls this only after confirming microDetailsInfo exists; a
		// direct call on a document without cisReport or microDetailsInfo would throw on the
		// chained element() calls.
		Element microDetailsInfo = xmlDoc.getRootElement().element("cisReport")
				.element("microDetailsInfo");
		Element microPersonbaseInfos = microDetailsInfo
				.element("personBaseInfos");
		// Without personBaseInfos no PY_MICRO_PROPOSERBASEINFO row is written.
		if (microPersonbaseInfos != null) {
			List microPersonbaseinfos = xmlDoc
					.selectNodes("//cisReports/cisReport/microDetailsInfo/personBaseInfos/item");
			for (int i = 0; i < microPersonbaseinfos.size(); i++) {
				Node contentNode = (Node) microPersonbaseinfos.get(i);
				// 获取值
				applyNo = DataConvert.toString(contentNode.valueOf("applyNo"));
				personIdentity = DataConvert.toString(contentNode.valueOf("personIdentity"));
				// The XML element read here is spelled educatiuonID; its value goes into column
				// educationid.
				educationId = DataConvert.toString(contentNode.valueOf("educatiuonID"));
				salary = DataConvert.toDouble(contentNode.valueOf("salary"));
				marriageStatusId = DataConvert.toString(contentNode.valueOf("marriageStatusID"));
				spouseName = DataConvert.toString(contentNode.valueOf("spouseName"));
				// spouseDocumentNo is stored in column spouseCertId, employer in company and
				// workYears in workYear.
				spouseDocumentNo = DataConvert.toString(contentNode.valueOf("spouseDocumentNo"));
				employer = DataConvert.toString(contentNode.valueOf("employer"));
				corpType = DataConvert.toString(contentNode.valueOf("corpType"));
				workQuality = DataConvert.toString(contentNode.valueOf("workQuality"));
				department = DataConvert.toString(contentNode.valueOf("department"));
				post = DataConvert.toString(contentNode.valueOf("post"));
				occupation = DataConvert.toString(contentNode.valueOf("occupation"));
				workYears = DataConvert.toDouble(contentNode.valueOf("workYears"));
				corpTel = DataConvert.toString(contentNode.valueOf("corpTel"));
				corpAddress = DataConvert.toString(contentNode.valueOf("corpAddress"));
				habitationAddress = DataConvert.toString(contentNode.valueOf("habitationAddress"));
				habitationType = DataConvert.toString(contentNode.valueOf("habitationType"));
				// habitationTime is parsed as int and bound as Integer; the values around it are
				// text.
				habitationTime = DataConvert.toInt(contentNode.valueOf("habitationTime"));
				mobile = DataConvert.toString(contentNode.valueOf("mobile"));
				tel = DataConvert.toString(contentNode.valueOf("tel"));
				// Twenty-six values in all, matching the twenty-six columns of the insert below.
				infoDate = DataConvert.toString(contentNode.valueOf("infoDate"));

				// 入库SQL
				String serialNo = DBFunction.getSerialNo(
						"PY_MICRO_PROPOSERBASEINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_insert = "insert into PY_MICRO_PROPOSERBASEINFO(serialno,batchno,reportid,applyNo,personidentity,educationid,salary,marriageStatusId,spouseName,spouseCertId,company,corptype,workquality,department,post,occupation,workYear,corptel,corpaddress,habitationaddress,habitationtype,habitationtime,mobile,tel,infodate,refid) "
						+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?)";
				// 执行插入语句
				executeInsert(transaction, SQL_insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), applyNo,
						personIdentity, educationId, salary,
						marriageStatusId, spouseName,
						spouseDocumentNo, employer,
						corpType, workQuality,
						department, post, occupation,
						workYears, corpTel, corpAddress,
						habitationAddress, habitationType,
						habitationTime, mobile,
						tel, infoDate, getRefID(xmlDoc));
			}
		}
	}

	// 企业基本信息
	public void insertMicroCorpBaseInfos(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 定义变量
		String applyNo = "", corpName = "", orgCode = "", registerNo = "", corpType = "";
		String tradeCode = "", artificialName = "", artificialNo = "", corpAddress = "", corpTel = "";
		String infoDate = "";
		Element microDetailsInfo = xmlDoc.getRootElement().element("cisReport")
				.element("microDetailsInfo");
		// Only the corpBaseInfos container decides whether this table gets rows.
		Element corpBaseInfos = microDetailsInfo.element("corpBaseInfos");
		if (corpBaseInfos != null) {
			List microCorpbaseinfos = xmlDoc
					.selectNodes("//cisReports/cisReport/microDetailsInfo/corpBaseInfos/item");
			for (int i = 0; i < microCorpbaseinfos.size(); i++) {
				Node contentNode = (Node) microCorpbaseinfos.get(i);
				// applyNo again links the company record to a loan application.
				applyNo = DataConvert.toString(contentNode.valueOf("applyNo"));
				corpName = DataConvert.toString(contentNode.valueOf("corpName"));
				orgCode = DataConvert.toString(contentNode.valueOf("orgCode"));
				registerNo = DataConvert.toString(contentNode.valueOf("registerNo"));
				corpType = DataConvert.toString(contentNode.valueOf("corpType"));
				tradeCode = DataConvert.toString(contentNode.valueOf("tradeCode"));
				// artificialName and artificialNo go to columns of the same names.
				artificialName = DataConvert.toString(contentNode.valueOf("artificialName"));
				artificialNo = DataConvert.toString(contentNode.valueOf("artificialNo"));
				corpAddress = DataConvert.toString(contentNode.valueOf("corpAddress"));
				corpTel = DataConvert.toString(contentNode.valueOf("corpTel"));
				infoDate = DataConvert.toString(contentNode.valueOf("infoDate"));
				// A serial number is fetched per company item.
				String serialNo = DBFunction.getSerialNo(
						"PY_MICRO_CORPBASEINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_Insert = "insert into PY_MICRO_CORPBASEINFO(serialno,batchno,reportid,applyNo,corpname,orgcode,registerno,corptype,tradecode,artificialname,artificialno,corpaddress,corptel,infodate,refid) "
						+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
				// Fifteen values: three shared keys, applyNo, ten company fields and refid.
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), applyNo,
						corpName, orgCode, registerNo,
						corpType, tradeCode,
						artificialName, artificialNo,
						corpAddress, corpTel, infoDate,
						getRefID(xmlDoc));
			}
		}
	}

	// 贷款申请信息
	public void insertMicroLoanApplyInfos(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 定义变量
		String applyNo = "", personIdentity = "", productType = "", loanPurpose = "";
		String applyDate = "", currencyType = "";
		String applyStatus = "", refuseReason = "";
		
		double applyAmount=0.0;
		int periods=0;

		Element microDetailsInfo = xmlDoc.getRootElement().element("cisReport")
				.element("microDetailsInfo");
		// Without loanApplyInfos no application rows are written.
		Element loanApplyInfos = microDetailsInfo.element("loanApplyInfos");
		if (loanApplyInfos != null) {
			List microloanapplys = xmlDoc
					.selectNodes("//cisReports/cisReport/microDetailsInfo/loanApplyInfos/item");
			for (int i = 0; i < microloanapplys.size(); i++) {
				Node contentNode = (Node) microloanapplys.get(i);
				// 赋值
				applyNo = DataConvert.toString(contentNode.valueOf("applyNo"));
				personIdentity = DataConvert.toString(contentNode.valueOf("personIdentity"));
				productType = DataConvert.toString(contentNode.valueOf("productType"));
				loanPurpose = DataConvert.toString(contentNode.valueOf("loanPurpose"));
				applyDate = DataConvert.toString(contentNode.valueOf("applyDate"));
				// applyAmount and periods are parsed to numbers but later passed through
				// String.valueOf, so they are bound as text; a parsed amount of 5000.0 is sent as
				// the string 5000.0 and a period count of 12 as 12.
				applyAmount = DataConvert.toDouble(contentNode.valueOf("applyAmount"));
				currencyType = DataConvert.toString(contentNode.valueOf("currencyType"));
				periods = DataConvert.toInt(contentNode.valueOf("periods"));
				// applyStatus and refuseReason are copied as text.
				applyStatus = DataConvert.toString(contentNode.valueOf("applyStatus"));
				refuseReason = DataConvert.toString(contentNode.valueOf("refuseReason"));
				// 入库SQL
				String serialNo = DBFunction.getSerialNo(
						"PY_MICRO_LOANAPPLYINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_Insert = "insert into PY_MICRO_LOANAPPLYINFO(serialno,batchno,reportid,applyNo,personIdentity,producttype,loanPurpose,applydate,applyAmount,CurrencyType,periods,applystatus,refusereason,refid) "
						+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?)";
				// 执行插入
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc), applyNo,
						personIdentity, productType,
						loanPurpose, applyDate, String.valueOf(applyAmount),
						currencyType, String.valueOf(periods),
						applyStatus, refuseReason,
						getRefID(xmlDoc));
			}
		}
	}

	// 贷款基本信息
	public void insertMicroLoanBaseInfos(Document xmlDoc, Transaction transaction) throws Exception {
		// 定义变量
		String applyNo = "", personIdentity = "", currencyType = "", productType = "";
		String paymentPlan = "", paymentMode = "", accountDate = "", returnDate = "", status = "";
		String infoDate = "";
		double loanAmount=0.0, periodRepayAmount=0.0;
		double loanMonthApr=0.0, otherMonthApr=0.0, procedureApr=0.0, penalizeApr=0.0;
		double advancePaymentApr=0.0, overduePaymentApr=0.0;

		Element microDetailsInfo = xmlDoc.getRootElement().element("cisReport")
				.element("microDetailsInfo");
		// Without loanBaseInfos no loan rows are written.
		Element loanBaseInfos = microDetailsInfo.element("loanBaseInfos");
		if (loanBaseInfos != null) {
			List microLoanbaseinfos = xmlDoc
					.selectNodes("//cisReports/cisReport/microDetailsInfo/loanBaseInfos/item");
			for (int i = 0; i < microLoanbaseinfos.size(); i++) {
				Node contentNode = (Node) microLoanbaseinfos.get(i);
				// 赋值
				applyNo = DataConvert.toString(contentNode.valueOf("applyNo"));
				personIdentity = DataConvert.toString(contentNode.valueOf("personIdentity"));
				// Amounts and the six rate fields are doubles; the plan, mode, date and status
				// fields stay text.
				loanAmount = DataConvert.toDouble(contentNode.valueOf("loanAmount"));
				currencyType = DataConvert.toString(contentNode.valueOf("currencyType"));
				productType = DataConvert.toString(contentNode.valueOf("productType"));
				paymentPlan = DataConvert.toString(contentNode.valueOf("paymentPlan"));
				paymentMode = DataConvert.toString(contentNode.valueOf("paymentMode"));
				periodRepayAmount = DataConvert.toDouble(contentNode.valueOf("periodRepayAmount"));
				accountDate = DataConvert.toString(contentNode.valueOf("accountDate"));
				returnDate = DataConvert.toString(contentNode.valueOf("returnDate"));
				status = DataConvert.toString(contentNode.valueOf("status"));
				// The six rate fields are read in the same order the insert lists their columns.
				loanMonthApr = DataConvert.toDouble(contentNode.valueOf("loanMonthApr"));
				otherMonthApr = DataConvert.toDouble(contentNode.valueOf("otherMonthApr"));
				procedureApr = DataConvert.toDouble(contentNode.valueOf("procedureApr"));
				penalizeApr = DataConvert.toDouble(contentNode.valueOf("penalizeApr"));
				advancePaymentApr = DataConvert.toDouble(contentNode.valueOf("advancePaymentApr"));
				overduePaymentApr = DataConvert.toDouble(contentNode.valueOf("overduePaymentApr"));
				infoDate = DataConvert.toString(contentNode.valueOf("infoDate"));
				// 入库SQL
				String serialNo = DBFunction.getSerialNo(
						"PY_MICRO_LOANBASEINFO", "SerialNo", "", transaction);
				// 插入语句
				String SQL_insert = "insert into PY_MICRO_LOANBASEINFO(serialno,batchno,reportid,applyNo,personIdentity,loanAmount,currencyType,producttype,paymentplan,paymentmode, "
									+"periodrepayamount,accountdate,returndate,status,loanmonthapr,othermonthapr,procedureapr,penalizeapr,advancepaymentapr,overduepaymentapr,infodate,refid) "
									+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?)";
				// Twenty-two values; otherMonthApr alone is wrapped in String.valueOf and bound as
				// text, while the other amounts and rates go in as Double.
				executeInsert(transaction, SQL_insert, serialNo,
									getBatchNo(xmlDoc), getReportID(xmlDoc), applyNo,
									personIdentity, loanAmount,
									currencyType, productType,
									paymentPlan, paymentMode,
									periodRepayAmount, accountDate,
									returnDate, status, loanMonthApr,
									String.valueOf(otherMonthApr), procedureApr, penalizeApr,
									advancePaymentApr, overduePaymentApr,
									infoDate, getRefID(xmlDoc));
			}
		}
	}

	// 借据还款信息
	public void insertMicroLoanPaymentInfos(Document xmlDoc, Transaction transaction) throws Exception {
		// 定义变量
		String applyNo = "", planReturnDate = "", factReturnDate = "";
		String status = "";
		double planReturnAmount=0.0, factReturnAmount=0.0, loanBalance=0.0, overdueTotalAmount=0.0;
		int period=0, remainPeriods=0;
		String infoDate = "";

		Element microDetailsInfo = xmlDoc.getRootElement().element("cisReport")
				.element("microDetailsInfo");
		// Without loanPaymentInfos no repayment rows are written.
		Element loanPaymentInfos = microDetailsInfo.element("loanPaymentInfos");
		if (loanPaymentInfos != null) {
			List microLoanpaymentinfos = xmlDoc
					.selectNodes("//cisReports/cisReport/microDetailsInfo/loanPaymentInfos/item");
			for (int i = 0; i < microLoanpaymentinfos.size(); i++) {
				Node contentNode = (Node) microLoanpaymentinfos.get(i);
				// 赋值
				applyNo = DataConvert.toString(contentNode.valueOf("applyNo"));
				// period and remainPeriods are ints, the three money fields and overdueTotalAmount
				// are doubles.
				period = DataConvert.toInt(contentNode.valueOf("period"));
				planReturnAmount = DataConvert.toDouble(contentNode.valueOf("planReturnAmount"));
				planReturnDate = DataConvert.toString(contentNode.valueOf("planReturnDate"));
				factReturnAmount = DataConvert.toDouble(contentNode.valueOf("factReturnAmount"));
				factReturnDate = DataConvert.toString(contentNode.valueOf("factReturnDate"));
				status = DataConvert.toString(contentNode.valueOf("status"));
				loanBalance = DataConvert.toDouble(contentNode.valueOf("loanBalance"));
				remainPeriods = DataConvert.toInt(contentNode.valueOf("remainPeriods"));
				overdueTotalAmount = DataConvert.toDouble(contentNode.valueOf("overdueTotalAmount"));
				infoDate = DataConvert.toString(contentNode.valueOf("infoDate"));
				// 入库语句
				String serialNo = DBFunction.getSerialNo(
						"PY_MICRO_LOANPAYMENTINFO", "SerialNo", "", transaction);
				// The column order puts planreturndate before planreturnamount, and the bound
				// values follow that order.
				String SQL_insert = "insert into PY_MICRO_LOANPAYMENTINFO(serialno,batchno,reportid,applyNo,period,planreturndate,planreturnamount,factreturnamount,factreturndate,status, "
									+"loanbalance,remainperiods,overduetotalamount,infodate,refid) "
									+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
				// Fifteen values in the order of the column list.
				executeInsert(transaction, SQL_insert, serialNo,
									getBatchNo(xmlDoc), getReportID(xmlDoc), applyNo,
									period, planReturnDate, planReturnAmount,
									factReturnAmount, factReturnDate,
									status, loanBalance, remainPeriods,
									overdueTotalAmount, infoDate,
									getRefID(xmlDoc));
			}
		}
	}

	// 历史状态信息
	public void insertMicroLoanHistoryStatusInfos(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 定义变量
		String applyNo = "", status = "", infoDate = "";
		double overdueAmount=0d;
		int overdueDays=0;
		Element microDetailsInfo = xmlDoc.getRootElement().element("cisReport")
				.element("microDetailsInfo");
		Element loanHistoryStatusInfos = microDetailsInfo
				.element("loanHistoryStatusInfos");
		// Without loanHistoryStatusInfos no status history rows are written.
		if (loanHistoryStatusInfos != null) {
			Element microLoanhistoryStatusInfo = loanHistoryStatusInfos
					.element("loanHistoryStatusInfo");
			List microLoanhistoryStatusInfos = xmlDoc
					.selectNodes("//cisReports/cisReport/microDetailsInfo/loanHistoryStatusInfos/loanHistoryStatusInfo");
			for (int i = 0; i < microLoanhistoryStatusInfos.size(); i++) {
				// applyNo有可能重复读取
				applyNo = microLoanhistoryStatusInfo.attributeValue("applyNo");
				List microLoanstatusinfos = xmlDoc
						.selectNodes("//cisReports/cisReport/microDetailsInfo/loanHistoryStatusInfos/loanHistoryStatusInfo/item");
				for (int j = 0; j < microLoanstatusinfos.size(); j++) {
					Node contentNode = (Node) microLoanstatusinfos.get(j);
					// 赋值
					status = DataConvert.toString(contentNode.valueOf("status"));
					overdueAmount = DataConvert.toDouble(contentNode.valueOf("overdueAmount"));
					overdueDays = DataConvert.toInt(contentNode.valueOf("overdueDays"));
					infoDate = DataConvert.toString(contentNode.valueOf("infoDate"));
					// 入库语句
					String serialNo = DBFunction.getSerialNo(
							"PY_MICRO_LOANSTATUSHISTORYINFO", "SerialNo", "",
							transaction);
					// Nine columns: shared keys, applyNo, the four status fields and refid.
					String SQL_Insert = "insert into PY_MICRO_LOANSTATUSHISTORYINFO(serialno,batchno,reportid,applyNo,status,overdueamount,overduedays,infodate,refid) "
										+ "values (?,?,?,?,?,?,?,?,?)";
					executeInsert(transaction, SQL_Insert, serialNo,
										getBatchNo(xmlDoc), getReportID(xmlDoc),
										applyNo, status, overdueAmount,
										overdueDays, infoDate,
										getRefID(xmlDoc));

				}
			}
		}
	}

	// 12期还款历史信息
	public void insertMicroLast12PeriodsPaymentInfos(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 定义变量
		String applyNo = "", planReturnDate = "", status = "";
		String period = "";

		Element microDetailsInfo = xmlDoc.getRootElement().element("cisReport")
				.element("microDetailsInfo");
		Element last12PeriodsPaymentInfos = microDetailsInfo
				.element("last12PeriodsPaymentInfos");
		// Without last12PeriodsPaymentInfos no twelve-period rows are written.
		if (last12PeriodsPaymentInfos != null) {
			Element last12PeriodsPaymentInfo = last12PeriodsPaymentInfos
					.element("last12PeriodsPaymentInfo");
			List last12PeriodsPaymentInfoList = xmlDoc
					.selectNodes("//cisReports/cisReport/microDetailsInfo/last12PeriodsPaymentInfos/last12PeriodsPaymentInfo");
			for (int i = 0; i < last12PeriodsPaymentInfoList.size(); i++) {
				applyNo = last12PeriodsPaymentInfo.attributeValue("applyNo");
				List last12PeriodsPaymentItems = xmlDoc
						.selectNodes("//cisReports/cisReport/microDetailsInfo/last12PeriodsPaymentInfos/last12PeriodsPaymentInfo/item");
				for (int j = 0; j < last12PeriodsPaymentItems.size(); j++) {
					Node contentNode = (Node) last12PeriodsPaymentItems.get(j);
					// period is kept as text here, whereas the repayment table binds its period as
					// an Integer.
					period = DataConvert.toString(contentNode.valueOf("period"));
					planReturnDate = DataConvert.toString(contentNode.valueOf("planReturnDate"));
					status = DataConvert.toString(contentNode.valueOf("status"));
					String serialNo = DBFunction.getSerialNo(
							"PY_MICRO_LAST12PERIODPAYMENT", "SerialNo", "",
							transaction);
					// Eight columns: shared keys, applyNo, period, planReturnDate, status and
					// refid.
					String SQL_Insert = "insert into PY_MICRO_LAST12PERIODPAYMENT(serialno,batchno,reportid,applyNo,period,planReturnDate,status,refid) "
										+ "values (?,?,?,?,?,?,?,?)";
					executeInsert(transaction, SQL_Insert, serialNo,
										getBatchNo(xmlDoc), getReportID(xmlDoc), applyNo,
										period, planReturnDate, status,
										getRefID(xmlDoc));
				}
			}
		}
	}

	/**
	 * 1.1.6.银行征信汇总信息
	 */
	@Override
	public void insertBankSummaryInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 银行信贷信息汇总
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// The section element is bankSummaryInfo2, and the XPath below uses the same name.
		Element bankSummaryInfo = cisReport.element("bankSummaryInfo2");

		// The result row and the summary rows are both inside this check.
		if (bankSummaryInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, bankSummaryInfo, transaction);
			int creditcardCount=0, creditcardUsingCount=0, creditcardAbnormalCount=0;
			double creditcardPermittedOverdraftAmount=0.0, creditcardOverdraftAmount=0.0;
			double highestOverdraftAmount=0.0;
			String creditcardFirstOpen="", worstCardStatus="";
			
			int loanCount=0, loanBankCount=0, loanNotSquareCount=0, loanAbnormalCount=0;
			double loanAmount=0.0, loanBalanceAmount=0.0, loanArrearAmount=0.0;
			String loanFirstOpen="";
			int loanHistoryArrearTimes=0;
			int loanHistory12ArrearTimes=0;
			String worstLoanStatus="";
			
			
			List bankSummaryinfos = xmlDoc
					.selectNodes("//cisReports/cisReport/bankSummaryInfo2/item");
			for (int i = 0; i < bankSummaryinfos.size(); i++) {
				Node bankItem = (Node) bankSummaryinfos.get(i);
				// Card counts are ints and the card amounts doubles;
				// creditcardPermittedOverdraftAmount is written to cardpermittedamount,
				// creditcardOverdraftAmount to cardoverdraftoccuramount and highestOverdraftAmount
				// to cardhighestamount.
				creditcardCount = DataConvert.toInt(bankItem.valueOf("creditcardCount"));
				creditcardUsingCount = DataConvert.toInt(bankItem.valueOf("creditcardUsingCount"));
				creditcardFirstOpen = DataConvert.toString(bankItem
						.valueOf("creditcardFirstOpen"));
				creditcardAbnormalCount = DataConvert.toInt(bankItem.valueOf("creditcardAbnormalCount"));
				creditcardPermittedOverdraftAmount = DataConvert.toDouble(bankItem
						.valueOf("creditcardPermittedOverdraftAmount"));
				creditcardOverdraftAmount = DataConvert.toDouble(bankItem
						.valueOf("creditcardOverdraftAmount"));
				DataConvert.toDouble(bankItem
						.valueOf("creditcardOverdraftLastOccurAmount"));
				highestOverdraftAmount = DataConvert.toDouble(bankItem
						.valueOf("highestOverdraftAmount"));
				worstCardStatus = DataConvert.toString(bankItem.valueOf("worstCardStatus"));
				// The loan block follows the same pattern: counts as int, amounts as double,
				// first-open date and worst status as text.
				loanCount = DataConvert.toInt(bankItem.valueOf("loanCount"));
				loanBankCount = DataConvert.toInt(bankItem.valueOf("loanBankCount"));
				loanNotSquareCount = DataConvert.toInt(bankItem.valueOf("loanNotSquareCount"));
				loanFirstOpen = DataConvert.toString(bankItem.valueOf("loanFirstOpen"));
				loanAbnormalCount = DataConvert.toInt(bankItem.valueOf("loanAbnormalCount"));
				loanAmount = DataConvert.toDouble(bankItem.valueOf("loanAmount"));
				loanBalanceAmount = DataConvert.toDouble(bankItem
						.valueOf("loanBalanceAmount"));
				loanArrearAmount = DataConvert.toDouble(bankItem.valueOf("loanArrearAmount"));
				loanHistoryArrearTimes = DataConvert.toInt(bankItem
						.valueOf("loanHistoryArrearTimes"));
				worstLoanStatus = DataConvert.toString(bankItem.valueOf("worstLoanStatus"));
				loanHistory12ArrearTimes = DataConvert.toInt(bankItem
						.valueOf("loanHistory12ArrearTimes"));

				// One PY_BANK_SUMMARYINFO row per bankSummaryInfo2 item.
				String serialNo = DBFunction.getSerialNo(
						"PY_BANK_SUMMARYINFO", "SerialNo", "", transaction);

				// 插入语句
				String SQL_Insert = "insert into PY_BANK_SUMMARYINFO(serialno,batchno,reportid,creditcardcount,creditcardusingcount,creditcardfirstopen,creditcardabnormalcount,cardpermittedamount,cardoverdraftoccuramount,cardhighestamount,worstcardstatus,loancount,loanbankcount,loannotsquarecount,loanfirstopen,loanabnormalcount,loanamount,loanbalanceamount,loanarrearamount,loanhistoryarreartimes,worstloanstatus,loanhistory12arreartimes,refid) values ("
						+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?)";
				// Twenty-three values, refid last, in the order of the column list.
				executeInsert(transaction, SQL_Insert, serialNo,
						getBatchNo(xmlDoc), getReportID(xmlDoc),
						creditcardCount, creditcardUsingCount,
						creditcardFirstOpen, creditcardAbnormalCount,
						creditcardPermittedOverdraftAmount,
						creditcardOverdraftAmount, highestOverdraftAmount,
						worstCardStatus, loanCount, loanBankCount,
						loanNotSquareCount, loanFirstOpen, loanAbnormalCount,
						loanAmount, loanBalanceAmount, loanArrearAmount,
						loanHistoryArrearTimes, worstLoanStatus,
						loanHistory12ArrearTimes, getRefID(xmlDoc));
			}
		}
	}

	/**
	 * 1.1.7。银行征信明细
	 */
	@Override
	public void insertBankDetailsInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 银行信贷信息明细
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// The section element is bankDetailsInfo2.
		Element bankDetailsInfo = cisReport.element("bankDetailsInfo2");

		// The detail helpers below only run inside this check.
		if (bankDetailsInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, bankDetailsInfo, transaction);

			// This reaches the same bankDetailsInfo2 element again from the root, then looks for
			// its creditcardInfos child.
			Element creditcardinfos = xmlDoc.getRootElement()
					.element("cisReport").element("bankDetailsInfo2")
					.element("creditcardInfos");
			if (creditcardinfos != null) {
				List bankInfos = xmlDoc
						.selectNodes("//cisReports/cisReport/bankDetailsInfo2/creditcardInfos/item");
				// For each credit card item the four helpers run in order and read paths relative
				// to that item; the card number from accountBaseInfo/creditcardNo is repeated in
				// each of their tables.
				for (int i = 0; i < bankInfos.size(); i++) {
					Node bankItem = (Node) bankInfos.get(i);

					// 2.插入各子模块相关信息
					// 信用卡账户基本信息
					insertCreditCardAccountBaseInfo(xmlDoc, bankItem,
							transaction);
					// 信用卡账户动态信息
					insertCreditCardAccountDynamicInfo(xmlDoc, bankItem,
							transaction);
					// 信用卡账户变更信息
					insertCreditCardAccountChangeInfo(xmlDoc, bankItem,
							transaction);
					// 信用卡账户近12个月统计信息
					insertCreditCardAccount12MonthRecord(xmlDoc, bankItem,
							transaction);
				}

				List loanInfos = xmlDoc
						.selectNodes("//cisReports/cisReport/bankDetailsInfo2/loanInfos/item");
				// Each loan item is handled the same way, and all four loan tables are keyed by
				// the item's accountBaseInfo/accountNo.
				for (int i = 0; i < loanInfos.size(); i++) {
					Node loanItem = (Node) loanInfos.get(i);

					// 插入各子模块相关信息
					// 借款人信息
					insertLoanBorrowers(xmlDoc, loanItem, transaction);

					// 贷款账户基本信息
					insertLoanAccountBaseInfo(xmlDoc, loanItem, transaction);

					// 贷款账户动态信息
					insertLoanAccountDynamicInfo(xmlDoc, loanItem, transaction);

					// 历史状态
					insertLoanAccountChangeInfo(xmlDoc, loanItem, transaction);

				}
			}
		}
	}

	// 信用卡账户基本信息
	public void insertCreditCardAccountBaseInfo(Document xmlDoc, Node bankItem, Transaction transaction) throws Exception {
		String creditcardNo = "", creditcardName = "", unit = "", creditcardType = "", creditcardGrade = "";
		String currency = "", openDate = "", status = "", infoDate = "", infoUnitMemberId = "";
		
		double permittedOverdraft=0.0;

		// Every path is built by prefixing accountBaseInfo/, so each valueOf reads a grandchild of
		// the card item, for example accountBaseInfo/creditcardNo.
		String accountBaseInfoNodePath = "accountBaseInfo/";
		// The card number goes into the column spelled creditardno, the same column name the other
		// credit card tables use.
		creditcardNo = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "creditcardNo"));
		creditcardName = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "creditcardName"));
		unit = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "unit"));
		creditcardType = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "creditcardType"));
		creditcardGrade = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "creditcardGrade"));
		currency = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "currency"));
		openDate = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "openDate"));
		// permittedOverdraft is the only number in this row and is bound as Double.
		permittedOverdraft = DataConvert.toDouble(bankItem.valueOf(accountBaseInfoNodePath+ "permittedOverdraft"));
		status = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "status"));
		infoDate = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "infoDate"));
		infoUnitMemberId = DataConvert.toString(bankItem.valueOf(accountBaseInfoNodePath+ "infoUnitMemberID"));

		// 入库
		String serialNo = DBFunction.getSerialNo("PY_BANK_CREDITCARD_BASEINFO",
				"SerialNo", "", transaction);

		// 插入语句
		String SQL_Insert = "insert into PY_BANK_CREDITCARD_BASEINFO(serialno,batchno,reportid,creditardno,creditcardname,unit,creditcardtype,creditcardgrade,currency,opendate,permittedoverdraft,status,infodate,infounitmemberid,refid) values ("
				+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
		// Fifteen values, refid last.
		executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
				getReportID(xmlDoc), creditcardNo, creditcardName, unit,
				creditcardType, creditcardGrade, currency, openDate,
				permittedOverdraft, status, infoDate, infoUnitMemberId,
				getRefID(xmlDoc));
	}

	// 信用卡账户动态信息
	public void insertCreditCardAccountDynamicInfo(Document xmlDoc, Node bankItem, Transaction transaction) throws Exception {
		String creditcardNo = "", infoDate = "";
		double overdraftBalanceForLastMonth=0.0, overdraftOccurForLastMonth=0.0, withdrawForLastMonth=0.0;
		double withdrawTimesForLastMonth=0.0, purchaseForLastMonth=0.0;
		int purchaseTimesForLastMonth=0;
		double overdraftForLast6Month=0.0, purchaseForLast6Month=0.0;
		int purchaseTimesForLast6Month=0;
		double withdrawForLast6Month=0.0, overdraftForLast12Month=0.0, purchaseForLast12Month=0.0, withdrawForLast12Month=0.0;

		// The card number comes from accountBaseInfo while the figures come from
		// accountChangeInfo, so the dynamic row shares creditardno with the base row.
		creditcardNo = DataConvert.toString(bankItem.valueOf("accountBaseInfo/creditcardNo"));
		String accountChangeNodePath = "accountChangeInfo/";
		// Amounts are read from accountChangeInfo/ children as doubles; withdrawTimesForLastMonth
		// is also parsed as double, while the two purchase-count fields are ints.
		overdraftBalanceForLastMonth = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "overdraftBalanceForLastMonth"));
		overdraftOccurForLastMonth = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "overdraftOccurForLastMonth"));
		withdrawForLastMonth = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "withdrawForLastMonth"));
		withdrawTimesForLastMonth = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "withdrawTimesForLastMonth"));
		purchaseForLastMonth = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "purchaseForLastMonth"));
		purchaseTimesForLastMonth = DataConvert.toInt(bankItem.valueOf(accountChangeNodePath+ "purchaseTimesForLastMonth"));
		overdraftForLast6Month = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "overdraftForLast6Month"));
		purchaseForLast6Month = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "purchaseForLast6Month"));
		purchaseTimesForLast6Month = DataConvert.toInt(bankItem.valueOf(accountChangeNodePath+ "purchaseTimesForLast6Month"));
		withdrawForLast6Month = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "withdrawForLast6Month"));
		overdraftForLast12Month = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "overdraftForLast12Month"));
		purchaseForLast12Month = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "purchaseForLast12Month"));
		withdrawForLast12Month = DataConvert.toDouble(bankItem.valueOf(accountChangeNodePath+ "withdrawForLast12Month"));
		infoDate = DataConvert.toString(bankItem.valueOf(accountChangeNodePath+ "infoDate"));

		// One dynamic row per card item, with its own serial number.
		String serialNo = DBFunction.getSerialNo("PY_BANK_CREDITCARD_DYNAMICINFO","SerialNo", "", transaction);
		// 生成插入语句
		String SQL_Insert = "insert into PY_BANK_CREDITCARD_DYNAMICINFO"+
				"(serialno,batchno,reportid,creditardno,overdraftBalanceForLastMonth,overdraftOccurForLastMonth,withdrawForLastMonth,withrawtimesforastmonth,"+
				"purchaseforastmonth,purchasetimeforlastmonth,overdraftForLast6Month,purchaseForLast6Month,purchaseTimesForLast6Month,withdrawForLast6Month,"+
				"overdraftForLast12Month,purchaseforast12month,withdrawForLast12Month,infoDate,refid) values ('"
				+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?)";
		// Nineteen values bound in the order of the column list, refid last.
		executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc), getReportID(xmlDoc), creditcardNo,
				overdraftBalanceForLastMonth, overdraftOccurForLastMonth,
				withdrawForLastMonth, withdrawTimesForLastMonth, purchaseForLastMonth,
				purchaseTimesForLastMonth, overdraftForLast6Month,
				purchaseForLast6Month, purchaseTimesForLast6Month,
				withdrawForLast6Month, overdraftForLast12Month,
				purchaseForLast12Month, withdrawForLast12Month,
				infoDate, getRefID(xmlDoc));
	}

	// 信用卡状态变更信息
	public void insertCreditCardAccountChangeInfo(Document xmlDoc, Node bankItem, Transaction transaction) throws Exception {
		String creditcardNo = "", status = "", infoDate = "";

		// Read once so every status row of this card carries the same card number.
		creditcardNo = DataConvert.toString(bankItem.valueOf("accountBaseInfo/creditcardNo"));
		// 循环取历史状态值
		List statusList = bankItem.selectNodes("historyStatus/item");
		// One PY_BANK_CREDITCARDSTATUSCHANGE row per historyStatus item; a card with no history
		// writes nothing.
		for (int i = 0; i < statusList.size(); i++) {
			// 初始化变量
			Node historyStatus = (Node) statusList.get(i);
			status = DataConvert.toString(historyStatus.valueOf("status"));
			infoDate = DataConvert.toString(historyStatus.valueOf("infoDate"));

			// 得到信用卡状态变更历史信息主键
			String serialNo = DBFunction.getSerialNo("PY_BANK_CREDITCARDSTATUSCHANGE", "SerialNo", "", transaction);

			// Seven columns: shared keys, card number, status, infoDate and refid.
			String SQL_Insert = "insert into PY_BANK_CREDITCARDSTATUSCHANGE(serialno,batchno,reportid,creditardno,status,infoDate,refid) values ("
					+ "?,?,?,?,?,?,?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), creditcardNo, status, infoDate,
					getRefID(xmlDoc));
		}
	}

	// 信用卡账户近12个月统计信息
	public void insertCreditCardAccount12MonthRecord(Document xmlDoc, Node bankItem, Transaction transaction) throws Exception {
		String creditcardNo = "", firstMonth = "", lastMonth = "", values = "";

		// Every series row of this card carries this card number.
		creditcardNo = DataConvert.toString(bankItem.valueOf("accountBaseInfo/creditcardNo"));
		// 最近12个月透支额
		Node node = bankItem.selectSingleNode("overdraftFor12Months");
		// getParent returns the card item, so element() looks up each named series among the card
		// item's direct children.
		Element overdraftFor12Months = node.getParent().element(
				"overdraftFor12Months");
		// Each series row is written only when its element is present; firstMonth, lastMonth and
		// the values attribute are stored as given, the whole values attribute going into column
		// value.
		if (overdraftFor12Months != null) {
			firstMonth = DataConvert.toString(overdraftFor12Months.attributeValue("firstMonth"));
			lastMonth = DataConvert.toString(overdraftFor12Months.attributeValue("lastMonth"));
			values = DataConvert.toString(overdraftFor12Months.attributeValue("values"));
			// 入库
			String serialNo = DBFunction.getSerialNo(
					"PY_BANK_CERDITCARD_12MONTH", "SerialNo", "", transaction);
			// The literal '1' in the type column marks the overdraft series; the purchase amount,
			// purchase count, withdrawal amount and withdrawal count series below use '2' to '5',
			// all in the same PY_BANK_CERDITCARD_12MONTH table.
			String SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ("
					+ "?,?,?,?,?,?,?,'1',?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), creditcardNo, firstMonth, lastMonth,
					values, getRefID(xmlDoc));
		}

		// 最近12个月消费金额
		bankItem.selectSingleNode("purchasePaymentFor12Months");
		// This and the later series are looked up from node.getParent(), the same card item used
		// for the overdraft series.
		Element purchasePaymentFor12Months = node.getParent().element("purchasePaymentFor12Months");
		if (purchasePaymentFor12Months != null) {
			firstMonth = DataConvert.toString(purchasePaymentFor12Months.attributeValue("firstMonth"));
			lastMonth = DataConvert.toString(purchasePaymentFor12Months.attributeValue("lastMonth"));
			values = DataConvert.toString(purchasePaymentFor12Months.attributeValue("values"));
			// 入库（消费金额）
			String serialNo = DBFunction.getSerialNo(
					"PY_BANK_CERDITCARD_12MONTH", "SerialNo", "", transaction);
			String SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ('"
					+ serialNo + "','"+ getBatchNo(xmlDoc)+ "','"+ getReportID(xmlDoc)
					+ "','"+ creditcardNo+ "','"+ firstMonth+ "','"+ lastMonth
					+ "','"+ values+ "','2','" + getRefID(xmlDoc) + "')";
			// Type '2' marks the purchase amount series; the eight placeholders match the eight
			// values passed below.
			SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ("
					+ "?,?,?,?,?,?,?,'2',?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), creditcardNo, firstMonth, lastMonth,
					values, getRefID(xmlDoc));
		}

		// 最近12个月消费次数
		bankItem.selectSingleNode("purchaseTimesFor12Months");
		Element purchaseTimesFor12Months = node.getParent().element("purchaseTimesFor12Months");
		if (purchaseTimesFor12Months != null) {
			firstMonth = DataConvert.toString(purchaseTimesFor12Months.attributeValue("firstMonth"));
			lastMonth = DataConvert.toString(purchaseTimesFor12Months.attributeValue("lastMonth"));
			values = DataConvert.toString(purchaseTimesFor12Months.attributeValue("values"));
			// 入库（消费次数）
			String serialNo = DBFunction.getSerialNo(
					"PY_BANK_CERDITCARD_12MONTH", "SerialNo", "", transaction);
			String SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ('"
					+ serialNo + "','"+ getBatchNo(xmlDoc)+ "','"+ getReportID(xmlDoc)
					+ "','"+ creditcardNo+ "','"+ firstMonth+ "','"+ lastMonth
					+ "','"+ values+ "','3','" + getRefID(xmlDoc) + "')";
			// Type '3' marks the purchase count series.
			SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ("
					+ "?,?,?,?,?,?,?,'3',?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), creditcardNo, firstMonth, lastMonth,
					values, getRefID(xmlDoc));
		}

		// 最近12个月提取金额
		bankItem.selectSingleNode("withdrawAmountFor12Months");
		Element withdrawAmountFor12Months = node.getParent().element(
				"withdrawAmountFor12Months");
		if (withdrawAmountFor12Months != null) {
			firstMonth = DataConvert.toString(withdrawAmountFor12Months.attributeValue("firstMonth"));
			lastMonth = DataConvert.toString(withdrawAmountFor12Months.attributeValue("lastMonth"));
			values = DataConvert.toString(withdrawAmountFor12Months.attributeValue("values"));
			// 入库（提取金额）
			String serialNo = DBFunction.getSerialNo(
					"PY_BANK_CERDITCARD_12MONTH", "SerialNo", "", transaction);
			String SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ('"
					+ serialNo + "','"+ getBatchNo(xmlDoc)+ "','"+ getReportID(xmlDoc)
					+ "','"+ creditcardNo+ "','"+ firstMonth+ "','"+ lastMonth
					+ "','"+ values+ "','4','" + getRefID(xmlDoc) + "')";
			// Type '4' marks the withdrawal amount series.
			SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ("
					+ "?,?,?,?,?,?,?,'4',?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), creditcardNo, firstMonth, lastMonth,
					values, getRefID(xmlDoc));
		}

		// 最近12个月提取次数
		bankItem.selectSingleNode("withdrawTimesFor12Months");
		Element withdrawTimesFor12Months = node.getParent().element("withdrawTimesFor12Months");
		if (withdrawTimesFor12Months != null) {
			firstMonth = DataConvert.toString(withdrawTimesFor12Months.attributeValue("firstMonth"));
			lastMonth = DataConvert.toString(withdrawTimesFor12Months.attributeValue("lastMonth"));
			values = DataConvert.toString(withdrawTimesFor12Months.attributeValue("values"));
			// 入库（提取次数）
			String serialNo = DBFunction.getSerialNo(
					"PY_BANK_CERDITCARD_12MONTH", "SerialNo", "", transaction);
			String SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ('"
					+ serialNo + "','"+ getBatchNo(xmlDoc)+ "','"+ getReportID(xmlDoc)
					+ "','"+ creditcardNo+ "','"+ firstMonth+ "','"+ lastMonth
					+ "','"+ values+ "','5','" + getRefID(xmlDoc) + "')";
			// Type '5' marks the withdrawal count series.
			SQL_Insert = "insert into PY_BANK_CERDITCARD_12MONTH(serialno,batchno,reportid,creditardno,firstMonth,lastMonth,value,type,refid) values ("
					+ "?,?,?,?,?,?,?,'5',?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), creditcardNo, firstMonth, lastMonth,
					values, getRefID(xmlDoc));
		}

	}

	// 贷款借款人信息
	public void insertLoanBorrowers(Document xmlDoc, Node bankItem, Transaction transaction) throws Exception {
		String accountNo = "", name = "", documentNo = "";

		// Read once per loan item, so every borrower row carries the loan's account number.
		accountNo = DataConvert.toString(bankItem.valueOf("accountBaseInfo/accountNo"));
		List loanBorrowerList = bankItem.selectNodes("borrowers/item");
		// One PY_BANK_LOAN_BORROWERS row per borrowers item; a loan with no borrowers writes
		// nothing.
		for (int i = 0; i < loanBorrowerList.size(); i++) {
			Node borrower = (Node) loanBorrowerList.get(i);
			name = DataConvert.toString(borrower.valueOf("name"));
			// documentNo is stored in column certid.
			documentNo = DataConvert.toString(borrower.valueOf("documentNo"));

			// 入库
			String serialNo = DBFunction.getSerialNo(
					"PY_BANK_LOAN_BORROWERS", "SerialNo", "", transaction);
			String SQL_Insert = "insert into PY_BANK_LOAN_BORROWERS(serialno,batchno,reportid,accountNo,name,certid,refid) values ("
					+ "?,?,?,?,?,?,?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), accountNo, name, documentNo,
					getRefID(xmlDoc));
		}
	}

	// 贷款账户基本信息
	public void insertLoanAccountBaseInfo(Document xmlDoc, Node bankItem, Transaction transaction) throws Exception {
		String accountNo = "", unit = "", currency = "", loanItem = "", guaranteeMode = "";
		String status = "", openDate = "", maturityDate = "", paymentBeginDate = "", paymentPlan = "", paymentMode = "";
		String infoDate = "";

		double authorizedAmount=0.0, amount=0.0, installmentPlan=0.0;
		
		// As with cards, each field is read from accountBaseInfo/ under the loan item.
		String accountBaseInfoPath = "accountBaseInfo/";
		accountNo = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "accountNo"));
		unit = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "unit"));
		currency = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "currency"));
		loanItem = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "loanItem"));
		// guaranteeMode is written to the column spelled uaranteemode.
		guaranteeMode = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "guaranteeMode"));
		// authorizedAmount, amount and installmentPlan are doubles; the other fields stay text.
		authorizedAmount = DataConvert.toDouble(bankItem.valueOf(accountBaseInfoPath+ "authorizedAmount"));
		amount = DataConvert.toDouble(bankItem.valueOf(accountBaseInfoPath+ "amount"));
		status = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "status"));
		openDate = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "openDate"));
		maturityDate = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "maturityDate"));
		paymentBeginDate = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "paymentBeginDate"));
		paymentPlan = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "paymentPlan"));
		paymentMode = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "paymentMode"));
		installmentPlan = DataConvert.toDouble(bankItem.valueOf(accountBaseInfoPath+ "installmentPlan"));
		infoDate = DataConvert.toString(bankItem.valueOf(accountBaseInfoPath+ "infoDate"));

		// 入库
		String serialNo = DBFunction.getSerialNo("PY_BANK_LOAN_ACCOUNTBASEINFO",
				"SerialNo", "", transaction);
		String SQL_Insert = "insert into PY_BANK_LOAN_ACCOUNTBASEINFO(serialno,batchno,reportid,accountno,unit,currency,loanitem,uaranteemode,authorizedamount,amount,status,opendate,maturitydate,paymentbegindate,paymentplan,paymentmode,installmentplan,infodate,refid) values ("
				+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?)";
		// Nineteen values matching the column list of PY_BANK_LOAN_ACCOUNTBASEINFO.
		executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
				getReportID(xmlDoc), accountNo, unit, currency, loanItem,
				guaranteeMode, authorizedAmount, amount, status, openDate,
				maturityDate, paymentBeginDate, paymentPlan, paymentMode,
				installmentPlan, infoDate, getRefID(xmlDoc));
	}

	// 贷款账户动态信息
	public void insertLoanAccountDynamicInfo(Document xmlDoc, Node bankItem, Transaction transaction) throws Exception {
		String accountNo = "", lastPaymentMonth = "", infoDate = "";
		int remainTerms=0, arrearTimesCount=0, arrearTimesCountOfContinuous=0, arrearTimesCountOfTotal=0, arrearTimes1=0, 
				arrearTimes2=0, arrearTimes3=0, arrearTimes4=0, arrearTimes5=0, arrearTimes6=0, arrearTimes7To12=0, arrearTimesOver12=0;
		
		double balanceLastTerm=0.0, realPaymentAmountLastTerm=0.0, arrearAmountLastTerm=0.0;
		
		// The account number comes from accountBaseInfo and all other fields from
		// accountChangeInfo/ under the same loan item.
		String account_info_path = "accountChangeInfo/";
		accountNo = DataConvert.toString(bankItem.valueOf("accountBaseInfo/accountNo"));
		lastPaymentMonth = DataConvert.toString(bankItem.valueOf(account_info_path+ "lastPaymentMonth"));
		remainTerms = DataConvert.toInt(bankItem.valueOf(account_info_path+ "remainTerms"));
		balanceLastTerm = DataConvert.toDouble(bankItem.valueOf(account_info_path+ "balanceLastTerm"));
		realPaymentAmountLastTerm = DataConvert.toDouble(bankItem.valueOf(account_info_path+ "realPaymentAmountLastTerm"));
		arrearAmountLastTerm = DataConvert.toDouble(bankItem.valueOf(account_info_path+ "arrearAmountLastTerm"));
		arrearTimesCount = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimesCount"));
		arrearTimesCountOfContinuous = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimesCountOfContinuous"));
		arrearTimesCountOfTotal = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimesCountOfTotal"));
		// arrearTimes1 to arrearTimes6 are written to columns arreartimesone to arreartimessix.
		arrearTimes1 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimes1"));
		arrearTimes2 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimes2"));
		arrearTimes3 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimes3"));
		arrearTimes4 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimes4"));
		arrearTimes5 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimes5"));
		arrearTimes6 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimes6"));
		// XPath reads arrearTimes7-12 as one element name, since a hyphen is allowed inside a
		// name, not as a subtraction; the value is stored in column arreartimes.
		arrearTimes7To12 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimes7-12"));
		arrearTimesOver12 = DataConvert.toInt(bankItem.valueOf(account_info_path+ "arrearTimesOver12"));
		infoDate = DataConvert.toString(bankItem.valueOf(account_info_path+ "infoDate"));

		String serialNo = DBFunction.getSerialNo("PY_BANK_LOAN_ACCOUNTDYNAMIC",
				"SerialNo", "", transaction);
		// Twenty-two columns, matching the twenty-two values bound below.
		String SQL_Insert = "insert into PY_BANK_LOAN_ACCOUNTDYNAMIC(serialno,batchno,reportid,accountno,lastpaymentmonth,remainterms,balancelastterm,realpaymentamountlastterm,arrearamountlastterm,arreartimescount,arreartimescountofcontinuous,arreartimescountoftotal,arreartimesone,arreartimestwo,arreartimesthree,arreartimesfour,arreartimesfive,arreartimessix,arreartimes,arreartimesover12,infodate,refid) values ("
				+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?)";
		executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
				getReportID(xmlDoc), accountNo, lastPaymentMonth, remainTerms,
				balanceLastTerm, realPaymentAmountLastTerm,
				arrearAmountLastTerm, arrearTimesCount,
				arrearTimesCountOfContinuous, arrearTimesCountOfTotal,
				arrearTimes1, arrearTimes2, arrearTimes3, arrearTimes4,
				arrearTimes5, arrearTimes6, arrearTimes7To12,
				arrearTimesOver12, infoDate, getRefID(xmlDoc));
	}

	/**
	 * Writes one PY_BANK_LOAN_HISTORYSTATUS row per historyStatus item of a loan item, each tagged
	 * with the loan's accountNo; a loan with no history writes nothing. It follows
	 * insertCreditCardAccountChangeInfo, but is keyed by account number instead of card number.
	 */
	public void insertLoanAccountChangeInfo(Document xmlDoc, Node loanItem,	Transaction transaction) throws Exception {
		String accountNo = "", status = "", infoDate = "";

		accountNo = DataConvert.toString(loanItem.valueOf("accountBaseInfo/accountNo"));
		List loanHistoryStatusList = loanItem.selectNodes("historyStatus/item");
		for (int i = 0; i < loanHistoryStatusList.size(); i++) {
			Node loanHistoryItem = (Node) loanHistoryStatusList.get(i);
			status = DataConvert.toString(loanHistoryItem.valueOf("status"));
			infoDate = DataConvert.toString(loanHistoryItem.valueOf("infoDate"));

			// 入库
			String serialNo = DBFunction.getSerialNo(
					"PY_BANK_LOAN_HISTORYSTATUS", "SerialNo", "", transaction);
			// Seven columns: shared keys, account number, status, infodate and refid.
			String SQL_Insert = "insert into PY_BANK_LOAN_HISTORYSTATUS(serialno,batchno,reportid,accountNo,status,infodate,refid) values ("
					+ "?,?,?,?,?,?,?)";
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
					getReportID(xmlDoc), accountNo, status, infoDate,
					getRefID(xmlDoc));
		}
	}

	/**
	 * 1.1.8。深圳微贷汇总信息摘要
	 */
	@Override
	public void insertSZMicroBaseSummaryInfo(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 深圳市民卡微贷汇总信息摘要
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// szMicroBaseSummaryInfo is optional; cisReport is assumed present.
		Element szMicroBaseSummaryInfo = cisReport
				.element("szMicroBaseSummaryInfo");

		// The result row and all five summary tables depend on this element.
		if (szMicroBaseSummaryInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, szMicroBaseSummaryInfo,transaction);

			// 2.插入模块信息
			insertSZMicroBaseInfo(xmlDoc, transaction);
			// Five summary helpers follow, each selecting its own child directly under
			// szMicroBaseSummaryInfo (baseSummary, bankSummary, insureSummary, scoreSummary,
			// telSummary) and writing one row per matching element, so a repeated element gives
			// repeated rows.
			insertSZMicroBanjkInfo(xmlDoc, transaction);
			insertSZMicroInsureInfo(xmlDoc, transaction);
			insertSZMicroScoreInfo(xmlDoc, transaction);
			insertSZMicroTelInfo(xmlDoc, transaction);
		}
	}

	// 基础摘要信息
	public void insertSZMicroBaseInfo(Document xmlDoc, Transaction transaction)throws Exception {
		int historyNameCount=0, documentAlertCount=0, queryReportCount=0;
		// serialNo and SQL_Insert are declared outside the loop but reassigned on every pass, so
		// each row gets a fresh serial number.
		String serialNo="", SQL_Insert="";

		List basesummaryinfos = xmlDoc
				.selectNodes("//cisReports/cisReport/szMicroBaseSummaryInfo/baseSummary");
		for (int i = 0; i < basesummaryinfos.size(); i++) {
			Node baseItem = (Node) basesummaryinfos.get(i);
			// documentAlertCount is written to column certAlertcount.
			historyNameCount = DataConvert.toInt(baseItem.valueOf("historyNameCount"));
			documentAlertCount = DataConvert.toInt(baseItem.valueOf("documentAlertCount"));
			queryReportCount = DataConvert.toInt(baseItem.valueOf("queryReportCount"));

			// 入库
			serialNo = DBFunction.getSerialNo("PY_SZMICRO_BASESUMMARY", "SerialNo", "", transaction);
			// Seven columns: shared keys, the three counts and refid.
			SQL_Insert = "insert into PY_SZMICRO_BASESUMMARY(serialno,batchno,reportid,historyNamecount,certAlertcount,queryreportcount,refid) values ("
							+ "?,?,?,?,?,?,?)";	
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc),
							getReportID(xmlDoc), historyNameCount, documentAlertCount,
							queryReportCount, getRefID(xmlDoc));
		}
	}

	// 银行信息摘要
	public void insertSZMicroBanjkInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		int loanCount=0, loanNotSquareCount=0, loanHistoryArrearTimes=0, creditcardCount=0, creditcardUsingCount=0;
		double loanAmount=0.0, loanBalanceAmount=0.0, loanArrearAmount=0.0, creditcardPermittedOverdraftAmount=0.0;
		double creditcardOverdraftAmount=0.0;
		String creditcardFirstOpen="", SQL_Insert="", serialNo="";

		List basesummaryinfos = xmlDoc
				.selectNodes("//cisReports/cisReport/szMicroBaseSummaryInfo/bankSummary");
		for (int i = 0; i < basesummaryinfos.size(); i++) {
			Node baseItem = (Node) basesummaryinfos.get(i);

			// 获取值
			loanCount = DataConvert.toInt(baseItem.valueOf("loanCount"));
			loanNotSquareCount = DataConvert.toInt(baseItem.valueOf("loanNotSquareCount"));
			loanAmount = DataConvert.toDouble(baseItem.valueOf("loanAmount"));
			loanBalanceAmount = DataConvert.toDouble(baseItem.valueOf("loanBalanceAmount"));
			loanArrearAmount = DataConvert.toDouble(baseItem.valueOf("loanArrearAmount"));
			loanHistoryArrearTimes = DataConvert.toInt(baseItem.valueOf("loanHistoryArrearTimes"));
			creditcardCount = DataConvert.toInt(baseItem.valueOf("creditcardCount"));
			creditcardUsingCount = DataConvert.toInt(baseItem.valueOf("creditcardUsingCount"));
			// creditcardPermittedOverdraftAmount is written to column creditcardpermittedamount.
			creditcardPermittedOverdraftAmount = DataConvert.toDouble(baseItem
					.valueOf("creditcardPermittedOverdraftAmount"));
			creditcardOverdraftAmount = DataConvert.toDouble(baseItem
					.valueOf("creditcardOverdraftAmount"));
			creditcardFirstOpen = DataConvert.toString(baseItem.valueOf("creditcardFirstOpen"));

			// 入库
			serialNo = DBFunction.getSerialNo("PY_SZMICRO_BANKSUMMARY","SerialNo", "", transaction);
			SQL_Insert = "insert into PY_SZMICRO_BANKSUMMARY(serialno,batchno,reportid,loancount,loannotsquarecount,loanamount,loanbalanceamount,loanarrearamount,loanhistoryarreartimes,creditcardcount,creditcardusingcount,creditcardpermittedamount,creditcardoverdraftamount,creditcardfirstopen,refid) values ('"
							+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
			// Fifteen values in the order of the column list, refid last.
			executeInsert(transaction, SQL_Insert, serialNo,
							getBatchNo(xmlDoc), getReportID(xmlDoc), loanCount,
							loanNotSquareCount, loanAmount,
							loanBalanceAmount, loanArrearAmount,
							loanHistoryArrearTimes, creditcardCount,
							creditcardUsingCount,
							creditcardPermittedOverdraftAmount,
							creditcardOverdraftAmount,
							creditcardFirstOpen,
							getRefID(xmlDoc));
		}
	}

	// 保险汇总信息
	public void insertSZMicroInsureInfo(Document xmlDoc,
			Transaction transaction) throws Exception {
		
		double insurePay=0d, factInsurePay=0d;
		String infoDate="", currentStatus="", lastUnitName="", SQL_Insert="", serialNo="";

		List basesummaryinfos = xmlDoc
				.selectNodes("//cisReports/cisReport/szMicroBaseSummaryInfo/insureSummary");
		for (int i = 0; i < basesummaryinfos.size(); i++) {
			Node baseItem = (Node) basesummaryinfos.get(i);

			// 获取值
			insurePay = DataConvert.toDouble(baseItem.valueOf("insurePay"));
			factInsurePay = DataConvert.toDouble(baseItem.valueOf("factInsurePay"));
			currentStatus = DataConvert.toString(baseItem.valueOf("currentStatus"));
			infoDate = DataConvert.toString(baseItem.valueOf("infoDate"));
			lastUnitName = DataConvert.toString(baseItem.valueOf("lastUnitName"));

			// 入库
			serialNo = DBFunction.getSerialNo("PY_SZMICRO_INSURESUMMARY",
					"SerialNo", "", transaction);
			SQL_Insert = "insert into PY_SZMICRO_INSURESUMMARY(serialno,batchno,reportid,insurepay,factinsurepay,currentstatus,infodate,lastUnitName,refid) values ('"
							+ "?,?,?,?,?,?,?,?,?)";
			// Nine values in the order of the column list.
			executeInsert(transaction, SQL_Insert, serialNo,
							getBatchNo(xmlDoc), getReportID(xmlDoc), insurePay,
							factInsurePay, currentStatus,
							infoDate, lastUnitName,
							getRefID(xmlDoc));
		}

	}

	// 评分摘要
	public void insertSZMicroScoreInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		int score=0;
		String scoringDate="", SQL_Insert="", serialNo="";
		List basesummaryinfos = xmlDoc
				.selectNodes("//cisReports/cisReport/szMicroBaseSummaryInfo/scoreSummary");
		for (int i = 0; i < basesummaryinfos.size(); i++) {
			Node baseItem = (Node) basesummaryinfos.get(i);

			// score is parsed as int and bound as Integer; scoringDate stays text.
			score = DataConvert.toInt(baseItem.valueOf("score"));
			scoringDate = DataConvert.toString(baseItem.valueOf("scoringDate"));

			// 入库
			serialNo = DBFunction.getSerialNo("PY_SZMICRO_SCORESUMMARY",
					"SerialNo", "", transaction);
			SQL_Insert = "insert into PY_SZMICRO_SCORESUMMARY(serialno,batchno,reportid,score,scoringDate,refid) values ('"
							+ "?,?,?,?,?,?)";	
			// Six values: shared keys, score, scoringDate and refid.
			executeInsert(transaction, SQL_Insert, serialNo,
							getBatchNo(xmlDoc), getReportID(xmlDoc), score,
							scoringDate, getRefID(xmlDoc));
		}

	}

	// 电信欠费信息
	public void insertSZMicroTelInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		String isOweFee="", infoDate="", SQL_Insert="", serialNo="";
		List basesummaryinfos = xmlDoc
				.selectNodes("//cisReports/cisReport/szMicroBaseSummaryInfo/telSummary");
		for (int i = 0; i < basesummaryinfos.size(); i++) {
			Node baseItem = (Node) basesummaryinfos.get(i);

			// 获取值
			isOweFee = DataConvert.toString(baseItem.valueOf("isOweFee"));
			infoDate = DataConvert.toString(baseItem.valueOf("infoDate"));

			// 入库
			serialNo = DBFunction.getSerialNo("PY_SZMICRO_TELSUMMARY",
					"SerialNo", "", transaction);
			SQL_Insert = "insert into PY_SZMICRO_TELSUMMARY(serialno,batchno,reportid,isOweFee,infoDate,refid) values ('"
							+ "?,?,?,?,?,?)";	
			// Six values: shared keys, isOweFee, infoDate and refid.
			executeInsert(transaction, SQL_Insert, serialNo,
							getBatchNo(xmlDoc), getReportID(xmlDoc), isOweFee,
							infoDate, getRefID(xmlDoc));
		}
	}

	/**
	 * 1.1.9。特殊交易信息信息查询
	 */
	@Override
	public void insertSpecialInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 特殊交易
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// cisReport is assumed present; specialInfo is optional.
		Element specialInfo = cisReport.element("specialInfo");

		// Here the null check covers only the result row; the item loop below runs regardless, and
		// with no specialInfo element its XPath simply finds nothing.
		if (specialInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, specialInfo, transaction);
		}

		String infoType = "", infoUnit = "", infoDepartment = "", occurDate = "", content = "", infoUnitMemberId = "";
		String infoDate = "";

		List speciallist = xmlDoc
				.selectNodes("//cisReports/cisReport/specialInfo/item");
		// One PY_SPECIAL_INFO row per specialInfo item.
		for (int i = 0; i < speciallist.size(); i++) {
			Node specialItem = (Node) speciallist.get(i);

			// 获取值
			infoType = DataConvert.toString(specialItem.selectSingleNode("infoUnit")
					.getParent().attributeValue("infoType"));
			infoUnit = DataConvert.toString(specialItem.valueOf("infoUnit"));
			infoUnitMemberId = DataConvert.toString(specialItem.valueOf("infoUnit"));
			// infoDepartment is written to the column spelled infodepartmen.
			infoDepartment = DataConvert.toString(specialItem.valueOf("infoDepartment"));
			occurDate = DataConvert.toString(specialItem.valueOf("occurDate"));
			content = DataConvert.toString(specialItem.valueOf("content"));
			infoDate = DataConvert.toString(specialItem.valueOf("infoDate"));

			// 入库
			String serialNo = DBFunction.getSerialNo("PY_SPECIAL_INFO",
					"SerialNo", "", transaction);
			String SQL_Insert = "insert into PY_SPECIAL_INFO(serialno,batchno,reportid,infotype,infounit,infounitmemberid,infodepartmen,occurdate,content,infoDate,refid) values ('"
					+ "?,?,?,?,?,?,?,?,?,?," + "?)";

			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc), getReportID(xmlDoc),
					infoType, infoUnit, infoUnitMemberId, infoDepartment,
					occurDate, content, infoDate, getRefID(xmlDoc));
		}
	}

	/**
	 * 1.1.10。历史查询记录查询
	 */
	@Override
	public void insertHistoryQueryInfo(Document xmlDoc, Transaction transaction)
			throws Exception {
		// 历史查询
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// historyQueryInfo is optional; cisReport is assumed present.
		Element historyQueryInfo = cisReport.element("historyQueryInfo");

		// As with specialInfo, only the result row depends on this check; the item loop runs
		// either way.
		if (historyQueryInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, historyQueryInfo,transaction);
		}

		String unit="", unitMemberId="", queryReason="", queryDate="";

		List historylist = xmlDoc.selectNodes("//cisReports/cisReport/historyQueryInfo/item");
		// One PY_HISTORY_QUERYINFO row per past query item.
		for (int i = 0; i < historylist.size(); i++) {
			Node historyItem = (Node) historylist.get(i);

			// 获取值
			unit = DataConvert.toString(historyItem.valueOf("unit"));
			// The element is spelled unitMemberID with a capital D, and its value goes into column
			// unitmemberid.
			unitMemberId = DataConvert.toString(historyItem.valueOf("unitMemberID"));
			queryReason = DataConvert.toString(historyItem.valueOf("queryReason"));
			queryDate = DataConvert.toString(historyItem.valueOf("queryDate"));

			// 入库
			String serialNo = DBFunction.getSerialNo("PY_HISTORY_QUERYINFO","SerialNo", "", transaction);
			String SQL_Insert = "insert into PY_HISTORY_QUERYINFO(serialno,batchno,reportid,unit,unitmemberid,queryreason,querydate,refid) values ('"
							+ "?,?,?,?,?,?,?,?)";

			executeInsert(transaction, SQL_Insert, serialNo,
							getBatchNo(xmlDoc), getReportID(xmlDoc), unit,
							unitMemberId, queryReason, queryDate,
							getRefID(xmlDoc));
		}
	}

	/**
	 * 1.1.11公安局户籍信息to PY_POLICE_REGISTERINFO
	 */
	@Override
	public void insertPoliceRegisterInfo(Document xmlDoc,
			Transaction transaction) throws Exception {
		// 公安户籍信息
		Element cisReport = xmlDoc.getRootElement().element("cisReport");
		// policeInfo is optional; cisReport is assumed present.
		Element policeInfo = cisReport.element("policeInfo");
		String serialNo="", name="", gender="", documentNo="", birthday="", historyName="", 
		registerAddress="", photo="", infoUnit="", infoUnitMemberId="";

		// Only the result row depends on this check; the item loop below runs either way.
		if (policeInfo != null) {
			// 1.插入子报告查询结果信息
			insertSubreportQueryResult(xmlDoc, policeInfo,transaction);
		}

		String Path = "";
		// The folder name is formatted once per call as yyyyMMdd, so every photo from one call
		// lands in the same day folder even if the call runs past midnight.
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		String currentdate = sf.format(date);
		List policelist = xmlDoc
				.selectNodes("//cisReports/cisReport/policeInfo/item");

		// One PY_POLICE_REGISTERINFO row per police item, with an image file written for items
		// that carry a photo.
		for (int i = 0; i < policelist.size(); i++) {
			Node policeItem = (Node) policelist.get(i);
			// 每条记录单独保存照片路径
			Path = "";
			// The serial number is fetched before the fields are read because it also names the
			// photo file, which ties each image to its database row.
			serialNo = DBFunction.getSerialNo("PY_POLICE_REGISTERINFO","SerialNo", "", transaction);
			name = DataConvert.toString(policeItem.valueOf("name"));
			documentNo = DataConvert.toString(policeItem.valueOf("documentNo"));
			gender = DataConvert.toString(policeItem.valueOf("gender"));
			birthday = DataConvert.toString(policeItem.valueOf("birthday"));
			historyName = DataConvert.toString(policeItem.valueOf("historyName"));
			registerAddress = DataConvert.toString(policeItem.valueOf("registerAddress"));
			photo = DataConvert.toString(policeItem.valueOf("photo"));
			// Only a non-empty photo value leads to file output; otherwise the photo column
			// receives an empty string.
			if (!"".equals(photo)) {
				// PY_FILESAVE_PATH from EnvTools gives the base folder, and the image path becomes
				// base, separator, the yyyyMMdd folder, separator, then the serial number plus
				// .jpg.
				String uploadPath=EnvTools.getProperty("PY_FILESAVE_PATH");
				String filePath = uploadPath + File.separator + currentdate;
				File path = new File(filePath);
				// mkdirs also creates any missing parent folders of the day folder.
				if (!path.exists()) {
					path.mkdirs();
				}
				String imgPath = filePath + File.separator + serialNo+ ".jpg";
				// GenerateImage receives the photo text and the target path; when it returns true
				// the path is stored, otherwise the photo column gets an empty string.
				boolean flag = Convert64BitToImage.GenerateImage(photo, imgPath);
				if (flag) {
					Path = imgPath;
				} else {
					Path = "";
				}
			}
			infoUnit = DataConvert.toString(policeItem.valueOf("infoUnit"));
			infoUnitMemberId = DataConvert.toString(policeItem.valueOf("infoUnitMemberID"));

			// 入库
			String SQL_Insert = "insert into PY_POLICE_REGISTERINFO(serialno,batchno,reportid,name,certid,gender,birthday,historyname,registeraddress,photo,infounit,infounitmemberid,refid) values ('"
							+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?)";
			// The photo column receives Path, the file location, not the photo text itself.
			executeInsert(transaction, SQL_Insert, serialNo, getBatchNo(xmlDoc), getReportID(xmlDoc), name,
							documentNo, gender, birthday,
							historyName, registerAddress,
							Path, infoUnit,
							infoUnitMemberId, getRefID(xmlDoc));
		}
	}

	// 以绑定参数方式执行插入语句
	private void executeInsert(Transaction transaction, String sql, Object... params) throws Exception {
		// The statement is prepared on the transaction's own connection, so the insert runs inside
		// whatever unit of work the caller manages.
		PreparedStatement ps = transaction.conn.prepareStatement(sql);
		try {
			// Values are bound by position from index 1, so the order of params must match the
			// order of the ? marks in sql.
			for (int i = 0; i < params.length; i++) {
				Object param = params[i];
				// Boxed int and double arguments are Numbers and go through setObject, letting the
				// driver pick the SQL numeric type.
				if (param instanceof Number) {
					ps.setObject(i + 1, param);
				} else {
					// Anything else is sent as text through String.valueOf, so a null argument is
					// bound as the four-character string null rather than SQL NULL.
					ps.setString(i + 1, String.valueOf(param));
				}
			}
			ps.executeUpdate();
		} finally {
			// Runs in finally, so the statement is closed even when executeUpdate throws, and the
			// exception still reaches the caller.
			ps.close();
		}
	}

	/********* 共通方法 ************/
	// 获取文档BatchNo
	public String getBatchNo(Document xmlDoc) throws Exception {

		String batchNo = "";

		// Returns an empty string only for a null document; a document without a batNo attribute
		// yields null from attributeValue.
		if (xmlDoc != null) {
			batchNo = xmlDoc.getRootElement().attributeValue("batNo");
		}

		return batchNo;
	}

	// 获取文档ReportID
	public String getReportID(Document xmlDoc) throws Exception {

		String reportID = "";
		if (xmlDoc != null) {
			// Needs a cisReport child under the root; called once for every inserted row, it
			// re-reads the attribute each time.
			reportID = xmlDoc.getRootElement().element("cisReport")
					.attributeValue("reportID");
		}

		// Null when cisReport has no reportID attribute, and empty only for a null document.
		return reportID;
	}

	// 获取文档RefID
	public String getRefID(Document xmlDoc) throws Exception {

		String refID = "";
		if (xmlDoc != null) {
			// Same lookup as getReportID, reading refID from cisReport; rows in most tables end
			// with this value.
			refID = xmlDoc.getRootElement().element("cisReport")
					.attributeValue("refID");
		}
		return refID;
	}

}
