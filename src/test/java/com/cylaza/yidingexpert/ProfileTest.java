/*
 * Exercises the profile screens end to end against the server fixture held in the inherited server
 * field. Each test signs in and opens UserInfoActivity through profile(), then acts through small
 * helpers that click, fill dialog fields and press OK, idling the main looper after each click so
 * that posted work runs. Server answers arrive asynchronously, so results are awaited with
 * waitFor. The assertions then check both what the screen shows and what the fixture has stored
 * through expert, pendingChanges, password, documents and upload.
 */
package com.cylaza.yidingexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cylaza.yidingexpert.activities.AddCertificateActivity;
import com.cylaza.yidingexpert.activities.CertificateActivity;
import com.cylaza.yidingexpert.activities.CertificateViewActivity;
import com.cylaza.yidingexpert.activities.UserInfoActivity;
import com.cylaza.yidingexpert.events.UserInfoEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile, its edits, the password, the avatar and the certificates. */
public class ProfileTest extends ServerTestBase {
    /**
     * These are adapter positions of rows in the profile list, where row 0 shows the user name and
     * row 1 the name; PASSWORD at 10 is the last of the 11 rows that rows() asks for.
     */
    private static final int CERTIFICATION = 5, EMAIL = 6, ADDRESS = 7, BRIEF = 8, PASSWORD = 10;

    @Test
    public void theProfileShowsTheExpertAndAUserInfoEventReloadsIt() {
        UserInfoActivity profile = profile();
        assertEquals("expert1", value(profile, 0));
        assertEquals("张明远", value(profile, 1));
        // The fixture expert's Certification of 2 matches the two documents that
        // theCertificationRowListsTheDocuments finds.
        assertEquals("2", value(profile, CERTIFICATION));
        assertEquals("expert1@example.com", value(profile, EMAIL));
        assertEquals("明清瓷器鉴定，尤擅青花与粉彩", value(profile, BRIEF));

        // Only the fixture's record changes here, so the new address can reach the screen and
        // Common's expert only through the reload that the event triggers.
        server.expert("expert1").addProperty("Address", "杭州市西湖区");
        EventBus.getDefault().post(new UserInfoEvent());
        waitFor(() -> "杭州市西湖区".equals(value(profile, ADDRESS)));
        assertEquals("杭州市西湖区", Common.getExpert().getAddress());
    }

    @Test
    public void anEditedEmailIsSavedAndShown() {
        UserInfoActivity profile = profile();
        AlertDialog dialog = tap(rows(profile), EMAIL);
        // The edit dialog opens already filled with the current value.
        assertEquals("expert1@example.com", text(dialog, R.id.editText_userinfo));
        set(dialog, R.id.editText_userinfo, "new@example.com");
        ok(dialog);
        waitFor(() -> "new@example.com".equals(value(profile, EMAIL)));
        // The email is stored on the account directly, unlike the brief below.
        assertEquals("new@example.com", str(server.expert("expert1"), "Email"));
    }

    @Test
    public void aShortBriefIsRefusedAndALongerOneIsHeldForReview() {
        UserInfoActivity profile = profile();
        AlertDialog dialog = tap(rows(profile), BRIEF);
        set(dialog, R.id.editText_userinfo, "青花瓷");
        ok(dialog);
        // A three-character brief is refused on the client: the error sits on the wrapper and the
        // dialog stays open.
        assertEquals("擅长的字数不能少于10个字",
                ((TextInputLayout) dialog.findViewById(R.id.editText_wrapper)).getError());
        assertTrue(dialog.isShowing());

        set(dialog, R.id.editText_userinfo, "宋元明清瓷器鉴定，尤擅青花");
        ok(dialog);
        assertFalse(dialog.isShowing());
        waitFor(() -> "信息已提交，请等待审核！".equals(message()));
        // A thirteen-character brief is not written to the account. It becomes one pending change,
        // and the stored Brief keeps its old text.
        List<JsonObject> changes = server.pendingChanges("expert1");
        assertEquals(1, changes.size());
        assertEquals("brief", str(changes.get(0), "PropertyName"));
        assertEquals("宋元明清瓷器鉴定，尤擅青花", str(changes.get(0), "NewValue"));
        assertEquals("明清瓷器鉴定，尤擅青花与粉彩", str(server.expert("expert1"), "Brief"));
    }

