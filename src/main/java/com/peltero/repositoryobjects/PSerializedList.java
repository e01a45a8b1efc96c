/*
 * Stores an arbitrary Java object in a per-person row, as a Java-serialized byte array in the BLOB
 * column LIST, keyed by a NAME column. setList(Object) serializes with ObjectOutputStream and
 * hands the bytes to setList(byte[]), which rejects null and writes them. getList reverses this
 * with ObjectInputStream. Repository failures on the setters surface as IllegalArgumentException,
 * while reading errors become InvalidClassException or PelteRoException.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Types;

public class PSerializedList extends PKPersistentPersonalObject
{
   private static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition(); // Column definitions
    
   public final static String                           LIST = "LIST";
   public final static String                           NAME = "NAME";
            
   static
   {
      definition.setName("serializedlist"); 
            
      PKFieldDefinition list = new PKFieldDefinition(LIST);
      list.setType(Types.BLOB);
            
      PKFieldDefinition name = new PKFieldDefinition(NAME);
      name.setType(Types.VARCHAR);
      name.setSize(255);
      name.setIdField(true);
            
      definition.addField(list);
      definition.addField(name);
            
      // Drops the inherited unique constraints before adding one that includes NAME. Without the
      // clear, the old constraints would remain and could block two differently named lists for
      // the same user.
      definition.clearUniqueConstraints();
      definition.addUniqueConstraint(definition.getField("SYNCUSERID"), 
                                     name, 
                                     definition.getField("SYNCROOTID"), 
                                     definition.getField("SYNCPARENTID"),
                                     definition.getField("SYNCID"),
                                     definition.getField("SYNCDELETED"));
    }

    public PSerializedList()
    {
		super(definition);
    }
        
    /**
     * The object and everything it references must be Serializable. Otherwise writeObject throws
     * NotSerializableException, an IOException, which is rethrown as IllegalArgumentException.
     * Passing null does not fail: Java serialization writes a null marker, so a non-empty byte
     * array is still stored.
     */
    public void setList(Object l)
    {
		byte[] bytes = null;
	  
		try
		{
	    	ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(b);
			out.writeObject(l);
			// Flushing pushes the serialized data held in the ObjectOutputStream's buffer into b
			// before the bytes are copied out.
			out.flush();
			b.close();
			bytes = b.toByteArray();
		}
		catch (IOException e)
		{
	    	throw new IllegalArgumentException(e.toString());
		}
		setList(bytes);
    }
    
    /**
     * Stores raw serialized bytes. A null array is refused, so the LIST column can only be empty
     * if it was never set.
     */
    public void setList(byte[] bytes)
    {
		if (bytes == null)
		{
	    	throw new IllegalArgumentException("Cannot set the list to be NULL.");
		}
	  
		try
		{
	    	setValue(PSerializedList.LIST, bytes);
		}
		catch (PKRepositoryException e)
		{
	    	throw new IllegalArgumentException(e.toString());
		}
    }
    
    /**
     * Reads LIST and deserializes it. If the column is null it returns null without touching the
     * stream. The class of the stored object must be loadable; otherwise ClassNotFoundException is
     * converted to InvalidClassException.
     */
    public Object getList() throws InvalidClassException, PelteRoException
    {
    	try
		{   
	    	if(getValue(PSerializedList.LIST) == null)
	    		return null;
	    	
    		ByteArrayInputStream b = new ByteArrayInputStream((byte[]) getValue(PSerializedList.LIST));
			ObjectInputStream out = new ObjectInputStream(b);
			Object o = out.readObject();
			b.close();
			
			return o;
		}
		catch(InvalidClassException ex)
		{
			throw ex;	   
		}
		catch (ClassNotFoundException ex)
		{
	    	throw new InvalidClassException(ex.toString());
		}
    	catch(PelteRoException ex)
    	{
	   		throw ex;
    	}		
		catch (IOException ex)
		{
			// Any other stream failure, such as truncated or corrupt bytes, is wrapped in
			// PelteRoException.
			throw new PelteRoException(ex);
		}
    }
        
    /**
     * Repository errors are converted to unchecked IllegalArgumentException, so callers need no
     * checked-exception handling.
     */
    public void setName(String name)
    {
		try
	    {
	    	setValue(PSerializedList.NAME, name);
	    }
	    catch (PKRepositoryException e)
	    {
	    	throw new IllegalArgumentException(e.toString());
	    }
    }
    
    public String getName()
    {
		try
	    {
	    	// The cast assumes NAME holds a String; any other stored type raises
	    	// ClassCastException, which is not caught here.
	    	return (String)getValue(PSerializedList.NAME);
	    }
	    catch (PKRepositoryException e)
	    {
	    	throw new IllegalArgumentException(e.toString());
	    }
    }
}
