<%@ page import="com.peltero.handheldutils.*,com.peltero.web.utils.MultiPartFormData" %><%
String[] svcs = {"User", "Position", "Institution", "Department", "Module", "Account", "Patient", "Problem"};
%><%@ include file="/WEB-INF/admin.jspf" %><%
try {
	if (svc.equals("User")) {
		UserService s = (UserService) g;
		if ("cache".equals(cmd)) UserService.completelyInitializeCache(ls);
		if (id > 0) s.setCurrentUser(s.editUser(ls, id));
		PKPersonnel u = s.getCurrentUser();
		if ("save".equals(cmd)) { apply(u, request); UserService.saveUser(ls, u); }
		if ("attempts".equals(cmd)) s.setLoginAttempts(ls, u, Integer.parseInt(request.getParameter("n")));
		if ("reset".equals(cmd)) s.resetLoginAttempts(ls, u);
		if ("fullsync".equals(cmd)) s.forceFullSync(ls, u);
		if (u != null && cmd != null) s.setCurrentUser(u = s.editUser(ls, u.getId()));
		if (u != null) extra = "<p>Web login attempts: " + s.getLoginAttempts(ls, u) + (u.isWebLoginLocked() ? " (locked)" : "")
			+ act(svc, "attempts", "n") + act(svc, "reset", null) + " Full sync pending: " + s.willFullSync(ls, u)
			+ (s.canForceFullSync(ls, u) ? act(svc, "fullsync", null) : "");
		extra += "<p>User cache: " + act(svc, "cache", null);
		cur = u; ops = "save"; ro = "FirstName MiddleName LastName FullName Prefix Suffix PositionId Mnemonic UPIN HospitalIdentifier AttendingId UserNumber HPLLocationSetId PlProfileId"; list = s.getList(ls, ss);
	} else if (svc.equals("Position")) {
		PositionService s = (PositionService) g;
		if (id > 0) { s.setCurrentPosition((Position) find(s.getList(ls, ss), id)); s.initTempSettings(); }
		Position p = s.getCurrentPosition();
		if ("save".equals(cmd)) { apply(p, request); s.savePosition(ls, p); s.setCurrentPosition(p = (Position) find(s.getList(ls, ss), p.getId())); }
		if (p != null) extra = "<p>Settings:" + form(svc, s.getTempSettings(), "", "", "");
		cur = p; ops = "save"; ro = "Name"; list = s.getList(ls, ss);  // the backend names a position (and renames a stored one)
	} else if (svc.equals("Institution")) {
		InstitutionService s = (InstitutionService) g;
		if (id > 0) s.setCurrentInstitution((Institution) find(s.getList(ls), id));
		Institution i = s.getCurrentInstitution();
		if ("save".equals(cmd)) { apply(i, request); s.saveInstitution(ls, i); }
		if ("pref".equals(cmd)) { i.getPreferenceList().setAnyPreference(request.getParameter("name"), request.getParameter("value")); s.saveInstitution(ls, i); }
		if (i != null) extra = "<p>Set a preference " + act(svc, "pref", "name value") + "<p>Preferences:" + table(null, rows(i.getPreferenceList()));
		cur = i; ops = "save"; hide = "PrivateKey PublicKey"; ro = "CachePopulatorSetId DefaultHplListId"; list = s.getList(ls);
	} else if (svc.equals("Department")) {
		DepartmentService s = (DepartmentService) g;
		if ("new".equals(cmd)) s.setCurrentDepartment(s.createDepartment(ls));
		if (id > 0) s.setCurrentDepartment(s.getDepartmentById(ls, id));
		Department d = s.getCurrentDepartment();
		if ("save".equals(cmd)) { apply(d, request); s.saveDepartment(ls, d); }
		if ("delete".equals(cmd)) { s.deleteDepartment(ls, d); s.setCurrentDepartment(d = null); }
		cur = d; ops = "new save delete"; list = s.getListAll(ls);
	} else if (svc.equals("Module")) {
		ModuleService s = (ModuleService) g;
		if ("upload".equals(cmd)) {
			MultiPartFormData f = new MultiPartFormData(request);
			byte[] b = f.getContents("app");
			s.setCurrentHHApps(one(f.getFormElement("app").getFileName().toLowerCase().endsWith(".zip") ? (HHApp) new CEAppZip(b) : new AppBinary(b, 4)));
			s.uploadHHApps(ls, s.getCurrentHHApps());
		}
		if (id > 0) s.setCurrentModule((com.peltero.datamodel.Module) find(s.getList(ls), id));
		com.peltero.datamodel.Module m = s.getCurrentModule();
		String us = request.getParameter("user");
		long u = us == null || us.trim().length() == 0 ? -1 : WebUtils.getLong(us.trim());
		if ("save".equals(cmd)) { apply(m, request); s.saveModule(ls, m); }
		if ("delete".equals(cmd)) { s.deleteModule(ls, m); s.setCurrentModule(m = null); }
		if ("assign".equals(cmd) && u > 0) s.assignModule(ls, m, ws.getUserService().editUser(ls, u));
		if ("assign".equals(cmd) && u <= 0) s.assignModule(ls, m, me.getInstitution());
		if ("remove".equals(cmd) && u > 0) s.removeModule(ls, m, ws.getUserService().editUser(ls, u));
		if ("remove".equals(cmd) && u <= 0) s.removeModule(ls, m, me.getInstitution());
		if (m != null) extra = "<p>Assign to a user id (none: the institution): " + act(svc, "assign", "user") + act(svc, "remove", "user");
		extra += "<form method=post enctype='multipart/form-data' action='?mode=Module&cmd=upload'>Upload handheld app (.prc or .zip): <input type=file name=app> <input type=submit value=upload></form>";
		cur = m; ops = "save delete"; list = s.getList(ls);
	} else if (svc.equals("Account")) {
		AccountService s = (AccountService) g;
		if (id > 0) cur = s.findAccountById(ls, id, ss);
		list = s.getProviderAccountList(me, ss, ls);
	} else if (svc.equals("Patient")) {
		PatientService s = (PatientService) g;
		if (id > 0) s.setCurrentPatient((Patient) find(s.getList(ls), id));  // as listed, with its accounts
		Patient p = s.getCurrentPatient();
		if ("save".equals(cmd)) { apply(p, request); p.setSyncUserId(me.getId()); s.savePatient(ls, p, me); }
		cur = p; ops = "save"; list = s.getList(ls);
	} else if (svc.equals("Problem")) {
		ProblemService s = (ProblemService) g;
		Patient p = ws.getPatientService().getCurrentPatient();
		if (p == null) throw new PelteRoException("Choose a patient first");
		if ("new".equals(cmd)) temp.insertObject(svc, s.createProblem(ls, me, p.getId()));
		ProblemList problems = s.getListForPatient(ls, p);
		if (id > 0) temp.insertObject(svc, find(problems, id));
		Problem pr = (Problem) temp.getObject(svc);
		if ("save".equals(cmd)) { apply(pr, request); s.submitProblem(ls, pr); problems = s.getListForPatient(ls, p); }
		s.setCurrentProblems(problems);
		cur = pr; ops = "new save"; list = s.getCurrentProblems();
	}
} catch (Exception e) {
	msg = err(e);
}
%><%@ include file="/WEB-INF/adminEnd.jspf" %>
