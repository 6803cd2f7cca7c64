/*
 * Batch unit that moves one file between a local NAS directory and a server over FTPS: OperateType
 * 1 downloads and 2 uploads. execute first loads settings through initPara, which also fills date
 * placeholders into the paths and names. It then acts only on days the frequency allows, validates
 * with ParaCheck and dispatches to getFile or sendFile. A download may first require an ESB
 * success row in TransAction_Log, takes the real server file name from that log, and renames the
 * fetched file to the configured local name. An upload may notify ESB afterwards, and any
 * exception becomes status 2.
 */
package com.velvora.app.datax.gci.gjj;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.datax.gci.FileTransmitTools;
import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.SWESBInstance;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** 功能描述: 文件发送和获取
 */
public class GetOrPutFileHAF extends CommonExecuteUnit {
	
	//定义变量
	String serverIP;
	int serverFtpsPort;
	String userName;
	String passWord;
	String encoding;
	String operateType;
	String localFileUrl;
	String localFileName;
	String serverFileUrl;
	String serverFileName;
	String NASUrl;
	String serviceCode;
	String ESBFlag;
	String frequency;
	

	/**
	 * Returns 1 when skipped, on success, or when the frequency rule does not match, and 2 on any
	 * exception; clearResource runs on both paths. With M the body runs only when nextDate ends in
	 * 01, with Y only when it ends in 01/01, and any other frequency value transfers nothing yet
	 * still reports 1.
	 */
	public int execute() {
		try {
			// 调用公共模块,返回skip 说明不用本次运行
            if (super.init().equalsIgnoreCase("skip")) return 1;
            //初始化参数
            initPara();
    		//判断执行频率，天、月、年
    		if( "D".equals(frequency) ||
     			("M".equals(frequency) && nextDate.endsWith("01")) ||
     			("Y".equals(frequency) && nextDate.endsWith("01/01"))  ){
    			
    			ParaCheck(); //参数校验
    			
    			//判断是获取文件还是发送文件
    			if (operateType.equals("1")){
    				getFile(); //获取服务器文件
    			}else if (operateType.equals("2")){
    				sendFile(); //发送到服务器文件
    			}else{
    				throw new Exception("文件操作类型不正确！");
    			}
    		}
			//处理成功后,重置该子模块状态，记录运行结果
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus; //设置状态为失败返回，用来通知主层，中断流程
		}
	}
	
	/**
	 * @Title: initPara 
	 * @Description: 初始化参数 
	 * @return: void
	 */
	public void initPara() {
		
		NASUrl = ARE.getProperty("NASUrl");
		serverIP = getProperty("ServerIP");
		// A missing ServerFtpsPort becomes 0; a non-numeric value throws NumberFormatException,
		// which execute turns into status 2.
		serverFtpsPort = Integer.parseInt(getProperty("ServerFtpsPort","0"));
		userName = getProperty("UserName");
		passWord = getProperty("PassWord");
		encoding = getProperty("Encoding");
		operateType = getProperty("OperateType");
		// NASUrl is joined by plain concatenation, and file names are later appended straight onto
		// localFileUrl, so the configured values must carry their own separators.
		localFileUrl = NASUrl + getProperty("LocalFileUrl");
		localFileName = getProperty("LocalFileName");
		serverFileUrl = getProperty("ServerFileUrl");
		serverFileName = getProperty("ServerFileName");
		serviceCode = getProperty("ServiceCode");
		// ESBFlag defaults to N, so ESB checks and notifications happen only when it is exactly Y.
		ESBFlag = getProperty("ESBFlag","N");
		frequency = getProperty("frequency","D"); //执行频率：D天、M月、Y年
		
		//把文件路径名中的{$CurrentDate}、{$CurrentMonth}、{$LastDate}、{$LastMonth}替换成去掉分隔符的对应日期
		String sCurrentDate = StringFunction.replace(deductDate, "/", "");
		String sCurrentMonth = StringFunction.replace(currentMonth, "/", "");
		String sLastDate = StringFunction.replace(lastDate, "/", "");
		String sLastMonth = StringFunction.replace(lastMonth, "/", "");
		
		this.localFileUrl = StringFunction.replace(this.localFileUrl, "{$CurrentDate}", sCurrentDate);
		this.localFileUrl = StringFunction.replace(this.localFileUrl, "{$CurrentMonth}", sCurrentMonth);
		this.localFileUrl = StringFunction.replace(this.localFileUrl, "{$LastDate}", sLastDate);
		this.localFileUrl = StringFunction.replace(this.localFileUrl, "{$LastMonth}", sLastMonth);

		this.localFileName = StringFunction.replace(this.localFileName, "{$CurrentDate}", sCurrentDate);
		this.localFileName = StringFunction.replace(this.localFileName, "{$CurrentMonth}", sCurrentMonth);
		this.localFileName = StringFunction.replace(this.localFileName, "{$LastDate}", sLastDate);
		this.localFileName = StringFunction.replace(this.localFileName, "{$LastMonth}", sLastMonth);

		this.serverFileUrl = StringFunction.replace(this.serverFileUrl, "{$CurrentDate}", sCurrentDate);
		this.serverFileUrl = StringFunction.replace(this.serverFileUrl, "{$CurrentMonth}", sCurrentMonth);
		this.serverFileUrl = StringFunction.replace(this.serverFileUrl, "{$LastDate}", sLastDate);
		this.serverFileUrl = StringFunction.replace(this.serverFileUrl, "{$LastMonth}", sLastMonth);

		this.serverFileName = StringFunction.replace(this.serverFileName, "{$CurrentDate}", sCurrentDate);
		this.serverFileName = StringFunction.replace(this.serverFileName, "{$CurrentMonth}", sCurrentMonth);
		this.serverFileName = StringFunction.replace(this.serverFileName, "{$LastDate}", sLastDate);
		this.serverFileName = StringFunction.replace(this.serverFileName, "{$LastMonth}", sLastMonth);
	}
	
