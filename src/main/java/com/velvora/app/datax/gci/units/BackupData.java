/*
 * Archives the task's data folder: it checks that the configured data and backup folders exist,
 * picks the files to keep, zips them into one archive named after the business date, and deletes
 * the originals only once the archive is written. execute drives the run and returns 2 on any
 * error and 1 otherwise, including when there is nothing to back up. createZipFile does the
 * compression and reports any failure as a GCIException.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.are.ARE;
import com.velvora.are.task.ExecuteUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupData extends ExecuteUnit {

	@Override
	public int execute() {
		File dataFolder = new File(getTarget().getTask().getProperty("dataFolder"));
		File backupFolder = new File(getTarget().getTask().getProperty("backupFolder"));
		if (!(dataFolder.exists() && dataFolder.isDirectory())) {
			ARE.getLog().error("Data folder \"" + dataFolder + "\" not exists or not a folder!");
			return 2;
		}
		if (!(backupFolder.exists() && backupFolder.isDirectory())) {
			ARE.getLog().error("Backup folder \"" + backupFolder + "\" not exists or not a folder!");
			return 2;
		}
		
		// Without a bizDate property the archive is named after today's date as yyyyMMdd, so a
		// second run on the same day overwrites the same back<date>.zip.
		String bizDate = getTarget().getTask().getProperty("bizDate");
		if (bizDate == null) {
			bizDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		}
		
		// data (.dat) and control (ctl) files
		File[] files = dataFolder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// find() is unanchored and the bar splits the whole pattern, so a name passes if
				// it contains ".dat" or "ctl" anywhere, in any letter case.
				return Pattern.compile("\\.([Dd][Aa][Tt])|([Cc][Tt][Ll])").matcher(name).find();
			}
		});
		if (files == null || files.length == 0) {
			ARE.getLog().warn("Data folder \"" + dataFolder + "\" has not any file!");
			return 1;
		}

		File backFile = new File(backupFolder, "back" + bizDate + ".zip");
		try {
			createZipFile(backFile, files);
		} catch (GCIException e) {
			ARE.getLog().error("Backup failed ", e);
			return 2;
		}
		// Reached only after the archive closed without error; the result of each delete is not
		// checked.
		for (int i=0; i<files.length; i++) {
			files[i].delete();
		}	

		return 1;
	}

	public void createZipFile(File zipFile, File[] files) throws GCIException {
		byte[] buf = new byte[1024];
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			for (int i = 0; i < files.length; i++) {
				FileInputStream in = new FileInputStream(files[i]);
				// Entries carry only the bare file name, so the archive is flat.
				out.putNextEntry(new ZipEntry(files[i].getName()));
				int len = 0;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.closeEntry();
				in.close();
			}
			out.close();
			ARE.getLog().info("数据备份执行成功！");
		} catch (Exception e) {
			throw new GCIException("Compress fille failed", e);
		}
	}
}
