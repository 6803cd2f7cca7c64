/*
 * Reads a GBK-encoded batch reply file, cuts it into standalone XML messages of one
 * BatchQueryResultMessage1009 element each, parses each with IParseReportMessage and collects the
 * non-empty ReportSN values. getReportSNs calls init to read up to and including <MSG>, then
 * getNextMsg until duelStr is empty; these share bf, xmlHead and duelStr on the instance, so they
 * must run in that order. Results gather in the snlist field, which is returned itself, and it is
 * cleared only when init or getNextMsg fails.
 */
package com.velvora.app.crqs2.tool.i;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.parse.from.IParseReportMessage;
import com.velvora.are.ARE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IReportSNAnalysis {
	private String duelStr = "";		//处理判断字符串
	private String xmlHead = "";		//XML文档头
	private String xmlEnd = "</MSG></CFX>";	//XML文档尾
	private BufferedReader bf=null;
	/**
	 * Accumulates across calls on the same instance, since getReportSNs does not clear it before
	 * starting.
	 */
	private List<String> snlist = new LinkedList<String>();
	
	/**
	 * 根据拼接文件获取批量报告全流水号，失败时返回空列表
	 */
	public List<String> getReportSNs(File file) {
		try{
			boolean head = init(file);
			if(!head){
				ARE.getLog().error("初始化获取报文头失败，解析终止...");
				snlist.clear();
				return snlist;
			}
			while(!flag()){
				List<String> list = getNextMsg();
				if(list==null){
					ARE.getLog().error("获取每批次信用报告失败，解析终止...");
					snlist.clear();
					return snlist;
				}
				for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
					String msg =  iter.next();
					// Each message is parsed in batch mode; any exception while reading its serial
					// number is caught below, so one bad message does not stop the scan.
					IReportMessage irm = new IParseReportMessage().createObjectFromXML(msg,"batch");
					try{
						String reportSN = irm.getHeader().getMessageHeader().getReportSN();
						// Null and empty serial numbers are skipped; duplicates are kept.
						if(reportSN!=null && !"".equalsIgnoreCase(reportSN)){
							snlist.add(reportSN);
						}
					}catch(Exception e){
						ARE.getLog().warn("片段信用报告获取ReportSN失败，流程继续...");
					}
				}
			}
		} catch (Exception e) {
			// Unlike the failure returns above, an exception here keeps the serial numbers already
			// gathered in snlist.
			ARE.getLog().error("T+1应答文件："+file.getPath()+"解析失败，解析终止..."+e);
			e.printStackTrace();
		}finally{
			// Runs on every exit, so the reader opened by init is closed and bf is reset to null.
			close();
		}
		return snlist;
	}
	
	/**
	 * 初始化获取报文头
	 */
	private boolean init(File file){
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			ARE.getLog().error("T+1解析文件不存在，请查看..."+e1);
			return false;
		}
		
		StringBuffer sb = new StringBuffer();
		try {
			bf = new BufferedReader(new InputStreamReader(is,"GBK"));
		} catch (UnsupportedEncodingException e) {
			bf = new BufferedReader(new InputStreamReader(is));
		}
		try {
			// Reads in chunks of 10485760 chars and fails once pending text reaches 41943040
			// chars, a limit checked before each append.
			char[] b = new char[10485760];
			int len=0;
			while(len!=-1){
				len=bf.read(b);
				if(duelStr.length()>=41943040){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr = null;
					return false;
				}
				duelStr += sb.append(b).toString().trim();
				setXmlHead();
				if(!"".equalsIgnoreCase(getXmlHead())){
					return true;
				}
			}
		} catch (IOException e) {
			ARE.getLog().error("使用GBK编码读取文件流失败，请查看..."+e);
		}
		return true;
	}
	
	/**
	 * 获取下一段xml报文
	 * @return msgs
	 */
	private List<String> getNextMsg(){
		List<String> msgList = new LinkedList<String>();
		if(duelStr==null){
			ARE.getLog().error("T+1响应文件信用报告数据获取失败，请查看...");
			return null;
		}
		StringBuffer sb = new StringBuffer();
		try {
			char[] b = new char[10485760];
			int len=0;
			while(len!=-1){
				len=bf.read(b);
				// At end of input, the pending data is still split. Any unmatched tail is
				// dropped, and the loop ends after this pass.
				if(len==-1){
					ARE.getLog().warn("xml格式错误，已处理正确数据，忽略错误片段...");
				}
				if(duelStr.length()>=41943040){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr = null;
					return null;
				}
				duelStr += len==-1 ? "" : new String(b, 0, len).trim();
				// Writing X for BatchQueryResultMessage1009, pending text </X><X>a</X><X>b splits
				// into "", "a" and "b": a is emitted whole, and b, lacking </CFX>, is carried to
				// the next call.
				String[] duelArr = duelStr.split("</BatchQueryResultMessage1009><BatchQueryResultMessage1009>");
				String xmlMsg = "";
				// With no boundary yet, reading continues; at end of input the loop ends and the
				// pending text is discarded below.
				if(duelArr.length==1){
					continue;
				}
				for (int i = 0; i < duelArr.length; i++) {
					if(i==duelArr.length-1){
						// The piece holding </CFX> already ends with its own closing tags, so only
						// the head and opening tag are added, and clearing duelStr ends the
						// caller's loop.
						int index = duelArr[i].indexOf("</CFX>");
						if(index!=-1){
							xmlMsg = "<BatchQueryResultMessage1009>" + duelArr[i];
							msgList.add(getXmlHead() + xmlMsg );
							duelStr = "";
							return msgList;
						}else{
							// The unfinished last piece is kept with the boundary prefix restored,
							// so the next call continues from it; at end of input it is dropped.
							duelStr = len==-1 ? "" : "</BatchQueryResultMessage1009><BatchQueryResultMessage1009>" + duelArr[i];
							return msgList;
						}
					}
					xmlMsg = "<BatchQueryResultMessage1009>" + duelArr[i] + "</BatchQueryResultMessage1009>";
					// Skips the empty first piece left by the closing tag that setXmlHead puts in
					// front of the body.
					if(duelArr[i].length()>0){
						msgList.add(getXmlHead() + xmlMsg + getXmlEnd());
					}
				}
			}
		} catch (IOException e) {
			ARE.getLog().error("使用GBK编码读取文件流失败，请查看..."+e);
			return null;
		}
		duelStr="";
		return msgList;
	}
	
	/**
	 * 判断待处理字符串是否为空
	 */
	private boolean flag(){
		return "".equalsIgnoreCase(duelStr);
	}	
	
	/**
	 * 设置xml报文头
	 */
	private void setXmlHead(){
		int index = duelStr.indexOf("<MSG>")+"<MSG>".length();
		if(index!=-1){
			xmlHead = duelStr.substring(0, index);
			// Prepending the closing tag makes the first message follow a split boundary like all
			// the others.
			duelStr = "</BatchQueryResultMessage1009>"+duelStr.substring(index);
		}
	}
	
	/**
	 * 关闭BufferedReader
	 */
	private void close(){
		try {
			if(bf!=null){
				bf.close();	
			}
			bf = null;
		} catch (IOException e) {
			ARE.getLog().error("读取文件后BufferedReader关闭失败，请查看..."+e);
		}
	}
	
	/**
	 * 返回文档头
	 * @return string
	 */
	private String getXmlHead(){
		return xmlHead;
	}
	
	/**
	 * 返回文档尾
	 * @return string
	 */
	private String getXmlEnd(){
		return xmlEnd;
	}
}
