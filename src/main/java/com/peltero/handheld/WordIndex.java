package com.peltero.handheld;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKLists;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;
import com.peltero.utils.UniqueIdGenerator;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Computes an underlying WordIndex data structure from the contents of an HHTable.
 * This class can compute both SNOM and INOM records.
 *
 * To use this class, do the following:
 * - construct a WordIndex
 * - Call the add method of this WordIndex for every key/value pair to index.
 * The add method will parse the value, look for words and store a sorted set of keys for each different word.
 * Then call the getRecords() method of this WordIndex to obtain the INOM/SNOM records.
 */
public class WordIndex implements HHTable.MergeHelper
{
  //Word index streams built by sortToHHStreams()
  private byte[] word;
  private Long[] woff;
  private byte[] indx;
  private Long[] ioff;

  private final boolean networkByteOrder;
  private final TableId refTableId;
  private final Log log;
  private final UniqueIdGenerator uig;
  private final List fieldIndices = new ArrayList();  //Ordered list of Indices of word index-able fields in the def input

  //Intermediate data structures for constructing SNOM records
  //These are cached when we construct SNOM records for use when we need to build INOM records.
  private List wordRecords = null;
  private List woffRecords = null;
  private List indxRecords = null;
  private List ioffRecords = null;
  private List snomRecords = null;

  //SNOM<->INOM relationship
  private static final String WORD_INDEX_INOM_MERGE_TYPE = "inom";
  private static final String WORD_INDEX_SNOM_MERGE_TYPE = "snom";
  private static final long WORD_RECORD_TYPE = PKUtils.getHHLongFromBytes(PKUtils.getHHLong(0x574F5244L), 0); //Must Match HH Signature definition
  private static final long WOFF_RECORD_TYPE = PKUtils.getHHLongFromBytes(PKUtils.getHHLong(0x574F4646L), 0); //Must Match HH Signature definition
  private static final long INDX_RECORD_TYPE = PKUtils.getHHLongFromBytes(PKUtils.getHHLong(0x494E4458L), 0); //Must Match HH Signature definition
  private static final long IOFF_RECORD_TYPE = PKUtils.getHHLongFromBytes(PKUtils.getHHLong(0x494F4646L), 0); //Must Match HH Signature definition

  private static final String FRAGMENT_FIELD_NAME = "Fragment";
  private static final String STORE_ID_FIELD_NAME = "StoreId";
  private static final String TYPE_FIELD_NAME = "Type";
  private static final String DATA_FIELD_NAME = "Data";
  private static final String LENGTH_FIELD_NAME = "Length";

  private int fragmentIndex = 0;
  //Maximum number of bytes of a stream stored in one SNOM fragment
  private static final int MAX_FRAGMENT_LENGTH = 60000;

  private final Map words = new HashMap();

  /**
   * Called to determine if this class is the registered helper for the definition and
   * should be asked to calculate additional records based on the result of normal processing.
   *
   * @param definition Is the definition class which drives the current table being merged
   * @return true, if this instance of MergeHelper should be used for this table, false otherwise
   */
  public boolean isMergerFor(HHTableDefinition definition)
  {
    // Merge types are compared ignoring case.
    if (definition.getMergeType().equalsIgnoreCase(WORD_INDEX_SNOM_MERGE_TYPE))
      return true;
    if (definition.getMergeType().equalsIgnoreCase(WORD_INDEX_INOM_MERGE_TYPE))
      return true;
    return false;
  }

  /**
   * Does nothing for a WordIndex.
   *
   * @param pklists is the top-level object as produced by normal processing.
   * @param log
   * @throws PelteRoException
   */
  public void load(PKLists pklists, Log log) throws PelteRoException
  {
  // do nothing for an index of this type
  }

