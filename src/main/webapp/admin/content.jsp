<%
String[] svcs = {"Filter", "PlDataFilter", "PlProfile", "Snapshot", "StockPhrase"};
%><%@ include file="/WEB-INF/admin.jspf" %><%
try {
	if (svc.equals("Filter")) {
		FilterService s = (FilterService) g;
		if ("new".equals(cmd)) s.setCurrentFilter(s.createFilter(ls, me));
		if (id > 0) s.setCurrentFilter((com.peltero.datamodel.Filter) find(s.getList(ls), id));
		com.peltero.datamodel.Filter f = s.getCurrentFilter();
		if ("save".equals(cmd)) { apply(f, request); s.saveFilter(ls, f); }
		if ("delete".equals(cmd)) { s.deleteFilter(ls, f); s.setCurrentFilter(f = null); }
		cur = f; ops = "new save delete"; list = s.getList(ls);
	} else if (svc.equals("PlDataFilter")) {
		PlDataFilterService s = (PlDataFilterService) g;
		if ("type".equals(cmd)) s.setCurrentType(Integer.parseInt(request.getParameter("type")));
		if ("new".equals(cmd)) s.setCurrentFilter(s.createFilter(ls, me, s.getCurrentType()));
		if (id > 0) s.setCurrentFilter(s.getFilterById(ls, id));
		PlDataFilter f = s.getCurrentFilter();
		if ("save".equals(cmd)) { apply(f, request); s.saveFilter(ls, f); }
		if ("delete".equals(cmd)) { s.deleteFilter(ls, f); s.setCurrentFilter(f = null); }
		extra = "<p>New filters are of type " + s.getCurrentType() + act(svc, "type", "type");
		cur = f; ops = "new save delete"; list = s.getList(ls);
	} else if (svc.equals("PlProfile")) {
		PlProfileService s = (PlProfileService) g;
		if ("new".equals(cmd)) s.setCurrentProfile(s.createProfile(ls, me));
		if (id > 0) s.setCurrentProfile(s.getProfileById(ls, me, id));
		PlProfile p = s.getCurrentProfile();
		long f = WebUtils.getLong(request.getParameter("filter")), r = WebUtils.getLong(request.getParameter("rounds"));
		if ("save".equals(cmd) && request.getParameter("filter") != null) p.setHplFilter(f > 0 ? ws.getPlDataFilterService().getFilterById(ls, f) : null);
		if ("save".equals(cmd) && request.getParameter("rounds") != null) p.setRoundingOrder(r > 0 ? ws.getLocationService().getLocationSetById(ls, me, r) : null);
		if ("save".equals(cmd)) { apply(p, request); s.saveProfile(ls, p); }
		if ("delete".equals(cmd)) { s.deleteProfile(ls, p); s.setCurrentProfile(p = null); }
		if (p != null) extra = "<p>HPL filter and rounding order (PlDataFilter and Location ids, 0 none): " + act(svc, "save", "filter rounds");
		cur = p; ops = "new save delete"; ro = "HplFilterId RoundingOrderId"; list = s.getList(ls, me);
	} else if (svc.equals("Snapshot")) {
		SnapshotService s = (SnapshotService) g;
		if ("new".equals(cmd)) s.setCurrentSnapshot(s.createSnapshot(ls, me));
		if (id > 0) s.setCurrentSnapshot((Snapshot) find(s.getList(ls), id));
		Snapshot p = s.getCurrentSnapshot();
		if ("save".equals(cmd)) { apply(p, request); s.save(ls, p); }
		if ("delete".equals(cmd)) { s.deleteSnapshot(ls, p); s.setCurrentSnapshot(p = null); }
		cur = p; ops = "new save delete"; list = s.getList(ls);
	} else if (svc.equals("StockPhrase")) {
		StockPhraseService s = (StockPhraseService) g;
		if ("create".equals(cmd)) s.setCurrentStockPhrase(s.createStockPhrase(ls, me, WebUtils.getLong(request.getParameter("module"))));
		if (id > 0) s.setCurrentStockPhrase((StockPhrase) find(s.getListAll(ls), id));
		StockPhrase p = s.getCurrentStockPhrase();
		if ("save".equals(cmd)) { apply(p, request); s.savePhrase(ls, p); }
		if ("delete".equals(cmd)) { s.deletePhrase(ls, p); s.setCurrentStockPhrase(p = null); }
		extra = "<p>New phrase for application (module) id " + act(svc, "create", "module");
		cur = p; ops = "save delete"; list = s.getListAll(ls);
	}
} catch (Exception e) {
	msg = err(e);
}
%><%@ include file="/WEB-INF/adminEnd.jspf" %>
