/*
 * Builds, for each instance, a lookup from each transaction code to an Entry holding the request
 * code and the name of the preference whose value is that transaction's URL. The constructor walks
 * the static data table three strings at a time and stores one Entry per row, keyed by transaction
 * code. Callers look rows up by code and attach a configuration value to an Entry with setUrl.
 * They later read the URL back through lookupTransactionUrl, and toArray hands out every stored
 * Entry.
 */
package com.peltero.meditech;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

import java.util.HashMap;

/*
 * Maps each Transaction code to the following:
 *   1) Request code
 *   2) Preference name that holds the URL for its requests
 */
public class TransactionMap
{

  /**
   * One table row: the three names are fixed at construction, while the URL source starts empty
   * and is filled in only by setUrl.
   */
  public class Entry
  {
    //each of these represents the individual elements of an Entry
    private String transactionName;
    private String requestName;
    private String preferenceName;
    /**
     * getUrl reads this setting's value on every call instead of keeping a string, so it is the
     * only link between an Entry and its URL.
     */
    private Configuration.DefaultString transactionUrl;

    public Entry(String tName, String rName, String tPref)
    {
      transactionName = tName;
      requestName = rName;
      preferenceName = tPref;
      // There is no URL source until setUrl is called, and until then getUrl returns null.
      transactionUrl = null;
    }

    public String getTransactionName()
    {
      return transactionName;
    }

    public String getRequestName()
    {
      return requestName;
    }

    public String getPreferenceName()
    {
      return preferenceName;
    }

    public String getPreferenceDescription()
    {
      // For the Personnel row this yields "URL for the Personnel (USERS) requests".
      return "URL for the " + preferenceName + " (" + requestName + ") requests";
    }

    public void setUrl(Configuration.DefaultString url)
    {
      transactionUrl = url;
    }
    public String getUrl()
    {
      // A row whose URL was never set yields null here rather than throwing, so
      // lookupTransactionUrl can also return null for a known code.
      if (transactionUrl == null)
        return null;

      return transactionUrl.getValue();
    }

    public String toString()
    {
      // Joins the fields and the description with spaces, e.g. "USERS USERS Personnel URL for the
      // Personnel (USERS) requests".
      return getTransactionName() + " " +
        getRequestName() + " " +
        getPreferenceName() + " " +
        getPreferenceDescription();
    }
  }


  //construct the map containing the entire array of data
  public TransactionMap()
  {
    // The table is read in strides of three (transaction code, request code, preference name) and
    // the loop stops at the null sentinel, so each row must add exactly three values or every
    // later row shifts. A repeated transaction code would replace the earlier Entry, because put
    // keeps the last value. The map field's initializer runs before this body even though it is
    // declared further down.
    for (int i = 0; data[i] != null; i += 3)
      map.put(data[i], new Entry(data[i], data[i+1], data[i+2]));
  }

  public Entry lookupTransaction(String tName) throws PelteRoException
  {
    // Unknown codes, including null, find nothing because the loop never stores a null key, and
    // they end in the exception below rather than a null result.
    Entry e = (Entry) map.get(tName);

    if (e == null)
      throw new PelteRoException("Transaction "+tName+" not found in TransactionMap");

    return e;
  }

  public String lookupTransactionUrl(String tName) throws PelteRoException
  {
    // Throws for an unknown code, but returns null for a known code whose URL was never set.
    Entry e = lookupTransaction(tName);

    return e.getUrl();
  }

  public Entry[] toArray()
  {
    // The array is sized to the map so toArray fills it in place; element order follows HashMap
    // iteration, not the table's row order.
    Entry[] e = new Entry[map.size()];
    e = (Entry []) map.values().toArray(e);
    return e;
  }

  /**
   * Raw map from transaction code to Entry, filled only by the constructor, hence the cast in
   * lookupTransaction.
   */
  private  HashMap map = new HashMap<>();

