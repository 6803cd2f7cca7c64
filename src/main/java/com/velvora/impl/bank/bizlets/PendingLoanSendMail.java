/*
 * Sends a batch of pending-loan disbursement records to a lending partner. run takes an
 * "@"-separated list of business_putout serial numbers. For a fixed set of line IDs it pushes the
 * data directly through LinkDealService. Otherwise it builds a dated folder with CreateFile, fills
 * it with a partner spreadsheet and downloaded image files, zips it with any user upload, and
 * delivers the zip by SFTP, an HTTP mail platform or MailWillSender. On success it marks each
 * record as sent, stamps a batch number and flags the upload_loandata row as consumed. CreateFile
 * writes the zipFileName field, and both image helpers map disbursement numbers to application
 * numbers through getSerialnoByPutOutNo.
 */
package com.velvora.impl.bank.bizlets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvora.account.util.CalculationTools;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.lending.bizlets.MailWillSender;
import com.velvora.are.lang.DateX;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.util.HttpClientGet;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.linkBank.service.CreateConfirmationNew;
import com.seldetia.linkBank.service.GetBizDataService;
import com.seldetia.linkBank.service.LinkDealService;
import com.seldetia.linkBank.service.MailSendHttpService;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 待放款邮件发送类
 *
 */
public class PendingLoanSendMail extends Bizlet{
	
	//定义图片路径的objecttype
	private String objectType = "CBCreditApply";
	
	//定义压缩包名称
	private String zipFileName = "";
	//关联压缩包名称
	private String otherZipFileName = "";
	
