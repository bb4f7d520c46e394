/*
 * Stand-in for the Play Licensing Library's Obfuscator (library not served here): the type a
 * policy takes to protect what it stores. The app only constructs one and hands it to
 * ServerManagedPolicy, so it has no members.
 */
package com.google.android.vending.licensing;

public interface Obfuscator
{
}
