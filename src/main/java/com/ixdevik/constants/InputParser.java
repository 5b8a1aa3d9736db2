/*
 * Parses numeric form input, treating empty text as zero, and exposes the platform line separator.
 */
package com.ixdevik.constants;

public final class InputParser {
    public static int parseIntOrZero(final String token) {
        if (token.isEmpty()) {
            return 0;
        }
        return Integer.valueOf(token);
    }

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
