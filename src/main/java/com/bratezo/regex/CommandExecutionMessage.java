package com.bratezo.regex;

/**
 * Result of one replacement run: a message and whether it succeeded.
 */
public class CommandExecutionMessage {
	private final String message;
	private final ResultType resultType;

	public CommandExecutionMessage(String message, ResultType resultType) {
		this.message = message;
		this.resultType = resultType;
	}

	public String getMessage() {
		return message;
	}

	public ResultType getResultType() {
		return resultType;
	}
}
