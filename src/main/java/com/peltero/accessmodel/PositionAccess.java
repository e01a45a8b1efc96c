package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.User;

/**
 * The implementation of this interface will get and save Position information
 * to and from the Patient Keeper system. Most use cases that would use this
 * include administrative settings such as; adding positions for users,
 * setting up eligible and mandatory applications based on a position and
 * finding users by their position.
 *
 */
public interface PositionAccess {

  /**
   * The only finder here that takes no SemanticStack filters.
   */
  public Position findPositionByName(String name) 
          throws PelteRoException;
  
  public Position findPositionById(long positionId, SemanticStack filters) 
          throws PelteRoException;
  
  public void savePosition(Position toSave) 
          throws PelteRoException;
  
  /**
   * Saves a whole PositionList, alongside savePosition for a single Position.
   */
  public void savePositionList(PositionList toSave) 
          throws PelteRoException;
  
  public PositionList findPositionsAll(SemanticStack filters) 
          throws PelteRoException;
  
  /**
   * Takes a User named adminToAdd, not a PKPersonnel.
   */
  public PositionList findBackOfficeAdminPositions(User adminToAdd) 
          throws PelteRoException;

}
