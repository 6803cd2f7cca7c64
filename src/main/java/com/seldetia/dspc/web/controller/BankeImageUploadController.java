/*
 * Receives a multipart image upload for an application, writes each uploaded part to disk, and
 * hands the resulting image records to BankeImageUploadService for decoding and saving. The root
 * folder comes from code_library. A new file goes into a year/month/day subfolder and is named
 * from the application number and image type. When ECM_PAGE already holds a path for that
 * application and image type, the part is written over that path, and the path's date folders
 * replace the date that is passed on. One database connection serves the path lookups and is
 * closed in the finally block.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.entity.ImageInfo;
import com.seldetia.dspc.service.BankeImageUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

//银客影像上传控制器
@Controller
public class BankeImageUploadController {

	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	@RequestMapping(value = "/bankeImageUpload", method = { RequestMethod.POST })
	@ResponseBody
	public Map<String, Object> uploadImage(HttpServletRequest request, HttpServletResponse response) {
		System.out.println(DateTools.getCurrentOSTime() + "进入uploadImage");
		Transaction sqlca = null;
		Map rm = new HashMap();
		Date date = new Date();
		// Format is yyyyMMddHHmmss; its first eight characters name the dated folders, and the
		// full value goes to the service unless an existing path overrides it.
		String CurDate = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		try {
			//获取影像基础参数
			String applySerialNO = request.getParameter("applySerialNo");
			String channel = request.getParameter("channel");
			String suffix = request.getParameter("suffix");
			String imageType = request.getParameter("imageType");
			String ISDONE = request.getParameter("ISDONE");//文件封装结束标识
			System.out.println("--------BankeImageUploadController--------applySerialNO:" + applySerialNO + "--channel:"
					+ channel + "--suffix:" + suffix + "--imageType:" + imageType+"ISDONE=====" + ISDONE);		
			
			//判断参数是否为空
			if (applySerialNO != null && !"".equals(applySerialNO) && channel != null && !"".equals(channel) && suffix != null
					&& !"".equals(suffix) && imageType != null && !"".equals(imageType)) {
				
				sqlca = StringTools.getSqlca();

				//获取文件存放根路径
				String CopyOfImageFileDSPC = sqlca.getString("select cl.attribute3  from code_library cl where cl.codeno = 'CopyOfImageFileDSPC' and isinuse='1'");
				//按年/月/日分目录
				String documentPath = File.separator + CopyOfImageFileDSPC + File.separator + CurDate.substring(0, 4) + File.separator + CurDate.substring(4, 6) + File.separator + CurDate.substring(6, 8) + File.separator;
				
				response.setContentType("text/html;charset=UTF-8");
				DiskFileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload fu = new ServletFileUpload(factory);
				FileItem fi = null;
				List<FileItem> items = new ArrayList();
				
				// No item is filtered with isFormField, so every parsed part is written out as an
				// image.
				items = fu.parseRequest(request);
				Iterator it = items.iterator();
				InputStream in = null;
				FileOutputStream fos = null;
				List<ImageInfo> imageList = new ArrayList<ImageInfo>();
				List<ImageInfo> allimageList = new ArrayList<ImageInfo>();
				// Example: "jpg" becomes ".jpg", while ".jpg" or "a.png" is kept as it is.
				if (suffix.indexOf(".") < 0) {
					suffix = "." + suffix;
				}
				while (it.hasNext()) {
					fi = (FileItem) it.next();
					//进行文件注册  确定文件名称 
					String updown = null;
					// Only the first matching row is read; a null column becomes "" through
					// DataConvert.toString, which selects the new-file branch.
					PreparedStatement ps = sqlca.conn.prepareStatement("select nvl(im.documentid,'') from ECM_PAGE im where im.objectno = ? and im.subtypeno = ?");
					try {
						ps.setString(1, applySerialNO);
						ps.setString(2, imageType);
						ResultSet rs = ps.executeQuery();
						if (rs.next()) {
							updown = rs.getString(1);
						}
						rs.close();
					} finally {
						ps.close();
					}
					updown = DataConvert.toString(updown);
					if ("".equals(updown)) {
						//create 目录 
						File f = new File(documentPath);
						f.mkdirs();
						//文件路径 = 目录 + applySerialNO + _ + 文件类型 + 文件后缀名
						updown = documentPath + applySerialNO + "_" + imageType + suffix;
						// The application number and image type come from the request, so a name
						// that resolves outside the dated folder is rejected; the exception ends
						// in the F00001 failure response.
						if (!isInsideFolder(f, new File(updown))) {
							throw new IllegalArgumentException("invalid file name: " + updown);
						}
						ImageInfo il = new ImageInfo();
						il.setApplySerialNO(applySerialNO);
						il.setImageType(imageType);
						il.setImagePath(updown);
						il.setChannel(channel);
						System.out.println("filePath----" + updown);
						imageList.add(il);
						allimageList.add(il);
					} else {
						ImageInfo il = new ImageInfo();
						il.setImageType(imageType);
						il.setImagePath(updown);
						//从已有文件路径中取出日期目录
						CurDate = updown.substring(updown.lastIndexOf("/") - 10, updown.lastIndexOf("/")).replace("/", "");
						allimageList.add(il);
					}
					//输入进文件流
					in = fi.getInputStream();
					fos = null;
					//输出
					if (!"".equals(updown)) {
						//给定了解析上来的文件流和应该保存的位置
						fos = new FileOutputStream(updown);
					}
					//按1024字节分块读写
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) > 0) {
						//写入读到的数据
						fos.write(buffer, 0, len);
					}
					fos.flush();
					fos.close();
				}
				//文件写完后进行解析保存
				BankeImageUploadService bankeImageUpload = new BankeImageUploadService();
				// imageList holds only the newly named paths, while allimageList holds every path
				// written in this request.
				bankeImageUpload.decodeImageAndSave(imageList, applySerialNO, allimageList, ISDONE, CurDate);
				rm.put("RetCode", "SUC001");
				rm.put("RetMsg", "成功");
				System.out.println(DateTools.getCurrentOSTime() + "结束uploadImage：" + rm);
			} else {
				rm.put("RetCode", "F00001");
				rm.put("RetMsg", "传入参数为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The RetCode matches the one for missing parameters; only RetMsg tells the two apart.
			rm.put("RetCode", "F00001");
			rm.put("RetMsg", "失败");
		} finally {
			try {
			} finally {
			//关闭数据库连接
				if (sqlca != null) {
					try {
						sqlca.conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		System.out.println(rm.toString());
		return rm;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The added trailing
	 * separator keeps a sibling such as /data/ab/x from passing for base /data/a.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

}
