/*
 * Turns a credit report saved as a .docx file into a ReportWord object using Apache POI. parse
 * reads the first body element as report header data, then scans every cell of each later
 * top-level table in order. A cell whose trimmed text matches a section heading sets the local
 * currMark state, and tables nested in the following cells go to the section helper chosen by that
 * state. The loan, credit card and quasi credit card helpers work in two steps: a numbered summary
 * sentence appends a new record, and the detail tables after it fill in the last appended record,
 * so cells must arrive in document order.
 */
package com.seldetia.dspc.word.parser;

import com.seldetia.dspc.word.parser.entity.CheckDetail;
import com.seldetia.dspc.word.parser.entity.CheckedRecord;
import com.seldetia.dspc.word.parser.entity.ConnubialInfo;
import com.seldetia.dspc.word.parser.entity.CreditCard;
import com.seldetia.dspc.word.parser.entity.CreditCardGuaranteeInfo;
import com.seldetia.dspc.word.parser.entity.CreditInfo;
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
import com.seldetia.dspc.word.parser.entity.SpecialBusiness;
import com.seldetia.dspc.word.parser.entity.WorkExperiences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 解析征信报告的word文档（docx格式）
 */
public class DocxParser {
	/**
	 * Section states held in currMark inside parse: a heading cell sets one, and nested tables are
	 * then routed by it. FLAG_NOTHING means no helper is called until another heading is
	 * recognised. Only the values are compared, so each must stay distinct.
	 */
	private static int FLAG_NOTHING = 0;
	private static int FLAG_REPORTINFO = 1;
	private static int FLAG_POFILE = 2;
	private static int FLAG_CONNUBIAL_INFO = 3;
	private static int FLAG_LIVEDINFO = 4;
	private static int FLAG_WORKEXPERIENCE = 5;
	private static int FLAG_CREDIT_INFO = 6;
	private static int FLAG_OVERDUE_COLL = 7;
	private static int FLAG_NO_PAYED = 8;
	private static int FLAG_NO_DESTROY_CRECARD = 9;
	private static int FLAG_NO_DESTROY_QUACRDCARD = 10;
	private static int FLAG_NO_GUARANTEECOLLECTION_QUACRDCARD = 11;
	private static int FLAG_LOAN = 12;
	private static int FLAG_CREDIT_CARD = 13;
	private static int FLAG_QUASI_CREDIT_CARD = 14;
	private static int FLAG_LOAN_GUARNTEE_INFO = 15;
	private static int FLAG_CREDITCARD_GUARNTEE_INFO = 16;
	private static int FLAG_HOUSE_FUND = 17;
	private static int FLAG_ASKED_TOTAL = 18;
	private static int FLAG_ASKED_DETAIL = 19;
	/**
	 * Single shared instance, created on the first getInstance call; its only per-instance state
	 * is the three compiled patterns below.
	 */
	private static DocxParser parser=null;
	
	/**
	 * Full date with year, month and day, e.g. 2012年3月5日; used to pull issue, due and
	 * last-repayment dates out of summary sentences.
	 */
	private Pattern date = Pattern.compile("\\d+年\\d+月\\d+日");
	/**
	 * Year and month only; record headings carry a range, so two successive find calls on one
	 * matcher give its start and then its end, e.g. 2013年04月 then 2015年03月.
	 */
	private Pattern date2 = Pattern.compile("\\d+年\\d+月");
	/**
	 * The bracket is one character class of digits, '+', ',' and '?', so find returns the first
	 * run of those characters, e.g. 100,000 from 发放的100,000元.
	 */
	private Pattern money = Pattern.compile("[\\d+,?\\d+]+");
	/**
	 * Private, so instances come only from getInstance.
	 */
	private DocxParser(){}
	public static DocxParser getInstance(){
		if(null==parser){
			parser = new DocxParser();
		}
		return parser;
	}
	
