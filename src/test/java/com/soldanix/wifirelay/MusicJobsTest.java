/*
 * Robolectric tests of the music screen and the microphone mode, which send levels to the colour
 * zone Kitchen. Each test runs with a PhoneMedia provider whose track query blocks until its latch
 * is released, with a MediaPlayer shadow that reports 200000 ms for any source, and with a
 * MediaService bound by hand through newService(). Most tests open MusicActivity from the Kitchen
 * card and check the screen text and icons, the player's data source, and the level frames that
 * `device` records for zone 3. The visualizer and the microphone get their samples from
 * Robolectric shadows filled in by the tests.
 */
package com.soldanix.wifirelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.relay.MusicActivity;
import com.soldanix.relay.fragment.MusicListDialogFragment;
import com.soldanix.relay.model.Music;
import com.soldanix.relay.music.MediaService;
import com.soldanix.searchlibrary.SearchEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J12 music and J13 microphone on a colour zone (the stand-in's zone 3 "Kitchen", RGB, on). The phone's tracks are
 * in its media store, the player is Robolectric's MediaPlayer, the visualizer and microphone get their audio
 * data from Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest extends AppTestSupport {
    /**
     * Zone number of the Kitchen zone in `device`. Levels sent to it are read through musicCount()
     * and the zone's music field.
     */
    private static final int KITCHEN = 3;

    /** The phone's media store: answers the track query once the test lets it. */
    public static class PhoneMedia extends EmptyMediaStore {
        /**
         * Released by the test. Until then the track query blocks, so the app can be caught before
         * its track list has loaded.
         */
        final CountDownLatch ready = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                // Waits at most 15 seconds. The await result is ignored, so after a timeout the
                // query answers anyway.
                ready.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each row holds a name and then a path, so the app's projection has to have those two
            // columns in that order: MatrixCursor rejects a row whose length differs.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> names = new ArrayList<>(Arrays.asList("Cello suite", "apple song", "Banjo"));
            // Adds Drum 10 to Drum 34, 25 tracks, which with the first three makes 28 tracks.
            for (int i = 10; i < 35; i++) {
                names.add("Drum " + i);
            }
            for (String name : names) {
                cursor.addRow(new Object[]{name, path(name)});
            }
            return cursor;
        }
    }

    private static String path(String name) {
        return "/sdcard/Music/" + name + ".mp3";
    }

    private PhoneMedia media;
    private MediaService service;
    private ActivityController<MusicActivity> musicScreen;

    @Before
    public void phoneMusic() {
        media = Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        // Any data source is reported as 200000 ms long with no preparation delay, which the
        // screen shows as 3:20.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        newService();
    }

    /** Robolectric does not start a service on bind: the test hands over a new MediaService's binder. */
    private void newService() {
        // The service field is replaced here, so assertions read the player of the service created
        // most recently.
        service = Robolectric.buildService(MediaService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // The next bindService for MediaService gets this binder. It has to be called again before
        // a second screen opens, or that screen would bind to the old service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
                service.onBind(null));
    }

    /** From the Lights tab: the colour zone's screen, then its music button; returns the started MusicActivity. */
    private MusicActivity openMusic() {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_lights_recycler);
        // The loop stops once the colour zone's music button exists, so a later Kitchen card is
        // not clicked a second time.
        for (int i = 0; home.findViewById(R.id.fragment_rgb_music) == null && i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.recycler_lights_text);
            if (name != null && "Kitchen".equals(name.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.recycler_lights_img).performClick();
            }
        }
        waitFor("colour zone screen", () -> home.findViewById(R.id.fragment_rgb_music) != null);
        home.findViewById(R.id.fragment_rgb_music).performClick();
        // The music button must start MusicActivity. It is built from that intent and kept in
        // musicScreen so that later lifecycle steps can be driven.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), intent.getComponent().getClassName());
        musicScreen = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        return musicScreen.get();
    }

    private static DataSource track(String name) {
        return DataSource.toDataSource(path(name));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.recycler_music_list_name);
            if (name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String rowName(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.recycler_music_list_name)).getText().toString();
    }

    private static int iconOf(View view) {
        // The resource id the view's background drawable was created from, used to tell icons
        // apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private int musicCount() {
        // The number of level frames that zone 3 has received. Comparisons of it over time show
        // whether levels are still being sent.
        return device.zones().get(KITCHEN).musicCount;
    }

    /** The zone stops getting levels (frames already queued may still arrive for a while). */
    private void assertQuiet() {
        // Up to ten one-second rounds. The check passes as soon as no frame arrives during a
        // round, and fails after ten rounds of frames still arriving.
        for (int i = 0; i < 10; i++) {
            int last = musicCount();
            settle(1000);
            if (musicCount() == last) {
                return;
            }
        }
        throw new AssertionError("0x0E levels go on");
    }

    @Test
    public void musicPicksTracksPlaysThemAndDrivesTheZone() throws Exception {
        startConnected();
        MusicActivity music = openMusic();
        settle(300);
        // the list is opened before the phone has read its tracks; they fill in when read
        ((View) music.findViewById(R.id.activity_music_size).getParent()).performClick();
        settle(300);
        MusicListDialogFragment dialog = (MusicListDialogFragment) music.getFragmentManager()
                .findFragmentByTag("MusicActivity");
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.dialog_fragment_music_list_recycler);
        assertEquals(0, list.getAdapter().getItemCount());
        // Releases the query, and the list fills once the app has read the tracks.
        media.ready.countDown();
        waitFor("tracks listed", () -> list.getAdapter().getItemCount() > 0);
        idleFor(100);
        // sorted by letter: lower-case "apple" under A before "Banjo" and "Cello"
        assertEquals("apple song", rowName(list, 0));
        assertEquals("Banjo", rowName(list, 1));
        assertEquals("Cello suite", rowName(list, 2));
        assertEquals(28, list.getAdapter().getItemCount());

        // the letter side bar scrolls the list to the first "D" track
        View bar = dialog.getView().findViewById(R.id.dialog_fragment_music_list_sidebar);
        // 3.5 / 27 of the bar's height is the middle of its fourth of 27 equal bands. The test
        // expects that band to scroll to the first "D" track.
        float y = bar.getHeight() * 3.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        settle(200);
        assertTrue(rowName(list, 0), rowName(list, 0).startsWith("Drum"));

        // search, then choose Banjo; clear the search and choose Cello
        SearchEditText search = (SearchEditText) dialog.getView().findViewById(R.id.dialog_fragment_music_list_search);
        // "an" matches only "Banjo" among the 28 names.
        search.setText("an");
        settle(200);
        assertEquals(1, list.getAdapter().getItemCount());
        // Banjo is picked first and Cello second, so the play order is Banjo then Cello, and the
        // counter reads 1/2 and then 2/2.
        row(list, "Banjo").performClick();
        search.setText("");
        settle(200);
        row(list, "Cello suite").performClick();
        settle(200);
        assertEquals(R.mipmap.icon_selected, iconOf(row(list, "Cello suite").findViewById(R.id.recycler_music_list_selected)));
        // Closing the dialog with its back icon hands the picks to the screen, which starts the
        // first pick.
        dialog.getView().findViewById(R.id.view_title_left_img).performClick();
        settle(300);
        idleFor(1000);

        ShadowMediaPlayer player = shadowOf(service.mMediaPlayer);
        assertTrue(service.mMediaPlayer.isPlaying());
        assertEquals(track("Banjo"), player.getDataSource());
        assertEquals("Banjo", text(music, R.id.activity_music_tv_music_name));
        assertEquals("1/2", text(music, R.id.activity_music_size));
        assertEquals("3:20", text(music, R.id.activity_music_tv_total_time));
        assertEquals(R.mipmap.music_button_stop, iconOf(music.findViewById(R.id.activity_music_btn_play)));
        idleFor(3000);
        String played = text(music, R.id.activity_music_tv_cus_time); // refreshed once a second
        // After 3 seconds of looper time the position reads 0:03, or 0:04 depending on when the
        // once-a-second refresh fell.
        assertTrue(played, played.equals("0:03") || played.equals("0:04"));

        // drag the seek bar to its middle
        SeekBar seek = (SeekBar) music.findViewById(R.id.activity_music_seek);
        // Touching the middle of the bar seeks to about half of 200 s, 100 s, so the time shown
        // starts with "1:".
        float x = seek.getWidth() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        idleFor(1000);
        assertTrue(text(music, R.id.activity_music_tv_cus_time).startsWith("1:"));

        // while it plays the zone gets the visualizer's level about every 100 ms
        waitFor("visualizer", () -> ReflectionHelpers.getField(service, "mVisualizer") != null);
        // The visualizer is created by the service while it plays. Its shadow then returns the
        // waveform set here for each capture.
        ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.getField(service, "mVisualizer"));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i += 2) {
                    waveform[i + 1] = 0x08; // 2048 / 32768 per sample: level 39
                }
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        waitFor("level 39", () -> device.zones().get(KITCHEN).music == 39);
        int before = musicCount();
        Thread.sleep(2000);
        int sent = musicCount() - before;
        // About one frame every 100 ms would make 20 frames in 2 s. The range 8 to 21 allows for
        // timing slack.
        assertTrue("0x0E frames in 2 s: " + sent, sent >= 8 && sent <= 21);

        // pause stops the levels; next and previous change the track
        music.findViewById(R.id.activity_music_btn_play).performClick();
        idleFor(1000);
        assertEquals(R.mipmap.music_button_play, iconOf(music.findViewById(R.id.activity_music_btn_play)));
        assertQuiet();
        music.findViewById(R.id.activity_music_btn_next).performClick();
        idleFor(1000);
        assertEquals("Cello suite", text(music, R.id.activity_music_tv_music_name));
        assertEquals(track("Cello suite"), player.getDataSource());
        assertEquals("2/2", text(music, R.id.activity_music_size));
        music.findViewById(R.id.activity_music_btn_pre).performClick();
        idleFor(1000);
        assertEquals("Banjo", text(music, R.id.activity_music_tv_music_name));
        assertEquals(track("Banjo"), player.getDataSource());

        // the choice is saved: the screen opened again has it, paused
        music.findViewById(R.id.view_title_left_img).performClick();
        // The screen is torn down and a new service is bound, so the screen opened again can only
        // learn the picks from what was saved.
        musicScreen.pause().stop().destroy();
        newService();
        MusicActivity again = openMusic();
        waitFor("saved choice", () -> text(again, R.id.activity_music_size).equals("1/2"));
        idleFor(1000);
        assertEquals("Banjo", text(again, R.id.activity_music_tv_music_name));
        assertEquals(track("Banjo"), shadowOf(service.mMediaPlayer).getDataSource());
        // The saved pick is loaded into the player but not started.
        assertFalse(service.mMediaPlayer.isPlaying());
    }

    /** The picks come as the saved list is read back: other objects than the tracks, with the same paths. */
    @Test
    public void theTrackListMarksEarlierPicksAndGivesThemBackWithTheNewOne() {
        startConnected();
        // The picks are separate Music objects from the tracks, with the same paths, so the dialog
        // has to match them by content, not by identity.
        List<Music> tracks = Arrays.asList(music("Banjo"), music("Cello suite"));
        List<Music> picks = Arrays.asList(music("Cello suite"));
        List<List<Music>> back = new ArrayList<>();
        MusicListDialogFragment dialog = new MusicListDialogFragment();
        // Each list the dialog returns is collected, so the test can check the first one.
        dialog.setOnDialogListener(back::add);
        dialog.show(home.getFragmentManager(), "picker", tracks, picks);
        settle(200);
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.dialog_fragment_music_list_recycler);
        assertEquals(R.mipmap.icon_selected, iconOf(row(list, "Cello suite").findViewById(R.id.recycler_music_list_selected)));
        row(list, "Banjo").performClick();
        dialog.getView().findViewById(R.id.view_title_left_img).performClick();
        settle(100);
        // After Banjo is clicked, the list returned equals the track list, in the track list's
        // order.
        assertEquals(tracks, back.get(0));
    }

    private static Music music(String name) {
        Music m = new Music();
        m.setName(name);
        m.setPath(path(name));
        return m;
    }

    @Test
    public void playNextAndPreviousBeforeThePlayerServiceConnectsDoNothing() {
        // The query is released at once, so only the service connection can hold back the screen.
        media.ready.countDown();
        // Only create() runs, so the clicks below happen before the service has connected, and
        // they must neither fail nor start playback.
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class).create();
        MusicActivity music = screen.get(); // created: the service connects on the main loop's next turn
        music.findViewById(R.id.activity_music_btn_play).performClick();
        music.findViewById(R.id.activity_music_btn_next).performClick();
        music.findViewById(R.id.activity_music_btn_pre).performClick();
        settle(300);
        assertFalse(service.mMediaPlayer.isPlaying());
        screen.destroy();
    }

    @Test
    public void aTrackThatCannotBeOpenedIsNotStarted() {
        // Opening the "Lost" track fails with an IOException. In ASSERT mode the player fails the
        // test if it is started in a wrong state.
        ShadowMediaPlayer.addException(track("Lost"), new IOException("no such file"));
        // the player fails the test when it is started without a prepared track
        shadowOf(service.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        MediaService.MyBinder player = (MediaService.MyBinder) service.onBind(null);
        // Setting two paths starts the first one, Banjo, at once.
        player.setMusics(new String[]{path("Banjo"), path("Lost")});
        assertTrue(player.isPlaying());
        shadowOf(service.mMediaPlayer).invokeCompletionListener(); // Banjo ends: on to Lost
        assertFalse(player.isPlaying());
        // After Banjo completes the index moves to 1, but the failed track is not started.
        assertEquals(1, player.getIndex());
    }

    @Test
    public void microphoneLevelsDriveTheZoneUntilBack() throws Exception {
        // a loud microphone: neighbouring samples 12000 apart, 320 samples every 40 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(40); // a read waits for its samples
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < sizeInShorts; i++) {
                    // Samples alternate +6000 and -6000, so each sample differs from its neighbour
                    // by 12000.
                    audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? 6000 : -6000);
                }
                return sizeInShorts;
            }
        });
        media.ready.countDown();
        startConnected();
        MusicActivity music = openMusic();
        settle(300);
        music.findViewById(R.id.activity_music_type_mic).performClick();
        // At least three level frames must arrive. The level has to be in 229 to 255, and the mic
        // icon shows its highest step, icon_mic_9.
        waitFor("mic levels", () -> musicCount() >= 3);
        int level = device.zones().get(KITCHEN).music;
        assertTrue("level " + level, level >= 229 && level <= 255);
        assertEquals(R.mipmap.icon_mic_9, iconOf(music.findViewById(R.id.activity_music_mic_v)));
        assertEquals(View.VISIBLE, music.findViewById(R.id.activity_music_type_record).getVisibility());
        assertTrue(texts(music).contains(music.getString(R.string.microphone)));
        // the screen goes to the background and straight back: still one recording loop
        musicScreen.pause().stop().restart().resume();
        // After the screen goes to the background and comes back, there must be exactly one live
        // thread named "VoiceRecord".
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("VoiceRecord")).count());

        // The title's back icon in microphone mode stops the levels and switches back to music
        // mode without closing the screen.
        music.findViewById(R.id.view_title_left_img).performClick();
        assertQuiet();
        assertEquals(View.GONE, music.findViewById(R.id.activity_music_type_record).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.activity_music_type_mic).getVisibility());
        assertTrue(texts(music).contains(music.getString(R.string.music)));
        assertFalse(music.isFinishing());
    }
}
