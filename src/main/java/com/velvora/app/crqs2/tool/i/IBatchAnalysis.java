/*
 * Splits a GBK-encoded batch reply file into one standalone XML file per
 * BatchQueryResultMessage1009 element, and can join such files back into one batch document.
 * splitXml calls init once to read until the header ending in <MSG> is found, then calls
 * getNextMsg until the pending text is empty, writing each returned message to its own file. init
 * and getNextMsg share the reader bf, the header xmlHead and the pending text duelStr on the
 * instance, so they must run in that order, and these fields are not reset at the start of
 * splitXml. spliceXml does not use that state.
 */
package com.velvora.app.crqs2.tool.i;

import com.velvora.app.crqs2.tool.Constant;
import com.velvora.app.crqs2.tool.FileProcessHandler;
import com.velvora.are.ARE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IBatchAnalysis {
	/**
	 * Text read but not yet emitted; empty means nothing is pending and ends splitXml's loop, and
	 * null marks that the length cap was hit.
	 */
	private String duelStr = "";		//处理判断字符串
	/**
	 * Everything up to and including <MSG>, put in front of each extracted message; it stays empty
	 * until init finds <MSG>.
	 */
	private String xmlHead = "";		//XML文档头
	/**
	 * Appended only to messages cut from the middle of the batch, because the last message already
	 * carries these tags from the file.
	 */
	private String xmlEnd = "</MSG></CFX>";	//XML文档尾
	private BufferedReader bf=null;
	
	public boolean splitXml(File file, File dir) {
		try{
			boolean head = init(file);
			if(!head){
				ARE.getLog().error("初始化获取报文头失败，解析终止...");
				return false;
			}
			// For input report.xml this gives report, so the outputs in dir are report_0.xml,
			// report_1.xml and so on; i keeps counting across batches so names do not repeat.
			String filename = file.getName().substring(0,file.getName().lastIndexOf("."));		//单文件名称
			int i=0;
			// getNextMsg empties duelStr once the piece holding </CFX> is emitted or input ends,
			// which stops this loop.
			while(!flag()){
				List<String> list = getNextMsg();
				if(list==null){
					ARE.getLog().error("获取每批次信用报告失败，解析终止...");
					return false;
				}
				for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
					String msg =  iter.next();
					String xmlName = dir.getPath()+File.separator+filename+"_"+i+".xml";
					new FileProcessHandler().stringToFile(msg, xmlName, false);
					i++;
				}
			}
		} catch (Exception e) {
			ARE.getLog().error("T+1应答文件："+file.getPath()+"解析失败，解析终止..."+e);
			e.printStackTrace();
			// Exceptions are logged and return false, as do init or getNextMsg failures.
			return false;
		}finally{
			// Runs on every exit, including the early false returns, so the reader opened by init
			// is closed and bf is reset to null.
			close();
		}
		return true;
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
			// GBK is tried first; if the runtime lacks it, the platform default charset is used.
			bf = new BufferedReader(new InputStreamReader(is,"GBK"));
		} catch (UnsupportedEncodingException e) {
			bf = new BufferedReader(new InputStreamReader(is));
		}
		try {
			char[] b = new char[Constant.byteFragment];
			int len=0;
			while(len!=-1){
				len=bf.read(b);
				// The cap is checked before appending, so duelStr can reach up to byteCaps minus
				// one plus one fragment before the next pass fails.
				if(duelStr.length()>=Constant.byteCaps){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr = null;
					return false;
				}
				// Math.max turns the final read's len of -1 into an empty append.
				duelStr = (duelStr + new String(b, 0, Math.max(len, 0))).stripLeading();
				setXmlHead();
				// Once <MSG> is seen the header is set and duelStr holds the rest of the body; if
				// the file ends first the loop exits and init returns false.
				if(!"".equalsIgnoreCase(getXmlHead())){
					return true;
				}
			}
		} catch (IOException e) {
			ARE.getLog().error("使用GBK编码读取文件流失败，请查看..."+e);
		}
		return false;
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
			char[] b = new char[Constant.byteFragment];
			int len=0;
			while(len!=-1){
				len=bf.read(b);
				if(duelStr.length()>=Constant.byteCaps){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr = null;
					return null;
				}
				sb.setLength(0);
				duelStr += sb.append(b, 0, Math.max(len, 0)).toString();
				// Writing X for BatchQueryResultMessage1009, pending text
				// </X><X>a</X><X>b</X></MSG></CFX> splits into "", "a" and "b</X></MSG></CFX>":
				// the empty piece is skipped, a becomes head+<X>a</X>+</MSG></CFX>, and the last
				// piece holds </CFX>, so it becomes head+<X>b</X></MSG></CFX>.
				String[] duelArr = duelStr.split("</BatchQueryResultMessage1009><BatchQueryResultMessage1009>");
				String xmlMsg = "";
				// With no boundary yet, more is read; at end of input the loop exits and the
				// pending text is discarded below.
				if(duelArr.length==1){
					continue;
				}
				for (int i = 0; i < duelArr.length; i++) {
					if(i==duelArr.length-1){
						// Only the piece holding </CFX> is the batch's final element; it already
						// ends with its closing tag and </MSG></CFX>, so only the head and opening
						// tag are added.
						int index = duelArr[i].indexOf("</CFX>");
						if(index!=-1){
							xmlMsg = "<BatchQueryResultMessage1009>" + duelArr[i];
							msgList.add(getXmlHead() + xmlMsg );
							duelStr = "";
							return msgList;
						}else{
							// Restoring the boundary prefix makes the next split yield an empty
							// first piece, which is skipped, followed by the carried text.
							duelStr = "</BatchQueryResultMessage1009><BatchQueryResultMessage1009>" + duelArr[i];
							if(len==-1){
								ARE.getLog().warn("xml格式错误，已处理正确数据，忽略错误片段...");
								duelStr="";
							}
							return msgList;
						}
					}
					xmlMsg = "<BatchQueryResultMessage1009>" + duelArr[i] + "</BatchQueryResultMessage1009>";
					// Skips the empty piece produced by the leading closing tag that setXmlHead
					// adds.
					if(duelArr[i].length()>0){
						msgList.add(getXmlHead() + xmlMsg + getXmlEnd());
					}
				}
			}
		} catch (IOException e) {
			ARE.getLog().error("使用GBK编码读取文件流失败，请查看..."+e);
			return null;
		}
		duelStr = "";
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
		int index = duelStr.indexOf("<MSG>");
		if(index!=-1){
			index += "<MSG>".length();
			xmlHead = duelStr.substring(0, index);
			// Prepending the closing tag makes the first message follow a split boundary, so it is
			// cut like every other message.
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
	
	/**
	 * Builds one document from a fresh header, the text between <MSG> and </MSG> of each file in
	 * list order, and a closing </MSG></CFX>; any exception is logged and gives false.
	 */
	public boolean spliceXml(List<File> list, File file,String serialNo) {
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			new FileProcessHandler().stringToFile(getXmlHead(serialNo), file.getPath(),false);
			for (Iterator<File> iter = list.iterator(); iter.hasNext();) {
				String msg = new FileProcessHandler().fileToString(iter.next().getPath());
				int index1 = msg.indexOf("<MSG>")+"<MSG>".length();
				int index2 = msg.indexOf("</MSG>");
				if(index1!=-1 && index2!=-1){
					String msg2 = msg.substring(index1 ,index2);
					new FileProcessHandler().stringToFile(msg2, file.getPath(), true);
				}				
			}
			new FileProcessHandler().stringToFile("</MSG></CFX>", file.getPath(), true);
		} catch (Exception e) {
			ARE.getLog().error("拼接T+1报文出现错误，请查看..."+e);
			return false;
		}
		return true;
	}
	
	private String getXmlHead(String serialNo){
		// WorkDate is the current local time as yyyyMMddHHmmss, and serialNo fills both MsgID and
		// MsgRef.
		String dateTime =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String xmlstr = "<?xml version=\"1.0\" encoding=\"GBK\"?>"//声明
				+"<CFX>"//根
				+"<HEAD>"//头开始
				+"<VER>1.0</VER>"//版本号
				+"<SRC>B0000000000001</SRC>"//发送方组织机构代码（成员代码）
				+"<DES>B11512900H0001</DES>"//接收方组织机构代码（成员代码）
				+"<MsgNo>1009</MsgNo>"//批量信用报告查询标识
				+"<MsgID>"+serialNo+"</MsgID>"//交易标识
				+"<MsgRef>"+serialNo+"</MsgRef>"//源交易标识
				+"<WorkDate>"+dateTime+"</WorkDate>"//工作日
				+"<Reserve>1009</Reserve>"//保留段
				+"</HEAD>"//头结束
				+"<MSG>";//报文体开始
		return xmlstr;
	}
}
