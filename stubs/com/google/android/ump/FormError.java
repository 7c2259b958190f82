// Stand-in for the User Messaging Platform's FormError: the code of a failed consent request. The
// stand-ins produce one only for an info update made with no network.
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
