/*
 * Rebuilds the SAS_MATCH_DATA table from application records dated after a cutoff 540 days back,
 * exports the rows stamped with today's date to a UTF-8 text file, and uploads that file over
 * SFTP. runOP opens a "Loan" connection and calls fileDateSource, which first calls
 * initSasMatchData to truncate and refill the table, then pages the rows out, writes the file and
 * uploads it. initSasMatchData reads from two sources, and for each row calls phoneUpdate, which
 * fills the three MobileTelephone fields that the insert loop reads and then clears. dateString is
 * fixed when the object is built and picks both the rows exported and the file name.
 */
package com.velvora.app.TimerTask;

import com.velvora.DBConnection.DBConnection;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every field is set when the object is constructed, so the timestamp, the file location and the
 * SFTP settings stay the same for every call on this instance.
 */
public class SynchronizationApplicationInfo extends TimerDSPC
{

	/**
	 * These three fields pass state from phoneUpdate to the insert loops; phoneUpdate only fills
	 * empty slots, so the loops must reset them to "" after each row.
	 */
	private String MobileTelephone1 = "";
	private String MobileTelephone2 = "";
	private String MobileTelephone3 = "";
	
	/**
	 * Its first 10 characters (yyyy/MM/dd) are compared with IT_INIT_DATA_TIME, which the inserts
	 * fill from the database's to_char(sysdate,'yyyy/mm/dd'), so rows are exported only when both
	 * dates agree.
	 */
	String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	private String fileName = "af_v1_evaluate_data_";//提数文件名称
	/**
	 * The file name is appended to this value with no separator in between, so the property must
	 * end with a path separator.
	 */
	private String fileUrl = DSPCTools.getProperty("SAS_FTP_DIRECTORY").trim();
	private String separator = "#@#";//提数文件分割符
	private String sSuffix=".txt";//提数文件后缀名
	/**
	 * The number of days subtracted from today to get the cutoff passed to initSasMatchData.
	 */
	private int day = 540;
	private String deductDate;//时间日期字符串定义
	/**
	 * These SFTP connection settings are read from DSPCTools properties and are only used by the
	 * connect and upload calls in fileDateSource.
	 */
	String host = DSPCTools.getProperty("SAS_FTP_HOST").trim(); 
	int port = DataConvert.toInt(DSPCTools.getProperty("SAS_FTP_PORT").trim());
	String username = DSPCTools.getProperty("SAS_FTP_USERNAME").trim();//登陆账号
	String password = DSPCTools.getProperty("SAS_FTP_PASSWORD").trim();//登录密码
	String root = DSPCTools.getProperty("SAS_FTP_ROOT").trim();//ftp根目录
	String directory = "sasMatch/afapp/data/raw";//上传目录
	
	StringBuffer sb = new StringBuffer();
	
	@Override
	public String runOP(Connection conn) throws Exception {
		DBConnection dbcp= new DBConnection(); 
		conn = dbcp.getConn("Loan"); 
		Transaction Sqlca = new Transaction(conn);
		//查询sas匹配表自动导数脚本所需数据
		String sql = "select ap_cmpadd_1,ap_cmptel_1,ap_cmptel_2,ap_cmp,ap_cmpadd_2,ap_custtype,ap_custname,ap_no,ap_oth_mp1,ap_oth_mp2,ap_oth_mp3,ap_cmphr_mp,ap_cardid,ap_apptime,IT_INIT_DATA_TIME from SAS_MATCH_DATA where IT_INIT_DATA_TIME='"+dateString.substring(0,10)+"'";
		// This query is only printed; the rows are actually read by the paged query in
		// fileDateSource.
		System.out.println(sql);
		//sas匹配表的列名，用作文本头部
		String[] fieldName={"ap_cmpadd_1","ap_cmptel_1","ap_cmptel_2","ap_cmp","ap_cmpadd_2","ap_custtype","ap_custname","ap_no","ap_oth_mp1","ap_oth_mp2","ap_oth_mp3","ap_cmphr_mp","ap_cardid","ap_apptime","it_init_data_time"};
		System.out.println("540天同步开始===============>>>>>>>>>>>>>>"+dateString);
		fileDateSource(Sqlca,fieldName);
    	
		String dateString1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		System.out.println("540天同步结束===============>>>>>>>>>>>>>>"+dateString1);
		return "";
	}

