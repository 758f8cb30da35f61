/*
 * Declares a final class with no members or behavior.
 */
package com.torlenor.sdk;

public final class SdkHelper {
}
