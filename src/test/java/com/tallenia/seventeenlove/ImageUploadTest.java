/*
 * Drives the WebView screen's file-upload flow. Setup calls the chrome client's onShowFileChooser
 * with a callback that records what the page receives. It checks that camera and storage
 * permissions are requested and captures the popup offering camera, gallery and cancel. A content
 * provider registered under the "media" authority answers media-store calls and queries, mapping
 * paths to content Uris numbered from 1. The tests then feed activity results back. The page must
 * get a file Uri for a chosen or captured image, and null when the popup is cancelled or
 * dismissed, or the result is not OK.
 */
package com.tallenia.seventeenlove;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tallenia.seventeenlove.activity.WebViewActivity;
import com.tallenia.seventeenlove.utils.ImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A page asks for a file through the WebView's chrome client; the test plays the camera, the gallery and the media store. */
public class ImageUploadTest extends AppTestBase {
    /** The device's media store: scan_file gives a file a content Uri, query gives its path back. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The 1-based position in this list is a Uri's id. Entries are never removed, so earlier
         * ids stay valid.
         */
        private final List<String> paths = new ArrayList<>();

        Uri add(String path) {
            paths.add(path);
            // Example: the first add gives ".../media/1" and the second ".../media/2".
            return Uri.parse("content://media/external/images/media/" + paths.size());
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The id is parsed from the Uri's last segment, so ".../media/2" returns the second
            // path. The row has one value, matching the single DATA column that ImageUtil asks
            // for.
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric treat the provider as ready.
            return true;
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

    private MediaStoreProvider media;
    private WebViewActivity activity;
    /**
     * Every answer the page received, in order; a null entry means nothing was chosen.
     */
    private final List<Uri[]> received = new ArrayList<>();
    private PopupWindow popup;

    @Before
    public void pageAsksForFile() {
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView wv = activity.findViewById(R.id.wv);
        // FileChooserParams is null here, so the chooser passes "" as the accept type.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, received::add, null);
        // Both permissions must be requested together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The popup opened by this request; the later tests click its options.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private ShadowActivity.IntentForResult choose(int option) {
        popup.getContentView().findViewById(option).performClick();
        // Choosing an option must close the popup before the next activity starts.
        assertFalse(popup.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void choosingPhotoHandsItsUriToThePage() throws Exception {
        ShadowActivity.IntentForResult pick = choose(R.id.tvChoosePhoto);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(ImageUtil.getDirPath(), "chosen.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The gallery answers with a content Uri, yet the page must get the matching file Uri,
        // which shows the path was looked up through the provider.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(photo.getPath())));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, received.get(0));
    }

    @Test
    public void takingPhotoHandsTheCameraFileToThePage() throws Exception {
        ShadowActivity.IntentForResult capture = choose(R.id.tvTakePhoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture file is registered before any result comes back, and it lies in ImageUtil's
        // photo folder.
        File photo = new File(media.paths.get(0));
        assertEquals(new File(ImageUtil.getDirPath()), photo.getParentFile());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A null data intent is enough for a capture, because the path comes from the output
        // extra.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, received.get(0));
    }

    @Test
    public void cancelBackOrFailedResultHandThePageNull() {
        // Cancel answers the page at once with null, without starting any activity.
        popup.getContentView().findViewById(R.id.btnCancel).performClick();
        assertEquals(1, received.size());
        assertNull(received.get(0));

        WebView wv = activity.findViewById(R.id.wv);
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, received::add, null);
        // Dismissing the popup without choosing also answers null.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(2, received.size());
        assertNull(received.get(1));

        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, received::add, null);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ShadowActivity.IntentForResult pick = choose(R.id.tvChoosePhoto);
        // A cancelled gallery result gives null too.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, received.size());
        assertNull(received.get(2));
    }
}
