/*
 * Runs the sign-in screen, with email-and-password login and Facebook login. An email login checks
 * the input and sends a CursusLoginRequest. On success it works out the SMS and push preferences,
 * saves the session with its tokens and marks the hasLoggedIn preference. If the saved cart has
 * items, it applies the first returned promotion and refetches the tax fee before finishing. A
 * Facebook login runs from the button callback to a Graph "me" request, then a phone lookup, then
 * handleFacebookLookup. From there it either opens registration or authenticates, directly or
 * through EmailLookupCallback and SavedValueCallback, and ends in handleLoginResponse. onCreate
 * must set appContext, activityRef and callbackManager before any of these callbacks run.
 */
package com.welsanix.sky.cursus.login;

import app.analytics.AnalyticsTracker;
import app.store.CursusAccountRequests;
import app.store.StringUtils;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusLoginRequest;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import app.store.Callback;
import app.store.CartStorage;
import app.store.EditPromptDialog;
import app.store.AirportUtils;
import app.store.OrderApi;
import app.store.Promotion;
import app.store.Result;
import app.security.UserSession;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the login button, the new-user text, the forgot-password text and the Facebook
 * button through the single onClick below.
 */
public class CursusLogin extends CursusActivityBase implements View.OnClickListener {

	/**
	 * Built at the end of onCreate with only the App Indexing API added.
	 */
	public GoogleApiClient apiClient;

	/**
	 * Weak reference to this activity, set in onCreate. Network requests and analytics receive
	 * activityRef.get(), which returns null once the activity has been collected.
	 */
	public WeakReference<FragmentActivity> activityRef;
    /**
     * Static, so it holds whichever CursusLogin instance last ran onCreate. getAppContext returns
     * null before that.
     */
    public static Context appContext;
    /**
     * Created in onCreate and shared by the LoginButton and LoginManager registrations. Facebook
     * callbacks only fire because onActivityResult forwards every result into it.
     */
    public CallbackManager callbackManager;

    public String facebookToken = "";

    public LoginButton loginButton;

    public EditText emailAddress;
    public EditText password;
    public ImageView emailAddressIcon;
    public ImageView passwordIcon;
    public Button loginbtn;

	public StyledTextView newUserText;
	public StyledTextView forgotPasswordText;
    /**
     * Recomputed on every onResume from the hasLoggedIn preference. When true, a returning user
     * gets a NOTIFICATION entry for this device's push token, and that preference is sent to the
     * server.
     */
    public boolean needNotifications = true;
    public Toolbar toolbar2;
	/**
	 * Read from the resolved bundle in onCreate. It is reset to false when there is no bundle,
	 * because a static value would otherwise carry over from an earlier instance.
	 */
	public static boolean bSkipToPayment = false;




	// region Click Listeners
	// ----------------------------------------
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fb_login_button:
			
