/*
 * Exercises the repository's persistence layer through JUnit tests: schema creation and removal,
 * inserts, updates with version checks, matching, deletes, timestamps, long strings, blobs and
 * foreign keys. A shared base type adds a SYNCID id column to every test type. Coffee is the
 * parent, bean and nib form a chain keyed to SYNCID, and leaf and flower point at coffee through
 * SYNCID and SUPPLIER together. setUp drops all five stores, then each test calls createTables and
 * fills rows through createCoffeeEntries or createFKEntries before checking results. Each
 * repository step runs between trans.start() and trans.end(), with trans.abort() on
 * PKRepositoryException.
 */
package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.PKTimestamp;

import java.sql.Types;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each instance runs the one test method named in its constructor. The nested persistent types
 * below keep their definitions in static fields, so every instance of a type shares one schema.
 */
public class TestPersist extends MobilizerTestCase
{
    /**
     * Row count used by the bulk helpers and timing loops. With 10, createCoffeeEntries(TEST_SIZE,
     * ...) makes syncIds 0..9, totals 0,10,...,90 and sales alternating 0,1,0,1.
     */
    private static final long TEST_SIZE = 10;
    /**
     * Number of coffee parents createFKEntries makes, and the size of each child batch it adds.
     * With 10 there are 10 coffees and 20 each of beans, nibs, leafs and flowers.
     */
    private static final long FK_POOL = 10;
    /**
     * When true, createCoffeeEntry attaches TEST_BLOB to every entry, not only to those that ask
     * for one. It is static and not final so main can set it before the suite runs.
     */
    private static boolean BLOBS = false;

    /**
     * The name must match a public test method. suite() and addForeignKeySuite build their
     * instances this way.
     */
    public TestPersist(String name)
    {
        super(name);
    }

    /**
     * Base of all five test record types. Its nested Definition adds the SYNCID column. The class
     * supplies typed access to that id and orders records by it.
     */
    public static abstract class PKPersistentObjectTest
       extends PKPersistentObjectBase implements Cloneable, Comparable
    {
        /**
         * Persistent object definition constructor is helpful all it does is
         * create the primary id field.  This way all table have to do is add
         * their fields, and not worry about knowing when/where the syncId field
         * must be addded.
         */
        public static class Definition extends PKPersistentObjectBase.Definition
        {
            /**
             * Each subclass creates one of these in a static field and then adds its own columns.
             * syncActive is passed unchanged to the base definition.
             */
            public Definition(boolean syncActive)
            {
                super(syncActive);

                // Shared GeneralReference
                setTableSpace(PKDefinition.GeneralReference);

                // SYNCID is an indexed, non-null INTEGER id field. Being an id field is what lets
                // it serve as a foreign key parent or child; testInappropriateForeignKey expects
                // setForeignKey to throw otherwise.
                PKFieldDefinition syncId = new PKFieldDefinition(SYNCID);
                syncId.setType(Types.INTEGER);
                syncId.setIdField(true);
                syncId.setNotNull(true);
                syncId.setIndexed(true);
                addField(syncId);
                // Any unique constraints set up by the base definition are dropped first, so the
                // pair added next is the only one in effect at this point.
                clearUniqueConstraints();
                // The unique pair is SYNCID with SYNCDELETED, so one SYNCID may appear once per
                // SYNCDELETED value. SYNCDELETED is not added in this constructor; it is looked up
                // among the fields present after super(syncActive).
                addUniqueConstraint(syncId, getField("SYNCDELETED"));
            }
        }

        /**
         * Column name shared by every test type and by the foreign key set-ups that refer to
         * getSyncIdField().
         */
        public static final String SYNCID = "SYNCID";

        public PKPersistentObjectTest(PKPersistentObjectBase.Definition def)
        {
            super(def);
        }


        /**
         * Orders records by SYNCID, and a record with no id sorts before one that has an id. The
         * argument must also be a PKPersistentObjectTest or the cast throws ClassCastException.
         */
        public int compareTo(Object f)
        {
            try
            {
                Long a = (Long) getValue(SYNCID);
                PKPersistentObjectTest bObj = (PKPersistentObjectTest)f;
                Long b = (Long) bObj.getValue(SYNCID);
                if (a == null && b == null)
                    return 0;
                if (a == null)
                    return -1;
                if (b == null)
                    return 1;
                // Both ids are narrowed to int and subtracted. For example, ids 5 and 3 give 2, so
                // the first record sorts after the second.
                return a.intValue() - b.intValue();
            }
            catch(PKRepositoryException e1)
            {
                // The checked repository exception becomes an unchecked one, so callers such as
                // sorting code need no throws clause. The accessors below follow the same pattern.
                throw new IllegalArgumentException(e1.toString());
            }
        }

        /**
         * Set the id of this sync object
         *
         * @param id
         *        The new id
         */
        public void setSyncId(long id)
        {
            try
            {
                setValue(SYNCID, id);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.toString());
            }
        }


