package com.mivorio.dev554305.app563165;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager; the activity clears activeView whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
