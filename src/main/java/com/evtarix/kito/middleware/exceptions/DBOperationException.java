/*
 * Checked exception that carries a DBError code next to an optional detail message; the
 * one-argument constructor leaves the message null, and setDbError can replace the code later.
 */
package com.evtarix.kito.middleware.exceptions;

public class DBOperationException extends Exception {
    private static final long serialVersionUID = 1L;
    DBError dbError;

    public DBOperationException(DBError dbError) {
        this.dbError = dbError;
    }

    public DBOperationException(DBError dbError, String detailMessage) {
        super(detailMessage);

        this.dbError = dbError;
    }

    public DBError getDbError() {
        return dbError;
    }

    public void setDbError(DBError dbError) {
        this.dbError = dbError;
    }
}
