/*
 * Drives an Android login screen built from one inflated view. It covers password login, Google
 * and Facebook sign-in, registration by email or custom username, and picking or creating XH
 * entries under a DH account. Click listeners collect the input and hand it to BTSDKLoginModel,
 * passing this object along. The login model then calls back into the package-private methods
 * here, such as showLoading, hideLoading, backToLogin, addXhBean and showLayerAccounts, and these
 * post their UI changes through mView. Saved credentials come from BTSDKCache, and the host
 * activity must forward onActivityResult and onBackPressed for Google, Facebook and back-key
 * handling to work.
 */
package com.quanonor.sdk.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quanonor.sdk.R;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.ui.BTXHAdapter;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Holds references to every widget of the login, register, loading and accounts layers, plus the
 * state those layers share: the register mode, the login throttle timestamp and the XH list with
 * its adapter.
 */
class BTSDKViewModel {
    /**
     * Log tag used for both the BTLogUtils and android.util.Log output below.
     */
    private String TAG = "BTSDKVIEWMODEL";
    private View mView;
    /**
     * Self reference returned by getViewModel, which the Firebase completion listener uses to pass
     * this instance to the login model.
     */
    private BTSDKViewModel mViewModel;
    private LinearLayout layerLogin, layerRegister, layerLoading;
    private EditText etUsername, etPassword;//登录视图输入框
    private Button btnLogin;//登录视图登录按钮
    private ImageView iBtnGoogle;
    private ImageView iBtnFacebook;
    private ImageButton btnAccounts;
    private LoginButton loginBtnFacebook;
    private LinearLayout llAcc2;//获取大号dialog，关于小号的说明
    private LinearLayout llAcc3;//创建小号dialog，创建小号


    private TextView tvTitle;//注册视图的标题
    private TableRow trEmail;
    private TableRow trCustom;
    private EditText etUsernameReg;
    private EditText etEmail;
    private EditText etPasswordReg;//注册视图输入框
    private EditText etPasswordRe;
    private Button btnRegister;
    private TextView btn2Register;
    private TextView btnRegisterType;
    private TextView btnClose;
    //获取大号dialog
    private RelativeLayout layerAccounts;
    private TextView tvTitleAcc1;
    private TextView tvCancelAcc1;
    private ListView lvAccounts;
    private TextView tvAccount;
    private ImageButton iBtnAboutXH;
    private Button btnAdd;
    //获取大号dialog，关于小号的说明
    private TextView tvCancelAcc2;
    //创建小号dialog，创建小号
    private TextView tvCancelAcc3;
    private EditText etXH;
    private TextView tvCreateXH;

    //默认邮箱注册
    private boolean isEmail = true;

    private CallbackManager mCallbackManager;

    private TextView tvVersion;
    private TextView tvLoading;

    /**
     * Shared by the password, Google and Facebook buttons, so a tap on any of them blocks the
     * others for the next 1000 ms.
     */
    private long lastLoginTime = 0;//上次登录时间毫秒数

    private ArrayList<BTUserXHListBean> mList;
    private BTXHAdapter mAdapter;

    public int state = 1;


    /**
     * Only changes inside posted runnables, so it reflects the loading layer after the UI thread
     * has run the post, not at the moment of the call.
     */
    public boolean isLoading = false;

    /**
     * initViews must run before initListeners, because every listener and the prefill step
     * dereference the fields that initViews assigns.
     */
    public BTSDKViewModel(View view) {
        this.mView = view;
        mViewModel = this;

        initViews();
        initListeners();
    }

    private BTSDKViewModel getViewModel() {
        return mViewModel;
    }


