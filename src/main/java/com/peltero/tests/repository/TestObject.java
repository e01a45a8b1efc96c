/*
 * Models one record of a test table named coffee on top of PKPersistentObjectBase. A static block
 * builds the column definition once, and every instance passes that shared definition to the base
 * class. The typed getters and setters then read and write values by column name through the base
 * class's getValue, setValue and removeValue. Each accessor turns a checked PKRepositoryException
 * into an unchecked IllegalArgumentException with the same message, so callers need no throws
 * clause.
 */
package com.peltero.tests.repository;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.utils.PKTimestamp;

import java.sql.Types;

public class TestObject extends PKPersistentObjectBase
{
    
    // Create a definition for the coffee table
    private static Definition definition = new Definition(true);
    
    /**
     * Of these ten column names, only NAME, SUPPLIER, PRICE, SALES, TOTAL, TIME and RAWTEST are
     * added to the definition below. BOGUS, BOOLTEST and BLOBTEST are not.
     */
    private static final String BOGUS = "BOGUS";
    private static final String NAME = "NAME";
    private static final String SUPPLIER = "SUPPLIER";
    private static final String PRICE = "PRICE";
    private static final String TOTAL = "TOTAL";
    private static final String SALES = "SALES";
    private static final String TIME = "TIME";
    private static final String RAWTEST = "RAWTEST";
    private static final String BLOBTEST = "BLOBTEST";
    private static final String BOOLTEST = "BOOLTEST";

    /**
     * Runs once when the class loads, before any constructor, so every TestObject sees a fully
     * built definition. The columns are added in the order NAME, SUPPLIER, PRICE, SALES, TOTAL,
     * TIME, RAWTEST.
     */
    static
    {
    	definition.setName("coffee");

		// define Column NAME
    	PKFieldDefinition f = new PKFieldDefinition(NAME);
        f.setType(Types.VARCHAR);
        f.setSize(32);
		// define Column SUPPLIER
        PKFieldDefinition supplier = new PKFieldDefinition(SUPPLIER);
        supplier.setType(Types.INTEGER);
        // SUPPLIER is the only column marked both indexed and unique.
        supplier.setIndexed(true);
        supplier.setUnique(true);
		// define Column PRICE
        PKFieldDefinition price = new PKFieldDefinition(PRICE);
        price.setType(Types.DOUBLE);
		// define Column SALES
        PKFieldDefinition sales = new PKFieldDefinition(SALES);
        sales.setType(Types.INTEGER);   
		// define Column TOTAL
        PKFieldDefinition total = new PKFieldDefinition(TOTAL);
        total.setType(Types.SMALLINT);
		// define Column TIME
        PKFieldDefinition time = new PKFieldDefinition(TIME);
        time.setType(Types.TIMESTAMP);  
		// define Column BLOB (defined but not added to the table)
        PKFieldDefinition blobtest = new PKFieldDefinition(BLOBTEST);
        blobtest.setType(Types.BLOB);  
		// define Column RAW           
        PKFieldDefinition rawtest = new PKFieldDefinition(RAWTEST);
        rawtest.setType(Types.LONGVARBINARY);  
		    	
        definition.addField(f);
        definition.addField(supplier);
        definition.addField(price);
        definition.addField(sales);
        definition.addField(total);
        definition.addField(time);  
        definition.addField(rawtest);
    }
    
    public TestObject()
    {
        // Passes the one static definition built above; no instance builds its own.
        super(definition);
    }

    public Long getBogus()
    {
        try
        {
            return (Long) getValue(BOGUS); 
        }
        catch (PKRepositoryException e)
        {
            // Only the message is carried over, and the PKRepositoryException itself is not
            // attached as the cause. Every accessor below wraps errors the same way.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
public boolean getBool()
    {
        try
        {
            // If getValue returns null, the unboxing throws NullPointerException rather than
            // IllegalArgumentException. The same holds for the other primitive getters.
            return ((Boolean) getValue(BOOLTEST)).booleanValue(); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public String getName()
    {
        try
        {
            return (String) getValue(NAME); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }   
    
    public double getPrice()
    {
        try
        {
            return ((Double) getValue(PRICE)).doubleValue(); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }   

    public long getSales()
    {
        try
        {
            // The stored value is cast to Long before unboxing, so any other stored type ends in
            // ClassCastException, which the catch block does not handle.
            return ((Long) getValue(SALES)).longValue(); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }   
    
    public long getSupplier()
    {
        try
        {
            return ((Long) getValue(SUPPLIER)).longValue(); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }   

    public PKTimestamp getTime()
    {
        try
        {
            // Returns the stored object itself, or null if getValue returns null, since no
            // unboxing happens.
            return (PKTimestamp) getValue(TIME); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }  
    
    public long getTotal()
    {
        try
        {
            return ((Long) getValue(TOTAL)).longValue(); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }  
    
    public void removeBogus()
    {
        try
        {
            // Unlike the setters, this drops the value under BOGUS rather than overwriting it.
            removeValue(BOGUS); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());            
        }        
    }

    public void setBogus(int newBogus)
    {
        try
        {
            setValue(BOGUS, newBogus); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

public void setBool(boolean newBool)
    {
        try
        {
            setValue(BOOLTEST, newBool); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void setName(String newName)
    {
        try
        {
            // The string is passed through as is; the 32-character size of NAME is not checked
            // here.
            setValue(NAME, newName); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
        
    public void setPrice(double newPrice)
    {
        try
        {
            setValue(PRICE, newPrice); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }   
    
    public void setSales(int newSales)
    {
        try
        {
            setValue(SALES, newSales); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }  
    
    public void setSupplier(int newSupplier)
    {
        try
        {
            setValue(SUPPLIER, newSupplier); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    } 
    
    /**
     * Stores the PKTimestamp object that getTime later returns; a null argument is passed on to
     * setValue unchanged.
     */
    public void setTime(PKTimestamp newTime)
    {
        try
        {
            setValue(TIME, newTime); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }  
    
    public void setTotal(int newTotal)
    {
        try
        {
            setValue(TOTAL, newTotal); 
        }
        catch (PKRepositoryException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }  
}
