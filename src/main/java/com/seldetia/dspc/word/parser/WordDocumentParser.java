/*
 * Turns a Word credit report into a ReportWord using the doc and docx parsers, then writes its
 * sections into a family of report tables through one caller-supplied Transaction.
 * insertInvestigationDB and insertInvestigationDBSMS refuse a report number already present in
 * REPORTBASEINFO. They then call the section writers in a fixed sequence, commit at the end and
 * roll back on any failure; the SMS variant also notifies the customer manager and fails when no
 * phone number is found. Each insert keys its rows by the report's serial number, and nested loan
 * and card detail rows reuse the serial number generated for their parent account. Numeric text
 * from the report is normalised before binding: null or "--" (and in many writers also a blank
 * value) becomes "0", and commas are stripped before parsing. The instance's upload serial number
 * must be set before an insert run, because updateUploadInfo uses it to find the upload row;
 * sendMail separately zips the source file and mails it.
 */
package com.seldetia.dspc.word.parser;

import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.MailWillSender;
import com.velvora.app.massige.SenderMasage;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.dspc.word.parser.entity.CheckDetail;
import com.seldetia.dspc.word.parser.entity.CheckedRecord;
import com.seldetia.dspc.word.parser.entity.ConnubialInfo;
import com.seldetia.dspc.word.parser.entity.CreditCard;
import com.seldetia.dspc.word.parser.entity.CreditCardGuaranteeInfo;
import com.seldetia.dspc.word.parser.entity.CreditInfo;
import com.seldetia.dspc.word.parser.entity.GuaranteeCollection;
import com.seldetia.dspc.word.parser.entity.HouseFundPayedRecord;
import com.seldetia.dspc.word.parser.entity.LivedInfo;
import com.seldetia.dspc.word.parser.entity.Loan;
import com.seldetia.dspc.word.parser.entity.LoanGuaranteeInfo;
import com.seldetia.dspc.word.parser.entity.NoDestroyedCrtCardCollection;
import com.seldetia.dspc.word.parser.entity.NoDestroyedQuasiCrtCardCollection;
import com.seldetia.dspc.word.parser.entity.NoPayedInfoCollection;
import com.seldetia.dspc.word.parser.entity.OverDueInfoCollection;
import com.seldetia.dspc.word.parser.entity.OverdraftRecord;
import com.seldetia.dspc.word.parser.entity.OverdraftRecordSummary;
import com.seldetia.dspc.word.parser.entity.OverdueRecord;
import com.seldetia.dspc.word.parser.entity.OverdueRecordSummary;
import com.seldetia.dspc.word.parser.entity.Profile;
import com.seldetia.dspc.word.parser.entity.QuasiCreditCard;
import com.seldetia.dspc.word.parser.entity.ReportWord;
import com.seldetia.dspc.word.parser.entity.SocialSecurity;
import com.seldetia.dspc.word.parser.entity.SpecialBusiness;
import com.seldetia.dspc.word.parser.entity.WorkExperiences;

import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>类描述:信用报告解析入库工具类</p>
 */
public class WordDocumentParser {
	/**
	 * Parser singletons shared by every call to the static parse. parse treats a null result from
	 * one of them as "not this format" and moves on to the other, while an exception thrown by
	 * either one propagates straight to the caller.
	 */
	private static final DocxParser docxParser = DocxParser.getInstance();
	private static final DocParser docParser = DocParser.getInstance();
	/**
	 * Both extensions are compared case-insensitively against the text after the file name's last
	 * dot.
	 */
	private static final String DOC_POSTFIX = "doc";
	private static final String DOCX_POSTFIX = "docx";
	
	/**
	 * Serial number of the CREDIT_UPLOAD_INFO row this instance updates. Only updateUploadInfo
	 * reads it, so a caller sets it through setUploadSserialNo before running an insert method on
	 * the same instance.
	 */
	private String UploadSserialNo = "";
	
/**
*
* <p>描述:信用报告解析工具</p>
* <p></p>
* @param filePath
*            文件路径
* @throws Exception
*/
	public static ReportWord parse(String filePath) throws Exception {
		ReportWord rw = null;
		File file = new File(filePath);
		// A missing file gives a null result and only a console message, never an exception, so
		// callers must check the returned value.
		if (file.exists()) {
			String fileName = file.getName();
			// The postfix is everything after the last dot, so "report.DOCX" gives "DOCX", which
			// matches the docx branch case-insensitively. For a name with no dot, lastIndexOf
			// returns -1, the substring starts at 0, the whole name becomes the postfix and the
			// method falls through to the "not a word document" branch.
			String postfix = fileName.substring(fileName.lastIndexOf(".") + 1);
			if (DOC_POSTFIX.equalsIgnoreCase(postfix)) {
				// A .doc file is tried with the doc parser first and then with the docx parser, so
				// a file whose extension does not match its real format can still be read.
				rw = docParser.parse(filePath);
				if (rw == null) {
					rw = docxParser.parse(filePath);
				}
				if (rw == null) {
					// Reached only when both parsers returned null; rw stays null and is returned
					// as such.
					System.out.println("file is not a word document!");
				}
			} else if (DOCX_POSTFIX.equalsIgnoreCase(postfix)) {
				// Mirror of the doc branch: the docx parser goes first and the doc parser is the
				// fallback.
				rw = docxParser.parse(filePath);
				if (rw == null) {
					rw = docParser.parse(filePath);
				}
				if (rw == null) {
					System.out.println("file is not a word document!");
				}
			} else {
				System.out.println("file is not a word document!");
			}
		} else {
			System.out.println("file is not a exist!");
		}
		// Null here means the file is missing, has another extension, or neither parser could read
		// it.
		return rw;
	}
	
	/**
	 *
	 * <p>描述:解析并把数据入库</p>
	 * <p></p>
	 * @param filePath 信用报告路径
	 * @param actionSerialNo 未使用
	 * @param custimer 未使用
	 * @param idCard 未使用
	 * @param tran 事务
	 * @throws Exception
	 */
	public ReportWord insertInvestigationDB(String filePath, String actionSerialNo,String custimer,String idCard,Transaction tran) throws Exception {
		// The fresh ReportWord is replaced at once by parse's result. rw is therefore null
		// whenever parsing failed, and the method then returns null without writing a row or
		// committing.
		ReportWord rw = new ReportWord();
		rw = parse(filePath);

		try {
			if (rw != null) {
				/** 重复判断 **/
				if(selectReportbaseinfo(tran, rw.getSerialNo())){
					throw new Exception("征信报告已经存在，不允许重复上传。");
				}
				// The base row goes first, then each section writer in turn. All of them use the
				// same transaction connection and all take rw.getSerialNo() as the report number,
				// which ties every row of this upload together.
				insertReportbaseinfo(rw, tran, filePath);
				insertIcraccfund(rw, tran);
				insertIcrcreditcue(rw, tran);
				insertIcrrecorddetailCrrec(rw, tran);
				insertIcrendowmentinsurancedeposit(rw, tran);
				insertIcrresidence(rw, tran);
				insertIcrunpaidloan(rw, tran);
				insertIcrundestorystandardloancard(rw, tran);
				insertIcrundestoryloancard(rw, tran);
				insertIcrrecordsummary(rw, tran);
				// insertIcrloaninfo generates each loan's serial number and, in the same call,
				// writes the special-trade and five-year overdue rows that reference it.
				insertIcrloaninfo(rw, tran);
				insertIcrloancardinfo(rw, tran);
				insertIcroverduesummary(rw, tran);
				insertWorkExperiences(rw, tran);
				insertIcridentity(rw, tran);
				insertIcrspouse(rw, tran);
				insertIcrguaranteesummary(rw, tran);
				// updateUploadInfo runs in the middle of the sequence and relies on
				// setUploadSserialNo having been called on this instance. If no upload row
				// matches, executeUpdate changes nothing and raises no error, so the run still
				// commits.
				updateUploadInfo(rw, tran);
				insertLoanGuaranteeInfo(rw, tran);
				insertCreditCardGuaranteeInfo(rw, tran);
	
				// This method owns the commit: the caller's transaction is committed here when
				// every writer succeeded, and rolled back in the catch when any one of them fails.
				tran.conn.commit();
			}
		} catch (Exception e) {
			// Any failure, including the duplicate check, rolls back all rows written so far. The
			// original exception is printed and then rethrown as a plain Exception that carries
			// only its message, so the caller does not receive the cause's type or stack trace.
			if(tran!=null){
				tran.conn.rollback();
			}
			e.printStackTrace();
			System.out.println("解析征信报告出错:" + filePath);
			throw new Exception(e.getMessage());
		}
		return rw;
	}
	
	
	/**
	 * Runs the same parse-and-store sequence as insertInvestigationDB with one extra step before
	 * the commit: an SMS to the customer manager. A missing manager phone number becomes an
	 * exception, so the whole report is rolled back instead of being stored without a notice.
	 */
	public ReportWord insertInvestigationDBSMS(String filePath, String actionSerialNo,String custimer,String idCard,Transaction tran) throws Exception {
		ReportWord rw = new ReportWord();
		rw = parse(filePath);
		
		
		try {
			if (rw != null) {
				/** 重复判断 **/
				if(selectReportbaseinfo(tran, rw.getSerialNo())){
					throw new Exception("征信报告已经存在，不允许重复上传。");
				}
				insertReportbaseinfo(rw, tran, filePath);
				insertIcraccfund(rw, tran);
				insertIcrcreditcue(rw, tran);
				insertIcrrecorddetailCrrec(rw, tran);
				insertIcrendowmentinsurancedeposit(rw, tran);
				insertIcrresidence(rw, tran);
				insertIcrunpaidloan(rw, tran);
				insertIcrundestorystandardloancard(rw, tran);
				insertIcrundestoryloancard(rw, tran);
				insertIcrrecordsummary(rw, tran);
				insertIcrloaninfo(rw, tran);
				insertIcrloancardinfo(rw, tran);
				insertIcroverduesummary(rw, tran);
				insertWorkExperiences(rw, tran);
				insertIcridentity(rw, tran);
				insertIcrspouse(rw, tran);
				insertIcrguaranteesummary(rw, tran);
				updateUploadInfo(rw, tran);
				insertLoanGuaranteeInfo(rw, tran);
				insertCreditCardGuaranteeInfo(rw, tran);
				
				// The SMS step runs inside the same try block, so an exception from sendMessage
				// also rolls back the report rows. The commit follows only after a successful
				// send.
				boolean flag=sendMessage(rw, tran);
				if(!flag){
					throw new Exception("客户经理号码为空,信息发送失败");
				}
				
				tran.conn.commit();
			}
		} catch (Exception e) {
			if(tran!=null){
				tran.conn.rollback();
			}
			e.printStackTrace();
			System.out.println("解析征信报告出错:" + filePath);
			throw new Exception(e.getMessage());
		}
		return rw;
	}
	
	
	/**
	 * Mails the zipped report file to the customer manager, with the operating user's address as a
	 * carbon copy. Both addresses are found through Aheadwill_Info rows with queryFlag '01' that
	 * match the report's ID number and customer name. Lookups that find nothing leave the name and
	 * addresses at their initial values, and the send result is only printed, so a failed send
	 * does not raise from here.
	 */
	public void sendMail(ReportWord rw,String localfilePath,Transaction tran) throws Exception{
		//调取发送征信邮箱功能
		
		String CustomerManagerName="";//客户经理
		String CustomerMail="";//客户经理邮箱
		String OperateUserMail="";//业务员邮箱
		
		// The manager is found in one query: the operateuserid of the matching Aheadwill_Info rows
		// selects SALE_MANAGER rows by serialNo. Only the first row returned is read.
		String sql =
			" select salerName,companyemil from SALE_MANAGER where serialNo in ("+//客户经理
			"select operateuserid from Aheadwill_Info where queryFlag='01' and certID=? and customerName = ?)";
		PreparedStatement pstmt = tran.conn.prepareStatement(sql);
		pstmt.setString(1, rw.getIDNum());
		pstmt.setString(2, rw.getWhoWasChecked());
		ResultSet rs2 = pstmt.executeQuery();
		if (rs2.next()){
			CustomerManagerName=DataConvert.toString(rs2.getString("salerName"));
			CustomerMail=DataConvert.toString(rs2.getString("companyemil"));
			
		} 
//		获取邮箱地址，暂时做成上传业务员地址
		rs2.close();
		pstmt.close();
		// The copy address comes from the User_Info row with status '1' for the Aheadwill_Info
		// inputuserid. Because the subquery is compared with "=", more than one matching
		// Aheadwill_Info row makes the database raise an error instead of picking one row.
		sql =" select email from User_Info where status='1' and UserID =(select inputuserid from Aheadwill_Info where queryFlag='01' and certID=? and customerName = ?)";
		
		pstmt = tran.conn.prepareStatement(sql);
		pstmt.setString(1, rw.getIDNum());
		pstmt.setString(2, rw.getWhoWasChecked());
		rs2 = pstmt.executeQuery();
		if (rs2.next()){
			OperateUserMail=DataConvert.toString(rs2.getString("email"));
		} 
		rs2.close();
		pstmt.close();
		
		// Fixed directory for the zip archive; CredteZip writes the archive there and returns its
		// full path.
		String sTempPath = "/wls/filesave/tempfile";
		//路径 名称
	    String FilePathName = localfilePath; //征信报告
	    // The zip name joins the customer's name, StringFunction.getNow() with its slashes removed
	    // so it cannot add path segments, and the current milliseconds, which keeps names from
	    // separate calls apart.
	    String tmpFilename="客户"+rw.getWhoWasChecked()+"的信用报告"+StringFunction.getNow().replaceAll("/", "")+String.valueOf(System.currentTimeMillis());
		// CredteZip returns an empty string when zipping fails; the mail is then not sent.
		String sFileName = CredteZip(FilePathName, sTempPath, tmpFilename);
		System.out.println("-----sFileName==--------"+sFileName);
		if ("".equals(sFileName)) {
			throw new Exception("信用报告文件打包失败：" + FilePathName);
		}
		// Mail body naming the customer; it goes into the map under the key "Description".
		StringBuffer Description = new StringBuffer().append("客户"+rw.getWhoWasChecked()+"的信用报告，请查收核对！");
		
		//客户身份证号码
		String sIDNumber=rw.getIDNum();
		//客户名称
		String sCustomerName=rw.getWhoWasChecked();
		// The subject carries the customer name, the ID number in brackets and the manager name.
		// When no manager row was found, the name part after the "-客户经理" label stays at its
		// initial value.
		String Subject="客户"+sCustomerName+"("+sIDNumber+")-客户经理"+CustomerManagerName;
		// Raw HashMap whose keys are the settings handed to MailWillSender. The recipient is the
		// manager's mail address and the copy goes to the operating user's address.
		HashMap hm = new HashMap();
		hm.put("Subject",Subject);        //Mail主题  
		hm.put("Description",Description.toString());        //Mail内容      
		hm.put("ToAddress",CustomerMail);         //收件人地址    客户经理邮箱
		hm.put("FromAddress","system@mailer.example");         //发件人地址  邮件系统邮箱
		hm.put("ToCarbonCopyAddress",OperateUserMail);     //复制人地址    业务员邮箱
		// The mail password is read from the MAIL_SYSTEMPASSWORD property through EnvTools and
		// trimmed before use.
		hm.put("PassWord",EnvTools.getProperty("MAIL_SYSTEMPASSWORD").trim());             //发件邮箱的密码
		hm.put("AttachFileNames",sFileName);       //附件路径
		MailWillSender amo = new MailWillSender(hm);
		// The returned status is printed and nothing else is done with it; the method returns
		// normally whatever the sender reports.
		String sReurn = amo.mailSendWill();
		System.out.println("sReurn=="+sReurn);
		
	}
	
