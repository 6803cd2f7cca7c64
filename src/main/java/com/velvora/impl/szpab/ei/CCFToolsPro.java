/*
 * Converts a credit report message into HTML and stores a parsed report object across many
 * database tables. transformXmlToHtml checks the outer XML's return code, Base64-decodes the
 * embedded report and applies the XSL file that getRoot finds. insertProfessinalPBCReuseReport
 * calls one private method per table in a fixed order, and the credit-detail method writes further
 * child tables for each detail. Every statement uses the connection of the constructor's
 * Transaction, and every inserted row carries sREFID, while sReportNo carries the header's report
 * number to later inserts. setDouble maps null amounts to SQL NULL, and extractCode keeps the code
 * before '|'.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.are.sql.Transaction;
import com.paic.ccf.common.sdbdto.AccFundDTO;
import com.paic.ccf.common.sdbdto.AdminAwardDTO;
import com.paic.ccf.common.sdbdto.AdminPunishmentDTO;
import com.paic.ccf.common.sdbdto.AnnounceInfoDTO;
import com.paic.ccf.common.sdbdto.AssetDispositionDTO;
import com.paic.ccf.common.sdbdto.AssurerRepayDTO;
import com.paic.ccf.common.sdbdto.AwardCreditInfoDTO;
import com.paic.ccf.common.sdbdto.BankIlluminateDTO;
import com.paic.ccf.common.sdbdto.CivilJudgementDTO;
import com.paic.ccf.common.sdbdto.CompetenceDTO;
import com.paic.ccf.common.sdbdto.ContractInfoDTO;
import com.paic.ccf.common.sdbdto.CreditDetailDTO;
import com.paic.ccf.common.sdbdto.CreditScoreDTO;
import com.paic.ccf.common.sdbdto.CreditSummaryCueDTO;
import com.paic.ccf.common.sdbdto.CurrAccountInfoDTO;
import com.paic.ccf.common.sdbdto.CurrOverdueDTO;
import com.paic.ccf.common.sdbdto.DissentInfoDTO;
import com.paic.ccf.common.sdbdto.EndowmentInsuranceDeliverDTO;
import com.paic.ccf.common.sdbdto.EndowmentInsuranceDepositDTO;
import com.paic.ccf.common.sdbdto.FellbackSumDTO;
import com.paic.ccf.common.sdbdto.ForceExecutionDTO;
import com.paic.ccf.common.sdbdto.GuaranteeDTO;
import com.paic.ccf.common.sdbdto.GuaranteeSumDTO;
import com.paic.ccf.common.sdbdto.IdentityDTO;
import com.paic.ccf.common.sdbdto.OverdueRecordDTO;
import com.paic.ccf.common.sdbdto.OverdueSumDTO;
import com.paic.ccf.common.sdbdto.ProfessionalDTO;
import com.paic.ccf.common.sdbdto.ProfessionalPBCReportDTO;
import com.paic.ccf.common.sdbdto.QueryReqDTO;
import com.paic.ccf.common.sdbdto.RecordDetailDTO;
import com.paic.ccf.common.sdbdto.RepayInfoDTO;
import com.paic.ccf.common.sdbdto.ReportHeaderDTO;
import com.paic.ccf.common.sdbdto.ResidenceDTO;
import com.paic.ccf.common.sdbdto.SalvationDTO;
import com.paic.ccf.common.sdbdto.ShareAndDebtSumDTO;
import com.paic.ccf.common.sdbdto.SpecialTradeDTO;
import com.paic.ccf.common.sdbdto.SpouseDTO;
import com.paic.ccf.common.sdbdto.StateDTO;
import com.paic.ccf.common.sdbdto.SumDetailByQueryReasonDTO;
import com.paic.ccf.common.sdbdto.TaxArrearDTO;
import com.paic.ccf.common.sdbdto.TelPaymentDTO;
import com.paic.ccf.common.sdbdto.VehicleDTO;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.axis.encoding.Base64;
import org.apache.log4j.Logger;
import org.apache.xalan.xsltc.trax.TransformerFactoryImpl;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 专业版个人征信报告解析工具类
 */
public class CCFToolsPro {

	/**
	 * 事务
	 */
	private Transaction Sqlca = null;
	/**
	 * CREFID
	 */
	private String sREFID = null;
	/**
	 * 证件类型
	 */
	private String sCertType = null;
	/**
	 * 证件号
	 */
	private String sCertID = null;

	/**
	 * insertCCFProReport sets this from the report header, and the special-trade and query-record
	 * inserts read it. It stays null until that insert has run with a header present.
	 */
	private String sReportNo = null;

	/**
	 * Holds the path of the last HTML file built by writeFile; it is null until then.
	 */
	private String fname = null;

	/**
	 * Returns the shared field directly, so after two writeFile calls on one instance only the
	 * second path is visible here.
	 */
	public String getFileName() {
		return fname;
	}

	/**
	 * Messages go to the logger named "quartzLog", which any other class asking for that name
	 * shares.
	 */
	private Logger logger = Logger.getLogger("quartzLog");

	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The private no-argument constructor stops instances from being created without a
	 * transaction, REFID and certificate.
	 */
	private CCFToolsPro() {
	}

	/**
	 * 构造函数
	 * 
	 * @param Sqlca
	 * @param sREFID
	 * @param sCertType
	 * @param sCertID
	 */
	public CCFToolsPro(Transaction Sqlca, String sREFID, String sCertType,
			String sCertID) {
		// Every insert uses this Transaction's connection and writes sREFID into the REFID column
		// of each row. That column ties all tables of one report together.
		this.Sqlca = Sqlca;
		this.sREFID = sREFID;
		// sCertID is also one part of the HTML file name that writeFile builds, so it affects both
		// the database rows and the file on disk.
		this.sCertType = sCertType;
		this.sCertID = sCertID;
	}

