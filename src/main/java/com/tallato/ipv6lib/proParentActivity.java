/*
 * Adds the options menu for this activity and the dialogs behind its items. Each item id leads
 * either to a dialog or to a helper inherited from parentActivity. All settings go through
 * storageUtils under fixed string keys, so the keys here must match the ones
 * storageUtils.retrieve* recognises. The intervals dialog shows stored millisecond values as whole
 * seconds and multiplies by 1000 again on save. Its reset button writes the same resource defaults
 * that storageUtils falls back on when a key was never saved.
 */
package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class proParentActivity extends parentActivity {

    /**
     * Application context, read once when the class loads. The dialog callbacks use it for their
     * toasts instead of the activity.
     */
    static Context c = ipv6App.getContext();

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Fills the menu from the options_menu_pro resource; returning true lets the menu be
        // shown.
        inflater.inflate(R.menu.options_menu_pro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for ids not handled below, so the framework continues its normal handling of
        // those items.
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId == R.id.Notification) {
                AlertDialog.Builder builderN = new AlertDialog.Builder(this);
                builderN.setTitle(getResources().getString(R.string.Notification));
                // The index of each flag must match the order of the entries in NotificationArray,
                // because the click listener maps position 0, 1 and 2 to the sound, light and
                // vibrate keys.
                boolean[] checkedItems = new boolean[3];
                checkedItems[0] = storageUtils.retrieveBoolean("notifysoundenabled");
                checkedItems[1] = storageUtils.retrieveBoolean("notifylightenabled");
                checkedItems[2] = storageUtils.retrieveBoolean("notifyvibrateenabled");
                // Every tick is saved the moment it is changed, so closing the dialog any other
                // way keeps the changes already made.
                builderN.setMultiChoiceItems(
                        getResources().getStringArray(R.array.NotificationArray),
                        checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if(which==0) {
                                    storageUtils.saveBoolean("notifysoundenabled", isChecked);
                                }
                                if(which==1) {
                                    storageUtils.saveBoolean("notifylightenabled", isChecked);
                                }
                                if(which==2) {
                                    storageUtils.saveBoolean("notifyvibrateenabled", isChecked);
                                }
                            }
        });
                // OK only closes the dialog, since each choice has already been stored by the
                // listener above.
                builderN.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int dummy) {
                        dialog.dismiss();
                    }
                });
                builderN.create().show();
                result = true;
        } else if (itemId == R.id.Intervals) {
                final AlertDialog.Builder builderPI = new AlertDialog.Builder(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, because the dialog supplies the container through
                // setView.
                View layout = inflater.inflate(R.layout.interval_options_view,null);
                builderPI.setView(layout);


                final ToggleButton peb = (ToggleButton) layout.findViewById(R.id.toggleEnable);
                peb.setChecked(storageUtils.retrieveBoolean("ProbingEnabled"));

                final TextView bgv = (TextView) layout.findViewById(R.id.bginput);
                // Whole seconds come from integer division, so a stored 90500 shows as 90, and
                // saving then writes back 90000.
                bgv.setText(String.valueOf(storageUtils.retrieveInt("backgroundprobingintervalms") / 1000));
                final TextView fgv = (TextView) layout.findViewById(R.id.fginput);
                fgv.setText(String.valueOf(storageUtils.retrieveInt("foregroundprobingintervalms") / 1000));
                final TextView srv = (TextView) layout.findViewById(R.id.srinput);
                srv.setText(String.valueOf(storageUtils.retrieveInt("gridrefreshintervalms") / 1000));
                final TextView adv = (TextView) layout.findViewById(R.id.adinput);
                // This value is stored as a long, so it is read with retrieveLong but converted to
                // seconds the same way.
                adv.setText(String.valueOf(storageUtils.retrieveLong("postConnChangeSettlingBuffer") / 1000));
                final TextView ftv = (TextView) layout.findViewById(R.id.ftinput);
                // The failure threshold and log retention are shown and saved unscaled; log
                // retention is counted in days by storageUtils when it prunes old files.
                ftv.setText(String.valueOf(storageUtils.retrieveInt("defaultFailureThreshold")));
                final TextView lrv = (TextView) layout.findViewById(R.id.lrinput);
                lrv.setText(String.valueOf(storageUtils.retrieveInt("logretention")));
                final TextView hcv = (TextView) layout.findViewById(R.id.hcinput);
                hcv.setText(String.valueOf(storageUtils.retrieveInt("httpprobeconntmout") / 1000));
                final TextView hrv = (TextView) layout.findViewById(R.id.hrinput);
                hrv.setText(String.valueOf(storageUtils.retrieveInt("httpprobereadtmout") / 1000));

                builderPI.setTitle(getResources().getString(R.string.ProbeIntervalValues));
                builderPI.setPositiveButton(getResources().getString(R.string.saveTargetButton), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Every field is checked first, so a blank or non-numeric one saves nothing.
                        try {
                            // All seven int fields are parsed only to check them; the settling
                            // buffer is checked separately with Long.parseLong because it is saved
                            // as a long.
                            for (TextView v : new TextView[] {bgv, fgv, srv, ftv, lrv, hcv, hrv}) Integer.parseInt(String.valueOf(v.getText()));
                            Long.parseLong(String.valueOf(adv.getText()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(c, "Each value must be a whole number. Nothing was saved.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each save commits on its own, so the writes below happen one after
                        // another in this order.
                        storageUtils.saveBoolean("ProbingEnabled",                peb.isChecked());
                        // Seconds typed in are turned back into milliseconds, so "30" is stored as
                        // 30000.
                        storageUtils.saveInt("backgroundprobingintervalms",       (Integer.parseInt(String.valueOf(bgv.getText()))) * 1000);
                        storageUtils.saveInt("foregroundprobingintervalms",       (Integer.parseInt(String.valueOf(fgv.getText()))) * 1000);
                        storageUtils.saveInt("gridrefreshintervalms",             (Integer.parseInt(String.valueOf(srv.getText()))) * 1000);
                        storageUtils.saveLong("postConnChangeSettlingBuffer",     (Long.parseLong(String.valueOf(adv.getText()))) * 1000);
                        // Counts and days are stored exactly as typed, with no scaling.
                        storageUtils.saveInt("defaultFailureThreshold",           Integer.parseInt(String.valueOf(ftv.getText())));
                        storageUtils.saveInt("logretention",                      Integer.parseInt(String.valueOf(lrv.getText())));
                        storageUtils.saveInt("httpprobeconntmout",                (Integer.parseInt(String.valueOf(hcv.getText()))) * 1000);
                        storageUtils.saveInt("httpprobereadtmout",                (Integer.parseInt(String.valueOf(hrv.getText()))) * 1000);
                        Toast.makeText(c, getResources().getString(R.string.ValuesSaved), Toast.LENGTH_SHORT).show();
                    } });

                // Writes the resource defaults as they are, with no conversion, because those
                // strings already hold milliseconds. They are the same defaults the retrieve
                // methods return for unsaved keys.
                builderPI.setNegativeButton(getResources().getString(R.string.resettodefault), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Boolean.parseBoolean gives true only for the text "true", ignoring case;
                        // any other resource text stores false.
                        storageUtils.saveBoolean("ProbingEnabled",               Boolean.parseBoolean(getResources().getString(R.string.ProbingEnabled)));
                        storageUtils.saveInt("backgroundprobingintervalms",      Integer.parseInt(getResources().getString(R.string.backgroundprobingintervalms)));
                        storageUtils.saveInt("foregroundprobingintervalms",      Integer.parseInt(getResources().getString(R.string.foregroundprobingintervalms)));
                        storageUtils.saveInt("gridrefreshintervalms",            Integer.parseInt(getResources().getString(R.string.gridrefreshintervalms)));
                        storageUtils.saveLong("postConnChangeSettlingBuffer",    Long.parseLong(getResources().getString(R.string.postConnChangeSettlingBuffer)));
                        storageUtils.saveInt("defaultFailureThreshold",          Integer.parseInt(getResources().getString(R.string.defaultFailureThreshold)));
                        storageUtils.saveInt("logretention",                     Integer.parseInt(getResources().getString(R.string.logretention)));
                        storageUtils.saveInt("httpprobeconntmout",               Integer.parseInt(getResources().getString(R.string.httpprobeconntmout)));
                        storageUtils.saveInt("httpprobereadtmout",               Integer.parseInt(getResources().getString(R.string.httpprobereadtmout)));
                        Toast.makeText(c, getResources().getString(R.string.ValuesResetToDefault), Toast.LENGTH_SHORT).show();
                    }});
                // Builder.show creates the dialog and displays it in one step.
                builderPI.show();
                result = true;
        } else if (itemId == R.id.VersionItem) {
                // Built directly as an AlertDialog so its title, message and cancel behaviour can
                // be set on the dialog itself; the back key or a touch outside closes it.
                AlertDialog AboutDialog = new AlertDialog.Builder(this).create();
                AboutDialog.setTitle(getResources().getString(R.string.app_name) + " Release Notes: ");
                AboutDialog.setCanceledOnTouchOutside(true);
                AboutDialog.setCancelable(true);
                AboutDialog.setMessage(getResources().getString(R.string.releaseNotes));

                // The listener is empty because an AlertDialog button closes the dialog on its own
                // after a click.
                AboutDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AboutDialog.show();
                result = true;
        } else if (itemId == R.id.RateApp) {
                // RateApp and sendFeedbackEmail are not declared here, so they come from
                // parentActivity or one of its ancestors.
                RateApp();
                result=true;
        } else if (itemId == R.id.SendFeedback) {
                sendFeedbackEmail();
                result = true;
        }
        return result;
    }
}
