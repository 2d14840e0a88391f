/*
 * Offers two document rows. Tapping a row starts a worker thread that downloads a PDF to external
 * storage and asks another app to show it. If no app can open a PDF, or the download returns null
 * and Uri.fromFile then throws NullPointerException, the screen is replaced on the UI thread by a
 * WebView that loads a remote PDF through an online document viewer. AtFrontPage records which of
 * the two screens is showing. While the web view is showing, both the action bar back icon and the
 * system back button rebuild the row list through SetCompAction; on the row list they finish the
 * activity. onResume also rebuilds the list, so returning from another app always lands on the
 * rows.
 */
package com.gardenia.manual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TableRow;
import android.widget.Toast;

import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("WorldReadableFiles")
@SuppressWarnings({ "static-access", "deprecation" })
public class manual_pdf extends Activity {

    // Component View
    private TableRow Col_quickguide;
    private TableRow Col_manual;
    // True while the row list is showing and false once the web view has replaced it; both back
    // handlers check it.
    private boolean AtFrontPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InitActionBar();
        AtFrontPage = true;
    }


    // SetCompAction runs on every resume and calls setContentView again, which resets any web view
    // back to the row list and sets up fresh click listeners.
    @Override
    protected void onResume() {
        // Set Component view
        SetCompAction();

        super.onResume();
    }

    @SuppressWarnings("JavascriptInterface")
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void SetCompAction(){
        setContentView(R.layout.manual_pdf);
       // inits
        Col_quickguide = (TableRow)findViewById(R.id.manual_title_quickguide);
        Col_manual = (TableRow)findViewById(R.id.manual_title_manual);
        AtFrontPage = true;

        // Actions
        Col_quickguide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // The download is network and file work, so it runs on a new thread; each tap
               // starts another one.
               new Thread(new Runnable() {
                    public void run() {
                        // a potentially time consuming task
                        try {
                            // A failed download returns null. Uri.fromFile then throws
                            // NullPointerException, which the second catch below handles.
                            File pdfFile = downloadFile("http://band-support.example/images/manual/quickguide.pdf");
                            Uri path = Uri.fromFile(pdfFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                        }catch (android.content.ActivityNotFoundException e){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Cleared before the view is swapped, so a back press now
                                    // returns to the list instead of closing the activity.
                                    AtFrontPage = false;
                                    WebView mWebView = new WebView(manual_pdf.this);
                                    mWebView.getSettings().setJavaScriptEnabled(true);
                                    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                                    String filePath = "http://manual-host.example/manual/38-901IM.pdf";
                                    // The PDF link is passed as the url parameter of the viewer
                                    // page, with embedded=true. JavaScript is enabled so that page
                                    // can run.
                                    mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+filePath);
                                    setContentView(mWebView);
                                }
                            });
                       }catch (NullPointerException e){
                           // Two separate posts go to the UI thread queue and run in order: first
                           // the error toast, then the same web view fallback as above.
                           runOnUiThread(new Runnable() {
                               public void run() {
                                   Toast.makeText(manual_pdf.this, "File Error", Toast.LENGTH_SHORT).show();
                               }
                           });
                           runOnUiThread(new Runnable() {
                               public void run() {
                                   AtFrontPage = false;
                                   WebView mWebView = new WebView(manual_pdf.this);
                                   mWebView.getSettings().setJavaScriptEnabled(true);
                                   mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                                   String filePath = "http://manual-host.example/manual/38-901IM.pdf";
                                   mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+filePath);
                                   setContentView(mWebView);
                               }
                           });
                       }
                    }
                } ).start();
            }
        });

        // Sub Component
        Col_manual.setOnClickListener(new View.OnClickListener() {
                // Same flow as the first row, except for the address that is downloaded.
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        public void run() {
                            // a potentially time consuming task
                            try {
                                File pdfFile = downloadFile("http://band-support.example/images/manual/manual.pdf");
                                Uri path = Uri.fromFile(pdfFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, "application/pdf");
                                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);
                            }catch (android.content.ActivityNotFoundException e){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        AtFrontPage = false;
                                        WebView mWebView = new WebView(manual_pdf.this);
                                        mWebView.getSettings().setJavaScriptEnabled(true);
                                        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                                        String filePath = "http://manual-host.example/manual/38-901IM.pdf";
                                        mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+filePath);
                                        setContentView(mWebView);
                                    }
                                });
                            }catch (NullPointerException e){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(manual_pdf.this, "File Error", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        AtFrontPage = false;
                                        WebView mWebView = new WebView(manual_pdf.this);
                                        mWebView.getSettings().setJavaScriptEnabled(true);
                                        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                                        String filePath = "http://manual-host.example/manual/38-901IM.pdf";
                                        mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+filePath);
                                        setContentView(mWebView);
                                    }
                                });
                            }
                        }
                    } ).start();
                }
            });

    }

    // Download File
    private synchronized File downloadFile(String dwnload_file_path) {
        // Synchronized on the activity, so taps on both rows run one download at a time. That
        // matters because every download writes to the same file name.
        File file;
        try {
            // A toast can only be shown from the UI thread, so the worker thread posts it.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(manual_pdf.this, "Downloading", Toast.LENGTH_SHORT).show();
                }
            });
            URL url = new URL(dwnload_file_path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            // The file goes to the root of external storage under one fixed name, and each
            // download overwrites the previous one.
            File SDCardRoot = Environment.getExternalStorageDirectory();
            // create a new file, to save the downloaded file  
            String dest_file_path = "manul.pdf";
            file = new File(SDCardRoot,dest_file_path);

            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            // A 1 MiB buffer; read returns -1 at the end of the stream, which ends the loop.
            byte[] buffer = new byte[1024*1024];
            int bufferLength = 0;
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(manual_pdf.this, "Downloaded", Toast.LENGTH_SHORT).show();
                }
            });
            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();

        } catch (MalformedURLException e) {
            file = null;
            Log.d("DebugMessage","Error 1");
        } catch (IOException e) {
            file = null;
            Log.d("DebugMessage","Error 1");
        } catch ( Exception e) {
            file = null;
            Log.d("DebugMessage","Error 1");
        }
        return file;
    }

    // ActionBar
    private void InitActionBar(){
        // Set ActionBar
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.z_component_title_bar);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
        getActionBar().setBackgroundDrawable(colorDrawable);


        // Set ActionBar Buttion on click
        cs_button Backicon = (cs_button) findViewById(R.id.about_nb_back);
        Backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AtFrontPage)
                    finish();
                else
                    SetCompAction();
            }
        });
    }

    // On the row list, back finishes the activity; on the web view, it rebuilds the list and keeps
    // the activity open.
    @Override
    public void onBackPressed() {
        if (AtFrontPage)
            finish();
        else
            SetCompAction();
    }

}
