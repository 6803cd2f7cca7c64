package com.velvora.app.pbc.pidr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrExportTaskTest {
	/** The report folder of the day the settings name (fileDate, here the next reporting day) is zipped into the client's
	 *  upload folder and the client (startup.sh ecrrun) takes it to send. */
	@Test
	public void exportZipsReportsAndHandsThemToTheClient() throws Exception {
		ARE.init();
		String fileDate = ARE.getProperty("fileDate");
		ARE.setProperty("fileDate", "20261215");
		File report = new File("target/pidr/20261215/EntRatingInf/TEXP.txt");
		report.getParentFile().mkdirs();
		Files.write(report.toPath(), "x".getBytes());
		File sent = new File("etc/client_home/send/PIDR20261215.zip");
		sent.delete();

		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_export.xml").start());
		} finally {
			ARE.setProperty("fileDate", fileDate);
		}

		assertFalse(new File("etc/client_home/upload/PIDR20261215.zip").exists());
		try (ZipFile zip = new ZipFile(sent)) {
			assertTrue(zip.getEntry("20261215/EntRatingInf/TEXP.txt") != null);
		}
	}
}
