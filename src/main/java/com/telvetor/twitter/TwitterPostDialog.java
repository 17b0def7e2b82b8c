/*
 * Shows a dialog fragment for writing and sending a tweet from the current session. onCreateView
 * inflates the layout by resource name, sets the fonts, wires the buttons, and fills in the preset
 * title, description, text and picture along with the logged-in user's details. onResume closes
 * the dialog with an error when no session is valid. The compose field is capped at 140
 * characters, and a counter shows how many remain. Extras add to the post: a camera or gallery
 * picture kept in postImage, a maps link for the last known location, and @names picked from a
 * friends popup that is built once on a background task. Sending runs postTweet on a background
 * task behind a progress dialog held in a static field, reports to the listener and finishes the
 * host activity.
 */
package com.telvetor.twitter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetor.twitter.popup.ActionItem;
import com.telvetor.twitter.popup.PopupActionDialog;
import com.sparkinapps.sf2gppro.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;
import twitter4j.User;

/**
 * setValues(String...) should be called before the dialog is shown, because onCreateView reads the
 * stored fields. The listener may be null, and every place that calls it checks for that first.
 */
public class TwitterPostDialog extends DialogFragment {
	/**
	 * Enforced by the LengthFilter in getPostText and used by the counter: with 25 characters
	 * typed, the counter shows 140 - 25 = 115.
	 */
	private static final int MAXIMUM_CHARACTERS = 140;
	/**
	 * Gets onError, onCancel, onComplete or onTwitterError. It stays null if the empty constructor
	 * runs before any listener was given.
	 */
	protected Twitter.DialogListener mListener;
	private TextView mTvTitle;
	private TextView mTvDescription;
	private TextView mTvProfession;
	private TextView mTvGeoData;
	private EditText mPostText;
	private String title;
	private String description;
	private String imageURL;
	private String linkURL;
	private String defaultText;
	/**
	 * Root of the inflated layout. Every lookup of a child view by name goes through it, so those
	 * helpers only work once onCreateView has set it.
	 */
	protected View dialogView;

	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_FILE = 1;
	/**
	 * Records which picker was started last. onActivityResult switches on this field, not on its
	 * own requestCode argument.
	 */
	private int mRequestCode;
	/**
	 * The picture to attach. It comes from a file imageURL, the camera's target file or the
	 * gallery path, and it is attached only if the file exists when posting.
	 */
	private File postImage;
	private PopupActionDialog accountMenu;
	private static final int ID_SHOW_PROFILE = 1;
	private static final int ID_CHANGE_ACCOUNT = 2;
	private static final int ID_LOGOUT = 3;

	private static final int ID_FRIEND = 5;
	private static final int ID_CLOSE_FRIENDS = 6;
	/**
	 * Null until the first click on the followers icon builds the popup. After that it is reused,
	 * so the friend rows and their marks persist.
	 */
	protected PopupActionDialog addUserMenu;
	protected FragmentActivity activity;

	/**
	 * One entry per friend, in the order the rows were added to addUserMenu. checkFriends passes
	 * each list index as the popup position.
	 */
	protected List<FriendActionItem> friendsList;

	/**
	 * Static, so it holds whichever progress dialog was shown last. Both background tasks dismiss
	 * it in onPostExecute.
	 */
	private static ProgressDialog pg;

	private Bitmap userImage;

	/**
	 * The listener of the most recently constructed dialog, for a fragment that the framework
	 * re-creates through the empty constructor.
	 */
	private static Twitter.DialogListener LISTENER;

	public TwitterPostDialog() {
		mListener = LISTENER;
	}

	public TwitterPostDialog(Twitter.DialogListener listener) {
		mListener = listener;
		LISTENER = listener;
	}

