// A small replacement of DataDroid (com.foxykeep.datadroid), written from its callers in vide.me.
package com.foxykeep.datadroid.exception;

/*
 * The server's answer could not be read.
 */
public class DataException extends Exception {
}
