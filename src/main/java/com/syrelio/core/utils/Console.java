/*
 * Prints informational messages to standard output after a fixed prefix.
 */
package com.syrelio.core.utils;

public class Console {
    public static void log(String msg){
        System.out.println("==== SyrelioLog - Info - ==>".concat(msg));
    }
}
