/*
 * Holds one answer to a community question and parses the getResponses XML into a list of them.
 * The package-private helpers child and childText read only direct children of an element.
 * CommunityQuestionsResult reuses them for the same tag layout.
 */
package com.solrafen.norranex.network.transferobjects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import timber.log.Timber;

/**
 * An answer to a community question.
 */
public class CommunityResponse {
    /**
     * Stays text here, whereas CommunityQuestionsResult parses a question's id as an int.
     */
    private String id;
    private String text;
    private String date;
    private User user;

    /**
     * Reads the answer of getResponses:
     * {@code <responses><response><id/><text/><date/><user><id/><name/></user></response>...</responses>}.
     * An unreadable answer gives an empty list.
     */
    public static List<CommunityResponse> getResponsesFromXml(String xml) {
        final List<CommunityResponse> responses = new ArrayList<>();
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Matches "response" elements at any depth. A parse error is thrown before any
            // response is added, so the list then comes back empty.
            final NodeList nodes = document.getElementsByTagName("response");
            for (int i = 0; i < nodes.getLength(); i++) {
                final Element element = (Element) nodes.item(i);
                final CommunityResponse response = new CommunityResponse();
                response.setId(childText(element, "id"));
                response.setText(childText(element, "text"));
                response.setDate(childText(element, "date"));
                final Element userElement = child(element, "user");
                // Without a user element, the response's user stays null.
                if (userElement != null) {
                    final User user = new User();
                    user.setId(childText(userElement, "id"));
                    user.setName(childText(userElement, "name"));
                    response.setUser(user);
                }
                responses.add(response);
            }
        } catch (Exception e) {
            // A null xml fails at getBytes and ends here as well, giving an empty list.
            Timber.e(e, "responses: %s", xml);
        }
        return responses;
    }

    /**
     * Walks only the direct children of parent and returns the first element whose node name
     * equals name, or null. For example, in a response with <user><id>7</id></user> but no id of
     * its own, child(response, "id") returns null, not the user's id.
     */
    static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Returns the child's whole text content, including text of nested elements, an empty string
     * for an empty element, and null when the child is absent.
     */
    static String childText(Element parent, String name) {
        final Element element = child(parent, name);
        return element == null ? null : element.getTextContent();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
