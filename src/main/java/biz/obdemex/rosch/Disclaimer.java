/*
 * Static helpers that show the disclaimer HTML from the app assets in an alert dialog, choosing
 * the German or English page from the default locale. showConfirm is the gate: when the preference
 * says the disclaimer is not yet accepted, it shows the dialog and returns false at once, before
 * the user answers. Accepting stores the flag and notifies an activity that implements
 * OnDisclaimerAgreedTo, while refusing or cancelling finishes the activity. show displays the same
 * page read-only with a single OK button, and isAccepted only reads the preference.
 */
package biz.obdemex.rosch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

import java.util.Locale;

public class Disclaimer {

    /**
     * Implemented by activities that want to be notified when the disclaimer is accepted.
     */
    interface OnDisclaimerAgreedTo {
        /**
         * Called after the acceptance has been stored, so isAccepted already returns true inside
         * it.
         */
        void onDisclaimerAgreedTo();
    }


    /**
     * Show dialog containing the disclaimer as html in the web view. Return true if disclaimer has been accepted before.
     * Display the disclaimer dialog if it has not been accepted. The disclaimer will be closed only when agreed or refused.
     */
    static public boolean showConfirm(final Activity activity) {
        // The return value reflects only the state before this call; a caller that sees false
        // should wait for onDisclaimerAgreedTo instead of going on.
        if (!SuccessStoriesPreferences.isDisclaimerAccepted(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.disclaimer_title);

            LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.general_info, (ViewGroup) activity.findViewById(R.id.layout_root));

            // Unlike show, this dialog leaves the layout's info text view visible.
            WebView webView = (WebView) v.findViewById(R.id.rosch_info_webview);

            // Story.isGerman decides the asset folder: de for German locales, en for every other.
            if (Story.isGerman(Locale.getDefault())) {
                webView.loadUrl("file:///android_asset/disclaimer/de/disclaimer.html");
            } else {
                webView.loadUrl("file:///android_asset/disclaimer/en/disclaimer.html");
            }

            builder.setView(v);
            builder.setInverseBackgroundForced(true);
            // Cancelable so that back closes the dialog, but the cancel listener below treats that
            // the same as refusing.
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.disclaimer_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Stored before the callback runs, so listeners already see the disclaimer as
                    // accepted.
                    SuccessStoriesPreferences.setDisclaimerAccepted(activity);

                    // Activities that do not implement the interface get no notice and must check
                    // isAccepted themselves later.
                    if (activity instanceof OnDisclaimerAgreedTo)
                        ((OnDisclaimerAgreedTo) activity).onDisclaimerAgreedTo();


                }
            });
            builder.setNegativeButton(R.string.disclaimer_refuse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    refuse(activity);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    refuse(activity);
                }
            });


            AlertDialog alert = builder.create();
            alert.show();

            // Returned while the dialog is still open, because showing it does not wait for the
            // user.
            return false;
        } else {
            return true;
        }
    }


    /**
     * Displays the disclaimer in a modal dialog
     */
    static public void show(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.disclaimer_title);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.general_info, (ViewGroup) context.findViewById(R.id.layout_root));

        WebView webView = (WebView) v.findViewById(R.id.rosch_info_webview);

        if (Story.isGerman(Locale.getDefault())) {
            webView.loadUrl("file:///android_asset/disclaimer/de/disclaimer.html");
        } else {
            webView.loadUrl("file:///android_asset/disclaimer/en/disclaimer.html");
        }


        TextView textView= (TextView) v.findViewById(R.id.info);
        // This read-only view hides the info text that the confirm dialog shows.
        textView.setVisibility(View.GONE);

        builder.setView(v);
        builder.setInverseBackgroundForced(true);
        builder.setCancelable(true);

        // The OK button only closes the dialog; no preference is changed.
        builder.setPositiveButton(R.string.disclaimer_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });


        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Return disclaimer acceptance setting
     */
    static public boolean isAccepted(Activity activity) {
        return SuccessStoriesPreferences.isDisclaimerAccepted(activity);
    }




    /**
     * In case the user rejects the disclaimer, the activity is finished.
     */
    private static void refuse(Activity activity) {
        // Only the activity passed in is finished; other activities in the task stay.
        activity.finish();
    }

}
