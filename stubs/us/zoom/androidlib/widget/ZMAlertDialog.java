// Stand-in for the meeting SDK's alert dialog (a host SDK that needs a licence):
// its Builder delegates to android.app.AlertDialog.Builder.
package us.zoom.androidlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

public final class ZMAlertDialog {

    private ZMAlertDialog() {
    }

    public static class Builder {

        private final Context context;
        private int theme;
        private boolean cancelable = true;
        private View view;
        private int negativeTextId;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            Context ctx = theme != 0 ? new ContextThemeWrapper(context, theme) : context;
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setCancelable(cancelable);
            if (view != null) {
                builder.setView(view);
            }
            if (negativeTextId != 0) {
                builder.setNegativeButton(negativeTextId, negativeListener);
            }
            return builder.create();
        }
    }
}
