/*
 * Renders one credit report as a GBK-declared HTML page, appended to a file or written to a
 * PrintWriter, and both printHtml paths follow the same order. It is the same flow as
 * IPrintHTMLThree without the web-user information block. Each call sets the iProperties entries
 * and writes the head and print button. It then writes an error page, or a format-chosen header
 * plus six sections (or a no-data block), and finally the tail. Every section sits in its own try
 * block with a swallowed exception, so a failure in one does not stop the rest.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.print.html.org.PrintOrgHeader;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;

public class IPrintHTMLTwo extends IPrintHTML {

	/**
	 * The Noprint class is hidden by the print-media rule in htmlHead, so the button appears only
	 * on screen; its rule width is read from iLength during field initialization.
	 */
	protected String jsStr = new StringBuilder("<center class=\"Noprint\" ><p><input type=button value=打印信用报告 onclick=javascript:window.print();></input><br /><hr align=\"center\" width=\"")
											.append(iLength).append("\" size=\"1\" noshade></hr></p><br /></center>").toString();
	
	protected String htmlHead = "<!DOCTYPE html PUBLIC \" -//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" +
			"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\" />" +
			"<title>信用报告展示</title><style media=print>.Noprint {display: none;}" +
			"</style></head><style type=\"text/css\">" +
			"table{ border-collapse:collapse; }" +
			"td{ border:#000000 solid 1px; padding:4px; font-size: 12px;}" +
			".td-style1{ border: #000000 solid 0px;}" +
			".td-style2{ border: #000000 solid 0px;font-size: 24px;font-weight: bold;}" +
			".td-style3{ border: #000000 solid 0px;font-size: 14px;}" +
			".td-style4{ border: #000000 solid 0px;font-size: 17px;font-weight: bold;}" +
			".td-style5{ background: #FFFFFF;}" +
			".td-style6{ border: #000000 solid 0px;font-size: 12px;font-weight: bold;}" +
			".td-style7{ border: #000000 solid 0px;font-size: 21px;font-weight: bold;}" +
			".thead-style1{ background: #FFFFFF;}" +
			"thead{background:#FFFFFF;font-weight: bold;}" +
			"</style><body>";
	
	/**
	 * 打印HTML报告
	 */
	@Override
	public void printHtml(IReportMessage report, File file){

		// Sets the entries the credit-detail section reads before anything is printed.
		this.setProperties();
		
		appendFileHeader(file);
		// An error report replaces the header and all sections but still gets the head and tail.
		if(report.isErrFlag()){
			try{
				new PrintErrReport().print(report, file);
			}catch(Exception e){}
		}else{
			//1.打印报告头
			try{
				// 111 selects the PrintHeader from getHeader, 211 the PrintOrgHeader from
				// getQueryReq; other values leave the page without a header.
				if(report.getFormatType()==111){
					new PrintHeader().print(report.getHeader(),file);
				}
				if(report.getFormatType()==211){
					new PrintOrgHeader().print(report.getQueryReq(), file);
				}
			}catch(Exception e){}
			
			// When false, only the PrintNoReport block is written between header and tail.
			if(report.getQueryResultCue()){
				//2.打印个人基本信息，【本人提供信息】
				try{
					new PrintPersonalInfo().print(report.getPersonalInfo(), file);
				}catch(Exception e){}	
				//3.信用信息概要
				try{
					new PrintInfoSummary().print(report.getInfoSummary(), file);
				}catch(Exception e){}	
				//4.信贷交易信息明细
				try{
					// The only section here given iProperties, which is why setProperties must run
					// first.
					new PrintCreditDetail(iProperties).print(report.getCreditDetail(), file);
				}catch(Exception e){}
				//5.公共信息明细
				try{
					new PrintPublicInfo().print(report.getPublicInfo(), file);
				}catch(Exception e){}	
				//6.本人声明
				try{
					// PrintAnnounceTwo differs from PrintAnnounce only in filling blank dissent
					// content with a fixed notice.
					new PrintAnnounceTwo().print(report.getAnnounce(), file);
				}catch(Exception e){}	
				//7.查询记录
				try{
					new PrintQueryRecordTwo().print(report.getQueryRecord(), file);
				}catch(Exception e){}	
			}else{
				// 无数据时
				try{
					new PrintNoReport().print(file);
				}catch(Exception e){}	
			}
		}
		
		appendFileTail(report, file);
	}
	
	/**
	 * 打印HTML报告
	 */
	@Override
	public void printHtml(IReportMessage report, PrintWriter out){
		// Mirrors the file version step for step, writing to out instead.
		this.setProperties();
		
		appendFileHeader(out);
		if(report.isErrFlag()){
			try{
				new PrintErrReport().print(report, out);
			}catch(Exception e){}
		}else{
			//1.打印报告头
			try{
				if(report.getFormatType()==111){
					new PrintHeader().print(report.getHeader(),out);
				}
				if(report.getFormatType()==211){
					new PrintOrgHeader().print(report.getQueryReq(), out);
				}
			}catch(Exception e){}
			
			if(report.getQueryResultCue()){
				//2.打印个人基本信息
				try{
					new PrintPersonalInfo().print(report.getPersonalInfo(), out);
				}catch(Exception e){}	
				//3.信用信息概要
				try{
					new PrintInfoSummary().print(report.getInfoSummary(), out);
				}catch(Exception e){}	
				//4.信贷交易信息明细
				try{
					new PrintCreditDetail(iProperties).print(report.getCreditDetail(), out);
				}catch(Exception e){}
				//5.公共信息明细
				try{
					new PrintPublicInfo().print(report.getPublicInfo(), out);
				}catch(Exception e){}	
				//6.本人声明
				try{
					new PrintAnnounceTwo().print(report.getAnnounce(), out);
				}catch(Exception e){}	
				//7.查询记录
				try{
					new PrintQueryRecordTwo().print(report.getQueryRecord(), out);
				}catch(Exception e){}	
			}else{
				// 无数据时，打印无数据信息。
				try{
					new PrintNoReport().print(out);
				}catch(Exception e){}	
			}
		}
		appendFileTail(report, out);
	}
	

	/**
	 * 写入头部标签
	 */
	@Override
	protected void appendFileHeader(File file){
		// Head and button are written together in one call before any section, so the button sits
		// at the top of the body.
		new FileProcessHandler().stringToFile(new StringBuilder(htmlHead).append(jsStr).toString(), file.getPath(), true);
	}
	
	/**
	 * 写入头部标签
	 */
	@Override
	protected void appendFileHeader(PrintWriter out){
		out.print(new StringBuilder(htmlHead).append(jsStr.toString()).toString());
	}
	
	/**
	 * 配置参数
	 */
	private void setProperties(){
		// Put again on each printHtml call, so these two keys hold these values whenever the
		// credit-detail section runs.
		iProperties.put("IProType", "spdb_icr");
		iProperties.put("ITdStyle_l", "<td class=\"td-style1\" colspan=\"24\" align=\"left\">");
	}

}