	/**
	 * Rebuilds the table with a cutoff of today minus day, then counts today's rows, reads them in
	 * pages of 10000 into memory, writes header plus rows to the file and uploads it; errors from
	 * initSasMatchData propagate because that call sits outside the try block.
	 */
	private void fileDateSource(Transaction Sqlca,String[] fieldName)throws Exception{
		
		Date date = new Date();
		//创建并获取一个时间实例
		Calendar ca = Calendar.getInstance();
		//设置时间
		ca.setTime(date);
		//将获取的时间向前540天
		ca.add(Calendar.DAY_OF_MONTH, -day);
		// The cutoff uses the same slash format as dateString, and initSasMatchData compares it as
		// text with '>' against the input date columns.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
		initSasMatchData(Sqlca,sdf.format(ca.getTime()));
		System.out.println("提数脚本文本头部信息：======="+dateString+":"+fieldName.toString());
		PrintWriter pwt=null;
		
		SftpUtil ftpUtil = new SftpUtil();//创建ftp对象
		ChannelSftp sftp = null;//上传通道
		
		try {
			// Removes the slashes from the date part of dateString, so yyyy/MM/dd becomes eight
			// digits yyyyMMdd.
			deductDate = dateString.substring(0,10).replace("/", "");
			// The path is fileUrl + "af_v1_evaluate_data_" + yyyyMMdd + ".txt".
			String url = fileUrl.concat(fileName.concat(deductDate.concat(sSuffix)));//获取文件存储路径
			System.out.println("提数脚本模糊匹配同步文件==========："+dateString+":"+url);
			File file = new File(url);//创建导数文件
			//查询数据条数
			String firstSql = "select count(1) from SAS_MATCH_DATA where IT_INIT_DATA_TIME='"+dateString.substring(0,10)+"'";
			// The total row count sets how many pages the loop below requests; with a count of 0
			// no page is read and the file holds only the header.
			int countInt = DataConvert.toInt(Sqlca.getString(firstSql));
			System.out.println("countSQL===========" + firstSql);
			List<String> list = new ArrayList<String>();
			String selectSql  = "";
			// With countInt = 25000, i takes the values 1, 10001 and 20001, so the pages are rows
			// 1–10000, 10001–20000 and 20001–30000, and the last page simply returns fewer rows.
			for(int i = 1; i <= countInt; i=i+10000){
				// Rows are numbered after ordering by ap_no in a nested select and then filtered
				// by rn in the outer select, because Oracle's rownum cannot be filtered with a
				// lower bound directly.
				selectSql = "select dataresult from (select dataresult, rownum as rn from (select ap_cmpadd_1||'#@#'||ap_cmptel_1||'#@#'||ap_cmptel_2||'#@#'||ap_cmp||'#@#'||ap_cmpadd_2||'#@#'||ap_custtype||'#@#'||ap_custname||'#@#'||ap_no||'#@#'||ap_oth_mp1||'#@#'||ap_oth_mp2||'#@#'||ap_oth_mp3||'#@#'||ap_cmphr_mp||'#@#'||ap_cardid||'#@#'||ap_apptime||'#@#'||IT_INIT_DATA_TIME as dataresult  from  SAS_MATCH_DATA s where s.IT_INIT_DATA_TIME='"+dateString.substring(0,10)+"' order by s.ap_no )) where rn between "+i+" and "+(i+9999);
				System.out.println("============================"+selectSql);
				ASResultSet rs = Sqlca.getASResultSet(selectSql);
				while(rs.next()){
					list.add(DataConvert.toString(rs.getString("dataresult"))+"\n");
				}
				rs.close();
			}
			
			StringBuilder sb=new StringBuilder();
			
			// Autoflush on PrintWriter only applies to println, printf and format, so the write
			// calls below depend on the explicit flush and close.
			pwt = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")),true);
			//将文件标题依据列名依次拼接，以分隔符间隔
			for (int i = 0; i <fieldName.length; i++) {
				if (i == fieldName.length-1) {
					sb.append(fieldName[i]+"\n");
				}else{
					sb.append(fieldName[i]+separator);
				}
			}
			
			long startMillis=System.currentTimeMillis();
			//循环写入文件内容
			for(int i = 0; i < list.size(); i++){
				sb.append(list.get(i));
				if(i%1000==0){
					pwt.write(sb.toString());	
					sb.delete(0, sb.length());
				}
			}
			pwt.write(sb.toString());
			long endMillis=System.currentTimeMillis();
			System.out.println("写入文件耗时："+((float)(endMillis-startMillis)/1000)+"秒");
			System.out.println("写入文件结束======================================");
			
			if(pwt != null){
				pwt.flush();
				pwt.close();
			}
			System.out.println("**********"+list.size()+"********");
			System.out.println(dateString+":提数脚本开始上传ftp。。。。。。");
			// The upload happens only after the writer is closed, so the complete file is on disk
			// before it is sent.
			sftp = ftpUtil.connect(host, port, username, password, root);
			System.out.println("succeed to connect to DSPShost : " + host);
			System.out.println(url);
			System.out.println(file.getName());
			ftpUtil.uploadFile(root,url,file.getName(),directory,sftp);
			System.out.println(dateString+":提数脚本文件已上传");
			// The connection is closed only when every step has succeeded; after an exception it
			// stays open.
			Sqlca.conn.close();
		}catch(Exception e){
			// Any failure in querying, writing or uploading ends up here, and the exception is
			// printed rather than thrown.
			e.printStackTrace();
		}finally{
			// Closing again after the normal-path close has no effect, because PrintWriter ignores
			// repeated closes.
			if(pwt != null){
				pwt.flush();
				pwt.close();
			}
		}
			
	}
	
