/*
 * Shows a registration form with email, nickname, password and confirmation fields, an agreement
 * checkbox with a link, and a submit button. Each field is checked when it loses focus, and a
 * failing field gets an error icon and a drop-down bubble that are cleared when it regains focus.
 * Typing in the email field rebuilds the autocomplete list from a fixed set of domain suffixes.
 * Submit checks the agreement flag, then all four fields, then the registration result. On success
 * it stores the logged-in flag and nickname in FSPreference and closes through
 * dismissAndUpdateFragmentView. The agreement link swaps the dialog content for a web page.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.BubbleTipsProvider;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *   注册界面dialog
 *
 */
public class RegisterObrilorDialog extends PersonalAccountDialog {

	/** 邮箱 */
	private AutoCompleteTextView mUserEmail;

	/** 用户名 */
	private EditText mUserName;

	/** 密码 */
	private EditText mUserPassword;

	/** 确认密码 */
	private EditText mConfirmPassword;

	/** 用户协议 */
	private CheckBox mUserAgreeCheckBox;

	/** 用户协议连接 */
	private TextView mUserAgreeLink;

	/** 提交 */
	private Button mSubmittButton;

	/** 是否使用协议 */
	private boolean mIsUseAgreeProtocol = true;

	private BubbleTipsProvider bubble;

	/** 邮箱中常见后缀*/
	private static final String[] emailPostfix = { "@qq.com", "@163.com", "@126.com", "@sina.com", "@yahoo.com.cn", "@gmail.com", "@hotmail.com" };

	public RegisterObrilorDialog(Context context, Handler updateHandler) {
		super(context, updateHandler, R.layout.personal_register_obrilor_dialog, 4f/7, 0.6f);
	}

	@Override
	protected void initView() {
		mUserEmail = (AutoCompleteTextView) findViewById(R.id.personal_register_obrilor_email);
		mUserName = (EditText) findViewById(R.id.personal_register_obrilor_nickname);
		mUserPassword = (EditText) findViewById(R.id.personal_register_obrilor_password);
		mConfirmPassword = (EditText) findViewById(R.id.personal_register_obrilor_password_confirm);
		mUserAgreeCheckBox = (CheckBox) findViewById(R.id.user_agreement_checkbox);
		mUserAgreeLink = (TextView) findViewById(R.id.user_agreement_link);
		mSubmittButton = (Button) findViewById(R.id.personal_register_submit);
		// The bubble provider must exist before any focus change, since failed checks and focus
		// gains both use it.
		bubble = new BubbleTipsProvider(getContext());
	}

	@Override
	protected void setViewListener() {
		// All four fields share one focus listener, which casts the view to EditText;
		// AutoCompleteTextView is an EditText, so the email field qualifies.
		mUserEmail.setOnFocusChangeListener(focusChangeListener);
		mUserName.setOnFocusChangeListener(focusChangeListener);
		mUserPassword.setOnFocusChangeListener(focusChangeListener);
		mConfirmPassword.setOnFocusChangeListener(focusChangeListener);
		mUserEmail.addTextChangedListener(textChangeListener);
		mUserAgreeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		mUserAgreeLink.setOnClickListener(clickListener);
		mSubmittButton.setOnClickListener(clickListener);
	}

	private void showUserAgreement() {
		String url = "http://static.video.example/mobile/userLicense.txt";
		// After this the form is replaced by the web page layout, and the WebView is looked up in
		// that new layout.
		setDialogContentView(R.layout.personal_thirdparty_login_dialog);
		FSWebPageProvider userAgreementWebPage = new FSWebPageProvider(getContext(), url, (WebView) findViewById(R.id.personal_thirdparty_login_webview));
		userAgreementWebPage.setListener(fsWebPageProviderListener);
		userAgreementWebPage.showWebPage();
	}

	private void handleSubmitInfo() {
		// Checks run in order and only the first failure is reported: agreement, then field
		// formats, then the registration result.
		if (!mIsUseAgreeProtocol) {
			Toast.makeText(getContext(), "请阅读并接受用户协议", Toast.LENGTH_SHORT).show();
		} else if(!isValidOfUserInfo()){
			Toast.makeText(getContext(), "请填写正确的用户信息", Toast.LENGTH_SHORT).show();
		} else if(!isSucceedRegister()){
			Toast.makeText(getContext(), "注册失败，请重试", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getContext(), "注册成功！！！！", Toast.LENGTH_SHORT).show();
			handleSuccessRegister();
		}
	}

