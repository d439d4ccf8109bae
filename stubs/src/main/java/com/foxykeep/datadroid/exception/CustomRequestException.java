// A small replacement of DataDroid (com.foxykeep.datadroid), written from its callers in vide.me.
package com.foxykeep.datadroid.exception;

/*
 * An error of the operation's own kind.
 */
public class CustomRequestException extends Exception {
}
