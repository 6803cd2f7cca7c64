/*
 * Collects the scanned image documents for an application barcode and, when one is supplied, a
 * credit barcode. For each document it builds one comma-separated text that carries per-page
 * download query strings. run builds a single SQL text and walks its rows. For every page of a row
 * it calls getImageUrl, which asks the IMClient for a download address and keeps only the part
 * after the question mark. createDataSet is a standalone helper that run does not call: it turns
 * any query on a given Connection into a list of ASValuePool rows keyed by column name.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.SpecialTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.pingan.cm.CMFileIndexDTO;
import com.pingan.cm.uploadclient.IMClient;
import com.pingan.cm.uploadclient.IMClientFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class PinganSelectPicView extends Bizlet{
	/**
	 * Doubles each single quote so the value can be placed between quotes in the SQL text; null
	 * stays null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	public Object run(Transaction Sqlca) throws Exception {
		//Bar_Code_No:业务影响片编号（申请片）
		//Credit_Bar_Code_No：业务影响片编号（征信片）
		String sBar_Code_No = escapeLiteral(DataConvert.toString((String)this.getAttribute("Bar_Code_No")));
		String sCredit_Bar_Code_No = escapeLiteral(DataConvert.toString((String)this.getAttribute("Credit_Bar_Code_No")));
		//定义变量
		ASResultSet rs = null;
		String sSql = "";
		StringBuffer sBuffer = null;
		HashMap<String,String> hMap = null ;
		ArrayList<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();
		// The base query joins Image_Document to Document_Url on Document_No = Seq and keeps only
		// rows for the application barcode.
		sSql = " Select " +
		    " I.Document_No, I.Document_Type, I.Document_Code, I.Page_Count, D.URL " +
		    " From imslrcsdata.Image_Document I, imslrcsdata.Document_Url D " +
		    " Where I.Document_No = D.Seq " +
		    " And I.Bar_Code_No = '"+sBar_Code_No+"'";
		
		// The credit-barcode branches are appended only when that barcode is not the empty string.
		// The first Union removes rows duplicated between the base query and the LJ14 part. The
		// LJ14 part keeps one row with the latest Scan_Time. The LJ04 parts return rows with
		// Status 'Y' if any exist, and otherwise every LJ04 row for that barcode, because of the
		// Not Exists test.
		if(!"".equals(sCredit_Bar_Code_No)){
			sSql += " Union "+
			    " Select " +
			     " I.Document_No, I.Document_Type, I.Document_Code, I.Page_Count, D.URL " +
			     " From Imslrcsdata.Image_Document I, Imslrcsdata.Document_Url D " +
			    " Where I.Document_No = D.Seq " +
			     " And I.Document_Code = 'LJ14' " +
			     " And I.Bar_Code_No = '"+sCredit_Bar_Code_No+"'" +
			     " And I.Scan_Time In (Select Max(Ii.Scan_Time) " +
			    " From Imslrcsdata.Image_Document Ii " +
			     " Where Ii.Bar_Code_No = '"+sCredit_Bar_Code_No+"'" +
			      " And Ii.Document_Code = 'LJ14') And Rownum = 1 " +
	             " Union All " +
	             " Select " +
	             " I.Document_No, I.Document_Type, I.Document_Code, I.Page_Count, D.URL " +
	            " From Imslrcsdata.Image_Document I, Imslrcsdata.Document_Url D " +
	             " Where I.Document_No = D.Seq " +
	              " And I.Document_Code = 'LJ04' " +
	              " And I.Bar_Code_No = '"+sCredit_Bar_Code_No+"'" +
	              " And I.Status = 'Y' " +
	            " Union All " +
	              " Select I.Document_No, I.Document_Type, I.Document_Code, I.Page_Count, D.URL " +
	              " From Imslrcsdata.Image_Document I, Imslrcsdata.Document_Url D " +
	              " Where I.Document_No = D.Seq " +
	               " And I.Document_Code = 'LJ04' " +
	                " And I.Bar_Code_No = '"+sCredit_Bar_Code_No+"'" +
	                " And Not Exists (Select 1 From Imslrcsdata.Image_Document Iii Where Iii.Document_Code = 'LJ04' " +
	                " And Iii.Bar_Code_No = '"+sCredit_Bar_Code_No+"'" +
	                " And Iii.Status = 'Y') ";
           			
		}
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			hMap = new HashMap<String,String>() ;
			sBuffer = new StringBuffer();
			
			// Pages are numbered from 1 to pageCount. A row with 3 pages gives
			// "No,Type,Code,3,q1,q2,q3,;", with a trailing comma before the semicolon.
			int pageCount = Integer.parseInt(String.valueOf(rs.getInt("Page_Count")));
			sBuffer.append(String.valueOf(rs.getString("Document_No")));
			sBuffer.append(",");
			sBuffer.append(rs.getString("Document_Type"));
			sBuffer.append(",");
			sBuffer.append(rs.getString("Document_Code"));
			sBuffer.append(",");
			sBuffer.append(String.valueOf(pageCount));
			sBuffer.append(",");
			for(int j = 1;j<=pageCount;j++){
				String url = this.getImageUrl(rs.getString("URL"), j);
				// A page whose lookup failed is skipped, so the number of query strings can be
				// smaller than the page count written earlier.
				if(url != null){
					sBuffer.append(url);
					sBuffer.append(",");
				}
				
			}
			sBuffer.append(";");
			
			// Each row gets its own single-entry map keyed by Document_Code, so two rows with the
			// same code both stay in the list, in query order.
			hMap.put(rs.getString("Document_Code"), sBuffer.toString());
			aList.add(hMap);
		}
		rs.getStatement().close();
		return aList;
	}
	
	/**
	 * 用于直接查询产生一组数据，这组数据是查询出来的
	 * @param sSql 执行的sql语句。
	 * @param conn 连接的数据库。
	 * @return dataSet 每个索引位置上是一个查询结果pool.
	 * @throws Exception
	 */
	public ArrayList<ASValuePool> createDataSet(String sSql,Connection conn) throws Exception {
		ArrayList<ASValuePool> dataSet = new ArrayList<ASValuePool>();
		PreparedStatement psSelect = null;
		ResultSet rs = null;
		try {
			// The SQL goes through SpecialTools.velvora2DB before it is prepared, and no
			// parameters are bound.
			psSelect = conn.prepareStatement(SpecialTools.velvora2DB(sSql));
			rs = psSelect.executeQuery();
			while (rs.next()) {
				ASValuePool dataPool = new ASValuePool();
				ResultSetMetaData rsmd = rs.getMetaData();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					dataPool.setAttribute(rsmd.getColumnName(i), rs.getString(rsmd.getColumnName(i)));
				}
				dataSet.add(dataPool);
			}
			rs.close();
			// Setting rs to null after closing it stops the finally block from closing it a second
			// time; that block closes it only when an exception cut the loop short.
			rs = null;
			psSelect.close();
			return dataSet;
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * 获取影像某一页的下载地址（问号之后的部分）
	 * @param fileId 文件唯一标示符
	 * @param pageId 文件页码
	 * @return 地址，出错时返回null
	 */
	private String getImageUrl(String fileId,int pageId){
		// Every failure, from getting the client to the download call, ends in null, and the
		// caller treats null as a page to skip.
		try{
			// 1.获取影像客户端
			IMClient imclient = null;
			IMClientFactory imf=IMClientFactory.getInstance();
			imclient = imf.getIMClient();
			// 2. 查询下载地址
			CMFileIndexDTO fileIndexDTO = new CMFileIndexDTO();
			fileIndexDTO.setUniqueFileId(fileId);// 设置文件唯一标示符
			fileIndexDTO.setPageid(pageId);// 设置文件页码
			fileIndexDTO.setAttachment("attachment");
			String absoluteUrl = imclient.download(fileIndexDTO);
			// Keeps the text after the first question mark, so prefix?a=1&b=2 gives a=1&b=2. If
			// there is no question mark, indexOf returns -1, and the +1 makes the whole address
			// come back.
			String url =absoluteUrl.substring(absoluteUrl.indexOf("?")+1,absoluteUrl.length());
			return url;
		}catch(Exception e){
			return null;
		}
	}
};
