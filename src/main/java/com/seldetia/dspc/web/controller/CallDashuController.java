/*
 * Receives partner-platform pushes under /api as JSON bodies and always answers with a
 * RetCode/RetMsg map. Contract and veto pushes are only parsed into DTO lists and acknowledged.
 * Loan-bill receipts and payment plans are handed to the import services inside one manual
 * transaction from getSqlca. Loan-sent results are written to business_putout as one update per
 * bill. sendZYLaunchApprove uploads a contract over SFTP, records it in ecm_page, stamps the send
 * time and runs the pending-loan mail bizlet. All SQL is built by string concatenation, with
 * values passed through escapeSql.
 */
package com.seldetia.dspc.web.controller;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.lending.bizlets.AccountingSendMessage;
import com.velvora.are.lang.DateX;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.impl.bank.bizlets.PendingLoanSendMail;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.util.JsonUtils;
import com.seldetia.linkBank.dto.ContractDto;
import com.seldetia.linkBank.dto.LoanBillDto;
import com.seldetia.linkBank.dto.LoanSendedResultDto;
import com.seldetia.linkBank.dto.LoanVetoDto;
import com.seldetia.linkBank.dto.PaymentPlanDto;
import com.seldetia.linkBank.service.ImportLoanBillService;
import com.seldetia.linkBank.service.ImportPayPlanService;
import com.jcraft.jsch.ChannelSftp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 推送信贷产品（大树)
 * 
 */
@Controller
@RequestMapping("/api")
public class CallDashuController {
    /**
     * One service instance per controller object, shared by every request this controller serves;
     * the services hold no transaction of their own and get it passed in on each call.
     */
    ImportLoanBillService importLoanBillService = new ImportLoanBillService();
    ImportPayPlanService importPayPlanService = new ImportPayPlanService();

