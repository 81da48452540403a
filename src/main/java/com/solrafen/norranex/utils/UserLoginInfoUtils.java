/*
 * Fills user placeholders such as <user.userName> or <user.location.city-style> tags in text with
 * the logged-in user's data and the device location, and converts a network user object into a
 * UserLoginInfo. replaceUserTags first replaces the identity tags, then passes the result to
 * replaceUserLocation for the location tags. In SDK mode every inserted value is wrapped as
 * STRING{"..."} so it reads as a string literal in formulas, and user name and email are also
 * escaped by FormulasEngine first.
 */
package com.solrafen.norranex.utils;

import android.location.Address;
import android.location.Location;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.formulas.FormulasEngine;
import com.solrafen.norranex.network.responses.NorranexUser;

import org.apache.commons.lang3.StringUtils;

public abstract class UserLoginInfoUtils {
	/**
	 * Copies identity, company, contact and location fields one by one; a null user gives an empty
	 * UserLoginInfo rather than null.
	 */
	public static UserLoginInfo from(NorranexUser norranexUser) {
		final UserLoginInfo userLoginInfo = new UserLoginInfo();
		if (norranexUser != null) {
			userLoginInfo.setId(norranexUser.getId());
			userLoginInfo.setEmail(norranexUser.getEmail());
			userLoginInfo.setName(norranexUser.getName());
			userLoginInfo.setUserType(norranexUser.getUserType());
			userLoginInfo.setUserGuid(norranexUser.getUserGuid());
			userLoginInfo.setMemberId(norranexUser.getMemberId());
			userLoginInfo.setCompany(norranexUser.getCompany());
			userLoginInfo.setCompanyId(norranexUser.getCompanyId());
			userLoginInfo.setCompanySize(norranexUser.getCompanySize());
			userLoginInfo.setPhone(norranexUser.getPhone());
			userLoginInfo.setActivated(norranexUser.isActivated());
			final NorranexUser.Location location = norranexUser.getLocation();
			userLoginInfo.setLatitude(location.getLatitude());
			userLoginInfo.setLongitude(location.getLongitude());
			userLoginInfo.setLocationName(location.getLocationName());
		}
		return userLoginInfo;
	}

	/**
	 * Replaces all <user.location...> tags in one pass. Text with no such tag comes back unchanged
	 * without reading any location. With no known location every tag becomes an empty string, even
	 * in SDK mode.
	 */
	private static String replaceUserLocation(String userString, boolean replaceForSdk) {
		String strUserLocation;
		String strUserLatitude;
		String strUserLongitude;
		String strUserLocationTextAddress;
		String strUserLocationTextAddressAddress;
		String strUserLocationTextAddressCity;
		String strUserLocationTextAddressRegion;
		String strUserLocationTextAddressCountry;
		String strUserLocationTextAddressZip;

		if (!StringUtils.contains(userString, "<user.location")) {
			return userString;
		}

		final Location location = GlobalApplication.getInstance().getLocation();
		Address addressFromLocation = GlobalApplication.getInstance().getAddress();
		if (!Utils.isLocationEmpty(location)) {

			// The address is looked up only when a textAddress tag is present, and the cached
			// address is used first. If no address can be found, every address tag becomes "N/A";
			// if no textAddress tag is present they become empty.
			if (StringUtils.contains(userString, "<user.location.textAddress")) {

				// Perform address detection only when it is really necessary
				if (addressFromLocation == null) {
					addressFromLocation = LocationUtils.getAddressByLocation(location.getLatitude(),
							location.getLongitude());
				}
				if (addressFromLocation != null) {
					strUserLocationTextAddress = Utils.checkStringForNull(LocationUtils
							.addressToString(addressFromLocation));
					final String street = addressFromLocation.getThoroughfare();
					final String house = addressFromLocation.getSubThoroughfare();
					// Street and house number are joined as "street, house", for example "Main St"
					// and "5" give "Main St, 5"; when either is null the other is used alone.
					strUserLocationTextAddressAddress = Utils.checkStringForNull(street == null ? house
							: house == null ? street : street + ", " + house);
					strUserLocationTextAddressCity = Utils.checkStringForNull(addressFromLocation.getLocality());
					strUserLocationTextAddressRegion = Utils.checkStringForNull(addressFromLocation.getAdminArea());
					strUserLocationTextAddressCountry = Utils.checkStringForNull(addressFromLocation.getCountryName());
					strUserLocationTextAddressZip = Utils.checkStringForNull(addressFromLocation.getPostalCode());
				} else {
					strUserLocationTextAddress = "N/A";
					strUserLocationTextAddressAddress = "N/A";
					strUserLocationTextAddressCity = "N/A";
					strUserLocationTextAddressRegion = "N/A";
					strUserLocationTextAddressCountry = "N/A";
					strUserLocationTextAddressZip = "N/A";
				}
			} else {
				strUserLocationTextAddress = "";
				strUserLocationTextAddressAddress = "";
				strUserLocationTextAddressCity = "";
				strUserLocationTextAddressRegion = "";
				strUserLocationTextAddressCountry = "";
				strUserLocationTextAddressZip = "";
			}
			// Any comma is turned into a dot so coordinates always use a dot as decimal separator;
			// the combined tag is "lat,lon", for example 52.5 and 13.4 give "52.5,13.4".
			strUserLatitude = String.valueOf(location.getLatitude()).replace(",", ".");
			strUserLongitude = String.valueOf(location.getLongitude()).replace(",", ".");
			strUserLocation = String.format("%s,%s", strUserLatitude, strUserLongitude);

			// For example, in SDK mode latitude 52.5 becomes STRING{"52.5"}. The address values
			// are wrapped as they are, without escaping.
			if (replaceForSdk) {
				strUserLatitude = String.format("STRING{\"%s\"}", strUserLatitude);
				strUserLongitude = String.format("STRING{\"%s\"}", strUserLongitude);
				strUserLocation = String.format("STRING{\"%s\"}", strUserLocation);
				strUserLocationTextAddress = String.format("STRING{\"%s\"}", strUserLocationTextAddress);
				strUserLocationTextAddressAddress = String.format("STRING{\"%s\"}", strUserLocationTextAddressAddress);
				strUserLocationTextAddressCity = String.format("STRING{\"%s\"}", strUserLocationTextAddressCity);
				strUserLocationTextAddressRegion = String.format("STRING{\"%s\"}", strUserLocationTextAddressRegion);
				strUserLocationTextAddressCountry = String.format("STRING{\"%s\"}", strUserLocationTextAddressCountry);
				strUserLocationTextAddressZip = String.format("STRING{\"%s\"}", strUserLocationTextAddressZip);
			}
		} else {
			strUserLocation = "";
			strUserLatitude = "";
			strUserLongitude = "";
			strUserLocationTextAddress = "";
			strUserLocationTextAddressAddress = "";
			strUserLocationTextAddressCity = "";
			strUserLocationTextAddressRegion = "";
			strUserLocationTextAddressCountry = "";
			strUserLocationTextAddressZip = "";
		}

		// Each replacement matches the full tag including its closing bracket, so <user.location>
		// does not touch <user.location.latitude> and the like.
		userString = userString.replace("<user.location>", strUserLocation);
		userString = userString.replace("<user.location.latitude>", strUserLatitude);
		userString = userString.replace("<user.location.longitude>", strUserLongitude);
		userString = userString.replace("<user.location.textAddress.address>", strUserLocationTextAddressAddress);
		userString = userString.replace("<user.location.textAddress.city>", strUserLocationTextAddressCity);
		userString = userString.replace("<user.location.textAddress.region>", strUserLocationTextAddressRegion);
		userString = userString.replace("<user.location.textAddress.country>", strUserLocationTextAddressCountry);
		userString = userString.replace("<user.location.textAddress.zip>", strUserLocationTextAddressZip);
		userString = userString.replace("<user.location.textAddress>", strUserLocationTextAddress);
		return userString;
	}

