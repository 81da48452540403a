/*
 * Turns the XML answer of a server into a list of categories. The static reader walks every
 * category element and copies the trimmed text of the child elements it knows into a new Category,
 * and plain getters and setters expose the result.
 */
package com.solrafen.norranex.config.controls;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A category of nearby businesses: its name, icon and the search query it stands for.
 */
public class Category implements Serializable {
    /**
     * Every field starts empty, so a child that is not found leaves "" rather than null.
     */
    private String id = "";
    private String name = "";
    private String query = "";
    private String imageUrl = "";

    /**
     * Reads every "category" element of the server answer; the text of its children "id", "name",
     * "query" and "imageUrl" fills the fields (missing ones stay empty).
     */
    public static List<Category> getCategoriesFromXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The parser is told to keep entity references as reference nodes instead of replacing
        // them with their text.
        factory.setExpandEntityReferences(false);
        // Malformed XML makes parse throw, and the exception reaches the caller, since the method
        // declares throws Exception.
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // The category elements are found at any depth and in document order, so the list keeps
        // their order; with none found, an empty list is returned.
        NodeList nodes = document.getElementsByTagName("category");
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Category category = new Category();
            NodeList children = nodes.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                // Skips the text and whitespace nodes that lie between the child elements.
                if (!(child instanceof Element)) {
                    continue;
                }
                String text = child.getTextContent().trim();
                // Unknown element names are ignored; if a name appears twice, the later value
                // wins.
                switch (child.getNodeName()) {
                    case "id":
                        category.id = text;
                        break;
                    case "name":
                        category.name = text;
                        break;
                    case "query":
                        category.query = text;
                        break;
                    case "imageUrl":
                        category.imageUrl = text;
                        break;
                    default:
                        break;
                }
            }
            // Added even when no known child was found, so an empty category element gives a
            // Category whose fields are all "".
            categories.add(category);
        }
        return categories;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
