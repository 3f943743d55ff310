/*
 * Generic response envelope: a status, a message and a typed data payload.
 */
package com.tallenia.seventeenlove.bean;

public class ResultBean<T> {
    public int status;
    public String msg;
    public T data;
}
