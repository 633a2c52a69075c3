/*
 * Stand-in for the wearable support library's WatchViewStub (not served by any registry here): a
 * FrameLayout that inflates its rectLayout or its roundLayout, by the screen's roundness, as soon
 * as it is created.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
        boolean round = getResources().getConfiguration().isScreenRound();
        int layout = array.getResourceId(round ? R.styleable.WatchViewStub_roundLayout : R.styleable.WatchViewStub_rectLayout, 0);
        array.recycle();
        LayoutInflater.from(context).inflate(layout, this);
    }

    /** The layout is in from the start, so the listener is called at once. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        listener.onLayoutInflated(this);
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
