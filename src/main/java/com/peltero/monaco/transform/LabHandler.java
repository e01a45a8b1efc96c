package com.peltero.monaco.transform;

import com.interfaceware.chameleon.ChameleonException;
import com.peltero.monaco.HL7.ChmCommentTableRow;
import com.peltero.monaco.HL7.ChmComponentTableRow;
import com.peltero.monaco.HL7.ChmObservationTableRow;
import com.peltero.monaco.HL7.ChmPatientTableRow;
import com.peltero.monaco.jbr.JbrCode;
import com.peltero.monaco.jbr.JbrCodeAlias;
import com.peltero.monaco.jbr.JbrCodeSet;
import com.peltero.monaco.jbr.JbrCodeSetAlias;
import com.peltero.monaco.jbr.JbrComponent;
import com.peltero.monaco.jbr.JbrLab;

import java.util.HashMap;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;

/**
 * The Lab or TestResult handler object
 * 
 */
public class LabHandler extends Handler {

    /**
     * Per-message state. The build calls must come in PID, OBR, OBX, NTE order, because each one
     * reads fields that the one before it set.
     */
    JbrLab lab;
    HashMap oldComponents;
    String patientMrn;
    JbrComponent component;
    String comments;

    // cached Class objects used for session lookups
    static Class codeSetAliasClass, codeAliasClass;

    // called on PID segment
    void build(ChmPatientTableRow pid) throws ChameleonException, HibernateException {
        // A new patient clears all order and result state, so nothing carries over from an earlier
        // PID.
        patientMrn = pid.PatientId();
        lab = null;
        oldComponents = null;
        component = null;
    }

    // called on OBR segment
    void build(ChmObservationTableRow obr) throws ChameleonException, HibernateException {
        lab = null;
        // Filled from an existing order below, so a resent order updates its results instead of
        // adding duplicates.
        oldComponents = new HashMap();
        component = null;

        // Find or create lab order for this segment
        List labs = session.find(
            "from JbrLab where OrderNumber = ?", obr.OrderNumber(), Hibernate.STRING);
        // Only the first match by order number is used.
        if (labs.size() > 0) {
            lab = (JbrLab) labs.get(0); // already have one
            lab.createComponentMap(oldComponents, JbrComponent.CODE_SELECTOR);
        } else {
            lab = new JbrLab(); // will populate and save below
        }

        // Populate lab from OBR data
        lab.setPatientMrn(patientMrn);
        lab.setCode(findCode("LAB_CODES", obr.CodeId(), obr.CodeText()));
        lab.setOrderNumber(obr.OrderNumber());
        lab.setEventDate(obr.EventDate().value());

        // Only a new lab needs saving; a loaded one is already in the session and its changes are
        // written on commit.
        if (lab.getId() == null)
            session.save(lab);
    }

    // called on OBX segment
    void build(ChmComponentTableRow obx) throws ChameleonException, HibernateException {
        // Find or create component result for this segment
        JbrCode compCode = findCode("COMPONENT_CODES", obx.CodeId(), obx.CodeText());
        // Needs build(obr) first, since oldComponents is null after a PID.
        component = (JbrComponent) oldComponents.get(compCode);
        // Resets the NTE text so comments start fresh for each result.
        comments = null;
        if (component == null) {
            component = new JbrComponent();
            component.setCode(compCode);
            lab.addComponent(component);
        }

        // Populate component from OBX data
        component.setPatientMrn(lab.getPatientMrn());
        component.setEventDate(lab.getEventDate());
        component.setLabCode(lab.getCode());
        component.setValue(obx.Value());
        component.setUnits(findCode("LABUNITS", obx.UnitsId(), obx.UnitsText()));

        String range = obx.NormalRange();
        String low = null;
        String high = null;
        if (range != null) {
            // Splits at the first dash, so "3.5-5.0" gives low "3.5" and high "5.0". A range with
            // no dash, such as "<10", stays whole as low, and high stays null.
            int i = range.indexOf('-');
            if (i < 0)
                low = range;
            else {
                low = range.substring(0, i).trim();
                high = range.substring(i + 1).trim();
            }
        }
        component.setNormalHigh(high);
        component.setNormalLow(low);

        // The status value is used as both the alias ID and the description.
        component.setNormalcyStatus(findCode("NORMALCYSTATUS",
            obx.NormalcyStatus(), obx.NormalcyStatus()));
        component.setCompletedStatus(findCode("COMPLETEDSTATUS",
            obx.CompletedStatus(), obx.CompletedStatus()));
    }

