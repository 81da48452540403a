/*
 * Builds request URLs for Google's Places nearby and details services and the Custom Search
 * service, and turns their JSON answers into Business items; the class only builds URLs and reads
 * answers. A nearby answer is read by getBusinessesList, which stores each place id as the Google
 * reference; that reference feeds getPlaceDetailsUrl, and the details answer is merged into the
 * same Business by addInfoToBusiness. Web results go through getWebSearchUrl and
 * getResultsByGoogleSearch. The key and engine id are looked up in manifest meta-data each time a
 * URL is built.
 */
package com.solrafen.norranex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.Phone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Searches of Google for search controls: businesses near the user (Places web service) and web
 * pages (Custom Search), both answered as JSON and read into Business items (a web page is a
 * Business with a name, description and url). The keys come from the app's manifest meta-data:
 * the Google Maps key, and the Custom Search engine id.
 */
public final class GoogleLocalSearch {
    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";
    private static final String WEB_SEARCH_URL = "https://www.googleapis.com/customsearch/v1";
    /**
     * Manifest meta-data names, not the values; metaData looks up the values under them.
     */
    private static final String MAPS_KEY = "com.google.android.geo.API_KEY";
    private static final String SEARCH_ENGINE_ID = "com.google.customsearch.ENGINE_ID";
    /** Metres around the user that a nearby search covers. */
    private static final int NEARBY_RADIUS = 5000;

    /**
     * Reads the items out of a search answer.
     */
    public interface SearchResultParser {
        List parse(String json);
    }

    private GoogleLocalSearch() {
    }

