/*
 * Turns an uploaded credit report held as GBK-encoded HTML into a credit_upload_info row and
 * returns its report number. run reads the file through readTextFile, and parserHtml pulls three
 * fields from the visible text and joins them with "@". run then inserts those fields together
 * with the caller's organisation and user. The insert is committed on Sqlca's connection, and it
 * is rolled back when the insert or the field split fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.ARE;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class PutReport extends Bizlet{

	@Override
	@SuppressWarnings("resource")
	public Object run(Transaction Sqlca) throws Exception {


		String sFilePath = DataConvert.toString((String) this.getAttribute("Path"));
		String sInputUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		if(sFilePath == null){
			sFilePath = "";
		}
		if(sInputUserID == null){
			sInputUserID = "";
		}
		String sReportNo = "";
		String sCustomerName = "";
		String sCustomerID = "";
		Date date = new Date();
		String sInputDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		String sSerialno = DBFunction.getSerialNo("credit_upload_info","serialno",Sqlca); 
		if(sSerialno == null) sSerialno = "";
		ASUser CurUser = new ASUser(sInputUserID,Sqlca);
		
		try{
			ARE.getLog().info("------------调用征信报告解析功能Beging------------");
			// Re-decodes the path's ISO-8859-1 bytes with the platform default charset; the result
			// is both the file that gets read and the filepath that gets stored.
			String sFilePathEncrypted = new String(sFilePath.getBytes("iso-8859-1"));
			ARE.getLog().info("需解析的征信报告："+sFilePathEncrypted);
			String text = readTextFile(sFilePathEncrypted,"GBK");
			String resultText = parserHtml(text);
			// Fewer than three parts throws inside the try below, which rolls back; exceptions
			// from parserHtml come before that try and skip the rollback.
			String[] str = resultText.split("@");
			try {
				sReportNo = str[0];
				sCustomerName = str[1];
				sCustomerID = str[2];

				String sSql = "insert into credit_upload_info(serialno,filepath,inputorgid,inputuserid,inputdate,CusName,CertID,CertType)"+
							" values(?,?,?,?,?,?,?,?)";
				PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
				try {
					ps.setString(1, sSerialno);
					ps.setString(2, sFilePathEncrypted);
					ps.setString(3, CurUser.OrgID);
					ps.setString(4, CurUser.UserID);
					ps.setString(5, sInputDate);
					ps.setString(6, sCustomerName);
					ps.setString(7, sCustomerID);
					ps.setString(8, "身份证");
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				Sqlca.conn.commit();
			} catch (Exception ee) {
				Sqlca.conn.rollback();
				throw ee;
			}  
			ARE.getLog().info("-------------调用征信报告解析功能End--------------");
			return str[0];
		} catch(Exception e){
			throw e;
		}
	}
	
	//读文本
	public String readTextFile (String path,String charSet) {
		// Lines are joined without separators; on any exception the error is printed and the text
		// read so far, possibly empty, is returned.
		StringBuffer strBuffer = new StringBuffer();   
        try {  
        	File file = new File(path);
   			InputStreamReader read = new InputStreamReader(  
   			new FileInputStream(file), charSet);  
   			BufferedReader bufferedReader = new BufferedReader(read);  
   			String lineTxt = "";  
   			while ((lineTxt = bufferedReader.readLine()) != null) {  
   				strBuffer.append(lineTxt);
   			} 
   			bufferedReader.close();
        }catch (Exception e) {   
            System.out.println("read Text File Error" + e);   
        }   
        return strBuffer.toString();   
    }
	
	//解析html
	public String parserHtml(String html) throws ParserException {
		 String resultStr = "";
		 NodeList nodeList = null;
		 Parser parser = Parser.createParser(html, "GBK");
		 NodeFilter textNodefFilter = new NodeClassFilter(TextNode.class);
		 NodeFilter linkNodeFilter = new NodeClassFilter(LinkTag.class);
	     OrFilter lastFilter = new OrFilter();
	     lastFilter.setPredicates(new NodeFilter[]{textNodefFilter,linkNodeFilter});
	     // Text nodes and link tags are kept in document order; a link contributes its href
	     // instead of its text.
	     nodeList = parser.parse(lastFilter);
	     Node[] nodes = nodeList.toNodeArray();
         int jj = 0;    
         String resultStr1="";
	     for(int i=0;i< nodes.length;i++) {
	    	 Node currentNode = nodes[i];
	    	 String line = ""; 
	    	 if(currentNode instanceof TextNode) { 
	    		 TextNode textNode = (TextNode)currentNode; 
                 line = textNode.getText();     
             } 
             else if(currentNode instanceof LinkTag) { 
                 LinkTag linknode = (LinkTag)currentNode; 
                 line = linknode.getLink(); 
             } 
             if(isTrimEmpty(line)) continue;
             //所需数据从“报告编号”开始截取
             if (line.equals("报告编号")) {
            	 jj ++;
             }
             // Collecting starts at a node equal to the report-number label and stops after a node
             // equal to the personal-basic-information heading. That heading is still appended,
             // because the reset comes after the append.
             if (jj > 0) {
            	 resultStr1 = resultStr1 + line;
             }
             if (line.equals("一 个人基本信息")){
            	 jj = 0;
             }
         }
         
		 // Slices: after "报告编号:" (four characters plus colon, hence +5) up to the last
		 // query-request-time label; after "原因" (+2) up to the last ID-card label; and the 18
		 // characters after the first ID-card label (+3 to +21). E.g. "…原因ABC身份证" followed by an
		 // 18-digit number yields name ABC and that number. A missing end label makes substring
		 // throw.
		 return resultStr1.substring(resultStr1.indexOf("报告编号:")+5,resultStr1.lastIndexOf("查询请求时间")) +"@"+
				 resultStr1.substring(resultStr1.indexOf("原因")+2,resultStr1.lastIndexOf("身份证"))+"@"+
				 resultStr1.substring((resultStr1.indexOf("身份证")+3),resultStr1.indexOf("身份证")+21);
				
	}

	/**
	 * True for null, empty, or text that trims to empty, that is, text made only of characters up
	 * to U+0020.
	 */
	public boolean isTrimEmpty(String s) {
		if (s == null || s.length() == 0) {
			return true;
		}
		if (isBlank(s.trim())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isBlank(String s) {
		if (s == null || s.length() == 0) {
			return true;
		}
		return false;
	}
	
}
