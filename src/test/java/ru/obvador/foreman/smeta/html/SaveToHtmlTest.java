/*
 * Builds a fixture estimate, opens SaveToHtml with its id and checks the HTML that the activity
 * hands to its WebView: the work row must show text, unit and quantity in adjacent cells, and the
 * text "Клей" must not appear anywhere in the page.
 */
package ru.obvador.foreman.smeta.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.details.EstFixture;

@RunWith(RobolectricTestRunner.class)
public class SaveToHtmlTest {
    @Test
    public void pageHoldsTheWorkRows() {
        long id = EstFixture.estimate(RuntimeEnvironment.getApplication());
        SaveToHtml a = Robolectric.buildActivity(SaveToHtml.class, new Intent().putExtra("id", id)).setup().get();
        // Robolectric records the last loadDataWithBaseURL call rather than rendering it, so the
        // page is read back from that record.
        String page = Shadows.shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // Every tag becomes "|" and runs of "|" collapse to one, so adjacent cells read the same
        // whatever markup lies between them; for example "<td>м2</td><td>100.0</td>" turns into
        // "|м2|100.0|".
        assertTrue(page.replaceAll("<[^>]*>", "|").replaceAll("\\|+", "|").contains("|Укладка плитки|м2|100.0|"));
        assertFalse(page.contains("Клей"));
    }
}
