/*
 * A bottom-anchored, full-width dialog with two sign-in choices. Tapping either starts
 * authorization through the CyanSdk singleton with the Activity given at construction, then
 * dismisses the dialog.
 */
package com.nornenix.ebook.app.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.sohu.cyan.android.sdk.api.CyanSdk;

public class CyanLoginDialog extends AppCompatDialog {

    /**
     * This Activity is handed to startAuthorize and is kept apart from the dialog's own context.
     */
    private Activity activity ;
    public CyanLoginDialog(Context context, Activity activity) {
        super(context, R.style.signin_dialog_style);
        this.activity = activity ;
        initViews() ;
    }

    private void initViews(){
        setContentView(R.layout.dialog_cy_login_layout) ;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.cy_login_qq).setOnClickListener(clickListener);
        findViewById(R.id.cy_login_wb).setOnClickListener(clickListener);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()){
                case R.id.cy_login_wb:
                    // Each view passes its own code to startAuthorize: 2 for the wb view and 3 for
                    // the qq view.
                    CyanSdk.getInstance(AppGlobals.getApplication()).startAuthorize(2, activity);
                    break;

                case R.id.cy_login_qq:
                    CyanSdk.getInstance(AppGlobals.getApplication()).startAuthorize(3, activity);
                    break;
            }
            // This runs after either case, and for any other id too, so the dialog closes once
            // authorization has been started.
            dismiss();
        }
    };
}
