/*
 * Turns backend clinical event responses into Result objects, picking the mapping file from the
 * result type that ResultKeeper lists for the event set name. When ids are translated, each Result
 * is tagged with its root event set name. translateComplexDoc later reads that name back from the
 * id-call object to choose the radiology, pathology or microbiology mapping. Microbiology takes a
 * second pass: the response is run through an XSL sheet and parsed into susceptibilities, and each
 * one is attached to the matching report of a result that was already translated.
 */
package com.peltero.cerner;

import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.xmltranslator.QueryDefinition;
import com.peltero.xmltranslator.XmlToXmlConvertor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CernerResultHandler extends CernerDocumentHandler {

    /**
     * Searches ResultKeeper's result types in order, ignoring case, and returns the first type
     * whose event set name matches. It returns null when none matches, and translateComplexDoc
     * treats that as unsupported. name must not be null.
     */
    public ResultKeeper.ResultType lookupResultType(String name) {
        ArrayList resultTypes = ResultKeeper.getInstance().getResultTypes();
        for (Iterator iter = resultTypes.iterator(); iter.hasNext();) {
            ResultKeeper.ResultType type = (ResultKeeper.ResultType) iter.next();
            if (name.equalsIgnoreCase(type.eventSetName)) {
                return type;
            }
        }
        return null;
    }

    static Class resultListClass;
    
    public CernerResultHandler() throws PelteRoException {
        super("Result",
              resultListClass == null ?
              resultListClass = loadClass("com.peltero.datamodel.ResultList") :
              resultListClass,
              new QueryDefinition("Result.xml"));
    }
    
    /**
     * The name stored here is what translateComplexDoc later passes to lookupResultType, so it has
     * to match an event set name that ResultKeeper knows.
     */
    protected void translatedIdList(String eventSetName, PKList list) throws PelteRoException {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Result result = (Result) iter.next();
            result.setRootEventSetName(eventSetName);
        }
    }
    
    protected void translateComplexDoc(BackendSession bsess, BackendRequest request, BackendResponse response, PKList outList, SastClinicalEvent eventFromIdCall) throws PelteRoException {
        
        Result idObj =  (Result) eventFromIdCall;
        ResultKeeper.ResultType resultType = lookupResultType(idObj.getRootEventSetName());
        if (resultType == null) {
            throw new PelteRoException("Unsupported event set or result type not set: " + idObj);
        }
        
        // Types 1 and 4 share the radiology mapping. Type 2 also stamps the result type's id on
        // every result through setSetDefId. Type 3 is microbiology, and any other type throws.
        if (resultType.type == 1 || resultType.type == 4) {
            defaultTranslator(bsess, request, response, "RadiologyResult.xml", outList, true);
        } else if (resultType.type == 2) {
            defaultTranslator(bsess, request, response, "PathologyResult.xml", outList, true);
            for (Iterator iter = outList.iterator(); iter.hasNext();) {
                Result obj = (Result) iter.next();
                obj.setSetDefId(resultType.id);
            }
        } else if (resultType.type == 3) {
            defaultTranslator(bsess, request, response, "MicrobiologyResult.xml", outList, true);
            // The susceptibility pass reuses the raw response text, runs it through
            // MicroSusceptibilityResult.xsl and wraps it in a new message with the same
            // transaction name and id. It must run after outList is filled, because each
            // susceptibility is matched back to its result by micro id.
            BackendResponse susResponse = new XmlMessage(response.getTransactionName(), response.getId(),
                          XmlToXmlConvertor.performTransformationUsingSpecified("MicroSusceptibilityResult.xsl", response.getString()));
            Result.SusceptibilityList susList = new Result.SusceptibilityList();
            defaultTranslator(bsess, request, susResponse, "MicroSusceptibilityResult.xml", susList, true);
            for (Iterator iter = susList.iterator(); iter.hasNext();) {
                Result.Susceptibility sus = (Result.Susceptibility)iter.next();
                Result micro = (Result) outList.getObjectById(sus.getMicroId());
                // The report is found by organism id and occurrence. When no report matches, the
                // susceptibility is only logged and then dropped.
                Result.SusceptibilityReport susRep = micro.getSusceptibilityReport(sus.getOrganismId(), sus.getOccurrence());
                if (null != susRep) {
                    susRep.addSusceptibility(sus);
                } else {
                    bsess.getLog().debugln(Log.BACKEND, "No susceptibility report for id: " + sus.getOrganismId());
                }
            }
            
            // remove documents that have no susceptibilities (no clinical significant time)
            ArrayList results = outList.toArrayList();
            // Visits every result in outList and drops from its document list each document that
            // has no clinical significant time.
            for (int i=0; i< results.size(); i++) {
                Result result = (Result)results.get(i);
                List docs = result.getDocumentList().toArrayList();
                for (int j=0; j<docs.size(); j++) {
                    SastClinicalEvent doc = (SastClinicalEvent)docs.get(j);
                    if (!doc.hasClinicalSignificantTime()) {
                        bsess.getLog().debugln(Log.BACKEND, "susceptibility report " + result.getId() + " has no susceptibilities, removing...");
                        if (result.getDocumentList().contains(doc)) {
                            result.getDocumentList().remove(doc);
                        }
                    }
                }
            }
            
        } else {
            throw new PelteRoException("Unsupported event set or result type not set: " + idObj);
        }
    }

    protected String[] getEventSetNames() {
        return ResultKeeper.getInstance().getEventSetNames();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
