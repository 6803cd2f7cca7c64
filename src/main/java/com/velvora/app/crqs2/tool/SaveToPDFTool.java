/*
 * Converts an HTML file to PDF with iText's XMLWorker. It returns true on success, and false after
 * logging when a path is missing or when opening files, the charset or reading fails. The one- and
 * two-argument overloads call the three-argument version, which supplies a PDF path beside the
 * source and the gbk charset when they are absent.
 */
package com.velvora.app.crqs2.tool;

import com.velvora.are.ARE;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SaveToPDFTool {
	
	/**
	 * 本函数默认将htmlFile转成同目录同名的PDF文件，编码是gbk
	 * 
	 * @param htmlFile
	 * @return
	 */
	public static boolean saveToPDF(String htmlFile) {
		// The PDF name is derived before any check, so a null htmlFile throws here instead of
		// reaching the false return in the three-argument overload.
		String pdfFile = createPDFFile(htmlFile);
		return saveToPDF(htmlFile, pdfFile ,null);
	}
	
	//根据指定的html文件名，生成默认的pdf文件名（存放于同一目录）
	private static String createPDFFile(String htmlFile) {
		// Cuts at the last dot anywhere in the path, so "out/report.html" gives "out/report.pdf".
		// With no dot, lastIndexOf returns -1 and substring throws.
		return htmlFile.substring(0, htmlFile.lastIndexOf(".")) + ".pdf";
	}
	
	public static boolean saveToPDF(String htmlFile, String pdfFile) {
		return saveToPDF(htmlFile, pdfFile ,null);
	}
	
	/**
	 * 将htmlFile按指定字符集转换为pdfFile，未指定字符集时使用gbk
	 * 
	 * @param htmlFile
	 * @param pdfFile
	 * @param encoding
	 * @return
	 */
	public static boolean saveToPDF(String htmlFile, String pdfFile, String encoding) {
		ARE.getLog().info("PDF转换开始，源文件为" + htmlFile);
		if (htmlFile == null || "".equals(htmlFile)) {
			ARE.getLog().warn("调用SaveToPDFTool保存成PDF时候，必须指定源文件的路径和文件名...");
			return false;
		}

		if (pdfFile == null || "".equals(pdfFile)) {
			ARE.getLog().warn("调用SaveToPDFTool保存成PDF时候，未指定目标文件的路径和文件名，将使用缺省的目标路径和名称...");
			pdfFile = createPDFFile(htmlFile);
		}

		// Only null selects gbk; an empty string is passed on as the charset name.
		if (encoding == null ) {
			encoding = "gbk";
			ARE.getLog().warn("调用SaveToPDFTool保存成PDF时候，使用缺省的字符集[GBK]...");
		}

		Document document = new Document();
		PdfWriter pdfwriter = null;
		try {
			pdfwriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
		} catch (FileNotFoundException e) {
			ARE.getLog().error("调用SaveToPDFTool保存成PDF时候，" + "创建文件[" + pdfFile + "]失败，未能正确转换，请注意..." + e);
			return false;
		} catch (DocumentException e) {
			ARE.getLog().error("调用SaveToPDFTool保存成PDF时候，" + "获取对象[PdfWriter]失败，未能正确转换，请注意..." + e);
			return false;
		}
		
		pdfwriter.setViewerPreferences(4096); // 设置阅读器首选项
		// The document must be open before XMLWorker can add content to it.
		document.open();
		
		InputStreamReader isr = null;
		// Exceptions other than the three caught below, such as runtime errors during parsing,
		// propagate after the finally block has closed everything.
		try {

			// 通过ISR读取htmlFile
			isr = new InputStreamReader(new FileInputStream(htmlFile), encoding);
			// 拼装工作流写入PDF文件
			XMLWorkerHelper.getInstance().parseXHtml(pdfwriter, document, isr);
			
		} catch (UnsupportedEncodingException e) {
			ARE.getLog().error("调用SaveToPDFTool保存成PDF时候，" + "不能使用[" + encoding + "]字符集进行转换，未能正确转换，请注意..." + e);
			return false;
		} catch (FileNotFoundException e) {
			ARE.getLog().error("调用SaveToPDFTool保存成PDF时候，" + "未能找到源文件[" + htmlFile + "]，未能正确转换，请注意..." + e);
			return false;
		} catch (IOException e) {
			ARE.getLog().error("调用SaveToPDFTool保存成PDF时候，" + "在读取html文件转换出现异常，未能正确转换，请注意..." + e);
			return false;
		} finally {
			// Each close has its own try, so a failure closing the reader does not stop the
			// document or writer from closing. The document is closed before the writer, and close
			// warnings do not change a true result.
			try{
				if(isr != null )
					isr.close();
			}catch(Exception e){
				ARE.getLog().warn("关闭流isr出现错误，但对象已销毁..." + e);
			}
			isr = null;
			
			try{
				if(document != null )
					document.close();
			}catch(Exception e){
				ARE.getLog().warn("关闭流document出现错误，但对象已销毁..." + e);
			}
			document = null;
			
			try{
				if(pdfwriter != null ){
					pdfwriter.flush();
					pdfwriter.close();
				}
			}catch(Exception e){
				ARE.getLog().warn("关闭流pdfwriter出现错误，但对象已销毁..." + e);
			}
			pdfwriter = null;
		}
		
		ARE.getLog().info("PDF成功转换，文件为" + pdfFile);
		return true;
	}
}
