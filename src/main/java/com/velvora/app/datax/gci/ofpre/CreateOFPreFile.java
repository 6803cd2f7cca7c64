/*
 * Writes one pipe-delimited .dat file for each organization with OrgLevel '3', listing that
 * organization's subject amounts for the deduct date. execute runs init, ends with status 1 when
 * init returns skip, and otherwise calls CreateFile; any exception sets status 2. CreateFile
 * prepares a detail query and a totals query once and rebinds them for each organization. Each
 * file gets one "10|" line per amount row, then a single "20|" summary line.
 */
package com.velvora.app.datax.gci.ofpre;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * DataX节点：生成OF预跑批文件
 * 
 */
public class CreateOFPreFile extends CommonExecuteUnit {

	/**
	 * Rebuilt from the FileUrl property on every organization pass in CreateFile, so it holds the
	 * directory of the last file written.
	 */
	private String sFileUrl;// 文件路径
	private String NASUrl;// NAS服务IP地址路径

	/**
	 * DataX节点主函数
	 */
	public int execute() {
		try {
			String sProcessResult = init();
			// A skip result returns 1, the same code as success, without touching any file.
			if(sProcessResult.equalsIgnoreCase("skip")){
				return 1;
			}
			logger.info("生成OF预跑批文件......");
			sFileUrl = getProperty("FileUrl");
			CreateFile();
			logger.info("生成OF预跑批文件完成！");

			// clearResource runs on both the success and the failure path.
			unitStatus = 1;
			clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
		}
		return unitStatus;
	}

