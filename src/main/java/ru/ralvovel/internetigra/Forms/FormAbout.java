/*
 * Shows the about screen: a WebView filled with HTML built from five string resources and two site
 * links. The container holding it stays hidden until the content has been handed to the WebView.
 */
package ru.ralvovel.internetigra.Forms;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import ru.ralvovel.internetigra.ParamWorkApplication;
import ru.ralvovel.internetigra.R;

public class FormAbout extends FragmentActivity
{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ParamWorkApplication.APP_ORIENTATION);
        setContentView(R.layout.form_about);


        WebView tvAboutText = findViewById(R.id.tvAbout);
        RelativeLayout containerAbout = findViewById(R.id.containerTextAbout);
        // Kept invisible while the HTML is assembled and loaded, then shown at the end of
        // onCreate.
        containerAbout.setVisibility(View.INVISIBLE);
        // The first resource is bold and the rest follow in paragraphs. Resource text is inserted
        // into the markup unescaped, so any markup characters in it are interpreted as HTML.
        String html = "<p><b>"+getResources().getString(R.string.about_text_path1) +
                "</b>"+getResources().getString(R.string.about_text_path2)+"</p>"+
                "<p>"+getResources().getString(R.string.about_text_path3) +
                "<a href=\"http://site-one.example/\">http://site-one.example//</a></p>"+
                "<p>" +getResources().getString(R.string.about_text_path4) +
                "<a href=\"http://site-two.example/\">http://site-two.example/</a></p>"+
                "<p>" +getResources().getString(R.string.about_text_path5) +"</p>";

        // The charset is declared in the MIME type so non-ASCII resource text decodes as UTF-8; a
        // null encoding means the data is not treated as base64.
        tvAboutText.loadData(html, "text/html; charset=UTF-8", null);
        containerAbout.setVisibility(View.VISIBLE);
    }


}
