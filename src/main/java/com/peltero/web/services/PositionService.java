package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PositionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.web.PosSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a service layer around the 
 * {@link com.peltero.datamodel.Position} object
 * and backend service provider.
 */
public class PositionService extends GenericService
{
    public static final String SORT_NAME = "N";

    private static Map comparators = new HashMap();
    static
    {
        comparators.put(SORT_NAME, Position.COMPARATOR_NAME);
    }
    
    protected Map getComparators()
    {
        return comparators;
    }
    
    /**
     * tempSettings is built from currentPosition only when first needed. setCurrentPosition does
     * not reset it, so existing settings stay tied to the earlier position until initTempSettings
     * or setTempSettings replaces them.
     */
    private Position currentPosition = null;
    private PosSettings tempSettings = null;

    public Position getCurrentPosition()
    {
        return currentPosition;
    }
    public void setCurrentPosition(Position newPos)
    {
        currentPosition = newPos;
    }
    
    public PositionList getList(Session loginSession, SemanticStack ss)
    throws PelteRoException
    {
        // Get the cached list, if it exists.
        PositionList list = (PositionList)getCachedList(1L);
        if (list == null)
        {
            // If no cached list, then go get the data from the backend
            PositionAccess positionAccess = 
                Accessors.getInstance().getPositionAccess(loginSession);
            list = positionAccess.findPositionsAll(ss);
            setCachedList(1L, list);
        }
        return list;
    }

    public void saveList(Session loginSession, PositionList positionList)
    throws PelteRoException
    {
        PositionAccess positionAccess = 
            Accessors.getInstance().getPositionAccess(loginSession);
        // Save the objects, to the backend, passed to savePositionList
        // We refresh the cached list by blanking it out.
        positionAccess.savePositionList(positionList);
        // The save runs before the cache call, so if savePosition or savePositionList throws, the
        // cache call is skipped.
        setCachedList(LIST_ALL, null);
    }

    /**
     * Save a list of positions, as an array list
     */
    public void saveList(Session loginSession, ArrayList positionArrayList)
    throws PelteRoException
    {
        PositionList positionList = new PositionList();
        // The ArrayList elements are expected to be Position objects.
        positionList.addAll(positionArrayList);
        
        PositionAccess positionAccess = 
            Accessors.getInstance().getPositionAccess(loginSession);
        // Save the objects, to the backend, passed to savePositionList
        // We refresh the cached list by blanking it out.
        positionAccess.savePositionList(positionList);
        setCachedList(LIST_ALL, null);
    }

    public void savePosition(Session loginSession, Position newPosition)
    throws PelteRoException
    {
        PositionAccess positionAccess = 
            Accessors.getInstance().getPositionAccess(loginSession);
        // Save the position to the backend
        // We refresh the cached list by blanking it out.
        positionAccess.savePosition(newPosition);
        setCachedList(LIST_ALL, null);
    }
    
    public PosSettings getTempSettings()
    throws PelteRoException
    {
        // Lazily built; throws only when no settings exist yet and no position is selected.
        if (tempSettings == null)
        {
            if (currentPosition == null)
            {
                throw new PelteRoException(
                    "PostionService.getTempSettings: currentPostion can not be null.");
            }
            tempSettings = new PosSettings(currentPosition);
        }
        return tempSettings;
    }
    public void setTempSettings(PosSettings newTempSettings)
    {
        tempSettings = newTempSettings;
    }
    
    /**
     * Creates a new tempSettings object from
     * the current position.
     */
    public void initTempSettings()
    throws PelteRoException
    {
        // Always replaces any existing settings, discarding changes made to them.
        if (currentPosition != null)
        {
            tempSettings = new PosSettings(currentPosition);
        }
        else
        {
            throw new PelteRoException(
                "PostionService.initTempSettings: currentPostion can not be null.");
        }
    }

}
