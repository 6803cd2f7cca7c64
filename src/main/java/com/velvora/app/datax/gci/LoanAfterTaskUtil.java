/*
 * Polls each partner's SFTP server for that partner's post-loan file for the current deduction day
 * and records in partner_okfile_record every partner whose file has arrived. When the number of
 * records equals the number of configured files, it sends a notice mail and starts the file-import
 * batch task. run loads loanafter.properties from sys-config under the working directory,
 * initializes ARE, opens the Loan connection and reads the switches in Ploan_Setup. Partners
 * already recorded for the day are skipped, so repeated runs check only the missing files. run is
 * synchronized, so concurrent calls on one instance run one at a time.
 */
package com.velvora.app.datax.gci;

import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.datax.gci.util.SftpUtil;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.task.Task;
import com.velvora.task.TaskBuilder;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class LoanAfterTaskUtil extends ExecAbstract{
	 public synchronized void run() {
		 String LINEID="";//合作方编号
		 String areValue =null;
		 String taskBatch = null;
		 String database =null;
		 String email=null;
		 String configPath=(System.getProperty("user.dir")).concat("/sys-config/loanafter."+"properties");
	        // Every BatchShell occurrence is removed from the path, so a process started in a
	        // BatchShell directory reads the sys-config folder next to it.
	        configPath = configPath.replace("BatchShell", "");
	        Properties prop = null;
	        try {
	            InputStream in = new FileInputStream(new File((configPath)));
	            prop= new Properties();
	            prop.load(in);
	            in.close();
	        } catch (IOException e) {
	            System.out.println("Error: Read SysParameters.properties file failed!!!");
	            e.printStackTrace();
	        }
	       
	        // Only the keys are, task_batch, database and email are kept, and any key that is
	        // absent stays null. All other keys are printed and ignored.
	        Iterator<Object> keys = prop.keySet().iterator();
	        while(keys.hasNext()){
	            String key = (String)keys.next();
	            String value = (String)prop.get(key);
	            System.out.println("Now Loading "+key+"-"+value+"!!!");	            
	            areValue = key.equals("are")?value:areValue;
	            taskBatch = key.equals("task_batch")?value:taskBatch;
	            database = key.equals("database")?value:database;
	            email = key.equals("email")?value:email;
	        }    

	        System.out.println("are:"+areValue);
	        System.out.println("task_batch:"+taskBatch);
	        System.out.println("database:"+database);
	        System.out.println("email:"+email);
 
			// ARE must be initialized before its log is fetched and before the database connection
			// is opened.
			ARE.init(areValue);
			Log log = ARE.getLog();	
			Connection conn=null;
			try {
				DBConnection bc=new DBConnection(database);
				conn=bc.getConn("Loan");
				String sql="";
				PreparedStatement ps=null;
				ResultSet rs=null;
				String applyDate="";//当前扣款日期
				String login="";//对外通信标志位
				String partnerloanafterfilemark="";//合作方贷后文件是否需要循环
				sql="select CurdeDuctDate,login,partnerloanafterfilemark from Ploan_Setup";
				ps=conn.prepareStatement(sql);
				rs=ps.executeQuery();
				// Only the first Ploan_Setup row is used, and if the table is empty all three
				// values stay empty strings.
				if(rs.next()){//系统参数配置表
					applyDate=rs.getString("CurdeDuctDate");
					login=DataConvert.toString(rs.getString("login"));
					partnerloanafterfilemark=DataConvert.toString(rs.getString("partnerloanafterfilemark"));
				}
				rs.close();
				ps.close();
				// A value of "0" ends the run before any SFTP check. Any other value continues,
				// but the mail and the task start still require "1".
				if("0".equalsIgnoreCase(partnerloanafterfilemark)){//参数是否循环循环 主要控制点
					return;
				}
				//贷后文件造的是昨天的日期（比如8.1号，文件日期就是7.31的）
				String fileDate=DateTools.getRelativeDate(applyDate, "D", -1).replaceAll("/", "");
				String taskFlag = "0";//探测任务启动标志.1-启动任务,0-不启动任务
				int totalFile = 0;//文件配置总数
				int fileOK = 0;//有文件存在总数

				//如果合作方文件OK表中没有数据说明需要判断文件OK
				//如果有1条数据则不进行判断
				//如果合作方文件全部存在，则将该合作方编号插入合作方文件OK表，否则等待下次重新判断直到全部存在
				sql="select * from partner_postloan_configfile where filetype = '0'";
				// Each filetype '0' row describes one partner file to look for.
				rs=conn.createStatement().executeQuery(sql);
				
				String LINENAME = ""; //合作方名称
				String attribute1 = "";//文件名 合作方循环文件
				String attribute2 = "";
				String attribute3 = "";
				String attribute4 = "";
				String attribute5 = ""; //ip
				int attribute6 = 22;//端口号
				String attribute7 = "";
				String fileip="";
				
				SftpUtil sftpUtil = null;
				ChannelSftp sftp = null;
				// The insert is prepared once and reused for every partner whose file is found.
				PreparedStatement psSaveOKFile = conn.prepareStatement("insert into partner_okfile_record (lineid,linename,isexistsokfile,inputdate)"
						+ " values (?,?,?,?)");
				while(rs.next()){
					LINEID=DataConvert.toString(rs.getString("lineid"));
					LINENAME=DataConvert.toString(rs.getString("linename"));
					attribute1=DataConvert.toString(rs.getString("attribute1"));
					attribute2=DataConvert.toString(rs.getString("attribute2"));
					attribute3=DataConvert.toString(rs.getString("attribute3"));
					attribute4=DataConvert.toString(rs.getString("attribute4"));
					attribute5=DataConvert.toString(rs.getString("attribute5"));
					attribute6=DataConvert.toInt(rs.getString("attribute6"));
					attribute7=DataConvert.toString(rs.getString("attribute7"));
					// The name template becomes the exact file name expected, so
					// ${LINEID}_${BUSINESSDATE} turns into the partner number, an underscore and
					// fileDate.
					attribute1=attribute1.replace("${LINEID}", LINEID).replace("${BUSINESSDATE}", fileDate);
					System.out.println(LINEID+";"+attribute1+";"+attribute2+";"+attribute3+";"+attribute4+";"+attribute5+";"+attribute6+";"+attribute7);
					int rsCount = 0;
					PreparedStatement psCountOK=conn.prepareStatement("select count(*) as flag from partner_okfile_record where inputdate = ? and lineid = ?");
					psCountOK.setString(1, applyDate);
					psCountOK.setString(2, LINEID);
					ResultSet rsCountOK=psCountOK.executeQuery();
					while(rsCountOK.next()){
						rsCount = DataConvert.toInt(rsCountOK.getString("flag"));
					}
					rsCountOK.close();
					psCountOK.close();
					// A record already stored for applyDate means that partner's file was found
					// earlier, so no SFTP connection is opened.
					if(rsCount > 0){
						continue;//判断当天文件存在，跳过，子执行流不启动
					}
					//远程连接服务
					sftpUtil = new SftpUtil();
					// The host comes from attribute5 and the port from attribute6. If the
					// connection throws, the whole run goes to the outer catch and the remaining
					// partners are not checked this time.
					sftp = sftpUtil.connect(attribute5, attribute6, attribute2, attribute3, attribute4);
					List lst = SftpUtil.getDirlist(sftp);
					for(int j = 0; j< lst.size();j++){
						fileip = DataConvert.toString(String.valueOf(lst.get(j)));
						System.out.println("============服务器存在贷后文件============="+fileip);
						// Only an exact name match counts. The first match stores a record with
						// isexistsokfile 1 and stops the scan, while no match stores nothing, so
						// the next run checks this partner again.
						if(fileip.equals(attribute1)){
							psSaveOKFile.setString(1, LINEID);
							psSaveOKFile.setString(2, LINENAME);
							psSaveOKFile.setString(3, "1");
							psSaveOKFile.setString(4, applyDate);
							psSaveOKFile.execute();
							break;
						}
					}
					sftpUtil.disconnect(sftp);
				}
				psSaveOKFile.close();
				rs.getStatement().close(); 
				
				//(15)是否需要启动根据标志位触发任务
				sql="select count(*) as flag from partner_postloan_configfile where filetype = '0'";
				// totalFile counts every configured file row, and fileOK counts every record for
				// applyDate across all partners. With 3 configured and 2 recorded nothing starts,
				// and with 3 recorded the batch can start.
				ResultSet rsCountOK=conn.createStatement().executeQuery(sql);
				while(rsCountOK.next()){
					totalFile = DataConvert.toInt(rsCountOK.getString("flag"));
				}
				rsCountOK.getStatement().close();
				
				PreparedStatement psCountAll=conn.prepareStatement("select count(*) as flag from partner_okfile_record where inputdate = ?");
				psCountAll.setString(1, applyDate);
				rsCountOK=psCountAll.executeQuery();
				while(rsCountOK.next()){
					fileOK = DataConvert.toInt(rsCountOK.getString("flag"));
				}
				rsCountOK.getStatement().close();
				/*
				 *1.文件都齐了，发邮件，没发邮件前肯定不能跑批量。发了邮件才能跑批量
				 *2.需要跑批量的时候才发邮件。
				 */
				if(fileOK==totalFile&&totalFile>0&&"0".equals(login)&&"1".equals(partnerloanafterfilemark)){//文件都齐了
					// The mail is sent before the flag is set, so if sending throws, the batch
					// task is not started.
					sendMail();//发邮件
					taskFlag="1";
				}
				log.info("探测任务启动标志.....");
				if("1".equals(taskFlag)){
					log.info("开始执行文件导入批量任务！");
					execute(taskBatch);//启动文件导入批量
				}
				
			} catch (Exception e) {
				log.error("发生错误！错误信息："+e.getMessage());
				e.printStackTrace();
			}finally {
				clearResource(conn);
			} 
	 }
	 /**
	  * The OCI environment and data source are set before the task is built from the XML file
	  * named by task_batch. If no task is built, it is logged as fatal and nothing runs.
	  */
	 private void execute(String taskFile) throws Exception {
			ARE.getLog().fatal("taskFile="+taskFile);
			OCIConfig.setEnvironment("Cycle");
			OCIConfig.setDataSourceName("Loan");	
			Task runTask =TaskBuilder.buildTaskFromXML(taskFile);
	        if(runTask!=null){
	            runTask.start();
	        }else{
	        	ARE.getLog().fatal("创建任务失败！");
	        }
		}
	private void clearResource(Connection conn){
		if(conn!=null){
			try {
				conn.close();
			} catch (SQLException e) {
				ARE.getLog().warn(e);
			}
			conn = null;
		}			
	}
	/**
	 * Builds an HTML notice with a gb2312 charset and the date from StringFunction.getToday, then
	 * sends it to the trimmed EmailSender property.
	 */
	public void sendMail(){
		StringBuffer sb = new StringBuffer();
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		sb.append("<body bgcolor=#FFFFFF>");
		sb.append("您好！"+"【"+StringFunction.getToday()+"】所有合作方贷后文件已经全部放置SFTP文件服务器,可以开始处理，请悉知！");
		sb.append("</body>");
		sb.append("</html>");
		HashMap<String,String > map=new HashMap<String,String>();
		map.put("Subject", "【系统提醒】合作方贷后文件提醒邮件");
		map.put("Description", sb.toString());
		map.put("ToAddress",KeyTools.getProperty("EmailSender").trim());
		MailSender ms=new MailSender(map);
		ms.mailSend();
	}
}
