/*
 * Checks that Gson reads a TemplateResponse whether the templates, or a template's categories,
 * arrive as a JSON array or as a single object. A single object is read as a one-element list, so
 * callers always get lists.
 */
package com.solrafen.norranex.datalayer.remote.responses;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

/**
 * The getTemplates answer: the server writes a list of one item as the item itself, for the
 * templates and for each template's categories alike.
 */
public class TemplateResponseTest {

    @Test
    public void categoriesAreReadAsListOrSingleObject() {
        Gson gson = new Gson();
        // The templates come as an array in which t1 has two categories in an array and t2 has one
        // category written as a bare object.
        TemplateResponse many = gson.fromJson("{\"result\":{\"total\":2,\"templates\":["
                + "{\"id\":\"t1\",\"title\":\"Invoice\",\"icon\":\"i1\",\"categories\":[{\"id\":\"c1\"},{\"id\":\"c2\"}]},"
                + "{\"id\":\"t2\",\"title\":\"Audit\",\"icon\":\"i2\",\"categories\":{\"id\":\"c3\",\"title\":\"Safety\"}}]}}",
                TemplateResponse.class);
        List<TemplateRemote> templates = many.getResult().getTemplates();
        assertEquals(2, templates.size());
        assertEquals("c2", templates.get(0).getCategories().get(1).getId());
        // The bare category object of t2 is read as a list of one.
        assertEquals(1, templates.get(1).getCategories().size());
        assertEquals("c3", templates.get(1).getCategories().get(0).getId());

        // Here "templates" itself is a single object, and it is read as a one-item list whose
        // categories array is read as usual.
        TemplateResponse one = gson.fromJson("{\"result\":{\"total\":1,\"templates\":"
                + "{\"id\":\"t9\",\"title\":\"Permit\",\"icon\":\"i9\",\"categories\":[{\"id\":\"c4\"}]}}}",
                TemplateResponse.class);
        assertEquals("t9", one.getResult().getTemplates().get(0).getId());
        assertEquals("c4", one.getResult().getTemplates().get(0).getCategories().get(0).getId());
    }
}
