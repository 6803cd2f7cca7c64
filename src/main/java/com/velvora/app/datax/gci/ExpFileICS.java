/*
 * Writes a fixed-width end-of-day text file from database queries. execute() reads the unit
 * properties and returns early when init() answers "skip" or when isTodayEx rejects the file.
 * Otherwise it fills the date placeholders in the file and directory names, records the name
 * through updateFileName, and runs each numbered recordSet query through exportResultSet. That
 * method pads every column with getFieldValue and writes one line per row. The fields sql,
 * fileName, fileUrl, separator and FejrnNo are overwritten as the run goes on; deductDate,
 * currentMonth and connection are inherited.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.NumberTools;
import com.velvora.are.ARE;
import com.velvora.are.metadata.ColumnMetaData;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBTransaction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 导出日终文件
 */
public class ExpFileICS extends CommonExecuteUnit{

	/*-------------------------------类属性-------------------------------*/
	private String sql;// 加工过程中的sql
	/**
	 * Holds the configured name template first, then the substituted name, and from execute()
	 * onwards the full path including fileUrl.
	 */
	private String fileName;// 待导出文件的物理名称
	private PrintWriter outputstreamwriter; // 文件流化标识
	private String separator;// 字段属性定长分隔符
	private String NASUrl;// 文件路径
	private String fileUrl;// 文件路径
	private String FejrnNo;//查询类接口流水号
	ESBTransaction transaction = null;
	
	/*
	 * 处理一个字段的值，将其转换为长度等于字段最大长度的字符串
	 * @param ColumnMetaData cmd - 字段元数据
	 * @param String fieldValue - 字段值
	 */
	public String getFieldValue(ColumnMetaData cmd,String fieldValue){
		
		String colType = cmd.getTypeName();//获取字段类型
		String colName = cmd.getName(); //获取字段名
		// The width is counted in bytes of the default charset, so a multi-byte character takes up
		// more than one pad position.
		int oldLength = fieldValue.getBytes().length;//获取字段实际长度
		int colDisplaySize = cmd.getDisplaySize(); //获取字段最大长度
		int colScale = cmd.getScale(); //获取精度
		if(colType.equals("CHAR")){//往右自动添空格
			for (int i = 0; i < colDisplaySize - oldLength; i++)
				fieldValue = fieldValue + " ";
		}
		// For example, "42" with display size 5 becomes "00042"; an empty value is treated as "0"
		// first.
		if(colType.equals("INT")){//往左自动添0
			if(fieldValue.equals("")){
				fieldValue="0";
				oldLength =1;
			}
			for (int i = 0; i < colDisplaySize - oldLength; i++)
				fieldValue = "0" + fieldValue;
		}
		// Slashes are removed before the length is measured, so only the remaining characters
		// count towards the width.
		if(colType.equals("DATE")){//日期往右自动添空格
				fieldValue=StringFunction.replace(fieldValue,"/", "");
				oldLength = fieldValue.getBytes().length;
			for (int i = 0; i < colDisplaySize - oldLength; i++)
				fieldValue = fieldValue + " ";
		}
		// Zeros go on the right here; an empty value with display size 3 becomes "000".
		if(colType.equals("TIME")){//往右自动添0
			if(fieldValue.equals("")){
				fieldValue="0";
				oldLength=1;
			}
			for (int i = 0; i < colDisplaySize - oldLength; i++)
				fieldValue = fieldValue + "0";			
		}
		if(colType.equals("DOUBLE")){//数值往左自动添0，小数点右侧不足补0
			if(fieldValue.equals("")){
				fieldValue="0";
				oldLength=1;
			}
			String numberLeft = fieldValue;
			if(fieldValue.indexOf(".")>0)
				numberLeft = fieldValue.substring(0, fieldValue.indexOf("."));// 整数部分
			fieldValue = NumberTools.numberFormat(Double.parseDouble(fieldValue), numberLeft.length(), colScale);
			oldLength = fieldValue.length();
			for (int i = 0; i < colDisplaySize - oldLength; i++)
				fieldValue = "0" + fieldValue;
			// This drops the decimal point and adds one leading "0", so the width stays equal to
			// colDisplaySize. For example, "0012.50" with size 7 becomes "0"+"0012"+"50" =
			// "0001250". The formatted text must contain a "." and be at least colDisplaySize
			// long, or substring throws.
			fieldValue = "0" + fieldValue.substring(0,fieldValue.indexOf(".")) + fieldValue.substring(fieldValue.indexOf(".")+1,colDisplaySize);
		}		
		return fieldValue;
	}
	
	/*
	 * 根据sql导出结果集信息
	 * @param String sql - 待执行的SQL语句
	 * @param TableMetaData tmd - 表元数据
	 * @param PrintWriter writer - 文件缓冲区
	 */
	