    @RequestMapping(value = "/sendContractToDashu.do", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> sendContractToDashu(@RequestBody Map<String, Object> allRequestParas) {

        // If the body has no "ContractDto" key, get returns null and toString throws a
        // NullPointerException before any response map is built.
        System.out.println("request:" + allRequestParas.get("ContractDto").toString());
        // fastjson turns the array text into ContractDto objects; the list is only logged by size,
        // and success is returned regardless of content.
        List<ContractDto> list = JSONObject.parseArray(allRequestParas.get("ContractDto").toString(), ContractDto.class);
        System.out.println("list:" + list.size());

        Map<String, Object> map = new HashMap<>();
        map.put("RetCode", "SUC000");
        map.put("RetMsg", "成功");
        return map;
    };
    
    @RequestMapping(value = "/sendLoanBillToDashu.do", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> sendLoanBillToDashu(@RequestBody Map<String, Object> allRequestParas) throws Exception {
        System.out.println("对接平台返回放款回执报文:" + allRequestParas.get("LoanBillDto").toString());
        // Parsing happens before a connection is taken, so malformed JSON fails without touching
        // the database.
        List<LoanBillDto> list = JSONObject.parseArray(allRequestParas.get("LoanBillDto").toString(), LoanBillDto.class);
        Transaction transaction = null;
        try {
            //获取sqlca
            transaction = this.getSqlca();
            // Autocommit is switched off so the import and the sync below act on the same
            // uncommitted unit of work.
            transaction.conn.setAutoCommit(false);
            // Only used to format the transaction date passed to the message sender in the
            // special-line branch.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
            String lineId = allRequestParas.get("lineId").toString();
            
            System.out.println("********** 开始处理"+lineId+"银行放款回执·········· **********");
            // For these two partner line ids only the first DTO is processed; an empty list throws
            // IndexOutOfBoundsException, which reaches the catch and is rethrown.
            if("RL20161029000001".equals(lineId) || "RL20170912000001".equals(lineId)){
            	LoanBillDto dto = list.get(0);
            	String contractSerial = dto.getContractSerial(); //台账流水号
            	importLoanBillService.accounting(transaction, contractSerial, dto);
            	// The bill number and the transaction date formatted as yyyy/MM/dd are passed
            	// along with the fixed arguments "1" and "".
            	new AccountingSendMessage().sendMessage(transaction, dto.getBillNo(), sf.format(dto.getTransDate()), "1", "");
            }else{
            	// Rows must be landed by importLoanBillList first, because syncLoanBill works from
            	// the imported data for the same lineId.
            	importLoanBillService.importLoanBillList(list, transaction, lineId);
            	importLoanBillService.syncLoanBill(transaction, lineId); // 落地数据并同步
            }
            System.out.println("********** 处理"+lineId+"银行放款回执完成！ **********");
        } catch (Exception e) {
        	// A failure before getSqlca returned leaves transaction null, so the rollback is
        	// guarded; the exception is rethrown, so the caller gets an error instead of a RetCode
        	// map.
        	if(transaction != null){
        		transaction.conn.rollback();
        	}
            e.printStackTrace();
            throw e;
        } finally {
        	if(transaction != null){
        		transaction.conn.commit();
        		// Autocommit is turned back on so the connection leaves this method in the mode
        		// getSqlca set.
        		transaction.conn.setAutoCommit(true);
        	}
        }
        // Reached only when no exception escaped the try block.
        Map<String, Object> map = new HashMap<>();
        map.put("RetCode", "SUC000");
        map.put("RetMsg", "成功");
        return map;
    };

    @RequestMapping(value = "/sendPaymentPlanToDashu.do", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> sendPaymentPlanToDashu(@RequestBody Map<String, Object> allRequestParas) throws Exception {
    	System.out.println("对接平台返回还款计划报文:" + allRequestParas.get("PaymentPlanDto").toString());
    	List<PaymentPlanDto> list = JSONObject.parseArray(allRequestParas.get("PaymentPlanDto").toString(), PaymentPlanDto.class);
    	Transaction transaction = null;
    	try {
    		//获取sqlca
    		transaction = this.getSqlca();
    		transaction.conn.setAutoCommit(false);
    		String lineId = allRequestParas.get("lineId").toString();
    		
    		System.out.println("********** 开始处理"+lineId+"银行还款计划·········· **********");
    		// Unlike the loan-bill endpoint, only this one line id takes the record-then-sync
    		// path.
    		if("RL20161029000001".equals(lineId)){
    			// syncRecord receives the whole list keyed by the first DTO's contract serial;
    			// SyncPaymentPlan2 runs only if it returns true, using the first DTO's bill
    			// number.
    			boolean flag = importPayPlanService.syncRecord(transaction, list.get(0).getContractSerial(), list);
    			if(flag){
    				importPayPlanService.SyncPaymentPlan2(transaction, list.get(0).getBillNo(), lineId);
    			}
    		}else{
	    		// Same import-then-sync order as for loan bills: the plan rows are landed before
	    		// syncPaymentPlan reads them for this lineId.
	    		importPayPlanService.importPayPlanList(list, transaction, lineId);
	    		importPayPlanService.syncPaymentPlan(transaction, lineId);// 落地数据并同步
    		}
    		System.out.println("********** 处理"+lineId+"银行还款计划完成！ **********");
    	} catch (Exception e) {
    		if(transaction != null){
    			transaction.conn.rollback();
    		}
    		e.printStackTrace();
    		throw e;
    	} finally {
    		if(transaction != null){
    			transaction.conn.commit();
    			transaction.conn.setAutoCommit(true);
    		}
    	}
    	Map<String, Object> map = new HashMap<>();
    	map.put("RetCode", "SUC000");
    	map.put("RetMsg", "成功");
    	return map;
    };
    
    //否决信息
    @RequestMapping(value = "/sendLoanVetoToDashu.do", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> sendLoanVetoToDashu(@RequestBody Map<String, Object> allRequestParas) {

        System.out.println("request:" + allRequestParas.get("LoanVetoDto").toString());
        // Parsed and logged only; the veto records are not stored anywhere in this method.
        List<LoanVetoDto> list = JSONObject.parseArray(allRequestParas.get("LoanVetoDto").toString(), LoanVetoDto.class);
        System.out.println("list:" + list.size());

        Map<String, Object> map = new HashMap<>();
        map.put("RetCode", "SUC000");
        map.put("RetMsg", "成功");
        return map;
    };
    
    //推送放款结果
    @RequestMapping(value = "/sendLoanSendedResultToDashu.do", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> sendLoanSendedResultToDashu(@RequestBody Map<String, Object> allRequestParas) {

        System.out.println("request:" + allRequestParas.get("LoanSendedResultDto").toString());
        List<LoanSendedResultDto> list = JSONObject.parseArray(allRequestParas.get("LoanSendedResultDto").toString(), LoanSendedResultDto.class);

        Map<String, Object> map = new HashMap<>();
        
        // Declared outside the loop so each iteration can reset it; an empty value means "no
        // update" for that DTO.
        String sql = "";
        try{
	        // getSqlca returns a connection with autocommit on, so each update commits as soon as
	        // it runs; a failure partway leaves earlier bills updated while the response says
	        // Failed.
	        Transaction transaction = this.getSqlca();
        	for(LoanSendedResultDto dto : list){
	        	// The reset matters because state "1" and unrecognised states assign nothing, so
	        	// without it the previous bill's SQL would run again.
	        	sql = "";
	        	String billNo = dto.getBillNo();
	        	if ("Y".equals(dto.getLoanSendedState())) // 邮件发送成功
	            {
	                System.out.println("********** 借据号["+billNo+"]邮件发送成功！ **********");
	                // A "Y" state only records the send time and leaves STATUS as it is.
	                sql = "update business_putout set SENDTIME='"+escapeSql(dto.getSendedDatetime())+"' "
	                		+ " where SERIALNO='"+escapeSql(dto.getBillNo())+"'";
	            }
	            else if ("E".equals(dto.getLoanSendedState())) // 邮件发送失败
	            {
	            	System.out.println("********** 借据号["+billNo+"]邮件发送失败！ **********");
	                sql = "update business_putout set STATUS='0', SENDTIME='"+escapeSql(dto.getSendedDatetime())+"' "
	                		+ " where SERIALNO='"+escapeSql(dto.getBillNo())+"'";
	            }
	            else if ("FQ".equals(dto.getLoanSendedState())) // FQ----------开户查询失败
	            {
	            	System.out.println("********** 借据号["+billNo+"]开户查询失败！ **********");
	                sql = "update business_putout set STATUS='FQ', SENDTIME='"+escapeSql(dto.getSendedDatetime())+"' "
	                		+ " where SERIALNO='"+escapeSql(dto.getBillNo())+"'";
	            }
	            else if ("FR".equals(dto.getLoanSendedState())) // FR----------授信申请失败
	            {
	            	System.out.println("********** 借据号["+billNo+"]授信申请失败！ **********");
	            	sql = "update business_putout set STATUS='FR', SENDTIME='"+escapeSql(dto.getSendedDatetime())+"' "
	                		+ " where SERIALNO='"+escapeSql(dto.getBillNo())+"'";
	            }
	            else if ("SU".equals(dto.getLoanSendedState())) // SU----------授信申请成功
	            {
	            	System.out.println("********** 借据号["+billNo+"]授信申请成功！ **********");
	            	sql = "update business_putout set STATUS='SU', SENDTIME='"+escapeSql(dto.getSendedDatetime())+"' "
	                		+ " where SERIALNO='"+escapeSql(dto.getBillNo())+"'";
	            }
	            else if ("FE".equals(dto.getLoanSendedState())) // FE----------授信失败
	            {
	            	System.out.println("********** 借据号["+billNo+"]授信失败！ **********");
	            	// An "FE" state clears both STATUS and SENDTIME instead of recording the time.
	            	sql = "update business_putout set STATUS='', SENDTIME='' where SERIALNO='"+escapeSql(dto.getBillNo())+"'";
	            }
	            else if ("1".equals(dto.getLoanSendedState())) // 1----------不做处理
	            {
				} else if ("2".equals(dto.getLoanSendedState())) // 2----------放款否决
				{
					System.out.println("********** 借据号[" + billNo + "]放款否决！ **********");
					// A "2" state writes PUTOUTSTATUS rather than STATUS and leaves SENDTIME
					// untouched.
					sql = "update business_putout set PUTOUTSTATUS='2' where SERIALNO='" + escapeSql(dto.getBillNo()) + "'";
				}
	            // For example, state "1" leaves sql as "", so nothing is executed for that bill.
	            if (StringUtils.isNotEmpty(sql)) {
	            	transaction.executeSQL(sql);
	            }
	        }
            map.put("RetCode", "SUC000");
            map.put("RetMsg", "成功");
            
        } catch (Exception e) {
        	// Any failure, including a parse error in the loop, is reported as a Failed response
        	// rather than thrown.
        	map.put("RetCode", "Failed");
        	map.put("RetMsg", "系统异常！");
        	e.printStackTrace();
        }
        
        return map;
    };
    
    /**
     * 根据申请号上传合同并推送邮件
     */
    @RequestMapping(value="/sendZYLaunchApprove.do", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> sendZYLaunchApprove(HttpServletRequest request) throws Exception{
		// The raw request body is read as text and parsed with org.json, not bound by Spring.
		org.json.JSONObject jsonParam = new org.json.JSONObject(JsonUtils.readJSONString(request));
		System.out.println("sendZYLaunchApprove接口请求报文:" + jsonParam.toString());
		String applyNo = "";// 申请号
		String getUrl = "";
		String realPaths = "";
		String serialNo="";
		String ereadno="";
		String filenames="";
		String needInsert="1";
		String messageId="";//服务请求ID
		Map<String,Object> map = new HashMap<String, Object>();
		SftpUtil sftputil=null;
		ChannelSftp sftp=null;
		Object inputStream=null;
		// The connection is taken and autocommit disabled before validation, so the lookups below
		// already run in the manual transaction.
		Transaction sqlca = this.getSqlca();
		sqlca.conn.setAutoCommit(false);
		// org.json get throws JSONException when the key is absent, and the cast fails if the
		// value is not a string; both happen outside the try.
		applyNo = DataConvert.toString((String)(jsonParam.get("applyNo")));//申请号
		String fileId = DataConvert.toString((String)(jsonParam.get("fileId")));//文件ID
		// These two lookups run before applyNo is checked; an empty applyNo simply finds no rows.
		String serialNo_ = DataConvert.toString(sqlca.getString("select bp.serialno from business_putout bp where bp.applyserialno = '"+escapeSql(applyNo)+"'"));
		String lineId = DataConvert.toString(sqlca.getString("select bp.lineid from business_putout bp where bp.applyserialno = '"+escapeSql(applyNo)+"'"));
		
		// Checks run in order: applyNo, fileId, putout serial, then line id; the first failing one
		// returns F00001 with its own message.
		if (StringUtils.isEmpty(applyNo))
		{
			map.put("RetCode", "F00001");
			map.put("RetMsg", "applyNo为空");
			return map;
		}
		if(StringUtils.isEmpty(fileId)){
			map.put("RetCode", "F00001");
			map.put("RetMsg", "fileid为空");
			return map;
		}
		if(StringUtils.isEmpty(serialNo_)){
			map.put("RetCode", "F00001");
			map.put("RetMsg", "查询不到相关客户信息");
			return map;
		}
		if(StringUtils.isEmpty(lineId)){
			map.put("RetCode", "F00001");
			map.put("RetMsg", "查询不到合作方");
			return map;
		}
		
		try {
			sftputil = new SftpUtil();
			// Host, port, user, password and root dir come from environment properties; a missing
			// property gives a NullPointerException on trim, which the catch turns into F00001.
			sftp = sftputil.connect(EnvTools.getProperty("PENDINGLOAN_IP").trim(),
					Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()),
					EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(), EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(),
					EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
			
			// 获取保存日期
			String sSaveDate = DateX.format(new Date(),"yyyy/MM/dd");
			// 图片保存的路径
			String remotePath = "/image/filesave/document/image_document/" + sSaveDate;
			// 文件保存名称
			String saveName = applyNo + "LoanContract";
			
			//合同上传
			filenames= sftputil.uploadFilebyFileId(remotePath, saveName, fileId, sftp); 
			// 保存文件路由Serialno
			serialNo=DBFunction.getSerialNo("ecm_page", "SerialNo", sqlca);
			// 得到路由表对象
            ASResultSet resultSet = sqlca.getASResultSet("select DOCUMENTID from ecm_page where ObjectType='CBCreditApply' and ObjectNo='"+escapeSql(applyNo)+"'");
            
            // Every row is scanned with no early exit; a single match with the uploaded name is
            // enough to skip the insert.
            while (resultSet.next()) {
                // 判断是否已存在该文件
                if (filenames.equals(DataConvert.toString(resultSet.getString("DOCUMENTID")))) {
                    needInsert = "0";
                }
            }
            
            resultSet.close();
            // 新增文件路由
            if ("1".equals(needInsert)) {
            	// The new route row links the document to the application under object type
            	// CBCreditApply, with the current time as MODIFYTIME.
            	sqlca.executeSQL("insert into ecm_page "+
				"(OBJECTTYPE, OBJECTNO, TYPENO, SERIALNO, PAGEID, DOCUMENTID, "+
				"ARCHIVESID, BIZARCHIVESID, PAGETYPE, PAGENAME, PAGECONTENT, "+
				"MODIFYTIME, REMARK, IMAGEINFO, OPERATEUSER, OPERATETIME, "+
				"OPERATEORG, PAGENUM, SORTNO, RETURNREASON, STATUS, "+
				"SUBTYPENO) values ("+
				"'CBCreditApply', '"+escapeSql(applyNo)+"', '', '"+serialNo+"', null, '"+escapeSql(filenames)+"'," +
						" null, null, null" +
				", null, '', '"+DateX.format(new Date(), "yyyy/MM/dd HH:mm:ss")+"', null, '', '', null, '' , '', null, null, null, '0')");
				
            }
			
            // The send time is stamped on the putout row found by the application number, not on
            // the ecm_page row.
            sqlca.executeSQL("update business_putout set sendTime='"+DateX.format(new Date(), "yyyy/MM/dd HH:mm:ss")+"' where serialno='"+escapeSql(serialNo_)+"'");
            
            // 发送待放款邮件
            Bizlet bizletLoanContract = new PendingLoanSendMail();
            bizletLoanContract.setAttribute("SerialNo", serialNo_);
            bizletLoanContract.setAttribute("LineID", lineId);
            // The bizlet runs on the same sqlca, so its database work joins the uncommitted
            // transaction.
            Object object = bizletLoanContract.run(sqlca);
            // Only the exact string "succeed" counts as success; a null result throws here and
            // lands in the catch.
            if("succeed".equals(object.toString())){
            	map.put("RetCode", "SUC000");
            	map.put("RetMsg", "成功");
            }else{
            	map.put("RetCode", "F00001");
            	map.put("RetMsg", "调用贷款申请失败");
            }
            // The commit runs whether or not the mail bizlet succeeded, so the upload record and
            // send time persist in both cases.
            sqlca.conn.commit();
            return map;
			
		} catch (Exception e) {
			map.put("RetCode", "F00001");
			map.put("RetMsg", "调用贷款申请失败");
			if(sqlca != null){
				sqlca.conn.rollback();
			}
        	e.printStackTrace();
		}finally {
			// Disconnects only if the SFTP connect succeeded and is still open; sftputil is
			// non-null whenever sftp is.
			if (sftp != null && sftp.isConnected()) {
				sftputil.disconnect(sftp);
			}
			if(sqlca != null){
				// Restores autocommit on every path that entered the try block.
				sqlca.conn.setAutoCommit(true); 
			}
		}
		return map;
	}
    
	/**
	 * Opens a fresh Transaction on each call, so every endpoint invocation works on its own
	 * connection.
	 */
	public Transaction getSqlca() throws Exception
    {
        String sDBName = "";
        Transaction Sqlca = null;

        try
        {
            // sDBName always starts empty, so the data source name is always read from the
            // DataSource configuration entry.
            if (sDBName == null || sDBName.equals("")) sDBName = ASConfigure.getASConfigure().getConfigure("DataSource");
            Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDBName));
            Sqlca.conn.setAutoCommit(true);//设置Transaction为自动提交
        }
        catch (Exception ex)
        {
            // Any lookup or connection failure is rethrown as a plain Exception carrying the
            // original message.
            throw new Exception("getSerialNo...失败！" + ex.getMessage());
        }
        return Sqlca;
    }

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(Object value)
	{
		// Doubling single quotes keeps a value inside its SQL literal: O'Neil becomes O''Neil. A
		// null argument becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
