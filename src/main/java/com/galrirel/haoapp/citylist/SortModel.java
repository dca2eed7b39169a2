package com.galrirel.haoapp.citylist;

/** A city of the city list with its section letter ("A".."Z" or "#"). */
public class SortModel {

	private String name;
	/**
	 * Must be set before sorting, since PinyinComparator calls compareTo on it.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
