/*
 * Carries the result of an authentication step: session id, ticket, user id, the step number, PIN
 * length, personal phrase and secret image, lists of quote and data addresses, errors, an
 * agreement to accept, and external tokens. The constructors build partial instances for
 * particular steps and leave all other fields at their defaults. Apart from the ticket, which has
 * a setter, values are only read back through getters.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class Auth implements Serializable {

    private String SessionId;

    private String Ticket;

    private long UserId;

    /**
     * Boxed, so it stays null when a constructor does not set it, as with the no-argument
     * constructor.
     */
    private Integer AuthStep;

    private String PersonalPhrase;

    private Integer PinLength;

    private String SecretImage;

    private List<UrlInfo> QuoteAddresses;

    private List<UrlInfo> DataAddresses;

    private List<KeyValueInfo> Errors;

    private Agreement Agreement;

    private String ExternalRefreshToken;

    private String ExternalToken;


    /**
     * Leaves every reference field null and UserId at 0.
     */
    public Auth() {
        
    }
  
    public Auth(Integer authStepValue, Integer pinLengthValue) {
        this.AuthStep = authStepValue;
        this.PinLength = pinLengthValue;
    }
  
    public Auth(Integer authStepValue, Integer pinLengthValue, String personalPhraseValue, String secretImageValue) {
        this.AuthStep = authStepValue;
        this.PersonalPhrase = personalPhraseValue;
        this.PinLength = pinLengthValue;
        this.SecretImage = secretImageValue;
    }
  
    /**
     * Pairs an agreement with step value 3; session, ticket, PIN and address fields stay null.
     */
    public Auth(com.daltatro.etnamobile.android.entities.Agreement agreement) {
        this.Agreement = agreement;
        this.AuthStep = 3;
    }


    public String getSessionId() {
		return SessionId;
	}

	public String getTicket() {
		return Ticket;
	}

	/**
	 * The only setter, so the ticket is the one value a caller can replace after construction.
	 */
	public void setTicket(String Ticket) {
		this.Ticket = Ticket;
	}

	public long getUserId() {
		return UserId;
	}

	public Integer getAuthStep() {
		return AuthStep;
	}

	public String getPersonalPhrase() {
		return PersonalPhrase;
	}

	public Integer getPinLength() {
		return PinLength;
	}

	public String getSecretImage() {
		return SecretImage;
	}

	public List<UrlInfo> getQuoteAddresses() {
		return QuoteAddresses;
	}

	public List<UrlInfo> getDataAddresses() {
		return DataAddresses;
	}

	public List<KeyValueInfo> getErrors() {
		return Errors;
	}

	public Agreement getAgreement() {
		return Agreement;
	}

	public String getExternalToken() {
		return ExternalToken;
	}

	public String getExternalRefreshToken() {
		return ExternalRefreshToken;
	}

    @Override
    public String toString() {
        // Prints only the session id, ticket and user id; the phrase, image, tokens, lists and
        // agreement are left out of the string.
        return "Auth{" +
                "SessionId='" + SessionId + '\'' +
                ", Ticket='" + Ticket + '\'' +
                ", UserId=" + UserId +
                '}';
    }
}
