<%
String[] svcs = {"Log", "Notification", "Alert", "AdminAlert"};
%><%@ include file="/WEB-INF/admin.jspf" %><%
String view = request.getParameter("view");
try {
	if (svc.equals("Log")) {
		LogService s = (LogService) g;
		int range = request.getParameter("range") == null ? LogService.RANGE_TODAY : Integer.parseInt(request.getParameter("range"));
		extra = "<p>Days back (-1 today, -2 this week, -3 this month): " + act(svc, "sessions", "range") + act(svc, "errors", "range")
			+ act(svc, "syncreports", "range");
		if ("errors".equals(cmd)) list = s.getErrorList(ls, range);
		else if ("syncreports".equals(cmd)) list = s.getSyncReports(ls, me, range);
		else if (id > 0) {
			cur = find(s.getCurrentSummaryList(), id);
			extra += "<p>Events of session " + id + ":" + table(null, rows(s.getEventsByLogId(ls, id)));
			list = s.getCurrentSummaryList();
		} else {
			s.updateSessionSummaries(ls);
			s.setCurrentSummaryList(s.getSessionSummaryList(ls, range));
			list = s.getCurrentSummaryList();
		}
	} else if (svc.equals("Notification")) {
		NotificationService s = (NotificationService) g;
		extra = "<p>";
		String[] views = {"users", "positions", "institutions", "normalcy", "completed", "expired", "dangling"};
		for (int i = 0; i < views.length; i++) extra += " <a href='?mode=Notification&view=" + views[i] + "'>" + views[i] + "</a>";
		if ("positions".equals(view)) list = s.getIncompletePositions(ls, ws, ss);
		else if ("institutions".equals(view)) list = s.getIncompleteInstitutions(ls, ws);
		else if ("normalcy".equals(view)) list = s.getUnmappedNormalcyStatus(ls, ws, ss);
		else if ("completed".equals(view)) list = s.getUnmappedCompletedStatus(ls, ws, ss);
		else if ("expired".equals(view) || "dangling".equals(view)) list = s.getExpiredOrDanglingDrafts(ls, ws, "expired".equals(view), ss);
		else list = s.getIncompleteUsers(ls, ws, ss);
		if (list == null) list = new ArrayList();  // null: nothing found
	} else if (svc.equals("Alert")) {
		AlertService s = (AlertService) g;
		if ("broadcast".equals(cmd)) { s.broadcastAlert(ls, request.getParameter("label"), request.getParameter("message"), ss); msg = "Alert sent."; }
		extra = "<p>Alert to every handheld user: " + act(svc, "broadcast", "label message");
	} else if (svc.equals("AdminAlert")) {
		AdminAlertService s = (AdminAlertService) g;
		if ("new".equals(cmd)) temp.insertObject(svc, s.createAlert(ls));
		if (id > 0) temp.insertObject(svc, find(s.getUnacknowledgedAlerts(ls), id));
		AdminAlert a = (AdminAlert) temp.getObject(svc);
		if ("save".equals(cmd)) { apply(a, request); s.saveAlert(ls, a); }
		if ("acknowledge".equals(cmd)) { s.acknowledge(ls, a); temp.removeObject(svc); a = null; }
		cur = a; ops = "new save acknowledge"; list = s.getUnacknowledgedAlerts(ls);
	}
} catch (Exception e) {
	msg = err(e);
}
%><%@ include file="/WEB-INF/adminEnd.jspf" %>