	/**
	 * 发送待放款资料：对接系统的合作方直接推送，其他合作方生成压缩包后通过邮件或SFTP发送
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception{
	
		//获取传入参数
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sOrgID = (String)this.getAttribute("OrgID");
		String sLineID = (String) this.getAttribute("LineID");
		String sUserID = (String) this.getAttribute("UserID");
		// A supplement flag of "Y" marks a resend: the mail subject becomes a fixed text, folder
		// names get a "补发" prefix and the send batch number is left unchanged.
		String sSupplementSendFlag = DataConvert.toString((String)this.getAttribute("SupplementSendFlag"));//补发标志
		
		// Null inputs become empty strings so the later equals, split and string concatenation
		// calls do not throw; an empty SerialNo splits into one empty element.
		if(sSerialNo == null) sSerialNo = "";
		if(sOrgID == null) sOrgID = "";
		if(sLineID == null) sLineID = "";
		if(sUserID == null) sUserID = "";
		
		//定义变量
		ASResultSet rs3 = null;
		String sSql = "";
		// Holds the delivery outcome returned to the caller; only the exact value "succeed"
		// triggers the status updates at the end, and any other value (an error code from a mail
		// service) is returned unchanged.
		String sMailFileArr=null;
		
		String sRecipient = "";//邮件接收地址
		String sSender = "";//邮件发送地址
		String sCopied= "";//邮件抄送地址
		String sPassWord= "";//发送者邮件密码

		String sLineIDName = "";//界面上的贷款品种名称
		//扣款日期，出账汇总表与发送附件的文件名都以此为基础
		String sDate = ""; //扣款日期	
		
		CalculationTools ct = new CalculationTools();
		
		//获取当前扣款日期
		sDate = DataConvert.toString(Sqlca.getString("select CURDEDUCTDATE  from  ploan_setup"));
		
  		// The calendar is read once; its hour decides the morning or afternoon batch further down.
  		Calendar calendar = Calendar.getInstance();
  		String batch = "";//批次
  		String batchName = "";//批次名称
  		String batchCode = "";
  		
    	// The label lets the branch below jump past the direct-push code to the mail path when a
    	// sender mailbox is configured for that line.
    	linkBank:
    	if("RL20161029000001@RL20170214000001@RL20170306000002@RL20170414000001@RL20170310000002@RL20170516000001@RL20170707000001@RL20170516000002@RL20170901000001@RL20170912000001@RL20171027000001".contains(sLineID)){
			// For this line, a non-blank SENDER in the mail config means delivery by mail; with no
			// sender, only a single serial number may be pushed. For example, "A@B" splits into 2
			// parts and returns "FullSystemDockingFail".
			if(sLineID.equals("RL20161029000001")){
				String sendFlag = DataConvert.toString(Sqlca.getString("Select SENDER from PendingLoanMail_config where BelongOrg ='"+escapeSql(sOrgID)+"' and LineID='"+escapeSql(sLineID)+"'"));
    			if(!"".equals(sendFlag.trim())){//已配置发送邮箱，按线下对接走邮件发送
    				System.out.println("石嘴山银行---按照线下对接");
    				break linkBank;
    			}else{
    				System.out.println("石嘴山银行---按照全系统对接");
    				if(sSerialNo.split("@").length != 1){
						return "FullSystemDockingFail";
					}
    			}
    		}
	   		// Business data gathered for "sendloan" is passed to the partner service together with
	   		// the path of the newest unconsumed upload (uploadflag '0') for this line and
	   		// deduction date, and the supplement flag.
	   		JSONObject jsonObject = new LinkDealService().sendLoanApplyToBank(GetBizDataService.GetData(Sqlca,sSerialNo, sLineID, "sendloan"), sLineID,
	   				DataConvert.toString(Sqlca.getString(" select uploadpath from upload_loandata  where  serialno=(select max(serialno) from  upload_loandata  where lineid='"+escapeSql(sLineID)+"' and  inputdate like  '"
			+sDate+"%')  and  uploadflag='0'")),sSupplementSendFlag);
	    	if(jsonObject != null)
	    		{
	    		      String code = jsonObject.getString("RET_CODE");	    		    
	    		      String codeMsg = jsonObject.getString("RET_MSG");
	    		      // Either RET_CODE or RET_MSG equal to "SUCCESS" counts as success; a null
	    		      // reply or any other value returns "failed" without touching the records.
	    		      if("SUCCESS".equals(code) || "SUCCESS".equals(codeMsg)){
	    		    	 
	    		    	  String[] arrSerialNo = sSerialNo.split("@");//用于更改流水发送状态
						  for(int i =0 ; i< arrSerialNo.length; i++){
						   // Status '1' marks each disbursement record as sent.
						   Sqlca.executeSQL("update business_putout  set status='1'  where serialno='"+escapeSql(arrSerialNo[i])+"'");
						  }
	    		    	  // Resends and two listed lines keep their existing batch number. sDate1
	    		    	  // is taken once, so every record in one send shares the same value of
	    		    	  // lineID + "_" + yyyyMMddHHmmss; a send at 09:30:00 gives a value ending
	    		    	  // in "093000".
	    		    	  if(!"Y".equals(sSupplementSendFlag) && !"RL20141128000002".equals(sLineID) && !"RL20170912000001".equals(sLineID)){
	    		    		  Date sDate1 = new Date();
							  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
							  for(int i =0 ; i< arrSerialNo.length; i++){
								  Sqlca.executeSQL("update business_putout  set SENDBATCHNO='"+escapeSql(sLineID)+"_"+sdf.format(sDate1)+"',SENDUSERACCOUNT='" + escapeSql(sUserID) +"' where serialno='" + escapeSql(arrSerialNo[i]) +"'");
							  }
	    		    	  }
	    		    	  // Flags the newest upload for this line, user and date as consumed so a
	    		    	  // later send does not attach it again.
	    		    	  Sqlca.executeSQL(" update  upload_loandata set  uploadflag='1'  where  serialno=(select max(serialno) from  upload_loandata  where lineid='"+escapeSql(sLineID)+"'  and userid='"+escapeSql(sUserID)+"'  and  inputdate like  '"
	   								+sDate+"%')  and  uploadflag='0'");
	    			     // A direct push returns here, so no folder, spreadsheet or mail is
	    			     // produced for these lines.
	    			     return "succeed";
	    		    
	    		      }else {return "failed";}
	    		}else{return "failed";}	
		}	

		// The SFTP line skips the mail config lookup, so its sender and recipient stay empty.
		if(!"RL20151110000001".equals(sLineID)){
			// selectOrg is spliced into an IN clause to count the distinct input organisations
			// behind the chosen records.
			String selectOrg = CalculationTools.getSerialNo(sSerialNo);
    		int multiOrgNum = DataConvert.toInt(Sqlca.getString("select count(distinct inputorgid) from business_putout bp where bp.serialno in ("+selectOrg+")"));
    		// For this line the organisation comes from the chosen records: one distinct
    		// organisation replaces sOrgID, and more than one returns "Choose" so the caller can
    		// ask for a narrower selection.
    		if("RL20161206000001".equals(sLineID) && multiOrgNum == 1){//所选业务属于同一机构时，取该机构的邮件配置
    			sOrgID = DataConvert.toString(Sqlca.getString("select distinct inputorgid from business_putout bp where bp.serialno in ("+selectOrg+")"));
    		}else if("RL20161206000001".equals(sLineID) && multiOrgNum > 1){
    			return "Choose";
    		}
			sSql = "Select count(*) from PendingLoanMail_config where BelongOrg ='"+escapeSql(sOrgID)+"' and LineID='"+escapeSql(sLineID)+"'";
			// A count of "0" returns "MailFail" before any folder or file is created.
			if(DataConvert.toString(Sqlca.getString(sSql)).equals("0")) return "MailFail";//无邮件对应配置信息
			sSql = "Select Recipient,Sender,Copied,SenderPassWord from PendingLoanMail_config where BelongOrg ='"+escapeSql(sOrgID)+"' and LineID='"+escapeSql(sLineID)+"' order by SerialNo"; 
			rs3 = Sqlca.getASResultSet(sSql);
			// Only the first config row in SerialNo order is used; the break stops the loop after
			// it.
			while(rs3.next()){
				sRecipient   =  DataConvert.toString(rs3.getString("Recipient"));		
				sSender      =  DataConvert.toString(rs3.getString("Sender"));		
				sCopied      =  DataConvert.toString(rs3.getString("Copied"));		
				sPassWord      =  DataConvert.toString(rs3.getString("SenderPassWord"));
				if(sRecipient==null) sRecipient = "";
				if(sSender==null) sSender = "";
				if(sCopied==null) sCopied="";
				if(sPassWord==null) sPassWord="";
				
				break;
			}
			rs3.close();
			System.out.println("-----sRecipient==--------"+sRecipient+"-----sSender==------"+sSender+"-----sCopied==-----"+sCopied+"----sLineID--"+sLineID);
			
		}
		/**
		 * 判断批次是上午1还是下午2
		 */
		if(calendar.get(Calendar.HOUR_OF_DAY)<12){
			// Hours 0–11 give the morning batch with code "1" and hours 12–23 the afternoon batch
			// with code "2". For example, 11:59 gives "1" and 12:00 gives "2".
			batch = "上午";
			batchName = "上午批次";
			batchCode="1";
		} else{
			batch = "下午";
			batchName = "下午批次";
			batchCode="2";
		}		
		//获取生成的文件
  		String fileZipPath = CreateFile(Sqlca,sLineID,sDate,batchName,batchCode,sSerialNo,sSupplementSendFlag);
		// Each listed line writes its partner spreadsheet into the new folder through the matching
		// CalculationTools method and sets the name used in the mail subject. A line outside this
		// chain gets no spreadsheet and an empty name.
		if("RL20150105000002".equals(sLineID)){
			//廊坊
			ct.CreateXlsLF(Sqlca,sSerialNo,fileZipPath,sDate);
			
			sLineIDName = "廊坊银行待放款";
		}else if("RL20150629000003".equals(sLineID)){
			//北京
			ct.CreateXlsBJ(Sqlca,sSerialNo,fileZipPath,sDate);
				
			sLineIDName = "北京银行待放款";
		}else if("RL20151021000002".equals(sLineID)){
			//汉口
			ct.CreateXlsHK(Sqlca,sSerialNo,fileZipPath,sDate);
				
			sLineIDName="汉口银行待放款";
		}else if("RL20151110000001".equals(sLineID)){
			//九江
			ct.CreateXlsJJ(Sqlca,sSerialNo,fileZipPath,sDate);
				
			sLineIDName ="九江银行待放款";
		}else if("RL20151127000001".equals(sLineID)){
			//焦作中旅
			ct.CreateXlsJZZL(Sqlca,sSerialNo,fileZipPath,sDate);
			
			sLineIDName ="焦作中旅银行待放款";
		}else if("RL20151210000001".equals(sLineID)){
			//安信小贷
			ct.CreateXlsAX(Sqlca,sSerialNo,fileZipPath,sDate);
			
			sLineIDName ="安信小贷待放款";
		}else if("RL20151214000001".equals(sLineID)){
			//广州银行
			ct.CreateXlsGZ(Sqlca,sSerialNo,fileZipPath,sDate);
				
			sLineIDName ="广州银行待放款";
		}else if("RL20160413000004".equals(sLineID)){
			//德州
			ct.CreateXlsDZ(Sqlca,sSerialNo,fileZipPath,sDate);
			
			sLineIDName ="德州银行待放款";
		}else if("RL20160418000001".equals(sLineID)){
			//四川天府
			ct.CreateXlsNC(Sqlca,sSerialNo,fileZipPath,sDate);
				
			sLineIDName ="四川天府银行待放款";
		}else if("RL20160427000001".equals(sLineID)){
			//苏州
			ct.CreateXlsSZ(Sqlca,sSerialNo,fileZipPath,sDate);
			
			sLineIDName ="苏州银行待放款";
		}else if("RL20160509000001".equals(sLineID)){
			//宁波通商
			ct.CreateXlsLBTS(Sqlca,sSerialNo,fileZipPath,sDate);
				
			sLineIDName ="宁波通商银行待放款";
		}else if("RL20160602000001".equals(sLineID)){
			//哈尔滨银行待放款
			ct.CreateXlsHEB(Sqlca,sSerialNo,fileZipPath,sDate);
			sLineIDName ="哈尔滨银行待放款";
		}else if("RL20160801000001".equals(sLineID)){
			//修文
			ct.CreateXlsXWNS(Sqlca,sSerialNo,fileZipPath,sDate);
			
			sLineIDName ="修文农村信用合作联社待放款";
		}else if("RL20161029000001".equals(sLineID)){
			ct.CreateXlsSZS(Sqlca,sSerialNo,fileZipPath,sDate);
			sLineIDName ="石嘴山银行待放款";
		}else if("RL20161012000001".equals(sLineID)){
			ct.CreateXlsHJS(Sqlca,sSerialNo,fileZipPath,sDate);
			sLineIDName ="海金社待放款";
		}else if("RL20161206000001".equals(sLineID)){
			ct.CreateXlsDG(Sqlca,sSerialNo,fileZipPath,sDate);
		    sLineIDName ="东莞银行待放款";
		}else if("RL20161202000001".equals(sLineID)){
			ct.CreateXlsSNJR(Sqlca,sSerialNo,fileZipPath,sDate);
			sLineIDName ="苏宁金融待放款";
		}else if("RL20161214000001".equals(sLineID)){
			ct.CreateXlsCZ(Sqlca,sSerialNo,fileZipPath,sDate);
			sLineIDName ="稠州银行待放款";
		}else if("RL20170104000002".equals(sLineID)){
			ct.CreateXlsRTXD(Sqlca,sSerialNo,fileZipPath,sDate);
			sLineIDName ="润通小贷待放款";
		}else if("RL20161207000001".equals(sLineID)){
			ct.CreateXlsHB(Sqlca,sSerialNo,fileZipPath,sDate);
		    sLineIDName ="湖北银行待放款";
		}else if("RL20161104000001".equals(sLineID)){
			ct.CreateXlsZQJR(Sqlca,sSerialNo,fileZipPath,sDate);
			sLineIDName ="正勤金融待放款";
		}
		//批量导出影像资料
		
