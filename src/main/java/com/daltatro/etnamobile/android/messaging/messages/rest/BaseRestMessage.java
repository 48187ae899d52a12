package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import org.springframework.http.HttpMethod;

import java.io.Serializable;

/**
 * A REST request: its data goes out as the JSON body (POST unless a message overrides the method)
 * to the relative path getUrl, and the reply is parsed by getResponseType.
 */
public abstract class BaseRestMessage implements Serializable {

    private Object data;

    public BaseRestMessage(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    public abstract ResponseType getResponseType();

    public abstract String getUrl();
}
