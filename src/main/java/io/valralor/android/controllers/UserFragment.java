/*
 * Runs the account screen. One inflated layout holds four panels: the login form, the logged-in
 * view, the forgot-password form and the registration form. The show* methods and updateUI switch
 * between them by setting each panel's visibility. Email login, password reset, logout,
 * registration and Google token exchange each build a POST RequestModel with a success and an
 * error handler, and these handlers hide progressView and toast the server message. Facebook
 * sign-in goes through the SDK LoginButton and callbackManager, and a Firebase auth listener keeps
 * isFacebookUserLoggedIn up to date. onViewCreated must look up every panel before updateUI runs,
 * and it must create firebaseAuth before onStart registers the listener.
 */
package io.valralor.android.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.Login;
import io.valralor.android.request.model.LoginResponse;
import io.valralor.android.utils.CommError;
import io.valralor.android.utils.UserAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {

  /**
   * Request code passed to startActivityForResult for the Google sign-in intent; onActivityResult
   * compares against it to route that result to handleSignInResult.
   */
  private static final int RC_SIGN_IN = 101;
  private static final String TAG = "UserFragment";
  private GoogleSignInClient mGoogleSignInClient;

  //google login btn
  private SignInButton signInButton;
  /**
   * Panels switched by the show* methods and updateUI; they are looked up once in onViewCreated
   * and must be set before either runs.
   */
  private View loginFormView;
  private View forgotPasswordForm;
  private ImageButton btnFb;
  private ImageButton btnG;

  //facebook login
  private LoginButton loginButton;
  private CallbackManager callbackManager;
  private FirebaseAuth firebaseAuth;
  private FirebaseAuth.AuthStateListener authStateListener;
  /**
   * Set by the Facebook callback and the Firebase auth listener; updateUI and showSignInForm read
   * it alongside UserAuth.isLoggedIn to choose panels.
   */
  boolean isFacebookUserLoggedIn = false;

  private View registrationForm;

  private View userLoggedInView;
  private View tvSignUp;

  /**
   * Initial tracker: a null token means the Facebook session ended, so it only toasts; any other
   * token triggers a Graph profile request. initFacebookLogin later replaces this instance.
   */
  AccessTokenTracker tokenTracker = new AccessTokenTracker() {
    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
      if (currentAccessToken == null) {
        Toast.makeText(getContext(), "user is logged out", Toast.LENGTH_SHORT).show();
      } else {
        loadUserProfile(currentAccessToken);
      }
    }
  };

  private View progressView;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The SDK is initialized and the callback manager created before the layout is inflated,
    // because the layout contains the Facebook LoginButton and onActivityResult forwards into
    // callbackManager.
    FacebookSdk.sdkInitialize(getContext());
    callbackManager = CallbackManager.Factory.create();
    Log.d(TAG, "onCreateView: ");
    // Autofill is switched off for the whole window, descendants included, only on API 27 exactly;
    // other versions keep the default.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
      requireActivity().getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
    return inflater.inflate(R.layout.fragment_user, container, false);
  }


  View rootView;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d(TAG, "onViewCreated: ");




    // rootView is stored first because every init method below looks up views through it.
    rootView = view;

    setHasOptionsMenu(true);

    // For this build flavor the forgot-password link and the sign-up row are hidden before the
    // other elements are wired.
    if (App.isVecer())
      removeRegistrationAndForgotPassword();

    initImageViews();

    initLoginElements();

    initMenuItemActionMore();

    initForgotPassElements();

    initRegistrationElements();

    // The logged-in panel is looked up before updateUI, which toggles it; the logout button inside
    // it starts doLogout.
    userLoggedInView = rootView.findViewById(R.id.user_logged_in);
    rootView.findViewById(R.id.btn_logout)
            .setOnClickListener(v -> doLogout());

    progressView = rootView.findViewById(R.id.progressBar);
    progressView.setVisibility(View.GONE);

    // updateUI runs before the Google and Facebook setup; it only needs the panels found above,
    // and btnFb is read only later inside a click lambda.
    updateUI();
    configGoogleAccout();
    initGoogleLoginButton();
    initFacebookLogin();
  }

  private void removeRegistrationAndForgotPassword() {

    rootView.findViewById(R.id.tv_forgot_pass)
            .setVisibility(View.GONE);

    rootView.findViewById(R.id.ll_you_dont_have_an_account)
            .setVisibility(View.GONE);
  }

  /**
   * In the flavored build the logo is made invisible (space kept) and tinting is skipped;
   * otherwise the three logos are tinted only when the resource flag says the logo is transparent
   * and the device is API 21 or newer.
   */
  private void initImageViews() {
    if (App.isVecer()){
      rootView.findViewById(R.id.iv_logo)
              .setVisibility(View.INVISIBLE);
      return;
    }

    if (getResources().getBoolean(R.bool.is_logo_transparent)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      int paintColor = ContextCompat
              .getColor(getContext(), R.color.primary_registration_elements);

      ImageView ivLogo = rootView.findViewById(R.id.iv_logo);
      ImageView ivLogoRegistration = rootView.findViewById(R.id.iv_logo_registration);
      ImageView ivLogoForgotPass = rootView.findViewById(R.id.iv_logo_forgot_pass);

      ImageViewCompat.setImageTintList(ivLogo, ColorStateList.valueOf(paintColor));
      ImageViewCompat.setImageTintList(ivLogoRegistration, ColorStateList.valueOf(paintColor));
      ImageViewCompat.setImageTintList(ivLogoForgotPass, ColorStateList.valueOf(paintColor));
    }
  }

  private void initLoginElements() {

    // The "or login via" caption is shown only when its boolean resource is true.
    rootView.findViewById(R.id.tv_login_via)
            .setVisibility(getResources().getBoolean(R.bool.show_or_login_via_text) ? View.VISIBLE : View.GONE);

    loginFormView = rootView.findViewById(R.id.login_form);
    tvSignUp = rootView.findViewById(R.id.tv_sign_up);

    // Sign-up is offered only when no UserAuth session exists and registration is enabled by
    // resource; updateUI repeats this check and also hides it for Facebook users.
    tvSignUp.setVisibility(
            !UserAuth.isLoggedIn(getContext())
                    && getResources().getBoolean(R.bool.can_register) ? View.VISIBLE : View.GONE);

    tvSignUp.setOnClickListener(view -> showRegistrationForm());


    EditText etEmail = rootView.findViewById(R.id.et_email);
    EditText etPassword = rootView.findViewById(R.id.et_password);

    rootView.findViewById(R.id.btn_login)
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                // Both fields must be non-empty; e.g. an email with an empty password only toasts
                // and builds no request.
                if (TextUtils.isEmpty(etEmail.getText()) ||
                        TextUtils.isEmpty(etPassword.getText())) {
                  Toast.makeText(getContext(), getString(R.string.error_enter_email_and_password),
                          Toast.LENGTH_LONG).show();
                } else {
                  progressView.setVisibility(View.VISIBLE);

                  String url = "https://api.newsportal.example/api/v1/android/login";
                  // Login request model: success and error handlers both hide the spinner shown
                  // above, and getParams supplies the form fields.
                  RequestModel<Login> request = new RequestModel<Login>(getActivity(), Request.Method.POST, url,
                          Login.class, response -> {
                    progressView.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(response.message)) {
                      Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();

                    }
                    Log.d(TAG, "onClick: response = " + response.toString());
                    // A null token leaves stored auth untouched, so the updateUI call below keeps
                    // the login form visible; only the server message is shown.
                    if (response.token != null) {
                      // The token is stored with kind 1; sendTokenToServer stores Google tokens
                      // with 3.
                      UserAuth.saveToken(getContext(), response.token,
                              1);

                      // In the flavored build the name and email from the response are kept as
                      // well, because updateUI prints them in the logged-in text.
                      if (App.isVecer()) {
                        UserAuth.saveFirstName(getContext(), response.firstName);
                        UserAuth.saveLastName(getContext(), response.lastName);
                        UserAuth.saveEmail(getContext(), response.email);
                      }
                    }

                    closeKeyboard();

                    updateUI();
                    // With App.isVecer() a new HomeActivity is started after the refresh, once a
                    // token came back.
                    if (App.isVecer() && response.token != null) {
                      Intent intent = new Intent(requireContext(), HomeActivity.class);
                      startActivity(intent);
                    }
                  }, error -> {
                    progressView.setVisibility(View.GONE);
                    Toast.makeText(getContext(), CommError.volleyErrorToString(error),
                            Toast.LENGTH_LONG).show();
                  }) {
                    @Override
                    protected Map<String, String> getParams() {
                      // Starts from the parent's parameters and creates a new map when the parent
                      // returns none, so the puts below never hit null.
                      Map<String, String> params = super.getParams();

                      if (params == null)
                        params = new HashMap<>();

                      params.put("email", etEmail.getText().toString());
                      params.put("password", etPassword.getText().toString());
                      // The selected app language code is sent with the credentials.
                      params.put("lang", App.INSTANCE.settings.getSelectedLanguage().code);
                      return params;
                    }
                  };
                }
              }
            });
  }

  private void initForgotPassElements() {
    forgotPasswordForm = rootView.findViewById(R.id.forgot_password_form);

    EditText etEmail = forgotPasswordForm.findViewById(R.id.et_forgot_pass_email);

    forgotPasswordForm.findViewById(R.id.btn_forgotPasswordCancel)
            .setOnClickListener(view -> showSignInForm());

    forgotPasswordForm.findViewById(R.id.btn_forgotPasswordSend)
            .setOnClickListener(view -> {
              // Only an address matching Patterns.EMAIL_ADDRESS starts the reset request; anything
              // else toasts.
              if (isEmailValid(etEmail.getText().toString()))
                doForgotPassWord(etEmail.getText().toString());
              else
                Toast.makeText(getContext(), getResources().getString(R.string.enter_valid_email),
                        Toast.LENGTH_LONG).show();
            });

    rootView.findViewById(R.id.tv_forgot_pass)
            .setOnClickListener(view -> showForgotPasswordForm());
  }

  private void initRegistrationElements() {

    registrationForm = rootView.findViewById(R.id.registration_form);

    // Looks up the same progressBar id as progressView, so hiding it here hides the shared
    // spinner.
    View progressRegistration = rootView.findViewById(R.id.progressBar);

    EditText etEmail = rootView.findViewById(R.id.edit_email_registration);
    EditText etPassword = rootView.findViewById(R.id.edit_password_registration);
    EditText etPasswordReenter = rootView.findViewById(R.id.edit_password_reenter_registration);
    EditText etName = rootView.findViewById(R.id.edit_name_registration);
    EditText etSurName = rootView.findViewById(R.id.edit_surname_registration);

    // The sign-in link does not toggle panels; it replaces the container with a fresh UserFragment
    // and pushes this one on the back stack.
    rootView.findViewById(R.id.tv_sign_in_registration)
            .setOnClickListener(view -> requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new UserFragment())
                    .addToBackStack(null)
                    .commit());

    progressRegistration.setVisibility(View.GONE);

    rootView.findViewById(R.id.registrationButton)
            .setOnClickListener(view -> {
              // Checks run in order and the first failure toasts; e.g. a valid email with password
              // "abc123" (6 chars) stops at the 7-character minimum.
              if (TextUtils.isEmpty(etEmail.getText())) {
                Toast.makeText(getActivity(), R.string.enter_email, Toast.LENGTH_LONG).show();
              } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
                Toast.makeText(getActivity(), R.string.email_not_valid, Toast.LENGTH_LONG).show();
              } else if (etPassword.getText().length() < 7) {
                Toast.makeText(getActivity(), R.string.password_to_short, Toast.LENGTH_LONG).show();
              } else if (!etPassword.getText().toString().equals(etPasswordReenter.getText().toString())) {
                Toast.makeText(getActivity(), R.string.reenter_password_error, Toast.LENGTH_LONG).show();
              } else if (TextUtils.isEmpty(etName.getText())) {
                Toast.makeText(getActivity(), R.string.enter_name, Toast.LENGTH_LONG).show();
              } else if (TextUtils.isEmpty(etSurName.getText())) {
                Toast.makeText(getActivity(), R.string.enter_surname, Toast.LENGTH_LONG).show();
              } else {
                register(etEmail.getText().toString(), etPassword.getText().toString(),
                        etPasswordReenter.getText().toString(), etName.getText().toString(),
                        etSurName.getText().toString());
              }

            });


  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Overflow menu entries switch panels directly; unknown ids fall through to the superclass.
    switch (item.getItemId()) {
      case R.id.more_action_signIn:
        showSignInForm();
        return true;

      case R.id.more_action_forgotPassword:
        showForgotPasswordForm();
        return true;

      case R.id.more_action_createNewAccount:
        showRegistrationForm();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void showRegistrationForm() {
    userLoggedInView.setVisibility(View.GONE);
    loginFormView.setVisibility(View.GONE);
    forgotPasswordForm.setVisibility(View.GONE);
    registrationForm.setVisibility(View.VISIBLE);
  }


  public void showSignInForm() {

    // A user counts as logged in here if UserAuth has a session or the Facebook flag is set;
    // unlike updateUI, the logged-in panel is also shown for a Facebook-only user.
    loginFormView.setVisibility((UserAuth.isLoggedIn(getContext()) || isFacebookUserLoggedIn) ? View.GONE : View.VISIBLE);
    userLoggedInView.setVisibility((UserAuth.isLoggedIn(getContext()) || isFacebookUserLoggedIn) ? View.VISIBLE : View.GONE);

    if (isFacebookUserLoggedIn) {
      ImageButton btnFbInUserLoggedIn = rootView.findViewById(R.id.btn_facebook_wrapper_in_user_logged_in_form);
      Bitmap ic_fbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_facebook_round);
      // The Facebook icon is scaled to 122x122 pixels, the same size initFacebookLogin uses.
      ic_fbBitmap = Bitmap.createScaledBitmap(ic_fbBitmap, 122, 122, true);
      btnFbInUserLoggedIn.setImageBitmap(ic_fbBitmap);
      // This button forwards to btnFb, which in turn clicks the SDK LoginButton, so all Facebook
      // buttons share the SDK behavior; btnFb must already be set by initFacebookLogin.
      btnFbInUserLoggedIn.setOnClickListener(view -> btnFb.callOnClick());
      btnFbInUserLoggedIn.setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
    }

    forgotPasswordForm.setVisibility(View.GONE);
    registrationForm.setVisibility(View.GONE);
  }

  public void showForgotPasswordForm() {
    userLoggedInView.setVisibility(View.GONE);
    loginFormView.setVisibility(View.GONE);
    forgotPasswordForm.setVisibility(View.VISIBLE);
    registrationForm.setVisibility(View.GONE);
  }


  /**
   * Asks the host HomeActivity to show the overflow menu and hide search; onDestroy reverses this.
   */
  public void initMenuItemActionMore() {
    ((HomeActivity) requireActivity()).showMoreHideSearch();
  }

  private void initGoogleLoginButton() {
    btnG = rootView.findViewById(R.id.sign_in_button_wrapper);

    Bitmap ic_googleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_google_plus_round);
    // The Google icon is scaled to 150x150 pixels.
    ic_googleBitmap = Bitmap.createScaledBitmap(ic_googleBitmap, 150, 150, true);

    btnG.setVisibility(getResources().getBoolean(R.bool.show_google_login_button) ? View.VISIBLE : View.GONE);
    btnG.setImageBitmap(ic_googleBitmap);
    btnG.setBackgroundColor(rootView.getDrawingCacheBackgroundColor());
    // Relies on configGoogleAccout having built mGoogleSignInClient; the result returns through
    // onActivityResult with RC_SIGN_IN.
    btnG.setOnClickListener(view -> startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN));
  }

  private void initFacebookLogin() {
    firebaseAuth = FirebaseAuth.getInstance();
    // The SDK button is looked up only while the field is still unset.
    if (loginButton == null)
      loginButton = rootView.findViewById(R.id.btn_facebook);
    // Binding the button to this fragment makes the SDK start its login activity from here, so the
    // result reaches this fragment's onActivityResult and from there callbackManager.
    loginButton.setFragment(this);
    loginButton.setReadPermissions("email", "public_profile");
    btnFb = rootView.findViewById(R.id.btn_facebook_wrapper);

    Bitmap ic_fbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_facebook_round);
    ic_fbBitmap = Bitmap.createScaledBitmap(ic_fbBitmap, 122, 122, true);

    btnFb.setVisibility(getResources().getBoolean(R.bool.show_facebook_login_button) ? View.VISIBLE : View.GONE);
    btnFb.setImageBitmap(ic_fbBitmap);
    btnFb.setBackgroundColor(rootView.getDrawingCacheBackgroundColor());
    // The custom image button only clicks the hidden SDK LoginButton.
    btnFb.setOnClickListener(view -> loginButton.callOnClick());

    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        Log.d(TAG, "onSuccess");
        // The callbacks only set the flag; the panels change on the next updateUI or
        // showSignInForm, e.g. from onResume or the Firebase listener.
        isFacebookUserLoggedIn = true;
      }

      @Override
      public void onCancel() {
        isFacebookUserLoggedIn = false;

      Toast.makeText(getContext(), "You canceled your loging in", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException exception){
        isFacebookUserLoggedIn = false;

      Toast.makeText(getContext(), "There was an error while trying to login", Toast.LENGTH_SHORT).show();
    }
  });

    // Derives the flag from whether Firebase has a current user and refreshes the panels; onStart
    // registers it and onStop removes it.
    authStateListener = new FirebaseAuth.AuthStateListener() {
  @Override
  public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
    if (firebaseAuth.getCurrentUser() != null) {
      isFacebookUserLoggedIn = true;
    } else {
      isFacebookUserLoggedIn = false;
    }
    updateUI();
  }
};