		if("RL20151110000001".equals(sLineID)){//九江银行按支行分文件夹
			// The SFTP line sorts images into folders by branch and by customer name plus ID
			// number; every other line uses one folder per customer name.
			getImageDataJJ(Sqlca,sSerialNo,fileZipPath,sLineID);
		}else{
			getImageData(Sqlca,sSerialNo,fileZipPath,sLineID);
		}
		
		//笔数@金额
		String[] sendData = null;
		// The helper returns "count@amount"; index 0 is the number of customers and index 1 is the
		// total amount quoted in the mail body.
		sendData = ct.getCountAndBusinessSum(Sqlca, sSerialNo,sLineID).split("@");	
		 /**
		  * 获取当前用户的姓名
		  */
		String sUserName = DataConvert.toString(Sqlca.getString(" select username from user_info where userid='"+escapeSql(sUserID)+"'"));
		//推荐确认函盖章
		String sRecommendSealFlag = DataConvert.toString(Sqlca.getString(" select recommendSealFlag from PendingLoanMail_config  where lineid='"+escapeSql(sLineID)+"'"));
		// When the line's config sets recommendSealFlag to "Y", a confirmation PDF is built in the
		// folder. It is uploaded to the file store and shared for 60*60*60 = 216000 seconds, then
		// sent to the signature service to be sealed at the "盖章处" position. The signed copy is
		// downloaded over the same local PDF, so the zip built later holds the sealed file.
		if("Y".equals(sRecommendSealFlag)){
			CreateConfirmationNew cc = new CreateConfirmationNew();
			File pdfFile= cc.createConfirmation(Sqlca, sSerialNo, sLineID, sUserID,fileZipPath); 
			try{
				String fileId = CommonFileStoreDAOStaticImpl.newFile("pdf");
				CommonFileStoreDAOStaticImpl.modifyFile(fileId, pdfFile);
				//分享
				String shareId = CommonFileStoreDAOStaticImpl.shareFile(fileId , 60*60*60,
						CommonFileStoreDAOStaticImpl.SHARE_AUTH.rw);
				System.out.println("分享文件ID：" +shareId );
				Map<String,String> params = new HashMap<String,String>();
				params.put("fileId", shareId);
				params.put("channel", "推荐确认函");
				params.put("userName", sUserName);
				Map<String, String> posBean = new HashMap<String, String>();
				posBean.put("posType", "1");
				posBean.put("key", "盖章处");
				params.put("posBean", JSONObject.toJSONString(posBean));	
				JSONObject RS = HttpClientGet.doPost(EnvTools.getProperty("SignaTureURL").trim() + "/api/organSignatureById.do", params);
				// data is parsed before code is checked, so a failing reply is rejected below; any
				// exception in this block is printed and also returns "CommonFilefailed".
				String code = RS.getString("code");
				JSONObject data = JSON.parseObject(RS.getString("data"));
				String zipFileId = data.getString("fileId");
				if(!"00".equals(code)){
					return "CommonFilefailed";
				}
				System.out.println("共享回来的fileid："+zipFileId );
				//下载到本地
				CommonFileStoreDAOStaticImpl.loadFileToLocalFile(zipFileId, pdfFile);
			}catch(Exception e){
				e.printStackTrace();
				return "CommonFilefailed";
			}
		}
		/**
		 * 客户上传的资料压缩包
		 */
		otherZipFileName = DataConvert.toString(Sqlca.getString("select uploadpath  from  upload_loandata  where  serialno=(select max(serialno) from  upload_loandata  where  lineid='"+escapeSql(sLineID)+"'  and  userid='"+escapeSql(sUserID)+"'  and  inputdate like  '"
			+sDate+"%')  and  uploadflag='0' "));
		// The newest unconsumed upload for this line, user and date; an empty value means there is
		// no extra package to attach.
		if(otherZipFileName == null) otherZipFileName="";
		//压缩包，邮件全部  
  		File outFileZIP2 =null;
  		