	private void handleSuccessRegister() {
		// The nickname saved is the raw field text, already checked by isValidOfUserInfo.
		FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED, true);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_NAME, mUserName.getText().toString());
		dismissAndUpdateFragmentView();
	}

	private boolean isSucceedRegister() {
		return true;
	}

	private boolean isValidOfUserInfo() {
		String email     = mUserEmail.getText().toString();
		String userName  = mUserName.getText().toString();
		String userPassword = mUserPassword.getText().toString();
		String confirmPassword = mConfirmPassword.getText().toString();
		// Short-circuit evaluation stops at the first invalid field. The confirmation must pass
		// the password rule and equal the current password text.
		return isEmail(email) && isUserName(userName) && isPassWord(userPassword) && isConfirmPasswordRight(confirmPassword);
	}

	/**
	 * Maps a field id to its validator. Unknown ids count as correctly formatted.
	 */
	private boolean isRightFormat(int id, String inputContent) {
		boolean isRightFormat = true;
		switch (id) {
		case R.id.personal_register_obrilor_email:
			isRightFormat = isEmail(inputContent);
			break;
		case R.id.personal_register_obrilor_nickname:
			isRightFormat = isUserName(inputContent);
			break;
		case R.id.personal_register_obrilor_password:
			isRightFormat = isPassWord(inputContent);
			break;
		case R.id.personal_register_obrilor_password_confirm:
			isRightFormat = isConfirmPasswordRight(inputContent);
			break;
		default:
			break;
		}
		return isRightFormat;
	}

	private enum CheckInputRet {
		EMPTY, FORMATERR, EMAILUNUSABLE, VALID
	}

	private CheckInputRet JudgeValidityOfInfo(View v) {
		String inputContent = ((EditText) v).getText().toString();
		final int id = v.getId();
		// Emptiness is checked before format, and the usability check runs only for the email
		// field after its format passes; for example, a nickname "a" is non-empty but fails the
		// 2–8 rule, giving FORMATERR.
		return TextUtils.isEmpty(inputContent) ? CheckInputRet.EMPTY :
			!isRightFormat(id, inputContent) ? CheckInputRet.FORMATERR :
		id == R.id.personal_register_obrilor_email && !isEmailUsable(inputContent) ? CheckInputRet.EMAILUNUSABLE :
		CheckInputRet.VALID;
	}

	private void showInputError(View v, CheckInputRet validityRet) {
		// The hint is split at a run of full-width left parentheses and parts[0] is the label
		// before it; a hint "昵称（2-8位）" gives the tip "昵称不能为空" when the field is empty.
		Pattern pattern = Pattern.compile("（+");
		String[] parts = pattern.split(((EditText) v).getHint());
		String strTip = null;
		switch (validityRet) {
		case EMPTY:
			strTip = parts[0] + "不能为空";
			break;
		case FORMATERR:
			strTip = parts[0] + "格式错误，请重新填写";
			break;
		case EMAILUNUSABLE:
			strTip = "邮箱已被注册，请使用其他邮箱注册";
			break;
		// VALID leaves the tip null. checkValidityOfInfo never passes VALID here.
		default:
			break;
		}
		showInputErrorHint(v, strTip);
	}

	private void checkValidityOfInfo(View v) {
		CheckInputRet validityRet = JudgeValidityOfInfo(v);
		if (validityRet != CheckInputRet.VALID) {
			showInputError(v, validityRet);
		}
	}

	private void showInputErrorHint(View view, String tip) {
		showErrorImg(view);
		showErrorBubble(view, tip);
	}

	private void showErrorBubble(View view, String tip) {
		bubble.showErrorHintAsDrop(view, tip);
	}

	private void showErrorImg(View view) {
		Drawable imgError = getContext().getResources().getDrawable(R.drawable.icon_personal_register_input_error);
		// Bounds are set explicitly because setCompoundDrawables draws with the bounds the
		// drawable already has.
		imgError.setBounds(0, 0, imgError.getMinimumWidth(), imgError.getMinimumHeight());
		((EditText) view).setCompoundDrawables(null, null, imgError, null);
	}

	private void hideCurItemErrorHint(View view) {
		((EditText) view).setCompoundDrawables(null, null, null, null);
		bubble.dismissPopupWindow(view);
	}

	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) { // 获取焦点时清除错误提示
				hideCurItemErrorHint(v);
			} else { // 失去焦点时判断输入是否合法
				checkValidityOfInfo(v);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// The flag starts true, so submit treats the agreement as accepted until the box
				// is unchecked.
				mIsUseAgreeProtocol = true;
			} else {
				mIsUseAgreeProtocol = false;
			}
		}
	};
	
	TextWatcher textChangeListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any highlighted suggestion is cleared before the list is replaced, on every
			// keystroke.
			mUserEmail.clearListSelection();
			handleInputText(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void handleInputText(CharSequence s) {
		String input = s.toString();
		ArrayList<String> candidateEmail = createCandidateEmail(input);
		updateEmailDropdownList(candidateEmail);
	}
	
	private ArrayList<String> createCandidateEmail(String input) {
		ArrayList<String> candidateString = new ArrayList<String>(); 
		// Group 1 is the word characters before "@", and group 2 is "@" plus any word characters
		// or dots. For "tom@1", only the two suffixes beginning with "@1" are kept, each prefixed
		// with "tom". Input without "@" gets every suffix appended, and empty input yields the
		// bare suffixes.
		Pattern pattern = Pattern.compile("^([\\w]+)(@[\\w\\.]*)");
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			for (String string : emailPostfix) {
				if (string.startsWith(matcher.group(2))) {
					candidateString.add(matcher.group(1)+ string);
				}
			}
		} else {
			for (int i = 0; i < emailPostfix.length; i++) {
				candidateString.add(input+ emailPostfix[i]);
			}
		}
		return candidateString;
	}

	private void updateEmailDropdownList(ArrayList<String> candidateEmail) {
		// A new adapter is built for every change and replaces the previous one.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_personal_register_email, candidateEmail);
		mUserEmail.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private View.OnClickListener clickListener  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.user_agreement_link:
				showUserAgreement();
				break;
			case R.id.personal_register_submit:
				handleSubmitInfo();
				break;
			default:
				break;
			}
		}
	};

	public boolean isEmailUsable(String email) {
		Toast.makeText(getContext(), "向服务器请求邮箱是否可用", Toast.LENGTH_SHORT).show();
		return true;
	}
	
	public boolean isEmail(String email) {
		String reg = "^[\\w-]+(\\.[\\w-]+)*@[\\w]*(\\.[\\w]+)*\\.[a-zA-Z]{2,}$";
		return isMactchByRegExp(email, reg);
	}

	public boolean isUserName(String userName) {
		// Allows 2 to 8 characters from the CJK Unified Ideographs range, word characters or
		// hyphens.
		String reg = "^[\u4E00-\u9FA5\\w-]{2,8}$";
		return isMactchByRegExp(userName, reg);
	}

	public boolean isPassWord(String password) {
		// Allows 6 to 24 word characters, so a five-character password such as "abc12" fails.
		String reg = "^[\\w]{6,24}$";
		return isMactchByRegExp(password, reg);
	}

	public boolean isConfirmPasswordRight(String confirmPassword) {
		// Reads the password field at call time, so editing the password after the confirmation
		// can make a previously valid confirmation fail at submit.
		return isPassWord(confirmPassword)&&confirmPassword.equals(mUserPassword.getText().toString());
	}

	public boolean isMactchByRegExp(String str, String regular) {
		// The pattern is compiled on every call, and matches() requires the whole string to match,
		// not just a prefix.
		Pattern pattern = Pattern.compile(regular);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}


	private FSWebPageProvider.FSWebPageProviderListener fsWebPageProviderListener = new FSWebPageProvider.FSWebPageProviderListener() {

		@Override
		public void onUrlLoading(String url) {

		}

		@Override
		public void onPageStarted() {
			
		}

		@Override
		public void onPageFinished() {
			
		}
	};
}
