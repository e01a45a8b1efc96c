package com.peltero.submit;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.handheld.ByteBuffer;
import com.peltero.utils.TableId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates a single request response interaction. Supports
 * sorting and comparison (by syncObject class, then sort order).
 * A request consists of a pkObject (PKSyncObject), one table, and a list of
 * sub tables. A single Response applies to all of these table entries.
*/
public class Request implements Comparable {

    /**
     * The sync object starts unset here and can be assigned once through setSyncObject().
     */
    public Request(DSTable.DSRecord record)
    {
        this.record     = record;
        subRecords      = new ArrayList();
    }

    // package protected constructor
    Request(PKSyncObject pkObject)
    {
       // A request made this way has no record and no sub-record list. getSubRecordsIterator() and
       // addSubRecord() throw NullPointerException on it, and setSyncObject() always throws.
       this.record = null;
       subRecords = null;
       this.pkObject = pkObject;
    }

    DSTable.DSRecord getRecord()
    {
        return record;
    }

    Iterator getSubRecordsIterator()
    {
        return subRecords.iterator();
    }

    void setAction(Action a)
    {
        this.action = a;
    }

    public Action getAction()
    {
       return action;
    }

    public void setHint(Object hint)
    {
       this.hint = hint;
    }

    public Object getHint()
    {
       return hint;
    }

    public void setSortOrder(int sortOrder)
    {
       this.sortOrder = sortOrder;
    }

    public int getSortOrder()
    {
       return sortOrder;
    }

    void addSubRecord(DSTable.DSRecord subRecord)
    {
        subRecords.add(subRecord);
    }

    void setSyncObject(PKSyncObject pkObject)
    throws PelteRoCriticalException
    {
       // A sync object can only be set while none is assigned.
       if ( this.pkObject != null )
       {
          throw new PelteRoCriticalException
             ("Cannot reassign a syncObject to a Request.");
       }
       this.pkObject = pkObject;
    }

    public PKSyncObject getSyncObject()
    {
       return pkObject;
    }

    // retrieve the single table identification
    TableId getTableId()
    {
       return record == null ?  null : record.getTableId();
    }

    // retrieve the entire list of table identifications
    TableId[] getTableIds()
    {
       TableId[] ret = null;

       // only the main table?
       if ( subRecords == null || subRecords.size() == 0)
       {
          if ( record == null )
          {
             ret = new TableId[0];
          }
          else
          {
             ret = new TableId[1];
             ret[0] = record.getTableId();
          }

          return ret;
       }

       // an array of sub records
       ret = new TableId[subRecords.size()];
       for(int i=0;i<ret.length;i++)
       {
          ret[i] = ((DSTable.DSRecord)subRecords.get(i)).getTableId();
       }

       return ret;
    }

    public void setResponse(Response response)
    {
        this.response = response;
    }

    public Response getResponse()
    {
        return response;
    }

    // append table/refId/response triples
    // if no response has been provided a Response.SUBMISSION_FAILED is assigned
    void appendResponse(ByteBuffer responseBuffer)
    throws PelteRoException
    {
        // A request with no response set is reported as SUBMISSION_FAILED.
        Response thisResponse = response;
        if (thisResponse == null)
            thisResponse = Response.SUBMISSION_FAILED;

        // A request without a main record writes nothing to the buffer.
        if (record == null)
            return;

        // Submit the main table?
        appendOneResponse(responseBuffer, getTableId(), getRefId(), thisResponse);

        // adding subtable records?
        if ( subRecords != null)
        {
           // Each sub record is sent with the same response as the main record.
           for(Iterator i = subRecords.iterator() ; i.hasNext() ; )
           {
               DSTable.DSRecord subRecord = (DSTable.DSRecord)i.next();
               appendOneResponse(responseBuffer, subRecord.getTableId(),
                     subRecord.getRefId(), thisResponse);
           }
        }
    }