  //list of available transactions
  public static String TRANSACTION_SECURITY_LOGIN     = "LOGIN";
  public static String TRANSACTION_PERSONNEL          = "USERS";
  public static String TRANSACTION_CODESETS           = "CODESETS";
  public static String TRANSACTION_HUPL               = "PATDOC";
  public static String TRANSACTION_HPL                = "PATKEY";
  public static String TRANSACTION_PATIENTS           = "PATDEM";
  public static String TRANSACTION_ACCOUNTS           = "PATACT";
  /**
   * Transaction codes are the map keys; some equal their request codes, while others differ, e.g.
   * RESULT is sent as RSLTDATA.
   */
  public static String TRANSACTION_PANELDEFINITION    = "PROFILESET";
  public static String TRANSACTION_COMPONENTDEFINITION= "TTESTSET";
  public static String TRANSACTION_COMPONENT_KEY      = "LABNKEY";
  public static String TRANSACTION_COMPONENT          = "LABNDATA";
  public static String TRANSACTION_RESULTDEFINITION   = "RESULTSETDEFNSET";
  public static String TRANSACTION_RESULT_KEY         = "RESULTKEY";
  public static String TRANSACTION_RESULT             = "RESULT";
  public static String TRANSACTION_ALLERGYDEFINITION  = "ALLERGYDEFNSET";
  public static String TRANSACTION_ALLERGY_KEY        = "ALLERGYKEY";
  public static String TRANSACTION_ALLERGY            = "ALLERGY";
  public static String TRANSACTION_NOTEDEFINITION     = "NOTEDEFNSET";
  public static String TRANSACTION_NOTE_KEY           = "NOTEKEY";
  public static String TRANSACTION_NOTE               = "NOTE";
  public static String TRANSACTION_MEDORDERDEFINITION = "MEDORDERDEFNSET";
  public static String TRANSACTION_MEDORDER_KEY       = "MEDORDERKEY";
  public static String TRANSACTION_MEDORDER           = "MEDORDER";
  public static String TRANSACTION_MEDICATION_KEY     = "MEDICATIONKEY";
  public static String TRANSACTION_MEDICATION         = "MEDICATION";
  public static String TRANSACTION_ORDERDEFINITION    = "ORDERDEFNSET";
  public static String TRANSACTION_ORDER_KEY          = "ORDERKEY";
  public static String TRANSACTION_ORDER              = "ORDER";
  public static String TRANSACTION_VITALDEFINITION    = "VITALDEFNSET";
  public static String TRANSACTION_VITAL_KEY          = "VITALKEY";
  public static String TRANSACTION_VITAL              = "VITAL";
  public static String TRANSACTION_IODEFINITION       = "IODEFNSET";
  public static String TRANSACTION_IO_KEY             = "IOKEY";
  public static String TRANSACTION_IO                 = "IO";

  //request codes for the transactions

  private static String REQUEST_SECURITY_LOGIN      = "LOGIN";
  private static String REQUEST_PERSONNEL           = "USERS";
  private static String REQUEST_CODESETS            = "CODESETS";
  private static String REQUEST_HUPL                = "PATDOC";
  private static String REQUEST_HPL                 = "PATKEY";
  private static String REQUEST_PATIENTS            = "PATDEM";
  private static String REQUEST_ACCOUNTS            = "PATACT";
  private static String REQUEST_COMPONENT_KEY       = "LABNKEY";
  private static String REQUEST_COMPONENT           = "LABNDATA";
  //lab set for both panel and component definitions
  private static String REQUEST_LAB_DEFINITION      = "LABSET";
  private static String REQUEST_RESULTDEFINITION    = "RSLTSET";
  private static String REQUEST_RESULT_KEY          = "RSLTKEY";
  private static String REQUEST_RESULT              = "RSLTDATA";
  private static String REQUEST_ALLERGYDEFINITION   = "ALRGSET";
  private static String REQUEST_ALLERGY_KEY         = "ALRGKEY";
  private static String REQUEST_ALLERGY             = "ALRGDATA";
  private static String REQUEST_MEDORDERDEFINITION  = "MEDOSET";
  private static String REQUEST_MEDORDER_KEY        = "MEDOKEY";
  private static String REQUEST_MEDORDER            = "MEDODATA";
  private static String REQUEST_MEDICATION_KEY      = "MARKEY";
  private static String REQUEST_MEDICATION          = "MARDATA";
  private static String REQUEST_NOTEDEFINITION      = "NOTESET";
  private static String REQUEST_NOTE_KEY            = "NOTEKEY";
  private static String REQUEST_NOTE                = "NOTEDATA";
  private static String REQUEST_ORDERDEFINITION     = "ORDRSET";
  private static String REQUEST_ORDER_KEY           = "ORDRKEY";
  private static String REQUEST_ORDER               = "ORDRDATA";
  private static String REQUEST_VITALDEFINITION     = "VITLSET";
  private static String REQUEST_VITAL_KEY           = "VITLKEY";
  private static String REQUEST_VITAL               = "VITLDATA";
  private static String REQUEST_IODEFINITION        = "IOSET";
  private static String REQUEST_IO_KEY              = "IOKEY";
  private static String REQUEST_IO                  = "IODATA";