	public void setValues(String title, String description, String defaultText,
			String imageURL, String linkURL) {
		this.title = title;
		this.description = description;
		this.imageURL = imageURL;
		this.linkURL = linkURL;
		this.defaultText = defaultText;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!checkTwitter()) {
			dismiss();
			// The error carries code 0 and an empty third argument.
			if (mListener != null) {
				mListener.onError(new DialogError("Not logged in to twitter.",
						0, ""));
			}
		} else {
			// dialogView is null until onCreateView has run. After that, each resume refreshes the
			// fields and the user details, and keeps the post text and picture.
			if (dialogView != null) {
				setValues(dialogView, getActivity());
			}
		}
	}

	protected boolean checkTwitter() {
		boolean loggedIn = true;
		// Returns false, after queuing a toast, whenever the shared instance reports no valid
		// session.
		if (!Twitter.getTwitterInstance().isSessionValid()) {
			// Shown on the UI thread, because postTweet checks from a background task.
			final Activity host = getActivity();
			host.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(host, "Please login to twitter first", 2000).show();
				}
			});
			loggedIn = false;
		}
		return loggedIn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept in a field because sendTweet hands it to PostTweet.
		activity = getActivity();

		// Layouts and views are found by name through ResourceUtils rather than by generated ids.
		dialogView = inflater.inflate(
				ResourceUtils.getResourceId(activity,
						"twitter_sdk_post_layout", "layout"), container);

		mTvTitle = (TextView) ResourceUtils.getViewElement(dialogView,
				activity, "postTitle");
		mTvDescription = (TextView) ResourceUtils.getViewElement(dialogView,
				activity, "postDescription");
		mTvProfession = (TextView) ResourceUtils.getViewElement(dialogView,
				activity, "userProfession");
		mTvGeoData = (TextView) ResourceUtils.getViewElement(dialogView,
				activity, "userGeoData");
		// Fetching the field through getPostText also installs the 140-character filter, so later
		// setText calls are capped too.
		mPostText = getPostText();
		setCustomFonts(dialogView, activity);
		setListeners(dialogView, activity);
		// This runs before the first resume, so it also sets the default text and any file
		// picture.
		setValues(dialogView, getActivity());
		createAccountMenu(activity);
		((LinearLayout) ResourceUtils.getViewElement(dialogView, activity,
				"cameraPreview")).setVisibility(View.GONE);
		return dialogView;
	}

	private void setValues(View view, final FragmentActivity activity) {
		if (title != null) {
			mTvTitle.setText(title);
		} else {
			mTvTitle.setVisibility(View.GONE);
		}
		if (description != null) {
			mTvDescription.setText(description);
		} else {
			mTvDescription.setVisibility(View.GONE);
		}
		// The post text and picture are set only when the view is made, before the first resume.
		if (!isResumed()) setPostText(defaultText);
		if (!isResumed() && imageURL != null && imageURL.startsWith("file:///")) {
			File image = new File(imageURL.replaceFirst("file://", ""));
			if (image.exists()) {
				postImage = image;
				Bitmap pic = BitmapFactory.decodeFile(imageURL.replaceFirst(
						"file://", ""));
				loadCameraPreview(pic);
			}
		}

		Twitter twitter = Twitter.getTwitterInstance();
		if (twitter != null && twitter.isSessionValid()) {

			Log.i(this.getClass().getName(), twitter.getUser().getName());
			// Name, @tag, description and location all come from the user object of the shared
			// session.
			final User user = twitter.getUser();
			((TextView) ResourceUtils.getViewElement(view, activity, "userName"))
					.setText(user.getName());
			((TextView) ResourceUtils.getViewElement(view, activity, "userTag"))
					.setText("@" + user.getScreenName());
			if (user.getDescription() != null) {
				mTvProfession.setText(user.getDescription());
			} else {
				mTvProfession.setText("");
			}
			// The URL, if any, is appended only when a location exists. With no location, the line
			// is blank.
			if (user.getLocation() != null) {
				mTvGeoData.setText(user.getLocation()
						+ (user.getURL() != null ? " - " + user.getURL() : ""));
			} else {
				mTvGeoData.setText("");
			}

			// The profile picture is downloaded off the UI thread and set on it. On an IOException
			// only the trace is printed, and the image view keeps what it had.
			Thread th = new Thread() {
				public void run() {
					try {
					    final BitmapDrawable imageDrawable;
                        InputStream input = user.getProfileImageURL().openStream();
                        imageDrawable =  new BitmapDrawable(input);
                        input.close();
						
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ImageView) ResourceUtils.getViewElement(view,
										activity, "userImage"))
										.setImageDrawable(imageDrawable);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};

			th.start();
		}

	}

	/**
	 * Loads four typefaces from the app's assets on every call and applies them to the labels,
	 * field, counter and buttons. The views must already be inflated.
	 */
	private void setCustomFonts(View view, final FragmentActivity activity) {
		// Fonts
		Typeface fontHelveticaBold = Typeface.createFromAsset(getActivity()
				.getAssets(), "TwitterSDK/Fonts/HelveticaNeueBold.ttf");
		Typeface fontHelveticaMedium = Typeface.createFromAsset(getActivity()
				.getAssets(), "TwitterSDK/Fonts/HelveticaNeueMedium.ttf");
		Typeface fontHelveticaLight = Typeface.createFromAsset(getActivity()
				.getAssets(), "TwitterSDK/Fonts/HelveticaNeueLight.ttf");
		Typeface fontTimesItalic = Typeface.createFromAsset(getActivity()
				.getAssets(), "TwitterSDK/Fonts/timesi.ttf");

		TextView tUserName = (TextView) ResourceUtils.getViewElement(view,
				activity, "userName");

		TextView tUserTag = (TextView) ResourceUtils.getViewElement(view,
				activity, "userTag");

		TextView tCpText = (TextView) ResourceUtils.getViewElement(view,
				activity, "cp_text");

		TextView tCharactersLeft = getCharactersLeft();

		Button bCancel = (Button) ResourceUtils.getViewElement(view, activity,
				"cancelButton");

		Button bTweet = (Button) ResourceUtils.getViewElement(view, activity,
				"tweetButton");

		tUserName.setTypeface(fontHelveticaBold);
		tUserTag.setTypeface(fontHelveticaMedium);
		mTvProfession.setTypeface(fontTimesItalic);
		mTvGeoData.setTypeface(fontHelveticaLight);
		mTvTitle.setTypeface(fontHelveticaMedium);
		mTvDescription.setTypeface(fontHelveticaLight);
		tCpText.setTypeface(fontHelveticaMedium);
		mPostText.setTypeface(fontHelveticaMedium);
		tCharactersLeft.setTypeface(fontHelveticaLight);
		bCancel.setTypeface(fontHelveticaBold);
		bTweet.setTypeface(fontHelveticaBold);

		// URLs in the location line become tappable links.
		Linkify.addLinks(mTvGeoData, Linkify.WEB_URLS);
	}

	/**
	 * The post runs on PostTweet's background thread, and the host activity finishes when it ends,
	 * whatever the outcome.
	 */
	protected void sendTweet(View v) {
		PostTweet postTweet = new PostTweet(v, activity);
		postTweet.execute();
	}

	private void setListeners(View view, final Activity activity) {

		Button btnAccount = (Button) ResourceUtils.getViewElement(view,
				activity, "accountButton");

		btnAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TwitterPostDialog.class.toString(), "Clic on Account");
				openAccountMenu(v, activity);
			}
		});

		Button btnTweet = (Button) ResourceUtils.getViewElement(view, activity,
				"tweetButton");

		btnTweet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTweet(v);
			}
		});

		Button btnCancel = (Button) ResourceUtils.getViewElement(view,
				activity, "cancelButton");

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel tells the listener and then finishes the whole host activity, not just
				// this dialog.
				if (mListener != null) {
					mListener.onCancel();
				}
				getActivity().finish();
			}
		});

		ImageView imageCamera = (ImageView) ResourceUtils.getViewElement(view,
				activity, "icnCamera");

		imageCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postImage(v, activity);
			}
		});

		final ImageView imageLocalization = (ImageView) ResourceUtils
				.getViewElement(view, activity, "icnLocalization");

		imageLocalization.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postLocalization(v, activity);
			}
		});
		// Enable geolocalize if permissions available
		if (getActivity().getPackageManager().checkPermission(
				Manifest.permission.ACCESS_FINE_LOCATION,
				getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			imageLocalization.setVisibility(View.VISIBLE);
		}else{
			imageLocalization.setVisibility(View.GONE);
		}

		ImageView imageFollowers = (ImageView) ResourceUtils.getViewElement(
				view, activity, "icnFollowers");

		imageFollowers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFollowers(v, activity);
			}
		});

		ImageView imageLogo = (ImageView) ResourceUtils.getViewElement(view,
				activity, "twitterLogo");

		imageLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				visitUrl("http://www.twitter.com");
			}
		});

		// The counter updates after every edit, including setText calls made by friend picks and
		// the location link.
		mPostText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The length filter keeps the text at 140 characters or fewer, so left never drops
				// below 0.
				int written = arg0.length();
				int left = MAXIMUM_CHARACTERS - written;
				getCharactersLeft().setText(String.valueOf(left));
			}
		});
	}

	/**
	 * Builds the three-item account popup with the light font on each title. A click dispatches on
	 * the action id to showProfile, changeAccount or logout.
	 */
	private void createAccountMenu(Activity activity) {

		ActionItem profileItem = new ActionItem(ID_SHOW_PROFILE,
				ResourceUtils.getStringResource(activity,
						"twitter_sdk_show_profile"));
		ActionItem chgAccountItem = new ActionItem(ID_CHANGE_ACCOUNT,
				ResourceUtils.getStringResource(activity,
						"twitter_sdk_change_account"));
		ActionItem logoutItem = new ActionItem(ID_LOGOUT,
				ResourceUtils.getStringResource(activity,
						"twitter_sdk_logout"));

		accountMenu = new PopupActionDialog(activity, 1);

		View item = accountMenu.addActionItem(profileItem, activity);
		Typeface fontHelveticaLight = Typeface.createFromAsset(activity
				.getAssets(), "TwitterSDK/Fonts/HelveticaNeueLight.ttf");

		TextView text = (TextView) ResourceUtils.getViewElement(item, activity,
				"tv_title");
		text.setTypeface(fontHelveticaLight);

		item = accountMenu.addActionItem(chgAccountItem, activity);
		text = (TextView) ResourceUtils.getViewElement(item, activity,
				"tv_title");
		text.setTypeface(fontHelveticaLight);

		item = accountMenu.addActionItem(logoutItem, activity);
		text = (TextView) ResourceUtils.getViewElement(item, activity,
				"tv_title");
		text.setTypeface(fontHelveticaLight);

		accountMenu
				.setOnActionItemClickListener(new PopupActionDialog.OnActionItemClickListener() {

					@Override
					public void onItemClick(PopupActionDialog source, int pos,
							int actionId) {
						switch (actionId) {
						case ID_SHOW_PROFILE:
							showProfile();
							break;
						case ID_CHANGE_ACCOUNT:
							changeAccount();
							break;
						case ID_LOGOUT:
							logout();
							break;

						}

					}
				});

	}
	
	/**
	 * Runs on DownloadFollowersData's background thread. It fetches the friends list and each
	 * friend's picture over the network, and a picture that fails to load falls back to a drawable
	 * resource.
	 */
	private void createAddUsersMenu(Activity activity) {

		List<ActionItem> friends = new ArrayList<ActionItem>();
		
		friendsList = new ArrayList<FriendActionItem>();

		// Friend rows are laid out two to a horizontal row. An even position starts a new row and
		// an odd one joins the last row, so positions 0, 1 and 2 give rows [0, 1] and [2]. Other
		// items, such as the close button, go straight into the container.
		addUserMenu = new PopupActionDialog(activity, 1,"twitter_sdk_add_followers_popup_vertical","twitter_sdk_add_followers_action_item"){
			protected void addItemToView(ViewGroup container,
					ActionItem actionItem, View item, int pos) {
				
				if (actionItem instanceof FriendActionItem) {
					LinearLayout layout;
					if(pos%2==0){
						layout = new LinearLayout(activity);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						container.addView(layout);
					}else{
						layout = (LinearLayout) container.getChildAt(container.getChildCount()-1);
					}
					layout.addView(item);
				} else {
					container.addView(item);
				}
			}};
			
			addUserMenu.setUseSeparator(false);
			
			Typeface fontHelveticaMedium = Typeface.createFromAsset(activity
					.getAssets(), "TwitterSDK/Fonts/HelveticaNeueMedium.ttf");

			Twitter t = Twitter.getTwitterInstance();
			User[] twitterFriends = t.getUserFriends();

			
			// Each friend becomes a FriendActionItem. It goes into both the popup and friendsList
			// in the same order, which is what keeps their indexes aligned.
			for (User f : twitterFriends) {
			    View item;
			    Drawable drawable;
                try {
                    InputStream input = f.getProfileImageURL().openStream();
                    drawable = new BitmapDrawable(input);
                    input.close();
                } catch (IOException e) {
                    drawable = ResourceUtils.getDrawableResource(activity, "twitter_sdk_background");
                }
				FriendActionItem friendAction = new FriendActionItem(ID_FRIEND, f.getName(),
						f.getScreenName(), drawable);
				
				friends.add(friendAction);
				
				friendAction.setSticky(true);
				item = addUserMenu.addActionItem(friendAction, activity);
					
				TextView name = (TextView) ResourceUtils.getViewElement(item, activity,
						"tv_title");
				name.setTypeface(fontHelveticaMedium);
				TextView username = (TextView) ResourceUtils.getViewElement(item, activity,
						"tv_subtitle");
				// The subtitle shows the @name that selectFriend appends to the post.
				username.setText(friendAction.user);
				
				friendsList.add(friendAction);

			}

			ActionItem buttonAction = new ActionItem(ID_CLOSE_FRIENDS,
					ResourceUtils.getStringResource(activity,
							"twitter_sdk_close_friends"));
			// The close button is added after all the friends, so it never takes a friend's
			// position.
			addUserMenu.addActionItem(buttonAction, activity,"twitter_sdk_button_layout");

			addUserMenu.setOnActionItemClickListener(new PopupActionDialog.OnActionItemClickListener() {

				@Override
				public void onItemClick(PopupActionDialog source, int pos,
						int actionId) {
					switch (actionId) {
					case ID_FRIEND:
						selectFriend(source, pos);
						break;
					case ID_CLOSE_FRIENDS:
						addUserMenu.dismiss();
						break;
					}

				}
			});

		}

	protected void checkFriends() {
		int friendPos=0;
		for(FriendActionItem f : friendsList){
			
			if(getPostText().getText().toString().contains(f.user)){
				f.selected = true;
			}else f.selected = false;
			
			markFriend(addUserMenu, friendPos);
			
			friendPos++;
			
		}
		
	}

	protected void selectFriend(PopupActionDialog source, int pos) {
		View view = source.getActionItemView(pos);
		
		FriendActionItem actionItem = (FriendActionItem) source.getActionItem(pos); 
		
		actionItem.selected = !actionItem.selected;
		
		String text = getPostText().getText().toString();
		
		String toAdd = " " + actionItem.user;
		
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		TextView stv = (TextView) view.findViewById(R.id.tv_subtitle);
		
		if(actionItem.selected){
			setPostText(text.concat(toAdd));
			tv.setTextColor(Color.rgb(143, 170, 251));
			stv.setTextColor(Color.rgb(143, 170, 251));
		}else{
			// replaceAll treats toAdd as a regular expression. It removes every occurrence of "
			// @user" that no more name characters follow, not only the one just added.
			setPostText(text.replaceAll(toAdd + "\\b", ""));
			tv.setTextColor(Color.rgb(31, 31, 31));
			stv.setTextColor(Color.rgb(65, 65, 65));
		}
		
	}
	
	/**
	 * Only recolours the row to match its current flag. The post text is left untouched.
	 */
	private void markFriend(PopupActionDialog source, int pos) {
		View view = source.getActionItemView(pos);
		FriendActionItem actionItem = (FriendActionItem) source.getActionItem(pos); 
		
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		TextView stv = (TextView) view.findViewById(R.id.tv_subtitle);
		
		if(actionItem.selected){
			tv.setTextColor(Color.rgb(143, 170, 251));
			stv.setTextColor(Color.rgb(143, 170, 251));
		}else{
			tv.setTextColor(Color.rgb(31, 31, 31));
			stv.setTextColor(Color.rgb(65, 65, 65));
		}
		
	}


	private void openAccountMenu(final View v, final Activity activity) {

		accountMenu.show(v);
	}
	
	/**
	 * Called from PostTweet.doInBackground, so the network calls run off the UI thread. Success
	 * sends an empty Bundle to onComplete, and a TwitterException's message goes to
	 * onTwitterError. With no valid session, nothing is posted and the listener gets no call from
	 * here.
	 */
	protected void postTweet(View view, final Activity activity) {
		Twitter twitter = Twitter.getTwitterInstance();

		if (checkTwitter()) {
			Log.i(this.getClass().getName(), twitter.getUser().getName());
			try {
				if(postImage!=null && postImage.exists()){
					twitter.updateStatusWithMedia(mPostText.getText().toString(), postImage);
				}else{
					twitter.updateStatus(mPostText.getText().toString());
				}
				if (mListener != null) {
					mListener.onComplete(new Bundle());

				}
			} catch (TwitterException e) {
				if (mListener != null) {
					mListener.onTwitterError(new TwitterError(e.getMessage()));
				}

			}
		}

	}

	/**
	 * Offers the camera or the gallery. The picked picture arrives through onActivityResult.
	 */
	private void postImage(View view, final Activity activity) {
		Log.i(TwitterPostDialog.class.toString(), "Clic on Camera");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] items = {"Take from camera", "Select from gallery"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.select_dialog_item, items);
		builder.setTitle("Select Image");
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
		    public void onClick( DialogInterface dialog, int item ) {
		        if (item == 0) {
		        	Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes into this new file, named with the current time so each
					// capture gets its own file. postImage points to it before the capture ends.
					// If the capture never writes it, postTweet finds no file and sends text only.
					postImage = new File(Environment
							.getExternalStorageDirectory(), "tmp_avatar_"
							+ String.valueOf(System.currentTimeMillis()) + ".png");

					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(postImage));
					intent.putExtra("return-data", true);

					mRequestCode = PICK_FROM_CAMERA;
					startActivityForResult(intent, PICK_FROM_CAMERA);
		        } else {
		            Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					mRequestCode = PICK_FROM_FILE;
					startActivityForResult(Intent.createChooser(intent,
							"Complete action using"), PICK_FROM_FILE);
		        }
		    }
		} );
		builder.create().show();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("CM","Request: " + requestCode + " - result: " + resultCode);
		// A cancelled camera or gallery pick changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (mRequestCode) {
			case PICK_FROM_CAMERA:
				Log.i("CM","Picking from camera");
				if (postImage != null && postImage.exists()) {

					Bitmap pic = BitmapFactory.decodeFile(postImage
							.getPath());

					loadCameraPreview(pic);

				}
				break;
			case PICK_FROM_FILE:
				Log.i("CM","Picking from gallery");
				// The URI is resolved to a file path through the media store. If that yields null,
				// the URI's own path is used instead.
				Uri selectedImageUri = data.getData();
				String imagePath = getPath(selectedImageUri);

				if (imagePath == null)
					imagePath = selectedImageUri.getPath();

				if (imagePath != null) {
					postImage = new File(imagePath);
					Bitmap pic = BitmapFactory.decodeFile(imagePath);
					loadCameraPreview(pic);
				}

				break;
			}
		}

	}

	private void loadCameraPreview(Bitmap pic) {
		Log.i("CM","Loading image");
		((LinearLayout) ResourceUtils.getViewElement(dialogView,
				getActivity(), "cameraPreview"))
				.setVisibility(View.VISIBLE);
		
		ImageView img = ((ImageView) ResourceUtils.getViewElement(
				dialogView, getActivity(), "cp_image"));
		img.setImageBitmap(pic);
	}

	/**
	 * Reads the media store's DATA column from the first row of the query. It returns null only
	 * when the query gives no cursor.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	/**
	 * Uses the last known fix and never requests a new one. If GPS is off, the location settings
	 * screen opens, but the method still goes on with whatever provider getBestProvider picks,
	 * enabled or not.
	 */
	private void postLocalization(View view, Activity activity) {

		LocationManager service = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);

		boolean enabled = service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!enabled) {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		}

		Criteria criteria = new Criteria();

		String provider = service.getBestProvider(criteria, false);

		Location location = service.getLastKnownLocation(provider);

		if (location != null) {
			Geocoder gc = new Geocoder(activity);
			try {
				// At most one address is requested, and the first is taken. With none, the post text
				// is left as it is.
				List<Address> addresses = gc.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses == null || addresses.isEmpty()) {
					return;
				}
				Address ad = addresses.get(0);

				String text = getPostText().getText().toString();

				String formattedAddress = (ad.getAddressLine(0) + " " + ad
						.getAddressLine(2)).replaceAll(" ", "%20");

				// Appended after the existing text as a maps query link. Like other appends, it is
				// cut off at the 140-character limit.
				String toAdd = " From: " + "http://maps.google.com/?q="
						+ formattedAddress;

				setPostText(text.concat(toAdd));
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Log.e("Provider not available", "true");
		}

	}
	
	/**
	 * The first click shows a progress dialog and builds the popup in the background. Later clicks
	 * reuse the popup and resync its marks with the post text.
	 */
	protected void addFollowers(View v, Activity activity) {
		if(addUserMenu == null){
			pg = ProgressDialog.show(activity, null, "Loading...");
			DownloadFollowersData dd = new DownloadFollowersData(v, activity);
			dd.execute();
		}else{
			addUserMenu.show(v);
			checkFriends();
		}

	}
	


	/**
	 * Ends the shared session and closes only this dialog, not the host activity.
	 */
	private void logout() {
		Twitter.getTwitterInstance().logout();
		dismiss();
	}

	/**
	 * Shows the dialog returned by the shared instance, reusing this fragment's tag.
	 */
	private void changeAccount() {
		DialogFragment dialog = Twitter.getTwitterInstance().changeAccount(
				getActivity());
		FragmentManager manager = this.getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		dialog.show(ft, this.getTag());

	}

	/**
	 * Opens the logged-in user's profile page in a browser. It does nothing without a valid
	 * session.
	 */
	private void showProfile() {
		Twitter twitter = Twitter.getTwitterInstance();
		if (twitter != null && twitter.isSessionValid()) {
			visitUrl("https://mobile.twitter.com/"
					+ twitter.getUser().getScreenName());
		}
	}
	
	/**
	 * Looked up by name on each call rather than cached.
	 */
	private TextView getCharactersLeft (){
		return (TextView) ResourceUtils.getViewElement(
				dialogView, getActivity(), "txtCharactersLeft");
	}

	/**
	 * Each call replaces the field's filters with a single fresh 140-character LengthFilter.
	 */
	protected EditText getPostText() {
		
		EditText ePostField = (EditText) ResourceUtils.getViewElement(
				dialogView, getActivity(), "postField");
		// Preventing text input to be over the maximum
		// characters allowed 
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(MAXIMUM_CHARACTERS);
		ePostField.setFilters(filterArray);

		return ePostField;
	}

	private void setPostText(String text) {
		mPostText.setText(text);
	}

	private void visitUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread. onPostExecute dismisses it and
	 * finishes the activity, even when the post failed or was never sent.
	 */
	protected class PostTweet extends AsyncTask<Void, Void, Void> {
		View v;
		Activity activity;

		public PostTweet(View v, Activity activity) {
			this.v = v;
			this.activity = activity;

		}

		@Override
		protected void onPreExecute() {
			pg = ProgressDialog.show(activity, null, "Sending Tweet...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			postTweet(v, activity);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pg.isShowing()) {
				pg.dismiss();
			}
			activity.finish();
		}
	}
	
	/**
	 * addFollowers shows the progress dialog before execute. onPostExecute dismisses it, anchors
	 * the new popup at the clicked view and syncs the marks with the post text.
	 */
	private class DownloadFollowersData extends AsyncTask<Void, Void, Void> {
		Activity act;
		View view;

		public DownloadFollowersData(View v, Activity activity) {
			act = activity;
			view=v;
		}

		@Override
		protected Void doInBackground(Void... params) {
			createAddUsersMenu(act);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pg.isShowing()) {
				pg.dismiss();
			}
			addUserMenu.show(view);
			checkFriends();
		}
	}
	
	/**
	 * user holds the screen name with a leading @, which is the exact form appended to, removed
	 * from and searched for in the post text.
	 */
	protected class FriendActionItem extends ActionItem{
		String user;
		boolean selected = false;
		
		public FriendActionItem(int actionId, String name, String user, Drawable image) {
			super(actionId, name, image);
			this.user = "@" + user;
		}

	}


}
