/*
 * Plays a list of links in an embedded player inside a YouTube base activity, with an overlay
 * control bar, a scrolling playlist and a fullscreen mode. Callers use startPlayer, which may
 * first show a notice dialog, then stores the list in the application object and passes only the
 * start index in the intent; onCreate reads both back and builds the player and views, and
 * playback begins when the player reports ready. Player events reach PlayerEventListener, which
 * updates the seek bar, time labels and play button and advances to the next item. The overlay is
 * shown on touch and hidden by a delayed handler message plus an animation, coordinated by the
 * touching, seeking, animating and controlsVisible flags. A one-second handler loop adds a play
 * record once an item has played for over a minute, and a sleep timer closes the activity when it
 * fires.
 */
package com.cydatra.classic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratix.adfactory.AdBase;
import app.dialog.BaseDialog;
import app.dialog.StopTimerDialog;
import app.dialog.TubeNoticeDialog;
import app.settings.AppUtils;
import app.settings.FlagStore;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.cydatra.classic.R;
import com.cydatra.classic.db.PlayTimeStore;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.system.MyApp;
import com.cydatra.classic.system.PollHandler;
import com.cydatra.classic.ui.PlayListAdapter;
import com.cydatra.classic.ui.PlayerControlView;
import com.cydatra.classic.ui.TubePlayer2;

/**
 * The activity owns all playback state; every callback below runs on the main thread, except the
 * player relay, which hops to it with runOnUiThread where it starts playback.
 */
public class PlayActivity2 extends YouTubeBaseActivity {
    
    // player
    FrameLayout playerContainer;
    TubePlayer2 player;
    
    PlayerControlView controlView;
	PlayerEventListener playerListener;
	
	// toolbox
	SeekBar seekBar;
	Button playButton;
	Button fullscreenButton;
	TextView currentTimeView, durationView, titleView;
	
	// playlist
	PlayListAdapter playlistAdapter;

    TbLinkArray playlist = new TbLinkArray();
    View appBarView;
    ListView playlistView;
    View bannerView;
	
	/**
	 * Index of the playing item in playlist, or -1 when nothing is playing; selectItem, playNext
	 * and playPrevious all key off it.
	 */
	int currentIndex = -1;
	/**
	 * Index read from the START_POS extra; used once the player is ready and on the first resume
	 * to scroll the list.
	 */
	int startPosition = 0;
	boolean fullscreen = false;

	// for saving play time
	long lastStartTime = 0;
	/**
	 * Set once the current item has a play record, either already stored or added by onTimerTick,
	 * so it is counted at most once per selection.
	 */
	boolean recorded = false;

	// play option
    boolean autoPlayNext = true;
	/**
	 * Lets onResume scroll the list to startPosition only on the first resume, not on every return
	 * to the activity.
	 */
	boolean firstResume = true;
    
    String currentTitle = "";

    boolean animating;
    Animation hideAnimation;
	
	// for sleep timer
	AlertDialog dialog;
	PollHandler sleepTimer;
	private TimerHandler timerHandler;
	AdBase adManager;
	
	/**
	 * Re-selecting the playing item is ignored, so a list tap on the current row does not reload
	 * it; removeItem sets currentIndex to -1 first to force a reload.
	 */
	void selectItem(int idx) {
		if(currentIndex == idx) return;

		playAt(idx);
	}

	void cancelHideAnimation() {
		// animating is true from hideControlsAnimated until the animation ends.
		if(!animating) return;

		hideAnimation.cancel();
		animating = false;
	}

	/**
	 * With autoPlayNext off, playback stops after the last item; otherwise the index wraps, e.g.
	 * size 5 and current 4 gives (4+1)%5 = 0.
	 */
	void playNext() {
		if(currentIndex < 0) return;
		if(autoPlayNext == false) {
			if(currentIndex == playlist.size() - 1) {	// last one
				stopPlayback();
				return;
			}
		}

		// A one-item list goes straight to playAt, because selectItem would ignore the unchanged
		// index and the item could not restart.
		if(playlist.size() == 1) {
			playAt(0);
		}else {
			int idx = (currentIndex + 1) % playlist.size();
			selectItem(idx);

			if(AppUtils.isItemVisible(playlistView, idx) == false) {
				// Wrapping to the first row jumps with setSelection instead of smooth-scrolling
				// back over the whole list.
				if(idx == 0) playlistView.setSelection(idx);
				else playlistView.smoothScrollToPosition(idx);
			}
		}
	}

