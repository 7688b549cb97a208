/*
 * Checks that the licence check stores a refusal under the device's ID. The test sets ANDROID_ID
 * in Robolectric's secure settings, runs doCheck, then reads FirebaseDatabase's private values map
 * by reflection.
 */
package ru.obvador.foreman.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyLicenseCheckerCallbackTest {
    /** The licence server refuses, and the refusal reports this device as unlicensed. */
    @Test
    public void theCheckIsRefusedAndTheDeviceReported() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The point in this ID is expected back as an underscore, so "a1b2.c3" is looked up as the
        // key "a1b2_c3".
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2.c3");
        new MyLicenseCheckerCallback().doCheck(ctx);
        Field values = FirebaseDatabase.class.getDeclaredField("values");
        values.setAccessible(true);
        assertEquals("false", ((Map<?, ?>) values.get(FirebaseDatabase.getInstance())).get("a1b2_c3"));
    }
}
