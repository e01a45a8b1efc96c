package com.peltero.xmltranslator;

import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.utils.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class converts an XML document source from one format to another 
 * using an XSLT. It provides the ability to
 * convert from XML Document to XML Document.
 * 
 */

public class XmlToXmlConvertor {
    /**
     * Created lazily by getTransformerFactory and shared by every call afterwards.
     */
    static TransformerFactory tFactory = null;
    public static final String property = "javax.xml.transform.TransformerFactory";
    public static final String value = "org.apache.xalan.xsltc.trax.TransformerFactoryImpl";

    public static final boolean USE_XSLTC = false;

    /**
     * Compiled stylesheets keyed by XSL file name. A cached entry is never refreshed if the file
     * changes on disk.
     */
    public static Hashtable templates = new Hashtable();


	/** 
	 * performs the transformation from the input of xml to the output
	 * returns to the returned xml
	 * @param     transactionName      		the name of the transaction	
	 * @param     inputXml      			inputXml
	 * @param     log      				log object 
	 * 
	 * @exception PelteRoException
	 * 
	 * @see       none
	 * 
	 */
	public static Element performTransformation(String transactionName, String inputXml, Log log) throws PelteRoException {
		return performTransformationAux(transactionName,createInputSource(inputXml), log);
    }

	private static Source createInputSource(String inputXml) throws PelteRoException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is needed for the stylesheet's namespace-qualified patterns to
			// match the input nodes.
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader reader = spf.newSAXParser().getXMLReader();
			// External entities are turned off, and any entity the parser still requests resolves
			// to empty content instead of reading the systemId.
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// A SAXSource is parsed only when the transformer reads it, so malformed input fails
			// inside transform, not here.
			return new SAXSource(reader, new InputSource(new StringReader(inputXml)));
		} catch (Exception e) {
			throw new PelteRoException("XmlToXmlConvertor.createInputSource: Error occured while preparing input xml", e);
		}
	}

	/** 
	 * performs the transformation from the input of xml to the output
	 * returns to the returned xml using the specified transformation source
	 * @param     xslt      		the name of the xsl file	
	 * @param     inputXml      			inputXml
	 * 
	 * @exception PelteRoException
	 * 
	 * @see       none
	 * 
	 */    
	 public static Element performTransformationUsingSpecified(String xslt, String inputXml) throws PelteRoException {
        // The file name is resolved directly from the search path, skipping the Configuration
        // stylesheet lookup and the SemanticStack timing.
        return performTransformationAux(determineXSLFilename(xslt),createInputSource(inputXml));
    }
	/** 
	 * performs the transformation from the input of xml to the output
	 * returns to the returned xml
	 * @param     transactionName      		the name of the transaction	
	 * @param     element      			input node
	 * @param     log      				log object 
	 * 
	 * @exception PelteRoException
	 * 
	 * @see       none
	 * 
	 */
	public static Element performTransformation(String transactionName, Node element, Log log) throws PelteRoException {
		// A DOM node is already parsed, so the entity-restricted reader in createInputSource does
		// not apply on this path.
		return performTransformationAux(transactionName,new DOMSource(element), log);
    }
	
    private static Element performTransformationAux (String xslFile, Source source) throws PelteRoException {
		
        try
        {
        	
            Transformer transformer = null;
		    // The stylesheet is compiled from the file on every call; the templates cache is not
		    // used here.
		    transformer = getTransformerFactory().newTransformer(new StreamSource(new File(xslFile)));

            // Use the Transformer to apply the stylesheet to the Source
            //  and generate the result in a DOM Result object.
            DOMResult domResult = new DOMResult();
            transformer.transform(source, domResult);

            //Extract the generated DOM result and return the root element
        	return ((org.w3c.dom.Document)domResult.getNode()).getDocumentElement();
        } catch (Exception e) {
			throw new PelteRoException(
				"XmlToXmlConvertor.performTransformation: Error occured while xslt\nXSL : "
					+ xslFile+"\nsource : "+source,
				e);
        }
	}

	private static Element performTransformationAux (String transactionName, Source source, Log log) throws PelteRoException {
	    // log must not be null, because its stack is read first.
	    SemanticStack ss = log.getStack();

	    SemanticStack ssTop = ss.start("applying XSLT : " + transactionName);

	    String xslName = Configuration.getStylesheet(transactionName);
	    String xslFileName = determineXSLFilename(xslName);

	    Element domResult = null;

        // If the transform throws, ssTop.end is never called for this entry.
        domResult = performTransformationAux(xslFileName, source);
	    ssTop.end(xslFileName);


	    return domResult;
   }

    /**
     * Once set, FrameworkXSLPath is never checked again, even if the configuration later changes.
     */
    private static boolean pathValidated = false;

    //Make sure the data in the FrameworkXSLPath is valid
    private synchronized static void validatePath() throws PelteRoException {

        if (pathValidated) {
            return;
        }

        String pathBase = getPathBase();
        String[] paths = Configuration.FrameworkXSLPath.getValue();
        String path;

        //for each path in FrameworkXSLPath
        for (int i = 0; i < paths.length; i++) {

            path = paths[i];

            //verify that the directory exists
            String dirToTry = pathBase + path + File.separator + "xsl";
            File file = new File(dirToTry);

            if (!file.exists()) {
                throw new PelteRoException("XSL config path doesn't exist: " + dirToTry);
            }
        }

        pathValidated = true;
    }


    //Find the xsl filename for the xslName, and make sure that the
    //xsl filename exists.
    private static String determineXSLFilename(String xslName) throws PelteRoException {

        if (!pathValidated) {
            // validatePath re-checks the flag under its lock, so a race on this unsynchronized
            // read only repeats a finished check.
            validatePath();
        }

        String sep = File.separator;
        String pathBase = getPathBase();
        String[] paths = Configuration.FrameworkXSLPath.getValue();

        String path;

        //for each path in FrameworkXSLPath, and as long as we haven't
        //found an xsl file yet
        for (int i = 0; i < paths.length; i++) {

            path = paths[i];

            //create the xsl filename to try, and check if the file exists
            String fileToTry = pathBase + path + sep + "xsl" + sep + xslName;
            File file = new File(fileToTry);

            if (file.exists()) {
                return  fileToTry;
            }
        }

        //file not found, so throw exception
        throw new PelteRoException("XSL file \""+xslName+"\" not found in path.");

    }



    //Returns the pkConfig base path, not including the pkConfig.  The value returned
    //will always end with a separator character.
    //For example, if Const.path is /etc/pkConfig/, this method will return /etc/
    //if Const.path is /etc/ptkeeper, this method will return /etc/
    private static String getPathBase() {

        // Worked example with "/etc/pkConfig/" (length 14): index 13 is '/', so slashIndex becomes
        // 12. The last separator at or before 12 is index 4, so the substring is "/etc", and a
        // separator is then added to give "/etc/".
        int slashIndex = Const.path.length() - 1;

        if (findLastSeparator(Const.path, -1) == Const.path.length() - 1) {
            slashIndex--;
        }

        slashIndex = findLastSeparator(Const.path, slashIndex);

        // With no separator in Const.path, slashIndex is -1 and substring throws. With only a
        // leading one, as in "/pk", the result is "" with no separator added.
        String pathBase = Const.path.substring(0, slashIndex);

        if (findLastSeparator(pathBase, -1) != pathBase.length() - 1) {
            pathBase += File.separator;
        }

        return pathBase;
    }


    //Similar to String.lastIndexOf(), but worries about forward and backslashes.
    private static int findLastSeparator(String str, int lastIndex) {
        // A negative lastIndex means the whole string is searched.
        if (lastIndex < 0) {
            lastIndex = str.length() - 1;
        }
        int slash = str.lastIndexOf('/', lastIndex);
        int backslash = str.lastIndexOf('\\', lastIndex);
        // Takes whichever kind of separator comes last; -1 when neither is present.
        return Math.max(slash, backslash);
    }

	private static Element performTransformationAuxWithXSLTC (String xslFileName, Source source) throws PelteRoException {
        try
        {
            // Use a StreamSource as source info
            StreamSource xslSource = new StreamSource( new File(xslFileName) );

            // Get a javax.xml.transform.Templates object from a Transformer Factory as
            //  a Templates object is safe for use by concurrent threads.
            Templates templater = getTemplates(xslSource, xslFileName);

            // Get a Transformer for this XSL
            Transformer transformer = templater.newTransformer();

            // Use the Transformer to apply the associated Templates object to the Source
            //  and generate the result in a DOM Result object.
            DOMResult domResult = new DOMResult();
            transformer.transform (source, domResult);

            //Extract the generated DOM result and return the root element
            Node node = domResult.getNode();
            Element rootElement = ((Document)node).getDocumentElement();

            //get the data under the <root> element
            Element root = DOMHelper.getChildElement(rootElement, "root");

            return root;
        } catch (Exception e) {
			throw new PelteRoException(
				"XmlToXmlConvertor.performTransformation: Error occured while xslt\nXSL : "
					+ xslFileName+"\nsource : "+source,
				e);
        }
	}
    
    private static TransformerFactory getTransformerFactory() {
        // This is not synchronized, so two threads may each create a factory and the later
        // assignment is kept.
        if (tFactory ==  null) {
            tFactory = TransformerFactory.newInstance();
        }
        return tFactory;
    }

    private static Templates getTemplates(StreamSource sSource, String xslFileName) throws TransformerConfigurationException {
        Templates currTemp = (Templates) templates.get(xslFileName);
        if (currTemp == null) {
                currTemp = getTransformerFactory().newTemplates(sSource);
                templates.put(xslFileName, currTemp);
        }
        return currTemp;
    }

    /**
     * Returns the contents of a file specified by a file object
     * as a string
     * 
     * @param file - file object
     * @return string
     * @throws PelteRoException
     */
    public static String getFileContents(File file) throws PelteRoException {

        try {
            FileReader fr = new FileReader(file);
            BufferedReader buffReader = new BufferedReader(fr);

            StringBuffer xsl = new StringBuffer(5000);
            String value = null;

            try {
                // readLine drops line breaks, so the file's lines are joined with nothing between
                // them; 5000 is only the starting capacity.
                while ((value = buffReader.readLine()) != null) {
                    xsl.append(value);
                }
            } finally {
                fr.close();
            }
            return xsl.toString();
        } catch (FileNotFoundException e) {
            throw new PelteRoException("XmlToXmlConverter.getFileContents() :  File " + file.toString() + "not found", e);
        } catch (IOException oie) {
            throw new PelteRoException("XmlToXmlConverter.getFileContents() : IOException occured while reading file " + file.toString(), oie);
        }
    }

    public static void main(String[] args) throws Exception {
            Mobilizer.getInstance().initialize(args);
            new XmlToXmlConvertor();

            String xslFile = "ReadPelteRoPersons";

            String xmlFile = getFileContents(new File("C:\\development\\pkv2r5INT.my\\mobilizer\\etc\\pkConfig\\filetransport\\MCB8563_ReadHPL_.xml"));
            long t1 = System.currentTimeMillis();
            // These runs pass a transaction name, which is resolved through Configuration. Three
            // runs compare the first timing with the repeated ones.
            org.w3c.dom.Element elem = performTransformationAux(xslFile,new StreamSource(new StringReader(xmlFile)), new Log("XmlToXmlConvertor"));
            long t2 = System.currentTimeMillis();
            elem = performTransformationAux(xslFile,new StreamSource(new StringReader(xmlFile)), new Log("XmlToXmlConvertor"));
            long t3 = System.currentTimeMillis();
            elem = performTransformationAux(xslFile,new StreamSource(new StringReader(xmlFile)), new Log("XmlToXmlConvertor"));
            long t4 = System.currentTimeMillis();

            System.out.println("t1-t2 = " + (t2-t1));
            System.out.println("t3-t2 = " + (t3-t2));
            System.out.println("t4-t3 = " + (t4-t3));
    }

}
