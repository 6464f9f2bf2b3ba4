/*
 * Loads a bundled HTML report template into a WebView and fills it through JavaScript calls. The
 * data comes as JSON strings in the intent extras, and the button prints the page as an A4
 * document. onCreate parses the table2, table3, imageArr, OLT and ONU extras with Gson into
 * PDFDataModel objects and keeps the result extra. The page is filled inside the WebChromeClient
 * callback when progress reaches 100, and the print button turns whatever the WebView shows at
 * that moment into a print job.
 */
package com.brarero.foh_100.ui.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.brarero.foh_100.R;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class PdfActivity extends AppCompatActivity {
    WebView webview;
    Button button;
    String jsString;
    PDFDataModel table2PDF;
    PDFDataModel table3PDF;
    PDFDataModel imagePDF;
    PDFDataModel oltPDF;
    PDFDataModel onuPDF;
    String resultStr;


    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        webview = findViewById(R.id.webview);
        button = findViewById(R.id.button);
        WebSettings mWebSettings = webview.getSettings();
        // setMixedContentMode exists only from Lollipop, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview.loadUrl("file:///android_asset/pdf/pdf.html");
        mWebSettings.setJavaScriptEnabled(true);
        // Makes this activity reachable from the page's scripts under the name "android". The
        // annotation above silences the matching lint warning.
        webview.addJavascriptInterface(PdfActivity.this, "android");
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        //设置自适应屏幕，两者合用
        mWebSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //缩放操作
        mWebSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        mWebSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        mWebSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        String table2 = getIntent().getStringExtra("table2");
        String table3 = getIntent().getStringExtra("table3");
        String imageArr = getIntent().getStringExtra("imageArr");
        resultStr = getIntent().getStringExtra("result");
        String  olt = getIntent().getStringExtra("OLT");
        String  onu = getIntent().getStringExtra("ONU");

        // Extras that are absent leave their model null, so the fill step skips that table.
        // Malformed JSON makes Gson throw from onCreate.
        if(table2 != null)table2PDF = new Gson().fromJson(table2,PDFDataModel.class);
        if(table3 != null)table3PDF = new Gson().fromJson(table3,PDFDataModel.class);
        if(imageArr != null)imagePDF = new Gson().fromJson(imageArr,PDFDataModel.class);

        if(olt != null) oltPDF = new Gson().fromJson(olt,PDFDataModel.class);
        if(onu != null) onuPDF = new Gson().fromJson(onu,PDFDataModel.class);

        //首先监听webview 是否加载完毕
        webview.setWebChromeClient(new WebChromeClient() {
            // Belongs to this one client, so the first-time mark is tracked once per activity.
            private AtomicBoolean mIsLoadFinish = new AtomicBoolean(false);

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress != 100) {
                    return;
                }
                //第一次加载到100时只做标记，之后每次到100才填充内容
                if (mIsLoadFinish.compareAndSet(false, true)) {
                    return;
                }

                // A fixed literal that is sent unchanged to all three addString functions.
                jsString = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
                Log.i("aaa", "aaaaaaa");
                // Only the exact, case-sensitive "PASS" marks a pass; any other value, such as
                // "pass", marks a fail. A missing result skips the judge call entirely.
                if (resultStr != null){
                    if ("PASS".equals(resultStr)){
                        webview.loadUrl("javascript:judge('true', '"+getResources().getString(R.string.pass)+"')");
                    }else{
                        webview.loadUrl("javascript:judge('false', '"+getResources().getString(R.string.fail)+"')");
                    }
                }
                webview.loadUrl("javascript:addString1('" + jsString + "')");
                webview.loadUrl("javascript:addString2('" + jsString + "')");
                webview.loadUrl("javascript:addString3('" + jsString + "')");

                // Reads indexes 0 to 2, so a non-null valStr needs at least three entries. The
                // addimg calls pass no data; each is made only when its entry is non-empty.
                if (imagePDF != null && imagePDF.valStr != null) {
                    if (imagePDF.valStr[0] != null && imagePDF.valStr[0].length() > 0) {
                        webview.loadUrl("javascript:addimg1()");
                    }

                    if (imagePDF.valStr[1] != null && imagePDF.valStr[1].length() > 0) {
                        webview.loadUrl("javascript:addimg2()");
                    }

                    if (imagePDF.valStr[2] != null && imagePDF.valStr[2].length() > 0) {
                        webview.loadUrl("javascript:addimg3()");
                    }
                }

                // Uses Date.toString's default format and device time zone.
                String date = new Date().toString();
                webview.loadUrl("javascript:setDate('" + date + "')");

                // Each table needs a non-null title because of toUpperCase. The key and value
                // arrays become JSON text, which is then quoted again, so ["A","B"] reaches the
                // page as the string "[\"A\",\"B\"]".
                if (table2PDF != null) {
                    webview.loadUrl("javascript:addTable1(" + toJsLiteral(table2PDF.title.toUpperCase()) + "," + toJsLiteral(new Gson().toJson(table2PDF.keyStr)) + "," + toJsLiteral(new Gson().toJson(table2PDF.valStr)) + ")");
                }

                if (table3PDF != null) {
                    webview.loadUrl("javascript:addTable2(" + toJsLiteral(table3PDF.title.toUpperCase()) + "," + toJsLiteral(new Gson().toJson(table3PDF.keyStr)) + "," + toJsLiteral(new Gson().toJson(table3PDF.valStr)) + ")");
                }

                // The OLT and ONU models go to the top-of-page table functions instead of
                // addTable1 and addTable2.
                if(oltPDF != null){
                    webview.loadUrl("javascript:addTopTable1(" + toJsLiteral(oltPDF.title.toUpperCase()) + "," + toJsLiteral(new Gson().toJson(oltPDF.keyStr)) + "," + toJsLiteral(new Gson().toJson(oltPDF.valStr)) + ")");
                }

                if(onuPDF != null){
                    webview.loadUrl("javascript:addTopTable2(" + toJsLiteral(onuPDF.title.toUpperCase()) + "," + toJsLiteral(new Gson().toJson(onuPDF.keyStr)) + "," + toJsLiteral(new Gson().toJson(onuPDF.valStr)) + ")");
                }

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintManager printManager = (PrintManager) PdfActivity.this
                        .getSystemService(Context.PRINT_SERVICE);
                // The adapter renders the WebView's current content, so pressing the button before
                // the fill step prints the bare template.
                PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter();


                String jobName = PdfActivity.this.getString(R.string.app_name) + " Document";

                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
                // Asks for 200 by 200 dpi.
                builder.setResolution(new PrintAttributes.Resolution("id", Context.PRINT_SERVICE, 200, 200));
                builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
                builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
                printManager.print(jobName, printAdapter,
                        builder.build());
            }
        });

    }

    private static String toJsLiteral(String value) {
        return new Gson().toJson(value);
    }


}
