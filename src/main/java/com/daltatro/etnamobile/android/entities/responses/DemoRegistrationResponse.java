/*
 * Response typed to the nested Credentials holder. Its fields are named Login and Password with
 * capital letters and have only getters, with no constructor or setters.
 */
package com.daltatro.etnamobile.android.entities.responses;

import java.io.Serializable;

/**
 * The credentials of a newly registered account.
 */
public class DemoRegistrationResponse extends Response<DemoRegistrationResponse.Credentials> {

    public static class Credentials implements Serializable {
        private String Login;
        private String Password;

        public String getLogin() {
            return Login;
        }

        public String getPassword() {
            return Password;
        }
    }
}