	/**
	 * 将生成的html报告写到本地磁盘
	 * 
	 * @param rptContent
	 *            报告内容
	 * @param sUpdateDate
	 *            报告生成时间
	 */
	private void writeFile(String rptContent, String sUpdateDate) {
		// 取配置项CCF.FilePath
		String filePath = EnvTools.getProperty("CCF.FilePath");
		// Missing directories, including parents, are created on first use. A null CCF.FilePath
		// makes the File constructor throw NullPointerException outside the try, and that
		// exception reaches the caller.
		File filemk = new File(filePath);
		if (!filemk.exists())
			filemk.mkdirs();
		// 文件名称
		fname = filePath + "/CCF" + sCertID + sUpdateDate + sREFID + ".html";
		// The name joins the prefix CCF with sCertID, sUpdateDate and sREFID, with no separators
		// between them. For directory d, certificate X1, date part T2 and REFID R3 it is
		// d/CCFX1T2R3.html. fname is set before the try, so it keeps this path even when the write
		// below fails.
		File file = new File(fname);
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter out = null;
		try {
			// FileOutputStream truncates an existing file of the same name, so writing again with
			// the same certificate, date part and REFID replaces the earlier HTML.
			fos = new FileOutputStream(file);
			// The file is written as GBK regardless of the platform charset, so anything reading
			// it must decode it as GBK.
			osw = new OutputStreamWriter(fos, "GBK");
			out = new BufferedWriter(osw);
			out.write(rptContent);
			// flush pushes the buffered text through the GBK encoder before the streams are closed
			// in the finally block.
			out.flush();
		} catch (Exception e) {
			// Write errors are only printed. The method returns normally, and the caller cannot
			// tell from it whether the file is complete or missing.
			e.printStackTrace();
		} finally {
			// Streams are closed from the outermost wrapper inward, each in its own try, so an
			// IOException from one close still lets the remaining closes run.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取得报文解析xsl文件路径
	 * 
	 * @return String xsl文件路径
	 */
	public String getRoot() {
		// This builds the class's own resource name, for example
		// "/com/velvora/impl/szpab/ei/CCFToolsPro". The leading slash makes getResource look it
		// up from the classpath root.
		String resourcePath = "/" + this.getClass().getName();
		resourcePath = resourcePath.replace('.', '/');
		// getClass is used rather than a class literal, so the lookup resolves the class file of
		// the runtime class of this instance.
		URL url = this.getClass().getResource(resourcePath + ".class");
		String xmlPath = url.getFile();
		// The path is cut just before "WEB-INF". For example, "/app/WEB-INF/classes/com/..." gives
		// "/app/", and the result is "/app//Resources/pro_credit_report_transform.xsl". If the
		// class is loaded from a location without "WEB-INF", indexOf returns -1 and substring
		// throws. URL.getFile does not decode, so a directory name with a space comes through as
		// "%20".
		xmlPath = xmlPath.substring(0, xmlPath.indexOf("WEB-INF"));
		// transformXmlToHtml opens this path with FileInputStream, so the stylesheet has to exist
		// as a plain file under the application directory, not only as an entry inside an archive.
		return xmlPath
				+ "/Resources/pro_credit_report_transform.xsl";
	}

	/**
	 * 将征信报告从字节数组转换成inputStream，并用xsl文件转换，将结果字符串输出
	 * 
	 * @param ccfMap
	 *            含征信报告字节数组(ORIGINALREPORT)
	 * @param sUpdateDate
	 *            报告生成时间
	 * @return 转换后结果字符串，返回码不成功时为返回信息，异常时为null
	 */
	public String transformXmlToHtml(Map ccfMap, String sUpdateDate) {
		// ORIGINALREPORT must hold a byte[]. Any other type throws ClassCastException here,
		// outside the try, so it reaches the caller instead of producing null.
		byte[] strXmlArr = (byte[]) ccfMap.get("ORIGINALREPORT");
		logger.info("CCFToolsPro:transformXmlToHtml()====" + "====报告长度"
				+ strXmlArr);
		// All streams are declared before the try so that the finally block can close whichever of
		// them were opened, including on the early returns inside the try.
		InputStream xmlIn = null;
		InputStream xmlInDecoded = null;
		InputStream xslIn = null;
		ByteArrayOutputStream out = null;
		try {
			// The outer message is parsed straight from the byte array. No charset is passed, so
			// the parser takes the encoding from the XML declaration or from its own detection.
			xmlIn = new ByteArrayInputStream(strXmlArr);
			// 根据报文输入流，build返回值Document类；不解析外部实体
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(xmlIn);
			// 判断取回的征信抬头返回码，是不是成功
			try {
				// The head section is checked before anything else, so a failed request never
				// reaches the decoding and stylesheet steps below.
				Element retCodeElmt = (Element) XPath.selectSingleNode(doc,
						"/root/head/returncode");
				// A missing returncode or message element makes selectSingleNode return null, and
				// getText then throws. The outer handler catches that, and the method returns null
				// rather than a message. Any code other than "000000" returns the head message
				// text, so callers get either a message or HTML as the same String type.
				if (!(retCodeElmt.getText()).equals("000000")) {
					Element retMsgElmt = (Element) XPath.selectSingleNode(doc,
							"/root/head/message");
					return retMsgElmt.getText();
				}
			} catch (JDOMException je) {
				// Only an XPath evaluation failure lands here. A parse failure of the outer
				// message is thrown by build above and ends in the outer catch, which returns
				// null.
				return "接收到的报告格式不正确!"; 
			}
			// 取出xml子节点值，Base64解码
			Element element = (Element) XPath.selectSingleNode(doc,
					"/root/body/row/output/xml");
			// If the body has no output/xml element, element is null and the getText call in this
			// log line already throws, so the method returns null through the outer catch.
			logger.info("CCFToolsPro:transformXmlToHtml()====" + "====报文长度"
					+ element.getText().length());
			// strXmlArr now holds the decoded inner report. The outer message bytes are no longer
			// needed, because doc was fully built from them above.
			strXmlArr = Base64.decode(element.getText());
			// getRoot throws when the class location holds no WEB-INF segment. That exception is
			// caught below, and the method returns null.
			String xsltFilePath = getRoot();
			logger.info("CCFToolsPro:transformXmlToHtml()====" + "====转换征信报告格式路径"
					+ xsltFilePath);
			// A missing stylesheet file raises FileNotFoundException here, which also ends in a
			// null result.
			xslIn = new FileInputStream(xsltFilePath);
			// 转换
			TransformerFactory factory = new TransformerFactoryImpl();
			// The stylesheet is read and compiled again on every call, and nothing is cached.
			// Changes to the file take effect on the next call, and each call pays the compile
			// cost.
			Transformer transformer = factory.newTransformer(new StreamSource(
					xslIn));
			// The decoded report needs its own stream, because build has already consumed xmlIn.
			xmlInDecoded = new ByteArrayInputStream(strXmlArr);
			// 解码后的报告同样不解析外部实体，也不加载外部DTD
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader report element names with their namespace URIs,
			// which the transformer's pattern matching works from.
			spf.setNamespaceAware(true);
			// A new parser factory and parser are created on every call, so no parser state is
			// shared between calls or threads.
			XMLReader reader = spf.newSAXParser().getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Wrapping the configured reader in a SAXSource makes the transformer parse with these
			// features instead of creating its own parser.
			Source src = new SAXSource(reader, new InputSource(xmlInDecoded));
			// The HTML is collected in memory, so the whole result has to fit in the heap before
			// it is returned as a String.
			out = new ByteArrayOutputStream();
			Result result = new StreamResult(out);
			// A stylesheet or transformation error raises TransformerException here, which the
			// outer catch turns into a null result.
			transformer.transform(src, result);            
			logger.info("CCFToolsPro:transformXmlToHtml()====" + "====转换结果长度"
					+ out.size());

			// ByteArrayOutputStream.toString() decodes with the platform default charset. The text
			// returned therefore depends on the JVM default encoding together with the output
			// encoding declared by the stylesheet.
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed to standard error and also logged at info level, so the
			// failure shows up in both places.
			logger.info("CCFToolsPro:transformXmlToHtml()==异常" + "" + e);
			// Callers therefore see three kinds of result in the same String type: HTML, a text
			// for a failed return code or XPath error, and null for any other failure inside the
			// try.
			return null;
		} finally {
			// The finally block also runs after the early returns on a failed return code, so the
			// outer input stream is closed on those paths too.
			if (xmlIn != null) {
				try {
					xmlIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (xmlInDecoded != null) {
				try {
					xmlInDecoded.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// xslIn is non-null only when the stylesheet was opened, which happens only after the
			// return-code check has passed.
			if (xslIn != null) {
				try {
					xslIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (xmlIn != null) {
				try {
					xmlIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 删除专业版个人征信报告信息
	 * 
	 * @return 成功与否的标志
	 */
	public boolean deletePBReport() {
		return false;
	}

	/**
	 * 将专业版个人征信报告保存到各征信表
	 * 
	 * @param ccfReportDTO
	 *            专业版个人征信报告对象
	 * @param CONDITIONNO
	 * @return 成功与否的标志
	 */
	public boolean insertProfessinalPBCReuseReport(
			ProfessionalPBCReportDTO ccfReportDTO, String CONDITIONNO) {
		// The order of these calls matters. insertCCFProReport stores the report number in
		// sReportNo, and insertCCFEspecialBusinessInfo and insertCCFPbcRecordDetail later write
		// that field into their REPORTNO columns. Run out of order, or with no report header,
		// those rows get a null report number. Each step catches and prints its own exceptions, so
		// a failure in one table never stops the next one, and this method returns true whatever
		// happened. No commit or rollback is issued here; every statement runs on the connection
		// of the Transaction passed to the constructor.
		insertCCFProReport(ccfReportDTO, CONDITIONNO);
		insertCCFProPbcIdentity(ccfReportDTO);
		insertCCFProPbcResidence(ccfReportDTO);
		insertCCFProPbcProfessional(ccfReportDTO);
		// Besides the summary row, this call writes the credit score and the guarantee totals onto
		// that same row, so those DTOs have no table of their own here.
		insertCCFProPbcCreditsummarycue(ccfReportDTO);
		insertCCFProPbcFellbackSum(ccfReportDTO);
		insertCCFProPbcOverdueSum(ccfReportDTO);
		insertCCFProPbcShareAndDebtSum(ccfReportDTO);
		insertCCFProPbcAssetDisposition(ccfReportDTO);
		insertCCFProPbcAssurerRepay(ccfReportDTO);
		// The calls from here through the telephone payment table read lists or single objects
		// straight from the report DTO and do not use sReportNo.
		insertCCFPbcGuarantee(ccfReportDTO);
		insertCCFPbcTaxArrear(ccfReportDTO);
		insertCCFPbcCivilJudgement(ccfReportDTO);
		insertCCFPbcForceExecution(ccfReportDTO);
		insertCCFPbcAdminPunishment(ccfReportDTO);
		insertCCFPbcAccFund(ccfReportDTO);
		insertCCFpbcendowInsDeposit(ccfReportDTO);
		insertCCFPbcEndowmentInsuranceDeliver(ccfReportDTO);
		insertCCFPbcSalvation(ccfReportDTO);
		insertCCFPbcCompetence(ccfReportDTO);
		insertCCFPbcAdminAward(ccfReportDTO);
		insertCCFPbcVehicle(ccfReportDTO);
		insertCCFPbcTelPayment(ccfReportDTO);
		//插入CCF_PBC_QUERY_RECORD_SUM(征信报告查询交易记录超过二次以上的汇总信息表)
		insertCCFpbcqueryrecordsum(ccfReportDTO);
		//插入 CCF_QUERYRECORD
		insertCCFPbcRecordDetail(ccfReportDTO);
		// Credit details come last. For each detail this also writes contract, account, overdue,
		// 24-month state, special trade, explanation, announcement and dissent rows, and the
		// special trade rows read sReportNo.
		insertCCFPbcCreditDetail(ccfReportDTO);
		return true;
	}

	/**
	 * 插入CCF_CCFREPORT(专业版个人征信报告)
	 * @param ccfReportDTO
	 * @param CONDITIONNO
	 */
	private void insertCCFProReport(ProfessionalPBCReportDTO ccfReportDTO,
			String CONDITIONNO) {
		// pst is declared outside the try so that the catch block can close whichever statement
		// was open when an error occurred; the other insert methods use the same layout.
		PreparedStatement pst = null;
		try {
			ReportHeaderDTO reportHeaderDTO = ccfReportDTO.getReportHeaderDTO();
			// sReportNo is not reset when the header is absent. On a fresh instance it stays null,
			// but an instance reused for a second report keeps the first report's number for the
			// later REPORTNO columns.
			if (reportHeaderDTO != null) {
				String sSql = "insert into CCF_CCFREPORT(REPORTNO,QUERYTIME,REPORTTIME,REFID,REPORTVERSION,CONDITIONNO) "
					+ "values(?,?,?,?,?,?)";
				// Each statement is prepared on the connection the Transaction returns at that
				// moment; this class never closes the connection itself.
				pst = Sqlca.getConnection().prepareStatement(sSql);
				// The report number is kept for the later inserts that write REPORTNO.
				sReportNo = reportHeaderDTO.getReportSN();
				pst.setString(1, sReportNo);
				// Query time and creation time are stored as the strings the header holds, without
				// parsing or reformatting.
				pst.setString(2, reportHeaderDTO.getQueryTime());
				pst.setString(3, reportHeaderDTO.getReportCreateTime());
				pst.setString(4, sREFID);
				// REPORTVERSION is always "1" for reports stored through this class.
				pst.setString(5, "1");
				pst.setString(6, CONDITIONNO);
				// An SQL error here also skips the query-details update below, because both steps
				// share one try block.
				pst.executeUpdate();
				// The insert statement is closed before pst is reassigned to the update statement,
				// so it is released rather than just dropped.
				pst.close();
			}
			
			QueryReqDTO queryReqDTO = ccfReportDTO.getQueryReqDTO();
			if(queryReqDTO != null)
			{
				// This update finds the row only if the insert above created it for sREFID.
				// Without a report header it matches no new row, and the query details are not
				// stored. It also updates every row already stored under the same REFID.
				// QUERYEDIDTYPE and QUERYEDIDNO come from the constructor arguments, not from the
				// report.
				String sSql = "update CCF_CCFREPORT set QUERYEDNAME=?,QUERYEDIDTYPE=?,QUERYEDIDNO=?,QUERYNAME=?,QUERYCAUSE=? where REFID=?";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				// QUERYEDNAME takes the request's name, while QUERYNAME takes its user code rather
				// than a name.
				pst.setString(1, queryReqDTO.getName());
				pst.setString(2, sCertType);
				pst.setString(3, sCertID);
				pst.setString(4, queryReqDTO.getUserCode());
				String queryReason = queryReqDTO.getQueryReason();
				if(queryReason==null)
				{
					// A null reason is stored as an empty string, not SQL NULL, so this path never
					// leaves QUERYCAUSE as NULL.
					pst.setString(5,"");
				}
				else
				{
					// Only the text after the first '|' is kept, so "01|abc" is stored as "abc".
					// Without a '|', indexOf returns -1, and substring(0) keeps the whole string.
					pst.setString(5, queryReason.substring(queryReason
							.indexOf("|") + 1));
				}
				pst.setString(6, sREFID);
				pst.executeUpdate();
				pst.close();
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the remaining tables are still written. The
			// statement is closed here because the close inside the try is skipped when execution
			// throws.
			e.printStackTrace();
			// When both steps succeeded, pst is already closed; this branch matters only when a
			// step threw before reaching its close.
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_identity(身份信息)
	 */
	private void insertCCFProPbcIdentity(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			IdentityDTO identityDTO = ccfReportDTO.getIdentityDTO();
			if (identityDTO != null) {
				// One identity row per report. The columns ending in _CD receive only the code
				// part of their value.
				String sSql = "insert into CCF_pbc_identity(GENDER_CD,birthday,MARITAL_STATE_CD,mobile,OFFICE_TELEPHONE_NO,HOME_TELEPHONE_NO,EDU_LEVEL_CD,EDU_DEGREE_CD,POST_ADDRESS,REGISTERED_ADDRESS,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				
				// Coded fields pass through extractCode, so only the part before '|' is stored.
				// Free-text fields such as phone numbers and addresses are stored as received.
				pst.setString(1, this.extractCode(identityDTO.getGender()));
				// birthday is bound as a string, so the column receives the report's text form
				// unchanged.
				pst.setString(2, identityDTO.getBirthday());
				pst.setString(3, this.extractCode(identityDTO.getMaritalState()));
				pst.setString(4, identityDTO.getMobile());
				pst.setString(5, identityDTO.getOfficeTelephoneNo());
				pst.setString(6, identityDTO.getHomeTelephoneNo());
				pst.setString(7, this.extractCode(identityDTO.getEduLevel()));
				pst.setString(8, this.extractCode(identityDTO.getEduDegree()));
				pst.setString(9, identityDTO.getPostAddress());
				pst.setString(10, identityDTO.getRegisteredAddress());
				pst.setString(11, sREFID);
				// record_id comes from the DTO and is stored beside REFID; nothing here generates
				// it.
				pst.setString(12, identityDTO.getRecordId());
				// If this insert fails, the catch also skips the spouse update, since both share
				// the try block.
				pst.executeUpdate();
				pst.close();
			}
			SpouseDTO spouseDTO = ccfReportDTO.getSpouseDTO();
			if (spouseDTO != null) {
				// The spouse columns live on the identity row. This update only finds a row if the
				// identity insert above ran for sREFID, so a report with spouse data but no
				// identity data stores no spouse data.
				String sSql = "update CCF_pbc_identity set NAME=?, CERT_TYPE_CD=?, CERT_NO=?, employer=?, TELEPHONE_NO=? where REFID=?";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				pst.setString(1, spouseDTO.getName());
				// The spouse certificate type is cut to its code, while name, number, employer and
				// phone go in as received.
				pst.setString(2, this.extractCode(spouseDTO.getCerttype()));
				pst.setString(3, spouseDTO.getCertno());
				pst.setString(4, spouseDTO.getEmployer());
				pst.setString(5, spouseDTO.getTelephoneNo());
				pst.setString(6, sREFID);
				pst.executeUpdate();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_Residence(居住信息)
	 */
	private void insertCCFProPbcResidence(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<ResidenceDTO> residenceDTOList = ccfReportDTO
					.getResidenceDTOList();
			// Each list table follows this pattern: one statement, one addBatch per element and
			// one executeBatch. A null or empty list writes nothing. An exception on any element
			// means executeBatch is never reached, so none of that table's rows from this call are
			// written.
			if (residenceDTOList != null && residenceDTOList.size() != 0) {
				// Each residence becomes one row. SEQ_NO takes the entry's own sequence number
				// rather than the loop index.
				String sSql = "insert into ccf_pbc_Residence(SEQ_NO,address,RESIDENCE_TYPE_CD,GET_TIME,REFID,record_id) values(?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				// One DTO variable is reused across iterations. Every parameter is set again for
				// each entry, so nothing from the previous row carries into the next addBatch.
				ResidenceDTO residenceDTO = null;

				for (int i = 0; i < residenceDTOList.size(); i++) {
					residenceDTO = residenceDTOList.get(i);
					pst.setInt(1, residenceDTO.getSeqNo());
					pst.setString(2, residenceDTO.getAddress());
					pst.setString(3, this.extractCode(residenceDTO.getResidenceType()));
					pst.setString(4, residenceDTO.getGetTime());
					pst.setString(5, sREFID);
					pst.setString(6, residenceDTO.getRecordId());
					pst.addBatch();
				}
				// executeBatch sends all queued rows together. If the driver rejects one,
				// BatchUpdateException reaches the catch, and how many earlier rows of that batch
				// were applied depends on the driver.
				pst.executeBatch(); 
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_professional(职业信息)
	 */
	private void insertCCFProPbcProfessional(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<ProfessionalDTO> professionalDTOList = ccfReportDTO
					.getProfessionalDTOList();
			if (professionalDTOList != null && professionalDTOList.size() != 0) {
				// Occupation, industry, duty and title are coded and cut by extractCode. Employer,
				// address, start year and get time are stored as received.
				String sSql = "insert into ccf_pbc_professional(SEQ_NO,employer,EMPLOYER_ADDRESS,OCCUPATION_CD,INDUSTRY_CD,DUTY_CD,TITLE_CD,START_YEAR,GET_TIME,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				ProfessionalDTO professionalDTO = null;
				for (int i = 0; i < professionalDTOList.size(); i++) {
					professionalDTO = professionalDTOList.get(i);
					pst.setInt(1, professionalDTO.getSeqNo());
					pst.setString(2, professionalDTO.getEmployer());
					pst.setString(3, professionalDTO.getEmployerAddress());
					pst.setString(4, this.extractCode(professionalDTO.getOccupation()));
					pst.setString(5, this.extractCode(professionalDTO.getIndustry()));
					pst.setString(6, this.extractCode(professionalDTO.getDuty()));
					pst.setString(7, this.extractCode(professionalDTO.getTitle()));
					pst.setString(8, professionalDTO.getStartYear());
					pst.setString(9, professionalDTO.getGetTime());
					pst.setString(10, sREFID);
					pst.setString(11, professionalDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_creditsummarycue(信息概要)
	 */
	private void insertCCFProPbcCreditsummarycue(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			CreditSummaryCueDTO creditSummaryCueDTO = ccfReportDTO
					.getCreditSummaryCueDTO();
			if (creditSummaryCueDTO != null) {
				// The summary is a single row per report. Its counts are bound with setInt and its
				// month fields as strings.
				String sSql = "insert into CCF_pbc_creditsummarycue(HOUSE_LOAN_COUNT,OTHER_LOAN_COUNT,FIRST_LOAN_OPEN_MONTH,LOANCARD_COUNT,FIRST_LOANCARD_OPEN_MONTH,STANDARD_LOANCARD_COUNT,FIRSTSTANDARDLOANCARDOPENMONTH,ANNOUNCE_COUNT,DISSENT_COUNT,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				pst.setInt(1, creditSummaryCueDTO.getHouseLoanCount());
				pst.setInt(2, creditSummaryCueDTO.getOtherLoanCount());
				pst.setString(3, creditSummaryCueDTO.getFirstLoanOpenMonth());
				pst.setInt(4, creditSummaryCueDTO.getLoancardCount());
				pst.setString(5, creditSummaryCueDTO.getFirstLoancardOpenMonth());
				pst.setInt(6, creditSummaryCueDTO.getStandardLoancardCount());
				pst.setString(7,creditSummaryCueDTO.getFirstStandardLoancardOpenMonth());
				pst.setInt(8, creditSummaryCueDTO.getAnnounceCount());
				pst.setInt(9, creditSummaryCueDTO.getDissentCount());
				pst.setString(10, sREFID);
				pst.setString(11, creditSummaryCueDTO.getRecordId());
				// A failure here skips the score and guarantee updates as well, because all three
				// share this try.
				pst.executeUpdate();
				pst.close();
			}
			CreditScoreDTO creditScoreDTO = ccfReportDTO.getCreditScoreDTO();
			if (creditScoreDTO != null) {
				// The score and month are written onto the summary row inserted above. Without a
				// CreditSummaryCueDTO, the update matches no new row.
				String sSql = "update CCF_pbc_creditsummarycue set score=?, month=? where REFID=?";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				// Score and month are bound as strings, so no numeric conversion happens before
				// they reach the database.
				pst.setString(1, creditScoreDTO.getScore());
				pst.setString(2, creditScoreDTO.getMonth());
				pst.setString(3, sREFID);
				pst.executeUpdate();
				pst.close();
			}
			GuaranteeSumDTO guaranteeSumDTO = ccfReportDTO.getGuaranteeSumDTO();
			if (guaranteeSumDTO != null) {
				// The guarantee summary's count, amount and balance go into the summary row's
				// columns of the same names. Like the score update, this needs the summary row to
				// exist.
				String sSql = "update CCF_pbc_creditsummarycue set count=?, amount=?, balance=?  where REFID=?";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				// The guarantee count is bound with setInt, while amount and balance go through
				// setDouble, so only those two can become SQL NULL.
				pst.setInt(1, guaranteeSumDTO.getCount());
				pst = this.setDouble(pst, 2, guaranteeSumDTO.getAmount());
				pst = this.setDouble(pst, 3, guaranteeSumDTO.getBalance());
				pst.setString(4, sREFID);
				pst.executeUpdate();
				pst.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_fellback_sum(信用卡及贷款逾期及负面信息汇总统计)
	 */
	private void insertCCFProPbcFellbackSum(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<FellbackSumDTO> fellbackSumDTOList = ccfReportDTO
					.getFellbackSumDTOList();
			if (fellbackSumDTOList != null && fellbackSumDTOList.size() != 0) {
				// One row per list entry. FELLBACK_TYPE_CD keeps only the code before '|'.
				String sSql = "insert into ccf_pbc_fellback_sum(SEQ_NO,FELLBACK_TYPE_CD,count,balance,REFID,record_id) values(?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				FellbackSumDTO fellbackSumDTO = null;
				for (int i = 0; i < fellbackSumDTOList.size(); i++) {
					fellbackSumDTO = fellbackSumDTOList.get(i);
					pst.setInt(1, fellbackSumDTO.getSeqNo());
					pst.setString(2, this.extractCode(fellbackSumDTO.getFellbackCD()));
					pst.setInt(3, fellbackSumDTO.getCount());
					// A null balance is written as SQL NULL through setDouble. The count is bound
					// as an int and has no null case here.
					pst = this.setDouble(pst, 4, fellbackSumDTO.getBalance());
					pst.setString(5, sREFID);
					pst.setString(6, fellbackSumDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_overdue_sum(信用卡及贷款逾期及负面信息汇总统计)
	 */
	private void insertCCFProPbcOverdueSum(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<OverdueSumDTO> overdueSumDTOList = ccfReportDTO
					.getOverdueSumDTOList();
			if (overdueSumDTOList != null && overdueSumDTOList.size() != 0) {
				// Each entry stores its type code, count, months, highest monthly amount and
				// longest duration; only the amount can be written as NULL.
				String sSql = "insert into ccf_pbc_overdue_sum(SEQ_NO,OVERDUE_TYPE_CD,count,months,HIGHEST_OVERDUE_AMOUNT_PERMON,MAX_DURATION,REFID,record_id) values(?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				OverdueSumDTO overdueSumDTO = null;
				for (int i = 0; i < overdueSumDTOList.size(); i++) {
					overdueSumDTO = overdueSumDTOList.get(i);
					pst.setInt(1, overdueSumDTO.getSeqNo());
					pst.setString(2, this.extractCode(overdueSumDTO.getOverdueCD()));
					pst.setInt(3, overdueSumDTO.getCount());
					pst.setInt(4, overdueSumDTO.getMonths());
					pst = this.setDouble(pst, 5, overdueSumDTO.getHighestOverdueAmountPerMon());
					pst.setInt(6, overdueSumDTO.getMaxDuration());
					pst.setString(7, sREFID);
					pst.setString(8, overdueSumDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_ShareAndDebt_sum(授信及负债信息汇总)
	 */
	private void insertCCFProPbcShareAndDebtSum(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<ShareAndDebtSumDTO> shareAndDebtSumDTOList = ccfReportDTO
					.getShareAndDebtSumDTOList();
			if (shareAndDebtSumDTOList != null
					&& shareAndDebtSumDTOList.size() != 0) {
				// The statement has 13 placeholders. Positions 6 to 11 are amounts, and each of
				// them can be written as SQL NULL.
				String sSql = "insert into ccf_pbc_ShareAndDebt_sum(SEQ_NO,SHARE_AND_DEBT_TYPE,FINANCE_CORP_COUNT,FINANCE_ORG_COUNT,ACCOUNT_COUNT,CREDIT_LIMIT,MAX_CREDIT_LIMIT_PERORG,MIN_CREDIT_LIMIT_PERORG,balance,USED_CREDIT_LIMIT,LATEST_6MONTH_USED_AVG_AMOUNT,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				ShareAndDebtSumDTO shareAndDebtSumDTO = null;
				for (int i = 0; i < shareAndDebtSumDTOList.size(); i++) {
					shareAndDebtSumDTO = shareAndDebtSumDTOList.get(i);
					pst.setInt(1, shareAndDebtSumDTO.getSeqNo());
					pst.setString(2, this.extractCode(shareAndDebtSumDTO.getShareAndDebtCD()));
					pst.setInt(3, shareAndDebtSumDTO.getFinanceCorpCount());
					pst.setInt(4, shareAndDebtSumDTO.getFinanceOrgCount());
					pst.setInt(5, shareAndDebtSumDTO.getAccountCount());
					pst = this.setDouble(pst, 6, shareAndDebtSumDTO
							.getCreditLimit());
					// A null maximum is bound as SQL NULL directly here. setDouble gives the same
					// binding for null, and the other amounts take that route.
					if (shareAndDebtSumDTO.getMaxCreditLimitPerOrg() == null)
						pst.setString(7, null);
					else
						pst = this.setDouble(pst, 7, shareAndDebtSumDTO
								.getMaxCreditLimitPerOrg());
					pst = this.setDouble(pst, 8, shareAndDebtSumDTO
							.getMinCreditLimitPerOrg());
					pst = this.setDouble(pst, 9, shareAndDebtSumDTO.getBalance());
					pst = this.setDouble(pst, 10, shareAndDebtSumDTO
							.getUsedCreditLimit());
					pst = this.setDouble(pst, 11, shareAndDebtSumDTO
							.getLatest6MonthUsedAvgAmount());
					pst.setString(12, sREFID);
					pst.setString(13, shareAndDebtSumDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_asset_Disposition(资产处置信息)
	 */
	private void insertCCFProPbcAssetDisposition(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<AssetDispositionDTO> assetDispositionDTOList = ccfReportDTO
					.getAssetDispositionDTOList();
			if (assetDispositionDTOList != null
					&& assetDispositionDTOList.size() != 0) {
				// ORGAN_NAME, the two dates and the two amounts come from each entry, and money
				// and balance may each be null.
				String sSql = "insert into CCF_pbc_asset_Disposition(SEQ_NO,ORGAN_NAME,GET_TIME,money,LATEST_REPAY_DATE,balance,REFID,record_id) values(?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				AssetDispositionDTO assetDispositionDTO = null;
				for (int i = 0; i < assetDispositionDTOList.size(); i++) {
					assetDispositionDTO = assetDispositionDTOList.get(i);
					pst.setInt(1, assetDispositionDTO.getSeqNo());
					pst.setString(2, assetDispositionDTO.getOrganname());
					pst.setString(3, assetDispositionDTO.getGetTime());
					pst = this.setDouble(pst, 4, assetDispositionDTO.getMoney());
					pst.setString(5, assetDispositionDTO.getLatestRepayDate());
					pst = this.setDouble(pst, 6, assetDispositionDTO.getBalance());
					pst.setString(7, sREFID);
					pst.setString(8, assetDispositionDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_assurer_Repay(保证人代偿信息)
	 */
	private void insertCCFProPbcAssurerRepay(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<AssurerRepayDTO> assurerRepayDTOList = ccfReportDTO
					.getAssurerRepayDTOList();
			if (assurerRepayDTOList != null && assurerRepayDTOList.size() != 0) {
				// The rows have the same shape as the asset disposition rows, except that column 3
				// holds LATEST_ASSURER_REPAY_DATE instead of a get time.
				String sSql = "insert into ccf_pbc_assurer_Repay(SEQ_NO,ORGAN_NAME,LATEST_ASSURER_REPAY_DATE,money,LATEST_REPAY_DATE,balance,REFID,record_id) values(?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				AssurerRepayDTO assurerRepayDTO = null;
				for (int i = 0; i < assurerRepayDTOList.size(); i++) {
					assurerRepayDTO = assurerRepayDTOList.get(i);
					pst.setInt(1, assurerRepayDTO.getSeqNo());
					pst.setString(2, assurerRepayDTO.getOrganname());
					pst.setString(3, assurerRepayDTO.getLatestAssurerRepayDate());
					pst = this.setDouble(pst, 4, assurerRepayDTO.getMoney());
					pst.setString(5, assurerRepayDTO.getLatestRepayDate());
					pst = this.setDouble(pst, 6, assurerRepayDTO.getBalance());
					pst.setString(7, sREFID);
					pst.setString(8, assurerRepayDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_bank_Contract_Info(合同信息)
	 */
	private void insertCCFPbcBankContractInfo(CreditDetailDTO creditDetailDTO)
			throws Exception {
		PreparedStatement ps = null;
		try {
			ContractInfoDTO contractInfoDTO = creditDetailDTO
					.getContractInfo();
			// A detail without contract information writes no row here, and the other child tables
			// are still tried for that detail.
			if (contractInfoDTO != null) {
				String sSql = "insert into ccf_pbc_bank_Contract_Info(record_id,ref_id,finance_Org,account,type_cd,currency,open_Date,end_Date,credit_Limit_Amount,guarantee_Type_cd,payment_Rating,payment_Cyc,REFID )values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.setString(1, contractInfoDTO.getRecordId());
				// Two reference columns are written. ref_id comes from the DTO, and REFID is this
				// instance's sREFID.
				ps.setString(2, contractInfoDTO.getRefid());
				ps.setString(3, contractInfoDTO.getFinanceOrg());
				ps.setString(4, contractInfoDTO.getAccount());
				// Type, guarantee type and payment rating are coded values cut by extractCode.
				// Currency and payment cycle are stored as received.
				ps.setString(5, this.extractCode(contractInfoDTO.getType()));
				ps.setString(6, contractInfoDTO.getCurrency());
				ps.setString(7, contractInfoDTO.getOpenDate());
				ps.setString(8, contractInfoDTO.getEndDate());
				ps = this.setDouble(ps, 9, contractInfoDTO.getCreditLimitAmount());
				ps.setString(10, this.extractCode(contractInfoDTO.getGuaranteeType()));
				ps.setString(11, this.extractCode(contractInfoDTO.getPaymentRating()));
				ps.setString(12, contractInfoDTO.getPaymentCyc());
				ps.setString(13, sREFID);
				ps.executeUpdate();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_bank_CurrAccount_Info(对应相应合同信息的账户当前的信息)
	 */
	private void insertCCFPbcBankCurrAccountInfo(
			CreditDetailDTO creditDetailDTO) throws Exception {
		PreparedStatement ps = null;
		try {
			CurrAccountInfoDTO currAccountInfoDTO = creditDetailDTO
					.getCurrAccountInfoDTO();
			if (currAccountInfoDTO != null) {
				String sSql = "insert into ccf_pbc_bank_CurrAccount_Info(record_id,ref_id,state_End_Date,state_End_Month,class5_State_cd,balance,remain_Payment_Cyc,scheduled_Payment_Amount,scheduled_Payment_Date,actual_Payment_Amount,recent_Pay_Date,REFID)values(?,?,?,?,?,?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.setString(1, currAccountInfoDTO.getRecordId());
				ps.setString(2, currAccountInfoDTO.getRefid());
				ps.setString(3, currAccountInfoDTO.getStateEndDate());
				ps.setString(4, currAccountInfoDTO.getStateEndMonth());
				// Only the class5 state is cut by extractCode. Balance and payment amounts go
				// through setDouble and may be NULL, while the remaining payment cycle count is
				// bound as an int.
				ps.setString(5, this.extractCode(currAccountInfoDTO.getClass5State()));
				ps = this.setDouble(ps, 6, currAccountInfoDTO.getBalance());
				ps.setInt(7, currAccountInfoDTO.getRemainPaymentCyc());
				ps = this.setDouble(ps, 8, currAccountInfoDTO
						.getScheduledPaymentAmount());
				ps.setString(9, currAccountInfoDTO.getScheduledPaymentDate());
				ps = this.setDouble(ps, 10, currAccountInfoDTO
						.getActualPaymentAmount());
				ps.setString(11, currAccountInfoDTO.getRecentPayDate());
				ps.setString(12, sREFID);
				ps.executeUpdate();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_bank_Curr_Overdue(当前逾期信息)
	 */
	private void insertCCFPbcBankCurrOverdue(CreditDetailDTO creditDetailDTO)
			throws Exception {
		PreparedStatement ps = null;
		try {
			CurrOverdueDTO currOverdueDTO = creditDetailDTO.getCurrOverdueDTO();
			if (currOverdueDTO != null) {
				String sSql = "insert into ccf_pbc_bank_Curr_Overdue(record_id,ref_id,curr_Overdue_Cyc,curr_Overdue_Amount,overdue_31To60_Amount,overdue_61To90_Amount,overdue_91To180_Amount,overdue_Over180_Amount,REFID)values(?,?,?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.setString(1, currOverdueDTO.getRecordId());
				ps.setString(2, currOverdueDTO.getRefid());
				// The overdue cycle count is an int. The total amount and the four amount bands
				// after it each become SQL NULL when absent.
				ps.setInt(3, currOverdueDTO.getCurrOverdueCyc());
				ps = this.setDouble(ps, 4, currOverdueDTO.getCurrOverdueAmount());
				ps = this.setDouble(ps, 5, currOverdueDTO
						.getOverdue31To60Amount());
				ps = this.setDouble(ps, 6, currOverdueDTO
						.getOverdue61To90Amount());
				ps = this.setDouble(ps, 7, currOverdueDTO
						.getOverdue91To180Amount());
				ps = this.setDouble(ps, 8, currOverdueDTO
						.getOverdueOver180Amount());
				ps.setString(9, sREFID);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_bank_AwardCredit_Info(贷记卡授信信息)
	 */
	private void insertCCFPbcBankAwardCreditInfo(
			CreditDetailDTO creditDetailDTO) throws Exception {
		PreparedStatement ps = null;
		try {
			AwardCreditInfoDTO awardCreditInfoDTO = creditDetailDTO.getAwardCreditInfo();
			if (awardCreditInfoDTO != null) {
				// These are the contract columns without type, end date, payment rating and
				// payment cycle. Only the guarantee type is cut to a code.
				String sSql = "insert into ccf_pbc_bank_AwardCredit_Info(record_id,ref_id,finance_Org,account,currency,open_Date,credit_Limit_Amount,guarantee_Type_cd,REFID)values(?,?,?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.setString(1, awardCreditInfoDTO.getRecordId());
				ps.setString(2, awardCreditInfoDTO.getRefid());
				ps.setString(3, awardCreditInfoDTO.getFinanceOrg());
				ps.setString(4, awardCreditInfoDTO.getAccount());
				ps.setString(5, awardCreditInfoDTO.getCurrency());
				ps.setString(6, awardCreditInfoDTO.getOpenDate());
				ps = this.setDouble(ps, 7, awardCreditInfoDTO
						.getCreditLimitAmount());
				ps.setString(8, this.extractCode(awardCreditInfoDTO.getGuaranteeType()));
				ps.setString(9, sREFID);
				ps.executeUpdate();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	


	/**
	 * 插入ccf_pbc_bank_Repay_Info(还款信息)
	 */
	private void insertCCFPbcBankRepayInfo(CreditDetailDTO creditDetailDTO)
			throws Exception {
		PreparedStatement ps = null;
		try {
			RepayInfoDTO repayInfoDTO = creditDetailDTO.getRepayInfo();
			if (repayInfoDTO != null) {
				// Unlike the other detail tables, REF_ID sits near the end of the column list.
				// Placeholders follow that order: record id first, the DTO reference at 12 and
				// sREFID at 13.
				String sSql = "insert into ccf_pbc_bank_Repay_Info(record_id,state_End_Date,state_End_Month,share_Credit_Limit_Amount,used_Credit_Limit_Amount,latest6Month_Used_Avg_Amount,used_Highest_Amount,scheduled_Payment_Date,scheduled_Payment_Amount,actual_Payment_Amount,recent_Pay_Date,REF_ID,REFID )values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.setString(1, repayInfoDTO.getRecordId());
				ps.setString(2, repayInfoDTO.getStateEndDate());
				ps.setString(3, repayInfoDTO.getStateEndMonth());
				// Six of the values are amounts bound through setDouble and may be NULL. The dates
				// and the state month are plain strings.
				ps = this.setDouble(ps, 4, repayInfoDTO.getShareCreditLimitAmount());
				ps = this.setDouble(ps, 5, repayInfoDTO
						.getUsedCreditLimitAmount());
				ps = this.setDouble(ps, 6, repayInfoDTO
						.getLatest6MonthUsedAvgAmount());
				ps = this.setDouble(ps, 7, repayInfoDTO.getUsedHighestAmount());
				ps.setString(8, repayInfoDTO.getScheduledPaymentDate());
				ps = this.setDouble(ps, 9, repayInfoDTO
						.getScheduledPaymentAmount());
				ps = this.setDouble(ps, 10, repayInfoDTO
						.getActualPaymentAmount());
				ps.setString(11, repayInfoDTO.getRecentPayDate());
				// As in the other detail tables, REF_ID comes from the DTO and REFID from sREFID.
				ps.setString(12, repayInfoDTO.getRefid());
				ps.setString(13, sREFID);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_PAYINGSTATEOFLATEST24MON(相应账户在最近24个月的报告中的还款状态)
	 */
	private void insertCCFPayIngStateOfLateSt24Mon(
			CreditDetailDTO creditDetailDTO,String objectType) throws Exception {
		PreparedStatement ps = null;
		try {
			StateDTO stateDTO = creditDetailDTO.getStateDTO();
			// Only a detail with a StateDTO gets a 24-month row; without one, the objectType
			// chosen by the caller is not stored anywhere.
			if (stateDTO != null) {
				// A null pay state throws here and is caught below, so no 24-month row is written
				// for this detail.
				char[] states = stateDTO.getPayState().toCharArray();
				String sSql = " insert into CCF_PAYINGSTATEOFLATEST24MON("
						+ " TWENTY_FOUR,TWENTY_THREE,TWENTY_TWO,"
						+ " TWENTY_ONE,TWENTY,NINETEEN,EIGHTEEN,"
						+ " SEVENTEEN, SIXTEEN,FIFTEEN,FOURTEEN,THIRTEEN,"
						+ " TWELVE, ELEVEN,TEN,NINE,EIGHT,SEVEN, SIX,"
						+ " FIVE,FOUR,THREE,TWO,"
						+ " ONE,REPORTNO,SNUMBER,SETTLEMENTDATE,OBJECTTYPE,REFID )"
						+ "values(?,?,?,?,?,?,?,?,?,?, "
						+ "?,?,?,?,?,?,?,?,?,?, "
						+ "?,?,?,?,?,?,?,?,?)";

				ps = Sqlca.getConnection().prepareStatement(sSql);
				// Each character of the pay state fills one column, oldest first: the first
				// character goes to TWENTY_FOUR and the 24th to ONE. The statement has 29
				// placeholders, and positions 25 to 29 are set below. The string therefore needs
				// exactly 24 characters so that positions 1 to 24 are each bound once.
				for (int i = 1; i <= states.length; i++) {
					// With 23 characters, position 24 stays unbound and executeUpdate fails into
					// the catch. With 25 to 29 characters, the extra ones are bound and then
					// overwritten below, so only the first 24 are stored. With 30 or more,
					// setString(30) throws and no row is written.
					ps.setString(i, String.valueOf(states[i - 1]));
				}
				// The column names and sources differ. SNUMBER takes the record id, REPORTNO takes
				// the refid and SETTLEMENTDATE takes the end month of the state DTO.
				ps.setString(25, stateDTO.getRecordId());
				ps.setString(26, stateDTO.getRefid());
				ps.setString(27, stateDTO.getEndMonth());
				// OBJECTTYPE is the loanPaying, ccPaying or null value the caller chose from the
				// credit detail type.
				ps.setString(28, objectType);
				ps.setString(29, sREFID);
				ps.executeUpdate();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_bank_overdue_record(逾期记录)
	 */
	private void insertCCFPbcBankOverdueRecord(CreditDetailDTO creditDetailDTO) throws Exception {
		PreparedStatement ps = null;
		try {
			List<OverdueRecordDTO> overdueRecordDTOList = creditDetailDTO.getOverdueRecordDTOList();
			if (overdueRecordDTOList != null && overdueRecordDTOList.size() != 0) {
				// One row per overdue record of the detail, each carrying its own record id and
				// ref id alongside sREFID.
				String sSql = "insert into ccf_pbc_bank_overdue_record(record_id,ref_id,seq_no,begin_Month,end_Month,Month,Last_Months,Amount,REFID )values(?,?,?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				OverdueRecordDTO overdueRecordDTO = null;
				for (int i = 0; i < overdueRecordDTOList.size(); i++) {
					overdueRecordDTO = overdueRecordDTOList.get(i);
					ps.setString(1, overdueRecordDTO.getRecordId());
					ps.setString(2, overdueRecordDTO.getRefid());
					ps.setInt(3, overdueRecordDTO.getSeqNo());
					ps.setString(4, overdueRecordDTO.getBeginMonth());
					ps.setString(5, overdueRecordDTO.getEndMonth());
					ps.setString(6, overdueRecordDTO.getMonth());
					// Last_Months is an int and Amount a nullable double, while the three month
					// fields are strings.
					ps.setInt(7, overdueRecordDTO.getLastMonths());
					ps = this.setDouble(ps, 8, overdueRecordDTO.getAmount());
					ps.setString(9, sREFID);
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_ESPECIALBUSINESSINFO(特殊交易或事项)
	 */
	private void insertCCFEspecialBusinessInfo(CreditDetailDTO creditDetailDTO)
			throws Exception {
		PreparedStatement ps = null;
		try {
			List<SpecialTradeDTO> specialTradeDTOList = creditDetailDTO
					.getSpecialTradeDTOList();
			if (specialTradeDTOList != null && specialTradeDTOList.size() != 0) {
				// These rows carry sReportNo and sREFID but no record id, so the special trades of
				// every detail in one report share the same REPORTNO.
				String sSql = "insert into CCF_ESPECIALBUSINESSINFO(REPORTNO,BUSINESSSEQ,BUSINESSTYPE,BUSINESSDATE,CHANGEMONTHTIMES,BUSINESSAMOUNT,DETAILINFO,INFODATE,REFID )values(?,?,?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				SpecialTradeDTO specialTradeDTO = null;
				for (int i = 0; i < specialTradeDTOList.size(); i++) {
					specialTradeDTO = specialTradeDTOList.get(i);
					// sReportNo is filled by insertCCFProReport, so this insert must run after it.
					ps.setString(1, sReportNo);
					ps.setString(2, specialTradeDTO.getRefid());
					// BUSINESSTYPE takes the type as received, without extractCode, unlike the
					// coded columns elsewhere.
					ps.setString(3, specialTradeDTO.getType());
					ps.setString(4, specialTradeDTO.getGetTime());
					ps.setInt(5, specialTradeDTO.getChangingMonths());
					// The changing amount may be written as NULL, while the changing month count
					// is bound as an int.
					ps = this.setDouble(ps, 6, specialTradeDTO.getChangingAmount());
					ps.setString(7, specialTradeDTO.getContent());
					// INFODATE is always written as an empty string, and BUSINESSSEQ takes the
					// trade's refid.
					ps.setString(8, "");
					ps.setString(9, sREFID);
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_bank_illuminate(说明信息)
	 */
	private void insertCCFPbcBankIlluminate(CreditDetailDTO creditDetailDTO)
			throws Exception {
		PreparedStatement ps = null;
		try {
			List<BankIlluminateDTO> bankIlluminateDTOList = creditDetailDTO
					.getBankIlluminateDTOList();
			if (bankIlluminateDTOList != null
					&& bankIlluminateDTOList.size() != 0) {
				// Explanation texts for one detail, one row per list entry, with content and get
				// time stored unchanged.
				String sSql = "insert into ccf_pbc_bank_Illuminate(record_id,ref_id,seq_no,Content,Get_Time,REFID )values(?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				BankIlluminateDTO bankIlluminateDTO = null;
				for (int i = 0; i < bankIlluminateDTOList.size(); i++) {
					bankIlluminateDTO = bankIlluminateDTOList.get(i);
					ps.setString(1, bankIlluminateDTO.getRecordId());
					ps.setString(2, bankIlluminateDTO.getRefid());
					ps.setInt(3, bankIlluminateDTO.getSeqNo());
					ps.setString(4, bankIlluminateDTO.getContent());
					ps.setString(5, bankIlluminateDTO.getGetTime());
					ps.setString(6, sREFID);
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * 插入ccf_pbc_guarantee(为其他人担保信息)
	 */
	private void insertCCFPbcGuarantee(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<GuaranteeDTO> guaranteeDTOList = ccfReportDTO.getGuaranteeDTOList();
			if (guaranteeDTOList != null && guaranteeDTOList.size() != 0) {
				// One row per guarantee entry. The contract, guaranteed and balance amounts may
				// each be written as NULL.
				String sSql = "insert into CCF_PBC_GUARANTEE(SEQ_NO,ORGAN_NAME,CONTRACT_MONEY,BEGIN_DATE,END_DATE,Guanantee_Money,Guarantee_Balance,Class5_State_cd,Billing_Date,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				GuaranteeDTO guaranteeDTO = null;
				for (int i = 0; i < guaranteeDTOList.size(); i++) {
					guaranteeDTO = guaranteeDTOList.get(i);
					pst.setInt(1, guaranteeDTO.getSeqNo());
					pst.setString(2, guaranteeDTO.getOrganname());
					pst = this.setDouble(pst, 3, guaranteeDTO.getContractMoney());
					pst.setString(4, guaranteeDTO.getBeginDate());
					pst.setString(5, guaranteeDTO.getEndDate());
					pst = this.setDouble(pst, 6, guaranteeDTO.getGuananteeMoney());
					pst = this.setDouble(pst, 7, guaranteeDTO.getGuaranteeBalance());
					// Class5_State_cd receives the value as received, without extractCode, so any
					// text after '|' is kept here.
					pst.setString(8, guaranteeDTO.getClass5State());
					pst.setString(9, guaranteeDTO.getBillingDate());
					pst.setString(10, sREFID);
					pst.setString(11, guaranteeDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_tax_arrear(欠缴税信息)
	 */
	private void insertCCFPbcTaxArrear(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<TaxArrearDTO> taxArrearDTOList = ccfReportDTO.getTaxArrearDTOList();
			if (taxArrearDTOList != null && taxArrearDTOList.size() != 0) {
				// One row per arrears entry; only the amount may be written as NULL.
				String sSql = "insert into CCF_PBC_TAX_ARREAR(SEQ_NO,ORGAN_NAME,TAX_ARREA_AMOUNT,REVENUE_DATE,REFID,record_id) values(?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				TaxArrearDTO taxArrearDTO = null;
				for (int i = 0; i < taxArrearDTOList.size(); i++) {
					taxArrearDTO = taxArrearDTOList.get(i);
					pst.setInt(1, taxArrearDTO.getSeqNo());
					pst.setString(2, taxArrearDTO.getOrganname());
					pst = this.setDouble(pst, 3, taxArrearDTO.getTaxArreaAmount());
					pst.setString(4, taxArrearDTO.getRevenuedate());
					pst.setString(5, sREFID);
					pst.setString(6, taxArrearDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_Civil_Judgement(民事判决信息)
	 */
	private void insertCCFPbcCivilJudgement(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<CivilJudgementDTO> civilJudgementDTOList = ccfReportDTO.getCivilJudgementDTOList();
			if (civilJudgementDTOList != null && civilJudgementDTOList.size() != 0) {
				// Only CLOSED_TYPE_CD is cut to a code. Case reason, result and suit object are
				// stored as text.
				String sSql = "insert into CCF_PBC_CIVIL_JUDGEMENT(SEQ_NO,COURT,CASE_REASON,REGISTER_DATE,CLOSED_TYPE_CD,CASE_RESULT,CASE_VALIDATE_DATE,SUIT_OBJECT,SUIT_OBJECT_MONEY,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				CivilJudgementDTO civilJudgementDTO = null;
				for (int i = 0; i < civilJudgementDTOList.size(); i++) {
					civilJudgementDTO = civilJudgementDTOList.get(i);
					pst.setInt(1, civilJudgementDTO.getSeqNo());
					pst.setString(2, civilJudgementDTO.getCourt());
					pst.setString(3, civilJudgementDTO.getCaseReason());
					pst.setString(4, civilJudgementDTO.getRegisterDate());
					pst.setString(5, this.extractCode(civilJudgementDTO.getClosedType()));
					pst.setString(6, civilJudgementDTO.getCaseResult());
					pst.setString(7, civilJudgementDTO.getCaseValidatedate());
					pst.setString(8, civilJudgementDTO.getSuitObject());
					pst = this.setDouble(pst, 9, civilJudgementDTO.getSuitObjectMoney());
					pst.setString(10, sREFID);
					pst.setString(11, civilJudgementDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_force_execution(强制执行信息)
	 */
	private void insertCCFPbcForceExecution(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<ForceExecutionDTO> forceExecutionDTOList = ccfReportDTO.getForceExecutionDTOList();
			if (forceExecutionDTOList != null && forceExecutionDTOList.size() != 0) {
				String sSql = "insert into CCF_PBC_FORCE_EXECUTION(SEQ_NO,COURT,CASE_REASON,REGISTER_DATE,CLOSED_TYPE_CD,CASE_STATE,CLOSED_DATE,ENFORCE_OBJECT,ENFORCE_OBJECT_MONEY,ALREADY_ENFORCE_OBJECT,ALREADY_ENFORCE_OBJECT_MONEY,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				// The loop variable holds ForceExecutionDTO entries. The columns add case state,
				// closed date and two already-enforced fields to the civil judgement shape.
				ForceExecutionDTO civilJudgementDTO = null;
				for (int i = 0; i < forceExecutionDTOList.size(); i++) {
					civilJudgementDTO = forceExecutionDTOList.get(i);
					pst.setInt(1, civilJudgementDTO.getSeqNo());
					pst.setString(2, civilJudgementDTO.getCourt());
					pst.setString(3, civilJudgementDTO.getCaseReason());
					pst.setString(4, civilJudgementDTO.getRegisterDate());
					pst.setString(5, this.extractCode(civilJudgementDTO.getClosedType()));
					pst.setString(6, civilJudgementDTO.getCaseState());
					pst.setString(7, civilJudgementDTO.getClosedDate());
					pst.setString(8, civilJudgementDTO.getEnforceObject());
					pst = this.setDouble(pst, 9, civilJudgementDTO.getEnforceObjectMoney());
					pst.setString(10, civilJudgementDTO.getAlreadyEnforceObject());
					pst = this.setDouble(pst, 11, civilJudgementDTO.getAlreadyEnforceObjectMoney());
					pst.setString(12, sREFID);
					pst.setString(13, civilJudgementDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_admin_punishment(行政处罚信息)
	 */
	private void insertCCFPbcAdminPunishment(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<AdminPunishmentDTO> adminPunishmentDTOList = ccfReportDTO.getAdminPunishmentDTOList();
			if (adminPunishmentDTOList != null && adminPunishmentDTOList.size() != 0) {
				// No column here is cut to a code. Every text field is stored as received, and
				// only money goes through setDouble.
				String sSql = "insert into CCF_PBC_ADMIN_PUNISHMENT(SEQ_NO,ORGAN_NAME,content,money,BEGIN_DATE,END_DATE,result,REFID,record_id) values(?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				AdminPunishmentDTO adminPunishmentDTO = null;
				for (int i = 0; i < adminPunishmentDTOList.size(); i++) {
					adminPunishmentDTO = adminPunishmentDTOList.get(i);
					pst.setInt(1, adminPunishmentDTO.getSeqNo());
					pst.setString(2, adminPunishmentDTO.getOrganname());
					pst.setString(3, adminPunishmentDTO.getContent());
					pst = this.setDouble(pst, 4, adminPunishmentDTO.getMoney());
					pst.setString(5, adminPunishmentDTO.getBeginDate());
					pst.setString(6, adminPunishmentDTO.getEndDate());
					pst.setString(7, adminPunishmentDTO.getResult());
					pst.setString(8, sREFID);
					pst.setString(9, adminPunishmentDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_acc_fund(住房公积金住房补贴信息)
	 */
	private void insertCCFPbcAccFund(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			AccFundDTO accFundDTO = ccfReportDTO.getAccFundDTO();
			if (accFundDTO != null) {
				// A single row per report, written with executeUpdate instead of a batch.
				String sSql = "insert into CCF_PBC_ACC_FUND(area,REGISTER_DATE,FIRST_MONTH,TO_MONTH,STATE_CD,pay,OWN_PERCENT,COM_PERCENT,ORGAN_NAME,GET_TIME,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				pst.setString(1, accFundDTO.getArea());
				pst.setString(2, accFundDTO.getRegisterDate());
				pst.setString(3, accFundDTO.getFirstMonth());
				pst.setString(4, accFundDTO.getToMonth());
				pst.setString(5, this.extractCode(accFundDTO.getState()));
				pst = this.setDouble(pst, 6, accFundDTO.getPay());
				// The two percentages are bound as strings, so their format is whatever the report
				// provides.
				pst.setString(7, accFundDTO.getOwnPercent());
				pst.setString(8, accFundDTO.getComPercent());
				pst.setString(9, accFundDTO.getOrganname());
				pst.setString(10, accFundDTO.getGetTime());
				pst.setString(11, sREFID);
				pst.setString(12, accFundDTO.getRecordId());
				pst.executeUpdate();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_PBC_ENDOW_INS_DEPOSIT(养老保险信息)
	 */
	private void insertCCFpbcendowInsDeposit(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			EndowmentInsuranceDepositDTO endowmentInsuranceDepositDTO = ccfReportDTO.getEndowmentInsuranceDepositDTO();
			if (endowmentInsuranceDepositDTO != null) {
				// Single row. MONTH_DURATION is an int, the two money columns may be NULL, and
				// state and pause reason keep only their codes.
				String sSql = "insert into CCF_PBC_ENDOW_INS_DEPOSIT(area,REGISTER_DATE,MONTH_DURATION,WORK_DATE,STATE_CD,OWN_BASIC_MONEY,MONEY,ORGAN_NAME,PAUSE_REASON_CD,GET_TIME,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				pst.setString(1, endowmentInsuranceDepositDTO.getArea());
				pst.setString(2, endowmentInsuranceDepositDTO.getRegisterDate());
				pst.setInt(3, endowmentInsuranceDepositDTO.getMonthDuration());
				pst.setString(4, endowmentInsuranceDepositDTO.getWorkDate());
				pst.setString(5, this.extractCode(endowmentInsuranceDepositDTO.getState()));
				pst = this.setDouble(pst, 6, endowmentInsuranceDepositDTO.getOwnBasicMoney());
				pst = this.setDouble(pst, 7, endowmentInsuranceDepositDTO.getMoney());
				pst.setString(8, endowmentInsuranceDepositDTO.getOrganname());
				pst.setString(9, this.extractCode(endowmentInsuranceDepositDTO.getPauseReason()));
				pst.setString(10, endowmentInsuranceDepositDTO.getGetTime());
				pst.setString(11, sREFID);
				pst.setString(12, endowmentInsuranceDepositDTO.getRecordId());
				pst.executeUpdate();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_PBC_ENDOW_INS_DELIVER(养老金政策兑现信息)
	 */
	private void insertCCFPbcEndowmentInsuranceDeliver(
			ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<EndowmentInsuranceDeliverDTO> endowmentInsuranceDeliverDTOList = ccfReportDTO.getEndowmentInsuranceDeliverDTOList();
			if (endowmentInsuranceDeliverDTOList != null && endowmentInsuranceDeliverDTOList.size() != 0) {
				// The sequence column in this table is named seqNo, not SEQ_NO as in the other
				// list tables.
				String sSql = "insert into CCF_PBC_ENDOW_INS_DELIVER(seqNo,area,RETIRE_TYPE_CD,RETIRED_DATE,WORK_DATE,money,PAUSE_REASON_CD,ORGAN_NAME,GET_TIME,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				EndowmentInsuranceDeliverDTO endowmentInsuranceDeliverDTO = null;
				for (int i = 0; i < endowmentInsuranceDeliverDTOList.size(); i++) {
					endowmentInsuranceDeliverDTO = endowmentInsuranceDeliverDTOList.get(i);
					pst.setInt(1, endowmentInsuranceDeliverDTO.getSeqNo());
					pst.setString(2, endowmentInsuranceDeliverDTO.getArea());
					// Retire type and pause reason are cut to codes, and money may be written as
					// NULL.
					pst.setString(3, this.extractCode(endowmentInsuranceDeliverDTO.getRetireType()));
					pst.setString(4, endowmentInsuranceDeliverDTO.getRetiredDate());
					pst.setString(5, endowmentInsuranceDeliverDTO.getWorkDate());
					pst = this.setDouble(pst, 6, endowmentInsuranceDeliverDTO.getMoney());
					pst.setString(7, this.extractCode(endowmentInsuranceDeliverDTO.getPauseReason()));
					pst.setString(8, endowmentInsuranceDeliverDTO.getOrganname());
					pst.setString(9, endowmentInsuranceDeliverDTO.getGetTime());
					pst.setString(10, sREFID);
					pst.setString(11, endowmentInsuranceDeliverDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_salvation(低保及优抚信息)
	 */
	private void insertCCFPbcSalvation(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<SalvationDTO> salvationDTOList = ccfReportDTO.getSalvationDTOList();
			if (salvationDTOList != null && salvationDTOList.size() != 0) {
				// Personnel type is the only coded column, and money may be written as NULL.
				String sSql = "insert into CCF_PBC_SALVATION(SEQ_NO,PERSONNEL_TYPE_CD,area,ORGAN_NAME,money,REGISTER_DATE,PASS_DATE,GET_TIME,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				SalvationDTO salvationDTO = null;
				for (int i = 0; i < salvationDTOList.size(); i++) {
					salvationDTO = salvationDTOList.get(i);
					pst.setInt(1, salvationDTO.getSeqNo());
					pst.setString(2, this.extractCode(salvationDTO.getPersonnelType()));
					pst.setString(3, salvationDTO.getArea());
					pst.setString(4, salvationDTO.getOrganname());
					pst = this.setDouble(pst, 5, salvationDTO.getMoney());
					pst.setString(6, salvationDTO.getRegisterDate());
					pst.setString(7, salvationDTO.getPassDate());
					pst.setString(8, salvationDTO.getGetTime());
					pst.setString(9, sREFID);
					pst.setString(10, salvationDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_competence(执（从）业资格信息)
	 */
	private void insertCCFPbcCompetence(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<CompetenceDTO> competenceDTOList = ccfReportDTO.getCompetenceDTOList();
			if (competenceDTOList != null && competenceDTOList.size() != 0) {
				// Grade is cut to its code. The three dates and the organization name are stored
				// as received.
				String sSql = "insert into CCF_PBC_COMPETENCE(SEQ_NO,COMPETENCY_NAME,GRADE_CD,AWARD_DATE,END_DATE,REVOKE_DATE,ORGAN_NAME,area,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				CompetenceDTO competenceDTO = null;
				for (int i = 0; i < competenceDTOList.size(); i++) {
					competenceDTO = competenceDTOList.get(i);
					pst.setInt(1, competenceDTO.getSeqNo());
					pst.setString(2, competenceDTO.getCompetencyName());
					pst.setString(3, this.extractCode(competenceDTO.getGrade()));
					pst.setString(4, competenceDTO.getAwardDate());
					pst.setString(5, competenceDTO.getEndDate());
					pst.setString(6, competenceDTO.getRevokeDate());
					pst.setString(7, competenceDTO.getOrganname());
					pst.setString(8, competenceDTO.getArea());
					pst.setString(9, sREFID);
					pst.setString(10, competenceDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_PBC_ADMINAWARD(表彰奖励信息)
	 */
	private void insertCCFPbcAdminAward(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<AdminAwardDTO> adminAwardDTOList = ccfReportDTO.getAdminAwardDTOList();
			if (adminAwardDTOList != null && adminAwardDTOList.size() != 0) {
				// No amount or coded column here; everything except SEQ_NO is bound as a string.
				String sSql = "insert into CCF_PBC_ADMINAWARD(SEQ_NO,ORGAN_NAME,content,BEGIN_DATE,END_DATE,REFID,record_id) values(?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				AdminAwardDTO adminAwardDTO = null;
				for (int i = 0; i < adminAwardDTOList.size(); i++) {
					adminAwardDTO = adminAwardDTOList.get(i);
					pst.setInt(1, adminAwardDTO.getSeqNo());
					pst.setString(2, adminAwardDTO.getOrganname());
					pst.setString(3, adminAwardDTO.getContent());
					pst.setString(4, adminAwardDTO.getBeginDate());
					pst.setString(5, adminAwardDTO.getEndDate());
					pst.setString(6, sREFID);
					pst.setString(7, adminAwardDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_vehicle(车辆信息)
	 */
	private void insertCCFPbcVehicle(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<VehicleDTO> vehicleDTOList = ccfReportDTO.getVehicleDTOList();
			if (vehicleDTOList != null && vehicleDTOList.size() != 0) {
				// Four coded columns (car type, use character, state, pledge flag) keep only the
				// part before '|'. Engine and license codes are stored unchanged.
				String sSql = "insert into CCF_PBC_VEHICLE(SEQ_NO,engineCode,licenseCode,brand,CAR_TYPE_CD,USE_CHARACTER_20,STATE_CD,PLEDGE_FLAG_CD,GET_TIME,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				VehicleDTO vehicleDTO = null;
				for (int i = 0; i < vehicleDTOList.size(); i++) {
					vehicleDTO = vehicleDTOList.get(i);
					pst.setInt(1, vehicleDTO.getSeqNo());
					pst.setString(2, vehicleDTO.getEngineCode());
					pst.setString(3, vehicleDTO.getLicenseCode());
					pst.setString(4, vehicleDTO.getBrand());
					pst.setString(5, this.extractCode(vehicleDTO.getCarType()));
					pst.setString(6, this.extractCode(vehicleDTO.getUseCharacter()));
					pst.setString(7, this.extractCode(vehicleDTO.getState()));
					pst.setString(8, this.extractCode(vehicleDTO.getPledgeFlag()));
					pst.setString(9, vehicleDTO.getGetTime());
					pst.setString(10, sREFID);
					pst.setString(11, vehicleDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_PBC_TEL_PAYMENT(电信缴费信息)
	 */
	private void insertCCFPbcTelPayment(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<TelPaymentDTO> telPaymentDTOList = ccfReportDTO .getTelPaymentDTOList();
			if (telPaymentDTOList != null && telPaymentDTOList.size() != 0) {
				// type is stored as received, while state and status24 are cut to codes.
				// ARREAR_MONTHS is bound as a string, and ARREAR_MONEY may be NULL.
				String sSql = "insert into CCF_PBC_TEL_PAYMENT(SEQ_NO,ORGAN_NAME,type,REGISTER_DATE,STATE_CD,ARREAR_MONEY,ARREAR_MONTHS,status24,GET_TIME,REFID,record_id) values(?,?,?,?,?,?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				TelPaymentDTO telPaymentDTO = null;
				for (int i = 0; i < telPaymentDTOList.size(); i++) {
					telPaymentDTO = telPaymentDTOList.get(i);
					pst.setInt(1, telPaymentDTO.getSeqNo());
					pst.setString(2, telPaymentDTO.getOrganname());
					pst.setString(3, telPaymentDTO.getType());
					pst.setString(4, telPaymentDTO.getRegisterDate());
					pst.setString(5, this.extractCode(telPaymentDTO.getState()));
					pst = this.setDouble(pst, 6, telPaymentDTO.getArrearMoney());
					pst.setString(7, telPaymentDTO.getArrearMonths());
					pst.setString(8, this.extractCode(telPaymentDTO.getStatus24()));
					pst.setString(9, telPaymentDTO.getGetTime());
					pst.setString(10, sREFID);
					pst.setString(11, telPaymentDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_pbc_Announce(单笔公共信息)
	 */
	private void insertCCFPbcAnnounce(CreditDetailDTO creditDetailDTO)
			throws Exception {

		PreparedStatement ps = null;
		try {
			List<AnnounceInfoDTO> announceInfoDTOList = creditDetailDTO
					.getAnnounceInfoDTOList();

			if (announceInfoDTOList != null
					&& announceInfoDTOList.size() != 0) {
				// The placeholder order follows the column list, which puts seq_no and the
				// appear-position code before ref_id.
				String sSql = "insert into ccf_pbc_Announce(record_id,seq_no,appear_Position_cd,ref_id,Content,Get_Time,REFID )values(?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				AnnounceInfoDTO announceInfoDTO = null;
				for (int i = 0; i < announceInfoDTOList.size(); i++) {
					announceInfoDTO = announceInfoDTOList.get(i);

					ps.setString(1, announceInfoDTO.getRecordId());
					ps.setInt(2, announceInfoDTO.getSeqNo());
					ps.setString(3, this.extractCode(announceInfoDTO.getAppearPositionCD()));
					ps.setString(4, announceInfoDTO.getRefid());
					ps.setString(5, announceInfoDTO.getContent());
					ps.setString(6, announceInfoDTO.getGetTime());
					ps.setString(7, sREFID);
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}

	}

	/**
	 * 插入CCF_pbc_DissentInfo(异议信息)
	 */
	private void insertCCFPbcDissentInfo(CreditDetailDTO creditDetailDTO)
			throws Exception {

		PreparedStatement ps = null;
		try {
			List<DissentInfoDTO> dissentInfoDTOList = creditDetailDTO
					.getDissentInfoDTOList();

			if (dissentInfoDTOList != null
					&& dissentInfoDTOList.size() != 0) {
				// Same columns and bindings as the announcement rows, read from the detail's
				// dissent list.
				String sSql = "insert into CCF_pbc_DissentInfo(record_id,seq_no,appear_Position_cd,ref_id,Content,Get_Time,REFID )values(?,?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				DissentInfoDTO dissentInfoDTO = null;
				for (int i = 0; i < dissentInfoDTOList.size(); i++) {
					dissentInfoDTO = dissentInfoDTOList.get(i);

					ps.setString(1, dissentInfoDTO.getRecordId());
					ps.setInt(2, dissentInfoDTO.getSeqNo());
					ps.setString(3, this.extractCode(dissentInfoDTO.getAppearPositionCD()));
					ps.setString(4, dissentInfoDTO.getRefid());
					ps.setString(5, dissentInfoDTO.getContent());
					ps.setString(6, dissentInfoDTO.getGetTime());
					ps.setString(7, sREFID);
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}

	}

	/**
	 * 插入CCF_PBC_QUERY_RECORD_SUM(征信报告查询交易记录超过二次以上的汇总信息)
	 */
	private void insertCCFpbcqueryrecordsum(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<SumDetailByQueryReasonDTO> sumDetailByQueryReasonDTOList = ccfReportDTO.getSumDetailByQueryReasonDTOList();
			if (sumDetailByQueryReasonDTOList != null && sumDetailByQueryReasonDTOList.size() != 0) {
				// Both the summary code and the query reason are cut to codes, and QUERY_SUM takes
				// the count as an int.
				String sSql = "insert into CCF_PBC_QUERY_RECORD_SUM(SEQ_NO,SUM_DETAIL_BY_QUERY_REASON_CD,QUERY_REASON_CD,QUERY_SUM,REFID,record_id) values(?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				SumDetailByQueryReasonDTO sumDetailByQueryReasonDTO = null;
				for (int i = 0; i < sumDetailByQueryReasonDTOList.size(); i++) {
					sumDetailByQueryReasonDTO = sumDetailByQueryReasonDTOList.get(i);
					pst.setInt(1, sumDetailByQueryReasonDTO.getSeqNo());
					pst.setString(2, this.extractCode(sumDetailByQueryReasonDTO.getSumDetailByQueryReasonCD()));
					pst.setString(3, this.extractCode(sumDetailByQueryReasonDTO.getQueryReason()));
					pst.setInt(4, sumDetailByQueryReasonDTO.getSum());
					pst.setString(5, sREFID);
					pst.setString(6, sumDetailByQueryReasonDTO.getRecordId());
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入CCF_QUERYRECORD(征信报告查询记录表)
	 */
	private void insertCCFPbcRecordDetail(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement pst = null;
		try {
			List<RecordDetailDTO> recordDetailDTOList = ccfReportDTO.getRecordDetailDTOList();
			if (recordDetailDTOList != null && recordDetailDTOList.size() != 0) {
				// Each query record becomes one row. SNUMBER receives the entry's sequence number
				// and QUERYPERSON the querier.
				String sSql = "insert into CCF_QUERYRECORD(SNUMBER,queryDate,QUERYPERSON,queryReason,REFID,REPORTNO) values(?,?,?,?,?,?)";
				pst = Sqlca.getConnection().prepareStatement(sSql);
				RecordDetailDTO recordDetailDTO = null;
				for (int i = 0; i < recordDetailDTOList.size(); i++) {
					recordDetailDTO = recordDetailDTOList.get(i);
					pst.setInt(1, recordDetailDTO.getSeqNo());
					pst.setString(2, recordDetailDTO.getQueryDate());
					pst.setString(3, recordDetailDTO.getQuerier());
					String queryReason = recordDetailDTO.getQueryReason();
					if(queryReason==null)
					{
						pst.setString(4,"");
					}
					else
					{
						// The query reason follows the same rule as QUERYCAUSE. "01|abc" becomes
						// "abc", a value without '|' is stored whole, and null becomes an empty
						// string.
						pst.setString(4, queryReason.substring(queryReason
								.indexOf("|") + 1));
					}
					pst.setString(5, sREFID);
					// REPORTNO depends on insertCCFProReport having run earlier with a report
					// header.
					pst.setString(6, sReportNo);
					pst.addBatch();
				}
				pst.executeBatch();
				pst.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 插入ccf_pbc_Credit_Detail(征信明细)
	 */
	private void insertCCFPbcCreditDetail(ProfessionalPBCReportDTO ccfReportDTO) {
		PreparedStatement ps = null;
		try {
			List<CreditDetailDTO> creditDetailDTOList = ccfReportDTO.getCreditDetaiDTOlList();

			// A null or empty detail list writes no detail rows and no child rows of any kind.
			if (creditDetailDTOList != null && creditDetailDTOList.size() != 0) {
				String sSql = "insert into ccf_pbc_Credit_Detail(record_id,seq_no,credit_Detail_type_cd,cue,state,REFID )values(?,?,?,?,?,?)";
				ps = Sqlca.getConnection().prepareStatement(sSql);
				CreditDetailDTO creditDetailDTO = null;
				// objectType is set afresh by the if chain for each detail, so no value carries
				// over from the previous iteration.
				String objectType =null;
				for (int i = 0; i < creditDetailDTOList.size(); i++) {
					creditDetailDTO = creditDetailDTOList.get(i);
					// The type is tested on the raw content, before extractCode cuts off the part
					// after '|', so a matching digit anywhere in the value counts. "1" is tested
					// first, so a value containing both "1" and "2" becomes loanPaying. A value
					// with none of the three digits writes a null OBJECTTYPE into the 24-month
					// table.
					if(creditDetailDTO.getCreditDetailTypeCD().contains("1"))
					{
						// A type value "1|text" lands here as loanPaying. "2|text" and "23"
						// contain no "1" and fall to ccPaying.
						objectType = "loanPaying";
					}
					else if(creditDetailDTO.getCreditDetailTypeCD().contains("2")||creditDetailDTO.getCreditDetailTypeCD().contains("3"))
					{
						objectType = "ccPaying";
					}
					else{
						objectType = null;
					}
					ps.setString(1, creditDetailDTO.getRecordId());
					ps.setInt(2, creditDetailDTO.getSeqNo());
					// The type is cut to its code only here, after the contains checks above have
					// read the full value.
					ps.setString(3, this.extractCode(creditDetailDTO.getCreditDetailTypeCD()));
					ps.setString(4, creditDetailDTO.getCue());
					ps.setString(5, creditDetailDTO.getState());
					ps.setString(6, sREFID);
					ps.addBatch();
					// Child tables are written at once for each credit detail, while the detail
					// rows wait in the batch until the loop ends. An exception raised in this
					// loop, for example from a null credit detail type at the contains check,
					// skips executeBatch. The child rows already inserted then stay without their
					// ccf_pbc_Credit_Detail rows. The child methods declare throws Exception but
					// catch everything themselves, so a failure inside one of them does not stop
					// the loop.
					insertCCFPbcBankContractInfo(creditDetailDTO);
					insertCCFPbcBankCurrAccountInfo(creditDetailDTO);
					insertCCFPbcBankCurrOverdue(creditDetailDTO);
					insertCCFPbcBankAwardCreditInfo(creditDetailDTO);
					// Repayment rows have their own table. Each child call reads its own part of
					// the detail, so any one of them may write a row while the others write none.
					insertCCFPbcBankRepayInfo(creditDetailDTO);
					insertCCFPayIngStateOfLateSt24Mon(creditDetailDTO,objectType);
					insertCCFPbcBankOverdueRecord(creditDetailDTO);
					insertCCFEspecialBusinessInfo(creditDetailDTO);
					insertCCFPbcBankIlluminate(creditDetailDTO);
					insertCCFPbcAnnounce(creditDetailDTO);
					insertCCFPbcDissentInfo(creditDetailDTO);
				}
				// The detail rows are written only here, after all their child rows.
				ps.executeBatch();
				ps.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置PreparedStatement的double参数，如果为null，需调用setString()
	 * 
	 * @param pst
	 * @param index
	 * @param dVal
	 * @return
	 * @throws SQLException
	 */
	private PreparedStatement setDouble(PreparedStatement pst, int index,
			Double dVal) throws SQLException {
		// A null amount is bound through setString(index, null), which sends SQL NULL; setDouble
		// takes a primitive and cannot carry null. The same statement is returned, so callers can
		// reassign it in line with the other setters.
		if (dVal == null)
			pst.setString(index, null);
		else
			pst.setDouble(index, dVal.doubleValue());
		return pst;
	}

	/**
	 * 根据xml内容取code，即'|'之前的部分；无'|'时返回原内容
	 * 
	 * @param content
	 * @return
	 */
	private String extractCode(String content) {
		// This is the opposite cut to the query reason handling: "01|abc" gives "01". A null
		// content gives "", never null.
		if (content == null)
			return "";
		// Only the first '|' counts. "A|B|C" gives "A", and "|x" gives an empty string because the
		// cut falls at index 0.
		int index = content.indexOf("|");
		if (index < 0) {
			return content;
		}
		return content.substring(0, index);
	}
}
