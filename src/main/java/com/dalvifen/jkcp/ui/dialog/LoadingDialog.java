/*
 * A modal loading dialog with one message line. Its view is inflated in the constructor, so
 * setMessage can set the text before or after the dialog is shown, and onCreate applies the stored
 * message again once the content view is set. Touches outside the dialog do not dismiss it.
 */
package com.dalvifen.jkcp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvifen.jkcp.R;

public class LoadingDialog extends Dialog {

    private TextView mMsgText;
    private View contentView;
    private String mMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_Loading);
        contentView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        mMsgText = (TextView) contentView.findViewById(R.id.tv_msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setMessage(mMessage);
    }

    public void setMessage(String msg) {
        // A null or empty msg keeps the message from earlier, so show(null) shows the last text
        // again instead of clearing it.
        if (!TextUtils.isEmpty(msg)) {
            mMessage = msg;
        }
        if (!TextUtils.isEmpty(mMessage) && mMsgText != null) {
            mMsgText.setText(mMessage);
        }
    }

    public void show(String msg) {
        setMessage(msg);
        show();
    }

}