  		// Both branches build the same archive: the folder path plus ".zip", holding the generated
  		// folder and, when an upload exists, the uploaded file beside it.
  		if("RL20151110000001".equals(sLineID)){
  			//九江银行
  			if(!"".equals(otherZipFileName)){
  				File[] files = {new File(fileZipPath),new File(otherZipFileName)};
  				outFileZIP2 = new File(fileZipPath+(".zip"));
	  			ct.ZipFiles(outFileZIP2, "", files);
  			}else{
  				File[] files = {new File(fileZipPath)};
	  			outFileZIP2 = new File(fileZipPath+(".zip"));
	  			ct.ZipFiles(outFileZIP2, "", files);
  			}
  		}else{
  			File[] files = null;
  			if(!"".equals(otherZipFileName)){
  				files = new File[]{new File(fileZipPath),new File(otherZipFileName)};
  				outFileZIP2 = new File(fileZipPath+(".zip"));
	  			ct.ZipFiles(outFileZIP2, "", files);
  			}else{
  				files = new File[]{new File(fileZipPath)};
	  			outFileZIP2 = new File(fileZipPath+(".zip"));
	  			ct.ZipFiles(outFileZIP2, "", files);
  			}
  		}
  		//--------------topBusinessType贷款类别-------------------
  		String[] sNo = sSerialNo.split("@");
  		// The loan type is read from the first serial number only; type "030" adds a "【抵押】" tag to
  		// the front of the mail subject.
  		String topBusinessType = DataConvert.toString(Sqlca.getString(" select TOPBUSINESSTYPE from business_putout bp where bp.serialno='"+escapeSql(sNo[0])+"'"));
  		String mark = "";
  		if("030".equals(topBusinessType)){
  			mark = "【抵押】";
  		}
  		
