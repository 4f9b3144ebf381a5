package io.smooch.core;

// SKELETON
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
