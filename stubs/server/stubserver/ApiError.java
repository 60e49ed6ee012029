// Stand-in for the app's server (which cannot be had): a business error, sent back as
// transactionStatus.errorCode (not "0") with a Chinese replyText.
package stubserver;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** Business rule broken (wrong code, wrong password, empty field...). */
    static final String FAIL = "1";
    /** Missing or unknown token. */
    static final String NOT_LOGGED_IN = "401";
    /** Body is not JSON. */
    static final String BAD_REQUEST = "400";
    /** No handler for the action path. */
    static final String UNKNOWN_ACTION = "404";

    final String code;

    ApiError(String code, String replyText) {
        super(replyText, null, false, false);
        this.code = code;
    }

    static ApiError fail(String replyText) {
        return new ApiError(FAIL, replyText);
    }
}
