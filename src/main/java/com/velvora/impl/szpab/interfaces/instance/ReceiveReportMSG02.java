/*
 * Handles a JSON callback that carries the result of automatic credit report parsing, but only
 * when the IsCredit entry in code_library reads "1". For a SUC000 result with every required field
 * present, it fetches the HTML report over SFTP, or from a microservice when no path is given,
 * plus an optional Word file. It then records the report in credit_upload_info, updates
 * aheadwill_info, sendmail_status and apply_loan_info, and may mail the referrer. Any other result
 * code is stored in CREDIT_UPLOAD_INFO_FAIL and a notification mail is sent. Any exception turns
 * the reply into F00001.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.lang.DateX;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.util.CallMicroServiceUtils;
import com.seldetia.util.IdWorker;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 接收征信自动解析返回的征信报文，该报文为dsps处理后的返回
 * @Request_Type:JSON 
 *
 */
public class ReceiveReportMSG02 implements IJSONExecuteUnit {

	/**
	 * 唯一标记生成
	 */
	public static IdWorker idWorker = new IdWorker(1, 1);

	/**
	 * Set from dbTransaction at the start of execute; getRetCode runs its lookups through it, and
	 * the final commit and response use its connection.
	 */
	Transaction Sqlca = null;

	@Override
	public JSONObject execute(JSONObject a_obj, JSONTransaction Tx, Transaction dbTransaction) throws Exception {
		// This assignment must come first, because getRetCode and the closing lines of execute
		// read the field rather than a local.
		this.Sqlca = dbTransaction;
		// 返回前端的报文
		Map<String, String> RetMsg = new HashMap<String, String>();
		// 客户姓名
		String customername = "";
		// 证件号码
		String certid = "";
		// 证件类型
		String certype = "";
		// reportNo
		String reportNo = "";
		// reportCreateTime
		String reportCreateTime = "";
		// 报告结果
		String reportMsgCode = "";
		// 错误信息
		String errorMsg = "";
		String filePath = "";
		String wordFilePath = "";
		String queryType = "";
		String QueryOrg = "";
		String originId = "";
		
		try {
			// This local shadows the field, so every query, insert, update and commit inside the
			// try goes through this connection, not through dbTransaction. The exceptions are the
			// two lookups at the BankSwitch step, which query dbTransaction directly.
			Transaction Sqlca = StringTools.getSqlca();
			String isCredit = Sqlca.getString("select itemno from code_library where codeno = 'IsCredit' and isinuse = '1' ");
			// Only the exact value "1" enables processing; a null or any other item number replies
			// SUC000 without reading the request.
			if(isCredit==null || !"1".equals(isCredit)){
				System.out.println("征信全解析开关关闭");
				Tx.constantsList.put("code", "SUC000");
				Tx.constantsList.put("msg", "成功");
				Tx.getResponseCompositeData(null, dbTransaction.conn);
			}else{
				JSONObject JSONObject = a_obj;
				System.out.println("接收到dsps请求的报文为："+JSONObject.toString());
				Iterator it  = JSONObject.keys();
				// Each pass reads the same fixed keys whatever the current key is, so one pass is
				// enough to fill the fields. An empty request skips the loop and leaves every
				// field "". In org.json, getString throws when a key is absent, and the outer
				// catch turns that into F00001.
				while(it.hasNext()){
					String key = it.next().toString();
					Object value = JSONObject.get(key);
					if(value == null){
						continue;
					}
					customername = DataConvert.toString(JSONObject.getString("CUSNAME"));
					certype = DataConvert.toString(JSONObject.getString("CERTTYPE"));
					certid = DataConvert.toString(JSONObject.getString("CERTID"));
					filePath = DataConvert.toString(JSONObject.getString("FILEPATH"));
					wordFilePath = DataConvert.toString(JSONObject.getString("WORDFILEPATH"));
					reportNo = DataConvert.toString(JSONObject.getString("REPORTNO"));
					reportCreateTime = DataConvert.toString(JSONObject.getString("REPORTCREATETIME"));
					reportMsgCode = DataConvert.toString(JSONObject.getString("REPORTRESULT"));
					errorMsg = DataConvert.toString(JSONObject.getString("ERRORMSG"));
					DataConvert.toString(JSONObject.getString("APPLYID"));
					queryType = DataConvert.toString(JSONObject.getString("QUERYTYPE"));
					QueryOrg = DataConvert.toString(JSONObject.getString("QUERYORG"));
					originId = DataConvert.toString(JSONObject.getString("ORIGINID"));
					
					//该客户最新一笔记录的lineid在CreditQueryControl配置中时，不允许查询征信
					String partneridString=DataConvert.toString(Sqlca.getString("select code_library.itemdescribe from code_library where codeno='CreditQueryControl' "));
					// Loads the newest aheadwill_info row (highest serialno) for this ID number
					// and name; its LINEID is tested against the CreditQueryControl list.
					ScriptObject obj=InitMemoryUnit.creditASValuePool(Sqlca,"select *  from  aheadwill_info   WHERE serialno in  (select max(serialno) from aheadwill_info awi where certid='"+escapeSql(JSONVAL.getString("CERTID", JSONObject))+"' and customername='"+escapeSql(JSONVAL.getString("CUSNAME", JSONObject))+"')",true);
					String partnerid =DataConvert.toString((String) obj.getAttribute("LINEID"));
					String pname =DataConvert.toString((String) obj.getAttribute("PARTNERNAME"));
					// This is a substring test on the configured text. When LINEID is empty,
					// contains("") is true for any string, so QueryOrg is cleared as well.
					if(partneridString.contains(partnerid) ){
						QueryOrg="";//将queryorg置为空
						System.out.println(JSONVAL.getString("CERTID", JSONObject)+"==="+"the lineid is:"+partnerid+":"+pname+"===dont have authority to query credit report");
					}
				}
				
				StringBuilder srr = new StringBuilder();
				
				// This message is only inspected inside the SUC000 branch, so a request with an
				// empty result code ends up in the failure branch further down.
				if("".equals(reportMsgCode)){
					srr.append("征信报告解析结果，");
				}
				if("SUC000".equals(reportMsgCode)){
					if("".equals(customername)){
						srr.append("客户姓名，");
					}
					if("".equals(certype)){
						srr.append("证件类型，");
					}
					if("".equals(certid)){
						srr.append("证件号码，");
					}
					if("".equals(reportNo)){
						srr.append("报告编号，");
					}
					if("".equals(reportCreateTime)){
						srr.append("报告获取时间，");
					}
					System.out.println("srr.length="+srr.toString());
					
					if(srr.length()>0){
						// Drops the trailing separator character. For example, a missing name and
						// ID number print "客户姓名，证件号码为空，请查证后再提交！" and return F00005 without
						// touching any tables.
						System.out.println(srr.substring(0, srr.length()-1).toString()+"为空，请查证后再提交！");
						RetMsg.put("code", "F00005");
						RetMsg.put("msg", "参数缺失或有误");
					}else{
						String applyserialno2="";
						String ParterName="";
						String LineID="";
						int csFlag=0;
						
						//取该客户最新一笔dspc关联流水号，以A开头时置标记
						String applyserialno3=DataConvert.toString(Sqlca.getString("select dspcrelativeserialno from (select  a.dspcrelativeserialno,a.inputdate,rownum rn from aheadwill_info a where a.isdspc = '1' and a.certid = '"+escapeSql(certid)+"' and a.customername = '"+escapeSql(customername)+"' order by a.inputdate desc ) where rownum = 1 "));
						// A serial starting with "A" sets csFlag. That suppresses the referrer
						// mail and opens the BankSwitch update path for aheadwill_info.
						if(!"".equals(applyserialno3)&& applyserialno3.startsWith("A")){
							csFlag=1;
						}
						
						String localFilePath="";
						if(!"".equals(filePath)){
							File f = null;
							String base_path=EnvTools.getProperty("ftp_path");
							SftpUtil ftp = new SftpUtil();
							String ip=EnvTools.getProperty("ftp_ip");
							int port=Integer.valueOf(EnvTools.getProperty("ftp_port"));
							String username=EnvTools.getProperty("ftp_username");
							String password =EnvTools.getProperty("ftp_password");
							String DSPCReportSavePath=ASConfigure.getASConfigure().getConfigure("DSPCReportSavePath");
							String workdate=DateX.format(new Date(), "yyyy/MM/dd");
							String savePath=DSPCReportSavePath+"/"+workdate;
							// Takes the remote directory from just after "/disp" up to the last
							// slash. For example, "/x/disp/a/r.html" gives "disp/a/", and the file
							// name becomes "r.html". If "/disp" is absent, indexOf returns -1 and
							// the whole leading path is kept.
							String serverFilePath=filePath.substring(filePath.indexOf("/disp")+1, filePath.lastIndexOf("/")+1);
							System.out.println("ftp的下载路径为-----"+serverFilePath);
							String fileName=filePath.substring(filePath.lastIndexOf("/")+1);
							savePath=savePath+"/";
							System.out.println("保存的路径及其保存的文件名："+savePath+fileName);
							ChannelSftp sftp = null;
							
							f = new File(savePath);
							if (!f.exists()) {
								f.mkdirs();
								System.out.println("！！保存附件文件路径["+savePath+"]创建成功！！");
							}
							
							// Throws an IOException before connecting if fileName would resolve
							// outside savePath; the catch then answers F00001.
							resolveInside(savePath, fileName);
							sftp = ftp.connect(ip, port, username, password, base_path);
							ftp.download(serverFilePath, fileName, savePath+fileName, sftp);
							ftp.disconnect(sftp);
							// The Word file is fetched from the same remote directory as the HTML
							// file, serverFilePath, using only the last segment of wordFilePath.
							if(!"".equals(wordFilePath) && wordFilePath.contains(".doc")){
								String wordfileName=wordFilePath.substring(wordFilePath.lastIndexOf("/")+1);
								if(wordfileName!=null && !"".equals(wordfileName)){
									System.out.println("ftp word的下载路径为------"+serverFilePath);
									sftp=null;
									SftpUtil ftpWord = new SftpUtil();
									System.out.println("ftp word保存的路径及其保存的文件名："+savePath+wordfileName);
									resolveInside(savePath, wordfileName);
									sftp = ftpWord.connect(ip, port, username, password, base_path);
									ftpWord.downloadWord(serverFilePath, wordfileName, savePath+wordfileName, sftp);
									ftpWord.disconnect(sftp);
								}
							}
							localFilePath=savePath+fileName;
						}
						// Reached only when FILEPATH was empty. The report is then obtained by
						// report number from the credit view service and copied under
						// DSPCReportSavePath/today.
						if("".equals(localFilePath)){
							System.out.println(certid+"-----start to download html credit report...");
							String srcPath = "";
							try {
								srcPath = getPath(reportNo,"", "TPR0001");
							} catch (Exception e) {
								System.out.println(certid+"---fail to download html credit report...");
								throw new RuntimeException(certid+"---fail to html html credit report...");
							}
							String desPath = ASConfigure.getASConfigure().getConfigure("DSPCReportSavePath")+"/"+StringFunction.getToday();
							localFilePath = desPath + "/"+srcPath.substring(srcPath.lastIndexOf("/")+1);
							copyFile(srcPath,localFilePath,desPath);
							System.out.println(certid+"-----end to download html credit report...");
						}
						String desWordPath = "";
						String wordfileName="";
						if(!"".equals(wordFilePath)){
							System.out.println(certid+"-----start to download word credit report...");
							
							desWordPath = ASConfigure.getASConfigure().getConfigure("DSPCReportSavePath")+"/"+StringFunction.getToday()+"/";
							File f = new File(desWordPath);
							if (!f.exists()) {
								f.mkdirs();
							};
							// Appends ".doc" to the whole WORDFILEPATH value. resolveInside guards
							// that combined name against escaping desWordPath, and
							// desWordPath+wordfileName is what gets stored later.
							wordfileName = wordFilePath+".doc";
							String fileURL = wordFilePath;
							try {
								CommonFileStoreDAOStaticImpl.loadFileToLocalFile(fileURL, resolveInside(desWordPath, wordfileName));
							} catch (Exception e) {
								System.out.println(certid+"----fail to download word credit report...");
								throw new RuntimeException(certid+"----fail to download word credit report...");
							}
							System.out.println("the name of word credit report file name is: "+desWordPath+wordfileName);
							System.out.println(certid+"-----end to download word credit report...");
						}
						
					
						//根据申请流水号查询推荐人邮箱
						String email = Sqlca.getString("select u.email from apply_loan_info al,user_information ui,user_info u where al.userid = ui.id and ui.referrer = u.userid and al.serialno = '"+applyserialno3+"'");;
						// A referrer mail goes out only when a referrer email exists and the
						// serial did not start with "A".
						if(email!=null && !"".equals(email) && csFlag==0){
							//发送邮件通知
							System.out.println("准备发送征信报告解析成功通知邮件。。。");
							HashMap<String,String> map = new HashMap<String, String>();
							map.put("Subject", "征信报告解析成功通知");
							StringBuilder description=new StringBuilder();
							description.append("客户姓名：").append(customername).append(",").append("证件号码：").append(certid).append(" 征信报告解析成功，请及时提交").append("<br>");
							map.put("ToAddress", email);
							map.put("Description", description.toString());
							MailSender mr = new MailSender(map);
							mr.mailSend();
							System.out.println("征信报告解析成功邮件发送通知结束。。。");
						}

						//保存征信解析明细
						String inputno = DBFunction.getSerialNo("credit_upload_info", "serialno", Sqlca);
						String createTime = DateTools.getCurrentTime();
						// Deleting before the insert keeps at most one credit_upload_info row per
						// apply serial when the same report arrives again. The insert stores the
						// literal '身份证' as CertType, whatever CERTTYPE carried.
						Sqlca.executeSQL("delete credit_upload_info c where c.applyserialno = '"+applyserialno3+"' ");
						Sqlca.executeSQL("insert into credit_upload_info(serialno,filepath,inputorgid,inputuserid,inputdate,CusName,CertID,CertType,ReportNo,ReportCreateTime,WORDFILEPATH,applySerialNo,ftpfilepath," +
								"LINEID,QUERYTYPE,ORIGINID) values('"+inputno+"','"+escapeSql(localFilePath)+"','1','sys','"+createTime+"','"+escapeSql(customername)+"','"+escapeSql(certid)+"','身份证' ,'"+escapeSql(reportNo)+"','"
								+escapeSql(reportCreateTime)+"','"+escapeSql(desWordPath+wordfileName)+"','"+applyserialno3+"','"+escapeSql(filePath)+"','"+escapeSql(QueryOrg)+"','"+escapeSql(queryType)+"','"+escapeSql(originId)+"')");
						// Marks the matching loan application as having a parsed report.
						Sqlca.executeSQL("update apply_loan_info al set al.productpre = '1' where al.serialno = '"+applyserialno3+"'");//征信报告已解析
						
						
						//aheadwill_info 表
						String lineid4update="";
						// An empty QueryOrg, whether never sent or cleared by the
						// CreditQueryControl check, matches aheadwill_info on the dspc serial
						// alone. Otherwise the line id must match too.
						if("".equals(QueryOrg)){
							lineid4update=DataConvert.toString(Sqlca.getString("select  serialno from aheadwill_info a where a.dspcrelativeserialno = '"+applyserialno3+"'"));
						}else{
							lineid4update=DataConvert.toString(Sqlca.getString("select  serialno from aheadwill_info a where a.dspcrelativeserialno = '"+applyserialno3+"' and lineid='"+escapeSql(QueryOrg)+"'"));
						}
						
						String BankeConfig=DataConvert.toString(dbTransaction.getString("select cl.isinuse from code_library cl where cl.codeno='bankeConfig' and cl.itemno='1'"));
						//A开头的流水且银行开关打开时，按预约标记及配置决定更新方式
						if(csFlag!=0&&"1".equals(DataConvert.toString(dbTransaction.getString("select c.itemno from code_library c where c.codeno = 'BankSwitch'")))){
							if("".equals(DataConvert.toString(Sqlca.getString("select bai.FLAG from BANKE_APPOINTMENT_INFO bai where  bai.dspcrelativeserialno = '"+applyserialno3+"' ")))&&"1".equals(BankeConfig)){
								//无预约标记且配置启用：标记评分，仅更新未写入报告编号的记录
								Sqlca.executeSQL("update aheadwill_info awi set isscore='1', reportcreatetime='"+escapeSql(reportCreateTime)+"'," +
										"IMPORTREPORTTIME='"+StringFunction.getToday()+" "+StringFunction.getNow()+"' ,REPORTNO='"+escapeSql(reportNo)+"',ReportStatus='"+getRetCode(reportMsgCode)+"',ReportMSG='"+escapeSql(errorMsg)+"' where reportno is null and serialno='"+lineid4update+"'");
							}else{
								//直接按流水号更新
								Sqlca.executeSQL("update aheadwill_info awi set reportcreatetime='"+escapeSql(reportCreateTime)+"'," +
										"IMPORTREPORTTIME='"+StringFunction.getToday()+" "+StringFunction.getNow()+"' ,REPORTNO='"+escapeSql(reportNo)+"',ReportStatus='"+getRetCode(reportMsgCode)+"',ReportMSG='"+escapeSql(errorMsg)+"' where serialno='"+lineid4update+"'");
							}
						}else{
							//仅更新未写入报告编号的记录
							Sqlca.executeSQL("update aheadwill_info awi set reportcreatetime='"+escapeSql(reportCreateTime)+"'," +
									"IMPORTREPORTTIME='"+StringFunction.getToday()+" "+StringFunction.getNow()+"' ,REPORTNO='"+escapeSql(reportNo)+"',ReportStatus='"+getRetCode(reportMsgCode)+"',ReportMSG='"+escapeSql(errorMsg)+"' where reportno is null and serialno='"+lineid4update+"'");
						}
						
						//sendmail_status表
						Sqlca.executeSQL("update sendmail_status set reportstatus='"+getRetCode(reportMsgCode)+"' ,reportmessage='"+escapeSql(errorMsg)+"' ,updatedate='"+StringFunction.getToday()+" "+StringFunction.getNow()+"' " +
								"where objectno= '"+lineid4update+"'");

						// getRetCode maps the result code to a ZXReportStatus item number. Only
						// "1" marks the query as processed, copying sendqueryuser and inputorgid
						// within the same row.
						if(getRetCode(reportMsgCode).equals("1")){
							System.out.println("====征信查询标志改为02已处理====");
							Sqlca.executeSQL("update AheadWill_Info set QueryFlag='02',QueryUserID=sendqueryuser,QueryOrgID=inputorgid,QueryDate='"+StringFunction.getToday()+"' where serialno='"+lineid4update+"'");
						}
						// Commits the local connection's delete, insert and updates before the
						// reply is built.
						Sqlca.conn.commit();
						RetMsg.put("code", "SUC000");
						RetMsg.put("msg", new String("成功".getBytes(),"UTF-8"));
					}
					System.out.println("CreditReportController.getCreidtFromDsps()---"+RetMsg.toString());
				}else{
					//接收征信报文异常表结构 CREDIT_UPLOAD_INFO_FAIL，直接入库
					
					//保存征信异常解析明细
					String Serialno = DBFunction.getSerialNo("credit_upload_info_fail", "serialno", Sqlca);
					
					//查询该客户最新一笔dspc关联流水号
					String lineid=Sqlca.getString("select dspcrelativeserialno from (select  a.dspcrelativeserialno,a.inputdate,rownum rn from aheadwill_info a where a.isdspc = '1' and a.certid = '"+escapeSql(certid)+"' and a.customername = '"+escapeSql(customername)+"' order by a.inputdate desc ) where rownum = 1 ");
					
					// With no matching customer, only a mail goes out and nothing is inserted.
					if("".equals(lineid)){
						DspcConstants.sendMail(customername+","+certid+","+reportNo, "征信报告对应的客户信息不存在");
					}else{
						String createTime = DateTools.getCurrentTime();
						// The filename column receives the customer name, and the FILEPATH value
						// is written to both filepath and WORDFILEPATH.
						Sqlca.executeSQL("insert into CREDIT_UPLOAD_INFO_FAIL(serialno,filename,filepath,inputorgid," +
								"inputuserid,inputdate,ReportCreateTime,WORDFILEPATH,errormsg) values('"+Serialno+"','"+escapeSql(customername)+"'," +
										"'"+escapeSql(filePath)+"','','Sys','"+createTime+"','"+escapeSql(reportCreateTime)+"','"+escapeSql(filePath)+"','"+escapeSql(errorMsg)+"')");
						Sqlca.conn.commit();
						
						//从配置获取通知邮箱
						String email =  EnvTools.getProperty("mailadd");
						//发送邮件通知 
						System.out.println("准备发送邮件通知。。。");
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("Subject", "征信报告自动解析失败");
						StringBuilder ds=new StringBuilder();
						ds.append("客户姓名：").append(customername).append(",").append("证件号码：").append(certid).append(" 征信报告解析失败，请查明原因").append("<br>");
						map.put("ToAddress", email);
						map.put("Description", ds.toString());
						MailSender mr = new MailSender(map);
						mr.mailSend();
						System.out.println("邮件发送通知结束。。。");
					
					}
					// The sender still receives SUC000 for a failed parse, which acknowledges
					// receipt of the callback.
					RetMsg.put("code", "SUC000");
					RetMsg.put("msg", "成功");
					Tx.getResponseCompositeData(RetMsg, dbTransaction.conn);
				}
			}
		} catch(Exception e){
			// Any exception, including missing JSON keys, SFTP errors and path checks, ends here
			// and replies F00001.
			Tx.constantsList.put("code", "F00001");
			Tx.constantsList.put("msg", new String("失败".getBytes(),"UTF-8"));
			RetMsg.put("code", "F00001");
			RetMsg.put("msg", "失败");
			e.printStackTrace();
		}
		System.out.println("返回征信自动全解析dsps的报文为："+RetMsg.toString());
		// This commit targets the Sqlca field, which is dbTransaction, because the try-block local
		// is out of scope here.
		Sqlca.conn.commit();
		return Tx.getResponseCompositeData(RetMsg, Sqlca.conn);
	}
	