	/*
	 * 生成OF传输文件
	 */
	public void CreateFile() throws SQLException, IOException, ParseException {

		String sCurrentDate = "";// 系统当前日期
		String sCurrentMonth = "";// 系统当前月份

		// The filter matches the organization itself or any organization whose relativeOrgID
		// points to it, so rows of linked organizations land in the same file; nvl turns null
		// amounts into 0.0.
		String sSelectSQL = " select so.Currency,oi.OrgID,so.SubjectNo,nvl(so.DebitAmt,0.0) as DebitAmt,nvl(so.CreditAmt,0.0) as CreditAmt,oi.MainFrameOrgID "
				+ " from Subject_OccurAmt so,org_info oi "
				+ " where so.orgid = oi.OrgID and (oi.relativeOrgID = ? or oi.OrgID = ?) and so.OccurDate = ? ";
		PreparedStatement psDetailInfo = connection.prepareStatement(sSelectSQL);
		// Uses the same join and filter as the detail query, so icount equals the number of "10|"
		// lines written. An aggregate without GROUP BY returns one row even when nothing matches,
		// giving count 0 and sums of 0.0.
		sSelectSQL = "select count(*) as icount,nvl(sum(so.DebitAmt),0.0) as OrgSumDebitAmt,nvl(sum(so.CreditAmt),0.0) as OrgSumCreditAmt "
				+ " from Subject_OccurAmt so,org_info oi "
				+ " where so.orgid = oi.OrgID and (oi.RelativeOrgID = ? or oi.OrgID = ? ) and so.OccurDate = ? ";
		PreparedStatement psTotalInfo = connection.prepareStatement(sSelectSQL);

		// 从数据库中获取传输的内容
		sSelectSQL = " select OrgID,MainFrameOrgID from Org_Info where OrgLevel = '3' ";
		PreparedStatement pstmt = connection.prepareStatement(sSelectSQL);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			NASUrl = ARE.getProperty("NASUrl");
			sFileUrl = getProperty("FileUrl");
			// Slashes are removed, so a date held as YYYY/MM/DD becomes YYYYMMDD for the path and
			// the file name.
			sCurrentDate = StringFunction.replace(deductDate, "/", "");
			sCurrentMonth = StringFunction.replace(currentMonth, "/", "");
			sFileUrl = StringFunction.replace(sFileUrl, "{$CurrentDate}", sCurrentDate);
			sFileUrl = StringFunction.replace(sFileUrl, "{$CurrentMonth}", sCurrentMonth);
			// The directory is plain string concatenation, so FileUrl must end with a path
			// separator for the file name appended below to fall inside it.
			sFileUrl = NASUrl + sFileUrl;
			File f = new File(sFileUrl);
			if (!f.exists()) {
				f.mkdirs();
			}
			/** 创建文件 */
			// 文件名称 sFileUrl A3_ADY_YYYYMMDD_FBISCODE.dat
			String sFileUrlAll = sFileUrl + "A3_ADY_" + sCurrentDate + "_" + rs.getString("MainFrameOrgID") + ".dat";
			// FileWriter replaces any existing file of the same name.
			FileWriter fw = new FileWriter(sFileUrlAll);
			String sEnter = "\n";
			String sStr = "";
			// 组织机构
			String sOrgID = "";
			String sTotalHead = "";
			String sTotalBody = "";
			
			//以下是根据O-F文件接口方案写死的数据
			String sReservE_USerCODE = "";// 预留用户代码 可为空
			String sChargeSigN = "";// 借贷标志 可为空
			String sTraNSActioNCODE = "";// 交易码 可为空
			String sExplaiN = "";// 摘要 可为空
			String sLiquidatioNAMT = "";// 预算金额 可为空
			String sTargeT_FBISCODE = "";// 目标金融机构代码 可为空
			String sAbstracTCODE = "";// 摘要代码 可为空
			String sAbstracTEXPLaiN = "";// 摘要说明 可为空
			String sReservE_FIelD = "";// 预留字段 可为空

			// 单条明细
			sOrgID = rs.getString("OrgID");
			psDetailInfo.setString(1, sOrgID);
			psDetailInfo.setString(2, sOrgID);
			psDetailInfo.setString(3, deductDate);
			ResultSet rsDetail = psDetailInfo.executeQuery();
			while (rsDetail.next()) {
				// Each detail line has 15 fields, each followed by "|", including the last; the
				// fixed fields stay empty.
				sStr = "10|";
				sStr += rsDetail.getString("Currency") + "|";// 币种
				sStr += rsDetail.getString("MainFrameOrgID") + "|";// 目标机构id
				sStr += sReservE_USerCODE + "|";
				sStr += rsDetail.getString("SubjectNo") + "|";// 科目号
				sStr += sChargeSigN + "|";
				sStr += sTraNSActioNCODE + "|";
				sStr += sExplaiN + "|";
				sStr += sLiquidatioNAMT + "|";
				sStr += rsDetail.getString("DebitAmt") + "|";// 借方发生额
				sStr += rsDetail.getString("CreditAmt") + "|";// 贷方发生额
				sStr += sTargeT_FBISCODE + "|";
				sStr += sAbstracTCODE + "|";
				sStr += sAbstracTEXPLaiN + "|";
				sStr += sReservE_FIelD + "|";

				sStr += sEnter;
				fw.write(sStr);
			}
			rsDetail.close();

			sTotalHead = "20|";
			sTotalBody = "";
			sOrgID = rs.getString("OrgID");
			psTotalInfo.setString(1, sOrgID);
			psTotalInfo.setString(2, sOrgID);
			psTotalInfo.setString(3, deductDate);
			ResultSet rsTotal = psTotalInfo.executeQuery();
			while (rsTotal.next()) {
				sTotalBody += rsTotal.getInt("icount") + "|";// 明细记录数
				sTotalBody += sCurrentDate + "|";// 账务日期
				sTotalBody += rsTotal.getString("OrgSumDebitAmt") + "|";// 借方发生额合计
				sTotalBody += rsTotal.getString("OrgSumCreditAmt") + "|";// 贷方发生额合计

				// The summary line is written without a trailing newline.
				fw.write(sTotalHead + sTotalBody);
			}

			// 关闭文件写入流
			fw.close();
			rsTotal.close();
		}

		// 关闭数据库读取流
		rs.getStatement().close();
		pstmt.close();
		psDetailInfo.close();
		psTotalInfo.close();

	}

}
