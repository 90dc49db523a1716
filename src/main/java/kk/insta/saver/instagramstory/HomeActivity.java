/*
 * Main list screen. On create, if a network is present, it loads the user's list on a background
 * task into userList and then attaches a fresh adapter built on that list. Tapping an item opens
 * the story screen for that user. The menu leads to logout or search. Logout wipes the shared
 * preferences and returns to the login screen. The searchUserList and userList fields are shared
 * between the background task and the UI. The isSearch field decides which of them is shown.
 * app_launched keeps a launch count in preferences.
 */
package kk.insta.saver.instagramstory;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kk.insta.saver.FirstActivity;
import kk.insta.saver.R;

@SuppressLint("WrongConstant")
public class HomeActivity extends AppCompatActivity {
	RecyclerView mRecyclerView;
	LinearLayoutManager mLayoutManager;
	UserListAdaptr mAdapter;
	TextView txtUsername;
	ImageView imgUserBig;
	RelativeLayout profilePanel;

	AlertDialog alertDialog;
	/**
	 * Threshold for app_launched: from the fifth counted launch on, it returns false.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 5;
	ProgressBar progressbar;
	/**
	 * Static, so it lives across instances; app_launched fills it only once the threshold is
	 * reached.
	 */
	private static String APP_TITLE = "";
	String username_search;
	/**
	 * Read by onPostExecute to choose which list and empty-state message to show; init sets it to
	 * false before loading.
	 */
	boolean isSearch = false;
	/**
	 * Both lists are filled in place by GetUserList, so adapters built on them see the same
	 * objects.
	 */
	List<DataObj> searchUserList = new ArrayList<DataObj>();
	List<DataObj> userList = new ArrayList<DataObj>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insta_activity_user_list);
		init();
	}

	private void init() {
		txtUsername = this.findViewById(R.id.txt_username);
		imgUserBig = this.findViewById(R.id.img_user_profile);
 
		profilePanel = this
				.findViewById(R.id.activity_main);
		progressbar = this.findViewById(R.id.progressbar);
		mRecyclerView = this
				.findViewById(R.id.recycler_view_user_list);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// This adapter is never attached to the RecyclerView; the view gets an adapter only in
		// onPostExecute.
		mAdapter = new UserListAdaptr(this, userList, imgUserBig, profilePanel, txtUsername);

		// Offline, only a toast appears; the list stays empty and the no-story alert is not shown.
		if (Extra.isNetwork(this)) {
			isSearch = false;
			new GetUserList().execute(false);
		} else {
			Extra.showToast(this,
					getString(R.string.no_internet),Toast.LENGTH_LONG);
		}

	}

	class UserItemClickListener implements UserListAdaptr.MyClickListener {
		@Override
		public void onItemClick(int position, View v) {
			// Hides the enlarged profile panel before leaving, so it is not still open on return.
			if (imgUserBig.isShown()) {
				profilePanel.setVisibility(RelativeLayout.GONE);
			}
			Intent i = new Intent(HomeActivity.this, StoryActivityInsta.class);
			// Positions are looked up in userList, not searchUserList.
			i.putExtra("username", userList.get(position).getUsername());
			i.putExtra("userid", userList.get(position).getUserid());
			startActivity(i);
			overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
		}
	}

	public void logout() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setMessage("Are you sure want to logout?");
		alertDialogBuilder.setTitle("Logout");
		alertDialogBuilder.setPositiveButton("YES", new LogoutConfirmListener());
		alertDialogBuilder.setNegativeButton("NO", new LogoutCancelListener());
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	class LogoutConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			doLogout();
		}
	}

	class LogoutCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Clears every preference key, including launch_count and dontshowagain, then swaps this
	 * screen for the login screen.
	 */
	public void doLogout() {
		Extra.clearPref(this);
		Extra.showToast(this, "Logout",Toast.LENGTH_LONG);
		finish();
		startActivity(new Intent(HomeActivity.this, LoginActivity.class));
		overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
	}

	/**
	 * Shown from onPostExecute when the user's own list comes back empty; its positive button runs
	 * doLogout.
	 */
	public void noStoryAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		// Setting Dialog Message
		alertDialogBuilder.setMessage("If the app can't find any story or suddenly stop working, please try to logout , then re-login to check story in app.(First Check in your Instagram App, if you have any story then do this step )");
		// Setting Dialog Title
		alertDialogBuilder.setTitle("No Story Found");
		// Setting Positive "Logout" Btn
		alertDialogBuilder.setPositiveButton("Logout", new NoStoryLogoutListener());
		alertDialogBuilder.setNegativeButton("Cancel", new NoStoryCancelListener());

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	class NoStoryLogoutListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			doLogout();
		}
	}

	class NoStoryCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Any failure to start the chooser is silently ignored.
	 */
	public void shareApp() {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.app_name));
			i.putExtra(
					Intent.EXTRA_TEXT,
					"\nDownload Any Instagram Story\n\nhttps://play.google.com/store/apps/details?id="
							+ getPackageName());
			startActivity(Intent.createChooser(i, "Choose one"));
		} catch (Exception e) {
		}
	}

	private void rateApp() {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()));
		// Opens the store page as a separate document task that does not stay in the back stack.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers on whatever adapter mAdapter holds at resume time; adapters created later in
		// onPostExecute are new objects.
		mAdapter.setOnItemClickListener(new UserItemClickListener());
	}

	/**
	 * An argument of true fetches search results for username_search; false fetches the user's own
	 * list. The returned string is not used by onPostExecute.
	 */
	private class GetUserList extends AsyncTask<Boolean, String, String> {

		String resp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected String doInBackground(Boolean... args) {
			try {
				// Requires at least one Boolean passed to execute; an empty call throws an
				// ArrayIndexOutOfBoundsException that the catch below does not cover.
				if (args[0]) {
					searchUserList.clear();
					searchUserList.addAll(Instaextra.searchUser(username_search));
				} else {
					// The list is cleared first, so if the fetch throws it stays empty and
					// onPostExecute shows the no-story alert.
					userList.clear();
					userList.addAll(Instaextra.getUserList(HomeActivity.this));
				}
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			progressbar.setVisibility(ProgressBar.GONE);
			// The branch follows the isSearch field, not the argument doInBackground received.
			if (isSearch) {
				mAdapter = new UserListAdaptr(HomeActivity.this, searchUserList,imgUserBig, profilePanel, txtUsername);
				// An empty search result only shows a toast, while an empty own list opens the
				// logout alert.
				if (searchUserList.size() == 0)
					Extra.showToast(HomeActivity.this,
							getString(R.string.no_story_found),Toast.LENGTH_LONG);
			} else {
				mAdapter = new UserListAdaptr(HomeActivity.this, userList, imgUserBig, profilePanel, txtUsername);
				if (userList.size() == 0) {
					noStoryAlert();
				}
			}
			mRecyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.action_logout:
				logout();
				break;
			case R.id.action_search:
				startActivity(new Intent(HomeActivity.this, SearchActivity.class));
				overridePendingTransition(R.anim.ani_left_in, R.anim.ani_left_out);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, FirstActivity.class);
		// If FirstActivity is already in the stack, the activities above it are removed instead of
		// a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed(); // Force a finish (exit)
	}

	/**
	 * Returns true while no prompt is due. Example: a stored count of 4 becomes 5, which is saved,
	 * and 5 >= 5 returns false. A missing count reads 0, becomes 1, and returns true.
	 */
	public boolean app_launched(Context mContext) {

		String str = Extra.getStringPref(mContext, "dontshowagain");

		// A missing key reads as an empty string, so counting goes on until the preference holds
		// "true".
		if (!str.equals("true")) {

			long launch_count = Extra.getLongPref(mContext,
					"launch_count") + 1;
			Extra.setLongPref(mContext, launch_count, "launch_count");

			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				APP_TITLE = mContext.getResources().getString(R.string.app_name);

				return false;

			}

		}

		return true;
	}

	@SuppressLint("ResourceType")
	void callBackButton() {
		// Sends the user to the home screen in a new task after finishing this one.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags( Intent. FLAG_ACTIVITY_NEW_TASK );
		finish();
		startActivity(intent);
	}
}
