<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,com.velvora.are.jbo.BizObject,com.velvora.are.lang.DataElement" %>
<%-- The platform stand-in's one generic page: the template's rows as a table, then each model attribute a controller handed over. --%>
<html><body>
<% Object rows = request.getAttribute("rows");
   if (rows instanceof List && !((List<?>) rows).isEmpty()) {
     List<?> list = (List<?>) rows; %>
<table border="1" id="rows"><tr><% for (DataElement d : ((BizObject) list.get(0)).getAttributes()) { %><th><%= d.getName() %></th><% } %></tr>
<% for (Object o : list) { %><tr><% for (DataElement d : ((BizObject) o).getAttributes()) { %><td><%= d.getString() == null ? "" : d.getString().replace("<", "&lt;") %></td><% } %></tr>
<% } %></table>
<% } %>
<table border="1">
<% for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
     String name = e.nextElement();
     if (name.startsWith("org.springframework") || name.startsWith("javax.servlet") || name.equals("rows")) continue; %>
<tr><th><%= name %></th><td><%= String.valueOf(request.getAttribute(name)).replace("<", "&lt;") %></td></tr>
<% } %>
</table></body></html>
