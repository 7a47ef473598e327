// Stand-in for the Bmob cloud SDK's error: a code and a message.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int mErrorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public BmobException(String message) {
        this(400, message);
    }

    /** Wraps any error; a BmobException keeps its code and message. */
    public BmobException(Throwable cause) {
        super(cause.getMessage(), cause);
        mErrorCode = cause instanceof BmobException ? ((BmobException) cause).getErrorCode() : 400;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
