/*
 * Pages through a list held in memory. setListToPage stores the list, its size and the page size,
 * then works out pageCount. Callers then set the zero-based pageNumber and call getNextList for
 * that page's slice. hasMoreElements, getNextList and setPageCount all read the same pageNumber.
 */
package com.peltero.web.viewer;

import java.util.List;

public class ViewHelperBean{
  private List pkList;
  private int listNumPerPage;
  private int totalNumberOfList;
  private int pageNumber;
  private int pageCount;
  
  /**
   * A null list is ignored and leaves all earlier state as it was.
   */
  public void setListToPage(List pList, int _listNumPerPage) {
    if(pList != null) {
      pkList = null;
      pkList = pList;
      totalNumberOfList = pList.size();
      listNumPerPage = _listNumPerPage;
      setPageCount();
    }
  }

  public boolean getListExists() {
    if (pkList == null) {
      return false;
    }
    return true;
  }

  public void setListExists() {
    pkList = null;
    totalNumberOfList = 0;
    pageCount = 0;
    pageNumber = 0;
  }

  public int getListNumberPerPage() {
    return listNumPerPage;
  }

  /**
   * Returns a subList view of the stored list. The last page ends at totalNumberOfList: with 25
   * items and 10 per page, page 2 gives items 20 to 24.
   */
  public List getNextList() {
    if(hasMoreElements()) {
      List lis = pkList.subList(pageNumber*listNumPerPage,(pageNumber+1)*listNumPerPage);
      return lis;
    }
    return pkList.subList(pageNumber*listNumPerPage,totalNumberOfList);
  }
  
  public int getPageNumber() {
    return pageNumber;
  }


  public int getPageCount() {
    return pageCount;
  }

  public int getStartingNumber(int pageNum) {
    return (pageNum*listNumPerPage);
  }

  public int getTotalNumberOfList() {
    return totalNumberOfList;
  }
  
  public boolean hasMoreElements() {
    int left = totalNumberOfList-((pageNumber+1)*listNumPerPage);
    if (left <= 0) {
      return false;
    }
    return true;
  }  

  public void setListNumberPerPage(int num) {
    listNumPerPage = num;
  }
  
  public void setPageNumber(int lis) {
    pageNumber = lis;
  }

  /**
   * Counts how many times pageNumber can advance from its current value while items remain, then
   * restores it. With 25 items, 10 per page and page 0, this gives 2.
   */
  public void setPageCount() {
    int pageCnt = 0;
    int tempPageNum = pageNumber;
    
    while (this.hasMoreElements()) {
      pageCnt++;
      pageNumber += 1;
    }
    pageCount = pageCnt;
    pageNumber = tempPageNum;
  }

  public void setTotalNumberOfList(int lis) {
    totalNumberOfList = lis;
  }   
}
