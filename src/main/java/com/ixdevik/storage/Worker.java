/*
 * Holds one worker row, a numeric id and a name, with placeholder defaults.
 */
package com.ixdevik.storage;

public final class Worker {
    public int uid = 0;
    public String name = "Enter Name";
}
