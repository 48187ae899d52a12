/*
 * Holds the raw input for a feedback message: the ticket, contact text, subject, comment and a
 * collection of image URI strings. FeedbackOperation reads these through the getters and builds
 * its request from them.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

import java.util.Collection;

public class FeedbackData extends Ticket {

	private String contacts;
	private String subject;
	private String comment;
	/**
	 * FeedbackOperation loops over this collection with a for-each, so it must be non-null there;
	 * an empty collection simply yields no attachments.
	 */
	private Collection<String> uriList;

	public FeedbackData(String ticket, String contacts, String subject, String comment, Collection<String> uriList) {
        super(ticket);
		this.contacts = contacts;
		this.subject = subject;
		this.comment = comment;
		this.uriList = uriList;
	}

	public String getContacts() {
		return this.contacts;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getComment() {
		return this.comment;
	}

	public Collection<String> getUriList() {
		return this.uriList;
	}
}
