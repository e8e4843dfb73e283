/*
 * Two-button confirm dialog whose texts and listener are set through public fields before the
 * dialog is first shown. On creation, onCreate inflates the layout and initViews copies those
 * fields into the views. A click on either button reports confirm true or false to the listener
 * and then dismisses the dialog.
 */
package com.meltatec.crm.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meltatec.crm.R;

public class CommomDialog extends Dialog implements View.OnClickListener {

    /**
     * Always written to the content view, so null leaves it empty, unlike the other texts, which
     * keep the layout default when empty.
     */
    public String content; // 内容

    public String confirmText; // 确认按钮的文字

    public String cancelText; // 取消按钮的文字

    public String titleText; // 标题文字

    public ButtonClickListener listener;

    public TextView contentView;

    public TextView confirmView;

    public TextView cancelView;

    public TextView titleView;

    protected CommomDialog(Context context) {
        super(context);
    }

    /**
     * Needs the layout already set by onCreate, because every findViewById here must find its
     * view.
     */
    public final void initViews() {
        titleView = findViewById(R.id.titleTv);
        contentView = findViewById(R.id.contentTv);
        cancelView = findViewById(R.id.cancel_del);
        confirmView = findViewById(R.id.determine_del);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Runs only once, from onCreate, so later field changes do not reach the views.
        contentView.setText(content);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is optional, and both buttons dismiss the dialog whether a listener is set
        // or not.
        switch (view.getId()) {
            case R.id.cancel_del:
                if (listener != null) {
                    listener.onButtonClick(this, false);
                }
                break;
            case R.id.determine_del:
                if (listener != null) {
                    listener.onButtonClick(this, true);
                }
                break;
            // Clicks from any other view return early, so the dialog stays open.
            default:
                return;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_popup_window);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public interface ButtonClickListener {
        void onButtonClick(Dialog dialog, boolean confirm);
    }
}
