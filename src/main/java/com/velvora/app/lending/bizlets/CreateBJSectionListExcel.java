/*
 * Builds an Excel payment list for a set of loan putouts and packs it into a zip. run turns an
 * '@'-separated SerialNo attribute into a key list. CreateXls queries each putout with its
 * customer and fee data and writes two sheet rows per putout to a timestamped .xls file under
 * sFilePath. CredteZip zips that file into the same directory and returns the zip path, or an
 * empty string if zipping fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CreateBJSectionListExcel extends Bizlet {
	public static String sFilePath = "/wls/filesave/document/credit_xls/";

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String objectno = DataConvert.toString((String) this.getAttribute("SerialNo"));
		String objectnokeys = "";
		// Expects every serial number to be followed by '@': "A@B@" becomes "A','B','", and
		// dropping the last three characters leaves "A','B", which CreateXls splits back into A
		// and B.
		if (objectno != null && !objectno.equals("")) {
			String msg = objectno.replaceAll("@", "','");
			objectnokeys = msg.substring(0, msg.length() - 3);
		}

		if (objectno == null) {
			objectnokeys = "";
		}
		String sPathName = CreateXls(objectnokeys, Sqlca);
		String sPathCer = CredteZip(sPathName);

		return sPathCer;

	}

	public static String CreateXls(String objectnos, Transaction Sqlca) throws Exception {
		// 生成文件对象的时候 最好加上一个时间戳之类的能有唯一性的后缀
		String fileName = "BJ" + String.valueOf(System.currentTimeMillis()) + ".xls";
		File file = new File(sFilePath + fileName);
		FileOutputStream fos = new FileOutputStream(file);
		WritableWorkbook wwb = Workbook.createWorkbook(fos);
		WritableSheet ws = wwb.createSheet("北京银行划款清单", 0);
		ws.addCell(new Label(0, 0, "序号"));
		ws.addCell(new Label(1, 0, "客户姓名"));
		ws.addCell(new Label(2, 0, "身份证"));
		ws.addCell(new Label(3, 0, "贷款金额(元)"));
		ws.addCell(new Label(4, 0, "收款账户名称"));
		ws.addCell(new Label(5, 0, "收款账号/卡号"));
		ws.addCell(new Label(6, 0, "收款金额(元)"));
		ws.addCell(new Label(7, 0, "手机号码"));

		ResultSet rs = null;
		int innumber = 1;

		int k = 1;

		// One ? is appended per key, so the IN list always has as many placeholders as bound
		// values.
		String[] keys = (objectnos == null ? "" : objectnos).split("','", -1);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
        
		// FeeSum is BusinessSum times Feeproportior divided by 100, and FeeBusinessSum is the
		// remainder: a 10000 loan at 2 gives a fee of 200 and 9800 paid out. Only putouts with
		// PutoutStatus '0' and a fee row of type 001 for SWPutOutApply are listed.
		String sql = " select BP.CustomerName as CustomerName,II.CertID as CertID,"
				+ "BP.BusinessSum as BusinessSum,BP.GatheringName as GatheringName, "
				+ "BP.Deductaccno as Deductaccno,BP.GatheringCardID as GatheringCardID,"
				+ "AFI.Feeproportior as Feeproportior,  II.MobileTelephone as MobileTelephone,"
				 + "(BP.BusinessSum * AFI.Feeproportior)/100 as FeeSum,"
		         + "(BP.BusinessSum-BP.BusinessSum * AFI.Feeproportior/100) as FeeBusinessSum,"
				+ " BP.GatheringCardID as GatheringCardID,AFI.Feeproportior as Feeproportior,II.MobileTelephone as MobileTelephone  "
				+ "from Business_Putout BP,Ind_Info II,Acct_Fee_Info AFI "
				+ "where BP.CustomerID=II.CustomerID and BP.PutoutStatus='0' and  BP.SerialNo=AFI.ObjectNo and AFI.ObjectType='SWPutOutApply' and AFI.Feetype='001' and BP.SerialNo in ("
				+ placeholders + ") order by BP.OperateOrgID  DESC,BP.Serialno DESC";

		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < keys.length; i++) {
			ps.setString(i + 1, keys[i]);
		}
		rs = ps.executeQuery();

		while (rs.next()) {
			// 设置行和列的值，每笔业务占两行
			ws.mergeCells(0, k, 0, k+1);
			ws.addCell(new Label(0, k, String.valueOf(innumber)));

			ws.mergeCells(1, k, 1, k+1);
			ws.addCell(new Label(1, k, DataConvert.toString(rs.getString("CustomerName"))));

			ws.mergeCells(2, k, 2, k+1);
			ws.addCell(new Label(2, k, DataConvert.toString(rs.getString("CertID"))));

			ws.mergeCells(3, k, 3, k+1);
			ws.addCell(new Label(3, k, DataConvert.toString(rs.getString("BusinessSum")))); // 本金

			// （4-1） 收款账户名称
			ws.addCell(new Label(4, k, DataConvert.toString(rs.getString("GatheringName"))));
			// The lower cells of columns 4 and 5 hold the same constants for every putout.
			ws.addCell(new Label(4, k+1, "示例收款单位"));

			// （4-2） 收款账号/卡号
			ws.addCell(new Label(5, k, DataConvert.toString(rs.getString("GatheringCardID"))));
			ws.addCell(new Label(5, k+1, "00000000000000000000000"));

			// （4-3） 收款金额(元)：扣除服务费后的金额，下一行为服务费
			ws.addCell(new Label(6, k, DataConvert.toString(rs.getString("FeeBusinessSum"))));

			ws.addCell(new Label(6, k+1, DataConvert.toString(rs.getString("FeeSum"))));

			ws.mergeCells(7, k, 7, k+1);
			ws.addCell(new Label(7, k, DataConvert.toString(rs.getString("MobileTelephone"))));

			k=k+2;
			innumber++;
			
		}
		rs.close();
		ps.close();
		// write must come before close so the workbook content reaches the stream, and fos is
		// closed last.
		wwb.write();
		wwb.close();
		fos.close();

		return sFilePath + fileName;

	}

	public static String CredteZip(String sPath) {
		String path = "";

		// The zip file is named after the current time in milliseconds.
		String fileZipName = String.valueOf(System.currentTimeMillis());

		FileToZip fzp = new FileToZip();
		boolean result = FileToZip.fileToZip(sPath, sFilePath, fileZipName);
		if (result) {

			ARE.getLog().warn(sPath + "======" + fzp);
			path = sFilePath + "/" + fileZipName + ".zip";

		} else {
			ARE.getLog().warn("生成失败");

		}

		return path;
	}

}
