/*
 * Builds the configured field list for one barcode. The constructor first loads the text logged
 * for the full barcode. It then reads the column configuration rows whose ProjectNo equals the
 * first six characters, ordered by orderID, and fills each WebSplitInfo with the value found under
 * that column's name in the loaded text. The text must be loaded before the configuration is read,
 * because every row's value is extracted from it.
 */
package com.velvora.app.barcode;

import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 条码分拆服务器端主类
 */
public class WebDataSplit {
	/**
	 * 读取条码对应的数据并按配置分割
	 */
	public WebDataSplit(Connection con,String barcode){
		this.con = con;
		MapArray = new ArrayList<WebSplitInfo>();
		BarCode = barcode;
		// Only the substring is guarded: for barcodes under six characters BarCodeType stays
		// empty, and the load and configuration steps below still run.
		if(BarCode.length()>=6)
			BarCodeType = barcode.substring(0,6);
			try {
				DesDataInfo = getLargerString();
			} catch (Exception e) {
				// If loading fails, DesDataInfo keeps its empty initial value, so every column
				// gets an empty value.
				e.printStackTrace();
			}
			getSplitInfo();
	}
	
	public static void main(String[] args) {
	} 
	public ArrayList<WebSplitInfo> MapArray = null;
	private Connection con = null;

	private String BarCodeType = "";
	private String BarCode = "";
	private String DesDataInfo = "";
	
	/**
	 * 获取解析子类的相关信息
	 */
	private final void getSplitInfo() {
		ResultSet rs=null;
		PreparedStatement pstmt=null;
			try {
				String sSql = "select * from t_conf_datasplit_column " +
								" Where ProjectNo=? " +
								" order by orderID";
				pstmt = con.prepareStatement(sSql);
				pstmt.setString(1, BarCodeType);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					WebSplitInfo si = new WebSplitInfo(rs.getInt("orderID"));
					si.setColumnName(rs.getString("COLUMNNAME"));
					si.setColumnGBName(rs.getString("ColumnGBName"));
					si.setNextColumnName(rs.getString("NEXTCOLUMNNAME"));
					si.setDataType(rs.getString("DATATYPE"));
					si.setCodeChcek(rs.getInt("CODECHECK"));
					si.setCodeMap(rs.getString("CODEMAP"));
					if(si.getCodeMap()==null){
						si.setCodeMap("");
					}
					si.setNulls(rs.getString("Nulls"));
					si.setDefaultValue(rs.getString("DefaultValue"));
					si.setCheckClassName(rs.getString("CheckName"));
					si.setColumnValue(getColData(DesDataInfo,rs.getString("COLUMNNAME")));
					this.MapArray.add(si);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				try {
					if(rs!=null)
						rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					if(pstmt!=null)
						pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Expects text such as "{A=1, B=x, y, C=2}". For key B the key starts at 6 and the first ", "
	 * is at 9; an "=" follows, so getIndex moves the end to 12, giving "x, y". For key C no ", "
	 * follows, so the value runs to the second-last character, giving "2". A literal null becomes
	 * an empty string.
	 */
	private static final String getColData(String desData, String tempStr) {
		String sReturn = "";
		int tempInt = desData.indexOf(tempStr + "=");
		int tempInt2 = desData.indexOf(", ", tempInt);
		if(tempInt==-1){
			return "";
		}
		if(desData.indexOf("=", tempInt2)!=-1&&tempInt2!=-1){
			int subIndex = getIndex(desData, tempInt2);
			if(tempInt2==-1){
				sReturn = desData.substring(tempInt + tempStr.length() + 1);
			}else{
				sReturn = desData.substring(tempInt + tempStr.length() + 1,
						subIndex);
			}
		}else{
			sReturn = desData.substring(tempInt + tempStr.length() + 1,
					desData.length() - 1);
		}
		if(sReturn.equals("null")){
			sReturn = "";
		}
		return sReturn;
	}
	
	/**
	 * Moves from one ", " to the next while that next one comes before the following "=". It
	 * returns the last separator before the next key, so commas inside a value are kept.
	 */
	private static int getIndex(String str, int index) {
		int tempInt3 = str.indexOf(", ", index + 2);
		int tempInt4 = str.indexOf("=", index);
		if (tempInt3 < tempInt4 && tempInt3 != -1) {
			return getIndex(str, tempInt3);
		} else {
			return index;
		}
	}
	public String getLargerString() throws Exception {
		Reader reader = null;
		String sSql = " select contents_info from des_contents_info_log where bar_code = ? ";
		ResultSet rs = null;
		PreparedStatement stmt=null;
		String rtn = "";
		try {
			stmt = con.prepareStatement(sSql);
			stmt.setString(1, BarCode);
			rs = stmt.executeQuery();
			// Only the first matching row is read; with no row or a null value the method returns
			// an empty string.
			if (rs.next()) {
				reader = rs.getCharacterStream("contents_info");
			}
			if (reader == null) {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				return "";
			}
			// Whenever the next chunk would overflow the buffer, the buffer grows by 1,024,000
			// chars and what was read so far is copied over.
			char ch[] = new char[1024000];
			char cbuf[] = new char[1024];
			int curPos = 0;
			int rcdSize = 0;
			int chSize = 1024000;
			while ((rcdSize = reader.read(cbuf)) != -1) {
				if (curPos + rcdSize > chSize) {
					char tmp[] = new char[chSize + 1024000];
					System.arraycopy(ch, 0, tmp, 0, curPos);
					ch = tmp;
					chSize += 1024000;
				}
				System.arraycopy(cbuf, 0, ch, curPos, rcdSize);
				curPos += rcdSize;
			}
			rtn = new String(ch, 0, curPos);

		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rtn;
	}
}
