/*
 * Finds the pending inputsftpfile_info entry whose FileName starts with BD, loads that GBK text
 * file line by line into FileInput_TmpInfo through an SFTPBillFileDetail batch writer, and then
 * sets that entry's ExecuFlag to 1. execute gets the path from the query and calls readTextFile
 * with the unit's connection. It calls clearPar to reset the per-line fields only when the read
 * returns normally. readTextFile parses each data line into the instance fields, copies them onto
 * one reused detail object and queues one insert per line. The unit returns 1 on success or when
 * init answers skip, and 2 when a pending file fails.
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

/**
 * Batch unit that loads the pending BD bill file listed in inputsftpfile_info into
 * FileInput_TmpInfo, one row per data line, and then marks that BD entry as executed.
 */
public class SFTPBillFile extends CommonExecuteUnit {

	PreparedStatement ps = null;
	String sSql = "";
	int iCount = 0;

	// 基础信息
	String PutOutNo = ""; // 借据号
	String Serialno = ""; // 批号
	String Currency = ""; // 币种
	double PutoutBusinesssum = 0.0; // 出帐金额
	double BillBusinesssum = 0.0; // 账单金额
	double Executerate = 0.0; // 执行利率
	double OverDuerate = 0.0; // 逾期利率
	String Returntype = ""; // 还款法式
	String IfBlockInte = ""; // 利息控制标志
	String PutOutDate = ""; // 放款日期
	String MaturityDate = ""; // 还款日期
	String Putoutstatus = ""; // 借据状态 正常、逾期
	String Putoutcardid = ""; // 扣款卡号
	String Deductaccno = ""; // 扣款账号
	double Paycurrentcorp = 0.0; // 应还本金
	int Cterm = 0; // 当期应还总期数
	int Scterm = 0; // 当期后期数
	String CloseDate = ""; // 借据到期日
	String FileType = "";
	
	//逾期借据带入
	String DeductDate = deductDate; // 执行日期
	String OverDueDate = ""; // 逾期起始日
	double OverDueCarp = 0.0; // 逾期本金
	double OverDueInter = 0.0; // 逾期利息
	double OverDueInnerInteFine = 0.0; // 内部罚息
	double OverDueOutInteFine = 0.0; // 外部罚息

