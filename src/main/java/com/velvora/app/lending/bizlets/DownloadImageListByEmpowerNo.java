/*
 * Looks up the authorization number for an ID number among appointments with status 1, asks an ESB
 * service for the image list under that number, saves each listed file into a dated folder under
 * the configured report path and queues one ECM_PAGE row per image. The rows go into a single
 * batch that is sent only after every file is saved, so a failure on any image before executeBatch
 * inserts none of them. run and main follow the same flow, but main feeds it a hand-built
 * two-image response instead of calling the service. sqlQuote and resolveInDir guard the SQL
 * literals and file paths built along the way.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.interfaces.instance.GetImageListByEmpowerNo;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.util.HashMap;

public class DownloadImageListByEmpowerNo extends com.velvora.biz.bizlet.Bizlet{
	/**
	 * 功能描述：根据授权编号从ESB获取影像列表,并获取影像到本地，更新电子影像ECM_PAGE表
	 * 输入参数：CertId 身份证号
	 * 输出参数：处理完成返回f@f；身份证号为空时返回f@及提示信息
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "f@f";//返回值
		String sCertId = (String)this.getAttribute("CertId");
		// A null or empty CertId ends the call at once with an f@ message, before any query,
		// download or insert.
		if(sCertId == null || "".equals(sCertId) ){
			String sAuthorizeNo = "";//授权编号
			System.out.println("DownloadImageListByEmpowerNo :certId is empty,fail to download image list...");
			return "f@当前传入的身份证号码为空，无法下载影像...";
		}else{
			System.out.println(sCertId+":DownloadImageListByEmpowerNo :start to download image list...");
			//从预约信息表获取授权编号
	 		String sAuthorizeNo  = DataConvert.toString(Sqlca.getString("select b.empowerno from banke_appointment_info b where  b.certid = '"+sqlQuote(sCertId)+"' and b.status='1'"));
			// Any exception inside this block, whether from the ESB call, a download or the batch,
			// is rethrown as a RuntimeException whose message holds only the ID number.
			try {
				//----------调用ESB服务获取影像列表-----------// 
				HashMap<String, Object> tmpMap = new HashMap<String, Object>();
				// The service receives only the authorization number, under the key authorizeNo.
				tmpMap.put("authorizeNo", sAuthorizeNo);
				GetImageListByEmpowerNo getImageListESBService = new GetImageListByEmpowerNo();
				org.json.JSONObject jsonObject = getImageListESBService.execute(tmpMap, Sqlca);
				// The response must hold an imageList array whose entries each carry fileId,
				// idSend and imageName; org.json throws when any of these keys is missing, which
				// ends the whole call.
				org.json.JSONArray  jsonArray1= jsonObject.getJSONArray("imageList");		
				//添加到影像附件
				 String sSerialNo="";
				 String sObjectNo="";//申请编号
				 String sTypeNo="";//
				// One prepared insert is reused for every image: values are bound per row and
				// queued with addBatch.
				PreparedStatement ps1=Sqlca.conn.prepareStatement("insert into ECM_PAGE(serialno,objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark,subtypeNo,sortno,sendToBankFlag)  values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
				//下载影像文件到本地
			    for (int i = 0; i < jsonArray1.length(); i++) {
			    	org.json.JSONObject jj2 = jsonArray1.getJSONObject(i);
			    	String fileId= jj2.getString("fileId");//fileId
			    	String idSend= jj2.getString("idSend");//idSend
			    	String imageName = jj2.getString("imageName");//imageName

			        //---------将影像存放到本地-------//-------
			        String reportSaveDir = ASConfigure.getASConfigure().getConfigure("ReportSavePath") + "/" + StringFunction.getToday()+"/";
			 		// The image name from the response is used unchanged as the local file name,
			 		// so two entries with the same name on the same day write to the same file.
			 		String outputFileName = imageName;
					//判断文件夹是否存在
					File Folder = new File(reportSaveDir);
					// mkdirs creates the dated folder and any missing parents on the first image
					// of the day; later images find it already present.
					if(!Folder.exists()){
						Folder.mkdirs();
					}
					// The file is fetched by fileId into the path that resolveInDir returns, which
					// throws for names landing outside the dated folder before anything is
					// written.
					CommonFileStoreDAOStaticImpl.loadFileToLocalFile(fileId,resolveInDir(reportSaveDir,outputFileName));
					// Each row draws its own serial number from the ECM_PAGE sequence while it is
					// being queued, before the batch runs.
					ps1.setString(1, DBFunction.getSerialNo("ECM_PAGE","SERIALNO",Sqlca));
					ps1.setString(2, "CBCreditApply");//影像类型
					ps1.setString(3, sAuthorizeNo);//申请编号
					ps1.setString(4, "4210");//影像分类
					ps1.setString(5, reportSaveDir+outputFileName);//完整存放路径
					ps1.setInt(6, i);//迭代循环次数i,是图片页数
					ps1.setString(7, StringFunction.getNow());//最后一次修改时间
					ps1.setString(8, "bankeupload");//存储用途bean标识
					ps1.setString(9, "System");//最后插入更新用户
					ps1.setString(10, "1");//登陆机构
					ps1.setString(11, "");//备注
					ps1.setString(12, "");//影像类型小类
					// Queued rows are not yet in ECM_PAGE when this count runs, so the loop index
					// is added: with 5 existing rows for the authorization number, images i = 0, 1
					// and 2 get sort numbers 6, 7 and 8.
					ps1.setString(13, Sqlca.getString("select count(1)+1+"+i+" from ecm_page m where m.objectno ='"+sqlQuote(sAuthorizeNo)+"'"));//排序编号
					ps1.setString(14, idSend);//sendToBankFlag
					//添加到批处理					
					ps1.addBatch();
				}
				// The batch runs once after the loop, so rows are written only when every file was
				// saved; an empty imageList sends an empty batch and still returns f@f.
				ps1.executeBatch();
				ps1.close();
				//---end 结束
				return sReturn;
			} catch (Exception e){
			 	System.out.println(sCertId+"----fail to download image in DownloadImageListByEmpowerNo...");
				throw new RuntimeException(sCertId+"----fail to download image in DownloadImageListByEmpowerNo...");
			}	 		
		}	
	}
	
	/**
	 * Runs the same download-and-insert steps against a real connection for a fixed ID number,
	 * with a hand-built response of two images in place of the ESB call.
	 */
	public static void main(String[] args) throws Exception{
		Transaction Sqlca = StringTools.getSqlca();
		String sCertId = "110105199001010011";
		System.out.println(sCertId+":DownloadImageListByEmpowerNo :start to download image list...");
		//从预约信息表获取授权编号
 		String sAuthorizeNo  = DataConvert.toString(Sqlca.getString("select b.empowerno from banke_appointment_info b where  b.certid = '"+sqlQuote(sCertId)+"' and b.status='1'"));
		try {
			//模拟GetImageListByEmpowerNo 的返回
			org.json.JSONObject jsonObject = new org.json.JSONObject();
			jsonObject.put("code", "0000");//返回处理码
			jsonObject.put("message", "处理成功!");//0000代表成功，否则失败
			org.json.JSONObject tmpMapNode = new org.json.JSONObject();
			tmpMapNode.put("fileId", "djhsabjhkgdsakgd");//文件描述
			tmpMapNode.put("idSend", "Y");//文件描述
			tmpMapNode.put("imageName", "asdsadz.png");//文件描述
			org.json.JSONObject tmpMapNode2 = new org.json.JSONObject();
			tmpMapNode2.put("fileId", "dhgwkjalhfjklhf");//文件描述
			tmpMapNode2.put("idSend", "Y");//文件描述
			tmpMapNode2.put("imageName", "123.png");//文件描述
			org.json.JSONArray  imageListArray = new org.json.JSONArray();
			imageListArray.put(tmpMapNode);
			imageListArray.put(tmpMapNode2);
			jsonObject.put("imageList", imageListArray);
			
			org.json.JSONArray  jsonArray1= jsonObject.getJSONArray("imageList");		
			//添加到影像附件
			 String sSerialNo="";
			 String sObjectNo="";//申请编号
			 String sTypeNo="";//
			PreparedStatement ps1=Sqlca.conn.prepareStatement("insert into ECM_PAGE(serialno,objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark,subtypeNo,sortno,sendToBankFlag)  values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
			//下载影像文件到本地
		    for (int i = 0; i < jsonArray1.length(); i++) {
		    	org.json.JSONObject jj2 = jsonArray1.getJSONObject(i);
		    	String fileId= jj2.getString("fileId");//fileId
		    	String idSend= jj2.getString("idSend");//idSend
		    	String imageName = jj2.getString("imageName");//imageName

		        //---------将影像存放到本地-------//-------
		        String reportSaveDir = ASConfigure.getASConfigure().getConfigure("ReportSavePath") + "/" + StringFunction.getToday()+"/";
		 		String outputFileName = imageName;
				//判断文件夹是否存在
				File Folder = new File(reportSaveDir);
				if(!Folder.exists()){
					Folder.mkdirs();
				}
				CommonFileStoreDAOStaticImpl.loadFileToLocalFile(fileId,resolveInDir(reportSaveDir,outputFileName));
				ps1.setString(1, DBFunction.getSerialNo("ECM_PAGE","SERIALNO",Sqlca));
				ps1.setString(2, "CBCreditApply");//影像类型
				ps1.setString(3, sAuthorizeNo);//申请编号
				ps1.setString(4, "4210");//影像分类
				ps1.setString(5, reportSaveDir+outputFileName);//完整存放路径
				ps1.setInt(6, i);//迭代循环次数i,是图片页数
				ps1.setString(7, StringFunction.getNow());//最后一次修改时间
				ps1.setString(8, "bankeupload");//存储用途bean标识
				ps1.setString(9, "System");//最后插入更新用户
				ps1.setString(10, "1");//登陆机构
				ps1.setString(11, "");//备注
				ps1.setString(12, "");//影像类型小类
				// Here the sort number is the existing count plus one, without the loop index; as
				// the batch has not run yet, both sample images receive the same value, for
				// example 6 when 5 rows exist.
				ps1.setString(13, Sqlca.getString("select count(1)+1 from ecm_page m where m.objectno ='"+sqlQuote(sAuthorizeNo)+"'"));//排序编号
				ps1.setString(14, idSend);//sendToBankFlag
				//添加到批处理					
				ps1.addBatch();
			}
			ps1.executeBatch();
			ps1.close();
			//---end 结束
			return;
		} catch (Exception e){
		 	System.out.println(sCertId+"----fail to download image in DownloadImageListByEmpowerNo...");
			throw new RuntimeException(sCertId+"----fail to download image in DownloadImageListByEmpowerNo...");
		}	 		
	}

	//转义SQL字符串常量中的单引号
	private static String sqlQuote(String value) {
		// Doubles each single quote so a value can sit inside a quoted SQL literal, for example
		// it's becomes it''s; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	//在存放目录下定位影像文件，文件须位于该目录之内
	private static File resolveInDir(String dir, String fileName) throws IOException {
		// Both paths are made canonical, resolving . and .. and symbolic links, before they are
		// compared.
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		// Rejects a name that resolves to the folder itself, such as ".", and any name that climbs
		// out of it: with dir /save/d/, ../x.png resolves to /save/x.png, which does not start
		// with /save/d, so it throws.
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("image file name outside save folder: " + fileName);
		}
		return target;
	}
}
