/*
 * Gives a random version-4 UUID as a 36-character string.
 */
package com.ly.integrate.util;

import java.util.UUID;

public class UUIDGenerator {
    public static String generatorUUID() {
        return UUID.randomUUID().toString();
    }
}
