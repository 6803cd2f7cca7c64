/*
 * Accepts a multipart POST of image files for one application, writes each uploaded part to disk,
 * then asks BankeImageUploadService to decode and save them. Four request parameters are checked
 * first, a directory key is read from code_library, and a year/month/day folder is built under it.
 * For each part, a path already recorded in ECM_PAGE for the same application and image type is
 * reused and overwritten; otherwise a new path is built and registered. Any exception turns the
 * reply into F00001, and the database connection is closed in finally.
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

/**
 * <p>影像上传,存入指定路径,调用服务解码保存
 */
@Controller
public class BankeReformImageUploadController {
	@SuppressWarnings("resource")
	@RequestMapping(value = "/bankeReformImageUpload",method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> uploadImage(HttpServletRequest request,HttpServletResponse response) {
		System.out.println(DateTools.getCurrentOSTime() + "进入uploadImage");
		Transaction Sqlca = null;
		Map<String, Object> map = new HashMap<String, Object>();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// A 14-digit yyyyMMddHHmmss string; characters 0-4, 4-6 and 6-8 later supply the year,
		// month and day folder names.
		String finalize = sdf.format(date);
		String applySerialNO = "";
		String channel = "";
		String suffix = "";
		String imageType = "";
		String ISDONE = "";
		try {
			applySerialNO = request.getParameter("applySerialNo");
			channel = request.getParameter("channel");
			suffix = request.getParameter("suffix");
			imageType = request.getParameter("imageType");
			ISDONE = request.getParameter("ISDONE");
			System.out.println("--------BankeImageUploadController--------applySerialNO:"
					+ applySerialNO
					+ "--channel:"
					+ channel
					+ "--suffix:"
					+ suffix
					+ "--imageType:" + imageType);
			// ISDONE is not part of this check; if any of the four checked values is null or
			// empty, the reply is F00001 and no connection is opened.
			if (applySerialNO == null || "".equals(applySerialNO)
					|| channel == null || "".equals(channel) || suffix == null
					|| "".equals(suffix) || imageType == null
					|| "".equals(imageType)) {
				map.put("RetCode", "F00001");
				map.put("RetMsg", "传入参数为空");
			} else {
				Sqlca = StringTools.getSqlca();// 获取数据库连接
				String classificationKey = Sqlca.getString("select cl.attribute3  from code_library cl where cl.codeno = 'CopyOfImageFileDSPC' and isinuse='1'");
				// The result has the form /key/yyyy/MM/dd/, with the trailing separator in place
				// so a file name can be appended directly.
				String localPath = File.separator + classificationKey
						+ File.separator + finalize.substring(0, 4)
						+ File.separator + finalize.substring(4, 6)
						+ File.separator + finalize.substring(6, 8)
						+ File.separator;
				response.setContentType("text/html;charset=UTF-8");// 设置编码格式
				DiskFileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload sfu = new ServletFileUpload(factory);
				FileItem fileItem = null;
				@SuppressWarnings("rawtypes")
				List items = new ArrayList();
				items = sfu.parseRequest(request);
				@SuppressWarnings("unchecked")
				Iterator<FileItem> iterator = items.iterator();
				List<ImageInfo> list= new ArrayList<ImageInfo>();
				List<ImageInfo> imageList= new ArrayList<ImageInfo>();
				//后缀名缺少点号时补上
				if(suffix.indexOf(".")<0){
					suffix = "."+suffix;
				}
				while (iterator.hasNext()) {
					fileItem = iterator.next();
					// Single quotes in both values are doubled before concatenation so they stay
					// inside the SQL string literals.
					String filePath = DataConvert.toString(Sqlca.getString("select nvl(im.documentid,'') from ECM_PAGE im where im.objectno = '" + applySerialNO.replace("'", "''") + "' and im.subtypeno = '" + imageType.replace("'", "''") + "'"));
					if("".equals(filePath)){//第一次上传影像,建好目录和文件
						File files = new File(localPath);
						files.mkdirs();
						filePath = localPath + applySerialNO+ "_" + imageType + suffix;
						// The path is canonicalised and compared against the date folder; throwing
						// here is caught below and yields F00001.
						if (!isInsideFolder(localPath, filePath)) {
							throw new IllegalArgumentException("影像路径不在存放目录内");
						}

						ImageInfo info =  new ImageInfo(); 
						info.setApplySerialNO(applySerialNO);
						info.setImageType(imageType);
						info.setImagePath(filePath);
						info.setChannel(channel);
						System.out.println("filePath----"+filePath);
						// New images go into both lists, while images that already exist go only
						// into imageList, with no serial number or channel set.
						list.add(info);
						imageList.add(info);
					}else{//已存在该影像
						ImageInfo info =  new ImageInfo(); 
						info.setImageType(imageType);
						info.setImagePath(filePath);
						//取已有路径中的日期目录
						finalize= filePath.substring(filePath.lastIndexOf("/")-10, filePath.lastIndexOf("/")).replace("/", "");
						imageList.add(info);
					}
					InputStream is = fileItem.getInputStream();
					FileOutputStream fos = null;
					if(!"".equals(filePath)){
						// FileOutputStream truncates an existing file, so a repeated upload
						// replaces the earlier content.
						fos = new FileOutputStream(filePath);
					}
					byte[] buf = new byte[1024];
					int n = 0;
					while ((n = is.read(buf)) > 0) {
						fos.write(buf, 0, n);
					}
					fos.flush();
					fos.close();
				}
				// This runs only after every part has been written; with no parts it still runs,
				// with both lists empty.
				BankeImageUploadService service = new BankeImageUploadService();
				service.decodeImageAndSaveBankeReform(list, applySerialNO,imageList,finalize);
				map.put("RetCode", "SUC001");
				map.put("RetMsg", "成功");
				System.out.println(DateTools.getCurrentOSTime() + "结束uploadImage：" + map);
			}

		} catch (Exception e) {
			e.printStackTrace();
			map.put("RetCode", "F00001");
			map.put("RetMsg", "失败");
		}finally{
			if (Sqlca != null) {
				try {
					Sqlca.conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println(map.toString());
		return map;
	}

	/**
	 * Canonicalising both paths resolves ".." and symbolic links, and the trailing separator
	 * prevents "/base2/x" from counting as inside "/base".
	 */
	private static boolean isInsideFolder(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
}
