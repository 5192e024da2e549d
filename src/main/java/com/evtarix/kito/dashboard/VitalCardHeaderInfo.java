/*
 * Groups a named list of VitalCard rows with an optional Calendar and an expandable flag, and
 * VitalCardAdapter draws each instance as one group. getProductList returns the held list itself,
 * so callers that change it change what the adapter shows. The list starts empty and the calendar
 * null.
 */
package com.evtarix.kito.dashboard;

import java.util.ArrayList;
import java.util.Calendar;

public class VitalCardHeaderInfo {

  private String name;

  private ArrayList<VitalCard> vitalCardList = new ArrayList<VitalCard>();
  private Calendar calendar=null;
  private boolean isExpandable=false;


  public String getName() {
    return name;
  }


  public void setName(String name) {
    this.name = name;
  }


public ArrayList<VitalCard> getProductList() {
	return vitalCardList;
}


public void setProductList(ArrayList<VitalCard> productList) {
	this.vitalCardList = productList;
}


public Calendar getCalendar() {
	return calendar;
}


public void setCalendar(Calendar calendar) {
	this.calendar = calendar;
}


public boolean isExpandable() {
	return isExpandable;
}


public void setExpandable(boolean isExpandable) {
	this.isExpandable = isExpandable;
}

}
