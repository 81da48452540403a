/*
 * Holds one business listing with its addresses, phones and emails, and converts it to and from
 * JSON and from XML. getJson writes the JSON form that getBusinessFromJson reads back: getJson
 * encodes quotes in name and description as &quot; and leaves out empty lists, and the reader
 * strips tags and decodes HTML entities. getBusinessesFromXml runs a SAX parse with
 * BusinessXMLParser as the handler and wraps the businesses and total it collects in a
 * BusinessList. Parse failures in both readers are logged through Timber and give a null result
 * instead of an exception.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.parsers.BusinessXMLParser;
import com.solrafen.norranex.interfaces.HasDistance;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

import timber.log.Timber;

public class Business implements HasDistance, Serializable {

    /**
     * id defaults to "0" and the other strings to empty, so a new Business can go through getJson,
     * whose replace calls need a non-null name and description.
     */
    private String id = "0";
    private String appId = "";
    private String name = "";
    private String url = "";
    private String logo = "";
    private String description = "";
    /**
     * The three lists stay null until set. getBusinessFromJson leaves a list null when its key is
     * absent, and getJson leaves out a null or empty list.
     */
    private List<Address> addresses;
    private List<Phone> phones;
    private List<Email> emails;
    /**
     * Comes from HasDistance. Neither JSON method reads or writes it, so it is 0.0 on a business
     * built by getBusinessFromJson.
     */
    private double distance;
    /**
     * Neither JSON method reads or writes this field, so it is null on a business rebuilt from
     * JSON.
     */
    private String googleReference;

    /**
     * appId, description, id, logo, name and url are required. A missing key makes get return
     * null, and the chained getAsString then throws. That exception, like any other in this
     * method, is caught below, so one bad field makes the whole result null rather than a partial
     * Business.
     */
    public static Business getBusinessFromJson(String json) {
        try {
            JsonElement jelement = new JsonParser().parse(json);
            Business business = new Business();
            business.setAppId(jelement.getAsJsonObject().get("appId").getAsString());
            // Tags are removed before HTML entities are decoded, so removeTags sees entity-encoded
            // markup only in its encoded form; for example "a &amp; b" comes out as "a & b".
            business.setDescription(
                    StringEscapeUtils
                            .unescapeHtml4(ConfigUtils
                                    .removeTags(jelement.getAsJsonObject().get("description").getAsString())));
            business.setId(jelement.getAsJsonObject().get("id").getAsString());
            business.setLogo(jelement.getAsJsonObject().get("logo").getAsString());
            // getJson writes quotes in name as &quot;. Replacing it before removeTags turns it
            // back into a quote first.
            business.setName(
                    StringEscapeUtils
                            .unescapeHtml4(ConfigUtils
                                    .removeTags(jelement.getAsJsonObject().get("name")
                                            .getAsString().replace("&quot;", "\""))));
            business.setUrl(jelement.getAsJsonObject().get("url").getAsString());
            // addresses, phones and emails are each optional as a whole, but every key read from
            // an element is required, and one missing key fails the whole parse.
            final JsonElement jarr = jelement.getAsJsonObject().get("addresses");
            // The null check covers only an absent key. A key that is present with a non-array
            // value throws on getAsJsonArray.
            if (jarr != null) {
                JsonArray array = jarr.getAsJsonArray();
                List<Address> listOf = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject element = array.get(i).getAsJsonObject();
                    Address address = new Address();
                    address.setBusinessId(element.get("businessId").getAsString());
                    address.setCity(element.get("city").getAsString());
                    address.setCountry(element.get("country").getAsString());
                    // The address distance is kept as a string, while latitude and longitude must
                    // parse as numbers. A non-numeric latitude throws, and the method then returns
                    // null.
                    address.setDistance(element.get("distance").getAsString());
                    address.setId(element.get("id").getAsString());
                    address.setLatitude(element.get("latitude").getAsDouble());
                    address.setLongitude(element.get("longitude").getAsDouble());
                    address.setPostalCode(element.get("postalCode").getAsString());
                    address.setRegion(element.get("region").getAsString());
                    address.setStreet(element.get("street").getAsString());
                    listOf.add(address);
                }
                business.setAddresses(listOf);
                business.getAddresses().size();
            }
            final JsonElement jelem = jelement.getAsJsonObject().get("phones");
            if (jelem != null) {
                JsonArray array = jelem.getAsJsonArray();
                List<Phone> listOf = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject element = array.get(i).getAsJsonObject();
                    Phone phone = new Phone();
                    phone.setBusinessId(element.get("businessId").getAsString());
                    phone.setId(element.get("id").getAsString());
                    phone.setNumber(element.get("number").getAsString());
                    phone.setType(element.get("type").getAsString());
                    listOf.add(phone);
                }
                business.setPhones(listOf);
            }

            final JsonElement jel = jelement.getAsJsonObject().get("emails");
            if (jel != null) {
                JsonArray array = jel.getAsJsonArray();
                // Typed as ArrayList because setEmails accepts only ArrayList.
                ArrayList<Email> listOf = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject element = array.get(i).getAsJsonObject();
                    Email email = new Email();
                    email.setBusinessId(element.get("businessId").getAsString());
                    email.setId(element.get("id").getAsString());
                    email.setEmail(element.get("email").getAsString());
                    listOf.add(email);
                }
                business.setEmails(listOf);
            }
            return business;
        } catch (Exception e) {
            // The raw JSON is added to the log message, so the input that failed shows in the log.
            Timber.e(e, "On parsing business from json." + json);
            return null;
        }
    }

    /**
     * Feeds the whole XML string to a SAX parser that uses BusinessXMLParser as its handler, and
     * the handler collects the businesses and the total. Any failure while the parser is built or
     * while it parses is logged and returns null. The list and total are read from the handler
     * only after a successful parse.
     */
    public static BusinessList getBusinessesFromXml(String xml) {
        List<Business> bizArrList;
        BusinessXMLParser businessParser = new BusinessXMLParser();
        int total = 0;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            try {
                // Both features turn off loading of external general and parameter entities, so
                // entity references in the XML are not resolved from outside sources.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // the platform parser may not support these features
            }
            SAXParser sp = spf.newSAXParser();

            InputSource is = new InputSource(new StringReader(xml));
            sp.parse(is, businessParser);
        } catch (Exception e) {
            Timber.e(e, "On GetBusinessListFromXml");
            return null;
        }

        bizArrList = businessParser.getBizList();
        total = businessParser.getTotal();

        for (Business b : bizArrList) {
            b.getAddresses().isEmpty();
        }

        // total is taken from the handler, not counted from the list, so it need not match the
        // list's size.
        return new BusinessList(bizArrList, total);
    }


    public List<Address> getAddresses() {
        return addresses;
    }

    public String getAppId() {
        return appId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public String getGoogleReference() {
        return googleReference;
    }

    public String getId() {
        return id;
    }

    /**
     * Writes the form getBusinessFromJson reads. Quotes in description and name are written as
     * &quot;. Null or empty lists are left out, so they come back null when parsed again. Name and
     * description must be non-null, because the NPE from replace is not caught. A JSONException is
     * only logged, and the fields put so far are still returned.
     */
    public String getJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", this.getAppId());
            obj.put("description", this.getDescription().replace("\"", "&quot;"));
            obj.put("id", this.getId());
            obj.put("logo", this.getLogo());
            obj.put("name", this.getName().replace("\"", "&quot;"));
            obj.put("url", this.getUrl());
            if (addresses != null && !addresses.isEmpty()) {
                JSONArray arr = new JSONArray();
                for (Address address : addresses) {
                    arr.put(address.getJson());
                }
                obj.put("addresses", arr);
            }
            if (phones != null && !phones.isEmpty()) {
                JSONArray arr = new JSONArray();
                for (Phone phone : phones) {
                    arr.put(phone.getJson());
                }
                obj.put("phones", arr);
            }

            if (emails != null && !emails.isEmpty()) {
                JSONArray arr = new JSONArray();
                for (Email email : emails) {
                    arr.put(email.getJson());
                }
                obj.put("emails", arr);
            }

        } catch (JSONException ex) {
            Timber.e(ex);
        }
        return obj.toString();
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public String getUrl() {
        return url;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEmails(ArrayList<Email> emails) {
        this.emails = emails;
    }

    public void setGoogleReference(String googleReference) {
        this.googleReference = googleReference;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
