package com.velvora.app.als.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The credit photo upload as web.xml maps it (/servlet/CreditPhoneImageToBase64), posted as a multipart form. */
public class CreditPhoneImageToBase64Test {

	/** An upload without its photo is refused: the page tells the failure, and neither reports success nor clears the photo folder. */
	@Test
	public void anUploadMissingItsPhotoIsNotReportedAsDone() throws Exception {
		String boundary = "CPI-BOUNDARY";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] fields = {"RequestType", "Add", "ObjectType", "BusinessApply", "ObjectNo", "CPI-A1", "TypeNo", "T01",
				"UserId", "U1", "OrgId", "O1", "creditPhotoPath", "C:\\photos"};
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/CreditPhoneImageToBase64");
		request.setContentType("multipart/form-data; boundary=" + boundary);
		request.setContent(body.toByteArray());
		MockHttpServletResponse response = new MockHttpServletResponse();
		new CreditPhoneImageToBase64().service(request, response);
		String page = response.getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(page, page.contains("上传图片失败,请稍后尝试！"));
		assertFalse(page, page.contains("上传成功"));
		assertFalse(page, page.contains("DeleteFolder"));
	}
}
