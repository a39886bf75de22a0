/*
 * Base for dialog fragments with a header bar. Subclasses supply a layout id, a title and view
 * setup. This class inflates the layout, calls initViews, then sets the title text and wires the
 * back image to dismiss. The back key reaches handleOnKeyDown through BaseDialogFragment's key
 * listener and also dismisses. Header views are found by fixed resource ids and skipped when a
 * layout lacks them.
 */
package com.talnero.logindialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnero.resource.ResourceIds;

public abstract class ActionDialogFragment extends BaseDialogFragment {

    protected Context context;

    /**
     * Consumes only back-key down events, by dismissing; any other key goes to the base method,
     * which returns false.
     */
    @Override
    protected boolean handleOnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }

        return super.handleOnKeyDown(keyCode, event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews runs before the title is set, so a subclass cannot read the header title
        // inside it.
        initViews(view);

        // header
        TextView titleText = view.findViewById(ResourceIds.ViewIds.game_title_text);
        if (titleText != null) {
            titleText.setText(getTitle());
        }

        ImageView backView = view.findViewById(ResourceIds.ViewIds.game_back_img);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    protected abstract String getTitle();
    protected abstract int getLayoutId();
    protected abstract void initViews(View view);
}
