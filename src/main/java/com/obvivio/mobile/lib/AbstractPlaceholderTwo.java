/*
 * Empty abstract class that declares no members and cannot be instantiated directly.
 */
package com.obvivio.mobile.lib;

public abstract class AbstractPlaceholderTwo {

}
