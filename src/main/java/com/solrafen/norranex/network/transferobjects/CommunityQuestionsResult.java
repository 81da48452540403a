/*
 * Turns the XML answer of getQuestions into a list of CommunityQuestion objects plus a total
 * count. fromXml parses the text with the JDK's DOM parser. It reads each question's fields and
 * optional author through the direct-child helpers of CommunityResponse. Any exception empties the
 * result, so callers get either the whole page or nothing.
 */
package com.solrafen.norranex.network.transferobjects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import timber.log.Timber;

/**
 * One page of community questions and the number of questions there are in all.
 */
public class CommunityQuestionsResult {
    private List<CommunityQuestion> questions = new ArrayList<>();
    /**
     * Zero until fromXml sets it; when a "total" element is present it can differ from
     * questions.size().
     */
    private int total;

    /**
     * Reads the answer of getQuestions:
     * {@code <questions><total/><question><id/><text/><date/><user><id/><name/></user></question>...</questions>}.
     * Without a total, the number of questions read is taken. An unreadable answer gives an empty
     * page.
     */
    public static CommunityQuestionsResult fromXml(String xml) {
        final CommunityQuestionsResult result = new CommunityQuestionsResult();
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Matches "question" elements at any depth, in document order, while the fields inside
            // each are taken from direct children only.
            final NodeList nodes = document.getElementsByTagName("question");
            for (int i = 0; i < nodes.getLength(); i++) {
                final Element element = (Element) nodes.item(i);
                final CommunityQuestion question = new CommunityQuestion();
                // A missing id makes childText return null and trim() throw, and a non-numeric id
                // makes parseInt throw. Either one lands in the catch and discards the whole page.
                question.setId(Integer.parseInt(CommunityResponse.childText(element, "id").trim()));
                question.setText(CommunityResponse.childText(element, "text"));
                question.setDate(CommunityResponse.childText(element, "date"));
                final Element userElement = CommunityResponse.child(element, "user");
                if (userElement != null) {
                    final User user = new User();
                    user.setId(CommunityResponse.childText(userElement, "id"));
                    user.setName(CommunityResponse.childText(userElement, "name"));
                    question.setUser(user);
                }
                result.questions.add(question);
            }
            final String total = CommunityResponse.childText(document.getDocumentElement(), "total");
            // Only a "total" directly under the root counts; with three question elements and no
            // total, total becomes 3.
            result.total = total == null ? result.questions.size() : Integer.parseInt(total.trim());
        } catch (Exception e) {
            Timber.e(e, "questions: %s", xml);
            // Clearing drops questions already read, so a bad id in the second question still
            // yields an empty page with total 0.
            result.questions.clear();
            result.total = 0;
        }
        return result;
    }

    public List<CommunityQuestion> getQuestions() {
        return questions;
    }

    public int getTotal() {
        return total;
    }
}