			break;
		case R.id.login_button:
			try {
				String emailText = emailAddress.getText().toString().replace(" ", "");
				String passwordText = password.getText().toString();
				
				// Each failed check shows an alert and returns before any request is built.
				if (!AirportUtils.isEmailAddress(emailText)) {
	    			showAlert("Not a valid email address.");
	    			return;
	    		}
				
	    		if (AirportUtils.containsUnsafeChars(passwordText)) {
	    			showAlert("Not a valid password");
	    			return;
	    		}
	    		CursusLoginRequest request = new CursusLoginRequest();
	        	request.setEmail(emailText);
	        	request.setPassword(passwordText);

				// The JSON result arrives in the callback. Any JSON error inside it lands in the
				// catch near its end and shows the generic error.
				new CursusAccountRequests().loginCursusAccount(this, request, true, new Callback<Result<JSONObject>>(){
					@Override
					public void accept(Result<JSONObject> response) {
                        try {
                            if (response.exception != null) {

                            }
                            else {

                                JSONObject object = response.data;
                                // getString throws when the key is absent. A value longer than one
                                // character counts as a server error, so an empty or one-character
                                // value passes as success.
                                String error = object.getString("exception");
                                if (error.length() > 1){
                                    refreshLoginState();
                                    showAlert(object.getString("exception"));
                                    return;
                                }
                                // The stored push token may be null. A token of one character or
                                // less never counts as push-enabled.
                                String pushToken = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);
                                boolean bSMS = false;
                                boolean bPush = false;
                                JSONArray jArrayMsgPref = object.getJSONArray("messagePreference");
                                // On a first login the preference scan is skipped, so bSMS stays
                                // false and bPush depends only on having a usable token.
                                if (object.getBoolean("initialLogin"))
                                {
                                    bPush = (pushToken != null && pushToken.length() > 1);
                                    relayMessagePreference(CursusLogin.this, false, bPush, pushToken, emailText);
                                }
                                else
                                {
                                    if (isNotificationNeeded(CursusLogin.this))
                                    {
                                        bPush = (pushToken != null && pushToken.length() > 1);
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("messageType", "NOTIFICATION");
                                        // The "Android:" prefix matches the prefix the scan below
                                        // strips, so this appended entry makes the scan treat this
                                        // device as push-enabled.
                                        jObject.put("messageDelivery", "Android:" + pushToken);
                                        jArrayMsgPref.put(jObject);
                                        relayMessagePreference(CursusLogin.this, false, bPush, pushToken, emailText);
                                    }
                                    // Sets bSMS for any SMS entry, and bPush for a notification
                                    // entry whose delivery equals the token once the prefix is
                                    // removed. For example, "Android:abc" becomes "abc", which
                                    // matches token "abc". The loop stops early once both flags
                                    // are true.
                                    for (int indx=0 ; indx < jArrayMsgPref.length() ; indx++)
                                    {
                                        String msgType = jArrayMsgPref.getJSONObject(indx).getString("messageType");
                                        if (msgType.equalsIgnoreCase("sms"))
                                        {
                                            bSMS = true;
                                        }
                                        else if (msgType.equalsIgnoreCase("notification"))
                                        {
                                            String delivery = jArrayMsgPref.getJSONObject(indx).getString("messageDelivery");
                                            if(delivery.toLowerCase().contains("android:"))
                                            {
                                                delivery = delivery.toLowerCase().replace("android:", "");
                                            }
                                            if (delivery.equalsIgnoreCase(pushToken))
                                            {
                                                bPush = true;
                                            }
                                        }
                                        if (bPush && bSMS)
                                            break;
                                    }
                                }

                                // All of these fields are read with getString, so each must be
                                // present or the whole login falls into the catch. Only
                                // isAirEmployee is optional and defaults to false.
                                UserSession.saveUserWithTokens(getAppContext(),
                                        object.getString("firstName"),
                                        object.getString("lastName"),
                                        object.getString("email"),
                                        object.getString("facebookUserID"),
                                        object.getString("customerImage"),
                                        object.getString("mobilePhone"),
                                        object.getString("phoneCountry"),
                                        object.getString("friendShareCode"),
                                        bPush, bSMS, object.getString("accessToken"), object.getString("tokenSecret"), object.optBoolean("isAirEmployee", false));

                                // Writing "true" here makes onResume compute needNotifications as
                                // false next time.
                                SharedPreferences.Editor editor = GrabPrefs.getDefaultPreferences().edit();
                                editor.putString(GrabPrefs.hasLoggedInKey, "true");
                                editor.apply();

                                JSONArray promotions = object.optJSONArray("promotions");

                                // if user have promotion

                                GrabCart rCart = CartStorage.loadCart();
                                // A promotion applies only when at least one is returned and the
                                // saved cart holds at least one item, and only the first promotion
                                // is used. The cart is saved before the tax request so the
                                // promotion persists. If the tax fee fails, the promotion is
                                // removed and the cart saved again. The activity finishes only
                                // after the tax call returns.
                                if (promotions != null && promotions.length() > 0 && rCart != null && rCart.getOrderItems() != null && rCart.getOrderItems().size() > 0) {
                                    rCart.setPromotion(Promotion.fromJson(promotions.getJSONObject(0)));
                                    CartStorage.saveCart(rCart);

                                    new OrderApi().getCartTaxFee(CursusLogin.this, rCart, new Callback<Result<JSONObject>>() {
                                        @Override
                                        public void accept(Result<JSONObject> result) {
                                            if (result.exception == null) {
                                                JSONObject data = result.data;
                                                rCart.setUpsaleInventoryItemID(data.optString("upsaleInventoryItemID"));
                                                CartStorage.saveCart(rCart);

                                            } else {
                                                rCart.setPromotion(null);
                                                CartStorage.saveCart(rCart);

                                            }
                                            finish();
                                        }
                                    });
                                } else {
                                    finish();
                                }
                                // Runs after finish has been requested. Its exceptions are
                                // swallowed so they cannot reach the outer catch and show a login
                                // error.
                                AnalyticsTracker tracker = new AnalyticsTracker();
                                try {



                                    tracker.initialize(activityRef.get());
                                    tracker.trackEvent(activityRef.get(), "19","");
                                }catch (Exception e){

                                }
                            }
                        }catch (Exception ex){
							// Hides the loading indicator and shows the generic error for any
							// failure while processing the response.
							refreshLoginState();
        					showAlert("An error occured");
						}
					}});
			}
			catch(Exception ex) {
				// Covers failures while reading the fields or sending the request.
				refreshLoginState();
                showAlert("An error occured");
			}
				
			break;
		case R.id.newUserText:
			// 1 create new user
			Intent loginIntent = new Intent(CursusLogin.this, CursusRegister.class);
			CursusLogin.this.startActivity(loginIntent);
			break;
		case R.id.forgotPasswordText:
			showRecoverPasswordDialog();
			break;
		default:
			break;
		}
	}
	
	// endregion
	
	// region Activity Overrides
	// ----------------------------------------
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needed so Facebook login results reach the callbacks registered on callbackManager.
        super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view setup if the base class has already started finishing this
		// activity.
		if (isFinishing()) {
			return;
		}
        // Set first so that getAppContext is non-null for any dialog or callback created later.
        appContext = this;
       	// Initialised before the layout containing the Facebook LoginButton is inflated.
       	FacebookSdk.sdkInitialize(this);
        
		setContentView(R.layout.activity_login);

		Bundle extras = getResolvedBundle(savedInstanceState);
		if (extras != null) {
			bSkipToPayment = extras.getBoolean("bSkipToPayment", false);
		}
		else bSkipToPayment = false;

		toolbar2 = (Toolbar) findViewById(R.id.app_bar);

		setSupportActionBar(toolbar2);
		// Must be assigned before any request or analytics call uses activityRef.get().
		activityRef = new WeakReference<>(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CharSequence str = createTitleSpan("Sign In");
        getSupportActionBar().setTitle(str);

		showBottomNavigation(findViewById(R.id.common_bottom_navigation));
			
		toolbar2.setNavigationIcon(getBackIcon());
		toolbar2.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Callback registration
		callbackManager = CallbackManager.Factory.create();

		loginButton = (LoginButton) findViewById(R.id.fb_login_button);
		loginButton.setOnClickListener(this);
		styleFacebookButton();

		// Callback registration
		loginButton.setReadPermissions(Arrays.asList("email"));

		// If email was denied, asks the user to grant it, whose Yes restarts login through
		// LoginManager. Otherwise it fetches the profile. A cancel changes nothing here.
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			    @Override
			    public void onSuccess(LoginResult loginResult) {
					Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
					if (deniedPermissions.contains("email")) {
						// need email permission
						promptForEmailPermission(CursusLogin.this);
					} else {
						fetchFacebookProfile(CursusLogin.this);
					}
			    }

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(FacebookException exception) {
					resetLoginButton(CursusLogin.this);
					showMissingEmailDialog(CursusLogin.this);
				}
		  });
		 
		emailAddress = (EditText)findViewById(R.id.emailAddressEntry);
		password = (EditText)findViewById(R.id.passwordEntry);
		loginbtn = (Button)findViewById(R.id.login_button);
		loginbtn.setOnClickListener(this);
		newUserText = (StyledTextView) findViewById(R.id.newUserText);
		newUserText.setOnClickListener(this);
		forgotPasswordText = (StyledTextView) findViewById(R.id.forgotPasswordText);
		forgotPasswordText.setOnClickListener(this);
		emailAddressIcon = (ImageView) findViewById(R.id.emailAddressIcon);
        passwordIcon = (ImageView) findViewById(R.id.passwordIcon);
        // mutate gives each icon its own drawable state, so the gray tint does not change other
        // users of the same drawable.
        passwordIcon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.grab_text_dark_gray), PorterDuff.Mode.SRC_IN);
        emailAddressIcon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.grab_text_dark_gray), PorterDuff.Mode.SRC_IN);

		//Create the API Client connection
		apiClient = new GoogleApiClient.Builder(this)
				.addApi(AppIndex.API)
				.build();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        String hasLoggedInValue = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.hasLoggedInKey);
        // An absent or empty preference gives true, and the stored "true" gives false.
        needNotifications = StringUtils.isEmpty(hasLoggedInValue) || hasLoggedInValue.length() <= 1;
		// A user who is already signed in skips this screen entirely.
		if(UserSession.isSignedIn(CursusLogin.this)) {
			finish();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	// endregion
	
	// region Login Helpers
	// ----------------------------------------

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * The static helpers forward to private instance methods, giving the callbacks and the
	 * separate callback classes a single entry point.
	 */
	public static boolean isNotificationNeeded(CursusLogin login) {
		return login.needNotifications;
	}

	public static void resetLoginButton(CursusLogin login) {
		login.refreshLoginState();
	}

	public static void showMissingEmailDialog(CursusLogin login) {
		login.showNoEmailDialog();
	}

	public static void promptForEmailPermission(CursusLogin login) {
		login.showEmailPermissionDialog();
	}

	public static void startFacebookLogin(CursusLogin login) {
		login.logInWithFacebook();
	}

	public static void fetchFacebookProfile(CursusLogin login) {
		login.requestFacebookProfile();
	}

	public static void showResetConfirmation(CursusLogin login) {
		login.showPasswordResetAlert();
	}

	/**
	 * Yes restarts Facebook login through LoginManager, asking for email again. No only closes the
	 * dialog.
	 */
	private void showEmailPermissionDialog() {
		final EditPromptDialog dialog = new EditPromptDialog(this, StoreSdk.getBrandName(), "We need your Facebook email to login\u2026 Allow us to access email?  If you prefer not to grant access to your Facebook email account, please create a Grab account.", "No", "Yes");
		dialog.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startFacebookLogin(CursusLogin.this);
			}
		});
		dialog.show();
	}

	private void showNoEmailDialog() {
		// Yes opens CursusRegister with no Facebook data, then closes the dialog.
		final EditPromptDialog dialog = new EditPromptDialog(this, StoreSdk.getBrandName(), "We couldn't find your Facebook login email. Would you like to create a Grab account instead?", "No", "Yes");
		dialog.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(getAppContext(), CursusRegister.class);
				startActivity(registerIntent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends an asynchronous Graph "me" request with the current access token and the fields set
	 * below, so onCompleted runs later. When the response has no JSON object, nothing further
	 * happens.
	 */
	private void requestFacebookProfile(){
	    FacebookSdk.sdkInitialize(appContext);
	    GraphRequest request = GraphRequest.newMeRequest(
			AccessToken.getCurrentAccessToken(), 
			new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					try {

						String text = response.toString();
					    //handle the result
					    JSONObject jsonObj = response.getJSONObject();
					    if (jsonObj != null) {
                            try {
                                // A missing email key makes getString throw, which lands in the
                                // catch below. An empty email shows the missing-email dialog
                                // instead.
                                if (jsonObj.getString("email") == null ||
                                        StringUtils.isEmpty(jsonObj.getString("email"))) {
                                    resetLoginButton(CursusLogin.this);
                                    showMissingEmailDialog(CursusLogin.this);
                                } else {
                                    final String email = jsonObj.getString("email");
                                    final String facebookId = jsonObj.getString("id");
                                    String firstName = jsonObj.getString("first_name");
                                    String lastName = jsonObj.getString("last_name");
                                    CursusAccountRequests req = new CursusAccountRequests();
                                    // The phone lookup result goes to handleFacebookLookup with an
                                    // empty phone and a null country and referral code.
                                    req.getMobilePhoneByFacebook(activityRef.get(), email, facebookId, true, new Callback < Result < JSONObject >> () {
                                        @Override
                                        public void accept(Result<JSONObject> response) {
                                            relayFacebookResult(CursusLogin.this, response, facebookId, firstName, lastName, email, "", null, null);
                                        }
                                    });

                                }
                            } catch (Exception ex){
                                resetLoginButton(CursusLogin.this);
                                ex.getMessage();
                                CursusLogin.this.showAlert("An error occured");
                            }
					    }
					} catch (Exception ex) {
						String msg = ex.getMessage();
					}
				}
	    });

	    Bundle parameters = new Bundle();
	    parameters.putString("fields", "id,link,email,first_name,last_name");
	    request.setParameters(parameters);
	    request.executeAsync();
	}

	/**
	 * Registers a fresh callback on the shared LoginManager, then starts login asking for email. A
	 * second email denial here shows the missing-email dialog rather than prompting again. A
	 * cancel resets the button.
	 */
	private void logInWithFacebook() {
		LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    	Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
                        if (deniedPermissions.contains("email")) {
                            // need email permission
                            resetLoginButton(CursusLogin.this);
                            showMissingEmailDialog(CursusLogin.this);
                        } else {
                        	fetchFacebookProfile(CursusLogin.this);
                        }
                    }

                    @Override
                    public void onCancel() {
                    	resetLoginButton(CursusLogin.this);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        resetLoginButton(CursusLogin.this);
                        showMissingEmailDialog(CursusLogin.this);
                    }
            });
        loginManager.logInWithReadPermissions(activityRef.get(), Arrays.asList("email"));
	}

	private void styleFacebookButton(){
		Drawable facebookLogoScaled = getResources().getDrawable(R.drawable.com_facebook_button_icon);
		// Bounds are 1.5 times the intrinsic size, so a 24x24 icon is drawn at 36x36.
		// setCompoundDrawables uses these bounds exactly as set.
		facebookLogoScaled.setBounds(0, 0, (int) (facebookLogoScaled.getIntrinsicWidth() * 1.5F), (int) (facebookLogoScaled.getIntrinsicHeight() * 1.5F));

		Typeface typeFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
		loginButton.setTypeface(typeFace);

		loginButton.setCompoundDrawables(facebookLogoScaled, null, null, null);
		loginButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.facebook_login_button_textsize_override));
		// Left, top and bottom padding come from dimension resources, and right padding is 0.
		loginButton.setPadding(getResources().getDimensionPixelSize(R.dimen.facebook_login_button_lr_margin_override), getResources().getDimensionPixelSize(R.dimen.facebook_login_button_top_margin_override), 0, getResources().getDimensionPixelSize(R.dimen.facebook_login_button_bottom_margin_override));
	}
	
	/**
	 * Called on every failed login path, so the loading indicator is always dismissed before an
	 * alert.
	 */
	private void refreshLoginState() {
		StoreSdk.getOrderProvider().dismissLoading(this);
		loginButton.invalidate();
	}
	
	// endregion
	
	// region Password Recovery
	// ----------------------------------------
	
	private void showRecoverPasswordDialog() {
		// The last argument is shown in the input field of the dialog.
		final EditPromptDialog dialog = new EditPromptDialog(this, "Recover Password", "Please enter the email address for your account.", "Cancel", "Next", "your@email.com");
		dialog.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String emailText = dialog.getInput().trim();
				if (emailText.length() >= 7 && AirportUtils.isEmailAddress(emailText)) {
					CursusAccountRequests customerReq = new CursusAccountRequests();
					customerReq.requestPasswordReset(activityRef.get(), emailText, true,
						new Callback<Result<JSONObject>>() {

							@Override
							public void accept(Result<JSONObject> response) {
								try {
									if (response.exception == null) {
										JSONObject data = response.data;
										String error = data.getString("exception");
										// A null value, one of one character or less, or the
										// literal text "null" counts as success. Success closes
										// the input dialog and shows the confirmation.
										if (error != null && error.length() > 1 && !error.equals("null")) {
											showAlert(data.getString("exception"));
										} else {
											dialog.dismiss();
											showResetConfirmation(CursusLogin.this);
										}
									} else {
										showAlert(response.exception.getMessage());
									}
								} catch (Exception ex) {
									showAlert(ex.getMessage());
								}
							}
					});
				} else {
					// On invalid input the recovery dialog stays open so the user can correct it.
					AirportUtils.showAlert("Please provide a valid email address", getAppContext());
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds a cancelable dialog from a custom layout with the header hidden and a Continue button
	 * that dismisses it.
	 */
	private void showPasswordResetAlert() {
		// get alert custom view
		LayoutInflater inflater = LayoutInflater.from(this);
		View postWebServiceAlertPrompt = inflater.inflate(R.layout.post_webservice_alert_prompt, null);
        
        StyledTextView okayConfirmation = (StyledTextView) postWebServiceAlertPrompt.findViewById(R.id.okayConfirmation);
        StyledTextView alertHeader = (StyledTextView) postWebServiceAlertPrompt.findViewById(R.id.alertHeader);
        StyledTextView alertText = (StyledTextView) postWebServiceAlertPrompt.findViewById(R.id.alertText);
        
        okayConfirmation.setText("Continue");
        // The highlight colour is applied only when the style defines a non-zero colour.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
        	StringUtils.applyHighlightedTextColor(okayConfirmation);
        }
        
        alertHeader.setVisibility(View.GONE);
        alertText.setText("If you have an account registered with this email address, we will send you password reset information.");
        
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	
        dialogBuilder.setView(postWebServiceAlertPrompt);
        dialogBuilder.setCancelable(true);
        final AlertDialog finalDialog = dialogBuilder.create();
        
        okayConfirmation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                finalDialog.dismiss();
			}
		});
        
        finalDialog.show();
	}
	
	// endregion

	private void sendMessagePreference(final boolean email, final boolean push, final String deviceId, final String emailText) {
        // Flags are sent as the strings "true" or "false", and a null deviceId is sent as "". The
        // server response is ignored.
        String emailStr = email ? "true" : "false";
        String pushStr = push ? "true" : "false";
        String deviceIdStr = "";
        if (deviceId != null) {
            deviceIdStr = deviceId;
        }

        CursusAccountRequests customerReq = new CursusAccountRequests();
        customerReq.saveMessagePreference(CursusLogin.this, emailText, emailStr, pushStr, deviceIdStr, false,
            new Callback<Result<JSONObject>>() {

                @Override
                public void accept(Result<JSONObject> response) {

                }
            });
    }

    /**
     * Does nothing when the lookup itself failed. If the server's exception text is longer than
     * one character, it opens registration. A mobilePhone longer than 8 characters leads to
     * authentication, and anything else opens registration, so "12345678" goes to registration.
     */
    private void handleFacebookLookup(final Result<JSONObject> response, final String facebookId, final String firstName,
									  final String lastName, final String email, final String phone, final String countryCode,
									  final String refCode){
		if(response.exception == null){
			JSONObject object = response.data;
			// 2 if not a result open registration page
			if(object.optString("exception").length() > 1){ //Couldn't find fb email
				openRegistration(facebookId,firstName,lastName,email);
			}
			else if (object.optString("mobilePhone").length() > 8){ // find mobile

				final String mobilePhone = object.optString("mobilePhone");
				final String phoneCountry = object.optString("mobilePhoneCountry");
				// With an email, it authenticates directly. Without one,
				// checkExistingFacebookEmail runs and EmailLookupCallback decides between
				// registration and authentication.
				if(!StringUtils.isEmpty(email)){ //email in bundle
					CursusAccountRequests customerReq = new CursusAccountRequests();
					customerReq.authenticateFacebook(activityRef.get(), email, firstName, lastName, facebookId, mobilePhone, refCode, phoneCountry,
							true, new Callback<Result<JSONObject>>(){
								@Override
								public void accept(Result<JSONObject> response) {
									relayLoginResponse(CursusLogin.this, response, facebookId, firstName, lastName, email, mobilePhone, phoneCountry);
								}});
				}
				else{ // no email lookup
					CursusAccountRequests req = new CursusAccountRequests();
					req.checkExistingFacebookEmail(activityRef.get(), facebookId, true, new EmailLookupCallback(CursusLogin.this, facebookId, firstName, lastName, email, mobilePhone, phoneCountry, refCode));
				}
			}
			else {
				openRegistration(facebookId,firstName,lastName,email);
			}
		}
	}

    /**
     * Finishes a Facebook authentication. An initialLogin response opens registration and returns
     * without saving a session. Otherwise it follows the email-login steps: preference scan,
     * session save, hasLoggedIn flag, promotion and finish. Every failure path dismisses loading
     * and shows the generic error.
     */
    private void handleLoginResponse(final Result<JSONObject> response, final String facebookId, final String firstName,
                                     final String lastName, final String email, final String phone, final String countryCode) {
        if(response.exception == null){
            try{
                JSONObject object = response.data;
                String error = object.getString("exception");
                if (error.length() > 1){
                    refreshLoginState();
                    showAlert(object.getString("exception"));
                }
                else {
                    String customerImage = object.getString("customerImage");
                    String pushToken = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);
                    boolean bSMS = false;
                    boolean bPush = false;
                    if (object.getBoolean("initialLogin"))
                    {
                        // Open Register screen
                        openRegistration(facebookId, firstName, lastName, email);
                        return;
                    }
                    else
                    {

                        // Reads needNotifications directly, with the same append-then-scan logic
                        // as the email login.
                        JSONArray jArrayMsgPref = object.getJSONArray("messagePreference");
                        if (needNotifications)
                        {
                            bPush = (pushToken != null && pushToken.length() > 1);
                            JSONObject jObject = new JSONObject();
                            jObject.put("messageType", "NOTIFICATION");
                            jObject.put("messageDelivery", "Android:" + pushToken);
                            jArrayMsgPref.put(jObject);
                            sendMessagePreference(false, bPush, pushToken, email);
                        }
                        for (int indx=0 ; indx < jArrayMsgPref.length() ; indx++)
                        {
                            String msgType = jArrayMsgPref.getJSONObject(indx).getString("messageType");
                            if (msgType.equalsIgnoreCase("sms"))
                            {
                                bSMS = true;
                            }
                            else if (msgType.equalsIgnoreCase("notification"))
                            {
                                String delivery = jArrayMsgPref.getJSONObject(indx).getString("messageDelivery");
                                if(delivery.toLowerCase().contains("android:"))
                                {
                                    delivery = delivery.toLowerCase().replace("android:", "");
                                }
                                if (delivery.equalsIgnoreCase(pushToken))
                                {
                                    bPush = true;
                                }
                            }
                            if (bPush && bSMS)
                                break;
                        }
                        // Saves the names, email, phone and country passed in by the caller rather
                        // than the values in the server response.
                        UserSession.saveUserWithTokens(appContext,firstName,lastName,email,facebookId,
                                customerImage,phone,countryCode,
                                object.getString("friendShareCode"), bPush, bSMS, object.getString("accessToken"), object.getString("tokenSecret"), object.optBoolean("isAirEmployee", false));
                        AnalyticsTracker tracker = new AnalyticsTracker();

                        try {

                            tracker.initialize(activityRef.get());
                            tracker.trackEvent(activityRef.get(), "19","");
                        }catch (Exception e){

                        }


                        // A failure in the preference or cart steps happens after the session has
                        // already been saved.
                        try {

                            SharedPreferences.Editor editor = GrabPrefs.getDefaultPreferences().edit();
                            editor.putString(GrabPrefs.hasLoggedInKey, "true");
                            editor.apply();

                            JSONArray promotions = object.optJSONArray("promotions");
                            GrabCart rCart = CartStorage.loadCart();
                            // if user have promotion
                            if (promotions != null && promotions.length() > 0 && rCart != null && rCart.getOrderItems() != null && rCart.getOrderItems().size() > 0) {
                                rCart.setPromotion(Promotion.fromJson(promotions.getJSONObject(0)));
                                CartStorage.saveCart(rCart);

                                new OrderApi().getCartTaxFee(CursusLogin.this, rCart, new Callback<Result<JSONObject>>() {
                                    @Override
                                    public void accept(Result<JSONObject> result) {
                                        if (result.exception == null) {
                                            JSONObject data = result.data;
                                            rCart.setUpsaleInventoryItemID(data.optString("upsaleInventoryItemID"));
                                            CartStorage.saveCart(rCart);

                                        } else {
                                            rCart.setPromotion(null);
                                            CartStorage.saveCart(rCart);

                                        }
                                        finish();
                                    }
                                });
                            } else {
                                finish();
                            }

                        }catch (Exception ex) {
                            refreshLoginState();
                            String sError = ex.getMessage();
                            showAlert("An error occured");
                        }
                    }

                }

            }
            catch(Exception ex){
                refreshLoginState();
                String sError = ex.getMessage();
                showAlert("An error occured");
            }


        }
        else {
            refreshLoginState();
            showAlert("An error occured");
        }
    }
	/**
	 * The Facebook id is stored under the "fbToken" extra for CursusRegister.
	 */
	private void openRegistration(String facebookId, String firstName, String lastName, String email){
		Intent registerIntent = new Intent(this, CursusRegister.class);
		registerIntent.putExtra("fbToken", facebookId);
		registerIntent.putExtra("firstName", firstName);
		registerIntent.putExtra("lastName", lastName);
		registerIntent.putExtra("email", email);
		startActivity(registerIntent);
	}

	/**
	 * Static entry points that let callback classes outside this activity reach its private
	 * handlers.
	 */
	public static void relayMessagePreference(CursusLogin activity, boolean email, boolean push, String deviceId, String emailText ){
		activity.sendMessagePreference(email, push, deviceId, emailText);
	}

	public static void relayLoginResponse(CursusLogin activity, final Result<JSONObject> response, final String facebookId, final String firstName,
										   final String lastName, final String email, final String phone, final String countryCode) {
		activity.handleLoginResponse(response, facebookId, firstName, lastName, email, phone, countryCode);
	}

	public static void relayRegistrationData(CursusLogin activity, final String facebookId, final String firstName,
											  final String lastName, final String email){
		activity.openRegistration(facebookId, firstName, lastName, email);
	}

	public static void relayFacebookResult(CursusLogin activity, final Result<JSONObject> response, final String facebookId, final String firstName,
											final String lastName, final String email, final String phone, final String countryCode,
											final String refCode){
		activity.handleFacebookLookup(response, facebookId, firstName, lastName, email, phone, countryCode, refCode);
	}

}
