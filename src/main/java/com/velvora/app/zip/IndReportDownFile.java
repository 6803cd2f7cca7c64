/*
 * Exports the images of applications with loan status '20' and export flag '0', for every
 * organisation in query_org_configure. It builds three levels of zips: one per application in tmp,
 * one per organisation in the numbered folder, and one outer zip holding the organisation zips.
 * The outer zip is streamed to the caller. Each application visited gets a batched update setting
 * its flag to '1'; the batch runs once that organisation's zip is closed, and a single commit at
 * the end covers them all. Any exception rolls back and is rethrown as ServletException.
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
import java.sql.Statement;

import javax.servlet.ServletException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 功能：按查询机构导出贷款状态为20且未导出的申请影像，打包后写入输出流，并更新导出标志
 */

public class IndReportDownFile {
	
	//定义参数
	byte[] bufs = new byte[10240];
	
	/**
	 * There is no filter argument: every configured organisation and every matching application is
	 * exported.
	 */
	public void downloadFile(java.io.OutputStream outputStream,Transaction Sqlca) throws ServletException, IOException{
		    String sql = "select serialno,orgname from query_org_configure";
		   String exportPath = EnvTools.getProperty("IMAGE_EXPORT_PATH"); //文件导出路径
		   try{
			    //指定根目录存放文件
			    File fPath = new File(exportPath+File.separator);			    
			    //如果文件不存在，则创建
			    if(!fPath.exists()){
			    	fPath.mkdirs();
			    }			    
			    //判断工作目录文件夹
			    int iPathNo = fPath.list().length+1;
			    File fNewPath;
			    // Creates a new numbered folder, stepping past taken names and throwing
			    // IOException if one can be neither made nor found.
			    while(!(fNewPath = new File(fPath, String.valueOf(iPathNo))).mkdir()){
			    	if(!fNewPath.exists()){
			    		throw new IOException("Cannot create export folder: "+fNewPath.getPath());
			    	}
			    	iPathNo++;
			    }
			    String path = String.valueOf(iPathNo)+File.separator; //导出路径
			    String zipUrl1 = exportPath+File.separator+path;   //导出完整路径
			    String zipUrl = zipUrl1+DateTools.getCurDateFormat("-")+".zip";
			    //创建工作目录
			    File fBankPath = new File(zipUrl1);
			    //如果文件夹不存在
			    if((!fBankPath.exists())&&(!fBankPath.isDirectory())){
			        fBankPath.mkdirs();
			    }

			    //生成总压缩包
			    ZipOutputStream ratTmpzOut = new ZipOutputStream(new FileOutputStream(zipUrl));
			  	ASResultSet rsInit = Sqlca.getASResultSet(sql);
		      	ASResultSet rses = null;
		      	String cusname = null;
		      	String sZipUrlName = null;
		      	//循环机构
		      	while(rsInit.next()){
		      		String sImageNos=rsInit.getString("SERIALNO");
		      		String cusno = rsInit.getString("ORGNAME");		      		
		      		// The organisation zip sits beside the outer zip, e.g.
		      		// .../5/<orgname>_<date>.zip.
		      		String zipUrlName = zipUrl1+cusno+"_"+DateTools.getCurDateFormat("-")+".zip";
		      		// The left join keeps applications with no customer row; their name and cert
		      		// id come back null, giving a nested zip named "null+null.zip".
		      		rses = Sqlca.getASResultSet("select al.serialno,i.customername,i.certid from apply_loan_info al left join customer_info i on i.customerid=al.customerid  where al.loanstatus = '20' and al.EXPORTFLAG = '0' and al.queryorg='"+sImageNos+"'");;
			      		ZipOutputStream bankzOut = new ZipOutputStream(new FileOutputStream(zipUrlName));
			      			
		              	//批量更新导出状态
		              	Statement stmtss = Sqlca.conn.createStatement();
		             while(rses.next()){
		              		String sSerialNo = rses.getString("SERIALNO");
		              		cusname = rses.getString("CUSTOMERNAME");
		              		sZipUrlName =   rses.getString("CERTID");
		              		// childPath throws IOException for a name that would leave tmp, such
		              		// as one holding a separator or "..". A name an earlier application of
		              		// this export took gets "+" and the serial number added.
		              		String sZipName = cusname+"+"+sZipUrlName;
		              		if(new File(zipUrl1+"/tmp", sZipName+".zip").exists()) sZipName += "+"+sSerialNo;
		              		sZipUrlName = childPath(zipUrl1+"/tmp", sZipName+".zip");
		              		File f = new File(zipUrl1+"/tmp");
		              		if (!f.exists()  && !f.isDirectory()){
		              			f.mkdirs();
		              		}
		              		
		              		//将单个用户导出的zip放到机构zip中
		              		if(sSerialNo!=null){
		              			ZipOutputStream zOut = new ZipOutputStream(new FileOutputStream(sZipUrlName));
		              			//加载图片生成图片路径
		              			ASResultSet rse=Sqlca.getASResultSet("select i.documentid imagepath, getItemname('ImageType', i.typeno) imagetype from ecm_page i "+" where i.objectno = '"+sSerialNo+"'");
		              			while(rse.next()){
		              				//写入压缩包内
		              		    	String sImagePath =rse.getString("IMAGEPATH");
		              		    	
		              		    	File file = new File(sImagePath);
		              				//获取图片名称
		              				if(file.exists()){
		              					// Pages whose path is missing on disk are skipped; the
		              					// entry name is the base name re-read as GBK.
		              					zOut.putNextEntry(new ZipEntry(new String(file.getName().getBytes(), "GBK")));
				          				int size = 0;
				          				int len=0;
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
		              		// Closing finishes this application's zip so it can be read back just
		              		// below.
		              		zOut.close();
		              		rse.close();
		              	}	      			

						// This copy is inside the application loop, so each nested zip is added to
						// the organisation zip right after it is built.
						File file = new File(sZipUrlName);
				      		if(file.exists()){
				      			bankzOut.putNextEntry(new ZipEntry(new String(file.getName().getBytes(), "GBK")));
								int size = 0;
								int len=0;
								FileInputStream in = new FileInputStream(file);
								BufferedInputStream  fin = new BufferedInputStream(in, 10240);
								while((len=fin.read(bufs, 0, 10240))!=-1){
									bankzOut.write(bufs, 0, len);
								}		
								//关闭连接
								bankzOut.closeEntry();
								in.close();
								fin.close();
				      		}
			              	              
			     //更新压缩状态
			     stmtss.addBatch("update apply_loan_info set EXPORTFLAG='1' where serialno='"+sSerialNo+"'");
		              	
		              }
			              // An organisation with no matching applications still gets a zip with no
			              // entries, which is added to the outer zip.
			              bankzOut.close();
			              stmtss.executeBatch(); //执行批量更新。
			              rses.close();
			              stmtss.close();
		              System.out.println("bankZipUrl:"+zipUrlName);
			              File zipFile = new File(zipUrlName);
					      // Each organisation zip becomes one entry of the outer zip, named by its
					      // file name.
					      if(zipFile.exists()){
					      		ratTmpzOut.putNextEntry(new ZipEntry(new String(zipFile.getName().getBytes(), "GBK")));
							  	int size = 0;
							  	int len = 0;
							  	FileInputStream in = new FileInputStream(zipFile);
							  	BufferedInputStream  fin = new BufferedInputStream(in, 10240);
							  	while((len=fin.read(bufs, 0, 10240))!=-1){
							  		ratTmpzOut.write(bufs, 0, len);
							  	}	
							  	//关闭连接
					      		ratTmpzOut.closeEntry();
					      		in.close();
							    fin.close();
					      	}
				 	}
		      		rsInit.close();     	    			              	
		     // The commit follows every organisation's batch and comes before the outer zip is
		     // closed and sent.
		     Sqlca.conn.commit();
			// Closing writes the outer zip's central directory, so it must come before the file is
			// read back.
			ratTmpzOut.close();
			 File zipFile = new File(zipUrl);
			 System.out.println("zipUrl:"+zipUrl);
			 FileInputStream inputstream = new FileInputStream(zipFile);
			 System.out.println("zipUrl:1111");
			 // Sends the outer zip in 1024-byte chunks through a local buffer that shadows the
			 // field; the zip files are left on disk.
			 byte[] bufs = new byte[1024];  
		     int len = 0;  
             int size = 0;
             while (((len = inputstream.read(bufs)) != -1)) {  
            	 outputStream.write(bufs, 0, len);
             }   
              System.out.println("zipUrl:222");
             inputstream.close();
		}catch (Exception ee) {
		  ee.printStackTrace();
		  System.out.println("IndReportDownFile.downloadFile()---------------"+ee.getMessage());
		  try {
			  // All executed batches are still uncommitted before the commit, so a failure there
			  // undoes every flag change, while the zip files already written remain.
			  Sqlca.conn.rollback();
		  } catch (Exception re) {
			  re.printStackTrace();
		  }
		  throw new ServletException(ee);
		}		
		
		return;
	}

	/**
	 * Returns the canonical path of name inside dir, and throws IOException when its parent is not
	 * exactly dir, e.g. for "../x.zip".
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
