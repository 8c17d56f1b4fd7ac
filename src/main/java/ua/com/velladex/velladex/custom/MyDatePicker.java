/*
 * A DatePicker that asks its parent to stop intercepting touches as soon as a gesture starts on
 * it, outside layout-editor preview, so a scrolling container does not take over drags meant for
 * the picker.
 */
package ua.com.velladex.velladex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class MyDatePicker extends DatePicker   {


    public MyDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        if (!isInEditMode())
        {

        }

    }

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
        {

        }

    }

    public MyDatePicker(Context context) {
        super(context);
        if (!isInEditMode())
        {

        }

    }




    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        // Skipped in the layout editor preview.
        if(!isInEditMode())
        if(action == MotionEvent.ACTION_DOWN){
            ViewParent p = getParent();
            if(p != null)
                p.requestDisallowInterceptTouchEvent(true);
        }

        // Returning false leaves every event to the child views; the parent's disallow request
        // lasts until the gesture ends.
        return false;
    }




}
