/*
 * Loads the pending inputsftpfile_info entry whose FileName starts with BRP. The GBK text file is
 * read line by line, each data line is split into ten fields, and each is queued as an insert
 * through a reused SFTPInputLoanStatusDetail. execute finds the path and calls readTextFile, which
 * sets the entry's ExecuFlag to 1 after the batch is sent. clearPar then resets the per-line
 * fields, but only after a successful read. An empty path, meaning no pending entry, fails the
 * file check, and that failure is swallowed so the unit reports 1.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.util.DataConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SFTPInputLoanStatus extends CommonExecuteUnit {

	PreparedStatement ps = null;
	String sSql = "";
	int iCount = 0;

	// 基础信息
	String Serialno = ""; // 批号
	String FileType = ""; // 文件类型 
	String PutOutNo = "";
	int STerm = 0; // 期次
	String BeginDate = ""; // 起始日期
	String PayDate = ""; // 应还款日期
	String Currency = ""; // 币种
	double Executerate = 0.0; // 利率
	double BusinessSum = 0.0; // 金额
	double PayOverdueCorp = 0.0; // 逾期本金
	double PayInte = 0.0; // 逾期利息
	String Status = ""; // 状态
	String sFileType = "";
	
	@Override
	public int execute() {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			if (super.init().equalsIgnoreCase("skip")) {
				return 1;
			}

			String FilePath = "";
			// 找到需要读取的文件路径
			ps = this.connection
					.prepareStatement(" select FilePath from inputsftpfile_info where ExecuFlag = '0' and FileName like 'BRP%' ");
			rs = ps.executeQuery();
			// Only the last row's path is kept. With several pending BRP entries and no ORDER BY,
			// one of them is loaded per run and the rest stay at ExecuFlag 0.
			while (rs.next()) {
				FilePath = rs.getString("FilePath");
			}

			// Failures are printed and, when a pending file was found, passed on, so the unit
			// reports status 2.
			try {
				readTextFile(FilePath, this.connection);
				clearPar();
			} catch (Exception e) {
				e.printStackTrace();
				if (!"".equals(FilePath)) throw e;
			}

			this.unitStatus = 1;
		} catch (Exception e) {
			this.unitStatus = 2;
			e.printStackTrace();

		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.clearResource();
		}

		return unitStatus;
	}

	// 逐行读取入库
	public void readTextFile(String filePath, Connection conn) throws Exception {

		PreparedStatement ps = null;
		
		SFTPInputLoanStatusDetail detail = new SFTPInputLoanStatusDetail();
		detail.OpenInsertDetail(conn);
		boolean loaded = false;

		try {
			String encoding = "GBK";
			int iCount = 0;
			File file = new File(filePath);
			InputStreamReader read = null;

			if (file.isFile() && file.exists()) {// 判断文件是否存在
				read = new InputStreamReader(new FileInputStream(file), encoding);// 考虑到编码格式

				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;

				// iCount also counts skipped empty lines, so only the first physical line is
				// treated as a header.
				while ((lineTxt = bufferedReader.readLine()) != null) {

					// (1)标题行、空行、空内容不处理
					if (iCount != 0 && lineTxt.length() != 0 && lineTxt != null) {
						// (8)以 | 分割，取出每个字段
						String s[] = lineTxt.split("\\|", -1);

						//基础字段
						PutOutNo = s[0];
						// With the -1 split limit trailing empty fields are kept, and fields after
						// s[9] are ignored. A line with fewer than ten fields throws and aborts
						// the file before the ExecuFlag update.
						STerm = DataConvert.toInt(DataConvert.toString(s[1]));
						BeginDate = s[2];
						PayDate = s[3];
						Currency = s[4];
						Executerate = DataConvert.toDouble(DataConvert.toString(s[5]));
						BusinessSum = DataConvert.toDouble(DataConvert.toString(s[6]));
						PayOverdueCorp = DataConvert.toDouble(DataConvert.toString(s[7]));
						PayInte = DataConvert.toDouble(DataConvert.toString(s[8]));
						Status = s[9];
	

						// 给实体类赋值
						detail.setDeductDate(deductDate);
						detail.setPutOutNo(PutOutNo);
						detail.setSTerm(STerm);
						detail.setBeginDate(BeginDate);
						detail.setPayDate(PayDate);
						detail.setCurrency(Currency);
						detail.setExecuterate(Executerate);
						detail.setBusinessSum(BusinessSum);
						detail.setPayOverdueCorp(PayOverdueCorp);
						detail.setPayInte(PayInte);
						detail.setStatus(Status);
						// sFileType is only ever the empty string in this class, so every row gets
						// an empty file type.
						detail.setFileType(sFileType);

						// 插入记录
						detail.InsertDetail();
					}
					iCount++;
				}
				read.close();

				// The queued inserts are sent before the ExecuFlag update, so the entry is marked
				// only after its rows were executed.
				detail.executeBatch();

				// (10)执行结束后更改表---文件处理状态字段 执行标志(ExecuFlag) 为 已执行(1)
				ps = this.connection
						.prepareStatement(" update inputsftpfile_info set ExecuFlag = '1' where ExecuFlag = '0' and FileName like 'BRP%' and FilePath = ? ");
				ps.setString(1, filePath);
				// Marks only the pending BRP entry whose file was read.
				ps.execute();
				loaded = true;

			} else {// 找不到指定的文件
				System.out.println("找不到指定的文件");
				throw new Exception("找不到指定的文件，请检查！");
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
			// The caught exception is printed and replaced by a bare Exception with no message or
			// cause.
			throw new Exception();
		} finally {
			if (ps != null) {
				ps.close();
				ps = null;
			}
			if (detail != null) {
				// Runs before close, only after the file was loaded and marked. On failure, rows
				// batched before the error are not sent.
				if (loaded) detail.executeBatch();// 操作完成将剩余批量插入
				detail.close();
				detail = null;
			}
		}
	}
	
	public void clearPar(){
		ps = null;
		sSql = "";
		iCount = 0;

		Serialno = ""; // 批号
		FileType = ""; // 文件类型 
		PutOutNo = "";
		STerm = 0; // 期次
		BeginDate = ""; // 起始日期
		PayDate = ""; // 应还款日期
		Currency = ""; // 币种
		Executerate = 0.0; // 利率
		BusinessSum = 0.0; // 金额
		PayOverdueCorp = 0.0; // 逾期本金
		PayInte = 0.0; // 逾期利息
		Status = ""; // 状态
		sFileType = "";
	}
}
