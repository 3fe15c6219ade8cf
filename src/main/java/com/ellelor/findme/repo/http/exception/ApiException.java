package com.ellelor.findme.repo.http.exception;

/**
 * A server answer whose state is not a success state: the state (the code callers compare), the
 * server's message. The data that came with it is not kept.
 */
public class ApiException extends RuntimeException {

    private final int state;

    private final String errorMessage;

    public ApiException(int state, String errorMessage, Object data) {
        super(errorMessage);
        this.state = state;
        this.errorMessage = errorMessage;
    }

    public int getState() {
        return state;
    }

    public int getCode() {
        return state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
