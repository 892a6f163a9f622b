/*
 * Runs a music and microphone screen: it plays a chosen list of tracks through a bound
 * MediaService and sends a level to ApplicationUtil.musicLight through CmdTask. onCreate wires the
 * views and binds the service. It also starts a pool thread that spins the CD image and a loader
 * thread that scans the device's music, tags and sorts it by pinyin initial, and restores the
 * saved selection on the main thread. Once the service connects, mRunnable polls the binder every
 * second to refresh the seek bar, times, play icon and track label. The mic tab pauses playback
 * and starts UtilRecord, whose volume callbacks become a light value and a level icon, and isOver,
 * set on back or destroy, ends the spin loop.
 */
package com.soldanix.relay;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.fragment.MusicListDialogFragment;
import com.soldanix.relay.model.Music;
import com.soldanix.relay.model.PinyinComparator;
import com.soldanix.relay.music.MediaService;
import com.soldanix.relay.music.UtilRecord;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.MusicUtils;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.util.PinyinUtils;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicActivity extends BaseActivity {
    private static final String TAG = "MusicActivity";
    private TitleView mTitleView;
    private View mViewTap;
    private ExecutorService spinThreadPool;
    private View mVTypeMusic;
    private ImageView mMicV;
    /**
     * Written on the main thread and read by the spin loop on a pool thread; volatile makes the
     * write visible there so the loop exits.
     */
    private volatile boolean isOver;

    private UtilRecord record;
    private View mVTypeMic;
    private View mTypePlay;
    /**
     * True shows the player tab, false the microphone tab with recording running; mRunnable only
     * refreshes the player while this is true.
     */
    private boolean mIsMusic = true;

    private TextView mTvSize;

    private SeekBar mSeekBar;
    private ImageView mPlay;
    private TextView mCusTime;
    private TextView mTotalTime;
    /**
     * Runs only the once-a-second refresh, kept apart from handler so onDestroy can remove
     * mRunnable on its own.
     */
    private Handler mHandler = new Handler();
    private MediaService.MyBinder mMyBinder;
    private ImageView mNext;
    private ImageView mPre;
    private ImageView mCD;
    private TextView mTvName;
    /**
     * Position in mMusics: the first play press starts from it, and mRunnable overwrites it with
     * the binder's index each second.
     */
    private int mIndex;
    private View mRecord;
    /**
     * mAllMusic holds every scanned track, and mMusics the chosen subset in play order, whose
     * paths are handed to the service.
     */
    private List<Music> mAllMusic;
    private List<Music> mMusics;

    Intent MediaServiceIntent;

    private PinyinComparator mComparator;
    /**
     * CD angle in degrees, advanced by mRotationSpeed on each 100 ms spin step while music plays;
     * it resets to 0 once past 360, so at speed 1 a full turn takes about 36 seconds.
     */
    private int mRotation = 0;
    private static final int mRotationSpeed = 1;
    /**
     * Created with the activity on the main thread, so its work runs there; any message squares
     * mCD by setting its width and height to its current height, which the spin loop requests
     * whenever they differ.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int height = mCD.getHeight();
            ViewGroup.LayoutParams l = mCD.getLayoutParams();
            l.height = height;
            l.width = height;
            mCD.setLayoutParams(l);
        }
    };
    /**
     * Removes itself on the first layout pass so it runs once, then squares the CD 100 ms later
     * through handler.
     */
    private View.OnLayoutChangeListener cdOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mCD.removeOnLayoutChangeListener(this);
            handler.sendEmptyMessageDelayed(0,100);
        }
    };

    /**
     * Runs on a plain thread started at the end of onCreate; filledData sets each track's letter
     * and PinyinComparator orders the list by it.
     */
    private Runnable musicsRunnable = new Runnable() {
        @Override
        public void run() {
            mAllMusic = MusicUtils.getMusicData(mContext);
            if (mAllMusic != null) {
                mAllMusic = filledData(mAllMusic);
            }

            if (mAllMusic != null && mAllMusic.size() > 0) {
                if (mComparator == null) {  // Collections.sort里面的参数
                    mComparator = new PinyinComparator();
                }
                Collections.sort(mAllMusic, mComparator);   // 对A~Z进行排序
            }
            // The posted list reaches onMessageEvent on the main thread, which reassigns mAllMusic
            // to the same list. getMusicData never returns null, so neither does the post.
            EventBus.getDefault().post(mAllMusic);
            List<Music> musics = MusicUtils.readMusic();
            if (musics != null && musics.size() > 0) {
                if (mAllMusic != null && mAllMusic.size() > 0) {
                    // mMusics is replaced only when both the saved list and the full list are
                    // non-empty. Otherwise it keeps whatever it already holds. The new list is
                    // built here and handed over on the main thread, where the refresh reads it.
                    final List<Music> restored = new ArrayList<>();
                    // Matches by path: each saved entry whose path equals a scanned track's adds
                    // that scanned track, marked chosen, so restored holds the current Music
                    // objects in saved order; saved entries with no match are dropped, and a path
                    // found twice in mAllMusic is added twice.
                    for (Music music : musics) {
                        for (Music  mMusic : mAllMusic) {
                            if (music.getPath() != null && music.getPath().equals(mMusic.getPath())) {
                                mMusic.setChoose(true);
                                restored.add(mMusic);
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMusics = restored;
                            updateMusic();
                            if (mMyBinder != null) {
                                // Playback is paused after the restore, so the restored list waits
                                // for a press of play.
                                mMyBinder.pauseMusic();
                            }
                        }
                    });
                }
            }
        }
    };

    private TitleView.OnLeftImageClickListener onBackListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            onBackPressed();
        }
    };
    private View.OnClickListener onMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsMusic = true;
            updateTab();
        }
    };
    private View.OnClickListener onMicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkAppPermission(Manifest.permission.RECORD_AUDIO)) {
                mIsMusic = false;
                updateTab();
            }
        }
    };
    private MusicListDialogFragment.OnDialogListener onDialogListener = new MusicListDialogFragment.OnDialogListener() {
        @Override
        public void onDismiss(List<Music> musics) {
            palyIndex(musics, 0);
        }
    };
     /**
      * The first play press goes through palyIndex, which saves mMusics and passes its paths to
      * the service, rather than resuming with playMusic; later presses only resume.
      */
     private boolean isFirthTime = true;
    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mMyBinder is null until the service connects; play, previous and next do nothing
            // before then.
            if (mMyBinder == null) {
                return;
            }
            if (mMyBinder.isPlaying()) {
                mMyBinder.pauseMusic();
            }else {
                if (isFirthTime) {
                    isFirthTime = false;
                    palyIndex(mMusics, mIndex);
                }else {
                    mMyBinder.playMusic();
                }
            }
        }
    };
    private View.OnClickListener preListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMyBinder != null) {
                mMyBinder.preciousMusic();
            }
        }
    };
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMyBinder != null) {
                mMyBinder.nextMusic();
            }
        }
    };

    /**
     * First posted from onServiceConnected, so mMyBinder is set by the time it reads it; it
     * reposts itself every 1000 ms on either tab but refreshes only on the music tab.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsMusic) {
                int duration = mMyBinder.getDuration();
                mSeekBar.setMax(duration);
                // A zero duration leaves the total-time text as it was and shows 0:00 as the
                // current time.
                if (duration > 0) {
                    mTotalTime.setText(MusicUtils.formatTime(duration));
                }else {
                    mCusTime.setText("0:00");
                }


                int playPosition = mMyBinder.getPlayPosition();
                if (playPosition > 0) {
                    mCusTime.setText(MusicUtils.formatTime(playPosition));
                    mSeekBar.setProgress(playPosition);
                }else {
                    mCusTime.setText("0:00");
                }

                if (mMyBinder.isPlaying()) {
                    mPlay.setBackground(mContext.getDrawable(R.mipmap.music_button_stop));
                }else {
                    mPlay.setBackground(mContext.getDrawable(R.mipmap.music_button_play));
                }

                if (mMusics != null) {
                    mIndex = mMyBinder.getIndex();
                    // With mIndex 2 and five tracks the label reads 3/5; an empty list shows 0/0,
                    // and an index past the end blanks the name.
                    mTvSize.setText((mIndex + 1) + "/" + mMusics.size());
                    if (mMusics.size() == 0) {
                        mTvSize.setText("0/0");
                    }

                    if (mIndex < mMusics.size()) {
                        mTvName.setText(mMusics.get(mIndex).getName());
                    }else {
                        mTvName.setText("");
                    }


                }

            }
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The seek listener is attached only now because it calls mMyBinder; fromUser keeps
            // mRunnable's own setProgress calls from seeking.
            mMyBinder = (MediaService.MyBinder) service;
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        mMyBinder.seekToPosition(seekBar.getProgress());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            mHandler.post(mRunnable);
            Log.d(TAG, "Service与Activity已连接");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕高亮
        EventBus.getDefault().register(this);
        mTitleView = (TitleView) findViewById(R.id.activity_music_titleview);
        mTitleView.setOnLeftImageClickListener(onBackListener);
        mViewTap = findViewById(R.id.activity_music_tap);
        mVTypeMusic = findViewById(R.id.activity_music_type_music);
        mVTypeMusic.setOnClickListener(onMusicClickListener);
        mVTypeMic = findViewById(R.id.activity_music_type_mic);
        mVTypeMic.setOnClickListener(onMicClickListener);
        mTypePlay = findViewById(R.id.activity_music_type_play);
        mTvSize = (TextView) findViewById(R.id.activity_music_size);
        mSeekBar = (SeekBar) findViewById(R.id.activity_music_seek);
        mPlay = (ImageView) findViewById(R.id.activity_music_btn_play);
        mCusTime = (TextView) findViewById(R.id.activity_music_tv_cus_time);
        mTotalTime = (TextView) findViewById(R.id.activity_music_tv_total_time);
        mPlay.setOnClickListener(playListener);
                mNext = (ImageView) findViewById(R.id.activity_music_btn_next);
        mNext.setOnClickListener(nextListener);
        mPre = (ImageView) findViewById(R.id.activity_music_btn_pre);
        mPre.setOnClickListener(preListener);
        mTvName = (TextView) findViewById(R.id.activity_music_tv_music_name);

        mRecord = findViewById(R.id.activity_music_type_record);
        mMicV = (ImageView) findViewById(R.id.activity_music_mic_v);
        mCD = (ImageView) findViewById(R.id.activity_music_cd);
        // Squares the CD once layout gives it a size.
        mCD.addOnLayoutChangeListener(cdOnLayoutChangeListener);

        MediaServiceIntent = new Intent(this, MediaService.class);
        bindService(MediaServiceIntent, mServiceConnection, Service.BIND_AUTO_CREATE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindService(MediaServiceIntent, mServiceConnection, Service.BIND_AUTO_CREATE);
            }
        },0);
        record = new UtilRecord();
        record.setOnRecordListener(onRecordListener);
        spinThreadPool = Executors.newFixedThreadPool(20);
        spinThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Every 100 ms until isOver: while the service plays and musicLight is set, sends
                // the binder's getMusic value through CmdTask and advances the angle; otherwise it
                // skips both, so the CD holds its angle while paused.
                while (!isOver) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after the sleep so that no command is sent once back or
                    // destroy has set the flag.
                    if (isOver) {
                        continue;
                    }
                    if (mMyBinder != null && mMyBinder.isPlaying() && ApplicationUtil.musicLight != null) {
                        int n = mMyBinder.getMusic();

                        CmdTask.getInstance().setMusic(ApplicationUtil.musicLight, n);
                    } else {
                        continue;
                    }
                    mRotation += mRotationSpeed;
                    if (mRotation > 360) {
                        mRotation = 0;
                    } else if (mRotation < 0) {
                        mRotation = 0;
                    }
                    // A non-square CD is squared on the main thread and this step's rotation is
                    // skipped, though the angle has already advanced.
                    if (mCD.getWidth() != mCD.getHeight()) {
                        Log.e(TAG, mCD.getWidth() + " " + mCD.getHeight());
                        handler.sendEmptyMessage(0);
                        continue;
                    }
                    // The view calls are posted to the main thread. Any exception is caught and
                    // printed so the spin keeps going.
                    final int rotation = mRotation;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mCD.setPivotX(mCD.getWidth() / 2);
                                mCD.setPivotY(mCD.getHeight() / 2);
                                mCD.setRotation(rotation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // Starts empty so updateMusic and the list dialog never see null before the loader
        // finishes.
        mMusics = new ArrayList<>();
        new Thread(musicsRunnable).start();

    }

    /**
     * Receives the loader's list on the main thread, so mAllMusic's final write happens there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(List<Music> musics) {
        mAllMusic = musics;
    }

    /**
     * Tags each Music in place with the upper-cased first letter of its name's pinyin, for example
     * H for a name whose pinyin starts with h, or # when that character is not A to Z, such as a
     * digit; it returns a new list holding the same objects.
     */
    private List<Music> filledData(List<Music> musics) {
        if (musics == null) {
            return null;
        }
        List<Music> mMusic = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            Music sortModel = musics.get(i);
            //汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(sortModel.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setLetters(sortString.toUpperCase());
            } else {
                sortModel.setLetters("#");
            }
            mMusic.add(sortModel);

        }
        return mMusic;

    }

    @Override
    public void onBackPressed() {
        if (!mIsMusic) {
            mIsMusic = true;
            updateTab();
            return;
        }
        if (isOver) {
            return;
        }
        isOver = true;
        finish();
    }

    /**
     * The music tab highlights its button, shows the player and stops recording; the mic tab hides
     * the player, pauses playback and only then starts recording.
     */
    private void updateTab() {
        if (mIsMusic) {
            mVTypeMusic.setBackgroundColor(getResources().getColor(R.color.graydd));
            mViewTap.setVisibility(View.VISIBLE);
            mVTypeMic.setVisibility(View.VISIBLE);
            mTypePlay.setVisibility(View.VISIBLE);
            mRecord.setVisibility(View.GONE);
            mTitleView.setTitle(getResources().getString(R.string.music));
            stopRecord();
        }else {
            mVTypeMic.setVisibility(View.GONE);
            mVTypeMusic.setBackground(null);
            mTypePlay.setVisibility(View.GONE);
            mViewTap.setVisibility(View.GONE);
            mRecord.setVisibility(View.VISIBLE);
            mTitleView.setTitle(getResources().getString(R.string.microphone));
            if (mMyBinder != null) {
                mMyBinder.pauseMusic();
            }
            startRecord();
        }
    }

    private void stopRecord() {
        record.stopRecord();
    }
    private void startRecord() {
        record.startRecord();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mIsMusic) {
            startRecord();
        }
    }

    /**
     * Needs both storage and record permissions; it pauses playback and shows the dialog with the
     * full list and current selection, and on dismiss onDialogListener plays the returned list
     * from index 0.
     */
    public void onMusicList(View view) {
        if (checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (checkAppPermission(Manifest.permission.RECORD_AUDIO)) {
                MusicListDialogFragment musicListDialogFragment = new MusicListDialogFragment();
                musicListDialogFragment.setOnDialogListener(onDialogListener);
                if (mMyBinder != null) {
                    mMyBinder.pauseMusic();
                }
                musicListDialogFragment.show(getFragmentManager(), TAG,mAllMusic,mMusics);
            }
        }

    }

    /**
     * Replaces the selection, saves it and pushes its paths; called with index 0 when the dialog
     * closes and with mIndex on the first play press.
     */
    private void palyIndex(List<Music> musics, int index) {
        mMusics = musics;
        MusicUtils.saveMusic(mMusics);
        mIndex = index;
        updateMusic();
    }

    /**
     * Paths go to the service in mMusics order, so the binder's index lines up with mMusics, which
     * mRunnable relies on when it reads the name; without a binder yet it only requests a bind 1 s
     * later, and an empty list clears the service with an empty array.
     */
    private void updateMusic() {
        if (mMusics != null && mMusics.size() > 0) {
            mTvSize.setText((mIndex + 1) + "/" + mMusics.size());
            String[] paths = new String[mMusics.size()];
            for (int i = 0; i < mMusics.size(); i++) {
                paths[i] = mMusics.get(i).getPath();
            }
            if (mMyBinder != null) {
                mMyBinder.setMusics(paths);
            }else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindService(MediaServiceIntent, mServiceConnection, Service.BIND_AUTO_CREATE);
                    }
                }, 1000);
            }
        } else {
            mTvSize.setText("0/0");
            if (mMyBinder != null) {
                mMyBinder.setMusics(new String[]{});
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMyBinder != null) {
            mMyBinder.pauseMusic();
        }
        stopRecord();
    }

    @Override
    protected void onDestroy() {
        isOver = true;
        mHandler.removeCallbacks(mRunnable);
        if (mMyBinder != null) {
            mMyBinder.closeMedia();
        }
        // The connection was bound in onCreate, so it is unbound even when no binder came yet.
        unbindService(mServiceConnection);
        spinThreadPool.shutdownNow();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps a raw volume to a level v through record.getLeave, then picks a random value in v's
     * tenth of 0 to 255; for v 3, min is 76 and max 102, nextInt(102) % 27 gives 0 to 26, so t
     * lands in 76 to 102, while level 0 always sends 0.
     */
    public void setVolume(int volume) {
        int v = record.getLeave(volume);
        int min = 255 * (v) / 10;
        int max = 255 * (v + 1) / 10;
        int t = random.nextInt(max) % (max - min + 1) + min;
        Log.e(TAG, "volume:" + t);
        t = v == 0 ? 0 : t;
        CmdTask.getInstance().setMusic(ApplicationUtil.musicLight, t);

        // Levels 0 to 9 each have an icon; any other level leaves the current icon unchanged.
        switch (v) {
            case 0:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_0);
                break;
            case 1:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_1);
                break;
            case 2:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_2);
                break;
            case 3:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_3);
                break;
            case 4:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_4);
                break;
            case 5:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_5);
                break;
            case 6:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_6);
                break;
            case 7:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_7);
                break;
            case 8:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_8);
                break;
            case 9:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_9);
                break;
        }
    }

    /**
     * Shared by setVolume on each volume callback.
     */
    private Random random = new Random();

    /**
     * Only volume callbacks are acted on; errors and raw samples are ignored.
     */
    private UtilRecord.OnRecordListener onRecordListener = new UtilRecord.OnRecordListener() {
        @Override
        public void error(String error) {
        }

        @Override
        public void volume(int volume) {
            setVolume(volume);
        }

        @Override
        public void sound(short[] bytes,int length) {

        }

    };


}
