/*
 * Builds a navigation drawer menu and the dialogs it opens, and keeps the music, sound-effect and
 * tracking settings in step with a private "settings" preferences file. setupDrawerMenu puts a
 * header, a footer and a MenuAdapter into the drawer list. The adapter draws each row, and
 * bindMenuClick attaches that row's action, which closes the drawer afterwards. The settings
 * dialog loads the three stored flags into check boxes and makes the activity their click
 * listener, so onClick writes changes back and starts or stops AudioService or toggles tracking.
 * getCount decides from app preferences whether the rate-us row shows, and refreshMenu checks this
 * again.
 */
package com.rennenia.kidspuzzlesanimals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.rennenia.applib.activity.BaseActivity;
import com.rennenia.kidspuzzleanimals.R;

import app.config.AppUtils;

/**
 * The View.OnClickListener interface serves only the settings check boxes; drawer rows get their
 * own anonymous listeners in bindMenuClick.
 */
public class SideMenuActivity extends BaseActivity implements View.OnClickListener {
    protected ListView drawerList;
    /**
     * Points at the private "settings" file; showSettingsDialog and onClick each reassign it
     * before reading, so no other setup is needed for those paths.
     */
    protected SharedPreferences preferences;
    protected LinearLayout settingsLayout;
    /**
     * onClick swaps these images when music or sound is toggled, so they must refer to views
     * before either check box changes state.
     */
    protected ImageView musicButton;
    protected ImageView sfxButton;
    /**
     * Replaced with fresh views every time the settings dialog is built, so they always refer to
     * the most recently opened dialog.
     */
    protected CheckBox musicCheckBox;
    protected CheckBox sfxCheckBox;
    protected CheckBox trackingCheckBox;
    protected DrawerLayout drawerLayout;

    public void setupDrawerMenu() {
        // Must run after the content view holding both ids is set; onBackPressed and every row
        // listener rely on drawerLayout being assigned here.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        final MenuAdapter menuAdapter = new MenuAdapter();
        View v = getLayoutInflater().inflate(R.layout.menu_title, drawerList, false);
        // Header and footer are added before setAdapter, which older ListView versions require;
        // the header shifts list positions by one, but the adapter still works with its own
        // 0-based positions.
        drawerList.addHeaderView(v);

        v = getLayoutInflater().inflate(R.layout.menu_items, drawerList, false);
        // Passing false for isSelectable keeps the footer from reacting to taps or selection.
        drawerList.addFooterView(v, null, false);

        drawerList.setAdapter(menuAdapter);
    }

    private class MenuAdapter extends BaseAdapter {
        /**
         * Titles and icons are parallel arrays: index i of each belongs to the same row and to
         * case i in bindMenuClick, so reordering one means reordering the others too.
         */
        String[] menuTitles = {
                getString(R.string.applib_sidemenu_settings_button),
                getString(R.string.applib_sidemenu_share_button),
                getString(R.string.applib_sidemenu_otherapps_button),
                getString(R.string.applib_sidemenu_about_us_button),
                getString(R.string.applib_sidemenu_rateus_button)
        };
        int menuIcons[] = {
                R.drawable.settings,
                R.drawable.share,
                R.drawable.otherapps,
                R.drawable.about_us,
                R.drawable.rate_us
        };


        @Override
        public int getCount() {
            // The last item (rate us) is hidden unless the rate-us prompt was shown and cancelled
            if (AppUtils.getPreferences(SideMenuActivity.this).getBoolean("RATE_US_SHOWN", false) &&
                    AppUtils.getPreferences(SideMenuActivity.this).getBoolean("RATE_US_CANCELED", true)) {
                // Both flags true (a missing cancel flag counts as true) gives all 5 rows;
                // otherwise 4, which drops index 4 because rows are always taken from the front of
                // the arrays.
                return menuTitles.length;
            } else {
                return menuTitles.length - 1;
            }
        }

