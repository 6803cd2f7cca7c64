/*
 * Splits one batch response file into single-report XML documents and saves each one through
 * IBuildSQLSave. start first calls init, which reads the file in character chunks until it
 * captures the shared header that ends in <MSG>. It then calls getNextMsg repeatedly; each call
 * reads more text and cuts off every report whose end has been seen. The unfinished tail stays in
 * duelStr between calls, and an empty duelStr after the final report ends the loop.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.tool.Constant;
import com.velvora.app.crqs2.tool.StatusDBTool;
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

public class IBatchBuildSQLSave {
	
	/**
	 * Text read but not yet emitted; it is set to null on failure, which makes the next getNextMsg
	 * return null, and to empty once the report holding </CFX> is emitted.
	 */
	private String duelStr="";
	/**
	 * Everything from the start of the file through <MSG>, put in front of every report so each
	 * one becomes a complete document.
	 */
	private String xmlHead="";
	/**
	 * Closes the header; added only to reports that are not last, since the last one already ends
	 * with these tags.
	 */
	private String xmlEnd="</MSG></CFX>";
	private BufferedReader bf = null;
	
	public boolean start(File file){
		int num =1;
		int err =0;
		try{
			if(!init(file)){
				ARE.getLog().error("初始化获取报文头失败，解析终止...");
				return false;
			}
			while(!flag()){
				List<String> list = getNextMsg();
				if(list==null){
					ARE.getLog().error("获取每批次信用报告失败，解析终止...");
					return false;
				}
				Iterator<String> iter =list.iterator();
				while(iter.hasNext()){
					String msg=iter.next();
					IBuildSQLSave irSave=new IBuildSQLSave();
					irSave.setFile(file);
					// Every report in the file is tagged with the batch MsgID taken from the
					// shared header.
					irSave.setReportID(getMsgID());
					boolean flag = irSave.save(msg, "batch");
					if(!flag){
						err++;
					}
					num++;
				}
			}
			// num starts at 1 and grows once per report, so 3 reports with 1 failure leave num at
			// 4 and err at 1, giving 3 total and 2 succeeded.
			new StatusDBTool().dbStatus(file, "batch", num-1, num-err-1, getMsgID(), "ICRP_ReportStatus");
			return true;
		}catch(Exception e){
			ARE.getLog().error("T+1应答文件："+file.getPath()+"解析失败，解析终止..."+e);
			e.printStackTrace();
			return false;
		}finally{
			// Runs on every exit path, including the early returns, to release the reader opened
			// by init.
			close();
		}
		
	}
	/**
	 * 1，获取字符流；
	 * 2，初始化报文头；
	 * @param file
	 * @return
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
		} catch (UnsupportedEncodingException _e) {
			bf = new BufferedReader(new InputStreamReader(is));
		}
		try {
			char b[] = new char[Constant.byteFragment];
			int len=0;
			while(len!=-1){
				len = bf.read(b);
				// The size limit is checked before appending, so a header not found within
				// Constant.byteCaps characters stops the read instead of growing the buffer.
				if(duelStr.length()>=Constant.byteCaps){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr=null;
					return false;
				}
				duelStr=(duelStr+(len==-1?"":new String(b,0,len))).stripLeading();
				//1,获取每批次信用报文头
				setXmlHead();
				// Returns as soon as <MSG> is found, leaving the rest in duelStr; reaching end of
				// file without it falls through to false.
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
	 * 主循环，提取出一批完整的信用报告报文
	 * @return
	 *
	 */
	private List<String> getNextMsg(){
		List<String> msgList = new LinkedList<String>();
		if(duelStr==null){
			ARE.getLog().error("T+1响应文件信用报告数据获取失败，请查看...");
			return null;
		}
		StringBuffer sb = new StringBuffer();
		try {
			char b[] = new char[Constant.byteFragment];
			int len=0;
			while(len!=-1){
				len = bf.read(b);
				if(duelStr.length()>=Constant.byteCaps){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr=null;
					return null;
				}
				duelStr+=len==-1?"":new String(b,0,len);
				// A closing tag directly followed by an opening tag separates two reports, and the
				// split removes both tags, which are added back below; with X for
				// BatchQueryResultMessage1005, "</X><X>r1</X><X>r2" gives an empty piece, r1 and
				// the unfinished r2.
				String[] duelArr = duelStr.split("</BatchQueryResultMessage1005><BatchQueryResultMessage1005>");
				String xmlMsg="";
				
				// Without a separator no report is complete yet: read another chunk, or fail at
				// end of file.
				if(duelArr.length==1){
					if(len==-1) return null;
					continue;
				}
				for(int i=0;i<duelArr.length;i++){
					
					// Only a last piece holding </CFX> is the final report, and it already ends
					// with its own closing tags.
					if(i==duelArr.length-1){
						int index = duelArr[i].indexOf("</CFX>");
						if(index!=-1){
							xmlMsg="<BatchQueryResultMessage1005>" + duelArr[i];
							msgList.add(getXmlHead()+xmlMsg);
							duelStr="";
							return msgList;
						}else{
							// An unfinished piece is carried with its separator put back so the
							// next split cuts it the same way; at end of file it can never be
							// completed.
							duelStr=len==-1?null:"</BatchQueryResultMessage1005><BatchQueryResultMessage1005>" + duelArr[i];
							return msgList;
						}
					}else{
						xmlMsg="<BatchQueryResultMessage1005>" + duelArr[i] + "</BatchQueryResultMessage1005>";
						// Skips the empty first piece made by the separator at the front of the
						// text.
						if(duelArr[i].length()>0){
							msgList.add(getXmlHead()+xmlMsg+getXmlEnd());
						}
					}
				}
			}
		} catch (IOException e) {
			ARE.getLog().error("使用GBK编码读取文件流失败，请查看..."+e);
			return null;
		}
		return msgList;
	}
	
	private boolean flag(){
		// Null is not empty, so after a failure the loop runs once more and getNextMsg reports it.
		return "".equalsIgnoreCase(duelStr)?true:false;
	}
	
	private void setXmlHead(){
		int index=duelStr.indexOf("<MSG>");
		if(index!=-1){
			index+="<MSG>".length();
			this.xmlHead=duelStr.substring(0,index);
			// The added closing tag makes the first report's opening tag a full separator, so the
			// split handles it like every other report.
			duelStr="</BatchQueryResultMessage1005>"+duelStr.substring(index);
		}
	}
	
	private String getMsgID(){
		int index =getXmlHead().indexOf("<MsgID>")+"<MsgID>".length();
		if(index!=-1){
			return getXmlHead().substring(index,getXmlHead().indexOf("</MsgID>"));
		}
		return "";
	}
	
	private void close(){
		try {
			if(bf!=null){
				bf.close();
			}
			bf=null;
		} catch (IOException e) {
			ARE.getLog().error("读取文件后BufferedReader关闭失败，请查看..."+e);
		}
	}

	private String getXmlHead() {
		return xmlHead;
	}

	private String getXmlEnd() {
		return xmlEnd;
	}

}
