// Stand-in for the User Messaging Platform's FormError. No consent form is needed here, so none is
// ever produced by the stand-ins.
package com.google.android.ump;

public class FormError {
    private final int errorCode;

    public FormError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
