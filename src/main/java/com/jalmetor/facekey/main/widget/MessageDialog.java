/*
 * Shows a first-login message whose middle part is a coloured, non-underlined link, with confirm
 * and cancel buttons that notify an optional listener and then close the dialog. bindListener uses
 * the buttons found in initView, so initView must run first.
 */
package com.jalmetor.facekey.main.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.widget.span.MessageLinkSpan;
import com.jalmetor.facekey.main.widget.span.NoUnderLineSpan;

public class MessageDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * May stay null; both buttons still dismiss the dialog without it.
     */
    private OnDialogClickListener mClickListener;

    public MessageDialog(@NonNull Context context) {
        super(context, R.style.FullScreenDialog);
    }

    public MessageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setClickListener(OnDialogClickListener listener) {
        mClickListener = listener;
    }

    private TextView mConfirmView;
    private TextView mCancelView;
    private TextView mContentView;

    @Override
    public void initView() {
        mConfirmView = findViewById(R.id.tv_confirm);
        mCancelView = findViewById(R.id.tv_cancel);
        mContentView = findViewById(R.id.tv_content);
        // The span range 17..34 is fixed, so the string resource must be at least 34 characters
        // long or setSpan throws IndexOutOfBoundsException. Any translation must also keep the
        // link text at those positions.
        SpannableString spannable = new SpannableString(getContext().getString(R.string.str_first_login));
        // Characters 17..34 of the text are shown as a clickable link without underline
        spannable.setSpan(new MessageLinkSpan(getContext(), 0), 17, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new NoUnderLineSpan(), 17, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.blue_start)), 17, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContentView.setText(spannable);
        // LinkMovementMethod delivers taps in the TextView to clickable spans; without it the link
        // range would not react.
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void bindListener() {
        mConfirmView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener is called before dismiss(). Clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (mClickListener != null) mClickListener.cancel();
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mClickListener != null) mClickListener.confirm();
                dismiss();
                break;
        }
    }

    @Override
    public int getLayout() {
        // This layout must contain tv_confirm, tv_cancel and tv_content, or the lookups in
        // initView return null.
        return R.layout.dialog_message;
    }
}
