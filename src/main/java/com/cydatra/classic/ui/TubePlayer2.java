/*
 * Hosts a web page player in a WebView and controls it by loading javascript: URLs (playTube,
 * pauseTube, seekTube, stopTube, loadYt), while the page calls back through an AppBridge
 * registered as "MyApp". setup must run first: it configures the settings, registers the bridge,
 * loads the page and clears ready, and loadVideo does nothing until the page calls
 * onYtPlayerReady. Bridge callbacks update the shared duration, position and state fields and
 * forward to the PlayerListener; only onReady is moved onto ReadyHandler's thread. MessageRelay is
 * a listener that posts each callback as a Message, so a subclass receives dispatch calls on its
 * own Handler's thread.
 */
package com.cydatra.classic.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TubePlayer2 extends WebView {

	private static final String TAG = TubePlayer2.class.getSimpleName();
	/**
	 * These are called from AppBridge on the WebView's JavaScript bridge thread, not the UI
	 * thread, except onReady, which ReadyHandler delivers.
	 */
	public static interface PlayerListener {
		void onReady();
		void onError(String errorMsg);
		void onPosition(int position);
		void onDuration(int duration);
		void onStateChange(int state, int duration, int position);
	}

	/**
	 * getCurrentTime and getDuration store the value they get and forward it; they return nothing
	 * to the page.
	 */
	class AppBridge {
		@JavascriptInterface
		public void getCurrentTime(int t) {
			Log.d(TAG,"setCurrentTime : " + t);
			position = t;
			if (listener!=null) listener.onPosition(t);
		}
				
		@JavascriptInterface
		public void getDuration(int t) {
			Log.d(TAG,"setDuration : " + t);
			duration = t;
			if (listener!=null) listener.onDuration(t);
		}
		
		@JavascriptInterface
		public void onYtDuration(int t) {
			Log.d(TAG,"setDuration : " + t);
			duration = t;
			if (listener!=null) listener.onDuration(t);
		}
		
		@JavascriptInterface
		public void onYtPlayerError(String e) {
			Log.d(TAG,"onYtPlayerError : " + e);
			if (listener!=null) listener.onError(e);
		}
		
		@JavascriptInterface
		public void onYtPlayerReady() {
			Log.d(TAG,"onYtPlayerReady");
			// The listener gets onReady once, when ReadyHandler handles message 1.
			ready = true;
			// Message 1 goes to ReadyHandler, which runs on the Looper of the thread that
			// constructed this view.
			handler.sendEmptyMessage(1);
		}
		
		@JavascriptInterface
		public void onYtPlayerStateChange(int state, int duration, int position) {
			
			TubePlayer2.this.state = state;
			String stateStr="";
			// stateStr is used only for logging; codes outside this list log an empty string.
			switch (state) {
				case -1:
					stateStr = "ERROR";
					break;
				case 0:
					stateStr = "ENDED";
					break;
				case PLAYING:
					stateStr = "PLAYING";
					break;
				case 2:
					stateStr = "PAUSED";
					break;
				case 3:
					stateStr = "BUFFERING";
					break;
				case 5:
					stateStr = "CUED";
					break;
			}
			
			if (state==PLAYING) {
				// Clears the flag set by loadVideo once the page first reports PLAYING.
				if (pendingPlay) {
					pendingPlay = false;
				}
			}

			Log.d(TAG,"onYtPlayerStateChange : " + stateStr);
			if (listener!=null) listener.onStateChange(state, duration, position);
		}
		
		@JavascriptInterface
		public void onYtPosition(int t) {
			position = t;
			if (listener!=null) listener.onPosition(t);
		}
	}

	String url="";
	int duration;
	int position;
	/**
	 * volatile because the bridge thread writes these fields while isPlaying, getState and
	 * loadVideo read them from other threads.
	 */
	volatile int state = 0;
	volatile boolean ready = false;
	boolean pendingPlay = false;

	ReadyHandler handler;
	/**
	 * context is not used.
	 */
	private void initHandler(Context context) {
		handler = new ReadyHandler();
	}

	PlayerListener listener;

	/**
	 * Message codes are 1 state change, 2 ready, 3 error, 4 position and 5 duration; handleMessage
	 * maps each code back to the matching dispatch method.
	 */
	public static class MessageRelay extends Handler implements PlayerListener {

		@Override
		public void onReady() {
			Message msg = new Message();
			msg.what = 2;
			sendMessage(msg);
		}

		@Override
		public void onError(String errorMsg) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("msg", errorMsg);
			msg.what= 3;
			msg.setData(b);
			sendMessage(msg);
		}

		@Override
		public void onPosition(int position) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("position", position);
			msg.what= 4;
			msg.setData(b);
			sendMessage(msg);
		}

		@Override
		public void onDuration(int duration) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("duration", duration);
			msg.what= 5;
			msg.setData(b);
			sendMessage(msg);
		}

		@Override
		public void onStateChange(int state, int duration, int position) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("state", state);
			b.putInt("duration", duration);
			b.putInt("position", position);
			msg.what= 1;
			msg.setData(b);
			sendMessage(msg);
		}

		// The dispatch methods are meant to be overridden by subclasses.
		public void dispatchReady() {
			// throw null raises a NullPointerException, so a subclass must override every dispatch
			// method for the messages it can receive.
			throw null;
		}
		public void dispatchError(String errorMsg) {
			throw null;
		}
		public void dispatchPosition(int position) {
			throw null;
		}
		public void dispatchDuration(int duration) {
			throw null;
		}
		public void dispatchStateChange(int acState, int duration, int position) {
			throw null;
		}

		@Override
		public void handleMessage(Message msg) {
			// Keys missing from the bundle read back as 0 or null.
			Bundle b = msg.getData();
			switch (msg.what) {
				case 1:
					dispatchStateChange(b.getInt("state"), b.getInt("duration"), b.getInt("position"));
					break;
				case 2:
					dispatchReady();
					break;
				case 3:
					dispatchError(b.getString("msg"));
					break;
				case 4:
					dispatchPosition(b.getInt("position"));
					break;
				case 5:
					dispatchDuration(b.getInt("duration"));
					break;
				default:
					break;
			}
		}
	}

	class ReadyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only code 1 is handled, and it is sent only by onYtPlayerReady.
			if (msg.what == 1) {
				if (listener!=null) listener.onReady();
			}
		}
	}

	public TubePlayer2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler(context);
	}
	
	public boolean isPlaying() {
		return state==PLAYING;
	}
	
	public TubePlayer2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initHandler(context);
	}

	public TubePlayer2(Context context) {
		super(context);
		initHandler(context);
	}

	public int getState() {
		return state;
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Matches code 1 in the table below; the switch above writes the other codes as literals.
	 */
	private static final int PLAYING = 1;
/*
	0 (종료): 동영상 재생이 종료되었습니다.
	1 (재생 중): 동영상이 재생 중입니다.
	2 (일시중지): 동영상의 재생이 일시중지되었습니다.
	3 (버퍼링): 플레이어가 버퍼링 중입니다.
	5 (동영상 신호): (iframe_api에 따른) 재생을 위한 동영상 신호가 보내졌습니다.
*/
	public void pause(){
		pauseVideo();
	}

	public void pauseVideo(){
		Log.d(TAG,"pauseTube()");
		try {
			// With no arguments, String.format returns the text unchanged.
			String script = String.format("javascript:pauseTube()");

			setActivated(true);
			this.loadUrl(script);

		} catch (Exception e) {
			Log.e(TAG, "pauseTube() exception : " + e.getMessage());
		}

	}

	public void playVideo(){
		Log.d(TAG,"playTube()");
		try {
			String script = String.format("javascript:playTube()");

			setActivated(true);
			this.loadUrl(script);

		} catch (Exception e) {
			Log.e(TAG, "playTube() exception : " + e.getMessage());
		}

	}

	public void seekTo(int position){

		Log.d(TAG,"seekTube()");
		try {

			// For example, seekTo(90) loads javascript:seekTube(90).
			String script = String.format("javascript:seekTube(%d)", position);
			setActivated(true);
			this.loadUrl(script);

		} catch (Exception e) {
			Log.e(TAG, "pauseTube() exception : " + e.getMessage());
		}

	}

	public void stop(){
		stopVideo();
	}

	public void stopVideo(){
		Log.d("Tube", "stopTube()");
		try {
			String script = String.format("javascript:stopTube()");

			setActivated(true);
			this.loadUrl(script);

		} catch (Exception e) {
			Log.e(TAG, "stopTube() exception : " + e.getMessage());
		}
	}

	public void load(String videoId) {
		loadVideo(videoId);
	}

	public void loadVideo(String videoId){
		Log.d(TAG, "loadYt()");

		// Before the page reports ready, the call is dropped, not queued.
		if (!ready) return;

		try {
			// Escape the id so it cannot break out of the JavaScript string literal.
			String safeId = videoId == null ? null : videoId.replace("\\", "\\\\").replace("'", "\\'");
			// For example, the id a'b becomes a\'b, giving javascript:loadYt('a\'b'); a null id is
			// formatted as loadYt('null').
			String script = String.format("javascript:loadYt('%s')", safeId);

			setActivated(true);
			this.loadUrl(script);

			// Stays true until onYtPlayerStateChange reports PLAYING.
			pendingPlay = true;

		} catch (Exception e) {
			Log.e(TAG, "loadYoutube() exception : " + e.getMessage());
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh){
		super.onSizeChanged(w, h, ow, oh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		return super.onTouchEvent(e);
	}
	
	public void setup(Context context, String webUrl) {
		WebSettings ws= this.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setMediaPlaybackRequiresUserGesture(false);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// Plugin state is set only on releases below JELLY_BEAN_MR2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ws.setPluginState(WebSettings.PluginState.ON);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ws.setMediaPlaybackRequiresUserGesture(false);
		}
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.setWebChromeClient(new WebChromeClient());

		url = webUrl;

		this.setPadding(0, 0, 0, 0);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setActivated(true);
		
		// The bridge is added before loadUrl because a JavaScript interface is visible only to
		// pages loaded after it is added.
		this.addJavascriptInterface(new AppBridge(), "MyApp");

		this.loadUrl(url);

		// ready becomes true again only when the newly loaded page calls onYtPlayerReady.
		ready = false;
	}

}