	/**
	 * Posts the report number, user and role to the getHtml service until it returns a non-empty
	 * filePath. The do-while with i++ < 3 allows four calls: i takes the values 0, 1 and 2 before
	 * the test fails at 3. Once all of them come back empty, it throws with the service message.
	 */
	private String getPath(String CrNo,String user,String role) throws Exception {
		String base_path = "";
		String filePath = "";
		String filePathName = "";
		String message = "";
		int i = 0;
		do{
			JSONObject o = new JSONObject();
			o.put("crNo", CrNo);
			o.put("user", user);
			o.put("role", role);
			JSONObject re = CallMicroServiceUtils.doPost(o, "/creditviewservice/api/CreditReport/getHtml.do");
			filePath = DataConvert.toString(JSONVAL.getString("filePath", re));
			message = JSONVAL.getString("message", re);
			if(!"".equals(filePath))break;
		}while (i++ < 3);
		if("".equals(filePath)){
			throw new Exception("无法获取html版征信报告 " +message);
		}
		return filePath;
		
	}
	
	/**
	 * Copy errors are raised as unchecked exceptions, so the caller does not continue with the
	 * destination path when the copy failed.
	 */
	private void copyFile(String srcPath, String destpath, String desPath) {
		// 检查目标路经是否存在，不存在就创建
		File desPathF = new File(desPath);
		// Creates the destination directory, desPath, before opening destpath inside it, since
		// FileOutputStream does not create parent directories.
		if (!desPathF.exists() && !desPathF.isDirectory()) {
			desPathF.mkdirs();
		}
		
		InputStream in = null; // 读取文件的输入流
		OutputStream out = null; // 写入文件的输出流
		try {
			in = new FileInputStream(srcPath);// 拿到输入流
			out = new FileOutputStream(destpath);// 拿到输出流
			int len = 0; // 用于接收文件的字节
			byte[] bt = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1, flushing after every chunk.
			while ((len = in.read(bt)) != -1) {
				out.write(bt, 0, len);
				out.flush();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// 关闭流
			try {
				// Errors while closing are only printed, so a copy that already succeeded is not
				// reported as failed.
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getRetCode(String retCode) throws Exception{
		// A null code maps to "" without a query; otherwise the ZXReportStatus row whose
		// description equals the code supplies the status stored in aheadwill_info and
		// sendmail_status.
		if(retCode==null){
			return "";
		}
		return DataConvert.toString(Sqlca.getString("select ItemNo from code_library where codeno='ZXReportStatus' and itemDescribe='"+escapeSql(retCode)+"'"));
	}
	
	/**
	 * 在保存目录下定位文件，文件须位于该目录之内
	 */
	private static File resolveInside(String baseDir, String name) throws IOException {
		// Canonical form resolves "." and ".." segments and symbolic links before the comparison.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(baseDir, name).getCanonicalFile();
		// Path.startsWith compares whole name elements, so "/s/ab" is not inside "/s/a". A name
		// such as "../x" resolves above base and is rejected.
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("文件路径超出保存目录: " + name);
		}
		return target;
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal. For example,
		// O'Neil becomes O''Neil, and null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
}
