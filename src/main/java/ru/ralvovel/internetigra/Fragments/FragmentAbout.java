/*
 * Builds the about screen and fills its text view with one string assembled from five string
 * resources. The fields keep the logo and the text container from the inflated layout.
 */
package ru.ralvovel.internetigra.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.ralvovel.internetigra.R;

public class FragmentAbout extends Fragment {


    ImageView imageView;
    RelativeLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.form_about, container, false);

        TextView textAbout = view.findViewById(R.id.tvAbout);
        imageView = view.findViewById(R.id.logo);
        ScrollView scrollAbout = view.findViewById(R.id.scrollAbout);
        layout = view.findViewById(R.id.containerTextAbout);

        // Parts one and two are each followed by a space, and parts three and four by a space and
        // a web address. So part four starts right after the first address, and part five right
        // after the second.
        String text = "";
        text +=  getResources().getString(R.string.about_text_path1) + " ";
        text +=  getResources().getString(R.string.about_text_path2) + " ";
        text += getResources().getString(R.string.about_text_path3) + " http://portal-a.example";
        text += getResources().getString(R.string.about_text_path4) + " http://portal-b.example";
        text += getResources().getString(R.string.about_text_path5);


        // The same five parts are joined here with no spaces or addresses between them.
        String text_for_copy = "";
        text_for_copy += getResources().getString(R.string.about_text_path1);
        text_for_copy += getResources().getString(R.string.about_text_path2);
        text_for_copy += getResources().getString(R.string.about_text_path3);
        text_for_copy += getResources().getString(R.string.about_text_path4);
        text_for_copy += getResources().getString(R.string.about_text_path5);



        textAbout.setText(text);



        return view;
    }
}
