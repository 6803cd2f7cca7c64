/*
 * Imports whitelist rows from a comma-separated file into White_Info under one new batch number,
 * then deletes duplicates within that batch. run reads the file line by line and skips the header
 * and all-comma lines. Each row is checked in a fixed order against both the text and the
 * database: the sex code, the product type and any existing live entry. Valid rows are added to a
 * JDBC batch, which is sent whenever the line counter reaches a multiple of 1000 and once more at
 * the end. Rejected rows are printed and counted without stopping the import. An unexpected
 * exception rolls back through Sqlca.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

public class ImportWhiteInfo extends Bizlet
{
    /** 
     * 从文件导入白名单信息
     * @param Sqlca 
     * @return true@错误条数 或 false@错误条数
     */	
   
	public Object run(Transaction Sqlca) throws Exception {
		//获取输入信息
		String sInputUserID = (String)this.getAttribute("InputUserID");
 		String sInputOrgID = (String)this.getAttribute("InputOrgID");
		String sInputDate = (String)this.getAttribute("InputDate");
		String sFilePath = (String)this.getAttribute("FilePath");
        if (sInputUserID == null)sInputUserID ="";
        if (sInputOrgID == null)sInputOrgID ="";
		if (sInputDate == null)sInputDate ="";
		if (sFilePath == null)sFilePath ="";
        		//定义导入的变量
		String sBatchID            = DBKeyHelp.getSerialNo("White_Info","BATCHID",Sqlca);			//批次号
		String sSerialNo            = "";			//流水号
		String sCustomerName        = "";			//客户名称
		String sCertID              = "";			//证件号码
		String sSex                 = "";			//性别
		String sAwardSignSum        = "";			//授信额度
		String sFeeRate             = "";			//费率
		String sBusinessType        = "";			//产品类型
		String sUsefuldate 			= "";			//授信有效期
		String sRemark              = "";			//备注
		String sDateNo				= "";           //用来显示错误信息的编号
		String sIsInUse 			= "";			//白名单状态
		long lStart = System.currentTimeMillis();
		String readline = "";
		// in parses day-first dates from the file and out rewrites them year-first, the form that
		// checkisNew compares as text against today's date.
		SimpleDateFormat in = new SimpleDateFormat("dd/MM/yyyy"); //日期格式化
		SimpleDateFormat out = new SimpleDateFormat("yyyy/MM/dd"); //日期格式化
		
		PreparedStatement pstm = null;
		String sReturn = "true";
        String sFlag = "";
        String logInfo = "";
        int iCount = 0;
        int iErrorCount = 0;
		// The file is opened before the try block, so a missing or unreadable path throws straight
		// out of run, with no rollback and no true/false@count result.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sFilePath));
        InputStreamReader isr = new InputStreamReader(bis);
        BufferedReader reader = new BufferedReader(isr);
        try {
            String sSql = " insert into White_Info (SERIALNO, CUSTOMERNAME, CERTID, SEX, AWARDSIGNSUM, FEERATE, BUSINESSTYPE, usefuldate, ISINUSE, REMARK, INPUTDATE, INPUTUSERID, INPUTORGID , ISDELETE , BATCHID )"
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?)";
              pstm = Sqlca.getConnection().prepareStatement(sSql);
              while ((readline = reader.readLine()) != null) {
                 int length = 0;//x备注的长度
             // A line of only eight commas is an empty spreadsheet row; it is skipped before the
             // counter moves, so it is neither taken as the header nor counted toward a flush.
             if ( readline.equals(",,,,,,,,") )
             	continue;
             // The counter advances for every non-empty line, valid or rejected, and its first
             // value drops the header line.
             if (++iCount ==1 )	continue; //第一行为名称

              // Pending rows are sent before the current line is parsed, when the counter reaches
              // 1000, 2000 and so on; whatever remains goes out in the executeBatch after the
              // loop.
              if (iCount%1000==0 && iCount!=0)
                  pstm.executeBatch();
                 
                  // split drops trailing empty strings, so a row with an empty remark yields only
                  // eight items. A row with fewer than eight items makes the indexing below throw
                  // into the outer catch, which rolls back the import.
                  String [] item = readline.split(",");  //从每行的开始通过“,”一个个提取       
                  sDateNo        = item[0]; //序号
                  sCustomerName  = item[1]; //客户姓名
                  sCertID        = item[2]; //身份证号
                  sSex           = item[3]; //性别
                  sAwardSignSum  = item[4]; //授信额度
                  sFeeRate       = item[5]; //费率
                  sBusinessType  = item[6]; //产品类型
                  sUsefuldate	 = item[7];//授信有效期
                  if (item.length > 9)  //此时说明item[8]中的备注信息中有“,”，即备注是用“”包裹起来的
                  {
                  		//备注的长度 = 前8个信息的长度+7（7个为“,”的个数）
	                  	for (int j = 0; j < 8; j++)
		                  	length += item[j].length();
	                  	// With 40 characters in the first eight fields, the substring starts at
	                  	// 40+7+1 = 48, the opening quote, and runs to the end of the raw line, so
	                  	// commas inside the remark survive; the next line strips the first and
	                  	// last characters.
	                  	sRemark = readline.substring(length+1+7);  //+1是因为备注前的“,”没有考虑，上面说过+7也是因为，“,”被去掉了
	                  	sRemark = sRemark.substring(1, sRemark.length()-1); //去掉了前后面的“
	              }
	              else
	              	sRemark        = item.length > 8 ? item[8] : ""; //备注（为空时split不保留末尾空项）
	              
	              //判断客户名与证件号是否为空 
	              if (sCustomerName!=null && sCertID!=null && !"".equals(sCustomerName) && !"".equals(sCertID) )
	              {
	              		//判断身份证长度及倒数四位否为0000
                		if( 18 == sCertID.length() && !(sCertID.substring(14).equals("0000")) )
                		{
		                    //判断性别是否有效，并获取已有的性别代码
		                    sSex = DataConvert.toString(querySingle(Sqlca, "Select ItemNo From Code_Library Where CodeNo='Sex' And IsInUse='1' and ItemName=?", sSex));
	                        if(sSex != null && !"".equals(sSex))
	                        {
	                            //判断产品类型是否有效
	                            sBusinessType = DataConvert.toString(querySingle(Sqlca, "Select TypeNo From Core_Business_Type Where TypeNo=? And IsInUse='1' And Length(TypeNo)=13 And whiteflag='Y'", sBusinessType));
	                            if(sBusinessType != null && !"".equals(sBusinessType) && sBusinessType.length()==13)
	                            {
									//判断授信额度是否为空、为0、为负数或无法转换为数字
									try
					                {
							        	// Only the literal "0" is caught here. Values such as
							        	// "0.0" or "-5" pass this test and fail the check after
							        	// parsing, and text that is not a number lands in the
							        	// catch.
							        	if( sAwardSignSum==null || "".equals(sAwardSignSum) || sAwardSignSum.equals("0") )
							        	{
									        logInfo = "编号["+ sDateNo + "]:授信额度不能空且不能为0！";
											System. out. println(logInfo);
											iErrorCount++;
											continue;
							        	}
							        	double dAwardSignSum = Double.parseDouble(sAwardSignSum);
							        	if(dAwardSignSum <= 0)
							        	{
									        logInfo = "编号["+ sDateNo + "]:授信额度不能为0或负数！";
											System. out. println(logInfo);
											iErrorCount++;
											continue;
							        	}
						        	}
						        	catch( Exception e)
						        	{ 
							        	logInfo = "编号["+ sDateNo + "]:授信额度异常！";
										System. out. println(logInfo);
										iErrorCount++;
										continue;
						        	}
				                	//判断费率的格式是否正确，为空不为0
			                        try {
							        	// The pattern allows one optional leading sign character,
							        	// digits and at most two decimals: "1.25" passes, "1.255"
							        	// fails. "0.00" passes the pattern but fails the range
							        	// check below, which keeps only values strictly between 0
							        	// and 100.
							        	if( sFeeRate==null || "".equals(sFeeRate) || sFeeRate.equals("0") ||  !sFeeRate.matches("^[-|+]?\\d*([.]\\d{0,2})?$") )
							        	{
									        logInfo = "编号["+ sDateNo + "]:担保费率只能为两位小数，且不能为空或0!";
											System. out. println(logInfo);
											iErrorCount++;
											continue;
							        	}
							        	sFeeRate = sFeeRate.replaceAll("%","");
			                            double dFeeRate = Double.parseDouble(sFeeRate);
			                            if(dFeeRate>=100 || dFeeRate<=0)
			                            {
				                        	logInfo = "编号["+ sDateNo + "]:担保费率 输入有误!";
											System. out. println(logInfo);
											iErrorCount++;
											continue;
			                            }
				                	}
				                	catch( Exception e)
				                	{ 
					                   	logInfo = "编号["+ sDateNo + "]:担保费率异常！";
										System. out. println(logInfo);
										iErrorCount++;
										continue;
				                	}
				                	//判断日期是否为 yyyy/mm/dd 或 dd/mm/yyyy (大于10位肯定错误)
				                	try
				                	{
				                		// Only the digit layout is checked here, dd/mm/yyyy or
				                		// yyyy/mm/dd; a value already year-first is stored exactly
				                		// as given.
				                		if( sUsefuldate.length() > 10 || !(sUsefuldate.matches("^\\d{2}/\\d{2}/\\d{4}$") || sUsefuldate.matches("^\\d{4}/\\d{2}/\\d{2}$")) )
				                    	{
				                    		logInfo = "编号["+ sDateNo + "]:1授信有效期格式应为 : yyyy/mm/dd！";
											System. out. println(logInfo);
											iErrorCount++;
											continue;
				                    	}
				                    	if(sUsefuldate.matches("^\\d{2}/\\d{2}/\\d{4}$"))//转换为yyyy/mm/dd的格式
				                    	{
			                    			// Day-first input is parsed and written year-first, so
			                    			// each stored usefuldate has the yyyy/mm/dd form that
			                    			// checkisNew compares as text.
			                    			sUsefuldate = out.format(in.parse(sUsefuldate)); 
			                    		}
			                    		sIsInUse = "0";  //如果没有出现异常，则表名白名单客户有效
				                	}
				                	catch( Exception e)
				                	{ 
				                		logInfo = "编号["+ sDateNo + "]:2授信有效期格式应为 : yyyy/mm/dd！";
										System. out. println(logInfo);
										iErrorCount++;
										continue;
				                	}
				                	//为sRemark求长度（中文字长度为3）
			                    	int len = 0;  
									// Counts a byte-like width: characters from 1 to 126 and the
									// half-width range 0xFF60–0xFF9F count 1, all others count 3.
									// For example, 100 Chinese characters give 300 and pass, and
									// adding one ASCII letter gives 301 and is rejected.
									for(int i=0; i<sRemark.length(); i++){  
										int charCode = (int) sRemark.charAt(i);  
										if(charCode>0 && charCode<127 || (charCode >= 0xFF60 && charCode<=0xFF9F) ) //0xFF60 -- 0xFF9F按单字节计
											len++;
										else
											len += 3;
									} 
									if(len > 300)			//如果备注的长度超过100个汉字
									{
									    logInfo = "编号["+ sDateNo + "]:备注长度不得超过100个汉字！";
										System. out. println(logInfo);
										iErrorCount++;
										continue;
									}
									//判断是否已经存在该有效期内白名单数据
									sFlag = checkisNew(Sqlca,sCustomerName,sCertID,sBusinessType,sUsefuldate);
									if(sFlag.equals("Exist"))
									{
										logInfo = "编号["+ sDateNo + "]:已存在一笔'"+ sBusinessType +"'产品类型的有效期内白名单数据！";
										System. out. println(logInfo);
										iErrorCount++;
										continue;
									}
									else
									{
					                    //获取得到流水号
					                    sSerialNo = DBKeyHelp.getSerialNo("White_Info","SERIALNO","WL",Sqlca);
									}
									// The amount and fee rate are bound as validated text, not as
									// the parsed doubles; ISDELETE is always "0" and BATCHID ties
									// the row to this import.
									pstm.setString(1,sSerialNo);
									pstm.setString(2,sCustomerName);
									pstm.setString(3,sCertID);
									pstm.setString(4,sSex);
									pstm.setString(5,sAwardSignSum);
									pstm.setString(6,sFeeRate);
									pstm.setString(7,sBusinessType);
									pstm.setString(8,sUsefuldate);
									pstm.setString(9,sIsInUse);
									pstm.setString(10,sRemark);
									pstm.setString(11,sInputDate);
									pstm.setString(12,sInputUserID);
									pstm.setString(13,sInputOrgID);
									pstm.setString(14,"0");
									pstm.setString(15,sBatchID);
									pstm.addBatch();
	
                            	}
		                    	else
		                    	{
			                    	logInfo = "编号["+ sDateNo + "]:产品类型输入异常！";
									System. out.println(logInfo);
									iErrorCount++;
									continue;
                        		}
                        	}
                        	else
                        	{
		                    	logInfo = "编号["+ sDateNo + "]:性别输入异常！";
								System. out .println(logInfo);
								iErrorCount++;
								continue;
	                    	}
			            }
			            else
			            {
	                    	logInfo = "编号["+ sDateNo + "]:身份号输入错误！";
							System. out .println(logInfo);
							iErrorCount++;
							continue;
                    	}
	              }
	              else
	              {
                    	logInfo = "客户名与身份证号不能为空！";
						System. out .println(logInfo);
						iErrorCount++;
						continue;
                  }
               }
			   // Sends the rows still pending since the last flush. It has to come before
			   // deleteRepeatWhiteInfo, whose query sees only rows already executed.
			   pstm.executeBatch();
			   //删除重复的白名单数据
			   int sDeleteCount = deleteRepeatWhiteInfo(Sqlca,sBatchID);
			   iCount = iCount + sDeleteCount;
			   long lEnd = System.currentTimeMillis();	
			   System. out .println("总共开销时间："+ (lEnd-lStart)/1000 + "秒");
            } catch (Exception e) {
            	
               //回滚
               e.printStackTrace();
               // Rolls back through Sqlca and marks the result false. iErrorCount keeps the
               // rejections counted up to the failure.
               Sqlca.rollback();
               sReturn = "false";
               logInfo = "导入异常";
            } finally {
	               // Each resource is closed in its own try, so one failing close does not stop
	               // the rest.
	               if (pstm != null) {
	                   try {
	                       pstm.close();
	                   } catch (Exception e) {
	                       e.printStackTrace();
	                   }
	               }
	               if (reader != null) {
	                   try {
	                       reader.close();
	                   } catch (Exception e) {
	                       e.printStackTrace();
	                   }
	               }
	               if (isr != null) {
	                   try {
	                       isr.close();
	                   } catch (Exception e) {
	                       e.printStackTrace();
	                   }
	               }
	               if (bis != null) {
	                   try {
	                       bis.close();
	                   } catch (Exception e) {
	                       e.printStackTrace();
	                   }
	               }
            }
          	// sReturn is "false" only after the catch above. The caller therefore gets "true@n" or
          	// "false@n", with n the number of rejected rows; for example, three rejected rows give
          	// "true@3".
          	if(!sReturn.equals("false"))
          	{
	        	sReturn = "true";
		        logInfo = "导入成功";
	        	System. out .print(logInfo);
	    	}
		return sReturn+"@"+ iErrorCount ;
	}
	private static String toString(String contents) {
	    String sStr = "";
	    sStr = DataConvert.toString(contents);
	    return sStr;
	}
	/**
	 * 执行带参数的查询，返回第一行第一列的值，无数据时返回null
	 */
	private static String querySingle(Transaction Sqlca, String sSql, String... params) throws Exception {
		// Parameters bind in order as strings, starting at index 1. The statement is closed in
		// finally whether or not a row comes back, and closing it also closes its result set.
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int k = 0; k < params.length; k++)
				ps.setString(k + 1, params[k]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}
	/**
     * 方法说明：日志写入方法
     */
    public static void writeLog(PrintStream pNewOut, PrintStream pOldOut, String sMessage){
        //把输出位置更改到日志文件
        System.setOut(pNewOut);
        //输出日志信息
        System.out.println(sMessage);
    }
    /**
	 * 查询客户是否已存在有效期内的白名单信息
     * @return String :Exist 存在 NoExist 不存在
     */
    public static String checkisNew(Transaction Sqlca,String sCustomerName,String sCertID,String sBusinessType,String sUsefulDate) throws Exception{
		String sReturnValue = "";
		// Counts undeleted rows for the same name, ID and product that are in state '2', or in
		// state '0' with usefuldate on or after today. The text comparison works as a date
		// comparison because both sides use the fixed-width yyyy/mm/dd form.
		String sSql = "Select Count(1) From White_Info  Where CustomerName=?"
					+ " and CertID=?"
					+ " and BusinessType=?"
					+ " and isdelete ='0'"
					+ " and ( isinuse='2' or (isinuse='0' and (usefuldate = to_char((select sysdate from dual),'yyyy/mm/dd') or usefuldate > to_char((select sysdate from dual),'yyyy/mm/dd')) ) )" ;   
		System.out.println(sSql);
		// querySingle returns the count as text, and any count above zero gives Exist.
		int iCount = DataConvert.toInt(querySingle(Sqlca, sSql, sCustomerName, sCertID, sBusinessType));
		if(iCount> 0){
		    sReturnValue = "Exist";//已经存在该笔有效期内白名单数据
		}else{
		    sReturnValue = "NoExist";//不存在
		}
		return sReturnValue;
	}
	/**
	  * 删除重复的白名单数据
      * @return 删除的条数
     */
	public static int deleteRepeatWhiteInfo(Transaction Sqlca,String sBatchID) throws Exception{
		ASResultSet rs = null;
		String sSerialnos = "";
		int sDeleteCount = 0;
		// Picks this batch's serial numbers that share name, cert ID and product type with another
		// row but are not the lowest serial of their group. A group holding serials A and B, with
		// A sorting first, therefore loses only B.
		String sSelect = "select serialno from white_info where serialno in( select serialno from white_info a where  exists "
					+" ( select 1 from white_info b where a.customername=b.customername and a.certid=b.certid and a.businesstype=b.businesstype and a.serialno<>b.serialno and batchid='"+ sBatchID +"') "
					+" and a.serialno not in (select min(serialno) from white_info c where exists ( select * from white_info d"
					+" where c.customername=d.customername and c.certid=d.certid and c.businesstype=d.businesstype and c.serialno<>d.serialno and batchid='"+ sBatchID +"') "
					+" group by c.certid,c.customername, c.businesstype) "
					+" and batchid='"+ sBatchID +"' )";
		rs = Sqlca.getASResultSet(sSelect);
		while(rs.next())
		{
			String sSerialno = rs.getString(1);
			// Builds a quoted list such as ,'a','b'; the leading comma is removed below before the
			// list goes into IN (...).
			sSerialnos = sSerialnos + ",'"+ sSerialno +"'"; 
		}
		// Closing the statement releases the query's cursor before the delete runs.
		rs.getStatement().close();
		// With no duplicates found, no delete is issued and 0 is returned.
		if(!sSerialnos.equals("")){
			sSerialnos = sSerialnos.substring(1);	//去掉前面多余的","
			String sDelete = "delete from  white_info where serialno in ("+ sSerialnos +")";
			System.out.println(sDelete);
			sDeleteCount = Sqlca.executeSQL(sDelete);
			if(sDeleteCount>0)
				System.out.println("一共删除"+ sDeleteCount +"条重复数据");
		}
		return sDeleteCount;
	}
}