	/**
	 * Empties SAS_MATCH_DATA, then fills it in two passes: applications without a business_apply
	 * row, then business_apply rows joined with ind_info. Each source row becomes one insert, with
	 * up to three relative phone numbers from phoneUpdate.
	 */
	private void initSasMatchData(Transaction sqlca,String compareDate) throws Exception{
		// Committing right after the truncate makes the table empty before any batch is inserted.
		sqlca.executeSQL("truncate table SAS_MATCH_DATA");
		sqlca.conn.commit();
		
		
		String sql ="";
		// fileDateSource always passes a formatted date, so in this flow the filtered count runs;
		// the count is only printed.
		if(!"".equals(compareDate)){
			sql = "select count(*) from aheadwill_info ai where 1=1 and not exists(select 1 from business_apply ba where ai.serialno = ba.serialno) and (ai.INPUTDATE > '"+compareDate+"' or  ai.GRAPINPUTDATE > '"+compareDate+"')";
		}else{
			sql = "select count(*) from aheadwill_info ai where 1=1 and not exists(select 1 from business_apply ba where ai.serialno = ba.serialno)";
		}
		
		System.out.println(sql);
		int countBefore = Integer.parseInt(sqlca.getString(sql));
		System.out.println("540天同步==========面签前同步条数========："+countBefore);
		System.out.println("-----------------------面签前数据迁移开始-----------------------");
		String sql1 = "insert into SAS_MATCH_DATA(AP_CMPADD_1,AP_CMPTEL_1,AP_CMPTEL_2,AP_CMP,AP_CMPADD_2,AP_CUSTTYPE,AP_CUSTNAME,AP_NO,AP_CMPHR_MP,AP_CARDID,AP_APPTIME,IT_INIT_DATA_TIME,ROWNO,AP_OTH_MP1,AP_OTH_MP2,AP_OTH_MP3)"+
					  " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		System.out.println("------------------->>"+sql1);
		
		//PreparedStatement执行插入操作
		PreparedStatement insertStmt = sqlca.conn.prepareStatement(sql1);
		
		//查询面签前数据需要插入的列
		String sql2 = "select getItemAllAreaCodeName('AreaCode', ai.WorkProvinces) WorkProvinces,ai.CorpArea,ai.WorkTel,ai.Workcorp,ai.Workadd,getitemname('NewCustomerType', ai.EMPLOYEETYPE) EMPLOYEETYPE,ai.customername,ai.SERIALNO,ai.Telephone,ai.certid,nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) inputdate,to_char(sysdate, 'yyyy/mm/dd') insertDate,'aheadwill_' || rownum RN from aheadwill_info ai,business_apply ba where ai.serialno = ba.serialno(+) and ba.serialno is null and (ai.INPUTDATE > '"+compareDate+"' or  ai.GRAPINPUTDATE > '"+compareDate+"') ";
		// The outer join with "ba.serialno is null" keeps only aheadwill_info rows with no
		// matching business_apply row, and the 'aheadwill_' prefix on rownum marks which source
		// each ROWNO came from.
		System.out.println("面签前插入数据查询------------>>>："+sql2);
		ASResultSet rs = sqlca.getASResultSet(sql2);
		// i starts at 1 and m counts progress in steps of 1000 for the log output.
		int i = 1;
		int m = 0;
		String serialno = "";
		while(rs.next()){
			serialno = DataConvert.toString(rs.getString("SERIALNO"));
			insertStmt.setString(1, DataConvert.toString(rs.getString("WorkProvinces")));
			insertStmt.setString(2, DataConvert.toString(rs.getString("CorpArea")));
			insertStmt.setString(3, DataConvert.toString(rs.getString("WorkTel")));
			insertStmt.setString(4, DataConvert.toString(rs.getString("Workcorp")));
			insertStmt.setString(5, DataConvert.toString(rs.getString("Workadd")));
			insertStmt.setString(6, DataConvert.toString(rs.getString("EMPLOYEETYPE")));
			insertStmt.setString(7, DataConvert.toString(rs.getString("customername")));
			insertStmt.setString(8, serialno);
			insertStmt.setString(9, DataConvert.toString(rs.getString("Telephone")));
			insertStmt.setString(10, DataConvert.toString(rs.getString("certid")));
			insertStmt.setString(11, DataConvert.toString(rs.getString("inputdate")));
			insertStmt.setString(12, DataConvert.toString(rs.getString("insertDate")));
			insertStmt.setString(13, DataConvert.toString(rs.getString("RN")));
			
			//查出来关系人联系方式
			this.phoneUpdate(sqlca, serialno);
			// These values come from the phoneUpdate call just above and fill the last three
			// placeholders.
			insertStmt.setString(14, MobileTelephone1);
			insertStmt.setString(15, MobileTelephone2);
			insertStmt.setString(16, MobileTelephone3);
			
			// Without this reset, phoneUpdate would see filled slots on the next row and keep the
			// previous row's numbers.
			MobileTelephone1 = "";
			MobileTelephone2 = "";
			MobileTelephone3 = "";
			insertStmt.addBatch();
			i++;
			// Because i is incremented after addBatch, the first batch runs after row 999 and
			// later batches run every 1000 rows after that, each followed by a commit.
			if (i%1000 == 0){
				insertStmt.executeBatch();
				sqlca.conn.commit();
				m = m + 1000;
				System.out.println("------------------------------------->>>>>>>>>"+m);
			}
		}
		// Sends the last partial batch; the next commit on this connection is the one at the end
		// of the method.
		insertStmt.executeBatch();
		rs.close();
		insertStmt.close();
		
		System.out.println("-----------------------面签前数据迁移结束-----------------------");
		
		if(!"".equals(compareDate)){
			sql = "select count(*) from business_apply ba,ind_info ii,aheadwill_info ai where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+) and (ai.INPUTDATE > '"+compareDate+"' or  ai.GRAPINPUTDATE > '"+compareDate+"' or ba.inputdate > '"+compareDate+"')";
		}else{
			sql = "select count(*) from business_apply ba,ind_info ii,aheadwill_info ai where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+)";
		}
		System.out.println(sql);
		int countAfter = Integer.parseInt(sqlca.getString(sql));
		System.out.println("540天同步==========面签后同步条数========："+countAfter);
		
		System.out.println("-----------------------面签后数据迁移开始-----------------------");
		String sql3 = "insert into SAS_MATCH_DATA(AP_CMPADD_1,AP_CMPTEL_1,AP_CMPTEL_2,AP_CMP,AP_CMPADD_2,AP_CUSTTYPE,AP_CUSTNAME,AP_NO,AP_CMPHR_MP,AP_CARDID,AP_APPTIME,IT_INIT_DATA_TIME,ROWNO,AP_OTH_MP1,AP_OTH_MP2,AP_OTH_MP3)"+
					  " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		System.out.println("------------------->>"+sql3);

		PreparedStatement insertStmt2 = sqlca.conn.prepareStatement(sql3);
		
		// The input date takes aheadwill_info's INPUTDATE, then its GRAPINPUTDATE, and falls back
		// to ba.inputdate only when both are null; the 'business_' prefix marks the ROWNO source.
		String sql4 = "select ii.Workprovinces,ii.Corparea,ii.Worktel,ii.WorkCorp,ii.Workadd,getitemname('NewCustomerType', ii.EmployeeType) EmployeeType,ii.Fullname,ba.serialno,ii.Hrtelephone,ii.Certid,(CASE when nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) is not null  then nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) else  ba.inputdate end) inputdate,to_char(sysdate,'yyyy/mm/dd') insertdate,'business_'||rownum RN from business_apply ba,ind_info ii,aheadwill_info ai where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+) and (ai.INPUTDATE > '"+compareDate+"' or  ai.GRAPINPUTDATE > '"+compareDate+"' or ba.inputdate > '"+compareDate+"') ";
		System.out.println("面签后插入数据查询------------>>>："+sql4);
		ASResultSet rs2 = sqlca.getASResultSet(sql4);
		// The counters restart, so batching and progress logging for the second pass follow the
		// same schedule as the first pass.
		i = 1;
		m = 0;
		while(rs2.next()){
			serialno = DataConvert.toString(rs2.getString("serialno"));
			insertStmt2.setString(1, DataConvert.toString(rs2.getString("Workprovinces")));
			insertStmt2.setString(2, DataConvert.toString(rs2.getString("Corparea")));
			insertStmt2.setString(3, DataConvert.toString(rs2.getString("Worktel")));
			insertStmt2.setString(4, DataConvert.toString(rs2.getString("WorkCorp")));
			insertStmt2.setString(5, DataConvert.toString(rs2.getString("Workadd")));
			insertStmt2.setString(6, DataConvert.toString(rs2.getString("EmployeeType")));
			insertStmt2.setString(7, DataConvert.toString(rs2.getString("Fullname")));
			insertStmt2.setString(8, serialno);
			insertStmt2.setString(9, DataConvert.toString(rs2.getString("Hrtelephone")));
			insertStmt2.setString(10, DataConvert.toString(rs2.getString("Certid")));
			insertStmt2.setString(11, DataConvert.toString(rs2.getString("inputdate")));
			insertStmt2.setString(12, DataConvert.toString(rs2.getString("insertdate")));
			insertStmt2.setString(13, DataConvert.toString(rs2.getString("RN")));
			
			//查出来关系人联系方式
			this.phoneUpdate(sqlca, serialno);
			insertStmt2.setString(14, MobileTelephone1);
			insertStmt2.setString(15, MobileTelephone2);
			insertStmt2.setString(16, MobileTelephone3);
			
			MobileTelephone1 = "";
			MobileTelephone2 = "";
			MobileTelephone3 = "";
			insertStmt2.addBatch();
			i++;
			if (i%1000 == 0){
				insertStmt2.executeBatch();
				sqlca.conn.commit();
				m=m+1000;
				System.out.println("------------------------------------->>>>>>>>>"+m);
			}
		}
		insertStmt2.executeBatch();
		rs2.close();
		insertStmt2.close();
		// Commits the final batch of the second pass, together with any earlier batches not yet
		// committed.
		sqlca.conn.commit();
	}
	
