/*
 * A final class with no members, so it cannot be subclassed.
 */
package com.obvovan.sdk.lmprinter;

public final class EmptyHolder {}
