<%@ page contentType="text/html; charset=UTF-8" %>
<%
	Throwable error = (Throwable) request.getAttribute("fenmeto.error");
	if (error == null) {
		error = (Throwable) request.getAttribute("javax.servlet.error.exception");
	}
%>
<html>
<head><title>Error</title></head>
<body>
<h1>An error occurred</h1>
<p><%= error == null ? "Unknown error" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(error)) %></p>
<p><a href="<%= request.getContextPath() %>/">Back</a></p>
</body>
</html>
