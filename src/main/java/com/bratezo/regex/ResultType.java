/*
 * Two outcome kinds, each paired with a command run's message text.
 */
package com.bratezo.regex;

public enum ResultType {
	ERROR,SUCCESS
}
