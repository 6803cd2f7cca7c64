/*
 * Splits a GBK-read response file into stand-alone XML documents, one per
 * BatchQueryResultMessage1009 element, and hands each batch of them to an IBuildSQLHandler. start
 * calls init once to find the header ending in <MSG>, then calls getNextMsg until duelStr, the
 * shared buffer of text not yet emitted, is empty. Both readers pull chunks of
 * Constant.byteFragment chars from the shared reader bf, and close runs in finally.
 */
package com.velvora.app.crqs2.thread.i;

import com.velvora.app.crqs2.tool.Constant;
import com.velvora.are.ARE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能描述：对私的T+1应答文件解析<br>
 * 用于解析T+1应答文件，分批次读取
 * */
public class IBuildSQLBatch {
	
	/**
	 * 暂存的尚未处理的文本片段
	 * */
	private String duelStr = "";
	/**
	 * xml的头部
	 * */
	private String xmlHead = "";
	/**
	 * xml的尾部
	 * */
	private String xmlEnd = "</MSG></CFX>";
	/**
	 * bf:文件输入流
	 * */
	private BufferedReader bf = null;
	
	/**
	 * start：文件解析的开始
	 * @param file ： T+1应答文件
	 * @return true or false：是否成功的标识
	 */
	public boolean start(File file){

		try {
			if(!init(file)){//初始化
				ARE.getLog().error("初始化获取报文头失败，解析终止...");
				return false;
			}
			boolean flag=false;//有效信息的查询标志标记
			// The loop ends only when duelStr is exactly empty; the handler's result only decides
			// the log line. A null duelStr makes flag() false, so the next getNextMsg returns null
			// and start returns false.
			while(!flag()){//一直读取文件，直到文件全部读取完毕
				List<String> list = getNextMsg();//读取下一批次的信息
				if(list==null){
					ARE.getLog().error("获取每批次信用报告失败，解析终止...");
					return false;
				}else if(list.size()==0){
					continue;
				}
				IBuildSQLHandler ibsHandler = new IBuildSQLHandler(list);//实例化获取信息线程对象
				ibsHandler.setFile(file);//设置应答文件
				flag = ibsHandler.execute();//执行
				if(!flag){//一批次证明应答数据获取失败
					ARE.getLog().error("个人批量信用报告："+file.getName()+"片段入库失败！");
				}
			}
		} catch (Exception e) {
			ARE.getLog().error("T+1应答文件："+file.getPath()+"解析失败，解析终止..."+e);
			e.printStackTrace();
		}finally {	//必须保证文件流和bufferedReader关闭彻底
			close();
		}
		// Also reached after a logged exception, so false comes only from a failed init or a null
		// batch.
		return true;
	}
	
	/**
	 * 初始化一些变量：
	 * 1、获取报文头
	 * 2、获取暂存断句
	 * @param file ： T+1应答文件
	 * @return true or false
	 */
	private boolean init(File file){
		InputStream is=null;
		try {
			is = new FileInputStream(file);//本地读取文件流
		} catch (FileNotFoundException e1) {//文件不存在
			ARE.getLog().error("T+1解析文件不存在，请查看..."+e1);
			return false;
		}
		StringBuffer sb = new StringBuffer();//缓存bf读取的字符串
		
		try {//双重保险，先用GBK读，不行再用系统默认读
			bf = new BufferedReader(new InputStreamReader(is, "GBK"));
		} catch (UnsupportedEncodingException e) {
			bf = new BufferedReader(new InputStreamReader(is));
		}

		try {
			int len=0;
			char[] b = new char[Constant.byteFragment];	//读取字符大小
			while(len!=-1){	//一直循环读取数据
				len = bf.read(b);	//读取数据，读取完毕时返回-1
				// The check runs before appending, so the buffer can grow past Constant.byteCaps
				// by one fragment before the search gives up and nulls duelStr.
				if(duelStr.length()>=Constant.byteCaps){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr=null;
					return false;
				}
				if(len>0){	//只追加本次读取到的字符
					sb.setLength(0);
					duelStr = (duelStr + sb.append(b, 0, len)).stripLeading();	//只去除文件开头的空白
				}
				
				setXmlHead();
				
				if(!"".equalsIgnoreCase(getXmlHead())){
					break;
				}
			}
			
		} catch (IOException e) {
			ARE.getLog().error("使用GBK编码读取文件流失败，请查看..."+e);
		}
		// Also reached when the input ended without "<MSG>", leaving xmlHead empty.
		return true;
	}
	
