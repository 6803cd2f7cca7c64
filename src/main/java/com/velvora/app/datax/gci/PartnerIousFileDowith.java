/*
 * Fetches each partner's daily loan-note file over SFTP, loads its rows into partner_ious_temp and
 * copies overdue figures onto Loan_Balance. execute reads every partner configured with file type
 * 4 and builds the expected file name from the business date minus one day. It downloads the exact
 * match into a local directory and passes the local copy to readTextFile. A single StringBuffer is
 * shared by both methods and collects missing-file, lookup, settlement and per-row error messages.
 * If the buffer is non-empty at the end, it is mailed once; the unit returns 1 on success and 2 if
 * execute throws.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

/**
 * 贷后借据文件同步处理类
 * 
 */
public class PartnerIousFileDowith extends CommonExecuteUnit {
	
	@Override
	public int execute() {
				
		try{
			//通用初始化
			if(super.init().equalsIgnoreCase("skip")) return 1;//对于“跳过”处理的情况，直接置位返回值，不作后续处理
			// With auto-commit off, nothing is saved until readTextFile calls commit for a row.
			connection.setAutoCommit(false);
			OCIConfig.initEsbFlag(connection);
			SystemConfig.loadSystemConfig(true, connection);
			
			ResultSet rs = null;//合作方贷后文件配置
			String sql = "";
			String lineId  = "";//合作方lineid
			String lineName  = "";//合作方name
			String sftpUser  ="";
			String sftpPwd ="";
			String sftpFilePath = ""; 
			String sftpIp = "";
			int sftpPort =22;
			String localFilePath ="";
			
			SftpUtil  t1;
			ChannelSftp sftp ;
			List dirlists ;
			StringBuffer sb=new StringBuffer();
			String inputDate = "";
			
			//借据处理
			inputDate = deductDate;//获取日期
			boolean flag = false;
			// Files are named after the previous day, and the slashes are stripped from that date
			// before it goes into the name.
			String tempDate = DateTools.getRelativeDate(inputDate, "D", -1);
			String dateNow = tempDate.replaceAll("/", "");
			
			//文件类型 4
			sql ="select * from partner_postloan_configfile where filetype = '4'";
			rs = connection.createStatement().executeQuery(sql);
			String fileName = "";
			String dirFileName = "";
			
			while(rs.next()){
				lineId = DataConvert.toString(rs.getString("lineid"));
				lineName = DataConvert.toString(rs.getString("linename"));
				fileName = DataConvert.toString(rs.getString("attribute1"));
				sftpUser = DataConvert.toString(rs.getString("attribute2"));
				sftpPwd  = DataConvert.toString(rs.getString("attribute3"));
				sftpFilePath =DataConvert.toString( rs.getString("attribute4")); 
				sftpIp = DataConvert.toString(rs.getString("attribute5"));
				sftpPort = DataConvert.toInt(rs.getString("attribute6"));
				localFilePath = DataConvert.toString(rs.getString("attribute7")); //文件存放路径
				// For example, a template "IOU_${LINEID}_${BUSINESSDATE}.txt" with lineid L01
				// becomes "IOU_L01_" followed by the previous day's digits and ".txt".
				fileName = fileName.replace("${LINEID}", lineId).replace("${BUSINESSDATE}", dateNow);
				System.out.println(lineId+";"+fileName+";"+sftpUser+";"+sftpFilePath+";"+sftpIp+";"+sftpPort+";"+localFilePath);
				// 定义sftp对象
				t1 = new SftpUtil();
				sftp = t1.connect(sftpIp, sftpPort, sftpUser, sftpPwd, sftpFilePath);// 尝试连接   
				// 列出sftp目录下文件
				dirlists = t1.getDirlist(sftp);
				// Reset for each partner so that a match found for an earlier partner does not
				// mark this one as delivered.
				flag= false;
				// 遍历sftp目录下文件，查找当天的借据文件并下载到本地
				for (int i = 0; i < dirlists.size(); i++) {		
					dirFileName = DataConvert.toString(dirlists.get(i)+"");// 获取文件名称
					System.out.println("============服务器存在贷后文件============="+dirFileName);// 获取文件名称
					// The name must match exactly and case-sensitively; only the first match is
					// downloaded, then the loop stops.
					if(dirFileName.equals(fileName)){//匹配条件
						flag = true;
						File file= new File(localFilePath);
						if(!file.exists())
						{
							file.mkdirs();
						}
						// 下载文件
						t1.download(sftpFilePath, fileName, localFilePath, sftp);
						System.out.println("成功将【" + sftpFilePath + fileName + "】文件下载到【"	+ localFilePath + fileName + "】下！");
						break;
					}
				}
				// 断开sftp
				t1.disconnect(sftp);
				//读取文件
				if(flag){
					// The path is plain concatenation with no separator added, so the configured
					// local path must end with one.
					readTextFile(localFilePath+fileName,connection,inputDate,lineId,sb);
				}else{
					// A partner with no matching file gets a warning line and no database work.
					sb.append("合作方:【"+lineName+"】的贷后借据文件没有传输,请合作方对接小组人员及时跟进;<br>");
				}
			}
			rs.getStatement().close();
			
			// The mail is sent only when some partner or row produced a message; a run with no
			// issues sends nothing.
			if(sb.length()>0){
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("Subject", "【合作方贷后借据文件预警邮件】");
				map.put("Description", sb.toString());
				map.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender Email = new MailSender(map);
				Email.mailSend();
			}
			unitStatus =1;//声明运行成功的状态
		}catch(Exception e){
			unitStatus = 2;//声明运行失败的状态
			e.printStackTrace();
		}finally{
			clearResource();
		}
		return unitStatus;
	}
	
		
	/**
	 * Skips the header line, splits each later line on "|", skips application numbers already
	 * loaded for inputDate, and inserts the row. It then finds the approved putout for that
	 * application and either reports a settlement or updates that putout's overdue fields.
	 * Failures on a line are appended to sb and parsing moves on to the next line.
	 */
	public void readTextFile(String filePath,Connection connectionnew,String inputDate,String lineId,StringBuffer sb) throws Exception{
		ResultSet rs = null ;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement psCount = null;
		String sql = "";
		int iCols = 0;
		double preAmount = 0.0;
		// Keyed by putout serial number (PutOutNo), which comes from the ps1 lookup below.
		ps2 = connectionnew.prepareStatement("update Loan_Balance set OverDueDate = ?, OverDueCarp = ?, OverDueInter = ?, OverDueInnerInteFine = ?,OverDueOutInteFine = ?,OverdueDays = ? where PutOutNo = ?") ;
		// Maps the file's application number (uplserialno) to an approved putout; if several rows
		// match, the last one read wins.
		ps1 = connectionnew.prepareStatement("select bp.serialno from business_putout bp where Approve_Status = '1'  and bp.uplserialno=?");
		
		FileReader fr = new FileReader(filePath);  
		BufferedReader br = new BufferedReader(fr);
		String readLine = null;
		String[] dataS = new String[22];
		//准备文件中的每一行数据，根据字段类型解析数据
		ps = connectionnew.prepareStatement(" insert into partner_ious_temp (APPLYSERIALNO,PARTNERPUTPUTNO,CHARGEOFFORG,CERTID,CUSTOMERNAME, BUSINESSTYPE,BUSINESSSUM,RETURNTYPE,RETURNPERIOD,PUTOUTDATE,MATURITYDATE,NORMALBALANCE,EXECUTERATE "
				  +",OVERDUEDATE,OVERDUEDAYS,OVERDUECARP,OVERDUEINTER,OVERDUEINNERINTEFINE,OVERDUEOUTINTEFINE, FINISHDATE,INPUTDATE,LINEID,LOANSTATUS) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				
		while((readLine = br.readLine())!=null){	
			try
			{
				//跳过表头行
				if(iCols==0) {
					iCols++;
					continue;
				}					
				System.out.println(readLine);
				// The limit -1 keeps trailing empty fields. A line needs 22 fields, indexes 0 to
				// 21, or an index exception is caught below and reported for that line.
				dataS = readLine.split("\\|" ,-1);	
				int flag = 0;
				// Deduplicates on application number plus input date, so rerunning the same day
				// skips rows already loaded.
				sql = "select count(*) as flag from partner_ious_temp where applyserialno = ? and inputdate = ?";
				psCount = connectionnew.prepareStatement(sql);
				psCount.setString(1, DataConvert.toString(dataS[0]));
				psCount.setString(2, inputDate);
				rs = psCount.executeQuery();
				while(rs.next())
				{
					flag = DataConvert.toInt(rs.getString("flag"));
				}
				rs.close();
				psCount.close();
				//当天已导入的申请编号不再处理
				if(flag>0)
				{
					iCols++;
					continue;
				}
				 								
				ps.setString(1, DataConvert.toString(dataS[0]));
				ps.setString(2, DataConvert.toString(dataS[1]));
				ps.setString(3, DataConvert.toString(dataS[2]));
				ps.setString(4, DataConvert.toString(dataS[3]));
				ps.setString(5, DataConvert.toString(dataS[4]));
				ps.setString(6, DataConvert.toString(dataS[5]));
				ps.setDouble(7, DataConvert.toDouble(dataS[6]));
				ps.setString(8,DataConvert.toString(dataS[7]));
				ps.setString(9, DataConvert.toString(dataS[8]));
				ps.setString(10,DataConvert.toString(dataS[9]));
				ps.setString(11,DataConvert.toString(dataS[10]));
				ps.setDouble(12,DataConvert.toDouble(dataS[11]));
				// The execution rate is rounded to 8 decimal places before it is stored.
				ps.setDouble(13,NumberTools.round(DataConvert.toDouble(dataS[12]),8));
				ps.setString(14,DataConvert.toString(dataS[13]));
				ps.setString(15,DataConvert.toString(dataS[14]));
				ps.setDouble(16,DataConvert.toDouble(dataS[15]));
				ps.setDouble(17,DataConvert.toDouble(dataS[16]));
				// Field 17 is not read; fields 18 and 19 fill the inner and outer interest-fine
				// columns.
				ps.setDouble(18,DataConvert.toDouble(dataS[18]));
				ps.setDouble(19,DataConvert.toDouble(dataS[19]));
				ps.setString(20,DataConvert.toString(dataS[20]));
				ps.setString(21,inputDate);//INPUTDATE
				ps.setString(22,lineId);//LINEID
				ps.setString(23,DataConvert.toString(dataS[21]));//LOANSTATUS
				
				// The raw row is inserted before the putout lookup, so it is kept even when no
				// putout is found.
				ps.execute();
				
				String lsNo = "";
				ps1.setString(1, DataConvert.toString(dataS[0]));
				rs = ps1.executeQuery();
				while(rs.next()){
					lsNo = DataConvert.toString(rs.getString("serialno"));
				}
				rs.close();
				// Without a putout only the insert is committed, and the Loan_Balance update is
				// skipped.
				if("".equals(lsNo)){
					sb.append("合作机构【"+lineId+"】处理借据文件时,申请编号为【"+DataConvert.toString(dataS[0])+"】找不到对应的借据号,请开发介入查询该生产问题！"+"<br>");
					
					connectionnew.commit();
					iCols++;
					continue;
				}
				// Status A sums today's repayments that have status A for this application and
				// reports them for manual handling, then still falls through to the balance
				// update.
				if("A".equals(DataConvert.toString(dataS[21]))) {
					PreparedStatement ps3 =  connectionnew.prepareStatement("select Sum(pr.Actualcurrentcorp+pr.actualinte+pr.actualoutintefine+pr.actualinnerintefine) as amt "
							+ "from partner_repay_temp pr where pr.applyserialno = ? and pr.repaystatus = 'A' and inputdate = ?");
					ps3.setString(1, DataConvert.toString(dataS[0]));
					ps3.setString(2, inputDate);
					rs = ps3.executeQuery();
					while(rs.next()) {
						preAmount = DataConvert.toDouble(rs.getString("amt"));
					}
					rs.close();
					
					sb.append("合作机构【"+lineId+"】处理还款文件时,借据编号:【"+lsNo+"】为提前结清,提前还款金额：【"+preAmount+"】,请财务从前台界面手工处理!"+"<br>");
				}
				// Status C sums repayments with status A or C and reports them, then skips the
				// balance update entirely.
				if("C".equals(DataConvert.toString(dataS[21]))) {
					PreparedStatement ps3 =  connectionnew.prepareStatement("select Sum(pr.Actualcurrentcorp+pr.actualinte+pr.actualoutintefine+pr.actualinnerintefine) as amt "
							+ "from partner_repay_temp pr where pr.applyserialno = ? and pr.repaystatus in('A','C') and inputdate = ?");
					ps3.setString(1, DataConvert.toString(dataS[0]));
					ps3.setString(2, inputDate);
					rs = ps3.executeQuery();
					while(rs.next()) {
						preAmount = DataConvert.toDouble(rs.getString("amt"));
					}
					rs.close();
					
					sb.append("合作机构【"+lineId+"】处理还款文件时,借据编号:【"+lsNo+"】为代偿结清,代偿金额：【"+preAmount+"】,请财务从前台界面手工处理!"+"<br>");
					continue;
				}
				// The overdue date comes from field 13, amounts from fields 15, 16, 18 and 19, and
				// overdue days from field 14.
				ps2.setString(1,DataConvert.toString(dataS[13]));
				ps2.setDouble(2,DataConvert.toDouble(dataS[15]));
				ps2.setDouble(3,DataConvert.toDouble(dataS[16]));
				ps2.setDouble(4,DataConvert.toDouble(dataS[18]));
				ps2.setDouble(5,DataConvert.toDouble(dataS[19]));
				ps2.setDouble(6,DataConvert.toDouble(dataS[14]));
				ps2.setString(7,lsNo);
				ps2.execute();
				
				connectionnew.commit();
	
				iCols++;
			}catch(Exception e)
			{
				// The error is recorded in sb with the exception message, and the loop continues
				// with the next line.
				if(rs!=null)
					rs.close();
				iCols++;
				sb.append("合作机构【"+lineId+"】处理借据文件时,发生异常,异常错误:"+e.getMessage()+";<br>");
				e.printStackTrace();
			}			 
		} 
		if(ps!=null) ps.close();
		if(ps1!=null) ps1.close();
		if(ps2!=null) ps2.close();
		if(rs!=null) rs.close();
		br.close();  
		fr.close();

	}


}
