package com.velvora.app.pbc.ecr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrExportTaskTest {
	/** The day's report folder is zipped into the client's upload folder and the client (startup.sh ecrrun) takes it to send. */
	@Test
	public void exportZipsReportsAndHandsThemToTheClient() throws Exception {
		ARE.init();
		File report = new File("target/ecr/export/20261214/EnBasInf/TEXP.txt");
		report.getParentFile().mkdirs();
		Files.write(report.toPath(), "x".getBytes());
		File sent = new File("etc/client_home/send/ECR20261214.zip");
		sent.delete();

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_export.xml").start());

		assertFalse(new File("etc/client_home/upload/ECR20261214.zip").exists());
		try (ZipFile zip = new ZipFile(sent)) {
			assertTrue(zip.getEntry("20261214/EnBasInf/TEXP.txt") != null);
		}
	}
}
