/*
 * Handles survey photos from a pad client: type 0 decodes a Base64 image, saves it through the
 * content manager, adds an ECM_PAGE row and, when code_library holds an SFTP target, uploads the
 * file; type 1 deletes the matching ECM_PAGE rows. Both paths first map applyNo to
 * fieldsurvey_info.relativeserialno, which serves as the ECM_PAGE objectno. Autocommit is turned
 * off before the work and a single commit follows it. Every response has code, msg and photoId
 * keys, except for an unknown type.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.contentmanage.Content;
import com.velvora.app.contentmanage.ContentManager;
import com.velvora.app.contentmanage.action.ContentManagerAction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.velvora.webservice.util.Base64;
import com.jcraft.jsch.ChannelSftp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadPhotoToPad implements IJSONExecuteUnit{
	/**
	 * 调查照片上传/删除接口
	 */
	@Override
	public JSONObject execute(JSONObject requestBody, JSONTransaction transObject, Transaction Sqlca) throws Exception {
		Map retMap = new HashMap();
		String RelativeSerialNo = null;
		String sUserId = DataConvert.toString(requestBody.getString("userId"));//用户编号
		String sFlowSerialNo = DataConvert.toString(requestBody.getString("applyNo"));//调查流水号
		// The photo field carries the Base64 image text, passed to decodeImageAndSave as
		// sDocumentId.
		String sFlowSerialNo2 = DataConvert.toString(requestBody.getString("photo"));
		String type = DataConvert.toString(requestBody.getString("type"));//type为0是上传照片，type为1是删除照片
		String photoId = DataConvert.toString(requestBody.getString("photoId"));
		System.out.println("UploadPhotoToPad传入参数："+ sUserId+"--"+sFlowSerialNo+"--"+type+"--"+photoId);
		// Input errors return code 01 with an empty photoId instead of throwing.
		if(sFlowSerialNo==null||"".equals(sFlowSerialNo)){
			retMap.put("code", "01");
			retMap.put("msg", "调查流水号不能为空");
			retMap.put("photoId", "");
			return new JSONObject(retMap);
		}
		if(type==null||"".equals(type)){
			retMap.put("code", "01");
			retMap.put("msg", "调用类型不能为空");
			retMap.put("photoId", "");
			return new JSONObject(retMap);
		}
		// Early returns after this point skip the commit at the end.
		Sqlca.conn.setAutoCommit(false);
		RelativeSerialNo = DataConvert.toString(Sqlca.getString("select relativeserialno from fieldsurvey_info fi where fi.serialno='"+sFlowSerialNo.replace("'", "''")+"'"));
		if("".equals(RelativeSerialNo)){
			retMap.put("code", "01");
			retMap.put("msg", "调查编号不存在");
			retMap.put("photoId", "");
			return new JSONObject(retMap);
		}else{
			if(type!=null && "0".equals(type)){//上传图片
				photoId = decodeImageAndSave(RelativeSerialNo,sFlowSerialNo2,Sqlca);
				// An empty name means no SFTP upload took place; the ECM_PAGE row already inserted
				// is still committed below.
				if(photoId!=null&&!"".equals(photoId)){
					retMap.put("code", "00");
					retMap.put("msg", "上传成功");
					retMap.put("photoId", photoId);
				}else{
					retMap.put("code", "01");
					retMap.put("msg", sFlowSerialNo + "上传失败");
					retMap.put("photoId", photoId);
				}

			}else if("1".equals(type)){//删除图片
				if(photoId==null||"".equals(photoId)){
					retMap.put("code", "01");
					retMap.put("msg", "照片编号不能为空");
					retMap.put("photoId", "");
					return new JSONObject(retMap);
				}
				// The pattern '%'+photoId matches documentid values ending with photoId, which is
				// the file name that the upload path returns.
				String sSql = "delete from ECM_PAGE where objectno = '"+RelativeSerialNo.replace("'", "''")+"' and OBJECTTYPE='CBCreditApply' and typeno='2014' and documentid like '%"+photoId.replace("'", "''")+"' ";
				
				Sqlca.executeSQL(sSql);
				
				retMap.put("code", "00");
				retMap.put("msg", "删除成功");
				retMap.put("photoId", photoId);
			}else{
				System.out.println(sFlowSerialNo+"类型不对");
			}
			Sqlca.conn.commit();
			System.out.println("UploadPhotoToPad返回结果："+retMap);
			return new JSONObject(retMap);
		}
	}
	/**
	 * Returns the generated file name when the image was sent by SFTP, otherwise an empty string;
	 * the local save and ECM_PAGE insert happen either way.
	 */
	private String decodeImageAndSave(String sObjectNo,String sDocumentId,Transaction Sqlca)
			 throws Exception{
		ContentManager cm = ContentManagerAction.getContentManager();
		ByteArrayInputStream bis;
		ASResultSet rs = null;
		String sObjectType = "CBCreditApply"; 
		String sDocumentNo;
		String sUserID="System"; 
		String sOrgID="1"; 
		String sInputTime = StringFunction.getToday()+" "+StringFunction.getNow();
		Date   date   =   new   Date();  
		long  time   =   date.getTime();  
		SftpUtil suFTP = null;
		ChannelSftp sftp = null;
		String sDocumentId2 ="";
		String sIp="";
		String sImageFileUserid="";
		String sImageFilePassword="";
		String sImageRemotePath="";
		String sSavePath="";
		int sImageFilePort=0;
		boolean hasDestPath = false; //是否配置了远程存放路径
		// Every matching row overwrites the previous values, so the last row read wins, and any
		// row at all enables SFTP.
		rs = Sqlca.getASResultSet("select cl.itemdescribe as ip,cl.itemattribute as port,cl.relativecode as userid,cl.attribute1 as pass,cl.attribute2 as root,cl.attribute3 as mkname from code_library cl "
				+ "where cl.codeno = 'CopyOfImageFile' and isinuse='1'");
		while(rs.next()) {
			sIp = rs.getString("ip");
			sImageFilePort = rs.getInt("port");
			sImageFileUserid = rs.getString("userid");
			sImageFilePassword = rs.getString("pass");
			sImageRemotePath = rs.getString("root");
			sSavePath =  rs.getString("mkname");
			hasDestPath = true;
		}
		boolean isSFTP;
		isSFTP = hasDestPath;
		if(isSFTP)
		{
			suFTP = new SftpUtil();
			sftp = suFTP.connect(sIp, sImageFilePort, sImageFileUserid, sImageFilePassword, sImageRemotePath)	;
		}
		// The name is objectNo followed by the current epoch milliseconds, e.g. objectNo "A1" at
		// 1000 ms gives "A11000.jpg".
		sDocumentId2 = sObjectNo+time+".jpg";
		byte[] decodedBytes = Base64.decode(sDocumentId, 8); //接收到pad端传来的图片
		bis = new ByteArrayInputStream(decodedBytes);
		
		Content content = new Content();			
		// One serial number serves as both the content id and the ECM_PAGE serialno, linking the
		// stored file to its row.
		sDocumentNo = DBFunction.getSerialNo("ECM_PAGE", "SERIALNO", "", Sqlca);
		content.setInputStream(bis);
		content.setId(sDocumentNo);		
		content.setName(sDocumentId2);
		// The returned local path is the source file for the SFTP upload below.
		String contentPath = cm.save(content,2,sObjectNo);  //本地存放
		System.out.println(contentPath);
		String sPath =sSavePath;
		// With mkname "img" and today's date string T, sPath becomes "img/T" and documentId
		// "/img/T/A11000.jpg".
		if(sSavePath != null && !"".equals(sSavePath))
			sPath += ("/" + StringFunction.getToday()) ;
		String sDocumentIdSSHAddress = "/"+sPath+"/" + sDocumentId2;  
		Sqlca.executeSQL("insert into ECM_PAGE( serialno,objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark )  "
					  	  +"values('"+sDocumentNo+"','"+sObjectType+"','"+sObjectNo+"','2014','"+sDocumentIdSSHAddress+"','"+"1"+"' "+
					  	  ",'"+sInputTime+"','padScan','"+sUserID+"','"+sOrgID+"','pad') ");

		if(isSFTP && sftp != null){		//配置了远程路径时，将文件传至远程服务器
			String localPath = new File(contentPath).getPath();
			// Without mkname the remote directory copies the local one: contentPath
			// "/data/A11000.jpg" loses its leading slash and "/A11000.jpg", giving "data".
			if(sPath == null || "".equals(sPath) ){
					
					if(contentPath.startsWith("/")){
						sPath = contentPath.substring(1);
					}
					sPath = sPath.replaceAll("/"+sDocumentId2, "");
					
					
				}
			suFTP.uploadFile("/", localPath, sDocumentId2, sPath, sftp);
			
		}else{
			System.out.println("UploadPhotoToPad图片没上传,ECM_PAGE的serialno："+sDocumentNo);
			sDocumentId2 = "";
		}
		// suFTP exists only when a connection was attempted, so disconnect runs only in that case.
		if(suFTP != null){
			suFTP.disconnect(sftp);
		}

		return sDocumentId2;

	}

}
