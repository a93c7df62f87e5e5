/*
 * Watches page loads in the WebView used for social network login and turns a successful VK
 * redirect into a registration call. Each started page launches a new AsyncTask. Its onPreExecute
 * shows the layout, its doInBackground parses the URL with ApiVK, and its onPostExecute hands the
 * user data to the form controller. onPageFinished hides the layout again.
 */
package ru.ralvovel.internetigra.AuthSocialNetwork;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import ru.ralvovel.internetigra.DB.WorkDB;
import ru.ralvovel.internetigra.Forms.AuthorizationForm;

public class AppWebViewClient extends WebViewClient {

    private ApiVK apiVK;
    private APISocialNetwork apiSocialNetwork;
    private AuthorizationForm.AuthRegController formAuthClose;
    private LinearLayout layout;
    private WorkDB workDB;
    private String typeSocialNetwork;

    public AppWebViewClient(ApiVK apiVK, AuthorizationForm.AuthRegController formAuthController, LinearLayout layout) {
        this.workDB = WorkDB.getInstance();
        this.apiVK = apiVK;
        this.formAuthClose = formAuthController;
        this.layout = layout;
        this.typeSocialNetwork = "VK";
    }

    /**
     * This constructor leaves apiVK null, so doInBackground returns null and onPostExecute stops
     * before registering anyone.
     */
    public AppWebViewClient(AuthorizationForm.AuthRegController formAuthController, LinearLayout layout) {
        this.workDB = WorkDB.getInstance();
        this.formAuthClose = formAuthController;
        this.layout = layout;
        this.typeSocialNetwork = "FACEBOOK";
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        new AsyncTask<Void, Void, HashMap<String, String>>() {
            HashMap<String, String> param = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            protected HashMap<String, String> doInBackground(Void... voids) {
                if (apiVK != null) {
                    param = apiVK.parseUrl(url);
                }
                return param;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                // ApiVK.parseUrl returns an empty map for non-redirect or error URLs, and a
                // missing apiVK yields null, so both cases end here.
                if (result == null || result.isEmpty()) return;

                // The social id gets a prefix, so idUser 12345 becomes mo@vk12345, which is passed
                // as both the first and second argument.
                String idUser = "mo@vk" + result.get("idUser");
                String emailUser = result.get("email");

                Log.i("\u0413\u043e\u0442\u043e\u0432\u043e", "");

                formAuthClose.registrationInSocNetwork(idUser, idUser, emailUser);
            }
        }.execute();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Hides the layout shown by onPreExecute; the next page start shows it again.
        layout.setVisibility(View.INVISIBLE);
    }
}