  /**
   * Called to calculate additional records which must also be considered for insertion into the database.
   * caller guarantees that records passed were calculated for the input class passed here and are the
   * result of the normal processing steps.
   *
   * @param table   is the HHTable currently being processed
   * @param records is the list of HHRecords which are candidates for insertion into the database
   * @return null, if the definition of the table passed in is not supported
   * HHTable.MERGE_DEFERRED, if INOM records are requested before the SNOM records were computed
   * otherwise, a list of additional records to be inserted
   * @throws PelteRoException
   */
  public List getRecords(HHTable table, List records) throws PelteRoException
  {
    HHTableDefinition mergeDefinition = table.getDefinition();
    if (!isMergerFor(mergeDefinition))
      return null;

    if (mergeDefinition.getMergeType().equalsIgnoreCase(WORD_INDEX_INOM_MERGE_TYPE))
    {
      return computeInomRecords(table, records);
    }
    else if (mergeDefinition.getMergeType().equalsIgnoreCase(WORD_INDEX_SNOM_MERGE_TYPE))
    {
      return computeSnomRecords(table, records);
    }
    return null;
  }

  private List computeInomRecords(HHTable table, List records) throws PelteRoException
  {
    if (snomRecords == null)
    {
      return HHTable.MERGE_DEFERRED;
    }

    records = null;
    List ret = new ArrayList();
    ret.add(makeInomRecordForSnomRecords(table, wordRecords, WORD_RECORD_TYPE));
    ret.add(makeInomRecordForSnomRecords(table, woffRecords, WOFF_RECORD_TYPE));
    ret.add(makeInomRecordForSnomRecords(table, indxRecords, INDX_RECORD_TYPE));
    ret.add(makeInomRecordForSnomRecords(table, ioffRecords, IOFF_RECORD_TYPE));

    // After this, snomRecords is null, so a later INOM call is deferred again and a later SNOM
    // call rebuilds from the words map, which is not cleared.
    clearBigDataMembers();
    return ret;
  }

  private void clearBigDataMembers()
  {
    word = null;
    woff = null;
    indx = null;
    ioff = null;
    wordRecords = null;
    woffRecords = null;
    indxRecords = null;
    ioffRecords = null;
    snomRecords = null;
  }

  private HHRecord makeInomRecordForSnomRecords(HHTable table, List records, long type) throws PelteRoException
  {
    //Constants
    HHTableDefinition targetDefinition = table.getDefinition();
    final int keyIndex = targetDefinition.getKeyFieldIndex();
    final int storeIdIndex = targetDefinition.getFieldDefinitionIndex(STORE_ID_FIELD_NAME);
    final int typeIndex = targetDefinition.getFieldDefinitionIndex(TYPE_FIELD_NAME);
    final int dataIndex = targetDefinition.getFieldDefinitionIndex(DATA_FIELD_NAME);
    final int lengthIndex = targetDefinition.getFieldDefinitionIndex(LENGTH_FIELD_NAME);

    //Compute values
    long[] ids = new long[records.size()];
    int index = 0, length = 0;
    for (Iterator i = records.iterator(); i.hasNext();)
    {
      HHRecord record = (HHRecord) i.next();
      ids[index++] = record.getKeyValue();
      // fragmentIndex is set by makeSnomRecords during the SNOM pass; the snomRecords check above
      // ensures that pass has run.
      long[] fragments = (long[]) record.getValue(fragmentIndex);
      // Counts 4 bytes per fragment value, so Length is the payload size without record overhead.
      // For example, fragments of 15000 and 2500 values give 70000.
      length += fragments.length * 4; //get the size of the data field NOT the size of the record.
    }

    //Compose INOM record from values.
    HHRecord ret = new HHRecord(table, null);

    ret.setValue(storeIdIndex, refTableId.getStoreIdLongValue());
    ret.setValue(typeIndex, type);
    ret.setValue(dataIndex, ids);
    ret.setValue(lengthIndex, length);

    //Compute ID, not from this class directly but using the uig
    long id = uig.getUniqueId(log, ret);
    ret.setValue(keyIndex, id);
    return ret;
  }

