/*
 * Declares an empty final class with no members.
 */
package com.calldorado.util;

public final class Placeholder {}
