/*
 * Determines the business date before an import and publishes it as bizDate and inputDate, both on
 * the task and globally through ARE. When the unit's useControlFile property is true, the date is
 * the bizdate entry of amargci.ctl in the data folder. Otherwise it is taken from the names of the
 * _YYYYMMDD.dat files, which must all carry the same date, and those files are then renamed to
 * drop the date. execute returns 1 on success and 2 when a GCIException is logged.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;
import com.velvora.are.ARE;
import com.velvora.are.task.ExecuteUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 初始化业务日期
 * <p>业务日期取自控制文件或数据文件名中的日期
 */
public class InitImportSession extends ExecuteUnit {
	public static final String PROPERTY_DATA_FOLDER = "dataFolder";
	public static final String PROPERTY_BACKUP_FOLDER = "backupFolder";
	public static final String PROPERTY_EXPORT_FOLDER = "exportFolder";
	public static final String PROPERTY_USE_CONTROL_FILE = "useControlFile";
	
	public int execute() {
		try{
			// The task's dataFolder property, falling back to "data/" when it is unset.
			String folder = getTarget().getTask().getProperty(PROPERTY_DATA_FOLDER, "data/");
			String bizDate = null;
			//得到日期
			File dataFolder = new File(folder);
			if(!dataFolder.exists() || !dataFolder.isDirectory())
				throw new GCIException((new StringBuffer()).append("\"").append(dataFolder).append("\" not exists or not a folder!").toString());
			// Reads the unit's own property with a default of false, so file-name mode is used
			// unless the property is set.
			if(getProperty("useControlFile", false))
				bizDate = getBizDateFromControlFile(new File(dataFolder,"amargci.ctl"));
			else{
				bizDate = getBizDateFromFileName(dataFolder);
				// Renaming must follow extraction; once the names lose the date, file-name mode
				// finds no matching file on a later run and throws.
				removeDateFromFileName(folder,bizDate);
			}
			//整理日期
			String indate = Tools.handleDate(bizDate, "0");
			getTarget().getTask().setProperty("bizDate", bizDate);
			getTarget().getTask().setProperty("inputDate", indate);
			ARE.setProperty("bizDate", bizDate);
			ARE.setProperty("inputDate", indate);
			ARE.getLog().info((new StringBuffer()).append("BizDate is : ").append(bizDate).toString());
			ARE.getLog().info((new StringBuffer()).append("InputDate is : ").append(indate).toString());
			// 1 marks success; the catch below returns 2.
			return 1;
		}catch(GCIException ex){
			ARE.getLog().error(ex);
			return 2;
		}
	}
	
	/**
	 * 从控制文件的bizdate属性读取业务日期
	 * @param controlFile
	 * @return
	 * @throws GCIException
	 */
	protected String getBizDateFromControlFile(File controlFile) throws GCIException {
		// A missing file and any other read error produce different messages; a control file with
		// no bizdate entry yields null.
		Properties prop = new Properties();
		try{
			FileInputStream f = new FileInputStream(controlFile);
			prop.load(f);
			f.close();
		}catch(FileNotFoundException e){
			throw new GCIException("Control file not exists");
		}catch(IOException e){
			throw new GCIException("Open control file failed");
		}
		return prop.getProperty("bizdate");
	}
	
	
	/**
     * @param dataFolder 数据文件目录
     * @return 业务日期（文件名中的日期；YYYYMMDD）
     * @throws GCIException
     */
	protected String getBizDateFromFileName(File dataFolder) throws GCIException {
        String bizDate = null;
        File df = dataFolder; // 数据文件目录
        FilenameFilter ff = new FilenameFilter() {
        	public boolean accept(File dir, String name) {
        		// Matches names ending in an underscore, a year 2000–2099, a month 01–12, a day
        		// 01–31 and ".dat" in any letter case.
        		String validityFile = "_(20[0-9]{2})((0[1-9])|(1[0-2]))((0[1-9])|([1,2][0-9])|(3[0,1]))\\.[Dd][Aa][Tt]$";
        		return Pattern.compile(validityFile).matcher(name).find();
        	}
        };
        String[] f = df.list(ff); // 文件名的数组
        if(f == null || f.length == 0)
        	throw new GCIException((new StringBuffer()).append("\"").append(dataFolder).append("\" has not any file like xxxYYYYMMDD.dat!").toString());
        String lastDate = null;
        for(int i = 0; i < f.length; i++){
        	//得到日期
        	bizDate = f[i].substring(f[i].length()-12,f[i].length()-4);
        	if(bizDate == null)
        		throw new GCIException((new StringBuffer()).append("Invalidate date in file \"").append(f[i]).append("\"!").toString());
        	//所有文件的日期应相同
        	if(i > 0 && !bizDate.equals(lastDate))
        		throw new GCIException((new StringBuffer()).append("The date of \"").append(f[i]).append("\" is not same as date of \"").append(f[i-1]).append("\"!").toString());
        	lastDate = bizDate;
        }
        // All dates are equal at this point, so the last one stands for every file.
        return bizDate;
	}
    
    /**
     * 去除文件名中的日期
     * @param dataFolder
     * @param date
     * @throws GCIException
     */
    protected void removeDateFromFileName(String dataFolder, String date) throws GCIException {
		// "_" plus the date is used both in the match pattern and as the text removed by the
		// rename.
		final String bizDate = (new StringBuffer()).append("_").append(date).toString();
		File df = new File(dataFolder);
    	if(!df.exists() || !df.isDirectory())
    		throw new GCIException((new StringBuffer()).append("\"").append(dataFolder).append("\" not exists or not a folder!").toString());
		FilenameFilter ff = new FilenameFilter(){
			public boolean accept(File dir, String name){
				String validityFile=new StringBuffer().append(bizDate).append(".[Dd][Aa][Tt]$").toString();
				return Pattern.compile(validityFile).matcher(name).find();
			}
		};
		File[] f = df.listFiles(ff);
		if(f == null || f.length == 0)
			throw new GCIException((new StringBuffer()).append("\"").append(dataFolder).append("\" has not any file like xxxYYYYMMDD.dat!").toString());
		// Files renamed before a failing rename keep their new names; "loan_20230115.dat" becomes
		// "loan.dat".
		for(int i = 0; i < f.length; i++)
			if(!f[i].renameTo(new File(f[i].getPath().replaceAll(bizDate,""))))
				throw new GCIException((new StringBuffer()).append("Rename file \"").append(f[i]).append("\" failed!").toString());
    }

}
