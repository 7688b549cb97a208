/*
 * An activity that renders the rows of one estimate as an HTML table in a WebView. onCreate reads
 * the estimate id from the intent, puts the rows built by html() between a fixed header row and
 * the closing tags, and loads the page. html() queries the Smeta table for that id and emits one
 * table row per record.
 */
package ru.obvador.foreman.smeta.html;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;

public class SaveToHtml extends BaseActivity {
    Context ctx;
    WebView mWebView;
    DBSmeta mDBConnector;
    private long[] selectedIds;
    long id;
    DecimalFormat DF;
    DecimalFormatSymbols sym;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_view);
        mDBConnector = new DBSmeta(this);
        mWebView = findViewById(R.id.webView);
        // Defaults to 0 when the extra is missing.
        id = getIntent().getLongExtra("id",0);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The header row spans all three columns with a fixed title; rows from html() follow and
        // html2 closes the table.
        String html1= "<html><body><table style=position:absolute;left:0px;"
                + "top:0px;width:868px;height:392px;z-index:0; cellpadding=0 "
                + "cellspacing=0 id=Table3>"
                + "<tr><td colspan=3 style=background-color:transparent;border:1px"
                + " #C0C0C0 solid;text-align:center;vertical-align:middle;"
                + "height:34px;><div><span style=color:#000000;font-family:Georgia;"
                + "font-size:27px;><strong><em>Плитка</em></strong></span></div></td></tr>";
        String html2 = "</table></body></html>";

        // The page contains '#' characters, which loadData would treat as a URL fragment
        mWebView.loadDataWithBaseURL(null, html1 + html() + html2, "text/html", "UTF-8", null);
    }


    String html() {
        StringBuilder html = new StringBuilder();
        // Records of table Smeta for the current id are copied into a new list before iterating.
        ArrayList<MDSmeta> curList = new ArrayList<>(
                mDBConnector.out_list_est(id, "Smeta"));

        // Each record becomes one row of three cells: description at 690px, unit at 84px and price
        // taking the remaining width.
        for (int i = 0; i < curList.size(); i++) {
        	MDSmeta md = curList.get(i);
            html.append("<tr><td style=background-color:transparent;border:1px")
                    .append(" #C0C0C0 solid;text-align:left;vertical-align:middle;")
                    .append("width:690px;height:20px;><div><span class=")
                    .append("CustomStyle>").append(TextUtils.htmlEncode(String.valueOf(md.getText())))
                    .append("</span></div></td>");

            html.append("<td style=background-color:transparent;border:1px #C0C0C0 solid;")
                    .append("text-align:center;vertical-align:middle;width:84px;height:20px;>")
                    .append("<div><span class=CustomStyle>")
                    .append(TextUtils.htmlEncode(String.valueOf(md.getMeasure())))
                    .append("</span></div></td>");

            html.append("<td style=background-color:transparent;border:1px #C0C0C0 solid;")
                    .append("text-align:center;vertical-align:middle;height:20px;><div>")
                    .append("<span class=CustomStyle>")
                    .append(TextUtils.htmlEncode(String.valueOf(md.getPrice())))
                    .append("</span></div></td></tr>");
        }

        // Returns an empty string when the estimate has no rows, leaving only the header row on
        // the page.
        return html.toString();
    }

}
