package com.ralvobex.rakuen;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Test
    public void launchShowsStartupScreenWithLoadingDialog() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartupFragment2);
        // The loading dialog is the first one shown; the device check may have closed it already.
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        assertTrue(first instanceof CustomProgressDialog);
    }
}
