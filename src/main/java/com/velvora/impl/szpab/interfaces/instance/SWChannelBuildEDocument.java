/*
 * Returns uploaded electronic documents for a request: either existing contract files or a newly
 * generated disbursement confirmation. buildEdoc picks the branch from OBJECT_TYPE and sends each
 * local file over FTPS through sendFile. It collects name and remote-path pairs under
 * ASMAIN_1060_ARRAY, which execute hands to the ESB response builder. Connection settings come
 * from a properties file loaded once in the static block. Success commits and answers S/0000; any
 * failure rolls back and answers F/1111.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.edoc.EDocument;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.FileTransmitTools;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 生成电子合同申请或出账确认书接口
 */
public class SWChannelBuildEDocument implements IExecuteUnit {

	/**
	 * Static settings shared by every instance, set once from the properties file and read by
	 * sendFile through this.
	 */
	private static String serverIP;
	private static int serverFtpsPort;
	private static String userName;
	private static String passWord;
	private static String serverSaveFileUrl;

	static {
		// 导入配置文件,获取文件上传服务器IP、端口号、ID、密码、存放路径等信息
		InputStream in = CreditEmpowerIns.class.getResourceAsStream("/SZPAB_EI_ENV.properties");
		Properties pt = new Properties();
		try {
			// Any load or parse failure is printed and swallowed, so the class still loads;
			// parseInt stops the reads at a missing or non-numeric port, leaving the later fields
			// null.
			pt.load(in);
			serverIP = pt.getProperty("ServerIP");
			serverFtpsPort = Integer.parseInt(pt.getProperty("ServerFtpsPort"));
			userName = pt.getProperty("UserName");
			passWord = pt.getProperty("PassWord");
			serverSaveFileUrl = pt.getProperty("ServerSaveFileUrl");
			// Throws on the first null among IP, user, password and save path, which the catch
			// below also swallows.
			ParaCheck();// 初始化参数验证
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public CompositeData execute(CompositeData request, ESBTransaction esbTransaction,
			Transaction Sqlca) throws Exception {
		CompositeData result = new CompositeData();
		
		HashMap<String, ArrayList<HashMap<String, Object>>> returnMap = buildEdoc(request, esbTransaction, Sqlca);
		
		result = esbTransaction.getResponseCompositeData(returnMap, Sqlca.conn);

		return result;
	}

	/**
	 * 生成电子合同申请或出账确认书
	 * @param request 请求信息
	 * @param esbTransaction 
	 * @param sqlca 数据库操作桩
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, ArrayList<HashMap<String, Object>>> buildEdoc(CompositeData request, ESBTransaction esbTransaction,
			Transaction sqlca) throws Exception { 
		
		// Empty values are rejected below as InputDataException, which is answered F/1111 without
		// a stack trace.
		String sObjectNo = DataConvert.toString((String)ESBInstance.getValue(request, "SEQ_NO"));
		String sObjectType = DataConvert.toString((String)ESBInstance.getValue(request, "OBJECT_TYPE"));

		HashMap<String, ArrayList<HashMap<String, Object>>> returnMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		try{			
			if("".equals(sObjectNo)){
				throw new InputDataException("对象编号不能为空");
			}else if("".equals(sObjectType)){
				throw new InputDataException("对像类型不能为空");
			}
			
			ArrayList<HashMap<String, Object>> arrayMap = new ArrayList<HashMap<String, Object>>();
			
			// Contract branch: each Edoc_Print row with status 1 for this object is sent; with no
			// rows the array stays empty and the call still succeeds.
			if("SWContractApply".equals(sObjectType)){			
			    ASResultSet rs = null;
			    String sSql = null;
			    try{
			    	sSql = " Select FullPath from Edoc_Print where ObjectNo = '"+StringEscapeUtils.escapeSql(sObjectNo)+"' and ObjectType='"+sObjectType+"' and Status ='1'";
				    
					String filePath = "";
					String fileName = "";
					String fileIDApp1 = "";
				    rs = sqlca.getASResultSet(sSql);
				    while(rs.next()){
				    	HashMap<String, Object> fileMap = new HashMap<String, Object>();
				    	filePath = DataConvert.toString(rs.getString("FullPath"));
				    	fileName = StringFunction.getFileName(filePath);
				    	//查看本地文件是否存在,不存在退出，在返回值中设置处理结果说明
				    	File localFile = new File(filePath);
				    	// A missing file or a failed transfer on any row aborts the whole request,
				    	// even if earlier files were already uploaded.
				    	if(!localFile.exists()){
				    		throw new Exception("文件发送到BFTS失败，本地文件不存在");
				    	}
				    	fileIDApp1 = sendFile(filePath, fileName, sqlca);
				    	if("".equals(fileIDApp1)){
				    		 throw new Exception("文件发送到BFTS失败，请重试");
				    	}
				    	fileMap.put("UPLOAD_FILE_NAME", fileName);
				    	// FILE_PATH holds the remote path returned by sendFile, not the local one.
				    	fileMap.put("FILE_PATH", fileIDApp1);
				    	arrayMap.add(fileMap);
				    }
			    	rs.close();rs = null;
			    }catch(Exception e){
			    	throw e;
			    }finally{
			    	try{
			    		if(rs!=null){
			    			rs.close();
			    		}
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
			    }
			}else if(sObjectType.equals("SWPutOutApply")){
				//生成小微出账确认书，保存到临时位置后发送
				
				
				String sql = "Select 1 From Business_PutOut where SerialNo = '"+StringEscapeUtils.escapeSql(sObjectNo)+"'";
				// Disbursement branch: the serial must exist in Business_PutOut before a document
				// is built.
				String value = DataConvert.toString(sqlca.getString(sql));
				if("".equals(value)){
					throw new InputDataException("该出账编号不存在，不能生成出账确认书");
				}
				String sFileNameFmt = "";
				String sFullPathFmt = "";
				String sFullPathDef = "";
				ASResultSet rs = sqlca.getASResultSet("Select FileNameFmt,FullPathFmt,FullPathDef From EDOC_DEFINE "+
						"Where EDocNo = 'SWBP001'");
				// Template settings of document SWBP001; if that row is absent the three values
				// stay empty and the file name becomes just the directory plus a slash.
				if(rs.next()){
					sFileNameFmt = DataConvert.toString(rs.getString("FileNameFmt"));
					sFullPathFmt = DataConvert.toString(rs.getString("FullPathFmt"));
					sFullPathDef = DataConvert.toString(rs.getString("FullPathDef"));
				}
				rs.close();

				String downloadDir = ASConfigure.getASConfigure().getConfigure("DWDownloadFilePath");
				if (downloadDir==null) {
					throw new InputDataException("小微出账确认书文件存放临时位置未配置");
				}
				File downloadFolder = new File(downloadDir);
				if(!downloadFolder.exists()){
					downloadFolder.mkdirs();
				}
				
				// The generated file is written to the DWDownloadFilePath directory under the
				// template's file name and uploaded under that same name.
				String sFileName = downloadDir+"/"+sFileNameFmt;
				
				EDocument eDocument = new EDocument(sFullPathFmt, sFullPathDef);
				HashMap<String, String> mapPara = new HashMap<String, String>();
				mapPara.put("SerialNo", sObjectNo);
				
				// SerialNo is the only parameter given to the template.
				eDocument.saveDoc(sFileName, mapPara, sqlca);
				String filePath = "";
				HashMap<String, Object> fileMap = new HashMap<String, Object>();
				//查看本地文件是否存在,不存在退出，在返回值中设置处理结果说明
		    	File localFile = new File(sFileName);
		    	if(!localFile.exists()){
		    		throw new Exception("文件发送到BFTS失败，本地文件不存在");
		    	}
		    	filePath = sendFile(sFileName, sFileNameFmt, sqlca);
		    	if("".equals(filePath)){
		    		 throw new Exception("文件发送到BFTS失败，请重试");
		    	}
		    	fileMap.put("UPLOAD_FILE_NAME", sFileNameFmt);
		    	fileMap.put("FILE_PATH", filePath);
		    	arrayMap.add(fileMap);
			}else {
				throw new InputDataException("不支持的对象类型");
			}
			// Set only after every file has been sent, so a failed request returns a map without
			// this key.
			returnMap.put("ASMAIN_1060_ARRAY", arrayMap);
			
			sqlca.conn.commit();
			//交易成功返回信息,根据业务需求进行填充
			esbTransactionPut(esbTransaction,"交易成功","S","0000");
		}catch(InputDataException e){
			sqlca.conn.rollback();
			esbTransactionPut(esbTransaction,e.getMessage(),"F","1111");
		}catch(Exception e){
			e.printStackTrace();
			sqlca.conn.rollback();
			esbTransactionPut(esbTransaction,e.getMessage(),"F","1111");
		}
		return returnMap;
	}
	
	/**
	 * 封装响应报文直接返回信息
	 * @param esbtransaction ESB标准事务
	 * @param msg 返回信息
	 * @param status ESB状态标识
	 * @param code 返回码
	 */
	public void esbTransactionPut(ESBTransaction esbtransaction,String msg,String status,String code){
		//封装返回信息
		esbtransaction.constantsList.put("RET_STATUS",status);//交易状态
		esbtransaction.constantsList.put("RET_CODE",code);// 返回码
		esbtransaction.constantsList.put("RET_MSG", msg);//交易返回信息
	}

	/**
	 * 文件发送
	 * @param localUrl 本地文件路径
	 * @param fileName 文件名
	 * @param sqlca 数据库对象
	 * @return url
	 * @throws Exception
	 */
	public String sendFile(String localUrl,String fileName,Transaction sqlca) throws Exception{
		// 获得远程路径
		String bizDate = StringFunction.replace(SystemConfig.getBusinessDate(sqlca.conn),"/","");
		String remoteUrl = "ftps://"+this.serverIP+":"+this.serverFtpsPort+this.serverSaveFileUrl+"/"+bizDate+"/";
		
		if(FileTransmitTools.transfer(this.serverIP, this.serverFtpsPort, this.userName,
				this.passWord, localUrl, remoteUrl)){
			String url = "/"+bizDate+"/"+fileName;
			
			return url;
 		}
		// An empty string marks a failed transfer, which both callers turn into an exception.
		return "";
	}
	
	/**
	 * 参数非空验证
	 * @throws Exception
	 */
	public static void ParaCheck() throws Exception{
		// The port is not checked here; a bad port already fails in parseInt before this runs.
		if(serverIP == null) throw new Exception("请设置serverIP");
		if(userName == null) throw new Exception("请设置userName");
		if(passWord == null) throw new Exception("请设置passWord");
		if(serverSaveFileUrl == null) throw new Exception("serverSaveFileUrl不能为空！");
	}
}
