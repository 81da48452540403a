/*
 * Tests that SBarChartView turns chart data sets into hellocharts column data, with one column per
 * X value and, inside each column, one bar per data set in the order the sets were given. Before
 * each test a stub server starts and an app is loaded, and after each test the server stops. Each
 * test builds a ChartControl from JSON and wires up a chart through chart(), which sets the
 * replacer and listener before createChart and the axes after it. It then feeds data sets and
 * reads the resulting ColumnChartData, while legend items reach the shared legend list through the
 * listener.
 */
package com.solrafen.norranex.ui.view.chart;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonParser;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.presentation.ScreenTestSupport;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppLoaderFactoryImpl;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.value.DsNumericValue;
import com.solrafen.norranex.config.database.entity.value.DsTextValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.network.NewNorranexRequestor;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;

/** A bar chart built from its data sets: one column per X value, one bar per data set, a legend entry each. */
@RunWith(RobolectricTestRunner.class)
public class SBarChartViewTest {

    private StubServer server;
    /**
     * Filled by the listener's onStartLegendDraw; JUnit makes a new test instance for every test
     * method, so the list starts empty in each test.
     */
    private final List<SChartLegendView.LegendItem> legend = new ArrayList<>();

    @Before
    public void loadAnApp() throws Exception {
        // the chart's fonts come from the loaded app's theme
        server = ScreenTestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The load has to run before chart() builds a view, because the chart reads its fonts from
        // the loaded app.
        new AppLoaderFactoryImpl().create(context, NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(101, 0)).load();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Pairs the i-th Y with the i-th month as its text X value. Because there are only three
     * months, more than three Ys would run past the array.
     */
    private static ChartDataSet dataSet(String label, int color, DsValue... ys) {
        List<ChartDataSet.ChartDataValue> values = new ArrayList<>();
        String[] months = {"Jan", "Feb", "Mar"};
        for (int i = 0; i < ys.length; i++) {
            values.add(new ChartDataSet.ChartDataValue(new DsTextValue(months[i]), ys[i]));
        }
        ChartDataSet set = new ChartDataSet();
        set.setLabel(label);
        set.setColor(color);
        set.setValue(values);
        return set;
    }

    /**
     * Wraps an int as a numeric Y through BigDecimal, e.g. n(7) is a numeric value of 7.
     */
    private static DsValue n(int value) {
        return new DsNumericValue(BigDecimal.valueOf(value));
    }

    /** The chart as SChartsView builds it for the control, its legend drawn into {@link #legend}. */
    private SBarChartView chart(ChartControl control) {
        SBarChartView chart = new SBarChartView(RuntimeEnvironment.getApplication());
        // The rates expression comes from the control's 'ratesContent'. With '<chart.Legend>' each
        // bar is labelled with its data set's label, and with '<chart.X>' it is labelled with its
        // X text.
        chart.setChartReplacer(new ChartReplacer(control.getRatesExpression()));
        chart.setOnChartListener(new OnChartListener() {
            @Override
            public void onValueTouched(DatasourceItem datasourceItem) {
            }

            @Override
            public void onStartLegendDraw(List<SChartLegendView.LegendItem> itemList) {
                legend.addAll(itemList);
            }
        });
        // Axes are set only after createChart has built the chart for this control.
        chart.createChart(control);
        chart.setChartAxis(control.getChartAxisX(), control.getChartAxisY());
        return chart;
    }

    @Test
    public void columnsBarsAndLegendComeFromTheDataSets() {
        ChartControl control = new ChartControl(new NorranexButton(), JsonParser.parseString(
                "{'chartType':'bar','legendPosition':'bottom','isDrawValues':1,'ratesContent':'<chart.Legend>',"
                        + "'xAxis':{'type':'text'},'yAxis':{'type':'number','isShifting':1,'startValue':'0','endValue':'100'}}")
                .getAsJsonObject(), null);
        SBarChartView chart = chart(control);
        // Two sets of three points give three columns of two bars each; the Costs point for Feb is
        // text, not a number.
        chart.setChartDataSets(Arrays.asList(
                dataSet("Sales", 0xFF0000FF, n(5), n(7), n(9)),
                dataSet("Costs", 0xFFFF0000, n(3), new DsTextValue("n/a"), n(4))));

        ColumnChartData data = chart.getColumnChartData();
        assertEquals(3, data.getColumns().size());
        // Axis labels follow the X values in order, so index 1 is "Feb".
        assertEquals("Feb", new String(data.getAxisXBottom().getValues().get(1).getLabelAsChars()));
        // In the Feb column, bar 0 is Sales (7) and bar 1 is Costs ("n/a"), following the data-set
        // order.
        Column feb = data.getColumns().get(1);
        assertEquals(7f, feb.getValues().get(0).getValue(), 0f);
        assertEquals("Sales", new String(feb.getValues().get(0).getLabelAsChars()));
        // a point that is not a number stands at zero, unlabelled
        assertEquals(0f, feb.getValues().get(1).getValue(), 0f);
        assertEquals("", new String(feb.getValues().get(1).getLabelAsChars()));
        // The viewport top matches the yAxis 'endValue' of '100'.
        assertEquals(100f, chart.getCurrentViewport().top, 0f);

        // There is one legend item per data set, in order, so index 1 is the second set, "Costs".
        assertEquals(2, legend.size());
        assertEquals("Costs", legend.get(1).getLabel());
    }

    @Test
    public void aBarLabelShowsAnXValueWithADollarSign() {
        ChartControl control = new ChartControl(new NorranexButton(), JsonParser.parseString(
                "{'chartType':'bar','isDrawValues':1,'ratesContent':'<chart.X>',"
                        + "'xAxis':{'type':'text'},'yAxis':{'type':'number'}}").getAsJsonObject(), null);
        SBarChartView chart = chart(control);
        // No color is set on this set, so only its label and values reach the chart.
        ChartDataSet prices = new ChartDataSet();
        prices.setLabel("Prices");
        prices.setValue(Arrays.asList(new ChartDataSet.ChartDataValue(new DsTextValue("$5"), n(5))));
        chart.setChartDataSets(Arrays.asList(prices));

        Column column = chart.getColumnChartData().getColumns().get(0);
        // The bar label is the X text "$5" as it stands, with the dollar sign kept.
        assertEquals("$5", new String(column.getValues().get(0).getLabelAsChars()));
    }
}