	/**
	 * Looks up the relatives' mobile numbers for one application and puts them into the first
	 * empty MobileTelephone fields; the caller must clear those fields between rows.
	 */
	public void phoneUpdate(Transaction sqlca,String serialNo) throws Exception{
		
		// rownum <= 3 limits the query to at most three relative rows before Oracle's wm_concat
		// joins their numbers with commas into one string.
		String phoneSql = "select TO_CHAR(wm_concat(MOBILETELEPHONE)) MobileTelephone from  ind_relative where objectno='"+serialNo+"' and type_relative='02' and rownum <=3";
		String phoneString = DataConvert.toString(sqlca.getString(phoneSql));
		String arr[] = null;
		if(!"".equals(phoneString)){
			arr = phoneString.split(",");
			// For "a,b", a goes into MobileTelephone1 and b into MobileTelephone2, and
			// MobileTelephone3 stays ""; any element after the third slot is filled is ignored.
			for(int j=0;j<arr.length;j++){
				if("".equals(MobileTelephone1)){
					MobileTelephone1 = arr[j];
				}else if("".equals(MobileTelephone2)){
					MobileTelephone2 = arr[j];
				}else if("".equals(MobileTelephone3)){
					MobileTelephone3 = arr[j];
				}
			}
		}
	}
     
}
