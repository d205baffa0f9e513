// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Thrown anywhere in a handler to answer {"code":code,"message":message,"data":data}.
package apiserver;

public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public static final String BAD_INPUT = "1001";   // the client's "验证错误信息"
    public static final String BAD_TOKEN = "1012";   // missing, unknown or logged-out token

    public final String code;
    public final Object data;

    public ApiError(String code, String message) {
        this(code, message, new java.util.LinkedHashMap<String, Object>());
    }

    /** data: for clients that parse data before checking the code (e.g. paged lists want {"data":[]}). */
    public ApiError(String code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public Reply reply() {
        return new Reply(code, getMessage(), data);
    }
}
