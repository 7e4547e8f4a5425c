/*
 * Tests the AdSdk singleton under Robolectric: when initialization is accepted, how the log and
 * debug settings behave, and that AdBundle and StringParcelable read back intact. setUp resets the
 * instance, the init flag and the InitTask result, so each test starts uninitialized.
 */
package ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSdk();
    }

    @Test
    public void initializeFromAnotherThreadThenTheMainThread() throws Exception {
        AdSdk sdk = AdSdk.getInstance();
        // A null context and an empty app id are both refused, so sdkReady stays false after these
        // two calls.
        sdk.initialize(null, "app-1");
        sdk.initialize(context, "");
        assertFalse(sdk.sdkReady);
        // A stored uuid must survive initialization and not be replaced.
        Prefs.put(context, "uuid", "device-1");
        // The call is made off the main thread; await then runs the main looper until setup
        // finishes.
        Thread thread = new Thread(() -> sdk.initialize(context, "app-1"));
        thread.start();
        thread.join();
        TestSupport.await(() -> sdk.sdkReady && InitTask.instance.result != null);
        // Once ready, a second initialize with another id is ignored, so appId stays "app-1".
        sdk.initialize(context, "app-2");
        assertEquals("app-1", sdk.appId);
        assertEquals("device-1", Prefs.get(context, "uuid", ""));
        assertFalse(InitTask.instance.result.isEmpty());
    }

    @Test
    public void settingsAndLogging() {
        AdSdk sdk = AdSdk.getInstance();
        sdk.setChannel("store");
        sdk.setAdDebug(true);
        // With log debug off, messages are dropped even though the ad debug flag is set.
        Logger.log("hidden");
        assertTrue(ShadowLog.getLogsForTag("AdM_log").isEmpty());
        sdk.setLogDebug(true);
        Logger.log("shown");
        sdk.setLogDebug(false);
        Logger.log("hidden");
        // Only messages logged while log debug was on appear; both "hidden" lines are missing.
        assertEquals("[turn on log, turn on test ad, shown]", ShadowLog.getLogsForTag("AdM_log").stream()
                .map(item -> item.msg).toList().toString());
        assertEquals("store", sdk.channel);
        assertTrue(sdk.adDebug);
        assertEquals("3.7.5.3", sdk.getSDKVersion());
    }

    @Test
    public void adBundleReadsBackAsOneGraph() throws Exception {
        AdBundle bundle = new AdBundle();
        AdBundle.Slot slot = new AdBundle.Slot();
        slot.creative = new SlotCreative();
        AdBundle.SlotGroup group = new AdBundle.SlotGroup();
        group.slot = slot;
        group.items.add(slot);
        bundle.slots.add(slot);
        bundle.slotGroups.add(group);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bundle);
        AdBundle copy = (AdBundle) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        AdBundle.SlotGroup groupCopy = (AdBundle.SlotGroup) copy.slotGroups.get(0);
        assertSame(copy.slots.get(0), groupCopy.slot);
        assertSame(groupCopy.slot, groupCopy.items.get(0));
        assertNotNull(groupCopy.slot.creative);
        // A field that was never set comes back null, while the creative survives.
        assertNull(groupCopy.slot.extraData);
    }

    @Test
    public void stringParcelableReadsBackThroughCreator() {
        Parcel parcel = Parcel.obtain();
        new StringParcelable("value").writeToParcel(parcel, 0);
        // The parcel is rewound to its start so the creator reads what was just written.
        parcel.setDataPosition(0);
        assertEquals("value", StringParcelable.CREATOR.createFromParcel(parcel).value);
    }
}
