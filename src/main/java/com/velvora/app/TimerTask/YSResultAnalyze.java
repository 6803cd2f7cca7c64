/*
 * Settles the YS batch collection results for the current deduction date, then reports the rows
 * that are still unresolved. runOTC reads the deduction date and collects every YS batch that has
 * unsettled third_deduct rows, then calls resultAnalyze once per batch. resultAnalyze sends a
 * synchronous S5005 query and treats the text of the R5005 reply as a file path. parsefile reads
 * that file through checkFile, parseMsgHead, parseNextDetail and readLine, which share the item
 * and reader fields, so only one file can be parsed at a time per instance. Each detail line
 * updates third_deduct and loan_balance and is committed on its own. faultHandle then writes the
 * still-pending rows to an Excel file, which is mailed when it has any rows.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.yspay.msg.base.MsgBase;
import com.yspay.msg.bean.File5005Detail;
import com.yspay.msg.bean.File5005Head;
import com.yspay.msg.bean.R5005;
import com.yspay.msg.bean.R9001;
import com.yspay.msg.bean.S5005;
import com.yspay.util.ApiException;
import com.yspay.util.YspaySubmit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

@SuppressWarnings("unused")
public class YSResultAnalyze extends TimerOTC {

	/**
	 * Holds the split fields of the last non-blank line read by readLine; parseMsgHead and
	 * parseNextDetail read it straight after readLine returns false, so that order of calls must
	 * be kept.
	 */
	private String[] item;
	/**
	 * checkFile sets these reader fields and readLine closes the readers at end of file; they are
	 * instance state shared by one parse at a time.
	 */
	private File msgFile = null;
	private FileReader fileReader;	
	private BufferedReader bReader;

	/**
	 * When true, readLine trims every field after splitting the line.
	 */
	private boolean bTrimSpace = true;
	/**
	 * Regex for a literal pipe; readLine splits with limit -1, so trailing empty fields are kept
	 * and "a|b|" gives three items.
	 */
	private String splitFlag = "\\|";
	
	/**
	 * args is used as the mail recipient and savePath as the Excel output directory; the method
	 * always returns "", and any exception is printed rather than thrown, so cdb.close still runs
	 * afterwards.
	 */
	@SuppressWarnings("deprecation")
	public String runOTC(String args,String savePath) throws Exception {
		
		DataBase cdb = new DataBase();
		Connection connection = cdb.getConnection();
		
		ResultSet rs = null;
		
		try{
			//初始化 OCIComfig链接
			OCIConfig.initEsbFlag(connection);
			SystemConfig.loadSystemConfig(true, connection);
			
			String curDeductDate = "";
			String batchNO = "";
			
			
			//获取系统日期
			rs = connection.createStatement().executeQuery("select curdeductdate from PLOAN_SETUP");
			// If PLOAN_SETUP has several rows, the last one read wins; if it has none,
			// curDeductDate stays "" and is passed on like that.
			while (rs.next()) {
				curDeductDate = DataConvert.toString(rs.getString("curdeductdate"));		
			}
			
			rs.close();
			
			// Picks batches that still have unsettled rows (deductflag null, 2 or 3); rows flagged
			// 1 or 0 are already settled and are not queried again.
			rs = connection.createStatement().executeQuery("select distinct batchno from third_deduct where  (deductflag is null or deductflag in ('2','3') ) and deduct_channel = 'YS' ");
			
			// Batches are handled one after another on the same connection; resultAnalyze commits
			// or rolls back each detail line itself.
			while(rs.next()){
				batchNO = DataConvert.toString(rs.getString("batchno"));
				//请求银盛支付查询接口并解析文件
				resultAnalyze(batchNO,connection,curDeductDate);	
			}
			
			if (rs != null) {
				rs.close();
			}
			
			//生成异常文件
			String errorFile = faultHandle(connection, curDeductDate,savePath);
				
			logger.info("=====================异常文件保存路径:"+errorFile);
			// faultHandle returns "" when no data rows were exported, so mail is sent only when at
			// least one pending row exists.
			if(!"".equals(errorFile)){
				HashMap<String, String> hmp = new HashMap<String, String>();
				String subjectinfo = "银盛批量扣款文件【"+curDeductDate+"】";
				hmp.put("Subject",subjectinfo);
				hmp.put("Description","银盛代收异常、处理中的情况汇总请看附件!");
				// The recipient string from args is passed to MailSender unchanged.
				hmp.put("ToAddress",args);
				MailSender c=new MailSender(hmp);
							
				hmp.put("AttachFileNames", errorFile);
				c.mailSendWint();				//发送邮件	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		cdb.close();
		return "";
	}

	
	
	/**
	 * 按批次号查询银盛代收结果并逐笔处理
	 */
	private void resultAnalyze(String batchNo,Connection connection,String  curDeductDate)throws Exception{
		
		//报文体
		S5005 msg = new S5005();
		// The query request carries only the batch id; the reply lists the per-order results for
		// that batch.
		msg.setBatchId(batchNo);

		try {
			//同步发送查询报文
			long start = System.currentTimeMillis();
			// Blocks until YS answers; only an R5005 (result file) or an R9001 (error) reply is
			// acted on, matched by exact class, and any other reply type is ignored.
			MsgBase m = YspaySubmit.syncSend(msg);
			long end = System.currentTimeMillis();
			System.out.println("====================YSResultAnalyze===============================批号"+batchNo+"批量查询时间:"+(end-start)+"ms");
													
			if(m.getClass() == new R5005().getClass()){
				R5005 msg5005 = (R5005) m;
				if (msg5005 != null) {
					System.out.println("接收R5005对账数据:" + msg5005.getMsg());
					// The R5005 message text is used as a file name; parsefile reads the header
					// and detail lines from that file into a new R5005.
					R5005 msgback = parsefile(msg5005.getMsg());
					
					
					// A missing or empty detail list skips the whole batch with no database
					// change.
					if(msgback.getFileDetailList() != null && msgback.getFileDetailList().size() > 0 ){
						System.out.println("接收R5005回执:"
								+ "MsgCode=" + msgback.getMsgCode() + ","
								+ "TotalNum=" + msgback.getFileHead().getTotalNum() + ","
								+ "TotalAmount="+ msgback.getFileHead().getTotalAmount() + ","
								+ "BusiState=" + msgback.getFileHead().getBusiState() + ","
								+ "Code=" + msgback.getFileHead().getCode() + ","
								+ "Note=" + msgback.getFileHead().getNote()+ ","
								+ "明细数量Size="+ msgback.getFileDetailList().size() + ""
		
					    );
						
						//循环获取明细数据
						for(File5005Detail fileDetail:(List<File5005Detail>) msgback.getFileDetailList()){
							
								System.out.println("明细："+ "bacthNo=" + msgback.getFileHead().getBatchId()+ ", "
										 +"OrderId=" + fileDetail.getOrderId()
										 +",Amount="+ fileDetail.getAmount() + "state="+ fileDetail.getBusiState());
																			
								try{
									StringBuilder sql01 = new StringBuilder();
	
									ResultSet rs;
	
										// Matches the row by batch and order id and skips rows
										// flagged 1 or 0, so a result already posted is not posted
										// again on a later run; if several rows match, the values
										// of the last one are used.
										sql01.append("select serialno,partnername,orgid,putoutno,sterm,businessdate,atm,deductFlag  from third_deduct where batchNo=?");
								
										sql01.append(" and orderno=?");
										sql01.append(" and (deductflag not in ('1', '0') or deductflag is null) and deduct_channel = 'YS' ");
	
										PreparedStatement st = connection.prepareStatement(sql01.toString());
										st.setString(1, msgback.getFileHead().getBatchId());
										st.setString(2, fileDetail.getOrderId());
										rs = st.executeQuery();
	
										String putoutNo = "";
										String businessDate = "";
										String deductFlag = "";
										double amt = 0;
										String term = "";
										String partnerName = "";
										String orgID = "";
										String serialNo = "";
										String deductFlagNew = "";
										String baffleState = "";
										
										int count = 0;
										String deductmode = "";
										// 获取批量返回流水号
										while (rs.next()) {
											serialNo = DataConvert.toString(rs.getString("serialno")).trim();//获取每笔返回的流水号
											partnerName = DataConvert.toString(rs.getString("partnername")).trim();//合作方编号
											orgID = DataConvert.toString(rs.getString("orgid")).trim();//客户经理
											putoutNo = DataConvert.toString(rs.getString("putoutno")).trim();//借据号
											term = DataConvert.toString(rs.getString("sterm")).trim();//期数
											businessDate = DataConvert.toString(rs.getString("businessdate")).trim();//账务日期
											amt = DataConvert.toDouble(rs.getString("atm"));//实际还款金额
											deductFlagNew = DataConvert.toString(rs.getString("deductFlag")).trim();//原标志
											
										}
										if(rs!=null)rs.close();
										st.close();
										//未找到对应的扣款记录则跳过
										if(serialNo == null || "".equals(serialNo)){
											continue;
										}
										//判断是否为挡板数据
										PreparedStatement st2 = connection.prepareStatement("select count(*) as count from code_library where codeno = 'Baffle' and isinuse = '1' and Attribute1 = ?");
										st2.setString(1, serialNo);
										ResultSet rs2 = st2.executeQuery();
										
										while(rs2.next()){
											count = DataConvert.toInt(rs2.getString("count"));
										}
										
										if(rs2!=null)rs2.close();
										st2.close();
										
										//挡板返回信息
										String busiState;
										if(count > 0){
											PreparedStatement st4 = connection.prepareStatement("select Attribute2 from code_library where codeno = 'Baffle' and isinuse = '1' and Attribute1 = ?");
											st4.setString(1, serialNo);
											ResultSet rs4 = st4.executeQuery();
											
											while(rs4.next()){
												baffleState = DataConvert.toString(rs4.getString("Attribute2"));
											}
											
											if(rs4!=null)rs4.close();
											st4.close();
											busiState = baffleState;
										}else{
											busiState = fileDetail.getBusiState();
										}
										
										//获取扣款方式
										
										PreparedStatement st3 = connection.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?"
												+ "  and  " + "orgid "
												+ " like ?");
										// The deduction mode is looked up by partner as lineid and
										// by orgID as a substring of orgid; the last matching row
										// wins, and it stays "" when none match.
										st3.setString(1, partnerName);
										st3.setString(2, "%" + orgID + "%");
										ResultSet rs3 = st3.executeQuery();
										
										while (rs3.next()) {
	
											deductmode = DataConvert.toString(rs3.getString("DEDUCTMODE")).trim();//扣款方式
										}

										if(rs3!=null)rs3.close();
										st3.close();
										//扣款成功
										String state00 = "00";
										//扣款状态异常处理中
										String state50 = "50";
										//		扣款明细成功
										if (busiState != null
												&& (state00.equals(busiState))) {
												// State "00" is success: mode 4 posts as "Fee", by
												// term for one specific partner code and otherwise
												// as a lump sum; mode 6 posts "All" and mode 8
												// "DCAll"; any other mode posts nothing, but the row
												// is still flagged 1.
												System.out.println("银盛扣款返回成功");
												
												UMSplitTools deal = new UMSplitTools();
												
												if("4".equals(deductmode)){
													//指定合作方按期数还款
													if("RL20151210000001".equals(partnerName)){
														deal.appointStermRepay("YS", putoutNo, curDeductDate, "Fee",
																amt, "0", term, connection, serialNo);
													}else{
														deal.SplitMentSum("YS", putoutNo, curDeductDate, "Fee", amt, "0",
																connection,serialNo);
													}
												}else if("6".equals(deductmode)){
													deal.SplitMentSum("YS", putoutNo, curDeductDate, "All", amt,"0",
															connection,serialNo);
												}else if("8".equals(deductmode)){
													deal.SplitMentSum("YS", putoutNo, curDeductDate, "DCAll", amt,"0",
															connection,serialNo);
												}
												
												// Rows already flagged 2 or 3 were sent before, so
												// only the flag and result text change; other rows
												// also get issend and isqueryresult set to 1.
												if(deductFlagNew != null && ("2".equals(deductFlagNew) || "3".equals(deductFlagNew))){
													PreparedStatement st1 = connection.prepareStatement("update third_deduct set DeductFlag = '1' ,deduct_result =?"
															  + " where serialno = ?");
													st1.setString(1, fileDetail.getDes());
													st1.setString(2, serialNo);
													st1.executeUpdate();
														
													st1.close();
												}else{
													PreparedStatement st1 = connection.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '1',deduct_result =?"
															+ " where serialno = ?");
													st1.setString(1, fileDetail.getDes());
													st1.setString(2, serialNo);
													st1.executeUpdate();
	
													st1.close();
												}
										} else if (state50.equals(busiState)) {//扣款状态50，异常处理中
											// For state "50", rows already flagged 2 or 3 are
											// skipped with continue, which also skips the fine
											// check and the commit below. Other rows become flag
											// 3, and the loan's fine flags are set to 0.
											System.out.println("银盛扣款异常状态....");
	
											if(deductFlagNew != null && ("2".equals(deductFlagNew) || "3".equals(deductFlagNew))){
												continue;
											}else{
												PreparedStatement st1 = connection.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '3',deduct_result =?"
														+ " where serialno = ?");
												st1.setString(1, fileDetail.getDes());
												st1.setString(2, serialNo);
												st1.executeUpdate();
	
												st1.close();
	
												// Clears both fine flags on the loan while this
												// deduction stays pending.
												PreparedStatement s1 = connection.prepareStatement("update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?");
												s1.setString(1, putoutNo);
												s1.executeUpdate();
												s1.close();
											}

										} else {
											// Any other state, including null, counts as failure
											// and sets the flag to 0.
											System.out.println("银盛扣款返回失败");
											
											if(deductFlagNew != null && ("2".equals(deductFlagNew) || "3".equals(deductFlagNew))){
												PreparedStatement st1 = connection.prepareStatement("update third_deduct set DeductFlag = '0', deduct_result =?"
														  + " where serialno = ?");
												st1.setString(1, fileDetail.getDes());
												st1.setString(2, serialNo);
												st1.executeUpdate();
													
												st1.close();
											}else{
												PreparedStatement st1 = connection.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '0',deduct_result =?"
														+ " where serialno = ?");
												st1.setString(1, fileDetail.getDes());
												st1.setString(2, serialNo);
												st1.executeUpdate();
												st1.close();
											}
										}
										
										//判断罚息是否可以停息
										PreparedStatement st1 = connection.prepareStatement("select count(*) as isProvision from third_deduct td where td.deductflag in ('2','3')  and td.putoutno = ?");
										int isProvision = 0; 
										st1.setString(1, putoutNo);
										ResultSet rs1 = st1.executeQuery();
										while(rs1.next()){
											isProvision = DataConvert.toInt(rs1.getString("isProvision"));
										}
										if(rs1!=null)rs1.close();
										st1.close();
										//该借据已无处理中的扣款记录
										if(isProvision == 0){
											
											// Only when no deduction for the loan is pending are
											// the fine flags set back to 1 (modes 6 and 8 only)
											// and the late-day fine recalculated.
											if("6".equals(deductmode)||"8".equals(deductmode)){
												PreparedStatement s2 = connection.prepareStatement("update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?");
												s2.setString(1, putoutNo);
												s2.executeUpdate();
												s2.close();
											}
											//银盛对欠本金或者欠利息的借据进行计提罚息计算
	
											new OfterCalcLastDayFine().ofterCalc(putoutNo, businessDate, curDeductDate, connection);
										}
										
										// Commits all updates for this detail together; the catch
										// rolls back only this detail, and the loop goes on with
										// the next line.
										connection.commit();
									
								} catch (Exception e) {
									connection.rollback();
									e.printStackTrace();
									System.out.println("异常：" + "bacthNo=" + msgback.getFileHead().getBatchId() + ", " + "OrderId="+ fileDetail.getOrderId() + ",Amount=" + fileDetail.getAmount() + "state="+ fileDetail.getBusiState());
								}
						  }
					} 
					
				}
				
			}
			
			// An R9001 error reply is only logged; no flags change, so the batch is selected again
			// on the next run.
			if (m.getClass() == new R9001().getClass()) {
				R9001 msg9001 = (R9001) m;
				if (msg9001 != null) {
					System.out.println("接收R9001异常回执:" + "MsgCode="
							+ msg9001.getMsgCode() + "," + "Code="
							+ msg9001.getCode() + "," + "Note="
							+ msg9001.getNote());
					logger.info("银盛支付查询接口  "+"接收R9001异常回执:" + "MsgCode="
							+ msg9001.getMsgCode() + "," + "Code="
							+ msg9001.getCode() + "," + "Note="
							+ msg9001.getNote());
				}
			}

		} catch (Exception e) {
			// Send or parse failures are caught here, so one failing batch does not stop the loop
			// in runOTC.
			e.printStackTrace();
			System.out.println("银盛支付查询接口异常resultAnalyze:" + e.getMessage());
		}
		
		
	}
		
		
	//以下为parsefile相关方法
	public void checkFile(String fileName) throws ApiException {

		// Throws ApiException when the file is missing; otherwise it opens the readers that
		// readLine later consumes.
		msgFile = new File(fileName);
		if (!msgFile.exists()) {
			throw new ApiException("文件不存在");
		} else {
			try {
				fileReader = new FileReader(msgFile);
				bReader = new BufferedReader(fileReader);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ApiException("读取文件失败");
			}
		}
	}

	/**
	 * The first non-blank line is read as the header and every later non-blank line as a detail;
	 * the loop ends once readLine reports end of file.
	 */
	public R5005 parsefile(String fileName) throws ApiException {
		List<File5005Detail> fileDetailList = new ArrayList<File5005Detail>();
		R5005 result = new R5005();
		checkFile(fileName);
		parseMsgHead(result);

		while (true) {
			R5005 msg = parseNextDetail(result, fileDetailList);
			if (msg == null){
					break;
			}
		}
		result.setFileDetailList(fileDetailList);
		return result;
	}

	/**
	 * 解析对账文件头部域
	 */
	public R5005 parseMsgHead(R5005 result) throws ApiException {

		// readLine returns true at end of file, so an empty file returns null and leaves the
		// result without a header.
		if (readLine()) {
			return null;
		} else {
			File5005Head fHead = new File5005Head();
			fHead.setBusiState(item[0]);
			fHead.setCode(item[1]);
			fHead.setNote(item[2]);
			fHead.setState(item[3]);
			fHead.setMsgCode(item[4]);
			fHead.setBatchId(item[5]);
			fHead.setSrcUserCode(item[6]);
			fHead.setPayeeUserCode(item[7]);
			fHead.setPayeeName(item[8]);
			fHead.setBusiCode(item[9]);
			// Fields 10 to 13 are parsed as numbers; a non-numeric value or a line with fewer than
			// 14 fields throws a runtime exception, which reaches the outer catch in
			// resultAnalyze.
			fHead.setTotalNum(Integer.parseInt(item[10]));
			fHead.setTotalAmount(Double.parseDouble(item[11]));
			fHead.setSucessNum(Integer.parseInt(item[12]));
			fHead.setSucessAmount(Double.parseDouble(item[13]));
			result.setFileHead(fHead);
			return result;
		}
	}

	/**
	 * 解析对账文件体域
	 */
	public R5005 parseNextDetail(R5005 result,
			List<File5005Detail> fileDetailList) throws ApiException {
		if (readLine()) {
			return null;
		} else {
			File5005Detail fDetail = new File5005Detail();
			// A detail line needs at least 10 fields: field 4 is the amount, field 7 the state
			// tested by resultAnalyze, and field 9 the text stored as deduct_result.
			fDetail.setOrderId(item[0]);
			fDetail.setPayerUserCode(item[1]);
			fDetail.setPayerName(item[2]);
			fDetail.setAccountNo(item[3]);
			fDetail.setAmount(Double.parseDouble(item[4]));
			fDetail.setRemark(item[5]);
			fDetail.setProceTime(item[6]);

			fDetail.setBusiState(item[7]);
			fDetail.setCode(item[8]);
			fDetail.setDes(item[9]);
			
			fileDetailList.add(fDetail);
			return result;
		}
	}

	/**
	 * Returns false when a line was loaded into item and true at end of file, after closing both
	 * readers; blank and whitespace-only lines are skipped.
	 */
	public boolean readLine() throws ApiException {
		String s;
		try {
			while ((s = bReader.readLine()) != null) {
				s = s.trim();
				if (s.equals("")) {
					continue;
				}else {

					if (bTrimSpace) {
						// 去空格
						String spys[] = s.split(splitFlag, -1);
						item = new String[spys.length];
						for (int i = 0; i < spys.length; i++) {
							item[i] = spys[i].trim();
							
						}
					} else {
						item = s.split(splitFlag, -1);
					}
					return false;
				}
			}
			fileReader.close();
			bReader.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApiException("读文件错误");
		}
	}
	
	
	/****************************************************
	 * 异常处理
	 * 
	 **************************************************/
	public String faultHandle(Connection con, String businessDate,String savePath) throws Exception {
		File file;
		WritableWorkbook wb;
		// 生成导出文件名
		String sFileName = "F" + businessDate.replace("/", "") + ".xls";
		file = new File(savePath);
		
		if(!file.exists()){
			file.mkdirs();
		}
		
		// savePath is joined directly to the file name, so it must end with a path separator.
		FileOutputStream os = new FileOutputStream(savePath + sFileName);
		wb = Workbook.createWorkbook(os);

		// 定义工作表
		String[] columnValues = { "序号", "导出日期", "合作银行", "出账编号",
				"客户姓名", "客户经理", "应还日期", "欠还本金", "欠还逾期利息", 
				"欠还罚息", "欠还复利", "欠还费用", "合计", "原因", "入账机构"};

		// 第1个sheet页，工作表名："银盛扣款失败" 从第1行开始记录
		WritableSheet sheet = null;
		String datFileName = null;
		sheet = wb.createSheet("银盛扣款失败", 0);

		// The first column is 10 wide and the other 14 columns are 15 wide, matching the 15 header
		// labels.
		sheet.setColumnView(0, 10);
		for (int i = 1; i < 15; i++) {
			sheet.setColumnView(i, 15);
		}

		// 第1行为表头
		for (int colIndex = 0; colIndex < columnValues.length; colIndex++) {
			Label nlabel = new Label(colIndex, 0, columnValues[colIndex]);
			sheet.addCell(nlabel);
		}

		int index = 1;
		Object[] datObj = null;

		PreparedStatement st = null;
		ResultSet rs = null;
		// Exports batch YS rows for the date that are still flagged 2 or 3; rows without a
		// matching BUSINESS_PUTOUT and BUSINESS_APPLY row are left out, and ROWNUM supplies the
		// sequence number.
		String sql = "SELECT ROWNUM,td.businessdate as INPUTDATE,bp.partnername as PARTNERNAME," +
				"td.putoutno as PUTOUTNO,td.bankaccountname as CUSTOMERNAME,getsellername(BA.OPERATEUSERID) as SALERNAME," +
				"td.paydate as PAYDATE,td.corp as CORP,td.inte as INTE,td.outfine as OUTFINE," +
				"td.intefine  as INTEFINE,td.amount as AMOUNT,td.atm as AMT,td.deduct_result as DEDUCT_RESULT," +
				"getorgname(td.ORGID) as OrgName  FROM third_deduct td,BUSINESS_PUTOUT BP,BUSINESS_APPLY BA "+
				" WHERE td.DeductFlag in('2','3') "+
				"and td.Putoutno = BP.Serialno "+
				"and BA.BAR_CODE_NO = BP.BAR_CODE_NO  "+
				"and td.DEDUCT_TYPE = 'Batch' " +
				"and td.businessdate = ? "+
			    "and td.DEDUCT_CHANNEL = 'YS'";
		
		st = con.prepareStatement(sql);
		st.setString(1, businessDate);
		rs = st.executeQuery();
		// 写入excel文件中
		while (rs.next()) {
			// The 15 values line up with the header columns; data rows start at sheet row 1, just
			// below the header.
			datObj = new Object[15];
			datObj[0] = DataConvert.toString(rs.getString("ROWNUM"));
			datObj[1] = DataConvert.toString(rs.getString("INPUTDATE"));
			datObj[2] = DataConvert.toString(rs.getString("PARTNERNAME"));
			datObj[3] = DataConvert.toString(rs.getString("PUTOUTNO"));
			datObj[4] = DataConvert.toString(rs.getString("CUSTOMERNAME"));
			datObj[5] = DataConvert.toString(rs.getString("SALERNAME"));
			datObj[6] = DataConvert.toString(rs.getString("PAYDATE"));
			datObj[7] = DataConvert.toString(rs.getString("CORP"));
			datObj[8] = DataConvert.toString(rs.getString("INTE"));
			datObj[9] = DataConvert.toString(rs.getString("OUTFINE"));
			datObj[10] = DataConvert.toString(rs.getString("INTEFINE"));
			datObj[11] = DataConvert.toString(rs.getString("AMOUNT"));
			datObj[12] = DataConvert.toString(rs.getString("AMT"));
			datObj[13] = DataConvert.toString(rs.getString("DEDUCT_RESULT"));
			datObj[14] = DataConvert.toString(rs.getString("OrgName"));
			
			for (int colIndex = 0; colIndex < datObj.length; colIndex++) {
				Label nlabel = new Label(colIndex, index, (String) datObj[colIndex]);
				sheet.addCell(nlabel);
			}
			index++;
		}
		rs.close();
		wb.write();
		wb.close();
		os.close();
		// The logged count is the number of data rows plus one.
		logger.info("====================================记录条数:"+index);
		// index stays 1 when no data row was written; the file is still saved, but "" is returned
		// so that no mail is sent.
		if(index == 1){
			return ("");
		}else{
			return (savePath + sFileName);
		}

	}

}
