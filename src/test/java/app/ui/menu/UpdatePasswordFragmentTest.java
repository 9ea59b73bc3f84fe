/*
 * Drives the password change form shown in ParentalControlActivity. It stores a known old
 * password, fills the three fields, presses the positive button, and reads the field errors, the
 * latest toast and the stored password. The cases run in sequence on one activity, so the saved
 * password changes partway through and later submissions are checked against the new one.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.PasswordStore;

import brtec.netflix.playcine.R;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordFragmentTest {
    private ParentalControlActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Stored after the activity is built, so every old-password check is against 1234 until a
        // successful update replaces it.
        new PasswordStore(activity).savePassword("1234");
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Types the three fields, presses update, and returns the old and confirm fields' errors. */
    private String submit(String oldPassword, String newPassword, String confirm) {
        field(R.id.etOldPassword).setText(oldPassword);
        field(R.id.etNewPassword).setText(newPassword);
        field(R.id.etConfirmPassword).setText(confirm);
        // Errors are cleared first so each call reports only what this press set; a null error
        // becomes the text "null" when joined.
        field(R.id.etOldPassword).setError(null);
        field(R.id.etConfirmPassword).setError(null);
        activity.findViewById(R.id.btn_positive).performClick();
        return field(R.id.etOldPassword).getError() + "|" + field(R.id.etConfirmPassword).getError();
    }

    @Test
    public void validatesInOrderThenSavesTheNewPassword() {
        assertEquals("Update", ((android.widget.Button) activity.findViewById(R.id.btn_positive)).getText().toString());
        assertEquals("Required|null", submit("", "5678", "5678"));
        assertEquals("null|null", submit("1234", "", ""));
        assertEquals("Required", String.valueOf(field(R.id.etNewPassword).getError()));
        assertEquals("null|Required", submit("1234", "5678", ""));
        // A mismatch is reported even though the old password is also wrong, so matching is
        // checked before the old password.
        assertEquals("null|Passwords do not match", submit("wrong", "5678", "8765"));
        assertEquals("Invalid password|null", submit("wrong", "5678", "5678"));
        // No failed submission shows a toast.
        assertNull(ShadowToast.getLatestToast());

        assertEquals("null|null", submit("1234", "5678", "5678"));
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", new PasswordStore(activity).getPassword(""));
        // Once the update succeeds, 1234 is rejected, so the new password has replaced the old
        // one.
        assertEquals("Invalid password|null", submit("1234", "9999", "9999"));
    }
}