  		//发邮件
  		if("RL20151110000001".equals(sLineID)){//九江银行通过SFTP上传压缩包
  			// The SFTP line uploads the zip with its own JJ_FTP_* settings instead of mailing it.
  			SftpUtil sftp = new SftpUtil();
  			ChannelSftp c = sftp.connect(
					EnvTools.getProperty("JJ_FTP_IP").trim(),
					Integer.parseInt(EnvTools.getProperty("JJ_FTP_PORT").trim()),              
					EnvTools.getProperty("JJ_FTP_USER").trim(),
					EnvTools.getProperty("JJ_FTP_PASSWORD").trim(),
					EnvTools.getProperty("JJ_FTP_ROOT").trim());
  			// The remote name is the last path segment plus ".zip"; a folder ending in "/D_1_ORG"
  			// uploads as "D_1_ORG.zip".
  			String fileName = fileZipPath.substring(fileZipPath.lastIndexOf('/')+1)+".zip";//上传后的文件名
			//文件存储路径以及名称
			sftp.uploadFile(
					EnvTools.getProperty("JJ_FTP_ROOT").trim(), fileZipPath+(".zip"),fileName,
					EnvTools.getProperty("JJ_FTP_SAVE_PATH").trim(), c);
  			sMailFileArr = "succeed";
  			
  		}else if(sSender.contains(".cn")){//发送邮箱为.cn域名时调用邮件平台
  			StringBuffer description = new StringBuffer();
  			//涉及批次名称
  			description.append("您好："+"附件为"+sDate+"待放款客户资料，今天"+batch+"一共"+sendData[0]+"个客户，合计金额"+sendData[1]+"元，请查收，谢谢!");
  			//构造请求参数
  			JSONObject paramMap = new JSONObject();
  			//主题
  			if("Y".equals(sSupplementSendFlag)){//补发附件
  				paramMap.put("subject", "大数补充资料发送");
  			}else{
  				// The subject joins the optional type tag, the deduction date, the line name and
  				// the batch name.
  				paramMap.put("subject", mark+sDate+sLineIDName+batchName);
  			}
  			//接收地址
  			paramMap.put("toAddress", sRecipient);
  			//发送人账号
  			paramMap.put("userName", sSender);
  			paramMap.put("toBlindCarBonCopy", "");
  			//抄送地址
  			paramMap.put("toCarBonCopy", sCopied);
  			//内容
  			paramMap.put("content", description.toString());

  			CommonFileStoreDAOStaticImpl c = new CommonFileStoreDAOStaticImpl();
  			//附件fileid
  			String fileId = c.newFile("f","zip");
  			c.modifyFile(fileId, outFileZIP2);
  			paramMap.put("attachFiles", fileId);
  			paramMap.put("attachFilesName", outFileZIP2.getName());
  			System.out.println("调用邮件平台参数：" +paramMap.toJSONString());
  			JSONObject RS = MailSendHttpService.doPost(paramMap);
  			String code = RS.getString("code");
  			if("00".equals(code)){
  				sMailFileArr = "succeed";
  			}else{
  				sMailFileArr = code;
  			}
  		}else{
  			// Any other sender goes through MailWillSender with the stored sender password and the
  			// local zip path as the attachment; its return value becomes the result.
  			StringBuffer description = new StringBuffer();
  			//涉及批次名称
  			description.append("您好："+"附件为"+sDate+"待放款客户资料，今天"+batch+"一共"+sendData[0]+"个客户，合计金额"+sendData[1]+"元，请查收，谢谢!");
  			HashMap inputPara = new HashMap();
  			//主题
  			if("Y".equals(sSupplementSendFlag)){//补发附件
  				inputPara.put("Subject", "大数补充资料发送");
  			}else{
  				inputPara.put("Subject",mark+sDate+sLineIDName+batchName);
  			}
  			//接收邮箱			
  			inputPara.put("ToAddress", sRecipient);
  			//发送邮箱
  			inputPara.put("FromAddress", sSender);
  			//发送邮箱密码
  			inputPara.put("PassWord", sPassWord);
  			//抄送邮箱
  			inputPara.put("ToCarbonCopyAddress", sCopied);
  			//邮件内容
  			inputPara.put("Description", description.toString());
  			//附件
  			inputPara.put("AttachFileNames", fileZipPath+(".zip"));
  			MailWillSender objSender = new MailWillSender(inputPara);
  			sMailFileArr = objSender.mailSendWill();
  		}
		
