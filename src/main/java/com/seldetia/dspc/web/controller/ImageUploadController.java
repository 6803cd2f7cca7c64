/*
 * Accepts a multipart upload carrying an application serial number, a file suffix, a channel and
 * any number of image fields; it writes each image to disk and then hands the collected records to
 * ImageUploadService. A first pass over the parsed items reads the three plain fields. A second
 * pass treats every other field as an image whose subtype is the field name after its first five
 * characters. A subtype with no ECM_PAGE record gets a new path under a dated directory built from
 * a configured base path; a subtype that already has a record is written over its stored path, and
 * the date directory is recovered from that path. The response carries RetCode SUC001 on success
 * or F00001 on any exception.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.entity.ImageInfo;
import com.seldetia.dspc.service.ImageUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

@Controller
public class ImageUploadController {

    @RequestMapping(value="/imageUpload",method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> uploadImage(HttpServletRequest request, HttpServletResponse response) {

        Transaction application_Sqlca = null;
        Map<String, Object> map = new HashMap<String, Object>();

        Date newDate = new Date();
        // The fourteen-digit timestamp is sliced by substring(0,4), (4,6) and (6,8) into year,
        // month and day directory levels under the base path.
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = formater.format(newDate);
        String applySerialNO = "";
        String imageType = "";
        String filePath = "";
        String image_Path = "";
        String sSuffix = "";
        String channel = "";
        //获取系统影像路径

        try{
            application_Sqlca = StringTools.getSqlca();
            // The base directory is attribute3 of the code_library entry CopyOfImageFileDSPC that
            // is marked in use.
            String sSourcePathHeard = application_Sqlca.getString("select cl.attribute3  from code_library cl where cl.codeno = 'CopyOfImageFileDSPC' and isinuse='1'");
            String sPath = File.separator+sSourcePathHeard+File.separator+strDate.substring(0, 4)+File.separator+strDate.substring(4, 6)+File.separator+strDate.substring(6, 8)+File.separator;//不同的个人资料存储
            response.setContentType("text/html;charset=UTF-8");
            //解析器
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            OutputStream out = null;
            InputStream in = null;
            List<FileItem> items = new ArrayList<FileItem>();
            //解析results可以看成是一个表单对象
            items = upload.parseRequest(request);
            // There are two iterators over the same list because the plain fields must all be
            // known before any file is named, whatever order the form sends them in.
            Iterator<FileItem> iter = items.iterator();
            Iterator<FileItem> iterator = items.iterator();
            List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
            List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
            //读表单对象
            while (iter.hasNext()) {
                FileItem item = iter.next();
                if("ApplySerialNO".equals(item.getFieldName())) {
                    applySerialNO = item.getString("UTF-8");
                }else if("Suffix".equals(item.getFieldName())) {
                    sSuffix = item.getString("UTF-8");
                }else if("CHANNEL".equals(item.getFieldName())) {
                    channel = item.getString("UTF-8");
                }
            }
            // A suffix without a dot gets one prepended, so "jpg" becomes ".jpg", ".png" stays as
            // it is, and an empty suffix becomes ".".
            if(sSuffix.indexOf(".")<0){
                sSuffix = "."+sSuffix;
            }
            //读取表单对象的文件域
            while (iterator.hasNext()) {
                FileItem item = iterator.next();
                image_Path = "";
                // The plain fields were already read in the first pass and are not files.
                if("ApplySerialNO".equals(item.getFieldName())||"Suffix".equals(item.getFieldName())||"CHANNEL".equals(item.getFieldName()))
                    continue;
                String fileName = item.getFieldName();//文件表单name属性
                if (fileName == null || "".equals(fileName))
                    continue;
                // substring(5) drops the first five characters of the field name to get the
                // subtype; a name shorter than five characters throws here, and the catch turns
                // that into F00001.
                String sImage_Path = DataConvert.toString(application_Sqlca.getString("select nvl(im.documentid,'') from ECM_PAGE im where im.objectno = '" + applySerialNO.replace("'", "''") + "' and im.subtypeno = '"+fileName.substring(5).replace("'", "''")+"'"));
                // An empty documentid means this subtype has never been uploaded for the
                // application.
                if("".equals(sImage_Path)){
                    //首次上传，文件在数据库中没有记录
                    imageType = fileName.substring(5);
                    File dir = new File(sPath);
                    // mkdirs is called for every new image; when the directory already exists it
                    // simply returns false.
                    dir.mkdirs();
                    // For example, serial "A1", field "imageID01" and suffix ".jpg" give sPath +
                    // "A1_ID01.jpg".
                    image_Path = sPath + applySerialNO+ "_" + imageType + sSuffix;
                    // Canonical paths resolve ".." and links, so a serial number or subtype that
                    // would place the file outside the dated directory aborts the whole request.
                    if(!isInsideDir(dir, new File(image_Path))){
                        throw new IOException("invalid file path: " + image_Path);
                    }
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setApplySerialNO(applySerialNO);
                    imageInfo.setImageType(imageType);
                    imageInfo.setImagePath(image_Path);
                    imageInfo.setChannel(channel);
                    System.out.println("filePath----"+image_Path);
                    imageInfos.add(imageInfo);
                    // New images go into both lists, while re-uploads go only into imageInfoList,
                    // so the service can tell first uploads from overwrites.
                    imageInfoList.add(imageInfo);
                }else{
                    //非首次上传，文件在数据库中有记录，把文件写到原有路径
                    imageType = fileName.substring(5);
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImageType(imageType);
                    imageInfo.setImagePath(sImage_Path);
                    image_Path = sImage_Path;
                    //从原有路径中取出日期目录
                    strDate = image_Path.substring(image_Path.lastIndexOf("/")-10, image_Path.lastIndexOf("/")).replace("/", "");
                    imageInfoList.add(imageInfo);
                }
                in = item.getInputStream();
                out = null;
                if(!"".equals(image_Path))
                    out = new FileOutputStream(image_Path);
                int length = 0;
                // The upload stream is copied to the file in 1024-byte chunks until read returns
                // no more bytes.
                byte[] buf = new byte[1024];
                while ((length = in.read(buf)) > 0) {
                    out.write(buf, 0, length);
                }
                out.flush();
                out.close();
            }
            ImageUploadService iuUploadService = new ImageUploadService();
            // strDate is either the current timestamp or the date taken from the last re-uploaded
            // path.
            iuUploadService.decodeImageAndSave(imageInfos,applySerialNO,imageInfoList,strDate);//执行上传操作
            map.put("RetCode", "SUC001");
            map.put("RetMsg", "成功");
        }catch(Exception e){
            e.printStackTrace();
            map.put("RetCode", "F00001");
            map.put("RetMsg", "失败");
        }finally{
            if(application_Sqlca!=null)
            try {
                // Here the underlying connection is closed directly, and a close failure is only
                // printed, so it does not change the response.
                application_Sqlca.conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        System.out.println(map.toString());
        return map;
    }

    /**
     * Appending a separator to the base path stops a sibling such as "/img2/x" from matching the
     * base "/img".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if(!base.endsWith(File.separator)){
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
