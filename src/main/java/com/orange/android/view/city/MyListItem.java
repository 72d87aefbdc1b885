/*
 * A mutable holder filled through setters. Only the name has a getter, so pcode can be set but not
 * read from outside.
 */
package com.orange.android.view.city;

/**
 * One row of the bundled area database: its name and its code.
 */
public class MyListItem {
  private String name;
  private String pcode;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPcode(String pcode) {
    this.pcode = pcode;
  }
}
