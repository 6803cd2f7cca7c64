/*
 * Runs a daily job that, for the deduct date after the one stored in ploan_setup, sums each loan's
 * repayments from back_bill, works out its latest balance and arrears, and writes one delimited
 * UTF-8 line per loan to a timestamped file. It also records each loan and date in
 * table_name_interim so that a later run on the same date writes only the amount added since.
 * runOTC loads the configuration into the instance fields, reads the date, calls exportResultSet
 * and then fileCommon. The fields are the state these methods share, and fileCommon uploads
 * whatever path exportResultSet last stored in fileName1, so the export must run first.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.are.sql.Transaction;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.filestore.impl.SendInformation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RepaymentBalanceNum extends TimerOTC {
	private String fileName = "";
	private String fileUrl = "";
	private String separator = "";
	private String sSuffix = "";
	/**
	 * Set in runOTC and used as the parameter of every date query, the interim key and the date
	 * column of each output line.
	 */
	private String deductDate;
	private String environUrl = "";
	private String isWin = "";
	private String enviSuffix = "";
	private String storageTime = "";
	/**
	 * Full path of the export file, built in exportResultSet and read by fileCommon.
	 */
	private String fileName1;
	@Override
	public String runOTC(String sMailAddress, String xmlFilePath) throws Exception {
		
		// Every configuration value is copied into a field here, before the export or upload reads
		// it.
		fileName = ReadConfigurationFile.getDR_FileName();
		fileUrl = ReadConfigurationFile.getDR_FileUrl();
		separator = ReadConfigurationFile.getDR_Separator();
		sSuffix = ReadConfigurationFile.getDR_Suffix();
		isWin = ReadConfigurationFile.getDR_IsWin();
		environUrl=ReadConfigurationFile.getDR_EnvironUrl();
		storageTime = ReadConfigurationFile.getDR_StorageTime();
		enviSuffix = ReadConfigurationFile.getDR_EnviSuffix();
		
		DataBase database = new DataBase();
		Connection conn = database.getConnection();
		Transaction sqlca = new Transaction(conn);
		
		RepaymentCommon rc = RepaymentCommon.getInstance();
		
		File dir = new File(fileUrl);
		Statement st = sqlca.conn.createStatement();
		// Only the first row is used; if there is none, deductDate keeps its earlier value, which
		// is null on a new instance.
		ResultSet rst = st.executeQuery("select curdeductdate from ploan_setup");
		if (rst.next()) {

			deductDate = rst.getString(1).trim();
		}
		rst.close();
		st.close();
		// The stored date is passed through alongDate with 1, and that result is what the whole
		// run works on.
		deductDate = rc.alongDate(1, deductDate);
		
		// deleteDir is applied to the output directory before the new file is written into it.
		rc.deleteDir(dir);
		// 生成文件
		System.out.println("。。。第一次生成文件开始！..."+deductDate);
		exportResultSet(sqlca);
		System.out.println("。。。第一次生成文件结束！...");
		
		System.out.println("******写入公共环境开始！*********"+deductDate);
		fileCommon();
		System.out.println("******写入公共环境结束！*********"+deductDate);
		
		// The connection is detached from the Transaction before DataBase.close runs.
		sqlca.conn = null;
		database.close();
		
		dir.delete();
		
		return "";
	}

	/**
	 * Streams the aggregated repayments for deductDate and, for each loan, looks up its consulting
	 * fee and balance row. It then either updates or deletes the loan's interim row or queues a
	 * new one, and appends the line to the file buffer. Everything is committed once at the end.
	 */
	public void exportResultSet(Transaction sqlca) throws SQLException,
			UnsupportedEncodingException, FileNotFoundException {
		StringBuilder buffer = new StringBuilder();
		RepaymentCommon rc = RepaymentCommon.getInstance();
		
		// Header of ten columns; each data line below must keep this same order and separator,
		// ending in CRLF.
		buffer.append(("申请编号") + separator)
		.append(("出账编号") + separator)
		.append(("委托批次") + separator)
		.append(("还款日期") + separator)
		.append(("还款时间") + separator)
		.append(("还款金额") + separator)
		.append(("最新贷款余额") + separator)
		.append(("最新欠款金额") + separator)
		.append(("本金罚息")  + separator)
		.append("利息罚息\r\n");
		
		PreparedStatement pstmt = null;
        PreparedStatement pstmt2 = null;
        PreparedStatement pstmt3 = null;
        PreparedStatement pstmt4 = null;
        PreparedStatement pstmt5 = null;
        PreparedStatement pstmt6 = null;
        PreparedStatement pstmt7 = null;
        ResultSet rs = null;
        ResultSet rst = null;
        ResultSet rstset = null;
        ResultSet rst2 = null;
        int a = 0;
        
        int flag = 0;
        PrintWriter out = null;
        // One row per putoutno: amounts from bills of the listed types and statuses sent on the
        // given date, restricted to loans whose commonflag is null or '1'.
        String par = "select bb.putoutno as putoutno," +
		"max(bb.senddate) as senddate," +
		"sum(bb.actualpaymoney) as actualpaymoney," +
		"sum(bb.actualoverduecorp) as actualoverduecorp," +
		"sum(bb.actualinte) as actualinte, " +
		"sum(bb.actualinnerinte) as actualinnerinte," +
		"sum(bb.actualoutinte) as actualoutinte," +
		
		"sum(bb.dcactualinnerfine) as dcactualinnerfine," +
		"sum(bb.dcactualoutfine) as dcactualoutfine, " +
		
		"sum(bb.actualoutintefine) as actualoutintefine," +
		"sum(bb.actualinnerintefine) as actualinnerintefine," +
		"sum(bb.actualpayamount1) as actualpayamount1 from back_bill bb,loan_Balance lb where " +
		"substr(bb.senddate, 1, 10) = ? and " +
		"bb.billtype in ('20', '21', '15', '51', '18') and " +
		"(lb.commonflag is null or lb.commonflag = '1') and " +
		"bb.billstatus in ('1', '2') and " +
		"bb.putoutno = lb.putoutno group by bb.putoutno";
        
        // The first three parameters are all deductDate. Each subquery adds up what is still owed
        // (due minus paid, nulls as 0) over periods due before that date that are not paid off:
        // out fines, inner fines and management fee. The fourth parameter is the putoutno.
        String loanBalance = "select nvl(bp.applyserialno,'') as applyserialno," +
			"nvl(lb.commonflag,'') as commonflag," +
			"lb.contractserialno as contractserialno," +
			"lb.normalbalance as normalbalance," +
			"lb.overduebalance as overduebalance," +
			"lb.payinte as payinte, " +
			"lb.payinnerinte as payinnerinte," +
			"lb.payoutinte as payoutinte," +
			"lb.payinnerintefine as payinnerintefine," +
			"lb.payoutintefine as payoutintefine, " +

			"(select sum(nvl((dcpayoutfine - dcactualoutfine), 0)) " +
			"from loanback_status  ls " +
			"where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as dcpayoutsum," +
			
			"(select sum(nvl((dcpayinnerfine - dcactualinnerfine), 0)) " +
			"from loanback_status  ls " +
			"where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as dcpayinnersum, " +

			"(select sum(nvl((payamount1 - actualpayamount1), 0)) " +
			"from loanback_status  ls " +
			"where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as managements from loan_Balance lb,business_putout bp where " +
			"(lb.commonflag is null or lb.commonflag = '1') and " +
			"lb.putoutno = bp.serialno and lb.putoutno = ?";
        String interim = "select * from table_name_interim where putoutno = ? and paydate = ?";
        String update = "update table_name_interim set sendtime = ?,paymoney = ?,updatecredit = ?,updatebalance = ?,payoutintefine = ?,payinnerintefine = ? where putoutno = ? and paydate = ?";
        String delete = "delete from table_name_interim where putoutno = ?";
        String select = "select bp.applyserialno as applyserialno from business_putout bp where bp.contractserialno=? and bp.applyserialno is not null";
        String insert = "insert into table_name_interim values(?,?,?,?,?,?,?,?,?)";
        
       // Remaining consulting fee, taken only from the period numbered '999'.
       String consule = "select (consulefee-actualconsulefee) as consule from loanback_status ls where ls.sterm = '999' and ls.putoutno = ?";
       
        double actualpaymoney = 0.0d;
        double actualpayamount = 0.0d;
        double overduecorpsum = 0.0d;
        double sumoverdue = 0.0d;
        double actualinterest = 0.0d;
        double actualinnerinterest = 0.0d;
        double actualinnerloanfine = 0.0d;
        double actualoverduefine = 0.0d;
        double actualoutloanfine = 0.0d;
        Double normalbalance = 0.0d;
        Double overduebalance = 0.0d;
        
        Double dcactualinnerfine = 0.0d;
        Double dcactualoutfine = 0.0d;
        
        Double payinte = 0.0d;
        Double payinnerintefine = 0.0d;
        
        //正常利息欠息
        Double payoutinte = 0.0d;
        Double payinnerinte = 0.0d;
        //管理费利息
        Double management = 0.0d;
        
        Double updatebalance = 0.0d;
        Double updatcredit = 0.0d;
        Double payoutintefine = 0.0d;
        Double payoutintefine2 = 0.0d;
		Double dcpayoutsum = 0.0d;
		Double dcpayinnersum = 0.0d;
		Double payinnerintefine2 = 0.0d;
		Double consulefee = 0.0d;
		
        try {
            pstmt = sqlca.conn.prepareStatement(par);
           pstmt2 = sqlca.conn.prepareStatement(loanBalance);
           pstmt3 = sqlca.conn.prepareStatement(interim);
  	       pstmt4 = sqlca.conn.prepareStatement(insert);
  	       
  	       pstmt5 = sqlca.conn.prepareStatement(update);
  	       pstmt6 = sqlca.conn.prepareStatement(delete);
  	       pstmt7 = sqlca.conn.prepareStatement(select);
  	     
  	       PreparedStatement pstmt8 = sqlca.conn.prepareStatement(consule);
          
          pstmt.setString(1, deductDate);
           rst = pstmt.executeQuery();
           
           Date d = new Date();
	   	   SimpleDateFormat sdfSet = new SimpleDateFormat("yyyyMMddHHmmss");
	   	   String sTemp = sdfSet.format(d);
           //并保存为文件
        	fileName1 = fileUrl.concat(fileName.concat("_"+sTemp + sSuffix));
        	
        	File file = new File(fileName1);

            if (file.exists()) {
            	file.delete();
            }

            if(out != null){			
    			out.flush();
    			out.close();
    		}
            // Autoflush is on, but writes only happen in whole buffered blocks, at each batch
            // flush and at the end.
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")),true);
           
           while (rst.next()) {
				String ih = rst.getString("putoutno");//借据号
				String ks = rst.getString("senddate");//最新可发送日期时间
				actualpaymoney = rst.getDouble("actualpaymoney");//实扣总共，不需要
				overduecorpsum = rst.getDouble("actualoverduecorp");//扣款本金
				actualinterest = rst.getDouble("actualinte");//正常利息
				actualinnerinterest = rst.getDouble("actualinnerinte");
				actualoutloanfine = rst.getDouble("actualoutinte");//逾期利息
				
				actualoverduefine = rst.getDouble("actualoutintefine");//逾期利息罚息
				actualinnerloanfine = rst.getDouble("actualinnerintefine");//正常利息罚息
				
				actualpayamount = rst.getDouble("actualpayamount1");//管理费
				dcactualinnerfine = rst.getDouble("dcactualinnerfine");
				dcactualoutfine = rst.getDouble("dcactualoutfine");
				
				String fileApplyNo = "";
				String putext1 = "";
				String putext2 = "";
				// These are reset for each loan, so a loan with no matching loan_Balance row
				// reports zeros and not the previous loan's figures.
				payoutintefine = 0.0d;
				payinnerintefine = 0.0d;
				normalbalance = 0.0d;
				overduebalance = 0.0d;
				payinte = 0.0d;
				payinnerinte = 0.0d;
				payoutinte = 0.0d;
				management = 0.0d;
				dcpayoutsum = 0.0d;
				dcpayinnersum = 0.0d;
				
				consulefee = 0.0d;
				
				pstmt8.setString(1,ih);
				rst2 = pstmt8.executeQuery();
				if(rst2.next()){
					consulefee = rst2.getDouble("consule");
				}
				
				//根据借据号，获取需要计算的金额
				pstmt2.setString(1, deductDate);
				pstmt2.setString(2, deductDate);
				pstmt2.setString(3, deductDate);
				pstmt2.setString(4, ih);
				// If more than one row matches, the values of the last row are kept.
				rst2 = pstmt2.executeQuery();
				while (rst2.next()) {
					//申请编号
					fileApplyNo = rst2.getString("applyserialno");
					String commonFlag = rst2.getString("commonflag");
					String putoutNo = rst2.getString("contractserialno");
					//如果申请编号为空
					if(Decision.isEmpty(fileApplyNo))
					//如果为银行且申请编号为空，则根据合同号获取申请号
					if("1".equals(commonFlag)){
						
						pstmt7.setString(1, putoutNo);
						rstset = pstmt7.executeQuery();
						if(rstset.next()){
							fileApplyNo = rstset.getString("applyserialno");
						}
					}
					
					payoutintefine = rst2.getDouble("payoutintefine");
					//逾期罚息
					payinnerintefine = rst2.getDouble("payinnerintefine");
					//本金结余
					normalbalance = rst2.getDouble("normalbalance");
					//逾期本金
					overduebalance = rst2.getDouble("overduebalance");
					
					payinte = rst2.getDouble("payinte");
					payinnerinte = rst2.getDouble("payinnerinte");
					payoutinte = rst2.getDouble("payoutinte");
					management = rst2.getDouble("managements");
					dcpayoutsum = rst2.getDouble("dcpayoutsum");
					dcpayinnersum = rst2.getDouble("dcpayinnersum");
				}
				
				// Repaid today: the nine paid components. actualpaymoney is read but not added in.
				sumoverdue = overduecorpsum + actualinterest + actualinnerinterest + actualoutloanfine + actualoverduefine + actualinnerloanfine + actualpayamount + dcactualoutfine + dcactualinnerfine;
				updatcredit = normalbalance + overduebalance;
				// 欠款金额=逾期本金 + 利息+利息罚息 + 逾期罚息 + 管理费+dc的可扣款 + 咨询费
				updatebalance = overduebalance + payinte + payinnerinte + payoutinte + payoutintefine + payinnerintefine + management + dcpayoutsum + dcpayinnersum + consulefee;
				// The output fine columns include the unpaid dc fines of earlier periods.
				payoutintefine2 = payoutintefine + dcpayoutsum;
				payinnerintefine2 = payinnerintefine + dcpayinnersum;
				Double num = sumoverdue;
				Double num2 = updatcredit;
				Double num3 = updatebalance;
				Double num4 = payoutintefine2;
				Double num5 = payinnerintefine2;
				//实际显示时间，系统扣款时间
				String sendTime = "";
				// Takes characters 11 to 18 of a "yyyy-MM-dd HH:mm:ss" style value, i.e. HH:mm:ss.
				// Shorter or null values leave sendTime empty.
				if(ks != null && ks.length() > 18)
					sendTime = ks.substring(11, 19);
				pstmt3.setString(1, ih);
				pstmt3.setString(2, deductDate);
				rs = pstmt3.executeQuery();
				// An existing interim row means this loan was already reported for this date; only
				// the increase since then is reported.
				while(rs.next()){
					
					//扣过的金额，扣款之前
					Double paymoney = rs.getDouble("paymoney");
					rs.getDouble("updatecredit");
					rs.getDouble("updatebalance");
					rs.getDouble("payoutintefine");
					rs.getDouble("payinnerintefine");
					//如果扣除同一日期中的还款后小于0，不需要
					num = sumoverdue - paymoney;
					if(num < 0.0001){
						// The delete is keyed only by putoutno, so it removes the loan's interim
						// rows for every date, and no line is written.
						pstmt6.setString(1,ih);
						pstmt6.execute();
					}
					else{
						// 更新某笔出账某天多个日期的划扣金额
						pstmt5.setString(1, sendTime);
						pstmt5.setDouble(2,sumoverdue);
						pstmt5.setDouble(3,num2);
						pstmt5.setDouble(4,num3);
						pstmt5.setDouble(5,num4);
						pstmt5.setDouble(6,num5);
						pstmt5.setString(7,ih);
						pstmt5.setString(8,deductDate);
						pstmt5.execute();
						
						buffer.append((fileApplyNo) + separator)
						.append((ih) + separator)
						.append("" + separator)
						.append((deductDate) + separator)
						.append((sendTime) + separator)
						.append((rc.precision(num)) + separator)
						.append((rc.precision(num2)) + separator)
						.append((rc.precision(num3)) + separator)
						.append((rc.precision(num4)) + separator)
						.append(rc.precision(num5) +"\r\n");
					}
					// Marks that an interim row was found, so no insert is queued for this loan.
					a = 1;
				}
				
				// 新增Balance记录
				if( a == 0) {
					pstmt4.setString(1, fileApplyNo);
					pstmt4.setString(2,ih);
					pstmt4.setString(3,deductDate);
					pstmt4.setString(4,sendTime);
					pstmt4.setDouble(5,sumoverdue);
					pstmt4.setDouble(6,updatcredit);
					pstmt4.setDouble(7,updatebalance);
					pstmt4.setDouble(8,payoutintefine2);
					
					pstmt4.setDouble(9,payinnerintefine2);
					
					pstmt4.addBatch();
					
					++flag;
			   		// Once 501 inserts are pending they are executed. The lines buffered so far
			   		// are flushed to the file before the current line is appended, which keeps the
			   		// output in order.
			   		if(flag > 500){
			   			pstmt4.executeBatch();
			   			flag = 0;
			   			
			   			out.write(buffer.toString());
			   			buffer.delete(0, buffer.length());
			   		}

			   		buffer.append((fileApplyNo) + separator)
					.append((ih) + separator)
					.append("" + separator)
					.append((deductDate) + separator)
					.append((sendTime) + separator)
					.append((rc.precision(sumoverdue)) + separator)
					.append((rc.precision(updatcredit)) + separator)
					.append((rc.precision(updatebalance)) + separator)
					.append((rc.precision(payoutintefine2)) + separator)
					.append(rc.precision(payinnerintefine2) +"\r\n");
				}
				// Reset so that the next loan starts with no interim match.
				a = 0;
			}//while
           // Sends whatever is left of the insert batch; the updates and deletes have already been
           // executed one by one.
           pstmt4.executeBatch();
           
           // A single commit covers every update, delete and insert of the run. If an exception
           // escapes before this point, the commit is skipped and the finally block only closes
           // resources.
           sqlca.conn.commit();
           //并保存为文件
           out.write(buffer.toString());
	   		
			
        }
		finally{
			// The output is closed before the JDBC resources, so buffered text is flushed even
			// when a query fails.
			if(out != null){			
				out.flush();
				out.close();
			}
			if(rs != null)
				rs.close();
			if(rst != null)
				rst.close();
			if(rstset != null)
				rstset.close();
			if(rst2 != null)
				rst2.close();
			if(pstmt != null)
				pstmt.close();
			if(pstmt2 != null)
				pstmt2.close();
			if(pstmt3 != null)
				pstmt3.close();
			if(pstmt4 != null)
				pstmt4.close();
			
			if(pstmt5 != null)
				pstmt5.close();
			if(pstmt6 != null)
				pstmt6.close();
			if(pstmt7 != null)
				pstmt7.close();
		}
    }


	// 公共环境方法
	private void fileCommon() {
		
		boolean flag = false;
		
		// Only the exact string "1" sets the flag passed to getInstance.
		if("1".equals(isWin))
			flag = true;
		try {
			System.out.println("****从本地写入环境开始****"+deductDate);
			CommonFileStoreDAOStaticImpl.getInstance(flag, environUrl);
			CommonFileStoreDAOStaticImpl.init();
			// Creates an empty stored file from the configured storage time and suffix; its id is
			// then used to fill and share it.
			String fileid = CommonFileStoreDAOStaticImpl.newFile(storageTime, enviSuffix);
			File file = new File(fileName1);
			CommonFileStoreDAOStaticImpl.modifyFile(fileid, file);
			// The share length is given as 60*60*60, which is 216000.
			String a = CommonFileStoreDAOStaticImpl.shareFile(fileid,60*60*60,CommonFileStoreDAOStaticImpl.SHARE_AUTH.r);
			System.out.println("****从本地写入环境结束****"+a);
			
			//发送信息
			SendInformation instance = SendInformation.getInstance();
			// Success is only logged; a false result produces no output.
			if (instance.sendMessages("DSPMDaysJobEnd",a)) {
				System.out.println("*******消息发送成功！******");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
