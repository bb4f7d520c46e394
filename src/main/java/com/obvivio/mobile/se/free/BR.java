/*
 * Property id table for data binding; _all, id 0, is its only entry.
 */
package com.obvivio.mobile.se.free;

public class BR {
  public static final int _all = 0;
}
