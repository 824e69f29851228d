/*
 * Builds a password prompt in code, without a layout file: a vertical stack of an optional bold
 * title, an optional message, a masked single-line field and a row of up to two buttons. The
 * Builder collects the texts and click listeners, and create() assembles the views. The Builder
 * keeps a reference to the field it created, so getWifiPassword, setWifiPassword and showKeyboard
 * act on the live field after create(). Before create() they use the stored password or do
 * nothing.
 */
package com.velleno.rasa.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a Wi-Fi password: a title, the network name (the message), a password field and
 * two buttons. Built with its Builder; the Builder gives the password typed.
 */
public class WifiCustomDialog extends Dialog {

    public WifiCustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private int positiveTextId;
        private int negativeTextId;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Stays null until create(); each later create() replaces it, so the accessors refer to
         * the most recently built dialog.
         */
        private EditText passwordEdit;
        /**
         * Holds a password given before create(); create() copies it into the new field.
         */
        private String wifiPassword;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The network name shown above the password field. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveTextId = textId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeTextId = textId;
            negativeListener = listener;
            return this;
        }

        /** The password typed (or set), "" if none. */
        public String getWifiPassword() {
            if (passwordEdit != null) {
                // Once a field exists, its current text wins over the stored value, so edits the
                // user made are returned.
                return passwordEdit.getText().toString();
            }
            return wifiPassword == null ? "" : wifiPassword;
        }

        public void setWifiPassword(String password) {
            wifiPassword = password;
            if (passwordEdit != null) {
                passwordEdit.setText(password);
                // Places the cursor after the last character instead of at the start.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        }

        /** Focuses the password field and opens the soft keyboard for it. */
        public void showKeyboard() {
            // Before create() there is no field to focus, so the call does nothing.
            if (passwordEdit == null) return;
            passwordEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public WifiCustomDialog create() {
            final WifiCustomDialog dialog = new WifiCustomDialog(context);
            // Turns 16dp into pixels; for example, density 2.0 gives 32 px on every side, and half
            // of it (16 px) above and below the message.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setPadding(0, padding / 2, 0, padding / 2);
                root.addView(messageView);
            }

            passwordEdit = new EditText(context);
            passwordEdit.setSingleLine(true);
            // The password variation hides the typed characters; the text class remains the base
            // class.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (wifiPassword != null) {
                passwordEdit.setText(wifiPassword);
            }
            root.addView(passwordEdit, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // A text id of 0 means the button was never set, so it is left out. Width 0 with
            // weight 1 splits the row evenly between the buttons that are added. The negative
            // button is added first, so it sits on the left.
            if (negativeTextId != 0) {
                buttons.addView(makeButton(dialog, negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveTextId != 0) {
                buttons.addView(makeButton(dialog, positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            return dialog;
        }

        private Button makeButton(final WifiCustomDialog dialog, int textId,
                                  final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, it decides whether the dialog closes, because the
                    // click does not dismiss it. Without a listener, the button just dismisses the
                    // dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }
    }
}
