/*
 * Rebuilds the SAS_MATCH_DATA table from source tables and exports today's rows as a
 * "#@#"-delimited UTF-8 text file, which is then uploaded over SFTP. runOP opens a "Loan"
 * connection, wraps it in a Transaction and passes it to fileDateSource, closing the connection
 * afterward. fileDateSource first calls initSasMatchData, which truncates the table and refills it
 * in two insert passes. For each row, phoneUpdate fills up to three relative phone numbers held in
 * instance fields. The export then pages through rows stamped with today's date, writes a header
 * plus one line per row to a dated local file, and uploads it.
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
import java.util.Date;
import java.util.List;

public class SynchronizationApplicationInfoTo extends TimerDSPC {

	 /**
	  * MobileTelephone1..3 are per-row scratch state shared between phoneUpdate and
	  * initSasMatchData. phoneUpdate fills only empty slots, the caller binds them to columns
	  * 14-16, then resets them to "". Without the reset, one row's numbers would carry into the
	  * next row.
	  */
	 private String MobileTelephone1 = "";
	 private String MobileTelephone2 = "";
	 private String MobileTelephone3 = "";
	 /**
	  * Taken once when the instance is created, so the start log shows construction time, not
	  * necessarily the moment runOP runs.
	  */
	 String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());// 执行时间 
	 private String fileName = "af_v1_init_data_";    //af_v1_init_data_ +对账日期
	 /**
	  * Concatenated directly with the file name, so the configured directory must end with a path
	  * separator to give e.g. <dir>/af_v1_init_data_yyyyMMdd.txt.
	  */
	 private String fileUrl=DSPCTools.getProperty("SAS_FTP_DIRECTORY").trim();  //本地文件目录
	 /**
	  * Used only for the header line; the data lines get their '#@#' from the paging SQL, so both
	  * must change together.
	  */
	 private String separator = "#@#";
	 private String sSuffix = ".txt";   //文件后缀
	 private String deductDate;   // 日期--对账日期 或者  提数时间

		/**
		 * SFTP settings are read from configuration at construction. root is passed both to
		 * connect and to uploadFile, with directory as the target below it.
		 */
		String host = DSPCTools.getProperty("SAS_FTP_HOST").trim();
		int port = DataConvert.toInt(DSPCTools.getProperty("SAS_FTP_PORT").trim());
		String username = DSPCTools.getProperty("SAS_FTP_USERNAME").trim();
		String password = DSPCTools.getProperty("SAS_FTP_PASSWORD").trim();
		String root = DSPCTools.getProperty("SAS_FTP_ROOT").trim();
		String directory = "sasMatch/afapp/data/raw" ;
		
	 
		 StringBuffer sb = new StringBuffer();
    /**
     * 执行 
     * 初始化 数据表 ，源数据
     * 提数据文本
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		// Header column names, in the same order as the concatenation in the paging query; keep
		// them in step with that SQL.
		String []sResults = new String[]{"ap_cmpadd_1","ap_cmptel_1","ap_cmptel_2","ap_cmp","ap_cmpadd_2",
				"ap_custtype","ap_custname","ap_no","ap_oth_mp1","ap_oth_mp2","ap_oth_mp3","ap_cmphr_mp","ap_cardid","ap_apptime","it_init_data_time"};
		
		System.out.println("全量同步开始===============>>>>>>>>>>>>>>"+dateString);
		//初始化 conn句柄 
		Connection sqlcaConn = new DBConnection().getConn("Loan");
		//init 
		Transaction sqlca =new Transaction(sqlcaConn);
		
		
		//提数
		try {
			// The finally closes the connection even when extraction or upload throws, and the
			// exception still reaches the caller.
			fileDateSource(sqlca,sResults);
		} finally {
			sqlcaConn.close();
		}
		
		String dateString2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());// 执行时间 
		System.out.println("全量同步结束===============>>>>>>>>>>>>>>"+dateString2);
		System.out.println("Sqlca=============="+sqlca);
		return "你阿妈";
	}
	
	//提数
	private void fileDateSource(Transaction sqlca , String []sResults) throws Exception {
		
		// The first ten characters of this timestamp, "yyyy/MM/dd", match the
		// to_char(sysdate,'yyyy/mm/dd') value that initSasMatchData stores in IT_INIT_DATA_TIME.
		// This is how the export selects this day's rows.
		String dateString3 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());// 执行时间 
		
		//SasMatchData表初始化
		initSasMatchData(sqlca,"");
		
		String dateString4 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());// 执行时间 
		System.out.println("数据初始化结束===============>>>>>>>>>>>>>>"+dateString4);
		System.out.println("提数脚本文本头部信息：======="+dateString3+":"+sResults.toString());
	 
		PrintWriter out = null;
		SftpUtil sftpUtils = new SftpUtil();	  //ftp连接
		ChannelSftp sftp = null;	//ftp文件channel
		
		// substring(0,10) keeps "yyyy/MM/dd" and removing slashes gives the eight-digit yyyyMMdd
		// used in the file name.
		deductDate = dateString3.substring(0,10).replace("/", "");
		//日期  格式为 yyyyMMdd
		deductDate = deductDate.replace("/","");  //日期  格式为 yyyyMMdd
		String filePath = fileUrl.concat(fileName.concat(deductDate.concat(sSuffix)));
		File file = new File(filePath);
		System.out.println("提数脚本模糊匹配同步文件==========："+dateString3+":"+filePath);
		String sql1 ;
		try {
			
			// The row count bounds the paging loop; with zero rows the loop never runs and the
			// file holds only the header.
			sql1 = "select count(1) from SAS_MATCH_DATA where IT_INIT_DATA_TIME='"+dateString3.substring(0,10) + "'";
			int sqlCount = DataConvert.toInt(sqlca.getString(sql1));
			
			//分页查询，每页10000条
			List<String> list = new ArrayList<String>();
			// Pages of 10000 use Oracle rownum. With sqlCount=25000, i takes 1, 10001 and 20001,
			// fetching rows 1-10000, 10001-20000 and 20001-30000. The inner order by ap_no keeps
			// page boundaries consistent between queries.
			for(int i =1; i<= sqlCount;i+=10000){
				//查询条件
			    sql1 = "select dataresult from (select dataresult, rownum as rn from (select ap_cmpadd_1||'#@#'||ap_cmptel_1||'#@#'||ap_cmptel_2||'#@#'||ap_cmp||'#@#'||ap_cmpadd_2||'#@#'"+
			    		"||ap_custtype||'#@#'||ap_custname||'#@#'||ap_no||'#@#'||ap_oth_mp1||'#@#'||ap_oth_mp2||'#@#'||ap_oth_mp3||'#@#'"+
			    		"||ap_cmphr_mp||'#@#'||ap_cardid||'#@#'||ap_apptime||'#@#'||IT_INIT_DATA_TIME as dataresult "+
			    		" from  SAS_MATCH_DATA s where s.IT_INIT_DATA_TIME='"+dateString3.substring(0,10)+"'"+
			    		" order by s.ap_no )) where rn between " + i +" and "+(i+9999);

				System.out.println("============================"+sql1);
				ASResultSet resultSet= sqlca.getASResultSet(sql1);
				while(resultSet.next()){
					// Each line carries its own newline so entries can be appended to the output
					// unchanged.
					list.add(DataConvert.toString(resultSet.getString("dataresult"))+"\n");
				}
				resultSet.close();
			}
 		    StringBuilder sb = new StringBuilder();
			// Autoflush on PrintWriter only affects println, printf and format, so these write
			// calls go through the buffer until flush or close.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")),true);
			// The names are joined by separator and the last one ends with a newline, giving the
			// header line.
			for(int k = 0; k < sResults.length; k++){
				if( k == sResults.length - 1)
					sb.append(sResults[k]+"\n");
				else 
					sb.append(sResults[k]+separator);
			}
			long time1 = System.currentTimeMillis();
			for(int i = 0;i<list.size();i++){
				sb.append(list.get(i));
				// Buffered text is written when i%1000 is 0, then cleared. With 2500 rows, writes
				// happen at i=0 (header plus first row), 1000 and 2000. The final write after the
				// loop drains rows 2001-2499.
				if(i%1000 == 0){
					 out.write(sb.toString());
					 sb.delete(0, sb.length());
				}
			}
			 out.write(sb.toString());
			long time2 = System.currentTimeMillis();
			System.out.println("写入文件耗时："+((time2-time1)/1000f)+"秒");
			System.out.println("写入文件结束======================================");
			// Closing here puts the complete file on disk before it is uploaded; the finally block
			// repeats this for the failure path.
			if(out != null){
				out.flush();
				out.close();
			}
			System.out.println("**********"+list.size()+"********");
			//提数完成后，文本上传到ftp中
			System.out.println(dateString3+":提数脚本开始上传ftp。。。。。。");
			//创建连接
			sftp = sftpUtils.connect(host,port,username,password,root);
			System.out.println("succeed to connect to DSPShost : " + host);
			System.out.println(filePath);
			System.out.println(file.getName());
			//上传文件
			sftpUtils.uploadFile(root, filePath, file.getName(), directory, sftp);
			System.out.println(dateString3+":提数脚本文件已上传");
			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}  finally {
			if(out != null){
				out.flush();
				out.close();
			}
		}
		
		
	}
	/**
	 * The truncate is committed at once, so the table stays empty if either fill pass later fails.
	 */
	private void initSasMatchData(Transaction sqlca,String sDate) throws Exception{
		
		sqlca.executeSQL("truncate table SAS_MATCH_DATA");
		sqlca.conn.commit();
		
		String sql1;
		//面签前数据迁移
		//同步条数
		sql1 = "select count(*) from aheadwill_info ai where 1=1 and not"+
				 " exists(select 1 from business_apply ba where ai.serialno = ba.serialno)";
		System.out.println(sql1);
		int syncNums = Integer.parseInt(sqlca.getString(sql1));
		System.out.println("全量同步==========面签前同步条数========："+syncNums);
		System.out.println("-----------------------面签前数据迁移开始-----------------------");
		//初始化 保存数据
		String sql2 = "insert into SAS_MATCH_DATA(AP_CMPADD_1,AP_CMPTEL_1,AP_CMPTEL_2,AP_CMP,AP_CMPADD_2,"+
					"AP_CUSTTYPE,AP_CUSTNAME,AP_NO,AP_CMPHR_MP,AP_CARDID,AP_APPTIME,IT_INIT_DATA_TIME,ROWNO,AP_OTH_MP1,AP_OTH_MP2,AP_OTH_MP3)"+
				    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		System.out.println("------------------->>"+sql2);
		PreparedStatement ps = sqlca.conn.prepareStatement(sql2);
		
		// The outer join with ba.serialno is null keeps aheadwill_info rows with no business_apply
		// match, the same set the count query counts. The "aheadwill_" prefix keeps ROWNO distinct
		// from the second pass's "business_" values.
		sql1 = "select getItemAllAreaCodeName('AreaCode', ai.WorkProvinces) WorkProvinces,ai.CorpArea,ai.WorkTel,ai.Workcorp,ai.Workadd,"+
				"getitemname('NewCustomerType', ai.EMPLOYEETYPE) EMPLOYEETYPE,ai.customername,ai.SERIALNO,ai.Telephone,ai.certid,"+
				"nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) inputdate,to_char(sysdate, 'yyyy/mm/dd') insertDate,'aheadwill_' || rownum RN"+
				" from aheadwill_info ai,business_apply ba where ai.serialno = ba.serialno(+) and ba.serialno is null";
		System.out.println("面签前插入数据查询------------>>>："+sql1);
		ASResultSet rs = sqlca.getASResultSet(sql1);
		int i =1;
		int ii = 0;
		while(rs.next()){
			String sSerialno = DataConvert.toString(rs.getString("SERIALNO"));
			//保存
			ps.setString(1, DataConvert.toString(rs.getString("WorkProvinces")));
			ps.setString(2, DataConvert.toString(rs.getString("CorpArea")));
			ps.setString(3, DataConvert.toString(rs.getString("WorkTel")));
			ps.setString(4, DataConvert.toString(rs.getString("Workcorp")));
			ps.setString(5, DataConvert.toString(rs.getString("Workadd")));
			ps.setString(6, DataConvert.toString(rs.getString("EMPLOYEETYPE")));
			ps.setString(7, DataConvert.toString(rs.getString("customername")));
			ps.setString(8, sSerialno);
			ps.setString(9, DataConvert.toString(rs.getString("Telephone")));
			ps.setString(10, DataConvert.toString(rs.getString("certid")));
			ps.setString(11, DataConvert.toString(rs.getString("inputdate")));
			ps.setString(12, DataConvert.toString(rs.getString("insertDate")));
			ps.setString(13, DataConvert.toString(rs.getString("RN")));
			
			// Runs after the slots were reset for the previous row, so columns 14-16 get only this
			// serial number's phones.
			phoneUpdate(sqlca,sSerialno);
			
			ps.setString(14, MobileTelephone1);
			ps.setString(15, MobileTelephone2);
			ps.setString(16, MobileTelephone3);
			
			MobileTelephone1 = "";
			MobileTelephone2 = "";
			MobileTelephone3 = "";
						
			ps.addBatch();
			i++;
			// i starts at 1, so the 999th addBatch brings it to 1000 and triggers the first
			// executeBatch; later batches hold 1000 rows. The executeBatch after the loop sends
			// the remainder.
			if(i%1000 == 0){
				ps.executeBatch();
				ii+=1000;
				System.out.println("------------------------------------->>>>>>>>>"+ii);
			}
		}
		ps.executeBatch();
		rs.close();
		ps.close();
		
		System.out.println("-----------------------面签前数据迁移结束-----------------------");
		//已审批数据迁移
		//同步条数
		sql1 = "select count(*) from business_apply ba,ind_info ii,aheadwill_info ai"+
				" where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+) ";
		System.out.println(sql1);
		syncNums = Integer.parseInt(sqlca.getString(sql1));
		System.out.println("全量同步==========面签后同步条数========："+syncNums);
		System.out.println("-----------------------面签后数据迁移开始-----------------------");
		//初始化 保存数据
		sql2 = "insert into SAS_MATCH_DATA(AP_CMPADD_1,AP_CMPTEL_1,AP_CMPTEL_2,AP_CMP,AP_CMPADD_2,"+
					"AP_CUSTTYPE,AP_CUSTNAME,AP_NO,AP_CMPHR_MP,AP_CARDID,AP_APPTIME,"+
					"IT_INIT_DATA_TIME,ROWNO,AP_OTH_MP1,AP_OTH_MP2,AP_OTH_MP3)"+
				    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		System.out.println("------------------->>"+sql2);
		PreparedStatement ps2 = sqlca.conn.prepareStatement(sql2);
		sql1 = "select ii.Workprovinces,ii.Corparea,ii.Worktel,ii.WorkCorp,ii.Workadd,getitemname('NewCustomerType', ii.EmployeeType) EmployeeType,"+
				"ii.Fullname,ba.serialno,ii.Hrtelephone,ii.Certid,(CASE when nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) is not null  then " +
				"nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) else  ba.inputdate end) inputdate,to_char(sysdate,'yyyy/mm/dd') insertdate,"+
				"'business_'||rownum RN"+
				" from business_apply ba,ind_info ii,aheadwill_info ai"+
				" where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+) ";
		System.out.println("面签后插入数据查询------------>>>："+sql1);
		ASResultSet rs2 = sqlca.getASResultSet(sql1);
		int i2 =1;
		int ii2 = 0;
		while(rs2.next()){
			String sSerialno = DataConvert.toString(rs2.getString("serialno"));
			//保存
			ps2.setString(1, DataConvert.toString(rs2.getString("Workprovinces")));
			ps2.setString(2, DataConvert.toString(rs2.getString("Corparea")));
			ps2.setString(3, DataConvert.toString(rs2.getString("Worktel")));
			ps2.setString(4, DataConvert.toString(rs2.getString("WorkCorp")));
			ps2.setString(5, DataConvert.toString(rs2.getString("Workadd")));
			ps2.setString(6, DataConvert.toString(rs2.getString("EmployeeType")));
			ps2.setString(7, DataConvert.toString(rs2.getString("Fullname")));
			ps2.setString(8, sSerialno);
			ps2.setString(9, DataConvert.toString(rs2.getString("Hrtelephone")));
			ps2.setString(10, DataConvert.toString(rs2.getString("Certid")));
			ps2.setString(11, DataConvert.toString(rs2.getString("inputdate")));
			ps2.setString(12, DataConvert.toString(rs2.getString("insertdate")));
			ps2.setString(13, DataConvert.toString(rs2.getString("RN")));
			
			phoneUpdate(sqlca,sSerialno);
			
			ps2.setString(14, MobileTelephone1);
			ps2.setString(15, MobileTelephone2);
			ps2.setString(16, MobileTelephone3);
			
			MobileTelephone1 = "";
			MobileTelephone2 = "";
			MobileTelephone3 = "";
			
			
			
			ps2.addBatch();
			i2++;
			if(i2%1000 == 0){
				ps2.executeBatch();
				ii2+=1000;
				System.out.println("------------------------------------->>>>>>>>>"+ii2);
			}
		}
		ps2.executeBatch();
		rs2.close();
		ps2.close();
		
		// Commits the inserts of both passes through the Transaction's connection in one step.
		sqlca.conn.commit();

	}
	/**
	 * 设置手机号
	 */

	public void phoneUpdate(Transaction sqlca,String sNo) throws Exception{
		// Looks up at most three MOBILETELEPHONE values of ind_relative rows with type_relative
		// '02' for the given serial number. wm_concat joins them with commas, and they are split
		// into the first empty phone slots.
		String sql3;
		sql3 = "select TO_CHAR(wm_concat(MOBILETELEPHONE)) MobileTelephone from  ind_relative where objectno='"+sNo+"'"+
				" and type_relative='02' and rownum <=3";
		
		String sResult = DataConvert.toString(sqlca.getString(sql3));
		String [] ss = null;
		// An empty result leaves all slots as they are. For "a,b", MobileTelephone1 gets a,
		// MobileTelephone2 gets b, and MobileTelephone3 stays "".
		if(!"".equals(sResult)){
			ss = sResult.split(",");
			for(int i=0;i<ss.length;i++){
				if("".equals(MobileTelephone1)){
					MobileTelephone1 = ss[i];
				}else if("".equals(MobileTelephone2)){
					MobileTelephone2 = ss[i];
				}else if("".equals(MobileTelephone3)){
					MobileTelephone3 = ss[i];
				}
			}
		}else{
			return ;
		}

	}
}
