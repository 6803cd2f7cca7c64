/*
 * Converts a binary Word document into an HTML file and records uploads in the CREDIT_UPLOAD_INFO
 * table. wordTransformToHtml reads the document with Apache POI and lets WordToHtmlConverter build
 * a DOM tree. A JAXP Transformer serializes that tree as GB2312 HTML into an in-memory buffer. The
 * bytes are decoded with the same charset and handed to writeFile, which encodes them again as
 * GB2312 on disk. The two insertUploadDB overloads each fetch a new serial number and insert one
 * row through the caller's Transaction connection. Neither overload commits or rolls back.
 */
package com.seldetia.dspc.word.parser;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.w3c.dom.Document;

/**
 * 
 * 将 word转换成 HTML文档
 * 
 */
public class WordTransformToHtml {
	
	/**
	 * 将word转换成html文档
	 */
	public static void wordTransformToHtml(String wordFilePath,String htmlFilePath) throws Exception{
 		
        // HWPFDocument reads the older binary .doc format, so a .docx path fails here with an
        // exception.
        HWPFDocument wordDocument = new HWPFDocument(new FileInputStream(new File(wordFilePath)));
        // The converter fills a new, empty DOM document, which getDocument returns after
        // processDocument has run.
        WordToHtmlConverter wordToHtmlConverter = new WordToHtmlConverter(
                DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());  
        wordToHtmlConverter.processDocument(wordDocument);
        Document htmlDocument = wordToHtmlConverter.getDocument();
         
        // The whole HTML output is buffered in memory before anything is written, so no partial
        // file appears if serialization throws.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DOMSource domSource = new DOMSource(htmlDocument);
        StreamResult streamResult = new StreamResult(byteArrayOutputStream);
  
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer serializer = tf.newTransformer();
        // This charset must match the one used to decode at the last step and the one used in
        // writeFile. If one of them changes, non-ASCII text in the output is garbled.
        serializer.setOutputProperty(OutputKeys.ENCODING, "GB2312");
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The "html" output method emits HTML syntax instead of XML, so empty elements are not
        // written as self-closing tags.
        serializer.setOutputProperty(OutputKeys.METHOD, "html");
        serializer.transform(domSource, streamResult);
        // Closing this commons-io buffer does not discard its contents, so toByteArray still
        // returns the full output afterwards.
        byteArrayOutputStream.close();        
        WordTransformToHtml.writeFile(new String(byteArrayOutputStream.toByteArray(), "GB2312"),htmlFilePath);
    }
 
    /**
     * 将html文件内容写入到指定路径的文件当中
     * @param content
     * @param path
     */
    public static void writeFile(String content, String path) {
        // Creates or overwrites the file at path. Checked I/O errors come back as unchecked
        // RuntimeExceptions, so callers need no throws clause.
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            File file = new File(path);
            fos = new FileOutputStream(file);
            bw = new BufferedWriter(new OutputStreamWriter(fos, "GB2312"));
            bw.write(content);
            bw.flush();
        } catch (FileNotFoundException fnfe) {
            throw new RuntimeException(fnfe);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } finally {
            // Closing bw also closes fos through the wrapped writer, so the second close has
            // nothing left to do. Any IOException during closing is swallowed.
            try {
                if (bw != null)
                    bw.close();
                if (fos != null)
                    fos.close();
            } catch (IOException ie) {
            }
        }
    }
    
    /**
	 * 向数据库中插入记录
	 * 
	 * @param String
	 *            filePath 上传的zip压缩包
     * @param String
	 *            wordFilePath 存储的word文件夹目录
	 * @param String
	 *            inputUserId 操作人员
	 * @param String
	 *            inputOrgId 操作机构
	 * @param String
	 *            inputDate 操作日期
	 * @return 新插入记录的流水号
	 */
	public static String insertUploadDB(Transaction Sqlca, String filePath,
			String wordFilePath,String inputUserId, String inputOrgId, String inputDate) throws Exception {
		// The serial number for table CREDIT_UPLOAD_INFO, column SerialNo, is obtained before the
		// insert. It becomes the row key and is returned to the caller.
		String serialNo = DBFunction.getSerialNo("CREDIT_UPLOAD_INFO", "SerialNo", Sqlca);
		PreparedStatement ps = null;
	    ps = Sqlca.conn.prepareStatement("INSERT INTO CREDIT_UPLOAD_INFO(SERIALNO,FILEPATH,INPUTORGID,INPUTUSERID,INPUTDATE,WORDFILEPATH) VALUES(?,?,?,?,?,?)");
	    ps.setString(1, serialNo);
	    ps.setString(2, filePath);
	    ps.setString(3, inputOrgId);
	    ps.setString(4, inputUserId);
	    // INPUTDATE stores the caller's date, a single space, then StringFunction.getNow(), all as
	    // one string.
	    ps.setString(5, inputDate + " " + StringFunction.getNow());
	    ps.setString(6, wordFilePath);
    	// The batch holds exactly one row, so executeBatch performs a single insert.
    	ps.addBatch();
	    if (ps != null) {
			ps.executeBatch();
			ps.close();
	    }	
		return serialNo;
	}
    
    /**
	 * 向数据库中插入记录
	 * 
	 * @param String
	 *            filePath 上传的zip压缩包
     * @param String
	 *            wordFilePath 存储的word文件夹目录
	 * @param String
	 *            inputUserId 操作人员
	 * @param String
	 *            inputOrgId 操作机构
	 * @param String
	 *            inputDate 操作日期
     * @param cusName 客户姓名
     * @param certId 客户证件号码
     * @param certType 客户证件类型
     * @param reportNo 报告编码
	 * @return 新插入记录的流水号
	 */
	public static String insertUploadDB(Transaction Sqlca, String filePath,
			String wordFilePath,String inputUserId, String inputOrgId, String inputDate,
			String cusName,String certType, String certId, String reportNo) throws Exception {
		String serialNo = DBFunction.getSerialNo("CREDIT_UPLOAD_INFO", "SerialNo", Sqlca);
        // Only the code "1" is turned into the Chinese label for an identity card. Any other
        // certType, including null, is stored unchanged.
        if("1".equals(certType)) certType = "身份证";
		PreparedStatement ps = null;
	    // Parameter indexes follow this column list, not the argument order: CERTID is 8, REPORTNO
	    // is 9 and CertType is 10.
	    ps = Sqlca.conn.prepareStatement("INSERT INTO CREDIT_UPLOAD_INFO(SERIALNO,FILEPATH,INPUTORGID,INPUTUSERID,INPUTDATE,WORDFILEPATH,CUSNAME,CERTID,REPORTNO,CertType) VALUES(?,?,?,?,?,?,?,?,?,?)");
	    ps.setString(1, serialNo);
	    ps.setString(2, filePath);
	    ps.setString(3, inputOrgId);
	    ps.setString(4, inputUserId);
	    ps.setString(5, inputDate + " " + StringFunction.getNow());
	    ps.setString(6, wordFilePath);
	    ps.setString(7, cusName);
	    ps.setString(8, certId);
	    ps.setString(9, reportNo);
	    ps.setString(10, certType);
    	ps.addBatch();
	    if (ps != null) {
			ps.executeBatch();
			ps.close();
	    }	
		return serialNo;
	}
}
