/*
 * Exports SQL query results to text files, driven by unit properties. execute checks the run
 * frequency, and ExportFile splits RecordSet into metadata, table and SQL triples. exportResultSet
 * writes each row to a file chosen by its MAINFRAMEEXGID group, and getFieldValue formats each
 * column by its metadata type, with optional fixed-width padding. initPara must run first, because
 * it fills in the date placeholders in fileUrl, fileName and recordSet. On error a mail and a
 * message are sent and status 2 is returned; clearResource runs in every case.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.ARE;
import com.velvora.are.metadata.ColumnMetaData;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpFileFinance extends CommonExecuteUnit {

	private String fileName;
	private String fileUrl;
	private String separator;
	private String recordSet;
	private String fixFlag;
	private String megType;
	private String frequency;
	private String sSuffix;
	
	public int execute() {
		try {
			try {
				String	isSkip = super.init();
				if (isSkip.equalsIgnoreCase("skip")){
					unitStatus = 1;
					return unitStatus;
				}else{
					initPara();
					// "D" runs every day, "M" only when nextDate ends in "01", and "Y" only when
					// it ends in "01/01". Any other value skips the export but still returns
					// status 1.
					if("D".equals(frequency)||("M".equals(frequency)&&nextDate.endsWith("01"))||("Y".equals(frequency)&&nextDate.endsWith("01/01"))){
						logger.info("开始"+megType+"文件...");
						ExportFile();
						logger.info("生成"+megType+"结束...");
					}
					unitStatus = 1;
				}
			} catch (Exception e) {
				// Notification failures are only printed and do not change the status 2 set below.
				try {
					String to= deductDate;
					String title = getName()+"【"+getDescribe()+"】";
					String content=e.getMessage();
					sendMail(to, title, content);
					sendMasage();
				} catch (Exception e1) {
					e1.printStackTrace();
				}		
				logger.error(e.toString());
				e.printStackTrace();
				unitStatus = 2;
			}
		} catch (Throwable t) {
			// 其余错误忽略，保证资源总能释放
		} finally {
			clearResource();
		}
		return unitStatus;
	}
	
	/**
	 * The file path and name get the dates with slashes removed, while recordSet gets them with
	 * slashes kept. FixFlag defaults to "N" and frequency to "D".
	 */
	public void initPara() throws Exception{
		fileUrl = getProperty("FileUrl");
		fileName = getProperty("FileName");
		recordSet = getProperty("RecordSet");
		fixFlag = getProperty("FixFlag","N");
		megType = getProperty("MegType");
		frequency = getProperty("frequency","D");
		sSuffix = getProperty("Suffix");
		
		String sDay		= StringFunction.replace(deductDate, "/","");  
		String sMonth	= StringFunction.replace(currentMonth, "/","");	
		String sLastDay = StringFunction.replace(lastDate, "/","");
		String sLastMonth = StringFunction.replace(lastMonth, "/","");
		fileUrl = StringFunction.replace(fileUrl, "{$CurrentDate}",sDay);
		fileUrl = StringFunction.replace(fileUrl, "{$CurrentMonth}",sMonth);
		fileUrl = StringFunction.replace(fileUrl, "{$LastDate}",sLastDay);
		fileUrl = StringFunction.replace(fileUrl, "{$LastMonth}",sLastMonth);
		
		fileName = StringFunction.replace(fileName, "{$CurrentDate}",sDay);
		fileName = StringFunction.replace(fileName, "{$CurrentMonth}",sMonth);
		fileName = StringFunction.replace(fileName, "{$LastDate}",sLastDay);
		fileName = StringFunction.replace(fileName, "{$LastMonth}",sLastMonth);
		
		recordSet = StringFunction.replace(recordSet, "{$CurrentDate}",deductDate);
		recordSet = StringFunction.replace(recordSet, "{$CurrentMonth}",currentMonth);
		recordSet = StringFunction.replace(recordSet, "{$LastDate}",lastDate);
		recordSet = StringFunction.replace(recordSet, "{$LastMonth}",lastMonth);
	}


	/**
	 * Rows must arrive grouped by MAINFRAMEEXGID: a new file opens whenever the value differs from
	 * the previous row, and i numbers the files. For example, the values A, A, B give name_1 for A
	 * and name_2 for B, each with {$OrgOfID} replaced and sSuffix added. A value that reappears
	 * later gets a new file with a higher number. An existing file of the same name is deleted
	 * first, and output is GBK.
	 */
	public void exportResultSet(String sql, TableMetaData table) throws Exception{
		separator = getProperty("separator");
		Statement statement = connection.createStatement();
		ResultSet ss = statement.executeQuery(sql);
		int i = 0;
		String dataName = "";
		String tempField = ""; 
		PrintWriter writer = null;
		try{
			while(ss.next()){
				if(!ss.getString("MAINFRAMEEXGID").equals(dataName)){
					i++;
					dataName = ss.getString("MAINFRAMEEXGID");
					String filePath = StringFunction.replace(fileName, "{$OrgOfID}",dataName);						
					filePath = fileUrl.concat(filePath.concat("_"+Integer.toString(i)+sSuffix));
					File file = new File(filePath);
					if (file.exists()){
						file.delete();
					}
					if (writer != null){
						writer.flush();
						writer.close();
					}
					writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "GBK")), true);  
				}
				// Each line starts with a separator and has one after every column; with "|" and
				// two columns it reads |v1|v2|.
				tempField = separator;
				//遍历table的字段，取得值，连接成一行
				for (int n=1;n<=table.getColumnCount();n++){
					ColumnMetaData column = table.getColumn(n);
					tempField = tempField + getFieldValue(column, ss)+separator;
				}
				writer.write(tempField+"\n");
			}
		}finally{
			if (writer != null){
				writer.close();
			}
			if (ss != null){
				ss.close();
			}
			if (statement != null){
				statement.close();
			}
		}

	}
	

	/**
	 * With FixFlag "Y", values are padded with spaces up to the column display size. INT and
	 * DOUBLE are padded on the left, and DATE and other text on the right. Values already at or
	 * over that size are left as they are.
	 */
	public String getFieldValue(ColumnMetaData column, ResultSet rs) throws Exception{
		String type = column.getTypeName();
		int prec = column.getDisplaySize();
		int ndec = column.getPrecision();
		int scale = column.getScale();
		String format = column.getFormat();
		String value = "";
		if (type.equals("INT")){
			value = String.valueOf(rs.getInt(column.getName()));
			int l = value.length();
			if ("Y".equals(fixFlag)){
				for (int i=0;i<prec-l;i++)
					value = " "+value;
			}
		} else if (type.equals("DATE")){
			// Dates are read as yyyy/MM/dd text and reformatted with the column format; an empty
			// value stays empty.
			value = DataConvert.toString(rs.getString(column.getName()));
			if (!"".equals(value)){
				Date d=new SimpleDateFormat("yyyy/MM/dd").parse(DataConvert.toString(value).trim());
				value = new SimpleDateFormat(format).format(d);
			}
			if ("Y".equals(fixFlag)){
				int l = value.length();
				for (int i=0;i<prec-l;i++){
					value = value+" ";
				}
			}
		} else if (type.equals("DOUBLE")){
			NumberFormat f = NumberFormat.getInstance();
			f.setMinimumFractionDigits(column.getScale());
			f.setMaximumFractionDigits(column.getScale());
			// The column scale fixes the number of fraction digits, and grouping commas are
			// removed; for example, 1234.5 with scale 2 becomes 1234.50.
			value = f.format(rs.getDouble(column.getName())).replaceAll(",", "");
			if ("Y".equals(fixFlag)){
				int l = value.length();
				for (int i=0;i<prec-l;i++)
					value = " "+value;
			}
		} else {
			value = DataConvert.toString(rs.getString(column.getName()));
			if ("Y".equals(fixFlag)){
				int l = 0;
				// Characters with code 256 or above count as two columns, so a two-character value
				// of such characters takes 4 and gets prec-4 spaces.
				for (int j=0;j<value.length();j++){
		            if ((int)value.charAt(j)>=256)
		            	l +=2;
		            else 
		            	l +=1;
				}
				for (int i=0;i<prec-l;i++)
					value = value+" ";
			}
		}
		return value;
	}
	
	/**
	 * 按RecordSet配置（元数据名:表名:SQL，以@分隔）逐项导出文件
	 */
	public void ExportFile() throws Exception {
		// The output directory is created if missing, before any file is opened.
		File dir = new File(fileUrl);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// Items are exported in order; an exception in one stops the rest and reaches execute.
		String[] sRecordSet = recordSet.split("@");
		for (int i=0;i<sRecordSet.length;i++) {
			String[] sField = sRecordSet[i].split(":");
			String sMetaName = sField[0];
			String sTableName = sField[1];
			String sSql = sField[2];
			
			TableMetaData table = ARE.getMetaData(sMetaName).getTable(sTableName);
			exportResultSet(sSql,table);
		}
	}
}
