/*
 * Runs the app's main screen: it loads the link catalogue, sorts it into tab lists shown by
 * fragments in a ViewPager, and puts interstitial ads in front of item actions. onCreate builds
 * the tabs and pager, registers the favorite receiver, requests the notice, starts LinkLoadTask
 * through refreshLinks, and finally calls initAd. LinkLoadTask asks the server whether the list
 * changed. On an update it downloads a zipped JSON list, parses groups, specials and links, and
 * writes them to the database. It then always reloads from the database and rebuilds linksById and
 * the three tab lists. onDataLoaded tells each tab fragment to show or refresh. The ad listeners
 * and onRestart share popupLoaded, needAdReload, savedTab and pendingItem to replay a deferred tab
 * action and preload the next interstitial.
 */
package com.cydatra.classic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.cydatra.classic.R;
import com.cydatra.classic.db.FavoriteDb;
import com.cydatra.classic.db.Genre;
import com.cydatra.classic.db.GroupDb;
import com.cydatra.classic.db.IdNameList;
import com.cydatra.classic.db.LinkTable;
import com.cydatra.classic.db.SpecialItem;
import com.cydatra.classic.db.SpecialList;
import com.cydatra.classic.db.SpecialTable;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.system.MyApp;
import com.cydatra.classic.system.StateReceiver;
import com.cydatra.classic.ui.WaitDialog;
import com.cydatra.classic.xwlib.FileDownloader;
import com.cydatra.classic.xwlib.LogUtil;
import com.lorratix.adfactory.AdBase;
import com.lorratix.adfactory.AdOption;
import com.lorratix.adfactory.AdFactory;
import com.lorratix.adfactory.AdFactory.NoAd;
import com.lorratix.adfactory.listener.FullScreenListener;
import com.lorratix.adfactory.listener.LoadListener;

