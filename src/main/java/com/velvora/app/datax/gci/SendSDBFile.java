/*
 * Uploads a batch-deduction data file and its matching .chk file from a local NAS directory to a
 * remote server over FTPS, as one unit of a batch job. execute calls initPara, which reads the
 * file name from code_library and the paths, host and credentials from unit properties, then
 * chickFile, which tests both files for emptiness and writes Y or N to code_library attribute1,
 * then the two send methods. The pkfile and chkfile fields carry chickFile's results to the send
 * methods, so chickFile must run first; both start true, so sending before the check uploads
 * nothing. Any exception gives status 2, success gives 1.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.Statement;

public class SendSDBFile extends CommonExecuteUnit {
	private String homeFileUrl="";   
	private String sFileName="";   
	private String sServerIP="";   
	private int sPort=0;  
	private String sUserName="";   
	private String sPsw="";   
	private String sBFTSFileUrl="";   
	private String NASUrl = "";
	private boolean chkfile = true;
	private boolean pkfile = true;
	
	public int execute() {
		try{
			// A "skip" result from the base init ends the unit with status 1 without touching any
			// file or the database.
			if(super.init().equalsIgnoreCase("skip")) return 1;
			logger.info("============开始初始化上传SDB文件路由！=============");
			initPara();
			chickFile();
			logger.info("============初始化完成！===============");
			
			logger.info("============开始上传批扣文件！===============");
			sendSDBFile();
			logger.info("============上传批扣文件完成！===============");
			
			logger.info("============开始上传chk文件！===============");
			sendCHKFile();
			logger.info("============上传chk文件完成！===============");
			
			//成功返回1，失败返回2
			unitStatus=1;
			// clearResource runs on both the success and failure paths before the status is
			// returned.
			clearResource();
			return unitStatus;
		}catch(Exception e){
			logger.error(e.toString());
			e.printStackTrace();
			unitStatus=2;
			clearResource();
			return unitStatus;
		}
	}
	
	public void initPara() throws Exception{
		Statement stmt=connection.createStatement();

		ResultSet rs=stmt.executeQuery("select ITEMNAME from code_library cl"
                                     + " where cl.codeno='SDBDateFile' and cl.itemno='10'");
   	    // With no matching row, sFileName keeps its previous value.
   	    if(rs.next()){
   		 sFileName= rs.getString(1);
   	    }
        rs.close();
        stmt.close();
        // Replacing .chk with nothing turns a stored check-file name into the data-file name; .chk
        // is appended again wherever the check file is needed.
        sFileName = StringFunction.replace(sFileName, ".chk", "");
        NASUrl = ARE.getProperty("NASUrl");
        String finalUrl = "";
        // deductDate comes from the base class; for example 2018/01/02 becomes 20180102, which
        // fills the {$CurrentDate} placeholder in both paths.
        String newTime = StringFunction.replace(deductDate, "/", "");
        //本地目录地址
        //直接赋值批扣文件 homeFileUrl批扣文件路径
        homeFileUrl = getProperty("homeFileUrl");
        homeFileUrl = StringFunction.replace(homeFileUrl, "{$CurrentDate}", newTime);

        //要上传的平台地址
        sServerIP = getProperty("ServerIP");
        // Defaults to port 2990 when the property is absent; a non-numeric value throws
        // NumberFormatException, which execute turns into status 2.
        sPort = Integer.parseInt(getProperty("ServerFtpsPort", "2990"));
        sUserName = getProperty("UserName");
        sPsw = getProperty("PassWord");
        //路由1  平台批扣文件存放路由
        sBFTSFileUrl = getProperty("BFTSFileUrl");
        
        sBFTSFileUrl = StringFunction.replace(sBFTSFileUrl, "{$CurrentDate}", newTime);
	}

	/**
        * 功能：上传SDB文件
        * @sBFTSFileUrl 平台文件地址
        * @sServerIP  平台IP
        * @sPort   平台端口
        * @sUserName//平台FTP帐号
        * @sPsw    //平台密码
        * @sFileName    //上传的文件名
        * @throws Exception
     */
	public void sendSDBFile() throws Exception{
		// Uploads nothing when either file was found empty by chickFile.
		if(pkfile || chkfile) return;
		FileTransmitTools ft = new FileTransmitTools();
		int downloadWay = 1;
		// The local path is built by plain concatenation, with no separator added between NASUrl,
		// homeFileUrl and the file name.
		boolean transferResult=ft.transfer(sServerIP,sPort,sUserName,sPsw,NASUrl + this.homeFileUrl + this.sFileName,
					"ftps://"+this.sServerIP+":"+this.sPort+this.sBFTSFileUrl);
		// A false result becomes an exception, so execute reports status 2 and the .chk upload is
		// never attempted.
		if(!transferResult){
				throw new Exception("上传批扣文件失败！");
		}
	}
	
	public void sendCHKFile() throws Exception{
		if(pkfile || chkfile) return;
		FileTransmitTools ft = new FileTransmitTools();
		int downloadWay = 1;
		// The check file goes to the same remote directory URL as the data file.
		boolean transferResult=ft.transfer(sServerIP,sPort,sUserName,sPsw,NASUrl + this.homeFileUrl + this.sFileName + ".chk",
					"ftps://"+this.sServerIP+":"+this.sPort+this.sBFTSFileUrl);
		if(!transferResult){
				throw new Exception("上传chk文件失败！");
		}
	}

	//上传文件之前，校验文件状况
	/*1、批扣、chk文件都为空，标志置为N，不做任何上传处理，直接跳过该节点
	 *2、批扣、chk文件只有一个为空，标志置为N，在chickfile处停止程序
	 *3、都不为空，标志置为Y，正常上传平台*/
	public void chickFile() throws Exception{
		// These paths must match the ones built in the send methods, or the check and the upload
		// would look at different files.
		String datafileUrl = NASUrl + this.homeFileUrl + this.sFileName;
		String chkfileUrl = NASUrl + this.homeFileUrl + this.sFileName + ".chk";
		
		File dataFile = new File(datafileUrl);
		File chkFile = new File(chkfileUrl);
		
		pkfile = checkFileIsNull(dataFile);
		chkfile = checkFileIsNull(chkFile);
		
		// Data file empty but check file not: mark N and throw, ending the unit with status 2.
		if(!pkfile && chkfile){
			Statement stmt=connection.createStatement();

			stmt.executeUpdate("update code_library cl set cl.attribute1='N'"
                            + " where cl.codeno='SDBDateFile' and cl.itemno='10'");
	        stmt.close();
			throw new Exception("批扣文件为空，chk文件不为空，请检查！");
		}
		
		else if(pkfile && !chkfile){
			Statement stmt=connection.createStatement();

			stmt.executeUpdate("update code_library cl set cl.attribute1='N'"
					           + " where cl.codeno='SDBDateFile' and cl.itemno='10'");
	        stmt.close();
			throw new Exception("批扣文件不为空，chk文件不空，请检查！");
		}
		
		else if(pkfile && chkfile){
			Statement stmt=connection.createStatement();

			stmt.executeUpdate("update code_library cl set cl.attribute1='N'"
                    + " where cl.codeno='SDBDateFile' and cl.itemno='10'");
            stmt.close();
		}
		
		else{
			Statement stmt=connection.createStatement();

			stmt.executeUpdate("update code_library cl set cl.attribute1='Y'"
                    + " where cl.codeno='SDBDateFile' and cl.itemno='10'");
			// 可以上传
			stmt.close();
		}
	}
	
	/*
	 * 判断文件是否为空
	 */
    private Boolean checkFileIsNull(File pfile)throws IOException{   
        BufferedReader br = null;   
            try {
				// A missing file raises an IOException, which is replaced by a new IOException
				// carrying no message.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(pfile)));   
				// Only the first line is read: a zero-byte file counts as empty, but a file
				// holding just a line break yields "" and counts as not empty.
				if (br.readLine() != null) {   
				    // 文件不为空
				    return false;   
				} 
				return true;
			} catch (IOException e) {
				throw new IOException();
			}finally{
				if(null!=br){
					br.close();
				}
			}   
	 }   
	
    /*
     * 时间格式转化，将20180102变为2018/01/02
    */
	public String turnDateFormat(String strDate){
		// Needs at least eight characters or substring throws; "20180102" gives "2018/01/02".
		return strDate.substring(0, 4)+"/"+strDate.substring(4, 6)+"/"+strDate.substring(6, 8);
	}
}
