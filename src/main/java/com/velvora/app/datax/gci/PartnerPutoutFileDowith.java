/*
 * Downloads each partner's daily loan-disbursement result file over SFTP, applies every line to
 * the matching pending disbursement request, and emails a summary of missing files and unmatched
 * or bad lines. execute reads the partner rows, expands each file-name template, fetches the file
 * and hands it to readTextFile; both methods append to one shared EmailDescription buffer, which
 * is sent once after all partners are done. The connection runs with auto-commit off, so
 * readTextFile commits or rolls back each data line on its own.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.LoanAccountWrite;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.Transaction;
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

public class PartnerPutoutFileDowith extends CommonExecuteUnit{
	
	/**=======================合作机构放款回执文件下载、处理========================
	 * 每日批量处理合作机构的放款申请结果,已经放款或已经否决的不再处理
	 */
	
	public int execute(){
		try{
			String DoingResult = super.init();
			if(DoingResult.equalsIgnoreCase("skip")){
				return 1;
			}
			// Auto-commit is switched off so each result line in readTextFile can be committed or
			// rolled back as one unit.
			connection.setAutoCommit(false);
			OCIConfig.initEsbFlag(connection);
			SystemConfig.loadSystemConfig(true,connection);
			
			String InputDate = deductDate;//日期格式如：2011/11/08
			// Example: a deductDate of "2011/11/08" becomes "2011/11/07", and removing the slashes
			// gives "20111107", which fills ${BUSINESSDATE}.
			String BusinessDate = DateTools.getRelativeDate(InputDate, "D", -1).replaceAll("/","");//前一天的日期,去掉分隔符
			
			ResultSet result = connection.createStatement().executeQuery("select * from partner_postloan_configfile where filetype = '1'");
			
			String LineID = "";
			String LineName = "";
			String FileName = "";
			
			String host="";
			String username = "";
		    String password = "";
		    String downloadPath = "";
		    int    downloadPort = 22;
		   
		    String downloadType = "";
		    String LocalPath = "";
		    
		    StringBuffer EmailDescription = new StringBuffer();
		    
		    while(result.next()){
		    	LineID = DataConvert.toString(result.getString("lineid"));
		    	LineName = DataConvert.toString(result.getString("linename"));
		    	FileName = DataConvert.toString(result.getString("attribute1"));
		    	host = DataConvert.toString(result.getString("attribute2"));
		    	username = DataConvert.toString(result.getString("attribute3"));
		    	password = DataConvert.toString(result.getString("attribute4"));
		    	downloadPath = DataConvert.toString(result.getString("attribute5"));
		    	downloadPort = DataConvert.toInt(result.getString("attribute6"));
		    	LocalPath = DataConvert.toString(result.getString("attribute7"));

		    	// For example, a template "${LINEID}_${BUSINESSDATE}.txt" with line "X" and that
		    	// date expands to "X_20111107.txt", which must equal the remote name exactly.
		    	FileName = FileName.replace("${LINEID}", LineID);
		    	FileName = FileName.replace("${BUSINESSDATE}", BusinessDate);
		    	
		    	boolean FileExist = false;//系统标记所需文件是否存在

		        System.out.println(LineID+";"+FileName+";"+host+";"+password+";"+downloadPath+";"+downloadPort+";"+LocalPath);
		    	SftpUtil sftp = new SftpUtil();

		    	ChannelSftp sftpign = sftp.connect(downloadPath, downloadPort, host, username, password);// 连接sftp
			    List filenames = sftp.getDirlist(sftpign);
			    for (int i = 0; i < filenames.size(); i++) {
			    	String filename= DataConvert.toString(String.valueOf(filenames.get(i)));
			    	System.out.println("============服务器存在贷后文件============="+filename);

			    	// Matching is exact and case-sensitive, and the loop stops at the first match.
			    	if (filename.equals(FileName)) {
			    		FileExist = true;

			    		File file = new File(LocalPath);
			    		if (!file.exists()) {
			    			file.mkdirs();
			    		}
			    		sftp.download(password, FileName, LocalPath, sftpign);
			    		System.out.println("成功将【" + password+ FileName + "】文件下载到【" + LocalPath
			    				+ FileName + "】下！");
			    		break;
			    	}
			    }
			    
			    // 断开sftpign,下载完成
			    sftp.disconnect(sftpign);
			    
			    // LocalPath is joined to the file name directly, so it must end with a path
			    // separator for the path to point inside that folder.
			    if (FileExist) {
			    	//读取回执文本文件
				    String strFileName = LocalPath + FileName;
				    // Any exception thrown here rather than caught per line, such as the file
				    // failing to open, ends the whole partner loop in the outer catch, and no
				    // email is sent.
				    readTextFile(strFileName,connection,InputDate,LineID,EmailDescription);
			    }else {
			    	EmailDescription.append("合作方:【"+LineName+"】"+"的贷后放款回执文件没有传输,请合作方对接小组人员及时跟进;<br>");
			    }
		    }
		    
		    // Closing the owning statement also releases the partner-config result set.
		    result.getStatement().close();

		    //向小组发送贷后传输预警邮件
		    if(EmailDescription.length() > 0){
			    HashMap paraMap = new HashMap();
				paraMap.put("Subject", "【合作方贷后回执文件预警邮件】");
				paraMap.put("Description",EmailDescription.toString());
				
				paraMap.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender sender = new MailSender(paraMap);
				sender.mailSend();
		    }
		
			// The unit reports 1 on success or skip and 2 when any exception reaches the outer
			// catch.
			unitStatus = 1;
		}catch(Exception e){
			unitStatus = 2;
			e.printStackTrace();
		}finally{
			clearResource();
		}
		return unitStatus;
	}
	
	/**
	 * Skips the first line as a header and splits each remaining line on "|". A line whose
	 * application number is already in partner_putout_temp is skipped, so re-running the same file
	 * adds nothing. Otherwise the line is stored in the temp table and applied to business_putout.
	 * Each line is committed on its own, and a line that fails is rolled back and reported without
	 * stopping the rest.
	 */
	public void readTextFile(String LocalFileName,Connection con,String InputDate,String LineID,StringBuffer EmailDescription) throws Exception{
		PreparedStatement psInsert   = null;
		PreparedStatement psQuery    = null;
		PreparedStatement psCount    = null;
		ResultSet rs                 = null;
		PreparedStatement psUpdate   = null;
		PreparedStatement psFlagUpdate = null;
		PreparedStatement psCancel    = null;
		PreparedStatement psFlagCancel = null;	
		ResultSet rs_temp=null;
		int count = 0;
		FileReader fr = new FileReader(LocalFileName);
		BufferedReader br = new BufferedReader(fr);
		String lineTxt = null;
		String[] content = new String[8];
		
		psInsert = con.prepareStatement("insert into partner_putout_temp (tradeserialno,applyserialno,lineid,customername,putoutresult,putoutdate,businesssum,loanterm,rate,inputdate) values (?,?,?,?,?,?,?,?,?,?)");
		psQuery = con.prepareStatement("select bp.serialno from business_putout bp where bp.PutOutStatus='0' and Approve_Status = '1' and bp.inputdate <= ?  and bp.uplserialno=?");
		psCount = con.prepareStatement("select count(*) as flag from partner_putout_temp where applyserialno = ?");
		psUpdate = con.prepareStatement("update business_putout set putoutdate = ?,BusinessSum =? where serialno =?");
		psFlagUpdate = con.prepareStatement("update partner_putout_temp set Flag = '1' where InputDate =? and Flag = '0' and applyserialno = ?");
		psCancel = con.prepareStatement("update business_putout set putoutstatus = '2' where serialno =?");
		psFlagCancel = con.prepareStatement("update partner_putout_temp set Flag = '1' where InputDate = ? and Flag = '0' and applyserialno =?");
		
		while ((lineTxt = br.readLine()) != null) {
			try{

				//跳过标题行
				if (count == 0){			
					count++;
					continue;
				}
			
				System.out.println(lineTxt);

				// The -1 limit keeps trailing empty fields, so "a|b|" gives three fields. A line
				// with fewer than eight fields throws on indexing, which is caught below and
				// reported.
				content = lineTxt.split("\\|",-1);//保留空值字段
		
				psCount.setString(1, DataConvert.toString(content[0]));
				rs_temp = psCount.executeQuery();
				int flag = 0;
				// count(*) returns a single row. A value above zero means the application was
				// stored by an earlier line or run.
				while(rs_temp.next()){
					flag = DataConvert.toInt(rs_temp.getString("flag"));
				}
				
				rs_temp.close();
				//判断是否重复导入同一申请编号下的数据，如果当前申请编号在临时表中已存在，不再重复导入
				if(flag>0){
					count++;
				}else{
					//插入临时表
					psInsert.setString(1, DataConvert.toString(content[1]));//交易流水号
					psInsert.setString(2, DataConvert.toString(content[0]));//申请编号
					psInsert.setString(3, LineID);//合作方外部机构代码
					psInsert.setString(4, DataConvert.toString(content[2]));//客户姓名
					psInsert.setString(5, DataConvert.toString(content[3]));//放款结果
					psInsert.setString(6, DataConvert.toString(content[4]));//最终放款日期
					psInsert.setDouble(7, DataConvert.toDouble(content[5]));//最终借款金额
					psInsert.setString(8, DataConvert.toString(content[6]));//期限
					psInsert.setString(9, DataConvert.toString(content[7]));//费率
					psInsert.setString(10, InputDate);//放款批次
					psInsert.execute();
					String serialNo = "";

					//查找对应的未放款出账申请
					psQuery.setString(1, DataConvert.toString(content[4]));
				    psQuery.setString(2, DataConvert.toString(content[0]));
				    rs = psQuery.executeQuery();
				    while (rs.next()) {
				    	serialNo = DataConvert.toString(rs.getString("serialno"));
				    }
				    rs.close();
				    
				    // "P" means approved and "R" means rejected. Any other result is still
				    // committed to the temp table but is only reported by email.
				    if("P".equals(DataConvert.toString(content[3]))){//内容P:通过，R:否决
					    if(!"".equals(serialNo)){//通过
						    //更新放款数据
				    		psUpdate.setString(1, DataConvert.toString(content[4]));//最终放款日期
				    		psUpdate.setDouble(2, DataConvert.toDouble(content[5]));//最终借款金额
				    		psUpdate.setString(3, serialNo);
			    		    psUpdate.executeUpdate();
			    		    
					        // The account write is built on the same connection, so it is
					        // committed or rolled back together with this line at the commit
					        // below.
					        LoanAccountWrite loanAccWrite = new LoanAccountWrite();
					        loanAccWrite.loanAccountWrite(serialNo, new Transaction(con));	
				    		// Only temp rows for this batch date that are still '0' are marked
				    		// '1'. Unmatched lines keep their flag but are skipped on later runs
				    		// because they are already stored.
				    		psFlagUpdate.setString(1, InputDate);
					        psFlagUpdate.setString(2, DataConvert.toString(content[0]));
					        psFlagUpdate.executeUpdate();
					    }else{//未找到借据编号
					    	EmailDescription.append("申请编号：【"+DataConvert.toString(content[0])+"】，找不到对应的借据编号，请核查数据！<br>");
					    	System.out.println("申请编号：【"+DataConvert.toString(content[0])+"】，找不到对应的借据编号，请核查数据！");
					    }
				    }else if("R".equals(DataConvert.toString(content[3]))){//内容R:否决，更新出账申请为取消状态
				    	if(!"".equals(serialNo)){//找到出账号
						    //取消出账申请
				    		psCancel.setString(1, serialNo);
			    		    psCancel.executeUpdate();
					        
				    		psFlagCancel.setString(1, InputDate);
					        psFlagCancel.setString(2, DataConvert.toString(content[0]));
					        psFlagCancel.executeUpdate();
					        System.out.println("出账号：【"+serialNo+"】被否决！");
					    }else{//未找到借据编号
					    	EmailDescription.append("申请编号：【"+DataConvert.toString(content[0])+"】，找不到对应的借据编号，请核查数据！<br>");
					    }
					}else{
						EmailDescription.append("合作机构【"+LineID+"】提供的放款回执文件中,审批结果不正确;申请编号为【"+DataConvert.toString(content[0])+"】！<br>");
					}
					
					// Committing here keeps this line's insert and updates even if a later line
					// fails.
					con.commit();
					count++;
				}
			}catch (Exception e) {
				if(rs_temp != null){
					rs_temp.close();
				}
				if(rs != null){
					rs.close();
				}
				// Only the current line's uncommitted work is undone, so a failed line leaves no
				// temp row and will be picked up again on the next run.
				con.rollback();
				count ++;
				EmailDescription.append("合作机构【"+LineID+"】处理放款回执文件时,发生异常,异常错误:"+e.getMessage()+";<br>");
				e.printStackTrace();
			}
		}
		// These closes run only after the loop ends normally; an exception from readLine skips
		// them.
		if(rs_temp != null){
			rs_temp.close();
		}
		if(rs != null){
			rs.close();
		}
		if(psInsert != null){
			psInsert.close();
		}
		if(psQuery != null){
			psQuery.close();
		}
		if(psCount != null){
			psCount.close();
		}
		if(psUpdate != null){
			psUpdate.close();
		}
		if(psFlagUpdate != null){
			psFlagUpdate.close();
		}
		if(psCancel != null){
			psCancel.close();
		}
		if(psFlagCancel != null){
			psFlagCancel.close();
		}
		br.close();
		fr.close();
	}
}
