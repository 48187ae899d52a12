/*
 * Holds a user's id, first and last name and accounts, where the accounts can be rebuilt from a
 * deprecated list of plain account ids.
 */
package com.daltatro.etnamobile.android.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * User Class
 */

public class UserInfo implements Serializable {
	private int UserId;
	private String LastName;
	private String FirstName;

	private List<Account> Accounts;
	@Deprecated
	private List<Integer> AccountIds;

	public UserInfo() {

	}

	public UserInfo(int userId, String firstName, String lastName) {
		UserId = userId;
		FirstName = firstName;
		LastName = lastName;
	}

	public int getUserId() {
		return UserId;
	}

	public void setFirstName(String FirstName) {
		this.FirstName = FirstName;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setLastName(String LastName) {
		this.LastName = LastName;
	}

	public String getLastName() {
		return LastName;
	}

	public boolean isOldUser() {
		// TextUtils.isEmpty treats null and "" alike, so a user with neither name set counts as
		// old.
		return TextUtils.isEmpty(FirstName) && TextUtils.isEmpty(LastName);
	}

	/**
	 * @return List of users accounts. This maybe empty or null
	 */
	public List<Account> getAccounts() {
		// Built once from the deprecated ids when no accounts are present; the result is cached,
		// so later changes to AccountIds are ignored, and null comes back when both lists are
		// null.
		if (Accounts == null && AccountIds != null) {
			Accounts = new ArrayList<Account>();
			for (Integer id : AccountIds) {
				Accounts.add(new Account(id));
			}
		}

		return Accounts;
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"UserId=" + UserId +
				", FirstName='" + FirstName + '\'' +
				", LastName='" + LastName + '\'' +
				'}';
	}
}
