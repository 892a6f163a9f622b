/*
 * Full-screen dialog that lets the user pick songs from a list with a letter side bar and a search
 * box. The caller passes the full song list and the earlier choice through the four-argument show;
 * when the view is created, filledData tags each song with an uppercase initial (from its pinyin,
 * or "#") and marks it chosen if its path matches an earlier choice. Typing filters the shown
 * list, and an EventBus event carrying a List<Music> replaces the list while the dialog is alive.
 * On dismiss, every song whose choose flag is set is gathered and handed to OnDialogListener. The
 * soft keyboard is hidden 100 ms after opening and after each scroll-state change.
 */
package com.soldanix.relay.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Music;
import com.soldanix.relay.util.UtilSearch;
import com.soldanix.relay.view.MusicListRecyclerView;
import com.soldanix.searchlibrary.SearchEditText;
import com.soldanix.sidebarlibrary.WaveSideBar;
import com.soldanix.util.PinyinUtils;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicListDialogFragment extends DialogFragment {

    private static final String TAG = "MusicListDialogFragment";

    private List<Music> mMusics;

    /**
     * The earlier selection, matched to songs by path; onDismiss replaces it with the new
     * selection.
     */
    private List<Music> mChooseMusics;

    private WaveSideBar mSideBar;
    private MusicListRecyclerView mView;

    private SearchEditText searchEditText;

    private Context mContext;

    private OnDialogListener mOnDialogListener;

    private WaveSideBar.OnTouchLetterChangeListener onTouchLetterChangeListener = new WaveSideBar.OnTouchLetterChangeListener() {
        @Override
        public void onLetterChange(String letter) {
            // A negative position means no song starts with that letter, so the list stays where
            // it is.
            int position = mView.getPositionForSection(letter.charAt(0));
            if (position >= 0) {
                mView.moveToPosition(position);
            }
        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Every scroll-state change queues its own delayed hide; extra hides do no harm.
            hideInputKeyBoardHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    private TitleView.OnLeftImageClickListener onBackClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            dismiss();
        }
    };

    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on every keystroke; the search button runs the same filter.
            search(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private SearchEditText.OnSearchClickListener onSearchClickListener = new SearchEditText.OnSearchClickListener() {
        @Override
        public void onSearchClick(View view, String searchText) {
            search(searchText);
        }
    };

    Handler hideInputKeyBoardHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideInputKeyBoard();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal dialog style with a light, title-less full-window theme.
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Light_NoTitleBar;
        setStyle(style, theme);
        // 打开时歌曲可能还没读完，读完后由 onMessageEvent 填入
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the bus stops delivering to this dialog once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View sView = inflater.inflate(R.layout.dialog_fragment_music_list, container);
        initView(inflater, sView);
        return sView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delay lets the dialog window appear before the keyboard is hidden.
        hideInputKeyBoardHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * The lists must be set before show, because initView reads them when the view is created;
     * calling the plain show leaves them null and the list empty.
     */
    public void show(FragmentManager manager, String tag, List<Music> musics, List<Music> chooseMusics) {
        this.mMusics = musics;
        this.mChooseMusics = chooseMusics;
        show(manager, tag);
    }

    private void initView(LayoutInflater inflater, View sView) {
        TitleView titleView = (TitleView) sView.findViewById(R.id.dialog_fragment_music_list_titleview);
        titleView.setOnLeftImageClickListener(onBackClickListener);

        searchEditText = (SearchEditText) sView.findViewById(R.id.dialog_fragment_music_list_search);
        searchEditText.addTextChangedListener(textChangedListener);
        searchEditText.setOnSearchClickListener(onSearchClickListener);

        mSideBar = (WaveSideBar) sView.findViewById(R.id.dialog_fragment_music_list_sidebar);
        mSideBar.setOnTouchLetterChangeListener(onTouchLetterChangeListener);

        mView = (MusicListRecyclerView) sView.findViewById(R.id.dialog_fragment_music_list_recycler);
        mView.addOnScrollListener(onScrollListener);

        // filledData sets the letter and choose flags on the same Music objects held in mMusics,
        // so onDismiss later sees the user's flags through mMusics.
        mView.setData(filledData(mMusics));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //此注解必须要有
    public void onMessageEvent(List<Music> musics) {
        this.mMusics = musics;
        if (mView != null) {
            mView.setData(this.mMusics);
        }
    }

    private List<Music> filledData(List<Music> musics) {
        if (musics == null) {
            return null;
        }
        List<Music> list = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            Music music = musics.get(i);
            // The initial comes from the pinyin of the name, e.g. a name whose pinyin starts with
            // "l" gets "L", and one starting with a digit gets "#".
            String pinyin = PinyinUtils.getPingYin(music.getName());
            String letters = pinyin.substring(0, 1).toUpperCase();
            if (letters.matches("[A-Z]")) {
                music.setLetters(letters.toUpperCase());
            } else {
                music.setLetters("#");
            }

            // A song is marked when any earlier choice has the same path; flags already set are
            // never cleared here.
            if (mChooseMusics != null) {
                for (Music choose : mChooseMusics) {
                    if (choose.getPath().equals(music.getPath())) {
                        music.setChoose(true);
                    }
                }
            }

            list.add(music);
        }
        return list;
    }

    private void search(String newText) {
        List<Music> filterMusics;
        if (newText != null && newText.length() > 0) {
            // Filters the full list; an empty query restores the full list.
            filterMusics = UtilSearch.searchMusicDataList(newText, mMusics);
            mView.setData(filterMusics);
        } else {
            mView.setData(mMusics);
        }
    }

    private void hideInputKeyBoard() {
        InputMethodManager systemService = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is only requested while the input method is active.
        if (systemService.isActive()) {
            systemService.hideSoftInputFromWindow(mView.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The selection is rebuilt from the choose flags over the whole list, not just the
        // filtered view; e.g. 3 flagged songs out of 10 give a list of 3, reported before the
        // dialog finishes dismissing.
        mChooseMusics = new ArrayList<>();
        if (mMusics != null) {
            for (Music music : mMusics) {
                if (music.isChoose()) {
                    mChooseMusics.add(music);
                }
            }
        }
        if (mOnDialogListener != null) {
            mOnDialogListener.onDismiss(mChooseMusics);
        }
        super.onDismiss(dialog);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.mOnDialogListener = onDialogListener;
    }

    public interface OnDialogListener {
        void onDismiss(List<Music> musics);
    }

}
