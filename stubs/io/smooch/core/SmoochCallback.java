/*
 * Stand-in for SmoochCallback of the Smooch SDK (no registry here serves it): the callback through
 * which the SDK answers, with a Response holding either an error or the data.
 */
package io.smooch.core;

public interface SmoochCallback<T> {
    void run(Response<T> response);

    class Response<T> {
        private final String error;
        private final T data;

        public Response(String error, T data) {
            this.error = error;
            this.data = data;
        }

        public String getError() {
            return error;
        }

        public T getData() {
            return data;
        }
    }
}
