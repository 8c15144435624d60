// Stand-in for the Facebook SDK's Sharer (Facebook is not rebuilt): the result type of a share.
package com.facebook.share;

public interface Sharer {

    /** A share that was posted. */
    final class Result {
    }
}