  private List computeSnomRecords(HHTable table, List records) throws PelteRoException
  {
    // A repeated SNOM call returns the cached list instead of indexing the records a second time.
    if (snomRecords != null)
      return snomRecords;

    for (Iterator i = records.iterator(); i.hasNext();)
    {
      HHRecord record = (HHRecord) i.next();
      for (Iterator j = fieldIndices.iterator(); j.hasNext();)
      {
        int index = ((Integer) j.next()).intValue();
        add(record.getKey(), (String) record.getValue(index));
      }
    }
    sortToHHStreams();

    //Split each stream into fragments made of whole 32-bit values.
    List wordFragmentList = splitIntoFragmentsAlongLongWordBoundaries(getWordStream());
    List woffFragmentList = splitIntoFragmentsAlongLongWordBoundaries(getWoffStream());
    List indxFragmentList = splitIntoFragmentsAlongLongWordBoundaries(getIndxStream());
    List ioffFragmentList = splitIntoFragmentsAlongLongWordBoundaries(getIoffStream());

    wordRecords = makeSnomRecords(table, wordFragmentList);
    woffRecords = makeSnomRecords(table, woffFragmentList);
    indxRecords = makeSnomRecords(table, indxFragmentList);
    ioffRecords = makeSnomRecords(table, ioffFragmentList);

    List ret = new ArrayList();
    ret.addAll(wordRecords);
    ret.addAll(woffRecords);
    ret.addAll(indxRecords);
    ret.addAll(ioffRecords);
    snomRecords = ret; //cache for when we change to computing INOMs later
    return ret;
  }

  private List makeSnomRecords(HHTable table, List fragmentList) throws PelteRoException
  {
    List ret = new ArrayList();
    final int keyIndex = table.getDefinition().getKeyFieldIndex();
    // Sets a field as a side effect; makeInomRecordForSnomRecords later reads fragments with this
    // index.
    this.fragmentIndex = table.getDefinition().getFieldDefinitionIndex(FRAGMENT_FIELD_NAME);
    for (Iterator i = fragmentList.iterator(); i.hasNext();)
    {
      long[] longs = (long[]) i.next();
      // The id is derived from the fragment contents by the generator, not from a counter in this
      // class.
      long id = uig.getUniqueId(log, longs);
      HHRecord rec = new HHRecord(table, null);
      rec.setValue(keyIndex, id);
      rec.setValue(fragmentIndex, longs);
      ret.add(rec);
    }
    return ret;
  }

  private List splitIntoFragmentsAlongLongWordBoundaries(byte[] arrayToSplit)
  {
    List ret = new ArrayList();
    int offset = 0;
    while (offset < arrayToSplit.length)
    {
      // The array length must be a multiple of 4. MAX_FRAGMENT_LENGTH is also a multiple of 4, so
      // every fragment holds whole 32-bit values. For example, 130000 bytes split into 60000,
      // 60000 and 10000 bytes, or 15000, 15000 and 2500 values.
      int numBytesToCopy = Math.min(arrayToSplit.length - offset, MAX_FRAGMENT_LENGTH);
      long[] thisFragment = new long[numBytesToCopy / 4];  //run through array to convert it into a long[] to simplify mapping into HHRecords
      //we happen to know that the array is full aligned regardless of how we slice it.
      for (int i = 0, byteIndex = offset; i < (numBytesToCopy / 4); i++, byteIndex += 4)
      {
        long thisLong = PKUtils.getHHLongFromBytes(arrayToSplit, byteIndex);
        // The outer loop advances only through this increment, one value at a time.
        offset += 4;
        thisFragment[i] = thisLong;
      }

      ret.add(thisFragment);
    }
    return ret;
  }