	/**
	 * 	通过SERVICECODE（交易码）读取TransAction_Log中的服务器文件名
	 */
	private void readFileName() throws SQLException {
		// Matches rows received from ESB for this service code whose Remark starts with the
		// configured server name, so a name ABC also matches ABC_001.txt. Only the first row
		// returned is used, and if none match, serverFileName keeps its configured value.
		String sql2 = " select tl.Remark  from TransAction_Log tl  where tl.ReceiveSystem = 'FROM_ESB' " +
						" and tl.Service_Code = ? and Remark like ? ";
		
		PreparedStatement ps2 = connection.prepareStatement(sql2);
		ps2.setString(1, this.serviceCode);
		ps2.setString(2, serverFileName + "%");
		ResultSet rs2 = ps2.executeQuery();
		if (rs2.next()) {
			this.serverFileName = rs2.getString("Remark");//ESB交易发送的文件名（不含路径）
		}
		rs2.close();
		ps2.close();
	}
	
	/**
	 * 重新命名下载到本地NAS的文件
	 */
	private void alterFileName() throws Exception{
		// The download arrives under the server name. It is renamed to the configured local name,
		// and any file already at that name is deleted first so renameTo can take its place.
		String nasNewFileUrl = this.localFileUrl + this.serverFileName;
		String nasOldFileUrl = this.localFileUrl + this.localFileName;
		
		logger.info(nasNewFileUrl);
		
		File file = new File(nasNewFileUrl);
		if (!file.isFile()) {
			throw new Exception("Nas存放路径中不存在"+serverFileName+"文件！");
		}else{
			if(!nasNewFileUrl.equals(nasOldFileUrl)){
				File file2 = new File(nasOldFileUrl);
				file2.delete();
				if(!file.renameTo(new File(nasOldFileUrl))){
					throw new Exception("【重新命名文件失败，从"+nasNewFileUrl+"到"+nasOldFileUrl+"！】");
				}
				
				// Prefixing old to Remark stops the row from matching the prefix pattern, so a
				// later readFileName run will not pick the same file again; this only happens when
				// the two names differ.
				String online_sql = " update TransAction_Log  set Remark = 'old'||Remark  where ReceiveSystem = 'FROM_ESB' " +
									" and Service_Code = ? "+
									" and Remark like ?";
				
				PreparedStatement ps = connection.prepareStatement(online_sql);
				ps.setString(1, this.serviceCode);
				ps.setString(2, serverFileName + "%");
		        ps.execute();
		        ps.close();
			}
		}
	}

	/**
	 * 参数校验
	 */
	public void ParaCheck() throws Exception {
		// Checks only for null, so empty strings pass; execute calls this after initPara has
		// filled the fields.
		if (userName == null) {
			throw new Exception("请设置userName ");
		}

		if (passWord == null) {
			throw new Exception("请设置passWord ");
		}

		if (encoding == null) {
			throw new Exception("请设置encoding ");
		}

		if (operateType == null) {
			throw new Exception("请设置operateType ");
		}

		if (operateType.equals("1") || operateType.equals("2")) {
	
			if (localFileUrl != null 
					&& localFileName != null && serverFileUrl != null && serverFileName != null) {

			} else {
				throw new Exception("localFileUrl，localFileName，serverFileUrl，serverFileName 不能为空！");
			}
		} else {
			throw new Exception("operateType必须为1或2 ");
		}

	}
		