	/**
	 * Replace user tags: <user.userName>, <user.emailAddress>, <user.memberId>,
	 * <user.guid>, <user.userType>, <user.company> and <user.location>
	 *
	 * @param text  - text
	 * @param user  - UserLoginInfo
	 * @return text where all tag are replaced
	 */
	public static String replaceUserTags(String text, UserLoginInfo user) {
		// Plain-text mode: values are inserted as they are, without STRING wrapping or escaping.
		return replaceUserTags(text, user, false);
	}

	/**
	 * Replace user tags: <user.userName>, <user.emailAddress>, <user.memberId>,
	 * <user.guid>, <user.userType>, <user.company>, <user.companyId>
	 * and <user.location>
	 *
	 * @param text  - text
	 * @param user  - UserLoginInfo
	 * @return text where all tag are replaced
	 */
	public static String replaceUserTags(String text, UserLoginInfo user, boolean replaceForSdk) {

		// A quick check skips all work when the text has no user tag at all.
		if (text.indexOf("<user") < 0)
			return text;

		// use an empty user when none is given
		if (user == null)
			user = new UserLoginInfo();

		// These fields are read after the null check above, so a missing user gives the values of
		// an empty UserLoginInfo.
		String strUserName = user.getName();
		String strUserLogin = user.getEmail();
		String strUserId = user.getMemberId();
		final String userUuid = user.getUserGuid();
		final String userType = user.getUserType();
		final String company = user.getCompany();
		final String companyId = user.getCompanyId();

		// For now just suppose that VAR for SDK has a string data type

		if ("-1".equals(strUserId))
			strUserId = "";

		// Only user name and email pass through FormulasEngine.escapeString; String.valueOf turns
		// a null name or email into the text "null" before escaping. The other fields are wrapped
		// without escaping.
		if (replaceForSdk) {
			strUserName = String.format("STRING{\"%s\"}", FormulasEngine.escapeString(String.valueOf(strUserName)));
			strUserLogin = String.format("STRING{\"%s\"}", FormulasEngine.escapeString(String.valueOf(strUserLogin)));
			strUserId = String.format("STRING{\"%s\"}", strUserId);
			final String strUserUUID = String.format("STRING{\"%s\"}", userUuid);
			final String strUserType = String.format("STRING{\"%s\"}", userType);
			final String strCompany = String.format("STRING{\"%s\"}", company);
			final String strCompanyId = String.format("STRING{\"%s\"}", companyId);
			return replaceUserLocation(
					text.replace("<user.userName>", strUserName).replace("<user.emailAddress>", strUserLogin)
							.replace("<user.memberId>", strUserId).replace("<user.guid>", strUserUUID)
							.replace("<user.userType>", strUserType).replace("<user.company>", strCompany)
							.replace("<user.companyId>", strCompanyId), true);
		}
		// The location step runs on text whose identity tags are already replaced, with the same
		// SDK flag.
		return replaceUserLocation(text.replace("<user.userName>", strUserName).replace("<user.emailAddress>", strUserLogin)
				.replace("<user.memberId>", strUserId).replace("<user.guid>", userUuid)
				.replace("<user.userType>", userType).replace("<user.company>", company)
				.replace("<user.companyId>", companyId), false);
	}
}
