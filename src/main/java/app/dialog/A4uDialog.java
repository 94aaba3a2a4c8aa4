package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.lib.core.model.AppPreview;
import app.res.ResourceIds;
import app.res.ResourceLayouts;

import com.rennenia.applib.apps4u.A4UInstallVerifier;

/**
 * Full-screen "front apps for you" picture: a click on it opens the app in the store
 * and schedules the install check, the close button dismisses it
 */
public class A4uDialog extends Dialog {

    public A4uDialog(Activity activity, final AppPreview preview) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLayouts.dialog_a4u);
        ImageView image = findViewById(ResourceIds.applib_fa4u_ad_image);
        image.setImageBitmap(preview.getBitmap());
        image.setContentDescription(preview.getDescription());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + preview.getPackageName()));
                getContext().startActivity(intent);
                A4UInstallVerifier.scheduleVerify(getContext(), preview.getPackageName(), "METHOD_FA4U");
                dismiss();
            }
        });
        findViewById(ResourceIds.applib_dialog_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