  /**
   * Construct a word index using only the fields specified.
   *
   * @param session        the context in which this WordIndex is to be constructed
   * @param sourceTableDef the definition of the table containing the words we wish to index
   * @param fieldNames     - fields from the passed definition to include in the index.  If any fieldname cannot be found in the definition,
   *                       the class will throw a PelteRoException with full details about the failure.
   * @throws PelteRoException
   */
  public WordIndex(Session session, HHTableDefinition sourceTableDef, List fieldNames) throws PelteRoException
  {
    this(session.getClientType().isNetworkByteOrder(), session.getLog(), session.getUniqueIdGenerator(), sourceTableDef.getTableId());
    for (Iterator i = fieldNames.iterator(); i.hasNext();)
    {
      String fieldName = (String) i.next();
      int index = sourceTableDef.getFieldDefinitionIndex(fieldName);
      // A negative index means the field is not in the definition.
      if (index < 0)
      {
        throw new PelteRoException("Unknown field: " + sourceTableDef.getPKList().getAllowedClassName() + "." + fieldName);
      }
      fieldIndices.add(new Integer(index));
    }
  }

  /**
   * Constructs a WordIndex to support flushing it as a data-stream
   * The stored word stream will be in the specified byte order.
   *
   * @param networkByteOrder
   * @param log
   * @param uig
   * @param refTableId
   */
  public WordIndex(boolean networkByteOrder, Log log, UniqueIdGenerator uig, TableId refTableId)
  {
    this.networkByteOrder = networkByteOrder;
    this.log = log;
    this.uig = uig;
    this.refTableId = refTableId;
  }

  /**
   * Construct a wordindex without a log, id generator or reference table.
   *
   * @param networkByteOrder
   */
  public WordIndex(boolean networkByteOrder)
  {
    this(networkByteOrder, null, null, null);
  }


  /**
   * Add the words from a value string to this sorter, with the given key.
   *
   * @param key   The key to add to the key set for each word of this value.
   * @param value The value to parse for words and then add to the word map.
   */
  public void add(final Long key, final String value)
  {
    // Null or empty values add nothing to the index.
    if (value == null || value.equals(""))
    {
      return;
    }
    // A period is not a delimiter, so "e.g." stays one token and only its trailing periods are
    // removed.
    StringTokenizer tokens = new StringTokenizer(value, " -,:';()[]/\t\n\r<>");
    while (tokens.hasMoreTokens())
    {
      String word = tokens.nextToken();
      word = stripPeriod(word);
      if (word != null && word.length() > 0)
      {
        addWord(key, word);
      }
    }
  }

  /**
   * A token made only of periods comes back as an empty string, not null.
   */
  private String stripPeriod(String word)
  {
    while (word.endsWith("."))
    {
      word = word.substring(0, word.length() - 1);
    }
    return word;
  }

  /**
   * Put a single word into the word map with the given key.
   *
   * @param key  is the key to add to the key set for this word.
   * @param word The word to add to the word map.
   */
  private void addWord(final Long key, final String word)
  {
    // Words are merged case-insensitively; only the lower-case form is stored.
    final String lower = word.toLowerCase();
    SortedSet keySet = (SortedSet) words.get(lower);
    if (keySet == null)
    {
      // TreeSet keeps each word's keys ascending and stores a key only once, even when the word
      // appears several times in one value.
      keySet = new TreeSet();
      words.put(lower, keySet);
    }
    keySet.add(key);
  }

  /**
   * Put all words in the word map into the internal arrays.
   */
  public void sortToHHStreams()
  {
    ByteBuffer wordBuf = new ByteBuffer();
    List woffArr = new ArrayList();
    ByteBuffer indxBuf = new ByteBuffer();
    List ioffArr = new ArrayList();

    String[] wordArray = new String[0];
    wordArray = (String[]) words.keySet().toArray(wordArray);
    // Words are ordered by String natural order, and the woff, ioff and indx streams all follow
    // this order.
    Arrays.sort(wordArray);

    for (int i = 0; i < wordArray.length; i++)
    {
      String word = wordArray[i];
      SortedSet keys = (SortedSet) words.get(word);

      // Offsets are recorded before appending, so entry i is the byte offset where the i-th sorted
      // word, or its keys, begin.
      woffArr.add(new Long(wordBuf.getLength()));
      ioffArr.add(new Long(indxBuf.getLength()));

      wordBuf.appendStringNoTermination(word);
      for (Iterator j = keys.iterator(); j.hasNext();)
      {
        Long l = (Long) j.next();
        indxBuf.append32Bits(l);
      }
    }
    // A closing entry gives n+1 offsets for n words, so word i spans woff[i] to woff[i+1]. For
    // example, "a" and "bc" give woff 0, 1, 3.
    woffArr.add(new Long(wordBuf.getLength()));
    ioffArr.add(new Long(indxBuf.getLength()));

    // Padding comes after the final woff entry, so offsets never include it. It makes the word
    // stream a whole number of 32-bit values, which swapping and fragment splitting require.
    wordBuf.pad(4);

    // Only the word stream passes through swapDWordArray; the index bytes are stored exactly as
    // ByteBuffer produced them.
    word = swapDWordArray(wordBuf.getBytes());
    indx = indxBuf.getBytes();

    // Offsets are byte positions into the word and indx streams.
    woff = (Long[]) woffArr.toArray(new Long[0]);
    ioff = (Long[]) ioffArr.toArray(new Long[0]);
  }

