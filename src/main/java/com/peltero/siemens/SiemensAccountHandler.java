/*
 * Builds outbound HL7-style text requests that add or remove a link between the signed-on user and
 * one patient account. createActionRequest requires the account list to hold exactly one account
 * with exactly one relationship, then dispatches on the requested action to createAddAction or
 * createDeleteAction. Both builders zero-pad the account id to twelve digits with padToNumber and
 * get a relationship code of at most two characters from getRelCode. Each joins
 * carriage-return-separated segments into a SiemensMessage named after its query tag.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.duke.DukeBackend;
import com.peltero.utils.UniqueIdGenerator;

public class SiemensAccountHandler extends SiemensHandler implements BackendActionHandler  { 
  // Only a single account with a single relationship is supported per request.


   public SiemensAccountHandler ()throws PelteRoException
   {
       // The AccountList class is looked up once and cached in the static field by the assignment
       // inside the conditional, so later constructions reuse it; the name, the number and the
       // class go to the SiemensHandler constructor unchanged.
       super("Account",500,accountListClass == null ? accountListClass = classForName("com.peltero.datamodel.AccountList") : accountListClass);
   }

   static Class accountListClass;

  public BackendRequest createActionRequest(BackendSession bsess, 
                                            BackendArgs args, 
                                            PKList pklist,
                                            SemanticStack ss)throws PelteRoException
  {


    // The casts assume the caller passes account arguments and an AccountList; any other type
    // fails with ClassCastException before the size checks run.
    BackendArgsDef.AccountArgs  accountargs = (BackendArgsDef.AccountArgs) args;
    int action = accountargs.action ;
    AccountList acctlist= (AccountList) pklist;
   
    // The size checks come first so that the index-0 reads below cannot hit an empty list; zero
    // accounts and two or more accounts both raise the critical exception.
    if (acctlist.size()!=1)
        throw new PelteRoCriticalException("Can only support one account - list size:" + acctlist.size());
    Account acct = acctlist.getAccountByIndex(0);
    AccountPrsnlRelationshipList relList= acct.getAccountPrsnlRelationshipList();
    // The same rule applies one level down: the account must carry exactly one relationship, and
    // that relationship is the one added or removed.
    if (relList.size()!=1)
        throw new PelteRoCriticalException("Can only support one account relationship remove- list size:" + relList.size());
    AccountPrsnlRelationship rel = relList.getAccountPrsnlRelationshipByIndex(0);
    switch (action)
    {
        case ACCOUNT_ACTION_ADD_RELATIONSHIP: // add
           return createAddAction(bsess,  args,acct, rel,ss);
        case ACCOUNT_ACTION_REMOVE_RELATIONSHIP: // remove
           return createDeleteAction(bsess,  args, acct, rel);
        // Any other action value is rejected with an exception rather than ignored.
        default:
          throw new PelteRoIllegalArgumentException("Account Action not supported: " + action);
   
    }             
     
  }

  private BackendRequest createDeleteAction(BackendSession bsess,
                                            BackendArgs args, 
                                            Account acct,
                                            AccountPrsnlRelationship openrel)throws PelteRoException
  {
    // The numeric id is zero-padded on the left, so id 1234 becomes "000000001234"; an id with
    // more than twelve digits makes padToNumber throw.
    String accountNumber = padToNumber(String.valueOf(acct.getId()),12);
    String type = "02";
    // "02" is only the default; getRelCode replaces it with the code taken from the relationship
    // type when one can be extracted.
    type = getRelCode(bsess,openrel,type);
    
    //OK build message....
    long syncId = bsess.getSession().getUser().getSyncId();
    String typeId = "01";
    String docNumSignonStr = bsess.getSession().getUser().getUserName();
    // Users whose sync id is above 1000000 get prefix "08", all others "01"; a sync id of exactly
    // 1000000 still gets "01".
    if (syncId > 1000000)
        typeId = "08";
    // Packs prefix, six-character user name, seven spaces and two-character code into one field;
    // prefix "01", user "123" and code "2" give "01000123       02". A user name longer than six
    // characters makes padToNumber throw.
    String  CPCD = typeId + padToNumber(docNumSignonStr,6) +"       " + padToNumber(type,2);
    StringBuffer buff = new StringBuffer();
    buff.append("MSH|^~\\@|MOBILIZER|PTKPR|HPK|KUMC|||SPR|\r" );
    buff.append("SPR|QUERY_TAG|T|CARE-PROVIDER-CENSUS-DEL");
    buff.append("|PT-NO^" + accountNumber );
    buff.append("~%CPCD^" + CPCD);
    buff.append("~C2371^01~%CPOC^1");
    buff.append('\r');
    buff.append("RDF|1|CARE-PROV-CD");
    buff.append('\r');
    String message = buff.toString();
    System.out.println("message " + message);
    return new SiemensMessage("CARE-PROVIDER-CENSUS-DEL", -1L, message);
    
  }
  
  public BackendRequest createAddAction(BackendSession bsess,
                                        BackendArgs args, 
                                        Account acct, 
                                        AccountPrsnlRelationship rel,
                                        SemanticStack ss
                                       )throws PelteRoException
  {
       
    // Same twelve-digit padding as the delete path, with the same exception for longer ids.
    String accountNumber = padToNumber(String.valueOf(acct.getId()),12);

    String type = "02";
    type = getRelCode(bsess,rel,type);
    // Padding turns a one-character code such as "7" into "07"; getRelCode returns at most two
    // characters, so this call cannot throw.
    type = padToNumber(type,2);

    String docNumSignonStr = bsess.getSession().getUser().getUserName();
        //OK build message....
    StringBuffer buff = new StringBuffer();
    buff.append("MSH|^~\\@|MOBILIZER|PTKPR|HPK|KUMC|||SPR|\r" );
    buff.append("SPR|QUERY_TAG|T|CARE-PROVIDER-CENSUS-ADD");
    buff.append("|PT-NO^" + accountNumber );
    // Unlike the delete message, the user name goes in unpadded as its own field rather than
    // packed into a combined one.
    buff.append("~CARE-PROV-CD^" + docNumSignonStr);
    buff.append("~CARE-PROV-REL-TO-PT^" + type);
    buff.append('\r');
    buff.append("RDF|1|CARE-PROV-CD");
    buff.append('\r');
    String message = buff.toString();
    System.out.println("message " + message);
    return new SiemensMessage("CARE-PROVIDER-CENSUS-ADD", -1L, message);
    
  }



  private String getRelCode(BackendSession bsess, AccountPrsnlRelationship openrel, String type)throws PelteRoException
  {
    // the relationship code is the part after the last '.', falling back to the given default
    UniqueIdGenerator generator = UniqueIdGenerator.getGlobalInstance();
    
    // The relationship's type id is mapped back to its string form through the global id
    // generator, using the key DukeBackend.remapType returns for a reference data value.
    String typeNumber = generator.mapToString(bsess.getLog(),
                                        DukeBackend.remapType(new ReferenceDataValue()),
                                        openrel.getTypeId());
    
    int index = typeNumber.lastIndexOf(".");
    if ( index != -1)
    {
        type = typeNumber.substring( index+1);
    }
    // Keeps the code within two characters: a mapped value such as "a.b.123" yields "123", which
    // is replaced by "02", while "a.b.7" yields "7".
    if (type.length()> 2)
        type = "02";
    System.out.println("For rel.getTypeId()" + openrel.getTypeId()+ " typeNumber is " +  typeNumber + " Type "+  type);
    return type;

  }
  
  @Override
  public void validateResponse(BackendSession bsess, BackendRequest request, BackendResponse response,BackendArgs args)throws PelteRoException
  {
      
  }
  
  @Override
  public void translate(BackendSession bsess, 
                        BackendRequest request, 
                        BackendResponse response, 
                        PKList list, BackendArgs args, Object iterobj)throws PelteRoException
  {
      
  }


  
  /**
   * Left-pads with zeros to exactly len characters, so ("42", 6) gives "000042"; null is treated
   * as empty, a value longer than len throws PelteRoException instead of being cut, and non-digit
   * characters are kept as they are.
   */
  public static String padToNumber(String value,int len)throws PelteRoException
  {
    value = (value == null ? "": value); 
    if (value.length() > len)
        throw new PelteRoException(value + " is greater than " + len);
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < len - value.length(); ++i)
        buff.append("0");
    buff.append(value);
    return buff.toString();
  }

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
   * lookup can be written inside expressions such as the super call without a try block.
   */
  static Class classForName(String className) {
    try {
        return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}

}
