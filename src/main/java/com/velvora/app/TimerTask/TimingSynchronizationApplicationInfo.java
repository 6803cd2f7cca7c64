/*
 * Rebuilds the SAS_MATCH_DATA staging table from loan applications updated in the last 30 days,
 * exports today's staged rows to a "#@#"-delimited UTF-8 text file, and uploads that file over
 * SFTP. runOP opens the Loan connection and calls fileDateSource. That method first calls
 * initSasMatchData to truncate and refill the table, then pages through the rows, writes a header
 * and the rows, and uploads the file. initSasMatchData calls phoneUpdate once per inserted row;
 * phoneUpdate leaves up to three relative phone numbers in the MobileTelephone fields, which the
 * caller binds and then resets, so these fields are shared state whose order of use matters.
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

public class TimingSynchronizationApplicationInfo extends TimerDSPC {
    /**
     * SFTP connection settings are read and trimmed when the object is built, so property changes
     * take effect only for a new instance.
     */
    String host = DSPCTools.getProperty("SAS_FTP_HOST").trim();    
	int port = DataConvert.toInt(DSPCTools.getProperty("SAS_FTP_PORT").trim()) ;
	String username = DSPCTools.getProperty("SAS_FTP_USERNAME").trim();
	String password = DSPCTools.getProperty("SAS_FTP_PASSWORD").trim();
	String root = DSPCTools.getProperty("SAS_FTP_ROOT").trim();
	/**
	 * Remote directory passed to uploadFile alongside root.
	 */
	String directory = "sasMatch/afapp/data/raw";
	
	StringBuffer sb = new StringBuffer();
	/**
	 * Slots filled by phoneUpdate in the order 1, 2, 3; a slot that is not empty is skipped, so
	 * each stays set until the insert loops clear it.
	 */
	private String MobileTelephone1 = "";
	private String MobileTelephone2 = "";
	private String MobileTelephone3 = "";
	/**
	 * Run timestamp fixed at construction; its first ten characters, yyyy/MM/dd, select the staged
	 * rows, and with the slashes removed they form the file date.
	 */
	String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date()); 
	private String fileName = "af_v1_d1_data_"; // 提数脚本同步出result后的文件名
	/**
	 * Local directory for the export; the file name is appended with no separator, so the property
	 * value must end with one.
	 */
	private String fileUrl = DSPCTools.getProperty("SAS_FTP_DIRECTORY").trim(); // 提数脚本文件同步地址
	/**
	 * Used for the header only; the data rows get the same "#@#" from the SQL literals, so the two
	 * must change together.
	 */
	private String separator = "#@#";
	private String sSuffix = ".txt";
	/**
	 * Look-back window in days for initSasMatchData.
	 */
	private int day = 30;
	/**
	 * Date part of dateString as yyyyMMdd, set inside fileDateSource before the file name is
	 * built.
	 */
	private String deductDate ;// 获取同步时间
	//主要执行以下逻辑：
	   //初始化最近30天内的数据到SAS_MATCH_DATA
	   //分页读取数据，连同表头写入文件
	   //文件写入完毕，关闭输出流
	   //通过sftp，传递文件到指定位置
	@Override
	public String runOP(Connection dspcConn) throws Exception
	{
		// The job works on its own Loan connection rather than the one passed in; fileDateSource
		// closes it in its finally block.
		Connection conn = new DBConnection().getConn("Loan");
		Transaction tr = new Transaction(conn);
		
		String deductDataSql = "select ap_cmpadd_1,ap_cmptel_1,ap_cmptel_2,ap_cmp,ap_cmpadd_2,ap_custtype,ap_custname,ap_no,ap_oth_mp1,ap_oth_mp2,ap_oth_mp3,ap_cmphr_mp,ap_cardid,ap_apptime,IT_INIT_DATA_TIME from SAS_MATCH_DATA where IT_INIT_DATA_TIME='"+dateString.substring(0,10)+"'";
       System.out.println(deductDataSql);
       // Header names in the same order as the fields concatenated by the paging query in
       // fileDateSource, so each header lines up with its column in every row.
       String[] headArray={"ap_cmpadd_1","ap_cmptel_1","ap_cmptel_2","ap_cmp","ap_cmpadd_2","ap_custtype","ap_custname","ap_no","ap_oth_mp1","ap_oth_mp2","ap_oth_mp3","ap_cmphr_mp","ap_cardid","ap_apptime","it_init_data_time"};
       System.out.println("30天同步开始===============>>>>>>>>>>>>>>"+dateString);
      	fileDateSource(tr,headArray);
      	String endDateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());
		System.out.println("30天同步结束===============>>>>>>>>>>>>>>"+endDateString);
		
		return "";
	}

	/**
	 * Computes the window start and rebuilds the table. The export and upload then run in one try,
	 * so any failure is printed and rethrown, and the connection is closed either way.
	 */
	private void fileDateSource(Transaction tr,String[] headArrary)throws Exception{
		Date nowDate = new Date();  
    	Calendar calendar =Calendar.getInstance();
    	calendar.setTime(nowDate);
    	
    	// Moving back day days gives the window start, which is formatted yyyy/MM/dd and passed as
    	// betweenDate; with day = 30 the window covers the past 30 days.
    	calendar.add(Calendar.DATE, -day);  
    	// 初始化通过游标获取最新30天内的数据   	
		initSasMatchData(tr,new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime()));
		
		System.out.println("提数脚本文本头部信息："+"======="+dateString+":"+headArrary.toString());
		PrintWriter out = null;
		SftpUtil sfutil = new SftpUtil();
		ChannelSftp sftp = null;
		try{
			// A dateString beginning yyyy/MM/dd becomes yyyyMMdd, so the file path is fileUrl +
			// af_v1_d1_data_yyyyMMdd.txt.
			deductDate = dateString.substring(0,10).replace("/", "");
			String deductDateNewFileName = (fileUrl.concat(fileName.concat(deductDate.concat(sSuffix))));    
			System.out.println("提数脚本模糊匹配同步文件==========："+dateString+":"+deductDateNewFileName);
			File nfile = new File(deductDateNewFileName);  // 通过文件夹地址+文件名+日期+后缀名
			// Counts rows whose IT_INIT_DATA_TIME equals today's date part; the insert queries
			// stamp that column with sysdate as yyyy/mm/dd, so rows loaded by this run match.
			String countSQL = "select count(1) from SAS_MATCH_DATA where IT_INIT_DATA_TIME='"+dateString.substring(0,10)+"'";
			int countData = DataConvert.toInt(tr.getString(countSQL));
			System.out.println("countSQL===========" +countSQL);
			List<String> list = new ArrayList<String>();
            // 数据量过大,分页读入
	        for(int i = 1; i<=countData; i = i+10000){
		        // Rows are ordered by ap_no in the inner query before rownum is assigned, so the
		        // pages form one stable sequence; each row is joined into one string with "#@#" in
		        // the header's column order.
		        String deductDataPageSQL = "select dataresult from (select dataresult, rownum as rn from (select ap_cmpadd_1||'#@#'||ap_cmptel_1||'#@#'||ap_cmptel_2||'#@#'||ap_cmp||'#@#'||ap_cmpadd_2||'#@#'||ap_custtype||'#@#'||ap_custname||'#@#'||ap_no||'#@#'||ap_oth_mp1||'#@#'||ap_oth_mp2||'#@#'||ap_oth_mp3||'#@#'||ap_cmphr_mp||'#@#'||ap_cardid||'#@#'||ap_apptime||'#@#'||IT_INIT_DATA_TIME as dataresult "
		        		 + " from  SAS_MATCH_DATA s where s.IT_INIT_DATA_TIME='"+dateString.substring(0,10)+"' order by s.ap_no )) where rn between "+i+" and "+(i+9999);
	        	System.out.println("============================" +deductDataPageSQL);
				ASResultSet  asResultSet = tr.getASResultSet(deductDataPageSQL);			    
			    while (asResultSet.next())
				{		
			    	// Each row gets its own newline; all pages are held in list in memory before
			    	// the file is opened.
			    	list.add(DataConvert.toString(asResultSet.getString("dataresult"))+"\n");
				}
		        asResultSet.close();
	        }
		    StringBuilder strbuff = new StringBuilder();
		    // Creates or overwrites the file as UTF-8. PrintWriter's autoflush does not apply to
		    // write, so the output reaches disk at flush or close.
		    out =  new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nfile),"UTF-8")),true);
			// Header columns are joined with separator, and the last one ends the line instead.
			for(int i = 0; i<headArrary.length; i++ ){
				if(i == headArrary.length-1){
					strbuff.append(headArrary[i]+"\n");
				}else
				strbuff.append(headArrary[i]+separator);
				}
			 long startTime = System.currentTimeMillis();				  
				for(int i=0;i<list.size();i++)
				{
				    strbuff.append(list.get(i));
                    // The buffer is written when i is 0, 1000, 2000 and so on, so the first write
                    // carries the header and the first row. With 2500 rows, writes happen at 0,
                    // 1000 and 2000, and the write after the loop sends the entries at indices
                    // 2001 to 2499.
                    if (i % 1000 == 0) {
    				    out.write(strbuff.toString());//流向文件
    				    strbuff.delete(0, strbuff.length());				    	
                    }
				}
               out.write(strbuff.toString());
		       long endTime = System.currentTimeMillis();
		       System.out.println("写入文件耗时："+(endTime - startTime)/1000f+"秒");
			System.out.println("写入文件结束======================================");
		// The file is closed before the upload so its whole content is on disk when it is sent.
		if(out != null)
		{
			out.flush();
			out.close();
		}
					  
			System.out.println("**********"+list.size()+"********");
			
			System.out.println(dateString + ":提数脚本开始上传ftp。。。。。。");
			// connect returns the channel used for the upload; uploadFile is given root, the local
			// path, the bare file name and the remote directory.
			sftp = sfutil.connect(host, port, username, password, root);
			String successMsg = "succeed to connect to DSPShost : " + host;
			System.out.println(successMsg);
			System.out.println(deductDateNewFileName);
			System.out.println(nfile.getName());
			sfutil.uploadFile(root, deductDateNewFileName, nfile.getName(), directory, sftp); // 上传到sas主机			
			System.out.println(dateString + ":提数脚本文件已上传");			

		}catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}finally{			
			// Closes the Loan connection on both success and failure; out is also closed here in
			// case an exception came before the earlier close.
			tr.conn.close();//关闭释放资源
			if(out != null)
			{
				out.flush();
				out.close();
			}
		}
	
	}
	
	/**
     * 清空SAS_MATCH_DATA后，导入betweenDate之后的面签前和面签后数据
     * @param tr
     * @param betweenDate
     * @throws Exception
     */
   private void initSasMatchData(Transaction tr,String betweenDate) throws Exception {
	   // Cleared on each run so the table holds only this run's window.
	   String deleteSql = "truncate table SAS_MATCH_DATA";//每次执行删除数据
       tr.executeSQL(deleteSql);
       tr.conn.commit();
       String countBeforeContract = "";
       // With an empty betweenDate the count query drops the date filter; the count is only
       // printed.
       if (!"".equals(betweenDate)) {
    	   //根据修改时间和发放时间抓取面签前
    	 countBeforeContract = "select count(*) from aheadwill_info ai where 1=1 and not exists(select 1 from business_apply ba where ai.serialno = ba.serialno) and (ai.INPUTDATE > '" + betweenDate + "' or  ai.GRAPINPUTDATE > '" + betweenDate + "')";  
       } else {
    	   countBeforeContract = "select count(*) from aheadwill_info ai where 1=1 and not exists(select 1 from business_apply ba where ai.serialno = ba.serialno)";
       }

       System.out.println(countBeforeContract);
       int totalBeforeContract = Integer.parseInt(tr.getString(countBeforeContract));  
       System.out.println("30天同步==========面签前同步条数========："+totalBeforeContract);
       System.out.println("-----------------------面签前数据迁移开始-----------------------");
     	String insertSasMatchSqlBeforeContract  = "insert into SAS_MATCH_DATA(AP_CMPADD_1,AP_CMPTEL_1,AP_CMPTEL_2,AP_CMP," +
    			"AP_CMPADD_2,AP_CUSTTYPE,AP_CUSTNAME,AP_NO,AP_CMPHR_MP,AP_CARDID,AP_APPTIME,IT_INIT_DATA_TIME,ROWNO,AP_OTH_MP1,AP_OTH_MP2,AP_OTH_MP3) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
       System.out.println("------------------->>"+insertSasMatchSqlBeforeContract);

       // Bind order must match the column list; positions 14-16 take the phone fields left by
       // phoneUpdate.
       PreparedStatement ps = tr.conn.prepareStatement(insertSasMatchSqlBeforeContract);
       /*单位省份*/String WorkProvinces = "";
       /*单位电话*/String Workradd = "";
       /*单位电话*/String WorkTel = "";
       /*最新行业*/String EMPLOYEETYPE = "";
       /*单位名称*/String Workcorp = "";
       /*单位地址*/String Workadd = "";
       /*借款人姓名*/String customername = "";
       /*业务流水号*/String SERIALNO = "";
       /*单位电话*/String Telephone = "";
       /*身份证号*/String certid = "";
       /*业务发生时间*/String inputdate = "";
       /*提数时间*/String insertDate = "";
       /*单据号*/String rn = "";
       // The outer join with ba.serialno is null keeps only aheadwill_info rows that have no
       // business_apply row. inputdate falls back to GRAPINPUTDATE when INPUTDATE is null, and RN
       // labels each row 'aheadwill_' plus its rownum.
       String sqlBeforeContract = "select getItemAllAreaCodeName('AreaCode', ai.WorkProvinces) WorkProvinces,ai.CorpArea,ai.WorkTel,ai.Workcorp,ai.Workadd,getitemname('NewCustomerType', ai.EMPLOYEETYPE) EMPLOYEETYPE,ai.customername,ai.SERIALNO,ai.Telephone,ai.certid,"
       	   +"nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) inputdate,to_char(sysdate, 'yyyy/mm/dd') insertDate,'aheadwill_' || rownum RN from aheadwill_info ai,business_apply ba where ai.serialno = ba.serialno(+) and ba.serialno is null and (ai.INPUTDATE > '" + betweenDate + "' or " +
       	   " ai.GRAPINPUTDATE > '" + betweenDate + "') ";				
       System.out.println("面签前插入数据查询------------>>>："+sqlBeforeContract);
       ASResultSet rs = tr.getASResultSet(sqlBeforeContract);
	   int i = 1;
	   int int10000_BeforeContract = 0;
	   
	   while(rs.next())
	   {
		   SERIALNO = DataConvert.toString(rs.getString("SERIALNO")) ;
		   WorkProvinces = DataConvert.toString(rs.getString("WorkProvinces"));
		   Workradd = DataConvert.toString(rs.getString("CorpArea"));
		   WorkTel = DataConvert.toString(rs.getString("WorkTel"));
		   Workcorp = DataConvert.toString(rs.getString("Workcorp"));
		   Workadd = DataConvert.toString(rs.getString("Workadd"));
		   EMPLOYEETYPE = DataConvert.toString(rs.getString("EMPLOYEETYPE"));
		   customername = DataConvert.toString(rs.getString("customername"));
		   Telephone = DataConvert.toString(rs.getString("Telephone"));
		   certid = DataConvert.toString(rs.getString("certid"));
		   inputdate = DataConvert.toString(rs.getString("inputdate"));
		   insertDate = DataConvert.toString(rs.getString("insertDate"));
		   rn = DataConvert.toString(rs.getString("RN"));
		   // Must run before positions 14-16 are bound, since it fills the phone fields for this
		   // serial number.
		   phoneUpdate(tr, SERIALNO);
		   ps.setString(1,WorkProvinces);		
	       ps.setString(2,Workradd);
	       ps.setString(3,WorkTel);
	       ps.setString(4,Workcorp);
	       ps.setString(5,Workadd);      
	       ps.setString(6,EMPLOYEETYPE);
	       ps.setString(7,customername);
	       ps.setString(8,SERIALNO);
	       ps.setString(9,Telephone);
	       ps.setString(10,certid);
	       ps.setString(11,inputdate);
	       ps.setString(12,insertDate);
	       ps.setString(13,rn);
	       ps.setString(14,MobileTelephone1);
	       ps.setString(15,MobileTelephone2);
	       ps.setString(16,MobileTelephone3);
	       // Cleared after binding so phoneUpdate finds empty slots for the next row; otherwise
	       // the previous row's numbers would be reused.
	       MobileTelephone1 = "";
	       MobileTelephone2 = "";
	       MobileTelephone3 = "";
	       ps.addBatch();
	       i++;
	    	// i starts at 1 and grows after each addBatch, so the first flush comes after 999 rows
	    	// and then every 1000 rows; the printed counter adds 1000 per flush.
	    	if(i%1000 == 0)
	    	{
	    		ps.executeBatch();
	    		tr.conn.commit();
	    		int10000_BeforeContract = int10000_BeforeContract+1000;
	    		System.out.println("------------------------------------->>>>>>>>>"+int10000_BeforeContract);
	    	}
	   }
	   // Sends the remaining partial batch; it is committed at the end of the method.
	   ps.executeBatch();
	   rs.close();
       ps.close();
       System.out.println("-----------------------面签前数据迁移结束-----------------------");
       
       String countAfterContract = ""; 
       //根据修改时间，申请生成时间，发放时间抓取面签后
       if (!"".equals(betweenDate)) {
    	   // The outer join keeps business_apply rows that have no aheadwill_info row; a row
    	   // qualifies when any of the three dates is after betweenDate.
    	   countAfterContract = "select count(*) from business_apply ba,ind_info ii,aheadwill_info ai where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+) and (ai.INPUTDATE > '" + betweenDate + "' or "
                   + " ai.GRAPINPUTDATE > '" + betweenDate + "' or ba.inputdate > '" + betweenDate + "')"; 
       } else {
    	   countAfterContract = "select count(*) from business_apply ba,ind_info ii,aheadwill_info ai where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+)";
       }
       System.out.println(countAfterContract);
       int totalAfterContract = Integer.parseInt(tr.getString(countAfterContract));     
       System.out.println("30天同步==========面签后同步条数========："+totalAfterContract);
       System.out.println("-----------------------面签后数据迁移开始-----------------------");
       String insertSasMatchSqlAfterContract  = "insert into SAS_MATCH_DATA(AP_CMPADD_1,AP_CMPTEL_1,AP_CMPTEL_2,AP_CMP," +
       		"AP_CMPADD_2,AP_CUSTTYPE,AP_CUSTNAME,AP_NO,AP_CMPHR_MP,AP_CARDID,AP_APPTIME,IT_INIT_DATA_TIME,ROWNO,AP_OTH_MP1,AP_OTH_MP2,AP_OTH_MP3) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
       System.out.println("------------------->>"+insertSasMatchSqlAfterContract);

       PreparedStatement ps2 = tr.conn.prepareStatement(insertSasMatchSqlAfterContract);
	   /*单位省份*/String WorkProvinces1 = "";
       /*单位电话*/String Workradd1 = "";
       /*最新行业*/String EMPLOYEETYPE1 = "";
       /*单位名称*/String Workcorp1 = "";
       /*单位地址*/String Workadd1 = "";
       /*借款人姓名*/String customername1 = "";
       /*业务流水号*/String SERIALNO1 = "";
       /*单位电话*/String Telephone1 = "";
       /*身份证号*/String certid1 = "";
       /*业务发生时间*/String inputdate1 = "";
       /*提数时间*/String insertDate1 = "";
       /*单据号*/String rn1 = "";
       String hrtelephone = "" ;
	   ASResultSet rs2 = null;
		
		// The variable is reused for the after-contract query. inputdate prefers the aheadwill
		// dates and falls back to ba.inputdate, and RN uses a 'business_' prefix so its labels
		// differ from the first set.
		sqlBeforeContract = 
   	   "select ii.Workprovinces,ii.Corparea,ii.Worktel,ii.WorkCorp,ii.Workadd,getitemname('NewCustomerType', ii.EmployeeType) EmployeeType,ii.Fullname,ba.serialno,ii.Hrtelephone,ii.Certid,(CASE when nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) is not null " +
   	   " then nvl(ai.INPUTDATE, ai.GRAPINPUTDATE) else " +
   	   " ba.inputdate end) inputdate,to_char(sysdate,'yyyy/mm/dd') insertdate,'business_'||rownum RN from business_apply ba,ind_info ii,aheadwill_info ai where ba.customerid = ii.customerid and ba.serialno=ai.serialno(+) and " +
   	   "(ai.INPUTDATE > '" + betweenDate + "' or " +
   	   " ai.GRAPINPUTDATE > '" + betweenDate + "' or ba.inputdate > '" + betweenDate + "') ";		
		
		System.out.println("面签后插入数据查询------------>>>："+sqlBeforeContract);
		rs2 = tr.getASResultSet(sqlBeforeContract);
		i = 1;
 	    int int10000_AfterContract = 0;
		
		while(rs2.next())
		{
		   SERIALNO1 = DataConvert.toString(rs2.getString("serialno")) ;
		   WorkProvinces1 = DataConvert.toString(rs2.getString("Workprovinces"));
		   Workradd1 = DataConvert.toString(rs2.getString("Corparea"));
		   Telephone1 = DataConvert.toString(rs2.getString("Worktel"));
		   Workcorp1 = DataConvert.toString(rs2.getString("WorkCorp"));
		   Workadd1 = DataConvert.toString(rs2.getString("Workadd"));
		   EMPLOYEETYPE1 = DataConvert.toString(rs2.getString("EmployeeType"));
		   customername1 = DataConvert.toString(rs2.getString("Fullname"));
		   certid1 = DataConvert.toString(rs2.getString("Certid"));
		   hrtelephone = DataConvert.toString(rs2.getString("Hrtelephone"));
		   inputdate1 = DataConvert.toString(rs2.getString("inputdate"));
		   insertDate1 = DataConvert.toString(rs2.getString("insertdate"));
		   rn1 = DataConvert.toString(rs2.getString("RN"));
		   phoneUpdate(tr, SERIALNO1);
		   ps2.setString(1,WorkProvinces1);		
	       ps2.setString(2,Workradd1);
	       // Telephone1 holds ii.Worktel here, and position 9 gets ii.Hrtelephone, whereas in the
	       // first set position 9 got ai.Telephone.
	       ps2.setString(3,Telephone1);
	       ps2.setString(4,Workcorp1);
	       ps2.setString(5,Workadd1);      
	       ps2.setString(6,EMPLOYEETYPE1);
	       ps2.setString(7,customername1);
	       ps2.setString(8,SERIALNO1);
	       ps2.setString(9,hrtelephone);
	       ps2.setString(10,certid1);
	       ps2.setString(11,inputdate1);
	       ps2.setString(12,insertDate1);
	       ps2.setString(13,rn1);
	       ps2.setString(14,MobileTelephone1);
	       ps2.setString(15,MobileTelephone2);
	       ps2.setString(16,MobileTelephone3);
	       MobileTelephone1 = "";
	       MobileTelephone2 = "";
	       MobileTelephone3 = "";
	       ps2.addBatch();
	       i++;
	       if(i % 1000 ==0)
	       {
	    	   ps2.executeBatch();
	    	   tr.conn.commit();
		       int10000_AfterContract = int10000_AfterContract + 1000;
		       System.out.println("------------------------------------->>>>>>>>>"+int10000_AfterContract);
	       }	       
	   }
		ps2.executeBatch();
		rs2.close();
	    ps2.close();	   
		   
	   // Commits the final partial batches of both sets.
	   tr.conn.commit();
   }
		
	/**
	 * Reads up to three relative mobile numbers for the serial number (type_relative '02', rownum
	 * <= 3) as one comma-joined string. It places each number in the first empty MobileTelephone
	 * slot in turn.
	 */
	public void phoneUpdate(Transaction tr,String SERIALNO1) throws Exception
	{		
		String phoneNumber = DataConvert.toString(tr.getString("select TO_CHAR(wm_concat(MOBILETELEPHONE)) MobileTelephone from  ind_relative where objectno='"+SERIALNO1+"' and type_relative='02' and rownum <=3"));
		String index[] = null;	
		// An empty result leaves all slots unchanged. With "a,b" and all slots empty, slot 1 gets
		// a, slot 2 gets b, and slot 3 stays empty.
		if(!"".equals(phoneNumber))
		{
			index = phoneNumber.split(",");
			for(int i = 0;i < index.length;i++)
			{
				  if ("".equals(MobileTelephone1))
					  MobileTelephone1 = index[i];
				  else if ("".equals(MobileTelephone2))
				      MobileTelephone2 = index[i];
				  else if ("".equals(MobileTelephone3))
					  MobileTelephone3 = index[i];
			}						
		}
	}
}
