/*
 * JUnit 3 test that feeds a fixed two-charge response through XmlToObjectConverter, driven by the
 * ChargeTransaction.xml query definition, and checks how the charges are grouped. suite()
 * registers the single test method and main() runs it through the text runner. The test sets the
 * shared static Const.path first, because the definition file path is built from it. Any exception
 * becomes a JUnit failure through Assert.fail.
 */
package com.peltero.tests.xmltranslator;

import com.peltero.central.Const;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.XmlToObjectConverter;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ChargeTranslator extends TestCase 
{

	public ChargeTranslator(String temp) {
		super(temp);
	}

	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("ObjectList generator test cases...");
		suite.addTest(new ChargeTranslator("testChargeList"));
		return suite;
	}

	public void testChargeList()
	{
		// Both Charge elements share TransactionId 1, and each one carries two Diagnoses
		// (identifiers 23 and 24) and one Modifiers entry. The second Charge's ChargeDetail has no
		// Identifier element. The outer TransactionId 134 sits outside Charges.
		String inputXML = "<ReadPelteRoCharges><TransactionId>134</TransactionId> <Status>Success</Status> <StatusDescription>Login completed successfully.</StatusDescription> <Charges><Charge><TransactionId>1</TransactionId><ChargeId>100</ChargeId><Key>kfjf48958fkfkgjgj</Key><Qunatity>17</Qunatity><PatientId>2323</PatientId><EncounterId>33</EncounterId><TransactionDate>1953-02-12T18:00:00.000Z</TransactionDate><ServiceLocationId>23</ServiceLocationId><ChargeDetail>\t<Identifier>123</Identifier>\t<Code>992345</Code>\t<Description>Procedure description</Description>\t<Vocabulary>CPT4</Vocabulary></ChargeDetail><ReferingProvider>2</ReferingProvider><BillingProvider>3</BillingProvider><SecondaryProvider>4</SecondaryProvider><OrderingProvider>5</OrderingProvider><Diagnoses>\t\t<Identifier>23</Identifier>\t\t<Code>D23</Code>\t\t<Description>Diagnosis description 23</Description>\t\t<!-- assume vocab is ICD9 --></Diagnoses><Diagnoses>\t\t<Identifier>24</Identifier>\t\t<Code>D24</Code>\t\t<Description>Diagnosis description 24</Description>\t\t<!-- assume vocab is ICD9 --></Diagnoses><Modifiers>\t\t<Identifier>800</Identifier>\t\t<Code>M800</Code>\t\t<Description>Modifier 800</Description>\t\t<!-- assume vocab is Modifiers --></Modifiers></Charge><Charge><TransactionId>1</TransactionId><ChargeId>101</ChargeId><Key>kfjf48958fkfkgjgj</Key><Qunatity>17</Qunatity><PatientId>2323</PatientId><EncounterId>33</EncounterId><TransactionDate>1953-02-12T18:00:00.000Z</TransactionDate><ServiceLocationId>23</ServiceLocationId><ChargeDetail>\t<Code>992345</Code>\t<Description>Procedure description</Description>\t<Vocabulary>CPT4</Vocabulary></ChargeDetail><ReferingProvider>2</ReferingProvider><BillingProvider>3</BillingProvider><SecondaryProvider>4</SecondaryProvider><OrderingProvider>5</OrderingProvider><Diagnoses>\t\t<Identifier>23</Identifier>\t\t<Code>D23</Code>\t\t<Description>Diagnosis description 23</Description>\t\t<!-- assume vocab is ICD9 --></Diagnoses><Diagnoses>\t\t<Identifier>24</Identifier>\t\t<Code>D24</Code>\t\t<Description>Diagnosis description 24</Description>\t\t<!-- assume vocab is ICD9 --></Diagnoses><Modifiers>\t\t<Identifier>800</Identifier>\t\t<Code>M800</Code>\t\t<Description>Modifier 800</Description>\t\t<!-- assume vocab is Modifiers --></Modifiers></Charge></Charges></ReadPelteRoCharges>";
		try{
			// Const.path is static, so this assignment also changes the path seen by other code in
			// the same JVM, and it must come before the converter is built.
			Const.path	= "C:\\mobilizer\\chargekeeper\\pkConfig\\";
			// On Windows this resolves to
			// C:\mobilizer\chargekeeper\pkConfig\QueryDefinitions\ChargeTransaction.xml.
			XmlToObjectConverter xmlConverter = new XmlToObjectConverter(Const.path+"QueryDefinitions"+System.getProperty("file.separator")+"ChargeTransaction.xml",CernerXmlStatusValidator.getInstance());
			// If the converter returns another list type, the cast throws ClassCastException,
			// which is reported through Assert.fail.
			ChargeTransactionList tempChargeList =(ChargeTransactionList)xmlConverter.generatePKList("",inputXML,new EmptyModifier());

			// Expects the two charges sharing TransactionId 1 to come back as one
			// ChargeTransaction with sync id 1 that holds both charges.
			Assert.assertEquals(tempChargeList.size(),1);
			ChargeTransaction ct = tempChargeList.getChargeTransactionByIndex(0);
			Assert.assertEquals(ct.getSyncId(),1L);
			// Two diagnoses are expected, although each charge lists the same two, 23 and 24.
			Assert.assertEquals(ct.getDiagnosisList().size(),2);
			
			Assert.assertEquals(ct.getChargeList().size(),2);
		}catch(Exception ex){ex.printStackTrace();Assert.fail(ex.toString());}
	}

}
