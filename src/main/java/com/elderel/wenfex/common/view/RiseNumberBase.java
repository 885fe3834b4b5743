/*
 * Declares the calls a RiseNumberTextView offers: the duration and number setters return the view
 * so calls can chain, then start, plus a setter for an end callback.
 */
package com.elderel.wenfex.common.view;

public interface RiseNumberBase {
    public RiseNumberTextView setDuration(long duration);

    public void start();

    public RiseNumberTextView withNumber(float number);

    public RiseNumberTextView withNumber(float number, boolean flag);

    public RiseNumberTextView withNumber(int number);

    public void setOnEnd(RiseNumberTextView.EndListener callback);
}
