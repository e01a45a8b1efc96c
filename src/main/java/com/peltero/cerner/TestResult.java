/*
 * Exercises result handling against Cerner-style XML. testSusceptibilities reads "reply.xml" from
 * the working directory and parses it into a DOM. It transforms the DOM with
 * MicroSusceptibilityResult.xsl and converts the output into a PKList of Result.Susceptibility
 * objects, using a query definition file and the CernerXmlStatusValidator, then prints each
 * object. xxtestResults walks the backend chain: patient ids, result definition ids and their
 * details, result ids and their details. It then prints the cache key of each result id.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.XmlToObjectConverter;
import com.peltero.xmltranslator.XmlToXmlConvertor;

import java.io.File;
import java.io.FileReader;
import java.util.Iterator;

import org.w3c.dom.Element;

public class TestResult extends MobilizerTestCase {

    public TestResult(String name) {
        super(name);
    }

    /*
     * run the test from the command line
     */
    public static void main(String[] args) {
        MobilizerRunner.run(args, testResultClass == null ? (testResultClass = classForName("com.peltero.cerner.TestResult"))
                : testResultClass);
    }

    public void testSusceptibilities() throws Exception {
    
    	Session session = defaultLogin();
  
        File resultFile = new File("reply.xml");

        FileReader fr = new FileReader(resultFile);
        Element response;
        // The finally block closes the reader even if parsing throws.
        try {
            response = DOMHelper.createDocumentFromReader(fr);
        } finally {
            fr.close();
        }
		
        // This request is never sent; only its string is passed to generatePKList along with the
        // local reply.
        BackendRequest request = new XmlMessage("request", 1234L, 
        	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RequestMessage><TransactionName>ReadDocumentByKey</TransactionName><Payload><EventId>1788878</EventId><ViewLevel>1</ViewLevel><ParentEventId>1788878</ParentEventId></Payload></RequestMessage>");

        // The XSL output is wrapped as an XmlMessage so that getElement can supply it as a DOM,
        // which is turned back into a string at conversion.
        BackendResponse susResponse = new XmlMessage("test", 1234L, 
        	XmlToXmlConvertor.performTransformationUsingSpecified(
                   "MicroSusceptibilityResult.xsl", DOMHelper.element2String(response)));
        
        Result.SusceptibilityList susList = new Result.SusceptibilityList();
        // The converter takes the session log, the query definition file for micro susceptibility
        // results and a status validator built with false.
        XmlToObjectConverter xmlConverter = new XmlToObjectConverter (session.getLog(),
										 "etc/pkConfig/QueryDefinitions/MicroSusceptibilityResult.xml",
									CernerXmlStatusValidator.getInstance(false));
        
    	PKList tempList = xmlConverter.generatePKList(request.getString(),DOMHelper.element2String(susResponse.getElement()),true,null);
    	
     	// The cast below assumes that every converted element is a Result.Susceptibility; any
     	// other type throws ClassCastException.
     	susList.addAll(tempList);
    	
    	for(Iterator i = susList.iterator();i.hasNext();){
    		
    		Result.Susceptibility sus = (Result.Susceptibility) i.next();
    		System.out.println(sus.toString());
	
    	}
    	
    }

    public void xxtestResults() throws Exception {
        Session session = defaultLogin();
        Backend backend = BERepository.getInstance().createBEData(session);
        SemanticStack ss = session.getLog().getStack();

        Log.rawDebugln("Getting patient id list..");
        // This is the unfiltered patient id list with no key checks, unlike TestPatients.getHUPL.
        PatientList hupl = backend.getPatientIdList(session.getUser(), ss);

        ResultDefinitionList resultDefIdList = backend.getResultDefinitionIdList(session.getUser(), ss);
        Log.rawDebugln(" number of Result definitions (ID) :" + resultDefIdList.size());

        Log.rawDebugln("Trying to get details for the result defs..");
        ResultDefinitionList resultDefList = backend.getResultDefinitionList(session.getUser(), resultDefIdList, ss);
        Log.rawDebugln("number of Result definitions (DATA) :" + resultDefList.size());

        Log.rawDebugln("Trying to get resultIdList..");
        // Result ids are requested for every patient in that id list.
        ResultList resultIdList = backend.getResultIdList(session.getUser(), hupl, ss);
        Log.rawDebugln("ResultId List found. Size: " + resultIdList.size());

        Log.rawDebugln("Trying to get result list...");
        ResultList resultList = backend.getResultList(session.getUser(), resultIdList, ss);
        Log.rawDebugln("ResultList found. Size: " + resultList.size());
        System.out.println("---");
        // Only the id list's cache keys are printed; the detailed resultList is used for its size
        // alone.
        dump(resultIdList);

    }

    /**
     * Each element must be a PKSyncObject; a PelteRoException from getCacheKey propagates to the
     * caller.
     */
    public void dump(PKList list) throws PelteRoException {
        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            PKSyncObject obj = (PKSyncObject) iter.next();
            System.out.println("key is " + obj.getCacheKey());
        }

    }

    /**
     * Converts ClassNotFoundException into an unchecked Error so main can call it directly.
     */
    static Class classForName(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class testResultClass;
}
