/*
 * Writes the deduction export files for the business date into a NAS directory and records each
 * file in FILESTATUS_INFO. execute first calls expFileAgain, which rebuilds every file for this
 * file type and date whose status is not 'S'. Only if there are none does it split pams_as400 into
 * sfileNum files by DeductSerialNo range, writing each with createFileText and logging it with
 * insertLog. createFileText runs each configured unit.recordSetN query through exportResultSet.
 * checkfinished then fails the run if any file for the date is still not 'S'.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.ARE;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExpDeductFile extends CommonExecuteUnit
{
	/**
	 * deductDate with its slashes removed; expFileno takes characters 2 to 8 of it.
	 */
	private String sDate = null;

	//变量声明
	private String NASUrl = null;

	private String fileUrl = null;

	private String sFileType = null;
	
	private String sWhere = null;

	private String separator;

	private PrintWriter outputstreamwriter;
	
	private String filesql;
	
	/**
	 * Read from code_library ATTRIBUTE1. It is also the width of each DeductSerialNo range given
	 * to one file.
	 */
	private int fileMAXNum;   //每个文件中最多文件登记数 
	
	private int dataMAXNum;
	
	/**
	 * ceil(dataMAXNum / fileMAXNum); for example, 2500 records with a maximum of 1000 give 3
	 * files.
	 */
	private int sfileNum;    //需要生成文件数目

	public int execute() 
	{
		try{
			String initResult = super.init();
			initPara();
			if (initResult.equalsIgnoreCase("skip"))
			{
				unitStatus = 1;
			}
			else
			{
				
				// 当天生成文件已经生成完毕，且状态有失败的记录要重新生成文件
				if(expFileAgain()){
					
				}else{
					
					//首次生成文件
					// 首先查询最大记录数，和总记录数
					selectParam();

					//循环生成文件
					int iBegin = 0;
					// Each range excludes iBegin and includes iEnd. With fileMAXNum 1000, file 1
					// takes serials above 0 up to 1000 and file 2 takes those above 1000 up to
					// 2000. Records whose DeductSerialNo falls outside every range go into no
					// file.
					int iEnd = this.fileMAXNum;
					String sLogObjectNo = "";
					String sLogAttribute = "";
					String sFilePath = "";
					String sWhereClause = "";
					String[] sFilePathArray=new String[sfileNum];   //用于存放路径名
					int i=1;
					for (i=1;i<=sfileNum;i++){
						//文件序列号
						String sFileNo = expFileno();
						sFilePathArray[i-1]=fileUrl+"EXT-"+sFileNo+".txt";
						
						//当次文件对数据库检索的where条件
						sWhereClause="and "+iBegin+"< to_number(DeductSerialNo) and to_number(DeductSerialNo) <="+iEnd;
						
						//生成扣款文件
						boolean bCreated = true;
						// A failed file is caught so the other files are still written. It is
						// logged anyway, and resetLogStatus then clears its 'S' status so
						// checkfinished and a later rerun see it.
						try{
							createFileText(sFilePathArray[i-1],sFileNo,sWhereClause);
						}catch(Exception ex){
							logger.error(ex.toString());
							bCreated = false;
						}
						
						//登记到文件控制表
						sLogAttribute = String.valueOf(sfileNum)+"|"+String.valueOf(i);
						insertLog("EXT-" + sFileNo + ".txt", sFileNo ,sWhereClause,sLogAttribute);
						if(!bCreated){
							resetLogStatus(sFileNo);
						}
						
						iBegin += this.fileMAXNum;
						iEnd += this.fileMAXNum;
						}  // end_iFor 文件循生成
					
					//生成完毕之后,检查文件是否都已生成成功
					if(checkfinished()){
					}else{
						// This makes unitStatus 2. The next run finds the unfinished rows in
						// expFileAgain and rebuilds only those files.
						throw new Exception("有文件未生成成功，请查询！");
						
					}
				
				}
			
				unitStatus = 1;
				clearResource();
			}
		}
		catch (Exception e)
		{
			logger.error(e.toString());
			e.printStackTrace();
			unitStatus = 2;
		}finally{
			// The finally block runs on every path, including after the clearResource call in the
			// success branch.
			clearResource();
		}
		return unitStatus;
	}

	public void initPara() throws Exception
	{
		//当前运行日期去掉分隔符
		sDate = StringFunction.replace(deductDate, "/", "");
		//获取NAS地址
		NASUrl = ARE.getProperty("NASUrl");
		//获取扣款文件路径
		fileUrl = getProperty("unit.fileUrl");
		// Putting sDate in place of {$CurrentDate} gives one directory per business date under
		// NASUrl; mkdirs creates the directory if it is absent.
		fileUrl = StringFunction.replace(fileUrl, "{$CurrentDate}", sDate);
		//获取扣款文件生成日期范围
		sWhere = getProperty("unit.where");
		sFileType = getProperty("FileType");
		
		//文件路径
		fileUrl =  NASUrl + fileUrl;
		File jsp = new File(fileUrl);
		if(!jsp.exists())
			jsp.mkdirs();
	}
	public String expFileno() throws Exception
	{
		String sFileNo = "";
		String sSerialNo =  ESBTransaction.getBZSerialNo(connection);
		// The number uses characters 2 to 8 of sDate (yyMMdd for an eight-digit date) and
		// characters 12 to 22 of the bank serial, so the serial must be at least 22 characters
		// long.
		sFileNo = "947444-" + sDate.substring(2,8) + "-" + sSerialNo.substring(12,22);
		
		return sFileNo;
	}
	

	//重新生成文件标识
	public Boolean expFileAgain() throws Exception
	{
		Boolean regenFlag = false;
		String regenSql = "";
		String whereclause = "";
		String sExtFileName = "";
		String sFileno = "";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Each unfinished row keeps its original whereclause, so the rebuilt file covers the
			// same serial range. updateLog finds the row by that clause and stores the new name
			// and number with status 'S'.
			regenSql = "select whereclause from FILESTATUS_INFO where (createstatus <> 'S' or createstatus is null) and filetype = '"+sFileType +"' and inputdate = '"+ deductDate +"'" ;
			ps = connection.prepareStatement(regenSql);
			rs = ps.executeQuery();
			
			while(rs.next()){
				regenFlag = true;
				
				whereclause = rs.getString("whereclause");
				
				//文件序列号
				String sFileNo = expFileno();
				
				createFileText(fileUrl + "EXT-" + sFileNo + ".txt",sFileNo,whereclause);
				
				updateLog(sFileNo,"EXT-" + sFileNo + ".txt" ,whereclause);
				
			}
		}catch(Exception ex){
			// Every failure is replaced by this generic message, and the original exception is not
			// attached.
			throw new Exception("重新生成文件失败！");
		}finally{
			rs.close();
			ps.close();
		}
		
		return regenFlag;
	}
	
	
	//查询最大记录数，和总记录数
		public void selectParam() throws Exception
		{
			String strSql = "";
			String fileMAX = "select ATTRIBUTE1 from code_library cl where codeno = 'DownloadFileFromFCR' and itemno = '002'";
			
			PreparedStatement ps = null;
			ResultSet rs = null;
			try{
				//查询最大文件数
				ps = connection.prepareStatement(fileMAX);
				rs = ps.executeQuery();
				
				if (rs.next()) {
					this.fileMAXNum = rs.getInt("ATTRIBUTE1");
				}
				
			}catch(Exception ex){
				throw new Exception("查询文件参数失败！");
			}finally{
				rs.close();
				ps.close();
			}
			
			// sWhere is appended as it stands, so unit.where must supply the WHERE keyword itself,
			// or be empty to count every row.
			strSql = "select count(1) as fileNum from pams_as400 "+sWhere;
			
			try{
				//查询总文件数
				ps = connection.prepareStatement(strSql);
				rs = ps.executeQuery();
				
				if (rs.next()) {
					this.dataMAXNum = rs.getInt("fileNum");
				}
				
				//计算文件数目
				this.sfileNum = (int)Math.ceil( (double)this.dataMAXNum/this.fileMAXNum );
				
			}catch(Exception ex){
				throw new Exception("计算本次需发送批扣文件数出错！");
			}finally{
				rs.close();
				ps.close();
			}
		}

		/**
		 * 生成文件文本
		 * 
		 * @param sFilePath
		 * @param sFileNo
		 * @param sWhereClause
		 * @throws Exception
		 */
		public void createFileText(String sFilePath,String sFileNo,String sWhereClause) throws Exception
		{
			//创建扣款文件
			outputstreamwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					sFilePath), "UTF-8")), true);
			
			// One serial per file, substituted for {$FileSerialNo} in every record-set query of
			// that file.
			String sSerialNo =  ESBTransaction.getBZSerialNo(connection);
			
			//循环记录集合
			for(int iFileNum = 1 ; getProperty("unit.recordSet" + iFileNum) != null && !getProperty("unit.recordSet" + iFileNum).trim().equals(""); iFileNum++){
				filesql = getProperty("unit.recordSet" + iFileNum);
				filesql = StringFunction.replace(filesql, "{$CurrentDate}", sDate);
				filesql = StringFunction.replace(filesql, "{$FileSerialNo}", sSerialNo);
				filesql = StringFunction.replace(filesql, "{$branchID}", OCIConfig.getBranchID());
				filesql = StringFunction.replace(filesql, "{$userID}", OCIConfig.getUserID()+OCIConfig.getBranchID());
				filesql = StringFunction.replace(filesql, "{$whereClause}", sWhereClause);
				
				// The property has the form metadata:table:sql. For "m:T:select ..." strSql[0] is
				// "m", strSql[1] is "T", and everything after the second colon stays as the SQL,
				// so colons inside the query are kept.
				String[] strSql = filesql.split(":");
				
				//删除表名，剩余生成文件用sql
				filesql = filesql.substring(filesql.indexOf(strSql[1]) + strSql[1].length()+1 );
				
				//执行sql
				logger.info("当前处理：sql=" + filesql);
				// Columns are written in the table metadata's order and read by name, so the query
				// must return every column the metadata lists.
				exportResultSet(filesql, ARE.getMetaData(strSql[0]).getTable(strSql[1]), outputstreamwriter);
			}
			//关闭当前打开文件
			outputstreamwriter.close();
				
		}

		/**
		 * 生成文件文本
		 * 
		 * @param sql
		 *            sql
		 * @param table
		 *            表元数据
		 * @param out
		 *            文件写入器,传入前外部要求已经打开
		 * @throws Exception
		 */
		public void exportResultSet(String sql, TableMetaData table, PrintWriter out) throws Exception
		{
			separator = getProperty("separator");

			String lineSep = "\r\n";
			Statement s = connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			String tempValue;
			while (rs.next())
			{
				String line = "";
				int iColumnNum = 0;
				for (int i = 1; i <= table.getColumnCount(); i++)
				{
					iColumnNum += 1;
					tempValue = rs.getString(table.getColumn(i).getName());
					// A null value becomes an empty field, and removing newlines and tabs keeps
					// each record on one output line.
					if (tempValue == null || "".equals(tempValue))
					{
						tempValue = "";
					}
					tempValue=tempValue.replaceAll("\n", "").replaceAll("\t", "").trim();
					if (iColumnNum == 1)
					{
						line = tempValue;
					}
					else
					{
						// The first column starts the line and later columns are joined with the
						// separator, so a 3-column row gives a|b|c followed by CRLF.
						line = line.concat(separator).concat(tempValue);
					}
				}
				line = line + lineSep;
				out.write(line);
			}

			rs.close();
			s.close();

		}

		/**
		 * 转义单引号
		 * 
		 * @param strSource
		 * @return
		 */
		public String myTrans(String strSource)
		{
			// Doubling single quotes lets a where clause that holds quoted literals sit inside the
			// quoted SQL string built by insertLog.
			return StringFunction.replace(strSource, "'", "''");
		}
		/**
		 * 将文档处理结果写入文件日志表
		 * 
		 * @param extfilename
		 * @param fileno
		 * @param whereClause
		 * @param attriBute1
		 * @throws Exception
		 */
		public void insertLog(String extfilename, String fileno, String whereClause,String attriBute1) throws Exception
		{
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				// The row is written as 'S' straight away; execute resets it through
				// resetLogStatus when writing the file failed.
				String sql = "insert into FILESTATUS_INFO (extfilename,fileno,whereclause,inputdate,createstatus,attribute1,filetype) values('"
						+ extfilename
						+ "','"
						+ fileno
						+ "','"
						+ myTrans(whereClause)
						+ "','"
						+ deductDate
						+ "',"
						+ "'S',"
						+ "'"
						+ attriBute1
						+ "','"
						+ sFileType + "')";
				System.out.println(sql);
				ps = connection.prepareStatement(sql);
				rs = ps.executeQuery();
				
			} catch (SQLException e) {
				throw new Exception("插入FILESTATUS_INFO表出错！");
			}finally{
				rs.close();
				ps.close();
			}
		}


		
		//更新文档处理结果记录
		public void updateLog(String fileno) throws Exception
		{
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				// Marks a file as finished by its number alone, without checking file type or
				// date.
				String sql = "update FILESTATUS_INFO  set createstatus = 'S' where fileno = '"+ fileno +"'";
				ps = connection.prepareStatement(sql);
				rs = ps.executeQuery();
				
			} catch (SQLException e) {
				throw new Exception("更新FILESTATUS_INFO表出错！");
			}finally{
				rs.close();
				ps.close();
			}
		}
		
		//更新文档处理结果记录
		public void updateLog(String fileNo, String extFileName,String whereClause) throws Exception
		{
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String sql = "update FILESTATUS_INFO  set EXTFILENAME = '"+ extFileName +"', FILENO = '"+ fileNo +"',createstatus = 'S' where WHERECLAUSE = '"+ whereClause +"' and  (createstatus <> 'S' or createstatus is null) and filetype = '"+sFileType +"' and inputdate = '"+ deductDate +"'";
				ps = connection.prepareStatement(sql);
				rs = ps.executeQuery();
				
			} catch (SQLException e) {
				throw new Exception("更新FILESTATUS_INFO表出错！");
			}finally{
				rs.close();
				ps.close();
			}
		}
		
		
		//将生成失败的文件记录置为未完成
		private void resetLogStatus(String fileno) throws Exception
		{
			PreparedStatement ps = null;
			try {
				// A null status counts as unfinished in the queries of both expFileAgain and
				// checkfinished.
				ps = connection.prepareStatement("update FILESTATUS_INFO set createstatus = null where fileno = ?");
				ps.setString(1, fileno);
				ps.executeUpdate();
			} finally {
				if (ps != null) ps.close();
			}
		}
		
		//检查文件是否生成完毕
		public Boolean checkfinished() throws Exception
		{
			String sql = "";
			Boolean iCount = false;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				sql = "select 1 as num from FILESTATUS_INFO where (createstatus <> 'S' or createstatus is null)  and filetype = '"+sFileType +"' and inputdate = '"+ deductDate +"'";
				ps = connection.prepareStatement(sql);
				rs = ps.executeQuery();
				
				// Any returned row means some file for this type and date is unfinished, giving
				// false; no rows gives true.
				if(rs.next() && "1".equals(rs.getString("num"))){
					iCount = false;
				}else{
					iCount = true;
				}
				
			} catch (Exception e) {
				throw new Exception("查询文件生成状态失败！");
			}finally{
				rs.close();
				ps.close();				
			}
			
			return iCount;
					
		}
		
  
}