        @Override
        public String getItem(int position) {
            // The ListView only asks for positions in 0..getCount()-1, so the index stays inside
            // the array.
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered; the text, icon and listener below are all
            // set again, so nothing carries over from the row's previous position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.menu_elem, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.left_menu_item);
            textView.setText(getItem(position));
            textView.setCompoundDrawablesWithIntrinsicBounds(menuIcons[position], 0, 0, 0);
            // Click handling is attached to the text view on every bind instead of through the
            // list's item-click callback.
            bindMenuClick(textView, position);

            return convertView;
        }
    }

    private void bindMenuClick(View textView, int position) {
        // Stays null for a position outside 0..4, and then the view keeps whatever listener it
        // already had.
        View.OnClickListener onClickListener = null;
        switch (position) {
            case 0:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSettingsDialog();
                        drawerLayout.closeDrawers();
                    }
                };
                break;
            case 1:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareApp();
                        drawerLayout.closeDrawers();
                    }
                };
                break;
            case 2:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherApps();
                        drawerLayout.closeDrawers();
                    }
                };
                break;
            case 3:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAboutUsDialog();
                        drawerLayout.closeDrawers();
                    }
                };
                break;
            case 4:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rate-us row at index 4 calls showAboutDialog, which is a different
                        // method from the showAboutUsDialog used at index 3.
                        showAboutDialog();
                        drawerLayout.closeDrawers();
                    }
                };
                break;
        }
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    public void refreshMenu() {
        // A new adapter makes getCount read the rate-us flags again, so the last row can appear or
        // vanish after those flags change.
        drawerList.setAdapter(new MenuAdapter());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a press with the drawer closed reaches
        // BaseActivity's handling.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            super.onBackPressed();
        }
    }

    protected void showAllUnlockedDialog() {
        // extended dialog
        Dialog dialog;
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null root because the builder supplies the dialog's parent view.
        View view = inflater.inflate(R.layout.dialog_you_unlocked_all, null);
        builderSingle.setView(view);
        builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog = builderSingle.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Nothing to do.
            }
        });
        dialog.show();
    }


    /**
     * Shows the settings dialog.
     */
    private void showSettingsDialog() {
        // extended dialog
        Dialog dialog;
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.settings_layout, null);

        builderSingle.setView(view);
        builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Check boxes are looked up by id: check1 is music, check2 is tracking and check3 is sound
        // effects, matching the branches in onClick.
        settingsLayout = view.findViewById(R.id.settings_layout);
        musicCheckBox = settingsLayout.findViewById(R.id.check1);
        sfxCheckBox = settingsLayout.findViewById(R.id.check3);
        trackingCheckBox = settingsLayout.findViewById(R.id.check2);

        // All three flags default to true, so on a first run with nothing stored every box shows
        // checked.
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // retrieve settings
        if (preferences.getBoolean("musicOnOff", true)) {
            musicCheckBox.setChecked(true);
        } else {
            musicCheckBox.setChecked(false);
        }


        if (preferences.getBoolean("fxOnOff", true)) {
            sfxCheckBox.setChecked(true);
        } else {
            sfxCheckBox.setChecked(false);
        }

        if (preferences.getBoolean("tracking", true)) {
            trackingCheckBox.setChecked(true);
        } else {
            trackingCheckBox.setChecked(false);
        }
        // The activity handles these clicks in onClick; by the time it runs, the box already shows
        // its new checked state.
        musicCheckBox.setOnClickListener(this);
        sfxCheckBox.setOnClickListener(this);
        trackingCheckBox.setOnClickListener(this);

        dialog = builderSingle.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Nothing to do
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Log.d("Kids", "onClick");
        int id = v.getId();
        if (id == R.id.check1) {
            preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Icon
            if (((CheckBox) v).isChecked()) {
                // Writes only when the stored value differs from the box, so a repeated click does
                // not start the service or swap the icon again.
                if (!preferences.getBoolean("musicOnOff", true)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("musicOnOff", true);
                    // commit writes synchronously, so the new value is stored before the service
                    // is started below.
                    prefsEditor.commit();
                    // start background music
                    startService(new Intent(getBaseContext(), AudioService.class));
                    musicButton.setImageResource(R.drawable.music_on_selector);
                }
            } else {
                // Reading with a default of true treats an unset flag as on, so unchecking the box
                // on a first run still stores false and stops the music.
                if (preferences.getBoolean("musicOnOff", true)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("musicOnOff", false);
                    prefsEditor.commit();
                    // stop background music
                    stopService(new Intent(getBaseContext(), AudioService.class));
                    musicButton.setImageResource(R.drawable.music_off_selector);
                }
            }
        } else if (id == R.id.check3) {
            Log.d("Kids", "Clicked on check");
            preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Icon
            if (((CheckBox) v).isChecked()) {
                // Follows the music branch but without a service: only the stored flag and the
                // sfxButton image change.
                if (!preferences.getBoolean("fxOnOff", true)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("fxOnOff", true);
                    prefsEditor.commit();
                    sfxButton.setImageResource(R.drawable.button_sfx_on);
                }
            } else {
                if (preferences.getBoolean("fxOnOff", true)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("fxOnOff", false);
                    prefsEditor.commit();
                    sfxButton.setImageResource(R.drawable.button_sfx_off);
                }
            }
        } else if (id == R.id.check2) {
            preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
            if (((CheckBox) v).isChecked()) {
                if (!preferences.getBoolean("tracking", true)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("tracking", true);
                    prefsEditor.commit();
                    // The stored flag and the AppUtils call always get the same value, so the
                    // check box, the preferences and AppUtils agree.
                    AppUtils.setTrackingEnabled(this, true);
                }
            } else {
                if (preferences.getBoolean("tracking", true)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("tracking", false);
                    prefsEditor.commit();
                    AppUtils.setTrackingEnabled(this, false);
                }
            }
        }
    }

    @Override
    protected String getMarketUrl() {
        return getString(R.string.applib_app_market_uri);
    }

    /**
     * Shows the about dialog.
     */
    private void showAboutUsDialog() {

        // extended dialog
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.about_us_layout, null);
        dialogBuilder.setView(dialogView);

        // The close button needs no code because a positive button dismisses the dialog by
        // default.
        dialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do.
            }
        });

        // Fallback text used if the package lookup or the integer resource fails; otherwise, for
        // example, versionName "1.2" with applib_version 7 gives "1.2.7".
        String version = getString(R.string.version_about);
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + "." + getResources().getInteger(R.integer.applib_version);
        } catch (Exception e) {

            e.printStackTrace();
        }
        TextView versionView = dialogView.findViewById(R.id.about_version);
        versionView.setText(version);
        TextView wwwView = dialogView.findViewById(R.id.about_www_exa);
        // LinkMovementMethod makes links inside the text tappable; without it they would be drawn
        // but do nothing.
        wwwView.setMovementMethod(LinkMovementMethod.getInstance());
        final TextView emailView = dialogView.findViewById(R.id.about_email_exa);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built again on each tap in the same way as the version shown above, with the
                // same fallback.
                String versionString = getString(R.string.version_about);
                try {
                    versionString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                            + "." + getResources().getInteger(R.integer.applib_version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                // The body starts with blank lines so the user types above a footer giving the app
                // name, app version, OS release and device model.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n--------------------------------------------------"
                        + "\nAPP: " + getString(R.string.app_name) + " v." + versionString
                        + "\nVersion: " + Build.VERSION.RELEASE
                        + "\nModel: " + Build.MODEL
                );
                // The chooser has an empty title; startActivity throws ActivityNotFoundException
                // if no app can handle the intent.
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        Dialog dialog = dialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Nothing to do
            }
        });
        dialog.show();
    }
}
