/*
 * Builds a text list of scanned documents with per-page download links. It looks up documents for
 * Bar_Code_No and, when Credit_Bar_Code_No is given, adds that code's LJ14 and LJ04 documents. For
 * each row it asks the image client for one URL per page. Each document becomes
 * "DOCUMENT_NO,DOCUMENT_TYPE,DOCUMENT_CODE,PAGE_COUNT,url1,url2,...,;", and documents are joined
 * back to back.
 */
package com.velvora.app.Financial;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.pingan.cm.CMFileIndexDTO;
import com.pingan.cm.uploadclient.IMClient;
import com.pingan.cm.uploadclient.IMClientFactory;

public class PinganPicView extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sBar_Code_No = (String)this.getAttribute("Bar_Code_No");
		String sCredit_Bar_Code_No = DataConvert.toString((String)this.getAttribute("Credit_Bar_Code_No"));
		
		if (sBar_Code_No == null) sBar_Code_No = "";
		
		String Strdocs = "";
		
		ResultSet rs = null;
		List<String> params = new ArrayList<String>();
		String sSql = " select i.DOCUMENT_NO, i.DOCUMENT_TYPE, i.DOCUMENT_CODE, i.PAGE_COUNT, d.URL "+ 
		" from imslrcsdata.image_document i, imslrcsdata.document_url d "+
		" where i.document_no = d.seq "+
		" and i.bar_code_no = ?";
		params.add(sBar_Code_No);
		
		
		// An empty credit bar code leaves only the first query, which has one placeholder.
		if(!"".equals(sCredit_Bar_Code_No)){
			// LJ14 contributes at most one row from its latest scan. For LJ04, the status-Y select
			// and the Not Exists select exclude each other, so status-Y documents are used when
			// any exist and all LJ04 documents are used otherwise.
			sSql += " Union "+
			" Select  I.DOCUMENT_NO, I.DOCUMENT_TYPE, I.DOCUMENT_CODE, I.PAGE_COUNT, D.URL "+ 
			" From Imslrcsdata.Image_Document I, Imslrcsdata.Document_Url D   "+  
			" Where I.Document_No = D.Seq And I.Document_Code = 'LJ14' And I.Bar_Code_No = ?"+
			" And I.Scan_Time In (Select Max(Ii.Scan_Time) From Imslrcsdata.Image_Document Ii "+
			" Where Ii.Bar_Code_No = ? And Ii.Document_Code = 'LJ14') And Rownum = 1 "+
			" Union All "+
			" Select I.DOCUMENT_NO, I.DOCUMENT_TYPE, I.DOCUMENT_CODE, I.PAGE_COUNT, D.URL "+ 
			" From Imslrcsdata.Image_Document I, Imslrcsdata.Document_Url D "+  
			" Where I.Document_No = D.Seq And I.Document_Code = 'LJ04' And I.Bar_Code_No = ? And I.Status = 'Y' "+
			" Union All "+
			" Select I.DOCUMENT_NO, I.DOCUMENT_TYPE, I.DOCUMENT_CODE, I.PAGE_COUNT, D.URL "+ 
			" From Imslrcsdata.Image_Document I, Imslrcsdata.Document_Url D "+  
			" Where I.Document_No = D.Seq And I.Document_Code = 'LJ04' And I.Bar_Code_No = ? "+
			" And Not Exists (Select 1 From Imslrcsdata.Image_Document Iii Where Iii.Document_Code = 'LJ04' "+ 
			" And Iii.Bar_Code_No = ? And Iii.Status = 'Y') ";
			// The appended SQL has five placeholders, all bound to the credit bar code. They come
			// after the first one, which keeps the list order matching the placeholders.
			for (int i = 0; i < 5; i++) params.add(sCredit_Bar_Code_No);
		}
		
		
		
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		for (int i = 0; i < params.size(); i++) ps.setString(i + 1, params.get(i));
		rs = ps.executeQuery();
		
		StringBuffer sb = new StringBuffer();
		while(rs.next()){
			// getInt gives 0 for a NULL page count, so that document gets no URLs.
			int pageCount = Integer.parseInt(String.valueOf(rs.getInt("PAGE_COUNT")));
			sb.append(String.valueOf(rs.getString("DOCUMENT_NO")));
			sb.append(",");
			sb.append(rs.getString("DOCUMENT_TYPE"));
			sb.append(",");
			sb.append(rs.getString("DOCUMENT_CODE"));
			sb.append(",");
			sb.append(String.valueOf(pageCount));
			sb.append(",");
			// Pages are numbered from 1 to PAGE_COUNT, and a failed lookup is skipped. For
			// example, PAGE_COUNT 3 with page 2 failing gives "...,3,u1,u3,;", with fewer URLs
			// than the count.
			for(int j = 1;j<=pageCount;j++){
			    String url = getImageUrl(rs.getString("URL"),j);
				if(url!=null){
					sb.append(url);
					sb.append(",");
				}
			}
			sb.append(";");
		}
		
		rs.getStatement().close();
		
		Strdocs = sb.toString();
		
		return Strdocs;
	}
	
	/**
	 * Downloads the page's index entry through the shared client factory and keeps the text after
	 * the first '?'. Without a '?', indexOf returns -1 and the whole string is kept. Any
	 * exception, including a null result, yields null.
	 */
	private String getImageUrl(String fileId,int pageId){
		try{
			IMClient imclient=null;
			IMClientFactory imf = IMClientFactory.getInstance(); 
			imclient = imf.getIMClient();
			CMFileIndexDTO fileIndexDTO = new CMFileIndexDTO();
		    fileIndexDTO.setUniqueFileId(fileId);
		    fileIndexDTO.setPageid(pageId);
		
		    fileIndexDTO.setAttachment("attachment");
		    String absoluteUrl = imclient.download(fileIndexDTO);
		    String url = absoluteUrl.substring(absoluteUrl.indexOf("?")+1,absoluteUrl.length());
		    return url;
		
		
		}catch(Exception e){
			return null;
		}
	}
	
}
