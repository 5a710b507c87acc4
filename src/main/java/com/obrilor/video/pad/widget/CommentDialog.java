/*
 * Shows a comment entry dialog sized from the screen, checks the typed text and posts it with the
 * user's id and token for the item in mid. On a successful post it clears the box, sends a locally
 * built copy of the comment to the caller's Handler and closes. On failure it only shows a toast.
 * setListener uses the buttons that initView finds, so initView must run first.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSStringUtils;
import com.obrilor.video.pad.utils.ToastUtils;
import com.obrilor.video.user.FSUser;

public class CommentDialog extends BaseDialog {

    private String TAG = "CommentDialog";

    private EditText mCommentEditText;

    private String mid;

    private Button mCancelBtn1;

    private Button mCancelBtn2;

    private Button mSendBtn;

    /**
     * Request descriptor handed to FSDas.post; supplied by the caller.
     */
    private FSDasReq mReq;
    
    /**
     * Built in subComment just before the post and handed to mHandler on success, so the caller
     * receives the comment that was sent.
     */
    private FSBaseEntity.Comment mComment;

    /**
     * May be null, in which case a successful post skips the notification.
     */
    private Handler mHandler;

    private String mType;

    public CommentDialog(Context context, int theme, String mid, FSDasReq req, Handler handler, String type) {
        super(context);
        this.mid = mid;
        this.mReq = req;
        this.mHandler = handler;
        this.mType = type;
    }
    
    public void setMid(String mid){
        this.mid = mid;
    }

    @Override
    protected void setView() {
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_dialog);
        getWindow().setBackgroundDrawableResource(R.color.bg_channal_types_list);
         
    }

    @Override
    protected void initView() {
        mCancelBtn1 = (Button) findViewById(R.id.com_cancel_btn1);
        mCancelBtn2 = (Button) findViewById(R.id.com_cancel_btn2);
        mSendBtn = (Button) findViewById(R.id.com_send_btn);
        mCommentEditText = (EditText) findViewById(R.id.com_contents);
        // Runs after the views are found because it edits their layout params.
        setViewDimens();
    }
    
    private void setViewDimens(){
        // 各尺寸按 w:520 h:576 的弹出面板等比缩放
        int minCommentViewWidth = (int) (FSMediaConstant.windowWidth*FSMediaConstant.DIALOGWIDTHRATIO);
        int minCommentViewHeight = (int) (FSMediaConstant.windowHeight*FSMediaConstant.DIALOGHEIGHTRATIO);
        View commentDialog = findViewById(R.id.comment_dialog_rl);
        ViewGroup.LayoutParams lp = commentDialog.getLayoutParams();
        lp.width = minCommentViewWidth;
        lp.height = minCommentViewHeight;
        
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.com_head_layout);
        RelativeLayout.LayoutParams headlp =(RelativeLayout.LayoutParams)headLayout.getLayoutParams();
        // Each design size is scaled as panel size * design px / design total, multiplying first
        // so integer division keeps precision; e.g. a 432 px panel height with DIALOGHEIGHT 576
        // gives 432 * 56 / 576 = 42 px.
        headlp.height = minCommentViewHeight*56/FSMediaConstant.DIALOGHEIGHT;
        int headtextSize = minCommentViewHeight*20/FSMediaConstant.DIALOGHEIGHT;
        TextView title = (TextView) findViewById(R.id.com_title);
        // Dividing px by the scaled density gives the sp value that setTextSize(float) expects, so
        // the text ends up at the computed pixel size.
        title.setTextSize(headtextSize/FSMediaConstant.windowScaledDensity);
        RelativeLayout.LayoutParams headtextlp =(RelativeLayout.LayoutParams)title.getLayoutParams();
        headtextlp.setMargins(minCommentViewWidth*22/FSMediaConstant.DIALOGWIDTH, 0, 0,0);
        RelativeLayout.LayoutParams closelp = (RelativeLayout.LayoutParams)mCancelBtn1.getLayoutParams();
        closelp.height = minCommentViewHeight*56/FSMediaConstant.DIALOGHEIGHT;
        closelp.width = minCommentViewWidth*56/FSMediaConstant.DIALOGWIDTH;
        
        int textSize = minCommentViewHeight*18/FSMediaConstant.DIALOGHEIGHT;
        mCommentEditText.setTextSize(textSize/FSMediaConstant.windowScaledDensity);
        RelativeLayout.LayoutParams cettlp = (RelativeLayout.LayoutParams)mCommentEditText.getLayoutParams();
        // Side margins of 20 design px and a top margin of 40, scaled by width and height
        // respectively.
        cettlp.setMargins(minCommentViewWidth*20/FSMediaConstant.DIALOGWIDTH, minCommentViewHeight*40/FSMediaConstant.DIALOGHEIGHT, minCommentViewWidth*20/FSMediaConstant.DIALOGWIDTH, 0);
        
        RelativeLayout footLayout = (RelativeLayout) findViewById(R.id.com_foot_layout);
        RelativeLayout.LayoutParams foottlp = (RelativeLayout.LayoutParams)footLayout.getLayoutParams();
        foottlp.height = minCommentViewHeight*80/FSMediaConstant.DIALOGHEIGHT;
        foottlp.setMargins(0, minCommentViewHeight*156/FSMediaConstant.DIALOGHEIGHT, 0, 0);
        footLayout.setPadding(minCommentViewWidth*20/FSMediaConstant.DIALOGWIDTH, 0, minCommentViewWidth*20/FSMediaConstant.DIALOGWIDTH, 0);
        int btnSize = minCommentViewHeight*22/FSMediaConstant.DIALOGHEIGHT;
        mCancelBtn2.setTextSize(btnSize/FSMediaConstant.windowScaledDensity);
        RelativeLayout.LayoutParams cbtnlp = (RelativeLayout.LayoutParams)mCancelBtn2.getLayoutParams();
        cbtnlp.width = minCommentViewWidth*230/FSMediaConstant.DIALOGWIDTH;
        cbtnlp.height = minCommentViewHeight*50/FSMediaConstant.DIALOGHEIGHT;
        mSendBtn.setTextSize(btnSize/FSMediaConstant.windowScaledDensity);
        RelativeLayout.LayoutParams sbtnlp = (RelativeLayout.LayoutParams)mSendBtn.getLayoutParams();
        sbtnlp.width = minCommentViewWidth*230/FSMediaConstant.DIALOGWIDTH;
        sbtnlp.height = minCommentViewHeight*50/FSMediaConstant.DIALOGHEIGHT;
        
    }

    @Override
    protected void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the close and cancel buttons only hide the dialog; the send id is tested in
                // the else branch after the cancel check.
                if (v.getId() == R.id.com_cancel_btn1) {
                    hideDialog();

                }
                if (v.getId() == R.id.com_cancel_btn2) {
                    hideDialog();

                } else if (v.getId() == R.id.com_send_btn) {
                    subComment();

                }
            }
        };

        mCancelBtn1.setOnClickListener(listener);
        mCancelBtn2.setOnClickListener(listener);
        mSendBtn.setOnClickListener(listener);
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void initData() {

    }

   
    /**
     * Hides the soft keyboard through the focused view's window token before dismissing, so it
     * does not stay over the screen below.
     */
    private void hideDialog() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.dismiss();
    }

    /**
     * Checks run in order, missing mid, empty text, then text longer than COMMENT_MAXLENGTH; each
     * shows its own toast and returns before any request.
     */
    private void subComment() {
        String uComment = mCommentEditText.getText().toString();
        if (mid == null) {
            Toast.makeText(getContext(), R.string.media_null , Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(uComment)) {
            Toast.makeText(getContext(), R.string.mp_comment_hint , Toast.LENGTH_SHORT).show();
            return;
        }
        if(uComment.length() > FSMediaConstant.COMMENT_MAXLENGTH){
           Toast.makeText(getContext(), R.string.mp_comment_textcounterror , Toast.LENGTH_SHORT).show();
           return;
        }
        try {
            mComment = new FSBaseEntity.Comment();
            String uicon = FSUser.getInstance().getUserInfo().getRealIcon();

            // TextUtils.isEmpty covers null as well, so an empty or missing nick name falls back
            // to the user name.
            String name = TextUtils.isEmpty(FSUser.getInstance().getUserInfo().getNick_name()) ? FSUser.getInstance()
                    .getUserInfo().getUser_name() : FSUser.getInstance().getUserInfo().getNick_name();

            mComment.setUname(name);
            mComment.setUicon(uicon);
            // The local copy is stamped with the device's current time, formatted by dateToStr.
            mComment.setTime(FSStringUtils.dateToStr(System.currentTimeMillis()));
            mComment.setContent(uComment);

            // The post sends the raw text and the ids, not the local entity.
            FSHttpParams params = FSHttpParams.newParams();
            params.put("mid", mid);
            params.put("mtype", mType);
            params.put("user_id", FSUser.getInstance().getUserInfo().getUser_id());
            params.put("token", FSUser.getInstance().getUserInfo().getToken());
            params.put("content", uComment);
            // The reply arrives through commentHandler; only FSDasException is caught here, so
            // other exceptions reach the click listener.
            FSDas.getInstance().post(mReq, params, commentHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, e.getMessage());
            ToastUtils.show(getContext(), R.string.mp_comment_submitfail);
        }

    }

    /**
     * Created with the dialog; onSuccess reads mComment, which subComment sets before each post.
     */
    private FSHandler commentHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp resp) {
            try {
                ToastUtils.show(getContext(), R.string.mp_comment_submitok);
                mCommentEditText.setText("");
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    // A what value of 2 marks a new comment for the caller's Handler, with the
                    // entity from subComment as obj.
                    msg.what = 2;
                    msg.obj = mComment;
                    mHandler.sendMessage(msg);
                }
                // Closes only after notifying; if anything above throws, the error is logged and
                // the dialog stays open.
                hideDialog();
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailed(FSHandler.EResp resp) {
            try {
                ToastUtils.show(getContext(), R.string.mp_comment_submitfail);
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    };
}
