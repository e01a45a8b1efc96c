<%@ page import="com.peltero.codeedit.*" %><%
String[] svcs = {"ChargeTransaction", "ChargeMacro", "BillingBatch", "BillingArea", "BillingRouter"};
%><%@ include file="/WEB-INF/admin.jspf" %><%
try {
	if (svc.equals("ChargeTransaction")) {
		ChargeTransactionService s = (ChargeTransactionService) g;
		if ("new".equals(cmd)) s.setPrimaryChargeTransaction(s.createChargeTransaction(ls, ws.getPatientService().getCurrentPatient()));
		if (id > 0) s.setPrimaryChargeTransaction(s.getChargeTransaction(ls, id));
		if (cmd != null || id > 0) s.setCurrentCodeEditException(null);
		ChargeTransaction t = s.getCurrentChargeTransaction();
		if ("save".equals(cmd)) {
			apply(t, request);
			// the form gives the account's id: the transaction keeps (a copy of) that account of its patient
			Account a = t.getPatient().getAccountList().getAccountById(t.getAccountId());
			if (a != null) t.setAccount((Account) a.clone());
			s.saveChargeTransaction(ls, t);
		}
		if ("codeedits".equals(cmd))
			s.setCurrentCodeEditException(s.checkTransaction(ls, t, CodeEditEngine.getDefaultInstance().createApplier(ls)));
		if ("codeedits".equals(cmd) && s.getCurrentCodeEditException() == null) msg = "Code edits passed.";
		if (s.getCurrentCodeEditException() != null) msg = "Code edits: " + s.getCurrentCodeEditException().getMessage();
		String st = request.getParameter("status");
		extra = "<p>Transactions of status (default 8, draft) " + act(svc, "list", "status");
		cur = t; ops = "new save codeedits"; list = s.getListByStatus(ls, st == null ? 8 : Integer.parseInt(st));
	} else if (svc.equals("ChargeMacro")) {
		ChargeMacroService s = (ChargeMacroService) g;
		if ("new".equals(cmd)) s.setCurrentChargeMacro(s.createChargeMacro(ls, me));
		if (id > 0) s.setCurrentChargeMacro(s.getChargeMacroById(ls, id, me));
		ChargeMacro m = s.getCurrentChargeMacro();
		if ("save".equals(cmd)) { apply(m, request); s.saveChargeMacro(ls, m); }
		if ("delete".equals(cmd)) { s.deleteChargeMacro(ls, m); s.setCurrentChargeMacro(m = null); }
		cur = m; ops = "new save delete"; list = s.getList(ls, me);
	} else if (svc.equals("BillingBatch")) {
		BillingBatchService s = (BillingBatchService) g;
		if ("create".equals(cmd)) s.setCurrentBatch(s.createBatch(ls, ws.getBillingAreaService().getBillingAreaById(ls, WebUtils.getLong(request.getParameter("area")))));
		if ("create".equals(cmd) && s.getCurrentBatch() == null) msg = "No transactions to batch.";
		if (id > 0) {  // a stored batch's report needs its transactions
			s.setCurrentBatch(s.getBillingBatchById(ls, id));
			s.getCurrentBatch().setChargeTransactionList(ws.getChargeTransactionService().getListByBatch(ls, s.getCurrentBatch()));
		}
		BillingBatch b = s.getCurrentBatch();
		if ("save".equals(cmd)) { apply(b, request); s.saveBatch(ls, b); }
		if ("print".equals(cmd)) s.printBatchReport(ls, b);
		if ("route".equals(cmd)) s.routeBatchReport(ls, b);
		if ("report".equals(cmd)) extra = "<pre>" + WebUtils.escapeHtml(s.createBatchReport(ls, b)) + "</pre>";
		if (b != null) extra += "<p>Transactions:" + table("ChargeTransaction", rows(ws.getChargeTransactionService().getListByBatch(ls, b)));
		extra += "<p>New batch for billing area id " + act(svc, "create", "area");
		cur = b; ops = "save print route report"; list = s.getList(ls);
	} else if (svc.equals("BillingArea")) {
		BillingAreaService s = (BillingAreaService) g;
		if ("new".equals(cmd)) s.setCurrentBillingArea(s.createBillingArea(ls));
		if (id > 0) s.setCurrentBillingArea(s.getBillingAreaById(ls, id));
		BillingArea a = s.getCurrentBillingArea();
		if ("save".equals(cmd)) { apply(a, request); s.saveBillingArea(ls, a); }
		if ("delete".equals(cmd)) { s.deleteBillingArea(ls, a); s.setCurrentBillingArea(a = null); }
		String t = request.getParameter("type"), st = request.getParameter("start");
		BillingBatchSchedule b = a == null ? null : a.getBillingBatchSchedule();
		if ("schedule".equals(cmd)) {
			if (b == null) b = s.createSchedule(ls, a);
			b.setType(Integer.parseInt(t)); b.setStartTime(st.trim().length() == 0 ? null : (PKTimestamp) conv(st, PKTimestamp.class));
			a.setBillingBatchSchedule(b); s.saveBillingArea(ls, a);
		}
		if (a != null) extra = "<p>Batch schedule: " + (b == null ? "none" : "type " + b.getType() + ", start " + (b.getStartTime() == null ? "none" : WebUtils.formatDateTime(b.getStartTime())))
			+ ". Type 1 every 5 minutes, 2 daily, 3 weekly at the start time (MM/dd/yyyy HH:mm:ss); the scheduler takes it up when the server starts:"
			+ act(svc, "schedule", "type start");
		cur = a; ops = "new save delete"; list = s.getList(ls);
	} else if (svc.equals("BillingRouter")) {
		BillingRouterService s = (BillingRouterService) g;
		if ("new".equals(cmd)) s.setCurrentBillingRouter(s.createBillingRouter(ls));
		if (id > 0) s.setCurrentBillingRouter(s.getBillingRouterById(ls, id));
		BillingRouter r = s.getCurrentBillingRouter();
		if ("save".equals(cmd)) { apply(r, request); s.saveBillingRouter(ls, r); }
		if ("delete".equals(cmd)) { s.deleteBillingRouter(ls, r); s.setCurrentBillingRouter(r = null); }
		if (r != null) extra = "<p>Departments:" + table(null, rows(s.getAssignedDepartmets(ls, r)));
		cur = r; ops = "new save delete"; list = s.getList(ls);
	}
} catch (Exception e) {
	msg = err(e);
}
%><%@ include file="/WEB-INF/adminEnd.jspf" %>
