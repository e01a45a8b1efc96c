<%@ page contentType="text/html; charset=ISO-8859-1" import="com.peltero.central.*,com.peltero.web.*,com.peltero.web.services.Services" %><%
// The login form WebAuthenticationServlet answers to, the message for its result, and the menu once logged in.
WebUtils.setNoCache(response);
String result = request.getParameter("result");
String[][] messages = {
	{"notstarted", "The server has not finished starting. Please try again in a moment."},
	{"troublecaching", "The server could not load its data and is not available."},
	{"invaliduser", "Unknown user name."},
	{"badpassword", "Wrong password."},
	{"locked", "This user is locked out after too many failed logins."},
	{"justnowlocked", "Wrong password. This user is now locked out."},
	{"almostlocked", "Wrong password. One more failed login locks this user out."},
	{"incomplete", "This user's enrollment is not complete."},
	{"custom", WebUtils.toEmptyString(request.getParameter("customMsg"))},
	{"login", "The login failed."},
	{"nonpassword", "The login failed because of a server error."}};
String message = null;
for (int i = 0; i < messages.length; i++) if (messages[i][0].equals(result)) message = messages[i][1];
Session ls = null;
try {
	ls = WebUtils.getSession(request);
} catch (PelteRoException e) {
}
String[][] menu = {
	{"people", "User", "Position", "Institution", "Department", "Module", "Account", "Patient", "Problem"},
	{"refdata", "ReferenceDataSet", "ChargeNomenclature", "DiagnosisNomenclature", "ModifierNomenclature",
		"NomenclatureCategory", "NomenclatureDictionary", "Hpicker", "ServiceSite", "Location", "ChargeHeaderDefinition"},
	{"lab", "ComponentDefinition", "PanelDefinition", "CustomComponentDefinition", "CustomPanelDefinition",
		"ComponentToPanelCompleted", "ComponentToPanelNormalcy"},
	{"billing", "ChargeTransaction", "ChargeMacro", "BillingBatch", "BillingArea", "BillingRouter"},
	{"content", "Filter", "PlDataFilter", "PlProfile", "Snapshot", "StockPhrase"},
	{"monitor", "Log", "Notification", "Alert", "AdminAlert"}};
String ctx = request.getContextPath();
%><html><head><title>Administration</title></head><body>
<h2>Administration</h2>
<% if (message != null) { %><p><b><%= WebUtils.escapeHtml(message) %></b></p><% } %>
<% if (ls != null && result == null) { %>
<p>Logged in as <%= WebUtils.escapeHtml(ls.getUser().getUserName()) %>.</p>
<% for (int i = 0; i < menu.length; i++) { %><p><b><%= menu[i][0] %></b>:<%
	for (int j = 1; j < menu[i].length; j++) if (!Services.isSuppressed(menu[i][j])) { %>
 <a href='<%= ctx %>/admin/<%= menu[i][0] %>.jsp?mode=<%= menu[i][j] %>'><%= menu[i][j] %></a><% } %></p>
<% } %>
<p><a href='<%= ctx %>/pkapi/generic.jsp'>Object browser</a></p>
<% } %>
<form method=post action='<%= ctx %>/WebAuthenticationServlet' onsubmit="var f = this, n = navigator, s = screen;
 f.browserType.value = n.appName; f.platformType.value = n.platform; f.appVersion.value = n.appVersion;
 f.cpuType.value = n.cpuClass || n.oscpu || ''; f.javaEnabled.value = n.javaEnabled(); f.screenHeight.value = s.height;
 f.screenWidth.value = s.width; f.availScreenHeight.value = s.availHeight; f.availScreenWidth.value = s.availWidth;">
User name <input name=UserName value='<%= WebUtils.escapeHtml(WebUtils.toEmptyString(request.getParameter("userName"))) %>'>
Password <input type=password name=PassWord>
<input type=hidden name=browserType><input type=hidden name=platformType><input type=hidden name=appVersion>
<input type=hidden name=cpuType><input type=hidden name=javaEnabled><input type=hidden name=screenHeight>
<input type=hidden name=screenWidth><input type=hidden name=availScreenHeight><input type=hidden name=availScreenWidth>
<input type=submit value='Log in'>
</form>
</body></html>
