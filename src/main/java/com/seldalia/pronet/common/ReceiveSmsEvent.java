/*
 * Carries the result of waiting for an SMS: whether the wait timed out, and the message text,
 * exposed both as public fields and through getters and setters.
 */
package com.seldalia.pronet.common;

public class ReceiveSmsEvent {
    public Boolean timedOut;
    public String message;
    /**
     * Instantiates a new Receive sms event.
     *
     * @param timedOut the timed out
     * @param message  the message
     */
    public ReceiveSmsEvent(Boolean timedOut, String message) {
        this.timedOut = timedOut;
        this.message = message;
    }
    public Boolean getTimedOut() {
        return timedOut;
    }
    public void setTimedOut(Boolean timedOut) {
        this.timedOut = timedOut;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

}