    /**
     * Every lookup searches mView, so each id must exist in the inflated layout; a missing id
     * leaves the field null and initListeners then throws when it uses it.
     */
    private void initViews() {
        layerLogin = mView.findViewById(R.id.sdkLayerLogin);
        layerRegister = mView.findViewById(R.id.sdkLayerRegister);
        layerLoading = mView.findViewById(R.id.sdkLayerLoadingContainer);
        layerAccounts = mView.findViewById(R.id.sdkLayerAccounts);
        //登录内容
        etUsername = mView.findViewById(R.id.sdkEtUsernameLogin);
        etPassword = mView.findViewById(R.id.sdkEtPasswordLogin);
        btnLogin = mView.findViewById(R.id.sdkBtnLogin);
        iBtnGoogle = mView.findViewById(R.id.sdkIvGoogleLogin);
        iBtnFacebook = mView.findViewById(R.id.sdkIvFacebookLogin);
        btn2Register = mView.findViewById(R.id.sdkTvRegisterLogin);
        tvVersion = mView.findViewById(R.id.sdkTvVersion);
        btnAccounts = mView.findViewById(R.id.sdkIBtnAccountsLogin);
        loginBtnFacebook = mView.findViewById(R.id.sdkLoginButtonFacebookLogin);
        //注册内容
        tvTitle = mView.findViewById(R.id.sdkTvTitleReg);
        trEmail = mView.findViewById(R.id.sdkTrEmailReg);
        trCustom = mView.findViewById(R.id.sdkTrCustomReg);
        etUsernameReg = mView.findViewById(R.id.sdkEtCustomReg);
        etEmail = mView.findViewById(R.id.sdkEtEmailReg);
        etPasswordReg = mView.findViewById(R.id.sdkEtPasswordReg);
        etPasswordRe = mView.findViewById(R.id.sdkEtPasswordRegAgain);
        btnRegister = mView.findViewById(R.id.sdkBtnRegister);
        btnRegisterType = mView.findViewById(R.id.sdkTvRegisterType);
        btnClose = mView.findViewById(R.id.sdkTvCancelReg);
        //大号内容
        tvTitleAcc1 = mView.findViewById(R.id.sdkTvTitleAcc1);
        tvCancelAcc1 = mView.findViewById(R.id.sdkTvCancelAcc1);
        lvAccounts = mView.findViewById(R.id.sdkListViewAcc1);
        tvAccount = mView.findViewById(R.id.sdkTvAccountAcc1);
        iBtnAboutXH = mView.findViewById(R.id.sdkBtnAboutXHAcc1);
        btnAdd = mView.findViewById(R.id.sdkBtnAddAcc1);
        //关于小号内容
        tvCancelAcc2 = mView.findViewById(R.id.sdkTvCancelAcc2);
        llAcc2 = mView.findViewById(R.id.sdkLlLayerAcc2);
        //创建小号内容
        tvCancelAcc3 = mView.findViewById(R.id.sdkTvCancelAcc3);
        etXH = mView.findViewById(R.id.sdkEtXHAcc3);
        tvCreateXH = mView.findViewById(R.id.sdkTvCreateAcc3);
        llAcc3 = mView.findViewById(R.id.sdkLlLayerAcc3);

        tvLoading = mView.findViewById(R.id.sdk_dlg_tv_load_dialog);
    }

    private void initListeners() {
        tvVersion.setText(BTSDKConstance.VERSION_NAME);
        btnLogin.setOnClickListener(view -> {
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // An empty field stops the request before it reaches the network and also clears any
            // loading layer left visible.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showToast(getString(R.string.sdk_toast_account_tips));
                hideLoading();
            } else {
                long currentTime = System.currentTimeMillis();
                // Throttle: taps at 0 ms and 1500 ms both call the API, but a tap at 600 ms only
                // toasts.
                if (currentTime - lastLoginTime > 1000) {
                    BTSDKLoginModel.getInstance().requestLoginApi(this, username, password);
                } else {
                    showToast(getString(R.string.toast_tips_login));
                }
                // The timestamp is updated even when a tap is rejected, so repeated fast taps keep
                // pushing the window forward; for example, taps at 0, 600 and 1500 ms send only
                // the first request.
                lastLoginTime = currentTime;
            }
        });

        btnAccounts.setOnClickListener(view -> {
            ArrayList<AccountBean> accounts = getAccounts();
            // getAccounts returns an empty list rather than null, so the picker opens only when at
            // least one account is stored.
            if (accounts != null && !accounts.isEmpty()) {
                showDlg(accounts);
            }
        });