import app.dialog.BaseDialog;
import app.dialog.ExitDialog;
import app.dialog.PlayerTypeDialog;
import app.dialog.ReviewDialog;
import com.common.app.api.ApiConfig;
import com.common.app.api.ApiRequestFactory;
import app.settings.AppUtils;
import app.settings.ConfigStore;
import app.settings.FlagStore;
import app.settings.NoticeInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener {

	public static String TAG = MainActivity.class.getSimpleName();

	/**
	 * Set in onCreate from FlagStore.readUGroup before setupTabs reads it to choose four tabs
	 * (Genre included) or three.
	 */
	public  static boolean fourTabs = false;

	/**
	 * links keeps the full list in display order, and linksById holds the same instances sorted by
	 * id for findById lookups. The tab lists hold copies instead.
	 */
	public TbLinkArray links = new TbLinkArray();
	public TbLinkArray linksById = new TbLinkArray();

	/**
	 * Filled by rebuildLinkLists from the specials, by spType 1, 2 and 3 in that order.
	 */
	public TbLinkArray tabLinks1 = new TbLinkArray();
	public TbLinkArray tabLinks2 = new TbLinkArray();
	public TbLinkArray tabLinks3 = new TbLinkArray();

	public IdNameList groups = new IdNameList();
	SpecialList specs = new SpecialList();

	AdBase adBanner;
	ViewPager pager;
	TabPagerAdapter pagerAdapter;
	ReviewDialog reviewDialog = null;

	BaseFragment[] tabs;
	Button[] tabButtons;
	int currentTab = 0;
	/**
	 * listJson keeps the body of the last downloaded list, and notice keeps the text shown in
	 * noticeView.
	 */
	String notice = "", listJson = "";
	TextView noticeView;

	StateReceiver stateReceiver;
	ApiRequestFactory fetcher;
	WaitDialog loadingDialog ;

	ExitDialog exitDialog ;
	PlayerTypeDialog playerDialog ;
	/**
	 * Bounds every loop over tabs and the pager's page count; setupTabs sets it to 3 or 4 to match
	 * the tabs array.
	 */
	int tabCount = 3;

	/**
	 * listUpdated becomes true only after a new list was downloaded and parsed, which makes
	 * LinkLoadTask write it to the database. listUpdateKey holds the "ukey" of the last parsed
	 * list. It is stored only when parsing succeeds, and the next fetch sends it back.
	 */
	boolean listUpdated = false;
	String listUpdateKey = "";
	/**
	 * selectTabWithAd sets both before any interstitial can show. savedTab indexes the fragment
	 * that receives the deferred action, and pendingItem is the value handed to it. runTabAction sets
	 * savedTab back to -1 (nothing deferred), so an action runs once.
	 */
	int savedTab = -1, pendingItem = 0;
	/**
	 * dataLoaded makes the first successful load call onShow and later ones call refresh. loading
	 * stops onResume from starting a second task while one is in flight. popupLoaded and
	 * needAdReload are consumed by onRestart.
	 */
	boolean dataLoaded = false, loading = false, popupLoaded = false, needAdReload = false;


	LoadListener bannerListener = new LoadListener() {
		@Override
		public void onLoaded() {}

		@Override
		public void onFailed(String msg) {}
	};

	FullScreenListener interstitialListener = new FullScreenListener() {
		@Override
		public void onLoaded() {
			// A loaded full-screen ad arms onRestart, which then records the popup time and
			// runs the deferred tab action if onClosed has not run it.
			popupLoaded = true;
		}

		@Override
		public void onClosed() {
			// The close time starts the interval that selectTabWithAd checks against
			// readPAdInterval.
			long now = AppUtils.currentTime();
			ConfigStore.saveLastPopupTime(MainActivity.this, now);
			runDeferredAction();
		}

		@Override
		public void onFailed(String msg) {}

		@Override
		public void onImpression() {}

		@Override
		public void onClicked() {}
	};

	/**
	 * Listener for the start popup loaded with OPTION_AUTO_SHOW. onLoaded sets needAdReload so
	 * onRestart can also record the start popup time and preload the sub popup.
	 */
	FullScreenListener autoShowListener = new FullScreenListener() {
		@Override
		public void onLoaded() {
			needAdReload = true;
		}

		@Override
		public void onClosed() {
			// Once the start popup closes, the sub popup is only preloaded (auto-load), so a later
			// tab selection can show it through showInterstitial.
			String subAdId = ConfigStore.readNewSubPop(MainActivity.this);
			long now = AppUtils.currentTime();
			ConfigStore.saveLastStartPopupTime(MainActivity.this, now);
			adBanner.loadInterstitial(subAdId, AdOption.OPTION_AUTO_LOAD, interstitialListener);
		}

		@Override
		public void onImpression() {
			// initAd shows the loading dialog only when the ad object is not NoAd, so only that
			// case dismisses it here.
			if (! (adBanner instanceof NoAd)) {
				loadingDialog.dismissDialog();
			}
		}

		@Override
		public void onFailed(String msg) {
			if (! (adBanner instanceof NoAd)) {
				loadingDialog.dismissDialog();
			}
		}

		@Override
		public void onClicked() {}
	};

	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The four tab buttons map to pages 0 to 3; switchTab does nothing when the page is
			// already current.
			int id = v.getId();

			if (id == R.id.btnOpenDrawer)
				openDrawer();
			else if (id == R.id.llSearch)
				openSearch();
			else if (id == R.id.llFav)
				openFavorites();
			
			else if (id == R.id.btnTab1)
				switchTab(0);
			else if (id == R.id.btnTab2)
				switchTab(1);
			else if (id == R.id.btnTab3)
				switchTab(2);
			else if (id == R.id.btnTab4)
				switchTab(3);
		}
	};

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int page, float offset, int offsetPx) {}

		@Override
		public void onPageSelected(int page) {
			onPageChanged(page);
		}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	StateReceiver.FavListener stateListener = new StateReceiver.FavListener() {
		@Override
		public void onFavoriteChanged(int id, boolean favorite, boolean refreshAll) {
			onLinkChanged(id, favorite, refreshAll);
		}
	};

	ApiConfig.ApiCallback requestCallback = new ApiConfig.ApiCallback() {
		@Override
		public void onResult(ApiConfig api, int reqKind, String result) {
			// 3 is the notice message request issued by fetchAnnouncement()
			if (reqKind == 3)
				handleNotice(result);
		}
	};

	/**
	 * The network and database work runs off the main thread. onPostExecute runs on the main
	 * thread, hands the result to onDataLoaded, and then clears loading.
	 */
	public class LinkLoadTask extends AsyncTask<Void, Void, Boolean> {

		public LinkLoadTask(Context mainActivity) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDataLoaded(result);
			loading = false;
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			String updateKey = FlagStore.readListUpdateKey(MainActivity.this);
			loading = true;
			// fetchList sends the stored key; a null result counts as failure and skips parsing.
			String result = ApiConfig.fetchList(MainActivity.this, updateKey);
			boolean ok = (result != null);

			if (ok) {
				ok = parseUpdateResponse(result);
				if (listUpdated)
					saveLinksToDb();
			}

			// The list is read back from the database whatever the outcome, so a failed fetch
			// still shows the last saved list, while returning false stops onDataLoaded from
			// notifying the tabs.
			if (listUpdated == false)
				loadLinksFromDb();
			else
				loadLinksFromDb();

			return ok;
		}
	}
	
	private void showPlayerDialog() {
		dismissPlayerDialog();
		
		BaseDialog.ResultListener resListener = new BaseDialog.ResultListener() {
			@Override
			public void onResult(BaseDialog dlg, int resCode, int resValue) {
				dismissPlayerDialog();
			}
		};
		playerDialog = new PlayerTypeDialog(this);
		playerDialog.setResultListener(resListener);
		playerDialog.show();
	}

	/**
	 * An entry is kept only when min <= the app version code and either max is 0 (no upper bound)
	 * or the version code <= max. For version 25: min 20/max 0 is kept, min 20/max 24 is skipped,
	 * min 30 is skipped. Any missing key or bad value throws, sets ok false and shows an error
	 * alert, leaving whatever was already added in the lists.
	 */
	boolean parseLinkJson(String jsonBody) {
		listUpdateKey = "";

		groups.clear();
		specs.clear();
		links.clear();

		String groupName = "";
		boolean ok = true;
		int i, len;
		int minVer, maxVer, verCode;

		try {
			JSONObject block = new JSONObject(jsonBody);
			verCode = AppUtils.getAppVersionCode(this);
			listUpdateKey = block.getString("ukey");

			JSONArray array = block.getJSONArray("grp");
			len = array.length();
			for (i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				Genre genre = new Genre();

				minVer = item.getInt("min");
				maxVer = item.getInt("max");
				if (minVer > verCode || (maxVer > 0 && verCode > maxVer))
					continue;

				genre.id = item.getInt("id");
				genre.name = item.getString("name");
				genre.sortKey = item.getString("skey");
				genre.mediaType = item.getInt("mtype");
				genre.showMode = item.getInt("smode");
				groups.add(genre);
			}

			array = block.getJSONArray("spc");
			len = array.length();
			for (i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				SpecialItem special = new SpecialItem();

				special.id = item.getInt("id");
				special.aid = item.getInt("ad");
				special.link = item.getInt("ld");
				special.spType = item.getInt("st");
				special.homeRank = item.getInt("rk");
				specs.add(special);
			}

			array = block.getJSONArray("list");
			len = array.length();
			for (i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				TbLink link = new TbLink();

				minVer = item.getInt("min");
				maxVer = item.getInt("max");
				if (minVer > verCode || (maxVer > 0 && verCode > maxVer))
					continue;

				link.id = item.getInt("id");
				link.groupId = item.getInt("grp");
				link.lid = item.getInt("ld");
				link.icon = item.getString("icon");
				link.title = item.getString("title");
				link.mediaType = item.getInt("mtype");
				link.ptype = item.getInt("ptype");
				link.stype = item.getInt("stype");
				link.link = item.getString("link");
				link.time = item.getString("time");
				link.score = item.getInt("score");
				link.minVersion = item.getInt("min");
				link.maxVersion = item.getInt("max");
				link.cmode = item.getInt("cmode");
				link.lowerTitle = link.title.toLowerCase();

				// A link whose group was filtered out or absent gets an empty name here and is
				// dropped, so hiding a group also hides its links.
				groupName = groups.getNameById(link.groupId);
				if (groupName.isEmpty() == false) {
					link.groupName = groupName;
					links.add(link);
				}
			}
		} catch (Exception e) {
			ok = false;
			LogUtil.log(TAG, "doRadioListDownload() exception : " + e.getMessage());
		}

		if (!ok) {
			String title = "";
			String msg = getResources().getString(R.string.msg_receive_error);
			AppUtils.showAlert(this, title, msg);
		} else {
			// Saved only on success, so after a failed parse the old key is sent again on the next
			// fetch.
			FlagStore.saveListUpdateKey(this, listUpdateKey);
		}

		return ok;
	}

	/**
	 * Clears linksById and the tab lists too, which rebuildLinkLists needs because it only
	 * appends. The loading dialog stays up until onDataLoaded dismisses it.
	 */
	void refreshLinks() {
		links.clear();
		linksById.clear();
		tabLinks1.clear();
		tabLinks2.clear();
		tabLinks3.clear();
		groups.clear();
		specs.clear();

		new LinkLoadTask(this).execute();
		loadingDialog.showLoading(this);
	}

	/**
	 * A nonzero res_code or a JSON error returns false. "update" 0 returns true with listUpdated
	 * false, meaning the database copy stays current. Otherwise list_url is downloaded into the
	 * "rlist" file, unzipped and parsed, and only a full success sets listUpdated.
	 */
	boolean parseUpdateResponse(String result) {
		String listUrl;
		listUpdated = false;
		try {
			JSONObject block = new JSONObject(result);
			int code = block.getInt("res_code");
			String msg = block.getString("res_msg");

			if (code != 0) {
				return false;
			}

			int update = block.getInt("update");
			if (update == 0)
				return true;

			listUrl = block.getString("list_url");
		} catch (Exception e) {
			return false;
		}

		boolean ok;
		String jsonBody;
		String filePath = AppUtils.getFilePath(this, "rlist");
		// Removes any earlier file at this path before downloading into it.
		AppUtils.deleteFile(filePath);
		ok = FileDownloader.download(listUrl, filePath);
		if (ok == false) {
			return false;
		}

		// the downloaded list is a zip whose first entry holds the JSON text
		try (FileInputStream fileStream = new FileInputStream(filePath);
				ZipInputStream zipStream = new ZipInputStream(fileStream)) {
			StringBuffer sb = new StringBuffer();
			BufferedReader in;
			ZipEntry entry;
			char[] temp = new char[1024];
			int dwRead;

			entry = zipStream.getNextEntry();
			if (entry == null) {
				return false;
			}

			in = new BufferedReader(new InputStreamReader(zipStream, "utf-8"));
			// Reads 1024 chars at a time until read signals the end; only the first zip entry is
			// read.
			while ((dwRead = in.read(temp)) > 0) {
				sb.append(temp, 0, dwRead);
			}
			in.close();
			jsonBody = sb.toString();
		} catch (Exception e) {
			return false;
		}
		// Reached only on success. Early returns leave the file, and the next update deletes it
		// before downloading.
		AppUtils.deleteFile(filePath);

		listJson = jsonBody;
		ok = parseLinkJson(listJson);
		if (ok == false)
			return false;

		listUpdated = true;
		return true;
	}

	/**
	 * Replaces the group, special and link tables with the freshly parsed lists; called on the
	 * task's background thread.
	 */
	void saveLinksToDb() {
		GroupDb.replaceAll(this, groups);
		SpecialTable.resetSpecials(this, specs);
		LinkTable.resetLinks(this, links);
	}

	/**
	 * The in-memory lists are always rebuilt from the database, even after a fresh parse, so saved
	 * favorites get merged into links through FavoriteDb.loadFavorites.
	 */
	void loadLinksFromDb() {
		groups.clear();
		specs.clear();
		links.clear();

		GroupDb.loadAll(this, groups);
		SpecialTable.loadAllSpecials(this, specs);
		LinkTable.loadAllLinks(this, links);
		FavoriteDb.loadFavorites(this, links);

		rebuildLinkLists();
	}

	/**
	 * Appends to linksById and the three tab lists without clearing them, so the caller must
	 * clear them first (refreshLinks does). Otherwise every entry appears twice.
	 */
	private void rebuildLinkLists() {
		int i;

		// Group names are looked up again because these links come from the database rather than
		// from parseLinkJson.
		for (i = 0; i < links.size(); i++) {
			TbLink link = links.get(i);
			link.groupName = groups.getNameById(link.groupId);
		}
		links.updateOrders();

		for (i = 0; i < links.size(); i++) {
			TbLink item = links.get(i);
			linksById.add(item);
		}
		linksById.sortById();

		for (i = 0; i < specs.size(); i++) {
			SpecialItem special = specs.get(i);
			// special.aid is matched against link ids, and specials whose link is not in the list
			// are skipped. Each tab entry is a new TbLink filled by copyFrom, not the instance
			// held in linksById.
			TbLink found = linksById.findById(special.aid);
			if (found != null) {
				TbLink tabLink = new TbLink();
				tabLink.copyFrom(found);
				if (special.spType == 1) {
					tabLinks1.add(tabLink);
				} else if (special.spType == 2) {
					tabLinks2.add(tabLink);
				} else if (special.spType == 3) {
					tabLinks3.add(tabLink);
				}
			}
		}

		tabLinks1.updateOrders();
		tabLinks2.updateOrders();
		tabLinks3.updateOrders();
		tabLinks2.moveSpecialToTop();
	}

	/**
	 * Request kind 3 answers through requestCallback into handleNotice. This and refreshLinks show
	 * the same WaitDialog, and handleNotice and onDataLoaded each dismiss it.
	 */
	void fetchAnnouncement() {
		fetcher.createRequest(3, requestCallback).execute();
		loadingDialog.showLoading(this);
	}

	void handleNotice(String result) {
		loadingDialog.dismissDialog();

		NoticeInfo msg = NoticeInfo.parse(result);
		if (msg != null && msg.code == 0) {
			// The text is stored even when empty, but only non-empty text is shown.
			FlagStore.saveLineNoticeText(this, msg.text);

			if (msg.text.length() > 0)
				showNotice(msg.text, msg.link);
		}
	}

	/**
	 * A marquee scrolls only on a single-line TextView that is selected, so the three settings are
	 * applied before the text.
	 */
	void showNotice(String text, String link) {
		notice = text;
		noticeView.setSingleLine(true);
		noticeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		noticeView.setSelected(true);

		if (notice.length() > 0) {
			noticeView.setText(notice);

			noticeView.setVisibility(View.VISIBLE);
			noticeView.setOnClickListener(tabClickListener);
		} else
			noticeView.setVisibility(View.GONE);
	}

	/**
	 * Called on back press when the drawer is closed. The review popup replaces the exit dialog
	 * for that press only when enabled, never clicked before, and a week has passed since it was
	 * last shown.
	 */
	void checkExit() {
		boolean enableRatePop = FlagStore.readEnableReviewPopup(this);

		// review popup at most once every 7 days (604800000 ms)
		if (enableRatePop && FlagStore.readReviewClicked(this) == false
				&& AppUtils.isElapsed(AppUtils.currentTime(), FlagStore.readLastReviewPopupTime(this), DateUtils.WEEK_IN_MILLIS)) {
			showReviewDialog();
			return;
		}

		int adType = ConfigStore.readExAdType(this);

		if (adType == 4) {
		}

		showExitDialog();
	}

	/**
	 * Unregisters the receiver and nulls it before finish, so onDestroy skips a second unregister.
	 */
	void exitApp() {
		loadingDialog.cancelDialog();
		fetcher.cancelAll();

		if (stateReceiver != null) {
			stateReceiver.unregisterReceiver(this);
			stateReceiver = null;
		}

		finish();
	}

	void dismissExitDialog() {
		if (null != exitDialog) {
			try {
				exitDialog.releaseAndCancel();
				exitDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the ExitDialog created in onCreate. On any result but 1, the released dialog is
	 * replaced by a new one so the next back press has one to show.
	 */
	private void showExitDialog() {
		BaseDialog.ResultListener resListener = new BaseDialog.ResultListener() {
			@Override
			public void onResult(BaseDialog dlg, int resCode, int resValue) {
				dismissExitDialog();

				if (resCode == 1) {
					exitApp();
				} else {
					exitDialog = new ExitDialog(MainActivity.this);
				}
			}
		};

		exitDialog.setResultListener(resListener);
		exitDialog.showDialog();
	}

	void dismissReviewDialog() {
		if (null != reviewDialog) {
			try {
				reviewDialog.dismiss();
			} catch (Exception e) {}

			reviewDialog = null;
		}
	}
	
	void dismissPlayerDialog() {
		if (null != playerDialog) {
			try {
				playerDialog.dismiss();
			} catch (Exception e) {}
			
			playerDialog = null;
		}
	}

	private void showReviewDialog() {
		dismissReviewDialog();

		BaseDialog.ResultListener resListener = new BaseDialog.ResultListener() {
			@Override
			public void onResult(BaseDialog dlg, int resCode, int resValue) {
				dismissReviewDialog();

				// resCode 1 exits the app; 11 opens the store page and records the click, which
				// stops checkExit from showing the review popup again.
				if (resCode == 1) {
					exitApp();
				} else if (resCode == 11) {
					AppUtils.openUrl(MainActivity.this, FlagStore.readMarketUrl(MainActivity.this));
					FlagStore.saveReviewClicked(MainActivity.this, true);
				}
			}
		};
		reviewDialog = new ReviewDialog(this);

		reviewDialog.setResultListener(resListener);
		reviewDialog.show();
		long now = AppUtils.currentTime();
		// Recording the time when shown starts the one-week wait checked in checkExit.
		FlagStore.saveLastReviewPopupTime(this, now);
	}

	/**
	 * dataLoaded becomes true even when the load failed. A later successful load then calls
	 * refresh instead of onShow, and onResume may retry while links stays empty.
	 */
	void onDataLoaded(boolean ok) {
		loadingDialog.dismissDialog();
		int i;

		if (ok) {
			for (i = 0; i < tabCount; i++) {
				if (dataLoaded)
					tabs[i].refresh();
				else
					tabs[i].onShow();
			}
		}
		dataLoaded = true;
	}

	/**
	 * Every tab is told about the change, then the matching entry in links is updated. Tab lists
	 * hold copies made by copyFrom, so the fragments must update their own entries.
	 */
	void onLinkChanged(int aid, boolean favorite, boolean refreshAll) {
		int i;
		TbLink info;

		for (i = 0; i < tabCount; i++) {
			tabs[i].onLinkChanged(aid, favorite, refreshAll);
		}

		info = links.getById(aid);
		if (info != null) {
			info.favorite = favorite;
		}
	}

	/**
	 * Both interstitialListener.onClosed and onRestart call this. runTabAction resets savedTab to
	 * -1, so whichever comes second finds nothing to run.
	 */
	void runDeferredAction() {
		// run the item action that was deferred while the interstitial was shown
		if (savedTab >= 0) {
			runTabAction(pendingItem);
		}
	}

	/**
	 * Tab and item are recorded before any ad, so runDeferredAction can replay the action after the ad
	 * closes. The action runs at once when popupDelay is 0 or less, there is no ad, the interval
	 * has not passed, or showInterstitial returns false.
	 */
	public void selectTabWithAd(int item) {
		// When the interval has passed and showInterstitial returns true, the action waits until
		// onClosed or onRestart replays it.
		int popupDelay = ConfigStore.readPAdInterval(this);
		savedTab = currentTab;
		pendingItem = item;

		if (popupDelay <= 0 || adBanner instanceof NoAd) {
			runTabAction(item);
		} else {
			long nowTime = AppUtils.currentTime();
			long lastPopupTime = ConfigStore.readLastPopupTime(this);
			if (AppUtils.isElapsed(nowTime, lastPopupTime, popupDelay)) {
				if (!adBanner.showInterstitial()) {
					runTabAction(item);
				}
			} else
				runTabAction(item);
		}
	}

	/**
	 * item is passed to the saved tab's fragment as its item value, not used as a tab index. An
	 * out-of-range savedTab does nothing.
	 */
	public void runTabAction(int item) {
		if (savedTab < 0 || savedTab >= tabCount)
			return;

		tabs[savedTab].onItemAction(item);
		savedTab = -1;
	}

	/**
	 * All four titles are read before any button changes, so three-tab mode can give button 3 the
	 * title of button 4. tabButtons has tabCount entries, so highlightTab touches only visible
	 * buttons. Must run before the pager adapter is created, since getItem reads tabs.
	 */
	void setupTabs() {
		Button button;
		if (fourTabs)
			tabCount = 4;
		else
			tabCount = 3;

		String[] titles = new String[4];
		titles[0] = ((Button) findViewById(R.id.btnTab1)).getText().toString();
		titles[1] = ((Button) findViewById(R.id.btnTab2)).getText().toString();
		titles[2] = ((Button) findViewById(R.id.btnTab3)).getText().toString();
		titles[3] = ((Button) findViewById(R.id.btnTab4)).getText().toString();

		tabs = new BaseFragment[tabCount];
		tabButtons = new Button[tabCount];

		tabButtons[0] = (Button) findViewById(R.id.btnTab1);
		tabButtons[0].setOnClickListener(tabClickListener);

		tabButtons[1] = (Button) findViewById(R.id.btnTab2);
		tabButtons[1].setOnClickListener(tabClickListener);

		tabButtons[2] = (Button) findViewById(R.id.btnTab3);
		tabButtons[2].setOnClickListener(tabClickListener);
		
		if (fourTabs) {
			tabButtons[3] = (Button) findViewById(R.id.btnTab4);
			tabButtons[3].setOnClickListener(tabClickListener);
		}

		button = (Button) findViewById(R.id.btnTab4);

		if (fourTabs) {
			tabButtons[3] = (Button) findViewById(R.id.btnTab4);
			tabButtons[3].setOnClickListener(tabClickListener);
			tabs[0] = HitFragment.newInstance(this);
			tabs[1] = HitFragment2.newInstance(this);
			tabs[2] = GenreFragment.newInstance(this);
			tabs[3] = FavoriteFragment.newInstance(this);

		} else {
			tabs[0] = HitFragment.newInstance(this);
			tabs[1] = HitFragment2.newInstance(this);
			tabs[2] = FavoriteFragment.newInstance(this);
			
			// the third button takes the fourth tab's title
			tabButtons[2].setText(titles[3]);
			button.setVisibility(View.GONE);
		}
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		int i;

		for (i = 0; i < tabs.length; i++) {
		}
		tx.commit();
	}

	/**
	 * Removes every fragment the manager holds, such as ones the platform restored, before
	 * setupTabs creates new tab instances.
	 */
	void clearFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		List<Fragment> frags = getSupportFragmentManager().getFragments();

		for (int i = 0; i < frags.size(); i++) {
			ft.remove(frags.get(i));
		}
		ft.commit();
	}

	/**
	 * setCurrentItem also reaches highlightTab through onPageSelected; the direct call sets
	 * currentTab at once.
	 */
	void switchTab(int page) {
		if (currentTab == page)
			return;

		pager.setCurrentItem(page);
		highlightTab(page);
	}

	void onPageChanged(int page) {
		highlightTab(page);
	}

	/**
	 * currentTab set here is what selectTabWithAd saves as savedTab.
	 */
	void highlightTab(int activeIndex) {
		int i;

		for (i = 0; i < tabButtons.length; i++) {
			if (i == activeIndex) {
				tabButtons[i].setBackgroundResource(R.drawable.tab_button_sel);
			} else {
				tabButtons[i].setBackgroundResource(R.drawable.tab_button);
			}
		}

		currentTab = activeIndex;
	}

	/**
	 * An open drawer is closed first. super is not called, so back only finishes the activity
	 * through exitApp.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			checkExit();
		}
	}
	
	/**
	 * After any item, handled or not, the drawer is closed and true is returned.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.nav_katalk) {
			AppUtils.openKakaoTalk(this);
		} else if (id == R.id.nav_set_player) {
			showPlayerDialog();
		} else if (id == R.id.nav_share) {
			AppUtils.shareApp(this);
		} else if (id == R.id.nav_rating) {
			String link = String.format("market://details?id=%s", "com.cydatra.classic");
			AppUtils.openUrl(this, link);
		} else if (id == R.id.nav_help) {
			Intent intent = new Intent(this, WebActivity.class);
			startActivity(intent);
			AppUtils.playTransition(this);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Serves the fragments already built in tabs; page indices run from 0 to tabCount - 1.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabCount;
		}

		@Override
		public Fragment getItem(int page) {
			return tabs[page];
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	void openDrawer() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (!drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.openDrawer(GravityCompat.START);
		}
	}

	/**
	 * Hands the current links to the application object before starting the search screen.
	 */
	void openSearch() {
		Intent intent = new Intent(this, SearchActivity.class);
		MyApp app = (MyApp)getApplication();
		app.backupLinks(links);
		startActivity(intent);
		AppUtils.playTransition(this);
	}

	void openFavorites() {
		Intent intent = new Intent(this, FavActivity.class);
		startActivity(intent);
		AppUtils.playTransition(this);
	}

	/**
	 * Order matters: loadingDialog and fetcher must exist before fetchAnnouncement and
	 * refreshLinks, fourTabs before setupTabs, and setupTabs before the pager adapter; initAd runs
	 * last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loadingDialog = new WaitDialog();
		fetcher = new ApiRequestFactory(this);
		fourTabs = FlagStore.readUGroup(this);

		AppUtils.initApp(this);
		AppUtils.initSettings(this);

		clearFragments();

		int verCode = AppUtils.getAppVersionCode(this);
		int beforeVerCode = FlagStore.readInitAppVer(this);
		// When the installed version code differs from the stored one, the stored live TV key is
		// cleared and the new version code saved.
		if (verCode != beforeVerCode) {
			FlagStore.saveLiveTvUpdateKey(this, "");
			FlagStore.saveInitAppVer(this, verCode);
		}

		noticeView = (TextView) findViewById(R.id.tvNotice);
		noticeView.setVisibility(View.GONE);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
		navView.setNavigationItemSelectedListener(this);
		navView.getMenu().removeItem(R.id.nav_set_player);

		setupTabs();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.addOnPageChangeListener(pageChangeListener);
		// 10 is above the four-page maximum, so every tab fragment is kept once created.
		pager.setOffscreenPageLimit(10);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		stateReceiver = new StateReceiver();
		stateReceiver.registerReceiver(this);
		stateReceiver.setListener(stateListener);

		Button openDrawerButton = (Button) findViewById(R.id.btnOpenDrawer);
		openDrawerButton.setOnClickListener(tabClickListener);

		findViewById(R.id.llFav).setOnClickListener(tabClickListener);
		findViewById(R.id.llSearch).setOnClickListener(tabClickListener);

		exitDialog = new ExitDialog(this);

		highlightTab(0);
		fetchAnnouncement();
		refreshLinks();
		initAd();
	}

	@Override
	public void onDestroy() {
		if (adBanner != null)
			adBanner.onDestroy();

		int i;
		for (i = 0; i < tabs.length; i++)
			tabs[i].destroyAds();

		loadingDialog.cancelDialog();
		fetcher.cancelAll();

		if (stateReceiver != null) {
			stateReceiver.unregisterReceiver(this);
			stateReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adBanner != null)
			adBanner.onPause();

		int i;
		for (i = 0; i < tabs.length; i++)
			tabs[i].pauseAds();

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Set when a full-screen ad loaded. On return the popup time is recorded and any deferred
		// tab action runs if onClosed has not already run it.
		if (popupLoaded) {
			long now = AppUtils.currentTime();
			ConfigStore.saveLastPopupTime(MainActivity.this, now);
			runDeferredAction();
			popupLoaded = false;
		}

		// Set when the start popup loaded. On return the start popup time is recorded and the sub
		// popup is preloaded for later tab selections.
		if (needAdReload) {
			String subAdId = ConfigStore.readNewSubPop(MainActivity.this);
			long now = AppUtils.currentTime();
			ConfigStore.saveLastStartPopupTime(MainActivity.this, now);
			adBanner.loadInterstitial(subAdId, AdOption.OPTION_AUTO_LOAD, interstitialListener);
			needAdReload = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adBanner != null)
			adBanner.onResume();

		int i;
		for (i = 0; i < tabs.length; i++)
			tabs[i].resumeAds();

		// Reloads only after the first load finished, no task is running, and the list came back
		// empty.
		if (dataLoaded && loading == false && links.size() == 0) {
			refreshLinks();
		}
	}

	/**
	 * adType 1 only creates the ad object, with no banner and no interstitials. The start popup is
	 * shown when popAdType is 1, or when isElapsed reports 60000 ms since the last start popup.
	 * Otherwise only the sub popup is preloaded. For example, with popAdType 2 and a start popup
	 * 30 s ago, the sub popup is preloaded and nothing is shown.
	 */
	void initAd() {
		int adType = ConfigStore.readNewAdtype(this);
		int popAdType = ConfigStore.readStPopAdType(this);
		String appId = ConfigStore.readNewAppId(this);
		String bannerId = ConfigStore.readNewMainBanner(this);
		String startAdId = ConfigStore.readNewStartPop(this);
		String subAdId = ConfigStore.readNewSubPop(this);
		boolean skipStartPopup = true;

		ViewGroup bannerLayout = (ViewGroup) findViewById(R.id.llBanner);
		adBanner = AdFactory.INSTANCE.createAd(adType, this, appId);
		if (adType == 1)
			return;

		adBanner.loadAdView(bannerLayout, bannerId, bannerListener);

		if (popAdType == 1) {
			skipStartPopup = false;
		} else {
			long now = AppUtils.currentTime();
			long lastStartPop = ConfigStore.readLastStartPopupTime(this);
			if (AppUtils.isElapsed(now, lastStartPop, 60 * 1000))
				skipStartPopup = false;
		}

		if (!skipStartPopup) {
			if (!(adBanner instanceof NoAd)) {
				loadingDialog.showLoading(this);
			}

			adBanner.loadInterstitial(startAdId, AdOption.OPTION_AUTO_SHOW, autoShowListener);
		} else {
			adBanner.loadInterstitial(subAdId, AdOption.OPTION_AUTO_LOAD, interstitialListener);
		}
	}
}
