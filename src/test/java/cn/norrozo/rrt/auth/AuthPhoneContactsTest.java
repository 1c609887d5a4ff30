/*
 * Registers a fake contacts provider as the phone's address book, then tests binding a phone
 * number, matching contacts to users and inviting by SMS. AddressBook answers every query with two
 * rows, one matched to an account and one not. DeniedAddressBook throws instead, to show that the
 * loading dialog still closes. Each contacts test registers its provider under
 * ContactsContract.AUTHORITY before the contacts screen opens.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.contact.BindingTelNumActivity;
import cn.norrozo.rrt.ui.contact.InvitePhoneContactActivity;
import cn.norrozo.rrt.ui.contact.PhoneContactsActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Bind my phone, match the phone's contacts to users, invite one by SMS. */
@RunWith(RobolectricTestRunner.class)
public class AuthPhoneContactsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The phone's address book: one colleague with an account, one without. */
    public static class AddressBook extends ContentProvider {
        /**
         * Returning true tells the system the provider started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and order, and always returns the same two rows
         * with id, name and number columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // This number is written with a dash and a space, unlike the second row.
            c.addRow(new Object[]{"1", "Chen Gang", "138-0000 0004"});
            c.addRow(new Object[]{"2", "Aunt Li", "13911112222"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An address book the app may not read (contacts permission denied). */
    public static class DeniedAddressBook extends AddressBook {
        /**
         * Every query fails the way a read without READ_CONTACTS would.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
        }
    }

    @Test
    public void contactsDenied_loadingEnds() {
        Robolectric.setupContentProvider(DeniedAddressBook.class, ContactsContract.AUTHORITY);
        AuthScreens.signIn("teacher01", "teach123");
        AuthScreens.open(PhoneContactsActivity.class, null);
        // Even though the query throws, the loading dialog must end up closed.
        AuthScreens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindPhone_thenContactsMatchedAndInviteBySms() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AuthScreens.signIn("teacher01", "teach123");
        BindingTelNumActivity bind = AuthScreens.open(BindingTelNumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindingTelNumActivity.class));
        ((EditText) bind.findViewById(R.id.phone_number_edit)).setText("13812345678");
        // The title action saves the number for user 10001 on the server and starts the contacts
        // screen.
        AuthScreens.clickTitleAction(bind);
        Intent contactsIntent = AuthScreens.started(bind, PhoneContactsActivity.class);
        assertEquals("13812345678", server.store().user(10001).get("phone").getAsString());

        PhoneContactsActivity contacts = AuthScreens.open(PhoneContactsActivity.class, contactsIntent);
        ListView list = contacts.findViewById(R.id.lv_phonecontacts);
        // The test waits for both address book rows. Their order is not assumed, which is why the
        // rows are told apart by name below.
        AuthScreens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Drawn.check(contacts);
        View stranger = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.name_text)).getText().toString();
            // The contact matched to an account shows the add button, and the other row is kept as
            // the one to invite.
            if (name.contains("Chen Gang")) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.add_btn).getVisibility());
            } else {
                stranger = row;
            }
        }
        stranger.findViewById(R.id.invite_btn).performClick();
        Intent inviteIntent = AuthScreens.started(contacts, InvitePhoneContactActivity.class);

        InvitePhoneContactActivity invite = AuthScreens.open(InvitePhoneContactActivity.class, inviteIntent);
        invite.findViewById(R.id.send_invite_btn).performClick();
        // Sending the invite starts an SMS compose intent to the unmatched number, with a body
        // that begins with the signed-in user's name.
        Intent sms = org.robolectric.Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13911112222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Wang Li"));
    }

    @Test
    public void bindPhone_wrongNumberIsNotSent() {
        AuthScreens.signIn("teacher01", "teach123");
        // A null intent is enough to open this screen.
        BindingTelNumActivity bind = AuthScreens.open(BindingTelNumActivity.class, null);
        ((EditText) bind.findViewById(R.id.phone_number_edit)).setText("12345");
        AuthScreens.clickTitleAction(bind);
        // Five digits fail the local phone check, so the stored phone keeps its seeded value.
        assertEquals("请输入合法的手机号", AuthScreens.latestToast());
        assertEquals("13800000001", server.store().user(10001).get("phone").getAsString());
    }
}
