package com.teldelor.ihab.tawfiq01;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: a button that lists the share targets of the model, most used
 * first, and starts the one picked, which the model records. A share item in the overflow is
 * handled by the screen's own onOptionsItemSelected, so nothing here shares a second time.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFileName;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /** Sets the history file name. */
    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /** Sets the share intent. */
    public void setShareIntent(Intent shareIntent) {
        ActivityChooserModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        ImageButton button = new ImageButton(context, null, R.attr.actionButtonStyle);
        button.setImageResource(R.drawable.abs__ic_menu_share_holo_dark);
        button.setContentDescription(context.getString(R.string.menu_share));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ActivityChooserModel model = ActivityChooserModel.getInstance(context, historyFileName);
                PackageManager packageManager = context.getPackageManager();
                CharSequence[] labels = new CharSequence[model.getActivityCount()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = model.getActivity(i).loadLabel(packageManager);
                }
                new AlertDialog.Builder(context)
                        .setTitle(R.string.menu_share)
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = model.chooseActivity(which);
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        })
                        .show();
            }
        });
        return button;
    }
}
