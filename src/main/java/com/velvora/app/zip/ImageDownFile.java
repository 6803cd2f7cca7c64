/*
 * Builds one zip of application images for a comma-separated list of serial numbers and streams it
 * to the caller's output stream. downloadFile first creates a new numbered folder under the
 * configured export path. For each serial number it writes a nested zip into that folder's tmp
 * subfolder, holding the ecm_page files whose subtypeno is in the given type list. It then copies
 * that nested zip as an entry of the outer zip and sets the application's export flag unless it
 * already reads "1". One commit follows the loop, and only then is the outer file sent; any
 * exception rolls back and is rethrown as ServletException.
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
 * 功能：按申请流水号导出指定类型的影像文件，打包后写入输出流
 */

public class ImageDownFile {
	
	//定义参数
	byte[] bufs = new byte[10240];
	
	/**
	 * Every copy loop below reuses the instance field bufs as its 10240-byte buffer.
	 */
	public void downloadFile(java.io.OutputStream outputStream,Transaction Sqlca,String sSerialNo,String sImageTypes) throws ServletException, IOException{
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
			    int iPathNo = fPath.list().length+1;
			    File fNewPath;
			    // Tries folder names from the root's entry count plus one upward; a false mkdir
			    // with the folder present means the name is taken, and without it the folder
			    // cannot be made, so IOException is thrown. E.g. a root with 3 entries tries "4",
			    // then "5" if "4" exists.
			    while(!(fNewPath = new File(fPath, String.valueOf(iPathNo))).mkdir()){
			    	if(!fNewPath.exists()){
			    		throw new IOException("Cannot create export folder: "+fNewPath.getPath());
			    	}
			    	iPathNo++;
			    }
			    String path = String.valueOf(iPathNo)+File.separator; //导出路径
			    String zipUrl1 = exportPath+File.separator+path;   //导出完整路径
			    // The outer zip sits inside the numbered folder and is named by the current date,
			    // e.g. export/5/<date>.zip.
			    zipUrl = zipUrl1+DateTools.getCurDateFormat("-")+".zip";
			    //创建工作目录
			    File fBankPath = new File(zipUrl1);
			    //如果文件夹不存在
			    if((!fBankPath.exists())&&(!fBankPath.isDirectory())){
			        fBankPath.mkdirs();
			    }
			    String zipUrlName = zipUrl1+"_"+DateTools.getCurDateFormat("-")+".zip";;
			    //生成总压缩包
			  	ZipOutputStream ratTmpzOut = new ZipOutputStream(new FileOutputStream(zipUrl));
			  	//拼接影像类型条件，单引号转义
			  	String[] sImageTypeArr = sImageTypes.split(",");
			  	// Builds the SQL IN list: each type is quoted with inner quotes doubled, and
			  	// commas go between all but the last, e.g. "01,02" gives '01','02'.
			  	StringBuffer stb =  new StringBuffer();
			  	for(int i=0;i<sImageTypeArr.length;i++){
			  		if(i<sImageTypeArr.length-1){
			  			stb.append("'"+sImageTypeArr[i].replace("'", "''")+"',");
			  		}else{
			  			stb.append("'"+sImageTypeArr[i].replace("'", "''")+"'");
			  		}
			  	}
			  	String sImageTypeNo = stb.toString();
			  	//逐个流水号导出
			  	String[] sSerialNoArr = sSerialNo.split(",");
			  	for(int i=0;i<sSerialNoArr.length;i++){
			  		String sImageNos = sSerialNoArr[i];
			  		// Quotes are doubled the same way before the serial number goes into the SQL
			  		// strings below.
			  		String sSqlSerialNo = sImageNos.replace("'", "''");
			  		String cusname = "";
			  		String sZipUrlName = "";
			  		String sCreateFrom = "";
			  	
		      		// If several rows match, the last one wins; with none, name and cert id stay
		      		// empty and the nested zip is named "+.zip". A name an earlier serial number of
		      		// this export took gets "+" and the position added, e.g. "a+1+2.zip".
		      		ASResultSet rsses=Sqlca.getASResultSet("select al.serialno,i.customername,i.certid,al.exportflag from apply_loan_info al , customer_info i where i.customerid=al.customerid and al.serialno ='"+sSqlSerialNo+"' ");
		      		while(rsses.next()){
		      			cusname = rsses.getString("CUSTOMERNAME");
		      			sZipUrlName =   rsses.getString("CERTID");
		      			sCreateFrom = rsses.getString("EXPORTFLAG");
		      		}
		      		String sZipName = cusname+"+"+sZipUrlName;
		      		if(new File(zipUrl1+"/tmp", sZipName+".zip").exists()) sZipName += "+"+(i+1);
		      		// childPath throws IOException for a name that would leave tmp, which aborts
		      		// the whole export; resolving before tmp exists works because getCanonicalFile
		      		// accepts paths not yet created.
		      		sZipUrlName = childPath(zipUrl1+"/tmp", sZipName+".zip");
		      		File f = new File(zipUrl1+"/tmp");
		      		if (!f.exists()  && !f.isDirectory()){
		      			f.mkdirs();
		      		}
		      		
		      		//将单个用户导出的zip放到一个大zip中
		      		if(sImageNos!=null){
		      			ZipOutputStream zOut = new ZipOutputStream(new FileOutputStream(sZipUrlName));
		      			//加载图片生成图片路径
		      			ASResultSet rses=Sqlca.getASResultSet("select i.documentid imagepath, getItemname('ImageType', i.subtypeno) imagetype from ecm_page i "+" where objectno = '"+sSqlSerialNo+"' "+" and i.subtypeno in ("+sImageTypeNo+")");
		      			while(rses.next()){
		      				//写入压缩包内
		      		    	String sImagePath =rses.getString("IMAGEPATH");
		      		    	
		      		    	File file = new File(sImagePath);
		      				//获取图片名称
		      				if(file.exists()){
		      					// Only pages whose documentid path exists on disk are added; the
		      					// entry name is the file's base name, its default-charset bytes
		      					// re-read as GBK.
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
		      		// Closing completes the nested zip before it is read back and copied below.
		      		zOut.close();
		      		rses.close();
	              }		      		
		      		
	              System.out.println("ZipUrl:"+zipUrlName);
		      		
		      		//将zip写入压缩包中
		      		File file = new File(sZipUrlName);
		      		// The finished nested zip becomes one entry of the outer zip, named by its
		      		// file name.
		      		if(file.exists()){
		      			ratTmpzOut.putNextEntry(new ZipEntry(new String(file.getName().getBytes(), "GBK")));
						int size = 0;
						int len =0;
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
		      		// If no application row matched, sCreateFrom stays "", so this update runs and
		      		// matches no rows.
		      		if(!"1".equals(sCreateFrom)){
		      			//更新导出标志位
		      			Sqlca.executeSQL("update apply_loan_info set EXPORTFLAG='1' , EXPORTDATE='"+DateTools.getCurrentTime()+"' where serialno='"+sSqlSerialNo+"'");
		      		}
		      			      			      			
	              rsses.close();
			  	}
		      					      						      		
		      		//成功之后更改状态
		     Sqlca.conn.commit();
			 // Closing writes the outer zip's central directory, so it must come before the file
			 // is read back.
			 ratTmpzOut.close();
			 File zipFile = new File(zipUrl);
			 System.out.println("zipUrl:"+zipUrl);
			 FileInputStream inputstream = new FileInputStream(zipFile);
			 // Sends the outer zip in 1024-byte chunks through a local buffer that shadows the
			 // field; the zip files stay on disk afterwards.
			 byte[] bufs = new byte[1024];  
		     int len = 0;  
             int size = 0;
             while (((len = inputstream.read(bufs)) != -1)) {  
            	 outputStream.write(bufs, 0, len);
             }   
             inputstream.close();
		}catch (Exception ee) {
		  ee.printStackTrace();
		  System.out.println("IndReportDownFile.downloadFile()---------------"+ee.getMessage());
		  try{
			  // A failing rollback is only printed, so the exception wrapped below is still the
			  // first cause.
			  Sqlca.conn.rollback();
		  }catch(Exception re){
			  re.printStackTrace();
		  }
		  throw new ServletException(ee);
		}		
		
		return;
	}

	/**
	 * Resolves name inside dir canonically and accepts it only if its parent is exactly dir, e.g.
	 * "a+1.zip" passes while "../x.zip" or "b/x.zip" throws IOException; returns the canonical
	 * path.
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
