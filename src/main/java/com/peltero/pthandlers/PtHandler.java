/*
 * Abstract base for handlers that process a batch of PtObject values within a Session. Callers set
 * the session, add objects, then call processTarget, which subclasses implement. During
 * processing, a subclass stores one Response per object through setResponseForObject and appends
 * table records through addResponseRecord. Callers then read responses by object and records in
 * the order they were added.
 */
package com.peltero.pthandlers;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PtObject;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.submit.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PtHandler
{
    protected Session session;
    /**
     * Objects queued by addObject; getObjects returns this same list, so callers share it.
     */
    protected List objects;

    // A map -- keys are incoming objects, values are the Response received.
    private Map responses;

    // A result list -- records are kept in the order they were added.
    private List responseRecords;

    public PtHandler()
    {
        objects = new ArrayList();
        responses = new HashMap();
        responseRecords = new ArrayList();
    }

    /**
     * Each subclass implements this to act on the queued objects and decides what the returned
     * list holds.
     */
    public abstract List processTarget() throws PelteRoException;

    public void setSession(final Session session)
    {
        this.session = session;
    }

    public void addObject(final PtObject obj)
    {
        this.objects.add(obj);
    }

    public List getObjects()
    {
        return objects;
    }

    public Response getResponseForObject(final PtObject obj)
    {
        // Returns null when no response was stored for obj; lookup uses the object's equals and
        // hashCode.
        return (Response) responses.get(obj);
    }

    protected void setResponseForObject(final PtObject obj, final Response resp)
    {
        // A second call with an equal object replaces the earlier response.
        responses.put(obj, resp);
    }


    public List getResponseRecords()
    {
        return this.responseRecords;
    }

    protected void addResponseRecord(final HHTableDefinition tdef, final ByteBuffer bb)
    {
        responseRecords.add(new PtResponseRecord(tdef, bb));
    }


    public static class PtResponseRecord
    {
        private final HHTableDefinition definition;
        private final ByteBuffer        record;

        /**
         * Private, so records are created from PtHandler code such as addResponseRecord.
         */
        private PtResponseRecord(final HHTableDefinition definition, final ByteBuffer record)
        {
            this.definition = definition;
            this.record = record;
        }

        public HHTableDefinition getTableDefinition()
        {
            return definition;
        }

        public ByteBuffer getRecordBytes()
        {
            return record;
        }
    }
}
