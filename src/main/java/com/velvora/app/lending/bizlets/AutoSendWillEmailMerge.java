/*
 * Decides, for the aheadwill_info application named by the ObjectNo attribute, whether a credit
 * query must be sent, and if so gathers image files, uploads them over SFTP and hands a parameter
 * map to AutoSendImageToDSPS. run makes the send decision and calls AutoSendDSPS. AutoSendDSPS
 * connects, has fillToUploadFiles refill the shared toUploadFiles list, uploads every listed file,
 * then builds the map from the application row. For one fixed line id, the face image and the
 * authorization PDF are also added to the list. insertDB records the send and commits before the
 * platform is called, keeping serial numbers in instance fields so insertDBRollback can undo those
 * writes when the answer is not success. Because toUploadFiles and the rollback fields are
 * instance state, one instance handles one application at a time, and insertDB must run before
 * insertDBRollback.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.lang.DateX;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.interfaces.instance.AutoSendImageToDSPS;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 自动发送征信查询：aheadwill_info 信息录入完成且未提交过征信查询时，
 * 上传所需影像文件并通知征信平台。
 */
public class AutoSendWillEmailMerge extends Bizlet {
	List<HashMap<String, String>> att1 = new ArrayList<HashMap<String, String>>(); // 图片信息
	List<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>(); // 上传文件信息

	/**
	 * Serial number of the sendmail_status row written by insertDB; insertDBRollback deletes that
	 * row only when this is non-empty, so it stays empty until insertDB has committed.
	 */
	String sSendMailRollbackSerialNo = "";
	/**
	 * Set by insertDB to the dspcrelativeserialno whose apply_loan_info export flag it raised;
	 * insertDBRollback clears that flag only when this is non-empty.
	 */
	String sApplyLoanInfoRollbackSerialNo = "";

	/**
	 * Holds the aheadwill_info row loaded by run, read as attributes such as AUTHORREASON, LINEID
	 * and FLAG.
	 */
	ScriptObject aheadwill = null;
	/**
	 * 待上传的文件列表
	 */
	private List<String> toUploadFiles = new ArrayList<String>();

	/**
	 * 根据授权原因及发送控制判断是否需要发送征信查询，需要时上传影像并通知征信平台。
	 */
	@Override
	public Object run(Transaction trans) throws Exception {
		// Default result if the send path never replaces it; results use the status@message form,
		// with the status before the first @.
		String value = "failure@处理失败";
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		
		// Without an application number nothing is queried and no status is written.
		if(sObjectNo == null){
			return "failure@输入的申请编号为空";
		}

		try {
			// Quotes in the number are doubled by sqlLiteral before it is placed in the SQL text.
			aheadwill = InitMemoryUnit.creditASValuePool(trans, " select * from aheadwill_info "
					+ "where serialno = '" + sqlLiteral(sObjectNo) + "' ", true);

			String sAuthorReason = DataConvert.toString((String) aheadwill.getAttribute("AUTHORREASON"));
			// 默认不发送
			boolean flag = false;
			// 以下情况都是需要发送征信查询邮件的
			if ("010".equals(sAuthorReason)) {
				// Reasons 010, 020 and 040 start as a send, 050 is decided below, and any other
				// reason stays false; the later checks can still turn the flag off.
				flag = true;
			} else if ("020".equals(sAuthorReason)) {
				flag = true;
			} else if ("040".equals(sAuthorReason)) {
				flag = true;
			}
			// For reason 050 the flag depends on the related loan: the same LINEID means no new
			// query, and a different LINEID sends only once the related application has a
			// CBCreditApply flow_task at phase 1000. Example: LINEID A against related B with one
			// such task gives count 1, so the flag becomes true; with count 0 it stays false.
			if ("050".equals(sAuthorReason)) {// 相对改造
				System.out.println("============分两笔业务："+DataConvert.toString((String) aheadwill.getAttribute("SERIALNO")));				
				// 不同合作机构且上一笔已审批通过时，需要发送
				String sRelativeLoanSerialNo = DataConvert.toString((String) aheadwill
						.getAttribute("RELATIVELOANSERIALNO"));
				String lineid = DataConvert.toString((String) aheadwill.getAttribute("LINEID"));
				// Looks up the related application's LINEID; if none is found, the equals test
				// below fails and the phase check decides.
				String lineidRelative = trans.getString("select lineid from aheadwill_info ai where ai.serialno = '"+sqlLiteral(sRelativeLoanSerialNo)+"' ");
				if(lineid.equals(lineidRelative)){
					// 同一合作机构，不重新查询
					flag = false;
				}else{
					System.out.println("不同合作机构");
					String sHvae = trans.getString("select count(1) from flow_task  where OBJECTNO='"+sqlLiteral(sRelativeLoanSerialNo)+"' and PHASENO='1000' and OBJECTTYPE='CBCreditApply'");// 上一笔是否已审批通过
					if(DataConvert.toInt(sHvae)>0){
						
						flag = true;
						System.out.println("上一笔审批通过："+sRelativeLoanSerialNo);
					
					}
					
				}
				
			}
			
			// The SendMailControl item description lists FLAG values that suppress sending.
			// contains is a substring test, so an empty FLAG is always found and also suppresses
			// sending, and FLAG 1 would match a list such as 10,20.
			String sMailControl = DataConvert.toString(trans.getString("select code_library.itemdescribe from code_library where codeno='SendMailControl'"));
			String sFlag = DataConvert.toString((String) aheadwill.getAttribute("FLAG"));
			if(sMailControl.contains(sFlag)){
				flag = false;
				System.out.println(sObjectNo+"===the flag in aheadwill_info is:"+sFlag+" no need to send credit query email");
			}
			
			// 是否已经提交过征信查询
			String sendMailtotal = trans.getString("select count(1) from sendmail_status s where s.objectno='"+sqlLiteral(sObjectNo)+"'");
			// Any existing sendmail_status row for this application blocks another send, so
			// calling run again after insertDB has committed does nothing.
			if(DataConvert.toInt(sendMailtotal)>0){
				flag = false;
				System.out.println(sObjectNo+":该笔申请已经提交过征信查询");
			}
			
			if (flag) {
				System.out.println("start to send credit query email,申请编号为:" + sObjectNo);
				// Exceptions from AutoSendDSPS skip this branch and are recorded by the catch
				// below instead.
				value = AutoSendDSPS(trans, sObjectNo);
				// Element 0 is the status and element 1 the message.
				String[] split = value.split("@");
				if ("failure".equals(split[0])) {
					// Single quotes in the message are doubled so the update text stays one SQL
					// literal.
					String sReplyMsg = ("发送邮件失败:" + split[1]).replace("'", "''");
					// Sets QueryFlag 01 and report status 2 and stores the failure text in
					// reportmsg.
					trans.executeSQL("update aheadwill_info set QueryFlag='" + "01" + "',reportstatus='" + "2" + "',reportmsg='" + sReplyMsg + "' where serialno='"
							+ sqlLiteral(sObjectNo) + "'");
					System.out.println("fail to send credit query email,申请编号为:" + sObjectNo);
				}else{
					System.out.println("succeed to send credit query email,申请编号为:" + sObjectNo);					
				}
			} else{
				System.out.println("succeed to send credit query email,申请编号为:" + sObjectNo + ",AUTHORREASON:"+sAuthorReason);
			}

			aheadwill = null;
		}  catch (Exception e) {			
			// Any exception, including SFTP connect or upload errors rethrown by AutoSendDSPS,
			// ends here; the same failure columns are written and a fixed failure result is
			// returned.
			String sReplyMsg = ("发送邮件失败:" + e.getMessage()).replace("'", "''");
			trans.executeSQL("update aheadwill_info set QueryFlag='" + "01" + "',reportstatus='" + "2" + "',reportmsg='" + sReplyMsg + "' where serialno='" + sqlLiteral(sObjectNo)
					+ "'");
			System.out.println("fail to send credit query email,申请编号为:" + sObjectNo);
			
			value = "failure@邮件发送失败";
			e.printStackTrace();

		}
		return value;
	}

