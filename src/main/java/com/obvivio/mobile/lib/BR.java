/*
 * Holds one public constant, _all, with the value zero.
 */
package com.obvivio.mobile.lib;

public class BR {
    public static final int _all = 0;
}