		// Only a "succeed" result changes the records. Each one gets status '1' and a sendTime
		// made from today's date and the current time. Outside resends and the one excluded line,
		// all records also get one shared batch number. The consumed upload is then flagged.
		if("succeed".equals(sMailFileArr)){
			String[] arrSerialNo = sSerialNo.split("@");//用于更改流水发送状态
			for(int i =0 ; i< arrSerialNo.length; i++){
				Sqlca.executeSQL("update business_putout  set status='1',sendTime='"+StringFunction.getToday()+" "+StringFunction.getNow()+"'  where serialno='"+escapeSql(arrSerialNo[i])+"'");
		    }
			//补发时不更新发送批次号
			if(!"Y".equals(sSupplementSendFlag) && !"RL20141128000002".equals(sLineID)){
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				for(int i =0 ; i< arrSerialNo.length; i++){
					Sqlca.executeSQL("update business_putout  set SENDBATCHNO='"+escapeSql(sLineID)+"_"+sdf.format(date)+"',SENDUSERACCOUNT='" + escapeSql(sUserID) +"' where serialno='" + escapeSql(arrSerialNo[i]) +"'");
				}
			}
	   		Sqlca.executeSQL(" update  upload_loandata set  uploadflag='1'  where  serialno=(select max(serialno) from  upload_loandata  where lineid='"+escapeSql(sLineID)+"'  and userid='"+escapeSql(sUserID)+"'  and  inputdate like  '"
	   								+sDate+"%')  and  uploadflag='0'");
		}	
		