	/**
	 * 解析word文档
	 * @param filePath   文档所在路径
	 * @return 返回解析后的word文档对象
	 */
	public ReportWord parse(String filePath) throws Exception{
		// Every helper writes into this object; it is returned at the 报告说明 heading or after the
		// last body element.
		ReportWord word = new ReportWord();
		OPCPackage opcPackage = null;
		try{
			// Opens the file as an OOXML package; the finally block reverts it, which releases the
			// file without writing anything back.
			opcPackage = POIXMLDocument.openPackage(filePath);
			XWPFDocument xwpfDocument = new XWPFDocument(opcPackage);
			XWPFTable xwpfTable = null;
			
			//第一个元素为报告基本信息，单独处理
			parseReportInfo(xwpfDocument.getBodyElements().get(0), word);
			
			// Starts in report-info mode, so nested tables met before the first recognised heading
			// still go to parseReportInfo, and unrecognised text does not clear this mode.
			int currMark = FLAG_REPORTINFO;
			// Index 0 was consumed above, so scanning starts at 1.
			for(int i=1;i<xwpfDocument.getBodyElements().size();i++){
				IBodyElement element = xwpfDocument.getBodyElements().get(i);
				
				// Paragraphs and other non-table elements are skipped; headings are only
				// recognised inside table cells.
				if(element instanceof XWPFTable){
					xwpfTable = (XWPFTable)element;
					List<XWPFTableRow> rows = xwpfTable.getRows();
					// Rows and cells are visited in document order; that order is what lets the
					// heading state and the last-record updates in the helpers line up with the
					// report.
					for(int j=0;j<rows.size();j++){
						List<XWPFTableCell> cells = rows.get(j).getTableCells();
						for(XWPFTableCell cell:cells){
							// Blank cells leave currMark unchanged, which lets a container cell
							// holding only a nested table inherit the mode set by the heading cell
							// before it.
							if(!"".equals(cell.getText().trim())){
								//特殊处理：分析出当前是那个环节的元素
								if("身份信息".equals(cell.getText().trim())){
									// The identity, spouse, residence and work headings need an
									// exact match of the trimmed text; all later headings only
									// need a suffix match.
									currMark = FLAG_POFILE;
								}else if("配偶信息".equals(cell.getText().trim())){
									currMark = FLAG_CONNUBIAL_INFO;
								}else if("居住信息".equals(cell.getText().trim())){
									currMark = FLAG_LIVEDINFO;
								}else if("职业信息".equals(cell.getText().trim())){
									currMark = FLAG_WORKEXPERIENCE;
								}else if(cell.getText().trim().endsWith("信用提示")){
									currMark = FLAG_CREDIT_INFO;
								}else if(cell.getText().trim().endsWith("逾期（透支）信息汇总")){
									currMark = FLAG_OVERDUE_COLL;
								}else if(cell.getText().trim().endsWith("未结清贷款信息汇总")){
									currMark = FLAG_NO_PAYED;
								}else if(cell.getText().trim().endsWith("未销户贷记卡信息汇总")){
									currMark = FLAG_NO_DESTROY_CRECARD;
								}else if(cell.getText().trim().endsWith("未销户准贷记卡信息汇总")){
									currMark = FLAG_NO_DESTROY_QUACRDCARD;
								}else if(cell.getText().trim().endsWith("对外担保信息汇总")){
									currMark = FLAG_NO_GUARANTEECOLLECTION_QUACRDCARD;
								}else if(cell.getText().trim().endsWith("贷款")){
									// Suffix checks run in this order and the first match wins;
									// any non-blank text ending in 贷款 that did not match an
									// earlier summary heading switches to loan mode.
									currMark = FLAG_LOAN;
								}else if(cell.getText().trim().endsWith("贷记卡")&&cell.getText().trim().indexOf("准贷记卡")<0){
									// 准贷记卡 also ends with 贷记卡, so texts containing it are excluded
									// here and fall through to the quasi-card branch; e.g. 准贷记卡
									// alone sets FLAG_QUASI_CREDIT_CARD while 贷记卡 sets
									// FLAG_CREDIT_CARD.
									currMark = FLAG_CREDIT_CARD;
								}else if(cell.getText().trim().endsWith("准贷记卡")){
									currMark = FLAG_QUASI_CREDIT_CARD;
								}else if(cell.getText().trim().endsWith("贷款担保信息")){
									currMark = FLAG_LOAN_GUARNTEE_INFO;
								}else if(cell.getText().trim().endsWith("信用卡担保信息")){
									currMark = FLAG_CREDITCARD_GUARNTEE_INFO;
								}else if(cell.getText().trim().endsWith("住房公积金参缴记录")){
									currMark = FLAG_HOUSE_FUND;
								}else if(cell.getText().trim().endsWith("查询记录汇总")){
									currMark = FLAG_ASKED_TOTAL;
								}else if(cell.getText().trim().endsWith("查询记录明细")){
									currMark = FLAG_ASKED_DETAIL;
								}else if(cell.getText().trim().endsWith("报告说明")){
									//关键词"报告说明"表示信息已经解析完成，后面的内容不需要解析
									return word;
								}else{
									// Other text clears the mode, except in report-info, loan and
									// card modes: there, body text such as a numbered loan
									// sentence must keep the mode so the record helpers below
									// receive it. In any other section a stray caption makes later
									// nested tables be ignored until the next heading.
									if(currMark!=FLAG_REPORTINFO&&currMark!=FLAG_LOAN&&currMark!=FLAG_CREDIT_CARD&&currMark!=FLAG_QUASI_CREDIT_CARD){
										currMark = FLAG_NOTHING;
									}
								}
								
								//按照前面分析的类变量的值，区分不同的解析方法
								if(currMark==FLAG_LOAN){
									//解析贷款信息
									parseLoan(cell, word);
								}else if(currMark==FLAG_CREDIT_CARD){
									//解析贷记卡信息
									parseCreditCard(cell, word);
								}else if(currMark==FLAG_QUASI_CREDIT_CARD){
									//解析准贷记卡信息
									parseQuasiCreditCard(cell, word);
								}
							}
							
							
							//表格套表格的情况
							if(cell.getBodyElements()!=null&&cell.getBodyElements().size()>0){
								// Nested tables inside this same cell are routed by currMark,
								// which may just have been set by this cell's own text.
								for(IBodyElement tmpEle:cell.getBodyElements()){
									// Under FLAG_NOTHING nested tables are skipped.
									if(tmpEle instanceof XWPFTable&&FLAG_NOTHING!=currMark){
										// Report-info mode persists across unrecognised text, so
										// every nested table before the first heading is offered
										// to parseReportInfo, which reads only the rows it
										// recognises.
										if(FLAG_REPORTINFO==currMark){
											parseReportInfo(tmpEle,word);					//报告基本信息
										}else if(FLAG_POFILE==currMark){
											// The identity table must come before the spouse,
											// residence and work tables, because their helpers
											// write into the profile this call creates.
											parsePofile(tmpEle,word);						//个人信息
										}else if(FLAG_CONNUBIAL_INFO==currMark){
											parseConnubialInfo(tmpEle,word);				//配偶信息
										}else if(FLAG_LIVEDINFO==currMark){
											parseLivedInfo(tmpEle,word);					//居住信息
										}else if(FLAG_WORKEXPERIENCE==currMark){
											parseWorkExperiences(tmpEle,word);				//职业信息
										}else if(FLAG_CREDIT_INFO==currMark){
											parseCreditInfo(tmpEle,word);					//信用提示
										}else if(FLAG_OVERDUE_COLL==currMark){
											parseOverDueInfoCollection(tmpEle,word);		//逾期汇总
										}else if(FLAG_NO_PAYED==currMark){
											parseNoPayedInfoCollection(tmpEle,word);		//未结清贷款汇总
										}else if(FLAG_NO_DESTROY_CRECARD==currMark){
											parseNoDestroyedCrtCardCollection(tmpEle,word);	//未销户贷记卡汇总
										}else if(FLAG_NO_DESTROY_QUACRDCARD==currMark){
											parseNoDestroyedQuasiCrtCardCollection(tmpEle,word);	//未销户准贷记卡汇总
										}else if(FLAG_NO_GUARANTEECOLLECTION_QUACRDCARD==currMark){
											parseGuaranteeCollection(tmpEle,word);			//对外担保汇总
										}else if(FLAG_LOAN==currMark){
											// Non-blank loan cells were already passed to
											// parseLoan above, and parseLoan walks every nested
											// table of the cell itself, so only blank cells are
											// passed here; the break stops after the first nested
											// table so the cell is handled once.
											if("".equals(cell.getText().trim())){
												parseLoan(cell,word);							//贷款信息
											}
											break;
										}else if(FLAG_CREDIT_CARD==currMark){
											// The whole cell is passed rather than tmpEle;
											// parseCreditCard walks all of the cell's nested
											// tables itself, and the quasi-card branch below does
											// the same.
											parseCreditCard(cell,word);						//贷记卡信息
										}else if(FLAG_QUASI_CREDIT_CARD==currMark){
											parseQuasiCreditCard(cell,word);				//准贷记卡信息
										}else if(FLAG_LOAN_GUARNTEE_INFO==currMark){
											// The guarantee, house fund and inquiry helpers each
											// replace the list, map or summary they set on word,
											// so a second table under the same heading overwrites
											// the first.
											parseLoanGuaranteeInfo(tmpEle,word);			//贷款担保信息
										}else if(FLAG_CREDITCARD_GUARNTEE_INFO==currMark){
											parseCreditCardGuaranteeInfo(tmpEle,word);		//信用卡担保信息
										}else if(FLAG_HOUSE_FUND==currMark){
											parseHouseFundPayedRecord(tmpEle,word);			//公积金参缴记录
										}else if(FLAG_ASKED_TOTAL==currMark){
											parseCheckedRecord(tmpEle,word);				//查询记录汇总
										}else if(FLAG_ASKED_DETAIL==currMark){
											parseCheckDetail(tmpEle,word);						//查询记录明细
										}
									}
								}
							}
						}
					}
				}
			}
			// Reached when no cell ends with 报告说明.
			return word;
		}catch(Exception e){
			// Any failure, including index errors from a layout that does not fit the fixed column
			// positions below, is printed with the file path and rethrown as a new Exception with
			// a fixed message, without attaching the caught exception as its cause.
			e.printStackTrace();
			System.out.println("解析征信报告出错:"+filePath);
			throw new Exception("解析征信报告出错！");
		}finally{
			if(opcPackage!=null){
				// Runs on both success and failure; revert closes the package without saving.
				opcPackage.revert();
			}
		}
	}
	
