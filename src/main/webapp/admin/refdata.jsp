<%
String[] svcs = {"ReferenceDataSet", "ChargeNomenclature", "DiagnosisNomenclature", "ModifierNomenclature", "NomenclatureCategory",
	"NomenclatureDictionary", "Hpicker", "ServiceSite", "Location", "ChargeHeaderDefinition"};
%><%@ include file="/WEB-INF/admin.jspf" %><%
try {
	if (svc.equals("ReferenceDataSet")) {
		ReferenceDataSetService s = (ReferenceDataSetService) g;
		if (id > 0) { ReferenceDataSet r = s.getCodeSetByCodeSetId(ls, id); s.setCurrentList(r.getReferenceDataValueList()); cur = r; }
		if (cur != null) extra = "<p>Values:" + table(null, rows(s.getCurrentList()));
		list = s.getList(ls);
	} else if (svc.endsWith("Nomenclature")) {
		NomenclatureService s = (NomenclatureService) g;
		if ("new".equals(cmd)) s.setCurrentNomenclature(s.createNomenclature(ls, svc.startsWith("Charge") ? 2 : svc.startsWith("Diagnosis") ? 1 : 3));
		if (id > 0) s.setCurrentNomenclature(s.findNomenclatureById(ls, id));
		Nomenclature n = s.getCurrentNomenclature();
		if ("save".equals(cmd)) { apply(n, request); s.saveNomenclature(ls, n); }
		String like = request.getParameter("code");
		extra = "<p>" + act(svc, "find", "code");
		cur = n; ops = "new save"; list = like == null ? s.findNomenclatureAll(ls) : s.findNomenclatureByCodeSubstring(ls, like);
	} else if (svc.equals("NomenclatureCategory")) {
		NomenclatureCategoryService s = (NomenclatureCategoryService) g;
		if ("new".equals(cmd)) s.setCurrentNomenclatureCategory(s.createNomenclatureCategory(ls));
		if (id > 0) s.setCurrentNomenclatureCategory(s.getNomenclatureCategoryById(ls, id));
		NomenclatureCategory c = s.getCurrentNomenclatureCategory();
		if ("save".equals(cmd)) { apply(c, request); s.saveNomenclatureCategory(ls, c); }
		if ("delete".equals(cmd)) { s.deleteNomenclatureCategory(ls, c); s.setCurrentNomenclatureCategory(c = null); }
		cur = c; ops = "new save delete"; hide = "Key"; list = s.getListAll(ls);
	} else if (svc.equals("NomenclatureDictionary")) {
		NomenclatureDictionaryService s = (NomenclatureDictionaryService) g;
		if (id > 0) s.setCurrentDictionary(s.getNomenclatureDictionaryById(ls, id));
		Vocabulary v = s.getCurrentDictionary();
		if (v != null) extra = "<p>Codes:" + table(null, rows(ws.getNomenclatureServiceForType(v).findNomenclatureByType(ls, v.getType())));
		cur = v; list = s.getList(ls);
	} else if (svc.equals("Hpicker")) {
		HpickerService s = (HpickerService) g;
		if ("dept".equals(cmd)) s.setCurrentDeptView(ws.getDepartmentService().getDepartmentById(ls, WebUtils.getLong(request.getParameter("dept"))));
		if ("mine".equals(cmd) || s.getCurrentDeptView() == null) s.setCurrentUserView(me);
		if ("top".equals(cmd) || "dept".equals(cmd) || "mine".equals(cmd)) s.setCurrentRoot(null);
		if ("open".equals(cmd)) s.setCurrentRoot(s.getCurrentHpicker());
		if ("kind".equals(cmd)) s.setCurrentKind(Integer.parseInt(request.getParameter("kind")));
		Hpicker r = s.getCurrentRoot();
		if ("new".equals(cmd)) s.setCurrentHpicker(r == null ? s.createRootHpicker(ls, s.getCurrentKind()) : s.createHpicker(ls, r));
		if (id > 0) s.setCurrentHpicker((Hpicker) find(r == null ? s.getRootHpickers(ls) : s.getChildHpickers(ls, r), id));
		Hpicker h = s.getCurrentHpicker();
		if ("save".equals(cmd)) { apply(h, request); s.saveHpicker(ls, h, false); }
		if ("delete".equals(cmd)) { s.deleteHpicker(ls, h, true); s.setCurrentHpicker(h = null); }
		extra = "<p>Pickers of " + (s.getCurrentDeptView() == null ? "user " + me.getUserName() : "department " + s.getCurrentDeptView().getName())
			+ act(svc, "mine", null) + act(svc, "dept", "dept")
			+ "<p>Showing " + (r == null ? "the top level" : "the children of " + r.getIdNoException()) + act(svc, "top", null)
			+ " New pickers at the top level are of kind " + s.getCurrentKind() + " (0 charge, 1 diagnosis)" + act(svc, "kind", "kind");
		cur = h; ops = "new save open delete"; list = r == null ? s.getRootHpickers(ls) : s.getChildHpickers(ls, r);
	} else if (svc.equals("ServiceSite")) {
		ServiceSiteService s = (ServiceSiteService) g;
		if ("new".equals(cmd)) s.setCurrentServiceSite(s.createServiceSite(ls));
		if (id > 0) s.setCurrentServiceSite(s.getServiceSiteById(ls, id));
		ServiceSite t = s.getCurrentServiceSite();
		if ("save".equals(cmd)) { apply(t, request); s.saveServiceSite(ls, t); }
		if ("delete".equals(cmd)) { s.deleteServiceSite(ls, t); s.setCurrentServiceSite(t = null); }
		cur = t; ops = "new save delete"; list = s.getList(ls);
	} else if (svc.equals("Location")) {
		LocationService s = (LocationService) g;
		if ("new".equals(cmd)) s.setCurrentLocationSet(s.createLocationSet(ls, me));
		if (id > 0) s.setCurrentLocationSet(s.getLocationSetById(ls, me, id));
		LocationSet t = s.getCurrentLocationSet();
		if ("save".equals(cmd)) { apply(t, request); s.saveLocationSet(ls, t); }
		if ("delete".equals(cmd)) { s.deleteLocationSet(ls, t); s.setCurrentLocationSet(t = null); }
		extra = "<p>Locations:" + table(null, rows(s.getAllLocations(ls, ss)));
		cur = t; ops = "new save delete"; list = s.getSetsForUser(ls, me);
	} else if (svc.equals("ChargeHeaderDefinition")) {
		ChargeHeaderDefinitionService s = (ChargeHeaderDefinitionService) g;
		if ("new".equals(cmd)) s.setCurrentChargeHeaderDefinition(s.createChargeHeaderDefinition(ls, me.getInstitution()));
		if (id > 0) s.setCurrentChargeHeaderDefinition(s.getChargeHeaderDefinitionById(ls, id, me.getInstitution()));
		ChargeHeaderDefinition h = s.getCurrentChargeHeaderDefinition();
		if ("save".equals(cmd)) { apply(h, request); s.saveChargeHeaderDefinition(ls, h); }
		cur = h; ops = "new save"; list = s.getList(ls, me.getInstitution());
	}
} catch (Exception e) {
	msg = err(e);
}
%><%@ include file="/WEB-INF/adminEnd.jspf" %>
