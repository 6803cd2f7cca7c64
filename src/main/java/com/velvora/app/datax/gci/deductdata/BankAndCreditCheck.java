/*
 * Reconciles one import batch of bank statement records against loan ledger entries, one
 * transaction date at a time, and writes the outcome both to an Excel workbook and to the
 * BANKCHECK_RESULT table. For each date, bank debits are lined up against ledger credits and bank
 * credits against ledger debits. Rows are first grouped in BANK_CHECK_TMP by near-equal amount,
 * then paired inside each group by matching counterparty name or account number into subgroups.
 * Once every date is staged, the workbook gets a summary sheet plus a debit and a credit detail
 * sheet per date, and the detail builders insert one result row per sheet row through the shared
 * psResult statement. createXls drives the whole sequence and must be called on an instance whose
 * BatchNo is set.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Holds per-run state that the steps of createXls hand to each other, so one instance should run
 * one createXls at a time.
 */
public class BankAndCreditCheck {
	/**
	 * Batch key bound into every query, delete, insert and update, and prefixed to each generated
	 * result serial number.
	 */
	private String BatchNo=null;
	/**
	 * Number of debit-side amount groups created for the date most recently staged;
	 * subGoupByDebitKeyMsg loops group ids 1 through this value, and createXls tests it to decide
	 * whether any workbook is written.
	 */
	private int D_groupid=0;
	private int C_groupid=0;
	/**
	 * Output directory; createXls appends "/" and the file name to it, so a trailing slash here
	 * yields a double separator in the path.
	 */
	private String filePath="/wls/filesave/document/ReportCreate/RiskDep/";
	/**
	 * Insert into BANKCHECK_RESULT, prepared by initPs and reused by every executeHashMap call; it
	 * is null until createXls starts.
	 */
	private PreparedStatement psResult=null;
	/**
	 * Set in createXls to the max subjectno of each date in turn, so after the loop it holds the
	 * last date's value; the credit detail sheet writes it into the SUBJECTNO of every ledger half
	 * it records.
	 */
	private String allSubjectno=null;
	/**
	 * Rounds amounts read as double to 16 significant digits before the grouping methods subtract
	 * neighbouring amounts.
	 */
	private MathContext mc = new MathContext(16);//处理精度位数
	/**
	 * Shared cell format that shows numbers with thousands separators and two decimals on every
	 * sheet.
	 */
	private WritableCellFormat NF=new WritableCellFormat(new NumberFormat("#,##0.00"));//定义double类型模板
	/**
	 * Only stores the batch number; no database work happens until createXls is called with a
	 * connection.
	 */
	public BankAndCreditCheck(String batchno){
		this.BatchNo=batchno;
	}
	
	/**
	 * Returns the full path of the written workbook, or an empty string when the last staged date
	 * produced no amount groups on either side. The caller owns the connection; this method
	 * commits after each cleanup delete but not after the staging inserts and updates.
	 */
	public  String createXls(Connection con) throws Exception{
		// psResult must exist before createXlsDetail runs, because each detail sheet inserts its
		// result rows through it.
		initPs(con);
		//删除临时表数据
		PreparedStatement psDelete=con.prepareStatement("delete from bank_check_tmp where batchno=?");
		psDelete.setString(1,BatchNo);
		psDelete.execute();
		psDelete.close();
		con.commit();
		psDelete=con.prepareStatement("delete from BANKCHECK_RESULT where batchno=?");
		psDelete.setString(1,BatchNo);
		psDelete.execute();
		psDelete.close();
		con.commit();
		//对象集合
		ArrayList<String> dates=new ArrayList<String>();//处理日期
		//查询批次信息
		PreparedStatement ps=con.prepareStatement("select transdate,max(subjectno) from bank_records where batchno=? and transdate is not null group by transdate order by transdate");
		ps.setString(1, BatchNo);
		ResultSet rs=ps.executeQuery();
		String transdate;//交易日期
		String subjectno;//对象科目
		// Per date the order matters: both amount-grouping passes insert the staging rows, and the
		// two key-matching passes then read and update those rows by group id, using the group
		// counts the grouping passes just stored.
		while(rs.next()){
			transdate=DataConvert.toString(rs.getString(1));//交易日期
			subjectno=DataConvert.toString(rs.getString(2));//对账科目
			// Overwritten on each pass, so once the loop ends it holds the subject of the last
			// date.
			allSubjectno=subjectno;
			//调试使用
			System.out.println("处理日期："+transdate);
			
			//按金额分组
			System.out.println("开始排序借方...");
			// These calls also overwrite D_groupid and C_groupid, which the subgrouping calls
			// right below rely on for their loop bounds.
			groupByDebitAmt(transdate,subjectno,con);
			System.out.println("开始排序借方结束...");
			System.out.println("开始排序贷方...");
			groupByCreditAmt(transdate,subjectno,con);
			System.out.println("开始排序贷方结束...");
			
			//按户名、账号分组
			System.out.println("开始深度关键信息排序借方...");
			// Subgroup ids set here decide later whether a detail row is laid out as a matched
			// bank-ledger pair or as an unmatched stack.
			subGoupByDebitKeyMsg(transdate,con);
			System.out.println("开始深度关键信息排序借方结束...");
			System.out.println("开始深度关键信息排序贷方...");
			subGoupByCreditKeyMsg(transdate,con);
			System.out.println("开始深度关键信息排序贷方结束...");

			
			//向集合中保存处理日期信息
			dates.add(transdate);
		}
		rs.close();
		ps.close();
		
		String xlsPath="";
		// Both counters reflect only the last date processed, so a batch whose last date has no
		// rows skips the workbook even if earlier dates were staged.
		if(D_groupid>0||C_groupid>0){
			//取批次导入的文件名
			ps=con.prepareStatement("select b.filename from business_pl_batch b where b.batchno=?");
			ps.setString(1, BatchNo);
			rs=ps.executeQuery();
			while(rs.next()){
				xlsPath=DataConvert.toString(rs.getString(1));
			}
			rs.close();
			ps.close();
			// Strips the ".xls" pattern from the imported name (replaceAll treats the dot as a
			// regex wildcard) and appends a result suffix carrying the business date with its
			// slashes removed.
			xlsPath=filePath+"/"+xlsPath.replaceAll(".xls","")+"_对账结果("+SystemConfig.getBusinessDate().replaceAll("/","")+").xls";
			System.out.println("生成对账文件："+xlsPath);
			// Creates the file immediately, so the directory in filePath must already exist.
			WritableWorkbook  book=Workbook.createWorkbook(new File(xlsPath));
			System.out.println("生成汇总信息...");
			// Summary sheet goes in at index 0; the detail sheets follow from index 1 and write
			// their result rows to the database as a side effect.
			createXlsHead(book,con);
			createXlsDetail(book,dates,con);
			book.write();
			book.close();
			// Releases psResult only after every detail sheet has used it.
			close();
			return xlsPath;
		}
		
		// Reached when no groups exist, returning the empty path.
		return xlsPath;
	}
	
