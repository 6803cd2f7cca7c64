/*
 * Builds one combined scan image from an application's two ID-card page images and records it as a
 * new ecm_page row. run looks up both stored page paths by serial number and checks that each file
 * decodes as an image. It passes each file through the native convert routine into a sibling file.
 * MergeCreditImage then shrinks each converted file onto a white 324x204 canvas with scale2,
 * stacks the two on a 792x928 page with mergeImage and writes the page with saveImage. Only when
 * that write succeeds does run replace any earlier subtype 099 row, commit and return "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.imageio.ImageIO;

public class ImageTemplateToDoc extends Bizlet {
	/**
	 * Instance field shared across calls on the same object: run sets it to "0" only in the
	 * missing-path branch and to "1" after the commit, and otherwise returns whatever it already
	 * holds.
	 */
	String sReturnValue = "0";
	public Object run(Transaction Sqlca) throws Exception {

		/** 生成合成图片 **/
		System.out
				.println("---------------------------开始进入生成扫描件图片-------------------------");
		String creditPath = "", creditFKPath = "", creditFSPath = "", baomiForeFSPath = "", baomiBackFSPath = "";
		// A null or empty serial number returns before any query runs.
		String sSerialNo = (String) this.getAttribute("Serialno");
		if (sSerialNo == null || "".equals(sSerialNo)) {
			return sReturnValue;
		}
		// 查找"客户信息扫描件"：身份证正面影像地址，默认编号为001；身份证背面影像地址，默认编号为002
		String sqlCreditFK = "select ep.documentid from ecm_page ep where ep.objectno = ?"
				+ " and ep.subtypeno = '001'";
		String sqlCreditFS = "select ep.documentid from ecm_page ep where ep.objectno = ?"
				+ " and ep.subtypeno = '002'";

		// Each query returns the documentid of the first matching row, or null when there is none;
		// that value is then used directly as a file path.
		creditFKPath = queryString(Sqlca, sqlCreditFK, sSerialNo);
		creditFSPath = queryString(Sqlca, sqlCreditFS, sSerialNo);
		
		BufferedImage bufferedImage = null;
        // The decoded images are discarded; this block only proves that both paths name readable
        // images before any conversion or database work happens.
        try {
            File input_file = new File(creditFKPath);//读取图片文件
           bufferedImage = ImageIO.read(input_file);
           if (bufferedImage == null) {
				System.out.println("The file could " + creditFKPath
						+ " not be opened , it is not an image");
				return "0";
			}
           // A back image that is missing or not an image stops the run here, even though the
           // front image already passed.
           bufferedImage = ImageIO.read(new File(creditFSPath));
           if (bufferedImage == null) {
				System.out.println("The file could " + creditFSPath
						+ " not be opened , it is not an image");
				return "0";
			}
        } catch (Exception e) {
			// A null path from a missing ecm_page row also ends up here, because new File(null)
			// throws.
			System.out.println("The file could " + creditFKPath
					+ " not be opened , an error occurred.");
			return "0";
        }

        
		System.out.println("身份证正面影像地址：" + creditFKPath);
		System.out.println("身份证背面影像地址：" + creditFSPath);

		if (creditFKPath == null || creditFSPath == null
				|| "".equals(creditFKPath) || "".equals(creditFSPath)) {
			System.out.println("该申请编号的业务没有身份证影像信息，请核实");
			sReturnValue = "0";
		} else {
			// 转换影像图片，转换后的文件名：XXX_001.jpg -> XXX_004.jpg，XXX_002.jpg -> XXX_005.jpg
			String convertFKPath = creditFKPath.replaceAll("_001.jpg", "_004.jpg");
			// replaceAll takes a regular expression, so the dot matches any character; a path
			// without the suffix comes back unchanged, and convert then writes its output onto its
			// own input.
			String convertFSPath = creditFSPath.replaceAll("_002.jpg", "_005.jpg");
			// test_convert reports nothing back, so a failed conversion only shows up later, when
			// the merge cannot read the converted file and returns "0".
			test_convert(creditFKPath, convertFKPath);
			test_convert(creditFSPath, convertFSPath);
			System.out.println("转换结束");

			/* 生成合并图片的保存路径 */
			if (!"".equals(creditFKPath)) {
				// The save path is the text before the first "DS" plus the serial number:
				// "/x/DS1_001.jpg" with serial "DS77" gives "/x/DS77.jpg". MergeCreditImage later
				// splits this on "DS" again, so the merge works only when the serial number itself
				// supplies a "DS".
				String[] ssFK = creditFKPath.split("DS");
				if (ssFK.length > 0) {
					creditPath = ssFK[0] + sSerialNo + ".jpg";
					System.out.println("---creditPath:" + creditPath);
				}
			}

			/* 制作合并图片 */
			String handImage = "0";
			if (!"".equals(convertFKPath) && !"".equals(convertFSPath)
					&& !"".equals(creditPath)) {
				// Returns "1" only when the merged image was written to creditPath.
				handImage = MergeCreditImage(convertFKPath, convertFSPath,
						creditPath);// 制作征信扫描件
			}
			if ("1".equals(handImage)) {
				// Removing the earlier generated page first leaves at most one subtype 099 row per
				// object after the insert.
				executeUpdate(Sqlca, " delete ECM_PAGE e where e.objectno = ?"
						+ " and e.subtypeno = '099'  ", sSerialNo); //先删除已生成的影像，再生成新的
				String serialno = DBFunction.getSerialNo("ecm_page", "SerialNo",
						Sqlca);
				String sql = "insert into ECM_PAGE(serialno,objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark,subtypeNo) "
						+ " values (?,'CBCreditApply', ?, '4210', ?, '1', ?, 'dispScan', 'System', '1', '','099')";
				// 添加征信扫描件
				executeUpdate(Sqlca, sql, serialno, sSerialNo, creditPath,
						String.valueOf(DateTools.getCurrentTime()));
				// The delete and insert are committed here, and the connection is then left in
				// auto-commit mode.
				Sqlca.conn.commit();
				Sqlca.conn.setAutoCommit(true);
				sReturnValue = "1";
			}
		}

		return sReturnValue;

	}

	/**
	 * Binds each parameter as a string in order and returns column 1 of the first row, or null
	 * when no row matches. The finally blocks close the result set and statement even when the
	 * query throws.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Same binding as queryString; it returns the number of affected rows and always closes the
	 * statement.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * ImageIO.read returns null when no reader recognises the file and throws IOException when the
	 * file cannot be read. The file is read twice, and only the second result is returned.
	 */
	public static BufferedImage getBufferedImage(String path) throws IOException {
        File input_file = new File(path);//读取图片文件
       BufferedImage bufferedImage = ImageIO.read(input_file);
       return bufferedImage = ImageIO.read(new File(path));


  }
	/**
     *
     * @param img 待保存的图片句柄
     * @param targetFilePath 保存文件的目录地址字符串
     * @param saveFileName 待保存的文件名称字符串
     * @param suffix 待保存的文件后缀字符串
     * @return 对于给定的目标文件名称，通过校验后缀是否可以获取，决定是否保存文件并返回true，或者不保存并返回false
     */
    public static boolean saveImage(BufferedImage img, String targetFilePath, String saveFileName, String suffix){
        boolean isSaved = false;
        // The match is exact and case-sensitive against this list, so "Jpg" is rejected even
        // though the file-name check below ignores case.
        String[] allowedSuffixes = new String[]{"jpg", "JPG", "png", "PNG", "bmp","BMP"};
        int i = 0;
        for(;i < allowedSuffixes.length; i++){
            if(suffix.equals(allowedSuffixes[i])){
                break;//跳出的时候，如果i<allowedSuffixes.length则说明存在匹配
            }
        }
        // The loop breaks early only on a match, so an index equal to the list length means
        // nothing matched.
        if(i == allowedSuffixes.length){
            System.out.println("不是保存所支持的图片格式!");
            return isSaved;
        }
        // The extension is taken after the last dot, so "DS77.jpg" gives "jpg"; a name with no dot
        // is compared as a whole.
        String targetFileName = saveFileName.substring(saveFileName.lastIndexOf('.') + 1);
        if(!targetFileName.equalsIgnoreCase(suffix)){
            System.out.println("待保存文件后缀和保存的格式不一致!");
            return isSaved;
        }
        // Plain concatenation, so the directory string must already end with a separator, as in
        // "/x/" + "DS77.jpg".
        targetFilePath = targetFilePath + saveFileName;
        File targetFile = new File(targetFilePath);
        try {
            // ImageIO.write returns false when no writer exists for the format; an IOException is
            // printed and also leaves false.
            isSaved = ImageIO.write(img, suffix, targetFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSaved;
    }
    
    
    /**
     *
     * @param b1 表示要合并在上部的图片句柄
     * @param b2 表示要合并在下部的图片句柄
     * @return 无论怎样，都返回一个合并后的图片句柄
     */
    public static BufferedImage mergeImage(BufferedImage b1, BufferedImage b2) throws IOException {

        // Dimensions of the top image, which decide where the bottom image starts.
        int width = b1.getWidth();
        int height = b1.getHeight();

        int width1 = b2.getWidth();
        int height1 = b2.getHeight();

        int newWidth, newHeight;
        newWidth = 792;
        newHeight = 928;
        // Copies each image's packed ARGB pixels into an array of width*height, using the image
        // width as the scanline stride.
        int[] rgb = b1.getRGB(0, 0, width, height, new int[width * height], 0, width);
        int[] rgb1 = b2.getRGB(0, 0, width1, height1, new int[width1 * height1], 0, width1);

        // The page size is fixed, whatever the input sizes.
        BufferedImage des = new BufferedImage(792, 928, BufferedImage.TYPE_INT_RGB) ;
        //设置背景颜色为白色
       Graphics g = des.getGraphics();
       Color color = new Color(255,255,255);
       g.setColor(color);
       // White fill, so everything outside the two pasted images stays white.
       g.fillRect(0,0, newWidth, newHeight);

        // 将合并的图片左上角坐标位置确定后 将被合并的数据写入新的图片句柄
        des.setRGB(234, 100, width, height, rgb, 0, width);// 上部图片
        // With two 324x204 inputs, the top image covers x 234-557 and y 100-303 and the bottom one
        // starts at y 404. An input too large for the page makes setRGB throw.
        des.setRGB(234, 100+height+100, width1, height1, rgb1, 0, width1);// 下部图片，与上部间隔100像素

        return des;
    }
    /**
     * 缩小画布，长、宽大于画页面大小的图片进行同比例压缩
     *
     * @param filePath
     *            the original image
     *
     * @param newPath
     *            the compressed image
     *
     * @param height
     *            the new image's Height
     *
     * @param width
     *            the new image's width
     *
     * @param bb
     *            是否补白
     */
	public final static void scale2(String filePath, String newPath, int height, int width, boolean bb) {
		try {
			double ratio = 0.0; // 缩放比例 
			File f = new File(filePath);
			BufferedImage bi = ImageIO.read(f);
			// Stretches to exactly width x height; this result is kept only when the source
			// already fits inside the box, because the branch below replaces it otherwise.
			Image itemp = bi.getScaledInstance(width, height, bi.SCALE_SMOOTH);
			// 计算比例
			if ((bi.getHeight() > height) || (bi.getWidth() > width)) {
				// The ratio follows the side that is tighter against the box. For example, a 1000x600
				// source with a 324x204 box gives ratio 0.324 and about 324x194.
				if ((long) bi.getHeight() * width > (long) bi.getWidth() * height) {
					ratio = (new Integer(height)).doubleValue() / bi.getHeight();
				} else {
					ratio = (new Integer(width)).doubleValue() / bi.getWidth();
				}
				// Scales both axes by the same ratio, so the aspect ratio is kept; filter creates
				// the destination image itself.
				AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(ratio, ratio), null);
				itemp = op.filter(bi, null);
			}
			// Pads to exactly width x height on white, centring the image along the axis it does
			// not fill.
			if (bb) {//补白
		            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		            Graphics2D g = image.createGraphics();
		            g.setColor(Color.white);
		            g.fillRect(0, 0, width, height);
		          
		          // When the scaled width fills the box, it is centred vertically: a 324x194 image
		          // gets a y offset of (204-194)/2 = 5.
		          if (width == itemp.getWidth(null))
		            g.drawImage(itemp, 0,
		              (height - itemp.getHeight(null)) / 2,
		              itemp.getWidth(null), itemp.getHeight(null),
		              Color.white, null);
		          else 
		            g.drawImage(itemp,
		              (width - itemp.getWidth(null)) / 2, 0,
		              itemp.getWidth(null), itemp.getHeight(null),
		              Color.white, null);
		         
		          g.dispose();
		          itemp = image;
		      }
			//压缩后图片
			ImageIO.write((BufferedImage) itemp, "JPEG", new File(newPath));
		} catch (IOException e) {
			// Read or write failures are printed only, so the caller learns of them only when the
			// output file cannot be read back.
			e.printStackTrace();
		}
	}
	
	 /**
     * 制作征信扫描件方法
     * @return 制作成功返回1，否则返回0
     */
    public static String MergeCreditImage(String creditFKPath, String creditFSPath, String creditPath){
    	String noteValue="0";
    	
    	// split takes a regular expression, so any character stands in for the dot:
    	// "/x/DS1_004.jpg" becomes "/x/DS1_004_1.jpg".
    	String creditFKPath_small = creditFKPath.split(".jpg")[0]+"_1.jpg";
    	String creditFSPath_small = creditFSPath.split(".jpg")[0]+"_1.jpg";
    	
        // creditPath must contain "DS". pathParts[1] becomes the file name, so any text after a
        // second "DS" is dropped, and with no "DS" at all the index fails and "0" is returned.
        String[] pathParts = creditPath.split("DS");
    	// Unused.
    	Image srcImage1= null;
    	Image srcImage2= null;
    	
    	// The outer catch absorbs every other failure, including a creditPath with no "DS", and
    	// leaves the result "0".
    	try {
    		try {
    			//压缩 --> 定义压缩后的imagePath地址
    			scale2(creditFKPath, creditFKPath_small, 204, 324, true);
    			scale2(creditFSPath, creditFSPath_small, 204, 324, true);
    			// If scale2 wrote no file, this read throws IOException and the method returns
    			// "0".
    			BufferedImage image1 = getBufferedImage(creditFKPath_small);
				BufferedImage image2 = getBufferedImage(creditFSPath_small);
				
				BufferedImage mergeImage = null;
				
				mergeImage=mergeImage(image1, image2);
				System.out.println("生成的扫描件名称为:"+"DS"+pathParts[1]);
				// Saves into the directory part under "DS" plus the rest: "/x/DS77.jpg" is saved
				// as "DS77.jpg" in "/x/".
				boolean saved = saveImage(mergeImage,pathParts[0],"DS"+pathParts[1],"jpg");
				System.out.println("扫描件制作合并完毕!");
				noteValue = saved ? "1" : "0";
			} catch (IOException e){
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// 其他异常忽略，返回0
		}
		
    	return noteValue;   	    	 	
    }
	
	public void test_convert(String filePathIn, String filePathOutput)
	{	 
		try{
			File file = new File(filePathIn);
			FileInputStream fis = new FileInputStream(file);  
			// The whole input is loaded into one array sized by the file length; a single read
			// call is trusted to fill it.
			byte[] data = new byte[(int) file.length()];
			fis.read(data);	
				
			// Fixed 1 MiB output buffer; the native call returns how many bytes it wrote.
			byte[] out = new byte[1024*1024] ;
			int nRet = EXOCREngine.INSTANCE.convert( data, data.length, out, out.length) ;
			
			// Zero or a negative result writes no output file.
			if ( nRet > 0 )
			{
				FileOutputStream fos = new FileOutputStream(filePathOutput);
				fos.write(out, 0, nRet);
				fos.close() ;
			}
		}catch (Exception e){
			// Every failure, including an Error from loading the native library, is printed and
			// swallowed.
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		} catch (Throwable e){
			e.printStackTrace();
		}	
	} 

	/**
	 * JNA loads the library when the interface is first initialised and maps convert to the native
	 * function of the same name; byte arrays are passed as native buffers and copied back after
	 * the call.
	 */
	public static interface EXOCREngine extends Library {
		EXOCREngine INSTANCE = Native.loadLibrary("/wls/filesave/libexocrengine.so", EXOCREngine.class);
		
		int convert(byte[] ibuffer_addr, int ibuffer_len, byte[] out_addr, int outbuffer_len);
	}
}