	/**
	 * Zips filePathname into toFilePath under ZipName and returns the archive path, or "" when
	 * FileToZip reports failure. The path is built by plain concatenation, so toFilePath "/out"
	 * and ZipName "r1" give "/out/r1.zip". No separator cleanup takes place, so toFilePath should
	 * not end with "/".
	 */
	public static String CredteZip(String filePathname,String toFilePath,String ZipName){
		String sFileName = "";
		if(FileToZip.fileToZip(filePathname, toFilePath, ZipName)) {
	        sFileName = toFilePath+"/"+ZipName+".zip";
	        System.out.println(">>>>>>>>文件打包成功<<<<<<<<"+"sFileName="+sFileName);
		}else{
			System.out.println(">>>>>>>>文件打包失败<<<<<<<<");
		}
		return sFileName;

	}
	
	
	
	/**
	 * Adds one icrguarantee row per credit-card guarantee. It shares the table with
	 * insertLoanGuaranteeInfo but leaves enddate and class5state out of the column list. A null
	 * list writes nothing, while an empty list still prepares the statement and runs an empty
	 * batch.
	 */
	public void insertCreditCardGuaranteeInfo(ReportWord rw,Transaction tran)
	throws Exception {
		String sql = "";
		
		// The list comes straight from the parsed report; its order becomes the order of the
		// batch.
		List<CreditCardGuaranteeInfo> list = rw
		.getCreditCardGuaranteeInfos();
		if (list != null) {
			sql = "insert into icrguarantee "
				+ " (reportno, serialno, organname, contractmoney, begindate,  guananteemoney, "
				+ " guaranteebalance, billingdate) "
				+ " values  (?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = tran.conn
			.prepareStatement(sql);
			
			CreditCardGuaranteeInfo lgi;
			for (int i = 0; i < list.size(); i++) {
				lgi = list.get(i);
				pstmt.setString(1, rw.getSerialNo()); // reportno
				// Each row takes its own serialno from DBFunction.getSerialNo, called once per
				// guarantee with the same transaction.
				pstmt.setString(2, DBFunction.getSerialNo(
						"ICRGUARANTEE", "SERIALNO", tran)); // serialno
				pstmt.setString(3, lgi.getOrganization()); // organname
				// A null or "--" amount is written back into the entity as "0" before parsing, so
				// the ReportWord returned to the caller carries the defaults too. A blank string
				// is not caught here, and new Double would then throw NumberFormatException.
				if(lgi.getAmount()==null||lgi.getAmount().equals("--")){
					lgi.setAmount("0");
				}
				// Commas are thousands separators and must go before parsing: "12,000.00" becomes
				// "12000.00" and binds as 12000.0.
				pstmt.setDouble(4, new Double(lgi.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // contractmoney
				// Date text is bound as parsed from the report, without the DateTools conversion
				// that other tables apply.
				pstmt.setString(5, lgi.getGotAt()); // begindate
				if(lgi.getGuaranteeAmount()==null||lgi.getGuaranteeAmount().equals("--")){
					lgi.setGuaranteeAmount("0");
				}
				pstmt.setDouble(6, new Double(lgi.getGuaranteeAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // guananteemoney
				if(lgi.getUsed()==null||lgi.getUsed().equals("--")){
					lgi.setUsed("0");
				}
				pstmt.setDouble(7, new Double(lgi.getUsed().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // guaranteebalance
				pstmt.setString(8, lgi.getPayAt()); // billingdate
				pstmt.addBatch();
			}
			// The whole batch goes out in one executeBatch after the loop; a conversion failure
			// inside the loop throws before any row of this table reaches the database.
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}
	
	
	
	/**
	*
	* <p>描述:插入担保金额信息表</p>
	* <p></p>
	* @param rw
	* @param tran
	* @throws Exception
	*/
	private void insertLoanGuaranteeInfo(ReportWord rw,Transaction tran)
		throws Exception {
		// Loan guarantees carry two more columns than card guarantees: enddate from getExpireAt
		// and class5state from getCategory. The three amounts get the same null or "--" default to
		// "0" and the same comma stripping.
		String sql = "";
		
		List<LoanGuaranteeInfo> list = rw
		.getLoanGuaranteeInfos();
		if (list != null) {
			sql = "insert into icrguarantee "
				+ " (reportno, serialno, organname, contractmoney, begindate, enddate, "
				+ " guananteemoney, guaranteebalance, class5state, billingdate) "
				+ " values  (?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = tran.conn
			.prepareStatement(sql);
			
			LoanGuaranteeInfo lgi;
			for (int i = 0; i < list.size(); i++) {
				lgi = list.get(i);
				pstmt.setString(1, rw.getSerialNo()); // reportno
				// Serial numbers come from the same ICRGUARANTEE sequence as the card guarantees,
				// since both writers fill one table.
				pstmt.setString(2, DBFunction.getSerialNo(
						"ICRGUARANTEE", "SERIALNO", tran)); // serialno
				pstmt.setString(3, lgi.getOrganization()); // organname
				if(lgi.getAmount()==null||lgi.getAmount().equals("--")){
					lgi.setAmount("0");
				}
				pstmt.setDouble(4, new Double(lgi.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // contractmoney
				pstmt.setString(5, lgi.getGotAt()); // begindate
				pstmt.setString(6, lgi.getExpireAt()); // enddate
				if(lgi.getGuaranteeAmount()==null||lgi.getGuaranteeAmount().equals("--")){
					lgi.setGuaranteeAmount("0");
				}
				pstmt.setDouble(7, new Double(lgi.getGuaranteeAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // guananteemoney
				// For loan guarantees, guaranteebalance takes the balance field; the card writer
				// uses the used amount for the same column.
				if(lgi.getBalance()==null||lgi.getBalance().equals("--")){
					lgi.setBalance("0");
				}
				pstmt.setDouble(8, new Double(lgi.getBalance().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // guaranteebalance
				pstmt.setString(9, lgi.getCategory()); // class5state
				pstmt.setString(10, lgi.getPayAt()); // billingdate
				pstmt.addBatch();
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}
	
	
	/**
	 *
	 * <p>描述:判断信用报告是否存在</p>
	 * <p></p>
	 * @param tran
	 * @param reportNo
	 * @return
	 * @throws Exception
	 */
	public boolean selectReportbaseinfo(Transaction tran, String reportNo)throws Exception{
		// Duplicate check used before any insert. It returns true only when a row exists and its
		// first column reads "1", which the select list supplies, so any REPORTBASEINFO row with
		// this number counts as a duplicate.
		String sql ="select 1 from REPORTBASEINFO info where info.REPORTNO = ?";	
		PreparedStatement pstmt = tran.conn.prepareStatement(sql);
		pstmt.setString(1, reportNo);
		ResultSet rs = pstmt.executeQuery();
		// Only the first row is read. With no row, sFlag stays empty and the method returns false.
		String sFlag = rs.next() ? DataConvert.toString(rs.getString(1)) : "";
		rs.close();
		pstmt.close();
		if("1".equals(sFlag)){
			return true;
		}
		return false;
	}
	
	/**
	 *
	 * <p>描述:给客户经理发送信用报告已导入的短信</p>
	 * <p></p>
	 * @param rw
	 * @param tran
	 * @return 客户经理号码为空时返回false
	 * @throws Exception
	 */
	public boolean sendMessage(ReportWord rw,Transaction tran) throws Exception{
		// Returns false without sending anything when no manager phone number is found. Otherwise
		// it builds the notice with the customer's name and ID number, passes it to SenderMasage
		// together with the shared transaction, and returns true.
		SenderMasage sm=null;
		String phoneNumber="";//客户经理电话号码
		String CustomerManagerName="";//客户经理名称
		String sMessage="";//mssage内容
		
		String IDNumber=rw.getIDNum();//客户身份证号码
		String CustomerName=rw.getWhoWasChecked();//客户名称
		

		// Same manager lookup as sendMail, reading phone instead of companyemil; only the first
		// matching row counts.
		String sql =
			" select salerName,phone from SALE_MANAGER where serialNo in ("+//客户经理
			"select operateuserid from Aheadwill_Info where queryFlag='01' and certID=? and customerName = ?)";

		PreparedStatement pstmt = tran.conn.prepareStatement(sql);
		pstmt.setString(1, IDNumber);
		pstmt.setString(2, CustomerName);
		ResultSet rs2 = pstmt.executeQuery();
		if (rs2.next()){
			phoneNumber=DataConvert.toString(rs2.getString("phone"));
			CustomerManagerName=DataConvert.toString(rs2.getString("salerName"));
		} 
		rs2.close();
		pstmt.close();
		
		 // Any result other than a non-empty phone number yields false; the caller decides whether
		 // that is an error, and insertInvestigationDBSMS turns it into one.
		 if("".equals(phoneNumber)){
        	 return false;
         }else{  
        	 sMessage="您名下的客户（"+CustomerName+"，证件号码："+IDNumber+"）已导入信用报告，请尽快登录信贷系统进行前置评分，请知悉。";
        	 
        	 sm=new SenderMasage();
        	 sm.sendMassage(phoneNumber, sMessage, CustomerManagerName, tran);	
         }
         return true;
		
	}
	
	/**
	 *
	 * <p>描述:报告基本信息表</p>
	 * <p></p>
	 * @param rw
	 * @param transaction
	 * @param filePath
	 * @throws Exception
	 */
	public void insertReportbaseinfo(ReportWord rw,Transaction transaction, String filePath)
		throws Exception {
		// Writes the single REPORTBASEINFO row whose REPORTNO the duplicate check looks for, using
		// a one-element batch rather than execute. Query time and report creation time both pass
		// through DateTools.turnICRYearAndMonthtime.
		String sql = "";
		sql = "insert into REPORTBASEINFO"
			+ "(REPORTNO, REPORTTYPE, OPERATEUSER, OPERATEORG, QUERYREASON,"
			+ "NAME,CERTTYPE,CERTNO,QUERYTIME,REPORTCREATETIME,QUERYMODE,REPORTPATH)"
			+ "values" + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement pstmt = transaction.conn
			.prepareStatement(sql);
		pstmt.setString(1, rw.getSerialNo()); // reportno
		pstmt.setString(2, rw.getType()); // report type
		pstmt.setString(3, rw.getOperator()); // operator
		pstmt.setString(4, rw.getOrganization()); // organization
		pstmt.setString(5, rw.getReason()); // reason
		pstmt.setString(6, rw.getWhoWasChecked()); // name
		pstmt.setString(7, rw.getIDType()); // ID type
		pstmt.setString(8, rw.getIDNum()); // ID number
		pstmt.setString(9, DateTools.turnICRYearAndMonthtime(rw.getAskAt())); // askat
		pstmt.setString(10, DateTools.turnICRYearAndMonthtime(rw.getCreateAt())); // report
		// created
		pstmt.setString(11, "非接口"); // 查询方式
		// The file path is stored exactly as passed in.
		pstmt.setString(12, filePath); // 征信报告存放路径
		pstmt.addBatch();
		if (pstmt != null) {
			pstmt.executeBatch();
			pstmt.close();
		}
	}

	/**
	 *
	 * <p>描述:住房公积金表</p>
	 * <p></p>
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertIcraccfund(ReportWord rw, Transaction transaction) throws Exception {
		// Writes one ICRACCFUND row per housing-fund record in the map; a null or empty map writes
		// nothing. The keys are used only to fetch values, so the rows go in the map's iteration
		// order.
		String sql = "";
		Map<String, HouseFundPayedRecord> records = rw
				.getHouseFundPayedRecord();
		PreparedStatement pstmt = null;
		if (records != null && records.size()>0) {
			sql = "insert into "
				+ "ICRACCFUND (REPORTNO,SERIALNO,AREA,REGISTERDATE,FIRSTMONTH,TOMONTH,STATE,PAY,OWNPERCENT,COMPERCENT,ORGANNAME,GETTIME) "
				+ "values" + "(?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = transaction.conn
					.prepareStatement(sql);
			Iterator<String> keys = records.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				HouseFundPayedRecord temp = records.get(key);
				pstmt.setString(1, rw.getSerialNo()); // reportno
				pstmt.setString(2, DBFunction.getSerialNo(
						"ICRACCFUND", "serialno", transaction)); // serialno
				pstmt.setString(3, temp.getAddress()); // area
				// All four dates in the row (register, first paid, last paid, update) pass through
				// turnICRYearAndMonthtime.
				pstmt.setString(4, DateTools.turnICRYearAndMonthtime(temp.getPayAt())); // registerdate
				pstmt.setString(5, DateTools.turnICRYearAndMonthtime(temp.getFirstPayedAt())); // firstmonth
				pstmt.setString(6, DateTools.turnICRYearAndMonthtime(temp.getLastPayedAt())); // tomonth
				pstmt.setString(7, temp.getStatus()); // state
				// A null or "--" amount becomes "0" on the record itself; a blank value is not
				// defaulted here and would fail in new Double.
				if(temp.getAmount()==null||temp.getAmount().equals("--")){
					temp.setAmount("0");
				}
				pstmt.setDouble(8, new Double(temp.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // pay
				// Percentages are stored as whole numbers: the text before "%" is parsed, so "12%"
				// binds as 12.0. The value must contain "%" with an integer in front of it. "12"
				// alone makes indexOf return -1 and substring throw, and "7.5%" fails
				// Integer.parseInt.
				if(temp.getPersonalPercent()!=null&&!temp.getPersonalPercent().equals("--")){
					Integer indexPoint = temp.getPersonalPercent().indexOf("%");
					pstmt.setDouble(9, Integer.parseInt(temp.getPersonalPercent()
							.substring(0, indexPoint))); // ownpercent
				}else{
					// The fallback writes "0" into the record and parses that, so the column gets
					// 0.
					temp.setPersonalPercent("0");;
					pstmt.setDouble(9, Integer.parseInt(temp.getPersonalPercent()
							)); // ownpercent
				}
				if(temp.getComponyPercent()!=null&&!temp.getComponyPercent().equals("--")){
					Integer indexPoint = temp.getComponyPercent().indexOf("%");
					pstmt.setDouble(10, Integer.parseInt(temp.getComponyPercent()
							.substring(0, indexPoint))); // compercent
				}else{
					temp.setComponyPercent("0");;
					pstmt.setDouble(10, Integer.parseInt(temp.getComponyPercent()
							)); // compercent
				}
				
				pstmt.setString(11, temp.getCompony()); // organname
				pstmt.setString(12, DateTools.turnICRYearAndMonthtime(temp.getUpdateAt())); // gettime
				pstmt.addBatch();
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}

	/**
	 *
	 * <p>描述:征信提示表</p>
	 * <p></p>
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertIcrcreditcue(ReportWord rw, Transaction transaction) throws Exception {
		// Writes one ICRCREDITCUE row from the report's CreditInfo, or nothing when the report has
		// none. Count columns are bound as doubles after the null or "--" default and comma
		// stripping. Only those two markers are defaulted, so a blank value makes new Double
		// throw.
		String sql = "";
		CreditInfo ci = rw.getCreditInfo();
		if(ci==null){//空表
			return;
			
		}
		PreparedStatement pstmt = null;
		sql = "insert into ICRCREDITCUE (REPORTNO,HOUSELOANCOUNT,OTHERLOANCOUNT,"
				+ "FIRSTLOANOPENMONTH,LOANCARDCOUNT,FIRSTLOANCARDOPENMONTH,"
				+ "STANDARDLOANCARDCOUNT,FIRSTSTANDARDLOANCARDOPENMONTH,"
				+ "ANNOUNCECOUNT,DISSENTCOUNT,HOUSELOAN2COUNT) "
				+ "values"
				+ "(?,?,?,?,?,?,?,?,?,?,?)";
		pstmt = transaction.conn.prepareStatement(sql);
		pstmt.setString(1, rw.getSerialNo()); // reportno
		// Each numeric column repeats one pattern: parse the stripped value, or store "0" back on
		// the CreditInfo and parse that, which yields 0.0.
		if(ci.getHouseLoansNum()!=null&&!ci.getHouseLoansNum().equals("--")){
			pstmt.setDouble(2, new Double(ci.getHouseLoansNum()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // houseloancount
		}else{
			ci.setHouseLoansNum("0");
			pstmt.setDouble(2, new Double(ci.getHouseLoansNum().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // houseloancount
		}
		if(ci.getFirstLoanGotAt()!=null&&!ci.getFirstLoanGotAt().equals("--")){
			pstmt.setDouble(3, new Double(ci.getFirstLoanGotAt()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // otherloancount
		}else{
			ci.setFirstLoanGotAt("0");
			pstmt.setDouble(3, new Double(ci.getFirstLoanGotAt().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // otherloancount
		}
		// Columns 4, 6 and 8 go through DateTools instead of being parsed as numbers. Column 8
		// uses turnICRtime and the other two use the year-and-month variant.
		pstmt.setString(4, DateTools.turnICRYearAndMonthtime(ci.getAccountsNum())); // firstloanopenmonth
		if(ci.getFirstCardGotAt()!=null&&!ci.getFirstCardGotAt().equals("--")){
			pstmt.setDouble(5, new Double(ci.getFirstCardGotAt()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // loancardcount
		}else{
			ci.setFirstCardGotAt("0");
			pstmt.setDouble(5, new Double(ci.getFirstCardGotAt().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // loancardcount
		}
		pstmt.setString(6, DateTools.turnICRYearAndMonthtime(ci.getQuasiCardsNum())); // firstloancardopenmonth
		if(ci.getFirstQuasiCardGotAt()!=null&&!ci.getFirstQuasiCardGotAt().equals("--")){
			pstmt.setDouble(7, new Double(ci.getFirstQuasiCardGotAt()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // standardloancardcount
		}else{
			ci.setFirstQuasiCardGotAt("0");
			pstmt.setDouble(7, new Double(ci.getFirstQuasiCardGotAt().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // standardloancardcount
		}
		pstmt.setString(8, DateTools.turnICRtime(ci.getSelfDeclaredNum())); // firststandardloancardopenmonth
		if(ci.getObjection()!=null&&!ci.getObjection().equals("--")){
			pstmt.setDouble(9, new Double(ci.getObjection()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // announcecount
		}else{
			ci.setObjection("0");
			pstmt.setDouble(9, new Double(ci.getObjection().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // announcecount
		}
		if(ci.getObjectionOne()!=null&&!ci.getObjectionOne().equals("--")){
			pstmt.setDouble(10, new Double(ci.getObjectionOne()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // dissentcount
		}else{
			ci.setObjectionOne("0");
			pstmt.setDouble(10, new Double(ci.getObjectionOne().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // dissentcount
		}
		
		// Column 11 is bound as raw text, with no default and no comma handling.
		pstmt.setString(11, ci.getOtherLoansNum()); // houseloan2count
		if (pstmt != null) {
			// A single row, so a plain execute replaces the batch pattern used elsewhere.
			pstmt.execute();
			pstmt.close();
		}
	}
	
	/**
	 *
	 * <p>描述:被查询记录明细表</p>
	 * <p></p>
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertIcrrecorddetailCrrec(ReportWord rw, Transaction transaction) throws Exception {
		// One icrrecorddetail row per query record, in list order; a null or empty list writes
		// nothing. The query date passes through turnICRYearAndMonthtime, while the querier and
		// reason are copied as text.
		String sql = "";
		List<CheckDetail> records = rw
				.getCheckDetails();
		PreparedStatement pstmt = null;
		if (records != null && records.size()>0) {
			sql = "insert into icrrecorddetail"
					+ "(reportno, serialno, querydate, querier, queryreason)"
					+ "values"
					+ " (?, ?, ?, ?, ?)";

			pstmt = transaction.conn.prepareStatement(sql);

			for (CheckDetail cd : records) {
				pstmt.setString(1, rw.getSerialNo()); // reportno
				pstmt.setString(2, DBFunction.getSerialNo(
						"icrrecorddetail", "serialno", transaction)); // serialno
				pstmt.setString(3, DateTools.turnICRYearAndMonthtime(cd.getCheckedAt())); // querydate
				pstmt.setString(4, cd.getOperator()); // querier
				pstmt.setString(5, cd.getReason()); // reason
				pstmt.addBatch();
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}
	
	/**
	 *
	 * <p>描述:社会保险表</p>
	 * <p></p>
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertIcrendowmentinsurancedeposit( ReportWord rw,
					Transaction transaction)throws Exception {
		// One row per social-security record, in list order. Months counted, personal base and
		// monthly amount are read as numbers with the usual null or "--" default to "0".
		String sql = "";
		PreparedStatement pstmt = null;
		List<SocialSecurity> ssi = rw.getSocialSecuritys();
		if (ssi != null && ssi.size()>0) {
			sql = "insert into ICRENDOWMENTINSURANCEDEPOSIT "
					+ "(REPORTNO,SERIALNO,AREA,REGISTERDATE,MONTHDURATION,WORKDATE,"
					+ "STATE,OWNBASICMONEY,MONEY,ORGANNAME,PAUSEREASON,GETTIME) "
					+ "values"
					+ "(?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = transaction.conn.prepareStatement(sql);
			for (int i = 0; i < ssi.size(); i++) {
				SocialSecurity ss = ssi.get(i);
				pstmt.setString(1, rw.getSerialNo()); // reportno
				pstmt.setString(2, DBFunction.getSerialNo(
						"ICRENDOWMENTINSURANCEDEPOSIT", "SERIALNO", transaction)); // serialno
				// Area, state, unit and pause reason are copied as text; the three dates pass
				// through turnICRYearAndMonthtime.
				pstmt.setString(3, ss.getGinsengto()); // area
				pstmt.setString(4, DateTools.turnICRYearAndMonthtime(ss.getInsuredDate())); // registerdate
				
				// Blank strings are not defaulted here, so only null and "--" reach the "0"
				// branch; anything else must parse after comma removal.
				if(ss.getCountMonth()!=null&&!ss.getCountMonth().equals("--")){
					pstmt.setDouble(5, new Double(ss.getCountMonth()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // monthduration
				}else{
					ss.setCountMonth("0");
					pstmt.setDouble(5, new Double(ss.getCountMonth().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // monthduration
				}
				pstmt.setString(6, DateTools.turnICRYearAndMonthtime(ss.getJobMonth())); // workdate
				pstmt.setString(7, ss.getStatus()); //state
				
				if(ss.getPersonageCostNumber()!=null&&!ss.getPersonageCostNumber().equals("--")){
					pstmt.setDouble(8, new Double(ss.getPersonageCostNumber()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // ownbasicmoney
				}else{
					ss.setPersonageCostNumber("0");
					pstmt.setDouble(8, new Double(ss.getPersonageCostNumber().replaceAll(",", ""))); // ownbasicmoney
				}
				
				if(ss.getMonthAmount()!=null&&!ss.getMonthAmount().equals("--")){
					pstmt.setDouble(9, new Double(ss.getMonthAmount()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // money
				}else{
					ss.setMonthAmount("0");
					pstmt.setDouble(9, new Double(ss.getMonthAmount().replaceAll(",", ""))); // money
				}
				
				pstmt.setString(10, ss.getUnit()); // organname
				pstmt.setString(11, ss.getCause()); // pausereason
				pstmt.setString(12, DateTools.turnICRYearAndMonthtime(ss.getMessageUpdateDate())); // gettime
				pstmt.addBatch();
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}
	
	/**
	 *
	 * <p>描述:居住信息表</p>
	 * <p></p>
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertIcrresidence(ReportWord rw, Transaction transaction)throws Exception {
		// Residence records belong to the Profile, so a report without one returns before any
		// statement is prepared.
		String sql = "";
		if(rw.getProfile()==null){
			return;
		}
		List<LivedInfo> lis = rw.getProfile().getLivedInfos();
		PreparedStatement pstmt = null;
		if (lis != null && lis.size()>0) {
			sql = "insert into icrresidence(reportno, serialno, address, residencetype, gettime)"
					+ "values(?,?,?,?,?)";
			pstmt = transaction.conn.prepareStatement(sql);
			// Each LivedInfo gives one icrresidence row with its own serial number and a converted
			// update date.
			for (LivedInfo li : lis) {
				pstmt.setString(1, rw.getSerialNo()); // reportno
				pstmt.setString(2, DBFunction.getSerialNo("ICRRESIDENCE", "SERIALNO",transaction)); // serialno
				pstmt.setString(3, li.getAddress()); // address
				pstmt.setString(4, li.getStatus()); // residencetype
				pstmt.setString(5, DateTools.turnICRYearAndMonthtime(li.getUpdateAt())); // gettime
				pstmt.addBatch();
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}
	
	/**
	 * Writes one icrunpaidloan summary row when the report has an unpaid-loan collection. Unlike
	 * the list writers, it defaults blank values as well as null and "--", and it stores the "0"
	 * back into the collection.
	 */
	public void insertIcrunpaidloan(ReportWord rw, Transaction transaction)throws SQLException {
		String sql = "";
		NoPayedInfoCollection npic = rw.getNoPayedInfoCollection();
		if (npic != null) {
			PreparedStatement pstmt = null;
			sql = " insert into icrunpaidloan "
					+ "(reportno, financecorpcount, financeorgcount, accountcount, creditlimit, "
					+ "balance, latest6monthusedavgamount)" + "values (?,?,?,?,?,?,?)";
			pstmt = transaction.conn.prepareStatement(sql);
			pstmt.setString(1, rw.getSerialNo()); // reportno
			if(npic.getCompanys()==null||npic.getCompanys().equals("")||npic.getCompanys().equals("--")){
				npic.setCompanys("0");
			}
			if(npic.getOrganizations()==null||npic.getOrganizations().equals("")||npic.getOrganizations().equals("--")){
				npic.setOrganizations("0");
			}
			if(npic.getNum()==null||npic.getNum().equals("")||npic.getNum().equals("--")){
				npic.setNum("0");
			}
			if(npic.getAmount()==null||npic.getAmount().equals("")||npic.getAmount().equals("--")){
				npic.setAmount("0");
			}
			if(npic.getSurplusAmount()==null||npic.getSurplusAmount().equals("")||npic.getSurplusAmount().equals("--")){
				npic.setSurplusAmount("0");
			}
			if(npic.getAvg6monthPay()==null||npic.getAvg6monthPay().equals("")||npic.getAvg6monthPay().equals("--")){
				npic.setAvg6monthPay("0");
			}
			// Counts go through BigDecimal without comma stripping, so they must be plain
			// numerals: "1,200" would throw NumberFormatException, while the amount columns below
			// accept it.
			pstmt.setBigDecimal(2, new BigDecimal(npic.getCompanys())); // financecorpcount
			pstmt.setBigDecimal(3, new BigDecimal(npic.getOrganizations())); // financeorgcount
			pstmt.setBigDecimal(4, new BigDecimal(npic.getNum())); // accountcount
			pstmt.setDouble(5, new Double(npic.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); //creditlimit
			pstmt.setDouble(6, new Double(npic.getSurplusAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // balance
			pstmt.setDouble(7, new Double(npic.getAvg6monthPay().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // latest6monthusedavgamount
			pstmt.execute();
			pstmt.close();
		}
	}

	/**
	 * <p>
	 * 描述:未结清准贷记卡
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws SQLException
	 */
	public void insertIcrundestorystandardloancard(ReportWord rw, Transaction transaction)
			throws SQLException {
		// Same shape as insertIcrunpaidloan for the quasi-credit-card summary, with maximum and
		// minimum limits per organisation added. Each field has blank, null or "--" replaced by
		// "0" before binding.
		String sql = "";
		NoDestroyedQuasiCrtCardCollection ics = rw.getNoDestroyedQuasiCrtCardCollection();
		if (ics != null) {
			sql = " insert into icrundestorystandardloancard "
					+ " (reportno, financecorpcount, financeorgcount, accountcount, creditlimit, "
					+ "maxcreditlimitperorg, mincreditlimitperorg, usedcreditlimit, latest6monthusedavgamount)"
					+ "values(?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = null;
			pstmt = transaction.conn.prepareStatement(sql);
			pstmt.setString(1, rw.getSerialNo()); // reportno
			if(ics.getCompanys()==null||ics.getCompanys().equals("")||ics.getCompanys().equals("--")){
				ics.setCompanys("0");
			}
			if(ics.getOrganizations()==null||ics.getOrganizations().equals("")||ics.getOrganizations().equals("--")){
				ics.setOrganizations("0");
			}
			if(ics.getAccounts()==null||ics.getAccounts().equals("")||ics.getAccounts().equals("--")){
				ics.setAccounts("0");
			}
			if(ics.getAmount()==null||ics.getAmount().equals("")||ics.getAmount().equals("--")){
				ics.setAmount("0");
			}
			if(ics.getMaxAmount()==null||ics.getMaxAmount().equals("")||ics.getMaxAmount().equals("--")){
				ics.setMaxAmount("0");
			}
			if(ics.getSurplusAmount()==null||ics.getSurplusAmount().equals("")||ics.getSurplusAmount().equals("--")){
				ics.setSurplusAmount("0");
			}
			if(ics.getLeastAmount()==null||ics.getLeastAmount().equals("")||ics.getLeastAmount().equals("--")){
				ics.setLeastAmount("0");
			}
			if(ics.getAvg6monthOverdraft()==null||ics.getAvg6monthOverdraft().equals("")||ics.getAvg6monthOverdraft().equals("--")){
				ics.setAvg6monthOverdraft("0");
			}
			// Counts bind as BigDecimal, while the five amount columns that follow bind as
			// comma-stripped doubles.
			pstmt.setBigDecimal(2, new BigDecimal(ics.getCompanys())); // financecorpcount
			pstmt.setBigDecimal(3, new BigDecimal(ics.getOrganizations())); // financeorgcount
			pstmt.setBigDecimal(4, new BigDecimal(ics.getAccounts())); // accountcount
			pstmt.setDouble(5, new Double(ics.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // creditlimit
			pstmt.setDouble(6, new Double(ics.getMaxAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // maxcreditlimitperorg
			pstmt.setDouble(7, new Double(ics.getLeastAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // mincreditlimitperorg
			pstmt.setDouble(8, new Double(ics.getSurplusAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // usedcreditlimit
			pstmt.setDouble(9, new Double(ics.getAvg6monthOverdraft().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // latest6monthusedavgamount
			pstmt.execute();
			pstmt.close();
		}
	}

	/**
	 * Credit-card counterpart of insertIcrundestorystandardloancard, reading
	 * rw.getDestroyedCrtCardCollection(). Counts are defaulted and bound first and amounts
	 * afterwards; each field is checked just before it is parsed.
	 */
	public void insertIcrundestoryloancard(ReportWord rw, Transaction transaction) throws SQLException {
		String sql = "";
		NoDestroyedCrtCardCollection ics = rw.getDestroyedCrtCardCollection();
		if (ics != null) {
			sql = " insert into icrundestoryloancard"
					+ "(reportno, financecorpcount, financeorgcount, accountcount, creditlimit,"
					+ "maxcreditlimitperorg, mincreditlimitperorg, usedcreditlimit, latest6monthusedavgamount)"
					+ "values(?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
			pstmt.setString(1, rw.getSerialNo()); // reportno
			// Like the amounts below, these three counts default a null, "" or "--" value to "0".
			// The counts are not comma-stripped, so they must be plain digits.
			if(ics.getCompanys()==null||ics.getCompanys().equals("")||ics.getCompanys().equals("--")){
				ics.setCompanys("0");
			}
			if(ics.getOrganizations()==null||ics.getOrganizations().equals("")||ics.getOrganizations().equals("--")){
				ics.setOrganizations("0");
			}
			if(ics.getAccounts()==null||ics.getAccounts().equals("")||ics.getAccounts().equals("--")){
				ics.setAccounts("0");
			}
			pstmt.setBigDecimal(2, new BigDecimal(ics.getCompanys())); // financecorpcount
			pstmt.setBigDecimal(3, new BigDecimal(ics.getOrganizations())); // financeorgcount
			pstmt.setBigDecimal(4, new BigDecimal(ics.getAccounts())); // accountcount
			
			if(ics.getAmount()==null||ics.getAmount().equals("")||ics.getAmount().equals("--")){
				ics.setAmount("0");
			}
			if(ics.getMaxAmount()==null||ics.getMaxAmount().equals("")||ics.getMaxAmount().equals("--")){
				ics.setMaxAmount("0");
			}
			if(ics.getLeastAmount()==null||ics.getLeastAmount().equals("")||ics.getLeastAmount().equals("--")){
				ics.setLeastAmount("0");
			}
			if(ics.getUsedAmount()==null||ics.getUsedAmount().equals("")||ics.getUsedAmount().equals("--")){
				ics.setUsedAmount("0");
			}
			if(ics.getAvg6monthPay()==null||ics.getAvg6monthPay().equals("")||ics.getAvg6monthPay().equals("--")){
				ics.setAvg6monthPay("0");
			}
			// Amounts such as "50,000" become 50000.0; the defaults above make sure none of the
			// five is null when it is parsed.
			pstmt.setDouble(5, new Double(ics.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // creditlimit
			pstmt.setDouble(6,new Double(ics.getMaxAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // maxcreditlimitperorg
			pstmt.setDouble(7,new Double(ics.getLeastAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // mincreditlimitperorg
			pstmt.setDouble(8, new Double(ics.getUsedAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // usedcreditlimit
			pstmt.setDouble(9, new Double(ics.getAvg6monthPay().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
					, ""))); // latest6monthusedavgamount
			pstmt.execute();
			pstmt.close();
		}
	}

	/**
	 * Copies the query-count summary as text with no defaults and no parsing, so whatever format
	 * the parser produced reaches the columns unchanged.
	 */
	public void insertIcrrecordsummary(ReportWord rw, Transaction transaction) throws SQLException {
		String sql = "";
		CheckedRecord cr = rw.getCheckedRecord();
		if (cr != null) {
			sql = " insert into icrrecordsummary "
					+ " (reportno, orgsum1, orgsum2, recordsum1, recordsum2, towyearrecordsum1, "
					+ "towyearrecordsum2, towyearrecordsum3, RECORDSUMSELF)"
					+ " values(?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = null;
			pstmt = transaction.conn.prepareStatement(sql);
			pstmt.setString(1, rw.getSerialNo()); // reportno
			pstmt.setString(2, cr.getLastMonthLoanCheckOrgs());// orgsum1
			pstmt.setString(3, cr.getLastMonthCardCheckOrgs()); // orgsum2
			pstmt.setString(4, cr.getLastMonthLoanCheck()); // recordsum1
			pstmt.setString(5, cr.getLastMonthCardCheck()); // recordsum2
			pstmt.setString(6, cr.getLast2YearsAfterLoaned()); // towyearrecordsum1
			pstmt.setString(7, cr.getLast2YearsQualificationCheck()); // towyearrecordsum2
			pstmt.setString(8, cr.getLast2YearsVIPNameCheck()); // towyearrecordsum3
			// RECORDSUMSELF takes the count of checks made by the person in the last month.
			pstmt.setString(9, cr.getLastMonthCheckBySelf());
			pstmt.execute();
			pstmt.close();
		}
	}

	/**
	 * <p>
	 * 描述:贷款明细信息表
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertIcrloaninfo(ReportWord rw, Transaction transaction)throws Exception {
		// Writes one icrloaninfo row per loan, together with that loan's special-trade rows and
		// five-year overdue rows. The loan's serial number is generated here and stored on the
		// Loan through setSerialNo, and both child tables use it as their account column. The
		// child inserts must therefore stay after that assignment. Child batches run inside the
		// loop, loan by loan, while the loan rows go out in the executeBatch after the loop, so
		// child rows reach the database first.
		String sql = "";
		LinkedList<Loan> loans = rw.getLoans();
		if (loans != null && loans.size() > 0) {
			sql = "insert into icrloaninfo"
					+ "(class5state, balance, remainpaymentcyc, scheduledpaymentamount, scheduledpaymentdate, "
					+ "actualpaymentamount, recentpaydate, curroverduecyc, curroverdueamount, overdue31to60amount, "
					+ "overdue61to90amount, overdue91to180amount, overdueover180amount, reportno,"
					+ "serialno, biztype, cue, financeorg, account,"
					+ "type, currency,opendate, enddate, creditlimitamount, guaranteetype, paymentrating, paymentcyc, "
					+ "state, stateenddate, stateendmonth, beginmonth, endmonth, latest24state, badbalance,loanacctstate)"
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			Iterator<Loan> iterator = loans.iterator();
			Loan loan;
			// One statement serves every loan; the child statements are prepared and closed
			// separately for each loan.
			PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
			while (iterator.hasNext()) {
				loan = iterator.next();
				pstmt.setString(1, loan.getCategory());
				// Balance, remaining periods and scheduled payment are defaulted to "0" when
				// blank, null or "--", before any of them is parsed.
				if(loan.getBalance()==null||loan.getBalance().equals("")||loan.getBalance().equals("--")){
					loan.setBalance("0");
				}
				if(loan.getSurplusPaymentNum()==null||loan.getSurplusPaymentNum().equals("")||loan.getSurplusPaymentNum().equals("--")){
					loan.setSurplusPaymentNum("0");
				}
				if(loan.getScheduledPayment()==null||loan.getScheduledPayment().equals("")||loan.getScheduledPayment().equals("--")){
					loan.setScheduledPayment("0");
				}
				pstmt.setDouble(2, new Double(loan.getBalance().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, "")));
				// Remaining periods go into BigDecimal with no comma removal, so only plain
				// numerals are accepted.
				pstmt.setBigDecimal(3, new BigDecimal(loan.getSurplusPaymentNum()));
				pstmt.setDouble(4, new Double(loan.getScheduledPayment().replaceAll(",", "")));
				pstmt.setString(5, DateTools.turnICRYearAndMonthtime(loan.getScheduledPayAt()));
				if(loan.getCurrPayed()==null||loan.getCurrPayed().equals("")||loan.getCurrPayed().equals("--")){
					loan.setCurrPayed("0");
				}
				pstmt.setDouble(6, new Double(loan.getCurrPayed().replaceAll(",", "")));
				pstmt.setString(7, DateTools.turnICRYearAndMonthtime(loan.getLastPayedAt()));
				if(loan.getCurrOverduePeriods()==null||loan.getCurrOverduePeriods().equals("")||loan.getCurrOverduePeriods().equals("--")){
					loan.setCurrOverduePeriods("0");
				}
				if(loan.getCurrOverdue()==null||loan.getCurrOverdue().equals("")||loan.getCurrOverdue().equals("--")){
					loan.setCurrOverdue("0");
				}
				if(loan.getOverdue31Tp60()==null||loan.getOverdue31Tp60().equals("")||loan.getOverdue31Tp60().equals("--")){
					loan.setOverdue31Tp60("0");
				}
				if(loan.getOverdue61Tp90()==null||loan.getOverdue61Tp90().equals("")||loan.getOverdue61Tp90().equals("--")){
					loan.setOverdue61Tp90("0");
				}
				if(loan.getOverdue91Tp180()==null||loan.getOverdue91Tp180().equals("")||loan.getOverdue91Tp180().equals("--")){
					loan.setOverdue91Tp180("0");
				}
				if(loan.getOverdue180()==null||loan.getOverdue180().equals("")||loan.getOverdue180().equals("--")){
					loan.setOverdue180("0");
				}
				// Current overdue periods are comma-stripped before BigDecimal, unlike remaining
				// periods above; the four overdue amount columns bind as comma-stripped doubles.
				pstmt.setBigDecimal(8, new BigDecimal(loan.getCurrOverduePeriods().replaceAll(",", "")));
				pstmt.setDouble(9, new Double(loan.getCurrOverdue().replaceAll(",", "")));
				pstmt.setDouble(10, new Double(loan.getOverdue31Tp60().replaceAll(",", "")));
				pstmt.setDouble(11, new Double(loan.getOverdue61Tp90().replaceAll(",", "")));
				pstmt.setDouble(12, new Double(loan.getOverdue91Tp180().replaceAll(",", "")));
				pstmt.setDouble(13, new Double(loan.getOverdue180().replaceAll(",", "")));
				pstmt.setString(14, rw.getSerialNo());
				// The serial number is written back to the Loan so that the nested inserts below
				// can link their rows to it.
				String sn = DBFunction.getSerialNo(
						"icrloaninfo", "serialno", transaction); // serialno
				loan.setSerialNo(sn);
				pstmt.setString(15, sn);
				pstmt.setString(16, "贷款"); // biztype
				// cue is a readable sentence assembled from the raw loan fields. The amount
				// default is applied further down, so this text shows the amount as it came from
				// the report, not the "0" default.
				pstmt.setString(17, loan.getStartAt() + loan.getOrganization() + "”发放的"
						+ loan.getAmount() + "元(" + loan.getCurrency()
						+ ")" + "，" + loan.getType() + "，业务号"
						+ loan.getBusinessNo() + "，" + loan.getGuarantee()
						+ "，" + loan.getPeriods() + "期，" + loan.getRate()
						+ "。" + loan.getEndAt() + "到期。截止"
						+ loan.getFinAt()); // cue
				pstmt.setString(18, loan.getOrganization()); // financeorg
				pstmt.setString(19, loan.getBusinessNo()); // account
				pstmt.setString(20, loan.getType()); // type
				pstmt.setString(21, loan.getCurrency()); // currency
				// Open and end dates use turnICRtime; scheduled and last payment dates above use
				// the year-and-month variant.
				pstmt.setString(22, DateTools.turnICRtime(loan.getStartAt())); // opendate
				pstmt.setString(23, DateTools.turnICRtime(loan.getEndAt())); // enddate
				if(loan.getAmount()==null||loan.getAmount().equals("")||loan.getAmount().equals("--")){
					loan.setAmount("0");
				}
				pstmt.setDouble(24, new Double(loan.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
						, ""))); // creditlimitamount
				pstmt.setString(25, loan.getGuarantee()); // guaranteetype
				pstmt.setString(26, loan.getRate()); // paymentrating
				pstmt.setString(27, loan.getPeriods()); // paymentcyc
				pstmt.setString(28, loan.getStatus()); // state
				pstmt.setString(29, DateTools.turnICRtime(loan.getFinAt())); // stateenddate
				// stateendmonth keeps the fin date text up to and including "月", so "X年Y月Z日"
				// becomes "X年Y月" before turnICRYeartime. Without a "月", indexOf gives -1 and
				// substring(0, 0) yields an empty string.
				pstmt.setString(30, DateTools.turnICRYeartime(loan.getFinAt().substring(0,
						loan.getFinAt().indexOf("月") + 1))); // stateendmonth
				pstmt.setString(31, DateTools.turnICRYeartime(loan.getStartRt())); // beginmonth
				pstmt.setString(32, DateTools.turnICRYeartime(loan.getEndRt())); // endmonth
				pstmt.setString(33, loan.getLast24Status()); // latest24state
				// badbalance is fixed at 0 for every loan, and loanacctstate in column 35 repeats
				// the state from column 28.
				pstmt.setDouble(34, Double.parseDouble("0"));	//badbalance 默认设为0
				pstmt.setString(35, loan.getStatus());
				pstmt.addBatch();
				//开始记录特殊交易表
				if(loan.getSpeBusinesses()!=null&&loan.getSpeBusinesses().size()>0){
					sql = "";
					LinkedList<SpecialBusiness> speBusinesses = loan.getSpeBusinesses();
					if (speBusinesses != null && speBusinesses.size() > 0) {
						Iterator<SpecialBusiness> speIt = speBusinesses.iterator();
						sql = " insert into icrspecialtrade "
							+ " (reportno, account, serialno, type, gettime, changingmonths, "
							+ "changingamount, content) values (?, ?, ?, ?, ?, ?, ?, ?)";
							PreparedStatement pstmt1 = transaction.conn.prepareStatement(sql);
							SpecialBusiness sb = null;
							while (speIt.hasNext()) {
								sb = speIt.next();
								pstmt1.setString(1, rw.getSerialNo()); // reportno
								// account: 贷款流水号
								pstmt1.setString(2, loan.getSerialNo());
								
								pstmt1.setString(3, DBFunction.getSerialNo(
										"icrspecialtrade", "serialno", transaction)); // serialno
								pstmt1.setString(4, sb.getType()); // type
								pstmt1.setString(5, DateTools.turnICRYearAndMonthtime(sb.getStartAt())); // gettime
								// Months and amount of a special trade default blank, null or "--"
								// to "0" and have commas stripped before parsing.
								if(sb.getChangeMonths()!=null&&!sb.getChangeMonths().equals("--")&&!sb.getChangeMonths().equals("")){
									pstmt1.setDouble(6, new Double(sb.getChangeMonths()	//去掉数字字段中的逗号，否则转double时会出错
											.replaceAll(",", ""))); // changingmonths
								}else{
									sb.setChangeMonths("0");
									pstmt1.setDouble(6, new Double(sb.getChangeMonths().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
											, ""))); // changingmonths
								}
								if(sb.getAmount()!=null&&!sb.getAmount().equals("--")&&!sb.getAmount().equals("")){
									pstmt1.setDouble(7, new Double(sb.getAmount()	//去掉数字字段中的逗号，否则转double时会出错
											.replaceAll(",", ""))); // changingamount
								}else{
									sb.setAmount("0");
									pstmt1.setDouble(7, new Double(sb.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
											, ""))); // changingamount
								}
								
								pstmt1.setString(8, sb.getDetail()); // content
								pstmt1.addBatch();
							}
							if (pstmt1 != null) {
								pstmt1.executeBatch();
								pstmt1.close();
							}
					}
				}
				//特殊交易结束
				// 5年历史还款额外增加记录
				OverdueRecordSummary ors = loan.getOverdueRecordSummary();
				if (ors != null) {
					List<OverdueRecord> records = ors.getRecords();
					if (records != null && records.size() > 0) {
						sql = "";
						sql = "insert into icrlatest5yearoverduedetail"
								+ "(reportno, account, serialno, month, lastmonths, amount)"
								+ "values(?, ?, ?, ?, ?, ?)";
						PreparedStatement pstmt1 = transaction.conn.prepareStatement(sql);
						for (OverdueRecord ormr : records) {
							pstmt1.setString(1, rw.getSerialNo()); // reportno
							pstmt1.setString(2, loan.getSerialNo()); // account
							pstmt1.setString(3, DBFunction.getSerialNo(
									"icrlatest5yearoverduedetail", "serialno", transaction)); // serialno
							pstmt1.setString(4, DateTools.turnICRYearAndMonthtime(ormr.getOverdueMonth())); // month
							if(ormr.getOverdueMonthsNum()==null||ormr.getOverdueMonthsNum().equals("--")||ormr.getOverdueMonthsNum().equals("")){	
								ormr.setOverdueMonthsNum("0");
							}
							// Overdue month counts must be plain integers, since Integer.parseInt
							// gets no comma stripping; "3" is stored as 3.0 through setDouble.
							pstmt1.setDouble(5, Integer.parseInt(ormr
									.getOverdueMonthsNum())); // lastmonths
							if(ormr.getAmount()==null||ormr.getAmount().equals("--")||ormr.getAmount().equals("")){
								ormr.setAmount("0");
							}			
							// replace(",", "") here and replaceAll(",", "") elsewhere remove
							// commas the same way, because a comma has no special meaning in a
							// regex.
							pstmt1.setDouble(6, new Double(ormr.getAmount().replace(
									",", ""))); // amount
							pstmt1.addBatch();
						}
						if (pstmt1 != null) {
							pstmt1.executeBatch();
							pstmt1.close();
						}
					}
				}
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}
		

	/**
	 * <p>
	 * 描述:信用卡明细信息表
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertIcrloancardinfo(ReportWord rw, Transaction transaction) throws Exception {
		// Writes credit cards and then quasi-credit cards into icrloancardinfo, telling them apart
		// by the biztype "贷记卡" or "准贷记卡". Each card is followed by its five-year detail rows,
		// keyed by the card's generated serial number. Either list may be missing or empty without
		// affecting the other.
		String sql = "";
		List<CreditCard> loanCards = rw.getCreditCards();
		if (loanCards != null && loanCards.size() > 0) {
			PreparedStatement pstmt;
			sql = " insert into icrloancardinfo "
					+ "(sharecreditlimitamount, usedcreditlimitamount, latest6monthusedavgamount, usedhighestamount, "
					+ "scheduledpaymentamount, scheduledpaymentdate, actualpaymentamount, recentpaydate, curroverduecyc, "
					+ "curroverdueamount, reportno, serialno, biztype, account, cue, financeorg, currency, opendate, "
					+ "creditlimitamount, guaranteetype, state, stateenddate,"
					+ " beginmonth, endmonth, latest24state, loanacctstate,BALANCE)"
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = transaction.conn.prepareStatement(sql,1005,1007);
			for (CreditCard cc : loanCards) {
				// Each amount follows one pattern: blank, null or "--" is replaced on the card
				// with "0"; otherwise commas are removed, so "3,500" binds as 3500.0.
				if(cc.getSharedAmount()!=null&&!cc.getSharedAmount().equals("--")&&!cc.getSharedAmount().equals("")){
					pstmt.setDouble(1, new Double(cc.getSharedAmount()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // sharecreditlimitamount
				}else{
					cc.setSharedAmount("0");
					pstmt.setDouble(1, new Double(cc.getSharedAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // sharecreditlimitamount
				}
				if(cc.getUsed()!=null&&!cc.getUsed().equals("--")&&!cc.getUsed().equals("")){
					pstmt.setDouble(2, new Double(cc.getUsed()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // usedcreditlimitamount
				}else{
					cc.setUsed("0");
					pstmt.setDouble(2, new Double(cc.getUsed().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // usedcreditlimitamount
				}
				if(cc.getAvgUsed6Months()!=null&&!cc.getAvgUsed6Months().equals("--")&&!cc.getAvgUsed6Months().equals("")){
					pstmt.setDouble(3, new Double(cc.getAvgUsed6Months()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // latest6monthusedavgamount
				}else{
					cc.setAvgUsed6Months("0");
					pstmt.setDouble(3, new Double(cc.getAvgUsed6Months().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // latest6monthusedavgamount
				}
				if(cc.getMaxAmount()!=null&&!cc.getMaxAmount().equals("--")&&!cc.getMaxAmount().equals("")){
					pstmt.setDouble(4, new Double(cc.getMaxAmount()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // usedhighestamount
				}else{
					cc.setMaxAmount("0");
					pstmt.setDouble(4, new Double(cc.getMaxAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // usedhighestamount
				}
				if(cc.getScheduledPayed()!=null&&!cc.getScheduledPayed().equals("--")&&!cc.getScheduledPayed().equals("")){
					pstmt.setDouble(5, new Double(cc.getScheduledPayed()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // scheduledpaymentamount
				}else{
					cc.setScheduledPayed("0");
					pstmt.setDouble(5, new Double(cc.getScheduledPayed().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // scheduledpaymentamount
				}
				// Scheduled and last payment dates pass through turnICRYearAndMonthtime; the open
				// and status end dates below use turnICRtime.
				pstmt.setString(6, DateTools.turnICRYearAndMonthtime(cc.getPayAt())); // scheduledpaymentdate
				if(cc.getPayed()!=null&&!cc.getPayed().equals("--")&&!cc.getPayed().equals("")){
					pstmt.setDouble(7, new Double(cc.getPayed()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // actualpaymentamount
				}else{
					cc.setPayed("0");
					pstmt.setDouble(7, new Double(cc.getPayed().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // actualpaymentamount
				}
				pstmt.setString(8, DateTools.turnICRYearAndMonthtime(cc.getLastPayedAt())); // recentpaydate
				if(cc.getCurrOverduePeriods()!=null&&!cc.getCurrOverduePeriods().equals("--")&&!cc.getCurrOverduePeriods().equals("")){
					pstmt.setDouble(9, new Double(cc.getCurrOverduePeriods().replaceAll(",", ""))); // curroverduecyc
				}else{
					cc.setCurrOverduePeriods("0");
					pstmt.setDouble(9, new Double(cc.getCurrOverduePeriods().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // curroverduecyc
				}
				if(cc.getCurrOverdue()!=null&&!cc.getCurrOverdue().equals("--")&&!cc.getCurrOverdue().equals("")){
					pstmt.setDouble(10, new Double(cc.getCurrOverdue().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // curroverdueamount
				}else{
					cc.setCurrOverdue("0");
					pstmt.setDouble(10, new Double(cc.getCurrOverdue().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // curroverdueamount
				}
				pstmt.setString(11, rw.getSerialNo());
				// The card serial number stays in a local variable instead of on the CreditCard
				// and is reused as account in the overdue detail rows.
				String sn = DBFunction.getSerialNo("icrloancardinfo",
						"SERIALNO", transaction); // serialno
				pstmt.setString(12, sn);
				pstmt
				.setString(13, "贷记卡"); // biztype
				pstmt.setString(14, cc.getBusinessNo()); // account
				String city;
				// Cards whose status is not "正常" get the status appended to the cue text, which is
				// otherwise identical. The shared amount was already defaulted above, while the
				// limit amount is defaulted only further down, so the text shows the limit as it
				// came from the report.
				if (!cc.getStatus().equals("正常")) { //账户状态不正常时，提示信息中附带账户状态
					city = cc.getStartAt() + cc.getOrganization() + "”发放的贷记卡（"
							+ cc.getAccountCategory() + "），业务号"
							+ cc.getBusinessNo() + "，" + cc.getAmountType()
							+ cc.getAmount() + "元，" + cc.getSharedAmountType()
							+ cc.getSharedAmount() + "元，"
							+ cc.getGuarantee() + "。截至" + cc.getFinAt()
							+ "，账户状态为“" + cc.getStatus() + "”";
				} else {
					city = cc.getStartAt() + cc.getOrganization() + "”发放的贷记卡（"
							+ cc.getAccountCategory() + "），业务号"
							+ cc.getBusinessNo() + "，" + cc.getAmountType()
							+ cc.getAmount() + "元，" + cc.getSharedAmountType()
							+ cc.getSharedAmount() + "元，"
							+ cc.getGuarantee() + "。截至" + cc.getFinAt();
				}
				pstmt.setString(15, city); // cue
				pstmt.setString(16, cc.getOrganization()); // financeorg
				// The currency column takes the account category text.
				pstmt.setString(17, cc.getAccountCategory()); // currency
				pstmt.setString(18, DateTools.turnICRtime(cc.getStartAt())); // opendate
				if(cc.getAmount()!=null&&!cc.getAmount().equals("--")&&!cc.getAmount().equals("")){
					pstmt.setDouble(19, new Double(cc.getAmount()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // creditlimitamount
				}else{
					cc.setAmount("0");
					pstmt.setDouble(19, new Double(cc.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // creditlimitamount
				}
				pstmt.setString(20, cc.getGuarantee()); // guaranteetype
				pstmt.setString(21, cc.getStatus()); // state
				pstmt.setString(22, DateTools.turnICRtime(cc.getFinAt())); // stateenddate
				pstmt.setString(23, DateTools.turnICRYeartime(cc.getStartRt())); // beginmonth
				pstmt.setString(24, DateTools.turnICRYeartime(cc.getEndRt())); // endmonth
				pstmt.setString(25, cc.getLast24Status()); // latest24state
				pstmt.setString(26, cc.getStatus());
				// Balance is bound as raw text, with no default and no comma handling.
				pstmt.setString(27, cc.getBalance()); // balance
				pstmt.addBatch();
				// 5年历史还款额外增加记录
				OverdueRecordSummary ors = cc.getOverdueRecordSummary();
				// Overdue rows for this card are linked to it by sn and sent before the card
				// batch, which runs after the loop.
				if (ors != null) {
					sql = "";
					List<OverdueRecord> records = ors.getRecords();
					sql = "insert into icrlatest5yearoverduedetail"
							+ "(reportno, account, serialno, month, lastmonths, amount)"
							+ "values(?, ?, ?, ?, ?, ?)";
					PreparedStatement pstmt1 = transaction.conn.prepareStatement(sql);
					for (OverdueRecord ormr : records) {
						pstmt1.setString(1, rw.getSerialNo()); // reportno
						pstmt1.setString(2, sn); // account
						pstmt1.setString(3, DBFunction.getSerialNo(
								"icrlatest5yearoverduedetail", "serialno", transaction)); // serialno
						pstmt1.setString(4, DateTools.turnICRYearAndMonthtime(ormr.getOverdueMonth())); // month
						if(ormr.getOverdueMonthsNum()==null||ormr.getOverdueMonthsNum().equals("--")||ormr.getOverdueMonthsNum().equals("")){	
							ormr.setOverdueMonthsNum("0");
						}
						pstmt1.setDouble(5, Integer.parseInt(ormr
								.getOverdueMonthsNum())); // lastmonths
						if(ormr.getAmount()==null||ormr.getAmount().equals("--")||ormr.getAmount().equals("")){
							ormr.setAmount("0");
						}
						pstmt1.setDouble(6, new Double(ormr.getAmount().replace(
								",", ""))); // amount
						pstmt1.addBatch();
					}
					if (pstmt1 != null) {
						pstmt1.executeBatch();
						pstmt1.close();
					}
				}
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
				//准贷记卡
		List<QuasiCreditCard> quasiLoanCards = rw.getQuasiCreditCards();
		// Quasi-credit cards have no current-overdue columns, so this statement lists 25 columns
		// against 27 for credit cards.
		if (quasiLoanCards != null && quasiLoanCards.size() > 0) {
			sql = " insert into icrloancardinfo "
				+ "(sharecreditlimitamount, usedcreditlimitamount, latest6monthusedavgamount, usedhighestamount, "
				+ "scheduledpaymentamount, scheduledpaymentdate, actualpaymentamount, recentpaydate,"
				+ "reportno, serialno, biztype, account, cue, financeorg, currency, opendate, "
				+ "creditlimitamount, guaranteetype, state, stateenddate,"
				+ " beginmonth, endmonth, latest24state, loanacctstate,BALANCE)"
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = transaction.conn.prepareStatement(sql,1005,1007);
			for (QuasiCreditCard qcc : quasiLoanCards) {
				if(qcc.getSharedAmount()!=null&&!qcc.getSharedAmount().equals("--")&&!qcc.getSharedAmount().equals("")){
					pstmt.setDouble(1, new Double(qcc.getSharedAmount()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // sharecreditlimitamount
				}else{
					qcc.setSharedAmount("0");
					pstmt.setDouble(1, new Double(qcc.getSharedAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // sharecreditlimitamount
				}
				// For quasi cards the overdraft figures fill the usage columns: the surplus
				// overdraft as used limit, followed by its six-month average and its maximum.
				if(qcc.getSurplusOverdraft()!=null&&!qcc.getSurplusOverdraft().equals("--")&&!qcc.getSurplusOverdraft().equals("")){
					pstmt.setDouble(2, new Double(qcc.getSurplusOverdraft()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // usedcreditlimitamount
				}else{
					qcc.setSurplusOverdraft("0");
					pstmt.setDouble(2, new Double(qcc.getSurplusOverdraft().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // usedcreditlimitamount
				}
				if(qcc.getAvgSurOver6Months()!=null&&!qcc.getAvgSurOver6Months().equals("--")&&!qcc.getAvgSurOver6Months().equals("")){
					pstmt.setDouble(3, new Double(qcc.getAvgSurOver6Months()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // latest6monthusedavgamount
				}else{
					qcc.setAvgSurOver6Months("0");
					pstmt.setDouble(3, new Double(qcc.getAvgSurOver6Months().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // latest6monthusedavgamount
				}
				if(qcc.getMaxSurplusOverdraft()!=null&&!qcc.getMaxSurplusOverdraft().equals("--")&&!qcc.getMaxSurplusOverdraft().equals("")){
					pstmt.setDouble(4, new Double(qcc.getMaxSurplusOverdraft()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // usedhighestamount
				}else{
					qcc.setMaxSurplusOverdraft("0");
					pstmt.setDouble(4, new Double(qcc.getMaxSurplusOverdraft().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // usedhighestamount
				}
				if(qcc.getPayed()!=null&&!qcc.getPayed().equals("--")&&!qcc.getPayed().equals("")){
					pstmt.setDouble(5, new Double(qcc.getPayed()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // scheduledpaymentamount
				}else{
					qcc.setPayed("0");
					pstmt.setDouble(5, new Double(qcc.getPayed().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // scheduledpaymentamount
				}
				pstmt.setString(6, qcc.getPayAt()); // scheduledpaymentdate
				// The paid amount was already defaulted a few lines up, so this check finds a
				// value and parses it again.
				if(qcc.getPayed()!=null&&!qcc.getPayed().equals("--")&&!qcc.getPayed().equals("")){
					pstmt.setDouble(7, new Double(qcc.getPayed()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // actualpaymentamount
				}else{
					qcc.setPayed("0");
					pstmt.setDouble(7, new Double(qcc.getPayed().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // actualpaymentamount
				}
				pstmt.setString(8, DateTools.turnICRYearAndMonthtime(qcc.getLastPayedAt())); // recentpaydate
				pstmt.setString(9, rw.getSerialNo());
				String sn = DBFunction.getSerialNo("icrloancardinfo",
						"SERIALNO", transaction); // serialno
				pstmt.setString(10, sn);
				pstmt
				.setString(11, "准贷记卡"); // biztype
				pstmt.setString(12, qcc.getBusinessNo()); // account
				String city;
				city = qcc.getStartAt() + qcc.getOrganization() + "”发放的贷记卡（"
						+ qcc.getAccountCategory() + "），业务号"
						+ qcc.getBusinessNo() + "，" + qcc.getAmountType()
						+ qcc.getAmount() + "元，" + qcc.getSharedAmountType()
						+ qcc.getSharedAmount() + "元，" + qcc.getGuarantee()
						+ "。截至" + qcc.getFinAt();
				pstmt.setString(13, city); // cue
				pstmt.setString(14, qcc.getOrganization()); // financeorg
				pstmt.setString(15, qcc.getAccountCategory()); // currency
				// The open date uses the year-and-month conversion here, unlike the credit-card
				// path.
				pstmt.setString(16, DateTools.turnICRYearAndMonthtime(qcc.getStartAt())); // opendate
				if(qcc.getAmount()!=null&&!qcc.getAmount().equals("--")&&!qcc.getAmount().equals("")){
					pstmt.setDouble(17, new Double(qcc.getAmount()	//去掉数字字段中的逗号，否则转double时会出错
							.replaceAll(",", ""))); // creditlimitamount
				}else{
					qcc.setAmount("0");
					pstmt.setDouble(17, new Double(qcc.getAmount().replaceAll(","	//去掉数字字段中的逗号，否则转double时会出错
							, ""))); // creditlimitamount
				}
				pstmt.setString(18, qcc.getGuarantee()); // guaranteetype
				pstmt.setString(19, qcc.getStatus()); // state
				pstmt.setString(20, DateTools.turnICRtime(qcc.getFinAt())); // stateenddate
				pstmt.setString(21, DateTools.turnICRYeartime(qcc.getStartRt())); // beginmonth
				pstmt.setString(22, DateTools.turnICRYeartime(qcc.getEndRt())); // endmonth
				pstmt.setString(23, qcc.getLast24Status()); // latest24state
				pstmt.setString(24, qcc.getStatus());
				pstmt.setString(25, qcc.getBalance()); // balance
				pstmt.addBatch();
				// 5年历史还款额外增加记录
				OverdraftRecordSummary ors = qcc.getOverdraftRecordSummary();
				if (ors != null) {
					sql = "";
					LinkedList<OverdraftRecord> records = ors.getRecords();
					sql = "insert into icrlatest5yearoverduedetail"
							+ "(reportno, account, serialno, month, lastmonths, amount)"
							+ "values(?, ?, ?, ?, ?, ?)";
					PreparedStatement pstmt1 = transaction.conn.prepareStatement(sql);
					for (OverdraftRecord ormr : records) {
						pstmt1.setString(1, rw.getSerialNo()); // reportno
						pstmt1.setString(2, sn); // account
						pstmt1.setString(3, DBFunction.getSerialNo(
								"icrlatest5yearoverduedetail", "serialno", transaction)); // serialno
						pstmt1.setString(4, DateTools.turnICRYearAndMonthtime(ormr.getMonth())); // month
						if(ormr.getKeepMonths()==null||ormr.getKeepMonths().equals("--")||ormr.getKeepMonths().equals("")){	
							ormr.setKeepMonths("0");
						}
						pstmt1.setDouble(5, Integer.parseInt(ormr
								.getKeepMonths())); // lastmonths
						if(ormr.getAmount()==null||ormr.getAmount().equals("--")||ormr.getAmount().equals("")){
							ormr.setAmount("0");
						}
						pstmt1.setDouble(6, new Double(ormr.getAmount().replace(
								",", ""))); // amount
						pstmt1.addBatch();
					}
					if (pstmt1 != null) {
						pstmt1.executeBatch();
						pstmt1.close();
					}
				}
			}
			// The statement was prepared unconditionally above, so the batch is sent and closed
			// without a null check.
			pstmt.executeBatch();
			pstmt.close();
		}
	}

	/**
	 * <p>
	 * 描述:个人基本信息
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws SQLException
	 */
	public void insertIcridentity(ReportWord rw, Transaction transaction) throws SQLException {
		// Writes one icridentity row from the profile, copying the strings as they are; only the
		// birthday is converted by DateTools.
		String sql = "";
		Profile profile = rw.getProfile();
		if (profile != null) {
			sql = "insert into icridentity"
					+ "(reportno, gender, birthday, maritalstate, mobile, officetelephoneno, "
					+ "hometelephoneno, edulevel, edudegree, postaddress, registeredaddress) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement pstmt = null;
			pstmt = transaction.conn.prepareStatement(sql);
			pstmt.setString(1, rw.getSerialNo()); // reportno
			pstmt.setString(2, profile.getGender()); // gender
			pstmt.setString(3, DateTools.turnICRYearAndMonthtime(profile
					.getBirthday())); // birthday
			pstmt.setString(4, profile.getIsMarried()); // maritalstate
			pstmt.setString(5, profile.getMobile()); // mobile
			pstmt.setString(6, profile.getOfficeTel()); // officetelephoneno
			pstmt.setString(7, profile.getHomeTel()); // hometelephoneno
			pstmt.setString(8, profile.getEducation()); // edulevel
			pstmt.setString(9, profile.getQualification()); // edudegree
			pstmt.setString(10, profile.getPostAddr()); // postaddress
			pstmt.setString(11, profile.getRegisterAddr()); // registeredaddress
			pstmt.execute();
			pstmt.close();
		}
	}

	/**
	 * <p>
	 * 描述:逾期汇总
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws SQLException
	 */
	public void insertIcroverduesummary(ReportWord rw, Transaction transaction) throws SQLException {
		// Writes the loan, credit card and quasi-card overdue summaries as three groups of count,
		// months, highest monthly amount and longest duration. Counts, months and durations go
		// through Integer.parseInt with no comma removal, so "1,000" would throw. Amounts bind as
		// comma-stripped doubles, and blank, null or "--" defaults to "0".
		String sql = "";
		OverDueInfoCollection ocis = rw
				.getOverDueInfoCollection();
		if (ocis != null) {
			sql = " insert into icroverduesummary "
					+ " (reportno, count, months,"
					+ "highestoverdueamountpermon, maxduration, count2, months2, "
					+ "highestoverdueamountpermon2, maxduration2, count3, months3, "
					+ "highestoverdueamountpermon3, maxduration3) "
					+ " values  (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
			pstmt.setString(1, rw.getSerialNo()); // reportno
			if(ocis.getLoanNum()==null||ocis.getLoanNum().equals("--")||ocis.getLoanNum().equals("")){
				ocis.setLoanNum("0");
			}
			// setInt is used here, so values must fit an int and carry no decimals; "2.0" fails
			// Integer.parseInt.
			pstmt.setInt(2, Integer.parseInt(ocis.getLoanNum())); // count
			if(ocis.getLoanMonth()==null||ocis.getLoanMonth().equals("--")||ocis.getLoanMonth().equals("")){
				ocis.setLoanMonth("0");
			}
			pstmt.setInt(3, Integer.parseInt(ocis.getLoanMonth())); // months
			if(ocis.getLoanMaxAmount()==null||ocis.getLoanMaxAmount().equals("--")||ocis.getLoanMaxAmount().equals("")){
				ocis.setLoanMaxAmount("0");
			}
			pstmt.setDouble(4, new Double(ocis.getLoanMaxAmount()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // highestoverdueamountpermon
			if(ocis.getLoanMaxMonths()==null||ocis.getLoanMaxMonths().equals("--")||ocis.getLoanMaxMonths().equals("")){
				ocis.setLoanMaxMonths("0");
			}
			pstmt.setInt(5, Integer.parseInt(ocis.getLoanMaxMonths())); // maxduration
			if(ocis.getCrdCardAccounts()==null||ocis.getCrdCardAccounts().equals("--")||ocis.getCrdCardAccounts().equals("")){
				ocis.setCrdCardAccounts("0");
			}
			pstmt.setInt(6, Integer.parseInt(ocis.getCrdCardAccounts())); // count2
			if(ocis.getCrdCardMonth()==null||ocis.getCrdCardMonth().equals("--")||ocis.getCrdCardMonth().equals("")){
				ocis.setCrdCardMonth("0");
			}
			pstmt.setInt(7, Integer.parseInt(ocis.getCrdCardMonth())); // months2
			if(ocis.getCrdCardMaxAmount()==null||ocis.getCrdCardMaxAmount().equals("--")||ocis.getCrdCardMaxAmount().equals("")){
				ocis.setCrdCardMaxAmount("0");
			}
			pstmt.setDouble(8, new Double(ocis.getCrdCardMaxAmount()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // highestoverdueamountpermon2
			if(ocis.getCrdCardMaxMonths()==null||ocis.getCrdCardMaxMonths().equals("--")||ocis.getCrdCardMaxMonths().equals("")){
				ocis.setCrdCardMaxMonths("0");
			}
			pstmt.setInt(9, Integer.parseInt(ocis.getCrdCardMaxMonths())); // maxduration2
			if(ocis.getQcCardAccounts()==null||ocis.getQcCardAccounts().equals("--")||ocis.getQcCardAccounts().equals("")){
				ocis.setQcCardAccounts("0");
			}
			pstmt.setInt(10, Integer.parseInt(ocis.getQcCardAccounts())); // count3
			if(ocis.getQcCardMonth()==null||ocis.getQcCardMonth().equals("--")||ocis.getQcCardMonth().equals("")){
				ocis.setQcCardMonth("0");
			}
			pstmt.setInt(11, Integer.parseInt(ocis.getQcCardMonth())); // months3
			if(ocis.getQcCardMaxAmount()==null||ocis.getQcCardMaxAmount().equals("--")||ocis.getQcCardMaxAmount().equals("")){
				ocis.setQcCardMaxAmount("0");
			}
			pstmt.setDouble(12, new Double(ocis.getQcCardMaxAmount()	//去掉数字字段中的逗号，否则转double时会出错
					.replaceAll(",", ""))); // highestoverdueamountpermon3
			if(ocis.getQcCardMaxMonths()==null||ocis.getQcCardMaxMonths().equals("--")||ocis.getQcCardMaxMonths().equals("")){
				ocis.setQcCardMaxMonths("0");
			}
			pstmt.setInt(13, Integer.parseInt(ocis.getQcCardMaxMonths())); // maxduration3
			pstmt.execute();
			pstmt.close();
		}
	}

	/**
	 * <p>
	 * 描述:配偶信息表
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws SQLException
	 */
	public void insertIcrspouse(ReportWord rw, Transaction transaction) throws SQLException {
		// Writes a spouse row only when the profile carries marriage information; a missing
		// profile or a missing ConnubialInfo writes nothing.
		String sql = "";
		Profile profile = rw.getProfile();
		if (profile != null) {
			ConnubialInfo connubialInfo = profile.getConnubialInfo();
			if (connubialInfo != null) {
				sql = " insert into icrspouse "
						+ " (reportno, name, certtype, certno, employer, telephoneno)"
						+ " values (?,?,?,?,?,?)";
				PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
				pstmt.setString(1, rw.getSerialNo()); // reportno
				pstmt.setString(2, connubialInfo.getName()); // name
				pstmt.setString(3, connubialInfo.getIdType()); // certtype
				pstmt.setString(4, connubialInfo.getIdNum()); // certno
				pstmt.setString(5, connubialInfo.getCompony()); // employer
				pstmt.setString(6, connubialInfo.getTel()); // telephoneno
				pstmt.execute();
				pstmt.close();
			}
		}
	}

	/**
	 * <p>
	 * 描述:职业信息表
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws Exception
	 */
	public void insertWorkExperiences(ReportWord rw, Transaction transaction)throws Exception {
		// Writes one icrprofessional row per work-experience entry of the profile. Rows follow the
		// map's iteration order, and each entry's own sort number goes into sortno. startyear is
		// copied as text, while gettime is converted by DateTools.
		String sql = "";
		Profile profile = rw.getProfile();
		if (profile != null) {
			Map<String, WorkExperiences> exp = profile.getExperiences();
			Iterator<String> keys = exp.keySet().iterator();
			sql = "insert into icrprofessional "
					+ "(reportno, serialno, employer, employeraddress, occupation,"
					+ "industry, duty, title, startyear, gettime,sortno)"
					+ " values  (?,?,?,?,?,?,?,?,?,?,?)";
			// The statement is prepared even when the map is empty; an empty batch then executes.
			PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
			while (keys.hasNext()) {
				String key = keys.next();
				WorkExperiences we = exp.get(key);
				pstmt.setString(1, rw.getSerialNo()); // reportno
				pstmt.setString(2, DBFunction.getSerialNo(
						"icrprofessional", "SERIALNO", transaction)); // serialno
				pstmt.setString(3, we.getCompany()); // employer
				pstmt.setString(4, we.getAddress()); // employeraddress
				pstmt.setString(5, we.getJobNature()); // occupation
				pstmt.setString(6, we.getIndustry()); // industry
				pstmt.setString(7, we.getTitle()); // duty
				pstmt.setString(8, we.getLevel()); // title
				pstmt.setString(9, we.getStartedAt()); // startyear
				pstmt.setString(10, DateTools.turnICRYearAndMonthtime(we.getUpdateAt())); // gettime
				pstmt.setString(11, we.getSortNo()); // sortno
				pstmt.addBatch();
			}
			if (pstmt != null) {
				pstmt.executeBatch();
				pstmt.close();
			}
		}
	}

	/**
	 * <p>
	 * 描述:担保金额信息汇总
	 * </p>
	 * <p>
	 * </p>
	 * 
	 * @param rw
	 * @param transaction
	 * @throws SQLException
	 */
	public void insertIcrguaranteesummary(ReportWord rw, Transaction transaction)throws SQLException {
		// Writes one ICRGUARANTEESUMMARY row with guarantee count, amount and balance. The count
		// goes through Integer.parseInt without stripping, and the amounts are comma-stripped
		// doubles; blank, null or "--" becomes "0".
		String sql = "";
		GuaranteeCollection gc = rw.getGuaranteeCollection();
		if (gc != null) {
			sql = "insert into ICRGUARANTEESUMMARY "
					+ "(REPORTNO,COUNT,AMOUNT,BALANCE) " + "values" + "(?,?,?,?) ";
			PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
			pstmt.setString(1, rw.getSerialNo());
			if(gc.getCount()==null||gc.getCount().equals("--")||gc.getCount().equals("")){
				gc.setCount("0");
			}
			pstmt.setInt(2, Integer.parseInt(gc.getCount())); // count
			if(gc.getAmount()==null||gc.getAmount().equals("--")||gc.getAmount().equals("")){
				gc.setAmount("0");
			}
			pstmt.setDouble(3, new Double(gc.getAmount().replace(",", ""))); // amount
			if(gc.getBalance()==null||gc.getBalance().equals("--")||gc.getBalance().equals("")){
				gc.setBalance("0");
			}
			pstmt.setDouble(4, new Double(gc.getBalance().replace(",", ""))); // balance
			if (pstmt != null) {
				pstmt.execute();
				pstmt.close();
			}
		}
	}
	
	
	/**
	 *
	 * <p>描述:更新上传信息表中的客户及报告编号</p>
	 * <p></p>
	 * @param rw
	 * @param tran
	 * @throws Exception 
	 */
	public void updateUploadInfo(ReportWord rw,Transaction tran) throws Exception{
		//更新CREDIT_UPLOAD_INFO数据表
		PreparedStatement pstmt = tran.conn.prepareStatement("update CREDIT_UPLOAD_INFO set cusname = ? ,certid = ?,certtype = '身份证'," +
				"reportno = ?,reportcreatetime = '' where serialno = ?");
		// Matches CREDIT_UPLOAD_INFO by the serial number set on this instance and copies the
		// customer name, ID number and report number into that row. The SQL itself fixes certtype
		// to '身份证' and clears reportcreatetime.
		pstmt.setString(1, rw.getWhoWasChecked());
		pstmt.setString(2, rw.getIDNum());
		pstmt.setString(3, rw.getSerialNo());
		pstmt.setString(4, this.getUploadSserialNo());
		// The number of updated rows is not checked, so a missing upload row goes unnoticed.
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * Returns the upload serial number that updateUploadInfo uses in its where clause.
	 */
	public String getUploadSserialNo() {
		return UploadSserialNo;
	}

	/**
	 * Call this before insertInvestigationDB or insertInvestigationDBSMS on the same instance,
	 * because both reach updateUploadInfo during the run.
	 */
	public void setUploadSserialNo(String uploadSserialNo) {
		UploadSserialNo = uploadSserialNo;
	}
	
	
}
