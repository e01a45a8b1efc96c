<%@ page contentType="text/html; charset=ISO-8859-1" isErrorPage="true" import="java.io.*,com.peltero.pkapiweb.*,com.peltero.web.WebUtils" %><%
// An exception stored in the session under obj (from a failed display or link), or the one
// that made generic.jsp fail.
Object o = request.getParameter("obj") == null ? null : session.getAttribute(request.getParameter("obj"));
Throwable t = o instanceof Throwable ? (Throwable) o : exception;
StringWriter w = new StringWriter();
if (t instanceof WebProcessingException) w.write(((WebProcessingException) t).summary() + "\n");
if (t instanceof WebProcessingException) t = ((WebProcessingException) t).getNestedException();
if (t != null) t.printStackTrace(new PrintWriter(w));
%><html><head><title>Exception</title></head><body>
<a href='generic.jsp'>Top</a>
<h3>Exception</h3><pre><%= WebUtils.escapeHtml(w.toString()) %></pre>
</body></html>