    /**
     * Gives null when the manifest has no meta-data block, no entry with that name, or the package
     * cannot be found.
     */
    private static String metaData(String name) {
        try {
            ApplicationInfo info = GlobalApplication.getInstance().getAppContext().getPackageManager()
                    .getApplicationInfo(GlobalApplication.getInstance().getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String language() {
        // Asks for answers in the device's language, e.g. en or de.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Places near the point that match the category (any words), nearest first.
     */
    public static String getNearByUrl(double latitude, double longitude, String category) {
        // Uri.Builder encodes each parameter, so category may hold spaces; the location goes as
        // lat,lng in Java's default double text, e.g. 52.52,13.405.
        return Uri.parse(PLACES_URL + "nearbysearch/json").buildUpon()
                .appendQueryParameter("location", latitude + "," + longitude)
                .appendQueryParameter("radius", String.valueOf(NEARBY_RADIUS))
                .appendQueryParameter("keyword", category)
                .appendQueryParameter("language", language())
                .appendQueryParameter("key", metaData(MAPS_KEY))
                .build().toString();
    }

    /**
     * The details of the place a nearby search found (its place id, kept as the business's
     * Google reference).
     */
    public static String getPlaceDetailsUrl(String reference) {
        return Uri.parse(PLACES_URL + "details/json").buildUpon()
                .appendQueryParameter("place_id", reference)
                .appendQueryParameter("fields", "formatted_address,formatted_phone_number,website,address_component,geometry")
                .appendQueryParameter("language", language())
                .appendQueryParameter("key", metaData(MAPS_KEY))
                .build().toString();
    }

    /**
     * A web search for text that is already URL-encoded.
     */
    public static String getWebSearchUrl(String encodedText) {
        // Unlike the other URLs this one is joined by hand: q is added as given, so the caller
        // must encode it, while the key and engine id are encoded here.
        return WEB_SEARCH_URL + "?q=" + encodedText
                + "&key=" + Uri.encode(metaData(MAPS_KEY))
                + "&cx=" + Uri.encode(metaData(SEARCH_ENGINE_ID));
    }

    private static void checkStatus(JSONObject answer) throws JSONException {
        // An answer without status counts as OK, and ZERO_RESULTS also passes. Any other status,
        // such as REQUEST_DENIED, becomes a JSONException carrying the status and the service's
        // error message.
        String status = answer.optString("status", "OK");
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            throw new JSONException(status + ": " + answer.optString("error_message"));
        }
    }

    /**
     * The businesses of a nearby search answer, each with one address at its place and its
     * distance from the user (in the user's distance units).
     *
     * @throws IllegalArgumentException for an error answer or one that cannot be read
     */
    public static List getBusinessesList(String json) {
        try {
            return readBusinesses(json);
        } catch (JSONException e) {
            // Callers get an unchecked exception here, unlike addInfoToBusiness, which lets
            // JSONException through.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static List<Business> readBusinesses(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        checkStatus(answer);
        JSONArray results = answer.optJSONArray("results");
        List<Business> businesses = new ArrayList<>();
        // No results array gives an empty list rather than an error.
        if (results == null) {
            return businesses;
        }
        Location here = GlobalApplication.getInstance().getLocation();
        for (int i = 0; i < results.length(); i++) {
            JSONObject place = results.getJSONObject(i);
            Business business = new Business();
            // The place id serves both as the business id and as the reference getPlaceDetailsUrl
            // needs later.
            business.setId(place.optString("place_id"));
            business.setGoogleReference(place.optString("place_id"));
            business.setName(place.optString("name"));
            business.setLogo(place.optString("icon"));
            business.setDescription(place.optString("vicinity"));

            Address address = new Address();
            address.setBusinessId(business.getId());
            address.setStreet(place.optString("vicinity"));
            // geometry.location is required: a result without it throws and ends the whole read.
            JSONObject point = place.getJSONObject("geometry").getJSONObject("location");
            double latitude = point.getDouble("lat");
            double longitude = point.getDouble("lng");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            // Without a known user location no distance is set on the business or its address.
            if (!Utils.isLocationEmpty(here)) {
                float[] metres = new float[1];
                Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                        latitude, longitude, metres);
                // Any unit setting other than Kilometers gives miles. For example 3218.7 metres
                // becomes 3.2187 km, shown as 3.2, or 2.0 miles; Locale.US keeps the dot as
                // separator.
                double distance = "Kilometers".equals(GlobalApplication.getInstance().getDistanceUnits())
                        ? metres[0] / 1000.0 : metres[0] / 1609.344;
                business.setDistance(distance);
                address.setDistance(String.format(Locale.US, "%.1f", distance));
            }
            // An ArrayList holding the single address, so addInfoToBusiness can later read and
            // fill its first entry.
            business.setAddresses(new ArrayList<>(Collections.singletonList(address)));
            businesses.add(business);
        }
        // Sorted by distance, nearest first; the sort is stable, so places with equal distance
        // keep the service's order.
        Collections.sort(businesses, (a, b) -> Double.compare(a.getDistance(), b.getDistance()));
        return businesses;
    }

    /**
     * The business with what the place details add: its full address, phone number and web site.
     */
    public static Business addInfoToBusiness(Business business, String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        checkStatus(answer);
        JSONObject place = answer.getJSONObject("result");

        // Details are merged into the first address from the nearby search, keeping its
        // coordinates and distance; a business without addresses gets a new one, attached further
        // down.
        Address address = business.getAddresses() != null && !business.getAddresses().isEmpty()
                ? business.getAddresses().get(0) : new Address();
        address.setBusinessId(business.getId());
        if (place.has("formatted_address")) {
            business.setDescription(place.getString("formatted_address"));
        }
        JSONArray components = place.optJSONArray("address_components");
        if (components != null) {
            String number = "";
            String route = "";
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // The types array is matched as its JSON text, quotes included, so locality does
                // not also match sublocality; each component fills at most one field, the first
                // branch that matches.
                String types = component.optJSONArray("types") == null ? "" : component.getJSONArray("types").toString();
                String name = component.optString("long_name");
                if (types.contains("\"street_number\"")) {
                    number = name;
                } else if (types.contains("\"route\"")) {
                    route = name;
                } else if (types.contains("\"locality\"")) {
                    address.setCity(name);
                } else if (types.contains("\"administrative_area_level_1\"")) {
                    address.setRegion(name);
                } else if (types.contains("\"country\"")) {
                    address.setCountry(name);
                } else if (types.contains("\"postal_code\"")) {
                    address.setPostalCode(name);
                }
            }
            // The street is replaced only when a route is found: number 12 and route Main St give
            // 12 Main St, and with no number trim drops the leading space. Otherwise the street
            // from the nearby search's vicinity stays.
            if (!route.isEmpty()) {
                address.setStreet((number + " " + route).trim());
            }
        }
        if (business.getAddresses() == null || business.getAddresses().isEmpty()) {
            business.setAddresses(new ArrayList<>(Collections.singletonList(address)));
        }
        if (place.has("formatted_phone_number")) {
            Phone phone = new Phone();
            phone.setBusinessId(business.getId());
            phone.setNumber(place.getString("formatted_phone_number"));
            // Any earlier phone list is replaced by this single number.
            business.setPhones(new ArrayList<>(Collections.singletonList(phone)));
        }
        if (place.has("website")) {
            business.setUrl(place.getString("website"));
        }
        return business;
    }

    /**
     * The pages of a web search answer as Business items: title, snippet and link.
     *
     * @throws IllegalArgumentException for an error answer or one that cannot be read
     */
    public static List getResultsByGoogleSearch(String json) {
        try {
            return readPages(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static List<Business> readPages(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        // Custom Search reports failure as an error object rather than a status field, so
        // checkStatus is not used here.
        if (answer.has("error")) {
            throw new JSONException(answer.getJSONObject("error").optString("message"));
        }
        JSONArray items = answer.optJSONArray("items");
        List<Business> pages = new ArrayList<>();
        if (items == null) {
            return pages;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Business page = new Business();
            // The id is the item's position in this answer, starting at 0, not an id from the
            // service.
            page.setId(String.valueOf(i));
            page.setName(item.optString("title"));
            page.setDescription(item.optString("snippet"));
            page.setUrl(item.optString("link"));
            pages.add(page);
        }
        return pages;
    }
}