	/**
	 * 解析报告基本信息
	 * @param element
	 * @param word
	 */
	private void parseReportInfo(IBodyElement element,ReportWord word){
		// Handles both the first body element and nested tables met in report-info mode; an
		// element that is not a table is ignored.
		XWPFTable xwpfTable = null;
		List<XWPFTableRow> rows = null;
		// Set once the header row of the inquirer table is seen; the next row that passes the
		// checks is read as data.
		boolean isQuested = false;		//是否已进入“被查询者姓名”环节
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			rows = xwpfTable.getRows();
			for(int k=0;k<rows.size();k++){
				List<XWPFTableCell> cells = rows.get(k).getTableCells();
				// Rows whose first cell has no paragraph or run, or a data row with fewer than
				// five cells, throw here; the exception is dropped and the row falls through to
				// the nested-table scan.
				try{
					// Only the first run of the first paragraph is tested, so the label must begin
					// that run.
					XWPFRun run = rows.get(k).getTableCells().get(0).getParagraphs().get(0).getRuns().get(0);
					if(run.getText(0).startsWith("被查询者姓名")){
						isQuested = true;
						continue;
					}else{
						if(isQuested){
							String ou = "";
							String op = "";
							// Column 3 holds organisation and operator joined by '/', e.g.
							// XX银行/op01 gives ou XX银行 and op op01; without a '/' both stay empty
							// strings.
							String[] organizer = rows.get(k).getTableCells().get(3).getText().trim().split("/");
							if(organizer.length>1){
								ou = organizer[0];
								op = organizer[1];
							}
							// Columns 0 to 2 give name, ID type and ID number, and column 4 the
							// inquiry reason.
							word.setWhoWasChecked(rows.get(k).getTableCells().get(0).getText().trim());			//被查询者姓名
							word.setIDType(rows.get(k).getTableCells().get(1).getText().trim());			//被查询者证件类型
							word.setIDNum(rows.get(k).getTableCells().get(2).getText().trim());			//被查询者证件号码
							word.setOrganization(ou);				//查询机构
							word.setOperator(op);				//操作员
							word.setReason(rows.get(k).getTableCells().get(4).getText().trim());			//查询原因
							
							// Stops after the first data row, so later rows and their nested
							// tables are not visited.
							return;
						}
					}
				}catch(Exception e){
					//行结构不符合时忽略，继续解析嵌套表格
				}
				// Nested tables here hold the report title and labelled values such as the report
				// number and times.
				for(XWPFTableCell cell:cells){
					if(cell.getBodyElements()!=null&&cell.getBodyElements().size()>0){
						for(IBodyElement tmpEle:cell.getBodyElements()){
							if(tmpEle instanceof XWPFTable){
								List<XWPFTableRow> submitReportInfoRows = ((XWPFTable)tmpEle).getRows();
								for(XWPFTableRow row:submitReportInfoRows){
									for(XWPFTableCell c:row.getTableCells()){
										// This lookup is outside the try, so a nested cell whose
										// first paragraph has no run throws up to parse, which
										// rethrows it.
										XWPFRun run = c.getParagraphs().get(0).getRuns().get(0);
										// The title is found by style alone: a bold first run with
										// font size 24.
										if(run.getFontSize()==24&&run.isBold()){
											word.setType(run.getText(0));
										}else if(run.getText(0).startsWith("报告编号:")){
											// Each substring length equals the label length
											// including the ASCII colon: 报告编号: is 5 characters,
											// 查询请求时间: is 7 and 报告时间: is 5. A label written with a
											// full-width colon would not match these prefixes.
											word.setSerialNo(run.getText(0).substring(5));				//报告编号
										}else if(run.getText(0).startsWith("查询请求时间:")){
											word.setAskAt(run.getText(0).substring(7));
										}else if(run.getText(0).startsWith("报告时间:")){
											word.setCreateAt(run.getText(0).substring(5));			//报告时间
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 解析个人信息
	 * @param element
	 * @param word
	 */
	private void parsePofile(IBodyElement element,ReportWord word){
		// Reads a fixed four-row layout: rows 0 and 2 are labels, row 1 has eight value cells and
		// row 3 two address cells; rows beyond index 3 are ignored.
		XWPFTable xwpfTable = null;
		List<XWPFTableRow> rows = null;
		XWPFTableRow row = null;
		
		// A fresh Profile is set on word each call, replacing any earlier one, so spouse,
		// residence and work data must be parsed after this, since those helpers write into
		// word.getProfile().
		Profile profile = new Profile();
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			rows = xwpfTable.getRows();
			for(int k=0;k<rows.size();k++){
				if(k==0||k==2){
					continue;		//去掉每个表的第1、3行
				}else{
					row = rows.get(k);
					if(k==1){
						// Column order in row 1: 0 gender, 1 birthday, 2 marital status, 3 mobile,
						// 4 office phone, 5 home phone, 6 education, 7 professional title.
						profile.setBirthday(row.getTableCells().get(1).getText().trim());			//birthday	出生日期
						profile.setEducation(row.getTableCells().get(6).getText().trim());			//education	学历
						profile.setGender(row.getTableCells().get(0).getText().trim());				//gender	性别
						profile.setHomeTel(row.getTableCells().get(5).getText().trim());			//homeTel	住宅电话
						profile.setIsMarried(row.getTableCells().get(2).getText().trim());			//isMarried	婚姻状况
						profile.setMobile(row.getTableCells().get(3).getText().trim());				//mobile	手机号码
						profile.setOfficeTel(row.getTableCells().get(4).getText().trim());			//officeTel	单位电话
						profile.setQualification(row.getTableCells().get(7).getText().trim());		//qualification	职称
					}else if(k==3){
						// Row 3: postal address in cell 0, registered address in cell 1.
						profile.setRegisterAddr(row.getTableCells().get(1).getText().trim());		//registerAddr	户籍地址
						profile.setPostAddr(row.getTableCells().get(0).getText().trim());			//postAddr		通讯地址
					}
				}
			}
			
			//添加到word对象
			word.setProfile(profile);
		}
	}
	
	/**
	 * 解析配偶信息
	 * @param element
	 * @param word
	 */
	private void parseConnubialInfo(IBodyElement element,ReportWord word){
		// Only row 1 is read; a table with just its header row leaves the spouse unset, and extra
		// rows are ignored.
		XWPFTable xwpfTable = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			if(xwpfTable.getRows().size()>1){
				ConnubialInfo connubial = new ConnubialInfo();
				// Cells 0 to 4 of row 1: name, ID type, ID number, employer and phone.
				connubial.setName(xwpfTable.getRows().get(1).getTableCells().get(0).getText().trim());
				connubial.setIdType(xwpfTable.getRows().get(1).getTableCells().get(1).getText().trim());
				connubial.setIdNum(xwpfTable.getRows().get(1).getTableCells().get(2).getText().trim());
				connubial.setCompony(xwpfTable.getRows().get(1).getTableCells().get(3).getText().trim());
				connubial.setTel(xwpfTable.getRows().get(1).getTableCells().get(4).getText().trim());
				word.getProfile().setConnubialInfo(connubial);
			}
		}
	}
	
	/**
	 * 解析居住信息
	 * @param element
	 * @param word
	 */
	private void parseLivedInfo(IBodyElement element,ReportWord word){
		// Each row after the header becomes one entry; column 0 is not read, and the list replaces
		// any set on the profile before.
		XWPFTable xwpfTable = null;
		List<LivedInfo> livedInfos = new ArrayList<LivedInfo>();
		LivedInfo livedInfo = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			//从第二行开始解析数据
			for(int i=1;i<xwpfTable.getRows().size();i++){
				livedInfo = new LivedInfo();
				// Columns 1 to 3: address, residence status and update time.
				livedInfo.setAddress(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
				livedInfo.setStatus(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
				livedInfo.setUpdateAt(xwpfTable.getRows().get(i).getTableCells().get(3).getText().trim());
				
				//添加到list
				livedInfos.add(livedInfo);
			}
			//添加到个人档案中
			word.getProfile().setLivedInfos(livedInfos);
		}
	}
	
	/**
	 * 解析职业信息
	 * @param element
	 * @param word
	 */
	private void parseWorkExperiences(IBodyElement element,ReportWord word){
		// The work table has two blocks that share sequence numbers in column 0: rows after a
		// header whose column 1 starts with 工作单位 create records, and rows after a header starting
		// with 职业 add job details to the record with the same number.
		XWPFTable xwpfTable = null;
		int sign = 0;
		// Keyed by the sequence-number text; a repeated number in the company block replaces the
		// earlier record.
		Map<String,WorkExperiences> workExpMap = new HashMap<String,WorkExperiences>();
		String seqNo = "";
		WorkExperiences workExperiences = new WorkExperiences();
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			for(int i=0;i<xwpfTable.getRows().size();i++){
				// Every row must have at least two cells, as column 1 is read before the row type
				// is known.
				if(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim().startsWith("工作单位")){
					sign = 1;
				}else if(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim().startsWith("职业")){
					sign = 2;
				}else{
					// sign 0 means no block header has been seen yet, so rows before the first
					// header are dropped.
					switch(sign){
						case 1:			//职业经历--工作单位信息
							seqNo = xwpfTable.getRows().get(i).getTableCells().get(0).getText().trim();
							workExperiences = new WorkExperiences();
							workExperiences.setSortNo(xwpfTable.getRows().get(i).getTableCells().get(0).getText().trim());
							workExperiences.setCompany(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
							workExperiences.setAddress(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
							//添加到临时存放Map
							workExpMap.put(seqNo, workExperiences);
							break;
						case 2:			//职业经历--职业信息
							// A job row whose number had no company row is skipped; the continue
							// moves to the next row.
							workExperiences = workExpMap.get(xwpfTable.getRows().get(i).getTableCells().get(0).getText().trim());
							if(workExperiences==null){
								continue;
							}
							// Job row columns: 1 nature, 2 industry, 3 title, 4 level, 5 start, 6
							// update time.
							workExperiences.setIndustry(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
							workExperiences.setJobNature(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
							workExperiences.setLevel(xwpfTable.getRows().get(i).getTableCells().get(4).getText().trim());
							workExperiences.setStartedAt(xwpfTable.getRows().get(i).getTableCells().get(5).getText().trim());
							workExperiences.setTitle(xwpfTable.getRows().get(i).getTableCells().get(3).getText().trim());
							workExperiences.setUpdateAt(xwpfTable.getRows().get(i).getTableCells().get(6).getText().trim());
							break;
						default:		//信息不需要的时候，继续向下
							break;
					}
				}
			}
		}
		// Set even when the element is not a table, in which case the map is empty; it replaces
		// any earlier map on the profile.
		word.getProfile().setExperiences(workExpMap);
	}
	
	/**
	 * 解析信用提示
	 * @param element
	 * @param word
	 */
	private void parseCreditInfo(IBodyElement element,ReportWord word){
		XWPFTable xwpfTable = null;
		CreditInfo creditInfo = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			// Needs a header row plus row 1, which must have at least eleven cells, indices 0 to
			// 10.
			if(xwpfTable.getRows().size()>=2){
				creditInfo = new CreditInfo();
				creditInfo.setHouseLoansNum(xwpfTable.getRows().get(1).getTableCells().get(0).getText().trim());
				creditInfo.setBusinessHouseLoansNum(xwpfTable.getRows().get(1).getTableCells().get(1).getText().trim());
				creditInfo.setOtherLoansNum(xwpfTable.getRows().get(1).getTableCells().get(2).getText().trim());
				creditInfo.setFirstLoanGotAt(xwpfTable.getRows().get(1).getTableCells().get(3).getText().trim());
				creditInfo.setAccountsNum(xwpfTable.getRows().get(1).getTableCells().get(4).getText().trim());
				creditInfo.setFirstCardGotAt(xwpfTable.getRows().get(1).getTableCells().get(5).getText().trim());
				creditInfo.setQuasiCardsNum(xwpfTable.getRows().get(1).getTableCells().get(6).getText().trim());
				creditInfo.setFirstQuasiCardGotAt(xwpfTable.getRows().get(1).getTableCells().get(7).getText().trim());
				creditInfo.setSelfDeclaredNum(xwpfTable.getRows().get(1).getTableCells().get(8).getText().trim());
				creditInfo.setObjection(xwpfTable.getRows().get(1).getTableCells().get(9).getText().trim());
				creditInfo.setObjectionOne(xwpfTable.getRows().get(1).getTableCells().get(10).getText().trim());
				
				//添加到word对象
				word.setCreditInfo(creditInfo);
			}
		}
	}
	
	/**
	 * 解析逾期（透支）信息汇总信息
	 * @param element
	 * @param word
	 */
	private void parseOverDueInfoCollection(IBodyElement element,ReportWord word){
		XWPFTable xwpfTable = null;
		OverDueInfoCollection overDueInfoCollection = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			// Data is on row 2 below two header rows, so at least three rows are required; the
			// twelve cells form three groups of four: loans 0 to 3, credit cards 4 to 7, quasi
			// credit cards 8 to 11.
			if(xwpfTable.getRows().size()>=3){
				overDueInfoCollection = new OverDueInfoCollection();
				overDueInfoCollection.setLoanNum(xwpfTable.getRows().get(2).getTableCells().get(0).getText().trim());
				overDueInfoCollection.setLoanMonth(xwpfTable.getRows().get(2).getTableCells().get(1).getText().trim());
				overDueInfoCollection.setLoanMaxAmount(xwpfTable.getRows().get(2).getTableCells().get(2).getText().trim());
				overDueInfoCollection.setLoanMaxMonths(xwpfTable.getRows().get(2).getTableCells().get(3).getText().trim());
				overDueInfoCollection.setCrdCardAccounts(xwpfTable.getRows().get(2).getTableCells().get(4).getText().trim());
				overDueInfoCollection.setCrdCardMonth(xwpfTable.getRows().get(2).getTableCells().get(5).getText().trim());
				overDueInfoCollection.setCrdCardMaxAmount(xwpfTable.getRows().get(2).getTableCells().get(6).getText().trim());
				overDueInfoCollection.setCrdCardMaxMonths(xwpfTable.getRows().get(2).getTableCells().get(7).getText().trim());
				overDueInfoCollection.setQcCardAccounts(xwpfTable.getRows().get(2).getTableCells().get(8).getText().trim());
				overDueInfoCollection.setQcCardMonth(xwpfTable.getRows().get(2).getTableCells().get(9).getText().trim());
				overDueInfoCollection.setQcCardMaxAmount(xwpfTable.getRows().get(2).getTableCells().get(10).getText().trim());
				overDueInfoCollection.setQcCardMaxMonths(xwpfTable.getRows().get(2).getTableCells().get(11).getText().trim());
				
				//添加到word对象
				word.setOverDueInfoCollection(overDueInfoCollection);
			}
		}
	}
	
	/**
	 * 解析未结清贷款信息汇总
	 * @param element
	 * @param word
	 */
	private void parseNoPayedInfoCollection(IBodyElement element,ReportWord word){
		XWPFTable xwpfTable = null;
		NoPayedInfoCollection collection = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			// Only row 1 is read, with six cells in the order set below; any further rows are
			// ignored.
			if(xwpfTable.getRows().size()>=2){
				collection = new NoPayedInfoCollection();
				collection.setCompanys(xwpfTable.getRows().get(1).getTableCells().get(0).getText().trim());
				collection.setOrganizations(xwpfTable.getRows().get(1).getTableCells().get(1).getText().trim());
				collection.setNum(xwpfTable.getRows().get(1).getTableCells().get(2).getText().trim());
				collection.setAmount(xwpfTable.getRows().get(1).getTableCells().get(3).getText().trim());
				collection.setSurplusAmount(xwpfTable.getRows().get(1).getTableCells().get(4).getText().trim());
				collection.setAvg6monthPay(xwpfTable.getRows().get(1).getTableCells().get(5).getText().trim());
				
				//添加到word对象
				word.setNoPayedInfoCollection(collection);
			}
		}
		
	}
	/**
	 * 解析未销户贷记卡汇总
	 * @param element
	 * @param word
	 */
	private void parseNoDestroyedCrtCardCollection(IBodyElement element,ReportWord word){
		XWPFTable xwpfTable = null;
		NoDestroyedCrtCardCollection collection = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			// Same shape as the unpaid-loan summary but with eight cells in row 1; stored through
			// setDestroyedCrtCardCollection.
			if(xwpfTable.getRows().size()>=2){
				collection = new NoDestroyedCrtCardCollection();
				collection.setCompanys(xwpfTable.getRows().get(1).getTableCells().get(0).getText().trim());
				collection.setOrganizations(xwpfTable.getRows().get(1).getTableCells().get(1).getText().trim());
				collection.setAccounts(xwpfTable.getRows().get(1).getTableCells().get(2).getText().trim());
				collection.setAmount(xwpfTable.getRows().get(1).getTableCells().get(3).getText().trim());
				collection.setMaxAmount(xwpfTable.getRows().get(1).getTableCells().get(4).getText().trim());
				collection.setLeastAmount(xwpfTable.getRows().get(1).getTableCells().get(5).getText().trim());
				collection.setUsedAmount(xwpfTable.getRows().get(1).getTableCells().get(6).getText().trim());
				collection.setAvg6monthPay(xwpfTable.getRows().get(1).getTableCells().get(7).getText().trim());
				
				//添加到word对象
				word.setDestroyedCrtCardCollection(collection);
			}
		}
	}
	/**
	 * 解析未销户准贷记卡信息汇总
	 * @param element
	 * @param word
	 */
	private void parseNoDestroyedQuasiCrtCardCollection(IBodyElement element,ReportWord word){
		XWPFTable xwpfTable = null;
		NoDestroyedQuasiCrtCardCollection collection = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			// Eight cells in row 1, matching the credit card summary except cells 6 and 7.
			if(xwpfTable.getRows().size()>=2){
				collection = new NoDestroyedQuasiCrtCardCollection();
				collection.setCompanys(xwpfTable.getRows().get(1).getTableCells().get(0).getText().trim());
				collection.setOrganizations(xwpfTable.getRows().get(1).getTableCells().get(1).getText().trim());
				collection.setAccounts(xwpfTable.getRows().get(1).getTableCells().get(2).getText().trim());
				collection.setAmount(xwpfTable.getRows().get(1).getTableCells().get(3).getText().trim());
				collection.setMaxAmount(xwpfTable.getRows().get(1).getTableCells().get(4).getText().trim());
				collection.setLeastAmount(xwpfTable.getRows().get(1).getTableCells().get(5).getText().trim());
				collection.setSurplusAmount(xwpfTable.getRows().get(1).getTableCells().get(6).getText().trim());
				collection.setAvg6monthOverdraft(xwpfTable.getRows().get(1).getTableCells().get(7).getText().trim());
				
				//添加到word对象
				word.setNoDestroyedQuasiCrtCardCollection(collection);
			}
		}
	}
	/**
	 * 解析对外担保信息汇总（暂不解析）
	 * @param element
	 * @param word
	 */
	private void parseGuaranteeCollection(IBodyElement element,ReportWord word){
	}
	
	/**
	 * 解析贷款信息
	 * @param cell
	 * @param word
	 */
	private void parseLoan(XWPFTableCell cell,ReportWord word){
		// A numbered sentence such as 1.2012年... starts a new loan; any other text sends the cell
		// to the detail-table branch.
		String regStr = "^\\d+\\..*$";
		
		String paraText = cell.getText().trim();
		Loan loan = null;
		XWPFTableRow row = null;
		// Remembers which header row was seen last in the nested tables, so each data row is read
		// with that header's layout; it starts at 0 on every call, so data rows before any header
		// are ignored.
		int sign = 0;		//贷款信息解析指针
		if(!"".equals(paraText)&&Pattern.matches(regStr, paraText)){
			loan = new Loan();
			
			// Fields are found by position after splitting on the full-width comma. For
			// tmpArray[0] = 1.2012年3月5日“XX银行”发放的100,000元（人民币）个人住房贷款: startAt 2012年3月5日,
			// organization “XX银行” (after the first 日 through the closing quote), amount 100,000
			// (first number after that quote), currency 人民币 (inside the first full-width
			// brackets), type 个人住房贷款 (after the closing bracket).
			String[] tmpArray = paraText.split("，");
			Matcher m = date.matcher(tmpArray[0]);
			if(m.find()){
				loan.setStartAt(m.group());		//starAt	发放日期
			}
			
			loan.setOrganization(tmpArray[0].substring(tmpArray[0].indexOf("日")+1,tmpArray[0].indexOf("”")+1));		//organization	发放机构
			Matcher m2 = money.matcher(tmpArray[0].substring(tmpArray[0].indexOf("”")));
			if(m2.find()){
				loan.setAmount(m2.group());		//amount			发放金额
			}
			
			// substring(3) drops a three-character prefix, e.g. 业务号X123 gives X123.
			loan.setBusinessNo(tmpArray[1].substring(3));					//businessNo	业务号
			loan.setType(tmpArray[0].substring(tmpArray[0].indexOf("）")+1));//type			业务种类
			loan.setCurrency(tmpArray[0].substring(tmpArray[0].indexOf("（")+1,tmpArray[0].indexOf("）")));							//currency		币种
			// The third segment is stored whole as the guarantee method.
			loan.setGuarantee(tmpArray[2]);									//guarantee		担保方式
			// Two sentence styles: one names an account status in its last segment. In both, a
			// six-part split means segment 3 holds the repayment periods and the later fields
			// shift by one.
			if(paraText.indexOf("账户状态")>=0){
				//具有两种样式，不同之处在于该样式含有“账户状态”字样
				loan.setStatus(tmpArray[tmpArray.length-1].substring(tmpArray[tmpArray.length-1].indexOf("“")+1,tmpArray[tmpArray.length-1].indexOf("”")));//status
				if(tmpArray.length==6){
					// Rate is the part of segment 4 before the first full stop, and finAt is the
					// first full date in that same segment.
					loan.setRate(tmpArray[4].split("。")[0]);		//rate		利率
					Matcher m3 = date.matcher(tmpArray[4]);
					if(m3.find()){
						loan.setFinAt(m3.group());					//finAt		到期日期
					}
					
					// Drops the final character, e.g. 240期 gives 240.
					loan.setPeriods(tmpArray[3].substring(0,tmpArray[3].length()-1));	//periods	还款期数
				}else{
					// With any other segment count no periods are set, and segment 3 carries both
					// rate and date.
					loan.setRate(tmpArray[3].split("。")[0]);		//rate		利率
					Matcher m3 = date.matcher(tmpArray[3]);
					if(m3.find()){
						loan.setFinAt(m3.group());				//finAt		到期日期
					}
				}
			}else{
				//以下数据为样式1的处理数据
				if(tmpArray.length==6){
					// Status-free style with six parts: periods in segment 3, rate in 4 and both
					// dates in 5.
					loan.setPeriods(tmpArray[3].substring(0,tmpArray[3].length()-1));	//periods	还款期数
					loan.setRate(tmpArray[4]);					//rate		利率
					// Two finds on one segment: the first date becomes endAt and the second finAt;
					// with a single date finAt stays unset.
					Matcher m3 = date.matcher(tmpArray[5]);
					if(m3.find()){
						loan.setEndAt(m3.group());				//endAt		到期日期
					}
					if(m3.find()){
						loan.setFinAt(m3.group());				//finAt		最后还款日
					}
				}else{
					// Other counts: rate in segment 3 and the dates in segment 4.
					loan.setRate(tmpArray[3]);				//rate		利率
					Matcher m3 = date.matcher(tmpArray[4]);
					if(m3.find()){
						loan.setEndAt(m3.group());			//endAt		到期日期
					}
					if(m3.find()){
						loan.setFinAt(m3.group());			//finAt		最后还款日
					}
				}
			}
			
			// This record now receives every detail row until the next numbered sentence appends
			// another.
			word.getLoans().add(loan);
			
		}else{
			//解析本笔贷款明细行-->表格情况
			if(cell.getBodyElements()!=null&&cell.getBodyElements().size()>0){
				for(IBodyElement tmpEle:cell.getBodyElements()){
					if(tmpEle instanceof XWPFTable){
						XWPFTable xwpfTable = (XWPFTable)tmpEle;
						for(int k=0;k<xwpfTable.getRows().size();k++){
							row = xwpfTable.getRows().get(k);
							// Header rows are recognised by cell count plus label and are not
							// stored themselves; the rows after them are read with the matching
							// layout. An 8-cell row starting with 账户状态 selects the status layout.
							if(row.getTableCells().size()==8&&row.getTableCells().get(0).getText().trim().startsWith("账户状态")){//本条数据开始“账户状态”行解析
								sign = 1;	//账户状态
							}else if(row.getTableCells().size()==6&&row.getTableCells().get(0).getText().trim().startsWith("当前逾期期数")){//本条数据开始“当前逾期期数”行解析
								// A 6-cell 当前逾期期数 header selects the current-overdue layout.
								sign = 2;	//逾期状态
							}else if(row.getTableCells().size()==1&&row.getTableCells().get(0).getText().trim().endsWith("还款记录")){//本条数据开始“还款状态”行解析
								//调整还款状态时间
								Loan tmpLoan = word.getLoans().getLast();
								// A heading such as 2013年04月-2015年03月的还款记录 yields startRt 2013年04月
								// and endRt 2015年03月 on the last loan.
								Matcher m4 = date2.matcher(row.getTableCells().get(0).getText().trim());
								if(m4.find()){
									tmpLoan.setStartRt(m4.group());
								}
								if(m4.find()){
									tmpLoan.setEndRt(m4.group());
								}
								sign = 3;
							}else if(row.getTableCells().size()==1&&row.getTableCells().get(0).getText().trim().endsWith("逾期记录")){//本条数据开始“逾期记录”行解析
								//调整逾期记录时间
								Loan tmpLoan = word.getLoans().getLast();
								Matcher m4 = date2.matcher(row.getTableCells().get(0).getText().trim());
								// A fresh summary replaces any earlier one on the last loan, and
								// the overdue rows that follow are added to it.
								OverdueRecordSummary summary = new OverdueRecordSummary();
								if(m4.find()){
									summary.setStartAt(m4.group());
								}
								if(m4.find()){
									summary.setEndAt(m4.group());
								}
								tmpLoan.setOverdueRecordSummary(summary);
								sign = 4;
							}else if(row.getTableCells().size()==6&&row.getTableCells().get(0).getText().trim().endsWith("逾期月份")){
								//调整解析逾期行状态
								sign = 4;
							}else if(row.getTableCells().size()==5&&row.getTableCells().get(0).getText().trim().endsWith("特殊交易类型")){
								//调整解析特殊交易状态
								sign = 5;
							}else{
								// Any row that is not a header is data for the layout chosen by
								// the last header seen in this call.
								switch(sign){
									case 1:			//账户状态
										//是“账户状态”行，那么开始解析最后的贷款记录
										loan = word.getLoans().getLast();
										if(loan!=null){
											// Status data row: eight cells in the order of the
											// 账户状态 header.
											loan.setStatus(row.getCell(0).getText().trim());					//status
											loan.setCategory(row.getCell(1).getText().trim());					//category			五级分类
											loan.setBalance(row.getCell(2).getText().trim());					//balance			余额
											loan.setSurplusPaymentNum(row.getCell(3).getText().trim());			//surplusPaymentNum	剩余还款期
											loan.setScheduledPayment(row.getCell(4).getText().trim());			//scheduledPayment	本月应还款
											loan.setScheduledPayAt(row.getCell(5).getText().trim());			//scheduledPayAt	应还款日
											loan.setCurrPayed(row.getCell(6).getText().trim());					//currPayed			本月实还款
											loan.setLastPayedAt(row.getCell(7).getText().trim());				//lastPayedAt		最近一次还款日期
										}
										break;
									case 2:			//当前逾期期数
										Loan tmpLoan = word.getLoans().getLast();
										if(tmpLoan!=null){			//当前逾期状态
											// Six cells: current overdue periods and total, then
											// unpaid principal in the 31-60, 61-90, 91-180 and
											// over-180 day bands.
											tmpLoan.setCurrOverduePeriods(row.getCell(0).getText().trim());		//currOverduePeriods	当前逾期期数
											tmpLoan.setCurrOverdue(row.getCell(1).getText().trim());			//currOverdue			当前逾期总额
											tmpLoan.setOverdue31Tp60(row.getCell(2).getText().trim());			//overdue31Tp60			逾期31-60天未还本金
											tmpLoan.setOverdue61Tp90(row.getCell(3).getText().trim());			//overdue61Tp90			逾期61-90天未还本金
											tmpLoan.setOverdue91Tp180(row.getCell(4).getText().trim());			//overdue91Tp180		逾期91-180天未还本金
											tmpLoan.setOverdue180(row.getCell(5).getText().trim());				//overdue180			逾期180天以上未还本金
										}
										break;
									case 3:			//还款记录
										tmpLoan = word.getLoans().getLast();
										String states = "";						//还款状况
										if(tmpLoan!=null){
											// Concatenates every cell's trimmed text with no
											// separator, e.g. cells N, N, 1 give NN1; each row
											// replaces the previous value, so only the last row
											// under the heading remains.
											for(XWPFTableCell c:row.getTableCells()){
												states += c.getText().trim();
											}
											
											tmpLoan.setLast24Status(states);
										}
										break;
									case 4:			//逾期记录
										tmpLoan = word.getLoans().getLast();
										// Overdue rows are stored only once a 逾期记录 heading has
										// created the summary.
										if(tmpLoan.getOverdueRecordSummary()!=null){
											// Each row holds two month entries side by side, cells
											// 0 to 2 and 3 to 5, so every row adds two records
											// even if its right half is blank.
											OverdueRecord overdueRecord = new OverdueRecord();
											overdueRecord.setOverdueMonth(row.getCell(0).getText().trim());			//overdueMonth		逾期月份
											overdueRecord.setOverdueMonthsNum(row.getCell(1).getText().trim());		//overdueMonthsNum	逾期月数
											overdueRecord.setAmount(row.getCell(2).getText().trim());				//amount			逾期总额
											
											tmpLoan.getOverdueRecordSummary().getRecords().add(overdueRecord);
											overdueRecord = new OverdueRecord();
											overdueRecord.setOverdueMonth(row.getCell(3).getText().trim());
											overdueRecord.setOverdueMonthsNum(row.getCell(4).getText().trim());
											overdueRecord.setAmount(row.getCell(5).getText().trim());
											
											tmpLoan.getOverdueRecordSummary().getRecords().add(overdueRecord);
										}
										
										break;
									case 5:			//特殊交易警示类型
										tmpLoan = word.getLoans().getLast();
										if(tmpLoan!=null){
											// Five cells per row: type, start date, changed
											// months, amount owed that month and detail; each row
											// appends one entry.
											SpecialBusiness special = new SpecialBusiness();
											special.setType(row.getCell(0).getText().trim());				//type			特殊交易警示类型
											special.setStartAt(row.getCell(1).getText().trim());			//startAt		发生日期
											special.setChangeMonths(row.getCell(2).getText().trim());		//changeMonths	变更月份
											special.setAmount(row.getCell(3).getText().trim());				//amount		当月欠款金额
											special.setDetail(row.getCell(4).getText().trim());				//detail		特殊交易详情
											tmpLoan.getSpeBusinesses().add(special);
										}
										break;
									default:		//信息不需要的时候，继续向下
										break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 解析贷记卡信息
	 * @param cell
	 * @param word
	 */
	private void parseCreditCard(XWPFTableCell cell,ReportWord word){
		// Mirrors parseLoan for credit cards, with card-specific sentence fields and detail
		// headers.
		String regStr = "^\\d+\\..*$";
		
		String paraText = cell.getText().trim();
		XWPFTableRow row = null;
		int sign = 0;		//贷记卡信息解析指针
		CreditCard creditCard = null;
		if(!"".equals(paraText)&&Pattern.matches(regStr, paraText)){
			creditCard = new CreditCard();
			
			// Fixed positions: segment 0 has date, organization and account category in brackets;
			// 1 the business number after three characters; 2 the total amount as its first
			// number; 3 the shared amount as its first number.
			String[] tmpArray = paraText.split("，");
			Matcher m = date.matcher(tmpArray[0]);
			if(m.find()){
				creditCard.setStartAt(m.group());		//starAt	发放日期
			}
			creditCard.setOrganization(tmpArray[0].substring(tmpArray[0].indexOf("日")+1,tmpArray[0].indexOf("”")+1));		//organization		发卡机构
			money.matcher(tmpArray[0].substring(tmpArray[0].indexOf("”")));
			creditCard.setAccountCategory(tmpArray[0].substring(tmpArray[0].indexOf("（")+1,tmpArray[0].indexOf("）")));			//accountCategory	账户类别
			creditCard.setBusinessNo(tmpArray[1].substring(3));															//businessNo		业务号
			Matcher m3 = money.matcher(tmpArray[2]);
			if(m3.find()){
				creditCard.setAmount(m3.group());		//amount			账户总额
			}
			
			Matcher m4 = money.matcher(tmpArray[3]);
			if(m4.find()){
				creditCard.setSharedAmount(m4.group());	//sharedAmount		共享额度
			}
			
			// The status style needs at least seven segments: 4 guarantee, 5 last-repayment date,
			// 6 status inside curly quotes.
			if(paraText.indexOf("账户状态")>=0){
				//样式2的解析----带有账户状态
				creditCard.setGuarantee(tmpArray[4]);			//guarantee		担保方式
				
				Matcher m5 = date.matcher(tmpArray[5]);
				if(m5.find()){
					creditCard.setFinAt(m5.group());		//finAt			最后还款日期
				}
				
				creditCard.setStatus(tmpArray[6].substring(tmpArray[6].indexOf("“")+1,tmpArray[6].indexOf("”")));		//status	账户状态
			}else{
				// String.split drops trailing empty strings, so the guarantee is set only when
				// segment 4 has text after a single 。; e.g. 信用/免担保。截至2015年3月31日 gives guarantee
				// 信用/免担保 and finAt 2015年3月31日, while 信用/免担保。 alone gives one piece and no
				// guarantee.
				String[] realArray = tmpArray[4].split("。");
				if(realArray.length==2){
					creditCard.setGuarantee(realArray[0]);			//guarantee			担保方式
				}
				
				//样式1的解析
				Matcher m6 = date.matcher(tmpArray[4]);
				if(m6.find()){
					creditCard.setFinAt(m6.group());
				}
			}
			//把当前贷记卡记录加入
			word.getCreditCards().add(creditCard);
		}else{
			//解析本笔贷记卡明细行-->表格情况
			if(cell.getBodyElements()!=null&&cell.getBodyElements().size()>0){		//表格套表格
				for(IBodyElement tmpEle:cell.getBodyElements()){
					if(tmpEle instanceof XWPFTable){
						XWPFTable xwpfTable = (XWPFTable)tmpEle;
						for(int k=0;k<xwpfTable.getRows().size();k++){
							row = xwpfTable.getRows().get(k);
							// 5-cell 账户状态 and 账单日 headers pick the two account layouts; the
							// repayment and overdue headings work as in parseLoan.
							if(row.getTableCells().size()==5&&row.getTableCells().get(0).getText().trim().startsWith("账户状态")){
								sign = 1;	//账户状态
							}else if(row.getTableCells().size()==5&&row.getTableCells().get(0).getText().trim().startsWith("账单日")){
								sign = 2;	//账单日
							}else if(row.getTableCells().size()==1&&row.getTableCells().get(0).getText().trim().endsWith("还款记录")){//本条数据开始“还款状态”行解析
								//调整还款状态时间
								CreditCard tmpLoan = word.getCreditCards().getLast();
								// Same date-range handling as for loans; a credit card must
								// already be in the list.
								Matcher m7 = date2.matcher(row.getTableCells().get(0).getText().trim());
								if(m7.find()){
									tmpLoan.setStartRt(m7.group());
								}
								if(m7.find()){
									tmpLoan.setEndRt(m7.group());
								}
								sign = 3;
							}else if(row.getTableCells().size()==1&&row.getTableCells().get(0).getText().trim().endsWith("逾期记录")){//本条数据开始“逾期记录”行解析
								//调整逾期记录时间
								CreditCard tmpLoan = word.getCreditCards().getLast();
								Matcher m4 = date2.matcher(row.getTableCells().get(0).getText().trim());
								OverdueRecordSummary summary = new OverdueRecordSummary();
								if(m4.find()){
									summary.setStartAt(m4.group());
								}
								if(m4.find()){
									summary.setEndAt(m4.group());
								}
								tmpLoan.setOverdueRecordSummary(summary);
								sign = 4;
							}else if(row.getTableCells().size()==6&&row.getTableCells().get(0).getText().trim().endsWith("逾期月份")){
								//调整解析逾期行状态
								sign = 4;
							}else{
								switch(sign){
									case 1:			//账户状态
										//是“账户状态”行，那么开始解析最后的贷记卡记录
										CreditCard card = word.getCreditCards().getLast();
										if(card!=null){
											// Five cells: status, used amount, six-month average
											// use, maximum used and amount due this month.
											card.setStatus(row.getCell(0).getText().trim());		//status		账户状态
											card.setUsed(row.getCell(1).getText().trim());			//used			已用额度
											card.setAvgUsed6Months(row.getCell(2).getText().trim());
											//avgUsed6Months 最近6个月平均使用额度
											card.setMaxAmount(row.getCell(3).getText().trim());
											//maxAmount		最大使用额度
											card.setScheduledPayed(row.getCell(4).getText().trim());//scheduledPayed本月应还款
										}
										break;
									case 2:			//账单日行状态
										//是“账单日”行，那么开始解析最后的贷记卡记录
										card = word.getCreditCards().getLast();
										if(card!=null){
											// Five cells: due day, paid this month, last payment
											// date, current overdue periods and current overdue
											// total.
											card.setPayAt(row.getCell(0).getText().trim());					//payAt		应还款日
											card.setPayed(row.getCell(1).getText().trim());						//payed		本月实还款
											card.setLastPayedAt(row.getCell(2).getText().trim());				//lastPayedAt最近一次还款日期
											card.setCurrOverduePeriods(row.getCell(3).getText().trim());		//currOverduePeriods当前逾期期数
											card.setCurrOverdue(row.getCell(4).getText().trim());				//currOverdue当前逾期总额
										}
										break;
									case 3:
										card = word.getCreditCards().getLast();
										String states = "";						//还款状况
										if(card!=null){
											// Same concatenation as for loans: the last row under
											// the heading wins.
											for(XWPFTableCell c:row.getTableCells()){
												states += c.getText().trim();
											}
											
											card.setLast24Status(states);
										}
										break;
									case 4:			//逾期记录
										card = word.getCreditCards().getLast();
										if(card.getOverdueRecordSummary()!=null){
											// Two records per row, as for loans; rows are kept
											// only after a 逾期记录 heading made a summary.
											OverdueRecord overdueRecord = new OverdueRecord();
											overdueRecord.setOverdueMonth(row.getCell(0).getText().trim());			//overdueMonth		逾期月份
											overdueRecord.setOverdueMonthsNum(row.getCell(1).getText().trim());		//overdueMonthsNum	逾期月数
											overdueRecord.setAmount(row.getCell(2).getText().trim());				//amount			逾期总额
											
											card.getOverdueRecordSummary().getRecords().add(overdueRecord);
											overdueRecord = new OverdueRecord();
											overdueRecord.setOverdueMonth(row.getCell(3).getText().trim());
											overdueRecord.setOverdueMonthsNum(row.getCell(4).getText().trim());
											overdueRecord.setAmount(row.getCell(5).getText().trim());
											
											card.getOverdueRecordSummary().getRecords().add(overdueRecord);
										}
										
										break;
									default:		//信息不需要的时候，继续向下
										break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 解析准贷记卡信息
	 * @param cell
	 * @param word
	 */
	private void parseQuasiCreditCard(XWPFTableCell cell,ReportWord word){
		// Same sentence parsing as parseCreditCard; the detail tables use an 8-cell status layout
		// and record overdraft months in their own summary.
		String regStr = "^\\d+\\..*$";
		
		String paraText = cell.getText().trim();
		XWPFTableRow row = null;
		int sign = 0;		//准贷记卡信息解析指针
		QuasiCreditCard quasiCard = null;
		if(!"".equals(paraText)&&Pattern.matches(regStr, paraText)){
			// Local patterns with the same expressions as the fields shadow them inside this
			// branch.
			Pattern date = Pattern.compile("\\d+年\\d+月\\d+日");
			Pattern money = Pattern.compile("[\\d+,?\\d+]+");
			quasiCard = new QuasiCreditCard();
			
			String[] tmpArray = paraText.split("，");
			Matcher m = date.matcher(tmpArray[0]);
			if(m.find()){
				quasiCard.setStartAt(m.group());		//starAt	发放日期
			}
			quasiCard.setOrganization(tmpArray[0].substring(tmpArray[0].indexOf("日")+1,tmpArray[0].indexOf("”")+1));		//organization		发卡机构
			money.matcher(tmpArray[0].substring(tmpArray[0].indexOf("”")));
			quasiCard.setAccountCategory(tmpArray[0].substring(tmpArray[0].indexOf("（")+1,tmpArray[0].indexOf("）")));			//accountCategory	账户类别
			quasiCard.setBusinessNo(tmpArray[1].substring(3));															//businessNo		业务号
			Matcher m3 = money.matcher(tmpArray[2]);
			if(m3.find()){
				quasiCard.setAmount(m3.group());		//amount			账户总额
			}
			
			Matcher m4 = money.matcher(tmpArray[3]);
			if(m4.find()){
				quasiCard.setSharedAmount(m4.group());	//sharedAmount		共享额度
			}
			
			if(paraText.indexOf("账户状态")>=0){
				//样式2的解析----带有账户状态
				quasiCard.setGuarantee(tmpArray[4]);			//guarantee		担保方式
				
				Matcher m5 = date.matcher(tmpArray[5]);
				if(m5.find()){
					quasiCard.setFinAt(m5.group());		//finAt			最后还款日期
				}
				
				quasiCard.setStatus(tmpArray[6].substring(tmpArray[6].indexOf("“")+1,tmpArray[6].indexOf("”")));		//status	账户状态
			}else{
				String[] realArray = tmpArray[4].split("。");
				if(realArray.length==2){
					quasiCard.setGuarantee(realArray[0]);			//guarantee			担保方式
				}
				
				//样式1的解析
				Matcher m6 = date.matcher(tmpArray[4]);
				if(m6.find()){
					quasiCard.setFinAt(m6.group());
				}
			}
			
			// Appended so the following detail tables update this card through getLast.
			word.getQuasiCreditCards().add(quasiCard);
		}else{
			//解析本笔准贷记卡明细行-->表格情况
			if(cell.getBodyElements()!=null&&cell.getBodyElements().size()>0){
				for(IBodyElement tmpEle:cell.getBodyElements()){
					if(tmpEle instanceof XWPFTable){
						XWPFTable xwpfTable = (XWPFTable)tmpEle;
						for(int k=0;k<xwpfTable.getRows().size();k++){
							row = xwpfTable.getRows().get(k);
							// Any 8-cell row whose first cell ends with 状态 is taken as the status
							// header.
							if(row.getTableCells().size()==8&&row.getTableCells().get(0).getText().trim().endsWith("状态")){
								sign = 1;	//准贷记卡账户状态
							}else if(row.getTableCells().size()==1&&row.getTableCells().get(0).getText().trim().endsWith("还款记录")){
								// Unlike loans and credit cards, the repayment heading itself
								// selects the repayment layout, and its date range is stored on
								// the last quasi card.
								sign = 2;	//准贷记卡还款记录
								//调整还款状态时间
								QuasiCreditCard tmpLoan = word.getQuasiCreditCards().getLast();
								Matcher m7 = date2.matcher(row.getTableCells().get(0).getText().trim());
								if(m7.find()){
									tmpLoan.setStartRt(m7.group());
								}
								if(m7.find()){
									tmpLoan.setEndRt(m7.group());
								}
							}else if(row.getTableCells().size()==1&&row.getTableCells().get(0).getText().trim().endsWith("透支记录")){
								//调整透支记录时间
								QuasiCreditCard tmpLoan = word.getQuasiCreditCards().getLast();
								// A new overdraft summary replaces any earlier one on the last
								// card; later overdraft rows are added to it.
								Matcher m4 = date2.matcher(row.getTableCells().get(0).getText().trim());
								OverdraftRecordSummary summary = new OverdraftRecordSummary();
								if(m4.find()){
									summary.setStartAt(m4.group());
								}
								if(m4.find()){
									summary.setEndAt(m4.group());
								}
								tmpLoan.setOverdraftRecordSummary(summary);
								sign = 3;	//准贷记卡透支记录
							}else if(row.getTableCells().size()==6&&row.getTableCells().get(0).getText().trim().endsWith("透支月份")){
								//调整解析透支状态
								sign = 3;
							}else if(row.getTableCells().size()==1&&row.getTableCells().get(0).getText().trim().endsWith("逾期记录")){
								//调整逾期记录时间
								sign = 4;
							}else if(row.getTableCells().size()==6&&row.getTableCells().get(0).getText().trim().endsWith("逾期月份")){
								//调整解析逾期行状态
								sign = 4;
							}else{
								// Rows are read with the layout of the last header seen in this
								// call.
								switch(sign){
									case 1:			//账户状态
										//是“账户状态”行，那么开始解析最后的准贷记卡记录
										quasiCard = word.getQuasiCreditCards().getLast();
										if(quasiCard!=null){
											// Eight cells: status, remaining overdraft, six-month
											// average, maximum, due day, amount this month, last
											// payment date and over-180-day unpaid amount.
											quasiCard.setStatus(row.getCell(0).getText().trim());					//status					账户状态
											quasiCard.setSurplusOverdraft(row.getCell(1).getText().trim());			//surplusOverdraft			剩余透支额度
											quasiCard.setAvgSurOver6Months(row.getCell(2).getText().trim());		//avgSurOver6Months			最近6个月平均透支额度
											quasiCard.setMaxSurplusOverdraft(row.getCell(3).getText().trim());		//maxSurplusOverdraft		最大透支额度
											quasiCard.setPayAt(row.getCell(4).getText().trim());					//payAt						应还款日
											quasiCard.setPayed(row.getCell(5).getText().trim());					//payed						本月应还款
											quasiCard.setLastPayedAt(row.getCell(6).getText().trim());				//lastPayedAt				最近一次还款日期
											quasiCard.setNoPayedOver180(row.getCell(7).getText().trim());			//noPayedOver180			180天以上未还款
										}
										break;
									case 2:			//还款记录
										quasiCard = word.getQuasiCreditCards().getLast();
										String states = "";						//还款状况
										if(quasiCard!=null){
											for(XWPFTableCell c:row.getTableCells()){
												states += c.getText().trim();
											}
											
											quasiCard.setLast24Status(states);
										}
										break;
									case 3:			//透支记录
										quasiCard = word.getQuasiCreditCards().getLast();
										if(quasiCard!=null){
											// Two overdraft entries per row, cells 0 to 2 and 3 to
											// 5, added to the summary made by the latest 透支记录
											// heading.
											OverdraftRecord record = new OverdraftRecord();
											record.setMonth(row.getCell(0).getText().trim());			//透支月份
											record.setKeepMonths(row.getCell(1).getText().trim());		//透支月份数
											record.setAmount(row.getCell(2).getText().trim());			//透支总额
											quasiCard.getOverdraftRecordSummary().getRecords().add(record);
											record = new OverdraftRecord();
											record.setMonth(row.getCell(3).getText().trim());
											record.setKeepMonths(row.getCell(4).getText().trim());
											record.setAmount(row.getCell(5).getText().trim());
											quasiCard.getOverdraftRecordSummary().getRecords().add(record);
										}
										break;
									case 4:			//逾期记录
										break;
									default:		//信息不需要的时候，继续向下
										break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 解析贷款担保信息
	 * @param element
	 * @param word
	 */
	private void parseLoanGuaranteeInfo(IBodyElement element,ReportWord word){
		// Rows after the header each become one entry with nine cells read by position; the list
		// replaces any set by an earlier call.
		XWPFTable xwpfTable = null;
		List<LoanGuaranteeInfo> loanGuaranteeInfos = new ArrayList<LoanGuaranteeInfo>();
		LoanGuaranteeInfo loanGuaranteeInfo = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			//从第二行开始解析数据
			for(int i=1;i<xwpfTable.getRows().size();i++){
				loanGuaranteeInfo = new LoanGuaranteeInfo();
				loanGuaranteeInfo.setId(xwpfTable.getRows().get(i).getTableCells().get(0).getText().trim());
				loanGuaranteeInfo.setOrganization(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
				loanGuaranteeInfo.setAmount(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
				loanGuaranteeInfo.setGotAt(xwpfTable.getRows().get(i).getTableCells().get(3).getText().trim());
				loanGuaranteeInfo.setExpireAt(xwpfTable.getRows().get(i).getTableCells().get(4).getText().trim());
				loanGuaranteeInfo.setGuaranteeAmount(xwpfTable.getRows().get(i).getTableCells().get(5).getText().trim());
				loanGuaranteeInfo.setBalance(xwpfTable.getRows().get(i).getTableCells().get(6).getText().trim());
				loanGuaranteeInfo.setCategory(xwpfTable.getRows().get(i).getTableCells().get(7).getText().trim());
				loanGuaranteeInfo.setPayAt(xwpfTable.getRows().get(i).getTableCells().get(8).getText().trim());
				
				//添加到list
				loanGuaranteeInfos.add(loanGuaranteeInfo);
			}
			word.setLoanGuaranteeInfos(loanGuaranteeInfos);
		}
	}
	
	/**
	 * 解析信用卡担保信息
	 * @param element
	 * @param word
	 */
	private void parseCreditCardGuaranteeInfo(IBodyElement element,ReportWord word){
		// Same pattern with seven cells per row, read by position; the list replaces any earlier
		// one.
		XWPFTable xwpfTable = null;
		List<CreditCardGuaranteeInfo> creditCardGuaranteeInfos = new ArrayList<CreditCardGuaranteeInfo>();
		CreditCardGuaranteeInfo creditCardGuaranteeInfo = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			//从第二行开始解析数据
			for(int i=1;i<xwpfTable.getRows().size();i++){
				creditCardGuaranteeInfo = new CreditCardGuaranteeInfo();
				creditCardGuaranteeInfo.setId(xwpfTable.getRows().get(i).getTableCells().get(0).getText().trim());
				creditCardGuaranteeInfo.setOrganization(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
				creditCardGuaranteeInfo.setAmount(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
				creditCardGuaranteeInfo.setGotAt(xwpfTable.getRows().get(i).getTableCells().get(3).getText().trim());
				creditCardGuaranteeInfo.setGuaranteeAmount(xwpfTable.getRows().get(i).getTableCells().get(4).getText().trim());
				creditCardGuaranteeInfo.setUsed(xwpfTable.getRows().get(i).getTableCells().get(5).getText().trim());
				creditCardGuaranteeInfo.setPayAt(xwpfTable.getRows().get(i).getTableCells().get(6).getText().trim());
				
				//添加到list
				creditCardGuaranteeInfos.add(creditCardGuaranteeInfo);
			}
			
			word.setCreditCardGuaranteeInfos(creditCardGuaranteeInfos);
		}
	}
	
	/**
	 * 解析住房公积金参缴记录
	 * @param element
	 * @param word
	 */
	private void parseHouseFundPayedRecord(IBodyElement element,ReportWord word){
		// Like the work table: rows after a header whose column 1 starts with 参缴地 create records
		// keyed by the sequence number in column 0, and rows after a 缴费单位 header add employer and
		// update time to the record with that number. The map is stored on word even when element
		// is not a table.
		XWPFTable xwpfTable = null;
		int sign=0;
		Map<String,HouseFundPayedRecord> paySigleRecordMap = new HashMap<String,HouseFundPayedRecord>();
		HouseFundPayedRecord record = null;
		String seqNo = "";
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			for(int i=0;i<xwpfTable.getRows().size();i++){
				// Column 1 is read from every row, so each row needs at least two cells.
				if(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim().startsWith("参缴地")){
					sign = 1;
				}else if(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim().startsWith("缴费单位")){
					sign = 2;
				}else{
					switch(sign){
						case 1:			//住房公积金缴存记录
							seqNo = xwpfTable.getRows().get(i).getTableCells().get(0).getText().trim();
							record = new HouseFundPayedRecord();
							// Record rows carry nine cells: the number, then eight values in the
							// order set below; a repeated number replaces the earlier record.
							record.setAddress(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
							record.setPayAt(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
							record.setFirstPayedAt(xwpfTable.getRows().get(i).getTableCells().get(3).getText().trim());
							record.setLastPayedAt(xwpfTable.getRows().get(i).getTableCells().get(4).getText().trim());
							record.setStatus(xwpfTable.getRows().get(i).getTableCells().get(5).getText().trim());
							record.setAmount(xwpfTable.getRows().get(i).getTableCells().get(6).getText().trim());
							record.setPersonalPercent(xwpfTable.getRows().get(i).getTableCells().get(7).getText().trim());
							record.setComponyPercent(xwpfTable.getRows().get(i).getTableCells().get(8).getText().trim());
							//添加到临时存放Map
							paySigleRecordMap.put(seqNo, record);
							break;
						case 2:			//住房公积金缴费单位信息
							// Employer rows whose number has no record are skipped; the continue
							// moves to the next row.
							record = paySigleRecordMap.get(xwpfTable.getRows().get(i).getTableCells().get(0).getText().trim());
							if(record==null){
								continue;
							}
							record.setCompony(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
							record.setUpdateAt(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
							break;
						default:		//信息不需要的时候，继续向下
							break;
					}
				}
			}
		}
		
		//添加到word对象
		word.setHouseFundPayedRecord(paySigleRecordMap);
	}
	
	
	/**
	 * 解析查询记录汇总
	 * @param element
	 * @param word
	 */
	private void parseCheckedRecord(IBodyElement element,ReportWord word){
		XWPFTable xwpfTable = null;
		CheckedRecord checkedRecord = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			// Data sits on row 2 below two header rows; eight cells are read and any further rows
			// are ignored.
			if(xwpfTable.getRows().size()>=3){
				checkedRecord = new CheckedRecord();
				checkedRecord.setLastMonthLoanCheckOrgs(xwpfTable.getRows().get(2).getTableCells().get(0).getText().trim());
				checkedRecord.setLastMonthCardCheckOrgs(xwpfTable.getRows().get(2).getTableCells().get(1).getText().trim());
				checkedRecord.setLastMonthLoanCheck(xwpfTable.getRows().get(2).getTableCells().get(2).getText().trim());
				checkedRecord.setLastMonthCardCheck(xwpfTable.getRows().get(2).getTableCells().get(3).getText().trim());
				checkedRecord.setLastMonthCheckBySelf(xwpfTable.getRows().get(2).getTableCells().get(4).getText().trim());
				checkedRecord.setLast2YearsAfterLoaned(xwpfTable.getRows().get(2).getTableCells().get(5).getText().trim());
				checkedRecord.setLast2YearsQualificationCheck(xwpfTable.getRows().get(2).getTableCells().get(6).getText().trim());
				checkedRecord.setLast2YearsVIPNameCheck(xwpfTable.getRows().get(2).getTableCells().get(7).getText().trim());
				
				//添加到word对象
				word.setCheckedRecord(checkedRecord);
			}
		}
	}
	
	/**
	 * 解析查询记录明细
	 * @param element
	 * @param word
	 */
	private void parseCheckDetail(IBodyElement element,ReportWord word){
		XWPFTable xwpfTable = null;
		List<CheckDetail> checkDetails = new ArrayList<CheckDetail>();
		CheckDetail checkDetail = null;
		if(element instanceof XWPFTable){
			xwpfTable = (XWPFTable)element;
			// Starts at 1 to skip the header; column 0 is not read, and columns 1 to 3 give time,
			// operator and reason. The list replaces any earlier one.
			for(int i=1;i<xwpfTable.getRows().size();i++){
				checkDetail = new CheckDetail();
				checkDetail.setCheckedAt(xwpfTable.getRows().get(i).getTableCells().get(1).getText().trim());
				checkDetail.setOperator(xwpfTable.getRows().get(i).getTableCells().get(2).getText().trim());
				checkDetail.setReason(xwpfTable.getRows().get(i).getTableCells().get(3).getText().trim());
				
				//添加到List
				checkDetails.add(checkDetail);
			}
			
			//添加到word中
			word.setCheckDetails(checkDetails);
		}
	}
}
