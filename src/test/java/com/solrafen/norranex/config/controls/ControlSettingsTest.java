/*
 * Checks how several settings classes read their values from type names, small JSON objects and a
 * server XML answer, including the defaults they fall back to when a name or key is unknown or
 * absent. Each test parses literal inputs and asserts on the resulting enum, flag or field. The
 * tests share no state.
 */
package com.solrafen.norranex.config.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.ConfigUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings of the form controls as the config and the server give them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlSettingsTest {

    /**
     * Gson's JsonParser.parseString is lenient, which is why the literals below may use unquoted
     * keys and single-quoted strings.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void valueTypesFollowTheConfigAndDataSourceNames() {
        // The config's type names differ from the enum's: numeric gives NUMBER and WebSite gives
        // WEB_SITE.
        assertEquals(DataType.NUMBER, DataType.resolveType("numeric"));
        assertEquals(DataType.CURRENCY, DataType.resolveType("currency"));
        assertEquals(DataType.WEB_SITE, DataType.resolveType("WebSite"));
        // Field types from a data source go through ConfigUtils instead; there fulltime gives
        // FULL_TIME.
        assertEquals(DataType.FULL_TIME, ConfigUtils.convertDataFieldTypeToDateType("fulltime"));
        // names the app does not know fall back to text
        assertEquals(DataType.TEXT, DataType.resolveType("colour"));
        // A null name falls back to TEXT like an unknown one, rather than throwing.
        assertEquals(DataType.TEXT, DataType.resolveType(null));
    }

    @Test
    public void bannerAdIsShownOnlyWithFlagAndAdUnit() {
        // The banner needs both the flag '1' and an ad unit; the position string is kept as given.
        AdSettings shown = AdSettings.parse(json("{showFixedBannerAd: '1', adUnitId: 'unit-7', fixedBannerAdPosition: 'bottom'}"));
        assertTrue(shown.isShowFixedBannerAd());
        assertEquals("bottom", shown.getFixedPosition());
        // The flag without an ad unit: no banner.
        assertFalse(AdSettings.parse(json("{showFixedBannerAd: '1'}")).isShowFixedBannerAd());
        // An ad unit with the flag '0': no banner either.
        assertFalse(AdSettings.parse(json("{showFixedBannerAd: '0', adUnitId: 'unit-7'}")).isShowFixedBannerAd());
    }

    @Test
    public void pdfFieldMappingNamesDataSourceFieldsAndSkipsUnmappedOnes() {
        // The angle brackets around data-source field names are stripped, so '<Name>' gives field
        // id Name. The id comes from dataSourceField, not from formulaField 'name', and the
        // sub-field gets the same treatment.
        PdfFormDataMapping mapping = PdfFormDataMapping.fromJson(json(
                "{formulaField: 'name', dataSourceField: '<Name>', subFields: [{dataSourceField: '<Alias>'}]}"));
        assertFalse(mapping.dontUse());
        assertEquals("Name", mapping.getFieldId());
        assertEquals("Alias", mapping.getSubFields().get(0).getDsField());
        // The marker _dontuse_ and an absent dataSourceField both mark the mapping as unused.
        assertTrue(PdfFormDataMapping.fromJson(json("{formulaField: 'x', dataSourceField: '_dontuse_'}")).dontUse());
        assertTrue(PdfFormDataMapping.fromJson(json("{formulaField: 'x'}")).dontUse());
    }

    @Test
    public void imageScaleAndRecordQualityFallBackToDefaults() {
        // aspectFit gives FIT_CENTER; stretch and a missing key both give FIT_XY.
        assertEquals(ImageView.ScaleType.FIT_CENTER, ImageScaleType.parseFromJson(json("{imageScaleType: 'aspectFit'}")));
        assertEquals(ImageView.ScaleType.FIT_XY, ImageScaleType.parseFromJson(json("{imageScaleType: 'stretch'}")));
        assertEquals(ImageView.ScaleType.FIT_XY, ImageScaleType.parseFromJson(json("{}")));
        assertEquals(RecordQuality.HIGH, RecordQuality.fromString("High"));
        // 'High' gives HIGH, while 'medium' gives LOW.
        assertEquals(RecordQuality.LOW, RecordQuality.fromString("medium"));
    }

    @Test
    public void nearbyCategoriesAreReadFromTheServerAnswer() throws Exception {
        // Each category element becomes one Category in document order. The second has no query
        // element and gets an empty query, not null.
        List<Category> categories = Category.getCategoriesFromXml(
                "<categories><category><id>3</id><name>Cafes</name><query>coffee</query></category>"
                        + "<category><name>Parks</name></category></categories>");
        assertEquals(2, categories.size());
        assertEquals("coffee", categories.get(0).getQuery());
        assertEquals("", categories.get(1).getQuery());
    }
}