	public void exportResultSet(String sql, TableMetaData tmd, PrintWriter writer) throws Exception{
		
		// The separator is re-read on every call and appended after every field, including the
		// last one.
		separator=this.getProperty("separator");
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		// Row counter starting at 1; it is what replaces a "{$RowNum}" column value.
		int i = 0;
		String oldeValue = "";
		while (rs.next()) {
			String newValue = "";
			i++;
			for (int j = 1; j <= tmd.getColumnCount(); j++) {
				ColumnMetaData cmd = tmd.getColumn(j);
				String colValue = rs.getString(cmd.getName());
				// Both card columns end up 30 characters long: 16 + 14 appended zeros, or 18 + 7 +
				// 5 with the prefix and suffix. Values of any other length pass through unchanged.
				if("CARD_NO_1_D".equals(cmd.getName())){//16位账号补14个0，7位账号加前后缀					
						colValue = rs.getString(cmd.getName());
						if(colValue!=null && colValue.length()==16)
							colValue = colValue+"00000000000000";
						if(colValue!=null && colValue.length()==7)
							colValue="000000000000000099"+colValue+"00010";
				}
				if("CARD_NO_1_C".equals(cmd.getName())){//16位账号补14个0，7位账号加前后缀
					colValue = rs.getString(cmd.getName());
					if(colValue!=null && colValue.length()==16)
						colValue = colValue+"00000000000000";
					if(colValue!=null && colValue.length()==7)
						colValue="000000000000000099"+colValue+"00010";
				}
				transaction=new ESBTransaction();
				FejrnNo=ESBTransaction.getSDBSerialNo(connection);
				if("{$RowNum}".equals(colValue))
					colValue=String.valueOf(i);
				if("AMTX_H_FILE_SEQ".equals(colValue))
					colValue=String.valueOf(1);
				// Null becomes an empty string so that getFieldValue never receives null.
				if(colValue==null) colValue="";
				newValue=newValue+getFieldValue(cmd,  colValue)+separator;
				newValue=StringFunction.replace(newValue,"{$FEJRNNO}", FejrnNo);				
			}
			writer.write(newValue+"\n");			
		}
		rs.close();
		stmt.close();
	}
	
	public int execute() {
		try{
			// A skipped unit reports status 1, the same as a successful run.
			if(super.init().equalsIgnoreCase("skip")){//SKIP标志，根据配置文件判断是否需要跳过
				unitStatus=1;
				return unitStatus;
			}
			//主要入参判断
			this.fileName = this.getProperty("unit.fileName");
			if(!isTodayEx(fileName)){
				unitStatus = 1;
				return unitStatus;//不需要输出的文件类型，不执行操作
			}
			//取自配置文件的变量
			NASUrl=ARE.getProperty("NASUrl");
			this.fileUrl = this.getProperty("unit.fileUrl");
			String tempdeductDate = StringFunction.replace(deductDate, "/", "");
			String tempcurrentMonth = StringFunction.replace(currentMonth, "/", "");
			fileName = StringFunction.replace(fileName,"{$CurrentDate}",tempdeductDate);
			fileName = StringFunction.replace(fileName,"{$CurrentMonth}",tempcurrentMonth);
			fileUrl  = StringFunction.replace(fileUrl,"{$CurrentDate}",tempdeductDate);
			fileUrl  = StringFunction.replace(fileUrl,"{$CurrentMonth}",tempcurrentMonth);
			// fileUrl is joined directly to fileName later, so the configured path must end with a
			// directory separator.
			fileUrl = NASUrl + fileUrl;
			File file = new File(fileUrl);
			if(!file.exists())
				file.mkdirs();
			//记录导出文件名称
			updateFileName(fileName);
			fileName = this.fileUrl + fileName;

			// FileOutputStream overwrites any existing file, and the PrintWriter is created with
			// autoflush enabled.
			outputstreamwriter = new PrintWriter(new BufferedWriter (new OutputStreamWriter(new FileOutputStream(fileName))),true);
			// Reads unit.recordSet1, unit.recordSet2 and so on, stopping at the first missing or
			// blank entry, so a gap ends the loop.
			for (int i = 1; this.getProperty("unit.recordSet"+i)!=null && !this.getProperty("unit.recordSet"+i).trim().equals(""); i++) {
				sql = this.getProperty("unit.recordSet"+i);
				sql = StringFunction.replace(sql,"{$CurrentDate}",deductDate);
				sql = StringFunction.replace(sql,"{$CurrentMonth}",currentMonth);
				sql = StringFunction.replace(sql,"{$CurrentDateNoSplit}",StringFunction.replace(deductDate,"/",""));
				sql = StringFunction.replace(sql,"{$CurrentMonthNoSplit}",StringFunction.replace(currentMonth,"/",""));
				String[] temp = sql.split(":");
			    sql = sql.substring(sql.indexOf(temp[1])+temp[1].length()+1);
				this.logger.info("当前处理：sql="+sql);
				System.out.println(ARE.getMetaData(temp[0]).getTable(temp[1]));
				exportResultSet(sql,ARE.getMetaData(temp[0]).getTable(temp[1]),outputstreamwriter);
			}
			outputstreamwriter.close();

			unitStatus = 1;
		} catch (Exception ex) {
			this.logger.error(ex.toString());
			ex.printStackTrace();
			unitStatus = 2;//出错
		}finally {
			this.clearResource();
		}
		return unitStatus;
	}
	//BIFMFBAJUP文件仅在抓取日期为每月5日时输出
	private boolean isTodayEx(String fileName) {
		
		// This compares the configured name before placeholders are replaced. substring(8,10)
		// expects the day in positions 8–9 of deductDate.
		if(fileName.equalsIgnoreCase("BIFMFBAJUP"))
		{
			String sysDate=deductDate;
			if(sysDate.substring(8, 10).equals("05"))
				return true;
			else
			return false;
		}
		return true;
	}
	
	//更新代码表中记录的导出文件名称及日期
	private void updateFileName(String fileName) throws SQLException{
		// Stores the bare file name, before the path is prefixed, together with deductDate in the
		// matching code_library row.
		PreparedStatement stmt = connection.prepareStatement(" update code_library cl set cl.itemname=? ,itemattribute=? where codeno='SDBDateFile' and isinuse='1' and itemno='20'");
		stmt.setString(1, fileName);
		stmt.setString(2,deductDate);
		ResultSet rs = stmt.executeQuery();
		stmt.close();
		rs.close();
	}
}