	/**
	 * 创建汇总工作表
	 * @param book
	 * @throws Exception 
	 */
	private void createXlsHead(WritableWorkbook book,Connection con) throws Exception{
		// Builds the summary sheet: one row per transaction date and subject, setting the batch's
		// bank statement totals beside the ledger totals of all staged ledger rows for that date.
		// The header row is written together with the first data row, so a batch with no bank rows
		// leaves this sheet empty.
		WritableSheet sheet=book.createSheet("汇总",0);
		// Totals come straight from bank_records; nvl turns missing amounts into 0 before summing.
		PreparedStatement ps=con.prepareStatement("select br.transdate,sum(nvl(br.debitamt,0)),sum(nvl(br.creditamt,0)),br.subjectno,getsubjectname(br.subjectno) from bank_records br where br.batchno= ? group by br.transdate,br.subjectno order by br.transdate");
		// Ledger totals are taken from the ledger rows staged for that date on both sides, without
		// a subject filter, so two subjects on one date show the same ledger totals.
		PreparedStatement ps_ledger=con.prepareStatement("select sum(nvl(ld.debitamt,0)),sum(nvl(ld.creditamt,0)) from ledger_detail ld where ld.serialno in(select t.serialno from BANK_CHECK_TMP t where t.batchno=? and t.transdate=? and t.objecttype='L')");
		int isFirst=1;                             //是否首行
		int rowindex=0;                            //处理行
		ps.setString(1, BatchNo);
		ResultSet rs=ps.executeQuery();
		while(rs.next()){
			String transdate=rs.getString(1);              //交易日期
			double bankDebitAmt=rs.getDouble(2);           //银行流水借方总额
			double bankCreditAmt=rs.getDouble(3);          //银行流水贷方总额
			String subjectno=rs.getString(4);              //对账科目
			String subjectname=rs.getString(5);            //对账科目名称
			double loanDebitAmt=0.0;                       //信贷系统借方总额
			double loanCreditAmt=0.0;                      //信贷系统贷方总额
			ps_ledger.setString(1, BatchNo);
			ps_ledger.setString(2, transdate);
			// The aggregate query returns at most one row; if none comes back, both ledger totals
			// stay 0.0.
			ResultSet rs_ledger=ps_ledger.executeQuery();
			while(rs_ledger.next()){
				loanDebitAmt=rs_ledger.getDouble(1);
				loanCreditAmt=rs_ledger.getDouble(2);
			}
			rs_ledger.close();
			// Bank debits pair with ledger credits and bank credits with ledger debits, hence the
			// crossed subtraction; e.g. bank debit 1000.00 and ledger credit 999.50 give 0.50.
			double debitDiff=NumberTools.round(bankDebitAmt-loanCreditAmt,2);
			double creditDiff=NumberTools.round(bankCreditAmt-loanDebitAmt,2);
			
			// isFirst works as a flag: 1 until the header row has been written, then 0.
			if(isFirst!=0){
				//第一行注释信息
				sheet.addCell(new Label(0, rowindex, "交易日期"));
				sheet.addCell(new Label(1, rowindex, "对账科目"));
				sheet.addCell(new Label(2, rowindex, "对账科目名称"));
				sheet.addCell(new Label(3, rowindex, "银行流水借方总额"));
				sheet.addCell(new Label(4, rowindex, "银行流水贷方总额"));
				sheet.addCell(new Label(5, rowindex, "信贷系统借方总额"));
				sheet.addCell(new Label(6, rowindex, "信贷系统贷方总额"));
				sheet.addCell(new Label(7, rowindex, "借方扎差(银行流水借方-信贷系统贷方)"));
				sheet.addCell(new Label(8, rowindex, "贷方扎差(银行流水贷方-信贷系统借方)"));
				isFirst=0;
				rowindex++;
			}
			sheet.addCell(new Label(0, rowindex, transdate));
			sheet.addCell(new Label(1, rowindex, subjectno));
			sheet.addCell(new Label(2, rowindex, subjectname));
			sheet.addCell(new jxl.write.Number(3, rowindex, bankDebitAmt, NF));
			sheet.addCell(new jxl.write.Number(4, rowindex, bankCreditAmt, NF));
			sheet.addCell(new jxl.write.Number(5, rowindex, loanDebitAmt, NF));
			sheet.addCell(new jxl.write.Number(6, rowindex, loanCreditAmt, NF));
			sheet.addCell(new jxl.write.Number(7, rowindex, debitDiff, NF));
			sheet.addCell(new jxl.write.Number(8, rowindex, creditDiff, NF));
			rowindex++;
		}
		rs.close();
		ps.close();
		ps_ledger.close();
	}
	
	/**
	 * 按处理日期创建借方、贷方明细工作表
	 * @param book
	 * @throws Exception 
	 */
	private void createXlsDetail(WritableWorkbook book,ArrayList<String> dates,Connection con) throws Exception{
		// Detail sheets are placed in date order, debit first: two dates give debit sheets at
		// indexes 1 and 3 and credit sheets at 2 and 4, after the summary at 0.
		int sheetId=1;
		for(int i=0;i<dates.size();i++){
			String transdate=dates.get(i);
			System.out.println("生成明细信息："+transdate+"[D]");
			// Each detail call also writes that side's BANKCHECK_RESULT rows for the date before
			// the next sheet is built.
			createXlsDebitDetail(book,transdate,sheetId++,con);
			System.out.println("生成明细信息："+transdate+"[C]");
			createXlsCreditDetail(book,transdate,sheetId++,con);
		}
	}
	