    @Test
    public void passwordChecksRunInOrderAndKeepTheDialogOpen() {
        UserInfoActivity profile = profile();
        AlertDialog dialog = tap(rows(profile), PASSWORD);
        TextInputLayout first = dialog.findViewById(R.id.passwordWrapper);
        TextInputLayout second = dialog.findViewById(R.id.password2Wrapper);

        // The checks run in order, and an empty new password is reported first, on the first
        // wrapper.
        passwords(dialog, "123456", "", "abc");
        assertEquals(profile.getString(R.string.password_empty_error), first.getError());
        // Three letters fail the length check on the first field, while the second field shows no
        // error.
        passwords(dialog, "123456", "abc", "abd");
        assertEquals(profile.getString(R.string.password_length_error), first.getError());
        assertNull(second.getError());
        // Six letters pass the length check, so the mismatch is shown on the second wrapper and
        // the first error is cleared. After all three attempts the dialog is still open and the
        // stored password is unchanged.
        passwords(dialog, "123456", "abcdef", "abcdeg");
        assertNull(first.getError());
        assertEquals(profile.getString(R.string.password_equal_error), second.getError());
        assertTrue(dialog.isShowing());
        assertEquals("123456", server.password("expert1"));
    }

    @Test
    public void theServerRefusesAWrongOldPasswordAndAcceptsTheRightOne() {
        UserInfoActivity profile = profile();
        RecyclerView rows = rows(profile);
        // Both new passwords agree, so only the server can refuse the wrong old one; its message
        // is shown and the password stays as it was.
        passwords(tap(rows, PASSWORD), "654321", "abcdef", "abcdef");
        waitFor(() -> "密码不正确。".equals(message()));
        assertEquals("123456", server.password("expert1"));

        // A fresh tap opens a new dialog for the second, correct attempt.
        passwords(tap(rows, PASSWORD), "123456", "abcdef", "abcdef");
        waitFor(() -> profile.getString(R.string.change_password_success_msg).equals(message()));
        assertEquals("abcdef", server.password("expert1"));
    }

