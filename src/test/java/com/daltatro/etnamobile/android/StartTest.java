package com.daltatro.etnamobile.android;

import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signsInAndOpensMainScreen() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        assertEquals(6, AppRun.tabs(main).getTabCount());
    }
}