	/**
	 * 创建贷方工作表
	 * @param book
	 * @throws Exception 
	 */
	private void createXlsCreditDetail(WritableWorkbook book,String transdate,int sheetId,Connection con) throws Exception{
		// Lays out the staged credit-side rows of one date, with bank columns 0-10 on the left and
		// ledger columns 11-17 on the right. Matched pairs (subgroupid above 0) share one row;
		// unmatched rows of a group are stacked, bank rows going down the left and ledger rows
		// filling the right from the group's first row. The map gathers both halves of each sheet
		// row by row index, and executeHashMap turns each entry into one result row.
		WritableSheet sheet=book.createSheet("贷方对账明细("+transdate.replaceAll("/","")+")",sheetId);
		// Keyed by sheet row number; a row's bank half and ledger half may arrive in either order
		// and are merged into the same inner map.
		HashMap<Integer, HashMap<String, String>> map=new HashMap<Integer, HashMap<String,String>>();
		int isFirst=1;                             //是否首行
		int rowindex=0;                            //处理行
		// Group of the previous staged row, -1 before the first, so the first row always counts as
		// a new group.
		int groupid_last=-1;                       //上一条组
		// Set to a group id once a second paired row of that group is seen; an unmatched row in a
		// marked group restarts ledger placement below the current row instead of reusing the
		// group's anchor.
		int groupid_mark=-1;                       //相同计数
		// Counts halves written into the current paired row; at 2 the pair is complete and the
		// next paired row moves down.
		int b_count_in_group=0;                    //组中记录计数
		// Row that the last ledger half was written to; a ledger row is written one row below it.
		int c_rowindex=-1;                         //信贷记录所在行
		
		PreparedStatement ps_bank_records=con.prepareStatement("select SUBJECTNO,getsubjectname(SUBJECTNO) subjectname, TRANSSERIALNO, OPPBANKNAME, OPPACCTNO, OPPACCTNAME, DIGEST, REMARK, PURPOSE from bank_records br where br.serialno=?");
		ResultSet rs_bank_records=null;
		// Ordering by group, then subgroup, then objecttype puts the 'B' half of each subgroup
		// before its 'L' half, which the row placement below relies on; BANKNAME is looked up
		// through BANKCODENO, which only ledger rows carry.
		PreparedStatement ps=con.prepareStatement("select GROUPID, SUBGROUPID, OBJECTTYPE, SERIALNO, AMT, OPPACCTNAME, OPPACCTNO, PUTOUTNO, BILLNO, TRANSNAME,(select c.cltypename from cl_info_p c where c.lineid=t.BANKCODENO) BANKNAME from bank_check_tmp t where t.batchno=? and t.transdate=? and t.loanway='C' order by t.groupid,t.subgroupid,t.objecttype");
		ps.setString(1, BatchNo);
		ps.setString(2, transdate);
		ResultSet rs=ps.executeQuery();
		
		while(rs.next()){
			int groupid=rs.getInt("GROUPID");                      //组号
			int subgroupid=rs.getInt("SUBGROUPID");                //子组号
			String objecttype=rs.getString("OBJECTTYPE");          //对象
			String serialno=rs.getString("SERIALNO");              //流水号
			String amount=rs.getString("AMT");                     //金额
			String oppositeName=rs.getString("OPPACCTNAME");       //对方户名
			String oppositeAcctno=rs.getString("OPPACCTNO");       //对方账号
			String putoutno=rs.getString("PUTOUTNO");              //借据号
			String billno=rs.getString("BILLNO");                  //单据号
			String transname=rs.getString("TRANSNAME");            //交易名称
			String oppbank=rs.getString("BANKNAME");               //合作方名称

			
			// Header labels go on row 0; data rows start at 1 because every layout branch
			// increments its row before the first write.
			if(isFirst!=0){
				//第一行注释信息
				sheet.addCell(new Label(0, rowindex, "交易日期"));
				sheet.addCell(new Label(1, rowindex, "对账科目"));
				sheet.addCell(new Label(2, rowindex, "对账科目名称"));
				sheet.addCell(new Label(3, rowindex, "银行交易流水号"));
				sheet.addCell(new Label(4, rowindex, "对方银行名称"));
				sheet.addCell(new Label(5, rowindex, "对方账号"));
				sheet.addCell(new Label(6, rowindex, "对方户名"));
				sheet.addCell(new Label(7, rowindex, "摘要"));
				sheet.addCell(new Label(8, rowindex, "备注"));
				sheet.addCell(new Label(9, rowindex, "用途"));
				sheet.addCell(new Label(10, rowindex, "银行交易金额"));
				sheet.addCell(new Label(11, rowindex, "信贷系统入账金额"));
				sheet.addCell(new Label(12, rowindex, "客户名称"));
				sheet.addCell(new Label(13, rowindex, "贷款账号"));
				sheet.addCell(new Label(14, rowindex, "借据编号"));
				sheet.addCell(new Label(15, rowindex, "单据编号"));
				sheet.addCell(new Label(16, rowindex, "交易名称"));
				sheet.addCell(new Label(17, rowindex, "合作方名称"));
				isFirst=0;
			}
			
			//有子组记录，银行与信贷记录成对写在同一行
			if(subgroupid>0){
				// Within the same group a new row begins only after a full pair; e.g. group 3 with
				// subgroups 1 and 2 gives B1 and L1 on one row, then B2 and L2 on the next.
				if(groupid_last==groupid){
					if(b_count_in_group>=2){//已写满一对时换行
						rowindex++;
						b_count_in_group=0;
					}
					// Records that this group contains pairs, which changes how later unmatched
					// rows of the same group are anchored.
					groupid_mark=groupid_last;
				}else{
					//不在同一组
					rowindex++;
					b_count_in_group=0;
				}
				// The bank half is re-read from bank_records by serial number to fill the
				// descriptive columns the staging table does not hold.
				if("B".equals(objecttype)){
					ps_bank_records.setString(1, serialno);
					rs_bank_records=ps_bank_records.executeQuery();
					while(rs_bank_records.next()){
						sheet.addCell(new Label(0,rowindex,transdate));
						sheet.addCell(new Label(1, rowindex, rs_bank_records.getString("SUBJECTNO")));                         //科目号
						sheet.addCell(new Label(2, rowindex, rs_bank_records.getString("subjectname")));                         //科目名称
						sheet.addCell(new Label(3, rowindex, rs_bank_records.getString("TRANSSERIALNO")));                     //流水号
						sheet.addCell(new Label(4, rowindex, rs_bank_records.getString("OPPBANKNAME")));                        //对方银行名称
						sheet.addCell(new Label(5, rowindex, rs_bank_records.getString("OPPACCTNO")));                        //对方账号
						sheet.addCell(new Label(6, rowindex, rs_bank_records.getString("OPPACCTNAME")));                      //对方户名
						sheet.addCell(new Label(7, rowindex, rs_bank_records.getString("DIGEST")));                              //摘要
						sheet.addCell(new Label(8, rowindex, rs_bank_records.getString("REMARK")));							//备注
						sheet.addCell(new Label(9, rowindex, rs_bank_records.getString("PURPOSE")));
						sheet.addCell(new jxl.write.Number(10, rowindex,DataConvert.toDouble(amount),NF));//amount
						//插入对账结果数据表
						if(map.containsKey(rowindex)){
							//如果map中已存在，则只需添加银行数据，判断
							HashMap<String,String> valueMap=map.get(rowindex);
							// Bank and ledger halves of a row carry the same amount column from
							// staging, so equal strings mean the row balances and is flagged 1
							// with the balanced remark.
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							//校验是否平衡 借差贷差为0
							if(valueMap.get("bankamt").equals(valueMap.get("CREDITAMT"))){
								valueMap.put("FLAG", "1");
								valueMap.put("USER_REMARK", "系统对账平衡");
							}
						}else{
							// First half seen for this row; the ledger half, if any, will merge
							// into this entry.
							HashMap<String,String> valueMap=new HashMap<String, String>();
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							map.put(rowindex, valueMap);
						}
					}
					rs_bank_records.close();
					// Counted once per staged bank row, even when bank_records returned nothing
					// for its serial.
					b_count_in_group++;
				}else{
					// Ledger half lands on the same row as the bank half of its subgroup, since
					// the bank half was read just before it.
					sheet.addCell(new jxl.write.Number(11, rowindex,DataConvert.toDouble(amount),NF));        //信贷系统入账金额
					sheet.addCell(new Label(12, rowindex, oppositeName));            					//客户名称
					sheet.addCell(new Label(13, rowindex, oppositeAcctno));            					//贷款账号
					sheet.addCell(new Label(14, rowindex, putoutno));                          	//借据编号
					sheet.addCell(new Label(15, rowindex, billno));            					//单据编号
					sheet.addCell(new Label(16, rowindex, transname));
					sheet.addCell(new Label(17, rowindex, oppbank));
					// Together with the bank half this reaches 2, so the next pair in the group
					// moves down a row.
					b_count_in_group++;
					//插入对账结果数据
					if(map.containsKey(rowindex)){
						HashMap<String,String> valueMap=map.get(rowindex);
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						valueMap.put("TRANSNAME", transname);
						// Replaces any subject copied from the bank half with the last date's
						// subject from createXls.
						valueMap.put("SUBJECTNO",allSubjectno);
						//校验是否平衡 借差贷差为0
						if(valueMap.get("CREDITAMT").equals(valueMap.get("bankamt"))){
							// Only exact string equality of the two amounts sets FLAG; entries
							// never flagged here are written with FLAG 0.
							valueMap.put("FLAG", "1");
							valueMap.put("USER_REMARK", "系统对账平衡");
						}
					}else{
						HashMap<String,String> valueMap=new HashMap<String, String>();
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						valueMap.put("TRANSNAME", transname);
						valueMap.put("SUBJECTNO",allSubjectno);
						map.put(rowindex, valueMap);
					}
				}
			}else{
				//新组的银行记录时重新定位信贷记录行
				if(groupid_last!=groupid&&"B".equals(objecttype)&&c_rowindex>0){
					// A bank row opening a new group drops the previous group's ledger anchor, so
					// the following branch re-anchors at the current row.
					c_rowindex=-1;
				}
				//无子组记录，且为同一组，对上按照父组对账
				if(groupid_last==groupid&&groupid_mark!=groupid){
					// Reached for a later unmatched row in an unmarked group; an anchor that is
					// already set is kept, so ledger rows keep stacking from where they were.
					if(c_rowindex==-1){
						c_rowindex=rowindex-1;
					}
				}else{
					// Otherwise ledger placement restarts at the current row and the pair mark is
					// cleared. E.g. rowindex 5 and new group with B, B, L, L: the bank rows go to
					// 6 and 7, and the ledger rows to 6 and 7 beside them.
					c_rowindex=rowindex;
					groupid_mark=-1;
				}
				//组中记录为银行记录时
				if("B".equals(objecttype)){
					// Each unmatched bank row takes its own new row.
					rowindex++;
					ps_bank_records.setString(1, serialno);
					rs_bank_records=ps_bank_records.executeQuery();
					while(rs_bank_records.next()){
						sheet.addCell(new Label(0,rowindex,transdate));
						sheet.addCell(new Label(1, rowindex, rs_bank_records.getString("SUBJECTNO")));                  //科目号
						sheet.addCell(new Label(2, rowindex, rs_bank_records.getString("subjectname")));                  //科目名称
						sheet.addCell(new Label(3, rowindex, rs_bank_records.getString("TRANSSERIALNO")));                     //流水号
						sheet.addCell(new Label(4, rowindex, rs_bank_records.getString("OPPBANKNAME")));                        //对方银行名称
						sheet.addCell(new Label(5, rowindex, rs_bank_records.getString("OPPACCTNO")));                        //对方账号
						sheet.addCell(new Label(6, rowindex, rs_bank_records.getString("OPPACCTNAME")));                      //对方户名
						sheet.addCell(new Label(7, rowindex, rs_bank_records.getString("DIGEST")));                              //摘要
						sheet.addCell(new Label(8, rowindex, rs_bank_records.getString("REMARK")));							//备注
						sheet.addCell(new Label(9, rowindex, rs_bank_records.getString("PURPOSE")));
						sheet.addCell(new jxl.write.Number(10, rowindex,DataConvert.toDouble(amount),NF));//amount
						
						if(map.containsKey(rowindex)){
							//如果map中已存在，则只需添加银行数据，判断
							HashMap<String,String> valueMap=map.get(rowindex);
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							//校验是否平衡 借差贷差为0
							if(valueMap.get("bankamt").equals(valueMap.get("CREDITAMT"))){
								valueMap.put("FLAG", "1");
								valueMap.put("USER_REMARK", "系统对账平衡");
							}
						}else{
							HashMap<String,String> valueMap=new HashMap<String, String>();
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							map.put(rowindex, valueMap);
						}
					}
					rs_bank_records.close();
				}
				//组中记录为信贷记录时
				else{
					// Ledger rows fill the right-hand columns one row at a time from the group's
					// anchor, independent of how many bank rows sit on the left.
					c_rowindex++;
					sheet.addCell(new jxl.write.Number(11, c_rowindex,DataConvert.toDouble(amount),NF));        //信贷系统入账金额
					sheet.addCell(new Label(12, c_rowindex, oppositeName));            					//客户名称
					sheet.addCell(new Label(13, c_rowindex, oppositeAcctno));            					//贷款账号
					sheet.addCell(new Label(14, c_rowindex, putoutno));                          	//借据编号
					sheet.addCell(new Label(15, c_rowindex, billno));            					//单据编号
					sheet.addCell(new Label(16, c_rowindex, transname));
					sheet.addCell(new Label(17, c_rowindex, oppbank));
					//插入对账结果数据
					if(map.containsKey(c_rowindex)){
						HashMap<String,String> valueMap=map.get(c_rowindex);
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						valueMap.put("TRANSNAME", transname);
						valueMap.put("SUBJECTNO",allSubjectno);
						//校验是否平衡 借差贷差为0
						if(valueMap.get("CREDITAMT").equals(valueMap.get("bankamt"))){
							valueMap.put("FLAG", "1");
							valueMap.put("USER_REMARK", "系统对账平衡");
						}
					}else{
						HashMap<String,String> valueMap=new HashMap<String, String>();
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						valueMap.put("TRANSNAME", transname);
						valueMap.put("SUBJECTNO",allSubjectno);
						map.put(c_rowindex, valueMap);
					}
					// More ledger than bank rows pushes the row cursor down so the next group
					// starts below the last ledger row; e.g. one bank row at 6 and ledger rows at
					// 6, 7 and 8 leave rowindex at 8.
					if(c_rowindex>rowindex){
						rowindex=c_rowindex;
					}
				}
			}
			// Compared with the next row's group to detect group boundaries.
			groupid_last=groupid;
		}
		rs.close();
		ps.close();
		// The statements are closed before the collected rows are written with object "C" through
		// psResult.
		ps_bank_records.close();
		
		//records in database
		executeHashMap("C",map);
	}
	
	
	/**
	 * 创建借方工作表
	 * @param book
	 * @throws Exception 
	 */
	private void createXlsDebitDetail(WritableWorkbook book,String transdate,int sheetId,Connection con) throws Exception{
		// Debit-side twin of createXlsCreditDetail: it reads loanway 'D' staging rows and uses the
		// same row placement and merge rules. The one difference is that the ledger halves here
		// keep the bank half's SUBJECTNO and do not apply allSubjectno, so a row holding only a
		// ledger half is written with no subject.
		WritableSheet sheet=book.createSheet("借方对账明细("+transdate.replaceAll("/","")+")",sheetId);
		HashMap<Integer, HashMap<String, String>> map=new HashMap<Integer, HashMap<String,String>>();
		int isFirst=1;                             //是否首行
		int rowindex=0;                            //处理行
		int groupid_last=-1;                       //上一条组
		int groupid_mark=-1;                       //相同计数
		int b_count_in_group=0;                    //组中记录计数
		int c_rowindex=-1;                         //信贷记录所在行
		
		PreparedStatement ps_bank_records=con.prepareStatement("select SUBJECTNO,getsubjectname(SUBJECTNO) subjectname, TRANSSERIALNO, OPPBANKNAME, OPPACCTNO, OPPACCTNAME, DIGEST, REMARK, PURPOSE from bank_records br where br.serialno=?");
		ResultSet rs_bank_records=null;
		// Same ordering as the credit sheet, so each subgroup's bank half comes before its ledger
		// half.
		PreparedStatement ps=con.prepareStatement("select GROUPID, SUBGROUPID, OBJECTTYPE, SERIALNO, AMT, OPPACCTNAME, OPPACCTNO, PUTOUTNO, BILLNO, TRANSNAME,(select c.cltypename from cl_info_p c where c.lineid=t.BANKCODENO) BANKNAME  from bank_check_tmp t where t.batchno=? and t.transdate=? and t.loanway='D' order by t.groupid,t.subgroupid,t.objecttype");
		ps.setString(1, BatchNo);
		ps.setString(2, transdate);
		ResultSet rs=ps.executeQuery();
		while(rs.next()){
			int groupid=rs.getInt("GROUPID");                      //组号
			int subgroupid=rs.getInt("SUBGROUPID");                //子组号
			String objecttype=rs.getString("OBJECTTYPE");          //对象
			String serialno=rs.getString("SERIALNO");              //流水号
			String amount=rs.getString("AMT");                     //金额
			String oppositeName=rs.getString("OPPACCTNAME");       //对方户名
			String oppositeAcctno=rs.getString("OPPACCTNO");       //对方账号
			String putoutno=rs.getString("PUTOUTNO");              //借据号
			String billno=rs.getString("BILLNO");                  //单据号
			String transname=rs.getString("TRANSNAME");            //交易名称
			String oppbank=rs.getString("BANKNAME");               //合作方名称
			
			if(isFirst!=0){
				//第一行注释信息
				sheet.addCell(new Label(0, rowindex, "交易日期"));
				sheet.addCell(new Label(1, rowindex, "对账科目"));
				sheet.addCell(new Label(2, rowindex, "对账科目名称"));
				sheet.addCell(new Label(3, rowindex, "银行交易流水号"));
				sheet.addCell(new Label(4, rowindex, "对方银行名称"));
				sheet.addCell(new Label(5, rowindex, "对方账号"));
				sheet.addCell(new Label(6, rowindex, "对方户名"));
				sheet.addCell(new Label(7, rowindex, "摘要"));
				sheet.addCell(new Label(8, rowindex, "备注"));
				sheet.addCell(new Label(9, rowindex, "用途"));
				sheet.addCell(new Label(10, rowindex, "银行交易金额"));
				sheet.addCell(new Label(11, rowindex, "信贷系统入账金额"));
				sheet.addCell(new Label(12, rowindex, "客户名称"));
				sheet.addCell(new Label(13, rowindex, "贷款账号"));
				sheet.addCell(new Label(14, rowindex, "借据编号"));
				sheet.addCell(new Label(15, rowindex, "单据编号"));
				sheet.addCell(new Label(16, rowindex, "交易名称"));
				sheet.addCell(new Label(17, rowindex, "合作方名称"));
				isFirst=0;
			}
			
			//有子组记录，银行与信贷记录成对写在同一行
			if(subgroupid>0){
				// A full pair (count 2) moves the next paired row down; a new group always starts
				// a fresh row.
				if(groupid_last==groupid){
					if(b_count_in_group>=2){//已写满一对时换行
						rowindex++;
						b_count_in_group=0;
					}
					groupid_mark=groupid_last;
				}else{
					//不为同一组
					rowindex++;
					b_count_in_group=0;
				}
				// The bank half fills columns 0-10 on the current row, and the ledger half of the
				// same subgroup will share that row.
				if("B".equals(objecttype)){
					ps_bank_records.setString(1, serialno);
					rs_bank_records=ps_bank_records.executeQuery();
					while(rs_bank_records.next()){
						sheet.addCell(new Label(0,rowindex,transdate));
						sheet.addCell(new Label(1, rowindex, rs_bank_records.getString("SUBJECTNO")));                  //科目号
						sheet.addCell(new Label(2, rowindex, rs_bank_records.getString("subjectname")));  //科目名称
						sheet.addCell(new Label(3, rowindex, rs_bank_records.getString("TRANSSERIALNO")));              //流水号
						sheet.addCell(new Label(4, rowindex, rs_bank_records.getString("OPPBANKNAME")));                 //对方银行名称
						sheet.addCell(new Label(5, rowindex, rs_bank_records.getString("OPPACCTNO")));                   //对方账号
						sheet.addCell(new Label(6, rowindex, rs_bank_records.getString("OPPACCTNAME")));                 //对方户名
						sheet.addCell(new Label(7, rowindex, rs_bank_records.getString("DIGEST")));                      //摘要
						sheet.addCell(new Label(8, rowindex, rs_bank_records.getString("REMARK")));						 //备注
						sheet.addCell(new Label(9, rowindex, rs_bank_records.getString("PURPOSE")));
						sheet.addCell(new jxl.write.Number(10, rowindex,DataConvert.toDouble(amount),NF));                  //银行交易金额
						
						//插入对账结果数据表
						if(map.containsKey(rowindex)){
							//如果map中已存在，则只需添加银行数据，判断
							HashMap<String,String> valueMap=map.get(rowindex);
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							//校验是否平衡 借差贷差为0
							if(valueMap.get("bankamt").equals(valueMap.get("CREDITAMT"))){
								valueMap.put("FLAG", "1");
								valueMap.put("USER_REMARK", "系统对账平衡");
							}
						}else{
							HashMap<String,String> valueMap=new HashMap<String, String>();
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							map.put(rowindex, valueMap);
						}
					}
					rs_bank_records.close();
					b_count_in_group++;
				}else{
					// Ledger half of a pair is written on the same row as its bank half.
					sheet.addCell(new jxl.write.Number(11, rowindex,DataConvert.toDouble(amount),NF));        		//信贷系统入账金额
					sheet.addCell(new Label(12, rowindex, oppositeName));            					//客户名称
					sheet.addCell(new Label(13, rowindex, oppositeAcctno));            					//贷款账号
					sheet.addCell(new Label(14, rowindex, putoutno));                          	//借据编号
					sheet.addCell(new Label(15, rowindex, billno));            					//单据编号
					sheet.addCell(new Label(16, rowindex, transname));
					sheet.addCell(new Label(17, rowindex, oppbank));
					b_count_in_group++;
					
					//插入对账结果数据
					if(map.containsKey(rowindex)){
						HashMap<String,String> valueMap=map.get(rowindex);
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						// No SUBJECTNO is set for ledger halves on this side, so the subject comes
						// only from a bank half on the same row.
						valueMap.put("TRANSNAME", transname);
						//校验是否平衡 借差贷差为0
						if(valueMap.get("CREDITAMT").equals(valueMap.get("bankamt"))){
							valueMap.put("FLAG", "1");
							valueMap.put("USER_REMARK", "系统对账平衡");
						}
					}else{
						HashMap<String,String> valueMap=new HashMap<String, String>();
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						valueMap.put("TRANSNAME", transname);
						map.put(rowindex, valueMap);
					}
				}
			}else{
				//新组的银行记录时重新定位信贷记录行
				if(groupid_last!=groupid&&"B".equals(objecttype)&&c_rowindex>0){
					// A new group starting with a bank row resets the ledger anchor.
					c_rowindex=-1;
				}
				
				//无子组记录，且为同一组，对上按照父组对账
				if(groupid_last==groupid&&groupid_mark!=groupid){
					if(c_rowindex==-1){
						// A ledger anchor that is already set for this group is kept, so ledger
						// rows go on stacking.
						c_rowindex=rowindex-1;
					}
				}else{
					// New group, or a group that already had pairs: ledger rows are placed from
					// below the current row.
					c_rowindex=rowindex;
					groupid_mark=-1;
				}
				
				
				if("B".equals(objecttype)){
					// Each unmatched bank row gets its own row.
					rowindex++;
					ps_bank_records.setString(1, serialno);
					rs_bank_records=ps_bank_records.executeQuery();
					while(rs_bank_records.next()){
						sheet.addCell(new Label(0,rowindex,transdate));
						sheet.addCell(new Label(1, rowindex, rs_bank_records.getString("SUBJECTNO")));                  //科目号
						sheet.addCell(new Label(2, rowindex, rs_bank_records.getString("subjectname")));    //科目名称
						sheet.addCell(new Label(3, rowindex, rs_bank_records.getString("TRANSSERIALNO")));              //流水号
						sheet.addCell(new Label(4, rowindex, rs_bank_records.getString("OPPBANKNAME")));                 //对方银行名称
						sheet.addCell(new Label(5, rowindex, rs_bank_records.getString("OPPACCTNO")));                   //对方账号
						sheet.addCell(new Label(6, rowindex, rs_bank_records.getString("OPPACCTNAME")));                 //对方户名
						sheet.addCell(new Label(7, rowindex, rs_bank_records.getString("DIGEST")));                      //摘要
						sheet.addCell(new Label(8, rowindex, rs_bank_records.getString("REMARK")));						 //备注
						sheet.addCell(new Label(9, rowindex, rs_bank_records.getString("PURPOSE")));
						sheet.addCell(new jxl.write.Number(10, rowindex,DataConvert.toDouble(amount),NF));//amount
						
						if(map.containsKey(rowindex)){
							//如果map中已存在，则只需添加银行数据，判断
							HashMap<String,String> valueMap=map.get(rowindex);
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							//校验是否平衡 借差贷差为0
							if(valueMap.get("bankamt").equals(valueMap.get("CREDITAMT"))){
								valueMap.put("FLAG", "1");
								valueMap.put("USER_REMARK", "系统对账平衡");
							}
						}else{
							HashMap<String,String> valueMap=new HashMap<String, String>();
							valueMap.put("BatchNo", this.BatchNo);
							valueMap.put("transdate", transdate);
							valueMap.put("SUBJECTNO",rs_bank_records.getString("SUBJECTNO"));                         //科目号
							valueMap.put("subjectname",rs_bank_records.getString("subjectname"));                         //科目名称
							valueMap.put("TRANSSERIALNO",rs_bank_records.getString("TRANSSERIALNO"));                     //流水号
							valueMap.put("OPPBANKNAME",rs_bank_records.getString("OPPBANKNAME"));                        //对方银行名称
							valueMap.put("OPPACCTNO",rs_bank_records.getString("OPPACCTNO"));                        //对方账号
							valueMap.put("OPPACCTNAME",rs_bank_records.getString("OPPACCTNAME"));                      //对方户名
							valueMap.put("DIGEST",rs_bank_records.getString("DIGEST"));                              //摘要
							valueMap.put("REMARK",rs_bank_records.getString("REMARK"));							//备注
							valueMap.put("PURPOSE", rs_bank_records.getString("PURPOSE"));
							valueMap.put("bankamt", amount);
							map.put(rowindex, valueMap);
						}
					}
					rs_bank_records.close();
				}else{
					// The next ledger row sits one below the anchor or the previous ledger row.
					c_rowindex++;
					sheet.addCell(new jxl.write.Number(11, c_rowindex,DataConvert.toDouble(amount),NF));        //信贷系统入账金额
					sheet.addCell(new Label(12, c_rowindex, oppositeName));            					//客户名称
					sheet.addCell(new Label(13, c_rowindex, oppositeAcctno));            					//贷款账号
					sheet.addCell(new Label(14, c_rowindex, putoutno));                          	//借据编号
					sheet.addCell(new Label(15, c_rowindex, billno));            					//单据编号
					sheet.addCell(new Label(16, c_rowindex, transname));
					sheet.addCell(new Label(17, c_rowindex, oppbank));
					
					if(map.containsKey(c_rowindex)){
						HashMap<String,String> valueMap=map.get(c_rowindex);
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						valueMap.put("TRANSNAME", transname);
						//校验是否平衡 借差贷差为0
						if(valueMap.get("CREDITAMT").equals(valueMap.get("bankamt"))){
							valueMap.put("FLAG", "1");
							valueMap.put("USER_REMARK", "系统对账平衡");
						}
					}else{
						HashMap<String,String> valueMap=new HashMap<String, String>();
						valueMap.put("BatchNo", this.BatchNo);
						valueMap.put("transdate", transdate);
						valueMap.put("CREDITAMT", amount);
						valueMap.put("CUSTOMERNAME", oppositeName);
						valueMap.put("ACCTNO", oppositeAcctno);
						valueMap.put("PUTOUTNO", putoutno);
						valueMap.put("BILLNO", billno);
						valueMap.put("TRANSNAME", transname);
						map.put(c_rowindex, valueMap);
					}
					// Keeps the row cursor at or below the last ledger row so the next group does
					// not overwrite it.
					if(c_rowindex>rowindex){
						rowindex=c_rowindex;
					}
				}
			}
			// Group boundary detection for the next staged row.
			groupid_last=groupid;
		}
		rs.close();
		ps.close();
		// Collected rows are written afterwards with object "D".
		ps_bank_records.close();
		
		//records in database
		executeHashMap("D",map);
	}
	
