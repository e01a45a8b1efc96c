/*
 * Describes a "coffee" table with fields of several SQL types (VARCHAR, INTEGER, DOUBLE, SMALLINT,
 * TIMESTAMP, BLOB and LONGVARBINARY) and wraps them in typed getters and setters. Each accessor
 * calls the inherited getValue or setValue by field name. It turns a PKRepositoryException into an
 * IllegalArgumentException that carries only the exception's text. INTEGER fields are written as
 * Long and the SMALLINT as Integer, and the two byte fields read back as strings with one char per
 * byte.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;
import com.peltero.utils.PKTimestamp;

/**
 * Sample PKPersistentObject with fields of various types.
 *
 */
public class SampleObject extends PKPersistentObject {

  /**
   * This must stay above the static block, because static initializers run in textual order and
   * moving it below would leave the block working on null.
   */
  private static Definition definition = new Definition();

  private static final String NAME = "NAME";
  private static final String SUPPLIER = "SUPPLIER";
  private static final String PRICE = "PRICE";
  private static final String TOTAL = "TOTAL";
  private static final String SALES = "SALES";
  private static final String TIME = "TIME";
  private static final String BLOBTEST = "BLOBTEST";
  private static final String RAWTEST = "RAWTEST";

  static {
    definition.setName("coffee");

    PKFieldDefinition name = new PKFieldDefinition(NAME);
    name.setType(Types.VARCHAR);
    name.setSize(32);

    PKFieldDefinition supplier = new PKFieldDefinition(SUPPLIER);
    supplier.setType(Types.INTEGER);
    supplier.setIndexed(true);
    // Because the field is marked unique, no two rows may hold the same SUPPLIER value.
    supplier.setUnique(true);

    PKFieldDefinition price = new PKFieldDefinition(PRICE);
    price.setType(Types.DOUBLE);

    PKFieldDefinition sales = new PKFieldDefinition(SALES);
    sales.setType(Types.INTEGER);

    PKFieldDefinition total = new PKFieldDefinition(TOTAL);
    total.setType(Types.SMALLINT);

    PKFieldDefinition time = new PKFieldDefinition(TIME);
    time.setType(Types.TIMESTAMP);

    PKFieldDefinition blobtest = new PKFieldDefinition(BLOBTEST);
    blobtest.setType(Types.BLOB);

    PKFieldDefinition rawtest = new PKFieldDefinition(RAWTEST);
    rawtest.setType(Types.LONGVARBINARY);

    definition.addField(name);
    definition.addField(supplier);
    definition.addField(price);
    definition.addField(sales);
    definition.addField(total);
    definition.addField(time);
    definition.addField(blobtest);
    definition.addField(rawtest);
  }

  public SampleObject() {
    super(definition);
  }

  /**
   * Widens each byte to a char, and since Java bytes are signed, byte 65 gives 'A' while byte -61
   * gives U+FFC3. Returns null when getValue yields null, and an empty string for an empty array.
   */
  public String getBlob() {
    String ret = "";
    try {
      byte[] blob = (byte[]) getValue(BLOBTEST);
      if (blob != null) {
        for (int i = 0; i < blob.length; i++) {
          char c = (char) blob[i];
          ret += c;
        }
      }
      else {
        return null;
      }
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return ret;
  }

  public String getName() {
    String name = null;
    try {
      name = (String) getValue(NAME);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return name;
  }

  public double getPrice() {
    double price;
    try {
      // Unboxing a null PRICE throws NullPointerException, which is not turned into an
      // IllegalArgumentException.
      price = ((Double) getValue(PRICE)).doubleValue();
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return price;
  }

  /**
   * Uses the same byte-to-char conversion as getBlob, applied to RAWTEST.
   */
  public String getRaw() {
    String ret = "";
    try {
      byte[] blob = (byte[]) getValue(RAWTEST);
      if (blob != null) {
        for (int i = 0; i < blob.length; i++) {
          char c = (char) blob[i];
          ret += c;
        }
      }
      else {
        return null;
      }
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return ret;
  }

  public Long getSales() {
    Long sales;
    try {
      // Casts to Long, the type setSales stores after widening its int.
      sales = (Long) getValue(SALES);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return sales;
  }

  public Long getSupplier() {
    Long supplier;
    try {
      supplier = (Long) getValue(SUPPLIER);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return supplier;
  }

  public Long getTotal() {
    Long total;
    try {
      // TOTAL is SMALLINT, which the repository holds as Integer.
      Integer value = (Integer) getValue(TOTAL);
      // Null stays null; otherwise Integer 7 becomes Long 7, so callers get the same type as from
      // getSales and getSupplier.
      total = (value == null) ? null : new Long(value.longValue());
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return total;
  }

  public void setBlobtest(byte[] newVal) {
    try {
      setValue(BLOBTEST, newVal);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setBlobtest(String newName) {
    try {
      // Encodes with the platform default charset, and a null string throws NullPointerException,
      // which the catch does not handle.
      setValue(BLOBTEST, newName.getBytes());
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setName(String newName) {
    try {
      setValue(NAME, newName);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setPrice(double newPrice) {
    try {
      // The double is boxed as Double, the type getPrice casts back to.
      setValue(PRICE, newPrice);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setRawtest(String newName) {
    try {
      setValue(RAWTEST, newName.getBytes());
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setSales(int newSales) {
    try {
      // The int is widened to long so the stored value is a Long, matching the cast in getSales;
      // setSupplier does the same for SUPPLIER.
      setValue(SALES, (long) newSales);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setSupplier(int newSupplier) {
    try {
      setValue(SUPPLIER, (long) newSupplier);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setTime(PKTimestamp t) {
    try {
      setValue(TIME, t);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void setTotal(int newTotal) {
    try {
      // Stored as a boxed Integer rather than widened like sales and supplier, matching the
      // Integer cast in getTotal.
      setValue(TOTAL, newTotal);
    }
    catch (PKRepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }
}
