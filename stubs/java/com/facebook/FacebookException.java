// Stand-in for the Facebook SDK's FacebookException (Facebook is not rebuilt): a failed Facebook
// operation.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