	@Override
	public int execute() {

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// The finally block still runs after this early return, so clearResource is also
			// called on the skip path.
			if (super.init().equalsIgnoreCase("skip")) {
				return 1;
			}

			String FilePath = "";
			// 找到需要读取的文件路径
			ps = this.connection
					.prepareStatement(" select FilePath from inputsftpfile_info where ExecuFlag = '0' and FileName like 'BD%' ");
			rs = ps.executeQuery();
			// Only the last row's path survives the loop. With several pending BD entries and no
			// ORDER BY, the database's row order decides which one is loaded, and the others stay
			// at ExecuFlag 0.
			while (rs.next()) {
				FilePath = rs.getString("FilePath");
			}

			// A read failure is printed here and, when a pending file was found, passed on, so the
			// unit ends with status 2 and the update to ExecuFlag is not reached.
			try {
				readTextFile(FilePath, this.connection);
				clearPar();
			} catch (Exception e) {
				e.printStackTrace();
				// An empty FilePath means no pending BD row was found: new File("") is not a file,
				// the not-found failure is swallowed here, and the unit still reports status 1.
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
		InputStreamReader read = null;
		
		// One detail object serves every line, and each line sets all of its fields before
		// InsertDetail, so no value carries over from the previous row.
		SFTPBillFileDetail detail = new SFTPBillFileDetail();
		detail.OpenInsertDetail(conn);

		try {
			String encoding = "GBK";
			int iCount = 0;
			File file = new File(filePath);

			if (file.isFile() && file.exists()) {// 判断文件是否存在
				read = new InputStreamReader(new FileInputStream(file), encoding);// 考虑到编码格式

				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;

				// iCount counts every physical line, including skipped empty ones, so only the
				// first line is treated as a header.
				while ((lineTxt = bufferedReader.readLine()) != null) {

					// (1)标题行、空行、空内容不处理
					if (iCount != 0 && lineTxt.length() != 0 && lineTxt != null) {
						// (8)以 | 分割，取出每个字段
						String s[] = lineTxt.split("\\|", -1);

						// The -1 split limit keeps trailing empty fields, so a line ending in "|"
						// still yields its last field. A line with fewer than 23 fields throws
						// ArrayIndexOutOfBoundsException and aborts the whole file before the
						// ExecuFlag update.
						PutOutNo = s[0];
						Serialno = s[1];
						Currency = s[2];
						PutoutBusinesssum = DataConvert.toDouble(DataConvert.toString(s[3]));
						BillBusinesssum = DataConvert.toDouble(DataConvert.toString(s[4]));
						String KeyPutoutstatus = "";
						
						//执行利率
						String executerate = s[5];
						// Empty rate fields become "0" before conversion; the other numeric fields
						// go to DataConvert as read.
						if(executerate.equals("") || executerate == null){
							executerate = "0";
						}
						Executerate = DataConvert.toDouble(DataConvert.toString(executerate));
						//逾期利率
						String overduerate = s[6];
						if(overduerate.equals("") || overduerate == null){
							overduerate = "0";
						}
						OverDuerate = DataConvert.toDouble(DataConvert.toString(overduerate));
						Returntype = s[7];
						IfBlockInte = s[8];
						PutOutDate = s[9];
						MaturityDate = s[10];
						Putoutstatus = s[11];
						Putoutcardid = s[12];
						Deductaccno = s[13];
						//当期应还本金
						String paycurrentcorp = s[14];
						if(paycurrentcorp == null || paycurrentcorp.equals("")){
							paycurrentcorp = "0";
						}
						Paycurrentcorp = DataConvert.toDouble(DataConvert.toString(paycurrentcorp));
						Cterm = DataConvert.toInt(DataConvert.toString(s[15]));
						Scterm = DataConvert.toInt(DataConvert.toString(s[16]));
						CloseDate = s[17];
						
						//逾期借据字段
						//逾期起始日
						OverDueDate = s[18];			
						OverDueCarp = DataConvert.toDouble(DataConvert.toString(s[19]));
						OverDueInter = DataConvert.toDouble(DataConvert.toString(s[20]));
						OverDueInnerInteFine = DataConvert.toDouble(DataConvert.toString(s[21]));
						OverDueOutInteFine = DataConvert.toDouble(DataConvert.toString(s[22]));

						// 给实体类赋值
						detail.setDeductDate(deductDate);
						detail.setPutOutNo(PutOutNo);
						detail.setSerialNo(Serialno);
						detail.setCurrency(Currency);
						detail.setPutoutBusinesssum(PutoutBusinesssum);
						detail.setBillBusinesssum(BillBusinesssum);
						detail.setExecuterate(Executerate);
						detail.setOverDuerate(OverDuerate);
						detail.setReturntype(Returntype);
						detail.setIfBlockInte(IfBlockInte);
						detail.setPutOutDate(PutOutDate);
						detail.setMaturityDate(MaturityDate);
						detail.setPutoutstatus(Putoutstatus);
						detail.setPutoutcardid(Putoutcardid);
						detail.setDeductaccno(Deductaccno);
						detail.setPaycurrentcorp(Paycurrentcorp);
						detail.setCterm(Cterm);
						detail.setScterm(Scterm);
						detail.setCloseDate(CloseDate);
						// FileType is never filled from the line, and InsertDetail binds the
						// constant BillFile to that column regardless.
						detail.setFileType(FileType);
						//逾期借据
						detail.setOverDueDate(OverDueDate);
						detail.setOverDueCarp(OverDueCarp);
						detail.setOverDueInter(OverDueInter);
						detail.setOverDueInnerInteFine(OverDueInnerInteFine);
						detail.setOverDueOutInteFine(OverDueOutInteFine);
						
						// 插入记录
						detail.InsertDetail();
					}
					iCount++;
				}
				read.close();
				
				// Sends the rows left over after InsertDetail's 2000-row flushes; for example,
				// 4500 data lines go out as 2000, 2000 and then these last 500.
				detail.executeBatch();


				// (10)执行结束后更改表---文件处理状态字段 执行标志(ExecuFlag) 为 已执行(1)
				ps = this.connection
						.prepareStatement(" update inputsftpfile_info set ExecuFlag = '1' where ExecuFlag = '0' and FileName like 'BD%' and FilePath = ? ");
				// The update runs only after the batch has been executed, so a file that fails
				// while reading keeps its entry at ExecuFlag 0.
				ps.setString(1, filePath);
				// Marks only the pending BD entry whose file was read.
				ps.execute();

			} else {// 找不到指定的文件
				System.out.println("找不到指定的文件");
				throw new Exception("找不到指定的文件，请检查！");
			}
		} catch (Exception e) {
			// If a failure comes after 2000 or more data lines, the chunks InsertDetail already
			// executed have been sent even though ExecuFlag stays 0.
			System.out.println("读取文件内容出错");
			e.printStackTrace();
			// The caught exception is printed above and replaced by a bare Exception, so the
			// caller gets no message or cause.
			throw new Exception();
		} finally {
			if (read != null) {
				read.close();
			}
			if (ps != null) {
				ps.close();
				ps = null;
			}
			// Closing the detail closes its insert statement but sends nothing, which is why
			// executeBatch has to run earlier.
			if (detail != null) {
				detail.close();
				detail = null;
			}
		}
	}
	
	/**
	 * Resets the per-line fields to their declared starting values; execute calls it only after
	 * readTextFile returns normally.
	 */
	public void clearPar() {
		ps = null;
		sSql = "";
		iCount = 0;

		// 基础信息
		PutOutNo = ""; // 借据号
		Serialno = ""; // 批号
		Currency = ""; // 币种
		PutoutBusinesssum = 0.0; // 出帐金额
		BillBusinesssum = 0.0; // 账单金额
		Executerate = 0.0; // 执行利率
		OverDuerate = 0.0; // 逾期利率
		Returntype = ""; // 还款法式
		IfBlockInte = ""; // 利息控制标志
		PutOutDate = ""; // 放款日期
		MaturityDate = ""; // 还款日期
		Putoutstatus = ""; // 借据状态 正常、逾期
		Putoutcardid = ""; // 扣款卡号
		Deductaccno = ""; // 扣款账号
		Paycurrentcorp = 0.0; // 应还本金
		Cterm = 0; // 当期应还总期数
		Scterm = 0; // 当期后期数
		CloseDate = ""; // 借据到期日
		FileType = "";
		
		//逾期借据带入
		DeductDate = deductDate; // 执行日期
		OverDueDate = ""; // 逾期起始日
		OverDueCarp = 0.0; // 逾期本金
		OverDueInter = 0.0; // 逾期利息
		OverDueInnerInteFine = 0.0; // 内部罚息
		OverDueOutInteFine = 0.0; // 外部罚息
		
	}
}