	/**
	 * 获取下一批次的个人信用报告
	 * @return 下个批次的个人信用报告的记录
	 */
	private List<String> getNextMsg(){
		List<String> msgList=new LinkedList<String>();	//以链表形式实例化返回的对象
		
		if(null==duelStr){
			ARE.getLog().error("T+1响应文件信用报告数据获取失败，请查看...");
			return null;
		}
		
		StringBuffer sb = new StringBuffer();//缓存bf读取的字符串
		try {
			int len=0;
			char[] b = new char[Constant.byteFragment];	//读取字符大小
			while(len!=-1){
				len = bf.read(b);	//读取数据，读取完毕时返回-1
				if(duelStr.length()>=Constant.byteCaps){
					ARE.getLog().error("xml格式错误，解析终止...");
					duelStr=null;
					return null;
				}
				if(len>0){	//只追加本次读取到的字符
					sb.setLength(0);
					duelStr += sb.append(b, 0, len).toString();	//原样追加，保留空白
				}
				
				// duelStr starts with the separator, so the split yields a leading empty piece:
				// "SEP x SEP y" gives "", "x", "y". A single piece means no boundary has been read
				// yet.
				String [] duelArr = duelStr.split("</BatchQueryResultMessage1009><BatchQueryResultMessage1009>");
				if(duelArr.length!=1){ //已获取一条以上的
					String xmlMsg = "";
					for(int i=0;i<duelArr.length;i++){
						if(i==duelArr.length-1){//最后一个，判断是否是完整片段
							// A last piece containing "</CFX>" already carries the closing tags,
							// so it gets xmlHead but not xmlEnd, and emptying duelStr ends start's
							// loop.
							int index = duelArr[i].indexOf("</CFX>");
							if(index!=-1){//是完整片段
								xmlMsg = "<BatchQueryResultMessage1009>"+duelArr[i];
								msgList.add(getXmlHead()+xmlMsg);
								duelStr="";	//缓存置空
							}else{
								// Putting the separator back makes the kept tail split the same
								// way once the next chunk is appended.
								duelStr = "</BatchQueryResultMessage1009><BatchQueryResultMessage1009>"+duelArr[i];	//暂存不完整片段，等待下一次读取的数据
								if(len==-1){
									ARE.getLog().warn("xml格式错误，已处理正确数据，忽略错误片段...");
									duelStr="";
								}
							}
							return msgList;
						}
						xmlMsg = "<BatchQueryResultMessage1009>"+duelArr[i]+"</BatchQueryResultMessage1009>";
						// Skips the empty leading piece; a middle piece "x" becomes xmlHead +
						// "<BatchQueryResultMessage1009>x</BatchQueryResultMessage1009>" +
						// "</MSG></CFX>".
						if(duelArr[i].length()>0)msgList.add(getXmlHead()+xmlMsg+getXmlEnd());
					}
				}else{
					// At end of input with no boundary in the buffer the batch is null, which
					// start treats as failure.
					if(len==-1) return null;
				}
			}
			
		}catch (IOException e) {
			ARE.getLog().error("使用GBK编码读取文件流失败，请查看..."+e);
			return null;
        }
		
		return msgList;
	}
	
	
	/**
	 * 判断duelStr是否为空，若为空则表示文件读取完毕
	 * @return true or false
	 */
	private boolean flag(){
		return "".equalsIgnoreCase(duelStr);
	}
	/**
	 * 获取该T+1应答文件的报文头
	 */
	private void setXmlHead(){
		// xmlHead keeps everything up to and including "<MSG>". When the rest opens with
		// "<BatchQueryResultMessage1009>", the prefixed closing tag gives duelStr the
		// separator-led shape that getNextMsg splits on.
		int index = this.duelStr.indexOf("<MSG>");
		if(index!=-1){
			index += "<MSG>".length();
			this.xmlHead=this.duelStr.substring(0, index);
			this.duelStr="</BatchQueryResultMessage1009>"+this.duelStr.substring(index);
		}
	}
	/**
	 * 关闭文件流
	 */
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
	
	/**
	 * @return 返回 xmlHead
	 */
	private String getXmlHead() {
		return xmlHead;
	}
	/**
	 * @return 返回 xmlEnd
	 */
	private String getXmlEnd() {
		return xmlEnd;
	}
	
}