    // called on NTE segments following an OBX, and assumes the OBX build()
    // was just called.
    void build(ChmCommentTableRow nte) throws ChameleonException, HibernateException {
        // Add comment to component
        if (comments == null)
            comments = nte.Comment();
        else
            comments = comments + "\n" + nte.Comment();
        // Needs an OBX first. Comments are joined with newlines, so two NTEs with "a" and "b" give
        // "a\nb".
        component.setComments(comments);
    }

    /**
     * Find the JbrCode corresponding to the given alias ID within the given
     * alias code set, or insert a new JbrCode within the given alias code set,
     * using the given description, and set its alias to the given alias ID,
     * then return the JbrCode.  This will also insert a new code set alias for
     * codeSetAliasId, and a new code set for its alias code set, if necessary.
     */
    JbrCode findCode(
        String codeSetAliasId, String aliasId, String codeDesc)
        throws HibernateException {

        // empty alias ID means no code
        if ((aliasId == null) || aliasId.equals(""))
            return null;

        // empty description defaults to alias ID
        if ((codeDesc == null) || codeDesc.equals(""))
            codeDesc = aliasId;

        // look for alias code set for alias code set ID
        JbrCodeSetAlias codeSetAlias = (JbrCodeSetAlias) session.get(
            codeSetAliasClass != null ? codeSetAliasClass
                : (codeSetAliasClass = Chameleon.classForName("com.peltero.monaco.jbr.JbrCodeSetAlias")),
            codeSetAliasId);

        // if no alias code set found, create it and a code set
        if (codeSetAlias == null) {
            // The first use of a code set alias creates a code set named after it and an alias
            // that points to it, both saved in this session.
            JbrCodeSet codeSet = new JbrCodeSet();
            codeSet.setName(codeSetAliasId);
            codeSet.setDescription(codeSetAliasId);
            session.save(codeSet);
            codeSetAlias = new JbrCodeSetAlias();
            codeSetAlias.setAlias(codeSetAliasId);
            codeSetAlias.setCodeSet(codeSet);
            session.save(codeSetAlias);
        }

        // get the code set for the alias code set
        JbrCodeSet codeSet = codeSetAlias.getCodeSet();

        // find the alias code for the given alias ID
        JbrCodeAlias.Identifier codeAliasPK = new JbrCodeAlias.Identifier(aliasId, codeSet);
        // Codes are keyed by alias ID within one code set, so the same ID in another set is a
        // different code.
        JbrCodeAlias codeAlias = (JbrCodeAlias) session.get(
            codeAliasClass != null ? codeAliasClass
                : (codeAliasClass = Chameleon.classForName("com.peltero.monaco.jbr.JbrCodeAlias")),
            codeAliasPK);

        // if not found, create a new code for the given alias ID
        if (codeAlias == null) {
            JbrCode code = new JbrCode();
            code.setCodeSet(codeSet);
            code.setName(codeDesc);
            code.setDescription(codeDesc);
            session.save(code);

            // make sure the codeSet is marked as changed when we commit, by
            // changing its version count.
            codeSet.setVersion(codeSet.getVersion() + 1);

            // now associate the new code with the given alias ID
            codeAlias = new JbrCodeAlias();
            codeAlias.setId(codeAliasPK);
            codeAlias.setCode(code);
            session.save(codeAlias);
        }

        return codeAlias.getCode();
    }

}
