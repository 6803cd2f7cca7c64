/*
 * Builds a pipe-delimited veto list from the previous month and uploads it over SFTP. runOP opens
 * its own connection, runs createFile, and closes the connection. createFile reads the SFTP
 * settings from partner_postloan_configfile, connects, and asks the server whether this month's
 * file already exists. Only when that check throws does it call createTxt, which queries five
 * kinds of veto, appends one record per row to the shared StringBuffer, encodes the text as GBK
 * and puts it on the channel. The channel is disconnected in createFile's finally block whether or
 * not the upload succeeds.
 */
package com.velvora.app.linkBank;

import com.velvora.app.TimerTask.TimeO;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.datax.gci.util.SftpUtil;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Builds the previous month's veto list for line RL20150629000003 and uploads it over SFTP at most
 * once per calendar month.
 */
public class GetCustomerVetoDataBJ extends TimeO{
	/**
	 * Ignores the passed connection. Only reads are done, so there is no commit.
	 */
	public String runOP(Connection conn) throws Exception {
		// A fresh connection is opened here, and the finally block always closes it, even when
		// createFile throws.
		DataBase db = new DataBase();
		Connection conn1 = db.getConnection();
		try {
		// Auto-commit is left as the connection was opened, because the job only reads.
		Transaction Sqlca = new Transaction(conn1);
		System.out.println("********** GetCustomerVetoDataBJ:START **********");
		createFile(Sqlca);
		System.out.println("********** GetCustomerVetoDataBJ:END **********");
		return "";
		} finally {
			conn1.close();
		}
	}
	/**
	 * Errors from the config query, the connect call or createTxt are caught and printed, not
	 * rethrown. runOP therefore logs END and returns "" even when nothing was uploaded.
	 */
	public String createFile(Transaction Sqlca) throws Exception{
		String REGEX = "";
		String localPath = "";
		// createTxt appends to this buffer. It starts empty, so a month with no matching rows
		// still uploads a zero-byte file.
		StringBuffer content = new StringBuffer("");
		//声明ftp客户端
		SftpUtil ftp=new SftpUtil();
		// chnnel stays null until connect returns, and the finally block passes it to disconnect
		// as it stands.
		ChannelSftp chnnel=null;
		//获取当前系统日期yyyyMM 作为文件名后缀
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		Date date = new Date();
		// Only year and month go into the name, so every run within one month produces the same
		// fileName. The existence check depends on that.
		String targetDate =sdf.format(date);
		//声明文件名
		String fileName = "SAMPLECO_CREDITREPORT"+"_RL20150629000003_"+ targetDate +"01.txt";
		try{
			//连接参数
			String ip="";
			String username="";
			String password="";
			String path="";
			// 22 stays in force only when no config row is found.
			int port=22;
			
			// With several config rows the last one wins. With none, the connection values stay
			// empty and port stays 22.
			ASResultSet rs = Sqlca.getASResultSet("select * from partner_postloan_configfile where lineid='RL20150629000003' ");
			while(rs.next()){
				ip=DataConvert.toString(rs.getString("attribute5"));
				port=DataConvert.toInt(rs.getString("attribute6"));
				username=DataConvert.toString(rs.getString("attribute2"));
				password=DataConvert.toString(rs.getString("attribute3"));
				path=DataConvert.toString(rs.getString("ATTRIBUTE4"));
			}
			rs.close();
			// The password is masked here, while the other connection values are printed as read.
			System.out.println(ip+";"+port+";"+username+";"+"******"+";"+path+";");
			//连接ftp
			chnnel=ftp.connect(ip, port, username, password, path);
			 
			 //增加处理判断
			 try {
				 // Any exception from ls, not just a missing file, leads to generation. Failures
				 // inside createTxt reach the outer catch and are only logged.
				 chnnel.ls(path+fileName);
				 System.out.println("本月否决清单已生成");
				} catch (Exception e) {
					//ftp上不存在时生成并上传
					System.out.println("本月否决清单未生成---执行生成方法");
					//查询数据拼串
					createTxt(Sqlca, fileName, content, chnnel,date,path);		
				}
		}catch(Exception e) {
			// This is reached for failures before the check as well as failures during generation
			// or upload.
			System.out.println("生成文件错误,请联系管理员");
			e.printStackTrace();
		}finally{
			//断开ftp连接
			ftp.disconnect(chnnel);
		}
		return "";
	}
	/**生成文件并上传ftp
	 * @param Sqlca
	 * @param fileName
	 * @param content
	 * @param chnnel
	 * @param date
	 * @param path
	 * @throws SftpException
	 * @throws Exception
	 * @throws UnsupportedEncodingException
	 */
	public void createTxt(Transaction Sqlca, String fileName,
			StringBuffer content, ChannelSftp chnnel,Date date,String path) throws SftpException,
			Exception, UnsupportedEncodingException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM");
		Calendar calendar = Calendar.getInstance();
		// The calendar starts from the same Date that named the file, so the file's month and the
		// queried month stay one apart even if the run crosses midnight.
		calendar.setTime(date);
		// One month back in yyyy/MM, so January yields December of the prior year. It is used as a
		// LIKE prefix, so the date columns must start with yyyy/MM.
		calendar.add(Calendar.MONTH, -1);
		String lastMonth = sdf1.format(calendar.getTime()) ;
		//查询上月的否决数据
		ASResultSet rs2 = Sqlca.getASResultSet(" select distinct ai.serialno as serialno,"
					+ "ai.customername as customername,"
					+ "'面签否决' as flag,"
					+ "getItemName('AheadWillFlag',ai.flag) as vetoreason,"
					+ "ai.certid as certid,"
					+ "substr(ai.reportcreatetime,0,10) as reportcreatetime,"
					+ "ai.reportno as reportno,"
					+ "nvl(substr(ai.inputdate,0,10),substr(ai.GRAPINPUTDATE,0,10)) as inputdate,"
					+ "'身份证' as idtype,to_char(sysdate,'yyyy/mm/dd') as c_date "
					+ "from aheadwill_info ai,decisionresponse dr "
					+ "where dr.applyserialno=ai.serialno and ai.reportstatus='1' "
					+ "and (ai.CancelTime  like '"+lastMonth+"%' or (dr.issysveto = '1' and chargelotDate like '"+lastMonth+"%'))"
					+ "and ai.lineid='RL20150629000003' and ai.flag = '06' "
					+ " union all "
					+ " select distinct ai.serialno as serialno,"
					+ "ai.customername as customername,"
					+ "'面签否决' as flag,"
					+ "getItemName('AheadWillFlag',ai.flag) as vetoreason,"
					+ "ai.certid as certid,"
					+ "substr(ai.reportcreatetime,0,10) as reportcreatetime,"
					+ "ai.reportno as reportno,"
					+ "nvl(substr(ai.inputdate,0,10),substr(ai.GRAPINPUTDATE,0,10)) as inputdate,"
					+ "'身份证' as idtype,to_char(sysdate,'yyyy/mm/dd') as c_date "
					+ "from aheadwill_info ai "
					+ "where ai.reportstatus='1' and ai.ChargelotDate  like '"+lastMonth+"%'  "
					+ "and ai.lineid='RL20150629000003' and ai.flag ='09' "
					+ " union all "
					+ " select distinct ai.serialno as serialno,"
					+ "ai.customername as customername,"
					+ "'面签否决' as flag,"
					+ "getItemName('AheadWillFlag',ai.flag) as vetoreason,"
					+ "ai.certid as certid,"
					+ "substr(ai.reportcreatetime,0,10) as reportcreatetime,"
					+ "ai.reportno as reportno,"
					+ "nvl(substr(ai.inputdate,0,10),substr(ai.GRAPINPUTDATE,0,10)) as inputdate,"
					+ "'身份证' as idtype,to_char(sysdate,'yyyy/mm/dd') as c_date "
					+ "from aheadwill_info ai,decisionresponse dr "
					+ "where dr.applyserialno=ai.serialno and ai.reportstatus='1' "
					+ "and (ai.FinishTime  like '"+lastMonth+"%' or (dr.issysveto = '1' and chargelotDate like '"+lastMonth+"%'))"
					+ "and ai.lineid='RL20150629000003' and ai.flag ='14' "
					+ " union all "
					+ " select distinct ai.serialno as serialno,"
					+ "ai.customername as customername,"
					+ "'审批否决' as flag,"
					+ "'审批否决' as vetoreason,"
					+ "ai.certid as certid,"
					+ "substr(ai.reportcreatetime,0,10) as reportcreatetime,"
					+ "ai.reportno as reportno,"
					+ "nvl(substr(ai.inputdate,0,10),substr(ai.GRAPINPUTDATE,0,10)) as inputdate,"
					+ "'身份证' as idtype,to_char(sysdate,'yyyy/mm/dd') as c_date "
					+ "from aheadwill_info ai,flow_task ft "
					+ "where ft.objectno = ai.serialno and "
					+ " ft.objecttype = 'CBCreditApply' and ft.begintime like '"+lastMonth+"%'"
					+ " and ai.lineid='RL20150629000003' and ft.phaseno='2000' "
					+ " union all "
					+ " select distinct ai.serialno as serialno,"
					+ "ai.customername as customername,"
					+ "'放款否决' as flag,"
					+ "'放款否决' as vetoreason,"
					+ "ai.certid as certid,"
					+ "substr(ai.reportcreatetime,0,10) as reportcreatetime,"
					+ "ai.reportno as reportno,"
					+ "nvl(substr(ai.inputdate,0,10),substr(ai.GRAPINPUTDATE,0,10)) as inputdate,"
					+ "'身份证' as idtype,to_char(sysdate,'yyyy/mm/dd') as c_date "
					+ "from aheadwill_info ai,Business_PutOut BP,Business_Contract BC,Business_Apply BA "
					+ "where BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno " 
					+ "and BA.Signserialno=ai.serialno and BP.DcStatus  is null "
					+ "and bp.receiptentrydate like '"+lastMonth+"%' "
					+ "and ai.lineid='RL20150629000003' and bp.putoutstatus='2' ");
					// Rows come from five UNION ALL branches: face-sign vetoes with flags 06, 09
					// and 14, approval vetoes from flow_task phase 2000, and putout vetoes with
					// putoutstatus 2 and a null DcStatus. DISTINCT applies only within a branch,
					// so an application matching two branches appears twice.
					while(rs2.next()) 
					 {
						String aheadwill_serialno = DataConvert.toString(rs2.getString("serialno"));
						// Each record has ten "|"-separated fields in the order commented below
						// and ends with CRLF.
						content.append(DataConvert.toString(rs2.getString("serialno"))+"|");  //业务编号
						// customername and the literal flag, reason and idtype texts are Chinese,
						// so they depend on the GBK encoding below.
						content.append(DataConvert.toString(rs2.getString("customername"))+"|"); //姓名
						content.append(DataConvert.toString(rs2.getString("certid"))+"|"); //身份证号
						content.append(DataConvert.toString(rs2.getString("reportcreatetime"))+"|"); //查询日期
						content.append(DataConvert.toString(rs2.getString("reportno"))+"|"); //查询报告编号
						content.append(DataConvert.toString(rs2.getString("flag"))+"|");  //否决类型
						content.append(DataConvert.toString(rs2.getString("vetoreason"))+"|"); //否决原因
						content.append(DataConvert.toString(rs2.getString("inputdate"))+"|"); //随行询问日期
						content.append(DataConvert.toString(rs2.getString("idtype"))+"|");   //证件类型
						// c_date is sysdate from the database, not the job's Date, so it is the
						// day the query ran.
						content.append(DataConvert.toString(rs2.getString("c_date"))+"\r\n");  //文件处理日期
						 }
				rs2.close();
				//将生成的文件输出到对应的路径中
				InputStream bi=new ByteArrayInputStream(content.toString().getBytes("GBK"));
				// The whole file is built in memory and written in one put call, with no check
				// that it is non-empty.
				chnnel.put(bi, fileName);

				// The stream is closed only after a successful put. If put throws, the exception
				// propagates to createFile's outer catch.
				bi.close();
	}

}
