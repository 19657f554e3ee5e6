/*
 * Throwable carrying an int code from ExceptionConstans, built from either a cause or a message,
 * which BaseSubscriber.onError switches on.
 */
package com.cydavio.library.retrofit;

@SuppressWarnings("unused")
public class NetException extends Throwable{
    public int errorCode;
    public NetException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public NetException(String msg,int errorCode){
        super(msg);
        this.errorCode=errorCode;
    }
}
