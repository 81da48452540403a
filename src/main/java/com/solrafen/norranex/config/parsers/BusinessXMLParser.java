/*
 * SAX handler that builds Business objects, with their phones, emails and addresses, from a
 * /businesses XML document, and also reads the total count. startElement adds the element name to
 * curPath and creates the current business or child object. characters writes the text into the
 * object that the parent path selects. endElement trims curPath and attaches finished children to
 * the current business, or the finished business to bizList. The three callbacks share curPath,
 * curElement and the cur* objects, so they rely on SAX calling them in document order, and results
 * are read after parsing.
 */
package com.solrafen.norranex.config.parsers;

import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.Email;
import com.solrafen.norranex.config.controls.Phone;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BusinessXMLParser extends DefaultHandler {

    /**
     * Name of the most recently started element; it is not reset at end tags.
     */
    private String curElement = "";
    private StringBuilder curPath = new StringBuilder();
    private String val;
    private ArrayList bizList = new ArrayList();

    private Business curBiz = null;
    private Phone curPhone = null;
    private Email curEmail = null;
    private Address curAddress = null;
    private int total = 0;

    public void characters(char[] ch, int start, int length) {


        // SAX may split one text node into several chunks. Later chunks append to val until an end
        // tag clears the flag, and the setters run again after each chunk, so the final call
        // stores the full text.
        if (!isReallyCharacters) {
            val = new String(ch, start, length);
        } else {
            val += new String(ch, start, length);
        }
        isReallyCharacters = true;

        // Parses the trimmed text, so non-numeric content throws NumberFormatException.
        if (curPath.toString().equals("/businesses/total") && curElement.equals("total")) {
            total = Integer.parseInt(val.trim());
        }

        if (curBiz != null) {
            // The parent path is curPath without its last segment:
            // "/businesses/business/phones/phone/number" gives
            // "/businesses/business/phones/phone", which routes the text to curPhone.
            String parentPath = curPath.substring(0, curPath.lastIndexOf("/"));
            if (parentPath.equals("/businesses/business")) {
                if (curElement.equals("id"))
                    curBiz.setId(val);
                else if (curElement.equals("appId"))
                    curBiz.setAppId(val);
                else if (curElement.equals("name")) {
                    // Only the name and the description have their tags removed and their HTML
                    // entities unescaped. The number and email are trimmed, and every other field
                    // is stored as read.
                    curBiz.setName(StringEscapeUtils.unescapeHtml4(ConfigUtils.removeTags(val)));
                } else if (curElement.equals("url"))
                    curBiz.setUrl(val);
                else if (curElement.equals("logo"))
                    curBiz.setLogo(val);
                else if (curElement.equals("description"))
                    curBiz.setDescription(StringEscapeUtils.unescapeHtml4(ConfigUtils.removeTags(val)));
            } else if (parentPath.equals("/businesses/business/phones/phone")) {
                if (curElement.equals("id"))
                    curPhone.setId(val);
                else if (curElement.equals("businessId"))
                    curPhone.setBusinessId(val);
                else if (curElement.equals("number"))
                    curPhone.setNumber(val.trim());
                else if (curElement.equals("type"))
                    curPhone.setType(val);
            } else if (parentPath.equals("/businesses/business/emails/email")) {
                if (curElement.equals("id"))
                    curEmail.setId(val);
                else if (curElement.equals("businessId"))
                    curEmail.setBusinessId(val);
                else if (curElement.equals("email"))
                    curEmail.setEmail(val.trim());
            } else if (parentPath.equals("/businesses/business/addresses/address")) {
                // Latitude and longitude go through Double.valueOf, so text that is not a number
                // throws NumberFormatException.
                if (curElement.equals("id"))
                    curAddress.setId(val);
                else if (curElement.equals("businessId"))
                    curAddress.setBusinessId(val);
                else if (curElement.equals("city"))
                    curAddress.setCity(val);
                else if (curElement.equals("country"))
                    curAddress.setCountry(val);
                else if (curElement.equals("postalCode"))
                    curAddress.setPostalCode(val);
                else if (curElement.equals("region"))
                    curAddress.setRegion(val);
                else if (curElement.equals("street"))
                    curAddress.setStreet(val);
                else if (curElement.equals("latitude"))
                    curAddress.setLatitude(Double.valueOf(val));
                else if (curElement.equals("longitude"))
                    curAddress.setLongitude(Double.valueOf(val));
                else if (curElement.equals("distance"))
                    curAddress.setDistance(val);
            }


        }

    }

    public void endElement(String uri, String localName, String qName) {
        isReallyCharacters = false;
        // The closing element is the last path segment, so lastIndexOf finds it, and deleting from
        // one character earlier also drops its slash. For "/businesses/business/id", "id" is at
        // index 21, so the deletion starts at 20 and leaves "/businesses/business".
        curPath.delete(curPath.lastIndexOf(localName) - 1, curPath.length());

        if (curBiz != null) {
            // A closing business moves into bizList. A closing phone, email or address joins the
            // list that startElement created on the current business.
            if (localName.equals("business")) {
                bizList.add(curBiz);
                curBiz = null;
            } else if (localName.equals("phone")) {
                curBiz.getPhones().add(curPhone);
                curPhone = null;
            } else if (localName.equals("email")) {
                // Only email elements directly under emails are attached, matching startElement.
                // The inner <email> text element closes at ".../emails/email", which does not
                // match and is skipped.
                if ("/businesses/business/emails".equals(curPath.toString())) {
                    curBiz.getEmails().add(curEmail);
                    curEmail = null;
                }
            } else if (localName.equals("address")) {
                curBiz.getAddresses().add(curAddress);
                curAddress = null;
            }
        }
    }

    public ArrayList getBizList() {
        return bizList;
    }

    public int getTotal() {
        return total;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        curElement = localName;

        curPath.append("/" + curElement);

        // Each <business> tag starts a new business, and child tags are handled only while a
        // business is open.
        if (curElement.equals("business")) {
            curBiz = new Business();
        } else if (curBiz != null) {
            if (curElement.equals("phones")) {
                // The list is created once per business, so repeated <phones> blocks add to the
                // same list.
                if (curBiz.getPhones() == null) {
                    ArrayList phones = new ArrayList();
                    curBiz.setPhones(phones);
                }
            } else if (curElement.equals("emails")) {
                if (curBiz.getEmails() == null) {
                    ArrayList emails = new ArrayList();
                    curBiz.setEmails(emails);
                }
            } else if (curElement.equals("addresses")) {
                if (curBiz.getAddresses() == null) {
                    ArrayList addresses = new ArrayList();
                    curBiz.setAddresses(addresses);
                }
            } else if (curElement.equals("phone")) {
                curPhone = new Phone();
            } else if (curElement.equals("email")) {
                if ("/businesses/business/emails/email".equals(curPath.toString()))
                    curEmail = new Email();
            } else if (curElement.equals("address")) {
                curAddress = new Address();
            }
        }
    }

    /**
     * True once text has been read since the last end tag, so that further chunks append to val.
     */
    private boolean isReallyCharacters;
}
