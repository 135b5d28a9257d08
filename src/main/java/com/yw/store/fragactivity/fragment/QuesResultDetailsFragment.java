/*
 * Shows one support question with its reply thread and lets the user post a follow-up reply. The
 * question id travels in the arguments Bundle set by getInstance. processLoading requests the
 * details over HTTP with this fragment's handler, and completeLoading receives a YWViewInfo whose
 * data is the QuestionDetails, which initQuesView renders. The reply button posts through
 * YWHttpManager while mDialog is showing, and the result arrives in processMessage, which hides
 * the dialog and reloads the details. errorLoading uses that same dialog to tell a failed reply
 * from a failed load.
 */
package com.yw.store.fragactivity.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.bean.YWSubmitQuestion;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.CommonAppFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.runnable.YWQuesDetailsRunnable;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.StringUtils;

import java.util.Map;

public class QuesResultDetailsFragment extends CommonAppFragment {
    /**
     * Arguments key for the question id; keeping the id in the arguments Bundle lets it survive
     * the system re-creating the fragment.
     */
    private static final String ID_KEY = "question_id";
    private LinearLayout mContainer;
    
    /**
     * Follow-up area holding mAppendAskEdit and mAppendAskBtn; initQuesView shows or hides it from
     * the question status on every render.
     */
    private LinearLayout mAppendAskLayout;
    
    private EditText mAppendAskEdit;
    private Button mAppendAskBtn;
    
