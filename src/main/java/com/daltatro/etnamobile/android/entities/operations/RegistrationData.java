/*
 * Collects user registration fields into a nested Registration object. Every getter and setter
 * reads or writes that object, and both constructors create it, so it is never null. getDetailsMap
 * exposes only the login for event logging, leaving the password and personal data out of it.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.content.Context;

import com.daltatro.etnamobile.android.utils.FlurryLoggable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrationData extends RequestData implements FlurryLoggable {

	/**
	 * This is a non-static inner class, so each Registration keeps a reference to the
	 * RegistrationData that created it.
	 */
	private class Registration implements Serializable {
		@SuppressWarnings("unused")
		private String Login = "";
		@SuppressWarnings("unused")
		private String Password = "";
		@SuppressWarnings("unused")
		private String Email;
		@SuppressWarnings("unused")
		private int SecretQuestion;
		@SuppressWarnings("unused")
		private String AnswerSecretQuestion;
		@SuppressWarnings("unused")
		private String PIN;
		@SuppressWarnings("unused")
		private String SecretImage;
		@SuppressWarnings("unused")
		private String PersonalPhrase;
		@SuppressWarnings("unused")
		private String FirstName;
		@SuppressWarnings("unused")
		private String LastName;
	}

	private Registration registrationRequest;

	public void setFirstName(String firstName) {
		this.registrationRequest.FirstName = firstName;
	}

	public void setLastName(String lastName) {
		this.registrationRequest.LastName = lastName;
	}

	/**
	 * Unset names are concatenated as the text "null". For example, FirstName "Ann" with no
	 * LastName gives "Ann null".
	 */
	public String getFirstLastName() {
		return this.registrationRequest.FirstName + " " + this.registrationRequest.LastName;
	}

	/**
	 * Login and Password keep their "" defaults until setUserId or setPassword is called.
	 */
	public RegistrationData(Context context) {
		super(context);
		this.registrationRequest = new Registration();
	}

	/**
	 * Passing null here replaces the "" defaults with null.
	 */
	public RegistrationData(Context context, String login, String password) {
		super(context);

		this.registrationRequest = new Registration();
		this.registrationRequest.Login = login;
		this.registrationRequest.Password = password;
	}

	public String getUserId() {
		return registrationRequest.Login;
	}

	public void setUserId(String login) {
		registrationRequest.Login = login;
	}

	public String getPassword() {
		return registrationRequest.Password;
	}

	public void setPassword(String password) {
		registrationRequest.Password = password;
	}

	public String getEmail() {
		return registrationRequest.Email;
	}

	public void setEmail(String email) {
		registrationRequest.Email = email;
	}

	public int getSecretQuestion() {
		return registrationRequest.SecretQuestion;
	}

	public void setSecretQuestion(int secretQuestion) {
		registrationRequest.SecretQuestion = secretQuestion;
	}

	public String getAnswerSecretQuestion() {
		return registrationRequest.AnswerSecretQuestion;
	}

	public void setAnswerSecretQuestion(String answerSecretQuestion) {
		registrationRequest.AnswerSecretQuestion = answerSecretQuestion;
	}

	public void setPin(String pin) {
		registrationRequest.PIN = pin;
	}

	public void setSecretImage(String secretImage) {
		registrationRequest.SecretImage = secretImage;
	}

	public void setPersonalPhrase(String personalPhrase) {
		registrationRequest.PersonalPhrase = personalPhrase;
	}

	/**
	 * Only Login goes into the map, so the value may be "" or null. The context parameter is not
	 * used.
	 */
	@Override
	public Map<String, String> getDetailsMap(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Login", registrationRequest.Login);

		return map;
	}
}