    @Test
    public void aPhotoFromTheGalleryBecomesTheAvatar() throws IOException {
        UserInfoActivity profile = profile();
        // In the photo chooser, item 1 starts a gallery pick and item 0 starts the camera.
        Intent pick = choose(profile, R.id.iv_avatar, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        answer(profile, pick);
        assertNewAvatar();
    }

    @Test
    public void aCameraPhotoBecomesTheAvatarWhenStorageIsAllowed() throws IOException {
        UserInfoActivity profile = profile();
        // Storage permission is granted before the camera is chosen.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent take = choose(profile, R.id.iv_avatar, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to the file given in EXTRA_OUTPUT, so the test writes a PNG there and
        // answers with no data intent.
        png(new File(output.getPath()));
        shadowOf(profile).receiveResult(take, Activity.RESULT_OK, null);
        assertNewAvatar();
    }

    @Test
    public void theCertificationRowListsTheDocuments() {
        Activity view = certificates();
        assertEquals(CertificateViewActivity.class, view.getClass());
        RecyclerView list = list(view.getWindow().getDecorView(), R.id.rv_documents, 2);
        assertEquals("文物鉴定师资格证书", title(list, 0));
        assertEquals("陶瓷鉴定培训结业证书", title(list, 1));
    }

    @Test
    public void certificatesAreDeletedAndAddedWithAnUploadedPhoto() throws IOException {
        Activity view = certificates();
        // Menu item id 1 on the certificate viewer opens the management screen.
        view.onOptionsItemSelected(new RoboMenuItem(1));
        CertificateActivity manage = (CertificateActivity) next(view);
        RecyclerView list = list(manage.getWindow().getDecorView(), R.id.rv_documents, 2);
        // Deleting the first row leaves one item on screen and one document on the server, the one
        // with Id 302.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        list = list(manage.getWindow().getDecorView(), R.id.rv_documents, 1);
        assertEquals("陶瓷鉴定培训结业证书", title(list, 0));
        assertEquals(1, server.documents("expert1").size());
        assertEquals("302", str(server.documents("expert1").get(0), "Id"));

        manage.onOptionsItemSelected(new RoboMenuItem(1));
        AddCertificateActivity add = (AddCertificateActivity) next(manage);
        // The empty title is checked before the missing photo, and each failure shows its own
        // message.
        click(add, R.id.btn_submit);
        assertEquals("请输入证书名称！", message());
        type(add, R.id.et_title, "古陶瓷鉴定证书");
        click(add, R.id.btn_submit);
        assertEquals("请上传证书照片！", message());

        answer(add, choose(add, R.id.iv_photo, 1));
        SimpleDraweeView photo = add.findViewById(R.id.iv_photo);
        // The photo view's controller names an /uploads/ address once the picked image has been
        // uploaded and is shown.
        waitFor(() -> String.valueOf(photo.getController()).contains("/uploads/"));
        click(add, R.id.btn_submit);
        waitFor(() -> add.getString(R.string.submit_success).equals(message()));
        // The new certificate is stored second, with its chosen name and a FileName that the
        // fixture holds an upload for, and the photo shows its FilePath.
        JsonObject added = server.documents("expert1").get(1);
        assertEquals("古陶瓷鉴定证书", str(added, "DocumentName"));
        assertNotNull(server.upload(str(added, "FileName")));
        assertTrue(String.valueOf(photo.getController()).contains(str(added, "FilePath")));

        // Confirming the success dialog finishes the add screen, and the management list shows two
        // documents again.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        list(manage.getWindow().getDecorView(), R.id.rv_documents, 2);
        assertTrue(add.isFinishing());
    }

    /** Signs in and opens the profile with the main screen's home button. */
    private UserInfoActivity profile() {
        var main = signIn();
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        return (UserInfoActivity) next(main);
    }

    private Activity certificates() {
        UserInfoActivity profile = profile();
        // The certification row opens an activity rather than a dialog, so the dialog that tap
        // returns is ignored.
        tap(rows(profile), CERTIFICATION);
        return next(profile);
    }

    private static RecyclerView rows(Activity profile) {
        return list(profile.getWindow().getDecorView(), R.id.rv_info, 11);
    }

    private static String value(Activity profile, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must be on screen.
        return ((TextView) rows(profile).findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.tv_value)).getText().toString();
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_title))
                .getText().toString();
    }

    /** Clicks a view, then runs the main looper (ButterKnife lets the next click through there). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row and returns the dialog it opens, if any. */
    private static AlertDialog tap(RecyclerView rows, int row) {
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs the main looper so that the dialog opened by the click is shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the most recently shown dialog, which is an earlier one, or null, when the row
        // opens none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private static void set(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void ok(AlertDialog dialog) {
        // A failed check keeps the dialog open, as the password and brief tests show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void passwords(AlertDialog dialog, String old, String first, String second) {
        set(dialog, R.id.editText_oldPassword, old);
        set(dialog, R.id.editText_password, first);
        set(dialog, R.id.editText_password2, second);
        ok(dialog);
    }

    /** The message of the latest alert dialog. */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown, while a dialog with no message gives the
        // text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String str(JsonObject o, String member) {
        // Gson's get returns null for a missing member, so a missing key fails here with a
        // NullPointerException.
        return o.get(member).getAsString();
    }

    /** Taps the view, picks the item of the photo dialog and returns the intent started for result. */
    private static Intent choose(Activity activity, int id, int item) {
        click(activity, id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Takes and removes the intent recorded by startActivityForResult; the test then answers
        // that same intent.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Answers a gallery pick with a PNG file. */
    private static void answer(Activity activity, Intent pick) throws IOException {
        // The picked item is a temporary PNG, passed back as a file Uri in the result data.
        Uri picked = Uri.fromFile(png(File.createTempFile("picked", ".png")));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static File png(File file) throws IOException {
        // Creates the parent folder in case it is missing; the image written is a blank 60x40
        // bitmap.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The upload is saved on the account, and the main screen keeps Common's expert in step. */
    private void assertNewAvatar() {
        // expert1.png is the fixture's starting avatar, so a changed name shows that the new one
        // has been recorded in Common.
        waitFor(() -> !"expert1.png".equals(Common.getExpert().getAvatar()));
        String name = Common.getExpert().getAvatar();
        assertEquals(name, str(server.expert("expert1"), "Avatar"));
        assertNotNull(server.upload(name));
    }
}
