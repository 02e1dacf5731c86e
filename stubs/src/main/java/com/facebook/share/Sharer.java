/* Stand-in for the Facebook SDK's Sharer: only its Result type is used; see ShareDialog. */
package com.facebook.share;

public interface Sharer {
    /** A share that was posted. */
    final class Result {
        public Result() {
        }
    }
}
