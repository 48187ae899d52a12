/*
 * Carries watch list fields as they are streamed, all as strings, and converts the type and
 * read-only flag into the int and boolean forms that WatchList uses.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Watch list streamed entity, without the security list of <code>WatchList</code>.
 */

public class WatchListStreamedEntity {

	private String Name;
	private String Id;
	private String Type; // 0 or UserList - user list; 1 or SystemList - system list
	private String UserId;
	private String Key;
	private String ReadOnly;
	private String Description;
	boolean IsDeleted;

	public boolean isDeleted() {
		return IsDeleted;
	}

	public String getId() {
		return Id;
	}

	public String getTypeStr() {
		return Type;
	}

	public int getTypeInt() {
		// Maps "UserList" or "0" to 0 and "SystemList" or "1" to 1 by enum ordinal; any other
		// value, null included, falls back to system and gives 1.
		return WatchListType.getWatchListTypeConverted(Type).ordinal();
	}

	public boolean isReadOnlyBool() {
		boolean readOnly = false;

		try {
			// Yields true only for "true" in any letter case; null or any other text gives false.
			readOnly = Boolean.valueOf(ReadOnly);
		} catch (Exception e) {
			Logger.printToLog(e);
		}

		return readOnly;
	}

	public String getUserId() {
		return UserId;
	}

	public String getKey() {
		return Key;
	}

	public String getName() {
		return Name;
	}

	public String getDescription() {
		return Description;
	}

	private enum WatchListType {
		USER(Arrays.asList("UserList", "0")),
		SYSTEM(Arrays.asList("SystemList", "1"));

		private List<String> synonyms;

		private WatchListType(List<String> synonyms) {
			this.synonyms = synonyms;
		}

		public static WatchListType getWatchListTypeConverted(String value) {
			for (WatchListType type : WatchListType.values()) {
				if (type.synonyms.contains(value))
					return type;
			}

			// Unmatched values become SYSTEM, so a list with an unknown type counts as
			// unmodifiable in WatchList.
			return SYSTEM;
		}
	}

	@Override
	public String toString() {
		return "WatchListStreamedEntity{" +
				"Name='" + Name + '\'' +
				", Id='" + Id + '\'' +
				", Type='" + Type + '\'' +
				", UserId='" + UserId + '\'' +
				", Key='" + Key + '\'' +
				", Description='" + Description + '\'' +
				", IsDeleted=" + IsDeleted +
				'}';
	}
}
