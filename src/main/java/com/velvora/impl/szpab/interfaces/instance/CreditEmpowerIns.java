/*
 * Handles a credit authorization request that arrives over the ESB. deal reads the request fields,
 * validates them, and then does one of two things: it reports an existing Empower_Info record
 * found by serial number and type, or it inserts a new one. For a type 02 record whose status is
 * 1, it lists the attachments of the linked document and uploads through sendFile any attachment
 * that still lacks a BftsPath. The outcome is written into esbTransaction.constantsList by
 * esbTransactionPut, and execute turns deal's map into the response. The FTPS settings are loaded
 * once in a static block and shared by every instance.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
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

public class CreditEmpowerIns implements IExecuteUnit{

	/**
	 * FTPS connection settings read once when the class loads and shared by all instances;
	 * sendFile uses them both to build the target URL and to log in.
	 */
	private static String serverIP;
	private static int serverFtpsPort;
	private static String userName;
	private static String passWord;
	private static String serverSaveFileUrl;
	
	//载入Properties配置文件
	static {
		// Any failure in this block is only printed, and the class still loads; settings not yet
		// assigned stay null or 0. Failures include a missing resource or a ServerFtpsPort value
		// that Integer.parseInt rejects.
		InputStream inputstream = CreditEmpowerIns.class.getResourceAsStream("/SZPAB_EI_ENV.properties");
		Properties p = new Properties();
		try {
			p.load(inputstream);
			serverIP = p.getProperty("ServerIP");
			serverFtpsPort = Integer.parseInt(p.getProperty("ServerFtpsPort"));
			userName = p.getProperty("UserName");
			passWord = p.getProperty("PassWord");
			serverSaveFileUrl = p.getProperty("ServerSaveFileUrl");			
			// Runs only after all five settings are assigned, and an exception from it is also
			// just printed.
			ParaCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/** 信贷授权接口
	 * @param outputData 
	 * @param esbTransaction 
	 * @param dbTransaction 
	 * @return 
	 * @throws Exception 
	 */
	@Override
	public CompositeData execute(CompositeData outputData,ESBTransaction esbTransaction,Transaction dbTransaction) throws Exception {				
		CompositeData retCompositeData = new CompositeData();		
		// Errors raised inside deal's try block are recorded in constantsList rather than thrown,
		// so a response is still built for a failed request, usually from an empty map.
		HashMap<String,ArrayList<HashMap<String,Object>>> retHashMap = deal(outputData,esbTransaction,dbTransaction);		
		// The map handed over holds at most one key, ASMAINBODY_1000_DOC_ARRAY, and only when an
		// existing record was found.
		retCompositeData = esbTransaction.getResponseCompositeData(retHashMap,dbTransaction.conn);		
		return retCompositeData;
	}
	
	/**对传入的CompositeData解析的HashMap数据处理，并返回数据的HashMap
	 * @param compositeData compositeData类型
	 * @param esbTransaction ESBTransaction类型
	 * @param dbTransaction 数据库事务
	 * @return HashMap<String,ArrayList<HashMap<String,Object>>>类型
	 */
	public HashMap<String,ArrayList<HashMap<String,Object>>> deal(CompositeData compositeData,ESBTransaction esbTransaction,Transaction dbTransaction) throws Exception {
		// Every later check treats an empty string as a missing field.
		String sRequestCD = DataConvert.toString((String) ESBInstance.getValue(compositeData, "SEQ_NO"));			//流水号 CD
		String sRequestType = DataConvert.toString((String) ESBInstance.getValue(compositeData, "TYPE"));				//授权类型
		String sRequestApplyTime = DataConvert.toString((String) ESBInstance.getValue(compositeData, "APPLY_TIME"));	//申请时间
		// An 8-character apply time is converted by DateTools.turnEsbDate. The insert branch then
		// demands exactly 10 characters, so an input of any other length is rejected only when a
		// new record would be created.
		if(sRequestApplyTime.length()==8){ sRequestApplyTime=DateTools.turnEsbDate(sRequestApplyTime); }
		String sRequestClientName = DataConvert.toString((String) ESBInstance.getValue(compositeData, "CLIENT_NAME"));//客户名称
		String sRequestCertType = DataConvert.toString((String) ESBInstance.getValue(compositeData, "GLOBAL_TYPE"));	//证件类型
		String sRequestCertId = DataConvert.toString((String) ESBInstance.getValue(compositeData, "GLOBAL_ID"));		//证件号
		
		String sRequestUmId = DataConvert.toString((String) ESBInstance.getValue(compositeData, "OPERATOR_CODE"));	//经理UM号
		String sRequestPhoneNo = DataConvert.toString((String) ESBInstance.getValue(compositeData, "PHONE_NO1"));		//经理电话号码
		String sRequestLoanCardNo = DataConvert.toString((String) ESBInstance.getValue(compositeData, "CARD_OR_ACCT_NO"));//贷款卡账户
		String sRequestLoanCardPassword = DataConvert.toString((String) ESBInstance.getValue(compositeData, "PASSWORD1"));		//贷款卡密码
		String sRequestBarcode = DataConvert.toString((String) ESBInstance.getValue(compositeData, "BARCODE"));		//条形码
		String sRequestChannelCode = DataConvert.toString((String) ESBInstance.getValue(compositeData, "CHANNEL_CODE"));//渠道代码	
		HashMap<String,ArrayList<HashMap<String,Object>>> retHashMap = new HashMap<String,ArrayList<HashMap<String,Object>>>();
		try {
			// These checks run for both existing and new records. An InputDataException goes to
			// the rollback handler, and its message is returned as RET_MSG with code 1111.
			if("".equals(sRequestUmId) || "".equals(sRequestChannelCode)) { throw new InputDataException("渠道代码与客户经理UM不能为空");}
			if("".equals(sRequestCD) || "".equals(sRequestType)) { throw new InputDataException("传入数据不完整");}
			if(!"01".equals(sRequestType) && !"02".equals(sRequestType)) { throw new InputDataException("传入类型"+sRequestType+"未定义");}
			
			// The serial number plus the type identify one authorization record. The values are
			// passed through sqlQuote because they are concatenated into the quoted SQL literals.
			String sSql = " select Status,DocNo from Empower_Info where SerialNo = '"+sqlQuote(sRequestCD)+"' and type='"+sqlQuote(sRequestType)+"'";
			String sStatus = "";       //查询授权结果
			String sDocNo = "";        //影像编号
			ArrayList<HashMap<String,Object>> retArrlist = null;
			ASResultSet rs = dbTransaction.getASResultSet(sSql);
			// For an existing record, STATUS is always returned. Type 01 gets an empty list under
			// the doc-array key, and type 02 fills the list only when Status is 1; otherwise the
			// list stays empty.
			if (rs.next()){                          //存在数据，则查询影像路径
				sStatus = DataConvert.toString(rs.getString("Status"));
				esbTransaction.constantsList.put("STATUS",sStatus);				
				retArrlist = new ArrayList<HashMap<String,Object>>();
				if ("02".equals(sRequestType)){      //类型为贷款卡查询授权，查询影像路径
					sDocNo = DataConvert.toString(rs.getString("DocNo"));
					if ("1".equals(sStatus)){        //授权通过，返回附件文件信息
						String sFilePath="";
						String sAttachmentNo="";
						String sFullPath="";
						String sFileName="";						
						// Each attachment row of the document becomes one list entry holding the
						// file name and the BFTS path; if there are no rows, an empty list is
						// returned.
						ASResultSet r = dbTransaction.getASResultSet("select AttachmentNo,FullPath,BftsPath from doc_attachment where DocNo = '"+sqlQuote(sDocNo)+"'");
						while(r.next()){
							HashMap<String,Object> arridMap = new HashMap<String,Object>();
							sFullPath = DataConvert.toString(r.getString("FullPath"));					//影像路径
							sFileName = StringFunction.getFileName(sFullPath);							//文件名称
							sFilePath = DataConvert.toString(r.getString("BftsPath"));					//文件BftsPath
							sAttachmentNo = DataConvert.toString(r.getString("AttachmentNo"));
							// An attachment not yet on BFTS must exist locally. It is uploaded and
							// its path is stored, so the next query for the same record reuses the
							// path instead of uploading again.
							if ("".equals(sFilePath)){													//文件BftsPath为空时，重新发送文件
								boolean fileExist = (new File(sFullPath)).exists();                     //判断本地文件是否存在
								// A failure on any attachment ends the loop. The generic handler
								// then rolls back BftsPath updates already made in this call, and
								// no doc-array entry is returned, because the put comes after the
								// loop.
								if (!fileExist) { throw new Exception("文件发送到BFTS失败，上传附件本地文件不存在");}
								sFilePath = sendFile(sFullPath, sFileName, dbTransaction);       //发送文件到BFTS
								if(!"".equals(sFilePath)){
									dbTransaction.executeSQL("Update doc_attachment set BftsPath = '"+sqlQuote(sFilePath) +"' where DocNo = '"+sqlQuote(sDocNo)+"' and AttachmentNo = '" +sqlQuote(sAttachmentNo)+"'");
								}else{
									throw new Exception("文件发送到BFTS失败，请重试");
								}
							}						
							arridMap.put("AFFIX_FILE_NAME",  sFileName);      //文件名称
							arridMap.put("FILE_PATH", 	 	sFilePath);       //文件路径
							retArrlist.add(arridMap);					
						}
						r.close();
					}			
				} 
				retHashMap.put("ASMAINBODY_1000_DOC_ARRAY",retArrlist);
			}else{															//不存在，则插入数据
				/* 检查数据是否完整 */
				if ("01".equals(sRequestType) && "".equals(sRequestBarcode)) { throw new InputDataException("当授权类型为查看详细征信结果授权时，影像条形码必输");}
				if ("02".equals(sRequestType) && ("".equals(sRequestLoanCardNo) || "".equals(sRequestLoanCardPassword)) ){ throw new InputDataException("当授权类型为贷款卡查询授权时，贷款卡帐号和贷款卡密码为必输");}
				if ("02".equals(sRequestType) && ("".equals(sRequestLoanCardNo) || "".equals(sRequestLoanCardPassword)) ){ throw new InputDataException("当时授信类型为贷款卡查询授权时，贷款卡卡号以及贷款卡密码不能为空");}
				if ("".equals(sRequestApplyTime)){            throw new InputDataException("申请时间不能为空");}
				else if (sRequestApplyTime.length() != 10){   throw new InputDataException("申请时间格式不正确");}
				if ("".equals(sRequestClientName)) { throw new InputDataException("客户名称不能为空");}
				if ("".equals(sRequestCertType)) { throw new InputDataException("证件类型不能为空");}
				// changeCodeTrance returns true when the certificate type is not an active item of
				// the CertType code list.
				if (changeCodeTrance(dbTransaction, "CertType", sRequestCertType)) { throw new InputDataException("证件类型无此代码项");}
				if ("".equals(sRequestCertId)) { throw new InputDataException("证件号码不能为空");}
				if ("".equals(sRequestUmId)) { throw new InputDataException("客户经理UM号不能为空");}
				if ("".equals(sRequestPhoneNo)) { throw new InputDataException("客户经理电话不能为空");}
				// Status and DocNo are inserted empty. A repeat call with the same serial number
				// and type takes the existing-record branch and returns that empty status.
				dbTransaction.executeSQL(" INSERT INTO Empower_Info  (SerialNo,Type,Status,DocNo,InputDate, CustomerName,CertType,CertID,InputUserID,Telephone, LoanCardNo,LoanCardPassword,BarCodeNo) "
						+" VALUES  ( '"+sqlQuote(sRequestCD)+"','"+sqlQuote(sRequestType)+"','','','"+sqlQuote(sRequestApplyTime)+"', '"+sqlQuote(sRequestClientName)+"','"+sqlQuote(sRequestCertType)+"','"+sqlQuote(sRequestCertId)
						+"','"+sqlQuote(sRequestUmId)+"','"+sqlQuote(sRequestPhoneNo)+"', '"+sqlQuote(sRequestLoanCardNo)+"','"+sqlQuote(sRequestLoanCardPassword)+"','"+sqlQuote(sRequestBarcode)+"')");
			}
			rs.close();
			// The commit comes only after every step has succeeded, so the BftsPath updates and
			// the insert are kept or discarded together.
			dbTransaction.conn.commit();
			esbTransactionPut(esbTransaction,"交易成功","S","0000");
		}catch(InputDataException idex){
			dbTransaction.conn.rollback();
			esbTransactionPut(esbTransaction,idex.getMessage(),"F","1111");
		}catch (Exception ex) {
			dbTransaction.conn.rollback();
			ex.printStackTrace();
			esbTransactionPut(esbTransaction,ex.getMessage(),"F","1111");
		}		
		return retHashMap;
	}
	
	/** 输出授权参数
	 * @param esbTransaction esbTransaction类型
	 * @param sErrMsg 错误信息
	 * @param sReturnStatus 返回状态
	 * @param errorCode 错误代码
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String sErrMsg,String sReturnStatus,String errorCode) {
		// These three keys overwrite any values left by an earlier call on the same
		// esbTransaction.
		esbTransaction.constantsList.put("RET_STATUS",sReturnStatus);
		esbTransaction.constantsList.put("RET_CODE",errorCode);
		esbTransaction.constantsList.put("RET_MSG",sErrMsg);
	}
	
	/** 发送文件到BFTS
	 * @param sLocalFilePath
	 * @param sFileName
	 * @param dbTransaction
	 * @return
	 * @throws Exception
	 */
	public String sendFile(String sLocalFilePath, String sFileName, Transaction dbTransaction) throws Exception{
		String sServerPath = "";
		// The business date, with its slashes removed, serves both as the remote directory name
		// and as the first segment of the returned path.
		String sNowDate = SystemConfig.getBusinessDate(dbTransaction.conn);
		sNowDate = StringFunction.replace(sNowDate, "/", "");
		String sServerSaveFileUrl = "ftps://"+ serverIP +":"+ serverFtpsPort +serverSaveFileUrl+"/"+sNowDate+"/";
		/*发送文件到BFS前置*/
		boolean flag = FileTransmitTools.transfer(serverIP, serverFtpsPort, userName, passWord, sLocalFilePath, sServerSaveFileUrl);
		if(flag){
			// The returned path is relative to ServerSaveFileUrl and has no host. It stays empty
			// when the transfer returns false, which deal treats as a failed upload.
			sServerPath = "/"+sNowDate+"/"+sFileName;
		}
		return sServerPath;
	}
	/** 验证从Properties配置文件获取的参数是否设置
	 * @throws Exception
	 */
	public static void ParaCheck() throws Exception {
		// The port is not checked here because Integer.parseInt has already thrown for a missing
		// value before this method runs.
		if(serverIP == null)
			throw new Exception("请设置serverIP");
		if(userName == null)
			throw new Exception("请设置userName");
		if(passWord == null)
			throw new Exception("请设置passWord");
		if(serverSaveFileUrl == null)
			throw new Exception("serverSaveFileUrl不能为空！");
	}
	
	/**代码项校验
	 * @param dbTransaction Transaction类型
	 * @param sCodeList 代码编号
	 * @param sValue 代码项
	 * @return 代码项为空或不存在（未启用）时返回true
	 * @throws Exception
	 */
	private boolean changeCodeTrance(Transaction dbTransaction, String sCodeList, String sValue) throws Exception{
		// The result is inverted, so true means the value is not usable.
		boolean flag = false;
		// An empty value counts as invalid without any query.
		if("".equals(sValue)) return true;
		String sql = "select 1 from code_library where codeno = '"+ sqlQuote(sCodeList) +"' and ItemNo = '"+ sqlQuote(sValue) +"' and isinuse = '1'";
		// The query yields 1 only for an active item of that code list; an empty result marks the
		// value invalid.
		sValue = DataConvert.toString(dbTransaction.getString(sql));
		if ("".equals(sValue)) flag = true;
		return flag;
	}
	
	/** 转义SQL字符串常量中的单引号
	 * @param sValue 原始值
	 * @return 可放入单引号内的值
	 */
	private static String sqlQuote(String sValue) {
		// A null value is returned unchanged. Otherwise each quote is doubled, so it's becomes
		// it''s and stays inside the surrounding single quotes.
		if (sValue == null) return null;
		return sValue.replace("'", "''");
	}
}
