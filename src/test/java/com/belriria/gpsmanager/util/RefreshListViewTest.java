/*
 * Checks the rules RefreshListView keeps for the paged list screens, using forty plain rows. setUp
 * attaches an adapter, an item listener that records position minus one, and a refresh listener
 * that records each callback, then lays the list out. The tests show three rules. Header and
 * footer are not clickable, so the first row is position 1. onLoadingMore is asked once at the
 * bottom and again only after hideFooterView. Pulling the header down and releasing calls
 * onDownPullRefresh.
 */
package com.belriria.gpsmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list rules the paged list screens rest on (rows indexed position-1, one load at a time). */
@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {
    private RefreshListView list;
    private final List<String> calls = new ArrayList<>();
    private final List<Integer> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RefreshListView(activity, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position - 1));
        list.setOnRefreshListener(new OnRefreshListener() {
            public void onDownPullRefresh() {
                calls.add("refresh");
            }

            public void onLoadingMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        // Idling lays the list out, so scroll positions and touches act on real child views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyRowsAreClickableAndTheFirstRowIsPositionOne() {
        // With one header and one footer, forty rows take positions 1 to 40, with the header at 0
        // and the footer at 41.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(41));
        // Position 1 reaches the listener, which subtracts one and records row 0.
        assertTrue(list.performItemClick(null, 1, 1));
        assertEquals(List.of(0), clicked);
    }

    @Test
    public void loadingMoreIsAskedOnceAtTheBottomUntilTheFooterIsHidden() {
        // An idle scroll at the top asks for nothing.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(calls.isEmpty());
        // Selecting the last row brings the list to the bottom; of the two idle callbacks there,
        // only the first asks, because a load is already under way.
        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of("more"), calls);

        // hideFooterView ends the load, so the next idle callback at the bottom asks again.
        list.hideFooterView();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of("more", "more"), calls);
    }

    @Test
    public void pullingTheHeaderDownAndReleasingRefreshes() {
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 through 200 to 400 pulls the header down far enough that the release
        // triggers a refresh; the events are spaced 50 ms apart like a real drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(List.of("refresh"), calls);
    }
}
