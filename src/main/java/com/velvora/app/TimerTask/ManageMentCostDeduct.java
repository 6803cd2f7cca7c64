/*
 * Runs one offline management-fee deduction pass. It reads the current deduction date from
 * ploan_setup and returns early if WORK_REGISTER flags that date as non-working. Otherwise it
 * counts forward to the next working day, then fetches every offline-deduction configuration over
 * HTTP. Each configuration gets its own Loan connection and goes through these steps: select
 * unpaid instalments due by a computed cut-off, register a batch row and one detail row per
 * instalment, write those rows to a comma-separated text file, upload the file, and send its ID in
 * an apply request whose reply code is stored on the batch. The sb field is shared by every
 * fileDateSource call, so runs on one instance must not overlap.
 */
package com.velvora.app.TimerTask;

import com.alibaba.fastjson.JSONObject;
import com.velvora.DBConnection.DBConnection;
import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.gate.po.SystemCodeDto;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.seldetia.filestore.impl.CommonFileStoreImpl;
import com.seldetia.util.ThirdSendMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ManageMentCostDeduct extends TimeO {
	
	/**
	 * Text buffer for the deduction file. fileDateSource clears it before writing the header and
	 * empties it after each write, so a previous batch's text never reaches the next file.
	 */
	StringBuffer sb = new StringBuffer();
	
	/**
	 * 管理费线下代扣入口方法
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		/*******************************************************
		 * 线下代扣流程：按线下代扣配置查询待扣借据，登记代扣批次和代扣明细，
		 * 生成代扣文件并上传，再将文件ID发送给第三方发起代扣申请。
		 */
		//应用ID
		String orgId="";	
		//公司ID
		String companyId = "";
		//第三方交易号
		String thirdNo = "";
		//代扣日
		String deductDate ="";
		//代扣方式
		String deductMode = "";
		//当期代扣日
		String curDeductDate = null;
		//从当期代扣日到下一个工作日的天数
		int lastDay =1;
		//为0时表示已找到下一个工作日
		int workFlag = 1 ;
		//存放sql语句
		String sql="";
		//第三方交易接口
		ThirdSendMessage thirdMsg =  ThirdSendMessage.getInstance();
		//参数请求体
		Map<String,Object>httpUrlparams=new HashMap<String, Object>();
		//生成日期格式
		SimpleDateFormat sdfdd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Column labels of the deduction file, in output order. fileDateSource writes them as the
		// header and reads each row's values by these labels, so each must match a column or alias
		// of its query (payAmount is aliased from amt).
		String[] colsImport = new String[]{"customerName","certId","putOutNo","sterm","deductAccNo","payAmount","serialNo"};
		
		// Only the first row of ploan_setup is read. The date must be present, because strDate is
		// derived from it unconditionally below.
		PreparedStatement pstmt= conn.prepareStatement("select p.curdeductdate from ploan_setup p");
		ResultSet rs= pstmt.executeQuery();
		if(rs.next()){
			curDeductDate=rs.getString("curdeductdate");
		}
		
		if(pstmt!=null){
			pstmt.close();
		}
		
		if(rs!=null){
			rs.close();
		}
		
		// The stored date uses slashes (yyyy/MM/dd), while WORK_REGISTER lookups and sdf use
		// dashes (yyyy-MM-dd).
		String strDate=curDeductDate.replace("/", "-");
		
		//获取工作日的sql	
		PreparedStatement plasqlCheck= conn.prepareStatement("select (TO_DATE('"+ strDate +"'," +"'YYYY-MM-DD')),workflag  from WORK_REGISTER where curdate = '"+ strDate +"' ");
		ResultSet rsCheck= plasqlCheck.executeQuery();
		// A date with no register row counts as a working day. Only a workflag of "0" ends the run
		// here, before any configuration is fetched.
		if(rsCheck.next()){
			//判断是否为工作日
			if("0".equals(rsCheck.getString("workflag"))){
				System.out.println("非工作日不发起管理费线下代扣!");
				return null;
			}
	}
		
		if(plasqlCheck!=null){
			plasqlCheck.close();
		}
		
		if(rsCheck!=null){
			rsCheck.close();
		}
		// 从当期代扣日起逐日向后查找，直到下一个工作日，累计经过的非工作日天数
		Calendar cal = Calendar.getInstance();
		// lastDay starts at 1 and grows by one for each following day flagged non-working, so it
		// ends as the offset to the next working day. Two non-working days followed by a working
		// one give lastDay 3. A day with no row counts as a working day, as in the check above, so
		// the loop stops there or at a row whose workflag is not 0.
		while (workFlag != 0) {
			String strTem = strDate;
			
			//每一次加一天
			cal.setTime(sdf.parse(strDate));
			// Calendar is lenient by default, so adding one to DAY_OF_MONTH rolls over month and
			// year ends; the 31st becomes the 1st of the next month.
			cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)+1);	
			
			strDate=sdf.format(cal.getTime());
			//通过work_register表获取后一天的工作日状态
			String sqlLastDay = null;
			 // The selected date expression is never read. Only workflag decides the loop, and
			 // lastDay appears here only inside that expression.
			 sqlLastDay = "select (TO_DATE('"+ strTem +"'," +"'YYYY-MM-DD')+'"+lastDay +"'),workflag "+
						"from WORK_REGISTER where curdate = '"+ strDate +"' ";	
			PreparedStatement plasql= conn.prepareStatement(sqlLastDay);
			ResultSet rSet= plasql.executeQuery();
			if(rSet.next()){
				//判断是否为工作日
				if("0".equals(rSet.getString("workflag"))){
					lastDay ++ ;
				}
				else {
					workFlag = 0 ;
				}
			}else{
				workFlag = 0 ;
			}
			
			if(plasql!=null){
				plasql.close();
			}
			
			if(rSet!=null){
				rSet.close();
			}
			// Formats the same calendar value again, so strDate keeps the day just checked and the
			// next pass adds one day to it.
			strDate=sdf.format(cal.getTime());
		}

		//相关业务接口url变量
		Properties prop = new Properties();
		// The properties file path is relative to the process working directory, with backslashes
		// turned into forward slashes. A key missing from the file yields a null URL.
		String projectPath = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
		prop.load(new FileInputStream(projectPath));
		
		String getAllOfflineDeductConfigURL = prop.getProperty("getAllOfflineDeductConfigURL");
		String applyOfflineDeductURL = prop.getProperty("applyOfflineDeduct");
		String offLineDeductFileUrl = prop.getProperty("offLineDeductFileUrl");
		String environUrl = prop.getProperty("environUrl");
		
		//查询所有线下代扣配置
		httpUrlparams.put("orgId", "");
		String getAllOfflineDeductMsgs = thirdMsg.sendMessages(httpUrlparams, getAllOfflineDeductConfigURL);
		//获取到的数组
		List<SystemCodeDto> rspCodeDtoList=null;
		//判断是否返回异常，用contains 判断是否包含字符 "error"
		if(getAllOfflineDeductMsgs != null && !getAllOfflineDeductMsgs.contains("error")){
			System.out.println("发送请求成功");
			JSONObject jSONObject = JSONObject.parseObject(getAllOfflineDeductMsgs);
			
			if("0000".equals(jSONObject.get("code"))){
				rspCodeDtoList = JSONObject.parseArray(jSONObject.get("data").toString(), SystemCodeDto.class);
			}else{
				System.out.println("查询所有线下代扣配置失败,失败原因:"+ getAllOfflineDeductMsgs);
				return null;
			}
			
			
		}else{ 
			System.out.println("查询所有线下代扣配置异常:" + getAllOfflineDeductMsgs);
			return null;
		}
		// Declared outside the loop, so it holds the statement from the most recent iteration that
		// prepared one.
		PreparedStatement pstmtUpdate=null;

		for(SystemCodeDto rspCodeDto:rspCodeDtoList){
			// Each configuration works on its own Loan connection, closed in finally, while conn
			// is still used by validateData. An exception inside one configuration is printed and
			// the loop moves to the next.
			Connection connection = new DBConnection().getConn("Loan");
			try {
				PreparedStatement querystatement = null;
				
				//存放client要传值
				Map<String,Object>httpUrlparams1=new HashMap<String, Object>();
				
				
				//获取参数
				orgId = rspCodeDto.getOrgId();					//应用ID
				companyId = rspCodeDto.getCompanyId();			//签约合作方
				deductDate = rspCodeDto.getDeductDate();		//对应配置表的结算日
				deductMode = rspCodeDto.getDeductMode();		//代扣模式
				//针对RL20161206000001号应用，限制指定时间区间内的代扣次数
				String remarkForMaxCountDeduct = rspCodeDto.getRemark();		//对应配置表的备注，存放最大代扣次数
				
				// For this one orgId, the whole configuration is skipped when validateData finds
				// any instalment already registered, within the current window, the number of
				// times held in the configuration remark.
				if("RL20161206000001".equals(orgId) && !validateData(curDeductDate,remarkForMaxCountDeduct,conn)){
					System.out.println("示例银行指定时间区间只能发三次");
					continue;
				}
				//构造查询语句，还款日不晚于代扣截止日
				String endOpenDate = DateTools.getRelativeDate(curDeductDate, "D", lastDay+DataConvert.toInt(deductDate.split("-")[1])-1);
				String paydateStrSql =" and ls.paydate <="+"'"+endOpenDate+"'";
				// When companyId is not ALL, lb.orgid is also filtered by companyId, bound as
				// parameter 2 below. Parameter 1 always binds orgId to bp.lineid.
				if(!"ALL".equals(companyId)){
					paydateStrSql +=" and lb.orgid = ? ";
					
				}
			// Selects unpaid instalments with a positive outstanding payamount1 on loans with
			// loanstatus 0 or 1 and a null commonflag. A loan is excluded if it already has a
			// detail row with executeflag 0, deductflag R, or deductflag S with led_status 0. Rows
			// inserted by this run carry executeflag 0, so loans picked now stay excluded from
			// later runs until those rows change.
			String strSQL= "bp.customername as customerName,getcertid(bp.customerid) as certId, bp.serialno as putOutNo,ls.sterm as sterm,bp.deductaccno as deductAccNo,(ls.payamount1 - ls.actualpayamount1) as payAmount,"+
						 "ls.paydate,lb.orgid,lb.lineid,getpartnername(lb.lineid) as partnername "+
						 "from loanback_status ls,business_putout bp,loan_balance lb "+
						 "where  ls.payoffflag = '0' and bp.serialno = ls.putoutno and lb.putoutno = bp.serialno "+
						 "and lb.commonflag is null and not exists(select 1 from OFFLINEMANAGEMENT_DEDUCT where putoutno = lb.putoutno and (executeflag  = '0' or (deductflag = 'S' and led_status='0') or deductflag ='R')) "+
						 "and ls.payamount1-ls.actualpayamount1 > 0 and lb.loanstatus in('0','1') and  bp.lineid=?"+paydateStrSql;
							
				sql = "select "+
				strSQL +" order by  bp.serialno  ";
				System.out.println("生成数据的sql:"+sql);
				querystatement = connection.prepareStatement(sql);
				querystatement.setString(1, orgId);
				if(!"ALL".equals(companyId)){
					querystatement.setString(2, companyId);
				}
				ResultSet result = querystatement.executeQuery();
				//查询结果转为集合
				List<Map<String,Object>> list = convertList(result);
				if(list.size()== 0 ){
					continue;
				}
				// The batch number ties the detail rows to this batch and, prefixed with orgId,
				// names the deduction file.
				thirdNo = DBFunction.getSerialNo("Third_deduct_Batch","batchno","Off",null);
				System.out.println("批次号信息:"+thirdNo);
				String sqlThirdDeductBatch = "insert into Third_deduct_Batch(batchno,inputdate,batchtype) values(?,?,'OffLine')";
				PreparedStatement pstmtThirdDeductBatch = connection.prepareStatement(sqlThirdDeductBatch);
 				pstmtThirdDeductBatch.setString(1, thirdNo);
 			    pstmtThirdDeductBatch.setString(2, sdfdd.format(new Date()));
 			    pstmtThirdDeductBatch.execute();
				if(pstmtThirdDeductBatch!=null){
					pstmtThirdDeductBatch.close();
				}	
				
				//代扣明细入库OFFLINEMANAGEMENT_DEDUCT
				PreparedStatement insertstmt = connection.prepareStatement("insert into OFFLINEMANAGEMENT_DEDUCT(serialno, inputdate, putoutno, sterm, paydate, orgid," +
						"customername, certid, deductaccno, amt, executeflag, deductflag, led_status, lineid, partnername,batchno,tallySucAmount) values" +
						"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				// A row that fails in executeSQL, for example because a null column makes toString
				// throw, is printed and left out of the batch. The other rows still go in.
				for (Map<String,Object> map : list) {
					try {
						executeSQL(curDeductDate,thirdNo,orgId,map,insertstmt);
					} catch (Exception e) {
						System.out.println("数据插入异常");
						e.printStackTrace();
					}
				}
				// The whole batch is inserted in one call. It must run before fileDateSource,
				// which reads these rows back by batchno.
				insertstmt.executeBatch();

				if (insertstmt != null) {
					insertstmt.close();
				}
				
				if (querystatement != null) {
					querystatement.close();
				}
				
				if (result != null) {
					result.close();
				}
				

				//生成Txt文件并上传到文件存储
				String seNoName= orgId+thirdNo;
				// Writes the header and this batch's rows to offLineDeductFileUrl + orgId + batch
				// number + ".txt". The same name is passed to fileCommon below.
				fileDateSource(colsImport, seNoName,offLineDeductFileUrl,connection,thirdNo);		
				// If the upload fails this is an empty string, and no apply request is sent for
				// this configuration.
				String dpsmDeductFileId = fileCommon(seNoName, offLineDeductFileUrl ,curDeductDate, environUrl);
				if("".equals(dpsmDeductFileId)){
					System.out.println("代扣文件上传失败,批次号:"+thirdNo);
					continue;
				}
		
				//给第三方提供应用ID、第三方交易号、文件ID 
				httpUrlparams1.put("dspmBatchId", thirdNo);				//第三方交易号
				httpUrlparams1.put("orgId", orgId);						//应用ID
				httpUrlparams1.put("companyId", companyId);				//合伙人
				httpUrlparams1.put("deductMode", deductMode);			//代扣模式
				httpUrlparams1.put("deductFileId", dpsmDeductFileId);	//（dpsmDeductFileId）代扣文件存储的ID
				
				String applyOfflineDeduct = thirdMsg.sendMessages(httpUrlparams1, applyOfflineDeductURL);

				//解析applyOfflineDeduct，判断是否成功
				if(applyOfflineDeduct!=null&&!applyOfflineDeduct.contains("error")){
					JSONObject jSONObjectApply = JSONObject.parseObject(applyOfflineDeduct);
					
					// On code "0000" the batch gets status 0000 and a received remark. Otherwise
					// the reply's code and message are stored, and String.valueOf turns a missing
					// value into "null". A null reply, or one containing "error", is only printed
					// and leaves the batch row unchanged.
					if("0000".equals(jSONObjectApply.get("code"))){
						pstmtUpdate = connection.prepareStatement("update Third_deduct_Batch set status = '0000',remark = '接收成功' where batchno = '"+thirdNo+"'");
						
					}else{
						pstmtUpdate = connection.prepareStatement("update Third_deduct_Batch set status = ?," +
								"remark = ? where batchno = '"+thirdNo+"'");
						pstmtUpdate.setString(1, String.valueOf(jSONObjectApply.get("code")));
						pstmtUpdate.setString(2, String.valueOf(jSONObjectApply.get("message")));
					}
					pstmtUpdate.execute();
				}else{
					System.out.println("发送线下代扣文件ID异常:"+applyOfflineDeduct);
				}


			
						if(pstmtThirdDeductBatch!=null){
							pstmtThirdDeductBatch.close();
						}
						
						if(pstmtUpdate!=null){
							pstmtUpdate.close();
						}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("系统异常"+e);
			}finally{
				if(connection!=null){
					connection.close();
				}
			}
			
		}
		return null;
	}
	
	/**校验指定时间区间内的代扣次数
	 * @param curDeductDate  当期代扣日
	 * @param maxNum 最大限制数
	 * @param conn 连接
	 * @return 区间内已有借据达到最大次数时返回false
	 * @throws Exception
	 */
	private boolean validateData(String curDeductDate,String maxNum, Connection conn) throws Exception{
		// The window comes from the current clock, not from curDeductDate. It starts on the 24th
		// of last month, has its middle on the 15th of this month, and ends on the 24th of this
		// month.
		SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyyy-MM");
		boolean resultFlag = true;
		Calendar calc = Calendar.getInstance();
		Calendar calcOpenDateS = Calendar.getInstance();
		calcOpenDateS.add(Calendar.MONTH ,-1);
		String strDateS = "24";
		String strDateM = "15";
		String strDateE = "24";
		curDeductDate=curDeductDate.replace("/", "-");
		
		String strStartDate = sdfCurrent.format(calcOpenDateS.getTime())+"-"+strDateS;
		String strEndDate = sdfCurrent.format(calc.getTime())+"-"+strDateE;
		String strMidDate = sdfCurrent.format(calc.getTime())+"-"+strDateM;
		
		SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println("开始日期"+strStartDate);
		System.out.println("中间日期"+strMidDate);
		System.out.println("结束日期"+strEndDate);
		
		String subSql = "";
		//判断代扣日是否处于上月24号至本月15号之间
		if(sdfDay.parse(curDeductDate).after(sdfDay.parse(strStartDate))&&sdfDay.parse(curDeductDate).before(sdfDay.parse(strMidDate))){
			subSql = "select putoutno as count from OFFLINEMANAGEMENT_DEDUCT where inputdate >'"+strStartDate.replaceAll("-","/")+"'" +
			"and inputdate <'" + strMidDate.replaceAll("-","/")+"'  group by putoutno,sterm having count(*) > = ? ";
		}else{
			subSql = "select putoutno from OFFLINEMANAGEMENT_DEDUCT where inputdate >='"+strMidDate.replaceAll("-","/")+"'"+"and inputdate <='"+strEndDate.replaceAll("-","/")+
					"' group by putoutno,sterm having count(*) > = ? ";
		}
		
		String sqlForBalance = subSql;
		System.out.println("示例银行查询SQL:" + sqlForBalance);
		PreparedStatement pstmt = conn.prepareStatement(sqlForBalance);
		// maxNum is bound as a string. A single putoutno/sterm pair with at least that many rows
		// returns false, which blocks the whole configuration.
		pstmt.setString(1, maxNum);
		ResultSet rs = pstmt.executeQuery();
		if(rs.next()){
			System.out.println("示例银行在制定时间内只允许发送3次！");
			if(pstmt != null){
				pstmt.close();
			}
			if(rs != null){
				rs.close();
			}
			return false;
		}

		if(pstmt != null){
			pstmt.close();
		}
		if(rs != null){
			rs.close();
		}
		return resultFlag;
	}
	
	/**
	 * @param rs  结果集
	 * @return 每行以列名为键的数据集合
	 * @throws SQLException
	 */
	private static List<Map<String,Object>> convertList(ResultSet rs)
	    throws SQLException {
	    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	    //获取列数
	    ResultSetMetaData md = rs.getMetaData();
	    
	    int columnCount = md.getColumnCount();
	    // Every row becomes a new map keyed by column name. The result set is consumed, and an
	    // empty result gives an empty list.
	    while (rs.next()) {
	        Map<String,Object> rowData = new HashMap<String,Object>();
	        for (int i = 1; i <= columnCount; i++) {
	            rowData.put(md.getColumnName(i), rs.getObject(i));
	        }
	        list.add(rowData);
	    }
	 
	    return list;
	}
	
	/**组装文件数据
	 * @param colsImport 文件字段
	 * @param seNoName 文件名（应用ID+批次号）
	 * @param fileUrl 文件位置
	 * @param con 数据库连接
	 * @param serialNo 批次号
	 * @throws Exception
	 */
	private void fileDateSource(String[] colsImport,String seNoName,String fileUrl,Connection con,
			String serialNo) throws Exception{
	    PrintWriter out = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int i=0;
		int ii = 0;
		try
		{	
			String fileName = fileUrl.concat(seNoName.concat(".txt"));
			
			File file = new File(fileName);
			
			// Any file left at this path is removed, so the new file holds only this batch.
			if(file.exists()){
				file.delete();
			}
			
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")),true);
			sb.setLength(0);
			
			for(int j=0;j<colsImport.length;j++){
				//写入表头，最后一个字段换行，其余用","分割
				if(j== colsImport.length-1){
					sb.append(colsImport[j]+"\n");	
					
				}else{

					sb.append(colsImport[j]+",");

				}
				}
				try{
					//查询本批次需要推送的数据
					pstmt = con.prepareStatement("select od.customername,od.certid,od.putoutno,od.sterm,od.deductaccno,od.amt as payAmount,od.serialno from OFFLINEMANAGEMENT_DEDUCT od "  
							+ "where od.batchno = '"+serialNo+"'");

							rs = pstmt.executeQuery();
							
							while(rs.next()){
								try{
							for(int j=0;j<colsImport.length;j++){
								//最后一个字段换行，其余用","分割
								if(j== colsImport.length-1){
									sb.append(ObjectToString(rs,colsImport[j])+"\n");	
									
								}else{
									sb.append(ObjectToString(rs,colsImport[j])+",");

								}
								}
							  //每累计超过500条写入一次文件
							  if(++i > 500){	
								out.write(sb.toString());
								int length = sb.length();
								sb.delete(0,length);
								i=0;
							}	
								ii++;

								}catch(Exception e){
									System.out.println("+++++++++++++系统异常-------------");
									e.printStackTrace();
									throw new Exception("系统操作异常");
									
								}
								
						}	
					}catch(Exception e){
						System.out.println("++++++++++++++系统异常++++++++++++++");
						e.printStackTrace();
						throw new Exception("系统操作异常");
					}
		
				// Writes whatever remains in the buffer. When the batch has no rows, this is only
				// the header.
				out.write(sb.toString());
				int length = sb.length();
				sb.delete(0,length);
				
				System.out.println("**********"+ii+"********");
			} catch (Exception e) {

				System.out.println("--------------系统操作异常----------------");
				e.printStackTrace();
				throw new Exception("系统操作异常");
			}
			finally{
				try {
					//关闭结果集
					if(rs != null )rs.close();
					//关闭声明
					if(pstmt != null )pstmt.close();
				} catch (SQLException e) {
					System.out.println("************数据库操作异常*************");
					e.printStackTrace();
					throw new Exception("系统操作异常");
				}
				if ( out != null ){
					out.flush();
					out.close();
				}
			}


	}
	//Object 转string
	private String ObjectToString(ResultSet resultSet,String strColumnLabel){
		String strValue = null;
		try {
			// String.valueOf turns an SQL NULL into the text "null". If the lookup throws, the
			// error is printed and null is returned, which the caller also appends as "null".
			strValue = String.valueOf(resultSet.getObject(strColumnLabel));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return strValue;
	}
	//将本地文件上传到文件存储，返回文件ID
	private String fileCommon( String serialNo, String fileUrl, String curDeductDate, String environUrl){
		String dpsmDeductFileId = "";
		try {
			System.out.println("****从本地写入环境开始****"+curDeductDate);
			// newFile is called with "2h" and "txt", and the ID it returns is the one sent to the
			// third party. The local file's contents are written to that ID, then the local copy
			// is deleted. Any exception returns "", which the caller treats as a failed upload.
			CommonFileStoreImpl.init();
			dpsmDeductFileId  = CommonFileStoreImpl.newFile("2h", "txt");
			String fileName = fileUrl.concat(serialNo.concat(".txt"));
			//将包含数据的文件保存到服务器环境中
			File paramFile = new File(fileName);
			CommonFileStoreImpl.modifyFile(dpsmDeductFileId,paramFile);
			System.out.println("****从本地写入环境结束****"+curDeductDate);
			   paramFile.delete();
		
		} catch (Exception e) {
			dpsmDeductFileId = "";
			e.printStackTrace();
			System.out.println("本地写入环境异常！");
		}
		return dpsmDeductFileId;
		
	}
	
	//生成请求入库数据
	public static void executeSQL(String curDeductDatePlus,String thirdNo,String orgId,Map<String,Object> map,PreparedStatement inserstmt) throws Exception {
		// The 17 parameters are bound in the insert's column order, and the row is added to the
		// caller's batch rather than executed. inputdate receives curDeductDate in its slash form.
		String serialNo = DBFunction.getSerialNo("OFFLINEMANAGEMENT_DEDUCT","serialno","RL",null);
		String inputdate = curDeductDatePlus;							//登记日期
	  	String putoutno = map.get("PUTOUTNO").toString();				//借据号
	  	String sterm = map.get("STERM").toString();						//期次
	  	String paydate = map.get("PAYDATE").toString();					//还款日
	  	String txOrgId = map.get("ORGID").toString();					//机构ID
	  	String customerName = map.get("CUSTOMERNAME").toString();		//客户姓名
	  	String certId = map.get("CERTID").toString();					//身份证号码
	  	String deductaccno = map.get("DEDUCTACCNO").toString().trim();	//客户账号
	  	// The outstanding amount from the query is converted from its text form to a double.
	  	double amt = DataConvert.toDouble(map.get("PAYAMOUNT").toString());//代扣金额
	  	String partnerName = map.get("PARTNERNAME").toString();			//获取合伙人名称
		// These fixed values mark the row as pending. executeflag "0" is what keeps the loan out
		// of the next run's selection.
		String executeflag = "0";										//是否有效
		String deductflag = "E";										//签约状态
		String ledStatus = "0";											//代扣状态
		double tallysucamount = 0d;										//代扣成功的交易金额
		
		inserstmt.setString(1, serialNo);								//流水号
		inserstmt.setString(2, inputdate);								//登记日期
		inserstmt.setString(3, putoutno);								//借据号
		inserstmt.setString(4, sterm);									//期次
		inserstmt.setString(5, paydate);								//还款日
		inserstmt.setString(6, txOrgId);								//机构ID
		inserstmt.setString(7, customerName);							//客户姓名
		inserstmt.setString(8, certId);									//身份证号码
		inserstmt.setString(9, deductaccno);							//客户账号
		inserstmt.setDouble(10,amt);									//代扣金额
		inserstmt.setString(11,executeflag);							//是否有效
		inserstmt.setString(12,deductflag);								//签约状态
		inserstmt.setString(13,ledStatus);								//代扣状态
		// The lineid column receives orgId, matching the selection filter bp.lineid = orgId.
		inserstmt.setString(14,orgId);									//应用ID
		inserstmt.setString(15,partnerName);							//合伙人名称
		inserstmt.setString(16,thirdNo);								//批次号
		inserstmt.setDouble(17,tallysucamount);							//代扣成功的交易金额
		inserstmt.addBatch();
			
		}
	
}
