/*
 * Account-recovery request data that adds an email address to the device and version strings
 * captured by RequestData.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.content.Context;

public class RecoveryData extends RequestData {

	private int secretQuestion;
	private String answerSecretQuestion;
	private String email;

	public RecoveryData(Context context, String email) {
		super(context);

		this.email = email;
		// secretQuestion starts at -1 instead of the int default of 0. No method in the class sets
		// it or answerSecretQuestion, so answerSecretQuestion stays null.
		this.secretQuestion = -1;
	}

	@SuppressWarnings("unused")
	private String getEmail() {
		return email;
	}

	@SuppressWarnings("unused")
	private void setEmail(String email) {
		this.email = email;
	}
}
