/*
 * Represents a named watch list with its owner, its user or system type, a read-only flag, its
 * securities and a set of pending symbol ids to add. It can be built empty, copied from another
 * list, or built from a streamed entity that carries no securities. A nested comparator orders
 * lists by type, then by id.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.comparators.DualFieldSortOrderComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watch list
 */

public class WatchList implements Serializable {
	private String Name;
	private String Description;
	private long Id;
	private int Type; // 0 - user list; 1 - system list
	private boolean ReadOnly;
	private long UserId;

	private List<WatchListSecurity> SecurityList;

	/**
	 * A set of ids, so adding the same id twice keeps one entry.
	 */
	private Set<Long> symbolsToAdd = new HashSet<Long>();

	public WatchList() {

	}

	public WatchList(WatchList watchList) {
		Name = watchList.getName();
		Description = watchList.getDescription();
		Id = watchList.getId();
		Type = watchList.getType();
		ReadOnly = watchList.isReadOnly();
		UserId = watchList.getUserId();

		SecurityList = new ArrayList<WatchListSecurity>();
		// Reading through getSecurityList creates an empty list on the source if it had none; the
		// new lists hold the same element objects as the source.
		SecurityList.addAll(watchList.getSecurityList());

		symbolsToAdd = new HashSet<Long>();
		symbolsToAdd.addAll(watchList.symbolsToAdd);
	}

	public WatchList(WatchListStreamedEntity entity) {
		Name = entity.getName();
		Description = "";
		// Id and user id arrive as strings; a null or non-numeric value makes parseLong throw
		// NumberFormatException.
		Id = Long.parseLong(entity.getId());
		Type = entity.getTypeInt();
		ReadOnly = entity.isReadOnlyBool();
		UserId = Long.parseLong(entity.getUserId());

		SecurityList = new ArrayList<WatchListSecurity>();
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public long getUserId() {
		return UserId;
	}

	public void setUserId(long userId) {
		UserId = userId;
	}

	public boolean isReadOnly() {
		return ReadOnly;
	}

	public void setReadOnly(boolean readOnly) {
		ReadOnly = readOnly;
	}

	public List<WatchListSecurity> getSecurityList() {
		if (SecurityList == null) {
			SecurityList = new ArrayList<WatchListSecurity>();
		}
		return SecurityList;
	}

	public boolean isModificationDisallowed() {
		// A system list (type 1) reports true whatever its read-only flag says.
		return Type == 1 || ReadOnly;
	}

	public Set<Long> getSymbolsToAdd() {
		return symbolsToAdd;
	}

	@Override
	public String toString() {
		return "WatchList{" +
				"'" + Name + '\'' +
				", SecurityList=" + SecurityList +
				'}';
	}

	public static class DefaultOrderComparator extends DualFieldSortOrderComparator<WatchList, Integer, Long> {
		@Override
		public Integer getField(WatchList watchList) {
			// Type is the primary key, and id breaks ties between lists of the same type.
			return watchList.getType();
		}

		@Override
		public Long getSecondaryField(WatchList watchList) {
			return watchList.getId();
		}
	}
}
