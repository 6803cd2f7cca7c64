package com.velvora.app.awe.urlauth.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** URL rights: addUrlRoles gives the URL the listed roles; a missing URL is refused. */
public class URLAuthServiceTest {
	@Test
	public void addUrlRoles() throws Exception {
		String url = "/" + id("u") + ".view";
		assertEquals("0", code(osf("awe.urlauth.URLAuthService.addUrlRoles", "{\"rightPointURL\":\"" + url + "\",\"relaValues\":\"R1@R2\"}")));
		assertEquals("R1,R2", value("select listagg(RoleID, ',') within group (order by RoleID) from AWE_ROLE_URL where URL=?", url));
		assertEquals("9999", code(osf("awe.urlauth.URLAuthService.addUrlRoles", "{\"relaValues\":\"R1\"}")));
	}
}
