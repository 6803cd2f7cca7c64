<%@ page contentType="text/html;charset=UTF-8" import="java.util.*" %>
<%-- The platform stand-in's one generic page: shows each model attribute a controller handed over. --%>
<html><body><table border="1">
<% for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
     String name = e.nextElement();
     if (name.startsWith("org.springframework") || name.startsWith("javax.servlet")) continue; %>
<tr><th><%= name %></th><td><%= String.valueOf(request.getAttribute(name)).replace("<", "&lt;") %></td></tr>
<% } %>
</table></body></html>
