/*
 * Stand-in for material-dialogs, which no reachable registry serves: a plain Dialog that shows the
 * custom view, with only the Builder members that this project calls, under the names it calls.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends Dialog {
    private MaterialDialog(Builder builder) {
        super(builder.context);
        // Last, since setCanceledOnTouchOutside(true) makes the dialog cancelable again.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        setContentView(builder.customView);
        setOnShowListener(builder.showListener);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View customView;
        private DialogInterface.OnShowListener showListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** false keeps back from closing the dialog. */
        public Builder ʼ(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** false keeps an outside touch from closing the dialog. */
        public Builder ʽ(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** true wraps the view in a scrolling container. */
        public Builder customView(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(view);
                view = scrollView;
            }
            customView = view;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            showListener = listener;
            return this;
        }

        /** Builds the dialog. */
        public MaterialDialog ʾ() {
            return new MaterialDialog(this);
        }
    }
}
