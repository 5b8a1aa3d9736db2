/*
 * Declares an empty final class with no members or behaviour.
 */
package com.ixdevik.reserved;

public final class Reserved {
}