	/**
	 * Doubles each single quote so a value can sit inside a '...' SQL literal, e.g. O'Neil becomes
	 * O''Neil; null returns null, which string concatenation writes as the text null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * 根据征信查询的授权方式，确定需要上传的文件。
	 * 
	 * @param trans
	 * @param serialNo
	 * @return isdspc 标志
	 * @throws Exception
	 */
	private String fillToUploadFiles(Transaction trans, String serialNo) throws Exception {
		// Drops entries from a previous call, since the list is an instance field reused by
		// AutoSendDSPS.
		toUploadFiles.clear();
		// isdspc is computed as 1 only when the row's isdspc is 1 and no BANKE_APPOINTMENT_INFO
		// row shares its Dspcrelativeserialno; every other case yields 0.
		String sSQL = " select ai.customername,ai.certid,"
				+ "case when (isdspc = '1' and (select '1' from BANKE_APPOINTMENT_INFO b where b.dspcrelativeserialno = ai.Dspcrelativeserialno) is null) then '1' else '0' end isdspc "
				+ " from  aheadwill_info  ai  where ai.serialno = '" + sqlLiteral(serialNo) + "'";
		System.out.println(sSQL);
		String isDspc = "";
		String customerName = "";
		String certId = "";
		ASResultSet rs = trans.getASResultSet(sSQL);
		if (rs.next()) {
			isDspc = rs.getString("isdspc");
			customerName = rs.getString("CUSTOMERNAME");
			certId = rs.getString("CERTID");
		}
		// All three values must be present; an empty one throws, which AutoSendDSPS wraps and run
		// records as a failure.
		if ("".equals(isDspc) || "".equals(customerName) || "".equals(certId)) {
			System.out.println("必须项缺失" + "----[isdspc=" + isDspc + "]-----" + "[customername=" + customerName + "]------" + "[certid=" + certId + "]");
			throw new Exception("必须项缺失" + "----[isdspc=" + isDspc + "]-----" + "[customername=" + customerName + "]------" + "[certid=" + certId + "]");
		}

		// Value 1 takes stored image paths directly; value 0 first downloads images into a local
		// folder.
		if ("1".equals(isDspc)) {
			getDspcToUploadFiles(trans, serialNo);
		} else if ("0".equals(isDspc)) {
			// 准备好上传文件的路径
			String sNowDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// The local folder is IMAGE_EXPORT_PATH/yyyy/MM/dd/serialNo/, built from the first
			// eight digits of the current timestamp; the trailing separator lets
			// downloandImageFromFTP append a bare file name.
			String exportPath = EnvTools.getProperty("IMAGE_EXPORT_PATH") + File.separator + sNowDate.substring(0, 4) + File.separator + sNowDate.substring(4, 6)
					+ File.separator + sNowDate.substring(6, 8) + File.separator + serialNo + File.separator;
			File f = new File(exportPath);
			if (!f.exists()) {
				// mkdirs also creates any missing year, month and day folders.
				f.mkdirs();
			}

			getCommonToUploadFiles(trans, serialNo, exportPath);
		}
		// Returned so AutoSendDSPS can decide whether the face image and authorization PDF are
		// also needed.
		return isDspc;
	}

