package vide.me.videoemail.UtilGUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/*
 * A button with three states (0, 1, 2): each click moves to the next one before the click listener runs.
 */
public class TriToggleButton extends Button {

    private int state;

    public TriToggleButton(Context context) {
        super(context);
    }

    public TriToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        state = (state + 1) % 3;
        return super.performClick();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