	/**
	 * Stages one date's debit side: bank debits ('B') and ledger credits ('L') are read in one
	 * ascending amount order and inserted with group ids, where each row starts a new group unless
	 * its amount is within 0.01 of the row just before it. Because each row is compared only with
	 * its neighbour, a chain of close amounts can span more than 0.01 in one group. The final
	 * group count is stored in D_groupid for the subgrouping pass.
	 */
	private void groupByDebitAmt(String transdate,String subjectno,Connection con) throws SQLException{
		// Rows are queued with addBatch and inserted together after the read loop; SubGroupid is
		// left unset here and filled by subGoupByDebitKeyMsg.
		PreparedStatement ps_bank_check=con.prepareStatement("insert into BANK_CHECK_TMP(GROUPID, BATCHNO, TRANSDATE, LOANWAY, OBJECTTYPE, SERIALNO, AMT, oppacctname, oppacctno,putoutno,billno,transname,BANKCODENO) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int groupid=0;
		// Starting reference far from ordinary amounts, so the first row almost always opens group
		// 1.
		BigDecimal mark=new BigDecimal(99999999.99E0,mc);
		BigDecimal current=new BigDecimal(0.00E0);

		// Bank debits ('B') are unioned with ledger credits ('L') for the same date and the
		// batch's subjects on that date.
		// The ledger amount takes the debitamt column name from the first branch, so the outer
		// order sorts both sides together. Ledger rows are ledger_detail entries without a
		// ledger_detail_map row plus all ledger_detail_map rows, so a mapped entry replaces its
		// original. The bank side filters on transdate and the ledger side on occurdate with the
		// same string, so both must use the same date format.
		PreparedStatement ps=con.prepareStatement("select objecttype,serialno,debitamt,oppacctname,oppacctno,putoutno,billno,transname,BANKCODENO from ( "+
		"select 'B' as objecttype,br.serialno,br.debitamt,br.oppacctname,br.oppacctno,'' putoutno,'' billno,'' transname, '' BANKCODENO from bank_records br where br.batchno=? and br.transdate=? and br.debitamt<>0"+
		"union all "+
		"select 'L',ld.serialno,ld.creditamt,bp.customername,bp.deductaccno,ld.putoutno,ld.billno,(select ta.name from trans_action ta where ta.transid=ld.transid) transname, ld.bankcodeno from "+
		"(select * from ledger_detail t where not exists(select 1 from ledger_detail_map ldm where ldm.serialno=t.serialno) "+
		"union all (select * from ledger_detail_map)) ld,business_putout bp "+
		"where ld.putoutno=bp.serialno and ld.occurdate=? and ld.subjectno in (select br2.subjectno from bank_records br2 where br2.batchno=? and br2.transdate=?) and ld.creditamt<> 0 and ld.accountset='IRR' and handstatus='3') t order by t.debitamt");

		// Parameter order: batch and date for the bank branch, the date for the ledger occurdate,
		// then batch and date for the subject subquery.
		ps.setString(1,this.BatchNo);
		ps.setString(2,transdate);
		ps.setString(3, transdate);
		ps.setString(4,this.BatchNo);
		ps.setString(5,transdate);
		ResultSet rs=ps.executeQuery();
		while(rs.next()){
			// e.g. sorted amounts 100.00, 100.00, 100.01, 250.00 get groups 1, 1, 2, 3: the equal
			// amounts share a group, and a gap of exactly 0.01 starts a new one.
			current=new BigDecimal(rs.getDouble(3),mc);
			//两个对象相差0.01以内，都视为同一组
			if(Math.abs(current.subtract(mark).doubleValue())>=0.01){
				groupid++;
				ps_bank_check.setInt(1, groupid);
			}else{
				ps_bank_check.setInt(1, groupid);
			}
			ps_bank_check.setString(2, this.BatchNo);
			ps_bank_check.setString(3, transdate);
			ps_bank_check.setString(4,"D");
			ps_bank_check.setString(5,rs.getString(1));
			ps_bank_check.setString(6, rs.getString(2));
			// The amount is stored as its string form; the detail sheets later compare these
			// strings to flag balanced rows.
			ps_bank_check.setString(7,rs.getString(3));
			ps_bank_check.setString(8, rs.getString(4));
			ps_bank_check.setString(9, rs.getString(5));
			ps_bank_check.setString(10, rs.getString(6));
			ps_bank_check.setString(11, rs.getString(7));
			ps_bank_check.setString(12, rs.getString(8));
			ps_bank_check.setString(13, rs.getString(9));
			
			ps_bank_check.addBatch();
			// The next row is compared against this row's amount, not the group's first amount.
			mark=current;
		}
		//执行批量插入
		ps_bank_check.executeBatch();
		// The batch has been executed before the statements close, so the staged rows are visible
		// to the subgrouping queries on the same connection.
		rs.close();
		ps.close();
		ps_bank_check.close();
		
		// Group ids run 1..groupid for this date only; a date with no rows sets 0.
		D_groupid=groupid;
	}
	
	
	/**
	 * Pairs bank and ledger rows inside each debit amount group. For every bank row it scans the
	 * group's ledger rows and takes the first one not yet paired whose name contains, or is
	 * contained in, the bank row's name, or failing that whose account number matches. Each pair
	 * gets the next subgroup id of that group, and both rows are updated with it. Bank rows with
	 * no match, and ledger rows nobody took, keep an empty subgroup and later appear as unmatched.
	 */
	private void subGoupByDebitKeyMsg(String transdate,Connection con) throws SQLException{
		// ps1 reads a group's bank rows and ps2 its ledger rows; ps3 writes the subgroup id onto
		// one row found by serial number, type and side.
		PreparedStatement ps1=con.prepareStatement("select serialno,oppacctname,oppacctno,groupid from BANK_CHECK_TMP where groupid=? and batchno=? and transdate=? and loanway='D' and objecttype='B'");
		PreparedStatement ps2=con.prepareStatement("select serialno,oppacctname,oppacctno from BANK_CHECK_TMP where groupid=? and batchno=? and transdate=? and loanway='D' and objecttype='L'");
		PreparedStatement ps3=con.prepareStatement("update BANK_CHECK_TMP set SubGroupid=? where serialno=? and objecttype=? and loanway='D' and batchno=?");
		int subgroupid=0;
		ResultSet rs1;
		ResultSet rs2;
		// Group ids come from the preceding groupByDebitAmt call for the same date, so this must
		// run after it.
		for(int i=1;i<=D_groupid;i++){
			// Subgroup ids restart at 1 in every group.
			subgroupid=0;
			// Ledger serials already paired in this group, so one ledger row is never given to two
			// bank rows.
			ArrayList<String> markList=new ArrayList<String>();
			ps1.setInt(1,i);
			ps1.setString(2,this.BatchNo);
			ps1.setString(3,transdate);
			rs1=ps1.executeQuery();
			String b_serialno=null;
			String b_oppacctname=null;
			String b_oppacctno=null;
			String l_serialno=null;
			String l_oppacctname=null;
			String l_oppacctno=null;
			while(rs1.next()){
				b_serialno=DataConvert.toString(rs1.getString(1));
				b_oppacctname=DataConvert.toString(rs1.getString(2));
				b_oppacctno=DataConvert.toString(rs1.getString(3));
				
				// Column 4 is the group id just queried, so the ledger scan stays within the same
				// amount group.
				ps2.setInt(1, rs1.getInt(4));
				ps2.setString(2,this.BatchNo);
				ps2.setString(3,transdate);
				rs2=ps2.executeQuery();
				while(rs2.next()){
					l_serialno=DataConvert.toString(rs2.getString(1));
					l_oppacctname=DataConvert.toString(rs2.getString(2));
					l_oppacctno=DataConvert.toString(rs2.getString(3));
					
					//判断是否已处理过该流水的账
					if(markList.contains(l_serialno)) continue;
					
					int markLevel=0;//深度
					boolean isSame;
					// The name is tried first; the account check runs only when the names do not
					// contain each other.
					isSame = matchLike(l_oppacctname,b_oppacctname);
					if(!isSame){
						isSame = matchLikeAcctNo(l_oppacctno,b_oppacctno);
					}
					if(isSame){
						//如果完成处理，则不再进行更深的判断
						subgroupid++;

						// Both rows of a pair get the same subgroup id, which the detail sheets
						// use to put them on one row.
						ps3.setInt(1,subgroupid);
						ps3.setString(2,b_serialno);
						ps3.setString(3,"B");
						ps3.setString(4,this.BatchNo);
						ps3.addBatch();
						
						ps3.setInt(1,subgroupid);
						ps3.setString(2,l_serialno);
						ps3.setString(3,"L");
						ps3.setString(4,this.BatchNo);
						ps3.addBatch();
						
					    markList.add(l_serialno);
					    // Leaving the ledger scan means a bank row is paired with at most one
					    // ledger row, the first match in query order.
					    break;
					}
				}
				rs2.close();
			}
			rs1.close();
		}
		// All queued updates for every group are applied in one batch at the end.
		ps3.executeBatch();
		
		ps1.close();
		ps2.close();
		ps3.close();
	}
	
	/**
	 * Credit-side twin of subGoupByDebitKeyMsg: the same first-match pairing runs over loanway 'C'
	 * rows, bounded by C_groupid from groupByCreditAmt.
	 */
	private void subGoupByCreditKeyMsg(String transdate,Connection con) throws SQLException{
		PreparedStatement ps4=con.prepareStatement("select serialno,oppacctname,oppacctno,groupid from BANK_CHECK_TMP where groupid=? and batchno=? and transdate=? and loanway='C' and objecttype='B'");
		PreparedStatement ps5=con.prepareStatement("select serialno,oppacctname,oppacctno from BANK_CHECK_TMP where groupid=? and batchno=? and transdate=? and loanway='C' and objecttype='L'");
		PreparedStatement ps6=con.prepareStatement("update BANK_CHECK_TMP set SubGroupid=? where serialno=? and objecttype=? and loanway='C' and batchno=?");
		int subgroupid=0;
		ResultSet rs1;
		ResultSet rs2;
		// Runs for as many groups as the last groupByCreditAmt call created.
		for(int i=1;i<=C_groupid;i++){
			subgroupid=0;
			ArrayList<String> markList=new ArrayList<String>();
			ps4.setInt(1,i);
			ps4.setString(2,this.BatchNo);
			ps4.setString(3,transdate);
			rs1=ps4.executeQuery();
			String b_serialno=null;
			String b_oppacctname=null;
			String b_oppacctno=null;
			String l_serialno=null;
			String l_oppacctname=null;
			String l_oppacctno=null;
			while(rs1.next()){
				b_serialno=DataConvert.toString(rs1.getString(1));
				b_oppacctname=DataConvert.toString(rs1.getString(2));
				b_oppacctno=DataConvert.toString(rs1.getString(3));
				
				ps5.setInt(1, rs1.getInt(4));
				ps5.setString(2,this.BatchNo);
				ps5.setString(3,transdate);
				rs2=ps5.executeQuery();
				while(rs2.next()){
					l_serialno=DataConvert.toString(rs2.getString(1));
					l_oppacctname=DataConvert.toString(rs2.getString(2));
					l_oppacctno=DataConvert.toString(rs2.getString(3));
					
					//判断是否已处理过该流水的账
					if(markList.contains(l_serialno)) continue;
										
					int markLevel=0;//深度
					boolean isSame;
					// The name test first, then the account test as fallback, just as on the debit
					// side.
					isSame = matchLike(l_oppacctname,b_oppacctname);
					if(!isSame){
						isSame = matchLikeAcctNo(l_oppacctno,b_oppacctno);
					}
					if(isSame){
						//如果完成处理，则不再进行更深的判断

						subgroupid++;

						// Bank and ledger rows of the pair share the new subgroup id.
						ps6.setInt(1,subgroupid);
						ps6.setString(2,b_serialno);
						ps6.setString(3,"B");
						ps6.setString(4,this.BatchNo);
						ps6.addBatch();
						
						ps6.setInt(1,subgroupid);
						ps6.setString(2,l_serialno);
						ps6.setString(3,"L");
						ps6.setString(4,this.BatchNo);
						ps6.addBatch();
						
					    markList.add(l_serialno);
					    break;
					}
				}
				rs2.close();
			}
			rs1.close();
		}
		// Applies every queued subgroup update of this date at once.
		ps6.executeBatch();
		
		ps4.close();
		ps5.close();
		ps6.close();
	}

	/**
	 * 模糊匹配名称
	 * @param debitOppName
	 * @param loanOppName
	 * @return
	 */
	private boolean matchLike(String debitOppName,String loanOppName){
		// Matches when either trimmed name contains the other; e.g. "Acme Trading" and "Acme
		// Trading Co" match. An empty name after trimming is contained in any string, so it
		// matches anything.
		debitOppName = debitOppName.trim();
		loanOppName = loanOppName.trim();
		if(debitOppName.indexOf(loanOppName)>-1)
			return true;
		if(loanOppName.indexOf(debitOppName)>-1)
			return true;
			
		return false;
	}
	/**
	 * 模糊匹配账号
	 * @param debitOppAcctNo
	 * @param loanOppAcctNo
	 * @return
	 */
	private boolean matchLikeAcctNo(String debitOppAcctNo,String loanOppAcctNo){
		// Matches when either trimmed number contains the other, or when the untrimmed numbers
		// share the loan number's first three and last three characters; e.g. loan number
		// 6222001234 and bank number 6222998234 share "622" and "234" and match.
		String debitAcctNo = debitOppAcctNo.trim();
		String loanAcctNo = loanOppAcctNo.trim();
		if(debitAcctNo.indexOf(loanAcctNo)>-1)
			return true;
		if(loanAcctNo.indexOf(debitAcctNo)>-1)
			return true;
		//前三位与后三位均相同也视为匹配
		if(loanOppAcctNo.length()>=3&&debitOppAcctNo.startsWith(loanOppAcctNo.substring(0, 3))&&debitOppAcctNo.endsWith(loanOppAcctNo.substring(loanOppAcctNo.length()-3, loanOppAcctNo.length()))){
			// The length check keeps substring from failing on loan numbers shorter than three
			// characters; such numbers can only match through the containment tests.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Stages one date's credit side: bank credits and ledger debits are read in ascending amount
	 * order and grouped exactly as in groupByDebitAmt, and the count is kept in C_groupid.
	 */
	private void groupByCreditAmt(String transdate,String subjectno,Connection con) throws SQLException{
		PreparedStatement ps_bank_check=con.prepareStatement("insert into BANK_CHECK_TMP(GROUPID, BATCHNO, TRANSDATE, LOANWAY, OBJECTTYPE, SERIALNO, AMT, oppacctname, oppacctno,putoutno,billno,transname,BANKCODENO) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int groupid=0;
		// Sentinel reference, so the first row opens group 1 unless its amount is within 0.01 of
		// it.
		BigDecimal mark=new BigDecimal(99999999.99E0,mc);
		BigDecimal current=new BigDecimal(0.00E0);

		// Same union as the debit side with the columns swapped: bank CreditAmt against ledger
		// DebitAmt, with the ledger amount taking the CreditAmt name so both branches sort
		// together.
		PreparedStatement ps=con.prepareStatement("select objecttype,serialno,CreditAmt,oppacctname,oppacctno,putoutno,billno,transname,BANKCODENO from ( "+
		"select 'B' as objecttype,br.serialno,br.CreditAmt,br.oppacctname,br.oppacctno,'' putoutno,'' billno,'' transname, '' BANKCODENO from bank_records br where br.batchno=? and br.transdate=? and br.CreditAmt<>0"+
		"union all "+
		"select 'L',ld.serialno,ld.DebitAmt,bp.customername,bp.deductaccno,ld.putoutno,ld.billno,(select ta.name from trans_action ta where ta.transid=ld.transid) transname, ld.bankcodeno from "+
		"(select * from ledger_detail t where not exists(select 1 from ledger_detail_map ldm where ldm.serialno=t.serialno) "+
		"union all (select * from ledger_detail_map)) ld,business_putout bp "+
		"where ld.putoutno=bp.serialno and ld.occurdate=? and ld.subjectno in (select br2.subjectno from bank_records br2 where br2.batchno=? and br2.transdate=?) and ld.DebitAmt<>0 and ld.accountset='IRR' and handstatus='3' ) t order by t.CreditAmt");

		// Bound in the same order as the debit query: batch, bank date, ledger date, then batch
		// and date for the subject filter.
		ps.setString(1,this.BatchNo);
		ps.setString(2, transdate);
		ps.setString(3, transdate);
		ps.setString(4,this.BatchNo);
		ps.setString(5,transdate);
		ResultSet rs=ps.executeQuery();
		while(rs.next()){
			// Neighbour comparison again: equal amounts share a group, and a difference of 0.01 or
			// more starts the next one.
			current=new BigDecimal(rs.getDouble(3),mc);
			//两个对象相差0.01以内，都视为同一组
			if(Math.abs(current.subtract(mark).doubleValue())>=0.01){
				groupid++;
				ps_bank_check.setInt(1, groupid);
			}else{
				ps_bank_check.setInt(1, groupid);
			}
			ps_bank_check.setString(2, this.BatchNo);
			ps_bank_check.setString(3, transdate);
			// Marks these staged rows as credit side; the credit detail sheet and
			// subGoupByCreditKeyMsg select on this value.
			ps_bank_check.setString(4,"C");
			ps_bank_check.setString(5,rs.getString(1));
			ps_bank_check.setString(6, rs.getString(2));
			ps_bank_check.setString(7,rs.getString(3));
			ps_bank_check.setString(8, rs.getString(4));
			ps_bank_check.setString(9, rs.getString(5));
			ps_bank_check.setString(10, rs.getString(6));
			ps_bank_check.setString(11, rs.getString(7));
			ps_bank_check.setString(12, rs.getString(8));
			ps_bank_check.setString(13, rs.getString(9));
			
			ps_bank_check.addBatch();
			mark=current;
		}
		//执行批量插入
		ps_bank_check.executeBatch();
		rs.close();
		ps.close();
		ps_bank_check.close();
		
		// Group ids for this date run from 1 to this value.
		C_groupid=groupid;
	}
	
	/**
	 * Writes one BANKCHECK_RESULT row per collected sheet row and then empties the map. The serial
	 * is batch + side + date without slashes + a counter that starts at 1 on each call; e.g. batch
	 * P7, side C and counter 3 give P7C followed by the date digits and 3. HashMap iteration order
	 * is not row order, so the counter does not follow the sheet's row sequence.
	 */
	private void executeHashMap(String object,HashMap<Integer,HashMap<String,String>> map) throws SQLException{
		int i=1;
		// Each key is a sheet row number; each value holds whichever halves were recorded for that
		// row, and keys that were never put are passed as null.
		for(Object b:map.keySet()){
			HashMap<String, String> valueMap=map.get(b);
			// The transdate must be set in every entry; both detail builders always put it.
			psResult.setString(1,valueMap.get("BatchNo")+object+valueMap.get("transdate").replaceAll("/","")+i++);//serialno
			psResult.setString(2,valueMap.get("BatchNo"));//batchno
			psResult.setString(3,valueMap.get("transdate"));//Transdate
			psResult.setString(4,valueMap.get("SUBJECTNO"));
			psResult.setString(5,valueMap.get("subjectname"));
			psResult.setString(6,valueMap.get("TRANSSERIALNO"));//BankSerialno
			psResult.setString(7,valueMap.get("OPPBANKNAME"));//oppBank
			psResult.setString(8,valueMap.get("OPPACCTNO"));//oppAcctno
			psResult.setString(9,valueMap.get("OPPACCTNAME"));//oppName
			psResult.setString(10,valueMap.get("DIGEST"));//digest
			psResult.setString(11,valueMap.get("REMARK"));//remark
			psResult.setString(12,valueMap.get("PURPOSE"));//purpose
			psResult.setString(13,valueMap.get("bankamt"));
			psResult.setString(14,valueMap.get("CREDITAMT"));
			psResult.setString(15,valueMap.get("CUSTOMERNAME"));
			psResult.setString(16,valueMap.get("ACCTNO"));
			psResult.setString(17,valueMap.get("PUTOUTNO"));
			psResult.setString(18,valueMap.get("BILLNO"));
			psResult.setString(19,valueMap.get("TRANSNAME"));
			String flag=valueMap.get("FLAG");
			// Rows not found balanced are written with flag 0.
			if(flag==null||"".equals(flag)){
				flag="0";
			}
			psResult.setString(20, flag);
			psResult.setString(21,valueMap.get("USER_REMARK"));
			psResult.setString(22, object);
			psResult.addBatch();
		}
		//批量写入对账结果
		psResult.executeBatch();
		// Clearing releases the entries once they are batched; the detail builders create a new
		// map on every call anyway.
		map.clear();
	}
	
	private void initPs(Connection con) throws SQLException{
		// Prepared once per createXls run and shared by all detail sheets through executeHashMap;
		// the final column stores the side, D or C.
		psResult=con.prepareStatement("insert into BANKCHECK_RESULT(SERIALNO, BATCHNO, TRANSDATE, SUBJECTNO, SUBJECTNAME, BANKSERIALNO, OPPBANK, OPPACCTNO, OPPNAME, DIGEST, REMARK, PURPOSE, BANKAMT, CREDITAMT, CUSTOMERNAME, ACCTNO, PUTOUTNO, BILLNO, TRANSNAME, FLAG, USER_REMARK,loanway) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	}
	
	/**
	 * Called by createXls after the workbook is written; the null check covers an instance where
	 * initPs was never run.
	 */
	private void close() throws SQLException{
		if(psResult!=null){
			psResult.close();
		}
	}

	/**
	 * Batch number used by the next createXls call.
	 */
	public String getBatchNo() {
		return BatchNo;
	}

	/**
	 * Changing it between runs points all deletes, queries and inserts at another batch.
	 */
	public void setBatchNo(String batchNo) {
		BatchNo = batchNo;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Must be set before createXls to take effect, because the path is built from it when the
	 * workbook is created.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	
}