        iBtnGoogle.setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastLoginTime > 1000) {
                lastLoginTime = currentTime;
                // The sign-in result returns through the host activity's onActivityResult with
                // RC_SIGN_IN and is routed back to the onActivityResult method below.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(BTSDKApi.getInstance().mGoogleApiClient);
                BTSDKApi.getInstance().mActivity.startActivityForResult(signInIntent, BTSDKConstance.RC_SIGN_IN);
            } else {
                showToast(getString(R.string.toast_tips_login));
            }
        });
        iBtnFacebook.setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastLoginTime > 1000) {
                lastLoginTime = currentTime;
                AccessToken token = AccessToken.getCurrentAccessToken();
                // A cached, unexpired token skips the Facebook UI and goes straight to the SDK
                // login. Otherwise the hidden LoginButton is clicked to start the Facebook flow,
                // whose result arrives in the callback registered below.
                boolean isLoggedIn = token != null && !token.isExpired();
                if (isLoggedIn) {
                    handleFacebookAccessToken(token);
                } else {
                    loginBtnFacebook.performClick();
                }
            } else {
                showToast(getString(R.string.toast_tips_login));
            }
        });
        btn2Register.setOnClickListener(view -> {
            layerRegister.setVisibility(View.VISIBLE);
        });
        //Facebook回调
        mCallbackManager = CallbackManager.Factory.create();
        // Callback registration
        loginBtnFacebook.setReadPermissions("email", "public_profile");
        // Registered on the LoginManager singleton, so this callback receives the result of the
        // flow that loginBtnFacebook.performClick starts.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                BTLogUtils.log(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                BTLogUtils.log(TAG, "facebook:onCancel");
                showToast(getString(R.string.sdk_toast_fb_cancel));
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "facebook:onError", error);
                // The exception text is appended to the toast, so the user sees the raw error
                // message.
                showToast(getString(R.string.sdk_toast_fb_failed) + error.toString());
            }
        });
        //设置上次登录的账号，如果之前没有登录返回，取defalut
        ArrayList<AccountBean> accounts = getAccounts();
        if (accounts != null && !accounts.isEmpty()) {
            btnAccounts.setVisibility(View.VISIBLE);
            AccountBean accountBean_last = accounts.get(0);
            // A cached last-used DH account takes priority over the first stored account. Any
            // object of another type under that key is ignored and the fallback is used instead.
            Object asObject = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("bt_gp_sdk_last_dh");
            if (asObject != null && asObject instanceof AccountBean) {
                AccountBean accountBean = (AccountBean) asObject;
                etUsername.setText(accountBean.getUsername());
                etPassword.setText(accountBean.getPassword());
            } else {
                etUsername.setText(accountBean_last.getUsername());
                etPassword.setText(accountBean_last.getPassword());
            }
        } else {
            btnAccounts.setVisibility(View.GONE);
        }
        //注册.............................................................
        btnRegister.setOnClickListener(view -> {
            String str_username = etUsernameReg.getText().toString().trim();
            String str_email = etEmail.getText().toString().trim();
            // isEmail decides which input supplies the username; the other field is ignored even
            // if it was filled.
            String username = isEmail ? str_email : str_username;
            String password = etPasswordReg.getText().toString().trim();
            String passwordRe = etPasswordRe.getText().toString().trim();

            // The mismatch check comes first, so two empty password fields count as equal and are
            // then rejected by the emptiness check below.
            boolean samePassword = password.equals(passwordRe);
            if (!samePassword) {
                showToast(getString(R.string.bt_sdk_pwd_no_eq));
                etPasswordReg.setText("");
                etPasswordRe.setText("");
                return;
            }
            // The password must have at least 6 characters after trimming: "abc12" (5 characters)
            // clears every field, while "abc123" is sent.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || password.length() <= 5) {
                showToast(getString(R.string.bt_sdk_reg_tips));
                etEmail.setText("");
                etUsernameReg.setText("");
                etPasswordReg.setText("");
                etPasswordRe.setText("");
            } else {
                BTSDKLoginModel.getInstance().requestRegisterApi(this, isEmail, username, password);
            }
        });
        btnClose.setOnClickListener(view -> {
            // The "err" result with isCancel true only shows the cancelled-registration toast; no
            // login is attempted.
            setRegisterResult("err", true);
            layerRegister.setVisibility(View.GONE);
        });
        btnRegisterType.setOnClickListener(view -> {
            // Switching modes clears all four inputs so a value typed for one mode is never
            // submitted under the other.
            isEmail = !isEmail;
            etEmail.setText("");
            etUsernameReg.setText("");
            etPasswordReg.setText("");
            etPasswordRe.setText("");
            if (isEmail) {//邮箱注册
                tvTitle.setText(getString(R.string.bt_sdk_email_reg_title));
                btnRegisterType.setText(getString(R.string.bt_sdk_custom_reg));
                trCustom.setVisibility(View.GONE);
                trEmail.setVisibility(View.VISIBLE);
            } else {//自定义用户名注册
                tvTitle.setText(getString(R.string.bt_sdk_custom_reg_title1));
                btnRegisterType.setText(getString(R.string.bt_sdk_email_reg));
                trEmail.setVisibility(View.GONE);
                trCustom.setVisibility(View.VISIBLE);
            }
        });

        //大号.............................................................
        tvCancelAcc1.setOnClickListener(view -> {
            // The "err" result with isCancel true only hides the loading layer; it shows no toast
            // and sends no login request.
            setXHResult("err", "用户取消", "", true);
            layerAccounts.setVisibility(View.GONE);
        });
        //小号说明............................................................
        tvCancelAcc2.setOnClickListener(view -> {
            llAcc2.setVisibility(View.GONE);
        });
        //创建小号内容............................................................
        tvCancelAcc3.setOnClickListener(view -> {
            llAcc3.setVisibility(View.GONE);
        });
        iBtnAboutXH.setOnClickListener(view -> {
            llAcc2.setVisibility(View.VISIBLE);
        });

        //大号页面的add
        btnAdd.setOnClickListener(view -> {
            etXH.setText("");
            llAcc3.setVisibility(View.VISIBLE);
        });

        // A non-empty name goes to the login model, which is expected to call addXhBean on
        // success.
        tvCreateXH.setOnClickListener(view -> {
            String xh = etXH.getText().toString().trim();
            if (TextUtils.isEmpty(xh)) {
                showToast("请输入小号！");
            } else {
                //创建小号
                BTSDKLoginModel.getInstance().requestCreateXH(this, xh);
            }
        });
    }

    /**
     * Resolves strings through the application context from BTSDKModel, not through mView's
     * context.
     */
    private String getString(int id) {
        return BTSDKModel.getInstance().getApp().getString(id);
    }

    /**
     * Posting to mView lets the login model call this from a background thread; once mView is null
     * the message is dropped.
     */
    void showToast(String msg) {
        if (mView != null) {
            mView.post(() -> ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg));
        }
    }

    /**
     * The text and visibility change inside the same posted runnable, so the label never shows on
     * a hidden layer.
     */
    void showLoading(String msg) {
        if (mView != null) {
            mView.post(() -> {
                if (tvLoading != null) {
                    tvLoading.setText(msg);
                }
                layerLoading.setVisibility(View.VISIBLE);
                isLoading = true;
            });
        }

    }

    void hideLoading() {
        if (mView != null) {
            mView.post(() -> {
                layerLoading.setVisibility(View.GONE);
                isLoading = false;
            });
        }
    }

    private void showDlg(ArrayList<AccountBean> accounts) {
        // The names array follows the order of accounts, so the tapped index i maps directly to
        // accounts.get(i).
        String[] strings = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            strings[i] = accounts.get(i).username;
        }
        new AlertDialog.Builder(mView.getContext())
                .setTitle(R.string.bt_sdk_login_dlg_title_choose)
                .setItems(strings, (dialogInterface, i) -> {
                    // After closing the dialog, the chosen credentials are written into the login
                    // fields through a post, and no login is sent until the user taps login.
                    dialogInterface.cancel();
                    dialogInterface.dismiss();
                    AccountBean accountBean = accounts.get(i);
                    if (mView != null) {
                        mView.post(() -> {
                            etUsername.setText(accountBean.username);
                            etPassword.setText(accountBean.password);
                        });
                    }

                })
                .create().show();
    }

    /**
     * Reads the stored account list from the cache. Absent or non-list data yields a new empty
     * list, so callers never receive null; the element type is not checked by the cast.
     */
    public ArrayList<AccountBean> getAccounts() {
        ArrayList<AccountBean> accounts;
        Object o = BTSDKCache.get(mView.getContext()).getAsObject("bt_gp_sdk_accounts");
        if (o != null && o instanceof ArrayList) {
            accounts = (ArrayList<AccountBean>) o;
        } else
            accounts = new ArrayList<>();
        return accounts;
    }

    /**
     * Used both for a cached token and for the token from the callback. Only a non-null, unexpired
     * token is sent as user id plus token string, with false as the last flag, while the Google
     * path passes true.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        boolean isLoggedIn = token != null && !token.isExpired();
        BTLogUtils.log(TAG, "facebook:handleFacebookAccessToken" + isLoggedIn);
        if (isLoggedIn) {
            BTSDKLoginModel.getInstance().requestLoginApiByThirdSDK(this, token.getUserId(), token.getToken(), false);
        } else {
            showToast(getString(R.string.sdk_toast_fb_access_token));
            hideLoading();
        }
    }

    /**
     * 结果返回处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RC_SIGN_IN results go to Google handling; every other request code is assumed to belong
        // to Facebook.
        if (requestCode == BTSDKConstance.RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed Google result hides the loading layer, so the screen does not stay blocked
            // after the picker closes.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                Log.e(TAG, "Google Sign In failed.");
                showToast(getString(R.string.sdk_toast_google_failed));
                hideLoading();
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 设置注册后的视图切换
     */
    private void setRegisterResult(String result, boolean isCancel) {
        // On "ok", index 0 of the stored list is used to log in automatically, which relies on
        // backToLogin having saved the new credentials first. Any other result only toasts when
        // isCancel is true.
        if ("ok".equals(result)) {
            ArrayList<AccountBean> accounts = getAccounts();
            if (accounts != null && !accounts.isEmpty()) {
                AccountBean accountBean = accounts.get(0);
                etUsername.setText(accountBean.username);
                etPassword.setText(accountBean.password);
                BTSDKLoginModel.getInstance().requestLoginApi(this, accountBean.username, accountBean.password);
            }
        } else {
            if (isCancel) {
                showToast(getString(R.string.sdk_toast_cancel_reg));
            }
        }
    }

    /**
     * 设置大号结果
     */
    private void setXHResult(String result, String msg, String data, boolean isCancel) {
        // "ok" logs in with data as the chosen XH username. Both other branches hide loading, and
        // only the non-cancel branch shows msg.
        if ("ok".equals(result)) {
            BTSDKLoginModel.getInstance().requestLoginApiByXH(this, data);
        } else {
            if (isCancel) {
                hideLoading();
            } else {
                hideLoading();
                showToast(msg);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Exchanges the Google id token for a Firebase credential with no access token. Only after
        // Firebase accepts it is the Google account id and id token sent to the SDK login.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        BTSDKApi.getInstance().mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(BTSDKApi.getInstance().mActivity, task -> {
                    if (!task.isSuccessful()) {
                        showToast(getString(R.string.sdk_toast_google_auth_failed));
                        hideLoading();
                    } else {
                        BTSDKLoginModel.getInstance().requestLoginApiByThirdSDK(getViewModel(), acct.getId(), acct.getIdToken(), true);
                    }
                });
    }

    void backToLogin(String username, String password) {
        // Saving first is needed because setRegisterResult("ok") reads the first stored account to
        // perform the automatic login.
        BTSDKModel.getInstance().saveAccounts(username, password);
        if (mView != null) {
            mView.post(() -> {
                setRegisterResult("ok", false);
                layerRegister.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Called by the login model after an XH entry is created. The bean is added to the list only
     * when showLayerAccounts has already created mAdapter; otherwise only the toast and the dialog
     * close happen.
     */
    void addXhBean(BTUserXHListBean bean) {
        if (mView != null) {
            mView.post(() -> {
                showToast("小号创建成功");
                llAcc3.setVisibility(View.GONE);
                if (bean != null && mAdapter != null) {
                    mAdapter.addData(bean);
                }
            });
        }
    }

    void showLayerAccounts() {
        if (mView != null) {
            mView.post(() -> {
                layerAccounts.setVisibility(View.VISIBLE);
                // The in-memory list from BTSDKModel is preferred, and the cached list is used
                // when it is null or empty. If both are empty, the layer is hidden again with an
                // error toast.
                mList = BTSDKModel.getInstance().getBtXHList();
                if (mList == null || mList.isEmpty()) {
                    mList = BTSDKModel.getInstance().getBTXHListCache();
                }
                if (mList.isEmpty()) {
                    setXHResult("err", "无小号信息", "", false);
                    layerAccounts.setVisibility(View.GONE);
                } else {
                    // The header shows the current DH username, and each row tap logs in with that
                    // row's XH username before hiding the layer.
                    BTUserDHBean btdhinfo = BTSDKModel.getInstance().getBTDHInfo();
                    tvAccount.setText(btdhinfo.getUsername());
                    // A new adapter is built on every call and replaces the previous one, so
                    // addXhBean affects only the latest list.
                    mAdapter = new BTXHAdapter(mList, mView.getContext());
                    mAdapter.setListener(bean -> {
                        String username = bean.getUsername();
                        setXHResult("ok", "ok", username, false);
                        layerAccounts.setVisibility(View.GONE);
                    });
                    lvAccounts.setAdapter(mAdapter);
                }
            });
        }

    }

    /**
     * Closes the top-most layer per press, in this order: loading, then the two XH dialogs inside
     * the accounts layer, then the accounts layer, then register. It returns false only when none
     * is visible, so the host can handle the back key itself.
     */
    boolean onBackPressed() {
        if (layerLoading.getVisibility() == View.VISIBLE) {
            // Hiding here does not reset isLoading, which changes only through showLoading and
            // hideLoading.
            layerLoading.setVisibility(View.GONE);
            return true;
        }
        if (layerAccounts.getVisibility() == View.VISIBLE) {
            if (llAcc2.getVisibility() == View.VISIBLE) {
                llAcc2.setVisibility(View.GONE);
                return true;
            }
            if (llAcc3.getVisibility() == View.VISIBLE) {
                llAcc3.setVisibility(View.GONE);
                return true;
            }
            layerAccounts.setVisibility(View.GONE);
            return true;
        }
        if (layerRegister.getVisibility() == View.VISIBLE) {
            layerRegister.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
