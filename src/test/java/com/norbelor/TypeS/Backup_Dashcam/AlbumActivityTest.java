/*
 * Drives the album and the screens it opens under Robolectric against a StandInCamera, reusing
 * MainActivity2Test as a fixture for setup, camera power and the session. connected() brings the
 * main screen online and points the app's camera URLs at the camera's web server. It also writes
 * videos built by mp4() and photos built by jpeg() into the camera's folder. openAlbum() presses
 * the file button and builds the AlbumActivity from the intent it started. Row helpers lay out a
 * RecyclerView and find rows by their text so tests can press row buttons. waitFor, settle and
 * playUntil let worker threads and the main looper run until a condition holds.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import static com.norbelor.TypeS.Backup_Dashcam.MainActivity2Test.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.camera.StandInCamera;

/** The album and what it opens, against the stand-in camera, driven from the main screen's file button. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Two videos on two dates plus one under event/; the date groups come from the date at the
     * start of each name.
     */
    static final String[] VIDEOS = {"20240105_102030_F.mp4", "20240106_090000_F.mp4", "event/20240105_103000_F.mp4"};
    /**
     * PANORAMA is written with camera make and panorama tags, FLAT as a plain JPEG.
     */
    static final String PANORAMA = "snapshots/20240105_104000_F.jpg", FLAT = "snapshots/20240106_091500_F.jpg";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Another test class used as a fixture; its folder must be set before its setUp runs.
     */
    final MainActivity2Test main = new MainActivity2Test();
    ExampleApplication app;
    StandInCamera camera;
    MainActivity2 screen;

    @BeforeClass
    public static void contentAsStream() {
        // URL.getContent() gives the response's stream, as on Android (the host JVM would give an AWT image source)
        try {
            // setContentHandlerFactory may be set only once per JVM and throws an Error after
            // that, so later test classes in the same JVM skip it.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @Before
    public void setUp() {
        main.folder = folder;
        main.setUp();
        app = main.app;
        AlbumActivity.map_falg.set(0);   // left at 1 by a map player of an earlier run
    }

    @After
    public void tearDown() {
        app.mCamera.setRemoteCameraListener(null);   // the screens' listeners write statics that the next run's screens hold
        main.tearDown();
    }

    /** An MP4 with the boxes the players read: ftyp, uuid (360), otus (projection), gps0 (one NMEA fix a second), mdat. */
    static byte[] mp4(int seconds, int mdatBytes) {
        // 32 bytes per second of footage: two doubles, an int, a short and ten more bytes, in
        // little-endian order.
        ByteBuffer gps = ByteBuffer.allocate(seconds * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int s = 0; s < seconds; s++) {
            // NMEA ddmm.mm values. At second 1, 12131.5 is 121 degrees 31.5 minutes, or 121.525,
            // and 2502.25 is 25.0375; the short is 110 there. The map player test checks these.
            gps.putDouble(12130.5 + s).putDouble(2502.25).putInt(0).putShort((short) (100 + 10 * s));
            gps.put(new byte[]{1, 8, 0, 10, 20, (byte) s, 24, 1, 5, 0});
        }
        // The mdat box is zero-filled, so mdatBytes sets most of the file size; mp4(3, 200000)
        // gives three GPS fixes.
        return concat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII)), box("uuid", new byte[16]),
                box("otus", new byte[]{1}), box("gps0", gps.array()), box("mdat", new byte[mdatBytes]));
    }

    static byte[] box(String type, byte[] payload) {
        // The 4-byte big-endian size counts the 8 header bytes; for example, otus with a 1-byte
        // payload has size 9.
        return concat(ByteBuffer.allocate(4).putInt(payload.length + 8).array(), type.getBytes(StandardCharsets.US_ASCII), payload);
    }

    /** A JPEG from the host's encoder, with an EXIF camera make and XMP GPano tags spliced in after SOI when make != null. */
    static byte[] jpeg(String make, String captureSoftware) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        byte[] plain = out.toByteArray();
        // With no make the encoder's bytes are returned as they are, so the image has no EXIF or
        // XMP block.
        if (make == null)
            return plain;
        // NUL-terminated ASCII, and the length counts the NUL: "TYPE_S" gives 7 bytes.
        byte[] text = (make + "\0").getBytes(StandardCharsets.US_ASCII);
        // An 8-byte big-endian TIFF header and an entry count of 1, then one 12-byte ASCII entry.
        // Its value offset is 26, which is 8 + 2 + 12 + 4 zero next-directory bytes, exactly where
        // the text follows.
        byte[] tiff = concat("MM\0*\0\0\0\b\0\1".getBytes(StandardCharsets.ISO_8859_1),
                ByteBuffer.allocate(12).putShort((short) 0x10f).putShort((short) 2).putInt(text.length).putInt(26).array(),
                new byte[4], text);
        // The viewer test expects CaptureSoftware "VR_UP" with an equirectangular projection to
        // open the 360 viewer.
        String xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\" GPano:CaptureSoftware=\""
                + captureSoftware + "\" GPano:ProjectionType=\"equirectangular\"/></rdf:RDF></x:xmpmeta>";
        // The encoder's own 2-byte SOI is cut off, so the file keeps a single SOI ahead of the two
        // APP1 segments.
        return concat(new byte[]{(byte) 0xFF, (byte) 0xD8}, app1(concat("Exif\0\0".getBytes(StandardCharsets.US_ASCII), tiff)),
                app1(("http://ns.adobe.com/xap/1.0/\0" + xmp).getBytes(StandardCharsets.UTF_8)),
                java.util.Arrays.copyOfRange(plain, 2, plain.length));
    }

    static byte[] app1(byte[] data) {
        // The 2-byte length counts itself but not the marker; for example, 100 data bytes give
        // 102. Data must stay below 65534 bytes or the short wraps.
        return concat(new byte[]{(byte) 0xFF, (byte) 0xE1}, ByteBuffer.allocate(2).putShort((short) (data.length + 2)).array(), data);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** The main screen, connected to the stand-in camera holding two days of videos, an event clip and two photos. */
    void connected() throws Exception {
        connected(0, false);
    }

    /**
     * A cardStatus of 1 makes the album show its no-card message. recordStart is set to now so the
     * camera reports a recording that has just begun.
     */
    void connected(int cardStatus, final boolean recording) throws Exception {
        main.cameraOn();
        camera = main.camera;
        camera.cardStatus = cardStatus;
        camera.recording = recording;
        camera.recordStart = System.currentTimeMillis();
        main.sessionOpen();
        // The app's own URLs (http://IP_ADDRESS/vrecord/..., the live view) reach the camera's web server: on P-2 here
        int port = Integer.parseInt(MainActivity2.IP_ADDRESS.substring(MainActivity2.IP_ADDRESS.indexOf(':') + 1));
        MainActivity2.IP_ADDRESS = "127.0.0.1:" + (port - 2);
        // Registers the live view's RTSP address with the shadow player, so the main screen's
        // player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://" + MainActivity2.IP_ADDRESS + "/live1.sdp"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        main.onWifi(MainActivity2Test.CAMERA_WIFI);
        screen = main.open();
        // Waits until the main screen has made its player and the recording flag matches what the
        // camera was given.
        waitFor(() -> screen.playerView != null && MainActivity2.nowRecording.get() == recording);
        Thread.sleep(300);
        for (String video : VIDEOS) {
            // Written after the connection, so the album's listing reads them; each file holds 3
            // GPS fixes and 200000 mdat bytes.
            Files.write(new File(camera.folder, video).toPath(), mp4(3, 200000));
            // the frame the thumbnail grabber reads from the camera's URL
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(cameraUrl(video), new HashMap<String, String>()), 500L,
                    Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        }
        Files.write(new File(camera.folder, PANORAMA).toPath(), jpeg("TYPE_S", "VR_UP"));
        Files.write(new File(camera.folder, FLAT).toPath(), jpeg(null, null));
    }

    /**
     * Uses the rewritten IP_ADDRESS, so it is only valid after connected().
     */
    String cameraUrl(String path) {
        return "http://" + MainActivity2.IP_ADDRESS + "/vrecord/" + path;
    }

    /** The file button, then the album it opens, with its SD-card list read (retrycmd 7). */
    AlbumActivity openAlbum() throws Exception {
        screen.fileLayout.performClick();
        // Robolectric does not start the activity, so the test builds it from the intent itself,
        // then waits until the searching view hides once the list is read.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        waitFor(() -> album.searching.getVisibility() == View.GONE);
        return album;
    }

    /** The list laid out tall enough to hold all its rows. */
    static RecyclerView laidOut(RecyclerView list) {
        // Only rows that are laid out become children, so an exact 480 by 4000 size makes room for
        // every row the tests look for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The row of the list that shows this name (after the header of this section, when one is given). */
    static View row(RecyclerView list, String section, String name) {
        laidOut(list);
        // The text of the last section header seen; a match counts only if it comes after the
        // given section's header.
        String current = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.even_name), text = row.findViewById(R.id.file_name);
            if (header != null)
                current = header.getText().toString();
            else if (row.getVisibility() == View.VISIBLE && name.equals(text.getText().toString()) && (section == null || section.equals(current)))
                return row;
        }
        // Null when no visible row matches; callers then fail on the click.
        return null;
    }

    static View row(RecyclerView list, String name) {
        return row(list, null, name);
    }

    static List<String> texts(RecyclerView list, int id) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Only visible rows that have a view with this id are collected, in layout order.
            if (text != null && list.getChildAt(i).getVisibility() == View.VISIBLE)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void albumListsTheCamerasSectionsWithTheirDateGroups() throws Exception {
        connected();
        AlbumActivity album = openAlbum();

        // the camera lists its folders first: event/ and snapshots/; the album moves the photos after the videos
        assertEquals(List.of("Event", "Video", "Photo"), texts(album.recyclerView, R.id.even_name));
        // Newest date first within each section: Event holds 05, Video holds 06 then 05, and Photo
        // holds 06 (FLAT) then 05 (PANORAMA).
        assertEquals(List.of("2024-01-05", "2024-01-06", "2024-01-05", "2024-01-06", "2024-01-05"), texts(album.recyclerView, R.id.file_name));
        assertEquals(List.of("1", "1", "1", "1", "1"), texts(album.recyclerView, R.id.file_value));
        View group = row(album.recyclerView, "2024-01-05");
        // The count sits to the right of the date in the laid-out row.
        assertTrue(group.findViewById(R.id.file_value).getLeft() > group.findViewById(R.id.file_name).getRight());
        assertEquals(View.GONE, album.sdcarText.getVisibility());
        assertEquals(View.GONE, album.discontText.getVisibility());
    }

    @Test
    public void albumSaysWhenTheCameraHasNoCardOrIsNotConnected() throws Exception {
        // With no card, the album is built without waiting for a search, and its data list stays
        // empty.
        connected(1, false);
        screen.fileLayout.performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, album.sdcarText.getVisibility());
        assertTrue(album.mItemcarface_obj.isEmpty());
        album.finish();

        camera.stop();   // the camera goes away
        waitFor(() -> !screen.isconnect.get());
        // the album as the file button opens it (the button's retrycmd 4 would wait for the camera)
        album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        assertEquals(View.VISIBLE, album.discontText.getVisibility());
        assertEquals(View.GONE, album.sdcarText.getVisibility());
    }

    /** A tap on a date group's row, then its files with their thumbnails loaded. */
    static void openGroup(final AlbumActivity album, String section, String date) throws InterruptedException {
        // The click goes to the row's inner layout view; the wait ends when loag_falg drops, which
        // is when the group's files are loaded.
        row(album.recyclerView, section, date).findViewById(R.id.layout).performClick();
        waitFor(() -> !album.loag_falg);
    }

    @Test
    public void dateGroupShowsItsFilesWithThumbnailsAndBackReturnsToTheSections() throws Exception {
        connected();
        AlbumActivity album = openAlbum();

        // The 2024-01-06 group under Video holds only VIDEOS[1].
        openGroup(album, "Video", "2024-01-06");
        assertEquals(View.VISIBLE, album.videoPager.getVisibility());
        assertEquals("2024-01-06", album.title_value.getText().toString());
        View file = row(album.videoPager, "20240106_090000_F.mp4");
        assertTrue(file.findViewById(R.id.snap_view).isEnabled());   // the thumbnail grabbed from the camera's video
        // A drawable made from a bitmap rather than a resource reports -1, so this is the grabbed
        // frame and not the placeholder.
        assertEquals(-1, shadowOf(((ImageView) file.findViewById(R.id.snap_view)).getDrawable()).getCreatedFromResId());
        // The thumbnail is also kept as a file on the phone.
        assertTrue(new File(album.videoAdapter.m_file_data.get(0).m_bitmap_file.getPath()).isFile());

        // Back from a group returns to the sections without finishing the album.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, album.videoPager.getVisibility());
        assertEquals(View.VISIBLE, album.recyclerView.getVisibility());
        assertFalse(album.isFinishing());
    }

    /** Half a second of the phone running on: its main looper and the workers. */
    static void settle() throws InterruptedException {
        // 25 rounds of idling the looper plus 20 ms of real time each, about half a second.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    File downloaded(String name) {
        // The folder the album downloads into; the mobile tab lists the same folder.
        return new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/" + name);
    }

    @Test
    public void videoDownloadsWithProgressAndCancelRemovesThePartialFile() throws Exception {
        connected();
        final AlbumActivity album = openAlbum();
        openGroup(album, "Video", "2024-01-05");
        // Slows the camera's transfer so progress can be seen before the cancel; it is set back to
        // 0 for the second download, which must complete.
        camera.rateKBps = 100;

        row(album.videoPager, "20240105_102030_F.mp4").findViewById(R.id.dowload).performClick();
        assertEquals(View.VISIBLE, album.downloadlayout.getVisibility());
        waitFor(() -> album.seekbar_progress.getProgress() > 0);
        assertEquals(album.getString(R.string.albumactivity_downloading), album.downloadStatus.getText().toString());
        assertTrue(album.dowload_sec.getText().toString().endsWith(album.getString(R.string.albumactivity_percent)));
        // The close button cancels the download; settle gives the worker time to remove the
        // partial file.
        album.close_bn.performClick();
        assertEquals(View.GONE, album.downloadlayout.getVisibility());
        settle();
        assertFalse(downloaded("20240105_102030_F.mp4").exists());

        camera.rateKBps = 0;
        row(album.videoPager, "20240105_102030_F.mp4").findViewById(R.id.dowload).performClick();
        waitFor(() -> album.playIconView.getVisibility() == View.VISIBLE);
        assertEquals(album.getString(R.string.albumactivity_download_complete), album.downloadStatus.getText().toString());
        // The finished download must be byte-for-byte the camera's file.
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, VIDEOS[0]).toPath()), Files.readAllBytes(downloaded("20240105_102030_F.mp4").toPath()));
    }

    @Test
    public void deleteAfterTheConfirmDialogRemovesTheFileFromTheCameraAndTheList() throws Exception {
        connected();
        final AlbumActivity album = openAlbum();
        // The Event group of 2024-01-05 holds only the event clip, so deleting it empties the
        // group.
        openGroup(album, "Event", "2024-01-05");

        row(album.videoPager, "20240105_103000_F.mp4").findViewById(R.id.del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(album.getString(R.string.videoAdapter_delete_file), ((TextView) confirm.findViewById(R.id.message_txt)).getText().toString());
        confirm.findViewById(R.id.deviceName_ok).performClick();
        // retrycmd 8 takes the row out of the adapter's data on its own thread, then posts the notify: the
        // main looper is left alone until then, so no layout runs in between
        long end = System.currentTimeMillis() + 20000;
        while (!album.videoAdapter.m_file_data.isEmpty() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // The loop gives up silently after 20 s, and the asserts below catch that case; the short
        // sleep gives the notify time to be posted before waitFor runs the looper.
        Thread.sleep(100);
        waitFor(() -> album.recyclerView.getVisibility() == View.VISIBLE);

        // Only the event clip leaves the camera's folder.
        assertFalse(new File(camera.folder, VIDEOS[2]).exists());
        assertTrue(new File(camera.folder, VIDEOS[0]).exists());
        assertTrue(album.videoAdapter.m_file_data.isEmpty());
        // the emptied group is gone; its section says it holds nothing
        assertEquals(List.of("No videos", "2024-01-06", "2024-01-05", "2024-01-06", "2024-01-05"), texts(album.recyclerView, R.id.file_name));
    }

    @Test
    public void closingTheAlbumResumesRecordingAndTheScreenGoingOffDisconnects() throws Exception {
        // The camera starts out recording, so opening the album has to stop it.
        connected(0, true);

        final AlbumActivity album = openAlbum();
        assertFalse(camera.recording);   // stopped for the album (retrycmd 4)
        // The close image ends the album and the camera is expected to record again.
        album.closeImage.performClick();
        waitFor(() -> camera.recording);
        assertTrue(album.isFinishing());

        final AlbumActivity album2 = openAlbum();
        // A screen-off broadcast is expected to drop every camera client and finish the open
        // album; the session then holds errorCode -3.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> camera.clients.isEmpty());
        assertTrue(album2.isFinishing());
        assertEquals(-3, app.mCamera.sessionHolder(1000).get("errorCode"));
    }

    /** The photo's thumbnail tapped in its date group; the viewer it opens, with its view made. */
    ImageviewActivity viewPhoto(final AlbumActivity album, String date, final String name) throws Exception {
        openGroup(album, "Photo", date);
        // The viewer is opened only once the album's local copy of the photo exists; the viewer
        // counts as ready when its container has more than one child.
        waitFor(() -> downloaded(name).isFile());   // the album keeps the camera's photo (RemoteImageCallback)
        row(album.videoPager, name).findViewById(R.id.snap_view).performClick();
        final ImageviewActivity viewer = Robolectric.buildActivity(ImageviewActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        waitFor(() -> viewer.videoView.getChildCount() > 1);
        assertEquals(name, viewer.titleView.getText().toString());
        return viewer;
    }

    @Test
    public void photoShowsAs360ViewOrFlatZoomableImageByItsTags() throws Exception {
        connected();
        AlbumActivity album = openAlbum();

        // PANORAMA's make and GPano tags lead to the 360 view as the first child, in projection
        // mode 218.
        ImageviewActivity viewer = viewPhoto(album, "2024-01-05", "20240105_104000_F.jpg");
        assertEquals("TYPE_S", viewer.cameraMake);
        assertTrue(viewer.upwardProjection);
        assertEquals(viewer.photoView, viewer.videoView.getChildAt(0));
        assertEquals(218, viewer.photoView.getVRLibrary().getProjectionMode());

        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // FLAT has no tags, so no 360 view is made and a ZoomImageView with a drawable takes its
        // place.
        viewer = viewPhoto(album, "2024-01-06", "20240106_091500_F.jpg");
        assertEquals(null, viewer.photoView);
        assertTrue(viewer.videoView.getChildAt(0) instanceof ZoomImageView);
        assertNotNull(((ZoomImageView) viewer.videoView.getChildAt(0)).getDrawable());
    }

    @Test
    public void mobileTabListsDownloadsNewestFirstToPlayViewShareAndDelete() throws Exception {
        connected();
        final AlbumActivity album = openAlbum();
        // Expected newest first: lastModified is now minus i minutes, so names[0] is the newest
        // and names[2] is two minutes old. Only names[0] is a tagged JPEG.
        String[] names = {"20240106_091500_F.jpg", "event_20240105_103000_F.mp4", "20240105_102030_F.mp4"};
        for (int i = 0; i < names.length; i++) {
            File file = downloaded(names[i]);
            Files.write(file.toPath(), i == 0 ? jpeg("TYPE_S", "VR_UP") : mp4(3, 1000));
            file.setLastModified(System.currentTimeMillis() - 60000L * i);
            // The frame at 0 ms of the local file, for the thumbnails the mobile tab makes.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getPath()), 0L, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        }

        album.mobileLayout.performClick();
        waitFor(() -> album.videoPager2.getVisibility() == View.VISIBLE && album.videoAdapter2.enabled_false.get());
        assertEquals(List.of(names), texts(album.videoPager2, R.id.file_name));
        // A video's thumbnail is written under its name with a .jpg ending.
        assertTrue(new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/mobile_video_thumb/20240105_102030_F.jpg").isFile());

        row(album.videoPager2, names[1]).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a content URI for the downloaded file, wrapped in a chooser.
        assertEquals("content://com.norbelor.TypeS.fileprovider/external_files/Type_S_Drive/download_video/" + names[1],
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        row(album.videoPager2, names[0]).findViewById(R.id.snap_view).performClick();
        final ImageviewActivity2 viewer = Robolectric.buildActivity(ImageviewActivity2.class, shadowOf(album).getNextStartedActivity()).setup().get();
        waitFor(() -> viewer.photoView != null);
        // The local photo opens in ImageviewActivity2 with the same projection mode as the camera
        // photo's viewer.
        assertEquals(218, viewer.photoView.getVRLibrary().getProjectionMode());

        row(album.videoPager2, names[2]).findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deviceName_ok).performClick();
        // After the confirm dialog, the file and its row go at once, with no wait.
        assertFalse(downloaded(names[2]).exists());
        assertEquals(List.of(names[0], names[1]), texts(album.videoPager2, R.id.file_name));

        row(album.videoPager2, names[1]).findViewById(R.id.play_icon).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(Player_nomap_Activity.class.getName(), play.getComponent().getClassName());
        // A local video plays in the no-map player with its file path.
        assertEquals(downloaded(names[1]).getPath(), play.getStringExtra("play_url"));
    }

    /** The host's player shadow holds a 5 s clip at this address. */
    static void playable(String uri) {
        // A 5000 ms clip with a 100 ms preparation delay; rendering start is reported 1 ms into
        // playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 100);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Keyed by the application context and the parsed URI, which must match what the player
        // passes as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)), info);
    }

    /** The phone's clock running on (the player's preparation and time ticks) until the condition holds. */
    static void playUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper's clock 100 ms and sleeps 20 ms of real time for the
        // workers, for up to 10 s of real time. The assert after the loop fails when the time runs
        // out.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void cameraVideoStreamsWithoutALocalCopyAndPlaysItWithPauseSeekAndTime() throws Exception {
        connected();
        AlbumActivity album = openAlbum();
        openGroup(album, "Video", "2024-01-05");
        playable(cameraUrl(VIDEOS[0]));

        // With no local copy the camera video is streamed: PlayerActivity gets the camera URL.
        row(album.videoPager, VIDEOS[0]).findViewById(R.id.play_icon).performClick();
        Intent stream = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals(cameraUrl(VIDEOS[0]), stream.getStringExtra("play_url"));
        final PlayerActivity streaming = Robolectric.buildActivity(PlayerActivity.class, stream).setup().get();
        streaming.findViewById(R.id.play_icon2).performClick();
        // The test waits for playState 3 after play_icon2 is pressed; a pause later gives 2.
        playUntil(() -> streaming.playState == 3);
        streaming.finish();

        File local = downloaded(VIDEOS[0]);
        // Once a local copy exists, the same play button opens the no-map player on the file
        // instead.
        Files.copy(new File(camera.folder, VIDEOS[0]).toPath(), local.toPath());
        playable(local.getPath());
        row(album.videoPager, VIDEOS[0]).findViewById(R.id.play_icon).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(Player_nomap_Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(local.getPath(), play.getStringExtra("play_url"));
        final Player_nomap_Activity player = Robolectric.buildActivity(Player_nomap_Activity.class, play).setup().get();
        playUntil(() -> player.playState == 3);
        // Two seconds of looper time after playback starts, the time text is expected to read
        // 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:03", player.timeText.getText().toString());

        player.playIcon.performClick();
        assertEquals(2, player.playState);
        player.playIcon.performClick();
        player.seekBar.setProgress(1);   // dragged back to 0:01
        // setProgress alone does not end a drag, so the listener's stop callback is called by hand
        // to make the player seek.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:04", player.timeText.getText().toString());
    }

    /** Play services' map renderer is not on this host: a stand-in behind the Maps API's delegates that records each call. */
    static <T> T renderer(final Class<T> type, final List<Object[]> calls) {
        // A dynamic proxy that appends each call's method name and arguments to calls.
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args});
            Class<?> result = method.getReturnType();
            if (result == IObjectWrapper.class)
                return ObjectWrapper.wrap(args[0]);
            if (result == zzx.class)
                return renderer(zzx.class, calls);
            // Primitives get their zero value, read from a new one-element array; void and other
            // types get null.
            return result.isPrimitive() && result != void.class ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(result, 1), 0) : null;
        }));
    }

    @Test
    public void mapPlayerPlaysTheFileReadsItsGpsTrackAndBlacksOutTheMapWithoutInternet() throws Exception {
        connected();
        final AlbumActivity album = openAlbum();
        openGroup(album, "Video", "2024-01-06");

        row(album.videoPager, VIDEOS[1]).findViewById(R.id.play_map).performClick();   // no local copy: fetched into tmp_video first
        waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), intent.getComponent().getClassName());
        // The player gets the copy fetched into tmp_video, which must match the camera's file byte
        // for byte.
        String copy = GlobalVars.default_storage_root_path + "/Type_S_Drive/tmp_video/" + VIDEOS[1];
        assertEquals(copy, intent.getStringExtra("play_url"));
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, VIDEOS[1]).toPath()), Files.readAllBytes(new File(copy).toPath()));
        playable(copy);
        // A copy-on-write list, so the test can stream over it while other threads append calls.
        List<Object[]> map = new java.util.concurrent.CopyOnWriteArrayList<>();
        CameraUpdateFactory.zza(renderer(ICameraUpdateFactoryDelegate.class, map));
        // Both map factories are given recording proxies, so the map's calls need no Play
        // services.
        BitmapDescriptorFactory.zza(renderer(zzi.class, map));
        ProxySelector internet = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {   // no way out but to the camera
            public List<java.net.Proxy> select(URI uri) {
                return List.of("127.0.0.1".equals(uri.getHost()) ? java.net.Proxy.NO_PROXY
                        : new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The finally block puts the default proxy selector back so later tests keep their
        // network.
        try {
            final PlayerActivity2 player = Robolectric.buildActivity(PlayerActivity2.class, intent).setup().get();
            // onMapReady is called by hand with a GoogleMap whose delegate records into map.
            player.onMapReady(new GoogleMap(renderer(IGoogleMapDelegate.class, map)));
            playUntil(() -> player.playState == 3);
            // One point per fix in the 3-second gps0 box. Point 1 is 12131.5 and 2502.25 read as
            // degrees and minutes.
            assertEquals(3, player.gpsPoints.size());
            assertEquals(25.0375, player.gpsPoints.get(1).m_Latitude, 1e-4);
            assertEquals(121.525, player.gpsPoints.get(1).m_Longitude, 1e-4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));   // 0:01 into the clip
            // One second in, the speed field of fix 1 (110) is shown as 68 mph.
            assertEquals("68 mph", player.speedText.getText().toString());
            // The first argument of the most recent addMarker call; its longitude matches fix 1.
            MarkerOptions marker = (MarkerOptions) ((Object[]) map.stream().filter(call -> call[0].equals("addMarker")).reduce((a, b) -> b).get()[1])[0];
            assertEquals(121.525, marker.getPosition().longitude, 1e-4);
            waitFor(() -> player.map_balck.getVisibility() == View.VISIBLE);
            // closed: its internet checks (retrycmd 14) end once their time is up
            player.findViewById(R.id.close_layout).performClick();
            app.m_retrycmd.timeout_flag.set(0);
            // Waits until retrycmd's queue is empty and no HTTP call is running, so nothing from
            // this player spills into the next test.
            waitFor(() -> app.m_retrycmd.commandQueue.isEmpty() && app.m_retrycmd.httpClient.dispatcher().runningCallsCount() == 0);
        } finally {
            ProxySelector.setDefault(internet);
        }
    }
}
