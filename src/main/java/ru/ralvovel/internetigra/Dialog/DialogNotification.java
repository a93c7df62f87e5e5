/*
 * Shows one notification made of a text and a bitmap, both passed to the constructor, with a
 * button that closes the dialog. The values are kept in fields and placed into the inflated layout
 * each time the view is created, so the same text and image appear on every rebuild.
 */
package ru.ralvovel.internetigra.Dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.ralvovel.internetigra.R;

public class DialogNotification extends DialogFragment{
    /**
     * Text placed into txtNotification when the view is built.
     */
    private String txtNotify;
    /**
     * Bitmap handed as given to the imgNotify ImageView.
     */
    private Bitmap imgNotify;

    public DialogNotification(String txtNotify, Bitmap imgNotify){
        super();
        this.txtNotify = txtNotify;
        this.imgNotify = imgNotify;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.app_name));
        View view = inflater.inflate(R.layout.dialog_notification, null);

        Button btnCloseNotify = view.findViewById(R.id.btnCloseNotify);
        TextView txtNotification = view.findViewById(R.id.txtNotification);
        ImageView imgViewNotify = view.findViewById(R.id.imgNotify);

        txtNotification.setText(this.txtNotify);
        imgViewNotify.setImageBitmap(imgNotify);


        btnCloseNotify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();


            }
        });

        return view;
    }

    /**
     * Requests a title-less window for the dialog built by the superclass, before any content is
     * set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Убираем заголовок
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