    /**
     * Kept from onCreateView because initQuesView inflates the body and reply rows later, so
     * rendering depends on onCreateView having run first.
     */
    private LayoutInflater mInflater;
    /**
     * Null until the first reply is submitted, then replaced on each submission; errorLoading
     * treats a showing dialog as a failed reply rather than a failed load.
     */
    private ProgressDialog mDialog; 
    
    
    public static QuesResultDetailsFragment getInstance(String questionId){
        QuesResultDetailsFragment fragment = new QuesResultDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ID_KEY, questionId);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    /**
     * getArguments() is null for an instance not built through getInstance, and this call would
     * then throw a NullPointerException.
     */
    public String getQuestionId(){
        return getArguments().getString(ID_KEY);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.extra_ques_details_frame, null);
      return view;
    }

    @Override
    public void initRes() {
    }

    @Override
    public void initOnCreated() {
        // getView() is only non-null after onCreateView has returned its view, so these lookups
        // must come after it.
        mContainer = (LinearLayout)getView().findViewById(R.id.question_detail_container);
        
        mAppendAskLayout = (LinearLayout)getView().findViewById(R.id.qustion_append_ask_container);
        
        mAppendAskEdit = (EditText)getView().findViewById(R.id.question_append_ask_content);
        mAppendAskBtn = (Button)getView().findViewById(R.id.question_append_ask_reply);
        
        mAppendAskBtn.setOnClickListener(replyListener);
    }

    @Override
    public void processMessage(Message msg) {
        // Hidden before the switch, so any message closes the submit dialog, whatever its what
        // value.
        DialogHelper.hideLoading(mDialog);
        switch (msg.what) {
            // reply submitted: reload the question details
            case 67: {
                Map<String, String> map = (Map<String, String>) msg.obj;
                onFirstReLoadingClick(null);
                System.out.println("reply: "+map);
                break;
            }
            default:
                break;
        }
        
    }

    @Override
    public void errorLoading(Object obj) {
        // A failed reply keeps the question shown and closes the dialog; a failed load shows the
        // error page.
        if (mDialog != null && mDialog.isShowing()) {
            DialogHelper.hideLoading(mDialog);
            DialogHelper.showShortToast(getActivity(), R.string.network_error);
        } else {
            super.errorLoading(obj);
        }
    }

    @Override
    public void processLoading(YWViewInfo info) {
        // The key is reset from the arguments on every load, so a reload after a reply still
        // targets this question.
        mInfo.key = getQuestionId();
        YWHttpManager.getInstance().getQuestionDetailsFromHttp(mInfo, getHandler());
    }
    
    @Override
    protected void completeLoading(Object object) {
        YWViewInfo info = (YWViewInfo)object;
        YWQuesDetailsRunnable.QuestionDetails details = (YWQuesDetailsRunnable.QuestionDetails)info.data;
        // Views are built before super.completeLoading runs.
        initQuesView(details);
        super.completeLoading(object);
    }

    
    private void initQuesView(YWQuesDetailsRunnable.QuestionDetails details){
        // Null details leave whatever was rendered before untouched.
        if(details == null){
            return;
        }
        // Cleared first so that reloading after a reply replaces the thread instead of appending a
        // second copy.
        mContainer.removeAllViews();
        View quesBody = mInflater.inflate(R.layout.question_body_item, null);
        
        TextView majorName = (TextView)quesBody.findViewById(R.id.body_major_title);
        TextView bodyContent = (TextView)quesBody.findViewById(R.id.question_body_content);
        TextView quesId = (TextView)quesBody.findViewById(R.id.question_body_question_id);
        TextView gameTxt = (TextView)quesBody.findViewById(R.id.question_body_game);
        TextView quesType = (TextView)quesBody.findViewById(R.id.question_type);
        TextView roleName = (TextView)quesBody.findViewById(R.id.question_body_role_name);
        TextView addTime = (TextView)quesBody.findViewById(R.id.question_body_submit_time);
        ImageView quesImg = (ImageView)quesBody.findViewById(R.id.question_extra_img);
        
        majorName.setText(details.title);
        bodyContent.setText(details.content);
        quesId.setText(details.ticket_no);
        gameTxt.setText(details.game_txt);
        quesType.setText(details.type_name);
        roleName.setText(details.role_name);
        addTime.setText(details.add_time);
        
        String iUrl = details.extraimg;
        // isEmpty is true for both null and "", and either one hides the image.
        if(!TextUtils.isEmpty(iUrl)){
            quesImg.setVisibility(View.VISIBLE);
            YWHttpManager.getInstance().getImageLoader().loadDrawable(iUrl, quesImg);
        }else{
            quesImg.setVisibility(View.GONE);
        }
        
        mContainer.addView(quesBody);
        
        // only a question with status 1 can take a follow-up reply
        if(details.status == 1){
            mAppendAskLayout.setVisibility(View.VISIBLE);
        }else{
            mAppendAskLayout.setVisibility(View.GONE);
        }
        // One params object is shared by every reply row: full width, height wrapping the content;
        // the question body is added without it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each reply is a map. "is_kefu" must hold an Integer, because a missing key fails the
        // unboxing and another type fails the cast. With is_kefu 1 the row uses the customer
        // layout and customer icon; 0 or any other value gives the user layout.
        for(int i = 0 ; i < details.reply.size() ; i++){
            int kefu = (Integer)details.reply.get(i).get("is_kefu");
            View quesReply = null;
            
            TextView content = null;
            TextView time = null;
            ImageView extraImg = null;
            
            if(kefu == 1){
                quesReply = mInflater.inflate(R.layout.question_append_customer, null);
                content = (TextView)quesReply.findViewById(R.id.question_append_customer_content);
                time = (TextView)quesReply.findViewById(R.id.question_append_customer_time);
                extraImg = (ImageView)quesReply.findViewById(R.id.question_append_customer_extra_img);
            }else{
                quesReply = mInflater.inflate(R.layout.question_append_user, null);
                content = (TextView)quesReply.findViewById(R.id.question_append_user_content);
                time = (TextView)quesReply.findViewById(R.id.question_append_user_time);
                extraImg = (ImageView)quesReply.findViewById(R.id.question_append_user_extra_img);
            }
            
            // Both reply layouts must contain person_head_icon and person_name; user rows keep the
            // icon their layout declares.
            ImageView icon = (ImageView)quesReply.findViewById(R.id.person_head_icon);
            if(kefu == 1){
                icon.setImageResource(R.drawable.customer_head_icon);
            }
            TextView account = (TextView)quesReply.findViewById(R.id.person_name);
            account.setText((String)details.reply.get(i).get("username"));
            // String.valueOf turns a missing value into the text "null". Content is converted from
            // HTML to text before it is trimmed.
            String tempContent = String.valueOf(details.reply.get(i).get("content"));
            tempContent = StringUtils.html2Text(tempContent);
            String timeTxt = String.valueOf(details.reply.get(i).get("add_time"));
            tempContent = tempContent.trim();
            content.setText(tempContent);
            time.setText(timeTxt);
            
            Object rawUrl = details.reply.get(i).get("extraimg");
            // A missing "extraimg" stays null rather than becoming "null", so isEmpty hides the
            // image; a value of "a.png" shows the image and loads it.
            String url = rawUrl == null ? null : String.valueOf(rawUrl);
            if(!TextUtils.isEmpty(url)){
                extraImg.setVisibility(View.VISIBLE);
                YWHttpManager.getInstance().getImageLoader().loadDrawable(url, extraImg);
            }else{
                extraImg.setVisibility(View.GONE);
            }
            
            mContainer.addView(quesReply, params);
        }
    }
    
    
    /**
     * Empty input only shows a toast. Otherwise a YWSubmitQuestion is built with this question's
     * id, the typed text and no image, and it is posted. The edit text is not cleared here.
     */
    private View.OnClickListener replyListener = new View.OnClickListener (){

        @Override
        public void onClick(View v) {
            String content = mAppendAskEdit.getText().toString();
            if(TextUtils.isEmpty(content)){
                DialogHelper.showShortToast(getActivity(), R.string.please_input_reply_content);
            }else{
                YWSubmitQuestion question = new YWSubmitQuestion();
                question.questioId = getQuestionId();
                question.content = content;
                question.extraimg = null;
                
                // The dialog is stored before the request starts, so errorLoading finds it showing
                // if the post fails.
                mDialog = DialogHelper.showLoading(getActivity(),getActivity().getString(R.string.submit_ing));
                mDialog.show();
                YWHttpManager.getInstance().postReplyDataToHttp(question, getHandler());
            }
        }};
    
    
}
