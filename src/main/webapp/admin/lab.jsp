<%
String[] svcs = {"ComponentDefinition", "PanelDefinition", "CustomComponentDefinition", "CustomPanelDefinition",
	"ComponentToPanelCompleted", "ComponentToPanelNormalcy"};
%><%@ include file="/WEB-INF/admin.jspf" %><%
try {
	if (svc.equals("ComponentDefinition")) {
		ComponentDefinitionService s = (ComponentDefinitionService) g;
		list = s.getList(ls, ss);
		if (id > 0) cur = find(list, id);
	} else if (svc.equals("PanelDefinition")) {
		PanelDefinitionService s = (PanelDefinitionService) g;
		if (id > 0) s.setCurrentPanelDefinition(s.getPanelDefinitionById(ls, id, ss));
		cur = s.getCurrentPanelDefinition(); list = s.getList(ls, ss);
	} else if (svc.equals("CustomComponentDefinition")) {
		CustomComponentDefinitionService s = (CustomComponentDefinitionService) g;
		if (id > 0) s.setCurrentCustomComponentDefinition((CustomComponentDefinition) find(s.getList(ls, me.getInstitution()), id));
		CustomComponentDefinition c = s.getCurrentCustomComponentDefinition();
		if ("save".equals(cmd)) { apply(c, request); s.saveList(ls, one(c)); }
		list = s.getList(ls, me.getInstitution());
		cur = s.getCurrentCustomComponentDefinition(); ops = "save";
	} else if (svc.equals("CustomPanelDefinition")) {
		CustomPanelDefinitionService s = (CustomPanelDefinitionService) g;
		if ("new".equals(cmd)) s.setCurrentCustomPanelDefinition(s.createCustomPanel(ls));
		if (id > 0) s.setCurrentCustomPanelDefinition((CustomPanelDefinition) find(s.getList(ls, me.getInstitution()), id));
		CustomPanelDefinition c = s.getCurrentCustomPanelDefinition();
		if ("save".equals(cmd)) { apply(c, request); s.saveList(ls, one(c)); }
		if ("delete".equals(cmd)) { c.setDeleted(true); s.saveList(ls, one(c)); s.setCurrentCustomPanelDefinition(null); }
		list = s.getList(ls, me.getInstitution());
		cur = s.getCurrentCustomPanelDefinition(); ops = "new save delete";
		if (cur != null) extra = "<p>Components:" + table("CustomComponentDefinition", ((CustomPanelDefinition) cur).getCustomComponentDefinitions());
	} else {
		ComponentToPanelStatusService s = (ComponentToPanelStatusService) g;
		int which = svc.endsWith("Completed") ? ComponentToPanelStatusService.COMPLETED_LIST : ComponentToPanelStatusService.NORMALCY_LIST;
		if (id > 0) temp.insertObject(svc, find(s.getList(ls, which, ss), id));
		Object c = temp.getObject(svc);
		if ("save".equals(cmd)) { apply(c, request); s.saveList(ls, one(c), which); }
		cur = c; ops = "save"; list = s.getList(ls, which, ss);
	}
} catch (Exception e) {
	msg = err(e);
}
%><%@ include file="/WEB-INF/adminEnd.jspf" %>
