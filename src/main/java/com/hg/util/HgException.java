/*
 * Checked application exception. Wrapping only a cause uses its message, or its toString() when
 * that message is null.
 */
package com.hg.util;

/**
 * 应用异常
 */
public class HgException extends Exception {
    public HgException(String msg) {
        super(msg);
    }

    public HgException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public HgException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
