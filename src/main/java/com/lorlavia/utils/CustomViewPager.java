/*
 * ViewPager that can be stopped from taking touch gestures from its children through the global
 * flag Constant.ISITEMSCROLL. Otherwise it acts as a normal ViewPager.
 */
package com.lorlavia.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorlavia.Constant;

public class CustomViewPager extends ViewPager {  
	  
    public CustomViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public CustomViewPager(Context context) {  
        super(context);  
    }  

    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event) {  
          
        // When the flag is true, returning false means the pager never claims a drag, so swipes
        // reach the child views and do not turn pages; when it is false the default interception
        // decides.
        if(Constant.ISITEMSCROLL){  
            return false;  
        }else{  
            return super.onInterceptTouchEvent(event);  
        }  
    }

}
