/*
 * Declares the operations a typed list of PKSyncObjects offers: adding singly or in bulk, removal,
 * lookups by id or object, size and iteration, the element class it allows, clone variants,
 * serialisation, a business-logic step run against a transaction and session, and cacheable and
 * failed flags. PKHashMapList implements it with a map keyed by object id, and PKLists stores
 * lists keyed by getAllowedClass.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public  interface PKList
{
  public abstract void add( PKSyncObject obj)
      throws PelteRoException;
  
  void addAllIgnoreDuplicateIds(PKList list)throws PelteRoException;
  
  void addAll(PKList list) throws PelteRoException;

  void addAllIgnoreDuplicateIds(Collection coll)throws PelteRoException;
  
  void addAll(Collection coll) throws PelteRoException;

  public abstract void remove(PKSyncObject obj)
      throws PelteRoIllegalArgumentException,PelteRoInvalidIdException;

  public abstract boolean contains(long id)
      throws PelteRoInvalidIdException;
  
  public abstract boolean contains(Object obj)
    throws PelteRoInvalidIdException;
  
  /**
   * PKLists uses this value as the key under which a list is stored, so two lists with the same
   * allowed class replace one another there.
   */
  public abstract Class getAllowedClass();
  
  public abstract String getAllowedClassName();

  public abstract boolean isEmpty();

  public abstract Iterator iterator();

  public abstract int size();

  public abstract ArrayList toArrayList();


  public PKSyncObject getObjectById( long id)
      throws PelteRoInvalidIdException;

  public abstract void applyBizLogic( Transaction tx,
      Session session, PKLists assembled, PKLists applied,
      SemanticStack ss) throws PelteRoException;

  public abstract void removeDeleted();

  public abstract byte[] serialize() throws IOException;
  
  void removeAll();
  
  Object clone() throws CloneNotSupportedException;
  
  Object shallowClone() throws CloneNotSupportedException;
  
  Object deepClone() throws CloneNotSupportedException;
  
  /**
   * In PKHashMapList this re-adds every object under its current id.
   */
  void rehash()throws PelteRoException;
  
  public void setCacheable(boolean cacheable);
  
  public boolean getCacheable();
  
  public void setFailed(boolean failed);
  
  public boolean getFailed();
  
}