		// Returns "succeed", or the failure text from the delivery step, which the caller uses to
		// report the outcome.
		return sMailFileArr;
		
	}
	
	/**
	 * 创建存放待放款资料的文件夹
	 * @param Sqlca
	 * @param lineId 贷款品种编号
	 * @param sDate 扣款日期
	 * @param batchName 批次名称
	 * @param batchCode 批次编号
	 * @param SerialNo 出账流水号，以@分隔
	 * @param sysDate 补发标志
	 * @return 文件夹路径
	 * @throws Exception
	 */
	public String CreateFile(Transaction Sqlca,String lineId,String sDate,String batchName,String batchCode,String SerialNo,String sysDate) throws Exception{
		//存放图片的路径
		String imagePath = ASConfigure.getASConfigure().getConfigure("ImageDocumentZip");
		//获取日期用于生成文件夹
		String foldersMonthday =  DateX.format(new Date(),"yyyy/MM/dd");
		//前缀路径
		String uriPrefix = imagePath + "/"+foldersMonthday ;
		
		//获取合作方名称
		String partnerName = DataConvert.toString(Sqlca.getString("select PARTNERNAME from cl_info_p where lineid='"+escapeSql(lineId)+"'"));
		
		/**
		 * 九江银行按照支行分文件夹，文件名按照 扣款日期 + 批次编号 + 支行编号
		 */
		if("RL20151110000001".equals(lineId)){
			// For the SFTP line the folder is keyed to the first record's operating organisation
			// only, so one send is expected to cover a single branch.
			String[] alineId = SerialNo.split("@");
			//获取生成压缩包的路径
			String inputOrgID = DataConvert.toString(Sqlca.getString("select bp.operateorgid from business_putout bp where bp.serialno='" + escapeSql(alineId[0]) +"' "));
			
			/**
			 * 根据是否是补发选择不同的命名方式 
			 */
			if("Y".equals(sysDate)){
				// The name is partner/date_batchCode_orgId, with slashes removed from the
				// deduction date, so YYYY/MM/DD becomes YYYYMMDD. A resend puts "补发" in front of
				// the partner folder. getImageDataJJ reads the last six characters of the
				// resulting path as the branch id.
				zipFileName = "补发"+partnerName+"/"+sDate.replaceAll("/","")+"_"+batchCode+"_"+inputOrgID;
			}else{
				zipFileName = partnerName+"/"+sDate.replaceAll("/","")+"_"+batchCode+"_"+inputOrgID;
			}
			
			// tempPath is the day folder. If the target already exists, everything under the day
			// folder is deleted, not only this target, and the target is then recreated.
			String tempPath = uriPrefix;
			uriPrefix += "/"+zipFileName ;
			//文件路径不为空判断
			if(!uriPrefix.equals("")){
				try{
					File dirs = new File(uriPrefix);
					//文件夹根据时间分类创建路径
					if(!dirs.exists()){
						dirs.mkdirs();
						System.out.println("！！保存附件文件路径["+uriPrefix+"]创建成功！！");
					}else{
						//删除当日目录下的所有内容后再创建
						deleteAllFilesOfDir(new File(tempPath));
						System.out.println("-------------文件夹删除成功----------------");
						dirs.mkdirs();
						System.out.println("！！保存附件文件路径["+uriPrefix+"]创建成功！！");
					}
				}catch(Exception e){
					System.out.println("]"+uriPrefix+"]目录无法创建,请联系管理员！");
				}
			}
			
			System.out.println("---------九江文件夹创建路径------------"+uriPrefix);
			return uriPrefix;
		}
		

	    /**
		 * 根据是否是补发选择不同的命名方式 
		 */
		if("Y".equals(sysDate)){
			// The name joins the date without slashes, a space, StringFunction.getNow() with
			// colons removed, the partner name, a fixed label and the batch name, so it holds no
			// path-breaking colon.
			zipFileName = "补发"+sDate.replaceAll("/","")+" "+StringFunction.getNow().replaceAll(":","")+partnerName+"待放款客户资料"+batchName;
		}else{
			zipFileName = sDate.replaceAll("/","")+" "+StringFunction.getNow().replaceAll(":","")+partnerName+"待放款客户资料"+batchName;
		}
			
		uriPrefix += "/"+zipFileName ;
		//文件路径不为空判断
		if(!uriPrefix.equals("")){
			try{
				File dirs = new File(uriPrefix);
				//文件夹根据时间分类创建路径
				if(!dirs.exists()){
					dirs.mkdirs();
					System.out.println("！！保存附件文件路径["+uriPrefix+"]创建成功！！");
				}
			}catch(Exception e){
				System.out.println("]"+uriPrefix+"]目录无法创建,请联系管理员！");
			}
		}
		// Returns the folder path; the caller appends ".zip" to it to get the archive name.
		return uriPrefix;
	}
	
	/**
	 * 下载申请下需提供给银行的影像资料到指定路径下
	 * @param Sqlca
	 * @param SerialNos 出账流水号，以@分隔
	 * @param tfilePath 生成的具体文件路径
	 * @param sLineID 贷款品种编号
	 * @return 下载的文件路径，以@分隔
	 * @throws Exception
	 */
	public String getImageData(Transaction Sqlca,String SerialNos,String tfilePath,String sLineID) throws Exception{
		String file_path="";
		String filePath = "";
		String sOutFilePath = "";
		ASResultSet rs = null;
		/**
		 * 获取出账对应的申请流水号
		 */
		SerialNos = getSerialnoByPutOutNo(Sqlca,SerialNos);
		String[] arrNo = SerialNos.split("@");
		
		/**
		 * 创建文件夹 (文件夹名字写死) “客户影像资料”
		 */
		filePath = tfilePath + "/" + "客户影像资料";
		/**
		 * 判断路径是否存在，不存在创建
		 */
		if(!filePath.equals("")){
			// The "客户影像资料" folder is created inside the batch folder before any download.
			File dir = new File(filePath);
			//文件夹根据时间分类创建路径
			if(!dir.exists()){
				dir.mkdirs();
				System.out.println("！！客户影像资料"+"保存附件文件路径["+filePath+"]创建成功！！");
			}
		}
		
		// One SFTP connection serves every download for the whole batch and is closed after the
		// loop.
		SftpUtil sf = new SftpUtil();
		ChannelSftp c = sf.connect(
				EnvTools.getProperty("PENDINGLOAN_IP").trim(),
				Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()),              
				EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(),
				EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(),
				EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
		
		for(int i = 0 ; i < arrNo.length ; i++){
			String aSerialNo = arrNo[i];
			// Each application's customer name names its folder, so two applications with the same
			// customer name share one folder.
			String customerName = DataConvert.toString(Sqlca.getString("select customername from business_apply  where  serialno='"+aSerialNo+"'"));
			/**
			 * 以此笔业务中的客户名（申请单中）创建文件夹
			 */
			String filePath_1 = filePath + "/" + customerName;
			if(!(filePath_1+"/").equals("")){
				File dir = new File(filePath_1+"/");
				//文件夹根据时间分类创建路径
				if(!dir.exists()){
					dir.mkdirs();
					System.out.println("！！客户影像资料"+"保存附件文件路径["+filePath_1+"/"+"]创建成功！！");
				}
			}
			// Only pages whose NOSENDBANKFLAG is '1' or null are sent to the partner.
			rs = Sqlca.getASResultSet("select DocumentID from ecm_page where ObjectType='"+objectType+"' and ObjectNo='"+aSerialNo+"' "
					+ "and (NOSENDBANKFLAG='1' or NOSENDBANKFLAG is null) ");
			while(rs.next()){
				file_path = DataConvert.toString(rs.getString("DocumentID"));
				if(file_path == null) file_path = "";
				// The file name is the text after the last "/", and the remote directory is
				// DocumentID with that name removed. For example, "/a/b/c.jpg" gives directory
				// "/a/b/" and name "c.jpg".
				String catalogueName = file_path.substring(file_path.lastIndexOf("/")+1);
				sf.download(file_path.replace(catalogueName, "") , catalogueName, filePath_1+"/", catalogueName, c);
				
				// Downloaded local paths are joined with a trailing "@" after each one.
				sOutFilePath = sOutFilePath + filePath_1 + "/" + catalogueName + "@";
 			}
			rs.close();
 		}
		
		sf.disconnect(c);
		
		return sOutFilePath;
		
	}
	
	/**
	 * 下载九江银行客户的影像资料，按支行及客户名_证件号分文件夹
	 * @param Sqlca
	 * @param SerialNos 出账流水号，以@分隔
	 * @param tfilePaths 生成的文件路径，以@分隔
	 * @param sLineID 贷款品种编号
	 * @return 下载的文件路径，以@分隔
	 * @throws Exception
	 */
	public String getImageDataJJ(Transaction Sqlca,String SerialNos,String tfilePaths,String sLineID) throws Exception{
		String file_path="",CustomerName="",CertID="";
		String customerPath = "";
		String[] filePaths = null;
		String classifyMonthDay = "";

		ASResultSet rs = null;
		ASResultSet rs1 = null;
		String vLQdMail = "";
		/**
		 * 获取出账对应的申请流水号
		 */
		SerialNos = getSerialnoByPutOutNo(Sqlca,SerialNos);
		String[] arrNo = SerialNos.split("@");
		
		/**
		 * 创建文件夹 (文件夹名字写死) “客户影像资料”
		 */
		classifyMonthDay = "客户影像资料";
		// Each "@"-separated path is handled as one branch folder; run passes a single path.
		filePaths = tfilePaths.split("@");
		
		
		/**
		 * 判断路径是否存在，不存在创建
		 */
		for(int k=0;k<filePaths.length;k++){	
			
			//路径末6位为支行编号
			String partnerOperateOrgId = filePaths[k];
			// The last six characters of the path are taken as the branch id. A path ending in
			// "_123456" yields "123456".
			String addOperateOrgId  = partnerOperateOrgId.substring(partnerOperateOrgId.length()-6);
			
			filePaths[k] = filePaths[k] + "/" + classifyMonthDay;
			if(!filePaths[k].equals("")){
				File dir = new File(filePaths[k]);
				//文件夹根据时间分类创建路径
				if(!dir.exists()){
					dir.mkdirs();
					System.out.println("！！客户影像资料"+"保存附件文件路径["+filePaths[k]+"]创建成功！！");
				}
			}	
			
			SftpUtil sf = new SftpUtil();
			// A new SFTP connection is opened for each branch path and closed once that branch's
			// customers are done.
			ChannelSftp c = sf.connect(
					EnvTools.getProperty("PENDINGLOAN_IP").trim(),
					Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()),              
					EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(),
					EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(),
					EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
			
			for(int i = 0 ; i < arrNo.length ; i++){
				String aSerialNo = arrNo[i];

				/**
				 * 为该支行下的每个客户创建文件夹
				 */
				if("RL20151110000001".equals(sLineID)){
					// customerPath is reset for every application. Only applications whose
					// operateorgid matches the branch get a "name_certID" folder; the others leave
					// it empty and are skipped by the continue below.
					customerPath = "";
					rs1 = Sqlca.getASResultSet("select ii.fullname  as CustomerName,ii.certid as CertID from business_apply ba,ind_info ii where ba.customerid=ii.customerid  and ba.serialno='"+arrNo[i]+"'  and ba.operateorgid='"+addOperateOrgId+"' ");
					if(rs1.next()){
						CustomerName = DataConvert.toString(rs1.getString("CustomerName"));
						CertID = DataConvert.toString(rs1.getString("CertID"));
						String customerDir =  filePaths[k] + "/" + CustomerName+"_"+CertID;
						
						customerPath = customerDir+"/";
						
						//判断文件夹是否存在，不存在创建
						if(!customerPath.equals("")){
							File dir = new File(customerPath);
							//文件夹根据时间分类创建路径
							if(!dir.exists()){
								dir.mkdirs();
								System.out.println("！！客户影像资料"+"保存附件文件路径["+customerPath+"]创建成功！！");
							}
						}
					}
					rs1.close();
					if("".equals(customerPath)) continue;
				}
				
				rs = Sqlca.getASResultSet("select DocumentID from ecm_page where ObjectType='"+objectType+"' and ObjectNo='"+aSerialNo+"' "
						+ "and (NOSENDBANKFLAG='1' or NOSENDBANKFLAG is null) ");
				while(rs.next()){
					file_path = DataConvert.toString(rs.getString("DocumentID"));
					
					if(file_path == null) file_path = "";
					String catalogueName = file_path.substring(file_path.lastIndexOf("/")+1);
					// Files go into the customer folder, with the remote path split the same way
					// as in getImageData.
					sf.download(file_path.replace(catalogueName, "") , catalogueName, customerPath, catalogueName, c);
					
					vLQdMail =vLQdMail +customerPath + catalogueName + "@";
				}
				rs.close();
			}
			sf.disconnect(c);
		}
		
		return vLQdMail;
	}
	
	/**
	 * 根据出账流水号获取对应的申请流水号
	 * @param Sqlca
	 * @param PutoutNos 出账流水号，以@分隔
	 * @return 申请流水号，以@分隔
	 * @throws Exception 
	 */
	public  String getSerialnoByPutOutNo(Transaction Sqlca ,String PutoutNos) throws Exception{
		String sRelativeSerialNo = "";
		String[] arrNo = PutoutNos.split("@");
		for(int i = 0 ; i < arrNo.length ; i++){
			 // Walks putout to contract to application and appends "@" after each result, so
			 // "P1@P2" becomes "A1@A2@"; callers split on "@", which drops the trailing empty
			 // element.
			 sRelativeSerialNo += DataConvert.toString(Sqlca.getString("select ba.serialno  from  business_apply  ba,business_contract  bc,business_putout bp "
			 +" where  ba.serialno=bc.relativeserialno and bc.serialno=bp.contractserialno and  bp.serialno='"+escapeSql(arrNo[i])+"'")) +"@";
		}
		return sRelativeSerialNo;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles every single quote so the value can sit inside a quoted SQL literal; "a'b"
		// becomes "a''b", and null passes through.
		return value == null ? null : value.replace("'", "''");
	}
	
	//递归删除目录及其下所有文件
	public void deleteAllFilesOfDir(File path) {
	    if (!path.exists())
	        return;
	    if (path.isFile()) {
	        path.delete();
	        return;
	    }
	    File[] files = path.listFiles();
	    for (int i = 0; i < files.length; i++) {
	        deleteAllFilesOfDir(files[i]);
	    }
	    path.delete();
	
	} 
	
}
