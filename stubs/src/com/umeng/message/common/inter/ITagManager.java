/*
 * Stand-in for UMeng push's tag manager contract (com.umeng.message.common.inter.ITagManager, not
 * served): only its result type is used.
 */
package com.umeng.message.common.inter;

public interface ITagManager {

    /**
     * The answer to a tag change: status "ok", how many more tags may be added, errors if any.
     */
    class Result {
        public String status;
        public int remain;
        public String errors;
    }
}
