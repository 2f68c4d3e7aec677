// Stand-in for Fast Android Networking's ANError (com.androidnetworking.error): the failure of a request.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
