package jp.gr.java_conf.chronosound;

/**
 * Outcome of a billing operation: a response code and a message. Code 0 means success.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /** Returns the message that describes this result. */
    public String getMessage() { return mMessage; }

    /** True when the response code is 0. */
    public boolean isSuccess() { return mResponse == 0; }

    /** True when the response code is not 0. */
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
