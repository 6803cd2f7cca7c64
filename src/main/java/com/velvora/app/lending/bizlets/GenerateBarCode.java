/*
 * Makes sure one Image_code_info row exists for each requested image type of a business object,
 * then returns the serial numbers and type names of those rows. run splits the input list and
 * calls initCodeInfo once per type. initCodeInfo uses isExistRecord to skip types that already
 * have a row and getSerialNo to number the new ones. run then joins Image_code_info with
 * ECM_IMAGE_TYPE to read the results. All SQL runs on the caller's Transaction, so the inserts
 * share its commit.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 按影像类型生成条码记录并返回条码及类型名称
 */
public class GenerateBarCode extends Bizlet{

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; null passes through as
	 * null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String) this.getAttribute("sObjectNo");	//业务流水号
		String sObjectType = (String) this.getAttribute("sObjectType");	    //业务类型
		String sImageTypes = (String) this.getAttribute("sImageTypes");		//影像类型
		String sImageTypeA = "";
		Vector vectorSinglePages = new Vector();
		// Types arrive joined by '@'; for "A@B" the loop below builds ",'A','B'" and substring(1)
		// drops the leading comma, giving the IN list "'A','B'".
		String[] imageTypes  = sImageTypes.split("@"); 
		StringBuffer sbtypes = new StringBuffer();
		for(int i = 0; i < imageTypes.length; i++){
			sbtypes.append(",'"+escapeSql(imageTypes[i])+"'");
		}
		String usable = sbtypes.toString().substring(1);
		//初始化多类型记录扫描表
		for(int i = 0; i < imageTypes.length; i++){
			initCodeInfo(sObjectNo, sObjectType, imageTypes[i], Sqlca);
		}
		//查询出条码
		String sql =  "SELECT i.serialNo,t.typeName from Image_code_info i,ECM_IMAGE_TYPE t where i.ObjectNo='"+escapeSql(sObjectNo)+"' and i.IMAGETYPE in ("+usable+") and i.imageType=t.typeNo";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		String value = "";
		String codeValue = "";
		while (rs.next()) {
			value += "@"+rs.getString(1);
			codeValue += "@"+rs.getString(2);;
		}
		rs.getStatement().close();
		// Each list starts with '@', so two rows give "@S1@S2,@N1@N2" and no rows give just ",".
		return value+","+codeValue;
	}
	private void clearInfo(String sObjectNo, String objectType,Transaction Sqlca) throws SQLException, Exception{
		String deleteSql = "delete from Image_code_info where objectNo='"+escapeSql(sObjectNo)+"' and objectType='"+escapeSql(objectType)+"'";
		Sqlca.executeSQL(deleteSql);
	}
	/**
	 * @Description 初始化条码信息
	 * @param objectNo
	 * @param objectType
	 * @param imageType
	 * @param Sqlca
	 * @throws SQLException
	 * @throws Exception
	 */
	private void initCodeInfo(String objectNo ,String objectType,String imageType,Transaction Sqlca) throws SQLException, Exception{
		//判断该类别记录是否存在，不存在才创建新的
		if(!isExistRecord(objectNo, objectType,imageType, Sqlca)){
			String insertSql = "insert into Image_code_info (SerialNo,objectNO,objectType,ImageType) values ('"+getSerialNo(Sqlca)+"','"+escapeSql(objectNo)+"','"+escapeSql(objectType)+"','"+escapeSql(imageType)+"')";
			Sqlca.executeSQL(insertSql);
		}
	}
	
	private boolean isExistRecord(String objectNo,String objectType,String imageType,Transaction Sqlca) throws SQLException, Exception{
		ASResultSet rs = null;
		String sql = "select count(*)  from Image_code_info where objectNo='"+escapeSql(objectNo)+"' and objectType='"+escapeSql(objectType)+"' and ImageType='"+escapeSql(imageType)+"'";
		rs = Sqlca.getASResultSet(sql);
		if (rs.next() && rs.getInt(1)>0) {
			return true;
		}
		rs.getStatement().close();
		return false;
	}
	
	private String getSerialNo( Transaction Sqlca) throws Exception{
		ASResultSet rs = null;
		 String now2 = new SimpleDateFormat("yyyyMMdd").format(new Date());
		 // Serials are the day as yyyyMMdd followed by an eight-digit counter, so the day's
		 // maximum plus one is the next: D00000007 becomes D00000008, and the first serial of a
		 // day is D00000001. On SQLException the trace is printed and an empty string is returned.
		 String sSql = "select max(serialno) from Image_code_info where serialno like '" + now2 + "%'";
	     String lSerialNo = "";
	     try {
	            rs = Sqlca.getASResultSet(sSql);
	            if (rs.next()) {
	                String sSerialNo = rs.getString(1);
	                if (sSerialNo != null) {
	                	lSerialNo = Long.parseLong(sSerialNo) + 1 + "";
	                } else {
	                	lSerialNo = now2 + "00000001";
	                }
	            }
	            rs.getStatement().close();
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
	    return lSerialNo;
	}
}
