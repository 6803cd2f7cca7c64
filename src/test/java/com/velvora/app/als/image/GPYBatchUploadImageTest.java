/*
 * Stands up an in-process HTTP server at the host, port and context taken from the ARE property
 * ServletPaht, so the servlet's relay to the image system lands here. Each relayed body is parsed
 * as JSON and kept in received, and the current reply text is sent back. The tests drive
 * GPYBatchUploadImage through mock requests and check both the servlet's answer and what it
 * forwarded. received and reply are static and shared by every test, so each test clears received
 * and sets reply before it posts.
 */
package com.velvora.app.als.image;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpServer;
import com.velvora.are.ARE;

/** The snapshot servlet as web.xml maps it (/servlet/GPYBatchUploadImage) relays to the image system at ARE ServletPaht, answered here. */
public class GPYBatchUploadImageTest {
	/**
	 * Relayed requests in arrival order, so index 0 is the first post of a test and index 1 the
	 * second.
	 */
	private static final List<JSONObject> received = new ArrayList<JSONObject>();
	/**
	 * Read when a request arrives, so whatever a test assigns just before posting is what the
	 * servlet gets back.
	 */
	private static String reply;
	private static HttpServer images;

	@BeforeClass
	public static void start() throws Exception {
		// The value must have the form host:port/rest; the limit of 2 keeps every later slash in
		// the path part, and a value without a colon fails the port lookup below.
		String[] hostPath = ARE.getProperty("ServletPaht").split("/", 2);
		String[] hostPort = hostPath[0].split(":");
		images = HttpServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 0);
		// Answers only under the context path followed by /servlet/GPYDspmImage, the address the
		// servlet posts to.
		images.createContext("/" + hostPath[1] + "/servlet/GPYDspmImage", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			received.add(new JSONObject(body.toString("UTF-8")));
			byte[] out = reply.getBytes("UTF-8");
			// The body is written in one piece, so its exact length can go in the headers.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		images.start();
	}

	@AfterClass
	public static void stop() {
		images.stop(0);
	}

	/**
	 * Sends name/value pairs as request parameters and returns the page text decoded as UTF-8.
	 */
	private static String post(String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/GPYBatchUploadImage");
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GPYBatchUploadImage().service(request, response);
		return response.getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
	}

	@Test
	public void uploadAndDeleteReachTheImageSystemAndAnswerItsReply() throws Exception {
		received.clear();
		reply = "{\"Ret_Code\":\"Success\"}";
		// A Success Ret_Code comes back as the servlet's fixed snapshot-success text, not as the
		// raw reply.
		assertEquals("快照上传成功,请继续下一张,如果操作完毕请关闭窗口!", post("RequestType", "Add", "ObjectType", "BusinessApply", "ObjectNo", "GPY-A1",
				"TypeNo", "T01", "Image", "aW1hZ2U=", "UserId", "U1", "OrgId", "O1"));
		JSONObject add = received.get(0);
		assertEquals("GPY-A1", add.getString("ObjectNo"));
		assertEquals("aW1hZ2U=", add.getString("Image"));
		assertEquals("O1", add.getString("OrgId"));

		reply = "{\"Ret_Code\":\"Success\",\"Ret_Msg\":\"2 deleted\"}";
		// For Delete the servlet passes the image system's JSON through, so its Ret_Msg can be
		// read back.
		JSONObject answer = new JSONObject(post("RequestType", "Delete", "ObjectType", "BusinessApply", "ObjectNo", "GPY-A1", "TypeNo", "T01", "ImageArray", "I1,I2"));
		assertEquals("2 deleted", answer.getString("Ret_Msg"));
		assertEquals("I1,I2", received.get(1).getString("ImageArray"));
		assertEquals("Delete", received.get(1).getString("RequestType"));
	}

	/** An upload without its image is refused here; a refused upload answers the image system's message. */
	@Test
	public void anUploadMissingItsImageOrRefusedAnswersWhy() throws Exception {
		received.clear();
		// With no Image parameter the servlet answers its upload-failure text, and the size check
		// below shows nothing was relayed.
		assertEquals("上传图片失败,请稍后尝试！", post("RequestType", "Add", "ObjectType", "BusinessApply", "ObjectNo", "GPY-A2", "TypeNo", "T01", "UserId", "U1", "OrgId", "O1"));
		assertEquals(0, received.size());
		// An Error Ret_Code makes the servlet answer the Ret_Msg text as it stands.
		reply = "{\"Ret_Code\":\"Error\",\"Ret_Msg\":\"type not allowed\"}";
		assertEquals("type not allowed", post("RequestType", "Add", "ObjectType", "BusinessApply", "ObjectNo", "GPY-A2", "TypeNo", "T99", "Image", "eA==", "UserId", "U1", "OrgId", "O1"));
	}
}
