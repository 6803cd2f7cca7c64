/*
 * Loads a pipe-delimited response file, read as GBK text, into the FileInput_TmpInfo staging table
 * and marks that file as processed. execute looks up the pending path in inputsftpfile_info, hands
 * it to readTextFile, and after a successful load calls clearPar to reset the per-row fields.
 * readTextFile drives a SFTPResponseSerialFileDetail: it opens the insert, copies each parsed row
 * into it, sends the batch, and only then sets ExecuFlag to 1 for that path. A failed load
 * therefore leaves the row pending for the next run. unitStatus 1 means loaded or nothing to load,
 * and 2 means failure.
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

public class SFTPResponseSerialFile  extends CommonExecuteUnit {
	PreparedStatement ps = null;
	String sSql = "";
	int iCount = 0;
	/**
	 * These instance fields hold the row currently being parsed; readTextFile overwrites them for
	 * each line, and clearPar resets them.
	 */
	String TranType ="";
	String ApplyDate ="";
	String Serialno ="";
	String TranStatus ="";
	String PutOutNo ="";
	double Balance =0.00;
	int LoanTerm ;
	String PutoutDate ="";
	String MaturityDate ="";
	int Cterm;
	double Monthpay=0.00;
	double Businessrate=0.00;
	String FileType="";
	String DeductDate="";

	public int execute() {
		PreparedStatement ps = null;
		ResultSet rs = null;	
		try{
			// A flag of "skip" returns 1 at once, but the finally block still runs and calls
			// clearResource.
			String sSerialFlag = super.init();
			//判读本次任务是否执行
			if(sSerialFlag.equalsIgnoreCase("skip"))
				return 1;
			String FilePath ="";
			//查询需要读取的文件路径
			ps=this.connection.prepareStatement("select FilePath from inputsftpfile_info where ExecuFlag = '0' and FileName like 'BRRec%'");
			rs = ps.executeQuery();
			// Each row overwrites FilePath, so with several pending BRRec files only the last one
			// returned is loaded in this run; with none, FilePath stays empty.
			while(rs.next()){
				FilePath=rs.getString("FilePath");
			}
			// Read failures are printed and, when a pending file was found, rethrown here, so
			// unitStatus is set to 2 afterwards. With no pending file it stays 1.
			try {
				readTextFile(FilePath ,connection);
				clearPar();
			} catch (Exception e) {
				e.printStackTrace();	
				if (!"".equals(FilePath)) throw e;
			}			
			unitStatus=1;
		}catch(Exception e){
			unitStatus=2;
			e.printStackTrace();		
		}finally{
			try {
				if(rs!=null){
				rs.close();
				rs=null;
				}
				if(ps!=null){
				ps.close();
				ps=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//清理资源
			this.clearResource();
		}
	return unitStatus;
	}

	public void readTextFile(String path,Connection connection) throws Exception {
		PreparedStatement ps = null;
		SFTPResponseSerialFileDetail ptfid = new SFTPResponseSerialFileDetail();
		//打开ptfid，准备数据
		ptfid.OpenInsertDetail(connection);
		try {
			String encoding ="GBK";// 字符编码(可解决中文乱码问题
			int i =0;
			// An empty path is not a file, so it reaches the else branch and its exception;
			// execute then swallows that exception because FilePath is empty.
			File file = new File(path);
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), encoding);// 考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineDate = null;
				while ((lineDate = bufferedReader.readLine()) != null) {	
					//表头首行不用读入
					if(i==0){
						i++;
						continue;
					}
					//空行不读入
					if(lineDate.length()==0||lineDate==null){
						continue;
					}
					//处理读入数据
		        	String[] arrData = lineDate.split("\\|", -1);
		        	TranType =arrData[0];//交易代码
	        		ApplyDate =arrData[1];//申请日期
	        		PutOutNo =arrData[2];//合同编号
	        		TranStatus =arrData[3];//交易状态
	        		Serialno =arrData[4];//交易序号
	        		Balance=DataConvert.toDouble(DataConvert.toString(arrData[5])); //贷款余额
	        		LoanTerm=DataConvert.toInt(DataConvert.toString(arrData[6])); //贷款期限
	        		PutoutDate =arrData[7];//发放日期
	        		MaturityDate =arrData[8];//到期日期
	        		Cterm=DataConvert.toInt(DataConvert.toString(arrData[9])); //逾期期数
	        		Monthpay=DataConvert.toDouble(DataConvert.toString(arrData[10])); //月供金额
	        		Businessrate=DataConvert.toDouble(DataConvert.toString(arrData[11])); //利率
	        		
	        		ptfid.setDeductDate(deductDate);
	        		ptfid.setTranType(TranType);
	        		ptfid.setApplyDate(ApplyDate);
	        		ptfid.setSerialno(Serialno);
	        		ptfid.setTranStatus(TranStatus);
	        		ptfid.setPutOutNo(PutOutNo);
	        		ptfid.setBalance(Balance);
	        		ptfid.setLoanTerm(LoanTerm);
	        		ptfid.setPutoutDate(PutoutDate);
	        		ptfid.setMaturityDate(MaturityDate);
	        		ptfid.setCterm(Cterm);
	        		ptfid.setMonthpay(Monthpay);
	        		ptfid.setBusinessrate(Businessrate);
	        		ptfid.setFileType(FileType);
	        		//数据插入FileInput_TmpInfo表
	    			ptfid.InsertDetail();           
				}
				//关闭文件读取
				read.close();
				// 提交
				ptfid.executeBatch();
				//修改标志位
				ps = this.connection.prepareStatement(" update inputsftpfile_info set ExecuFlag = '1' where ExecuFlag = '0' and FileName like 'BRRec%' and FilePath = ?");
				ps.setString(1, path);
				ps.execute();	
			} else {
				System.out.println("找不到指定的文件");
				throw new Exception("找不到指定的文件，请检查！");
			}
		} catch (Exception e) {
			// Any failure, whether a missing file, a short line or a database error, is printed
			// and rethrown as a new message-less Exception, which execute receives.
			System.out.println("读取文件内容出错");
			e.printStackTrace();
			throw new Exception();
		} finally {
			if(ps!=null){
			ps.close();
			ps=null;
			}
			// close releases the detail object's prepared insert whether or not the load
			// succeeded.
			if(ptfid!=null){
			ptfid.close();
			}
		}		
	}
	
	//清理参数
	public void clearPar(){
		//sql清空	
		ps = null;
		// The ps cleared here is the field, not the locals of the same name in execute and
		// readTextFile.
		sSql = "";
		//计数清空
		iCount = 0;
		//数据结果清空
		TranType ="";
		ApplyDate ="";
		Serialno ="";
		TranStatus ="";
		PutOutNo ="";
		Balance =0.00;
		LoanTerm =0;
		PutoutDate ="";
		MaturityDate ="";
		Cterm=0;
		Monthpay=0.00;
		Businessrate=0.00;
		FileType="";
		DeductDate="";
	}

}
