package com.dormevel.iot.gpio.data;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A rotary knob: the stator image with the rotor image on top, both w x h pixels. Dragging turns
 * the rotor to the finger's angle, clockwise from the top, and reports it as 0 to 100 percent
 * through onRotate. A tap without a drag switches the rotor between its on and off images and
 * reports the new state through onStateChange; the knob starts off.
 */
public class RoundKnobButton extends RelativeLayout {

    private final ImageView rotorImageView;
    private final int rotorOnResource;
    private final int rotorOffResource;
    private final int width;
    private final int height;
    private final int touchSlop;

    private RoundKnobButtonListener listener;
    private boolean state = false;
    private float downX, downY;
    private boolean dragging;

    public RoundKnobButton(Context context, int back, int rotoron, int rotoroff, int w, int h) {
        super(context);
        rotorOnResource = rotoron;
        rotorOffResource = rotoroff;
        width = w;
        height = h;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        ImageView statorImageView = new ImageView(context);
        statorImageView.setImageResource(back);
        addView(statorImageView, new LayoutParams(w, h));

        rotorImageView = new ImageView(context);
        rotorImageView.setImageResource(rotoroff);
        addView(rotorImageView, new LayoutParams(w, h));
    }

    public void SetListener(RoundKnobButtonListener l) {
        listener = l;
    }

    public void setRotorPercentage(int percentage) {
        rotorImageView.setRotation(percentage * 3.6f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    double angle = Math.toDegrees(Math.atan2(event.getX() - width / 2f,
                            height / 2f - event.getY()));
                    int percentage = (int) Math.round((angle < 0 ? angle + 360 : angle) / 3.6);
                    setRotorPercentage(percentage);
                    if (listener != null) {
                        listener.onRotate(percentage);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    state = !state;
                    rotorImageView.setImageResource(state ? rotorOnResource : rotorOffResource);
                    if (listener != null) {
                        listener.onStateChange(state);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface RoundKnobButtonListener {
        void onStateChange(boolean newstate);

        void onRotate(int percentage);
    }
}
