/*
 * Carries the @BindingBuildInfo annotation; the class has no members.
 */
package com.obvivio.mobile.se.free;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
