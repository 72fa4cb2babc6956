/*
 * Checks that Settings shows the saved tone and offers the tone list in a popup with that tone
 * checked. It also checks that picking another tone saves it, shows a toast, closes the popup and
 * becomes the tone MyService then loads.
 */
package norromex.donottouchmycellphonesecurityprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void choosingToneSavesItForTheService() throws Exception {
        // Index 4 is saved before launch, and the screen shows Tone5 with a5 checked, so the
        // stored value is a zero-based index.
        YourPreference.getInstance(RuntimeEnvironment.getApplication()).save_tone("tone", 4);
        Settings settings = Robolectric.setupActivity(Settings.class);
        TextView name = settings.findViewById(R.id.sugg_tones);
        assertEquals("Tone5", name.getText().toString());

        Phone.tap(settings.findViewById(R.id.tones_layout));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RadioGroup group = popup.getContentView().findViewById(R.id.radio_group);
        assertEquals(R.id.a5, group.getCheckedRadioButtonId());

        Phone.tap(group.findViewById(R.id.a2));
        assertEquals("Tone2", name.getText().toString());
        assertEquals("Tone Saved", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        // Tapping a2 saves index 1, and a newly started service loads tones[1]. The extra
        // MyService built here is used only to read its tones field.
        assertEquals(new MyService().tones[1], shadowOf(MyServiceTest.start().get().mediaPlayer).getSourceResId());
    }
}