	/**
	 * 经销商征信资料
	 * 
	 * @param trans
	 * @param serialNo
	 * @throws Exception
	 */
	private void getDspcToUploadFiles(Transaction trans, String serialNo) throws Exception {
		// 获取查询机构代码
		String lineId = trans.getString("select lineid from aheadwill_info ai where  ai.serialno='" + sqlLiteral(serialNo) + "'");
		// 获取合作机构需要的征信资料
		String sQuerycodeMsg = trans.getString("select max(needimage) from query_org_configure   where serialno ='" + sqlLiteral(lineId) + "' ");
		// 获取合作机构需要导出的征信资料
		String sExportImage = trans.getString("select max(needexportimage) from query_org_configure   where serialno ='" + sqlLiteral(lineId) + "' ");

		// Builds a quoted, comma-separated subtype list for the IN clause below.
		StringBuffer sb = new StringBuffer();
		if (sQuerycodeMsg != null && !"".equals(sQuerycodeMsg)) {
			// needimage holds @-separated codes, which are sorted; needexportimage holds
			// @-separated indexes into that sorted array, shifted by one. Example: needimage C@A@B
			// sorts to A,B,C, and needexportimage 0@1 selects positions 1 and 2, giving 'B','C'.
			String[] queryCodes = sQuerycodeMsg.split("@");
			// needexportimage must be set whenever needimage is, since it is split without a null
			// check.
			String[] exportIndexes = sExportImage.split("@");
			Arrays.sort(queryCodes);
			if (queryCodes.length > 0) {
				for (int i = 0; i < exportIndexes.length; i++) {
					if (i == 0) {
						sb.append("'" + sqlLiteral(queryCodes[Integer.parseInt(exportIndexes[i]) + 1]) + "'");
						System.out.println("===sb" + sb);
					} else {
						sb.append(",'" + sqlLiteral(queryCodes[Integer.parseInt(exportIndexes[i]) + 1]) + "'");
						System.out.println("===sb" + sb);
					}
				}

			}

		}
		String subTypeNo = sb.toString();
		System.out.println("subTypeNo=" + subTypeNo);

		// Only ecm_page rows of type 4210 with a selected subtype are taken, and their documentid
		// values are added to the upload list unchanged.
		String sSQL2 = "select i.documentid imagepath from ecm_page i  where i.objectno ='" + sqlLiteral(serialNo) + "' and i.typeno = '4210' and  i.subtypeno in (" + subTypeNo
				+ ")";
		System.out.println(sSQL2);
		ASResultSet rs2 = trans.getASResultSet(sSQL2);
		while (rs2.next()) {
			String imagepath = rs2.getString("IMAGEPATH");
			toUploadFiles.add(imagepath);
		}
		rs2.close();

	}

	/**
	 * 从影像服务器下载征信查询影像到本地
	 * 
	 * @param trans
	 * @param serialNo
	 * @param exportPath
	 * @throws Exception
	 */
	private void getCommonToUploadFiles(Transaction trans, String serialNo, String exportPath) throws Exception {
		// Files land in exportPath, and their local paths are appended to toUploadFiles.
		downloandImageFromFTP(trans, serialNo, exportPath);
	}

