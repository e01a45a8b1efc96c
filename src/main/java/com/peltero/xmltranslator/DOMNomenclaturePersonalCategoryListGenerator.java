/*
 * Builds a NomenclatureCategoryList from an XML string by parsing it with DOMHelper, locating
 * Payload/NomenclatureCategories and turning each PrsnlNomenclatureCategory child into a
 * NomenclatureCategory. For each category, two private helpers read the same Children element: one
 * collects nested category ids, the other builds Nomenclature objects. Both helpers return null
 * instead of an empty result when Children or matching entries are absent. The main method runs
 * two local files through a different generator class and discards the results.
 */
package com.peltero.xmltranslator;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.Vocabulary;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Generates a NomenclatureCategoryList object given a string of Personal
 * Nomenclature Category XML.
 */
public class DOMNomenclaturePersonalCategoryListGenerator {

  /**
   * Constructor.
   */
   public DOMNomenclaturePersonalCategoryListGenerator() {
   }

  /**
   * The xml must parse to a root that contains Payload/NomenclatureCategories, or PelteRoException
   * is thrown; a payload with no categories yields an empty list.
   */
  public NomenclatureCategoryList generateNomenclatureList(String xmlToParse) throws PelteRoException {

    NomenclatureCategoryList nomenCatList = new NomenclatureCategoryList();
    NomenclatureCategory nomenCat = null;
    Element elementToCreate = DOMHelper.parseString(xmlToParse);

    if (elementToCreate == null) {
      throw new PelteRoException("empty xml not allowed");
    }

    Element baseElement = DOMHelper.getElement(elementToCreate, "Payload/NomenclatureCategories");
    if (baseElement == null) {
      throw new PelteRoException("bad xml response");
    }

    // Handle Nomenclature Categories
    Vector categories = DOMHelper.getChildElements(baseElement, "PrsnlNomenclatureCategory");
    Iterator categoryIter = categories.iterator();
    while (categoryIter.hasNext()) {
      Element category = (Element) categoryIter.next();
      String categoryId = DOMHelper.getElementValue(category, "NomenclatureCategoryId");
      String key = DOMHelper.getElementValue(category, "Key");
      // A new object is created on each pass, so every list entry is distinct even though the
      // variable is reused.
      nomenCat = new NomenclatureCategory();
      // Category ids are parsed as int here, but child ids are parsed as long below. A missing or
      // non-numeric NomenclatureCategoryId throws an unchecked NumberFormatException, not
      // PelteRoException.
      nomenCat.setId(Integer.parseInt(categoryId));
      nomenCat.setKey(key);
      nomenCat.setName(DOMHelper.getElementValue(category, "Name"));
      // Nested categories are kept only as ids, not as objects; for example, a Children block with
      // two PrsnlNomenclatureCategory entries whose ids are 7 and 9 gives {7, 9}.
      nomenCat.setChildCategoryIds(parseChildCategoryIds(category));
      nomenCat.setNomenclatureList(parseNomenclatureList(category));
      nomenCatList.add(nomenCat);
    }

    return nomenCatList;
  }

  /**
   * Returns null when there is no Children element or it holds no PrsnlNomenclatureCategory
   * entries; otherwise it returns one id per entry, in the order getElements returns them.
   */
  private long[] parseChildCategoryIds(Element parent) {
    Element childNomenList = DOMHelper.getElement(parent, "Children");
    if (childNomenList == null) 
      return null;
    Vector children = DOMHelper.getElements(childNomenList, "PrsnlNomenclatureCategory");
    if (children == null || children.size() == 0) 
      return null;
    // The array is sized from the match count, so the index i stays in range.
    long[] result = new long[children.size()];
    Iterator iter = children.iterator();
    int i = 0;
    while (iter.hasNext()) {
      Element child = (Element) iter.next();
      // A missing or non-numeric id throws NumberFormatException.
      long l = Long.parseLong(DOMHelper.getElementValue(child, "NomenclatureCategoryId"));
      result[i++] = l;
    }
    return result;
  }

  /**
   * Maps NomenclatureId to objectId, SourceIdentifier to code, SourceString to description and
   * SourceVocabulary/Value to vocabulary; returns null under the same conditions as
   * parseChildCategoryIds.
   */
  private NomenclatureList parseNomenclatureList(Element parent)
        throws PelteRoException {
    Element childNomenList = DOMHelper.getElement(parent, "Children");
    if (childNomenList == null) 
      return null;
    Vector children = DOMHelper.getElements(childNomenList, "Nomenclature");
    if (children == null || children.size() == 0) 
      return null;
    NomenclatureList result = new NomenclatureList();
    Iterator iter = children.iterator();
    while (iter.hasNext()) {
      Element child = (Element) iter.next();
      Nomenclature newobj = new Nomenclature();
      newobj.setObjectId(Long.parseLong(DOMHelper.getElementValue(child, "NomenclatureId")));
      newobj.setCode(DOMHelper.getElementValue(child, "SourceIdentifier"));
      newobj.setDescription(DOMHelper.getElementValue(child, "SourceString"));
      newobj.setVocabulary(Vocabulary.intValueOf(DOMHelper.getElementValue(child, "SourceVocabulary/Value")));
      result.add(newobj);
    }
    return result;
  }

  public static void main(String[] args) {
    FileInputStream is = null;
    try {
      is = new FileInputStream("c:/r3/mobilizer/etc/pkConfig/xmlResponse/ReadPelteRoNomenclatureCategoryHierarchiesKey.xml");
      byte[] buffer = new byte[8192];
      // A single read fills at most the 8192-byte buffer, so only the bytes returned by that call
      // are parsed.
      int len = is.read(buffer);
      String xml = new String(buffer, 0, len);
      DOMNomenclatureCategoryListGenerator gen = new DOMNomenclatureCategoryListGenerator();
      NomenclatureCategoryList nomenCatList = gen.generateNomenclatureList(xml);

      // The first stream is closed before the variable is reassigned, leaving the finally block to
      // close only the second.
      is.close();
      is = new FileInputStream("c:/r3/mobilizer/etc/pkConfig/xmlResponse/ReadPelteRoNomenclatureCategoryHierarchies.xml");
      len = is.read(buffer);
      xml = new String(buffer, 0, len);
      gen = new DOMNomenclatureCategoryListGenerator();
      nomenCatList = gen.generateNomenclatureList(xml);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // Closes whichever stream is still open; errors from close are ignored.
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
    }
 
  }
}
