<%@ page contentType="text/html; charset=ISO-8859-1" errorPage="exception.jsp" import="java.util.*,java.lang.reflect.*,com.peltero.pkapi.*,com.peltero.pkapiweb.*,com.peltero.web.WebUtils" %><%
// Object browser over the pkapi embedding API: without obj, a session, context and policy of the
// logged-in user and the accessors they give; otherwise the session object named by obj, or the
// result of its find/get method named by call.
String user = WebUtils.getSession(request).getUser().getUserName();
PkWeb.init();
Object o = request.getParameter("obj") == null ? null : session.getAttribute(request.getParameter("obj"));
if (o instanceof LinkFollower) o = ((LinkFollower) o).getTargetObject();
String call = request.getParameter("call");
if (o != null && call != null && call.startsWith("find"))
	o = WebUtil.getPkApiInterface(o.getClass()).getMethod(call).invoke(o);
if (request.getParameter("obj") != null && o == null) o = "(none)";
if (o == null) o = session.getAttribute("pkapi.root");
if (o == null) {
	PkAccessors f = PkAccessors.getInstance();
	PkSession ps = f.createSession(null, user);
	PkAccessPolicy policy = f.createAccessPolicy(false, 0L);
	Map root = new TreeMap();
	root.put("Session", ps);
	root.put("Context", f.createContext("PkWeb", ps));
	root.put("AccessPolicy", policy);
	Method[] ms = PkAccessors.class.getMethods();
	for (int i = 0; i < ms.length; i++) {
		Class[] p = ms[i].getParameterTypes();
		if (!ms[i].getName().endsWith("Access") || p.length < 2) continue;
		Object[] a = new Object[p.length];
		a[0] = ps;
		a[p.length - 1] = policy;
		for (int j = 1; j < p.length - 1; j++) a[j] = p[j] == int.class ? (Object) new Integer(0) : Boolean.FALSE;
		try {
			root.put(ms[i].getName().substring(3), ms[i].invoke(f, a));
		} catch (InvocationTargetException e) {
			root.put(ms[i].getName().substring(3), e.getTargetException());
		}
	}
	session.setAttribute("pkapi.root", o = root);
}
%><html><head><title>PK objects</title></head><body>
<a href='generic.jsp'>Top</a> | <a href='<%= request.getContextPath() %>/login/form_login.jsp'>Menu</a>
<h3><%= WebUtil.simpleClassName(o) %></h3><table border=1>
<% if (o instanceof Map) {
	for (Iterator i = ((Map) o).entrySet().iterator(); i.hasNext(); ) {
		Map.Entry e = (Map.Entry) i.next(); %>
<tr><td><%= WebUtil.createLinkForObject(session, e.getValue(), "pkapi." + e.getKey(), (String) e.getKey(), e.getValue() instanceof Exception ? "exception.jsp" : "generic.jsp") %>
<% }
} else if (o instanceof Collection && !((Collection) o).isEmpty() && ((Collection) o).iterator().next() instanceof PkPrintable) {
	Collection c = (Collection) o;
	WebTableLayout layout = new WebTableLayout(c.iterator().next().getClass()); %>
<tr><% for (Iterator t = layout.getTitles(true); t.hasNext(); ) { %><th><%= t.next() %><% } %>
<% for (Iterator i = c.iterator(); i.hasNext(); ) { %>
<tr><% for (Iterator r = new WebTableRow(session, layout, (PkPrintable) i.next(), null); r.hasNext(); ) { %><td><%= r.next() %><% } %>
<% }
} else if (o instanceof PkPrintable) {
	WebTableLayout layout = new WebTableLayout(o.getClass());
	Iterator t = layout.getTitles(true);
	for (Iterator r = new WebTableRow(session, layout, (PkPrintable) o, null); r.hasNext(); ) { %>
<tr><th><%= t.next() %><td><%= r.next() %>
<% }
	String name = WebUtil.getUniqueAttributeName();
	session.setAttribute(name, o);
	Method[] ms = WebUtil.getPkApiInterface(o.getClass()).getMethods();
	for (int i = 0; i < ms.length; i++)
		if (ms[i].getParameterTypes().length == 0 && ms[i].getName().startsWith("find")) { %>
<tr><td><a href='generic.jsp?obj=<%= name %>&call=<%= ms[i].getName() %>'><%= ms[i].getName() %></a>
<% }
} else { %>
<tr><td><%= WebUtils.escapeHtml(String.valueOf(o)) %>
<% } %>
</table></body></html>