	void playPrevious() {
		if(currentIndex < 0) return;

		if(playlist.size() == 1) {
			playAt(0);
		}else {
			// Adding size before the modulo keeps the result non-negative, e.g. size 5 and current
			// 0 gives (0+5-1)%5 = 4, the last item.
			int idx = (currentIndex + playlist.size() - 1) % playlist.size();
			selectItem(idx);

			if(AppUtils.isItemVisible(playlistView, idx) == false) {
				if(idx == playlist.size()-1) playlistView.setSelection(idx);
				else playlistView.smoothScrollToPosition(idx);
			}
		}
	}

	void setControlsVisible(boolean visible) {
		if(visible)
			controlView.setVisibility(View.VISIBLE);
		else
			controlView.setVisibility(View.INVISIBLE);

		// The flag, not the view's visibility, is what scheduleControlsHide checks before queueing
		// a hide.
		controlsVisible = visible;
	}

	void stopPlayback() {
		if(player == null) return;

		if(player.isPlaying()) {
			player.pause();
		}

		// Clearing the index and the timing fields stops onTimerTick from adding a record for a
		// paused item.
		currentIndex = -1;
		lastStartTime = 0;
		recorded = false;
	}

	/**
	 * While a finger is down nothing is queued; setTouching(false) queues the hide on release
	 * instead.
	 */
	void scheduleControlsHide() {
		if(touching) return;
		
		if(controlsVisible) {
			// Removing the pending message first keeps a single hide queued, so each click
			// restarts the 3000 ms countdown.
			hideHandler.removeMessages(0);
			hideHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	
	void onPlayClick() {
		// toPlayState folds the raw player state into two values; anything not mapped to playing
		// is treated as paused, so the click starts playback.
		if(toPlayState(player.getState()) == STATE_PAUSED) { 
			player.playVideo();
		}else {
			player.pause();
		}
		
		scheduleControlsHide();
	}

	void onPrevClick() {
		playPrevious();
		scheduleControlsHide();
	}
	
	void onNextClick() {
		playNext();
		scheduleControlsHide();
	}
	
	void onMaxClick() {
		setFullscreen(!fullscreen);
		scheduleControlsHide();
	}
	
	void onStopTimerClick() {		
		BaseDialog.ResultListener listener = new BaseDialog.ResultListener() {
			@Override
			public void onResult(BaseDialog dialog, int which, int tag) {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};

		StopTimerDialog dlg = new StopTimerDialog(this);
		dlg.setResultListener(listener);
		dlg.show();
	}

	void closePlayer() {
		finish();
        AppUtils.applyExitTransition(this);
	}

	/**
	 * Reached from the sleep timer callback; it stops playback and the timer before finishing, so
	 * no further tick can fire.
	 */
	void exitPlayer() {
		stopPlayback();
		sleepTimer.stop();
		finish();
	}
	
	PollHandler.PollCallback timerListener = new PollHandler.PollCallback() {
		@Override
		public void onReady() {
			exitPlayer();
		}
	};
	
	/**
	 * Any message, whatever its what value, hides the controls; callers post what 0 so
	 * removeMessages(0) can cancel it.
	 */
	class ControlsHideHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			hideControlsAnimated();
		}
	};

	
    boolean controlsVisible = false;
	ControlsHideHandler hideHandler = new ControlsHideHandler();
	
	boolean touching = false;
	/**
	 * Returning false lets the player still receive the events; ACTION_DOWN shows the controls and
	 * every other action, such as a move or an up, counts as release.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(TubePlayer2.class.isInstance(v)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					setTouching(true); 
                } else { 
					setTouching(false); 
				}
			}

			return false;
		}
	};

	/**
	 * True while the user drags the seek bar; it blocks player position updates from moving the
	 * thumb and stops the hide animation from starting.
	 */
	boolean seeking = false;	
	
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		// Fires for both user drags and updateProgress, so the time label follows the thumb during
		// a drag.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			String timeStr = formatTime(progress);
			currentTimeView.setText(timeStr);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
			scheduleControlsHide();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			seeking = false;

			int pos = seekBar.getProgress();
			// The seek is sent only when the drag ends, with the progress value in the same units
			// as setMax, the duration from the player.
			player.seekTo(pos);
			scheduleControlsHide();
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.btnBack: closePlayer(); break;
				case R.id.btnStopTimer: onStopTimerClick(); break;
				case R.id.btnControlPlay: onPlayClick(); break;
				case R.id.btnControlMax: onMaxClick(); break;
				case R.id.btnControlPrev: onPrevClick(); break;
				case R.id.btnControlNext: onNextClick(); break;
			}
		}
	};
	
	/**
	 * Two-value play state used by the button; toPlayState maps raw player codes onto it.
	 */
	private static int STATE_PAUSED = 1;
    private static int STATE_PLAYING = 2;	
	
	/**
	 * Last mapped state; the button drawable is only reloaded when the mapped state changes.
	 */
	int playState = STATE_PAUSED;
	void onTimerTick() {
		// lastStartTime stays 0 until the player reports state 1 for a selected item, so the count
		// starts only then.
		if(currentIndex >= 0 && recorded == false && lastStartTime > 0) {
			// Elapsed milliseconds; more than 60000 adds one record of type 3, unless the store
			// already holds one for that id.
			int diff = (int)(AppUtils.currentTime() - lastStartTime);
			if(diff > 1*60*1000) {
				TbLink bk = playlist.get(currentIndex);
				if(PlayTimeStore.isRecorded(this, bk.id) == false) {
					AppUtils.addRecord(this, 3, bk.id);
				}

				recorded = true;
			}
		}

		// The loop re-arms every 1000 ms until release sets timerHandler to null.
		if(timerHandler != null)
			timerHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	class TimerHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			onTimerTick();
		}
	}
	
	/**
	 * Skipped during a drag, so player updates cannot pull the thumb away from the user's finger.
	 */
	void updateProgress(int time) {
		if(seeking == false) {
			seekBar.setProgress(time);
			String timeStr = formatTime(time);
			currentTimeView.setText(timeStr);
		}
	}

	int toPlayState(int palyerState) {
		int state = STATE_PAUSED;

		// Raw states 1, 0 and 3 count as playing; every other value, including unknown ones,
		// counts as paused.
		if(palyerState == 1) state = STATE_PLAYING;
		else if(palyerState == 0) state = STATE_PLAYING;
		else if(palyerState == 3) state = STATE_PLAYING;

		return state;
	}
	
	void setDuration(int time) {
		seekBar.setMax(time);
		String timeStr = formatTime(time);
		durationView.setText(timeStr);
	}

	class PlayerEventListener extends TubePlayer2.MessageRelay {
		@Override
		public void dispatchReady() {
			// Playback of startPosition begins only after the player is ready, and runs on the
			// main thread because it touches views.
			runOnUiThread(new Runnable() {
				public void run() {
					selectItem(startPosition);
				}
			});
		}

		@Override
		public void dispatchError(String error) {
			
		}

		@Override
		public void dispatchStateChange(int state, int duration, int pos) {
			int tempState = toPlayState(state);
			
			// State 1 marks the start time for play counting and refreshes duration and position;
			// state 0 advances to the next item.
			if(state == 1) {
				if(currentIndex >= 0) {
					lastStartTime = AppUtils.currentTime();
				}
				
				setDuration(duration);
				updateProgress(pos);
			}else if(state == 0) {
				playNext();					
            }
			
			// update play button status
			if(tempState != playState) {
				if(tempState == STATE_PAUSED) 
					playButton.setBackgroundResource(R.drawable.cbar_play);
				else 
					playButton.setBackgroundResource(R.drawable.cbar_pause);

				playState = tempState;
			}
		}

		@Override
		public void dispatchDuration(int duration) {
			setDuration(duration);
		}

		@Override
		public void dispatchPosition(int pos) {
			updateProgress(pos);
		}
	}

    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation a) {}

        public void onAnimationEnd(Animation a) {
            // A cancel by a touch also ends the animation; the controls then stay.
            onHideAnimationEnd(!touching);
        }

        public void onAnimationRepeat(Animation a) {}
    };

	/**
	 * Called with false when the animation ended because of a touch, so the controls stay on
	 * screen.
	 */
	void onHideAnimationEnd(boolean hide) {
		if(hide) setControlsVisible(false);
		animating = false;
	}

	/**
	 * A hide is dropped while seeking; onStopTrackingTouch queues a new one.
	 */
	void hideControlsAnimated() {
		if(seeking)	return;

		animating = true;
		controlView.startAnimation(hideAnimation);
	}

	void setTouching(boolean on) {
		if(on) {
			touching = true;
			
			setControlsVisible(true);
			cancelHideAnimation();
			hideHandler.removeMessages(0);
		}else {
			// Only a real release queues a hide, so repeated non-down events do not keep
			// restarting it.
			if(touching == false) return;

			touching = false;
			hideHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

    /**
     * The list travels through MyApp.saveLinks rather than the intent; onCreate reads it back with
     * exportLinks.
     */
    static void launchPlayer(Activity activity, TbLinkArray playlist, int pos) {
        Intent intent = new Intent(activity, PlayActivity2.class);

        MyApp appData = (MyApp)activity.getApplication();
        appData.saveLinks(playlist);

        intent.putExtra("START_POS", pos);
        activity.startActivity(intent);

        AppUtils.playTransition(activity);
    }

	/**
	 * Does nothing unless AppUtils.canPlay allows it; the notice dialog is skipped once its flag
	 * is stored.
	 */
	public static void startPlayer(final Activity activity, final TbLinkArray playlist, final int startPos) {
		if(AppUtils.canPlay(activity) == false) return;

		if(FlagStore.readHideTubeNoticePopup(activity)) {
			launchPlayer(activity, playlist, startPos);
		}else {
			BaseDialog.ResultListener listener = new BaseDialog.ResultListener() {				
				@Override
				public void onResult(BaseDialog dialog, int which, int tag) {
					// Only result 1 launches the player; the dialog is dismissed for every result.
					if(which == 1) {
						launchPlayer(activity, playlist, startPos);
					}
					
					dialog.dismiss();					
				}
			};

			TubeNoticeDialog dlg = new TubeNoticeDialog(activity);
			dlg.setResultListener(listener);
			dlg.show();
		}
    }

    void removeItem(int idx) {
		if(idx < 0 || idx >= playlist.size()) return;

		playlist.remove(idx);
		// Orders are renumbered after removal so they stay in sequence with list positions.
		playlist.updateOrders();

		playlistAdapter.notifyDataSetChanged();

		if(playlist.size() == 0) {
			if(player != null)
				player.pause();

			currentIndex = -1;
			closePlayer();

			return;
		}

		// Removing a row after the playing one, or with nothing playing, needs no index change.
		if(currentIndex<0 || currentIndex<idx)
			return;

		// A row before the playing one shifts it down, e.g. current 3 with row 1 removed becomes
		// 2.
		if(currentIndex > idx) {
			currentIndex--;
		}else {
			if(player != null)
				player.pause();

			// Removing the playing row plays the item that moved into its slot, wrapping to 0 if
			// it was last, e.g. current 4 of a list now sized 4 gives 0; currentIndex is set to -1
			// so selectItem does not skip it.
			int sel = currentIndex % playlist.size();
			currentIndex = -1;
			
			selectItem(sel);
		}
	}

	PlayListAdapter.DeleteListener adapterListener = new PlayListAdapter.DeleteListener() {
		public void onDelete(int idx) {
			removeItem(idx);
		}
	};

	ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
			selectItem(idx);
		}
	};

	void playAt(int idx) {
		if(idx < 0 || idx >= playlist.size()) return;

		TbLink curTag = playlist.get(idx);

		if(player == null) {
			Toast.makeText(this, getResources().getText(R.string.not_init_yplayer), Toast.LENGTH_LONG).show();
			return;
		}

		// The index is only updated after a player exists and the load call is made.
		player.load(curTag.link);
		currentIndex = idx;

		// Starting from the stored flag keeps an already counted item from being recorded again;
		// lastStartTime waits for the next state 1 event.
		recorded = PlayTimeStore.isRecorded(this, curTag.id);
		lastStartTime = 0;

		currentTitle = curTag.title;
		titleView.setText(currentTitle);
		
		// update list item
		for(int index=0; index<playlist.size(); index++) {
			TbLink bk = playlist.get(index);

			if(index ==idx) bk.selected = true;
			else bk.selected = false;
		}
		playlistAdapter.notifyDataSetChanged();
	}


	public void setFullscreen(boolean fs) {
		// The same params object is applied to the player and the control overlay, so both keep
		// the same size.
		ViewGroup.LayoutParams playerParams = player.getLayoutParams();
		int defHeight = (int)getResources().getDimension(R.dimen.player_height); 
		
		if(fs) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// Hiding the status bar adds FLAG_FULLSCREEN.
			setStatusBarVisible(false);		
			appBarView.setVisibility(View.GONE);
			playlistView.setVisibility(View.GONE);
			
			bannerView.setVisibility(View.GONE);
				
			// In fullscreen the container fills the parent; outside it the container goes back to
			// the player_height dimension.
			ViewGroup.LayoutParams cParams = playerContainer.getLayoutParams();
			cParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			playerContainer.setLayoutParams(cParams);
			
			playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

			fullscreenButton.setBackgroundResource(R.drawable.cbar_fullscreen_exit);
		}else {
			setStatusBarVisible(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			appBarView.setVisibility(View.VISIBLE);
			playlistView.setVisibility(View.VISIBLE);

			bannerView.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams cParams = playerContainer.getLayoutParams();
			cParams.height = defHeight;
			playerContainer.setLayoutParams(cParams);
			
			playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			fullscreenButton.setBackgroundResource(R.drawable.cbar_fullscreen_enter);
		}
		
		player.setLayoutParams(playerParams);
		controlView.setLayoutParams(playerParams);
		
		fullscreen = fs;
	}

	void initPlayer() {
		// The relay must exist before setup so events from the player reach this activity.
		playerListener = new PlayerEventListener();
		
		/*----------------- create player ------------------*/
		playerContainer = (FrameLayout)findViewById(R.id.vgContainer);
		
		player = new TubePlayer2(this);
		String playerUrl = FlagStore.readPlayerUrl(this);
		
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The player is still set up with an empty url; only a toast warns.
		if(playerUrl.length() == 0) {
			Toast.makeText(this, "unknown url...", Toast.LENGTH_LONG).show();
		}		
        
		// Player and control view share the container at full size; the control view is added
		// later, so it draws on top.
		playerContainer.addView(player, layoutParam);
		
		player.setListener(playerListener);
		player.setup(this, playerUrl);
		player.setClickable(true);
		player.setOnTouchListener(touchListener);
		 
		/*---------------- create player controls -------------------*/
		controlView = new PlayerControlView(this);
		controlView.inflateControlBox(this);
		
		playerContainer.addView(controlView, layoutParam);
		// Controls start hidden; a touch on the player shows them.
		controlView.setVisibility(View.GONE);
		
		/*---------------- get controls object --------------- */
		seekBar = (SeekBar) findViewById(R.id.sbPos);
		seekBar.setOnSeekBarChangeListener(seekListener);
		
		// change seek bar color
		seekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		seekBar.getThumb().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		
		currentTimeView = (TextView)findViewById(R.id.tvCurPos);
		durationView = (TextView)findViewById(R.id.tvDuration);
		
		currentTimeView.setText("00:00");
		durationView.setText("00:00");
	}

	void release()
	{
		if(timerHandler != null) {
			timerHandler.removeMessages(0);
			timerHandler = null;
		}
		
		if(player != null) {
			try {
				if (player.isPlaying()) {
					player.pause();
					player.stop();
				}
			}catch(Exception e) {
				
			}
		}
	
		if(dialog != null) {
			try {
				dialog.dismiss();
				dialog = null;
			}catch(Exception e) {
				
			}
		}
	}

	/**
	 * Takes seconds, e.g. 3725 gives h 1, m 2, s 5 and "1:02:05", while 75 gives "01:15" with no
	 * hour field.
	 */
	String formatTime(int sec) {
		int h = sec / 3600;
		int m = (sec-h*3600) / 60;
		int s = sec - h*3600 - m*60;
		String str;

		if(h > 0) str = String.format("%d:%02d:%02d", h, m, s);
		else str = String.format("%02d:%02d", m, s);;

		return str;
	}

	void setStatusBarVisible(boolean visible) {
		Window win = getWindow();
		if (visible) {
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		}
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves fullscreen; only a second press closes the player.
		if(fullscreen) {
			setFullscreen(false);
			return;
		}
		
		closePlayer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_play2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/*----------------- get passed args ------------*/
		Intent intent = getIntent();
		// The record loop starts here and runs until release in onDestroy.
		timerHandler = new TimerHandler();
		timerHandler.sendEmptyMessageDelayed(0, 1000);
		
		// playlist
        MyApp myData = (MyApp)getApplication();
		// Fills the list stored by launchPlayer, then renumbers its orders.
		myData.exportLinks(this.playlist);
		this.playlist.updateOrders();

		// start position
		Bundle extras  = intent.getExtras();
		startPosition = extras.getInt("START_POS", 0);
		
		// initialize components
		initPlayer();

        appBarView = findViewById(R.id.vAppBar);
        bannerView = findViewById(R.id.llBanner);

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.control_hide);
        hideAnimation.setAnimationListener(hideAnimationListener);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(clickListener);

        Button btnStop = (Button) findViewById(R.id.btnStopTimer);
        btnStop.setOnClickListener(clickListener);
        
		playButton = (Button) findViewById(R.id.btnControlPlay);
		playButton.setOnClickListener(clickListener);
		
		fullscreenButton = (Button) findViewById(R.id.btnControlMax);
		fullscreenButton.setOnClickListener(clickListener);
		
		titleView = (TextView)findViewById(R.id.tvControlTitle);

        Button btnPrev = (Button) findViewById(R.id.btnControlPrev);
        btnPrev.setOnClickListener(clickListener);

		Button btnNext = (Button) findViewById(R.id.btnControlNext);
		btnNext.setOnClickListener(clickListener);

        appBarView = findViewById(R.id.vAppBar);
        playlistView = (ListView) findViewById(R.id.lvItem);

		playlistAdapter = new PlayListAdapter(this, playlist, 0);
		playlistView.setAdapter(playlistAdapter);

		playlistView.setOnItemClickListener(itemClickListener);
		playlistAdapter.setDeleteListener(adapterListener);
		
		// reset playing state
		for(int idx=0; idx<playlist.size(); idx++) {
			TbLink bk = playlist.get(idx);
			bk.selected = false;
		}
		
		// sleep timer
		sleepTimer = new PollHandler();
		sleepTimer.start(this, timerListener);
	}

	@Override
	public void onDestroy() {
		if(adManager != null) adManager.onDestroy();
		
		// The sleep timer is stopped before release so it cannot call exitPlayer during teardown.
		if(sleepTimer != null) {
			sleepTimer.stop();
			sleepTimer = null;
		}
		
		release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if(adManager != null) adManager.onPause();
		// Pausing here stops playback while the activity is not in the foreground.
		player.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(firstResume) {
			firstResume = false;

            // The adapter is refreshed and the list scrolled to the start item once the views are
            // laid out on the first resume.
            playlistView.requestFocusFromTouch();
            playlistAdapter.notifyDataSetChanged();
			playlistView.setSelection(startPosition);
		}
		
		if(adManager != null) adManager.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Any exception from the superclass save is caught and ignored, so the activity goes on to
		// stop.
		try {
	        super.onSaveInstanceState(outState);
		}catch(Exception e) {
			
		}
	}
}
