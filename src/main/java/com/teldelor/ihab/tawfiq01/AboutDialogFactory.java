package com.teldelor.ihab.tawfiq01;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    static AlertDialog createAboutDialog(final Context context) {
        final String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The same themed wrapper is used for inflating and for the builder, so the content and
        // the dialog frame share one style.
        final Context wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(wrapper, R.layout.about_dialog, null);

        TextView txtVersion = (TextView) view.findViewById(R.id.app_version);
        // The formatted string goes through Html.fromHtml, so markup in the string resource
        // renders as styling.
        if (txtVersion != null)
            txtVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));

        TextView txtDeveloper = (TextView) view.findViewById(R.id.app_developer);
        if (txtDeveloper != null) {
            // The developer line is also set visible here, whatever its visibility in the layout.
            txtDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
            txtDeveloper.setVisibility(View.VISIBLE);
        }

        TextView txtBuild = (TextView) view.findViewById(R.id.build_version);
        if (txtBuild != null)
            txtBuild.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));

        TextView txtCopyRight = (TextView) view.findViewById(R.id.copyright);
        if (txtCopyRight != null)
            txtCopyRight.setText(context.getString(R.string.about_dialog_copyright, "2016"));

        View viewSep = view.findViewById(R.id.about_separator);
        if (viewSep != null)
            viewSep.setVisibility(View.VISIBLE);

        // These four views are always hidden, whatever their layout default.
        View layout = view.findViewById(R.id.about_andromo);
        if (layout != null)
            layout.setVisibility(View.GONE);

        View viewLogo = view.findViewById(R.id.andromo_logo);
        if (viewLogo != null)
            viewLogo.setVisibility(View.GONE);

        View viewBanner = view.findViewById(R.id.andromo_banner);
        if (viewBanner != null)
            viewBanner.setVisibility(View.GONE);

        TextView viewCustom = (TextView) view.findViewById(R.id.custom_text);
        if (viewCustom != null)
            viewCustom.setVisibility(View.GONE);

        AnalyticsTracker.isEnabled();
        // The analytics notice is hidden unconditionally.
        View viewAnalyticsWarning = view.findViewById(R.id.analytics_notice);
        if (viewAnalyticsWarning != null)
            viewAnalyticsWarning.setVisibility(View.GONE);

        // A null listener on the OK button means a tap only dismisses the dialog.
        return new AlertDialog.Builder(wrapper)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads versionName for this app's own package; if the package lookup fails it returns an
     * empty string, so the version line shows only its template text.
     */
    private static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
