/*
 * Alert dialog showing a title, a message and either a confirm/cancel pair or a single acknowledge
 * button. The chained setters only store values, so they must run before the dialog is first
 * created. onCreate then sets the layout, finds the views, fills them from the stored values,
 * wires the clicks and sets the window gravity and animation. Every button reports to the optional
 * listener and then dismisses the dialog.
 */
package com.meltatec.crm.utlis.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meltatec.crm.R;
import app.util.StringUtils;

public class CustomDialog extends AlertDialog {

    public Button confirmButton;
    public Button cancelButton;
    public Button iKnowButton;
    public TextView titleView;
    public TextView messageView;
    public LinearLayout buttonLayout;

    public String titleText;
    public String messageText;
    public String confirmText;
    public String cancelText;
    public String iKnowText;
    /**
     * When set, this takes precedence over messageText and makes links in the message clickable.
     */
    public SpannableStringBuilder spannableMessage;

    public DialogActionListener listener;
    /**
     * Stays null until applyWindowSettings runs during onCreate.
     */
    public Window window = null;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Hides the confirm/cancel row, so only the acknowledge button stays visible.
     */
    public final void showIKnowButton() {
        iKnowButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Requires findViews to have run first, otherwise each view field is null.
     */
    public final void fillViews() {
        // An empty or null title falls back to a default title, so a title is always shown.
        if (!StringUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        } else {
            titleView.setText("应用提示");
        }

        if (spannableMessage != null) {
            messageView.setText(spannableMessage);
            // The link movement method is needed for clickable spans in the message to respond to
            // taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (messageText != null) {
            messageView.setText(messageText);
        }

        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }

        // Setting iKnowText is what switches the dialog to single-button mode, and when it is null
        // both buttons stay visible.
        if (iKnowText != null) {
            iKnowButton.setText(iKnowText);
            showIKnowButton();
        }

        // Together these leave the buttons as the only way to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public final void setClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                CustomDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                CustomDialog.this.dismiss();
            }
        });

        // The acknowledge button reports onCancel, not onConfirm, so a listener cannot tell it
        // apart from the cancel button.
        iKnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                CustomDialog.this.dismiss();
            }
        });
    }

    public final void findViews() {
        buttonLayout = findViewById(R.id.button_layout);
        confirmButton = findViewById(R.id.button_confirm);
        iKnowButton = findViewById(R.id.button_iknow);
        cancelButton = findViewById(R.id.button_cancel);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
    }

    public CustomDialog setIKnowText(String iKnowText) {
        this.iKnowText = iKnowText;
        return this;
    }

    public CustomDialog setMessageText(String message) {
        this.messageText = message;
        return this;
    }

    public CustomDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CustomDialog setListener(DialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomDialog setSpannableMessage(SpannableStringBuilder spannableMessage) {
        this.spannableMessage = spannableMessage;
        return this;
    }

    /**
     * The order matters: the layout must exist before findViews, views must be found before
     * fillViews and setClickListeners, and the window is styled last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog);
        setCanceledOnTouchOutside(false);
        findViews();
        fillViews();
        setClickListeners();
        applyWindowSettings();
    }

    public CustomDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public CustomDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public interface DialogActionListener {
        void onConfirm();

        void onCancel();
    }
    /**
     * getWindow is read only here, after the content view is set, so the window field is ready
     * from the end of onCreate.
     */
    public final void applyWindowSettings() {
        window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogWindowAnim);
    }
}
