/*
 * Tests binding between PDF form overlays and input views. Before each test a stub server starts,
 * an app is loaded and a fresh NorranexPdfFormView is built on a Robolectric activity. Each test
 * makes an input config with a PDF frame, creates the matching input view holding a value, and
 * binds the two with pdf.bind. syncOverlay pushes the field's value and enabled state into the
 * overlay, which lastOverlay reads as the newest entry of getOverlays. Changes flow back to the
 * field through overlayDataUpdated for text and onClick for checkboxes, and an overlay shows a
 * field change only after the next syncOverlay.
 */
package com.solrafen.norranex.ui.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.presentation.ScreenTestSupport;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppLoaderFactoryImpl;
import com.solrafen.norranex.network.NewNorranexRequestor;

import com.norranex.library.pdf.PdfOverlayBinder;
import com.norranex.library.pdf.overlay.PdfOverlay;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.ui.view.SBooleanInputView;
import com.solrafen.norranex.ui.view.STextInputView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A PDF form's overlays bound to the form's values, as FormPresenterBase binds each field with a
 * PDF frame: the overlay shows the field's value, and what is typed or tapped on it goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class NorranexPdfFormViewTest {

    private Activity activity;
    private NorranexPdfFormView pdf;

    private StubServer server;

    @Before
    public void openPdfForm() throws Exception {
        // the fields' fonts come from the loaded app
        server = ScreenTestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        new AppLoaderFactoryImpl().create(context, NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(101, 0)).load();
        // setup() runs the activity through create, start and resume so the views can be created
        // on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pdf = new NorranexPdfFormView(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private PdfOverlay lastOverlay() {
        // Returns the last overlay added, on the assumption that the newest bind added it. With no
        // overlays the index is -1 and the get throws.
        return pdf.getOverlays().get(pdf.getOverlays().size() - 1);
    }

    /**
     * Gives every text input the same PDF frame; only the control id and data type vary between
     * tests.
     */
    private static TextInput textInput(String id, DataType type) {
        TextInput input = new TextInput();
        input.setControlId(id);
        input.setDataType(type);
        input.setPdfFrame(new NorranexFrame(10, 10, 200, 20));
        return input;
    }

    private STextInputView textField(TextInput input, String text) {
        // createView returns a general view type; the cast holds because a TextInput is passed.
        STextInputView field = (STextInputView) STextInputView.createView(activity, input);
        STextValue value = new STextValue(input.getControlId());
        value.setTextValue(text);
        field.setValue(value);
        return field;
    }

    @Test
    public void textOverlayShowsTheValueAndWritesEditsBack() {
        TextInput input = textInput("name", DataType.TEXT);
        STextInputView field = textField(input, "Ann Lee");

        // bind returns the binder and also keeps it under the control id.
        PdfOverlayBinder binder = pdf.bind(field, input);
        // Until this sync, the overlay has not been checked to hold the field's text.
        binder.syncOverlay();
        PdfOverlay overlay = lastOverlay();
        assertEquals("Ann Lee", overlay.getValue());
        assertEquals(binder, pdf.getBinder("name"));

        // Simulates an edit on the PDF: the overlay takes new text, then overlayDataUpdated with
        // true writes it into the field's STextValue.
        overlay.setValue("Bob Ray");
        binder.overlayDataUpdated(overlay, true);
        assertEquals("Bob Ray", field.getValue().getTextValue());
    }

    @Test
    public void aPhoneOverlayShowsTextThatIsNoNumberAsItIs() {
        TextInput input = textInput("callBack", DataType.PHONE);
        // With the PHONE type, a value that is not a number reaches the overlay unchanged.
        pdf.bind(textField(input, "ask at desk"), input).syncOverlay();
        assertEquals("ask at desk", lastOverlay().getValue());
    }

    @Test
    public void checkboxOverlayFollowsTheYesNoField() {
        BooleanInput input = new BooleanInput();
        input.setControlId("agree");
        input.setPdfFrame(new NorranexFrame(40, 10, 20, 20));
        SBooleanInputView field = (SBooleanInputView) SBooleanInputView.createView(activity, input);
        // A new SBooleanValue starts unchecked, which is why the first sync shows false.
        field.setValue(new SBooleanValue("agree"));

        PdfOverlayBinder binder = pdf.bind(field, input);
        binder.syncOverlay();
        assertEquals(false, lastOverlay().getValue());

        // Tapping the overlay toggles the field. The overlay still shows the old state until the
        // next syncOverlay.
        binder.onClick();
        binder.syncOverlay();
        assertTrue(field.getValue().isChecked());
        assertEquals(true, lastOverlay().getValue());

        // Disabling the field disables the overlay only once it is synced again.
        field.setViewEnabled(false);
        binder.syncOverlay();
        assertFalse(lastOverlay().isEnabled());
    }
}
