/*
 * Builds accounting voucher text from configured queries, groups it by MAINFRAMEEXGID into
 * U8SaveAccvouch beans, posts each bean through U8DataJson, and records every outcome in
 * U8_UPLOAD_DETAIL. execute runs the steps in a fixed order, and later steps depend on state that
 * earlier ones fill. The operator names, listUpLoadDate, closeMonth, the list of already-uploaded
 * files and U8DataBaseMap must all be loaded before productOccData builds beans from them.
 * fileNameDateMap carries each bean's data date through to insertUpLoadDetail, and sendErrorMail
 * finally counts the failed rows for the same dates.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8DataBase;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8DataJson;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8SaveAccvouch;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8WebService;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.ARE;
import com.velvora.are.metadata.ColumnMetaData;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.util.DataConvert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class U8UpLoadOccData extends CommonExecuteUnit {
	/**
	 * Holds entries of the form db:table:sql separated by "@"; each occurrence of {$CurrentDate}
	 * is replaced by the upload date before splitting.
	 */
	private String recordSet; //数据抽取sql
	/**
	 * "Y" makes getFieldValue pad every field to the column's display size; any other value leaves
	 * fields unpadded.
	 */
	private String fixFlag;
	private String megType; //文件类型
	private String frequency; //上传频率
	private String fileUrl; //文件本地路径
	private String prodFileFlag; //是否生产文件标识
	private String sMail = ""; //收件人邮箱
	
	private String operatorName; //制单人
	private String verifierName; //记帐人
	/**
	 * Stored with slashes removed and compared as a string against each row's PERIOD; it stays ""
	 * when no closed month is found.
	 */
	private String closeMonth = ""; //财务封账月份 如已封账 默认日期从当天开始
	private String closeAccUploadDate = ""; //封账后日期
	private String closeAccUploadMonth = "";//封账后月份
	private String closeAccUploadYear = ""; //封账后年份
	
	/**
	 * getU8UpLoadDate guarantees at least one entry, falling back to deductDate.
	 */
	private ArrayList<String> listUpLoadDate = new ArrayList<String>(); //本次上传日期
	private HashMap<String,String> U8DataBaseMap = new HashMap<String,String>(); //账套与U8数据的对照Map
	private ArrayList<U8SaveAccvouch> listOccData = new ArrayList<U8SaveAccvouch>(); //上传数据Bean
	/**
	 * Files listed here already have a status-1 row for one of the upload dates, so upLoadData
	 * skips them.
	 */
	private ArrayList<String> U8UpLoadDetailList = new ArrayList<String>(); //当天上传成功的数据列表
	/**
	 * Lets insertUpLoadDetail write the date the bean was built for rather than deductDate.
	 */
	private HashMap<String,String> fileNameDateMap = new HashMap<String,String>(); //文件名与数据日期的对照Map
	
	@Override
	public int execute() {
		try {
			try {
				String ki = super.init();
				// A "skip" result from init ends the unit with status 1 and runs none of the
				// steps.
				if(ki.equalsIgnoreCase("skip")){
					unitStatus = 1;
					return unitStatus;
				}
				//1、初始化参数信息
				this.initPara();
				
				//2、判断上传频率
				if("D".equals(this.frequency) || 
						("M".equals(this.frequency) && this.nextDate.endsWith("01")) ||
						("Y".equals(this.frequency) && this.nextDate.endsWith("01/01"))){
					//3、取U8 URL操作用户等信息
					logger.info(this.megType+" 取U8 URL操作用户等信息 开始...");
					// Reached for frequency D on every run, for M only when nextDate ends in "01",
					// and for Y only when it ends in "01/01"; any other case falls straight
					// through to status 1.
					this.getU8URLAndOperator();
					logger.info(this.megType+" 取U8 URL操作用户等信息 结束...");
					
					//4、取需要上传数据的日期
					logger.info(this.megType+" 取需要上传数据的日期 开始...");
					this.getU8UpLoadDate();
					logger.info(this.megType+" 取需要上传数据的日期 结束...");
					
					//5、取财务封账信息，如封账修改封账日、封账月份、封账年份
					logger.info(this.megType+" 取财务封账信息 开始...");
					this.getU8CLoseAccInfo();
					logger.info(this.megType+" 取财务封账信息 结束...");
					
					//6、取上传成功的信息
					logger.info(this.megType+" 取上传成功的信息 开始...");
					this.getU8UpLoadDetail();
					logger.info(this.megType+" 取上传成功的信息 结束...");
					
					//7、获取U8信息(账套)
					logger.info(this.megType+" 获取U8信息 开始...");
					this.prepareU8Data();
					logger.info(this.megType+" 获取U8信息 结束...");
					
					//8、生成OCC数据
					logger.info(this.megType+" 生成OCC数据 开始...");
					this.productOccData();
					logger.info(this.megType+" 生成OCC数据 结束...");
					
					//9、上传OCC数据
					logger.info(this.megType+" 上传OCC数据 开始...");
					this.upLoadData();
					logger.info(this.megType+" 上传OCC数据 结束...");
					
					//10、发送出错邮件
					logger.info("发送对账出错邮件，开始....");
					this.sendErrorMail();
					logger.info("发送对账出错邮件，结束....");
					
				}
				
				// Status 1 is also set when the frequency check skipped all the work.
				unitStatus = 1;
			} catch (Exception e) {
				try{
					// Any exception from the steps triggers a mail and a message, then sets status
					// 2.
					this.sendMail(deductDate, getName()+"【"+getDescribe()+"】", e.getMessage());	
					this.sendMasage();
				}catch (Exception e1) {
					e1.printStackTrace();
				}
				logger.error(e.toString());
				e.printStackTrace();
				unitStatus = 2;
			}
		} catch (Throwable e) {
		}finally{
			// clearResource runs on every path, including the skip return.
			this.clearResource();
		}
		return unitStatus;
	}
	
	/**
	 * 初始化参数
	 */
	private void initPara() throws Exception{
		recordSet = getProperty("RecordSet");
		fixFlag = getProperty("FixFlag","N");
		megType = getProperty("MegType");
		frequency = getProperty("frequency","D");
		fileUrl = getProperty("FileUrl");
		prodFileFlag = getProperty("prodFileFlag");
		sMail = getProperty("ToAddress",""); //收件人邮箱
		// A missing or empty ToAddress falls back to a fixed system address.
		if(sMail ==null || sMail.equals("")){
			sMail = "sys@mail.example";
		}
	}
	
	/**
	 * 取U8 URL操作用户等信息
	 */
	private void getU8URLAndOperator() throws Exception{
		// Only the first active row of each query is read; without a row the URL is not set and
		// both operator names stay null.
		String sql = "select itemdescribe as u8URL,itemattribute as nameSpace  from code_library cl where cl.codeno='U8WebServiceURL' and cl.isinuse='1'";
		String sql1 = "select itemdescribe as operatorName,itemattribute as verifierName  from code_library cl where cl.codeno='U8WebServiceOPR' and cl.isinuse='1'";
		PreparedStatement ps=null,ps1=null;
		ResultSet rs=null,rs1=null;
		
		try{
			//取U8 WebService 的URL配置
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()){
				String u8URL = rs.getString("u8URL");
				logger.info(" u8URL="+u8URL);
				U8WebService.setURL(u8URL);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("取U8 WebService的URL配置出错："+e.getMessage());
		}finally{
			if(rs !=null) rs.close();
			if(ps !=null) ps.close();
		}
		
		try{
			//取U8 WebService 的操作人等配置
			ps1 = connection.prepareStatement(sql1);
			rs1 = ps1.executeQuery();
			if(rs1.next()){
				operatorName = rs1.getString("operatorName");
				verifierName = rs1.getString("verifierName");
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("取U8用户配置出错："+e.getMessage());
		}finally{
			if(rs1 !=null) rs1.close();
			if(ps1 !=null) ps1.close();
		}
	}
	
	
	/**
	 * 1、取需要上传数据的日期
	 * 2、配置为deductDate或未配置时，日期按deductDate默认
	 * 3、可定义其它日期
	 */
	private void getU8UpLoadDate() throws Exception{
		String sql = "select itemdescribe as DateList from code_library cl where cl.codeno='U8UpLoadDate' and cl.isinuse='1'";
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sDate = null;
		try{
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()){
				sDate = rs.getString("DateList");
				// Comma-separated tokens; a token equal to "deductDate" ignoring case becomes the
				// actual deductDate, others are used verbatim and untrimmed, so "a, deductDate"
				// yields "a" and " deductDate".
				String[] dates = sDate.split(",");
				for (int i = 0; i < dates.length; i++) {
					if(dates[i].toUpperCase().equals("deductDate".toUpperCase())){
						listUpLoadDate.add(deductDate);
					}else{
						listUpLoadDate.add(dates[i]);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Query errors are swallowed; the finally block still adds deductDate if nothing was
			// collected.
			return;
		}finally{
			if(listUpLoadDate.isEmpty()) listUpLoadDate.add(deductDate);
			if(rs !=null) rs.close();
			if(ps !=null) ps.close();
		}

	}
	
	/**
	 * 取U8财务封账信息
	 */
	private void getU8CLoseAccInfo() throws Exception{
		// max over a string column gives the latest closed month by text order, and the aggregate
		// returns one row even when no month is closed, with a null value.
		String sql = "select max(closemonth) as CloseMonth from U8_Close_Acc where closeflag='1'";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()){
				closeMonth = rs.getString("CloseMonth");
				if(closeMonth == null){
					closeMonth = "";
				}
				closeMonth = closeMonth.replace("/", "");
				
				// The replacement date, month and year come from the run's own deductDate,
				// currentMonth and currentYear; exportResultSet uses them for rows in closed
				// periods.
				closeAccUploadDate = deductDate.replace("/", "");
				closeAccUploadMonth = currentMonth.replace("/", "");
				closeAccUploadYear = currentYear;
			}
		}catch (Exception e) {
			e.printStackTrace();
			// On error the replacement fields keep their "" defaults and processing continues.
			return;
		}finally{
			if(rs !=null) rs.close();
			if(ps !=null) ps.close();
		}
	}
	
	/**
	 * 取U8_UPLOAD_DETAIL上传成功的信息
	 */
	private void getU8UpLoadDetail() throws Exception{
		//当天上传成功记录
		String sql = "select filename from U8_UPLOAD_DETAIL ud where ud.inputdate=? and ud.Status='1'";		
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			ps = connection.prepareStatement(sql);
			// One prepared statement is reused, rebinding the date for each upload date.
			for (String sDate : listUpLoadDate) {
				ps.setString(1,sDate);
				rs = ps.executeQuery();
				while(rs.next()){
					String fileName = rs.getString("filename");
					if(fileName != null){
						U8UpLoadDetailList.add(fileName);
					}
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("取当天上传成功记录出错："+e.getMessage());
		}finally{
			if(rs !=null) rs.close();
			if(ps !=null) ps.close();
		}
		
		//清除当天上传失败记录
		
		String sql2 = "delete from U8_UPLOAD_DETAIL ud where ud.inputdate=? and ud.Status='0'";
		PreparedStatement ps2=null;
		try{
			// Deleting this date's failed rows lets upLoadData record retries as fresh rows;
			// errors here are only logged.
			ps2 = connection.prepareStatement(sql2);
			for (String sDate : listUpLoadDate) {
				ps2.setString(1,sDate);
				ps2.execute();
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			if(ps2 !=null) ps2.close();
		}
	}
	
	/**
	 * 获取U8信息(账套)
	 */
	private void prepareU8Data() throws Exception{
		//1、获取信贷系统账套U8账套账套对应信息
		String sql = "select u8accid,dspmaccid from u8_accountid_map where isuseflag='1'";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			//获取U8账套
			U8DataJson u8json = new U8DataJson();
			ArrayList<U8DataBase> arrU8DataBase = u8json.getU8DataBase();

			HashMap<String, String> U8BaseMap = new HashMap<String,String>();
			for (U8DataBase u8DataBase : arrU8DataBase) {
				// Maps a U8 account id to its database name, as returned by U8DataJson.
				U8BaseMap.put(u8DataBase.getAccID(), u8DataBase.getDataBase());
			}
			
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				String u8accid = rs.getString("u8accid");
				String dspmaccid = rs.getString("dspmaccid");
				
				String u8DataBase = U8BaseMap.get(u8accid);
				if(u8DataBase == null){
					logger.info("信贷账套("+dspmaccid+","+u8accid+")。U8系统没有定义!");
				}
				// A credit account id with no U8 match is still stored, with a null value, so
				// beans for it get a null database.
				U8DataBaseMap.put(dspmaccid, u8DataBase);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("准备账套数据出错："+e.getMessage());
		}finally{
			if(rs !=null) rs.close();
			if(ps !=null) ps.close();
		}
	}
	
	
	/**
	 * 生成OCC数据
	 */
	private void productOccData() throws Exception{
		for (String date : listUpLoadDate) {
			// Each entry is split on ":" and only the first three pieces are used, so any text
			// after a third colon in the SQL is dropped; "DB:T:select ...@DB2:T2:select ..." gives
			// two exports per date.
			String recordSetTemp = recordSet.replace("{$CurrentDate}", date);
			String[] arrayRecord = recordSetTemp.split("@");
			for(int i=0;i<arrayRecord.length;i++){
				String sbRecord = arrayRecord[i];
				String[] s = sbRecord.split(":");
				String db = s[0];
				String tableName = s[1];
				String sql = s[2];
				// The table's column metadata decides which columns are read, their order, and
				// their formatting in getFieldValue.
				TableMetaData tmd = ARE.getMetaData(db).getTable(tableName);
				this.exportResultSet(sql,tmd,date);
			}
		}

	}
	
	/**
	 * 上传数据
	 * @throws Exception 
	 */
	private void upLoadData() throws Exception{
		U8DataJson u8Json = new U8DataJson();
		for (U8SaveAccvouch bean : listOccData) {
			// Skips any bean whose file name already succeeded for the same dates, so reruns do
			// not post it again.
			if((!U8UpLoadDetailList.isEmpty()) && U8UpLoadDetailList.contains(bean.getFileName())){
				continue;
			}
			
			String upStatus = "";
			String errorMsg = "";
			
			try {
				//文件落地，便于查看
				if(prodFileFlag != null && prodFileFlag.equals("Y")){
					this.writeOccData(bean);
				}
				
				// Element 0 is the success flag and element 1 the message returned for a failure.
				Object[] obj = u8Json.saveAccvouch(bean);
				if(obj[0].equals(false) ){
					//返回失败，记录错误信息
					errorMsg = obj[1].toString();
					upStatus = "0";
					logger.info(" 上传OCC数据失败!"+"数据库："+bean.getU8DataBase()+"，会计年月："+bean.getYearMon()+"，制单人："+bean.getOperatorName()+"，审核人："
							+bean.getVrifierName()+"，唯一标识："+ bean.getFileName()+"返回失败信息："+obj[1].toString());
				}else{
					upStatus = "1";
				}

				//插入记录
				this.insertUpLoadDetail(bean,upStatus,errorMsg);
			
			} catch (Exception e) {
				//插入记录
				this.insertUpLoadDetail(bean,"0",errorMsg);
				// After recording a failure row the exception is rethrown, so the remaining beans
				// are not uploaded and execute reaches its error branch before sendErrorMail.
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
		}
		
	}
	
	/**
	 * 文件数据写到本地
	 * @param bean
	 */
	private void writeOccData(U8SaveAccvouch bean) throws Exception{
		File file = null;
		PrintWriter out2=null;
		// The path is a plain concatenation, so FileUrl must end with a path separator.
		String url = fileUrl.concat(bean.getFileName());
		try {
			 file = new File(url);
			if(file.exists()){
				file.delete();
			}
			// Written in GBK; any existing file with the same name was deleted first.
			out2 = new PrintWriter(
			        new BufferedWriter(new OutputStreamWriter(
			        		new FileOutputStream(file),"GBK")), true);
			out2.write(bean.getData());
			
			if(out2 != null)
				out2.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Write failures are logged only; the bean is still uploaded.
			return;
		} finally {
			if(out2 != null)
				out2.close();
		}
		
	}
	
	/**
	 * 记录上传情况
	 * @param bean
	 * @param status
	 */
	private void insertUpLoadDetail(U8SaveAccvouch bean,String status,String errorMsg) throws Exception{
		String sql = "insert into U8_UPLOAD_DETAIL(inputdate,filename,u8database,yearmon,OperatorName,VrifierName,status,reason) values(?,?,?,?,?,?,?,?)";
		PreparedStatement ps=null;
		try{
			ps = connection.prepareStatement(sql);
			int i = 1;
			// inputdate is the configured date the bean was built for.
			ps.setString(i++,fileNameDateMap.get(bean.getFileName()));
			ps.setString(i++,bean.getFileName());
			ps.setString(i++,bean.getU8DataBase());
			// yearMon comes from currentMonth, not from the bean's data date.
			ps.setString(i++,String.valueOf(bean.getYearMon()));
			ps.setString(i++,bean.getOperatorName());
			ps.setString(i++,bean.getVrifierName());
			ps.setString(i++,status);
			ps.setString(i,errorMsg);
			
			ps.execute();
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}finally{
			if(ps !=null) ps.close();
		}
	}
	
	
	/**
	 * 导出OCC文本数据
	 * @param sql
	 * @param table
	 * @throws Exception
	 */
	private void exportResultSet(String sql,TableMetaData table,String date) throws Exception{
		// Read on each call; every field is followed by this separator and each row is also
		// prefixed by it.
		String separator = this.getProperty("separator");//分隔符
		String oldMainframeExgid = "";
		StringBuilder sbData = new StringBuilder();
		sbData.delete(0, sbData.length());
		String s = "";//导出字符串
		int iData = 0; //字段计数
		
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			
			// Groups break whenever MAINFRAMEEXGID differs from the previous row, so the SQL must
			// order rows by it; a repeated id after a gap produces a second bean with the same
			// file name.
			while(rs.next()){
				boolean changeFlag = true;
				String currentMainframeExgid = rs.getString("MAINFRAMEEXGID");
				if(currentMainframeExgid.equals(oldMainframeExgid))
					changeFlag = false;
				//表示与上一条记录的mainframeexgid不相同
				if(changeFlag){					
					if(sbData.length() != 0){
						// Drops the trailing "\n" of the last row in the group.
						String occData = sbData.substring(0,sbData.length()-1).toString();
						//将数据放入列表
						this.addListOccData(oldMainframeExgid,occData,date);
					}
					
					sbData.delete(0, sbData.length());
					oldMainframeExgid = currentMainframeExgid;
				}
				String period = rs.getString("PERIOD");
				boolean bPeriod = false;
				// A PERIOD that sorts at or before the closed month is treated as closed, so up to
				// three date fields are replaced by the post-close values.
				if(period.compareTo(closeMonth) <= 0){
					bPeriod = true;
				}
				
				// With separator "|" and fields A and B the row becomes "|A|B|" followed by a
				// newline.
				sbData.append(separator);
				// Reset per row; at most three replacements (PERIOD_YEAR, PERIOD, EFFECTIVE_DATE)
				// are applied to each row.
				iData = 0;
				for(int i = 1;i <= table.getColumnCount();i++){
					ColumnMetaData column = table.getColumn(i);
					s = getFieldValue(column, rs);
					if(bPeriod && iData < 3){
						String sTemp = column.getName().toUpperCase();
						if(sTemp.equals("PERIOD_YEAR")){
							s = closeAccUploadYear;
							iData++;
						}else if(sTemp.equals("PERIOD")){
							s = closeAccUploadMonth;
							iData++;
						}else if(sTemp.equals("EFFECTIVE_DATE")){
							s = closeAccUploadDate;
							iData++;
						}
					}
					
					sbData.append(s);
					sbData.append(separator);
					
				}
				sbData.append("\n");
			}
			//最后一组数据放入列表
			if(sbData.length() != 0){
				// Flushes the final group, which the change test inside the loop never reaches.
				String occData = sbData.substring(0,sbData.length()-1).toString();
				//将数据放入列表
				this.addListOccData(oldMainframeExgid,occData,date);
			}
			
		}catch (Exception e) {
			throw e;
		}finally{
			if(rs !=null) rs.close();
			if(ps !=null) ps.close();
		}
	}
	
	/**
	 * 将OCC数据放到列表，准备上传
	 */
	private void addListOccData(String mainframeExgID,String sbOccData,String date){
		U8SaveAccvouch occBean = new U8SaveAccvouch();
		occBean.setData(sbOccData);
		// Integer.valueOf needs currentMonth to be all digits once slashes are removed.
		occBean.setYearMon(Integer.valueOf(currentMonth.replace("/", "")));

		// Looked up by exchange id against the dspmaccid keys built in prepareU8Data; an unmapped
		// id gives null.
		occBean.setU8DataBase(U8DataBaseMap.get(mainframeExgID));

		occBean.setOperatorName(operatorName);
		occBean.setVrifierName(verifierName);
		
		String dateTemp = date.replace("/", "");
		// Exchange id A1 with date yyyy/MM/dd gives "AutoUpload_OCC_A1_yyyyMMdd.txt"; the date in
		// the name keeps files unique per id and date.
		occBean.setFileName("AutoUpload_OCC_"+mainframeExgID+"_"+dateTemp+".txt");
		fileNameDateMap.put(occBean.getFileName(), date);
		
		listOccData.add(occBean);
	}
	
	
	/**
	 * 取字段值。日期、数字、字符、整数
	 * @param column
	 * @param rs
	 * @return
	 */
	private String getFieldValue(ColumnMetaData column,ResultSet rs) throws Exception{
		String type = column.getTypeName();
		int length = column.getDisplaySize();
		String format = column.getFormat();
		String result = "";
		// Integers are left-padded with spaces to the display size when fixFlag is Y; a value of
		// 42 with size 5 becomes "   42". Longer values are never cut.
		if(type.equals("INT")){
			int temp = rs.getInt(column.getName());
			
			result = String.valueOf(temp);
			int tempInt = result.length();
			
			if("Y".equals(fixFlag))
				for(int i=0;i<(length - tempInt);i++)
					result = " " + result;			
			
		}else if(type.equals("DATE")){
			String temp = DataConvert.toString(rs.getString(column.getName()));
			if(!"".equals(temp)){
				// Source values must be in yyyy/MM/dd form; they are reparsed and printed in the
				// column's own format, then right-padded.
				Date d = new SimpleDateFormat("yyyy/MM/dd").parse(DataConvert.toString(temp).trim());
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				result = sdf.format(d);
			}
			if("Y".equals(fixFlag)){
				int tempInt = result.length();
				for(int i=0;i<(length - tempInt);i++)
					result += " ";
			}
			
		}else if(type.equals("DOUBLE")){
			// Fraction digits are fixed to the column scale and commas removed, so scale 2 turns
			// 1234.5 into "1,234.50" and then "1234.50", which is then left-padded.
			NumberFormat numberformat =NumberFormat.getInstance();
			numberformat.setMinimumFractionDigits(column.getScale());
			numberformat.setMaximumFractionDigits(column.getScale());
			
			result = numberformat.format(rs.getDouble(column.getName()));
			result = result.replaceAll(",", "");

			int tempInt = result.length();
			if("Y".equals(fixFlag))
				for(int i=0;i<(length - tempInt);i++)	
					result = " " + result;	
		}else{
			// Other types are right-padded; characters with code 256 or higher count as two
			// columns, so two of them with size 6 get two spaces.
			result = DataConvert.toString(rs.getString(column.getName()));
			if("Y".equals(fixFlag)){
				//双字节字符按两位计算宽度
				int iCharTemp = 0;
				for (int i = 0; i < result.length(); i++)
				{
					char sCharTemp = result.charAt(i);
					if (sCharTemp >= 256)
						iCharTemp+=2;
					else
						iCharTemp++;
				}
				for(int i=0;i<(length - iCharTemp);i++){
					result = result + " ";
				}
			}
		}
		return result;
	}
	
	/**
	 * 发送上传错误提醒邮件
	 */
	private void sendErrorMail() throws Exception{
		// Sums the failed rows across all upload dates so that a single mail covers them.
		String sql = "select count(*) as cnt from u8_upload_detail ud where ud.status='0' and ud.inputdate=?";
		PreparedStatement ps=null;
		ResultSet rs=null;

		try{
			int iCount = 0;
			ps = connection.prepareStatement(sql);
			for (String sDate : listUpLoadDate) {
				ps.setString(1,sDate);
				rs = ps.executeQuery();
				if(rs.next()){
					iCount += DataConvert.toInt(rs.getString("cnt"));
				}
			}
			// With no failures, no mail is sent, though the finally block still commits.
			if(iCount <= 0){
				return;
			}
			
			//发邮件			
			String geHead = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
			String geHead1 = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>";
			String geBodyBegin = "<body>";
			String geBodyEnd = "</body>";
			String geEnd = "</html>";
			String gsContent = "信贷系统上传OCC数据到U8财务系统出错，请登陆信贷系统核对！";
			
			HashMap<String, String> mailConfig = new HashMap<String,String>();
			mailConfig.put("Subject", deductDate+" 信贷系统上传OCC数据出错！");
			mailConfig.put("Description", geHead+geHead1+geBodyBegin+gsContent+geBodyEnd+geEnd);
			mailConfig.put("ToAddress", this.sMail);
			// MailSender reads the subject, HTML body and recipient from these keys.
			MailSender msend = new MailSender(mailConfig);
			msend.mailSend();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			// Commits this run's deletes and detail inserts on every path through this method,
			// including mail errors.
			connection.commit();
			if(ps !=null)ps.close();
			if(rs !=null)rs.close();
		}
	}
	
}