  /**
   * Flat table of rows in the order transaction code, request code, preference name, ending in one
   * null that stops the constructor's loop. Static initializers run in text order, so the
   * constants it uses must stay declared above it. The PanelDefinition and ComponentDefinition
   * rows share the LABSET request code but stay separate entries, because keys are transaction
   * codes.
   */
  static String[] data = {
    TRANSACTION_SECURITY_LOGIN, REQUEST_SECURITY_LOGIN, "Status",
    TRANSACTION_PERSONNEL, REQUEST_PERSONNEL, "Personnel",
    TRANSACTION_CODESETS, REQUEST_CODESETS, "ReferenceDataSet",
    TRANSACTION_HUPL, REQUEST_HUPL, "PatientHUPL",
    TRANSACTION_HPL, REQUEST_HPL, "PatientHPL",
    TRANSACTION_PATIENTS, REQUEST_PATIENTS, "PatientDemo",
    TRANSACTION_ACCOUNTS, REQUEST_ACCOUNTS, "Account",
    TRANSACTION_PANELDEFINITION, REQUEST_LAB_DEFINITION, "PanelDefinition",
    TRANSACTION_COMPONENTDEFINITION, REQUEST_LAB_DEFINITION, "ComponentDefinition",
    TRANSACTION_COMPONENT_KEY, REQUEST_COMPONENT_KEY, "ComponentKey",
    TRANSACTION_COMPONENT, REQUEST_COMPONENT, "ComponentData",
    TRANSACTION_RESULTDEFINITION, REQUEST_RESULTDEFINITION, "ResultDefinition",
    TRANSACTION_RESULT_KEY, REQUEST_RESULT_KEY, "ResultKey",
    TRANSACTION_RESULT, REQUEST_RESULT, "Result",
    TRANSACTION_ALLERGYDEFINITION, REQUEST_ALLERGYDEFINITION, "AllergyDefinition",
    TRANSACTION_ALLERGY_KEY, REQUEST_ALLERGY_KEY, "AllergyKey",
    TRANSACTION_ALLERGY, REQUEST_ALLERGY, "Allergy",
    TRANSACTION_MEDORDERDEFINITION, REQUEST_MEDORDERDEFINITION, "MedOrderDefinition",
    TRANSACTION_MEDORDER_KEY, REQUEST_MEDORDER_KEY, "MedOrderKey",
    TRANSACTION_MEDORDER, REQUEST_MEDORDER, "MedOrder",
    TRANSACTION_MEDICATION_KEY, REQUEST_MEDICATION_KEY, "MedicationKey",
    TRANSACTION_MEDICATION, REQUEST_MEDICATION, "Medication",
    TRANSACTION_NOTEDEFINITION, REQUEST_NOTEDEFINITION, "NoteDefinition",
    TRANSACTION_NOTE_KEY, REQUEST_NOTE_KEY, "NoteKey",
    TRANSACTION_NOTE, REQUEST_NOTE, "Note",
    TRANSACTION_ORDERDEFINITION, REQUEST_ORDERDEFINITION, "OrderDefinition",
    TRANSACTION_ORDER_KEY, REQUEST_ORDER_KEY, "OrderKey",
    TRANSACTION_ORDER, REQUEST_ORDER, "Order",
    TRANSACTION_VITALDEFINITION, REQUEST_VITALDEFINITION, "VitalDefinition",
    TRANSACTION_VITAL_KEY, REQUEST_VITAL_KEY, "VitalKey",
    TRANSACTION_VITAL, REQUEST_VITAL, "Vital",
    TRANSACTION_IODEFINITION, REQUEST_IODEFINITION, "IODefinition",
    TRANSACTION_IO_KEY, REQUEST_IO_KEY, "IOKey",
    TRANSACTION_IO, REQUEST_IO, "IO",
    null};

}