    // add a single table/refId/response tuple to the output buffer
    private void appendOneResponse(ByteBuffer responseBuffer, TableId tableId, long refId,
              Response response)
    {
        new StringBuffer().append("Adding response: ")
           .append(tableId == null ? "(unkn/unkn)" : "'" + tableId + "'")
           .append(", ").append(refId).append(", ").append(response)
           .append(".").toString();

        // Each entry takes 4 + 4 + 4 + 2 = 14 bytes, matching RESPONSE_SIZE. tableId must be
        // non-null here.
        responseBuffer.append32Bits(tableId.getModuleIdLongValue());
        responseBuffer.append32Bits(tableId.getStoreIdLongValue());
        responseBuffer.append32Bits(refId);
        responseBuffer.append16Bits(response.intValue());
    }

    // Get the refId for the request. THis may come from the main table record or
    // from the backing sync object.
    long getRefId()
    {
        if (record != null)
            return record.getRefId();
        else
           return pkObject.getIdNoException();
    }

    // return the list of record prototypes defining this request
    List getRecordList()
    {
       // This is null without a main record. When sub records exist it is a copy of them without
       // the main record; otherwise it is a one-element list holding the main record.
       List records = null;

       if (record != null)
       {
          if ( subRecords != null && subRecords.size() > 0 )
             records = new ArrayList(subRecords);
          else
          {
             records = new ArrayList(1);
             records.add(record);
          }
       }

       return records;
    }

    // sort by sync object class, then by sort order
    public int compareTo( Object thatObject )
    {
       // Both requests must have a sync object set, or this throws NullPointerException.
       Request that = (Request)thatObject;
       int ret = 0;

       // compare sync object classes
       String thisClass = getSyncObject().getClass().getName();
       String thatClass = that.getSyncObject().getClass().getName();
       ret = thisClass.compareTo(thatClass);

       if ( ret == 0 )
       {
          // sort order compare
          int thisOrder = getSortOrder();
          int thatOrder = that.getSortOrder();
          // The sign gives the order, e.g. order 2 against order 5 gives -3, so lower sort orders
          // come first.
          ret = thisOrder - thatOrder;
       }

       return ret;
    }

    // return a human readable description
    public String getDescription()
    {
       StringBuffer str = new StringBuffer();
       str.append("Request: ");
       if (pkObject != null)
       {
          str.append("obj: ").append(pkObject.getClass().toString())
             .append("(").append(pkObject.getIdNoException()).append(") ");
       }
       if (record != null)
       {
          str.append(record.getTableId().toString());
          str.append("(").append(record.getRefId()).append(") ");
       }
       if (subRecords != null)
       {
          str.append("[ ");
          for (Iterator i = subRecords.iterator() ; i.hasNext() ; )
          {
             DSTable.DSRecord r = (DSTable.DSRecord)i.next();
             str.append(r.getTableId().toString());
             str.append("(").append(r.getRefId()).append(") ");
          }
          str.append(" ]");
       }

       str.append("Response: ").append(response == null ?
             "none" : response.toString());

       return str.toString();
    }

    public String toString()
    {
       return getDescription();
    }

    // are there any subrecords? If so then this is not a singleton request
    public boolean isSingleton()
    {
       // A request is a singleton only when it has a main record and no sub records.
       if ((subRecords != null && subRecords.size() != 0) || record == null)
          return false;

       return true;
    }

    public boolean isAlertOnFailure()
   {
      return alertOnFailure;
   }

   public void setAlertOnFailure(boolean alertOnFailure)
   {
      this.alertOnFailure = alertOnFailure;
   }
    
   private final DSTable.DSRecord  record;
   private final List              subRecords;
   private Action                  action = Action.SUBMIT;
   private PKSyncObject            pkObject;
   /**
    * This is the byte size of one entry written by appendOneResponse.
    */
   static final int                RESPONSE_SIZE = 14;
   private Response                response = null;
   private Object                  hint;
   private int                     sortOrder;
   private boolean                 alertOnFailure = true;
}
