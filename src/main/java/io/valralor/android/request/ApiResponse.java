package io.valralor.android.request;

/**
 * The server's envelope: either a result or an error with a message.
 */
public class ApiResponse<T> {

    public T result;
    public Error error;

    public static class Error {
        public String message;
    }
}