	/**
	 * Connects to DSPS over SFTP, fills and uploads toUploadFiles to DSPSFilePath/today, then
	 * reads the application row to build the parameter map for AutoSendImageToDSPS. Returns the
	 * platform's status@message answer, or the default failure when the row fits no scenario;
	 * connect and upload errors are thrown.
	 */
	public String AutoSendDSPS(Transaction trans, String sSerialNo) throws Exception {

		String anss = "failure@处理失败";

		String dspsHost = EnvTools.getProperty("DSPShost");
		String dspsPort = EnvTools.getProperty("DSPSpost");
		int DSPSpost = DataConvert.toInt(dspsPort);
		String dspsUser = EnvTools.getProperty("DSPSUser");
		String dspsPass = EnvTools.getProperty("DSPSpass");
		String dspsRoot = EnvTools.getProperty("DSPSroot");
		
		String dspsPath = EnvTools.getProperty("DSPSFilePath");
		// All files of one call go to a folder named by StringFunction.getToday under
		// DSPSFilePath.
		String remotePath = dspsPath + "/" + StringFunction.getToday();
		
		SftpUtil fu = new SftpUtil();
		List<String> listpath = new ArrayList<String>();

		ChannelSftp channel = null;
		try {
			// 连接SFTP
			channel = fu.connect(dspsHost, DSPSpost, dspsUser, dspsPass, dspsRoot);
			System.out.println("succeed to connect to DSPShost : "+ dspsHost);
		}catch(Exception ex){
			System.out.println("fail to connect to DSPShost : "+ dspsHost);
			// Rethrown so run writes the failure status; no files have been gathered at this
			// point.
			throw ex;
		}

		try{
			// Must run before the upload loop because it refills toUploadFiles.
			String sFlag = fillToUploadFiles(trans, sSerialNo);
			// 指定机构且非经销商业务时，还需下载人脸识别图片和授权书
			if ("RL20170912000001".equals(DataConvert.toString(trans.getString(" select lineid from aheadwill_info "
					+ "where SerialNo = '" + sqlLiteral(sSerialNo) + "' "))) && sFlag.equals("0")) { 
				// Only for the fixed line id on a non-dealer (isdspc 0) application; both methods
				// append their local file to toUploadFiles, so those files are uploaded in the
				// same loop.
				downloadImag(trans, sSerialNo);
				downloadpdf(trans, sSerialNo);
			}
			
			for(String ToUploadFile:toUploadFiles){
				File sUploadfile = new File(ToUploadFile);
				// Each file keeps its local name on the remote side; the remote path recorded in
				// listpath becomes the IMAGEPATH sent to the platform.
				fu.uploadFile(dspsRoot, ToUploadFile, sUploadfile.getName(), remotePath, channel);
				listpath.add(remotePath+File.separator+sUploadfile.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any gathering or upload error is rethrown with its message prefixed; the finally
			// block still closes the channel.
			throw new Exception("上传文件时报错："+e.getMessage());
		}finally {
			// Disconnects on success and failure alike, before the database work below.
			fu.disconnect(channel);
		}
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		
		String	sBusinessType1 ="";
		String	CreditReportSource1 ="";
		String	CreditReportSourcePartner1 ="";
		String	lineId ="";
		
		// Repeats the isdspc expression from fillToUploadFiles and adds org and manager names
		// through the getorgname and getusername SQL functions.
		ASResultSet sasr = trans.getASResultSet("Select ai.mobiletelephone,ai.businesssum,ai.AUTHORREASON, ai.CREDITREPORTSOURCE,CREDITREPORTSOURCEPARTNER,AccompanyQueryStatus, ai.PrimaryProduct,"
				+ "FORCEQUERYCREDITREPORT,ai.inputorgid as BELONGORG, getorgname(ai.inputorgid) as ORGName, ai.certtype, getusername(ai.SALESMANAGER) as "
				+ "SALESMANAGER, ai.lineid, ai.SerialNo,ai.CertID,ai.CustomerName,ai.Bizsource,ai.Dspcrelativeserialno,case when (isdspc = '1' and (select '1' "
				+ "from BANKE_APPOINTMENT_INFO b where b.dspcrelativeserialno = ai.Dspcrelativeserialno) is null) then '1' else '0' end isdspc  "
				+ "from AheadWill_Info ai where ai.SerialNo ='"
				+ sqlLiteral(sSerialNo) + "'");
		// If no row matches, param stays empty, and insertDB and the platform call below still run
		// with those values missing.
		if (sasr.next()) {
			//授权原因
			 sBusinessType1 = DataConvert.toString(sasr.getString("AUTHORREASON"));
			//报告来源
			CreditReportSource1 = DataConvert.toString(sasr.getString("CREDITREPORTSOURCE"));
			//来源合作机构
			 CreditReportSourcePartner1 = DataConvert.toString(sasr.getString("CREDITREPORTSOURCEPARTNER"));
			//意向合作机构
			 lineId = DataConvert.toString(sasr.getString("lineid"));
			//陪查状态
			String ISCOMPANYSEARCH = DataConvert.toString(sasr.getString("AccompanyQueryStatus"));
			System.out.println("===in AutoSendDSPS():准备通知征信平台："+"申请编号["+sSerialNo +"],报告来源["+CreditReportSource1+"],意向合作机构["+lineId +"],"+"来源提供机构["+ CreditReportSourcePartner1+ "],状态["+ ISCOMPANYSEARCH+"](0-初始|1-待陪查征信|2-已发送征信平台)，授权原因=["+sBusinessType1+"]");
			// Picks QUERYORG and ORIGINID from the report source, the source partner and
			// AccompanyQueryStatus. QUERYORG is always lineid. ORIGINID differs from lineid only
			// on a first query (status 0): a 001 source with another partner gives the partner,
			// and a 002 or 003 source gives that code. Example: source 002, status 0 and lineid L
			// give QUERYORG L and ORIGINID 002.
			if("001".equals(CreditReportSource1) && CreditReportSourcePartner1.equals(lineId) && "0".equals(ISCOMPANYSEARCH)){
				param.put("QUERYORG", lineId);
				param.put("ORIGINID", lineId);
				System.out.println(StringFunction.getTodayNow()+"===场景1-1：申请编号["+ sSerialNo +"],报告来源是001：(lineid、CREDITREPORTSOURCE 一致）；第一次：QUERYORG 送  意向合作机构；ORIGINID 送  意向合作机构；");
			}else if("001".equals(CreditReportSource1) && CreditReportSourcePartner1.equals(lineId) && ("1".equals(ISCOMPANYSEARCH) || "2".equals(ISCOMPANYSEARCH) )){
				param.put("QUERYORG", lineId);
				param.put("ORIGINID", lineId);
				System.out.println(StringFunction.getTodayNow()+"===场景1-2：申请编号["+ sSerialNo +"],报告来源是001：(lineid、CREDITREPORTSOURCE 一致）；第二次：QUERYORG 送  意向合作机构；ORIGINID 送  意向合作机构；");
			}else if("001".equals(CreditReportSource1) && !CreditReportSourcePartner1.equals(lineId) && "0".equals(ISCOMPANYSEARCH) ){
				
				param.put("QUERYORG", lineId);
				param.put("ORIGINID", CreditReportSourcePartner1);
				System.out.println(StringFunction.getTodayNow()+"===场景2-1：申请编号["+ sSerialNo +"],报告来源是001：(lineid、CREDITREPORTSOURCE 不一致）；第一次：QUERYORG 送  意向合作机构；ORIGINID 送  来源提供机构；");
				
			}else if("001".equals(CreditReportSource1) && !CreditReportSourcePartner1.equals(lineId) &&  ("1".equals(ISCOMPANYSEARCH) || "2".equals(ISCOMPANYSEARCH)) ){
				param.put("QUERYORG", lineId);
				param.put("ORIGINID", lineId);
				System.out.println(StringFunction.getTodayNow()+"===场景2-2：申请编号["+ sSerialNo +"],报告来源是001：(lineid、CREDITREPORTSOURCE 不一致）；二次查询： QUERYORG 送  意向合作机构；ORIGINID 送  意向合作机构；");
			}else if(("002".equals(CreditReportSource1) || "003".equals(CreditReportSource1))  &&  "0".equals(ISCOMPANYSEARCH) ){
				param.put("QUERYORG", lineId);
				param.put("ORIGINID", CreditReportSource1);
				System.out.println(StringFunction.getTodayNow()+"===场景3-1：申请编号["+ sSerialNo +"],报告来源是002、003 ；第一次：QUERYORG 送  意向合作机构；ORIGINID 送  002或者003；");
			}else if(("002".equals(CreditReportSource1) || "003".equals(CreditReportSource1))  && ("1".equals(ISCOMPANYSEARCH) || "2".equals(ISCOMPANYSEARCH) ) ){
				param.put("QUERYORG", lineId);
				param.put("ORIGINID", lineId);
				System.out.println(StringFunction.getTodayNow()+"===场景3-2：申请编号["+ sSerialNo +"],报告来源是002、003 ；二次查询：QUERYORG 送  意向合作机构；ORIGINID 送  意向合作机构；");
			}else{
				System.out.println(StringFunction.getTodayNow()+"===异常场景，不发送征信平台，人工介入查询日志定位原因。。。。。。。申请编号["+ sSerialNo +"]");
				// Unmatched combinations, such as status 3 or an unknown source, return the
				// default failure before anything is recorded or sent.
				return anss;
			}
			// 指定查询机构需附带身份核验比对结果
			if ("RL20170912000001".equals(param.get("QUERYORG"))) {
				// For the fixed query org, the highest REMARK in IdentityVerification_INFO for
				// this application is sent as CONTRAST.
				param.put("CONTRAST", DataConvert.toString(trans.getString("select max(REMARK) from IdentityVerification_INFO where OBJECTNO = '" + sqlLiteral(sSerialNo) + "'")));
			}

			// One entry per uploaded file, holding the bare file name and its remote path.
			List<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
			for(String path:listpath ){
				HashMap<String, String> imgMap = new HashMap<String, String>();
				  File file = new File(path);
				  String name = file.getName();
				  imgMap.put("FILENAME", name);
			      imgMap.put("IMAGEPATH",path);
			      imageList.add(imgMap);
				}
			param.put("IMAGELIST", imageList);
			param.put("APPLYID", DataConvert.toString(sasr.getString("SerialNo")));
			param.put("BELONGORG", DataConvert.toString(sasr.getString("BELONGORG")));
			param.put("ORGNAME", DataConvert.toString(sasr.getString("ORGName")));
			param.put("CERTID", DataConvert.toString(sasr.getString("CertID")));
			param.put("CUSTOMERNAME", DataConvert.toString(sasr.getString("CustomerName")));
			String queryType = DataConvert.toString(sasr.getString("FORCEQUERYCREDITREPORT"));
			// An unset FORCEQUERYCREDITREPORT is sent as query type 0.
			if ("".equals(queryType)) {
				queryType = "0";
			}
			param.put("QUERYTYPE", queryType);
			
			String sChannel = DataConvert.toString(sasr.getString("Bizsource"));
			// A BANKE source is sent as channel DSPM when a BANKE_APPOINTMENT_INFO row matches its
			// Dspcrelativeserialno; other sources pass through unchanged.
			if("BANKE".equals(sChannel)){//如果是BANKE，还需看BANKE_APPOINTMENT_INFO中是否有记录(是否经销商业务)
				if("1".equals(DataConvert.toString(trans.getString("select '1' from BANKE_APPOINTMENT_INFO b where b.dspcrelativeserialno = '"+ sqlLiteral(DataConvert.toString(sasr.getString("Dspcrelativeserialno"))) + "'")))){
					sChannel="DSPM";
				}
			}
			param.put("CHANNEL", sChannel);
			// ISDISP carries the computed isdspc, 1 or 0, not the raw column.
			param.put("ISDISP", DataConvert.toString(sasr.getString("isdspc")));
			// 客户经理
			param.put("MANAGER", DataConvert.toString(sasr.getString("SALESMANAGER")));
			param.put("PHONE", DataConvert.toString(sasr.getString("mobiletelephone")));
			param.put("REQMONEY", DataConvert.toString(sasr.getString("businesssum")));
		
			// 身份证件类型
			String CERTTYPE = DataConvert.toString(sasr.getString("CERTTYPE"));
			// 产品类型
			String PRIMARYPRODUCT = DataConvert.toString(sasr.getString("PrimaryProduct"));
				
			param.put("CERTTYPE",CERTTYPE);
			param.put("PRIMARYPRODUCT",PRIMARYPRODUCT);
		}
		// insertDB commits its writes before the platform is called, so a failed answer cannot be
		// undone by a transaction rollback and needs insertDBRollback.
		insertDB(trans, param);
		AutoSendImageToDSPS autoSendImage = new AutoSendImageToDSPS();
		anss = autoSendImage.execute(param, trans);

		// Any answer whose text before the first @ is not success reverses the recorded send.
		if (!"success".equals(anss.split("@")[0])) {
			insertDBRollback(trans, param);
		}
		sasr.close();
		return anss;

	}

	/**
	 * For each type 4210, subtype 0 page on the CBCreditApply object, downloads the file from the
	 * image server over SFTP into exportPath and lists the local copy for upload.
	 */
	public void downloandImageFromFTP(Transaction trans, String serialNo, String exportPath) throws Exception {
		try {
			SftpUtil fu = new SftpUtil();

			ChannelSftp conn = fu.connect(EnvTools.getProperty("PENDINGLOAN_IP").trim(),Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()), EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(),
					EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(), EnvTools.getProperty("PENDINGLOAN_ROOT").trim());

			try {
				// 从影像平台下载影像文件
				ASResultSet rst = trans.getASResultSet("select DocumentID from ecm_page where ObjectType='CBCreditApply' and ObjectNo ="
						+ " '" + sqlLiteral(serialNo) + "' and TypeNo='4210' and subtypeno = '0'");

				String docId;
				while (rst.next()) {
					docId = DataConvert.toString(rst.getString("DocumentID"));
					// DocumentID is split at the last slash, e.g. /a/b/x.jpg gives directory /a/b/
					// and file x.jpg.
					String fileName = docId.substring(docId.lastIndexOf("/") + 1);
					String newDocumentID = docId.replace(fileName, "");
					fu.download(newDocumentID, fileName, exportPath, fileName, conn);
					// The local copy keeps the remote file name.
					toUploadFiles.add(exportPath + fileName);
				}

				rst.close();

			}

			catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}finally {
				fu.disconnect(conn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/* 登记发送记录并更新申请状态，记下需回滚的流水号 */
	public void insertDB(Transaction trans, HashMap<String, Object> param) throws Exception {

		// Parameter values come from the map built in AutoSendDSPS; report status 0 and a fixed
		// submitted message mark the send as pending.
		PreparedStatement ps = trans.conn.prepareStatement("insert into sendmail_status(" + "serialno," + // 主键
				"objectno," + // 业务流水号
				"certtype," + // 身份证件类型
				"certid," + // 身份证件号码
				"customername," + // 客户名称
				"ReportStatus," + // 查询状态
				"ReportMessage," + // 发送邮件后反馈信息
				"InputDate" + // 更新时间
				")" + "values(?,?,?,?,?,?,?,?)");
		// The new primary key comes from DBFunction on the same transaction.
		String sSerialNo = DBFunction.getSerialNo("sendmail_status", "SerialNo", trans);
		ps.setString(1, sSerialNo);
		ps.setString(2, (String) param.get("APPLYID"));
		ps.setString(3, (String) param.get("CERTTYPE"));
		ps.setString(4, (String) param.get("CERTID"));
		ps.setString(5, (String) param.get("CUSTOMERNAME"));
		ps.setString(6, "0");
		ps.setString(7, "已提交，请等待征信报告返回");// 存放返回信息
		ps.setString(8, StringFunction.getToday() + " " + StringFunction.getNow());
		String applyno = (String) param.get("APPLYID");
		String rsNo = DataConvert.toString(trans.getString(" select dspcrelativeserialno from aheadwill_info where SerialNo = '" + sqlLiteral(applyno) + "' "));
		// Only applications linked to a dealer record raise EXPORTFLAG; the linked number is kept
		// so insertDBRollback can clear it.
		if (!"".equals(rsNo)) {// 更新exportflag为1
			trans.executeSQL("update apply_loan_info set EXPORTFLAG='1' , EXPORTDATE='" + DateTools.getCurrentOSTime()
					+ "' where serialno in ( select dspcrelativeserialno from aheadwill_info where SerialNo ='" + sqlLiteral(applyno) + "')");
			sApplyLoanInfoRollbackSerialNo = rsNo;
		}
		// 更新awt
		trans.executeSQL("update aheadwill_info set QueryFlag='" + "01" + "', sendqueryuser = 'SYSTEM', reportstatus='" + "0" + "' , " + "reportmsg='"
				+ "提交成功" + "' where serialno='" + sqlLiteral(applyno) + "'");
		// EmailFlag and EmailDate are set only while EmailDate is still null, so the first send
		// date is kept on later sends.
		trans.executeSQL("update AheadWill_Info set EmailFlag='1'," + "EmailDate='" + StringFunction.getTodayNow() + "' where SerialNo ='" + sqlLiteral(applyno)
				+ "' and EmailDate is null");
		
		// The insert runs last, and all the writes above are then committed together on
		// trans.conn.
		ps.execute();
		trans.conn.commit();
		// 记下流水号，发送失败时回滚
		sSendMailRollbackSerialNo = sSerialNo;

	}

	/* 相对改造，发送失败时回滚记录更改的数据 */
	public void insertDBRollback(Transaction trans, HashMap<String, Object> param) throws Exception {
		System.out.println("============征信报告改造二期，征信平台返回失败，准备回滚 start=========");
		String applyno = (String) param.get("APPLYID");

		// Each undo step runs only for what insertDB recorded; an empty field means that step is
		// skipped.
		if (!"".equals(sSendMailRollbackSerialNo)) {
			trans.executeSQL("delete from sendmail_status where serialno ='" + sqlLiteral(sSendMailRollbackSerialNo) + "'");
		}

		if (!"".equals(sApplyLoanInfoRollbackSerialNo)) {// 清空导出标志
			trans.executeSQL("update apply_loan_info set EXPORTFLAG='' , EXPORTDATE='' where serialno ='" + sqlLiteral(sApplyLoanInfoRollbackSerialNo)
					+ "' ");
		}
		// 恢复awt
		trans.executeSQL("update aheadwill_info set QueryFlag='', sendqueryuser = '', reportstatus='' , " + "reportmsg='' where serialno='" + sqlLiteral(applyno)
				+ "'");
		trans.executeSQL("update AheadWill_Info set EmailFlag='',"+"EmailDate='' where SerialNo ='"
				+ sqlLiteral(applyno) + "' and EmailDate is null");
		// Commits the undo directly, as insertDB did for the original writes.
		trans.conn.commit();
		System.out.println("============征信报告改造二期，征信平台返回失败，回滚 end=========");

	}

	/*
	 * 下载征信查询的人脸识别图片
	 */
	public void downloadImag(Transaction scs, String serialno) throws Exception {
		System.out.println(serialno + "-----start to download zhongyuan..."); // 增加征信查询信息图片本地路径查看

		// Files are saved under ReportSavePath/today/, named by document id with a .jpg extension.
		String sLocalDir = ASConfigure.getASConfigure().getConfigure("ReportSavePath")+"/"+StringFunction.getToday()+"/";
		String sDocumentID = "";
		System.out.println("sLocalDir========" + sLocalDir);

		File sLocalfile = new File(sLocalDir);
		if (!sLocalfile.exists()) {
			sLocalfile.mkdirs();
		}
		// 取最新一次身份核验的图片编号
		String saSql = "select pictureid from IdentityVerification_INFO ii where ii.objectno =" + "'" + sqlLiteral(serialno) + "' and remark="
				+ "(select max(remark) from IdentityVerification_INFO io where io.objectno=" + "'" + sqlLiteral(serialno) + "')";
		ASResultSet rst;
		// Reads the pictureid of the rows carrying the highest remark; if several rows share it,
		// the last one read wins, and with no rows sDocumentID stays empty.
		rst = scs.getASResultSet(saSql);
		while (rst.next()) {
			sDocumentID = DataConvert.toString(rst.getString("pictureid"));
		}
		String sLocalFileName = sLocalDir + sDocumentID + ".jpg";
		// The path is listed before the download; a failure below throws, which stops the whole
		// upload in AutoSendDSPS.
		toUploadFiles.add(sLocalFileName);

		try {
			System.out.println("====sLocalFileName" + sLocalFileName);
			// 人脸识别图片上传到影像服务器
			decodeImageAndSave(serialno, sDocumentID);
			 System.out.println(serialno+"======上传人脸识别图片成功...");
			// Writes the stored file for this id to the local path listed above.
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(sDocumentID, new File(sLocalFileName));
			System.out.println("====sLocalFileName" + sLocalFileName);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(serialno + "----fail to download zhongyuan...");
			// Wrapped as a RuntimeException; AutoSendDSPS catches it and rethrows it with its
			// upload prefix.
			throw new RuntimeException(serialno + "----fail to download zhongyuan...");
		} finally {
			rst.close();
		}
		System.out.println(serialno + "-----end to download zhongyuan report..."); // 增加征信查询信息图片本地路径查看

	}

	/*
	 * 下载征信查询授权书pdf
	 */
	public void downloadpdf(Transaction scs, String serialno) throws Exception {
		System.out.println(serialno + "-----start to download pdf zhongyuan..."); // 增加征信查询信息图片本地路径查看
		// 获取授权书原件
		String sLocalDir = ASConfigure.getASConfigure().getConfigure("ReportSavePath")+"/"+StringFunction.getToday()+"/";
		String sDocumentID = "";
		System.out.println("sLocalDir========" + sLocalDir);

		File sLocalfile = new File(sLocalDir);
		if (!sLocalfile.exists()) {
			sLocalfile.mkdirs();
		}
		String saSql = "select creditAuthFileId,creditQueryFileId from credit_authorization ii where ii.applyno =" + "'" + sqlLiteral(serialno) + "'";
		ASResultSet rst;
		// Only creditQueryFileId is used, and the last row read decides the id.
		rst = scs.getASResultSet(saSql);
		while (rst.next()) {
			sDocumentID = DataConvert.toString(rst.getString("creditQueryFileId"));
		}
		String sLocalFileName = sLocalDir + sDocumentID + ".pdf";
		// As in downloadImag, the path is listed first, and a failed download surfaces as an
		// exception.
		toUploadFiles.add(sLocalFileName);

		try {
			decodeImageAndSave(serialno, sDocumentID);
			System.out.println(serialno + "======上传授权书成功");
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(sDocumentID, new File(sLocalFileName));
			System.out.println("sLocalFileName2" + sLocalFileName);

		} catch (Exception e) {
			System.out.println(serialno + "----fail to download zhongyuan...");
			throw new RuntimeException(serialno + "----fail to download zhongyuan...");
		}
		rst.close();
		System.out.println(serialno + "-----end to download zhongyuan report..."); // 增加征信查询信息图片本地路径查看

	}

	/*
	 * 将文件上传到影像服务器并在ecm_page登记，失败时只打印日志
	 */
	public void decodeImageAndSave(String sObjectNo, String sDocumentID) throws Exception {
		// Connects to the same image server as downloandImageFromFTP; a connect failure is thrown,
		// while errors after it are only logged.
		SftpUtil fu = new SftpUtil();
		ChannelSftp sftpc = fu.connect(EnvTools.getProperty("PENDINGLOAN_IP").trim(),Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()), EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(),
				EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(), EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
		// getSqlca opens its own auto-commit transaction, so the ecm_page insert commits
		// independently of the caller's transaction.
		Transaction sqlca = getSqlca();
		try {
			String sFileDate = DateX.format(new Date(),"yyyy/MM/dd");
			// The remote folder is the fixed image path plus the current yyyy/MM/dd.
			String exportPath="/image/filesave/document/image_document/"+ sFileDate;

			// 上传文件到影像服务器
			String remoteDocId = fu.uploadFilebyFileId(exportPath, sObjectNo+"credit", sDocumentID, sftpc);
			// 在ecm_page登记上传后的文件
			String sSerialNo = DBFunction.getSerialNo("ecm_page", "SerialNo", sqlca);
			// Registers the upload as a CBCreditApply page with REMARK ZYU_IM0005, SUBTYPENO 0 and
			// a blank TYPENO, stamped with the current time.
			String savesql = "insert into ecm_page (OBJECTTYPE, OBJECTNO, TYPENO, SERIALNO, PAGEID, DOCUMENTID, ARCHIVESID, "
					+ "BIZARCHIVESID, PAGETYPE, PAGENAME, PAGECONTENT, MODIFYTIME, REMARK, IMAGEINFO, OPERATEUSER, "
					+ "OPERATETIME, OPERATEORG, PAGENUM, SORTNO, RETURNREASON, STATUS, SUBTYPENO) values ("
					+ "'CBCreditApply', '" 
					+ sqlLiteral(sObjectNo)
					+ "', '', '" 
					+ sSerialNo
					+ "', null, '" 
					+ sqlLiteral(remoteDocId)
					+ "', null, "
					+ "null, null, null, '', '" 
					+ DateX.format(new java.util.Date(), "yyyy/MM/dd HH:mm:ss")
					+ "', 'ZYU_IM0005', '', '', " 
					+ "null, '', '', null, null, null, " + "'0')";
			sqlca.executeSQL(savesql);
		
			 System.out.println(sObjectNo+"====上传51服务器!成功...");
			
		} catch (Exception e) {
			System.out.println("程序异常....");
		}finally {
			fu.disconnect(sftpc);
		}
	}

	/**
	 * Opens a transaction on the DataSource configured in ASConfigure and switches it to
	 * auto-commit, so each statement commits on its own.
	 */
	public Transaction getSqlca() throws Exception {
		String dataSource = ""; // 数据源
		try {
			// 取得数据源
			if (dataSource == null || dataSource.equals("")) {
				dataSource = ASConfigure.getASConfigure().getConfigure("DataSource"); // 默认的统一数据源
			}
			Transaction Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(dataSource));
			Sqlca.conn.setAutoCommit(true);
			return Sqlca;

		} catch (Exception e) {
			// Any lookup or connection error is rethrown with the getSerialNo prefix and the
			// original message.
			throw new Exception("getSerialNo...失败！" + e.getMessage());
		}
	}

}
