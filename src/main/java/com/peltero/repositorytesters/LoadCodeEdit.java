/*
 * Loads three comma-separated text files (messages, code edits and auxiliary lists) into
 * repository tables inside one Transaction. The constructor resolves and checks the paths, then
 * load_all optionally empties the tables and runs load_one once per file, in a fixed order. For
 * each line, load_one parses fields by a type spec, passes them to a DataTransformer that remaps
 * ids, and binds the result to a prepared INSERT. Messages must load first, because
 * CodeEditTransformer and CodeEditReader look up message sync ids and inverted messages that
 * MessageTransformer records. The inverted messages that were referenced are persisted last,
 * before the transaction ends.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Const;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.codeedit.BaseCodeEdit;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.persistencemodel.PClientReadOnly;
import com.peltero.persistencemodel.PCodeEditAuxClient;
import com.peltero.persistencemodel.PCodeEditClient;
import com.peltero.persistencemodel.PCodeEditMessageClient;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PCodeEdit;
import com.peltero.repositoryobjects.PCodeEditAux;
import com.peltero.repositoryobjects.PCodeEditMessage;
import com.peltero.utils.PKUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class LoadCodeEdit {

  /// Message refs in the input must be below this value; generated message sync ids are kept above it.
  public static long MIN_MSG_REF = 10000;

  /**
   * Set from the Transaction in load_all; load_one prepares its statements on it, so load_all must
   * run first.
   */
  Connection conn;
  String msgfn;
  String auxfn;
  String editfn;

  public static final long MAX_PERSON_AGE_SECONDS_INPUT = 31504464000l;
  MessageTransformer messageTransformer = new MessageTransformer();
  CodeEditTransformer codeEditTransformer = new CodeEditTransformer();
  AuxTransformer auxTransformer = new AuxTransformer();

  /**
   * A relative path gets Const.path prepended with no separator added, so Const.path must end in
   * one; a missing or unreadable file fails here, before any database work.
   */
  public LoadCodeEdit(String msgfnArg, String auxfnArg, String editfnArg) throws FileNotFoundException
  {
    if (!isAbsolutePath(msgfnArg))
      msgfnArg = Const.path + msgfnArg;
    if (!isAbsolutePath(auxfnArg))
      auxfnArg = Const.path + auxfnArg;
    if (!isAbsolutePath(editfnArg))
      editfnArg = Const.path + editfnArg;
    msgfn = msgfnArg;
    auxfn = auxfnArg;
    editfn = editfnArg;
    ensureFileExists(msgfn);
    ensureFileExists(auxfn);
    ensureFileExists(editfn);
    System.out.println("LoadCodeEdit: using edit file: " + editfn);
    System.out.println("LoadCodeEdit: using aux file: " + auxfn);
    System.out.println("LoadCodeEdit: using msg file: " + msgfn);
  }
  
  private static void ensureFileExists(String fn) throws FileNotFoundException
  {
    File file = new File(fn);
    // An unreadable file is reported as not found as well, so the message does not tell the two
    // cases apart.
    if (!file.exists() || !file.canRead())
      throw new FileNotFoundException(fn + ": not found");
  }

  private static boolean isAbsolutePath(String fn)
  {
    // Absolute means a leading '/' or a drive letter before ':', so "/data/x" and "C:\\x" pass,
    // while "dbinit/x" and "" do not.
    return (fn.length()> 0 && fn.charAt(0) == '/' || fn.length()> 1 && fn.charAt(1) == ':');
  }
  
  private void load_all(boolean drop) throws SQLException, ClassNotFoundException,
                                             InstantiationException, FileNotFoundException,
                                             IllegalAccessException, IOException,
                                             PKRepositoryException, PelteRoException
  {
    //  Optionally delete from tables, then insert data
    // getting a connection
    Transaction trans = new Transaction();
    // All deletes, inserts and persistIt calls below share this one transaction, which is ended
    // only after the inverted messages are written.
    trans.start();
    conn = trans.getConnection();
    System.out.println("Connected");

    // Table names come from the repository object definitions, so the SQL follows whatever names
    // those definitions carry.
    String codeEditMessageTbl = new PCodeEditMessage().getDefinition().getName();
    String codeEditAuxTbl = new PCodeEditAux().getDefinition().getName();
    String codeEditTbl = new PCodeEdit().getDefinition().getName();

    // With drop set, every row of all three tables is removed before loading.
    if (drop) {
    conn.prepareStatement("delete from  " + codeEditTbl).execute();
    conn.prepareStatement("delete from  " + codeEditMessageTbl).execute();
    conn.prepareStatement("delete from  " + codeEditAuxTbl).execute();
    }
    // syncrepositoryid is bound to the same value as syncid, since MessageTransformer copies the
    // new id into the third slot.
    String insertMsgText = "INSERT INTO " + codeEditMessageTbl +
                           " (syncid, description, syncrepositoryid)" +
                           " VALUES (?, ?, ?)";
    // The parameter order matches the row CodeEditReader regenerates (refid, edittype, cpt, then
    // the five fields of otherpart), plus a ninth value appended by CodeEditTransformer.
    String insertEditText = "INSERT INTO " + codeEditTbl +
                           " (syncid, edittype, " +
                           " cpttext, ruletext, exceptionvaluestext," +
                           " exceptiontypestext, insurancetext, messageref, syncrepositoryid)" +
                           " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // AuxTransformer persists each row itself and returns null, so this statement is prepared but
    // never given parameters or executed.
    String insertAuxText = "INSERT INTO " + codeEditAuxTbl + " " +
                           "(syncrepositoryid, syncid, value, editkind, relatedaux)" +
                           " VALUES (?, ?, ?, ?, ?)";

    System.out.println("Updating CodeEditMessage table:");
    BufferedReader msgReader = new BufferedReader(new FileReader(msgfn));
    try {
      // Spec "is" reads a long message ref and a string description; the header line must contain
      // a Description field.
      load_one(trans, msgReader, msgfn, "is", "Description",
          insertMsgText, messageTransformer);
    } finally {
      msgReader.close();
    }
    System.out.println("   Done.");
    
    System.out.println("Updating CodeEdit table:");
    // Built only after messages load, because its constructor reads the whole edit file and calls
    // lookupInvetedEntry for type 3 edits, which needs the inverted messages already recorded.
    BufferedReader br = new BufferedReader(new CodeEditReader(this, editfn));
    load_one(trans, br, editfn, "iisssssi", "ExceptionTypes",
        insertEditText, codeEditTransformer);
    System.out.println("   Done.");

    System.out.println("Updating CodeEditAux table:");
    BufferedReader auxReader = new BufferedReader(new FileReader(auxfn));
    try {
      // Spec "iis" reads ref id, edit kind and the item string; the header must contain an Array
      // field.
      load_one(trans, auxReader, auxfn, "iis", "Array",
          insertAuxText, auxTransformer);
    } finally {
      auxReader.close();
    }

    // Runs after the edit file has been processed, because only inverted entries marked used by
    // CodeEditReader are inserted.
    messageTransformer.insertInverted(trans);
    System.out.println("   Done.");
    trans.end();

  }
  
  // insert all rows in infile file into db
  public void load_one(Transaction trans,
                       BufferedReader reader, String filename, String inputtypes, String firstLineMatch,
                       String sql, DataTransformer transformer)
    throws SQLException, FileNotFoundException, IOException, PelteRoException
  {
    // Wrapping the header in commas lets a field match as the first, middle or last column; an
    // empty file gives ",null,", which fails the check.
    String line = "," + getUncommentedLine(reader) + ",";

    String match1 = "," + firstLineMatch + ",";
    // Lines regenerated by CodeEditReader wrap the later fields in double quotes, so the quoted
    // form of the header name is accepted too.
    String match2 = ",\"" + firstLineMatch + "\",";
    if ((line.indexOf(match1) < 0) && (line.indexOf(match2) < 0))
    {
      throw new IOException(filename + ": missing header info, looking for \"" + firstLineMatch + "\"");
    }

    int linecount = 0;
    CommaList lineargs = null;
    String inputField = null; // saved for error reporting
    try {
      // Prepared once and reused for every data line of the file.
      PreparedStatement pstmt = conn.prepareStatement(sql);
      ArrayList sqlargs = new ArrayList();
      while ((line = getUncommentedLine(reader)) != null)
      {
        lineargs = new CommaList(line);
        linecount++;
        sqlargs.clear();
        // Each spec character consumes one field in order: 'i' parses a long and 's' keeps the
        // text, so "iis" on 5,2,"A,B" gives [5, 2, "A,B"]. Extra fields are ignored, and a missing
        // field reads as "", which makes Long.parseLong throw.
        for ( int pos = 0; pos < inputtypes.length(); pos++ )
        { // parse input fields, stuff into sqlargs
          char spec = inputtypes.charAt(pos);
          switch (spec) {
          case 'i':
            {
              // inputField holds the raw text only while it is being parsed, so the error report
              // shows the value that failed and nothing else.
              inputField = lineargs.next();
              long val = Long.parseLong(inputField); 
              sqlargs.add(new Long(val));
              inputField = null;
            }
            break;
          case 's':
            {
              inputField = lineargs.next();
              sqlargs.add(inputField);
              inputField = null;
            }
            break;
          }
        }

        // Cleared so a RuntimeException from the transformer is not reported with a field number.
        lineargs = null;
        Object[] args = sqlargs.toArray();
        // The transformer may draw ids and persist objects through trans; a null result means the
        // row is skipped.
        args = transformer.transformRecord(trans, args);

        // A bind or execute failure only drops this line and loading goes on; an SQLException from
        // prepareStatement or the transformer reaches the outer handler and aborts the file.
        try {
          if (args != null)
          { // if processed OK pass values on to SQL, otherwise skip
            for ( int argcnt = 0; argcnt < args.length; argcnt++)
            {
              Object arg = args[argcnt];
              // Only Long and String are bound; any other element type throws
              // IllegalArgumentException, which the RuntimeException handler below reports.
              if ( arg instanceof Long )
                pstmt.setLong(argcnt + 1, ((Long)arg).longValue());
              else if ( arg instanceof String )
                pstmt.setString(argcnt + 1, (String)arg);
              else
                throw new IllegalArgumentException("Unexpected type in transformed array");
            }
            pstmt.execute();
          }
        } catch (SQLException sqle) {
          System.err.println("Line " + linecount + " ignored, failed  SQL: " + sqle.getMessage());
        }
      }
      if (linecount >= 100)
       System.out.println("");
      pstmt.close();
    } catch (SQLException sqle) {
      System.err.println("Line " + linecount + ", line: \n" + line + "\n: failed SQL: " + sql);
      throw sqle;
    } catch (RuntimeException re) {
       System.err.print("line " + linecount);
       if (lineargs != null)
       {
         System.err.print(": field " + lineargs.count());
       }
       if (inputField != null)
       {
         System.err.print(", value \"" + inputField + "\"");
       }
       System.err.println(": exception: " + re);
      throw re;
    }
  }

  public static void main (String args[])
  {
    try {
      String msgfn = "dbinit/codeeditmsg.txt";
      String auxfn = "dbinit/codeeditaux.txt";
      String editfn = "dbinit/codeedit.txt";
      // Tables are emptied by default; -nodrop keeps existing rows.
      boolean drop_flag = true;
      ArrayList newArgs = new ArrayList();
      // The three file flags each consume the next argument, and a flag given last throws
      // ArrayIndexOutOfBoundsException, which the catch below reports; all other arguments are
      // collected for Mobilizer.
      for (int i=0; i<args.length; i++)
      {
        if (args[i].equals("-nodrop"))
          drop_flag = false;
        else if (args[i].equals("-editfile"))
          editfn = args[++i];
        else if (args[i].equals("-auxfile"))
          auxfn = args[++i];
        else if (args[i].equals("-msgfile"))
          msgfn = args[++i];
        else 
          newArgs.add(args[i]);
      }
      args = (String[])newArgs.toArray(new String[0]);
      
      // Initialised before the loader is built, with only the arguments not consumed above.
      Mobilizer.getInstance().initialize(args, 53L);
      LoadCodeEdit pop = new LoadCodeEdit(msgfn, auxfn, editfn);

      pop.load_all(drop_flag);
    }
    catch (Exception ex)
    {
      System.err.println("LoadCodeEdit failed: " + ex);
      ex.printStackTrace();
    }
  }

  // Returns the next line not starting with '*', or null at end of input
  public static String getUncommentedLine(BufferedReader reader) throws IOException
  {
    String line = "";
    // Only lines whose first character is '*' are skipped; an empty line is returned as "" and
    // treated as a data line by callers.
    for (line = reader.readLine(); (line != null && line.length() > 0 && line.charAt(0) == '*');
           line = reader.readLine())
    {
    }
    return line;
  }

  /// Base class
  public abstract class DataTransformer
  {
    /**
     * Each transformer gets its own Sequencer over a different client, and every id comes from
     * that client's getUniqueId within the transaction.
     */
    Sequencer sequence;
    // maps original refid to new sync id for use with foreign
    // references to ref ids in tables in terms of the row's original refids
    HashMap refToSyncid = new HashMap();

    /**
     * The name argument is not stored.
     */
    DataTransformer(String name, PClientReadOnly client)
    {
      sequence = new Sequencer(client);
    }

    /// This is similar to nextSequence, but allows subclass to reserve certain ids for other purposes.
    protected Long createSyncIdFromRefId(Transaction trans, Long refid) throws SQLException,
                  PelteRoException
    {
      // Goes through nextSequence so a subclass override such as MessageTransformer's applies; a
      // repeated refid overwrites its earlier mapping, so later lookups get the newest syncid.
      Long syncid = new Long(nextSequence(trans));
      refToSyncid.put(refid, syncid);
      return syncid;
    }

    /// By default returns next sequence number from underlying sequence.
    /// Subclass can override to customize sequence number.
    protected long nextSequence(Transaction trans) throws PelteRoException
    {
      return sequence.next(trans);
    }

    /// Returns syncid corresponding to record refid, or zero if no record for refid processed yet.
    public long getSyncIdForRefId(long refid)
    {
      // Zero doubles as the not-found value; CodeEditTransformer treats it as a missing message.
      long result = 0;
      Long syncid = (Long)refToSyncid.get(new Long(refid));
      if (syncid != null)
        result = syncid.longValue();
      return result;
    }

    /// Given an array of raw values already parsed from input, return an array of values that are
    /// suitable for inserting into the repository.  Implementors can do things like associating
    /// refids with syncids so that foreign key references can be converted.
    /// <p/>Also may inject additional parameters into the insert statement, such as an additional
    /// field corresponding to the sync id column.
    /// <p/>Returns null to discard record.
    public abstract Object[] transformRecord(Transaction trans, Object[] in)
            throws SQLException, PelteRoException;

  }

  /**
   * One inverted message: refId holds its new sync id, and used is set once an inverted edit
   * refers to it.
   */
  private static class Entry
  {
    long refId;
    String msg;
    boolean used = false;
  }

  public class MessageTransformer extends DataTransformer
  {
    HashMap refToMsg = new HashMap();
    HashMap refToInvertedMsg = new HashMap();

    MessageTransformer()
    {
      super("codeEditMessage",  new PCodeEditMessageClient());
    }
    /**
     * Input is [ref, description]; output is [syncid, description, syncid]. For example, ref 12
     * with the sequence at 10001 becomes [10001, "x", 10001]. A ref of 10000 or more throws
     * PelteRoException, which load_one does not catch.
     */
    public Object[] transformRecord(Transaction trans, Object[] in) throws SQLException,
            PelteRoException
    {
      Object[] inputs = new Object[3]; // size chosen for this transformer
      System.arraycopy(in, 0, inputs, 0, 2);
      Long msgRef = (Long)inputs[0];
      String msg = (String)inputs[1];
      if (msgRef.longValue() >= MIN_MSG_REF)
        throw new PelteRoException("Message ref must be less than " + MIN_MSG_REF );

      inputs[0] = createSyncIdFromRefId(trans, msgRef);
      inputs[2] = inputs[0];
      refToMsg.put(msgRef, (String)inputs[1]);
      // The inverted message's id is taken directly from sequence, bypassing the nextSequence
      // override, and is registered by invertMessage rather than createSyncIdFromRefId.
      long invertSyncId = sequence.next(trans);
      invertMessage(msgRef, invertSyncId, msg);
      return inputs;
    }

    /// Message sync ids are kept above MIN_MSG_REF, since input message refs must be below it.
    protected long nextSequence(Transaction trans) throws PelteRoException
    {
      long ref;
      // Ids at or below MIN_MSG_REF are drawn and discarded; with the sequence at 9999 this draws
      // 9999 and 10000, then returns 10001.
      do {
        ref = sequence.next(trans);
      } while (ref <= LoadCodeEdit.MIN_MSG_REF);
      return ref;
    }

    /**
     * Returns the inverted message's sync id and marks it for insertion by insertInverted; a ref
     * with no loaded message leaves e null and throws NullPointerException.
     */
    public long lookupInvetedEntry(long msgRef)
    {
      Entry e = (Entry)refToInvertedMsg.get(new Long(msgRef));
      e.used = true;
      return e.refId;
    }

    private void invertMessage(Long oldRef, long newRef, String msg)
    {
      // Swaps the ^0 and ^1 markers through ^* as a placeholder, so "^0 to ^1" becomes "^1 to ^0";
      // a ^* already in the text also ends up as ^1.
      msg = BaseCodeEdit.replaceString(msg, "^0","^*"); // protect '0'
      msg = BaseCodeEdit.replaceString(msg, "^1", "^0"); // map '1' to '0'
      msg = BaseCodeEdit.replaceString(msg, "^*", "^1"); // map protected-0 to '1'
      Entry e = new Entry();
      e.refId = newRef;
      e.msg = msg;
      refToInvertedMsg.put(oldRef, e);
      // Maps the new id to itself so CodeEditTransformer, given the inverted id that
      // CodeEditReader put in place of a message ref, resolves it unchanged.
      refToSyncid.put(new Long(newRef), new Long(newRef));
    }

    /// Must call before trans.end();
    public void insertInverted(Transaction trans) throws PelteRoException
    {
      // Written through the client's persistIt rather than the prepared message statement; the
      // HashMap decides the order.
      for (Iterator iter = refToInvertedMsg.values().iterator(); iter.hasNext();)
      {
        Entry entry = (Entry)iter.next();
        if (entry.used == true)
        { // only insert message if referenced
          CodeEditMessage msg = new CodeEditMessage();
          msg.setSyncId(entry.refId);
          msg.setDescription(entry.msg);
          (new PCodeEditMessageClient()).persistIt(trans, msg);
        }
      }
    }
  }

  public class CodeEditTransformer extends DataTransformer
  {

    CodeEditTransformer()
    {
      super("codeEdit",  new PCodeEditClient());
    }

    /**
     * The eight parsed fields keep their positions; slot 8 gets a fresh syncrepositoryid drawn
     * before the syncid, and slot 7's message ref is replaced by the message's sync id.
     */
    public Object[] transformRecord(Transaction trans, Object[] in) throws SQLException,
            PelteRoException
    {
      Object[] inputs = new Object[9];
      System.arraycopy(in, 0, inputs, 0, 8);
      inputs[8] = new Long(sequence.next(trans));
      Long recordid = (Long)inputs[0];
      inputs[0] = createSyncIdFromRefId(trans, recordid);
      Long msgRef = (Long)inputs[7];
      long msgsyncid = messageTransformer.getSyncIdForRefId(msgRef);
      // Thrown as NullPointerException, so load_one's RuntimeException handler reports the line
      // and aborts the load.
      if (msgsyncid == 0)
        throw new NullPointerException("Cannot find message ref " + msgRef);
      inputs[7] = new Long(msgsyncid);
      long codeEditType = ((Long)inputs[1]).longValue();
      if (codeEditType == 1)
      {
        // For age edits the rule text looks like LOW,HIGH, each of which may carry a D/M/Y unit
        // suffix (e.g. 5m for 5 months).  Both values are re-encoded by transformAgeRange.
        String s1, s2;
        StringTokenizer tokens = new StringTokenizer((String)inputs[3], ",");
        // Exactly two comma tokens are required; StringTokenizer skips empty tokens, so "5,,10"
        // still counts as two. The nextToken assignments happen inside the condition.
        if (!tokens.hasMoreTokens() || (s1 = tokens.nextToken()) == null
          || !tokens.hasMoreTokens() || (s2 = tokens.nextToken()) == null
          || tokens.hasMoreTokens())
          throw new IllegalArgumentException("bogus input for AGE code edit, ref=" + recordid);
        s1 = s1.trim();
        s2 = s2.trim();
        inputs[3] = transformAgeRange(s1, s2);
      }
      return inputs;
    }

    /**
     * Each bound is 0 to 999 and shares one D/M/Y unit, which a bare number borrows from the other
     * bound. "6" and "24m" give 20006,20024 and "3y,5y" gives 30003,30005; two bare numbers leave
     * a digit as the unit and throw, and an empty bound throws StringIndexOutOfBoundsException.
     */
    public String transformAgeRange(String low, String high)
    {
      int lenLow = low.length();
      int lenHigh = high.length();
      char indLow  = low.charAt(lenLow-1);
      char indHigh = high.charAt(lenHigh-1);
      int vLow, vHigh;
      if (Character.isDigit(indLow)) {
        indLow = indHigh; // if not specified, low uses the same unit as high
        vLow   = Integer.parseInt(low);
      } else {
        vLow   = Integer.parseInt(low.substring(0,lenLow-1));
      }
      if (Character.isDigit(indHigh)) {
        indHigh = indLow; // if not specified, high uses the same unit as low
        vHigh   = Integer.parseInt(high);
      } else {
        vHigh   = Integer.parseInt(high.substring(0,lenHigh-1));
      }
      // indicates days, months or years; low and high must be specified in same units.
      if (indLow != indHigh) {
        throw new IllegalStateException("Invalid or missing M/D/Y indicator: " + low + "," + high);
      }
      int spec;
      switch (indLow) {
        case 'd':
        case 'D':
          spec = 10000; // days
          break;
        case 'm':
        case 'M':
          spec = 20000; // months
          break;
        case 'y':
        case 'Y':
          spec = 30000; // years
          break;
        default:
          throw new IllegalStateException("Invalid or missing M/D/Y indicator: " + low + "," + high);
      }
      if ((vLow < 0 || vLow > 999) || (vHigh < 0 || vHigh > 999))
        throw new IllegalStateException("Age range is out-of-range: " + low + "," + high);
      return String.valueOf(spec + vLow) + "," + String.valueOf(spec + vHigh);
    }
  }

  public class AuxTransformer extends DataTransformer
  {

    /**
     * Its Sequencer is never used, because sync ids come straight from the input.
     */
    AuxTransformer()
    {
      super("codeEditAux",  new PCodeEditAuxClient());
    }

    /**
     * Persists each aux row as a CodeEditAux whose sync id is the input ref id, then returns null
     * so load_one executes no SQL for it; edit kind is narrowed from long to int.
     */
    public Object[] transformRecord(Transaction trans, Object[] inputs) throws SQLException,
            PelteRoException
    {
      CodeEditAux aux = new CodeEditAux();
      Long refid = (Long)inputs[0];
      aux.setSyncId(refid);

      int editKind = ((Long)inputs[1]).intValue();
      aux.setEditKind(editKind);

      String value = (String)inputs[2];
      aux.setItems(value);

      (new PCodeEditAuxClient()).persistIt(trans, aux);
      return null;
    }
  }

  public class Sequencer
  {
    PClientReadOnly client;

    Sequencer(PClientReadOnly client)
    {
      this.client = client;
    }

    /**
     * Each call yields a new id from the client within the given transaction.
     */
    public long next(Transaction trans) throws PelteRoException
    {
      return client.getUniqueId(trans);
    }
  }

  public static class CommaList
  {
    String str;
    int pos = 0;
    int len;
    int listCount = 0;

    CommaList(String str)
    {
      this.str = str;
      len = str.length();
    }

    /**
     * Splits on commas outside double quotes, and quotes are dropped wherever they appear, so
     * a"b,c"d yields ab,cd. Past the end it returns "" but still bumps listCount; an open quote at
     * the end throws IllegalArgumentException.
     */
    String next()
    {
      listCount++;
      StringBuffer sb = new StringBuffer();
      boolean inQuote = false;
      for (int start = pos; pos < len; )
      {
        char ch = str.charAt(pos++);
        if (!inQuote && (ch == ','))
          return sb.toString();
        if (ch == '"')
        {
          inQuote = !inQuote;
          continue;
        }
        sb.append(ch);
      }
      if (inQuote)
        throw new IllegalArgumentException("bogus input, unterminated quoted string");
      return sb.toString();
    }

    boolean hasNext()
    {
      // False right after the last field, so a trailing comma does not produce an extra empty
      // field for callers looping on hasNext.
      return pos < len;
    }

    int count()
    {
      // Counts next calls, so after a failure it is the one-based number of the failing field.
      return listCount;
    }
  } // CommaList

  /**
   * Reads the whole edit file in the constructor, merges and extends its rows, then serves them
   * back as regenerated CSV text. Its outer reference gives it the MessageTransformer that holds
   * the inverted messages.
   */
  public static class CodeEditReader extends Reader
  {
    /**
     * Regenerated rows in output order; mapUniquePart points each merge key at the row currently
     * accepting more cpts.
     */
    ArrayList lines;
    HashMap mapUniquePart;
    int curlineno;
    byte[] curlinebytes;
    int curcharpos;
    private final LoadCodeEdit outer;

    public CodeEditReader(LoadCodeEdit outer, String filename) throws IOException, FileNotFoundException
    {
      this.outer = outer;
      lines = new ArrayList();
      mapUniquePart = new HashMap();
      curlineno = 0;
      curlinebytes = null;
      curcharpos = 0;
      String uncommentedLine;
      BufferedReader reader = new BufferedReader(new FileReader(filename));
      try {
      // The header line goes through the same path and comes back first, with its later fields
      // quoted.
      while ((uncommentedLine = getUncommentedLine(reader)) != null)
      {
        CommaList lineargs = new CommaList(uncommentedLine);
        String refid = null;
        String cpt = null;
        String edittype = null;

        String rule = null;
        String etype = null;
        String evalue = null;
        String ins = null;
        String msg = null;

        // Fields past the eighth are ignored, and missing ones stay null; processLine rejects a
        // null edittype, refid or cpt before edittype is dereferenced below.
        for (int fieldno = 0; lineargs.hasNext(); fieldno++)
        {
          String field = lineargs.next();
          if (fieldno == 0)
          {
            refid = field;
          }
          else if (fieldno == 1)
          {
            edittype = field;
          }
          else if (fieldno == 2)
          {
            cpt = field;
          }
          else if (fieldno == 3)
          {
            rule = field;
          }
          else if (fieldno == 4)
          {
            evalue = field;
          }
          else if (fieldno == 5)
          {
            etype = field;
          }
          else if (fieldno == 6)
          {
            ins = field;
          }
          else if (fieldno == 7)
          {
            msg = field;
          }
        }
        processLine(edittype, refid, cpt, rule, evalue, etype, ins, msg);
        if (edittype.equals("3"))
        { // special case: also add the inverted edit, with rule and cpt lists swapped
          ArrayList rules = PKUtils.explode(rule);
          ArrayList cpts = PKUtils.explode(cpt);

          // The first two rule entries are taken out as t0 and t1 before duplicates are compared,
          // so they are never matched against the cpt list.
          long t0 = Long.parseLong((String)rules.remove(0));
          long t1 = Long.parseLong((String)rules.remove(0));
          // eliminate duplicates

          removeDups(rules, cpts);
          // The inverted row is emitted only if both lists still have entries after shared items
          // are removed.
          if (rules.size() > 0 && cpts.size() > 0)
          {
            // Both are inserted at the front, so the new rule list starts -t1, -t0; for t0=3, t1=7
            // it starts -7,-3.
            cpts.add(0, new Long(-t0));
            cpts.add(0, new Long(-t1));
            rule = PKUtils.implode(cpts);
            cpt = PKUtils.implode(rules);
            long[] etypes = PKUtils.parseLongArray(etype);
            // Exception types are swapped in pairs, 1 with 2, 3 with 5 and 4 with 6, and any other
            // value throws.
            for (int i = 0; i < etypes.length; i++)
            {
              int s = 0;
              switch ((int)etypes[i])
              {
                case 1:
                  s = 2;
                  break;
                case 2:
                  s = 1;
                  break;
                case 3:
                  s = 5;
                  break;
                case 4:
                  s = 6;
                  break;
                case 5:
                  s = 3;
                  break;
                case 6:
                  s = 4;
                  break;
                default:
                  throw new IllegalStateException("Bad cpt cpt modifier exception type: " + etypes[i]);
              }
              etypes[i] = s;
            }
            etype = PKUtils.getCommaSeparatedList(etypes);
            // Points the inverted row at the inverted message and marks that message for
            // insertion; msg must be a message ref that has been loaded.
            msg = String.valueOf(outer.messageTransformer.lookupInvetedEntry(Long.parseLong(msg)));
            // Reuses the original refid and edittype, and may merge into another row with the same
            // swapped fields.
            processLine(edittype, refid, cpt, rule, evalue, etype, ins, msg);
          } // check for rule size
        }
      }
      } finally {
        reader.close();
      }
    }

    /**
     * Called with the rule list first, so entries found in both lists are removed from each, one
     * occurrence per match.
     */
    private void removeDups(ArrayList cpts, ArrayList rules)
    {
      for (Iterator iter = cpts.iterator(); iter.hasNext();)
      {
        String s = (String)iter.next();
        int i = rules.indexOf(s);
        if (i > -1)
        {
          iter.remove();
          rules.remove(i);
        }
      }
    }

    /**
     * Rows with the same edittype and the same five quoted other fields are merged by appending
     * cpt text with a comma, and the first refid is kept. A null in those fields becomes "null"
     * inside the quotes.
     */
    private void processLine(String edittype, String refid, String cpt, String rule,
        String evalues, String etypes, String insurance, String messageref)
              throws IOException
    {
      if (edittype == null || refid == null || cpt == null)
      {
        throw new IOException("CodeEdit input file format problem: null fields");
      }
      // Merged cpt lists are kept below 250 characters.
      // For purposes of field length, a comma separator is added between each CPT.

      // The remaining fields should go into "otherpart" for purposes of the uniqueness test

      StringBuffer otherPart = new StringBuffer();
      otherPart.append("\"" + rule + "\",");
      otherPart.append("\"" + evalues + "\",");
      otherPart.append("\"" + etypes + "\",");
      otherPart.append("\"" + insurance + "\",");
      otherPart.append("\"" + messageref + "\"");

      String key = edittype + "," + otherPart;
      CEInputLine inline = (CEInputLine)mapUniquePart.get(key);

      // Merging requires the two lengths to sum below 250, so "A,B" plus "C" gives "A,B,C". Once
      // the limit is hit, a new row replaces the map entry and later matches merge into it, while
      // the full row stays in lines.
      if (inline != null && cpt.length() + inline.cptlist.length() < 250)
      {
        inline.cptlist = inline.cptlist + "," + cpt;
      }
      else
      {
        inline = new CEInputLine();
        inline.refid = refid;
        inline.edittype = edittype;
        inline.cptlist = cpt;
        inline.otherpart = otherPart.toString();
        mapUniquePart.put(key, inline);
        lines.add(inline);
      }
    }

    public int read() throws IOException
    {
      // Produces the next stored row whenever the current one is used up, and returns -1 after the
      // last row; each row ends in "\n", so it is never empty.
      while (curlinebytes == null || (curcharpos >= curlinebytes.length))
      {
        if (curlineno >= lines.size())
        {
          return -1;
        }
        CEInputLine inline = (CEInputLine)lines.get(curlineno++);

        // produce a line
        String s = inline.refid + "," + inline.edittype + ",\"" + inline.cptlist + "\","
                    + inline.otherpart + "\n";
        // UTF-16BE yields two bytes per UTF-16 char, which read reassembles into one char per
        // call, surrogate halves included.
        curlinebytes = s.getBytes("UTF-16BE");
        curcharpos = 0;

      }
      // One char per call, built from two bytes of the UTF-16BE encoding.
      int hi = curlinebytes[curcharpos++] & 0xFF;
      return (hi << 8) | (curlinebytes[curcharpos++] & 0xFF);
    }

    public int read(char cbuf[], int off, int len) throws IOException
    {
      int nread = 0;
      if (len == 0)
        return 0;

      int read;
      // Stops at len chars, at the end of cbuf or at the end of data, and reports -1 only when no
      // char was read.
      while (len > 0 && off < cbuf.length && (read = read()) != -1)
      {
        nread++;
        len--;
        cbuf[off++] = (char)read;
        if (off >= cbuf.length)
          break;
      }
      if (nread == 0)
      {
        return -1;
      }
      return nread;
    }

    public void close()
    {
      // Drops the buffered rows once the BufferedReader is done with them.
      lines = null;
      mapUniquePart = null;
      curlinebytes = null;
    }
  }

  /**
   * One output row of the code edit file; otherpart already holds its five fields quoted and
   * comma-joined.
   */
  public static class CEInputLine
  {
    String refid;
    String edittype;
    String cptlist;
    String otherpart; // rule, exception values, exception types, insurance, messageref
  }
}
