/*
 * Exports the images of subtype '099' for one serial number as a zip nested inside an outer zip,
 * then streams the outer zip to the caller. It follows the same steps as the multi-serial export:
 * a new numbered folder, a nested zip in its tmp subfolder, a copy into the outer zip, then
 * sending. It writes no export flag. Its catch only logs the exception and rethrows it as
 * ServletException, without a rollback.
 */
package com.velvora.app.zip;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 功能：按申请流水号导出影像类型为099的影像文件，打包后写入输出流
 */

public class ImageOCRDownFile {
	
	//定义参数
	byte[] bufs = new byte[10240];
	
	/**
	 * The serial number is used whole, not split on commas.
	 */
	public void downloadFile(java.io.OutputStream outputStream,Transaction Sqlca,String sSerialNos) throws ServletException, IOException{
		   String exportPath = EnvTools.getProperty("IMAGE_EXPORT_PATH"); //文件导出路径
		   String zipUrl = null ;
		   try{
			    //指定根目录存放文件
			    File fPath = new File(exportPath+File.separator);			    
			    //如果文件不存在，则创建
			    if(!fPath.exists()){
			    	fPath.mkdirs();
			    }
			    //判断工作目录文件夹
			    int n = fPath.list().length+1;
			    File dirN;
			    // Same numbering as the other exports: start past the root's entry count and step
			    // up until mkdir succeeds, failing when the folder is neither made nor present.
			    while(!(dirN = new File(fPath, String.valueOf(n))).mkdir()){
			    	if(!dirN.exists()){
			    		throw new IOException("Cannot create export folder: "+dirN.getPath());
			    	}
			    	n++;
			    }
			    String path = String.valueOf(n)+File.separator; //导出路径
			    String zipUrl1 = exportPath+File.separator+path;   //导出完整路径
			    zipUrl = zipUrl1+DateTools.getCurDateFormat("-")+".zip";
			    //创建工作目录
			    File fBankPath = new File(zipUrl1);
			    //如果文件夹不存在
			    if((!fBankPath.exists())&&(!fBankPath.isDirectory())){
			        fBankPath.mkdirs();
			    }
			    String zipUrlName = zipUrl1+"_"+DateTools.getCurDateFormat("-")+".zip";;
			    //生成总压缩包
			  	ZipOutputStream ratTmpzOut = new ZipOutputStream(new FileOutputStream(zipUrl,true));
			  	String cusname = "";
			  	String sZipUrlName = "";
			
		      String sImageNos = sSerialNos;
		      // A null or empty serial number skips straight to the commit and sends an outer zip
		      // with no entries.
		      if(sImageNos!=null && !"".equals(sImageNos)){
		      		String sSqlSerialNo = sImageNos.replace("'", "''");
		      		String sql = "select al.serialno,i.customername,i.certid,al.exportflag from apply_loan_info al , customer_info i where i.customerid=al.customerid and al.serialno ='"+sSqlSerialNo+"' ";
		      		ASResultSet rsses=Sqlca.getASResultSet(sql);
		      		// If several rows match, the last one wins; with none, the nested zip is named
		      		// "+.zip".
		      		while(rsses.next()){
		      			cusname = rsses.getString("CUSTOMERNAME");
		      			sZipUrlName =   rsses.getString("CERTID");
		      		}
		      		// No duplicate suffix is added here, since only one nested zip is made;
		      		// childPath throws IOException for a name that would leave tmp.
		      		sZipUrlName = childPath(zipUrl1+"/tmp", cusname+"+"+sZipUrlName+".zip");
		      		File f = new File(zipUrl1+"/tmp");
		      		if (!f.exists()  && !f.isDirectory()){
		      			f.mkdirs();
		      		}
		      		
		      		//将单个用户导出的zip放到一个大zip中
		      		if(sImageNos!=null){
		      			ZipOutputStream zOut = new ZipOutputStream(new FileOutputStream(sZipUrlName));
		      			//加载图片生成图片路径
		      			ASResultSet rses=Sqlca.getASResultSet("select i.documentid imagepath, getItemname('ImageType', i.subtypeno) imagetype from ecm_page i "+" where objectno = '"+sSqlSerialNo+"' and i.subtypeno ='099' ");
		      			while(rses.next()){		      				
		      				//写入压缩包内
		      		    	String sImagePath =rses.getString("IMAGEPATH");
		      		    	
		      		    	File file = new File(sImagePath);
		      				//获取图片名称
		      				if(file.exists()){
		      					// Pages whose path is missing on disk are skipped; the entry name
		      					// is the base name re-read as GBK.
		      					zOut.putNextEntry(new ZipEntry(new String(file.getName().getBytes(), "GBK")));
		          				int size = 0;
		          				int len = 0;
		          				FileInputStream in = new FileInputStream(sImagePath);
		          				BufferedInputStream  fin = new BufferedInputStream(in, 10240);
		          				
		          				while((len=fin.read(bufs, 0, 10240))!=-1){
		          					zOut.write(bufs, 0, len);
		          				}
		          				//关闭连接
		          				zOut.closeEntry();
		          				in.close();
		          				fin.close();
		      				}
		    					     			      					
		      		}	
		      		// The nested zip must be closed before it is read back below.
		      		zOut.close();
		      		rses.close();
	              }		      		
		      		
	              System.out.println("ZipUrl:"+zipUrlName);
		      		
		      		//将zip写入压缩包中
		      		File file = new File(sZipUrlName);
		      		// The nested zip is added to the outer zip as a single entry under its file
		      		// name.
		      		if(file.exists()){
		      			ratTmpzOut.putNextEntry(new ZipEntry(new String(file.getName().getBytes(), "GBK")));
						int size = 0;
						int len = 0;
						FileInputStream in = new FileInputStream(file);
						BufferedInputStream  fin = new BufferedInputStream(in, 10240);
						while((len=fin.read(bufs, 0, 10240))!=-1){
							ratTmpzOut.write(bufs, 0, len);
						}		
						//关闭连接
						ratTmpzOut.closeEntry();
						in.close();
						fin.close();
		      		}		      			      			      			
	              rsses.close();
		      }
		      					      						      		
		      		//提交事务
		     Sqlca.conn.commit();
			 ratTmpzOut.close();
			 File zipFile = new File(zipUrl);
			 System.out.println("zipUrl:"+zipUrl);
			 FileInputStream inputstream = new FileInputStream(zipFile);
			 // Sends the closed outer zip in 1024-byte chunks through a local buffer; the files
			 // stay on disk.
			 byte[] bufs = new byte[1024];  
		     int len = 0;  
             int size = 0;
             while (((len = inputstream.read(bufs)) != -1)) {  
            	 outputStream.write(bufs, 0, len);
             }   
             inputstream.close();
		}catch (Exception ee) {
		  ee.printStackTrace(); 
		  System.out.println("IndImageDownFile.downloadFile()---------------"+ee.getMessage());
		  throw new ServletException(ee);
		}		
		
		return;
	}

	/**
	 * Accepts name only when its canonical path sits directly in dir, and returns that path;
	 * otherwise it throws IOException.
	 */
	private static String childPath(String dir, String name) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!base.equals(target.getParentFile())) {
			throw new IOException("Invalid file name: " + name);
		}
		return target.getPath();
	}

}
