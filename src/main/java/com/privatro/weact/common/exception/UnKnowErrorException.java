/*
 * Checked exception with only the default, message-less constructor.
 */
package com.privatro.weact.common.exception;

public class UnKnowErrorException extends Exception {
}