  //Reverses the byte order of every 32-bit word unless network byte order is used
  private byte[] swapDWordArray(byte[] bytes)
  {
    // Swaps in place and returns the same array. The length must be a multiple of 4, or bytes[i +
    // 3] runs past the end.
    if (!networkByteOrder)
    {
      for (int i = 0; i < bytes.length; i += 4)
      {
        byte tmp;
        tmp = bytes[i];
        bytes[i] = bytes[i + 3];
        bytes[i + 3] = tmp;
        tmp = bytes[i + 1];
        bytes[i + 1] = bytes[i + 2];
        bytes[i + 2] = tmp;
      }
      return bytes;
    }
    return bytes;
  }

  public byte[] getWordStream()
  {
    return this.word;
  }

  public Long[] getWoff()
  {
    return this.woff;
  }

  public byte[] getWoffStream()
  {
    return convertLongArrayToByteArray(this.woff);
  }

  private byte[] convertLongArrayToByteArray(Long[] arr)
  {
    byte[] ret = new byte[arr.length * 4];

    for (int i = 0; i < arr.length; i++)
    {
      copyLongToByteArray(ret, i * 4, arr[i]);
    }

    return ret;
  }

  private void copyLongToByteArray(byte[] arr, int offset, Long value)
  {
    long swappedValue = value.longValue();

    // Writes the low 32 bits with the most significant byte first, whatever networkByteOrder is
    // set to.
    arr[offset + 0] = (byte) ((swappedValue & 0xff000000L) >> 24);
    arr[offset + 1] = (byte) ((swappedValue & 0x00ff0000L) >> 16);
    arr[offset + 2] = (byte) ((swappedValue & 0x0000ff00L) >> 8);
    arr[offset + 3] = (byte) ((swappedValue & 0x000000ffL));
  }

  public byte[] getIndxStream()
  {
    return this.indx;
  }

  public Long[] getIoff()
  {
    return this.ioff;
  }

  public byte[] getIoffStream()
  {
    return convertLongArrayToByteArray(this.ioff);
  }

  public String toString()
  {
    return "WordIndex for " + refTableId;
  }

  public static void main(String[] args)
  {
    try
    {
      String filename = "inputtext.txt";
      if (args.length > 0)
      {
        filename = args[0];
      }
      WordIndex sorter = new WordIndex(true);

      LineNumberReader reader = new LineNumberReader(new FileReader(filename));

      String line = null;
      while ((line = reader.readLine()) != null)
      {
        int colon = line.indexOf(':');
        if (colon < 0)
        {
          throw new RuntimeException("Line missing id at line number " + reader.getLineNumber() + ".");
        }
        int valueStart = colon;
        // A line ending in a colon makes charAt throw, and the catch below reports it. Any colon
        // or space left at the start of the value is a delimiter, so the tokenizer drops it.
        if (line.charAt(valueStart + 1) == ' ')
        {
          valueStart++;
        }
        String value = line.substring(valueStart);
        long id = Long.parseLong(line.substring(0, colon));
        sorter.add(new Long(id), value);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
