/*
 * A generic, serializable envelope for a server reply: a typed result, a response type, a numeric
 * code, and optional ticket, token, description and originating message. Success or failure is
 * decided only by comparing the code with TraderException.NO_ERROR's code. The two constructors
 * that take arguments build a success reply and a failure tied to a message.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class Response<T> implements Serializable {
    private ResponseType ResponseType;
    private T Result;
    private int ResponseCode;
    private String Ticket;
    private BaseRestMessage message;
    private String token;
    private String ResponseDescription;


    public Response() {
    }

    /**
     * A reply built this way counts as successful until setExceptionCode or the failure
     * constructor changes the code.
     */
    public Response(T result, ResponseType type) {
        Result = result;
        this.ResponseType = type;
        this.ResponseCode = TraderException.NO_ERROR.getExceptionCode();
    }

    /**
     * Failure form: the result is the Integer 1 cast unchecked to T, the response type is copied
     * from the message, and the code is then overwritten with the given exception's code.
     */
    @SuppressWarnings("unchecked")
    public Response(BaseRestMessage message, TraderException type) {
        this((T) Integer.valueOf(1), message.getResponseType());
        this.message = message;
        this.ResponseCode = type.getExceptionCode();
    }

    /**
     * True for any code other than NO_ERROR's, whether it came from a constructor or from
     * setExceptionCode.
     */
    public boolean isExceptionThrown() {
        return this.ResponseCode != TraderException.NO_ERROR.getExceptionCode();
    }

    public T getResult() {
        return Result;
    }

    public void setResult(T result) {
        Result = result;
    }

    public com.daltatro.etnamobile.android.entities.enums.ResponseType getResponseType() {
        return ResponseType;
    }

    public void setResponseType(ResponseType responseType) {
        ResponseType = responseType;
    }

    public void setExceptionCode(int exceptionCode) {
        ResponseCode = exceptionCode;
    }

    public int getExceptionCode() {
        return ResponseCode;
    }

    public String getTicket() {
        return Ticket;
    }

    public BaseRestMessage getMessage() {
        return message;
    }

    public void setMessage(BaseRestMessage message) {
        this.message = message;
    }

    public String getToken() {
        return this.token;
    }

    public String getResponseDescription() {
        return ResponseDescription;
    }
}
