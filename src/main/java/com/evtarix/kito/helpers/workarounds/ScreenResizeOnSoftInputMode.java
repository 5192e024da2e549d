package com.evtarix.kito.helpers.workarounds;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evtarix.kito.BaseFragment;

/**
 * Full-screen windows are not resized for the soft keyboard, so the keyboard is found from the visible
 * part of the window: when it covers more than a quarter of the screen the fragment's onKeyBoardOpen is
 * called, when it goes away onKeyBoardClose. One listener per screen; a newly attached fragment replaces
 * the previous one.
 */
public class ScreenResizeOnSoftInputMode implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View content;
    private final BaseFragment fragment;
    private Boolean keyboardOpen = null;

    public static void assistActivity(Activity activity, BaseFragment fragment) {
        View content = activity.findViewById(android.R.id.content);
        // The screen's listener is kept as the tag of its content view.
        if (content.getTag() instanceof ScreenResizeOnSoftInputMode) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener((ScreenResizeOnSoftInputMode) content.getTag());
        }
        ScreenResizeOnSoftInputMode listener = new ScreenResizeOnSoftInputMode(content, fragment);
        content.setTag(listener);
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private ScreenResizeOnSoftInputMode(View content, BaseFragment fragment) {
        this.content = content;
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.getView() == null) {
            return;
        }
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int screenHeight = content.getRootView().getHeight();
        boolean open = screenHeight - visible.height() > screenHeight / 4;
        if (keyboardOpen == null || keyboardOpen != open) {
            keyboardOpen = open;
            if (open) {
                fragment.onKeyBoardOpen();
            } else {
                fragment.onKeyBoardClose();
            }
        }
    }
}
