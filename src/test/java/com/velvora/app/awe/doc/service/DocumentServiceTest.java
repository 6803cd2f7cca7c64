package com.velvora.app.awe.doc.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.velvora.app.awe.doc.comp.DocumentComp;

/** Attachments: downloadMultiAttachments zips the files of the attachments and registers the zip; addDocRelative links a document to its object. */
public class DocumentServiceTest {
	/**
	 * Writes a five-byte file, registers it as attachment 1 of a new document and asks for a zip.
	 * Returns zipFileNo, which leads to the zip's path in AWE_BIZ_FILE.
	 */
	@Test
	public void zipsAttachmentsAndRegistersFile() throws Exception {
		// id("") yields just the time-based suffix, so each run writes a fresh file.
		File f = new File("target/test-doc-" + id("") + ".txt");
		Files.write(f.toPath(), "hello".getBytes());
		String doc = id("D");
		exec("insert into DOC_ATTACHMENT (DocNo, AttachmentNo, FileName, FullPath) values (?, '1', 'a.txt', ?)", doc, f.getAbsolutePath());
		String fileNo = osf("awe.doc.DocumentService.downloadMultiAttachments",
				"{\"parms\":[{\"DocNo\":\"" + doc + "\",\"AttachmentNo\":\"1\"}]}").getJson("body").getString("zipFileNo");
		// FileName holds a path the test opens directly.
		String zipName = value("select FileName from AWE_BIZ_FILE where FileNo=?", fileNo);
		File zip = new File(zipName);
		try (ZipFile z = new ZipFile(zip)) {
			// "hello" is five bytes, so an entry named by FileName with size 5 shows the content
			// was copied.
			assertEquals(5, z.getEntry("a.txt").getSize());
		} finally {
			// Runs even when the size check fails; the assertion also fails if either file cannot
			// be removed.
			assertTrue(zip.delete() && f.delete());
		}
	}

	@Test
	public void addDocRelativeLinksDocumentToObject() throws Exception {
		String doc = id("D"), obj = id("O");
		// Called directly rather than through OSF; the link row is keyed by DocNo and ObjectType.
		DocumentComp.addDocRelative(doc, "Customer", obj);
		assertEquals(obj, value("select ObjectNo from DOC_RELATIVE where DocNo=? and ObjectType='Customer'", doc));
	}
}