	/**
	 * 从服务器下载文件
	 * 
	 * @throws Exception
	 */
	public void getFile() throws Exception {
		
		// Runs before readFileName, so the ESB lookup matches on the configured name rather than
		// on the name taken from the log.
		if ("Y".equals(ESBFlag)) {
			getDownFileResponseFromESB(); // 通过ESB返回信息查询信息状态，是否收到ESB，成功是S
		}
		
		int flag = 0; // 取文件标志
		
		readFileName(); //通过ESB返回记录获取服务器文件名
		
		// serverFileUrl is concatenated directly, so it needs its own trailing separator, and the
		// port shows as 0 when it was not configured.
		String sServerUrl = "ftps://" + serverIP + ":" + serverFtpsPort + "/" + serverFileUrl + serverFileName;
		String sLocalPath = this.localFileUrl;
		
		// The server URL is passed as the source and the local directory as the target, the
		// reverse of the order in sendFile.
		if (FileTransmitTools.transfer(serverIP, serverFtpsPort, userName, passWord, sServerUrl, sLocalPath)) {
			
			flag = 1;
			//执行文件重命名操作
			this.alterFileName();

			logger.info("============从服务器上取文件成功！===============");
		} else {
			logger.info("============【【从服务器上取文件失败！】】===============");
		}

		if (flag == 0) {
			throw new Exception("获取文件失败！ 本次服务退出！");
		}
	}

	/**
	 * 发送文件到服务器
	 * 
	 * @throws Exception
	 */
	public void sendFile() throws Exception {

		int flag = 0;

		// The remote file takes the local file name; serverFileName is used only in the ESB
		// notice.
		String sServerUrl = "ftps://" + serverIP + ":" + serverFtpsPort + "/" + serverFileUrl + this.localFileName;
		logger.info("sServerUrl=" + sServerUrl);
		String sLocalPath = this.localFileUrl + this.localFileName;

		if (FileTransmitTools.transfer(serverIP, serverFtpsPort, userName, passWord, sLocalPath, sServerUrl)) {
			flag = 1;
			logger.info("============ 发送文件成功！===============");

			//文件发送返回结果通知
			if ("Y".equals(ESBFlag)) {
				String returnCode = (String) ESBInstance.getValue(new SWESBInstance().filesTransfer("1", "OPS", serverFileName, localFileUrl, serverFileUrl), "RET_STATUS");
				// A RET_STATUS not beginning with S fails the run even though the file has already
				// been sent.
				if (!returnCode.startsWith("S")) {
					throw new Exception("文件发送结果ESB消息通知失败！");
				}
			}
		} else {
			logger.info("============【【文件上传失败！】】===============");
		}
		if (flag == 0) {
			throw new Exception("文件上传失败！本次服务退出！");
		}

	}

	/**
	 * @Title: getDownFileResponseFromESB 
	 * @Description: 通过ESB返回信息查询信息状态
	 * @throws Exception 
	 * @return: void
	 */
	public void getDownFileResponseFromESB() throws Exception {
		// describe only has to contain serverFileName. The first row decides the outcome: a status
		// starting with S returns, any other status throws, and no row at all also throws. A
		// download with ESBFlag Y therefore needs a logged success first.
		String sql = " select tl.Ret_Status as Ret_Status,tl.describe  from TransAction_Log tl where tl.ReceiveSystem = 'FROM_ESB' "
				+ " and tl.Service_Code = ? " 
				+ " and tl.describe like ?";
		
		logger.info(sql);
		
		PreparedStatement ps = connection.prepareStatement(sql);
		ps.setString(1, this.serviceCode);
		ps.setString(2, "%" + this.serverFileName + "%");
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			if (rs.getString("Ret_Status").startsWith("S")) {
				logger.info("获取ESB消息" + this.serverFileName + "成功！");
				rs.close();
				ps.close();
				return;
			} else {
				rs.close();
				ps.close();
				throw new Exception("获取ESB消息" + this.serverFileName + "失败！");
			}
		}
		
		rs.close();
		ps.close();
		throw new Exception("获取ESB消息" + this.serverFileName + "失败！");
		
	}
}
