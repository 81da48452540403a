/*
 * Search-button configuration that adds search options to the base button fields, storing every
 * option as a plain string.
 */
package com.solrafen.norranex.config.controls;

public class SearchButton extends NorranexButton {
	private String initNavigationBarTitle = "";
	/**
	 * Defaults are search type "business", online switch "No" and search bar "Yes". The two switch
	 * fields hold text such as "No" and "Yes" rather than booleans, so compare them as strings.
	 */
	private String searchType = "business";
	private String showOnlineSwitch = "No";
	private String showSearchBar = "Yes";
	private String findDestinationText = "";
	private String forceResultMatch = "";
	private String searchRestrictionText = "";
	private String websiteUrl = "";


	/**
	 * Only the control id is set; every other base field keeps the NorranexButton defaults, and
	 * pages start as an empty list.
	 */
	public SearchButton(String id) {
		setControlId(id);
	}

	public String getForceResultMatch() {
		return this.forceResultMatch;
	}

	public String getSearchType() {
		return searchType;
	}

	public String getShowOnlineSwitch() {
		return showOnlineSwitch;
	}

	public String getShowSearchBar() {
		return showSearchBar;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setFindDestinationText(String txt) {
		this.findDestinationText = txt;
	}

	public void setForceResultMatch(String txt) {
		this.forceResultMatch = txt;
	}

	public void setSearchRestrictionText(String txt) {
		this.searchRestrictionText = txt;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public void setShowOnlineSwitch(String showOnlineSwitch) {
		this.showOnlineSwitch = showOnlineSwitch;
	}

	public void setShowSearchBar(String showSearchBar) {
		this.showSearchBar = showSearchBar;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}


}
