/*
 * Builds a non-cancelable dialog with one action button from an inflated layout. The Builder
 * constructor creates the dialog and attaches the inflated view, and the setters only store values
 * in fields. build() then wires the button and calls show(false), which copies the title and
 * message into the view and sets the cancel flags. show() never calls Dialog.show(), so the caller
 * must display the dialog that build() returns.
 */
package com.m7.imkfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sdkres.Ids;
import sdkres.Layouts;
import sdkres.Styles;

public class TcpExitDiaglog extends Dialog {

    public TcpExitDiaglog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        /**
         * Each Builder creates and owns exactly one dialog, so calling build() twice configures
         * and returns the same instance.
         */
        public TcpExitDiaglog dialog;
        public View contentView;

        public String title;
        public String message;
        public String buttonText;
        public int buttonTextColor;
        public View.OnClickListener buttonListener;

        public Builder(Context context) {
            dialog = new TcpExitDiaglog(context, Styles.commonDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout's root params are dropped and the
            // WRAP_CONTENT params passed below size it.
            contentView = inflater.inflate(Layouts.tcp_exit_dialog, null);

            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Applies the stored text to the view each time it runs, so setters called after build()
         * take effect only if show() runs again.
         */
        public final void show(boolean cancelable) {
            // A non-null title is always written, so an empty string clears the layout's default
            // title.
            if (title != null) {
                // 设置dialog的title
                ((TextView) contentView.findViewById(Ids.tv_title)).setText(title);
            }

            // An empty or null message keeps whatever text the layout already has.
            if (!TextUtils.isEmpty(message)) {
                // 设置dialog的message
                ((TextView) contentView.findViewById(Ids.message_content)).setText(message);
            }

            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
        }

        public TcpExitDiaglog build() {

            // Switches the layout to its single-button row, since build() only wires that button.
            showSingleButtonLayout();

            // 添加单个按钮和事件
            contentView.findViewById(Ids.singleButton).setOnClickListener(buttonListener);
            // A null label falls back to the built-in default text.
            if (buttonText != null) {
                ((TextView) contentView.findViewById(Ids.singleButton)).setText(buttonText);
            } else {
                ((TextView) contentView.findViewById(Ids.singleButton)).setText("返回");
            }
            ((TextView) contentView.findViewById(Ids.singleButton)).setTextColor(buttonTextColor);

            // Back press and outside touch cannot close the dialog, so the button listener is the
            // only way out.
            show(false);
            return dialog;
        }


        /**
         * Set the dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the single button text, text color and listener
         */
        public Builder setSingleButton(String buttonText, int color, View.OnClickListener listener) {
            this.buttonText = buttonText;
            this.buttonTextColor = color;
            this.buttonListener = listener;
            return this;
        }


        public final void showSingleButtonLayout() {
            contentView.findViewById(Ids.singleButtonLayout).setVisibility(View.VISIBLE);
            contentView.findViewById(Ids.twoButtonLayout).setVisibility(View.GONE);
        }

    }
}
