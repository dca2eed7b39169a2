package com.galrirel.haoapp.main.search;

/** One entry of the search history list. */
public class SearchAutoData {

	private String content;

	public String getContent() {
		return content;
	}

	/**
	 * Returns this, so it can be chained: new SearchAutoData().setContent(s).
	 */
	public SearchAutoData setContent(String content) {
		this.content = content;
		return this;
	}
}