        /**
         * Get the id of this sync object
         *
         * @return sync id
         */
        public long getSyncId()
        {
            try
            {
                // The value must be a Long. If getValue returns null, the unboxing throws
                // NullPointerException rather than IllegalArgumentException.
                return((Long) getValue(SYNCID)).longValue();
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.toString());
            }
        }

        public PKFieldDefinition getSyncIdField() { 
            // PBean, PNib, PLeaf and PFlower pass this field to setForeignKey or
            // addAdditionalField as the parent side of their keys.
            return getField(SYNCID); 
        }
    }

    /**
     * Persistently Stored Definition Object
     */
    private static class PCoffee extends PKPersistentObjectTest
    {
        /**
         * These constants are used both as field names in the definition and as keys for getValue
         * and setValue. BOGUS and RAWTEST are not added to the definition below.
         */
        static final private String NAME = "NAME";
        static final private String BIGSTRING = "BIGSTRING";
        static final private String SUPPLIER = "SUPPLIER";
        static final private String PRICE = "PRICE";
        static final private String TOTAL = "TOTAL";
        static final private String SALES = "SALES";
        static final private String TIME = "TIME";
        static final private String RAWTEST = "RAWTEST";
        static final private String BLOBTEST = "BLOBTEST";
        static final private String BOOLTEST = "BOOLTEST";
        static final private String BOGUS = "BOGUS";

        /**
         * Persistent Object definition
         * The default object definition holds repository information
         * and descriptors for all the internal fields.
         */
        static private Definition definition = new Definition(true);
        /**
         * Builds the coffee schema once, when the class is first used. Because Definition here
         * resolves to PKPersistentObjectTest.Definition, SYNCID and the unique pair are already
         * present before these fields are added.
         */
        static
        {
            definition.setName("coffee");
            // Passes false to setUpdateSchemaState on the coffee definition. The other four types
            // make the same call before adding their fields.
            definition.setUpdateSchemaState(false);
            PKFieldDefinition name = new PKFieldDefinition(NAME);
            name.setType(Types.VARCHAR);
            name.setSize(32);
            PKFieldDefinition bigString = new PKFieldDefinition(BIGSTRING);
            bigString.setType(Types.VARCHAR);
            // A 4000-character column. testStrings writes strings up to 8925 characters into it
            // and tolerates a failure only for lengths of 4000 or more.
            bigString.setSize(4000);
            // SUPPLIER is unique, indexed and an id field. The id flag lets PLeaf and PFlower use
            // it as a parent field, and the uniqueness means each coffee row needs its own
            // supplier value, which createCoffeeEntry gives as the row number.
            PKFieldDefinition supplier = new PKFieldDefinition(SUPPLIER);
            supplier.setType(Types.INTEGER);
            supplier.setIndexed(true);
            supplier.setUnique(true);
            supplier.setIdField(true);
            PKFieldDefinition price = new PKFieldDefinition(PRICE);
            price.setType(Types.DOUBLE);
            PKFieldDefinition sales = new PKFieldDefinition(SALES);
            sales.setType(Types.INTEGER);
            PKFieldDefinition total = new PKFieldDefinition(TOTAL);
            // TOTAL is a SMALLINT, read back as Integer in getTotal. Other numeric columns here
            // are read back as Long or Double.
            total.setType(Types.SMALLINT);
            PKFieldDefinition time = new PKFieldDefinition(TIME);
            time.setType(Types.TIMESTAMP);
            PKFieldDefinition blobtest = new PKFieldDefinition(BLOBTEST);
            blobtest.setType(Types.BLOB);
            PKFieldDefinition booltest = new PKFieldDefinition(BOOLTEST);
            booltest.setType(Types.BIT);
            booltest.setCompressed(false);
            // Fields are added only after every descriptor is configured, in the order name,
            // bigstring, supplier, price, sales, total, time, blob, bool.
            definition.addField(name);
            definition.addField(bigString);
            definition.addField(supplier);
            definition.addField(price);
            definition.addField(sales);
            definition.addField(total);
            definition.addField(time);
            definition.addField(blobtest);
            definition.addField(booltest);
        }

        /**
         * Default Constructor
         */
        public PCoffee()
        {
            // Each instance is built on the one static definition, so schema changes made there
            // affect every coffee.
            super(definition);
        }

        /**
         * Get the value of blobtest.
         * @return value of blobtest.
         */
        public byte[] getBlobtest()
        {
            String ret = "";
            try
            {
                // Returns the stored array as getValue gives it, or null when no blob is set.
                byte[] blob = (byte[]) getValue(BLOBTEST);
                return blob;
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.toString());
            }
        }
        /**
         * Set the value of rawtest.
         * @param newName  Value to assign to rawtest.
         */
        public  void setRawtest(String  newName)
        {
            try
            {
                // The string is encoded with the platform default charset before storing. getRaw
                // decodes byte by byte, so only single-byte characters come back unchanged.
                setValue(RAWTEST, newName.getBytes());
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.toString());
            }
        }

        /**
         * Get the value of raw.
         * @return value of raw.
         */
        public String getRaw()
        {
            String ret = "";
            try
            {
                // Rebuilds a string by turning each byte into one char. For example, bytes 104 and
                // 105 give "hi". A missing value returns null, not an empty string.
                byte[] blob = (byte[]) getValue(RAWTEST);
                if (blob != null)
                {
                    for(int i = 0; i < blob.length; i++)
                    {
                        char c = (char)blob[i];
                        ret = ret + c;
                    }
                    return ret;
                }
                else
                {
                    return null;
                }
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.toString());
            }
        }

        public void setBlobtest(byte[] newVal)
        {
            try
            {
                // Stores the caller's array under BLOBTEST. createCoffeeEntry passes TEST_BLOB
                // through this overload.
                setValue(BLOBTEST, newVal);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.toString());
            }
        }

        public void setBlobtest(String newName)
        {
            try
            {
                // A convenience overload that stores the string's default-charset bytes in the
                // blob column.
                setValue(BLOBTEST, newName.getBytes());
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.toString());
            }
        }

        /**
         * Get the value of bogus.
         * @return value of bogus.
         */
        public Long getBogus()
        {
            try
            {
                // BOGUS is not in the definition, and testBadFieldGet expects this call to end in
                // IllegalArgumentException.
                return (Long)(getValue(BOGUS));
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of booltest
         * @return value of booltest.
         */
        public boolean getBool()
        {
            try
            {
                // The stored value must be a Boolean. A missing value makes the unboxing throw
                // NullPointerException.
                return((Boolean) getValue(BOOLTEST)).booleanValue();
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of name.
         * @return value of name.
         */
        public String getName()
        {
            try
            {
                return (String)(getValue(NAME));
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of bigstring.
         * @return value of bigstring.
         */
        public String getBigstring()
        {
            try
            {
                return (String)(getValue(BIGSTRING));
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of price.
         * @return value of price.
         */
        public double getPrice()
        {
            try
            {
                // PRICE is stored as a Double. createCoffeeEntry sets 324.34, and testMatch
                // compares it with a delta of 0.
                return((Double) getValue(PRICE)).doubleValue();
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of sales.
         * @return value of sales.
         */
        public long getSales()
        {
            try
            {
                // SALES is read back as a Long. createCoffeeEntry stores i % 2, so rows alternate
                // between 0 and 1.
                return((Long) getValue(SALES)).longValue();
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of supplier.
         * @return value of supplier.
         */
        public long getSupplier()
        {
            try
            {
                // SUPPLIER is read back as a Long. testTiming narrows it to int before
                // multiplying.
                return((Long) getValue(SUPPLIER)).longValue();
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of time.
         * @return value of time.
         */
        public PKTimestamp getTime()
        {
            try
            {
                return (PKTimestamp)(getValue(TIME));
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Get the value of total.
         * @return value of total.
         */
        public int getTotal()
        {
            try
            {
                // The cast to Integer matches the SMALLINT column. A value stored as another boxed
                // type would throw ClassCastException.
                return((Integer) getValue(TOTAL)).intValue();
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }


        /** Get matching objects with a field match.
         */
        public static Vector getTotalLessThan(Transaction trans, int total)
            throws PKRepositoryException
        {
            // The match object has only TOTAL set. Without setMatchType the field would be
            // compared for equality. With totals 0..90 and total 50, the rows with 0, 10, 20, 30
            // and 40 come back.
            PCoffee match = new PCoffee();
            match.setTotal(total);
            match.setMatchType(TOTAL, Const.LESS_THAN);
            // The null third argument is passed through unchanged. The other match calls in this
            // class pass null there too.
            return PKPersistentObjectBase.getMatchingPersistentObjects(
                trans, match, null);
        }

        /** Get matching objects with 2 field matches.
         */
        public static Vector getTotalRange(Transaction trans, int from, int to)
            throws PKRepositoryException
        {
            // Two match objects each carry one bound on TOTAL, and both go to the query in one
            // Vector. testMatchUnequal expects each result to meet both bounds; with from 50 and
            // to 70 that is totals 50, 60 and 70.
            PCoffee mfrom = new PCoffee();
            PCoffee mto = new PCoffee();
            Vector v = new Vector();
            mfrom.setTotal(from);
            mfrom.setMatchType(TOTAL, Const.GREATER_THAN_OR_EQUAL);
            mto.setTotal(to);
            mto.setMatchType(TOTAL, Const.LESS_THAN_OR_EQUAL);
            v.add(mfrom);
            v.add(mto);
            return PKPersistentObjectBase.getMatchingPersistentObjects(
                trans, v, null);
        }


        /**
         * Remove value in bogus.
         */
        public void removeBogus()
        {
            try
            {
                // Used only with BOGUS, a field that is not in the definition, so the repository
                // is expected to raise an error that is rethrown unchecked.
                removeValue(BOGUS);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of bogus.
         * @param newBogus  Value to assign to bogus.
         */
        public void setBogus(long newBogus)
        {
            try
            {
                // testBadFieldSet expects this to fail with IllegalArgumentException, because
                // BOGUS has no field definition.
                setValue(BOGUS, newBogus);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of booltest.
         * @param newBool  Value to assign to booltest.
         */
        public void setBool(boolean newBool)
        {
            try
            {
                setValue(BOOLTEST, newBool);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of name.
         * @param newName  Value to assign to name.
         */
        public void setName(String newName)
        {
            try
            {
                setValue(NAME, newName);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of bigstring.
         * @param newBigstring  Value to assign to bigstring.
         */
        public  void setBigstring(String  newBigstring)
        {
            try
            {
                setValue(BIGSTRING, newBigstring);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of price.
         * @param newPrice  Value to assign to price.
         */
        public void setPrice(double newPrice)
        {
            try
            {
                setValue(PRICE, newPrice);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of sales.
         * @param newSales  Value to assign to sales.
         */
        public void setSales(long newSales)
        {
            try
            {
                setValue(SALES, newSales);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of supplier.
         * @param newSupplier  Value to assign to supplier.
         */
        public void setSupplier(long newSupplier)
        {
            try
            {
                setValue(SUPPLIER, newSupplier);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Sets supplier up as a match for its maximum value.
         */
        public void setMaxSupplier()
        {
            try
            {
                // Gives SUPPLIER the value 0 and then switches its match type to MAX. testUnary
                // passes the object to getUnaryField, and over suppliers 0..9 the largest is 9.
                setValue(SUPPLIER, 0L);
                setMatchType(SUPPLIER, Const.MAX);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of time.
         * @param newTime  Value to assign to time.
         */
        public void setTime(PKTimestamp newTime)
        {
            try
            {
                setValue(TIME, newTime);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }

        /**
         * Set the value of total.
         * @param newTotal  Value to assign to total.
         */
        public void setTotal(int newTotal)
        {
            try
            {
                // The int is stored for the SMALLINT column. createCoffeeEntry gives i * 10, which
                // testStrings resets to 0 for large i.
                setValue(TOTAL, newTotal);
            }
            catch(PKRepositoryException e1)
            {
                throw new IllegalArgumentException(e1.getMessage());
            }
        }
    }

    /**
     * Persistently Stored Definition Object
     */
    private static class PBean extends PKPersistentObjectTest
    {
        /**
         * Bean columns. COFFEEID holds the SYNCID of the coffee this bean belongs to.
         */
        static final private String NAME = "NAME";
        static final private String COFFEEID = "COFFEEID";

        /**
         * Persistent Object definition
         * The default object definition holds repository information
         * and descriptors for all the internal fields.
         */
        static private Definition definition = new Definition(true);
        /**
         * COFFEEID must be an indexed id field before setForeignKey is called, as
         * testInappropriateForeignKey shows for the child side.
         */
        static
        {
            definition.setName("bean");
            definition.setUpdateSchemaState(false);
            PKFieldDefinition name = new PKFieldDefinition(NAME);
            name.setType(Types.VARCHAR);
            name.setSize(32);
            PKFieldDefinition coffeeId = new PKFieldDefinition(COFFEEID);
            coffeeId.setType(Types.INTEGER);
            coffeeId.setIdField(true);
            coffeeId.setIndexed(true);
            definition.addField(name);
            definition.addField(coffeeId);
            // Constructing a PCoffee runs PCoffee's static initializer, so its definition and
            // SYNCID field exist before the key refers to them.
            PCoffee c = new PCoffee();
            // Links COFFEEID to coffee SYNCID. The final true argument is the setting the DpOn
            // tests depend on: testLogicalDeleteFkDpOn expects a logical delete of a coffee to
            // mark its beans deleted.
            coffeeId.setForeignKey(c, definition, c.getSyncIdField(), true);
        }

        /**
         * Default Constructor
         */
        public PBean()
        {
            super(definition);
        }

    }

    /**
     * Persistently Stored Definition Object
     */
    private static class PNib extends PKPersistentObjectTest
    {
        /**
         * Nib columns. BEANID holds the SYNCID of the parent bean.
         */
        static final private String NAME = "NAME";
        static final private String BEANID = "BEANID";

        /**
         * Persistent Object definition
         * The default object definition holds repository information
         * and descriptors for all the internal fields.
         */
        static private Definition definition = new Definition(true);
        /**
         * Builds the nib schema. Its key points at PBean, which in turn points at PCoffee, making
         * a three-level chain.
         */
        static
        {
            definition.setName("nib");
            definition.setUpdateSchemaState(false);
            PKFieldDefinition name = new PKFieldDefinition(NAME);
            name.setType(Types.VARCHAR);
            name.setSize(32);
            PKFieldDefinition beanId = new PKFieldDefinition(BEANID);
            beanId.setType(Types.INTEGER);
            beanId.setIdField(true);
            beanId.setIndexed(true);
            definition.addField(name);
            definition.addField(beanId);
            // Creating a PBean first runs PBean's static initializer, which also sets up PCoffee,
            // so the whole chain exists before this key is registered.
            PBean b = new PBean();
            beanId.setForeignKey(b, definition, b.getSyncIdField(), true);
        }

        /**
         * Default Constructor
         */
        public PNib()
        {
            super(definition);
        }

    }

    /**
     * Persistently Stored Definition Object
     */
    private static class PLeaf extends PKPersistentObjectTest
    {
        /**
         * Leaf columns. COFFEEID and SUPPLIERID must together name one existing coffee row.
         */
        static final private String NAME = "NAME";
        static final private String COFFEEID = "COFFEEID";
        static final private String SUPPLIERID = "SUPPLIERID";

        /**
         * Persistent Object definition
         * The default object definition holds repository information
         * and descriptors for all the internal fields.
         */
        static private Definition definition = new Definition(true);
        /**
         * Leaf uses a composite key. COFFEEID maps to coffee SYNCID and SUPPLIERID maps to coffee
         * SUPPLIER.
         */
        static
        {
            definition.setName("leaf");
            definition.setUpdateSchemaState(false);
            PKFieldDefinition name = new PKFieldDefinition(NAME);
            name.setType(Types.VARCHAR);
            name.setSize(32);
            PKFieldDefinition coffeeId = new PKFieldDefinition(COFFEEID);
            coffeeId.setType(Types.INTEGER);
            coffeeId.setIdField(true);
            coffeeId.setIndexed(true);
            PKFieldDefinition supplierId = new PKFieldDefinition(SUPPLIERID);
            supplierId.setType(Types.INTEGER);
            supplierId.setIdField(true);
            supplierId.setIndexed(true);
            definition.addField(name);
            definition.addField(coffeeId);
            definition.addField(supplierId);
            PCoffee c = new PCoffee();
            // The main link is COFFEEID to SYNCID with the same true flag as PBean, so leafs are
            // expected to be marked deleted with their coffee.
            PKDefinition.ForeignKey fk = coffeeId.setForeignKey(c, definition, c.getSyncIdField(), true);
            // The second pair is added to the same key, parent field first and child field second.
            // A leaf with coffee 9 and supplier 11 has no parent, because coffee 9 has supplier 9.
            fk.addAdditionalField(c.getDefinition().getField(PCoffee.SUPPLIER), supplierId);
        }

        /**
         * Default Constructor
         */
        public PLeaf()
        {
            super(definition);
        }

    }

    /**
     * Persistently Stored Definition Object
     */
    private static class PFlower extends PKPersistentObjectTest
    {
        /**
         * Flower columns. These match PLeaf, but the key below is built the other way round.
         */
        static final private String NAME = "NAME";
        static final private String COFFEEID = "COFFEEID";
        static final private String SUPPLIERID = "SUPPLIERID";

        /**
         * Persistent Object definition
         * The default object definition holds repository information
         * and descriptors for all the internal fields.
         */
        static private Definition definition = new Definition(true);
        /**
         * Flower's composite key starts from SUPPLIERID to coffee SUPPLIER with the flag false,
         * then adds SYNCID to COFFEEID. The DpOff tests expect flowers to stay undeleted when
         * their coffee is logically deleted.
         */
        static
        {
            definition.setName("flower");
            definition.setUpdateSchemaState(false);
            PKFieldDefinition name = new PKFieldDefinition(NAME);
            name.setType(Types.VARCHAR);
            name.setSize(32);
            PKFieldDefinition coffeeId = new PKFieldDefinition(COFFEEID);
            coffeeId.setType(Types.INTEGER);
            coffeeId.setIdField(true);
            coffeeId.setIndexed(true);
            PKFieldDefinition supplierId = new PKFieldDefinition(SUPPLIERID);
            supplierId.setType(Types.INTEGER);
            supplierId.setIdField(true);
            supplierId.setIndexed(true);
            definition.addField(name);
            definition.addField(coffeeId);
            definition.addField(supplierId);
            PCoffee c = new PCoffee();
            // SUPPLIER can be a parent field here only because PCoffee marks it as an id field.
            PKDefinition.ForeignKey fk = supplierId.setForeignKey(c, definition, c.getDefinition().getField(PCoffee.SUPPLIER), false);
            fk.addAdditionalField(c.getSyncIdField(), coffeeId);
        }

        /**
         * Default Constructor
         */
        public PFlower()
        {
            super(definition);
        }

    }


    /**
     * Runs before each test and drops all five stores, each in its own transaction on one shared
     * Transaction object. A failure, for example when a store does not exist yet, is aborted and
     * ignored so the remaining drops still run.
     */
    public void setUp()
    {
        PCoffee coffee = new PCoffee();
        PBean bean = new PBean();
        PNib nib = new PNib();
        PLeaf leaf = new PLeaf();
        PFlower flower = new PFlower();
        // The transaction is built from the coffee object but is also used for the bean, nib, leaf
        // and flower drops below.
        Transaction trans = new Transaction(coffee);
        // Builds a Log and sets its debug level to 3. The object is not used later in setUp.
        Log log = new Log (false, "TestPersist");
        log.setDebugLevel (3);

        try
        {
            trans.start();
            coffee.destroyStore(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
        }

        try {
            trans.start();
            bean.destroyStore(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
        }

        try {
            trans.start();
            nib.destroyStore(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
        }

        try {
            trans.start();
            leaf.destroyStore(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
        }

        try {
            trans.start();
            flower.destroyStore(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
        }
    }

    /**
     * Returns a suite of base tests (does not include FK testing)
     */
    public static Test suite()
    {
        // The base suite, with no foreign key tests. Each entry is a TestPersist instance whose
        // name picks the method to run, and they run in the order listed.
        TestSuite suite = new TestSuite("test");
        suite.addTest(new TestPersist("testCreateStore"));
        suite.addTest(new TestPersist("testMultipleInstances"));
        suite.addTest(new TestPersist("testDates"));
        suite.addTest(new TestPersist("testBadFieldGet"));
        suite.addTest(new TestPersist("testBadFieldSet"));
        suite.addTest(new TestPersist("testCreateRecord"));
        suite.addTest(new TestPersist("testDelete"));
        suite.addTest(new TestPersist("testDeleteMatches"));
        suite.addTest(new TestPersist("testDeleteStore"));
        return suite;
    }


    /** Adds the foreign key tests to the given suite.
     */
    public static void addForeignKeySuite(TestSuite suite)
    {
        // Appends the foreign key tests to a suite supplied by the caller. These rely on
        // createFKEntries and on the key flags set in PBean, PLeaf and PFlower.
        suite.addTest(new TestPersist("testInappropriateForeignKey"));
        suite.addTest(new TestPersist("testInsertFk"));
        suite.addTest(new TestPersist("testModifyFk"));
        suite.addTest(new TestPersist("testLogicalDeleteFkDpOn"));
        suite.addTest(new TestPersist("testPhysicalDeleteFkDpOn"));
        suite.addTest(new TestPersist("testLogicalDeleteFkDpOff"));
        suite.addTest(new TestPersist("testPhysicalDeleteFkDpOff"));
        suite.addTest(new TestPersist("testInsertCompositeFk"));
        suite.addTest(new TestPersist("testModifyCompositeFk"));
        suite.addTest(new TestPersist("testLogicalDeleteCompositeFkDpOn"));
        suite.addTest(new TestPersist("testPhysicalDeleteCompositeFkDpOn"));
        suite.addTest(new TestPersist("testLogicalDeleteCompositeFkDpOff"));
        suite.addTest(new TestPersist("testMerge"));
    }


    public static void main(String[] args)
    {
        // Blobs are switched off before the suite is built, so createCoffeeEntry adds TEST_BLOB
        // only where a test asks for it.
        BLOBS = false;
        MobilizerRunner.run (args, 0L, suite());
    }

    /**
     * A 5 MB buffer (5 * 1024 * 1024 = 5242880 bytes), shared by testBlobs and testTiming.
     * testTiming temporarily replaces it with shorter copies.
     */
    private static byte[] TEST_BLOB = new byte[5 * 1024 * 1024];
    static
    {
        Random r = new Random();
        for(int j = 0; j < TEST_BLOB.length - 1; j++)
        {
            // Each byte except the last comes from r.nextInt() % 95 + 32. For example, nextInt 100
            // gives 5 + 32 = 37. Because nextInt may be negative, the remainder may be negative
            // too.
            TEST_BLOB[j] = (byte)(r.nextInt() % 95 + 32);
        }
        // The final byte is set to 0 after the loop, which stops one short of it.
        TEST_BLOB[TEST_BLOB.length - 1] = 0;
    }

    public void testBadFieldGet()
    {
        PCoffee to = new PCoffee();
        try
        {
            // BOGUS is missing from the definition. The accessor turns the repository error into
            // IllegalArgumentException, which the empty catch accepts.
            to.getBogus();
            fail("to.getBogus(); should raise a IllegalArgumentException");
        }
        catch(IllegalArgumentException e1)
        {
        }
    }

    public void testBadFieldSet()
    {
        PCoffee to = new PCoffee();
        try
        {
            // Setting an undefined field must fail the same way as reading one.
            to.setBogus(447);
            fail("to.setBogus(447); should raise a IllegalArgumentException");
        }
        catch(IllegalArgumentException e2)
        {
        }
    }

    /**
     * Checks that values round-trip in memory only. No transaction or store is involved, so this
     * runs without createTables.
     */
    public void testCreateRecord()
    {
        PCoffee to = new PCoffee();
        PKTimestamp c = PKTimestamp.newInstance();
        to.setTime(c);
        to.setName("name");
        to.setPrice(99.99);
        to.setSales(45);
        to.setSupplier(43);
        to.setTotal(1);
        to.setTime(c);
        to.setBool(true);
        assertEquals(to.getName(), "name");
        assertEquals(to.getPrice(), 99.99, 0);
        assertEquals(to.getSales(), 45);
        assertEquals(to.getSupplier(), 43);
        assertEquals(to.getTotal(), 1);
        // The timestamp is compared with equals on the same instance that was set. setTime is
        // called twice with it, and the second call changes nothing.
        assertTrue(to.getTime().equals(c));
    }

    /**
     * Reads the stored schema back and checks that each column in the store is known to the
     * in-memory definition. Columns present only in memory are not checked.
     */
    public void testCreateStore()
    {
        PKDefinition pd = null;
        PCoffee to = new PCoffee();
        Transaction trans = new Transaction(to);
        createTables();

        try
        {
            trans.start();
            pd = to.readStore(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
            fail("An error occured:" + e);
        }
        // If readStore failed, pd is still null here, but fail has already thrown by then, so this
        // loop is never reached with null.
        for (int i = 0; i < pd.getFields().size(); i++)
        {
            PKFieldDefinition pfd = pd.getField(i);
            assertTrue(to.getDefinition().getField(pfd.getName()) != null);
        }
    }

    /**
     * Tests deleting a single record.
     */
    public void testDelete()
    {
        // Walks one record through an empty query, an insert, a query by name, a removal and an
        // empty query again. createTables runs first because setUp dropped every store.
        PCoffee to = null;
        PCoffee match = new PCoffee();
        Vector v = null;
        Transaction trans = new Transaction(match);

        createTables();
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        // setUp dropped the table and createTables made it again, so an unfiltered match must find
        // nothing.
        assertTrue(v.size() == 0);

        // Entry 0 gets syncId 0 and supplier 0. Its name is then changed to "test", so the query
        // below matches by that name.
        to = createCoffeeEntry(0, false);
        to.setName("test");
        try
        {
            trans.start();
            to.persist(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        match.setName(to.getName());
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        // Checks for at least one row, not exactly one.
        assertTrue(v.size() > 0);

        try
        {
            trans.start();
            // remove goes through the instance just persisted, and the same name query must then
            // return nothing.
            to.remove(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        assertTrue(v.size() == 0);
    }

    /**
     * Tests removing all records that match.
     */
    public void testDeleteMatches()
    {
        // Removes every coffee whose SALES matches and checks what remains.
        PCoffee to = new PCoffee();
        PCoffee match = new PCoffee();
        Vector v = null;
        Transaction trans = new Transaction(to);

        createTables();
        createCoffeeEntries(TEST_SIZE, false);
        // With TEST_SIZE 10 the sales values are 0,1,0,1,..., so matching 0 selects entries 0, 2,
        // 4, 6 and 8.
        match.setSales(0);

        try
        {
            trans.start();
            // Deletes every row matching the object in one call, in contrast with testDelete,
            // which removes a single instance.
            PKPersistentObjectBase.removeMatchingPersistentObjects(trans, match);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        // to get TEST_SIZE/2 about
        match = new PCoffee();
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        // Five rows with odd syncIds, each with sales 1, should be left.
        assertTrue(v.size() > 0);
        for(int i = 0; i < v.size(); i++)
        {
            assertTrue(((PCoffee)v.get(i)).getSales() != 0);
        }
    }

    public void testDeleteStore()
    {
        // The entry is built before createTables. Building it needs only the in-memory definition,
        // not the store.
        PCoffee to = createCoffeeEntry(0, false);
        Transaction trans = new Transaction(to);

        createTables();
        try
        {
            trans.start();
            // Runs inside the transaction: the store must exist after createTables, before
            // anything is persisted.
            assertTrue(to.isCreated(trans));
            to.setName("test");
            to.persist(trans);
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
            fail("An error occured:" + e);
        }

        try
        {
            trans.start();
            // Drops the table inside the open transaction and checks in the same transaction that
            // it is gone.
            to.destroyStore(trans);
            assertTrue(! to.isCreated(trans));
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
            fail("An error occured:" + e);
        }

        try
        {
            trans.start();
            // Persisting after the store was dropped must throw. The catch only aborts the
            // transaction the failure left open.
            to.persist(trans);
            fail("to.persist() with no repository should throw PKRepositoryException");
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
        }
    }


    /**
     * Tests that getMatchingObjects() works.
     */
    public void testMatch()
    {
        // Checks equality matches on name and then on supplier, with rows inserted between the
        // queries.
        PCoffee to = new PCoffee();
        PCoffee match = new PCoffee();
        Vector v = null;
        Transaction trans = new Transaction(to);

        createTables();

        // Every coffee from createCoffeeEntry is named "sumatr'a", so a match on "name" finds none
        // even after the inserts below. The loop after the second query therefore has nothing to
        // compare.
        match.setName("name");
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        assertTrue(v.size() == 0);
        to = createCoffeeEntry(0, false);
        try
        {
            trans.start();
            to.persist(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        for(int i = 0; i < v.size(); i++)
        {
            if (to.equals((PCoffee)v.get(i)))
            {
                assertTrue(to.equals((PCoffee)v.get(i)));
            }
        }

        // Adds entries 1 through 10, so syncIds and suppliers 1..10 sit beside entry 0 with no
        // unique-key clash.
        createCoffeeEntries(1, TEST_SIZE, false);
        match = new PCoffee();
        // Supplier is unique and createCoffeeEntry sets it to the row number, so supplier 4
        // selects the single row built from i = 4.
        match.setSupplier(4);
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        assertTrue(v.size() > 0);
        for(int i = 0; i < v.size(); i++)
        {
            // Every row from createCoffeeEntry shares this name and price, so these checks hold
            // for whichever row comes back.
            assertEquals(((PCoffee)v.get(i)).getName(), "sumatr'a");
            assertEquals(((PCoffee)v.get(i)).getPrice(), 324.34, 0);
            assertEquals(((PCoffee)v.get(i)).getSupplier(), 4);
        }   
    }


    /**
     * Tests that less than/greater than type matches work
     */
    public void testMatchUnequal()
    {
        PCoffee to = new PCoffee();
        PCoffee match = new PCoffee();
        Vector v = null;
        Transaction trans = new Transaction(to);
        createTables();
        // Ten rows with totals 0,10,...,90 give both queries below a known answer: five rows under
        // 50 and three from 50 to 70.
        createCoffeeEntries(10, false);

        try
        {
            trans.start();
            v = PCoffee.getTotalLessThan(trans, 50);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        assertTrue(v.size() > 0);
        for(int i = 0; i < v.size(); i++)
        {
            assertTrue(((PCoffee)v.get(i)).getTotal() < 50);
        }

        try
        {
            trans.start();
            v = PCoffee.getTotalRange(trans, 50, 70);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        assertTrue(v.size() > 0);
        for(int i = 0; i < v.size(); i++)
        {
            assertTrue(((PCoffee)v.get(i)).getTotal() >= 50
                        && ((PCoffee)v.get(i)).getTotal() <= 70);
        }
    }


    /**
     * Tests that multiple instances of an object can exist and that an
     * update from a stale instance is refused.
     */
    public void testMultipleInstances()
    {
        // Checks optimistic locking. Two in-memory copies of one row exist, the second one updates
        // first, and the stale first copy must then be refused until it is refreshed.
        PCoffee to = new PCoffee();
        PCoffee match = new PCoffee();
        Vector v = null;
        Transaction trans = new Transaction(to);

        createTables();
        try {
            trans.start();
            to = createCoffeeEntry(0, false);
            to.persist(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        match.setName(to.getName());
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        // Exactly one row is expected, since the table was empty after createTables and one entry
        // was persisted.
        assertTrue(v.size() == 1);

        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        PCoffee to2 = (PCoffee)v.get(0);

        // to2 is read back from the store and must equal the object that was persisted.
        if (!to.equals(to2))
        {
            fail(to.getTime() + " and " + to2.getTime());
            fail("matches differ: " + to.diff(to2));
        }

        try
        {
            // Persisting to2 is expected to advance the stored version. to still holds the old
            // version.
            to2.setPrice(49.99);
            trans.start();
            to2.persist(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            // to is now stale, so this persist must throw. If it succeeds, fail raises
            // AssertionFailedError, an Error that the PKRepositoryException catch does not
            // intercept.
            to.setPrice(59.99);
            trans.start();
            to.persist(trans);
            trans.end();
            fail("can't persist object if there is version skew");
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
        }

        try
        {
            trans.start();
            // refresh reloads to from the store. Only after that does a persist of the new price
            // succeed.
            to.refresh(trans);
            trans.end();
            to.setPrice(59.99);
            trans.start();
            to.persist(trans);
            trans.end();
        }
        catch (Exception e)
        {
            trans.abort();
            fail("A failure occured\n" + Log.getCallStack(e));
        }

        try
        {
            trans.start();
            to2.refresh(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        // Both copies must end with 59.99: to from its own write and to2 from refreshing after
        // that write.
        assertEquals(to.getPrice(), 59.99, 0);
        assertEquals(to2.getPrice(), 59.99, 0);
        assertTrue(to.equals(to2));
    }

    /**
     * Tests that the store is not created.
     */
    public void testNothing()
    {
        // Relies on setUp having dropped the store and calls no createTables, so isCreated must
        // report false.
        PCoffee to = new PCoffee();
        Transaction trans = new Transaction(to);

        try
        {
            trans.start();
            assertTrue(! to.isCreated(trans));
            trans.end();
        } catch (PKRepositoryException e) {
            trans.abort();
            fail("An error occured:" + e);
        }
    }

    /**
     * Tests persisting and matching an object.
     */
    public void testPersist()
    {
        // Persists one coffee and reads it back by name, checking both the count and that the
        // stored copy equals the original.
        PCoffee to = new PCoffee();
        PCoffee match = new PCoffee();
        Vector v = null;
        Transaction trans = new Transaction(to);

        createTables();

        // test creation
        try
        {
            trans.start();
            assertTrue(to.isCreated(trans));
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("An error occured:" + e);
        }

        to = createCoffeeEntry(0, false);
        try
        {
            trans.start();
            to.persist(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        // test matching
        match.setName(to.getName());
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        assertTrue(v.size() == 1);

        // insure that our match resulted in 
        // the same content as the original
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            e.printStackTrace();
            fail("A failure occured\n" + e.getMessage());
        }
        PCoffee to2 = (PCoffee)v.get(0);
        assertTrue(to.equals(to2));
    }

    /**
     * Test updates
     */
    public void testUpdate()
    {
        // Inserts a record and then updates its price, checking the version the repository keeps
        // on the object.
        PCoffee to = new PCoffee();
        Transaction trans = new Transaction(to);
        createTables();

        to = createCoffeeEntry(0, false);
        try
        {
            trans.start();
            to.persist(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        to.setPrice(49.99);
        try
        {
            trans.start();
            to.persist(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        // The test expects version 1 after one insert followed by one update of the same object.
        assertEquals(to.getVersion(), 1L);
    }

    /**
     * Tests time taken to do many selects/updates.
     */
    public void testTiming()
    {
        // Times bulk inserts, selects and updates for several blob sizes, logging through
        // Log.timeStamp. The only checks are that no repository call fails.
        PCoffee to = new PCoffee();
        PCoffee match = new PCoffee();
        Transaction trans = new Transaction(to);

        int[] sizes =
        {
            5 * 1024,
            10 * 1024,
            25 * 1024,
            100 * 1024,
        };
        // The full 5 MB buffer is kept and restored at the end. Each round copies only the first
        // sizes[j] bytes; for example, 5 * 1024 gives a 5120-byte blob.
        byte[] orig_TEST_BLOB = TEST_BLOB;
        for(int j = 0; j < sizes.length; j++)
        {
            TEST_BLOB = new byte[sizes[j]];
	        System.arraycopy(orig_TEST_BLOB, 0, TEST_BLOB, 0, sizes[j]);
            System.err.println("BLOB SIZE: " + sizes[j]);
            // Calls setUp directly to drop all stores, then manyInserts(true) recreates the tables
            // and times TEST_SIZE inserts. Each blob size thus starts from empty tables.
            setUp();
            manyInserts(true);

            // SELECTS
            try
            {
                Log.resetTimeStamp();
                trans.start();
                PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
                trans.end();
                Log.timeStamp(": " + TEST_SIZE + " selects");
            }
            catch (PKRepositoryException e1)
            {
                trans.abort();
                fail("An error occured:" + e1);
            }

            // SELECTS	 individually
            Vector matches = new Vector();
            // Builds TEST_SIZE match objects with suppliers 0..9, one per inserted row.
            for(int i = 0; i < TEST_SIZE; i++)
            {
                PCoffee m = new PCoffee();
                m.setSupplier(i);
                matches.add(m);
            }
            PCoffee where = new PCoffee();

            PCoffee field = new PCoffee();
            field.setSupplier(0);
            try
            {
                Log.resetTimeStamp();
                trans.start();
                // Passes the field object with supplier 0, the ten match objects and the empty
                // where object to the five-argument query. The result is not checked, only timed.
                PKPersistentObjectBase.getMatchingPersistentObjects(trans, field, matches, where, null);
                trans.end();
                Log.timeStamp(": " + TEST_SIZE + " individual selects");
            }
            catch (PKRepositoryException e2)
            {
                trans.abort();
                fail("An error occured:" + e2);
            }

            // UPDATES
            try
            {
                trans.start();
                // The rows are fetched before the clock reset, so only the update loop is timed.
                Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
                Log.resetTimeStamp();
                for(int i = 0; i < v.size(); i++)
                {
                    to = (PCoffee)v.get(i);
                    // Multiplies each supplier by 100, so 0..9 become 0, 100, ..., 900. Distinct
                    // inputs stay distinct, which keeps the unique SUPPLIER column valid.
                    to.setSupplier((int)to.getSupplier() * 100);
                    to.persist(trans);
                }
                Log.timeStamp(": " + TEST_SIZE + " updates");
                trans.end();
            }
            catch (PKRepositoryException e3)
            {
                trans.abort();
                fail("An error occured:" + e3);
            }
        }
        TEST_BLOB = orig_TEST_BLOB;
    }

    /**
     * Tests that persisted timestamps stay close to the current time.
     */
    public void testDates()
    {
        // Persists TEST_SIZE coffees with two kinds of timestamp and expects each stored time to
        // be within five minutes of the current time.
        PCoffee to = new PCoffee();
        Transaction trans = new Transaction(to);

        Vector v = new Vector();
        createTables();

        try {
            for(int i = 0; i < TEST_SIZE; i++)
            {
                // createCoffeeEntry sets the time ten days ahead, so any value that passes the
                // checks below must have been replaced before or during persist.
                to = createCoffeeEntry(i, false);
                PKTimestamp c = to.getTime();
                // Even rows keep their ten-day-ahead timestamp, marked with setAutoset(true) and
                // adjusted by addUTC(1, 1). The test expects persisting such a timestamp to
                // replace its value.
                if (i % 2 == 0)
                {
                    c.setAutoset(true);
                    c.addUTC(1, 1);
                }
                else
                {
                    // Odd rows get a fresh PKTimestamp before persisting.
                    to.setTime(new PKTimestamp());
                }
                v.add(to);
            }

            trans.start();
            for(int i = 0; i < TEST_SIZE; i++)
            {
                to = (PCoffee)v.get(i);
                to.persist(trans);
            }
            trans.end();

            // to holds the last entry here (i = 9, an odd row), so this checks only that row
            // against PKTimestamp.now().
            long diff = to.getTime().getTime() - PKTimestamp.now().getTime();
            // 300 * 1000 ms is five minutes. The message divides the difference by 1000 and then
            // by 60 to show whole minutes.
            if (diff > 300 * 1000 || diff < -300 * 1000)
            {
                fail("DB is off by more than 5 min: " + (diff / 1000 / 60));
            }
        }
        catch (PKRepositoryException e)
        {
            trans.abort();
            fail("An error occured:" + e);
        }

        // After the transaction, every entry is compared with a new local PKTimestamp, first
        // within a day and then within five minutes.
        PKTimestamp ps = new PKTimestamp();
        for(int i = 0; i < TEST_SIZE; i++)
        {
            to = (PCoffee)v.get(i);
            // 24 * 60 * 60 * 1000 = 86400000 ms, one day either way. The five-minute check that
            // follows is stricter, so it fails on anything this check lets through.
            if (ps.getTime() - to.getTime().getTime() > 24 * 60 * 60 * 1000
                || ps.getTime() - to.getTime().getTime() < -24 * 60 * 60 * 1000)
            {
                fail("Sysdate is out by more than a day!");
            }

            if (ps.getTime() - to.getTime().getTime() > 300 * 1000
                || ps.getTime() - to.getTime().getTime() < -300 * 1000)
            {
                fail("Sysdate is out by more than five minutes: \n"
                    + "ps: " + ps.getTime() + "\n"
                    + "to: " + to.getTime().getTime() + "\n"
                    + "diff: " + (ps.getTime() - to.getTime().getTime()));
            }
        }
    }

    /**
     * Writes BIGSTRING values of growing length in one transaction. A failure is accepted only for
     * lengths of at least 4000 characters.
     */
    public void testStrings()
    {
        PCoffee to = new PCoffee();
        Transaction trans = new Transaction(to);
        StringBuffer buf = null;
        int i = 0;
        createTables();

        try
        {
            trans.start();
            // Lengths run 0, 255, 510, ... up to 8925, which is 36 strings. The first length past
            // 4000 is 4080.
            for(i = 0; i < 9000; i+=255)
            {
                to = createCoffeeEntry(i, false);
                // createCoffeeEntry sets TOTAL to i * 10, which reaches 89250 for i = 8925 and
                // exceeds the SMALLINT limit of 32767. Zero keeps the only oversized value in
                // BIGSTRING.
                to.setTotal(0);
                buf = new StringBuffer();
                for(int j = 0; j < i; j ++)
                {
                    buf.append("a");
                }
                to.setBigstring(buf.toString());
                to.persist(trans);
            }
            trans.end();
        }
        catch(PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();
            }

            // i still holds the length being written when the exception happened, so the failure
            // is blamed only when it was below 4000 characters.
            if (i < 4000)
            {
                fail("Broke at string " + i + " chars long. " + e.getMessage());
            }
        }
    }

    public void testLikeMatches()
    {
    }

    public void testBlobs()
    {
        // Like testPersist, but the entry carries the full 5 MB TEST_BLOB, so equality covers a
        // large blob round-trip.
        PCoffee to = new PCoffee();
        PCoffee match = new PCoffee();
        Vector v = null;
        Transaction trans = new Transaction(to);

        createTables();

        // test creation
        try
        {
            trans.start();
            assertTrue(to.isCreated(trans));
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();
            }
            fail("An error occured:" + e);
        }

        // true makes createCoffeeEntry attach TEST_BLOB whatever BLOBS holds.
        to = createCoffeeEntry(0, true);
        try
        {
            trans.start();
            to.persist(trans);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();
            }
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }

        // test matching
        match.setName(to.getName());
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();
            }
            fail("A failure occured\n" + e.getMessage());
            e.printStackTrace();
        }
        assertTrue(v.size() == 1);

        // insure that our match resulted in 
        // the same content as the original
        try
        {
            trans.start();
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            e.printStackTrace();
            if (trans != null)
            {
                trans.abort();
            }
            fail("A failure occured\n" + e.getMessage());
        }
        PCoffee to2 = (PCoffee)v.get(0);
        // to2 comes from the store. Equality with the original includes the blob column set above.
        assertTrue(to.equals(to2));
    }

    public void testRAW()
    {
    }

    /**
     * Reads the maximum supplier as a unary field.
     */
    public void testUnary()
    {
        // Asks the repository for the maximum SUPPLIER over ten rows through getUnaryField. The
        // value comes back as a Long.
        PCoffee to = new PCoffee();
        Long l = null;
        Transaction trans = new Transaction(to);

        createTables();
        // Rows 0..9 give suppliers 0 through 9 before setMaxSupplier marks the field.
        createCoffeeEntries(TEST_SIZE, false);
        to.setMaxSupplier();

        try
        {
            trans.start();
            Vector v = new Vector();
            v.add(to);
            // The match object is passed twice, once directly and once as the sole element of the
            // Vector.
            l = (Long) PKPersistentObjectBase.getUnaryField(trans, to, v);
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            e.printStackTrace();
            if (trans != null)
            {
                trans.abort();
            }
            fail("A failure occured\n" + e.getMessage());
        }
    }

    /**
     * Checks that setForeignKey rejects keys where either end is not an id field. The catch blocks
     * accept any Exception, while fail throws AssertionFailedError, an Error, so a missing
     * rejection still fails the test.
     */
    public void testInappropriateForeignKey()
    {
        // setup inappropriate definitions for foreign key references        
        PKDefinition def = new PKDefinition();
        // A definition built here with SYNCID but without setIdField(true), so the child side is
        // not an id at the first call.
        PKFieldDefinition syncId = new PKFieldDefinition(PKPersistentObjectTest.SYNCID);
        syncId.setType(Types.INTEGER);
        syncId.setIndexed(true);
        syncId.setNotNull(true);
        def.addField(syncId);
        PCoffee c = new PCoffee();
        
        // child needs to be an ID
        try
        {
            // The child side is this non-id SYNCID, so the call must throw before fail is reached.
            syncId.setForeignKey(c, def, c.getSyncIdField(), false);
            fail ("Should not be able to setup FKs to non ID child fields.");
        }
        catch (Exception e) { /* this is correct */}
       
        // parent needs to be an ID
        syncId.setIdField(true);
        // The child is now an id field, but NAME on coffee is not, so the parent side must be
        // rejected.
        try
        {
            syncId.setForeignKey(c, def, c.getField(PCoffee.NAME), false);
            fail ("Should not be able to setup FKs to non ID parent fields.");
        }
        catch (Exception e) { /* this is correct */}
    }

    /**
     * Tests that children cannot be added without a parent.
     *
     */
    public void testInsertFk()
    {
        // Uses the rows from createFKEntries, where coffees have syncIds 0..9, and checks that a
        // bean needs an existing coffee.
        createTables();
        createFKEntries();

        // try to persist a record without a parent, this should fail
        PBean b = new PBean();
        Transaction trans = new Transaction(b);
        boolean createdCorrectly = false;
        try
        {
            // Coffee 11 does not exist, since coffees are 0..9. syncId 100 is outside the 0..19
            // used by existing beans, so only the missing parent can make the persist fail.
            b.setValue(PBean.COFFEEID,  11L);
            b.setValue(PBean.NAME, "fail");
            b.setSyncId (100);
            // The flag is set only after all setValue calls succeed, so the assertion in the catch
            // shows the exception came from persist, not from setting values.
            createdCorrectly = true;

            trans.start();
            b.persist(trans);
            trans.end();
            // fail throws an Error that catch (Exception) does not catch, so a successful persist
            // of the orphan fails the test.
            fail ("Should not be able to persist child object without parent.");
        }
        catch (Exception e) 
        {
            assertTrue (createdCorrectly);
            trans.abort();
            trans = null;
        }

        // children with parents should be fine
        b = new PBean();
        trans = new Transaction(b);
        try
        {
            // Coffee 9 exists, so the same kind of bean must persist without error.
            b.setValue(PBean.COFFEEID,  9L);
            b.setSyncId (100);
            b.setValue(PBean.NAME, "fail");
            
            trans.start();            
            b.persist(trans);
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail ("Should be able to persist child object with parent:\n"
                 + e + Log.getCallStack(e));
        }
    }

    /**
     * Tests that the parent link in a foreign key relation cannot be changed to
     * some value that don't exist.
     *
     */
    public void testModifyFk()
    {
        // Loads an existing bean and tries to move it to a missing parent and then to an existing
        // one.
        createTables();
        createFKEntries();
        boolean createdCorrectly = false;

        // children with parents should be fine
        PBean b = new PBean();
        Transaction trans = new Transaction(b);
        try
        {
            // Coffee 8 has exactly one bean (syncId 8). The 10 extra beans all point at coffee 0.
            b.setValue(PBean.COFFEEID,  8L);
            trans.start();            

            // find matching object
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            if (v.size() > 0)
                b = (PBean)v.get(0);
            else
                fail ("could not find matching beans." + b);
            
            // Coffee 12 does not exist, so the persist must throw. The catch then checks the flag
            // and aborts.
            b.setValue(PBean.COFFEEID,  12L);
            createdCorrectly = true;
            b.persist(trans);
            trans.end();
            trans = null;
            // trans is set to null just before this fail, but the AssertionFailedError skips the
            // catch, so trans.abort() is never reached with null.
            fail ("Should not be able to update child object to unknown parent.");
        }
        catch (Exception e) 
        {
            assertTrue (createdCorrectly);
            trans.abort();
            trans = null;
        }

        // find one and update it to a different parent
        b = new PBean();
        trans = new Transaction(b);
        try
        {
            b.setValue(PBean.COFFEEID,  8L);
            trans.start();            

            // find matching object
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            if (v.size() > 0)
                b = (PBean)v.get(0);
            else
                fail ("could not find matching beans.");
            
            // Coffee 7 exists, so moving the bean to it must succeed.
            b.setValue(PBean.COFFEEID,  7L);
            b.persist(trans);
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail ("Should able to update child object to known parent.\n"
                + Log.getCallStack(e));
            trans = null;
        }
    }

    /**
     * Ensures that a parent record can be deleted, but that the child must be
     * deleted at the same time.
     *
     */
    public void testLogicalDeleteFkDpOn()
    {
        // Marks every coffee as deleted and expects every bean to be marked deleted as well,
        // because PBean's key was set up with true.
        createTables();
        createFKEntries();

        PCoffee c = new PCoffee();
        Transaction trans = new Transaction(c);
        // delete coffee
        try
        {
            trans.start();            
            
            // A PCoffee with no values set is used as the match, and these tests treat it as
            // selecting every coffee row.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    c = (PCoffee)v.get(i);
                    // The delete is logical: SYNCDELETED is set and the row is persisted again.
                    // The unique pair on SYNCID and SYNCDELETED allows this.
                    c.setSyncDeleted(true);
                    c.persist(trans);
                }
            }
            else
                fail ("could not find matching coffee.");
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to delete coffee: " + Log.getCallStack(e));
            return;
        }
        
        // now the beans should be deleted too
        PBean b = new PBean();
        try
        {
            trans.start();
            // Reads all beans. Each one must now report SYNCDELETED, whether it pointed at its own
            // coffee or at coffee 0.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            for(int i = 0; i < v.size(); i++)
            {
                b = (PBean)v.get(i);
                if (!b.getSyncDeleted())
                    fail ("Should not have found matching beans.\n" + b);
            }
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to retrieve beans: " + Log.getCallStack(e));
        }

    }

    /**
     * Ensures that because the parent record has children tied to it, it cannot
     * be physically deleted.
     *
     */
    public void testPhysicalDeleteFkDpOn()
    {
        // Physically removing a coffee that still has beans, leafs and flowers pointing at it must
        // fail. The transaction is aborted afterwards.
        createTables();
        createFKEntries();

        PCoffee c = new PCoffee();
        Transaction trans = new Transaction(c);
        // delete coffee
        try
        {
            trans.start();            
            
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    c = (PCoffee)v.get(i);
                    // remove is followed by persist on the same object. Any exception from either
                    // call counts as the expected refusal, and abort rolls back whatever was done.
                    c.remove(trans);
                    c.persist(trans);
                }
            }
            else
                fail ("could not find matching coffee.");
            trans.end();

            fail ("should not be able to delete coffee -- it has children.");
        }
        catch (Exception e) 
        {
            trans.abort();
        }

    }

    /**
     * Tests that when a parents records are deleted, the children's 
     * dependant details remain.
     *
     */
    public void testLogicalDeleteFkDpOff()
    {
        // Logically deletes every coffee and checks that flowers, whose key was built with false,
        // keep SYNCDELETED off.
        createTables();
        createFKEntries();

        PCoffee c = new PCoffee();
        Transaction trans = new Transaction(c);
        // delete coffee
        try
        {
            trans.start();            
            
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    c = (PCoffee)v.get(i);
                    c.setSyncDeleted(true);
                    c.persist(trans);
                }
            }
            else
                fail ("could not find matching coffee.");
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to delete coffee: " + Log.getCallStack(e));
            return;
        }
        
        // flowers are not dependant on their coffee, so they must not be
        // deleted with it
        PFlower b = new PFlower();
        try
        {
            trans.start();
            // Any flower marked deleted fails the test. The loop does not check how many flowers
            // there are.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            for(int i = 0; i < v.size(); i++)
            {
                b = (PFlower)v.get(i);
                if (b.getSyncDeleted())
                    fail ("Should not have found deleted flowers.\n" + b);
            }
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to retrieve flowers: " + Log.getCallStack(e));
        }
    }


    /**
     * Deletes the beans and leafs, then the coffee, and checks that the
     * flowers are left undeleted.
     */
    public void testPhysicalDeleteFkDpOff()
    {
        // Marks all beans and leafs deleted first, in one transaction, then all coffees in a
        // second one, and checks the flowers afterwards.
        createTables();
        createFKEntries();

        // First delete beans and leafs
        PBean b = new PBean();
        PLeaf l = new PLeaf();
        Transaction trans = new Transaction(b);
        try
        {
            trans.start();            
            
            // An unfiltered bean match selects all 20 beans from createFKEntries.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    b = (PBean)v.get(i);
                    b.setSyncDeleted(true);
                    b.persist(trans);
                }
            }
            else
                fail ("could not find matching Bean.");

            // The same transaction continues with leafs. If this part fails, the bean changes made
            // above are aborted with it.
            v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, l, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    l = (PLeaf)v.get(i);
                    l.setSyncDeleted(true);
                    l.persist(trans);
                }
            }
            else
                fail ("could not find matching Leaf.");
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("troubling removing leafs and beans.");
            return;
        }

        // then delete the coffee
        PCoffee c = new PCoffee();
        try
        {
            trans.start();            
            
            // Coffees are marked deleted only after their beans and leafs are already marked.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    c = (PCoffee)v.get(i);
                    c.setSyncDeleted(true);
                    c.persist(trans);
                }
            }
            else
                fail ("could not find matching coffee.");
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to delete coffee: " + Log.getCallStack(e));
            return;
        }
        
        // flowers are not dependant on their coffee, so they must not be
        // deleted with it
        PFlower f = new PFlower();
        try
        {
            trans.start();
            // Flowers were never touched and their key was built with false, so none may be marked
            // deleted.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, f, null);
            for(int i = 0; i < v.size(); i++)
            {
                f = (PFlower)v.get(i);
                if (f.getSyncDeleted())
                    fail ("Should not have found any deleted flowers.\n" + f);
            }
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to retrieve flowers: " + Log.getCallStack(e));
        }

    }

    /**
     * Tests that children cannot be added without a parent.
     *
     */
    public void testInsertCompositeFk()
    {
        // Checks that a leaf needs both COFFEEID and SUPPLIERID to name the same existing coffee.
        // One Transaction serves the first two tries.
        createTables();
        createFKEntries();
        boolean createdCorrectly = false;

        // try to persist a record without a parent, this should fail
        PLeaf b = new PLeaf();
        Transaction trans = new Transaction(b);
        try
        {
            // SUPPLIERID is left unset, so the composite link is incomplete and the persist must
            // fail.
            b.setValue(PLeaf.COFFEEID,  9L);
            b.setValue(PLeaf.NAME, "fail");
            b.setSyncId (100);
            createdCorrectly = true;
            trans.start();
            b.persist(trans);
            trans.end();
            fail ("Should not be able to persist child object without full parent linkage.");
        }
        catch (Exception e) 
        {
            assertTrue (createdCorrectly);
            trans.abort();
        }

        // try to persist a record without a fully defined parent, this should fail
        b = new PLeaf();
        try
        {
            // Coffee 9 has supplier 9, not 11, so no coffee row matches the pair (9, 11).
            b.setValue(PLeaf.COFFEEID,  9L);
            b.setValue(PLeaf.SUPPLIERID, 11L);
            b.setValue(PLeaf.NAME, "fail");
            b.setSyncId (100);
            createdCorrectly = true;
            trans.start();
            b.persist(trans);
            trans.end();
            fail ("Should not be able to persist child object without full parent linkage.");
        }
        catch (Exception e) 
        {
            assertTrue (createdCorrectly);
            trans.abort();
        }

        // children with parents should be fine
        b = new PLeaf();
        trans = new Transaction(b);
        try
        {
            // The pair (9, 9) matches coffee 9, which createCoffeeEntry gave supplier 9, so this
            // persist must succeed.
            b.setValue(PLeaf.COFFEEID,  9L);
            b.setValue(PLeaf.SUPPLIERID, 9L);
            b.setSyncId (100);
            b.setValue(PLeaf.NAME, "fail");
            
            trans.start();            
            b.persist(trans);
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail ("Should be able to persist child object with parent:\n"
                 + e + Log.getCallStack(e));
        }
    }

    /**
     * Tests that the parent link in a foreign key relation cannot be changed to
     * some value that don't exist.
     *
     */
    public void testModifyCompositeFk()
    {
        // Loads leaf 8 (coffee 8, supplier 8) three times and changes its key in different ways.
        createTables();
        createFKEntries();
        boolean createdCorrectly = false;

        // unknown parent
        PLeaf b = new PLeaf();
        Transaction trans = new Transaction(b);
        try
        {
            // Only leaf 8 has COFFEEID 8. The extra leafs all use 1 for both fields.
            b.setValue(PLeaf.COFFEEID, 8L);
            trans.start();            

            // find matching object
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            if (v.size() > 0)
                b = (PLeaf)v.get(0);
            else
                fail ("could not find matching leafs.");
            
            // Coffee 12 does not exist, so changing COFFEEID alone must make the persist throw.
            b.setValue(PLeaf.COFFEEID, 12L);
            createdCorrectly = true;
            b.persist(trans);
            trans.end();
            fail ("Should not be able to update child object to unknown parent.");
        }
        catch (Exception e) 
        {
            assertTrue (createdCorrectly);
            trans.abort();
            trans = null;
        }

        // unchanged other parent field
        b = new PLeaf();
        trans = new Transaction(b);
        try
        {
            b.setValue(PLeaf.COFFEEID, 8L);
            trans.start();            

            // find matching object
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            if (v.size() > 0)
                b = (PLeaf)v.get(0);
            else
                fail ("could not find matching leafs: " + b);
            
            // With COFFEEID 7 and SUPPLIERID still 8 the pair (7, 8) matches no coffee, so the
            // persist must fail. The fail call here is an Error and is not swallowed by the catch.
            b.setValue(PLeaf.COFFEEID, 7L);
            b.persist(trans);
            trans.end();
            fail ("composite keys must be changed together");
        }
        catch (Exception e) 
        {
            trans.abort();
            trans = null;
        }

        // both fields updated
        b = new PLeaf();
        trans = new Transaction(b);
        try
        {
            b.setValue(PLeaf.COFFEEID, 8L);
            trans.start();            

            // find matching object
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            if (v.size() > 0)
                b = (PLeaf)v.get(0);
            else
                fail ("could not find matching leafs.");
            
            // Both halves are moved to 7, which matches coffee 7, so this update must persist.
            b.setValue(PLeaf.COFFEEID, 7L);
            b.setValue(PLeaf.SUPPLIERID, 7L);
            b.persist(trans);
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail ("Should be able to change composite keys if they are changed together.");
            trans = null;
        }
    }

    /**
     * Ensures that a parent record can be deleted, but that the child must be
     * deleted at the same time, even a composite case.
     *
     */
    public void testLogicalDeleteCompositeFkDpOn()
    {
        // Same as the bean case, but checks leafs, whose composite key was also built with true.
        createTables();
        createFKEntries();

        PCoffee c = new PCoffee();
        Transaction trans = new Transaction(c);
        // delete coffee
        try
        {
            trans.start();            
            
            // Marks every coffee deleted in one transaction. An exception aborts it and ends the
            // test.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    c = (PCoffee)v.get(i);
                    c.setSyncDeleted(true);
                    c.persist(trans);
                }
            }
            else
                fail ("could not find matching coffee.");
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to delete coffee: " + Log.getCallStack(e));
            return;
        }
        
        // now the leafs should be deleted too
        PLeaf b = new PLeaf();
        try
        {
            trans.start();
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            for(int i = 0; i < v.size(); i++)
            {
                b = (PLeaf)v.get(i);
                // Each leaf, including the ten extra ones on coffee 1 with supplier 1, must be
                // marked deleted after its coffee.
                if (!b.getSyncDeleted())
                    fail ("Should not have found matching leafs.\n" + b);
            }
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to retrieve leafs: " + Log.getCallStack(e));
        }
    }

    /**
     * Ensures that because the parent record has children tied to it, it cannot
     * be physically deleted.
     *
     */
    public void testPhysicalDeleteCompositeFkDpOn()
    {
        // Same refusal as testPhysicalDeleteFkDpOn. Coffees with only leaf children, such as those
        // with syncIds 1 through 9 apart from their own beans, also have beans, so any coffee
        // removed first is expected to fail.
        createTables();
        createFKEntries();

        PCoffee c = new PCoffee();
        Transaction trans = new Transaction(c);
        // delete coffee
        try
        {
            trans.start();            
            
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    c = (PCoffee)v.get(i);
                    // Removal and persist of each coffee happen in the open transaction. The first
                    // exception jumps to the abort.
                    c.remove(trans);
                    c.persist(trans);
                }
            }
            else
                fail ("could not find matching coffee.");
            trans.end();

            fail ("should not be able to delete coffee -- it has children.");
        }
        catch (Exception e) 
        {
            trans.abort();
        }

    }

    /**
     * Tests that when a parents records are deleted, the children's 
     * dependant details remain, even in a composite case.
     *
     */
    public void testLogicalDeleteCompositeFkDpOff()
    {
        // Runs the same steps as testLogicalDeleteFkDpOff. Flowers must keep SYNCDELETED off after
        // every coffee is marked deleted.
        createTables();
        createFKEntries();

        PCoffee c = new PCoffee();
        Transaction trans = new Transaction(c);
        // delete coffee
        try
        {
            trans.start();            
            
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() > 0)
            {
                for(int i = 0; i < v.size(); i++)
                {
                    c = (PCoffee)v.get(i);
                    c.setSyncDeleted(true);
                    c.persist(trans);
                }
            }
            else
                fail ("could not find matching coffee.");
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to delete coffee: " + Log.getCallStack(e));
            return;
        }
        
        // flowers are not dependant on their coffee, so they must not be
        // deleted with it
        PFlower b = new PFlower();
        try
        {
            trans.start();
            // Reads all flowers after the coffee delete. A deleted flower fails the test.
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            for(int i = 0; i < v.size(); i++)
            {
                b = (PFlower)v.get(i);
                if (b.getSyncDeleted())
                    fail ("Should not have found deleted flowers.\n" + b);
            }
            trans.end();
        }
        catch (Exception e) 
        {
            trans.abort();
            fail("unable to retrieve flowers: " + Log.getCallStack(e));
        }
    }

    /**
     * Tests that merge functionality works correctly.
     * This involved modifying the parent id of PBean records and then deleting
     * the old parent from the merge.
     *
     */
    public void testMerge()
    { 
        // Moves the children of coffee 0 onto a new coffee and then removes coffee 0.
        int newEntryId = 100;
        createTables();
        createFKEntries();

        // Entry 100 gets syncId 100, supplier 100 and total 1000. None of these clash with coffees
        // 0..9.
        PCoffee newEntry = createCoffeeEntry(newEntryId, false);
        PCoffee oldEntry = null;
        Transaction trans = new Transaction(newEntry);
        try
        {
            trans.start();
            newEntry.persist(trans);            
            trans.end();
        } 
        catch (PKRepositoryException e) 
        {
            if (trans != null) trans.abort();
            fail("An error occured:" + e);
        }

        // find a record to merge into
        PCoffee c = new PCoffee();
        try
        {
            trans.start();
            // Selects the coffee with SYNCID 0, which has bean 0 plus beans 10..19, so 11 beans
            // point at it.
            c.setSyncId(0);
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, c, null);
            if (v.size() == 0)
                fail ("Did not find matching coffee: " + c);
            oldEntry = (PCoffee)v.get(0);
            trans.end();
        }
        catch (PKRepositoryException e) 
        {
            if (trans != null) trans.abort();
            fail("An error occured:" + e);
        }
        
        // shuffle children from record to record
        try
        {
            trans.start();            
            // mergeRecords is given the old and new rows in that order, and the test then expects
            // no bean to point at coffee 0.
            PKPersistentObjectBase.mergeRecords(trans, oldEntry, newEntry);
            trans.end();
        }
        catch (PKRepositoryException e) 
        {
            if (trans != null) trans.abort();
            fail("An error occured:" + Log.getCallStack(e));
        }

        // check for any records still tied to the original (0) parent, there should be none
        PBean b = new PBean();
        try
        {
            trans.start();
            // Any bean still pointing at coffee 0 after the merge fails the test.
            b.setValue(PBean.COFFEEID, 0L);
            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, b, null);
            if (v.size() != 0)
                fail ("Stuff left tied to original parent: " + v.get(0));
            trans.end();
        }
        catch (PKRepositoryException e) 
        {
            if (trans != null) trans.abort();
            fail("An error occured:" + e);
        }

        // cleanup, delete old entry
        try
        {
            trans.start();            
            // Removal of the old coffee must succeed now that its beans were moved. The test does
            // not check leafs, nibs or flowers at this point.
            oldEntry.remove(trans);
            trans.end();
        }
        catch (PKRepositoryException e) 
        {
            if (trans != null) trans.abort();
            fail("An error occured:" + e);
        }
    }

    /**
     * Creates the five stores, parents first. Only a coffee failure fails the test; errors for the
     * other four are ignored.
     */
    private void createTables()
    {
        PCoffee coffee = new PCoffee();
        Transaction trans = new Transaction(coffee);

        // The coffee store is created first because every other type refers to it through a key.
        try
        {
            trans.start();
            coffee.createStore(trans);            
            trans.end();
        } 
        catch (PKRepositoryException e) 
        {
            if (trans != null) trans.abort();
            fail("An error occured:" + e);
        }

        PBean bean = new PBean();
        // The same Transaction object is reused. An exception here leaves the catch empty, so no
        // abort is done for it.
        try
        {
            trans.start();
            bean.createStore(trans);
            trans.end();
        } 
        catch (PKRepositoryException e) 
        {
        }

        PNib nib = new PNib();
        try
        {
            trans.start();
            nib.createStore(trans);
            trans.end();
        } 
        catch (PKRepositoryException e) 
        {
        }

        PLeaf leaf = new PLeaf();
        try
        {
            trans.start();
            leaf.createStore(trans);
            trans.end();
        } 
        catch (PKRepositoryException e) 
        {
        }

        PFlower flower = new PFlower();
        try
        {
            trans.start();
            flower.createStore(trans);
            trans.end();
        } 
        catch (PKRepositoryException e) 
        {
        }
    }

    /**
     * Starts at 0, so the rows get syncIds 0 to number - 1.
     */
    private void createCoffeeEntries(long number, boolean createBlob)
    {
        createCoffeeEntries(0, number, createBlob);
    }

    /**
     * Builds all entries first, then persists them in one transaction. Any Throwable aborts it and
     * fails the test.
     */
    private void createCoffeeEntries(long start, long number, boolean createBlob)
    {
        PCoffee to = new PCoffee();
        Transaction trans = new Transaction(to);

        Vector v = new Vector();
        // Indexes run from start to start + number - 1. For example, start 1 and number 10 give
        // entries 1..10.
        for(int i = (int)start; i < (start + number); i++)
        {
            v.add(createCoffeeEntry(i, createBlob));
        }

        try {
            trans.start();
            // The second loop runs over the Vector from 0, not from start, because entries are
            // stored from position 0.
            for(int i = 0; i < number; i++)
            {
                to = (PCoffee)v.get(i);
                to.persist(trans);
            }
            trans.end();
            trans = null;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            if (trans != null)
            {
                trans.abort();   
            }
            fail("An error occured:" + e);                
        }
    }

    /**
     * Returns an unsaved coffee whose values all come from i. For example, i = 3 gives syncId 3,
     * supplier 3, total 30, sales 1, price 324.34 and name "sumatr'a".
     */
    private PCoffee createCoffeeEntry(long i, boolean createBlob)
    {
        PKTimestamp c = PKTimestamp.newInstance();
        // The time is set ten days ahead of creation. testDates relies on persisting to bring it
        // back near the current time.
        c.add(Calendar.DATE, 10);
                    
        PCoffee to = new PCoffee();
        to.setSyncId(i);
        to.setTime(c);
        to.setName("sumatr'a");
        to.setSupplier(i);
        // The long is narrowed to int before multiplying, so TOTAL is i * 10.
        to.setTotal(((int)i) * 10);
        to.setPrice(324.34);
        // Alternates 0 and 1, which testDeleteMatches uses to delete half the rows.
        to.setSales(i % 2);
        to.setBool(true);
        // Either the argument or the static BLOBS flag attaches the shared TEST_BLOB.
        if (createBlob || BLOBS)
        {
            to.setBlobtest(TEST_BLOB);
        }
        return to;
    }


    /**
     * Inserts lots of records into the test table.  This is used
     * as a utility by testTiming()
     */
    private void manyInserts(boolean time)
    {
        // Persists TEST_SIZE entries in one transaction. When time is true it first recreates the
        // tables and logs how long the inserts took.
        PCoffee to = new PCoffee();
        Transaction trans = new Transaction(to);

        // Only the timed path creates tables. With time false, the caller must already have
        // created them.
        if (time)
        {
            createTables();
        }

        try {
            Vector v = new Vector();
            for(int i = 0; i < TEST_SIZE; i++)
            {
                v.add(createCoffeeEntry(i, false));
            }

            // INSERTS
            if (time)
            {
                // The clock is reset after the entries are built, so only the persist loop is
                // timed.
                Log.resetTimeStamp();
            }
            trans.start();
            for(int i = 0; i < TEST_SIZE; i++)
            {
                to = (PCoffee) v.get(i);
                to.persist(trans);
            }
            trans.end();
            if (time)
            {
                Log.timeStamp(": " + TEST_SIZE + " inserts");
            }
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();   
            }
            fail("An error occured:" + e);                
        }
    }    

    /**
     * Creates a buncha parent/child records with foreign key references.
     *
     */
    private void createFKEntries()
    {
        // Builds the shared foreign key data: 10 coffees, then beans, nibs, leafs and flowers,
        // each kind in its own transaction. Parents are therefore committed before children that
        // need them.
        long numEntries = FK_POOL;
        createCoffeeEntries(numEntries, false);

        Transaction trans = new Transaction(new PCoffee());
        Vector v = new Vector();

        try 
        { 
            // One Transaction, built from a fresh PCoffee, is reused for all four child batches.
            trans.start();
            
            // one bean per coffee
            for(int i = 0; i < numEntries; i++)
            {
                PBean bean = new PBean();
                bean.setSyncId(i);
                bean.setValue(PBean.NAME, "bean #" + i);
                // Bean i points at coffee i, giving one bean for each coffee 0..9.
                bean.setValue(PBean.COFFEEID, (long) i);
                bean.persist(trans);
            }
            // more beans, all tied to coffee 0
            for(int i = 0; i < numEntries; i++)
            {
                PBean bean = new PBean();
                bean.setSyncId(i + numEntries);
                bean.setValue(PBean.NAME, "bean #" + (i + numEntries));
                // The second ten beans (syncIds 10..19) all point at coffee 0, which testMerge
                // later moves.
                bean.setValue(PBean.COFFEEID, 0L);
                bean.persist(trans);
            }
            
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();   
            }
            fail("An error occured creating beans:" + e);                
        }

        try 
        { 
            trans.start();
            
            // one nib per bean
            for(int i = 0; i < numEntries; i++)
            {
                PNib nib = new PNib();
                nib.setSyncId(i);
                nib.setValue(PNib.NAME, "nib #" + i);
                // Nib i points at bean i. The beans exist because the bean transaction above has
                // already ended.
                nib.setValue(PNib.BEANID, (long) i);
                nib.persist(trans);
            }
            // more nibs, all tied to bean 0
            for(int i = 0; i < numEntries; i++)
            {
                PNib nib = new PNib();
                nib.setSyncId(i + numEntries);
                nib.setValue(PNib.NAME, "nib #" + (i + numEntries));
                // Nibs 10..19 all hang off bean 0.
                nib.setValue(PNib.BEANID, 0L);
                nib.persist(trans);
            }
            
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();   
            }
            fail("An error occured creating nibs:" + e);                
        }

        try        
        { 
            trans.start();
            // leafs 
            for(int i = 0; i < numEntries; i++)
            {
                PLeaf leaf = new PLeaf();
                leaf.setSyncId(i);
                leaf.setValue(PLeaf.NAME, "leaf #" + i);
                leaf.setValue(PLeaf.COFFEEID, (long) i);
                // Both halves of the composite key use i, matching coffee i, whose supplier is
                // also i.
                leaf.setValue(PLeaf.SUPPLIERID, (long) i);
                leaf.persist(trans);
            }
            for(int i = 0; i < numEntries; i++)
            {
                PLeaf leaf = new PLeaf();
                leaf.setSyncId(i + numEntries);
                leaf.setValue(PLeaf.NAME, "leaf #" + (i + numEntries));
                leaf.setValue(PLeaf.COFFEEID, 1L);
                // Leafs 10..19 share coffee 1 with supplier 1, a pair that matches coffee 1.
                leaf.setValue(PLeaf.SUPPLIERID, 1L);
                leaf.persist(trans);
            }
            
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();   
            }
            fail("An error occured creating leafs:" + e);                
        }

        try 
        { 
            trans.start();
            
            // flowers 
            for(int i = 0; i < numEntries; i++)
            {
                PFlower flower = new PFlower();
                flower.setSyncId(i);
                flower.setValue(PFlower.NAME, "flower #" + i);
                flower.setValue(PFlower.COFFEEID, (long) i);
                // Flowers use the same pairs as leafs, but through PFlower's key, which starts
                // from SUPPLIERID and is built with false.
                flower.setValue(PFlower.SUPPLIERID, (long) i);
                flower.persist(trans);
            }
            for(int i = 0; i < numEntries; i++)
            {
                PFlower flower = new PFlower();
                flower.setSyncId(i + numEntries);
                flower.setValue(PFlower.NAME, "flower #" + (i + numEntries));
                flower.setValue(PFlower.COFFEEID, 1L);
                // Flowers 10..19 all use coffee 1 with supplier 1.
                flower.setValue(PFlower.SUPPLIERID, 1L);
                flower.persist(trans);
            }
            
            trans.end();
        }
        catch (PKRepositoryException e)
        {
            if (trans != null)
            {
                trans.abort();   
            }
            fail("An error occured creating flowers:" + e);                
        }
    }
}
