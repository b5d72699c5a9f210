/*
 * Layout that catches the back key before the input method handles it and reports each complete
 * press to a listener. NativeInput uses it as its overlay container, so back closes the whole
 * input rather than only the keyboard.
 */
package com.drabenex.nativeInput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class NativeInputLayout extends RelativeLayout {

    private OnBackPressedListener onBackPressedListener;

    public NativeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeInputLayout(Context context) {
        super(context);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Tracking the down event and acting on an uncanceled up counts one whole press; repeats
        // and canceled presses fall through to normal dispatch.
        if (onBackPressedListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    onBackPressedListener.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener on detach so the layout no longer refers to it.
        onBackPressedListener = null;
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