// Replaces the tracker from the field initializer: when the Facebook token becomes null, Firebase
// is signed out, which in turn fires the auth listener, clears the flag and calls updateUI.
tokenTracker =new AccessTokenTracker() {
  @Override
  protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
    if (currentAccessToken == null) {
      firebaseAuth.signOut();
    }
  }
};
  }

  /**
   * Builds the Google client to request an ID token for the server client ID in
   * R.string.api_key_google, plus the email; it must run before btnG is clicked.
   */
  private void configGoogleAccout() {
    // Configure Google Sign In
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getActivity().getResources().getString(R.string.api_key_google))
            .requestEmail()
            .build();
    mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
  }

  private void doForgotPassWord(String email) {
    progressView.setVisibility(View.VISIBLE);

    String url = "https://api.newsportal.example/api/v1/android/passwordForgot";
    // Reset request model carrying only the email; both handlers hide the spinner and the server
    // message or error text is toasted.
    RequestModel<Login> request = new RequestModel<Login>(getActivity(), Request.Method.POST, url,
            Login.class, response -> {
      if (!TextUtils.isEmpty(response.message)) {
        Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
      }
      progressView.setVisibility(View.GONE);
    }, error -> {
      progressView.setVisibility(View.GONE);
      Toast.makeText(getActivity(), CommError.volleyErrorToString(error),
              Toast.LENGTH_LONG).show();
    }) {

      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        if (params == null)
          params = new HashMap<>();

        params.put("email", email);

        return params;
      }
    };
  }

  private void doLogout() {
    progressView.setVisibility(View.VISIBLE);

    String url = "https://api.newsportal.example/api/v1/android/logout";
    // On success the local session is cleared via UserAuth.logout and the panels are recomputed;
    // on error only a toast appears and the stored session stays.
    RequestModel<Login> request = new RequestModel<Login>(getActivity(), Request.Method.POST, url,
            Login.class, response -> {
      progressView.setVisibility(View.GONE);

      if (!TextUtils.isEmpty(response.message)) {
        Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
      }
      UserAuth.logout(getContext());
      updateUI();
    }, error -> {
      progressView.setVisibility(View.GONE);
      Toast.makeText(getActivity(), CommError.volleyErrorToString(error),
              Toast.LENGTH_LONG).show();
    });
  }

  void updateUI() {
    // Builds a three-line text from the label, "first last" and the email saved at login; Java
    // concatenation turns any null value into the text null.
    if (App.isVecer()){
      AppCompatTextView tvYouAreLoggedIn = rootView.findViewById(R.id.tv_you_are_logged_in);
      String firstName = UserAuth.getFirstName(getContext());
      String lastName = UserAuth.getLastName(getContext());
      String email = UserAuth.getEmail(getContext());
      String loggedInText = getString(R.string.user_logged_in) + "\n" + firstName + " " + lastName + "\n" + email;
      Log.d(TAG, "updateUI: firstName: " + firstName);
      Log.d(TAG, "updateUI: lastName: " + lastName);
      Log.d(TAG, "updateUI: email: " + email);

      tvYouAreLoggedIn.setText(loggedInText);
    }

    // The login form depends only on UserAuth, while the logged-in panel also needs the Facebook
    // flag off; e.g. a Facebook-only user sees the login form and the separate Facebook button
    // below, with logout hidden.
    loginFormView.setVisibility(UserAuth.isLoggedIn(getContext())
            ? View.GONE : View.VISIBLE);
    userLoggedInView.setVisibility(UserAuth.isLoggedIn(getContext()) && !isFacebookUserLoggedIn
            ? View.VISIBLE : View.GONE);

    if (isFacebookUserLoggedIn) {
      ImageButton btnFbInUserLoggedIn = rootView.findViewById(R.id.btn_facebook_wrapper_in_user_logged_in_form);
      Bitmap ic_fbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_facebook_round);
      ic_fbBitmap = Bitmap.createScaledBitmap(ic_fbBitmap, 122, 122, true);
      btnFbInUserLoggedIn.setImageBitmap(ic_fbBitmap);
      btnFbInUserLoggedIn.setOnClickListener(view -> btnFb.callOnClick());
      btnFbInUserLoggedIn.setVisibility(View.VISIBLE);

      rootView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
    }

    // Sign-up is visible only with no session of either kind and registration enabled.
    tvSignUp.setVisibility(
            !UserAuth.isLoggedIn(getContext())
                    && !isFacebookUserLoggedIn
                    && getResources().getBoolean(R.bool.can_register) ? View.VISIBLE : View.GONE);
  }

  ///////////////////////////user registration data validation///////////////////////////////
  boolean isEmailValid(CharSequence email) {
    // Same pattern check as the registration form's email check.
    return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  ///////////////////////methods for Google Login
  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      // getResult throws ApiException when sign-in failed or was cancelled; the catch then ends
      // the method, so no token is sent and nothing is shown.
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);

      Log.d("testtest", "handleSignInResult: id token received");
      sendTokenToServer(account.getIdToken());

    } catch (ApiException e) {
      // The ApiException status code indicates the detailed failure reason.
      // Please refer to the GoogleSignInStatusCodes class reference for more information.
    }
  }

  private void sendTokenToServer(String token) {
    String url = "https://api.newsportal.example/api/v1/android/signInGoogle";

    // Posts the Google ID token as gToken with flag "android"; a returned token is stored with
    // kind 3 and the panels are refreshed.
    RequestModel<Login> request = new RequestModel<Login>(getActivity(), Request.Method.POST, url,
            Login.class, response -> {
      progressView.setVisibility(View.GONE);

      if (!TextUtils.isEmpty(response.message)) {
        Toast.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();

      }

      if (response.token != null) {
        UserAuth.saveToken(getActivity(), response.token, 3);
      }
      updateUI();
    }, error -> {
      progressView.setVisibility(View.GONE);
      Toast.makeText(getActivity(), CommError.volleyErrorToString(error),
              Toast.LENGTH_LONG).show();
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        if (params == null)
          params = new HashMap<>();

        params.put("gToken", token); //token
        params.put("flag", "android");
        return params;
      }
    };
  }

  ///////////Facebook Login
  public void loadUserProfile(AccessToken newAccessToken) {
    // Requests the current Facebook user's profile asynchronously with the four fields listed
    // below; the callback only logs the name.
    GraphRequest request = GraphRequest.newMeRequest(newAccessToken, new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {
        try {
          // getString throws JSONException when a field is absent, e.g. email not granted; the
          // catch prints the trace and nothing else happens.
          String first_name = object.getString("first_name");
          String last_name = object.getString("last_name");
          String email = object.getString("email");
          String id = object.getString("id");
          Log.d(TAG, "first name = " + first_name + ", last name = " + last_name);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    Bundle parameters = new Bundle();
    parameters.putString("fields", "first_name,last_name,email,id");
    request.setParameters(parameters);
    request.executeAsync();
  }

  private void register(String email, String password, String passwordRepeat, String firstName, String lastName) {
    progressView.setVisibility(View.VISIBLE);

    String url = "https://api.newsportal.example/api/v1/android/register";
    // The response is parsed as LoginResponse; the server message is toasted first, then success
    // returns to the sign-in form and failure adds a generic error toast.
    RequestModel<LoginResponse> request = new RequestModel<LoginResponse>(getActivity(), Request.Method.POST, url,
            LoginResponse.class, response -> {
      progressView.setVisibility(View.GONE);


      Toast.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();
      if (response.success) {
        Toast.makeText(getContext(), getString(R.string.registration_success), Toast.LENGTH_SHORT).show();
        showSignInForm();
      } else {
        Toast.makeText(getContext(), getString(R.string.error_registration), Toast.LENGTH_SHORT).show();
      }
    }, error -> {
      Toast.makeText(getActivity(), CommError.volleyErrorToString(error),
              Toast.LENGTH_LONG).show();
      progressView.setVisibility(View.GONE);
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        if (params == null)
          params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("repeat_password", passwordRepeat);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        return params;
      }
    };
  }

  /**
   * Hides the soft keyboard using the focused view's window token; with no focused view a new
   * unattached View stands in so the call still has a view.
   */
  void closeKeyboard() {
    InputMethodManager inputManager =
            (InputMethodManager) requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = getActivity().getCurrentFocus();
    if (view == null) {
      view = new View(getActivity());
    }
    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  ////////////////////////activity result
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result first goes to callbackManager so the Facebook SDK can consume its own request
    // codes; the Google result is then matched by RC_SIGN_IN.
    super.onActivityResult(requestCode, resultCode, data);

    //Facebook login request result
    callbackManager.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RC_SIGN_IN) {
      // The Task returned from this call is always completed, no need to attach
      // a listener.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      handleSignInResult(task);
    }
  }


  /**
   * Each resume, e.g. on returning from the Facebook or Google activity, recomputes the sign-in
   * panels from UserAuth and the Facebook flag.
   */
  @Override
  public void onResume() {
    super.onResume();
    //switches back to the sign-in form when resumed
    showSignInForm();
  }

  /**
   * firebaseAuth is assigned in onViewCreated, which the fragment lifecycle runs before onStart.
   */
  @Override
  public void onStart() {
    super.onStart();
    firebaseAuth.addAuthStateListener(authStateListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (authStateListener != null) {
      firebaseAuth.removeAuthStateListener(authStateListener);
    }
  }

  /**
   * Restores the host's search action hidden by initMenuItemActionMore; the cast requires the host
   * to be a HomeActivity.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    ((HomeActivity) getActivity()).showSearchHideMore();
  }


}
